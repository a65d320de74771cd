/*
 * Holds one quest definition and the logic built on it. The constructor fills every field from a
 * binary stream, after the base class has read its own part. The checks then answer, for a player
 * and their quest records, whether the quest may be shown or taken, whether its demands are met,
 * and which single shortfall remains. The text builders turn the same demand fields, plus the
 * player's progress, into a short progress summary and a full description with rewards. A null
 * QuestInPlayer means the quest is not yet taken: progress-based demands then count as unmet and
 * the text shows bare targets.
 */
package game.quests;

import com.welvoto.fow.game1.gamemath.MathGame;
import com.welvoto.framework.sound.Sound;

import core.Mystery;

import game.commons.Com;
import game.commons.GamePlayConstants;
import game.commons.SoundManager;
import game.hero.ItemSimple;
import game.hero.Strategist;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import legacy.StrategGraphic;

/**
 * Extends the small id-only quest type, so a QuestSingle can be looked up in QuestStrateg by id,
 * while the demand, reward and display fields are layered on top.
 */
public class QuestSingle extends QuestSingleIdSmall {
    // Req
    public int reqMinFireLevel = 0;
    /**
     * Min/max pairs are inclusive bounds checked against the player's stats. The 0..99999 defaults
     * hold only until readFromStream, which the constructor always calls and which overwrites
     * every pair.
     */
    public int reqMaxFireLevel = 99999;
    public int reqMinIceLevel = 0;
    public int reqMaxIceLevel = 99999;
    public int reqMinHeroLevel = 0;
    public int reqMaxHeroLevel = 99999;
    public int reqMinLevelLevel = 0;
    public int reqMaxLevelLevel = 99999;
    /**
     * Allowed GP_Race values. An empty array allows any race; otherwise one match is enough.
     */
    public int[] reqStrategs = new int[0];
    /**
     * Each entry is a pair of skill index and minimum total level. An empty array means no skill
     * demand; otherwise meeting any one pair is enough.
     */
    public int[][] reqSkill = new int[0][2];

    public String name = "";

    public String description = "";
    /**
     * Time limit in milliseconds, shown in whole minutes by getDescription. A value of -1 means no
     * limit line is shown.
     */
    public int time = -1;
    /**
     * When true, finishing the quest does not block taking it again in isAvailableByDone.
     */
    public boolean manyTimes = false;
    /**
     * Items that drop from named monsters while the quest is active. They are listed among collect
     * targets and supply monster graphics to getMobsToDraw.
     */
    public QuestSupStartDropItem[] startDropItems = new QuestSupStartDropItem[0];
    public boolean onMapDone = false;
    public ItemSimple[] giveItemsOnAccept = new ItemSimple[0];
    public boolean isNeedToKillPlayer = false;
    /**
     * Half-width of the target level window in the description. At level 10 with a value of 2, the
     * text shows levels 8 to 12; the lower bound never goes below 1.
     */
    public int needKillPlayerMaxDifInLevels = 2;
    public QuestSupMonsterTarget[] needMonsters = new QuestSupMonsterTarget[0];
    public int needMoney = 0;
    public int needCrys = 0;
    /**
     * In the shown code this only matters in isFreeForDone: when false, needItems does not stop
     * the quest from counting as free.
     */
    public boolean needItemsCostOrPass = true;
    public QuestSupItemNeed[] needItems = new QuestSupItemNeed[0];
    public QuestSupTextIdsNeed[] needDecorators = new QuestSupTextIdsNeed[0];
    public QuestSupTextIdsNeed[] needQuesters = new QuestSupTextIdsNeed[0];

    /**
     * Reward ranges for money and experience. When min equals max the description shows one
     * number, otherwise both.
     */
    public int rewCrys = 0;
    public int rewMinMoney = 0;
    public int rewMinExp = 0;
    public int rewMaxMoney = 0;
    public int rewMaxExp = 0;
    public QuestSupItemRew[] rewItems = new QuestSupItemRew[0];
    public int rewSkillEffectInd = -1;//индекс экфекта максимального у данного стратега
    public boolean rewResetSkills = false;
    /**
     * Stored in seconds and multiplied by 1000 before Mystery.milisecondsToTime formats it.
     */
    public long rewProtectionSecs = 0;
    public int rewVIPType = 0;
    public long rewVIPSecs = 0;
    /**
     * Extra capacity granted by the quest. isAvailableByReward counts it as free room ahead of
     * time, and a negative value is clamped to 0 there.
     */
    public int rewBagSize = 0;

    /**
     * Chest targets with use counts. As with decorators and questers, a count of -1 is always
     * satisfied and hidden from the text.
     */
    public QuestSupTextIdsNeed[] needChests = new QuestSupTextIdsNeed[0];
    public ItemSimple[] takeItemsOnAccept = new ItemSimple[0];
    public String rewTeleportToMapLiteral = "";
    /**
     * A non-empty map id marks a teleport reward (see isWillChangeMapRew). The literal is the
     * display name shown in the reward text.
     */
    public String rewTeleportToMap = "";
    public int rewTeleportToX = -1;
    public int rewTeleportToY = -1;
    /**
     * Index into Com.AurasTypes, or -1 for no aura. It also drives getStrategToDraw ahead of
     * rewRemoveAura.
     */
    public int rewGiveAuraInd = -1;
    public boolean rewRemoveAura = false;

    public String backToOtherQuester = "";

    public String requerAnotherQuestName = "";
    public boolean switchCompass = true;

    public boolean showOnlyIfFinishable = false;

    public boolean takeOnlyIfFinishable = false;

    public boolean showRewardWord = true;

    public boolean showYesNo = true;

    public boolean showInFloat = false;

    public boolean showCountInDescription = false;

    public boolean showRewardWindow = true;

    public String overrideTextOnYesNo = "";

    /**
     * Two shorts read as a pair when present in the stream, otherwise null.
     */
    public short[] questerMapWorldCoord = null;

    /**
     * Ids forming a replacement chain that isAvailableTotaly checks against the done list. An
     * empty string disables each check.
     */
    public String replacedByQuestIdAfterDone = "";

    public String replacesQuestIdAfterDone = "";

    /**
     * The on-accept teleport fields keep these defaults unless the stream's presence flag for them
     * is true.
     */
    public String rewTeleportToMapOnAccept = "";
    public String rewTeleportToMapLiteralOnAccept = "";
    public int rewTeleportToXOnAccept = -1;
    public int rewTeleportToYOnAccept = -1;

    public boolean rejectOnTryToDone = false;

    public boolean closeMenuOnAccept = false;
    public boolean refusable = true;

    /**
     * Null means no tutorial demand. When non-null, the player record's
     * tutorialGameMenuSequenceDone flag must be set for completion, even if the array is empty.
     */
    public int[] tutorialGameMenuIndexesSequence = null;
    /**
     * Any value other than PVP_TYPE_NONE requires QuestInPlayer.isPvpFinished before the quest
     * counts as done.
     */
    public int needPvpType = 0;
    public static final int PVP_TYPE_NONE = 0;
    public static final int PVP_TYPE_BOT_ONLY = 1;
    public static final int PVP_TYPE_BASIC = 2;

