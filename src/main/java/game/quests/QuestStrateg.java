/*
 * Keeps the player's active quests and finished-quest records in one shared instance, and drives
 * quest progress, turn-in, auto-reject and the tracked ("compassed") quest from them. Game events
 * such as monster or player kills and chest, decorator or quester use walk the quests vector and
 * call Com.onQuestsChanged when something changed. Turn-in and reject build a NetRequest, send it,
 * and on the expected reply reload player data and remove the quest by index. Kill-target updates
 * are queued under locks and applied later by processUpdateKillPlayers on the caller's thread. The
 * tracked quest's name, preview lines and pixel widths are cached in public fields and rebuilt
 * whenever tracking changes or ways are recalculated, and a tracking change raises a flag that
 * trySendCompassedQuest writes out once.
 */
package game.quests;

import core.Mystery;

import game.commons.Com;
import game.commons.GameCommons;
import game.commons.GamePlayConstants;
import game.commons.SoundManager;
import game.commons.StringResources;
import game.hero.Strategist;
import game.map.EnemysMap;
import game.map.TileMap;
import game.network.NetRequest;
import game.worldpck.GameMapObjectsController;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

public class QuestStrateg {

	/**
	 * Most methods read the lists through instance rather than this, so the shared object's data
	 * is used whichever object the call is made on.
	 */
	public static final QuestStrateg instance=new QuestStrateg();

	/**
	 * Holds QuestInPlayer entries; their order matters because removeQuest, loadJustWays and the
	 * server's reject reply address quests by index.
	 */
	public Vector quests=new Vector();
	/**
	 * Maps a questId string to a QuestDone; expired entries are only removed when findDoneQuest
	 * looks them up.
	 */
	public Hashtable questsDone=new Hashtable();
	/**
	 * Changed only through changeCompassedQuest, loadCompassedQuest and onQuestRemove.
	 */
	private QuestInPlayer compassedQuest=null;

	/**
	 * Guards sendCompassedQuest and compassedQuestForSend together, so trySendCompassedQuest
	 * always reads a flag and a quest that were set as a pair.
	 */
	public final Object sendCompassLock=new Object();
	public boolean sendCompassedQuest=false;
	public QuestInPlayer compassedQuestForSend=null;
	/**
	 * Set by needCalculateWays() and consumed once by tryCalculateWays.
	 */
	private boolean needCalculateWays=false;
	private QuestSingleIdSmall cachedActiveTutorialGameMenuSequenceQuest=null;
	private QuestSingleIdSmall cachedActiveUnfinishedPvpQuest=null;

