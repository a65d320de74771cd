/*
 * Records an ability stuck on a unit, with its elapsed time, acid and regen timers, and the
 * owner's environment mould. It is read from a stream or cloned, and BattleAbilitiesOwner checks
 * the types of stuck abilities for stopped slots.
 */
package game.battlepck;

import java.io.DataInputStream;

public class BattleAbilitySticker
{
    public int stickedTime = 0;
	public int acidTimeAccum=0;
	public int regenTimeAccum=0;
    public BattleAbilityType battleAbilityType;
    public BattleUnitEnvironmentMould ownerEnvironmentMould;

    public BattleAbilitySticker(BattleAbilityType battleAbilityType, BattleUnitEnvironmentMould ownerEnvironmentMould)
    {
        this.battleAbilityType = battleAbilityType;
        this.ownerEnvironmentMould = ownerEnvironmentMould;
    }

    /**
     * Unlike the bullet, the stream starts with the type, then the three timers, then the mould.
     */
    public BattleAbilitySticker(DataInputStream dis) throws Exception
    {
        battleAbilityType = new BattleAbilityType(dis);
        stickedTime = dis.readInt();
        acidTimeAccum = dis.readInt();
        regenTimeAccum = dis.readInt();
        ownerEnvironmentMould = new BattleUnitEnvironmentMould(dis);
    }

    /**
     * Copies all three timers and gives the clone its own makeClone copy of the mould, while the
     * ability type stays shared.
     */
    protected BattleAbilitySticker makeClone()
    {
        BattleAbilitySticker res = new BattleAbilitySticker(battleAbilityType, ownerEnvironmentMould.makeClone());
        res.stickedTime = stickedTime;
        res.acidTimeAccum = acidTimeAccum;
        res.regenTimeAccum = regenTimeAccum;
        return res;
    }
}