    /**
     * Builds the whole quest from the stream. A read failure propagates, so a partly read quest
     * never reaches the caller.
     */
    public QuestSingle(DataInputStream dis) throws Exception {
        readFromStream(dis);
    }

    @Override
    public void readFromStream(DataInputStream dis) throws Exception {
        // The base class reads first because its fields come first in the stream. Every read below
        // must keep the exact order and width the writer used, or all later fields shift.
        super.readFromStream(dis);

        {
            reqMinFireLevel = dis.readInt();
            reqMaxFireLevel = dis.readInt();
            reqMinIceLevel = dis.readInt();
            reqMaxIceLevel = dis.readInt();
            reqMinHeroLevel = dis.readInt();
            reqMaxHeroLevel = dis.readInt();
            reqMinLevelLevel = dis.readInt();
            reqMaxLevelLevel = dis.readInt();
            // Counts here come from readByte, which is signed. A stored count of 128 or more reads
            // as negative, and the array allocation then throws.
            int cnt = dis.readByte();
            reqStrategs = new int[cnt];
            for (int i = 0; i < reqStrategs.length; i++) {
                reqStrategs[i] = dis.readShort();
            }
            cnt = dis.readByte();
            // Each pair holds two sign-extended shorts: skill index, then required level.
            reqSkill = new int[cnt][];
            for (int i = 0; i < reqSkill.length; i++) {
                reqSkill[i] = new int[]{dis.readShort(), dis.readShort()};
            }

        }
        {
            name = dis.readUTF();
            description = dis.readUTF();
            time = dis.readInt();
            manyTimes = dis.readBoolean();
            {
                // Each list below is prefixed by a signed short count, so up to 32767 entries can
                // be read.
                int c = dis.readShort();
                startDropItems = new QuestSupStartDropItem[c];
                for (int i = 0; i < startDropItems.length; i++) {
                    startDropItems[i] = new QuestSupStartDropItem(dis);
                }
            }

            onMapDone = dis.readBoolean();
            {
                int c = dis.readShort();
                giveItemsOnAccept = new ItemSimple[c];
                for (int i = 0; i < giveItemsOnAccept.length; i++) {
                    giveItemsOnAccept[i] = new ItemSimple(dis);
                }
            }
            isNeedToKillPlayer = dis.readBoolean();
            // Read as a short into an int field.
            needKillPlayerMaxDifInLevels = dis.readShort();

            {
                int c = dis.readShort();
                needMonsters = new QuestSupMonsterTarget[c];
                for (int i = 0; i < needMonsters.length; i++) {
                    needMonsters[i] = new QuestSupMonsterTarget(dis);
                }
            }
            needMoney = dis.readInt();
            needCrys = dis.readInt();
            needItemsCostOrPass = dis.readBoolean();
            {
                int c = dis.readShort();
                needItems = new QuestSupItemNeed[c];
                for (int i = 0; i < needItems.length; i++) {
                    needItems[i] = new QuestSupItemNeed(dis);
                }
            }
            {
                int c = dis.readShort();
                needDecorators = new QuestSupTextIdsNeed[c];
                for (int i = 0; i < needDecorators.length; i++) {
                    needDecorators[i] = new QuestSupTextIdsNeed(dis);
                }
            }
            {
                int c = dis.readShort();
                needQuesters = new QuestSupTextIdsNeed[c];
                for (int i = 0; i < needQuesters.length; i++) {
                    needQuesters[i] = new QuestSupTextIdsNeed(dis);
                }
            }

            //rew
            rewCrys = dis.readInt();
            rewMinMoney = dis.readInt();
            rewMinExp = dis.readInt();
            rewMaxMoney = dis.readInt();
            rewMaxExp = dis.readInt();
            {
                int c = dis.readShort();
                rewItems = new QuestSupItemRew[c];
                for (int i = 0; i < rewItems.length; i++) {
                    rewItems[i] = new QuestSupItemRew(dis);
                }
            }
            // A short read, so -1 survives sign extension and means no skill-effect bonus in the
            // reward chances.
            rewSkillEffectInd = dis.readShort();
            rewResetSkills = dis.readBoolean();
            // Protection and VIP durations are longs in the stream, unlike most other values.
            rewProtectionSecs = dis.readLong();
            rewVIPType = dis.readByte();
            rewVIPSecs = dis.readLong();
            rewBagSize = dis.readInt();

            {
                int c = dis.readShort();
                needChests = new QuestSupTextIdsNeed[c];
                for (int i = 0; i < needChests.length; i++) {
                    needChests[i] = new QuestSupTextIdsNeed(dis);
                }
            }
            {
                int c = dis.readShort();
                takeItemsOnAccept = new ItemSimple[c];
                for (int i = 0; i < takeItemsOnAccept.length; i++) {
                    takeItemsOnAccept[i] = new ItemSimple(dis);
                }
            }
            {
                // The completion teleport block is optional. When the flag is false, the four
                // fields keep their current values rather than being reset.
                boolean c = dis.readBoolean();
                if (c) {
                    rewTeleportToMap = dis.readUTF();
                    rewTeleportToMapLiteral = dis.readUTF();
                    rewTeleportToX = dis.readShort();
                    rewTeleportToY = dis.readShort();
                }
            }

            rewGiveAuraInd = dis.readShort();
            rewRemoveAura = dis.readBoolean();

            {
                backToOtherQuester = dis.readUTF();
            }
            {
                // Unlike the teleport blocks, the coordinate is set back to null explicitly when
                // the flag is false.
                boolean read = dis.readBoolean();
                if (read) {
                    questerMapWorldCoord = new short[]{dis.readShort(), dis.readShort()};
                } else {
                    questerMapWorldCoord = null;
                }

            }
            {
                requerAnotherQuestName = dis.readUTF();
            }
            {
                overrideTextOnYesNo = dis.readUTF();
            }

            // These flags are read in stream order, which differs from the order the fields are
            // declared in; the reads must follow the stream.
            showRewardWindow = dis.readBoolean();
            showRewardWord = dis.readBoolean();
            showYesNo = dis.readBoolean();
            showInFloat = dis.readBoolean();
            showCountInDescription = dis.readBoolean();
            takeOnlyIfFinishable = dis.readBoolean();
            switchCompass = dis.readBoolean();
            showOnlyIfFinishable = dis.readBoolean();


        }
        {
            // The two sounds are resolved through SoundManager inside the stream read, so the
            // sound manager must be ready before quests are loaded.
            soundTake = SoundManager.instance.readSoundById(dis);
            soundComplete = SoundManager.instance.readSoundById(dis);
        }
        {
            // Optional teleport applied on accept, in the same layout as the completion teleport:
            // map id, literal, x, y.
            boolean read = dis.readBoolean();
            if (read) {
                rewTeleportToMapOnAccept = dis.readUTF();
                rewTeleportToMapLiteralOnAccept = dis.readUTF();
                rewTeleportToXOnAccept = dis.readShort();
                rewTeleportToYOnAccept = dis.readShort();
            }
        }

        rejectOnTryToDone = dis.readBoolean();
        closeMenuOnAccept = dis.readBoolean();
        refusable = dis.readBoolean();

        replacedByQuestIdAfterDone = dis.readUTF();
        replacesQuestIdAfterDone = dis.readUTF();

        {
            boolean read = dis.readBoolean();
            if (read) {
                // This count is a full int, unlike the byte and short counts used above.
                tutorialGameMenuIndexesSequence = new int[dis.readInt()];
                for (int i = 0; i < tutorialGameMenuIndexesSequence.length; i++) {
                    tutorialGameMenuIndexesSequence[i] = dis.readInt();
                }
            } else {
                tutorialGameMenuIndexesSequence = null;
            }
        }

        // The last field in the stream. It is compared against the PVP_TYPE constants.
        needPvpType = dis.readByte();
    }

