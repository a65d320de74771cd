/*
 * Runs one background worker thread. While the worker is not paused, each pass sends the hero's
 * walk path to the server in one request, together with any queued extras: the compass quest, used
 * towns, marked private chats and the time since the last step. It then applies the reply, which
 * can reset the position, load other heroes, update kill-player quests, set the player count or
 * show a fatal screen. startThread and suspend guard the single instance with a shared lock. Other
 * threads stop the passes with pauseAndWait and restart them with resumeNoWait.
 */
package game.worldpck;

import com.welvoto.framework.FrameWork;

import core.Pair;

import game.chat.Chat;
import game.commons.Com;
import game.commons.GameCommons;
import game.hero.Strategist;
import game.network.IndirectNetworkHandler;
import game.network.NetRequest;
import game.otherheroes.HeroesOnMapManager;
import game.quests.QuestInPlayerKillPlayerDescExtend;
import game.quests.QuestInPlayerKillPlayerPositionExtend;
import game.quests.QuestStrateg;

import java.util.Vector;

public class GlobalMapTh implements Runnable {

	/**
	 * Set together with gmTh under lock; run clears both only if gmTh is still this instance, so a
	 * newer instance is never erased.
	 */
	private static Thread gmThThread;
	private static final Object lock = new Object();
	public static GlobalMapTh gmTh = null;

	/**
	 * Cleared by suspend, and also by a failed send or any exception in process, which ends the
	 * thread after the current pass.
	 */
	private volatile boolean isActiveWorkLoop = false;
	/**
	 * Set at the start of each pass and cleared only when a pass sees the pause flag, so after a
	 * processed pass it stays true until the next pass notices a pause.
	 */
	private volatile boolean isInProcessPhase = false;
	/**
	 * Starts true, so nothing is sent until resumeNoWait is called.
	 */
	private volatile boolean isProcessPhasePause = true;
	private final Object lockPauseResume = new Object();

	private long loopsCount = 0;
	
	/**
	 * Reset at construction and on login, so the first elapsed time sent is counted from then.
	 */
	private long lastSendTime = -1;

	/**
	 * Town indices queued from other threads, guarded by the list's own monitor and drained by the
	 * next request.
	 */
	private final Vector usedTownsList = new Vector();

	public GlobalMapTh() {
		this.lastSendTime = System.currentTimeMillis();
	}

	public void onClientLogined() {
		this.clientDeltaAntichitReset();
	}

	private void clientDeltaAntichitReset() {
		this.lastSendTime = System.currentTimeMillis();
	}

	/**
	 * Does nothing while an instance exists; after suspend, gmTh stays set until the thread exits,
	 * so a call in that gap starts no new thread.
	 */
	public static void startThread() {
		synchronized (lock) {
			if (gmTh == null) {
				gmThThread = null;
				gmTh = new GlobalMapTh();
				gmTh.isActiveWorkLoop = true;
				gmTh.isProcessPhasePause = true;
				gmThThread = FrameWork.makeThreadBackground(new Thread(gmTh));
				gmThThread.start();
			}
		}
	}

	/**
	 * Only ends the loop after the current pass; it neither interrupts nor waits.
	 */
	public static void suspend() {
		synchronized (lock) {
			if (gmTh != null) {
				gmTh.isActiveWorkLoop = false;
			}
		}
	}

	public void addUsedTown(short townInd) {
		synchronized (this.usedTownsList) {
			this.usedTownsList.addElement(new Short(townInd));
		}
	}

