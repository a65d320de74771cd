/*
 * Holds the client-side state of the player's own hero, kept in the static instance: stats,
 * inventory, trades, party rows, settings, pet and timed statuses. loadStrategFullFromStream fills
 * it from a server stream in a fixed field order, and onChanged or CalculateSkills then rebuild
 * the derived skill totals and GP_Effects. animate runs each frame to advance regeneration, status
 * timers, animation time and the pet's path following, and draw, drawPet and getActivatedTriggers
 * read the state it leaves. Battle code reads the with-items battle params and GP_Effects through
 * the environment provider getters.
 */
package game.hero;

import com.welvoto.fow.game1.ai.pathfinding.MoveableUnitDiscretInt;
import com.welvoto.fow.game1.ai.pathfinding.PathFolowerAnalog;
import com.welvoto.fow.game1.gamemath.MathGame;
import com.welvoto.fow.game1.gamemath.gamepoints.GPHelper;

import core.Comparer;
import core.Mystery;
import core.gprenderer.GPCanvas;

import game.battlepck.BattleAbilityType;
import game.battlepck.BattleAbilityTypeEnvironmentProvider;
import game.battlepck.BattleParams;
import game.commons.Com;
import game.commons.GamePlayConstants;
import game.map.TileMap;
import game.mobs.MobUnit;
import game.mobs.MobUnitsHelper;
import game.mobs.MobUnitsOwner;
import game.pipeline.ClientState;
import game.quests.QuestStrateg;
import game.quests.QuestSupItemNeed;
import game.strategevents.StrategEventSupportPartyElement;
import game.trading.PlayersTrade;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import legacy.StrategAnimGroup;
import legacy.StrategGraphic;

/**
 * Я - командир 
 * 
 */
public class Strategist extends MoveableUnitDiscretInt implements BattleAbilityTypeEnvironmentProvider {

	/**
	 * Shared hero object, created at position (240, 240) with zero width and height; loaders
	 * overwrite its fields in place rather than replacing it.
	 */
	public static final Strategist instance = new Strategist(240, 240, 0, 0);

	public static String accountEmail = null;

	//уникальные поля
	public static final byte PARTY = 0;
	/**
	 * Values stored in partyState; applyPartyInfo is the only method here that sets it.
	 */
	public static final byte PARTY_LEADER = 1;
	public static final byte NON_PARTY = 2;

	public String GP_AboutMe;
	public int GP_Crystals,GP_Exp,GP_NextLevelExp;
	public int GP_Heads,GP_MaxTroops,GP_Race;
	public int GP_SkillPoints,GP_HeroLevel,GP_Level;
	public int GP_PvpPoints;
	public BattleAbilityType autoAtackAbility;
	public int autoAtackDistanceCached;
	public BattleParams avatarBattleParamsWithoutItems;
	public BattleParams avatarBattleParamsWithItems;
	public int avatarLifeCur;
	public int GP_Money;
	public int GP_Prisoners;
	public String GP_Name;
	public int GP_Gender;

	public int partyId;
	public byte partyState;
	public int pvpPointsCount;
	public Vector trades = new Vector();

	//game settings
	public static final int CHAT_COMMON_SHOW_ALL = 0;
	/**
	 * Values for commonChatShowTypes, which is loaded from the stream as a byte and copied by
	 * copyTo.
	 */
	public static final int CHAT_COMMON_SHOW_PRIVATES_PARTY = 1;
	public static final int CHAT_COMMON_SHOW_CLAN_PARTY = 2;
	public static final int CHAT_COMMON_SHOW_NONE = 3;
	public int commonChatShowTypes = 0;

	public boolean isAutoFixItems = true;
	public boolean isAutoCancelTrade = false;
	public boolean isAutoCancelFights = false;
	public boolean isAutoCancelParty = false;

	/**
	 * Bit flags combined in compassMode, so the default 3 has both the text and the signs flag
	 * set.
	 */
	public static final int COMPASS_MODE_TEXT_FLAG = 1;
	public static final int COMPASS_MODE_SIGNES_FLAG = 2;

	public int compassMode = 3; // по умолчанию все ON

	public static final int GUI_MODE_INVISIBLE = 0;
	public static final int GUI_MODE_HIDE = 1;
	public static final int GUI_MODE_VISIBLE = 2;

	public int guiMode = GUI_MODE_HIDE;
	public boolean guiDrawMiniMap = true;// по умолчанию все ON

	//текущая карта
	public int curMapInd = -1;
	/**
	 * curMapInd stays -1 and curMapId null until loadStrategFullFromStream reads them.
	 */
	public String curMapId = null;
	public long curMapSinceTime = 0;

	public int unstableCount = 0;
	public boolean isInClan = false;
	public String clanIcon = "";
	public boolean isModer = false;

	public int id = 0;
	public int maxFireLvl;
	public int maxIceLvl;
	/**
	 * Guards every replacement of partyInfo; each writer builds a fresh array instead of editing
	 * the rows in place.
	 */
	public final Object partyInfoLock = new Object();
	public String[][] partyInfo = new String[0][];

	//вещи (что носит игрок)
	public Vector items = new Vector();

