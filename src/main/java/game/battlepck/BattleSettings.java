/*
 * Global battle tuning values kept as mutable static fields, some of which BattleParams.fix reads.
 * Fields without an initializer start at 0 or null until they are assigned.
 */
package game.battlepck;

import com.welvoto.fow.game1.gamemath.gamepoints.GPHelper;

public class BattleSettings {

    public static int c_battle_add_power_legioner_vs_higher;

    public static int[] c_battle_field_margins;

    public static int c_battle_min_time_between_hits;

    public static int c_battle_InertSpeed3PMsPerGp;

    public static int c_unit_jump_height;

    public static int[] c_btl_fieldSize;

    public static int c_fix_ai_refresh_time;
    public static int bouncingSenseMaxPartValue = 600;
    public static int bouncingOneStepPower = 5;

    /**
     * Nine offsets in the order listed. The entry count and order are part of the data, so
     * inserting a value shifts which offset each index selects.
     */
    public static int[] moveToEnemyTargetPointOffsetsFromCenterByAtackDistancePart3P = {-800, 800, -550, 550, -200, 200, 0, -660, 660};


    public static int CD_W;
    public static int CD_H;
    public static int CD_HW;
    public static int CD_HH;

    public static int c_RegenTime;
    public static int c_DyingTime;
    public static int c_AcidTime;
    public static int c_ClosetsDist;

    public static int[] restrictMoveZoneBorderDecors = {85};

    /**
     * This value and the timing values below are plain mutable ints, so any change is seen by
     * every reader that looks at them afterwards.
     */
    public static int oneTickTime = 10;

    public static int abilityRageSlotInd = 3;
    public static int abilityAutoAtackSlotInd = 4;

    public static int minimalLimitationOfTimeoutValueForTimedActionsMs = 50;
    public static int battleStyle = 1;

    /**
     * These four are computed once at class initialization through GPHelper.ptsToGp, so they stay
     * fixed for the run. The half width uses integer division and drops any remainder.
     */
    public static final int c_LifeBarWidth = GPHelper.ptsToGp(20);
    public static final int c_LifeBarHWidth = c_LifeBarWidth / 2;
    public static final int c_LifeBarHeight = GPHelper.ptsToGp(2);
    public static final int c_LifeBarHeightEnemys = GPHelper.ptsToGp(1);

    /**
     * These four limits drive BattleParams.fix. Any negative value, including the default -1,
     * disables the matching clamp; 0 or more enables it.
     */
    public static int battleParamsMaxWalkSpeedGpPer1000Sec = -1;
    public static int battleParamsMaxRunSpeedGpPer1000Sec = -1;
    public static int battleParamsMaxHitsPer1000Sec = -1;
    public static int battleParamsMinHitDistanceGp = -1;

    /* повышение приоритета на атаку NPC, если атакован был не-игроком */
    public static int agroPriorityToNPCsIfHittenWithTargetByPlayerThenRetargetIfTargetIsNotInRangeFractionByAtackDistanceAndTargetIsPlayer = 1500;
    /* повышение приоритета на атаку NPC, если атакован был другим не-игроком */
    public static int agroPriorityToNPCsIfHittenWithTargetByNPCThenRetargetIfTargetIsNotInRangeFractionByAtackDistanceAndTargetIsNPC = 1500;
    /* если цель не задана, а лишь находится в зоне захвата цели, то предпочесть атаковать не-игроков */
    public static int agroPriorityToNPCsIfNoTargetThenSelectOnlyNPCsInRangeFractionByAtackDistance = 1500;
    public static boolean agroPriorityToNPCs = false;

    public static int c_unit_death_time_before_remove = 1500;

    public static int c_unit_atack_start_cooldown_part_1000 = 900;

    public static int c_step_back_allow_time = 20000;

    public static int	c_battle_time_between_actions_temporal	= 1200;/* время между активным боем в миллисекундах */

    public static int	c_battle_action_random_min	= 500;
    public static int	c_battle_action_random_max	= 1500;


}
