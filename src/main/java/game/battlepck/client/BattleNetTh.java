/*
 * Runs the battle networking loop on one background thread at a time, tracked in static fields
 * guarded by lock. Each pass of run calls inActiveLoopForIOS, which outside a real battle first
 * polls for indirect network data, then calls processEventsAction. In a real battle each pass
 * sends the orders gathered since the last send and reads back events, which readEvents groups
 * into quantum events and hands to the game thread. When a battle is only being viewed, it reads
 * ahead from a stream, at most ten ticks per pass. Clearing active ends the loop, and the thread
 * then clears the static fields if they still point to it.
 */
package game.battlepck.client;

import com.welvoto.framework.FrameWork;

import core.Pair;
import core.delegates.Delegateable;

import game.battlepck.Battle;
import game.battlepck.BattleEvent;
import game.battlepck.BattleManager;
import game.battlepck.BattleOrder;
import game.battlepck.BattleQuantumEvent;
import game.battlepck.BattleSettings;
import game.chat.Chat;
import game.commons.Com;
import game.network.IndirectNetworkHandler;
import game.network.NetRequest;

import java.io.DataInputStream;
import java.io.EOFException;
import java.util.Vector;

public class BattleNetTh implements Runnable, Delegateable {
	/**
	 * Current instance and its thread, replaced together under lock and cleared by run when that
	 * instance stops.
	 */
	public static Thread btNetThThread = null;
	public static BattleNetTh btNetTh = null;

	/**
	 * Guards btNetTh and btNetThThread between the starter, suspend and the exiting thread.
	 */
	public static final Object lock = new Object();

	/**
	 * Progress marker updated at fixed steps through processEventsAction.
	 */
	public static int et = 0;
	/**
	 * Cleared from other threads to stop the loop; volatile so run sees the change at its next
	 * check.
	 */
	public volatile boolean active = false;

	/**
	 * Handle from the last load of indirect network data; the next request is made only once the
	 * handler reports it done with this handle, and it is set to null right after that check
	 * passes.
	 */
	private Pair indirectNetworkCheckTriger = null;