	/**
	 * petB and petH hold the body and head indexes of the first owned mob, and -1 in both means no
	 * pet is shown.
	 */
	public int petB = -1;
	public int petH = -1;
	public static int cd_hi;
	public static int cd_wi;
	public int petDirection = 1;
	public MoveableUnitDiscretInt petUnit = new MoveableUnitDiscretInt(-1, -1, 0, 0);
	/**
	 * Holds the trail of hero positions that the pet walks along; its buffer sizes come from
	 * GamePlayConstants.
	 */
	public PathFolowerAnalog petFolower = new PathFolowerAnalog(GamePlayConstants.c_pet_folow_pieces_buffer * 2, GamePlayConstants.c_pet_folow_pieces_buffer);

	//статусы
	public boolean protectionStatus = false;
	public long protectionStatusEndTime = 0;
	/**
	 * -1 means no VIP status; animate counts vipStatusEndTime down by frame time and drops the
	 * status back to -1 when it reaches zero.
	 */
	public byte vipStatus = -1;
	public long vipStatusEndTime = 0;
	public int buyedBagSize = 0;

	public byte watchDirection = 0;
	public int animationTime = 0;//единиц подсчета
	public int animationTimePrevious = 0;//единиц подсчета
	public int animationLastStateType = -1;
	public int avatarWalkSpeedGpPer1000 = 1000;
	public StrategGraphic avatarGraphic = new StrategGraphic();
	/**
	 * Twenty effect totals, summed from every skill by CalculateSkills and read through
	 * getBattleAbilityTypeEnvironmentProviderGpEffect.
	 */
	public int[] GP_Effects = new int[20];
	public MobUnitsOwner mobUnitsOwner = new MobUnitsOwner();
	public static final int GENDER_MALE = 0;
	public static final int GENDER_FEMALE = 1;
	public int GP_FireLevel,GP_IceLevel;
	public int forcePower = 0;

	public int GP_Life;
	public int avatarLife;
	public int GP_Temperature = 0;
	public int GP_TemperTime;
	public int GP_AddTemperature;
	public int avatarRegeneration;
	public boolean hasMaster;

	/**
	 * TimeAccum2 collects frame time for regeneration ticks of 100 units; LifeAcc keeps
	 * regenerated life in thousandths until a whole point can be added.
	 */
	public int TimeAccum2 = 0;
	public int LifeAcc = 0;

	public int[] GP_SelfSkillsLevels,GP_AddSkillsLevels,GP_TotalSkillsLevels;

	/**
	 * The skill arrays start at Skill.MaxSkills entries, but loadStrategFullFromStream reallocates
	 * the self and add arrays to the lengths read from the stream.
	 */
	public Strategist(int cX, int cY, int cdW, int cdH) {
		super(cX, cY, cdW, cdH);
		items.removeAllElements();
		GP_SelfSkillsLevels = new int[Skill.MaxSkills];
		GP_AddSkillsLevels = new int[Skill.MaxSkills];
		GP_TotalSkillsLevels = new int[Skill.MaxSkills];
	}

	public int tradesCount() {
		return trades.size();
	}

	/**
	 * Matches a trade when either side's suggestion carries the player id, and returns the first
	 * such trade or null.
	 */
	public PlayersTrade tradeFindWithPlayerId(int playerId) {
		for (int i = 0;i < trades.size();i++) {
			PlayersTrade trade = (PlayersTrade)trades.elementAt(i);
			if (trade.suggestion1.playerId == playerId
				|| trade.suggestion2.playerId == playerId) {
				return trade;
			}
		}
		return null;
	}

	public PlayersTrade tradeFind(int id) {
		for (int i = 0;i < trades.size();i++) {
			PlayersTrade trade = (PlayersTrade)trades.elementAt(i);
			if (trade.id == id) {
				return trade;
			}
		}
		return null;
	}

	/**
	 * Removes only the first trade with that id and returns it, or returns null and leaves the
	 * list unchanged.
	 */
	public PlayersTrade tradeRemove(int id) {
		for (int i = 0;i < trades.size();i++) {
			PlayersTrade trade = (PlayersTrade)trades.elementAt(i);
			if (trade.id == id) {
				trades.removeElementAt(i);
				return trade;
			}
		}
		return null;
	}

	/**
	 * Keeps trade ids unique: an existing trade with the same id is removed and returned, and the
	 * new trade always goes to the front, so the newest trade is at index 0.
	 */
	public PlayersTrade tradeAdd(PlayersTrade playersTrade) {
		PlayersTrade res = null;
		for (int i = 0;i < trades.size();i++) {
			PlayersTrade trade = (PlayersTrade)trades.elementAt(i);
			if (trade.id == playersTrade.id) {
				trades.removeElementAt(i);
				res = trade;
				break;
			}
		}
		trades.insertElementAt(playersTrade, 0);
		return res;
	}

	/**
	 * Sums count over all inventory entries of the type, so stacks split across several entries
	 * add up, e.g. entries of 3 and 4 give 7.
	 */
	public int getItemsTotalCount(long typeId) {
		int res = 0;
		for (Enumeration enu = items.elements();enu.hasMoreElements();) {
			InventoryItem inventoryItem = (InventoryItem)enu.nextElement();
			if (inventoryItem.typeId == typeId) {
				res += inventoryItem.count;
			}
		}
		return res;
	}

