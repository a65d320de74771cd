/*
 * Holds a player's progress on one quest, read from a DataInputStream, and turns it into
 * navigation hints. readFromStream fills in the quest definition, the timer, the kill-player
 * target, the per-name counters and the way lists from the server, in a fixed order. The add and
 * tryAdd methods then raise those counters as monsters die or objects are used. calculateWays
 * compares the counters with the quest's needs, the current TileMap and the EnemysMap. It writes
 * town indices, enemy indices, direction codes, map coordinates and a kill-player target into the
 * calcWays fields, with no duplicates; those fields change only when calculateWays runs.
 */
package game.quests;

import core.Mystery;

import game.hero.Strategist;
import game.map.EnemysMap;
import game.map.TileMap;
import game.map.Town;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class QuestInPlayer {

	//////////////////////////////////////////////////////////////////////////////////////////////////
	//Существенные поля квеста
	public QuestSingle questSingle;
	
	//Время сколько осталось до окончания квеста и сколько было закгрузки в мс
	public long timeLeft = 0;
	/**
	 * Set to Mystery.currentTimeMillis each time timeLeft is read, so the two values together tie
	 * the remaining time to the moment of loading.
	 */
	public long timeOnLoad = 0;
	
	//Следует убить игрока
	public QuestInPlayerKillPlayerDesc needToKillPlayer = null; 
	//Координаты и пути к нему
	public QuestInPlayerKillPlayerPosition needToKillPlayerPos = new QuestInPlayerKillPlayerPosition();
	
	//Игрок убит
	public boolean isTargetPlayerKilled = false;
	///Игрок сделал что требовалось в ПВП
	public boolean isPvpFinished = false;

	//Убитые монстры
	/** key - AbstractRPGEnemy.nameId, value - Integer */
	public Hashtable killedMonsters   = new Hashtable();
	
	//Использованные декораторы - key - QuestSupTextIdsNeed.name, value - Integer
	/** key - QuestSupTextIdsNeed.name, value - Integer */
	public Hashtable usedDecorators = new Hashtable();
	/** key - QuestSupTextIdsNeed.name, value - Integer */
	public Hashtable usedChests     = new Hashtable();
	/** key - QuestSupTextIdsNeed.name, value - Integer */
	public Hashtable usedQuesters   = new Hashtable();
	
	//Сделал ли игрок серию заданий по руководству по игре
	public boolean tutorialGameMenuSequenceDone = false;
	
	//Список посещенных на карте квестеров и соответствующих им обработанных квестов, ключ - mapName значение - Vector - short townInd
	public Hashtable visitedQuesters = new Hashtable();
	///////////////////////////////////////////////////////////////////////////////////////////////////
	
	
	/////////////////////////////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////////////////////
	//Пути для осуществления критериев
	//Не сохраняются
	
	//startDropItems -> monsterName
	public int[][] waysItemsDrop = new int[0][];
	//needMonsters
	public int[][] waysNeedMonsters = new int[0][];
	//needDecorators
	public int[][] waysNeedDecors = new int[0][];
	//needChests
	public int[][] waysNeedChests = new int[0][];
	//needQuesters
	public int[][] waysNeedQuesters = new int[0][];
	//needItems
	public int[][] waysNeedItems = new int[0][];
	//backToQuester
	public int[] waysQuester = new int[0];
	
	//Выходные результаты вычесления путей
	public int[] calcWaysTowns = new int[0];
	///Убить (индексы врагов на карте)
	public int[] calcWaysEnemys = new int[0];
	/**
	 * Direction codes 1 to 4 taken from the way lists; like the town and enemy lists, it holds
	 * each value once.
	 */
	public int[] calcWaysDirects = new int[0];
	//Идти на другую карту, каждый элемент - пара X и Y
	public short[][] calcWaysToMaps = new short[0][];
	
	//Убить игрока с координатами
	///Id игрока
	public int calcWaysPlayerId = -1;
	///Координаты игрока на момент последнего обновления
	public int calcWaysPlayerPosXServer = -1;
	///Координаты игрока на момент последнего обновления
	public int calcWaysPlayerPosYServer = -1;
	/**
	 * Set to -1 by calculateWays each time it takes a new server position for the target.
	 */
	public int calcWaysPlayerPosXClient = -1;
	public int calcWaysPlayerPosYClient = -1;
	public boolean calcWaysPlayerVisibleClient = false;
	/////////////////////////////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////////////////////
	
	
	//////////////////////////////////////////////////////////////////////////////
	//Таймеры
	public long lastTimeTryToFinishWithError = -1;
	public long lastTimeTryToRejectWithError = -1;
	//////////////////////////////////////////////////////////////////////////////
	
	public boolean isDoneCach = false;

	/**
	 * Builds the whole state through readFromStream, so the stream must start with a complete
	 * quest record.
	 */
	public QuestInPlayer(DataInputStream dis) throws Exception {
		readFromStream(dis);
	}
	
	/**
	 * Требуется ли убийство этого игрока? Т.е. убит еще не был, цель задана и игрок в сети.
	 */
	public boolean isNeedToKillPlayer(){
		// Needs both questSingle and needToKillPlayer to be set; readFromStream assigns both.
		return questSingle.isNeedToKillPlayer && !isTargetPlayerKilled && needToKillPlayer.needToKillPlayerId>=0 && needToKillPlayer.needToKillPlayerOnline; 
	}
	
	/**
	 * Raises the kill counter for monsterName and returns the new count: the first kill of a name
	 * stores and returns 1, and a third kill returns 3. Kills are counted whether or not the quest
	 * asks for that monster.
	 */
	public int addKilledMonster(String monsterName){
		int value = 1;
		if(killedMonsters.containsKey(monsterName))
		{
			value = ((Integer)killedMonsters.get(monsterName)).intValue() + 1;
			killedMonsters.put(monsterName, new Integer(value));
		}
		else killedMonsters.put(monsterName, new Integer(1));
		return value;
	}
	
	public boolean tryAddChestUse(String mapName, short townInd, String chestName){
		return tryAddTypeUse(mapName, townInd, chestName, null, usedChests, questSingle.needChests);
	}
	
	public boolean tryAddDecoratorUse(String mapName, short townInd, String decoratorName){
		return tryAddTypeUse(mapName, townInd, decoratorName, null, usedDecorators, questSingle.needDecorators); 
	}
	
	public boolean tryAddQuesterUse(String mapName, short townInd, String questerName){
		// Only questers pass visitedQuesters, so a quester town on a map is counted once, while
		// chests and decorators are counted on every use.
		return tryAddTypeUse(mapName, townInd, questerName, visitedQuesters, usedQuesters, questSingle.needQuesters);
	}
	
	private boolean tryAddTypeUse(String mapName, short townInd, String nameId, Hashtable visitedMap, Hashtable usedMap, QuestSupTextIdsNeed[] questNeeds){
		// A null or empty id is never counted.
		if(nameId==null || nameId.length()==0) return false;
		Vector list = visitedMap==null ? null : (Vector)visitedMap.get(mapName); 
		// A town already recorded for this map is rejected before any counter changes.
		if(list!=null && list.contains(new Short(townInd))){
			//Если вдруг квестер уже посещался
			return false;
		} else {
			boolean need = false;
			// A use counts only when some need has this name and lists mapName among its maps; the
			// same name on another map is ignored.
			for(int i=0;i<questNeeds.length;i++){
				QuestSupTextIdsNeed questNeed = questNeeds[i];
				if(questNeed.name.equals(nameId)){
					if(Mystery.isContainsStringInArray(questNeed.maps, mapName)){
						need = true;
					}
				}
			}
			if(!need) return false;
			
			// Example: for quester Q at town 3 of map m, the first call stores Q=1 and m→[3]; a
			// repeat call for town 3 returns false at the visited check.
			if(usedMap.containsKey(nameId))
			{
				int value = ((Integer)usedMap.get(nameId)).intValue() + 1;
				usedMap.put(nameId, new Integer(value));
			}
			else  usedMap.put(nameId, new Integer(1));
			
			// The town is recorded only after the counter was raised, so a rejected use leaves
			// both tables unchanged.
			if(visitedMap!=null){
				if(list==null){
					list = new Vector();
					visitedMap.put(mapName, list);
				}
				list.addElement(new Short(townInd));
			}

			return true;
		}
	}
	
	/**
	 * Reads in exactly this order: quest, timer, target flags, target description, optional
	 * position, the five counter tables, the way lists and the tutorial flag.
	 */
	public void readFromStream(DataInputStream dis) throws Exception {
		
		questSingle = new QuestSingle(dis);
		
		timeLeft = dis.readLong();
		timeOnLoad = Mystery.currentTimeMillis;
		
		isTargetPlayerKilled = dis.readBoolean();
		isPvpFinished = dis.readBoolean();
		
		needToKillPlayer = new QuestInPlayerKillPlayerDesc();
		needToKillPlayer.readFromStream(dis);
		// The position block is read only when a target is set and not yet killed; otherwise
		// nothing is read for it.
		if(needToKillPlayer.needToKillPlayerId>=0 && !isTargetPlayerKilled)
			needToKillPlayerPos.readFromStream(dis);
		
		int i, l;
		// Clearing first makes a repeated read replace earlier progress instead of merging into
		// it.
		killedMonsters.clear();
		usedChests.clear();
		usedDecorators.clear();
		usedQuesters.clear();
		visitedQuesters.clear();
		
		i = 0;
		l = dis.readShort();
		// Each counter table is a short count followed by pairs of a UTF name and a short count.
		for(; i<l; i++) killedMonsters.put(dis.readUTF(), new Integer(dis.readShort()));
		
		i=0;
		l = dis.readShort();
		for(; i<l; i++) usedDecorators.put(dis.readUTF(), new Integer(dis.readShort()));
		
		i=0;
		l = dis.readShort();
		for(; i<l; i++) usedQuesters.put(dis.readUTF(), new Integer(dis.readShort()));
		
		i=0;
		l = dis.readShort();
		// Visited questers nest, under each map name, a short count followed by that many short
		// town indices.
		for(; i<l; i++) {
			Vector vector = new Vector();
			visitedQuesters.put(dis.readUTF(), vector);
			int k=0, m=dis.readShort();
			for(; k<m; k++){
				vector.addElement(new Short(dis.readShort()));
			}
		}
		
		// Chests are read last, after the visited questers.
		i=0;
		l = dis.readShort();
		for(; i<l; i++) usedChests.put(dis.readUTF(), new Integer(dis.readShort()));
		
		loadWays(dis);
		
		tutorialGameMenuSequenceDone = dis.readBoolean();
	}

	/**
	 * Reads the six per-need way tables and then the single list that leads back to the quester,
	 * in the same order as the stream.
	 */
	public void loadWays(DataInputStream dis) throws IOException {
		//Пути
		waysItemsDrop = readWays(dis);
		waysNeedMonsters = readWays(dis);
		waysNeedDecors = readWays(dis);
		waysNeedChests = readWays(dis);
		waysNeedQuesters = readWays(dis);
		waysNeedItems = readWays(dis);
		waysQuester = readWaysToMap(dis);
	}

	/**
	 * Row i is the way list for entry i of the matching questSingle array; calculateWays relies on
	 * this when it pairs, for example, waysNeedItems[i] with needItems[i].
	 */
	private int[][] readWays(DataInputStream dis) throws IOException {
		byte count = dis.readByte();
		int[][] res = new int[count][];
		for(int index=0; index<count; index++){
			res[index] = readWaysToMap(dis);
		}
		return res;
	}

	/**
	 * Each entry is a byte code. A zero byte is followed by a short town index, which is stored
	 * multiplied by ten so that towns never collide with the codes 1 to 4 and 6. For example, byte
	 * 0 then short 7 gives 70, which calculateWays turns back into town 7 through serverWay/10;
	 * byte 3 stays direction 3.
	 */
	public static int[] readWaysToMap(DataInputStream dis) throws IOException {
		byte count = dis.readByte();
		int[] res = new int[count];
		for(int index=0; index<count; index++){
			byte way = dis.readByte();
			if(way==0){
				//Просто дали номер города
				res[index] = dis.readShort()*10; 
			} else {
				res[index] = way;
			}
		}
		return res;
	}
	
	/**
	 * Returns the stored count for name, or 0 when the name was never recorded.
	 */
	public static int getFullCountForNameMapCountMap(String name, Hashtable inMap){
		int count = 0;
		Integer c = (Integer)inMap.get(name);
		if(c!=null) count+=c.intValue();
		return count;
	}
	
	/**
	 * Рассчитать пути для квестов
	 */
	public void calculateWays(TileMap map, EnemysMap enemysMap, Strategist strateg){
		// Results are collected in vectors first, and every add goes through tryAddWay or
		// tryAddToVector, which skip duplicates.
		Vector calcWaysTownsV = new Vector();
		Vector calcWaysEnemysV = new Vector(); 
		Vector calcWaysDirectsV = new Vector(); 
		Vector calcWaysToMapsV = new Vector(); 
		// Cleared at the start, so a kill target is reported only when this run reaches case 6 for
		// it.
		calcWaysPlayerId = -1;
		///Рассчитать isDoneCach и если все выполнено, я имею в виду критерии, то должны только по-прежнему работать пути для Delivery
		isDoneCach = questSingle.isDone(strateg, this);
		// Once the quest is done, only the way back to the quester and the quester's map are
		// produced; the ways for every criterion are dropped.
		if(isDoneCach){
			//Цель квеста достигнута, иду возвращаться в гильдию!
			int i=0;
			int l = waysQuester.length;
			for(; i<l; i++){
				int serverWay = waysQuester[i];
				switch(serverWay){
				case 1 : tryAddWay(calcWaysDirectsV, 1);	break;
				case 2 : tryAddWay(calcWaysDirectsV, 2); break;
				case 3 : tryAddWay(calcWaysDirectsV, 3); break;
				case 4 : tryAddWay(calcWaysDirectsV, 4); break;
				case 6 :
					//Ищу гильдию: указанную в backToOtherQuester, иначе ту, у которой есть этот квест
					{
					int i2 = 0;
					// Case 6 scans the towns of type 409. If backToOtherQuester is set, it keeps
					// only towns whose typeIdName equals it; otherwise it keeps towns whose
					// quester holds this quest id.
					for(; i2<map.towns.length; i2++){
						Town town = map.towns[i2];
						if(town.type==409){
							if(questSingle.backToOtherQuester.length()>0){
								if(town.typeIdName.equals(questSingle.backToOtherQuester))
									tryAddWay(calcWaysTownsV, i2);
							} else {
								if(map.questers[town.typeInd].getQuestByQuestd(questSingle.questId)!=null)
									tryAddWay(calcWaysTownsV, i2);
							}
						}
					}
					}
					break;
				default :
					// Any other code is a town index times ten.
					tryAddWay(calcWaysTownsV, serverWay/10);
					break;
				}
			}
			//Если нужно доставить, то добавил пути к нужной карте
			if(questSingle.questerMapWorldCoord!=null){
				tryAddToVector(calcWaysToMapsV, questSingle.questerMapWorldCoord);
			}
			calcWaysTowns = vectorToIntArray(calcWaysTownsV);
			calcWaysEnemys = vectorToIntArray(calcWaysEnemysV);
			calcWaysDirects = vectorToIntArray(calcWaysDirectsV);
			calcWaysToMaps = vectorToShortShortArray(calcWaysToMapsV);
		}
		else
		{
			//Приоритетно, включил убийство игрока
			if(needToKillPlayerPos!=null && needToKillPlayer.needToKillPlayerId>=0 && !isTargetPlayerKilled){
				// This block runs only while a target is set and not yet killed. Its ways
				// stay empty until a position block has been read.
				int l = needToKillPlayerPos.ways.length;
				int i=0;
				for(; i<l; i++){
					int serverWay = needToKillPlayerPos.ways[i]; 
					switch(serverWay){
					case 1 : tryAddWay(calcWaysDirectsV, 1);	break;
					case 2 : tryAddWay(calcWaysDirectsV, 2); break;
					case 3 : tryAddWay(calcWaysDirectsV, 3); break;
					case 4 : tryAddWay(calcWaysDirectsV, 4); break;
					case 6 :
						//Цель - убить игрока по координатам, его локальное ID имеется.
						calcWaysPlayerId = needToKillPlayer.needToKillPlayerId;
						calcWaysPlayerPosXServer = needToKillPlayerPos.posX;
						calcWaysPlayerPosYServer = needToKillPlayerPos.posY;
						// Client coordinates are set to -1 each time a server position is taken.
						calcWaysPlayerPosXClient = -1;
						calcWaysPlayerPosYClient = -1;
						break;
					default :
						tryAddWay(calcWaysTownsV, serverWay/10);
						break;
					}
				}
				///Если координаты игрока требуют перехода на себе подобную карту
				if(needToKillPlayerPos.mapWorldCoord!=null){
					tryAddToVector(calcWaysToMapsV, needToKillPlayerPos.mapWorldCoord);
				}
			}
			
			{//Выпадание предметов
			int i=0;
			int l = questSingle.startDropItems.length;
			for(; i<l; i++){
				QuestSupStartDropItem el = questSingle.startDropItems[i];

				//Нужно ли мне вообще!
				int countLimit = -1;
				if(el.count>0){
					countLimit = Math.max(countLimit, el.count);
				}
				else
				{
					int i2=0;
					for(;i2<questSingle.needItems.length; i2++){
						QuestSupItemNeed needItem = questSingle.needItems[i2];
						if(needItem.typeId==el.typeId){
							countLimit = Math.max(countLimit, needItem.count);
						}
					}
				}
				if(countLimit<0 || strateg.getItemsTotalCount(el.typeId)<countLimit){
					int i2=0;
					// waysItemsDrop[i] pairs with startDropItems[i].
					int l2 = waysItemsDrop[i].length;
					for(; i2<l2; i2++){
						int serverWay = waysItemsDrop[i][i2];
						tryAddServerWayForMonstersKill(enemysMap, serverWay, el.monsterName, calcWaysDirectsV, calcWaysTownsV, calcWaysEnemysV);
					}
					//Карты, на которые нужно перейти
					i2 = 0;
					l2 = el.mapsWorldCoords.length;
					for(; i2<l2; i2++){
						short[] mapCoord = el.mapsWorldCoords[i2];
						if(mapCoord!=null){
							tryAddToVector(calcWaysToMapsV, mapCoord);
						}
					}
				}
			}
			}
			
			{//Взятие предмета
			int i=0;
			int l = questSingle.needItems.length;
			for(; i<l; i++){
				QuestSupItemNeed el = questSingle.needItems[i];
				// Ways are added only while the player holds fewer items than the needed count.
				if(strateg.getItemsTotalCount(el.typeId)<el.count){
					int i2=0;
					int l2 = waysNeedItems[i].length;
					for(; i2<l2; i2++){
						int serverWay = waysNeedItems[i][i2];
						switch(serverWay){
						case 1 : tryAddWay(calcWaysDirectsV, 1);	break;
						case 2 : tryAddWay(calcWaysDirectsV, 2); break;
						case 3 : tryAddWay(calcWaysDirectsV, 3); break;
						case 4 : tryAddWay(calcWaysDirectsV, 4); break;
						case 6 :
							//Города в указанных клетках текущей карты
							for(int i3=0; i3<el.onMaps.length; i3++){
								QuestSupMapWithCoords onMap = el.onMaps[i3]; 
								if(onMap.map.equals(map.nameId)){
									for(int i4=0; i4<onMap.coords.length; i4++){
										// An exception from a cell lookup is printed, and the next
										// coordinate is tried.
										try {
											int townInd = map.cells[onMap.coords[i4][0]][onMap.coords[i4][1]].townInd;
											if(townInd>=0 && map.towns[townInd].state==0){
												tryAddWay(calcWaysTownsV, townInd);
											}
										}catch(Exception e){e.printStackTrace();}
									}
								}
							}
							break;
						default :
							tryAddWay(calcWaysTownsV, serverWay/10);
							break;
						}
					}
					// While the item is still missing, map transitions are added for every listed
					// map, whatever the way codes are.
					int mapCount = el.onMaps.length;
					for(int mapIndex=0; mapIndex<mapCount; mapIndex++){
						QuestSupMapWithCoords mapEl = el.onMaps[mapIndex];
						if(mapEl.mapWorldCoord!=null){
							tryAddToVector(calcWaysToMapsV, mapEl.mapWorldCoord);
						}
					}
				}
			}
			}
			
			{//Убийство монстров
			int i=0;
			int l = questSingle.needMonsters.length;
			for(; i<l; i++){
				QuestSupMonsterTarget el = questSingle.needMonsters[i];
				// A monster target stays active until the kill counter for its name reaches
				// el.count.
				if(getFullCountForNameMapCountMap(el.monsterName, killedMonsters)<el.count){
					int i2=0;
					int l2 = waysNeedMonsters[i].length;
					for(; i2<l2; i2++){
						int serverWay = waysNeedMonsters[i][i2];
						tryAddServerWayForMonstersKill(enemysMap, serverWay, el.monsterName, calcWaysDirectsV, calcWaysTownsV, calcWaysEnemysV);
					}
					int mapCount = el.mapsWorldCoords.length;
					for(int mapIndex=0; mapIndex<mapCount; mapIndex++){
						short[] mapCoord = el.mapsWorldCoords[mapIndex];
						if(mapCoord!=null){
							tryAddToVector(calcWaysToMapsV, mapCoord);
						}
					}
				}
			}
			}
			
			// Decorators, chests and questers share one routine. Each passes its own counter
			// table, its ways and the town type code compared with Town.type; only questers pass
			// visitedQuesters.
			tryAddWaysToNeedIdsList(map, questSingle.needDecorators, usedDecorators, null, waysNeedDecors, 406, 
					calcWaysDirectsV, calcWaysTownsV, calcWaysToMapsV);
			tryAddWaysToNeedIdsList(map, questSingle.needChests, usedChests, null, waysNeedChests, 401, 
					calcWaysDirectsV, calcWaysTownsV, calcWaysToMapsV);
			tryAddWaysToNeedIdsList(map, questSingle.needQuesters, usedQuesters, visitedQuesters, waysNeedQuesters, 409, 
					calcWaysDirectsV, calcWaysTownsV, calcWaysToMapsV);

			calcWaysTowns = vectorToIntArray(calcWaysTownsV);
			calcWaysEnemys = vectorToIntArray(calcWaysEnemysV);
			calcWaysDirects = vectorToIntArray(calcWaysDirectsV);
			calcWaysToMaps = vectorToShortShortArray(calcWaysToMapsV);
		}
	}

	private int[] vectorToIntArray(Vector vector) {
		int[] res = new int[vector.size()];
		for(int i=0; i<vector.size(); i++)
			res[i] = ((Integer)vector.elementAt(i)).intValue();
		return res;
	}
	
	/**
	 * The result holds the same short arrays that were added, not copies.
	 */
	private short[][] vectorToShortShortArray(Vector vector) {
		short[][] res = new short[vector.size()][];
		for(int i=0; i<vector.size(); i++)
			res[i] = (short[])vector.elementAt(i);
		return res;
	}

	private void tryAddWaysToNeedIdsList(TileMap map, QuestSupTextIdsNeed[] idsNeeds, Hashtable usedMap, Hashtable visitedMap, int[][] waysNeed, 
			int townTypeReq, Vector calcDirectsWays, Vector calcTownsWays, Vector calcWaysToMapsV) {
		int i=0;
		int l = idsNeeds.length;
		for(; i<l; i++){
			QuestSupTextIdsNeed el = idsNeeds[i];
			// A need with count -1 never counts as met, so its ways are always added.
			if(getFullCountForNameMapCountMap(el.name, usedMap)<el.count || el.count==-1){ //count == -1 тоже учитывается
				int i2=0;
				int l2 = waysNeed[i].length;
				for(; i2<l2; i2++){
					int serverWay = waysNeed[i][i2];
					tryAddServerWayForTownsUse(map, serverWay, townTypeReq, el.name, visitedMap, calcDirectsWays, calcTownsWays);
				}
				int mapCount = el.mapsWorldCoords.length;
				for(int mapIndex=0; mapIndex<mapCount; mapIndex++){
					short[] mapCoord = el.mapsWorldCoords[mapIndex];
					if(mapCoord!=null){
						tryAddToVector(calcWaysToMapsV, mapCoord);
					}
				}
			}
		}
	}

	/**
	 * Decodes one way code: 1 to 4 are directions, 6 means every matching town on this map, and
	 * anything else is a town index times ten.
	 */
	private void tryAddServerWayForTownsUse(TileMap map, int serverWay, int townTypeReq, String townIdName, Hashtable visitedMap, Vector calcDirectsWays, Vector calcTownsWays){
		switch(serverWay){
		case 1 : tryAddWay(calcDirectsWays, 1);	break;
		case 2 : tryAddWay(calcDirectsWays, 2); break;
		case 3 : tryAddWay(calcDirectsWays, 3); break;
		case 4 : tryAddWay(calcDirectsWays, 4); break;
		case 6 :
			addWaysToTownsByType(map, townTypeReq, townIdName, visitedMap, calcTownsWays);
			break;
		default :
			tryAddWay(calcTownsWays, serverWay/10);
			break;
		}
	}

	/**
	 * Uses the same decoding as for towns, except that code 6 adds every enemy on the map whose
	 * nameId equals monsterName.
	 */
	private void tryAddServerWayForMonstersKill(EnemysMap enemysMap, int serverWay, String monsterName, Vector calcDirectsWays, Vector calcTownsWays, Vector calcEnemysWays){
		switch(serverWay){
		case 1 : tryAddWay(calcDirectsWays, 1);	break;
		case 2 : tryAddWay(calcDirectsWays, 2); break;
		case 3 : tryAddWay(calcDirectsWays, 3); break;
		case 4 : tryAddWay(calcDirectsWays, 4); break;
		case 6 :
			///Добавление путей с этим монстром
			addWaysToEnemyByName(enemysMap, monsterName, calcEnemysWays);
			break;
		default :
			tryAddWay(calcTownsWays, serverWay/10);
			break;
		}
	}
	
	private void addWaysToTownsByType(TileMap map, int townTypeReq, String townIdName, Hashtable visitedMap, Vector calcTownsWays) {
		///Добавление путей с этим видом города
		int townCount = map.towns.length;
		for(int townIndex=0; townIndex<townCount; townIndex++){
			if(map.towns[townIndex].type==townTypeReq
					&& map.towns[townIndex].typeIdName.equals(townIdName)){
				// Towns already recorded in visitedMap under this map's name are skipped, so a
				// visited quester is not offered again.
				Vector list = visitedMap==null ? null : (Vector)visitedMap.get(map.nameId); 
				if(list==null || !list.contains(new Short((short)townIndex))){
					tryAddWay(calcTownsWays, townIndex);
				}
			}
		}
	}

	private void addWaysToEnemyByName(EnemysMap enemysMap, String monsterName, Vector calcEnemysWays) {
		int enemyCount = enemysMap.Enemys.length;
		for(int enemyIndex=0; enemyIndex<enemyCount; enemyIndex++){
			if(enemysMap.Enemys[enemyIndex].nameId.equals(monsterName)){
				tryAddWay(calcEnemysWays, enemyIndex);
			}
		}
	}
	
	/**
	 * Integer equality is by value, so each index or code is stored once.
	 */
	private void tryAddWay(Vector v, int way){
		Integer wayObj = new Integer(way);
		if(!v.contains(wayObj)) v.addElement(wayObj);
	}
	
	private void tryAddToVector(Vector v, short[] val){
		int l = v.size();
		for(int i=0; i<l; i++){
			short[] el = (short[])v.elementAt(i);
			// An X and Y pair equal to one already stored is not added again.
			if((el!=null || val!=null) && el!=null && val!=null && el[0]==val[0] && el[1]==val[1]) return;
		}
		v.addElement(val);
	}
	
}
