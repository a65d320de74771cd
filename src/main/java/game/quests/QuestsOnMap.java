/*
 * Holds one quest giver's quests, read from a stream, and decides which quests a player may take
 * and which sign to show over the giver. readFromStream fills fields in a fixed wire order and
 * rebuilds the id lookup table. getQuestsForTake selects takeable quests according to workState;
 * the timer mode draws on availableQuestsByServer, which
 * questStrateg.tryActualizeAvailableQuestsByServer may refresh first. initDrawSigne combines
 * quests in progress, quests returned to this giver, takeable quests and future quests into
 * drawSignType and questsStateCach.
 */
package game.quests;

import com.welvoto.framework.sound.Sound;

import core.Mystery;

import game.commons.SoundManager;
import game.hero.Strategist;
import game.map.TileMap;

import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

// has cache state
public class QuestsOnMap
{
	/**
	 * Numerically equal to the STATE_TYPE codes; drawSignType is what gets drawn, while
	 * questsStateCach records the state even when noIndication hides the sign.
	 */
	public static final byte DRAW_SIGNE_TYPE_NONE = 0, DRAW_SIGNE_TYPE_WILL = 1, DRAW_SIGNE_TYPE_DONE = 2,
			DRAW_SIGNE_TYPE_PROGRESS = 3, DRAW_SIGNE_TYPE_HAVE = 4;
	
	public static final byte STATE_TYPE_NONE = 0, STATE_TYPE_WILL = 1, STATE_TYPE_DONE = 2,
			STATE_TYPE_PROGRESS = 3, STATE_TYPE_HAVE = 4;
	
	/**
	 * workState is a byte but is compared against these int codes.
	 */
	public static final int 
			WORK_STATE_BY_ONE = 0, //only one after another, next only after complete previous
			WORK_STATE_RANDOM = 1, //can take random
			WORK_STATE_ALL_AT_ONCE = 2,  //all available
			WORK_STATE_BY_TIMER_EXPIRABLE = 3;  //random by timer loop
	
	public Sound soundActivation, soundComplete, soundExit, soundTake;
	public String clientHeaderLabel;
	public QuestSingle[] quests = null;
	public Hashtable questsByQuestId = new Hashtable();
	public String nameId = "";
	public String startText = "", endText = "";
	public byte workState = WORK_STATE_BY_ONE;
	public short indicatorHeight = 54;
	public boolean noIndication = false, hightlightLikeTown = false;
	public byte drawSignType = DRAW_SIGNE_TYPE_HAVE;
	public byte questsStateCach = DRAW_SIGNE_TYPE_HAVE;
	//work state cache
	public QuestSingleState[]  availableQuestsByServer = null;
	public int hisTownInd = 0;
	//timer
	public int byTimerWorkQuestsCount = 3;//quests for tow can work in same time 
	/**
	 * 4 * 60 * 60 * 1000 = 14,400,000 ms; readFromStream overwrites this and the count above.
	 */
	public long byTimerWorkQuestTimeMs = 4 * 60 * 60 * 1000l; //4 heures by default 
	
	public QuestsOnMap(DataInputStream dis, int hisTownInd) throws Exception
	{
		readFromStream(dis, hisTownInd);
	}
	
	/**
	 * The field order must match the stream exactly, since every value is read positionally.
	 */
	public void readFromStream(DataInputStream dis, int hisTownInd) throws Exception
	{	
		nameId = dis.readUTF();
		startText = dis.readUTF();	
		endText = dis.readUTF();
		workState = dis.readByte();
		indicatorHeight = dis.readShort();
		noIndication = dis.readBoolean();
		hightlightLikeTown = dis.readBoolean();
		
		soundActivation = SoundManager.instance.readSoundById(dis);
		soundExit = SoundManager.instance.readSoundById(dis);
		soundTake = SoundManager.instance.readSoundById(dis);
		soundComplete = SoundManager.instance.readSoundById(dis);
		
		clientHeaderLabel = dis.readUTF();
		
		//questsByQuestId
		this.questsByQuestId.clear();
		// The lookup table is cleared first so a re-read drops old ids; a repeated questId
		// overwrites the table entry but stays twice in the array.
		quests = new QuestSingle[dis.readShort()];
		
		for(int k1 = 0; k1 < quests.length; k1++)
		{
			QuestSingle qs =  new QuestSingle(dis);
			quests[k1] = qs;
			this.questsByQuestId.put(qs.questId, qs);
		}
		
		byTimerWorkQuestsCount = dis.readInt();
		byTimerWorkQuestTimeMs = dis.readLong();
		
		this.hisTownInd = hisTownInd;
	}
	