	//если > нуля, то всего не хватает
	public boolean isEnoughtItems(ItemSimple[] need, boolean checkDurability) {
		// True when the shortfall table is empty, meaning every needed type is covered.
		Hashtable work = isEnoughtItemsTempStep(need, checkDurability);
		return (work.size() <= 0);
	}

	//если > нуля, то всего не хватает
	public ItemSimple[] isEnoughtItemsCount(ItemSimple[] need, boolean checkDurability) {
		// Returns one shortfall entry per missing type, with count set to the amount still
		// lacking; the order follows Hashtable enumeration and is not fixed.
		Hashtable work = isEnoughtItemsTempStep(need, checkDurability);
		ItemSimple[] res = new ItemSimple[work.size()];
		int i = 0;
		for (Enumeration enu = work.keys();enu.hasMoreElements();) {
			Long key = (Long)enu.nextElement();
			res[i] = (ItemSimple)work.get(key);
			i++;
		}
		return res;
	}

	/**
	 * Merges the needs by typeId, then subtracts inventory counts. Example: needs {A:3} and {A:2}
	 * merge to {A:5}; an inventory stack of A:4 leaves 1, and a second stack of A:2 gives -1, so A
	 * is removed. When checkDurability is set, only items at full durability are counted.
	 */
	private Hashtable isEnoughtItemsTempStep(ItemSimple[] need, boolean checkDurability) {
		//если > нуля, то всего не хватает
		Hashtable work = new Hashtable();
		for (int i = need.length-1;i >= 0;i--) {
			ItemSimple needEl = need[i];
			Long aLong = new Long(needEl.typeId);
			ItemSimple c = (ItemSimple)work.get(aLong);
			if (c == null) {
				// The first entry met for a type is stored through copy(), and counts of later
				// entries with that type are added to the stored object.
				work.put(aLong, needEl.copy());
			} else
				c.count += needEl.count;
		}
		//search
		for (Enumeration enu = items.elements();enu.hasMoreElements();) {
			InventoryItem inventoryItem = (InventoryItem)enu.nextElement();
			if (checkDurability) {
				if (!(inventoryItem.durability >= inventoryItem.maxDurability)) {
					continue;
				}
			}
			Long aLong = new Long(inventoryItem.typeId);
			ItemSimple itemSimple = (ItemSimple)work.get(aLong);
			if (itemSimple != null) {
				int left = itemSimple.count - inventoryItem.count;
				if (left <= 0) {
					//remove at all
					work.remove(aLong);
				} else {
					itemSimple.count = left;
				}
			}
		}
		return work;
	}

	/**
	 * Reuses the shortfall table, which works because QuestSupItemNeed is passed where
	 * ItemSimple[] is expected. Returns null when nothing is missing or when a matching need entry
	 * that is not market-available is reached. Otherwise it returns a market-available matching
	 * entry, and it returns as soon as a second match appears, without checking later missing
	 * types.
	 */
	public QuestSupItemNeed isEnoughtItemsJustFromMarket(QuestSupItemNeed[] need, boolean checkDurability) {
		//если > нуля, то всего не хватает
		Hashtable work = isEnoughtItemsTempStep(need, checkDurability);
		QuestSupItemNeed res;
		res = null;
		for (Enumeration enu = work.keys();enu.hasMoreElements();) {
			long key = (Long)enu.nextElement();
			for (int i = 0;i < need.length;i++) {
				if (need[i].typeId == key) {
					if (!need[i].availableInMarket) {
						return null;
					}
					if (res != null) {
						return res;
					}
					res = need[i];
				}
			}
		}
		return res;
	}

	/**
	 * Single-type check: counts down from the needed amount, skipping damaged items when
	 * checkDurability is set, e.g. need 5 with stacks of 2 and 3 ends at 0 and returns true.
	 */
	public boolean isEnoughtItems(long itemTypeId, int count, boolean checkDurability) {
		for (Enumeration enu = items.elements();enu.hasMoreElements();) {
			InventoryItem inventoryItem = (InventoryItem)enu.nextElement();
			if (inventoryItem.typeId == itemTypeId) {
				if (checkDurability) {
					if (inventoryItem.durability >= inventoryItem.maxDurability) {
						count -= inventoryItem.count;
					}
				} else {
					count -= inventoryItem.count;
				}
			}
		}
		return (count <= 0);
	}


	/**
	 * Bag capacity grows with hero level and bought slots, e.g. base 20, level 3 and 5 bought give
	 * 28.
	 */
	public int getMaxInventorySize() {
		return GamePlayConstants.c_max_bag_size + GP_HeroLevel + buyedBagSize;
	}

	public int getItemsWeight() {
		// Weight is the number of inventory entries minus those flagged unweight, regardless of
		// each entry's count.
		return (items.size() - getUnweightItemsCount());
	}

	public int getUnweightItemsCount() {
		int res = 0;
		InventoryItem el;
		for (int i = items.size()-1;i >= 0;i--) {
			el = ((InventoryItem)items.elementAt(i));
			if (el.unweight) {
				res += 1;
			}
		}
		return res;
	}

