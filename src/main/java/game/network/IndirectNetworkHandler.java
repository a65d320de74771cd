/*
 * Receives versioned packs of events from a stream, queues them, and applies them on the main
 * thread in version order. loadFromStreamAndApply parses each event through the registered
 * parsers, queues a pair of {big, minor} version and events, then waits until the pack has been
 * applied. processEventsPullsFromMainThread takes the queued pack with the lowest minor version
 * and applies it only when it is a full pack (minor 1) or the next minor of the current big
 * version. Then it updates the versions and removes the pack. The eventPulls vector serves as the
 * lock for the queue.
 */
package game.network;

import core.Pair;

import game.commons.Com;

import java.io.DataInputStream;
import java.util.Vector;

public class IndirectNetworkHandler 
{
	public static final IndirectNetworkHandler instance=new IndirectNetworkHandler();

	/**
	 * Versions of the last applied pack; the big version changes only when a minor-1 pack is
	 * applied.
	 */
	private byte curDataBigVersion=(0); 
	private int curDataVersion=(0); 
	

	public synchronized void clearParsers()
	{
		parsers=new EventsStreamParser[0];
	}

	public synchronized void addParser(EventsStreamParser parser)
	{
		// The array is replaced rather than modified, and the parser loop works on a local copy of
		// the reference.
		EventsStreamParser[] newParsers=new EventsStreamParser[parsers.length+1];
		System.arraycopy(parsers,0,newParsers,0,parsers.length);
		newParsers[newParsers.length-1]=parser;
		parsers=newParsers;
	}

	public byte getCurDataBigVersion() { return curDataBigVersion; }	
	public int getCurDataVersion() { return curDataVersion; }		

	private final Vector eventPulls=new Vector();

	private EventsStreamParser[] parsers=new EventsStreamParser[0];

	private final Object mainThreadProcessLock=new Object();
	private boolean isAllreadyActiveApplyingVersion=false;

	public void resetData(){ curDataBigVersion=0; curDataVersion=0; }


	/**
	 * Returns null after an error (reported through Com.SendMistace) or once the pack is applied;
	 * otherwise it returns the still-queued pair, which isDoneWithDataFromSecondThreadByMainThread
	 * can poll.
	 */
	public Pair loadFromStreamAndApply(DataInputStream ds, boolean mainThread, boolean waitUntilDoneApplying)
	{
		Pair result=null;
		try
		{
			result=loadFromStreamInner(ds,mainThread,waitUntilDoneApplying);
		}
		catch (Exception e) 
		{
			Com.SendMistace("Can't load indirect events", true, true, e);
		}
		return result;
	}

	public void loadFromStreamAndApply(DataInputStream ds) 
	{
		loadFromStreamAndApply(ds,true,true);
	}
	
	//WARNING only from main thread
	public boolean isDoneWithDataFromSecondThreadByMainThread(Pair checkeableTriger)
	{
		boolean done=true;
		if(checkeableTriger!=null)
		{
			synchronized(eventPulls)
			{
				if(eventPulls.contains(checkeableTriger))
				{
					done=false;
				}
			}
		}
		return done;
	}

	private Pair loadFromStreamInner(DataInputStream ds, boolean mainThread, boolean waitUntilDoneApplying) throws Exception
	{
		Pair addPairToPullsAndWaitTriger;
		// Stream layout: a big version byte, a minor version int, a flag for whether events
		// follow, and then a count and the keyed events.
		byte incomeDataBigVer=ds.readByte();
		int incomeDataVer=ds.readInt();
		boolean income=ds.readBoolean();

		if(income)
		{
			int count=ds.readInt();
			if(count<0)
			{
				throw new Exception("Can't load indirect events, wrong count "+count);
			}
			// Large counts only print a warning; the load goes on.
			if(count>120)
			{
				System.out.println("WARNING load many indirect events "+count);
			}
			Vector readEvents=new Vector();
			EventsStreamParser[] curParsers=parsers;
			for(int a=0;a<count;a++)
			{
				byte key=ds.readByte();
				boolean success=false;
				// Parsers are tried newest first, and the first non-null result wins, so a later
				// parser overrides an earlier one for the same key; the event then reads its own
				// body.
				for(int b=curParsers.length-1;b>=0;b--)
				{
					EventsStreamParser parser=curParsers[b];
					Event event=parser.pars(key, ds);
					if(event!=null)
					{
						success=true;
						event.readFromStream(ds);
						readEvents.addElement(event);
						break;
					}
				}
				if(!success)
				{
					throw new Exception("Can't pars indirect event "+key);
				}
			}	
			
			synchronized(eventPulls) 
			{ 
				Event[] events=new Event[readEvents.size()];
				readEvents.copyInto(events);
				// This pair object serves as the wait trigger returned to the caller.
				addPairToPullsAndWaitTriger=new Pair(new Integer[]{new Integer(incomeDataBigVer),new Integer(incomeDataVer)},events);
				eventPulls.addElement(addPairToPullsAndWaitTriger); 
			}			
		}
		else
		{
			synchronized(eventPulls) 
			{ 
				// A pack without events is still queued, so it can move the version forward.
				addPairToPullsAndWaitTriger=new Pair(new Integer[]{new Integer(incomeDataBigVer),new Integer(incomeDataVer)},null);
				eventPulls.addElement(addPairToPullsAndWaitTriger); 
			}	
		}

		if(incomeDataVer==1) 
		{
			if(curDataVersion>0)
			{
				System.out.println("WARNING income full indirect data "+curDataVersion+" -> "+incomeDataVer);
			}
		}

		boolean isContains=true;
		long startTime=System.currentTimeMillis();
		// On the main thread each pass applies packs itself; other threads wait for the main
		// thread to do so. After 30 s the loop throws and the pack stays queued.
		while(isContains)
		{	
			if(mainThread) { processEventsPullsFromMainThread(); }
			
			synchronized(eventPulls) { isContains=eventPulls.contains(addPairToPullsAndWaitTriger); }

			if(isContains
					&&
					System.currentTimeMillis()-startTime>=30000
				)
			{
				throw new Exception("Can't load indirect events, waiting correct version is too long "+curDataVersion+" -> "+incomeDataVer);
			}
			Thread.yield();			

			// A non-main caller that doesn't wait leaves after one check and gets the pending pair
			// back.
			if(!waitUntilDoneApplying && isContains && !mainThread)
			{
				break;
			}

		}
		if(!isContains) addPairToPullsAndWaitTriger=null;

		return addPairToPullsAndWaitTriger;
	}


