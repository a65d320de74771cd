/*
 * Holds one ability-use request: a slot index, a target index and ground coordinates. It is built
 * directly or read from a stream as four ints in that order.
 */
package game.battlepck;

import java.io.DataInputStream;

public class BattleExecutableAbility
{
    public int abilitySlotInd;
    public int targetInd;
    public int groundX;
    public int groundY;

    public BattleExecutableAbility(int abilitySlotInd, int targetInd, int groundX, int groundY)
    {
        this.abilitySlotInd=abilitySlotInd;
        this.targetInd=targetInd;
        this.groundX=groundX;
        this.groundY=groundY;
    }

    public BattleExecutableAbility(DataInputStream dis) throws Exception
    {
        abilitySlotInd=dis.readInt();
        targetInd=dis.readInt();
        groundX=dis.readInt();
        groundY=dis.readInt();
    }

    /**
     * All fields are ints, so the copy shares no state with the original.
     */
    protected BattleExecutableAbility makeClone() {
        return new BattleExecutableAbility(abilitySlotInd, targetInd, groundX, groundY);
    }
}