	/**
	 * Rebuilds GP_Effects from scratch on every call. Each skill's level is the self plus add
	 * level, clamped to the last index of its valueBySkillLvl. Example: 3 + 2 = 5 with a 5-entry
	 * table becomes 4. GetModification writes into efs, which is added to GP_Effects and cleared
	 * before the next skill.
	 */
	public void CalculateSkills() {
		//со всех GP_SelfSkills GP_TotalSkillks
		int i;
		for (i = 0;i < 20;i++) {
			GP_Effects[i] = 0;
		}
		// Reallocates the total array when its length differs from the self array, as it can after
		// a stream load; the loop below still runs to Skill.MaxSkills.
		if (GP_TotalSkillsLevels.length != GP_SelfSkillsLevels.length) {
			GP_TotalSkillsLevels = new int[GP_SelfSkillsLevels.length];
		}
		int[] efs = new int[20];
		for (i = 0;i < Skill.MaxSkills;i++) {
			GP_TotalSkillsLevels[i] = GP_SelfSkillsLevels[i] + GP_AddSkillsLevels[i];
			GP_TotalSkillsLevels[i] = Math.min(GP_TotalSkillsLevels[i], Skill.skills[i].valueBySkillLvl.length-1);
			Skill.skills[i].GetModification(efs, GP_TotalSkillsLevels[i]);
			for (int e = 0;e < 20;e++) {
				GP_Effects[e] += efs[e];
				efs[e] = 0;
			}
		}
	}

	public int getXForCamera() {
		return cx;
	}

	/**
	 * Moves the camera point from cy by half the difference of the third and fourth padding
	 * values, passed through gpJitCorrection.
	 */
	public int getYForCamera() {
		int[] paddings = avatarGraphic.getBasePaddingsNoAuraSimetric();
		return cy - GPHelper.gpJitCorrection((paddings[2] - paddings[3])/2);
	}

	public void animate(TileMap map) {
		// Directions 0 to 2 set watchDirection 0 and 4 to 6 set 1; any other value keeps the
		// previous facing.
		switch (moveLastDirection8D) {
		case 0:
		case 1:
		case 2:
			watchDirection = 0;
			break;
		case 4:
		case 5:
		case 6:
			watchDirection = 1;
		}
		//calculate hero params
		if (ClientState.instance.get() == ClientState.CLIENT_STATE_MAP) {
			TimeAccum2 += Mystery.FrameTimeI;
		}
		// Keeps the life value from before this frame's regeneration.
		int i = GP_Life;
		// Each 100 units of frame time add avatarLife * avatarRegeneration / 60 thousandths,
		// computed in long to avoid int overflow. Example: life 600 and regen 10 add 100 per tick,
		// so 10 ticks give one whole life point.
		while (TimeAccum2 >= 100) {
			if (map.cfg_healthRegeneration) {
				LifeAcc += (int)((long)avatarLife * avatarRegeneration / 60L);
			}
			TimeAccum2 -= 100;
		}
		if (LifeAcc/1000 > 0) {
			GP_Life += (LifeAcc/1000);
			LifeAcc = (LifeAcc%1000);
		}
		int max = avatarLife;
		// Caps regenerated life at avatarLife.
		if (GP_Life > max) {
			GP_Life = (GP_Life >= max) ? max : i;
		}
		if (vipStatus >= 0) {
			vipStatusEndTime -= Mystery.FrameTimeI;
			if (vipStatusEndTime <= 0) {
				vipStatusEndTime = 0;
				vipStatus = -1;
			}
		}
		if (protectionStatus) {
			protectionStatusEndTime -= Mystery.FrameTimeI;
			if (protectionStatusEndTime <= 0) {
				protectionStatusEndTime = 0;
				protectionStatus = false;
			}
		}
		// A change between walk and stay restarts animation time and sets the previous time to -1,
		// so trigger detection starts a new window instead of spanning two states.
		int curStateType = getAnimationState();
		if (animationLastStateType != curStateType) {
			animationTimePrevious = -1;
			animationTime = 0;
			animationLastStateType = curStateType;
		} else {
			animationTimePrevious = animationTime;
			animationTime += Mystery.FrameTimeI;
		}
		// The follower is seeded with the pet's own position if it has no points, and the hero's
		// position is appended once it lies farther than the squared segment length from the last
		// point, so the pet trails the hero's path at the hero's walk speed.
		if (isPetAvailable()) {
			int[] lastPoint = petFolower.getLastPoint();
			if (lastPoint == null) {
				petFolower.setPathPointAndReset(petUnit.cx, petUnit.cy);
				lastPoint = petFolower.getLastPoint();
			}
			int dx = (cx - lastPoint[0]);
			int dy = (cy - lastPoint[1]);
			if (dx*dx +dy*dy > GamePlayConstants.c_pet_folow_pieces_len_sqr) {
				petFolower.addPathPoint(cx, cy);
			}
			petFolower.folow(petUnit, Mystery.FrameTimeI, avatarWalkSpeedGpPer1000, null);
			// Turns the pet's 8-way direction into a 2-way facing, falling back to the previous
			// facing where the conversion needs it.
			petDirection = MathGame.direction8DTo2D(petUnit.moveLastDirection8D, petDirection);
		}
	}