    /**
     * The quest passes unless the player has it in the done list. A repeatable quest always
     * passes.
     */
    public boolean isAvailableByDone(QuestStrateg questStrategQuests) {
        return manyTimes || (questStrategQuests.findDoneQuest(this) == null);
    }

    /**
     * The quest passes only when it is not already among the quests the player currently has.
     */
    public boolean isAvailableByGetn(QuestStrateg questStrategQuests) {
        return questStrategQuests.findGetnQuest(this) == null;
    }

    /**
     * Combines the done check, stat checks and not-already-taken check with the replacement chain.
     * All of them must hold for the quest to be offered now.
     */
    public boolean isAvailableTotaly(Strategist strategist, QuestStrateg questStrategQuests) {
        return isAvailableByDone(questStrategQuests) && isAvailable(strategist, questStrategQuests) && isAvailableByGetn(questStrategQuests)
                && (this.replacesQuestIdAfterDone.length() == 0 ||
                questStrategQuests.findDoneQuest(new QuestSingleIdSmall(this.replacesQuestIdAfterDone)) != null)

                && (this.replacedByQuestIdAfterDone.length() == 0 ||
                questStrategQuests.findDoneQuest(this) == null);
    }


    /**
     * Applies both GP_Level bounds, then the checks shared with isCanTakeEver.
     */
    public boolean isAvailable(Strategist strategist, QuestStrateg questStrategQuests) {
        if (strategist.GP_Level > reqMaxLevelLevel || strategist.GP_Level < reqMinLevelLevel) {
            return false;
        }
        return isCanTakeCommonPart(strategist, questStrategQuests);
    }


    /**
     * Skips the minimum level check, so it tells whether the quest could be taken now or after
     * more levels are gained. Going above the maximum level still rules it out.
     */
    public boolean isCanTakeEver(Strategist strategist, QuestStrateg questStrategQuests) {
        if (strategist.GP_Level > reqMaxLevelLevel) {
            return false;
        }
        return isCanTakeCommonPart(strategist, questStrategQuests);
    }

    /**
     * Shared checks. Stat ranges are inclusive, and the race and skill lists each need one match.
     * A named prerequisite quest must currently be held, and showOnlyIfFinishable demands the
     * quest already be done.
     */
    private boolean isCanTakeCommonPart(Strategist strategist, QuestStrateg questStrategQuests) {
        if (strategist.GP_FireLevel > reqMaxFireLevel || strategist.GP_FireLevel < reqMinFireLevel) {
            return false;
        }
        if (strategist.GP_IceLevel > reqMaxIceLevel || strategist.GP_IceLevel < reqMinIceLevel) {
            return false;
        }
        if (strategist.GP_HeroLevel > reqMaxHeroLevel || strategist.GP_HeroLevel < reqMinHeroLevel) {
            return false;
        }
        {
            boolean res = true;
            // Starts at true so that an empty race list allows every race. Otherwise it flips to
            // true on the first match.
            if (reqStrategs.length > 0) {
                res = false;
                for (int i = 0; i < reqStrategs.length; i++) {
                    int reqStrateg = reqStrategs[i];
                    if (strategist.GP_Race == reqStrateg) {
                        res = true;
                    }
                }
            }
            if (!res) {
                return false;
            }
        }
        {
            boolean res = true;
            if (reqSkill.length > 0) {
                res = false;
                for (int i = 0; i < reqSkill.length; i++) {
                    int[] aReqSkill = reqSkill[i];
                    // Compares the player's total level of the indexed skill with the pair's
                    // minimum; for example, a pair of 4 and 3 passes when GP_TotalSkillsLevels[4]
                    // is 3 or more.
                    if (strategist.GP_TotalSkillsLevels[aReqSkill[0]] >= aReqSkill[1]) {
                        res = true;
                    }
                }
            }
            if (!res) {
                return false;
            }
        }

        if (requerAnotherQuestName != null && requerAnotherQuestName.length() > 0) {
            // The prerequisite is matched by name against quests the player currently has, not
            // against finished ones.
            if (questStrategQuests.findGetnQuestByName(requerAnotherQuestName) == null) {
                return false;
            }
        }
        if (showOnlyIfFinishable) {
            // Passes null for the player record, so any kill-player, PVP, tutorial or nonzero
            // monster or object demand makes the quest hidden. Only money, crystal and item
            // demands can be met here.
            if (!isDone(strategist, null)) {
                return false;
            }
        }


        return true;

    }


    /**
     * True when taking and finishing the quest needs nothing to be gathered: no items handed out
     * on accept, no kills, tutorial, money, crystals, counted items or object uses. Reward-side
     * fields are not considered.
     */
    public boolean isFreeForDone() {
        return giveItemsOnAccept.length == 0 && !isNeedToKillPlayer && needMonsters.length == 0 && (tutorialGameMenuIndexesSequence == null || tutorialGameMenuIndexesSequence.length == 0) && needMoney <= 0 && needCrys <= 0 && (!needItemsCostOrPass || needItems.length == 0) && needDecorators.length == 0 && needQuesters.length == 0;
    }

    public boolean isWillChangeMapRew() {
        // The null check comes first so a missing map id counts as no teleport.
        return rewTeleportToMap != null && rewTeleportToMap.length() > 0;
    }

    /**
     * Returns 0 when reward items will not fit in the inventory, 1 when the VIP reward clashes
     * with the player's current VIP type, and -1 when neither applies. Inventory space is checked
     * first.
     */
    public int isAvailableByReward(Strategist strategist) {
        int rewSize = getRewItemsWeightCount();
        // Free room is max inventory plus non-negative rewBagSize minus current weight. With
        // rewards weighing 5, max 20, bag 2 and weight 18, delt is 5-(20+2-18)=1, so 0 is
        // returned.
        int delt = rewSize - (strategist.getMaxInventorySize() + Math.max(this.rewBagSize, 0) - strategist.getItemsWeight());
        if (delt <= 0) {
        } else {
            return 0;
        }
        // Reads VIP state from Strategist.instance, not from the strategist argument.
        if (Strategist.instance.vipStatus >= 0 && rewVIPSecs > 0 && Strategist.instance.vipStatus != rewVIPType) {
            return 1;
        }
        return -1;
    }

