/*
 * Describes a unit's battle surroundings: its side, the counts of nearby friends and enemies,
 * percentage modifiers, a BattleParams set and optional effect values. It is read from a stream
 * and deep-copied by makeClone. It is exposed through the BattleAbilityTypeEnvironmentProvider
 * getters, which forward either its own fields or battleParams fields.
 */
package game.battlepck;

import java.io.DataInputStream;

public class BattleUnitEnvironmentMould implements
		BattleAbilityTypeEnvironmentProvider {

	public int unitSide;
	public int friendsCount;
	public int enemiesCount;

	public int changeDamage;
	public int changeRange;
	public int changeSpeed;

	public int[] gpEffects;

	public BattleParams battleParams = new BattleParams();

	public BattleUnitEnvironmentMould() {
	}

	public BattleUnitEnvironmentMould(final DataInputStream dis) throws Exception {
		readFromStream(dis);
	}

	
	/**
	 * Stream layout: six ints, then the BattleParams block, then a boolean flag. When the flag is
	 * true, a short count follows, then that many ints; when it is false, gpEffects is reset to
	 * null. Example: flag true with count 2 reads two more ints.
	 */
	public void readFromStream(final DataInputStream dis) throws Exception {
		unitSide = dis.readInt();
		friendsCount = dis.readInt();
		enemiesCount = dis.readInt();
		
		changeDamage = dis.readInt();
		changeRange = dis.readInt();
		changeSpeed = dis.readInt();

		battleParams.readFromStream(dis);

		if (dis.readBoolean()) {
			gpEffects = new int[dis.readShort()];
			for (int i = 0; i < gpEffects.length; i++)
				gpEffects[i] = dis.readInt();
		} else {
			gpEffects = null;
		}

	}


	/**
	 * Copies gpEffects into a new array and battleParams through cloneTo, so edits to the clone do
	 * not reach this object.
	 */
	protected BattleUnitEnvironmentMould makeClone() {
		BattleUnitEnvironmentMould res = new BattleUnitEnvironmentMould();
		res.unitSide = unitSide;
		if(gpEffects!=null){
			res.gpEffects =new int[gpEffects.length];
			System.arraycopy(gpEffects, 0, res.gpEffects, 0, (gpEffects.length));
		}else {
			res.gpEffects=null;
		}
		res.battleParams = battleParams.cloneTo();

		res.friendsCount  = friendsCount;
		res.enemiesCount = enemiesCount ;

		res.changeDamage = changeDamage ;
		res.changeRange = changeRange ;
		res.changeSpeed  = changeSpeed ;
				
		return res;
	}

	public int getBattleAbilityTypeEnvironmentProviderHitDistanceGp() {
		return battleParams.hitDistanceGp;/*GP*/
	}

	/**
	 * Returns the changeRange value read from the stream, not a value from battleParams.
	 */
	public int getBattleAbilityTypeEnvironmentProviderChangeRangePercent3P() {
		return changeRange;/*P*/
	}

	public int getBattleAbilityTypeEnvironmentProviderPushPowerGp() {
		return battleParams.pushPowerPix;/*GP*/
	}

	public int getBattleAbilityTypeEnvironmentProviderPullPowerGp() {
		return battleParams.pullPowerPix;/*GP*/
	}

	public int getBattleAbilityTypeEnvironmentProviderHitsPer1000Sec() {
		return battleParams.hitsPer1000Sec;
	}

	/**
	 * Returns 0 for any index when no effects were read. Otherwise the index must be below
	 * gpEffects.length.
	 */
	public int getBattleAbilityTypeEnvironmentProviderGpEffect(int gpEffectIndex) {
		return gpEffects==null?0:gpEffects[gpEffectIndex];
	}

	public int getBattleAbilityTypeEnvironmentProviderHitPower0P() {
		return battleParams.hitPower0P;
	}

	public int getBattleAbilityTypeEnvironmentProviderPoisonPower0P() {
		return battleParams.poisonPower0P;
	}

	public int getBattleAbilityTypeEnvironmentProviderChangeDamagePercent3P() {
		return changeDamage;/*P*/
	}

	public int getBattleAbilityTypeEnvironmentProviderDamageIncForNearFriendsPerc() {
		return battleParams.damageIncForNearFriendsPerc;
	}

	public int getBattleAbilityTypeEnvironmentProviderDamageDecForNearEnemysPerc() {
		return battleParams.damageDecForNearEnemysPerc;
	}

	public int getBattleAbilityTypeEnvironmentProviderFriendsCount() {
		return friendsCount;
	}

	public int getBattleAbilityTypeEnvironmentProviderEnemiesCount() {
		return enemiesCount;
	}
}