	/**
	 * Display cache for the tracked quest, filled by calculateCompassedQuestInfoTexts; a null name
	 * means there is nothing to show.
	 */
	public String compassQuestInfoName=null;
	public String[] compassQuestInfoText=null;
	public int compassQuestInfoMaxWidth=0;
	public int compassQuestInfoNameWidth=0;
	public int[] compassQuestInfoTextsWidth=null;
	/**
	 * Returns the done record for the quest id, or null; an expired record is removed during this
	 * lookup, so later calls also get null.
	 */
	public QuestDone findDoneQuest(QuestSingleIdSmall idSmall){
		QuestDone res=(QuestDone) instance.questsDone.get(idSmall.questId);
		if(res!=null){
			if(res.isExpired()){
				instance.questsDone.remove(idSmall.questId);
				res=null;
			}
		}
		return res;


	}
	/**
	 * Filled by addUpdateKillPlayers and drained by processUpdateKillPlayers; every access
	 * synchronizes on the vector itself.
	 */
	private final Vector questsUpdateKillPlayers=new Vector();//потоко безопасно
	/**
	 * Position updates, filled by addUpdateKillPlayersPos and drained in the second half of
	 * processUpdateKillPlayers.
	 */
	private final Vector questsUpdateKillPlayersPos=new Vector();//потоко безопасно
	public void addUpdateKillPlayers(QuestInPlayerKillPlayerDescExtend questInPlayer){
		synchronized(questsUpdateKillPlayers){
			questsUpdateKillPlayers.addElement(questInPlayer);
		}
	}
	//возвращает true если нужно пересчитать пути
	public boolean processUpdateKillPlayers(Strategist strateg){
		// Only position updates set this to true; target updates just refresh the tracked quest's
		// texts.
		boolean res=false;

		synchronized(questsUpdateKillPlayers){
			// The walk goes backwards, so when two updates for the same quest are queued, the one
			// queued first is applied last and its value stays.
			for(int i=questsUpdateKillPlayers.size()-1;i>=0;i--){
				QuestInPlayerKillPlayerDescExtend el=(QuestInPlayerKillPlayerDescExtend) questsUpdateKillPlayers.elementAt(i);
				// Updates for quests no longer in the list are dropped when the queue is cleared
				// below.
				QuestInPlayer quest=findGetnQuest(el.idSmall);
				if(quest!=null){
					quest.needToKillPlayer=el.needToKillPlayer;
					if(quest==getCompassedQuest()){
						calculateCompassedQuestInfoTexts(strateg);
					}
				}
			}
			// Cleared while the lock is still held, so adders block until processing ends and no
			// entry can be lost between the loop and the clear.
			questsUpdateKillPlayers.removeAllElements();
		}
		synchronized(questsUpdateKillPlayersPos){
			for(int i=questsUpdateKillPlayersPos.size()-1;i>=0;i--){
				QuestInPlayerKillPlayerPositionExtend el=(QuestInPlayerKillPlayerPositionExtend) questsUpdateKillPlayersPos.elementAt(i);
				// Matched by target player id, and only among quests flagged isNeedToKillPlayer.
				QuestInPlayer quest=findGetnQuestByTargetPlayerId(el.playerId);
				if(quest!=null){
					quest.needToKillPlayerPos=el.needToKillPlayerPos;
					// Ways are recomputed only when both the current map and the enemy map exist,
					// but res is still set to true either way.
					if(Com.currentGameMap!=null&&Com.enemysMap!=null){
						quest.calculateWays(Com.currentGameMap, Com.enemysMap, Strategist.instance);
					}
					res=true;
				}
			}
			questsUpdateKillPlayersPos.removeAllElements();
		}
		return res;
	}
	public void addUpdateKillPlayersPos(QuestInPlayerKillPlayerPositionExtend questInPlayer){
		synchronized(questsUpdateKillPlayersPos){
			questsUpdateKillPlayersPos.addElement(questInPlayer);
		}
	}
	public QuestInPlayer getCompassedQuest(){
		return compassedQuest;
	}
	/**
	 * Every quest is offered the use, not just the first that accepts it;
	 * Com.onQuestsChanged(true) fires once if any quest accepted.
	 */
	public boolean tryAddDecoratorUse(String mapName,short townInd,String decoratorName){
		boolean res=false;
		for(int i=0;i<quests.size();i++){
			QuestInPlayer questInPlayer=(QuestInPlayer) quests.elementAt(i);
			if(questInPlayer.tryAddDecoratorUse(mapName, townInd, decoratorName)){
				res=true;
			}
		}
		if(res){
			Com.onQuestsChanged(true);
		}

		return res;
	}
	/**
	 * Same pattern as tryAddDecoratorUse, applied to chests.
	 */
	public boolean tryAddChestUse(String mapName,short townInd,String chestName){
		boolean res=false;
		for(int i=0;i<quests.size();i++){
			QuestInPlayer questInPlayer=(QuestInPlayer) quests.elementAt(i);
			if(questInPlayer.tryAddChestUse(mapName, townInd, chestName)){
				res=true;
			}
		}
		if(res){
			Com.onQuestsChanged(true);
		}

		return res;
	}
	/**
	 * Same pattern as tryAddDecoratorUse, applied to questers.
	 */
	public boolean tryAddQuesterUse(String mapName,short townInd,String questerName){
		boolean res=false;
		for(int i=0;i<quests.size();i++){
			QuestInPlayer questInPlayer=(QuestInPlayer) quests.elementAt(i);
			if(questInPlayer.tryAddQuesterUse(mapName, townInd, questerName)){
				res=true;
			}
		}
		if(res){
			Com.onQuestsChanged(true);
		}

		return res;
	}
	/**
	 * Acts only when the removed quest is the tracked one, compared by id, and then picks a
	 * replacement.
	 */
	public void onQuestRemove(QuestInPlayer questInPlayer){
		if(questInPlayer!=null&&compassedQuest!=null){
			QuestInPlayer quest=compassedQuest;
			if(quest.questSingle.equalsById(questInPlayer.questSingle)){
				compassedQuest=null;
				QuestInPlayer newQuest=null;
				// The first quest already done wins outright; otherwise the highest
				// reqMinLevelLevel wins, with ties going to the later quest because of >=. For
				// example, with levels 3, 5, 5 and none done, the third quest is chosen.
				for(int i=0;i<quests.size();i++){
					QuestInPlayer q=(QuestInPlayer) quests.elementAt(i);
					if(q.questSingle.isDone(Strategist.instance, q)){
						newQuest=q;
						break;
					}
					if(newQuest==null||q.questSingle.reqMinLevelLevel>=newQuest.questSingle.reqMinLevelLevel){
						newQuest=q;
					}
				}
				if(newQuest!=null){
					changeCompassedQuest(newQuest);
				}else{
					// With no quests left, tracking stays null and the texts are cleared without
					// raising the send flag that changeCompassedQuest sets.
					onCompassedQuestChanged(Strategist.instance);
				}
			}
		}
	}
	/**
	 * Passing null clears tracking without the float text, but still flags a send that reports no
	 * tracked quest.
	 */
	public void changeCompassedQuest(QuestInPlayer compassedQuest){
		if(compassedQuest!=null){
			GameCommons.instance.showFloatText(compassedQuest.questSingle.name+"\nотслеживается");
		}
		this.compassedQuest=compassedQuest;
		{
			synchronized(sendCompassLock){
				sendCompassedQuest=true;
				compassedQuestForSend=compassedQuest;
			}
		}
		onCompassedQuestChanged(Strategist.instance);
	}
	/**
	 * Writes false when nothing is pending, otherwise true followed by either true and the quest
	 * id or false for no quest. The flag is cleared first, so each change is written at most once.
	 */
	public void trySendCompassedQuest(DataOutputStream dos) throws Exception{
		synchronized(sendCompassLock){
			if(sendCompassedQuest){
				sendCompassedQuest=false;
				dos.writeBoolean(true);
				if(compassedQuestForSend!=null){
					dos.writeBoolean(true);
					compassedQuestForSend.questSingle.saveToStreamId(dos);
				}else{
					dos.writeBoolean(false);
				}
			}else{
				dos.writeBoolean(false);
			}
		}
	}
	public boolean isNeedSendCompassedQuest(){
		synchronized(sendCompassLock){
			return sendCompassedQuest;
		}
	}
	/**
	 * Reads the layout that trySendCompassedQuest writes; an id that matches no current quest
	 * leaves tracking null.
	 */
	public void loadCompassedQuest(DataInputStream dis) throws Exception{
		if(dis.readBoolean()){
			QuestSingleIdSmall idSmall=new QuestSingleIdSmall(dis);
			compassedQuest=findGetnQuest(idSmall);
		}else{
			compassedQuest=null;
		}
		onCompassedQuestChanged(Strategist.instance);
	}