	//WARNING may call only from main thread
	public void processEventsInMainThreadWithThrow()
	{
		try
		{
			processEventsPullsFromMainThread();
		}
		catch (Exception e) 
		{
			Com.SendMistace("Error in processStrategPullsWithThrow", true, true, e);
		}
	}
	
	//WARNING may call only from main thread
	private void processEventsPullsFromMainThread() throws Exception
	{
		synchronized(mainThreadProcessLock)
		{
			// Guards against reentry, for example an event's apply() calling back into this
			// method, which would throw here.
			if(isAllreadyActiveApplyingVersion)
			{
				throw new Exception("Error double call of processEventsPullsFromMainThread");
			}
			isAllreadyActiveApplyingVersion=true;

			boolean breaktb;

			int incomeDataVer=-1;
			byte incomeDataBigVer=0;
			Event[] events=null;

			Pair forApplyEvents=null;
			try
			{				
				breaktb=false;
				synchronized(eventPulls)
				{
					if(eventPulls.size()<=0) breaktb=true;

					if(!breaktb)
					{		
						for(int a=0;a<eventPulls.size();a++)
						{
							Pair pull=(Pair)eventPulls.elementAt(a);
							// Selection uses only the minor version, and on ties the later entry
							// wins because of <=.
							if(forApplyEvents==null || ((Integer[])pull.value1)[1].intValue()<=((Integer[])forApplyEvents.value1)[1].intValue())
							{
								forApplyEvents=pull;
							}
						}
						if(forApplyEvents==null) 
						{
							System.out.println("WARNING forApplyEvents = null");
							breaktb=true;					
						}

					}
				}
				if(!breaktb)
				{
					incomeDataBigVer=(byte) ((Integer[])forApplyEvents.value1)[0].intValue();
					incomeDataVer=((Integer[])forApplyEvents.value1)[1].intValue();
					// With current (2,5): (2,6) is applied, (2,8) waits in the queue, and (2,5) or
					// (1,3) is dropped below.
					if(incomeDataVer!=1 && (incomeDataBigVer!=curDataBigVersion || incomeDataVer!=curDataVersion+1))
					{
						// A pack at or below the current version can never apply, so it is dropped.
						if(incomeDataVer<=curDataVersion && incomeDataBigVer<=curDataBigVersion)
						{
							synchronized(eventPulls) { eventPulls.removeElement(forApplyEvents); }
						}
						breaktb=true;			
					}
					else
					{
						events=(Event[])forApplyEvents.value2;

						if(events!=null)
						{
							// Bubble sort by ascending applyPriority; it is stable, so events with
							// equal priority keep their stream order.
							for(int a=0;a<events.length-1;a++)
							{
								for(int b=0;b<events.length-a-1;b++)
								{
									if(events[b].applyPriority()>events[b+1].applyPriority())
									{
										Event tmp=events[b];
										events[b]=events[b+1];
										events[b+1]=tmp;
									}
								}
							}	


							for(int a=0;a<events.length;a++)
							{
								// If apply() throws, the pack stays queued with the version
								// unchanged, and the exception goes to the caller.
								events[a].apply();
							}	
						}	

						synchronized(eventPulls)
						{
							try
							{
								// A full pack discards queued packs of any other big version and
								// adopts its own big version.
								if(incomeDataVer==1) 
								{
									for(int a=0;a<eventPulls.size();a++)
									{
										Pair pull=(Pair)eventPulls.elementAt(a);
										if((byte) ((Integer[])pull.value1)[0].intValue()!=incomeDataBigVer)
										{
											eventPulls.removeElementAt(a);
											a--;
										}
									}
									curDataBigVersion=incomeDataBigVer;
								}
								curDataVersion=incomeDataVer;
							}
							finally
							{
								eventPulls.removeElement(forApplyEvents);
							}
						}
					}

				}





			}		
			finally
			{
				isAllreadyActiveApplyingVersion=false;			
			}

			// These callbacks run after the guard flag is cleared and the version is updated,
			// while mainThreadProcessLock is still held.
			if(events!=null)
			{
				for(int a=0;a<events.length;a++)
				{
					events[a].onAfterDataVersionApply();
				}
			}
		}
	}

	public interface EventsStreamParser
	{
		public Event pars(byte key, DataInputStream dis) throws Exception;
	}

	public interface Event
	{
		public void readFromStream(DataInputStream dis) throws Exception;
		
		/**
		 * @return 0 if first apply then 1 etc
		 */
		public int applyPriority();

		public void apply() throws Exception;		

		/**
		 * always call from main thread
		 * @throws Exception
		 */
		public void onAfterDataVersionApply() throws Exception;		
	}
}
