/*
 * Describes a projectile fired by an ability, flying from a start point toward either a unit or a
 * ground point. It carries the ability type and a mould of its owner's environment, and each power
 * method passes that mould to the type to get its value. Instances come from the first
 * constructor, from a stream, or from cloneTo.
 */
package game.battlepck;

import java.io.DataInputStream;

public class BattleAbilityBullet
{
    public boolean flyDirect;
    public int atackerMemberId;
    public int atackerInd;
    /**
     * A negative value means the bullet aims at the ground point groundX, groundY instead of at a
     * unit.
     */
    public int targetInd;
    public int startX, startY;
    public int groundX, groundY;
    public int baseBattleAbilityTypeId;
    /**
     * Zero for a newly built bullet; carried through stream reads and clones.
     */
    public int gameTime;
    public BattleAbilityType battleAbilityType;
    public BattleUnitEnvironmentMould ownerEnvironmentMould;

    public BattleAbilityBullet(boolean flyDirect, int atackerMemberId, int atackerInd,
            int targetInd,
            int startX, int startY,
            int groundX, int groundY,
            int baseBattleAbilityTypeId, BattleAbilityType battleAbilityType, BattleUnitEnvironmentMould ownerEnvironmentMould)
    {
        this.flyDirect = flyDirect;
        this.atackerInd = atackerInd;
        this.atackerMemberId = atackerMemberId;
        this.targetInd = targetInd;
        this.startX = startX;
        this.startY = startY;
        this.groundX = groundX;
        this.groundY = groundY;
        this.baseBattleAbilityTypeId = baseBattleAbilityTypeId;
        this.battleAbilityType = battleAbilityType;
        this.ownerEnvironmentMould = ownerEnvironmentMould;
        gameTime = 0;
    }

    /**
     * A null stream leaves every field at its default, which cloneTo relies on before filling them
     * in.
     */
    public BattleAbilityBullet(DataInputStream dis) throws Exception
    {
        if (dis != null)
            readFromStream(dis);
    }

    /**
     * The read order differs from the first constructor's parameter order: gameTime comes before
     * the type id, and the ability type and mould are read last.
     */
    public void readFromStream(DataInputStream dis) throws Exception
    {
        flyDirect = dis.readBoolean();
        atackerMemberId = dis.readInt();
        atackerInd = dis.readInt();
        targetInd = dis.readInt();
        startX = dis.readInt();
        startY = dis.readInt();
        groundX = dis.readInt();
        groundY = dis.readInt();
        gameTime = dis.readInt();
        baseBattleAbilityTypeId = dis.readInt();
        battleAbilityType = new BattleAbilityType(dis);
        ownerEnvironmentMould = new BattleUnitEnvironmentMould(dis);
    }

    public BattleAbilityBullet cloneTo()
    {
        try
        {
            BattleAbilityBullet res = new BattleAbilityBullet(null);
            res.atackerMemberId = atackerMemberId;
            res.atackerInd = atackerInd;
            res.targetInd = targetInd;
            res.startX = startX;
            res.startY = startY;
            res.groundX = groundX;
            res.groundY = groundY;
            res.gameTime = gameTime;
            res.flyDirect = flyDirect;
            res.baseBattleAbilityTypeId = baseBattleAbilityTypeId;
            res.battleAbilityType = battleAbilityType; //not cloned - shared reference
            // The mould gets its own makeClone copy, while the ability type stays shared.
            res.ownerEnvironmentMould = ownerEnvironmentMould.makeClone();
            return res;
        }
        catch (Exception e)
        {
            // Any failure during cloning is rethrown unchecked, without its cause or message, so
            // callers need no throws clause.
            throw new RuntimeException();
        }
    }

    public int calcPushPower()
    {
        return battleAbilityType.getPushPower(ownerEnvironmentMould);
    }

    public int calcPullPower()
    {
        return battleAbilityType.getPullPower(ownerEnvironmentMould);
    }

    public long calcCleanDamagePower3P()
    {
        return battleAbilityType.getDamagePowerClean3P(ownerEnvironmentMould);
    }

    public long calcDirtyDamagePower3P()
    {
        return battleAbilityType.getDamagePowerDirty3P(ownerEnvironmentMould);
    }

    /**
     * For a unit target, returns that unit's centre, or null if getUnit returns null; a ground
     * target always gets its stored point.
     */
    public int[] getTargetCoords(Battle battle)
    {
        if (targetInd >= 0)
        {
            BattleUnit unit = battle.getUnit(targetInd);
            return unit == null ? null : new int[]
            {
                unit.cx, unit.cy
            };
        }
        else
            return new int[]
            {
                groundX, groundY
            };
    }
}