	private void process() {
		if (GameCommons.instance.isGameLoopAvailable()) {
			Chat.instance.processHeadMessages();
			// et records the last step reached and goes into the error reports.
			int et = 1;
			try {
				try {
					// This return also skips Com.fixLag.
					if (!HeroesOnMapManager.instance.isFreeForLoad()) {
						return;
					}
					et = 2;
					Pair pathPick = Com.GameTh.myPathPick();
					NetRequest request = new NetRequest();
					et = 3;
					request.writeHeader(1400000);
					// Bit 1 marks the compass quest, bit 2 the towns and bit 4 the private marks;
					// their payloads follow the flag byte in that bit order.
					byte flag = 0;
					if (QuestStrateg.instance.isNeedSendCompassedQuest()) {
						flag = 1;
					}
					synchronized (usedTownsList) {
						if (usedTownsList.size() > 0) {
							flag |= 2;
						}
					}
					int[] markPrivatesList = Chat.instance.pullMarkPrivatesList();
					if (markPrivatesList != null) {
						flag |= 4;
					}
					request.dos.writeByte(flag);
					if ((flag & 1) > 0) {
						QuestStrateg.instance.trySendCompassedQuest(request.dos);
					}
					if ((flag & 2) > 0) {
						// The size is read again here, so towns added since the check above are
						// still written before the list is cleared.
						synchronized (this.usedTownsList) {
							request.dos.writeShort(this.usedTownsList.size());
							for (int i = 0; i < this.usedTownsList.size(); i++) {
								request.dos.writeShort(((Short) this.usedTownsList
										.elementAt(i)).shortValue());
							}
							this.usedTownsList.removeAllElements();
						}
					}
					if ((flag & 4) > 0) {
						request.dos.writeShort(markPrivatesList.length);
						for (int i = 0; i < markPrivatesList.length; i++) {
							request.dos.writeInt(markPrivatesList[i]);
						}
					}

					// для анти-чита: подать время, прошедшее с предыдущего шага
					// глоб.карты
					final long curTime = System.currentTimeMillis();
					// Example: last send at 10000 and now 11600 gives 1600, so true and 1600 are
					// written and 11600 is stored; at 11200 only false is written and the old time
					// is kept, so the delta keeps growing.
					final long deltaTime = curTime - this.lastSendTime;
					if (deltaTime >= 1500) {// слать только если прошло ≥1500мс
						this.lastSendTime = curTime;
						request.dos.writeBoolean(true);// флажок доступности дельты:
														// true - да
						request.dos.writeLong(deltaTime);
					} else {
						request.dos.writeBoolean(false);// флажок доступности
														// дельты: false - нет
					}

					et = 5;
					// Each path element takes 5 bytes: x and y as shorts, then the direction byte.
					request.dos.writeShort(((Short) pathPick.value1).shortValue());
					request.dos.writeShort(((Vector) pathPick.value2).size());
					for (int i = 0; i < ((Vector) pathPick.value2).size(); i++) {
						final GameWalkPathElement pr = (GameWalkPathElement) ((Vector) pathPick.value2)
								.elementAt(i);
						request.dos.writeShort(pr.x);
						request.dos.writeShort(pr.y);
						request.dos.writeByte(pr.watchDirection);
					}
					et = 6;
					if (Com.sendRequest(request)) {
						et = 7;
						int packetID = request.dis.readInt();
						et = 8;
						switch (packetID) {
						case 1400002:
							break;
						// Reads must follow the server's order: optional position, indirect
						// network data, heroes, flag byte, the two quest lists, player count.
						case 1400001: {
							// False means the server rejected the path and sends a corrected x and
							// y.
							if (request.dis.readBoolean() == false) {
								Strategist.instance.resetPosition(request.dis
										.readInt(), request.dis.readInt());
							}
							Com.dontFightAndAction = false;
							IndirectNetworkHandler.instance.loadFromStreamAndApply(
									request.dis, false, true);
							et = 12;
							HeroesOnMapManager.instance.loadHeroes(request.dis);
							et = 999;
							byte flag1 = request.dis.readByte();
							if ((flag1 & 1) > 0) {
								byte c = request.dis.readByte();
								// The count is a signed byte, so a value above 127 becomes
								// negative and the loop reads nothing.
								for (int i = 0; i < c; i++) {
									QuestStrateg.instance
											.addUpdateKillPlayers(new QuestInPlayerKillPlayerDescExtend(
													request.dis));
								}
							}
							if ((flag1 & 2) > 0) {
								byte c = request.dis.readByte();
								for (int i = 0; i < c; i++) {
									QuestStrateg.instance
											.addUpdateKillPlayersPos(new QuestInPlayerKillPlayerPositionExtend(
													request.dis));
								}
							}
							Com.playersInGame = request.dis.readByte();
							break;
						}
						case 1400113:
							et = 92;
							Strategist.instance.resetPosition(request.dis.readInt(),
									request.dis.readInt());
							break;
						case 1400112:
							et = 93;
							GameCommons.instance.showFloatText(
									"Клиент игры\nускорен", 4000);
							// Pausing stops further passes before the fatal screen is shown.
							this.isProcessPhasePause = true;
							Com.showFatalScreen("Клиент игры\nускорен");
							break;
						case 1200000:
							break;
						case 1101119:
							this.isProcessPhasePause = true;
							Com.showFatalScreen("Осуществлен вход персонажем с другого устройства");
							break;
						default:
							Com.SendMistace("in GlobalMapTh income incorrect packet "
									+ packetID, true, false, null);
							break;
						}
					} else {
						this.isActiveWorkLoop = false;
						Com.SendMistace("ERROR in GlobalMapTh can't send req " + et,
								true, true, null);
					}

				} catch (Exception e) {
					this.isActiveWorkLoop = false;
					Com.SendMistace("ERROR in GlobalMapTh " + et + " "
							+ e.toString(), true, true, e);
				}
				Com.fixLag();
			} catch (Exception e) {
				this.isActiveWorkLoop = false;
				Com.SendMistace("ERROR in GlobalMapTh BIG " + e.toString(),
						true, true, e);
			}
		}

	}