	/**
	 * Loads ways into quests in list order, up to the smaller of the stream count and the list
	 * size; entries beyond the list size are left unread in the stream.
	 */
	public void loadJustWays(DataInputStream dis) throws Exception{
		int l=dis.readShort();
		for(int i=0;i<Math.min(l, quests.size());i++){
			QuestInPlayer questInPlayer=(QuestInPlayer) instance.quests.elementAt(i);
			questInPlayer.loadWays(dis);
		}
	}
	/**
	 * Replaces the whole list; the tracked-quest record follows the quests in the same stream.
	 */
	public void loadFromStreamJustQuests(DataInputStream dis,boolean mainThread) throws Exception {
		instance.quests.removeAllElements();
		int c=dis.readShort();
		for(int i=0;i<c;i++){
			instance.quests.addElement(new QuestInPlayer(dis));
		}
		// Must run after the list is rebuilt, because the tracked id is resolved against the new
		// entries.
		loadCompassedQuest(dis);
        Com.onQuestsChanged(mainThread);
	}
	/**
	 * Reads a count, then pairs of a questId string and a QuestDone, replacing all existing
	 * records.
	 */
	public void loadFromStreamJustDone(DataInputStream dis, boolean mainThread) throws Exception {
		instance.questsDone.clear();
		int c=dis.readShort();
		for(int i=0;i<c;i++){
			instance.questsDone.put(dis.readUTF(), new QuestDone(dis));
		}
        Com.onQuestsChanged(mainThread);
	}
	/**
	 * Caches the first quest with a nonzero needPvpType that is not yet finished; the getter only
	 * returns this cache, so this must be rerun after the list changes.
	 */
	public void actualizeUnfinishedPvpQuest(){
		cachedActiveUnfinishedPvpQuest=null;
		for(int i=0;i<instance.quests.size();i++){
			QuestInPlayer quest=(QuestInPlayer) instance.quests.elementAt(i);
			if(quest.questSingle.needPvpType!=0&&!quest.isPvpFinished){
				cachedActiveUnfinishedPvpQuest=quest.questSingle;
				break;
			}
		}
	}
	public QuestSingleIdSmall getActiveUnfinishedPvpQuest(){
		return cachedActiveUnfinishedPvpQuest;
	}