	public void draw(GPCanvas g, int dx, int dy) {
		avatarGraphic.draw(g, dx, dy, watchDirection, getAnimationState(), animationTime, true);
	}

	public Vector getActivatedTriggers() {
		// Reports the triggers crossed between animationTimePrevious and animationTime, so it
		// gives meaningful results only after animate has advanced them this frame.
		return avatarGraphic.getActivatedTriggers(getAnimationState(), true, animationTimePrevious, animationTime);
	}

	private byte getAnimationState() {
		return isMoving() ? StrategAnimGroup.ANIMATION_STATE_WALK : StrategAnimGroup.ANIMATION_STATE_STAY;
	}

	/**
	 * A standing pet is drawn with Com.petOffHead as the last offset, and a moving one with
	 * Com.petOffBody as the second-to-last.
	 */
	public void drawPet(GPCanvas g) {
		if (isPetAvailable()) {
			if (isStaing()) {
				MobUnitsHelper.draw(g, petUnit.cx, petUnit.cy, petB, petH, petDirection, 0, Com.petOffHead);
			} else {
				MobUnitsHelper.draw(g, petUnit.cx, petUnit.cy, petB, petH, petDirection, Com.petOffBody, 0);
			}
		}
	}

	public boolean isPetAvailable() {
		return petH > -1 || petB > -1;
	}

	/**
	 * Copies field values, but reference fields such as items, trades, mobUnitsOwner,
	 * avatarGraphic, partyInfo and the self and add skill arrays end up shared by both objects.
	 * The target's totals and GP_Effects are then rebuilt by CalculateSkills, not copied.
	 */
	public void copyTo(Strategist toStr) {
		//me
		toStr.curMapInd = curMapInd;
		toStr.curMapId = curMapId;
		toStr.curMapSinceTime = curMapSinceTime;
		toStr.id = id;
		toStr.GP_Name = GP_Name;
		toStr.GP_Race = GP_Race;
		toStr.GP_Heads = GP_Heads;
		toStr.GP_Level = GP_Level;
		toStr.GP_Money = GP_Money;
		toStr.GP_Temperature = GP_Temperature;
		toStr.GP_Exp = GP_Exp;
		toStr.GP_SkillPoints = GP_SkillPoints;
		toStr.GP_Prisoners = GP_Prisoners;
		toStr.cx = cx;
		toStr.cy = cy;
		toStr.avatarWalkSpeedGpPer1000 = avatarWalkSpeedGpPer1000;
		toStr.avatarGraphic = avatarGraphic;
		toStr.autoAtackAbility = autoAtackAbility;
		toStr.autoAtackDistanceCached = autoAtackDistanceCached;
		toStr.GP_AboutMe = GP_AboutMe;
		toStr.GP_Crystals = GP_Crystals;
		toStr.GP_MaxTroops = GP_MaxTroops;
		toStr.GP_TemperTime = GP_TemperTime;
		toStr.GP_AddTemperature = GP_AddTemperature;
		toStr.GP_NextLevelExp = GP_NextLevelExp;
		toStr.GP_SelfSkillsLevels = GP_SelfSkillsLevels;
		toStr.GP_AddSkillsLevels = GP_AddSkillsLevels;
		toStr.mobUnitsOwner = mobUnitsOwner;
		toStr.GP_FireLevel = GP_FireLevel;
		toStr.GP_IceLevel = GP_IceLevel;
		toStr.GP_HeroLevel= GP_HeroLevel;
		toStr.protectionStatus = protectionStatus;
		toStr.protectionStatusEndTime = protectionStatusEndTime;
		toStr.vipStatus = vipStatus;
		toStr.vipStatusEndTime = vipStatusEndTime;
		toStr.buyedBagSize = buyedBagSize;
		toStr.GP_Gender = GP_Gender;
		toStr.items = items;
		toStr.unstableCount = unstableCount;
		toStr.avatarLife = avatarLife;
		toStr.avatarBattleParamsWithItems = avatarBattleParamsWithItems;
		toStr.avatarLifeCur = avatarLifeCur;
		toStr.avatarBattleParamsWithoutItems = avatarBattleParamsWithoutItems;
		toStr.hasMaster = hasMaster;
		toStr.GP_Life = GP_Life;
		toStr.avatarRegeneration = avatarRegeneration;
		toStr.petH = petH;
		toStr.petB = petB;
		toStr.commonChatShowTypes = commonChatShowTypes;
		toStr.isAutoFixItems = isAutoFixItems;
		toStr.isAutoCancelFights = isAutoCancelFights;
		toStr.isAutoCancelTrade = isAutoCancelTrade;
		toStr.isAutoCancelParty = isAutoCancelParty;
		toStr.guiMode = guiMode;
		toStr.compassMode = compassMode;
		toStr.guiDrawMiniMap = guiDrawMiniMap;
		toStr.isModer = isModer;
		toStr.trades = trades;
		toStr.partyInfo = partyInfo;
		toStr.maxFireLvl = maxFireLvl;
		toStr.maxIceLvl = maxIceLvl;
		toStr.CalculateSkills();
	}

