/*
 * Keeps the ability holders a unit can use, one per slot, together with a shared limit on uses.
 * Holders live in a Hashtable keyed by a Byte slot index, and bottlesBySlotOrder mirrors that
 * table sorted by ascending slot. clear, readFromStream and cloneTo rebuild the array after
 * changing the table; readBottle alone does not. useBottleBySlot spends charges, holder counts and
 * the shared limit, and canUseBottle checks that these still allow a use.
 */
package game.battlepck;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class BattleAbilitiesOwner
{
    /**
     * Zero blocks every use. A negative value passes canUseBottle and is never decremented, so it
     * sets no limit.
     */
    public int leftUsesCount;
    public Hashtable bottlesBySlot = new Hashtable();//BattleAbilityHolderForSlot.slotInd -> BattleAbilityHolderForSlot
    public BattleAbilityHolderForSlot[] bottlesBySlotOrder = null;// как bottlesBySlot, только отсортированный по slotInd

    public BattleAbilitiesOwner()
    {
        initBottlesBySlotOrder();
    }

    /**
     * Built from the table's unordered enumeration, then bubble-sorted; slots 4, 1, 2 end as 1, 2,
     * 4. An empty table gives an empty array, as right after construction.
     */
    private void initBottlesBySlotOrder()
    {
        bottlesBySlotOrder = new BattleAbilityHolderForSlot[bottlesBySlot.size()];
        int i0 = -1;
        for (Enumeration enu = bottlesBySlot.elements(); enu.hasMoreElements();)
        {
            BattleAbilityHolderForSlot battleBottle = (BattleAbilityHolderForSlot)enu.nextElement();
            i0++;
            bottlesBySlotOrder[i0] = battleBottle;
        }
        //сортировка пузырьком по slotInd
        for (int i = 0; i < bottlesBySlotOrder.length - 1; i++)
        {
            for (int j = 0; j < bottlesBySlotOrder.length - i - 1; j++)
            {
                if (bottlesBySlotOrder[j].slotInd > bottlesBySlotOrder[j + 1].slotInd)
                {
                    BattleAbilityHolderForSlot tmp = bottlesBySlotOrder[j];
                    bottlesBySlotOrder[j] = bottlesBySlotOrder[j + 1];
                    bottlesBySlotOrder[j + 1] = tmp;
                }
            }
        }
    }

    /**
     * Holders are copied with makeClone, which keeps their ability type shared, and the copy
     * rebuilds its ordered array from its own table.
     */
    public BattleAbilitiesOwner cloneTo() throws Exception
    {
        BattleAbilitiesOwner res = new BattleAbilitiesOwner();
        res.leftUsesCount = leftUsesCount;
        for (Enumeration enumeration = bottlesBySlot.elements(); enumeration.hasMoreElements();)
        {
            BattleAbilityHolderForSlot bottle = (BattleAbilityHolderForSlot)enumeration.nextElement();
            res.bottlesBySlot.put(new Byte(bottle.slotInd), bottle.makeClone());
        }
        res.initBottlesBySlotOrder();
        return res;
    }

    /**
     * If spending a charge leaves more charges, only the accumulated charge shrinks, by the type's
     * per-mille decrement part: 1000 with a part of 250 becomes 750. The last charge, or a slot
     * with no holder, instead takes one from the shared limit and one from the holder's count, and
     * resets the accumulated charge.
     */
    public void useBottleBySlot(byte slotId)
    {
        BattleAbilityHolderForSlot bottle = (BattleAbilityHolderForSlot)bottlesBySlot.get(new Byte(slotId));
        if (bottle != null)
        {
            bottle.chargesLeft--;
            if (bottle.chargesLeft > 0)
            {
                bottle.chargeAccumulated = bottle.chargeAccumulated * (1000 - bottle.getBaseBattleAbilityType().chargePerHolderDecrimentPart3P) / 1000;
                return;
            }
        }
        if (leftUsesCount > 0)
            leftUsesCount--;
        if (bottle != null)
        {
            if (bottle.count > 0)
                bottle.count--;
            bottle.chargeAccumulated = 0;
        }
    }

    public BattleAbilityHolderForSlot getBottleBySlot(byte slotId)
    {
        return (BattleAbilityHolderForSlot)bottlesBySlot.get(new Byte(slotId));
    }

    public boolean canUseBottle(byte slotId, int expectedBaseAbilityTypeId, boolean isEnoughCharge, Vector stickedAbilities)
    {
        Byte slotByte = new Byte(slotId);
        if (!bottlesBySlot.containsKey(slotByte))
            return false;
        BattleAbilityHolderForSlot bottle = (BattleAbilityHolderForSlot)bottlesBySlot.get(slotByte);
        return canUseBottle(bottle, expectedBaseAbilityTypeId, isEnoughCharge, stickedAbilities);
    }

    
    /**
     * A negative expected type id accepts any type, and a count of -1 means unlimited holders. The
     * use is refused if the type of any stuck ability lists this slot as stopped.
     */
    public boolean canUseBottle(BattleAbilityHolderForSlot bottle, int expectedBaseAbilityTypeId, boolean isEnoughCharge, Vector stickedAbilities)
    {
        return (expectedBaseAbilityTypeId < 0 || bottle.getBaseBattleAbilityType().id == expectedBaseAbilityTypeId) &&
                (bottle.count == -1 || bottle.count > 0) && bottle.chargesLeft >= 1 && isEnoughCharge && leftUsesCount != 0 &&
                (stickedAbilities == null || !stickedAbilities.stream().anyMatch(ability->((BattleAbilitySticker)ability).battleAbilityType.containsStopSlot(bottle.slotInd)));
    }

    public void clear()
    {
        bottlesBySlot.clear();
        initBottlesBySlotOrder();
    }

    /**
     * Stream layout: the shared limit, the holder count, then that many holders.
     */
    public void readFromStream(DataInputStream dis) throws Exception
    {
        leftUsesCount = dis.readInt();
        bottlesBySlot.clear();
        int pr2 = dis.readInt();
        for (int i = 0; i < pr2; i++)
            readBottle(dis);
        initBottlesBySlotOrder();
    }

    public void readBottle(DataInputStream dis) throws Exception
    {
        readBottle(new BattleAbilityHolderForSlot(dis));
    }

    /**
     * A holder for a slot that is already present replaces the earlier holder.
     */
    public void readBottle(BattleAbilityHolderForSlot bottle)
    {
        bottlesBySlot.put(new Byte(bottle.slotInd), bottle);
    }

}