	/**
	 * Linear search returning the first quest whose id matches, or null.
	 */
	public QuestInPlayer findGetnQuest(QuestSingleIdSmall idSmall){
		for(int i=0;i<instance.quests.size();i++){
			QuestInPlayer player=(QuestInPlayer) instance.quests.elementAt(i);
			if(player.questSingle.equalsById(idSmall)){
				return player;
			}

		}
		return null;
	}
	public QuestInPlayer findGetnQuestByName(String name){
		for(int i=0;i<instance.quests.size();i++){
			QuestInPlayer player=(QuestInPlayer) instance.quests.elementAt(i);
			if(player.questSingle.name.equals(name)){
				return player;
			}

		}
		return null;
	}
	public QuestInPlayer findGetnQuestByTargetPlayerId(int playerId){
		for(int i=0;i<instance.quests.size();i++){
			QuestInPlayer player=(QuestInPlayer) instance.quests.elementAt(i);
			// The isNeedToKillPlayer check comes first, so needToKillPlayer is read only on
			// kill-player quests.
			if(player.questSingle.isNeedToKillPlayer&&player.needToKillPlayer.needToKillPlayerId==playerId){
				return player;
			}

		}
		return null;
	}
	/**
	 * Within one quest the break counts a kill at most once; a target with an empty maps array
	 * matches on any map. Com.onQuestsChanged may fire once for each quest that matches.
	 */
	public void tryAddKilledMonster(String monsterNameId,String mapName){
		for(int i=0;i<instance.quests.size();i++){
			QuestInPlayer quest=(QuestInPlayer) instance.quests.elementAt(i);
			QuestSupMonsterTarget[] needMonsters=quest.questSingle.needMonsters;
			for(int j=0;j<needMonsters.length;j++){
				QuestSupMonsterTarget monster=needMonsters[j];
				if(monster.monsterName.equals(monsterNameId)&&(monster.maps.length==0||Mystery.isContainsStringInArray(monster.maps, mapName))){
					quest.addKilledMonster(monsterNameId);
                    Com.onQuestsChanged(true);
					break;
				}
			}
		}
	}
	/**
	 * Marks every quest targeting this player that is not yet marked, not only the first.
	 */
	public void tryAddKilledPlayer(int killedPlayerId){
		for(int i=0;i<instance.quests.size();i++){
			QuestInPlayer quest=(QuestInPlayer) instance.quests.elementAt(i);
			if(quest.questSingle.isNeedToKillPlayer&&!quest.isTargetPlayerKilled&&quest.needToKillPlayer.needToKillPlayerId==killedPlayerId){
				quest.isTargetPlayerKilled=true;
                Com.onQuestsChanged(true);
			}
		}
	}
	public void tryRemoveQuestForKillPlayer(int killedPlayerId){
		// Walks backwards so that removing index i does not shift the indices still to be visited.
		for(int i=instance.quests.size()-1;i>=0;i--){
			QuestInPlayer quest=(QuestInPlayer) instance.quests.elementAt(i);
			if(quest.questSingle.isNeedToKillPlayer&&!quest.isTargetPlayerKilled&&quest.needToKillPlayer.needToKillPlayerId==killedPlayerId){
				instance.removeQuest(i, true);
			}
		}
	}
	/**
	 * Removal comes before onQuestRemove so that a replacement tracked quest is chosen from the
	 * remaining quests only.
	 */
	public QuestInPlayer removeQuest(int ind,boolean mainThread){
		QuestInPlayer questInPlayer=(QuestInPlayer) instance.quests.elementAt(ind);
		instance.quests.removeElementAt(ind);
		instance.onQuestRemove(questInPlayer);
        Com.onQuestsChanged(mainThread);
		return questInPlayer;
	}
	/**
	 * Values for the first element returned by checkGetnQuestsForDone; the method returns these
	 * same String objects, and the check at the end of the turn-in compares them by reference.
	 */
	public static final String QUESTS_CHECK_RESULT_NOTHING="NOTHING";
	public static final String QUESTS_CHECK_RESULT_CANT_GIVE_REWARD="CANT_GIVE_REWARD";
	public static final String QUESTS_CHECK_RESULT_SUCCESS="SUCCESS";
	public static final String QUESTS_CHECK_RESULT_SUCCESS_ERROR="SUCCESS_ERROR";
	public static final String QUESTS_CHECK_RESULT_SUCCESS_FLOAT="SUCCESS_FLOAT";
	public static final String QUESTS_CHECK_RESULT_SUCCESS_SILENT="SUCCESS_SILENT";//тихое сдавание квеста на другого квестера
	public static final String QUESTS_CHECK_RESULT_BROKE_ORDER="BROKE_ORDER";