	public QuestSingle getQuestByQuestd(String questId)
	{
		return (QuestSingle) questsByQuestId.get(questId);
	}
	
	/**
	 * Keeps the player's quests whose id exists at the giver questers[questerInd]; returns an
	 * empty Vector, never null.
	 */
	public static Vector getQuestsInProgress(TileMap tliesMap, int questerInd, QuestStrateg questStrateg)
	{
		Vector vectQuests = new Vector();
		Vector vectStrateg = questStrateg.quests;
		
		for(int k1 = 0; k1 < vectStrateg.size(); k1++)
		{
			QuestInPlayer qip = (QuestInPlayer) vectStrateg.elementAt(k1);
			QuestSingle qs = tliesMap.questers[questerInd].getQuestByQuestd(qip.questSingle.questId);
			if(qs != null)
				vectQuests.addElement(qip);
		}
		return vectQuests;
	}
	
	public Vector getQuestsInProgressByBackId(String curQuesterNameIdForBackCheck, QuestStrateg questStrateg)
	{
		// An empty giver id yields null rather than an empty Vector, so callers must test for
		// null.
		Vector vectQuests = curQuesterNameIdForBackCheck.length() == 0 ? null : new Vector();
		
		if(vectQuests != null)
		{
			Vector vectStrateg = questStrateg.quests;
			for(int k1 = 0; k1 < vectStrateg.size(); k1++)
			{
				QuestInPlayer qip = (QuestInPlayer) vectStrateg.elementAt(k1);
				// Collects quests from any giver that must be handed back to the giver with this
				// id.
				if(qip.questSingle.backToOtherQuester.length() > 0 && curQuesterNameIdForBackCheck.equals(qip.questSingle.backToOtherQuester))
					vectQuests.addElement(qip);
			}
		}
		return vectQuests;
	}
	
	public Vector getQuestsForTake(Strategist strategistOwner, QuestStrateg questStrateg)
	{
		//protection
		questStrateg.tryActualizeAvailableQuestsByServer(this);
		
		// Runs after the refresh call above, so a freshly fetched server list is seen before the
		// null check.
		Vector vectQuests = workState == WORK_STATE_BY_TIMER_EXPIRABLE && availableQuestsByServer == null ? null : new Vector(1, 1);
		
		if(vectQuests != null)
		{
			switch(workState)
			{
				// Scans in order and stops at the first quest passing the done check, taken or
				// not, so at most one quest is offered and a blocked one hides all later quests.
				case WORK_STATE_BY_ONE:
					for(int k1 = 0; k1 < quests.length; k1++)
					{
						QuestSingle qs = quests[k1];
						if(qs.isAvailableByDone(questStrateg))
						{
							if(qs.isAvailableTotaly(strategistOwner, questStrateg))
								vectQuests.addElement(new QuestSingleState(qs, false, 0l, Mystery.currentTimeMillis));			
							break;
						} 
					}
					
				break;
				case WORK_STATE_BY_TIMER_EXPIRABLE:
					QuestSingle qsAva;
					for(int k1 = 0; k1 < availableQuestsByServer.length; k1++)
					{
						QuestSingleState qsSta = availableQuestsByServer[k1];
						qsAva = qsSta.questSingleCache;
						// Follows the replacement chain while each quest is done, e.g. A done and
						// replaced by B, with B not done, offers B.
						while(qsAva.replacedByQuestIdAfterDone.length() > 0 && questStrateg.findDoneQuest(qsAva) != null)
							qsAva = getQuestByQuestd(qsAva.replacedByQuestIdAfterDone);
							
						if(qsAva.isAvailableTotaly(strategistOwner, questStrateg))
							vectQuests.addElement(new QuestSingleState(qsSta, qsAva));			
					}
				break;
				// Covers random and all-at-once modes: every quest passing isAvailableTotaly is
				// offered.
				default:
					for(int k1 = 0; k1 < quests.length; k1++)
					{
						QuestSingle qs = quests[k1];
						if(qs.isAvailableTotaly(strategistOwner, questStrateg))
						{
							vectQuests.addElement(new QuestSingleState(qs, false, 0l, Mystery.currentTimeMillis));	
						} 
					}
				break;
			}
		}
		return vectQuests;
	}
	