	public void applyPartyInfo(byte partyState, int partyId, StrategEventSupportPartyElement[] party) {
		synchronized(partyInfoLock) {
			this.partyState = partyState;
			this.partyId = partyId;
			// Each party row becomes {name, life, maxLife} as strings, and a new array replaces
			// the old one, so a reader holding the previous array keeps a consistent snapshot.
			partyInfo = new String[party.length][];
			for (int i = 0;i < party.length;i++) {
				partyInfo[i] = new String[3];
				partyInfo[i][0] = party[i].name;
				partyInfo[i][1] = String.valueOf(party[i].life);
				partyInfo[i][2] = String.valueOf(party[i].maxLife);
			}
		}
	}

	/**
	 * Stream layout is a one-byte row count followed by a UTF name, an int life and an int maxLife
	 * for each row; the count is read before the lock is taken.
	 */
	public void loadPartyInfo(DataInputStream fis) throws IOException {
		int count = fis.readByte();
		synchronized(partyInfoLock) {
			partyInfo = new String[count][];
			for (int i = 0;i < count;i++) {
				partyInfo[i] = new String[3];
				partyInfo[i][0] = fis.readUTF();//name
				partyInfo[i][1] = String.valueOf(fis.readInt());//life
				partyInfo[i][2] = String.valueOf(fis.readInt());//maxLife
			}
		}
	}

	/**
	 * Same row building as applyPartyInfo, but partyState and partyId stay unchanged.
	 */
	public void transferPartyInfo(StrategEventSupportPartyElement[] from) throws IOException {
		synchronized(partyInfoLock) {
			partyInfo = new String[from.length][];
			for (int i = 0;i < from.length;i++) {
				partyInfo[i] = new String[3];
				partyInfo[i][0] = from[i].name;//name
				partyInfo[i][1] = String.valueOf(from[i].life);//life
				partyInfo[i][2] = String.valueOf(from[i].maxLife);//maxLife
			}
		}
	}

	/**
	 * Takes the pet look from the first owned mob, or clears it when there is none. The pet is
	 * snapped next to the hero only when that look or the hero's position changed, so an ordinary
	 * update keeps the pet on its trail. Skills are recalculated before listeners are notified.
	 */
	public void onChanged(boolean mainThread, boolean positionChanged) {
		int wasH = petH;
		int wasB = petB;
		{
			petH = -1;
			petB = -1;
			if (mobUnitsOwner.mobs.size() > 0) {
				petH = ((MobUnit)mobUnitsOwner.mobs.firstElement()).HeadInd;
				petB = ((MobUnit)mobUnitsOwner.mobs.firstElement()).BodyInd;
			}
		}
		if (petH != wasH || petB != wasB || positionChanged) {
			onNeedResetPetPosition();
		}
		CalculateSkills();
		Com.onStrategChanged(mainThread);
	}

	/**
	 * Moving the hero directly would leave the pet on its old trail, so the pet is reset together
	 * with the hero.
	 */
	@Override
	public void resetPosition(int setX, int setY) {
		super.resetPosition(setX, setY);
		onNeedResetPetPosition();
	}

	/**
	 * Puts the pet at the hero's position plus the base offsets and restarts the follower's path
	 * from that point.
	 */
	private void onNeedResetPetPosition() {
		petUnit.resetPosition(cx + GamePlayConstants.c_pet_off_base_x, cy + GamePlayConstants.c_pet_off_base_y);
		petFolower.setPathPointAndReset(petUnit.cx, petUnit.cy);
	}

	/**
	 * Linear search by item id that returns the first match's index, or -1 when there is none.
	 */
	public int findItemIndexById(int itemId) {
		for (int i = 0;i < items.size();i++) {
			InventoryItem inventoryItem = (InventoryItem)items.elementAt(i);
			if (inventoryItem.id == itemId) {
				return i;
			}
		}
		return -1;
	}

	public InventoryItem findItemById(int itemId) {
		for (int i = 0;i < items.size();i++) {
			InventoryItem inventoryItem = (InventoryItem)items.elementAt(i);
			if (inventoryItem.id == itemId) {
				return inventoryItem;
			}
		}
		return null;
	}