	// return String[] {QUESTS_CHECK_RESULT.., info [, "0" если награда сменит карту, иначе "1"] }
	public String[] checkGetnQuestsForDone(
			TileMap map
			,QuestsOnMap quester//при отсутствии любой 
			,Strategist strateg
			,boolean analyzeSpaceJustForLast
			){
		Vector wrongVIPQuests=new Vector();//содержит все найденные с неправильным VIP но с exp-ом
		Vector noSpaceQuests=new Vector();//содержит все найденные с недостаточным местом под камшни
		QuestInPlayer doneQuest=null;
		int doneQuestInd=0;
		// Smallest shortfall among the quests that lack bag space; it is the number shown in the
		// message.
		int needSpaceMinCount=Integer.MAX_VALUE;//дефицит места
		// Scans in list order and stops at the first quest that is done, may be turned in here,
		// fits in the bag and has matching VIP.
		for(int i=0;i<quests.size();i++){
			QuestInPlayer questInPlayer=(QuestInPlayer) quests.elementAt(i);
			QuestSingle questSingle=questInPlayer.questSingle;
			boolean tryDone=canCheckQuestInPlayerForDone(map, quester, questSingle);
			if(tryDone){
				if(questSingle.isDone(strateg, questInPlayer)){

					{
					
						//проверка свободного места в рюкзаке
						{
							// A quest whose last turn-in failed is skipped for 10 seconds after
							// the failure; a negative time means no failure has been recorded.
							if(questInPlayer.lastTimeTryToFinishWithError>=0
							&&Mystery.currentTimeMillis-questInPlayer.lastTimeTryToFinishWithError<10000){
								System.out.println("Skip quest finish becouse was error");
							}else{
								// Shortfall equals reward weight minus free space, where capacity
								// includes the reward's bag growth (negative counts as 0). For
								// example, with max 20, rewBagSize 2, carried 19 and reward weight
								// 5, the result is 5-(20+2-19)=2 places short.
								int bagDelta=questSingle.getRewItemsWeightCount()
								-(strateg.getMaxInventorySize()+Math.max(questSingle.rewBagSize, 0)-strateg.getItemsWeight());
								if(bagDelta>0){//нужно дать камешки не хватает места
									// With analyzeSpaceJustForLast, only the last quest in the
									// list is reported as short of space.
									if(!analyzeSpaceJustForLast||i==quests.size()-1){
										noSpaceQuests.addElement(questInPlayer);
										if(bagDelta<needSpaceMinCount){
											needSpaceMinCount=bagDelta;
										}
									}
								}else //хватает места
									if(Strategist.instance.vipStatus>=0&&questSingle.rewVIPSecs>0&&Strategist.instance.vipStatus!=questSingle.rewVIPType){
										//не совпадает вип
										wrongVIPQuests.addElement(questInPlayer);
									}else{
										//всё хорошо,нашли
										doneQuest=questInPlayer;
										// Reached only when there is room and the VIP test passes;
										// the test fails when the player has a VIP status (>=0),
										// the reward grants VIP seconds and the two types differ.
										// The index is kept because removeQuest works by index.
										doneQuestInd=i;
										break;
									}
							}
						}
						
						
					}
				}
			}
		}
		// A call turns in at most one quest.
		if(doneQuest!=null){//нашли
			// All exceptions are caught below, so the Stop call after the try always runs.
			Com.PrBarTh.Set(true);
			NetRequest request=new NetRequest();
			String result=null;
			String info;
			try{
				//проверки ок, отдаём всё серверу
				result=doneQuest.questSingle.showRewardWindow?
						doneQuest.questSingle.showInFloat?QuestStrateg.QUESTS_CHECK_RESULT_SUCCESS_FLOAT:QuestStrateg.QUESTS_CHECK_RESULT_SUCCESS
						:QuestStrateg.QUESTS_CHECK_RESULT_SUCCESS_SILENT;
				// The result is chosen before the send: SILENT without a reward window, FLOAT when
				// the reward is shown in float, SUCCESS otherwise; it changes only on error.
				request.writeHeader(4141020);
				doneQuest.questSingle.saveToStreamId(request.dos);
				Com.sendRequest(request);

				// 4141021 is the only reply handled as success; 4140004 also breaks the map object
				// order; any other reply is an error.
				int pack=request.dis.readInt();
				if(pack==4141021){
					info=request.dis.readUTF();
					boolean expires=request.dis.readBoolean();
					// The long is read only when the expires flag is true, so the reads must
					// follow the server's field order.
					long expiresLeftTime=expires?request.dis.readLong():0;
					Com.loadStrategWithTrophy(request);


					// A done record is stored only when the quest's map id equals the player's
					// current map id.
					if(doneQuest.questSingle.inMapId.equals(Strategist.instance.curMapId)){
						//сдаём только в тагже мапе 
						instance.questsDone.put(doneQuest.questSingle.questId, new QuestDone(doneQuest.questSingle.questId, expires, expiresLeftTime));
					}
					// Besides removing the quest, this may move tracking through onQuestRemove and
					// notifies listeners.
					instance.removeQuest(doneQuestInd, true);

					// The quest's own sound is used first, then the quester's, and null when
					// neither exists.
					SoundManager.instance.play(SoundManager.instance.soundPoolEffects,doneQuest.questSingle.soundTake!=null?doneQuest.questSingle.soundTake:
							(quester==null?null:quester.soundTake)
							, null, true, false);
				}else if(pack==4140004){
					GameMapObjectsController.brokeMapObjectsOrder();
					info="Ошибка при попытке сдать квест";
					result=QuestStrateg.QUESTS_CHECK_RESULT_SUCCESS_ERROR;
				}else{
					info="Ошибка при попытке сдать квест";
					result=QuestStrateg.QUESTS_CHECK_RESULT_SUCCESS_ERROR;
				}

			}catch(Exception e){
				info="Ошибка при попытке сдать квест";
				result=QuestStrateg.QUESTS_CHECK_RESULT_SUCCESS_ERROR;
			}
			Com.PrBarTh.Stop();
			// Recording the failure time starts the 10-second skip checked during the scan.
			if(result==QuestStrateg.QUESTS_CHECK_RESULT_SUCCESS_ERROR){
				doneQuest.lastTimeTryToFinishWithError=Mystery.currentTimeMillis;
			}
			// The third element is "0" when the reward changes the map and "1" otherwise.
			return new String[]{result,info,doneQuest.questSingle.isWillChangeMapRew()?"0":"1"};
		}else{

			String info=null;
			// The space message comes before the VIP message; concatRewInfo joins them with a
			// blank line.
			if(noSpaceQuests.size()>0){
				if(noSpaceQuests.size()==1){
					QuestInPlayer quest=(QuestInPlayer) noSpaceQuests.elementAt(0);
					// With several quests, the names are listed one per line and the shortfall
					// shown is the smallest among them.
					info=concatRewInfo(info,Mystery.stringFormat("%\n\nРюкзак полон, нужно еще % мест.\nРасширение рюкзака через МЕНЮ-БОНУСЫ-Вместимость\n+1 место за %\u027e\u027f"
							,new String[]{quest.questSingle.name,""+needSpaceMinCount,""+GamePlayConstants.c_inventory_cost}));
				}else{
					StringBuffer names=new StringBuffer();
					for(int i=0;i<noSpaceQuests.size();i++){
						QuestInPlayer quest=(QuestInPlayer) noSpaceQuests.elementAt(i);
						if(names.length()>0){
							names.append("\n");
						}
						names.append(quest.questSingle.name);
					}
					info=concatRewInfo(info,Mystery.stringFormat("%\n\nРюкзак полон, нужно еще % мест.\nРасширение рюкзака через МЕНЮ-БОНУСЫ-Вместимость\n+1 место за %\u027e\u027f"
							,new String[]{names.toString(),""+needSpaceMinCount,""+GamePlayConstants.c_inventory_cost}));
				}
			}
			if(wrongVIPQuests.size()>0){
				if(wrongVIPQuests.size()==1){
					QuestInPlayer quest=(QuestInPlayer) wrongVIPQuests.elementAt(0);
					// The coefficients are indexed with Math.max(0, ...), so a negative status or
					// type reads entry 0.
					info=concatRewInfo(info,Mystery.stringFormat("%\n\nПремиум не совпадает, активен х%, награда х%"
							,new String[]{quest.questSingle.name,GamePlayConstants.c_vip_exp_coof[Math.max(0, Strategist.instance.vipStatus)]
									,GamePlayConstants.c_vip_exp_coof[Math.max(0, quest.questSingle.rewVIPType)]}));
				}else{
					StringBuffer names=new StringBuffer();
					for(int i=0;i<wrongVIPQuests.size();i++){
						QuestInPlayer quest=(QuestInPlayer) wrongVIPQuests.elementAt(i);
						if(names.length()>0){
							names.append("\n");
						}
						names.append(quest.questSingle.name);
					}
					// The version for several quests shows only the active coefficient.
					info=concatRewInfo(info,Mystery.stringFormat("%\n\nПремиум не совпадает, активен х%"
							,new String[]{names.toString(),GamePlayConstants.c_vip_exp_coof[Math.max(0, Strategist.instance.vipStatus)]}));
				}
			}
			// Both returns here give two elements, unlike the three returned after a turn-in
			// attempt.
			return info!=null?new String[] { QuestStrateg.QUESTS_CHECK_RESULT_CANT_GIVE_REWARD,info }:new String[] { QuestStrateg.QUESTS_CHECK_RESULT_NOTHING,"" };
		}
	}
	/**
	 * Rejects quests flagged rejectOnTryToDone that may be turned in here but are not done. After
	 * each attempt, successful or not, the scan restarts from index 0; a failed quest is skipped
	 * for 10 seconds, which keeps later passes from retrying it at once.
	 */
	public void checkGetnQuestsForAutoReject(
			TileMap map
			,QuestsOnMap quester//при отсутствии любой 
			,Strategist strateg
			){

		boolean wasReject=true;
		while(wasReject){
			wasReject=false;
			for(int i=0;i<quests.size();i++){
				QuestInPlayer questInPlayer=(QuestInPlayer) quests.elementAt(i);
				QuestSingle questSingle=questInPlayer.questSingle;
				if(questSingle.rejectOnTryToDone){
					boolean tryDone=canCheckQuestInPlayerForDone(map, quester, questSingle);
					if(tryDone){
						if(!questSingle.isDone(strateg, questInPlayer)){
							//можно отказаться
							{
								if(questInPlayer.lastTimeTryToRejectWithError>=0
								&&Mystery.currentTimeMillis-questInPlayer.lastTimeTryToRejectWithError<10000){
									System.out.println("Skip quest reject becouse was error");
								}else{
									Com.PrBarTh.Set(true);
									NetRequest request=new NetRequest();
									boolean error=false;
									try{
										request.writeHeader(4141010);
										questSingle.saveToStreamId(request.dos);
										request.dos.writeBoolean(true);
										Com.sendRequest(request);
										int pack=request.dis.readInt();
										if(pack==4141011){
											// The index of the quest to remove comes from the
											// server's reply, not from i.
											int ind=request.dis.readShort();
											boolean loadStrateg=request.dis.readBoolean();
											if(loadStrateg){
												Com.loadStrategWithTrophy(request);
											}
											instance.removeQuest(ind, true);
										}else{
											error=true;
										}
									}catch(Exception e){
										e.printStackTrace();
										error=true;
									}
									Com.PrBarTh.Stop();
									if(error){
										questInPlayer.lastTimeTryToRejectWithError=Mystery.currentTimeMillis;
									}
									//после удаления квестов может измениться размер списка и индексы, надо начать с начала
									wasReject=true;
									break;
								}
							}
						}
					}
				}
			}

		}
	}