	/**
	 * Asks the current instance to stop and polls every 10 ms until its run has cleared btNetTh;
	 * returns at once when none is registered.
	 */
	public static void waitOldDone() {
		while (true) {
			synchronized (lock) {
				if (btNetTh == null) return;
				btNetTh.active = false;
			}

			Thread.yield();
			
			try {
				Thread.sleep(10l);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Stops and waits out the previous instance, then creates and starts the new one under lock so
	 * both static fields change together.
	 */
	public static void runNewWithWaitOldDone() {
		waitOldDone();

		synchronized (lock) {
			btNetTh = new BattleNetTh();
			btNetThThread = FrameWork.makeThreadBackground(new Thread(btNetTh));
			btNetThThread.start();
		}
	}

	/**
	 * Writes a count followed by each order's fields in a fixed order (six ints and one byte for
	 * orderType); any reader must use the same layout. A write error is reported and leaves the
	 * request partly written.
	 */
	public void writeOrders(NetRequest rq, BattleOrder[] orders) {
		try {
			rq.dos.writeInt(orders.length);
			for (int c=0; c<orders.length;c++) {
				BattleOrder order = orders[c];
				rq.dos.writeInt(order.unitInd);
				rq.dos.writeInt(order.targetInd);
				rq.dos.writeInt(order.targetX);
				rq.dos.writeInt(order.targetY);
				rq.dos.writeByte(order.orderType);
				rq.dos.writeInt(order.bushInd);
				rq.dos.writeInt(order.value2);
			}
		} catch (Exception e) {
			Com.SendMistace("Can't send orders "+e.toString(),true,true,e);
		}
	}

	public void run() {
		FrameWork.makeThreadBackgroundInRun();

		active = true;
		
		// Each pass does one round of network I/O; an exception inside it clears active and ends
		// this loop.
		while (active)
			inActiveLoopForIOS();
		
		// Clears the static references only if no newer instance has replaced this one, so a
		// thread started meanwhile stays registered.
		synchronized (lock) {
			if (btNetTh==this) {
				btNetTh = null;
				btNetThThread = null;
			}
		}
	}

	/**
	 * Requests a stop without waiting; the loop exits after its current pass.
	 */
	public static void suspend() {
		synchronized (lock) {
			if (btNetTh!=null) btNetTh.active = false;
		}
	}

	/**
	 * Any exception stops the thread and is reported; step stays 1, so the report does not say
	 * where it failed.
	 */
	private void inActiveLoopForIOS() {
		int step = 1;
		try {
			// Outside a real battle, requests indirect network data with 4622000 once the previous
			// batch is done; only a 4622001 reply is loaded, and its handle gates the next
			// request.
			if (!BattleTh.realBattle
			&& IndirectNetworkHandler.instance.isDoneWithDataFromSecondThreadByMainThread(indirectNetworkCheckTriger) ) {
				indirectNetworkCheckTriger = null;

				NetRequest rq = new NetRequest();
				try {
					rq.writeHeader(4622000);
					Com.sendRequest(rq);
					int packetId = rq.dis.readInt();
					if (packetId == 4622001) {
						indirectNetworkCheckTriger = IndirectNetworkHandler.instance.loadFromStreamAndApply(rq.dis, false, false);
					}
				} finally {
					// The request is released even when sending or parsing throws.
					rq.destroy();
				}
			}

			processEventsAction();
			
			Com.fixLag();
			
			Thread.yield();
			
		} catch (Exception e) {
			active = false;
			Com.SendMistace("Error in battleTh "+step+" "+e.toString(), true, true, e);
		}
	}

	/**
	 * Returns early without reading when inactive or when no battle is current.
	 */
	public void processEventsAction() {
		if (!active) return;

		Chat.instance.processHeadMessages();

		Battle currentBattle = BattleManager.getCurrentBattle();
		if (currentBattle==null)
			return;
			
		et = 2;

		// True only after a real-battle request completed; the reply is then read below.
		boolean reqStat = false;
		// Set when a real-battle pass is still waiting on indirect data, so the missing reply is
		// not treated as a failure.
		boolean wasSkipWaitApply = false;
		DataInputStream cDIS = null;
		NetRequest rq = null;

		et = 3;
		//Make quantum order before event(s) got
		if (BattleTh.realBattle) {
			// Orders are sent only once the previous reply's indirect data has been applied;
			// otherwise this pass sends nothing and the orders stay unpulled.
			if (IndirectNetworkHandler.instance.isDoneWithDataFromSecondThreadByMainThread(indirectNetworkCheckTriger)) {
				BattleOrder[] orders = BattleManager.pullAccumOrders();
				indirectNetworkCheckTriger = null;

				et = 9;
				rq = new NetRequest();
				rq.writeHeader(1300100);
				et = 10;
				writeOrders(rq,orders);
				et = 11;
				
				Com.sendRequest(rq); reqStat=rq.done; cDIS = rq.dis;
				et = 12;
			} else 
				wasSkipWaitApply = true;
		} else {
			// Orders are pulled and dropped, since a viewed battle sends nothing.
			BattleManager.pullAccumOrders();
			cDIS = BattleTh.viewBattleDIS;
			//Make read quantum events optimal
			if (currentBattle.getLeftQuantumEventsCount()<=10) {
				int qEventsCounter = 0;
				BattleQuantumEvent[] battleQuantumEvents = new BattleQuantumEvent[10];
				// Slot qEventsCounter stands for tick
				// viewBattleLastAddedEventsTillTick+qEventsCounter.
				for (int c=0; c<10 && active && qEventsCounter<battleQuantumEvents.length;c++) {
					// Parses the next tick's packets only when none is already waiting from an
					// earlier iteration or pass.
					if (BattleTh.viewBattleNextReadnQuantumEvent==null) {
						int curEventsTick = -1;
						Vector tmpEvents = new Vector();
						while (BattleTh.viewBattleWillEndTick<0) {				
							try {
								//Read packet header
								if (BattleTh.viewBattleNextPacketSize<0) {
									BattleTh.viewBattleNextPacketSize 	= cDIS.readInt();
									BattleTh.viewBattleNextPacketId 	= cDIS.readInt();
									BattleTh.viewBattleNextPacketTickInd= cDIS.readInt();
								}
								// Packets are grouped by tick: the first header fixes
								// curEventsTick, and the first header with another tick ends the
								// group.
								if (curEventsTick==-1
								|| curEventsTick==BattleTh.viewBattleNextPacketTickInd) {
									curEventsTick=BattleTh.viewBattleNextPacketTickInd;
								} else {
									break;
								}
								switch (BattleTh.viewBattleNextPacketId) {
									case 1600:
										BattleEvent battleEvent = new BattleEvent(cDIS);
										tmpEvents.addElement(battleEvent);
										break;
									// Packet 1700 records the end tick and falls through; the
									// while condition then stops reading.
									case 1700:
										BattleTh.viewBattleWillEndTick=curEventsTick;
									default:
										break;
								}
								// Marks the header as consumed so the next iteration reads a new
								// one.
								BattleTh.viewBattleNextPacketSize = -1;
								continue;
							} catch (EOFException eofe) {
								// At end of stream without an end packet, the battle is taken to
								// end at the tick of the next unfilled slot.
								if (BattleTh.viewBattleWillEndTick<0)
									BattleTh.viewBattleWillEndTick=BattleTh.viewBattleLastAddedEventsTillTick+qEventsCounter;
							} catch (Exception e) {
								// Any other read error stops the thread, sets the end tick the
								// same way and adds a finish event on the game thread.
								active=false;
								BattleTh.viewBattleWillEndTick=BattleTh.viewBattleLastAddedEventsTillTick+qEventsCounter;
								Com.mainTh.executeInGameThreadAndWait(new Delegateable() {
									public void onDelegated(Object context) {
										BattleManager.addBattleFinishEventToActualBattle();
									}
								}, null);
							}
							break;
						}
						// A group was read: its events become the pending quantum event for
						// curEventsTick.
						if (curEventsTick>=0) {
							BattleEvent[] battleEvents = new BattleEvent[tmpEvents.size()];
							for (int c1=0;c1<tmpEvents.size();c1++)
								battleEvents[c1] = (BattleEvent) tmpEvents.elementAt(c1);
							BattleTh.viewBattleNextReadnQuantumEvent = new BattleQuantumEvent(battleEvents);
							BattleTh.viewBattleNextReadnQuantumEventTick = curEventsTick;
						}
					}

					if (BattleTh.viewBattleNextReadnQuantumEvent!=null) {
						// Ticks without packets are filled with empty quantum events until the
						// pending tick is reached; e.g. last added tick 5 and pending tick 7 give
						// empty, empty, pending over three iterations.
						if (BattleTh.viewBattleNextReadnQuantumEventTick==BattleTh.viewBattleLastAddedEventsTillTick+qEventsCounter) {
							battleQuantumEvents[qEventsCounter++] = BattleTh.viewBattleNextReadnQuantumEvent;
							BattleTh.viewBattleNextReadnQuantumEvent = null;
						} else {
							battleQuantumEvents[qEventsCounter++] = new BattleQuantumEvent(new BattleEvent[0]);
						}
					}

					// Once the end tick is reached, a null entry ends the list, the array grows by
					// one if all ten slots are used, and the thread stops; continue then leaves
					// the loop because active is false.
					if (BattleTh.viewBattleWillEndTick>=0
					&& !BattleTh.viewBattleWillEndTickApplyed
					&& BattleTh.viewBattleWillEndTick<=BattleTh.viewBattleLastAddedEventsTillTick+qEventsCounter) {
						BattleTh.viewBattleWillEndTickApplyed=true;

						if (qEventsCounter==battleQuantumEvents.length) {
							BattleQuantumEvent[] tmp = battleQuantumEvents;
							battleQuantumEvents = new BattleQuantumEvent[battleQuantumEvents.length+1];
							System.arraycopy(tmp, 0, battleQuantumEvents, 0, tmp.length);
						}							

						battleQuantumEvents[qEventsCounter++] = null;
						active = false;
						continue;
					}
				}

				// Trims unused slots so only filled entries are handed over.
				if (battleQuantumEvents.length != qEventsCounter) {
					BattleQuantumEvent[] tmp = battleQuantumEvents;
					battleQuantumEvents = new BattleQuantumEvent[qEventsCounter];
					System.arraycopy(tmp, 0, battleQuantumEvents, 0, qEventsCounter);
				}

				Vector evsTmp = new Vector(battleQuantumEvents.length);
				for (int c3=0;c3<battleQuantumEvents.length;c3++) {
					evsTmp.addElement(battleQuantumEvents[c3]);
				}

				// Waits for the game thread, then moves the tick cursor by the number of entries,
				// including any null end marker.
				Com.mainTh.executeInGameThreadAndWait(delegateableForBattleRecord, evsTmp);
				BattleTh.viewBattleLastAddedEventsTillTick += qEventsCounter;
			}
		}

		et = 13;

		// reqStat is only set in a real battle, so the first int of the reply always selects the
		// case below.
		if (reqStat) {
			try {
				BattleManager.hasUnDoneActSendNum++;
				int pack = 1300101;

				if (BattleTh.realBattle)
					pack = cDIS.readInt();

                switch (pack) {
                	// This reply stops the loop and shows a fatal screen.
                	case 1101119: {
                		active = false;
                		Com.showFatalScreen("Осуществлен вход персонажем с другого устройства");
                		break;
                	}
                	// Normal reply: events, then indirect network data whose handle gates the next
                	// order send.
                	case 1300101: {
                		if (BattleTh.realBattle) {
	            			readEvents(cDIS);
	            			
	            			indirectNetworkCheckTriger = IndirectNetworkHandler.instance.loadFromStreamAndApply(cDIS, false, false);
                		}
                		break;
                	}
                	case 1300110: {
	            		//Battle finished: read exit reason and the remaining events
	            		BattleTh.res_ExitReason = cDIS.readInt();
	        			readEvents(cDIS);
	        			
	        			// Chat and text input are closed and polled until both report inactive
	        			// before the finish event is added.
	        			Chat.chatWindow.diactivate();
	        			Com.textWrite.totalExit();
	        			while(Chat.chatWindow.isActive || Com.textWrite.isActive) Thread.yield();
	            		
	        			active=false;
	        			
	        			Com.mainTh.executeInGameThreadAndWait(new Delegateable() {
							public void onDelegated(Object context) {
								BattleManager.addBattleFinishEventToActualBattle();
							}
						}, null);
                		break;
                	}
                	// This reply is accepted with nothing more to read.
                	case 1300201: {
                		break;
                	}
                	// Any other id stops the loop and shows a connection-lost screen.
                	default: {
                		active=false;
                		Com.SendMistace("Income wrong packet in battle "+pack,true,false,null);
                		Com.showFatalScreen("Connection lost. Please restart your game.");
                	}
                }
				if (rq != null) rq.destroy();
			} catch (Exception e){
				Com.SendMistace("Can't get orders "+e.toString(),true,true,e);
			}

			et = 14;

		} else if (BattleTh.realBattle && !wasSkipWaitApply) {
			active = false;
			Com.SendMistace("BattleNetTh cant send req",true,true,null);
		}

		et = 15;
	}

    private void readEvents(DataInputStream dis) throws Exception {
        short count = dis.readShort();
        readEvents(dis,count);
	}

	/**
	 * Groups records by quantum index: type 0 adds an event, type 2 only opens an index so it can
	 * yield an empty group, and type 1 carries a Battle that replaces the current one before a
	 * recursive call reads the rest. E.g. (0,q5,e1),(0,q5,e2),(2,q6),(0,q7,e3) yields
	 * [e1,e2],[],[e3].
	 */
	private void readEvents(DataInputStream dis, int count) throws Exception {
		Vector quantumEvents = new Vector();
		int tmpQuantInd = -1;
		Vector tmpAcc = new Vector();
        for (int c=0; c<count;c++) {
        	byte type = dis.readByte();
        	//readed events
        	if (type==0 || type==2) {
        		int incomeQuantInd = dis.readInt();
        		if (tmpQuantInd==-1)
        			tmpQuantInd=incomeQuantInd;

        		// An index change closes the accumulated group; skipped indices are not filled, so
        		// q5 then q7 gives two groups, not three.
        		if (tmpQuantInd!=incomeQuantInd) {
                	BattleEvent[] events = new BattleEvent[tmpAcc.size()];
                	for (int c1=0;c1<events.length;c1++)
                		events[c1] = (BattleEvent) tmpAcc.elementAt(c1);

        			BattleQuantumEvent quantumEvent = new BattleQuantumEvent(events);
        			quantumEvents.addElement(quantumEvent);

        			tmpQuantInd = incomeQuantInd;
        			tmpAcc.removeAllElements();
        		}

        		if (type==0)
        			tmpAcc.addElement(new BattleEvent(dis));
        	} else if (type == 1){
                // The replacement is applied on the game thread and waited for before the
                // remaining records are read.
                Battle newBattle = new Battle(Com.currentBattleMap, BattleTh.getDecorForRestrictZoneBorder(), BattleSettings.oneTickTime, dis, new Object());
	            Com.mainTh.executeInGameThreadAndWait(this, (Object)newBattle);
	            
	            readEvents(dis, count - c - 1);
	            return;
	        }
        }

		// Closes the last group; with no type 0 or 2 records an empty vector is still handed over.
		if (tmpQuantInd>=0) {
			BattleEvent[] events = new BattleEvent[tmpAcc.size()];
        	for (int c1=0;c1<events.length;c1++)
        		events[c1] = (BattleEvent) tmpAcc.elementAt(c1);

			BattleQuantumEvent quantumEvent = new BattleQuantumEvent(events);
			quantumEvents.addElement(quantumEvent);
			tmpAcc.removeAllElements();
		}

        Com.mainTh.executeInGameThreadAndWait(this, quantumEvents);
    }

    /**
     * Dispatches on context type: a vector of quantum events is added with speed correction, and a
     * Battle replaces the current battle.
     */
    public void onDelegated(Object context) {
        if (context instanceof Vector)
            BattleManager.addEventsWithSpeedCorrectionToActualBattle((Vector)context);
        else if (context instanceof Battle)
            BattleManager.setReplaceBattle((Battle)context);
    }
    
    /**
     * Used for viewed battles: adds read-ahead events without speed correction; the vector may end
     * with a null end marker.
     */
    private final Delegateable delegateableForBattleRecord = new Delegateable(){
    	public void onDelegated(Object context) {
			if (context instanceof Vector)
				BattleManager.addEventsWithoutSpeedCorrectionToActualBattle((Vector)context);
		}
    };
}