	/**
	 * Returns at once if already paused; holding lockPauseResume makes resumeNoWait wait until the
	 * worker's pass has ended.
	 */
	public void pauseAndWait(int enter) {
		synchronized (lockPauseResume) {
			if (this.isProcessPhasePause == false) {
				this.isProcessPhasePause = true;

				long st = System.currentTimeMillis();
				long st2 = System.currentTimeMillis();
				this.loopsCount = 0;
				do {
					IndirectNetworkHandler.instance
							.processEventsInMainThreadWithThrow();
					Thread.yield();
					// Every 60 s of waiting it reports the flags and the worker's stack; the
					// division by zero supplies an exception to attach.
					if (System.currentTimeMillis() - st >= 60000) {
						st = System.currentTimeMillis();
						int i = 0;
						try {
							i /= 0;
						} catch (Exception e) {
							Com.SendMistace(
									"Error in Pause GlobalMapTh "
											+ this.isProcessPhasePause + " "
											+ this.isProcessPhasePause + " "
											+ this.isInProcessPhase + " "
											+ this.loopsCount + " " + enter + " "
											+ (System.currentTimeMillis() - st2)
											+ " - "
											+ Com.getThreadStack(gmThThread),
									true, false, e);
						}
					}
				} while (this.isInProcessPhase);
			}
		}
	}

	/**
	 * The worker's next pass will call process again.
	 */
	public void resumeNoWait() {
		synchronized (lockPauseResume) {
			if (this.isProcessPhasePause) {
				this.isProcessPhasePause = false;
			}
		}
	}

	@Override
	public void run() {
		FrameWork.makeThreadBackgroundInRun();
		while (isActiveWorkLoop) {
			inActiveLoopForIOS();

		}
		// Cleared so that a pauseAndWait spinning on this flag can return.
		this.isInProcessPhase = false;
		synchronized (lock) {
			if ((gmTh == this)) {
				gmTh = null;
				gmThThread = null;
			}
		}
	}

	private void inActiveLoopForIOS() {
		try {
			this.loopsCount++;
			// Set before the pause check, so a pause set mid-pass keeps pauseAndWait waiting until
			// a later pass clears it.
			this.isInProcessPhase = true;
			if (this.isProcessPhasePause) {
				this.isInProcessPhase = false;
			} else {
				process();
			}
			try {
				// Keep-alive: sends a bare request when none has been sent for 8 s and none is in
				// progress.
				if (System.currentTimeMillis() - Com.lastSendRequestTime >= 8000
						&& !Com.isActiveRequest) {
					NetRequest request = new NetRequest();
					request.writeHeader(6700000);
					Com.sendRequest(request);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// Sleeping 10 ms between passes sets the send rate; the server's reply time adds
				// to it.
				Thread.sleep(10);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Thread.yield();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