	// true - нужно пробовать сдать/отшить
	private boolean canCheckQuestInPlayerForDone(//
			TileMap map
			,QuestsOnMap quester// при отсутствии любое
			,QuestSingle questSingle){
		// When backToOtherQuester is set, only that quester counts, even on the quest's own map.
		// Otherwise the quest counts on its own map when onMapDone is set, or at a quester that
		// holds it; with a null quester only the map rule applies.
		boolean tryDone=false;
		if(questSingle.backToOtherQuester.length()>0){//надо обязательно на другого Questерa
			tryDone=(quester!=null&&quester.nameId.equals(questSingle.backToOtherQuester));
		}else{
			tryDone=false;
			if(questSingle.onMapDone&&questSingle.inMapId.equals(map.nameId)){
				//можно на этой мапе сдать
				tryDone=true;
			}
			//можно сдать родному квестеру
			if(quester!=null&&quester.getQuestByQuestd(questSingle.questId)!=null){
				tryDone=true;
			}
		}
		return tryDone;
	}
	/**
	 * Only questers in workState 3 are refetched.
	 */
	void tryActualizeAvailableQuestsByServer(QuestsOnMap quester){
		if(quester.workState==3){
			// Refetches when there is no list, when the list is empty but byTimerWorkQuestsCount
			// is not, or when the first entry's time has run out. For example, count 3 with 0
			// cached refetches, and 2 cached with time left on the first keeps the cache.
			if(quester.availableQuestsByServer==null
					||(quester.availableQuestsByServer.length!=quester.byTimerWorkQuestsCount
							||quester.availableQuestsByServer.length!=0)&&(quester.availableQuestsByServer.length<=0||quester.availableQuestsByServer[0].getLeftTime()<=0)){

				// Its result is handed to StopWithNestedCheck in finally, so every exit pairs the
				// two calls.
				boolean nestedSetResult=Com.PrBarTh.SetWithNestedCheck(true);
				NetRequest request=new NetRequest();
				try{
					request.writeHeader(4140930);
					request.dos.writeUTF(quester.nameId);
					Com.sendRequest(request);
					if(request.dis.readInt()==4140931){
						// Each entry holds a quest id followed by a long, and is stored with the
						// current time; any failure leaves null so that the next call fetches
						// again.
						quester.availableQuestsByServer=new QuestSingleState[request.dis.readShort()];
						for(int i=0;i<quester.availableQuestsByServer.length;i++){
							quester.availableQuestsByServer[i]=new QuestSingleState(
									quester.getQuestByQuestd(new QuestSingleIdSmall(request.dis).questId)
									,true,request.dis.readLong(),Mystery.currentTimeMillis);
						}
					}else{
						quester.availableQuestsByServer=null;
					}
				}catch(Exception e){
					e.printStackTrace();
					quester.availableQuestsByServer=null;
				}finally{
					Com.PrBarTh.StopWithNestedCheck(nestedSetResult);
				}
			}
		}
	}
	/**
	 * A null info yields only newInfo; otherwise the two parts are separated by a blank line.
	 */
	private String concatRewInfo(String info,String newInfo){
		return (info!=null?info+"\n\n":"")+newInfo;
	}