	/**
	 * Fields are read in exactly the order the sender writes them, so adding or moving a field
	 * here must match the stream producer. Temperature, prisoners and temper time are reset
	 * locally instead of read. The method finishes by loading quests and caching the auto-attack
	 * distance, which needs autoAtackAbility to be read first.
	 */
	public void loadStrategFullFromStream(DataInputStream ds) throws Exception {
		int i;
		id = ds.readInt();
		GP_Name = ds.readUTF();
		GP_Race = ds.readByte();
		GP_Level = ds.readShort();
		GP_Money = ds.readInt();
		GP_Temperature = 0;
		GP_Exp = ds.readInt();
		GP_SkillPoints = ds.readShort();
		GP_Prisoners = 0;
		cx = ds.readInt();
		cy = ds.readInt();
		curMapInd = ds.readShort();
		curMapId = ds.readUTF();
		// The stream gives time spent on the map, turned into a local start time, e.g. clock 10000
		// minus 3000 gives 7000.
		curMapSinceTime = Mystery.currentTimeMillis - ds.readLong();
		GP_AboutMe = ds.readUTF();
		GP_Crystals = ds.readInt();
		avatarGraphic.readFromNet(ds);
		autoAtackAbility = new BattleAbilityType(ds);
		GP_MaxTroops = ds.readByte();
		GP_TemperTime = Integer.MAX_VALUE;
		GP_AddTemperature = 0;
		GP_NextLevelExp = ds.readInt();
		GP_SelfSkillsLevels = new int[ds.readByte()];
		for (i = 0;i < GP_SelfSkillsLevels.length;i++) {
			this.GP_SelfSkillsLevels[i] = ds.readShort();
		}
		mobUnitsOwner.readFromStream(ds);
		GP_FireLevel = ds.readInt();
		GP_IceLevel = ds.readInt();
		GP_HeroLevel = ds.readInt();
		GP_Gender = ds.readByte();
		vipStatus = ds.readByte();
		vipStatusEndTime = ds.readLong();
		protectionStatus = ds.readBoolean();
		protectionStatusEndTime = ds.readLong();
		buyedBagSize = ds.readInt();
		this.LoadFromStreamItems(ds);
		avatarLife = ds.readInt();
		avatarBattleParamsWithItems = new BattleParams(ds);
		avatarLifeCur = ds.readInt();
		avatarBattleParamsWithoutItems = new BattleParams(ds);
		avatarWalkSpeedGpPer1000 = ds.readInt();
		maxFireLvl = ds.readInt();
		maxIceLvl = ds.readInt();
		hasMaster = ds.readBoolean();
		GP_Life = ds.readInt();
		avatarRegeneration = ds.readInt();
		isModer = ds.readBoolean();
		GP_AddSkillsLevels = new int[ds.readByte()];
		for (i = 0;i < GP_AddSkillsLevels.length;i++) {
			this.GP_AddSkillsLevels[i] = ds.readShort();
		}
		isAutoCancelTrade = ds.readBoolean();
		isAutoCancelFights = ds.readBoolean();
		isAutoCancelParty = ds.readBoolean();
		isAutoFixItems = ds.readBoolean();
		commonChatShowTypes = ds.readByte();
		guiMode = ds.readByte();
		guiDrawMiniMap = ds.readBoolean();
		compassMode = ds.readByte();
		QuestStrateg.instance.loadFromStreamJustQuests(ds, true);
		QuestStrateg.instance.loadFromStreamJustDone(ds, true);
		fixCalculatable();
	}

	/**
	 * Caches the auto-attack reach with this hero as the ability's environment, so it must be
	 * called again when autoAtackAbility or the battle params change.
	 */
	public void fixCalculatable() {
		autoAtackDistanceCached = autoAtackAbility.getDistanceGp(this);
	}

	/**
	 * Replaces the list reference rather than merging, so trades held only in the old list are
	 * dropped.
	 */
	public void applyIncomeTrades(Vector trades) {
		this.trades = trades;
	}

	public void stableAllItems() {
		for (int i = 0; i < items.size(); i++) {
			((InventoryItem)items.elementAt(i)).isStable = true;
		}
	}

	/**
	 * Stream layout is a short item count, then each item, then an int unstableCount; the previous
	 * items are cleared first.
	 */
	public void LoadFromStreamItems(DataInputStream ds) throws IOException {
		items.removeAllElements();
		int pr = ds.readShort();
		for (int i = 0;i < pr;i++) {
			items.addElement(new InventoryItem(ds));
		}
		unstableCount = ds.readInt();
	}

	@Override
	public int getBattleAbilityTypeEnvironmentProviderHitDistanceGp() {
		return avatarBattleParamsWithItems.hitDistanceGp;
	}

	//hits env
	@Override
	public int getBattleAbilityTypeEnvironmentProviderChangeRangePercent3P() {
		// Several environment values are fixed at zero for the hero, so no range or damage percent
		// change and no friend or enemy counts are applied.
		return 0;
	}

	@Override
	public int getBattleAbilityTypeEnvironmentProviderPushPowerGp() {
		return avatarBattleParamsWithItems.pushPowerPix;
	}

	@Override
	public int getBattleAbilityTypeEnvironmentProviderPullPowerGp() {
		return avatarBattleParamsWithItems.pullPowerPix;
	}

	@Override
	public int getBattleAbilityTypeEnvironmentProviderHitsPer1000Sec() {
		return avatarBattleParamsWithItems.hitsPer1000Sec;
	}

	@Override
	public int getBattleAbilityTypeEnvironmentProviderGpEffect(int gpEffectIndex) {
		// gpEffectIndex must be within 0 to 19, the size of GP_Effects.
		return GP_Effects[gpEffectIndex];
	}

	//hits
	@Override
	public int getBattleAbilityTypeEnvironmentProviderHitPower0P() {
		return avatarBattleParamsWithItems.hitPower0P;
	}

