/*
 * Carries one player command for a battle unit; BattleManager holds ORDER_BOTTLE orders apart from
 * the others and keeps only the newest.
 */
package game.battlepck;

public class BattleOrder
{
    public static final byte ORDER_TO_UNIT = 0;
    public static final byte ORDER_BOTTLE = 2;

    public int unitInd;
    public int targetInd;
    public int targetX;
    public int targetY;
    public byte orderType;
    public int bushInd;
    public int value2;

    public BattleOrder(int unitInd, int targetInd, int targetX, int targetY, byte orderType, int bushInd, int value2)
    {
        this.unitInd = unitInd;
        this.targetInd = targetInd;
        this.targetX = targetX;
        this.targetY = targetY;
        this.orderType = orderType;
        this.bushInd = bushInd;
        this.value2 = value2;
    }
}