	public void needCalculateWays(){
		needCalculateWays=true;
	}
	/**
	 * The flag is cleared before computing, so several needCalculateWays calls lead to one
	 * recalculation.
	 */
	public void tryCalculateWays(TileMap map,EnemysMap enemysMap,Strategist strateg){
		if(needCalculateWays){
			needCalculateWays=false;
			calculateWays(map, enemysMap, strateg);
		}
	}
	/**
	 * Recomputes ways for every quest, then rebuilds the tracked quest's texts, which may depend
	 * on them.
	 */
	public void calculateWays(TileMap map,EnemysMap enemysMap,Strategist strateg){
		int count=quests.size();
		for(int i=0;i<count;i++){
			QuestInPlayer questInPlayer=(QuestInPlayer) quests.elementAt(i);
			questInPlayer.calculateWays(map, enemysMap,strateg);

		}
		calculateCompassedQuestInfoTexts(strateg);
	}
	public void onCompassedQuestChanged(Strategist strateg){
		calculateCompassedQuestInfoTexts(strateg);
	}
	/**
	 * Seconds left is timeLeft minus the time since timeOnLoad, floored at 0. It returns -1 with
	 * no tracked quest, an untimed quest or more than 999 seconds. For example, timeLeft 65000
	 * with 5000 ms elapsed gives 60.
	 */
	public int getCompassedQuestTimerInfo(){
		final QuestInPlayer quest=compassedQuest;
		if(quest!=null&&quest.questSingle.time>0){
			long delta=Math.max(0,quest.timeLeft-(Mystery.currentTimeMillis-quest.timeOnLoad))/1000;
			if(delta<=999){
				return (int) delta;
			}
		}
		return -1;
	}
	public void calculateCompassedQuestInfoTexts(Strategist strateg){
		// Read once into a local, so the whole method works on one quest even if tracking changes
		// meanwhile.
		final QuestInPlayer quest=compassedQuest;
		if(quest==null){
			compassQuestInfoName=null;
			compassQuestInfoText=null;
			// The two int width fields keep their previous values here; only the name, texts and
			// per-line widths are cleared.
			compassQuestInfoTextsWidth=null;
		}else{
			compassQuestInfoName=quest.questSingle.name;
			// Names are cut to their first 16 characters before measuring.
			if(compassQuestInfoName.length()>16){
				compassQuestInfoName=compassQuestInfoName.substring(0, 16);
			}
			compassQuestInfoNameWidth=Com.fontSmall.getTextWidthGp(compassQuestInfoName, StringResources.FONT_ACCORDINGS);
			// The maximum width starts at no less than 4 and is widened by each preview line
			// below.
			compassQuestInfoMaxWidth=Math.max(4, compassQuestInfoNameWidth);
			Vector txts=quest.questSingle.getPreviewQuestTexts(strateg,quest);
			compassQuestInfoText=new String[txts.size()];
			compassQuestInfoTextsWidth=new int[txts.size()];
			for(int i=0;i<compassQuestInfoText.length;i++){
				compassQuestInfoText[i]=(String) txts.elementAt(i);
				compassQuestInfoTextsWidth[i]=Com.fontSmall.getTextWidthGp(compassQuestInfoText[i], StringResources.FONT_ACCORDINGS);

				compassQuestInfoMaxWidth=Math.max(compassQuestInfoMaxWidth, compassQuestInfoTextsWidth[i]);
			}
		}
	}