    /**
     * Returns the item need found by isEnoughtItemsJustFromMarket, but only when every other
     * demand is already met. Any other shortfall, or a null market result, makes it return null.
     */
    public QuestSupItemNeed isNeedJustSelleableItem(Strategist strategist, QuestInPlayer questInPlayer) {
        QuestSupItemNeed res = strategist.isEnoughtItemsJustFromMarket(needItems, true);
        return strategist.GP_Money < needMoney || strategist.GP_Crystals < needCrys || (isNeedToKillPlayer && (questInPlayer == null || !questInPlayer.isTargetPlayerKilled)) || (needPvpType != PVP_TYPE_NONE && (questInPlayer == null || !questInPlayer.isPvpFinished)) || res == null || (tutorialGameMenuIndexesSequence != null && (questInPlayer == null || !questInPlayer.tutorialGameMenuSequenceDone)) || !isAllMonstersKilled(questInPlayer) || !isAllObjectsUsed(needDecorators, questInPlayer == null ? null : questInPlayer.usedDecorators) || !isAllObjectsUsed(needChests, questInPlayer == null ? null : questInPlayer.usedChests) || !isAllObjectsUsed(needQuesters, questInPlayer == null ? null : questInPlayer.usedQuesters) ? null : res;
    }

    /**
     * True only when money is the single unmet demand: crystals, kills, PVP, items, tutorial,
     * monsters and all object uses must already be satisfied.
     */
    public boolean isNeedJustGold(Strategist strategist, QuestInPlayer questInPlayer) {
        return strategist.GP_Money < needMoney && strategist.GP_Crystals >= needCrys && (!isNeedToKillPlayer || (questInPlayer != null && questInPlayer.isTargetPlayerKilled)) && ((needPvpType == PVP_TYPE_NONE || (questInPlayer != null && questInPlayer.isPvpFinished))) && strategist.isEnoughtItems(needItems, true) && (tutorialGameMenuIndexesSequence == null || (questInPlayer != null && questInPlayer.tutorialGameMenuSequenceDone)) && isAllMonstersKilled(questInPlayer) && ((isAllObjectsUsed(needDecorators, questInPlayer == null ? null : questInPlayer.usedDecorators))) && ((isAllObjectsUsed(needChests, questInPlayer == null ? null : questInPlayer.usedChests))) && ((isAllObjectsUsed(needQuesters, questInPlayer == null ? null : questInPlayer.usedQuesters)));
    }

    /**
     * The crystal counterpart of isNeedJustGold: money and every other demand are met, and only
     * crystals fall short.
     */
    public boolean isNeedJustCrystalls(Strategist strategist, QuestInPlayer questInPlayer) {
        return strategist.GP_Money >= needMoney && strategist.GP_Crystals < needCrys && (!isNeedToKillPlayer || (questInPlayer != null && questInPlayer.isTargetPlayerKilled)) && ((needPvpType == PVP_TYPE_NONE || (questInPlayer != null && questInPlayer.isPvpFinished)) && strategist.isEnoughtItems(needItems, true) && (tutorialGameMenuIndexesSequence == null || (questInPlayer != null && questInPlayer.tutorialGameMenuSequenceDone)) && isAllMonstersKilled(questInPlayer)) && ((isAllObjectsUsed(needDecorators, questInPlayer == null ? null : questInPlayer.usedDecorators))) && ((isAllObjectsUsed(needChests, questInPlayer == null ? null : questInPlayer.usedChests))) && ((isAllObjectsUsed(needQuesters, questInPlayer == null ? null : questInPlayer.usedQuesters)));
    }

    /**
     * True when every demand holds at once. With a null player record, only money, crystals, items
     * and zero-count or -1 targets can pass.
     */
    public boolean isDone(Strategist strategist, QuestInPlayer questInPlayer) {
        return strategist.GP_Money >= needMoney && strategist.GP_Crystals >= needCrys &&

                (!isNeedToKillPlayer || (questInPlayer != null && questInPlayer.isTargetPlayerKilled)) &&

                ((needPvpType == PVP_TYPE_NONE || (questInPlayer != null && questInPlayer.isPvpFinished))) &&

                strategist.isEnoughtItems(needItems, true) && (tutorialGameMenuIndexesSequence == null || (questInPlayer != null && questInPlayer.tutorialGameMenuSequenceDone)) && isAllMonstersKilled(questInPlayer) && ((isAllObjectsUsed(needDecorators, questInPlayer == null ? null : questInPlayer.usedDecorators))) && ((isAllObjectsUsed(needChests, questInPlayer == null ? null : questInPlayer.usedChests))) && ((isAllObjectsUsed(needQuesters, questInPlayer == null ? null : questInPlayer.usedQuesters)));
    }