	/**
	 * Counts quests that can ever be taken and pass the done check; initDrawSigne uses this count
	 * for the WILL sign.
	 */
	public int getQuestsWillCanTakeCount(Strategist strategistOwner, QuestStrateg questStrateg)
	{
		int count = 0;
		
		for(int k1 = 0; k1 < quests.length; k1++)
		{
			QuestSingle qs = quests[k1];
			if(qs.isCanTakeEver(strategistOwner, questStrateg) && qs.isAvailableByDone(questStrateg))
				count++;
		}
		
		return count;
	}
	
	/**
	 * Priority order: finished quests here, finished quests to hand back here, takeable quests,
	 * quests in progress, future quests, none. Both fields are reset first so an early return
	 * leaves them consistent.
	 */
	public void initDrawSigne(TileMap tliesMap, int questerInd, Strategist strategistOwner, QuestStrateg questStrateg)
	{
		drawSignType = DRAW_SIGNE_TYPE_NONE;
		questsStateCach  = DRAW_SIGNE_TYPE_NONE;
		
		Vector vectQuestsInProcess = getQuestsInProgress(tliesMap, questerInd, questStrateg);
		QuestInPlayer qip;
		QuestSingle qs;
		
		if(vectQuestsInProcess != null && vectQuestsInProcess.size() > 0)
		{
			for(int k1 = 0; k1 < vectQuestsInProcess.size(); k1++)
			{
				qip = (QuestInPlayer) vectQuestsInProcess.elementAt(k1);
				qs = qip.questSingle;					
				// Quests meant for another giver are skipped here; they count at their target
				// giver through the back check below.
				if(qs.backToOtherQuester.length() == 0 && qs.isDone(strategistOwner, qip)) 
				{
					if(!noIndication) 
						drawSignType = DRAW_SIGNE_TYPE_DONE;
					questsStateCach = DRAW_SIGNE_TYPE_DONE;
					return;
				}
			}
		}
		
		Vector vectQuestsInProcessByBack = getQuestsInProgressByBackId(this.nameId, questStrateg);
		if(vectQuestsInProcessByBack != null && vectQuestsInProcessByBack.size() > 0)
		{
			for(int k1 = 0; k1 < vectQuestsInProcessByBack.size(); k1++)
			{
				qip = (QuestInPlayer) vectQuestsInProcessByBack.elementAt(k1);
				qs = qip.questSingle;	
				if(qs.isDone(strategistOwner, qip))
				{
					if(!noIndication) 
						drawSignType = DRAW_SIGNE_TYPE_DONE;
					questsStateCach = DRAW_SIGNE_TYPE_DONE;
					return;
				}
			}
		}
		
		Vector vectNewQuests = getQuestsForTake(strategistOwner, questStrateg);
		if(vectNewQuests != null && vectNewQuests.size() > 0)
		{
			// noIndication suppresses only the visible sign; questsStateCach is still set.
			if(!noIndication) 
				drawSignType = DRAW_SIGNE_TYPE_HAVE;
			questsStateCach = DRAW_SIGNE_TYPE_HAVE;
		}
		else if(vectQuestsInProcess != null && vectQuestsInProcess.size() > 0)
		{
			if(!noIndication) 
				drawSignType = DRAW_SIGNE_TYPE_PROGRESS;
			questsStateCach = DRAW_SIGNE_TYPE_PROGRESS;
		}
		else if(getQuestsWillCanTakeCount(strategistOwner, questStrateg) > 0)
		{
			if(!noIndication) 
				drawSignType = DRAW_SIGNE_TYPE_WILL;
			questsStateCach = DRAW_SIGNE_TYPE_WILL;
		}
		else
		{
			if(!noIndication) 
				drawSignType = DRAW_SIGNE_TYPE_NONE;
			questsStateCach = DRAW_SIGNE_TYPE_NONE;
		}	
	}
}