	public boolean isHaveCompassedQuestPreviewText(){
		return instance.compassQuestInfoName!=null;
	}
	/**
	 * True when some quest not yet done (per isDoneCach) lists this chest on this map, has used it
	 * fewer times than required, or requires -1, which removes the count limit.
	 */
	public boolean containsNeedChest(String nameId,String mapNameId){
		int count=quests.size();
		for(int i=0;i<count;i++){
			QuestInPlayer questInPlayer=(QuestInPlayer) quests.elementAt(i);
			if(!questInPlayer.isDoneCach){
				QuestSupTextIdsNeed[] needChests=questInPlayer.questSingle.needChests;
				for(int j=0;j<needChests.length;j++){
					QuestSupTextIdsNeed chest=needChests[j];
					if(chest.name.equals(nameId)
							&&Mystery.isContainsStringInArray(chest.maps, mapNameId)
							&&(QuestInPlayer.getFullCountForNameMapCountMap(nameId,questInPlayer.usedChests)<chest.count||chest.count==-1)){
						return true;
					}
				}
			}
		}

		return false;
	}
	/**
	 * Same rule as containsNeedChest, applied to decorators and usedDecorators.
	 */
	public boolean containsNeedDecorator(String nameId,String mapNameId){
		int count=quests.size();
		for(int i=0;i<count;i++){
			QuestInPlayer questInPlayer=(QuestInPlayer) quests.elementAt(i);
			if(!questInPlayer.isDoneCach){
				QuestSupTextIdsNeed[] needDecorators=questInPlayer.questSingle.needDecorators;
				for(int j=0;j<needDecorators.length;j++){
					QuestSupTextIdsNeed dec=needDecorators[j];
					if(dec.name.equals(nameId)
							&&Mystery.isContainsStringInArray(dec.maps, mapNameId)
							&&(QuestInPlayer.getFullCountForNameMapCountMap(nameId,questInPlayer.usedDecorators)<dec.count||dec.count==-1)){
						return true;
					}
				}
			}
		}
		return false;
	}
	/**
	 * Caches the first quest whose tutorial sequence exists and is not done, or null when there is
	 * none.
	 */
	public void actualizeActiveTutorialGameMenuSequenceQuest(){
		for(int i=0;i<quests.size();i++){
			QuestInPlayer questInPlayer=(QuestInPlayer) quests.elementAt(i);
			if(questInPlayer.questSingle.tutorialGameMenuIndexesSequence!=null
					&&!questInPlayer.tutorialGameMenuSequenceDone){
				cachedActiveTutorialGameMenuSequenceQuest=questInPlayer.questSingle;
				return;
			}
		}
		cachedActiveTutorialGameMenuSequenceQuest=null;
	}

	public QuestSingleIdSmall getActiveTutorialGameMenuSequenceQuest(){
		return cachedActiveTutorialGameMenuSequenceQuest;
	}
	/**
	 * Depth is 1-based and must be at least 1. For a sequence of length 3, depth 3 reads element 2
	 * and depth 4 returns -2.
	 */
	public int getTutorialGameMenuSequenceIndexForDiveDepth(QuestSingleIdSmall idSmall,int depth){
		//returns -2 if error
		//returns -1 if complete or quest not found
		QuestInPlayer questInPlayer=instance.findGetnQuest(idSmall);
		if(questInPlayer!=null&&!questInPlayer.tutorialGameMenuSequenceDone){
			if(depth>questInPlayer.questSingle.tutorialGameMenuIndexesSequence.length){
				//error
				return -2;
			}else{
				return questInPlayer.questSingle.tutorialGameMenuIndexesSequence[depth-1];
			}
		}
		return -1;
	}
	public boolean isTutorialGameMenuSequenceLastDepth(QuestSingleIdSmall idSmall,int depth){
		QuestInPlayer questInPlayer=instance.findGetnQuest(idSmall);
		// True only when depth equals the sequence length, the same 1-based counting as above.
		if(questInPlayer!=null&&!questInPlayer.tutorialGameMenuSequenceDone&&depth==questInPlayer.questSingle.tutorialGameMenuIndexesSequence.length){
			return true;
		}
		return false;
	}
	/**
	 * Returns false on any reply other than 4141111, on an exception, or when the quest is no
	 * longer held. The finally block stops the progress bar on every return path.
	 */
	public boolean finishTutorialGameMenuSequence(QuestSingleIdSmall idSmall,boolean successful){
		boolean nestedSetResult=Com.PrBarTh.SetWithNestedCheck(true);
		NetRequest request=new NetRequest();
		try{
			request.writeHeader(4141110);
			idSmall.saveToStreamId(request.dos);
			Com.sendRequest(request);
			if(request.dis.readInt()==4141111){
				QuestInPlayer questInPlayer=instance.findGetnQuest(idSmall);
				if(questInPlayer==null){
					return false;
				}
				// The done flag is set only after the server accepts, and is followed by reloading
				// player data and notifying listeners.
				questInPlayer.tutorialGameMenuSequenceDone=true;
				Com.loadStrategWithTrophy(request);
				Com.onQuestsChanged(true);
				return true;
			}else{
				return false;
			}
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}finally{
			Com.PrBarTh.StopWithNestedCheck(nestedSetResult);
		}
	}


}
