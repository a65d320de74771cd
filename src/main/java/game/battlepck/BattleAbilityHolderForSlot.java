/*
 * Holds one slot's ability type together with its counters: holders remaining, charges left,
 * accumulated charge and an auto-activation timeout. BattleAbilitiesOwner reads and spends these
 * counters and treats a count of -1 as unlimited.
 */
package game.battlepck;

import java.io.DataInputStream;

public class BattleAbilityHolderForSlot
{
    private BattleAbilityType battleAbilityType;//base type
    public int count;//aka bottles count
    public byte slotInd;
    public int chargeAccumulated = 0;
    public int autoActivationNoTargetsTimeOut = 0;
    public int chargesLeft = 0;

    /**
     * A null stream leaves the defaults, which makeClone then fills in.
     */
    public BattleAbilityHolderForSlot(DataInputStream dis) throws Exception
    {
        if (dis != null)
            readFromStream(dis);
    }

    /**
     * Stream layout: the ability type, the count, the slot byte, then three ints.
     */
    public void readFromStream(DataInputStream dis) throws Exception
    {
        battleAbilityType = new BattleAbilityType(dis);
        count = dis.readInt();
        slotInd = dis.readByte();
        chargeAccumulated = dis.readInt();
        autoActivationNoTargetsTimeOut = dis.readInt();
        chargesLeft = dis.readInt();
    }

    public BattleAbilityHolderForSlot makeClone() throws Exception
    {
        BattleAbilityHolderForSlot res = new BattleAbilityHolderForSlot(null);
        res.battleAbilityType = battleAbilityType;//clone same ref
        res.count = count;
        res.slotInd = slotInd;
        res.chargeAccumulated = chargeAccumulated;
        res.autoActivationNoTargetsTimeOut = autoActivationNoTargetsTimeOut;
        res.chargesLeft = chargesLeft;
        return res;
    }

    public BattleAbilityType getBaseBattleAbilityType()
    {
        return battleAbilityType;
    }
}