    /**
     * Checks each monster target against the player's kill map by monster name. A missing entry
     * counts as zero kills, and a null record counts every target as zero.
     */
    public boolean isAllMonstersKilled(QuestInPlayer questInPlayer) {
        for (int i = 0; i < needMonsters.length; i++) {
            QuestSupMonsterTarget el = needMonsters[i];
            int count = 0;
            Integer killedCount = questInPlayer == null ? null : (Integer) questInPlayer.killedMonsters.get(el.monsterName);
            if (killedCount != null) {
                count += killedCount.intValue();
            }
            // A target count of 0 always passes, since the kill count can never be below zero.
            if (count < el.count) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks each named object need against a name-to-count Hashtable. A count of -1 is always
     * met; for example, a need of 3 with 2 recorded uses fails.
     */
    public static boolean isAllObjectsUsed(QuestSupTextIdsNeed[] needObjects, Hashtable usedMap) {

        for (int i = 0; i < needObjects.length; i++) {
            QuestSupTextIdsNeed el = needObjects[i];
            int count = 0;
            Integer usedCount = usedMap == null ? null : (Integer) usedMap.get(el.name);
            if (usedCount != null) {
                count += usedCount.intValue();
            }
            if (count < el.count && (el.count != -1)) {
                return false;
            }
        }
        return true;
    }


    /**
     * Builds short progress lines, one per demand group, for a taken quest. questInPlayer must be
     * non-null whenever a kill-player, monster, decorator, chest or quester demand exists, since
     * those branches read it directly.
     */
    public Vector getPreviewQuestTexts(Strategist strategist, QuestInPlayer questInPlayer) {
        Vector resText = new Vector();
        //1
        if (isNeedToKillPlayer) {
            if (questInPlayer.isTargetPlayerKilled) {
                resText.addElement(Mystery.stringFormat("Убит %", questInPlayer.needToKillPlayer.needToKillPlayerName));
            } else {
                // A negative target id means no victim has been assigned yet, so a searching line
                // is shown instead of a name.
                if (questInPlayer.needToKillPlayer.needToKillPlayerId >= 0) {
                    resText.addElement(Mystery.stringFormat("Убить %", questInPlayer.needToKillPlayer.needToKillPlayerName));
                } else {
                    resText.addElement("Поиск цели");
                }
            }
        }
        //2
        if (needMonsters.length > 0) {
            String pT = "";
            for (int i = 0; i < needMonsters.length; i++) {
                QuestSupMonsterTarget el = needMonsters[i];
                // Shown progress is capped at the target, so 7 kills of a needed 5 display as 5/5.
                int c = QuestInPlayer.getFullCountForNameMapCountMap(el.monsterName, questInPlayer.killedMonsters);
                pT += Math.min(c, el.count) + "/" + el.count + " ";
            }
            // Drops the trailing space, then puts a fixed marker string in front of the joined
            // counts.
            if (pT.length() >= 1) {
                pT = "\u0366" + pT.substring(0, pT.length() - 1);
            }
            resText.addElement(pT);
        }
        if (needDecorators.length > 0) {
            String pT = "";
            for (int i = 0; i < needDecorators.length; i++) {
                QuestSupTextIdsNeed el = needDecorators[i];
                // Entries with a count of -1 are skipped, so a group made only of such entries
                // adds no line at all.
                if (el.count != -1) {
                    int c = QuestInPlayer.getFullCountForNameMapCountMap(el.name, questInPlayer.usedDecorators);
                    pT += Math.min(c, el.count) + "/" + el.count + " ";
                }
            }
            if (pT.length() >= 1) {
                pT = "\u0367" + pT.substring(0, pT.length() - 1);
            }
            if (pT.length() > 0) {
                resText.addElement(pT);
            }
        }
        if (needChests.length > 0) {
            String pT = "";
            for (int i = 0; i < needChests.length; i++) {
                QuestSupTextIdsNeed el = needChests[i];
                if (el.count != -1) {
                    int c = QuestInPlayer.getFullCountForNameMapCountMap(el.name, questInPlayer.usedChests);
                    pT += Math.min(c, el.count) + "/" + el.count + " ";
                }
            }
            if (pT.length() >= 1) {
                pT = "\u029c\u029d" + pT.substring(0, pT.length() - 1);
            }
            if (pT.length() > 0) {
                resText.addElement(pT);
            }
        }
        if (needQuesters.length > 0) {
            String pT = "";
            for (int i = 0; i < needQuesters.length; i++) {
                QuestSupTextIdsNeed el = needQuesters[i];
                if (el.count != -1) {
                    int c = QuestInPlayer.getFullCountForNameMapCountMap(el.name, questInPlayer.usedQuesters);
                    pT += Math.min(c, el.count) + "/" + el.count + " ";
                }
            }
            if (pT.length() >= 1) {
                pT = "\u0369" + pT.substring(0, pT.length() - 1);
            }
            if (pT.length() > 0) {
                resText.addElement(pT);
            }
        }
        //3
        try {
            // The array from isEnoughtItemsCount is matched to each need by typeId. Each matching
            // element's count is taken from the need and clamped at 0, so a need of 5 with one
            // matching count of 3 shows 2/5.
            ItemSimple[] dd = strategist.isEnoughtItemsCount(needItems, true);
            String pT = "";
            Hashtable usedStartDrops = new Hashtable();
            for (int itemIndex = 0; itemIndex < needItems.length; itemIndex++) {
                QuestSupItemNeed el = needItems[itemIndex];
                int c = el.count;
                for (int i = 0; i < dd.length; i++) {
                    ItemSimple ddEl = dd[i];
                    if (el.typeId == ddEl.typeId) {
                        c = Math.max(0, c - ddEl.count);
                    }
                }
                pT += c + "/" + el.count + " ";

                // Start drops that share a needed item's typeId are marked as used, so they are
                // not listed again as separate drop lines below.
                for (int i = 0; i < startDropItems.length; i++) {
                    QuestSupStartDropItem sd = startDropItems[i];
                    if (sd.typeId == el.typeId) {
                        usedStartDrops.put(sd, new Object());
                    }
                }
            }
            // Each unmarked drop type is listed once. Later duplicates of the same typeId are
            // folded in, with the largest count kept as the target.
            for (int i = 0; i < startDropItems.length; i++) {
                QuestSupStartDropItem sd = startDropItems[i];
                if (usedStartDrops.get(sd) != null) {
                    continue;
                }
                int maxCount = sd.count;
                for (int k = i + 1; k < startDropItems.length; k++) {
                    QuestSupStartDropItem sd2 = startDropItems[k];
                    if (usedStartDrops.get(sd2) != null) {
                        continue;
                    }
                    if (sd2.typeId == sd.typeId) {
                        maxCount = Math.max(maxCount, sd2.count);
                        usedStartDrops.put(sd2, new Object());
                    }
                }
                // A positive maximum shows held/target; otherwise only the held total is shown.
                if (maxCount > 0) {
                    pT += strategist.getItemsTotalCount(sd.typeId) + "/" + maxCount + " ";
                } else {
                    pT += strategist.getItemsTotalCount(sd.typeId) + " ";
                }
            }
            if (pT.length() > 0) {
                pT = "\u0368" + pT.substring(0, pT.length() - 1);
                resText.addElement(pT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //4
        String complex = "";
        // Money and crystal progress share one line, joined by " and " when both are demanded,
        // each capped at the demand.
        if (needMoney > 0) {
            complex += (complex.length() > 0 ? " and " : "") + "\u027c\u027d" + Math.min(strategist.GP_Money, needMoney) + "/" + needMoney;
        }
        if (needCrys > 0) {
            complex += (complex.length() > 0 ? " and " : "") + "\u027e\u027f" + Math.min(strategist.GP_Crystals, needCrys) + "/" + needCrys;
        }
        if (complex.length() > 0) {
            resText.addElement(complex);
        }
        return resText;
    }


    /**
     * Builds the full description in a fixed order. Status and timer come first, then the
     * description, accept-time items, time limit, kill target, monsters, PVP, objects, items,
     * price and rewards. A null questInPlayer switches most parts to the not-yet-taken wording.
     */
    public String getDescription(Strategist strategist, QuestInPlayer questInPlayer, QuestSingleState questSingleState) {
        String resText = "";
        {
            if (questInPlayer != null) {
                // The completion notice is added only for a taken quest whose demands are all met.
                if (isDone(strategist, questInPlayer)) {
                    resText += "Квест завершен, вернись за наградой!\n\n";
                }
            }
            if (questSingleState != null) {
                if (questSingleState.isExpireByTime()) {
                    long timeLeft = Math.max(0, questSingleState.getLeftTime());
                    // Remaining time is split into whole hours and leftover minutes. 5,400,000 ms
                    // gives 1 hour and 30 minutes.
                    long hLeft = (timeLeft / (60 * 60 * 1000));
                    long mLeft = (timeLeft % (60 * 60 * 1000));
                    if (mLeft > 0) {
                        mLeft /= (60 * 1000);
                        // Any leftover under a minute is rounded up to 1, so 30,000 ms of
                        // remainder shows as 01 rather than 00.
                        if (mLeft < 1) {
                            mLeft = 1;
                        }
                    }
                    // When time has run out, a fixed not-available text replaces the timer. Both
                    // numbers go through Mystery.fillString with '0' and width 2.
                    resText += Mystery.stringFormat(
                            timeLeft == 0 ? "\u040dreNot available\u040f\n\n" :
                                    "\u040dgr%\u0385% left\u040f\n\n"
                            , '%', new String[]{Mystery.fillString(String.valueOf(hLeft), '0', 2), Mystery.fillString(String.valueOf(mLeft), '0', 2)});
                }
            }
        }
        if (description.length() > 0) {
            resText += description + "\n\n" + "";
        }
        // Items taken or given on accept are listed only before the quest is taken.
        if (questInPlayer == null && takeItemsOnAccept.length > 0) {
            String pT = "";
            for (int i = 0; i < takeItemsOnAccept.length; i++) {
                ItemSimple el = takeItemsOnAccept[i];
                pT += (pT.length() > 0 ? ", " : "") + getCountTextForDescription(strategist, el, el.count) + "\u035c" + el.nameVis;
            }
            if (pT.length() > 0) {
                resText += Mystery.stringFormat("Bring %\n", pT);
            }
        }
        if (questInPlayer == null && giveItemsOnAccept.length > 0) {
            String pT = "";
            for (int i = 0; i < giveItemsOnAccept.length; i++) {
                ItemSimple el = giveItemsOnAccept[i];
                pT += (pT.length() > 0 ? ", " : "") + el.count + "\u035c" + el.nameVis;
            }
            if (pT.length() > 0) {
                resText += Mystery.stringFormat("Take %\n", pT);
            }
        }
        //1
        if (time > -1) {
            if (questInPlayer == null) {
                // Before acceptance, the full limit is shown in whole minutes, for example 600,000
                // ms as 10.
                resText += Mystery.stringFormat("\u0437\u0430 % \u043C\u0438\u043D\u0443\u0442\n", String.valueOf(time / (60 * 1000)));
            } else {
                // After acceptance, time left is timeLeft minus the milliseconds since timeOnLoad.
                // With 600,000 left at load and 120,000 passed, it shows 8.
                resText += Mystery.stringFormat("Осталось % \u043C\u0438\u043D\u0443\u0442\n", String.valueOf((questInPlayer.timeLeft - (Mystery.currentTimeMillis - questInPlayer.timeOnLoad)) / (60 * 1000)));
            }
        }

        //2
        if (isNeedToKillPlayer) {
            if (questInPlayer == null) {
                // Before a target exists, the allowed level window is shown from the player's
                // level. At level 2 with a width of 2, that is 1 to 4, since the lower bound is
                // clamped to 1.
                resText += Mystery.stringFormat(
                        "Победить героя %\u0259% уровня\n"
                        , new String[]{String.valueOf(Math.max(1, strategist.GP_Level - needKillPlayerMaxDifInLevels)), String.valueOf(strategist.GP_Level + needKillPlayerMaxDifInLevels)});
            } else {
                if (questInPlayer.isTargetPlayerKilled) {
                    resText += Mystery.stringFormat("% побежден\n", questInPlayer.needToKillPlayer.needToKillPlayerName);
                } else {
                    if (questInPlayer.needToKillPlayer.needToKillPlayerId >= 0) {
                        resText += Mystery.stringFormat("Победить %\n", "(" + questInPlayer.needToKillPlayer.needToKillPlayerLevel + ")" + questInPlayer.needToKillPlayer.needToKillPlayerName);
                        // Shown when the assigned victim is offline, in addition to the victim
                        // line.
                        if (!questInPlayer.needToKillPlayer.needToKillPlayerOnline) {
                            resText += "Сейчас вне игры, скоро будет найдена новая цель\n";
                        }
                    } else {
                        resText += "Поиск противника...\n";
                    }
                }
            }
        }
        //3
        if (needMonsters.length > 0) {
            String pT = "";
            for (int i = 0; i < needMonsters.length; i++) {
                QuestSupMonsterTarget el = needMonsters[i];
                if (questInPlayer == null) {
                    pT += el.count + "\u035c" + el.monsterVis + ", ";
                } else {
                    int c = QuestInPlayer.getFullCountForNameMapCountMap(el.monsterName, questInPlayer.killedMonsters);
                    pT += Math.min(c, el.count) + "/" + el.count + "\u035c" + el.monsterVis + ", ";
                }
            }
            // Strips the trailing ", " left by the loop. Every monster entry is printed, so the
            // result is never empty.
            if (pT.length() >= 2) {
                pT = pT.substring(0, pT.length() - 2);
            }
            resText += Mystery.stringFormat("Defeat %\n", pT);
        }
        // A fixed marker string is appended whenever monsters or drops are involved, even with no
        // progress text.
        if (needMonsters.length > 0 || startDropItems.length > 0) {
            resText += "\u1000\u1001";
        }
        if (needPvpType != PVP_TYPE_NONE) {
            resText += "Win the fight\n";
        }
        //4
        if (needDecorators.length > 0) {
            String pT = "";
            for (int i = 0; i < needDecorators.length; i++) {
                QuestSupTextIdsNeed el = needDecorators[i];
                if (el.count != -1) {
                    if (questInPlayer == null) {

                        pT += (el.count == 1 ? "" : el.count + "\u035c") + el.name + ", ";
                    } else {
                        int c = QuestInPlayer.getFullCountForNameMapCountMap(el.name, questInPlayer.usedDecorators);
                        // A single-use object shows only its name, with a marker prefix once used,
                        // instead of a 0/1 or 1/1 count.
                        if (el.count == 1) {
                            pT += (Math.min(c, el.count) == 1 ? "\u0292\u0293" : "") + el.name + ", ";
                        } else {
                            pT += Math.min(c, el.count) + "/" + el.count + "\u035c" + el.name + ", ";
                        }

                    }
                }
            }
            // The trailing separator is stripped, and the line is skipped if every entry had a
            // count of -1.
            if (pT.length() >= 2) {
                pT = pT.substring(0, pT.length() - 2);
            }
            if (pT.length() > 0) {
                resText += Mystery.stringFormat("%\n", pT);
            }
        }
        if (needChests.length > 0) {
            String pT = "";
            for (int i = 0; i < needChests.length; i++) {
                QuestSupTextIdsNeed el = needChests[i];
                if (el.count != -1) {
                    if (questInPlayer == null) {
                        pT += (el.count == 1 ? "" : el.count + "\u035c") + el.name + ", ";
                    } else {
                        int c = QuestInPlayer.getFullCountForNameMapCountMap(el.name, questInPlayer.usedChests);
                        if (el.count == 1) {
                            pT += (Math.min(c, el.count) == 1 ? "\u0292\u0293" : "") + el.name + ", ";
                        } else {
                            pT += Math.min(c, el.count) + "/" + el.count + "\u035c" + el.name + ", ";
                        }
                    }
                }
            }
            if (pT.length() >= 2) {
                pT = pT.substring(0, pT.length() - 2);
            }
            if (pT.length() > 0) {
                resText += Mystery.stringFormat("%\n", pT);
            }
        }
        if (needQuesters.length > 0) {
            String pT = "";
            for (int i = 0; i < needQuesters.length; i++) {
                QuestSupTextIdsNeed el = needQuesters[i];
                if (el.count != -1) {
                    if (questInPlayer == null) {
                        pT += (el.count == 1 ? "" : el.count + "\u035c") + el.name + ", ";
                    } else {
                        int c = QuestInPlayer.getFullCountForNameMapCountMap(el.name, questInPlayer.usedQuesters);
                        if (el.count == 1) {
                            pT += (Math.min(c, el.count) == 1 ? "\u0292\u0293" : "") + el.name + ", ";
                        } else {
                            pT += Math.min(c, el.count) + "/" + el.count + "\u035c" + el.name + ", ";
                        }
                    }
                }
            }
            if (pT.length() >= 2) {
                pT = pT.substring(0, pT.length() - 2);
            }
            if (pT.length() > 0) {
                resText += Mystery.stringFormat("Visit %\n", pT);
            }
        }
        //5
        try {
            // The same remaining-count calculation as the preview. Here the text also names the
            // monsters that drop each needed item, with their chances.
            ItemSimple[] dd = strategist.isEnoughtItemsCount(needItems, true);
            String pT = "";
            Hashtable usedStartDrops = new Hashtable();
            for (int itemIndex = 0; itemIndex < needItems.length; itemIndex++) {
                QuestSupItemNeed el = needItems[itemIndex];
                int c = el.count;
                for (int i = 0; i < dd.length; i++) {
                    ItemSimple ddEl = dd[i];
                    if (el.typeId == ddEl.typeId) {
                        c = Math.max(0, c - ddEl.count);
                    }
                }
                // Before acceptance, getCountTextForDescription decides whether the held amount is
                // shown. After it, the remaining/need pair is always shown.
                if (questInPlayer == null) {
                    pT += getCountTextForDescription(strategist, el, el.count) + "\u035c" + el.nameVis;
                } else {
                    pT += c + "/" + el.count + "\u035c" + el.nameVis;
                }
                // The first drop source gets one connective and later ones another, so several
                // sources read as a single list.
                boolean fist = true;
                for (int i = 0; i < startDropItems.length; i++) {
                    QuestSupStartDropItem sd = startDropItems[i];
                    if (sd.typeId == el.typeId) {
                        usedStartDrops.put(sd, new Object());
                        pT += Mystery.stringFormat(fist ? " \u0438\u0437 %" : " \u0438\u043B\u0438 %", sd.monsterVis);
                        fist = false;
                        // A chance of 100000 or more is treated as certain and printed without a
                        // chance figure.
                        if (sd.chance < 100000) {
                            pT += Mystery.stringFormat("($%)", '$', new String[]{Mystery.decimalToString(sd.chance, 3)});
                        }
                    }
                }

                pT += ", ";
            }
            // Leftover drop types are listed once each. The first inner loop only finds the
            // largest count, and the second lists the extra sources and marks them so the outer
            // loop skips them.
            for (int i = 0; i < startDropItems.length; i++) {
                QuestSupStartDropItem sd = startDropItems[i];
                if (usedStartDrops.get(sd) != null) {
                    continue;
                }
                int maxCount = sd.count;
                for (int k = i + 1; k < startDropItems.length; k++) {
                    QuestSupStartDropItem sd2 = startDropItems[k];
                    if (usedStartDrops.get(sd2) != null) {
                        continue;
                    }
                    if (sd2.typeId == sd.typeId) {
                        maxCount = Math.max(maxCount, sd2.count);
                    }
                }
                if (maxCount > 0) {
                    if (questInPlayer == null) {
                        pT += getCountTextForDescription(strategist, sd, maxCount) + "\u035c" + sd.nameVis;
                    } else {
                        pT += strategist.getItemsTotalCount(sd.typeId) + "/" + maxCount + "\u035c" + sd.nameVis;
                    }
                } else {
                    if (questInPlayer == null) {
                        pT += sd.nameVis;
                    } else {
                        pT += strategist.getItemsTotalCount(sd.typeId) + "\u035c" + sd.nameVis;
                    }
                }
                pT += Mystery.stringFormat(" \u0438\u0437 %", sd.monsterVis);
                if (sd.chance < 100000) {
                    pT += Mystery.stringFormat("($%)", '$', new String[]{Mystery.decimalToString(sd.chance, 3)});
                }
                for (int k = i + 1; k < startDropItems.length; k++) {
                    QuestSupStartDropItem sd2 = startDropItems[k];
                    if (usedStartDrops.get(sd2) != null) {
                        continue;
                    }
                    if (sd2.typeId == sd.typeId) {
                        pT += Mystery.stringFormat(" \u0438\u043B\u0438 %", sd2.monsterVis);
                        if (sd2.chance < 100000) {
                            pT += Mystery.stringFormat("($%)", '$', new String[]{Mystery.decimalToString(sd2.chance, 3)});
                        }
                        usedStartDrops.put(sd2, new Object());
                    }
                }
                pT += ", ";
            }
            // Every entry ends with ", ", so two characters are removed before the line is added.
            if (!pT.equals("")) {
                pT = pT.substring(0, pT.length() - 2);
                resText += Mystery.stringFormat("Collect %\n", pT);
            }
        } catch (Exception e) {
            // Unlike the preview, a failure here puts the exception text into the description
            // itself.
            resText += e.toString() + "\r";

        }
        //6
        String complex = "";
        // The price line shows a plain need before acceptance, or a capped held/need pair after.
        // Money and crystals are joined by " and ".
        if (needMoney > 0) {
            if (questInPlayer == null) {
                complex += (complex.length() > 0 ? " and " : "") + getCountTextForDescription(strategist.GP_Money, needMoney) + "\u027c\u027d";
            } else {
                complex += (complex.length() > 0 ? " and " : "") + Math.min(strategist.GP_Money, needMoney) + "/" + needMoney + "\u027c\u027d";
            }
        }
        if (needCrys > 0) {
            if (questInPlayer == null) {
                complex += (complex.length() > 0 ? " and " : "") + getCountTextForDescription(strategist.GP_Crystals, needCrys) + "\u027e\u027f";
            } else {
                complex += (complex.length() > 0 ? " and " : "") + Math.min(strategist.GP_Crystals, needCrys) + "/" + needCrys + "\u027e\u027f";
            }
        }
        if (complex.length() > 0) {
            if (questInPlayer == null) {
                resText += Mystery.stringFormat("Price %\n", complex);
            } else {
                resText += Mystery.stringFormat("\u0421\u043e\u0431\u0440\u0430\u043d\u043e %\n", complex);
            }
        }

        //7
        String rewText = "";

        // The teleport line uses the display literal, while the check uses the map id.
        if (rewTeleportToMap.length() > 0) {
            rewText += Mystery.stringFormat("Перенесет в %\n", rewTeleportToMapLiteral);
        }
        {
            boolean needSpace = false;
            if (rewMaxMoney > 0) {
                // An example with min 10 and max 20 prints both numbers joined by a separator;
                // equal values print one number.
                rewText += (needSpace ? " " : "") + (rewMaxMoney == rewMinMoney ? String.valueOf(rewMaxMoney) : rewMinMoney + "\u0259" + rewMaxMoney) + "\u027c\u027d";
                needSpace = true;
            }
            if (rewCrys > 0) {
                rewText += (needSpace ? " " : "") + rewCrys + "\u027e\u027f";
                needSpace = true;
            }
            if (rewMaxExp > 0) {
                rewText += (needSpace ? " " : "") + (rewMaxExp == rewMinExp ? String.valueOf(rewMaxExp) : rewMinExp + "\u0259" + rewMaxExp) + "\u027a\u027b";
                needSpace = true;
            }

            if (needSpace) {
                rewText += (needSpace ? "\n" : "");
            }
        }
        {
            // Reward chances are scaled by the player's effect value at rewSkillEffectInd plus
            // 100. With an effect of 20, a chance of 50000 becomes 6,000,000 before
            // decimalToString formats it with 5 digits.
            int add = 0;
            if (rewSkillEffectInd > -1) {
                add = strategist.GP_Effects[rewSkillEffectInd];
            }
            long mult = add + 100;

            for (int i = 0; i < rewItems.length; i++) {
                QuestSupItemRew element = rewItems[i];
                // Items with a chance of 100000 or more are listed without a chance.
                if (element.chance >= 100000) {
                    rewText += (element.getNameWithCount()) + "\n";
                } else {
                    rewText += Mystery.stringFormat("$($%)\n", '$', new String[]{element.getNameWithCount(), Mystery.decimalToString(element.chance * mult, 5)});
                }
            }
            if (rewGiveAuraInd >= 0) {
                rewText += Mystery.stringFormat("Даст ауру %\n", Com.AurasTypes[rewGiveAuraInd].name);
            }
            if (rewRemoveAura) {
                rewText += "Уберет ауру\n";
            }
            if (rewResetSkills) {
                rewText += "Переобучение\n";
            }

            if (rewProtectionSecs > 0) {
                rewText += Mystery.stringFormat("\u030e\u030f\u0411\u0435\u0437\u043e\u043f\u0430\u0441\u043d\u043e\u0441\u0442\u044c \u043d\u0430 %\n", Mystery.milisecondsToTime(rewProtectionSecs * 1000));
            }
            if (rewVIPSecs > 0) {
                // The VIP multiplier text is taken from GamePlayConstants.c_vip_exp_coof at
                // rewVIPType.
                rewText += Mystery.stringFormat("Героизм x% на %\n", new String[]{GamePlayConstants.c_vip_exp_coof[rewVIPType], Mystery.milisecondsToTime(rewVIPSecs * 1000)});
            }
            if (rewBagSize > 0) {
                rewText += Mystery.stringFormat("Вместимость +%\n", String.valueOf(rewBagSize));
            }
        }
        // The reward block gets its heading only when showRewardWord is set; otherwise the lines
        // follow straight on.
        if (rewText.length() > 0) {
            if (showRewardWord) {
                resText += "\n" + ("Reward:") + "\n" + rewText;
            } else {
                resText += rewText;
            }
        }


        // strip trailing separators and line breaks
        {
            // Trailing whitespace is trimmed first. The loop then strips trailing commas, newlines
            // and carriage returns one character at a time until none remain at the end.
            resText = resText.trim();
            while (resText.endsWith(",") || resText.endsWith("\n") || resText.endsWith("\r")) {
                resText = resText.substring(0, resText.length() - 1);
            }
        }

        return resText;
    }

    /**
     * With showCountInDescription, the text is held/need with held capped at need, so 30 of 50
     * gives "30/50" and 80 of 50 gives "50/50". Otherwise it is just the need.
     */
    private String getCountTextForDescription(int val, int need) {
        return (showCountInDescription ? (Math.min(val, need) + "/") : "") + need;
    }

    /**
     * The item version of the same format. The held amount is the player's total for the item's
     * typeId, capped at overCount.
     */
    private String getCountTextForDescription(Strategist strategist, ItemSimple el, int overCount) {
        return (showCountInDescription ? (Math.min(overCount, strategist.getItemsTotalCount(el.typeId)) + "/") : "") + overCount;
    }


    /**
     * Collects head and body indexes for monsters to draw, from drops first and then from targets.
     * The first entry per monster name wins, and null is returned when none qualify.
     */
    public int[][] getMobsToDraw() {
        Hashtable mobs = new Hashtable();
        for (int i = 0; i < startDropItems.length; i++) {
            QuestSupStartDropItem el = startDropItems[i];
            if (!mobs.containsKey(el.monsterName)) {
                // Entries with both indexes negative are skipped, so a later entry with the same
                // name can still supply graphics.
                if (el.headInd >= 0 || el.bodyInd >= 0) {
                    mobs.put(el.monsterName, new int[]{el.headInd, el.bodyInd});
                }
            }
        }
        for (int i = 0; i < needMonsters.length; i++) {
            QuestSupMonsterTarget el = needMonsters[i];
            if (!mobs.containsKey(el.monsterName)) {
                if (el.headInd >= 0 || el.bodyInd >= 0) {
                    mobs.put(el.monsterName, new int[]{el.headInd, el.bodyInd});
                }
            }
        }

        int[][] res;
        if (mobs.size() == 0) {
            res = null;
        } else {
            res = new int[mobs.size()][];
            int i = 0;
            // Rows follow the Hashtable's key enumeration order, not the order in the quest
            // arrays.
            for (Enumeration iter = mobs.keys(); iter.hasMoreElements(); ) {
                String key = (String) iter.nextElement();
                res[i] = (int[]) mobs.get(key);
                i++;
            }
        }
        return res;
    }

    /**
     * Picks a character graphic for the quest view. Giving an aura comes first, then removing one,
     * then the kill target's graphic; otherwise it returns null.
     */
    public StrategGraphic getStrategToDraw(QuestInPlayer questInPlayer) {
        StrategGraphic graphic;
        if (rewGiveAuraInd >= 0) {
            // The aura index is set on the object returned by makeClone of the current player's
            // avatar graphic.
            graphic = Strategist.instance.avatarGraphic.makeClone();
            graphic.auraInd = (byte) rewGiveAuraInd;
        } else if (rewRemoveAura) {
            graphic = Strategist.instance.avatarGraphic.makeClone();
            graphic.auraInd = -1;
        } else if (questInPlayer != null && isNeedToKillPlayer && questInPlayer.needToKillPlayer != null && questInPlayer.needToKillPlayer.needToKillPlayerGraphics != null) {
            graphic = questInPlayer.needToKillPlayer.needToKillPlayerGraphics;
        } else {
            graphic = null;
        }
        return graphic;
    }

    /**
     * Sums the weight that reward items will take. Unweighted items add nothing, and each weighted
     * one adds MathGame.ceil of its maxCount and stackMaxCount.
     */
    public int getRewItemsWeightCount() {
        int res = 0;
        for (int i = 0; i < rewItems.length; i++) {
            QuestSupItemRew el = rewItems[i];
            if (!el.unweight) {
                res += MathGame.ceil(el.maxCount, el.stackMaxCount);
            }
        }
        return res;
    }

    /**
     * Filled during readFromStream from sound ids through SoundManager.
     */
    public Sound soundTake;
    public Sound soundComplete;


}
