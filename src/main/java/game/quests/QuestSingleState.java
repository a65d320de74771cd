/*
 * Holds one quest's availability as received from the server. The remaining time is stored
 * together with the clock value at the moment the info arrived, so each call recomputes the live
 * countdown from the current clock.
 */
package game.quests;

import core.Mystery;

//has cache state
public class QuestSingleState
{
	public final QuestSingle questSingleCache;
	//время когда получили от сервера. По нему считается сколько квест еще осталось доступным или активным
	private final long timeOfGetInfoFromServer;
	private final long leftTime;
	private boolean expireByTime;
	
	/**
	 * Copies the timing of an existing state onto another quest, so a substituted quest keeps the
	 * original countdown and expiry flag.
	 */
	public QuestSingleState(QuestSingleState byQuestSingleState, QuestSingle questSingleCache)
	{
		this(questSingleCache, byQuestSingleState.expireByTime, byQuestSingleState.leftTime, byQuestSingleState.timeOfGetInfoFromServer);
	}
	
	public QuestSingleState(QuestSingle questSingleCache, boolean expireByTime, long leftTime, long timeOfGetInfoFromServer)
	{
		this.questSingleCache = questSingleCache;
		this.timeOfGetInfoFromServer = timeOfGetInfoFromServer;
		this.leftTime = leftTime;
		this.expireByTime = expireByTime;
	}
	
	public long getLeftTime()
	{
		// Subtracts the time elapsed since receipt, e.g. leftTime 60000 received at clock 1000 and
		// read at clock 21000 gives 40000; the result goes negative once expired.
		return leftTime - (Mystery.currentTimeMillis - timeOfGetInfoFromServer);
	}
	
	public boolean isExpireByTime()
	{
		return expireByTime;
	}
	
	public boolean isAvailableByExpiration()
	{
		// A quest without the expireByTime flag counts as available no matter what getLeftTime
		// returns.
		return !expireByTime || getLeftTime() > 0;
	}
}