	@Override
	public int getBattleAbilityTypeEnvironmentProviderPoisonPower0P() {
		return avatarBattleParamsWithItems.poisonPower0P;
	}

	@Override
	public int getBattleAbilityTypeEnvironmentProviderChangeDamagePercent3P() {
		return 0;
	}

	//other params env
	@Override
	public int getBattleAbilityTypeEnvironmentProviderDamageIncForNearFriendsPerc() {
		return avatarBattleParamsWithItems.damageIncForNearFriendsPerc;
	}

	@Override
	public int getBattleAbilityTypeEnvironmentProviderDamageDecForNearEnemysPerc() {
		return avatarBattleParamsWithItems.damageDecForNearEnemysPerc;
	}

	//world env
	@Override
	public int getBattleAbilityTypeEnvironmentProviderFriendsCount() {
		return 0;
	}

	@Override
	public int getBattleAbilityTypeEnvironmentProviderEnemiesCount() {
		return 0;
	}

	/**
	 * Builds a sprite set from worn items (state 1) or items that work without being worn. The
	 * try-on item replaces every worn item that is itself, shares its useType, or matches its
	 * mutation index, and it is added only once. Other items are skipped in battle when flagged
	 * ignoreInBattle and need canUse; the try-on item is never checked for canUse.
	 */
	protected StrategGraphic createStrategGraphics(boolean forBattle, InventoryItem tryOnItem) {
		StrategGraphic res = new StrategGraphic();
		boolean tryOnItemAdded = false;
		Vector useItems = new Vector();
		for (int i = 0;i < items.size();i++) {
			final InventoryItem item = (InventoryItem)items.elementAt(i);
			if (item.state == 1 || item.worksWithoutOn) {
				if (tryOnItem != null
					&& (
					item == tryOnItem
					|| item.useType == tryOnItem.useType
					|| (tryOnItem.canMutateInd >= 0 && item.canBeMutatedInd == tryOnItem.canMutateInd)
					)) {
					if (!tryOnItemAdded) {
						tryOnItemAdded = true;
						useItems.addElement(tryOnItem);
					}
				} else {
					if (forBattle && item.ignoreInBattle) {
						//не отображаем игнорим
						continue;
					}
					if (item.canUse) {
						useItems.addElement(item);
					}
				}
			}
		}
		// When the try-on item replaced nothing, it is appended as an extra item.
		if (tryOnItem != null && !tryOnItemAdded) {
			useItems.addElement(tryOnItem);
		}
		// Sorts by per-useType generation order, so items later in the order overwrite slots set
		// by earlier ones.
		Mystery.quickSort(useItems, new Comparer() {
			@Override
			public int compare(Object first, Object second) {
				int o1v = GamePlayConstants.c_item_types_sprites_gen_order[((InventoryItem)first).useType];
				int o2v = GamePlayConstants.c_item_types_sprites_gen_order[((InventoryItem)second).useType];
				return (o1v == o2v) ? 0 : ((o1v < o2v) ? -1 : 1);
			}
		});
		// The 17 slots each hold a list of candidate sprites, and orders picks which list entry is
		// used.
		Vector[] temp = new Vector[17];
		byte[] orders = new byte[17];
		for (int i = 0;i < 17;i++) {
			temp[i] = new Vector();
			orders[i] = 0;
		}
		//race
		StrategRace race = StrategRace.strategRaces[GP_Race];
		for (int i = 0;i < race.spritesSetSlot.length;i++) {
			temp[race.spritesSetSlot[i]].removeAllElements();
			for (int j = 0;j < race.spritesSetSpritesByGender[i].length;j++) {
				temp[race.spritesSetSlot[i]].addElement(new Short(race.spritesSetSpritesByGender[i][j][GP_Gender]));
			}

		}
		//items 
		for (int n = 0;n < useItems.size();n++) {
			InventoryItem item = (InventoryItem)useItems.elementAt(n);
			for (int i = 0;i < item.setSpritesSlot.length;i++) {
				//слот 
				temp[item.setSpritesSlot[i]].removeAllElements();
				//берем спрайт
				int j;
				for (j = 0;j < item.setSpritesSprite[i].length;j++) {
					temp[item.setSpritesSlot[i]].addElement(new Short(item.setSpritesSprite[i][j]));
				}
				//переопределяем слои
				for (j = 0;j < item.setSpritesOtherSlots.length;j++) {
					// Each slot's order is raised to the highest layer index any item requests for
					// it and is never lowered.
					if (item.setSpritesOtherSlots[j][1] > orders[item.setSpritesOtherSlots[j][0]]) {
						orders[item.setSpritesOtherSlots[j][0]] = item.setSpritesOtherSlots[j][1];
					}
				}
			}
		}
		// The chosen sprite is the entry at the slot's order, or -1 when the list is too short.
		// Example: a list [10, 11] gives 11 for order 1 and -1 for order 2.
		for (int i = 0;i < 17;i++) {
			if (orders[i] < temp[i].size()) {
				//get from temp
				res.itemsSprites[i] = ((Short)temp[i].elementAt(orders[i])).shortValue();
			} else {
				res.itemsSprites[i] = -1;
			}
		}
		return res;
	}
}
