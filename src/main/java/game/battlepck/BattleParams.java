/*
 * Holds one unit's combat parameters as plain integers that are filled from a binary stream,
 * copied and normalized. readFromStream reads nineteen ints in a fixed wire order. cloneTo builds
 * a separate copy with its own speed arrays. fix clamps values in place against BattleSettings
 * limits and simple lower bounds, then returns this, so a caller can chain it after reading or
 * cloning.
 */
package game.battlepck;

import java.io.DataInputStream;
import java.io.IOException;

public class BattleParams {
	/**
	 * Two-element array, as is speedWalkGpPer1000Sec. Element 1 is recomputed from element 0 only
	 * when fix caps element 0; otherwise both elements come straight from the stream.
	 */
	public int[]		speedRunGpPer1000Sec	= new int[2];
	public int[]		speedWalkGpPer1000Sec	= new int[2];
	public int			hitPower0P				= 0;
	public int			hitsPer1000Sec			= 0;
	public int			hitDistanceGp			= 0;
	public int			hitBlastRadiusGp		= 0;
	public int			damageIncForNearFriendsPerc = 0;
	public int			damageDecForNearEnemysPerc = 0;
	public int			kickbackPowerPerc		= 0;
	public int			pushPowerPix			= 0;
	public int			pullPowerPix			= 0;
	public int			atackValue				= 0;
	public int			defenseValue			= 0;
	public int			poisonPower0P 			= 0;
	public int			kritChancePerc3P		= 0;
	public int			dodgeChancePerc3P		= 0;
	public int			blockChancePerc3P		= 0;

	public BattleParams() {
	}

	public BattleParams(DataInputStream dis) throws IOException {
		readFromStream(dis);
	}

	/**
	 * The reads follow the wire order, which differs from the field declaration order:
	 * hitsPer1000Sec comes before hitPower0P, and pullPowerPix comes after defenseValue.
	 * Reordering any read shifts every later field. The speed arrays are written in place, so the
	 * existing arrays are reused.
	 */
	public void readFromStream(DataInputStream dis) throws IOException {
		speedRunGpPer1000Sec[0] = dis.readInt();
		speedRunGpPer1000Sec[1] = dis.readInt();
		
		speedWalkGpPer1000Sec[0] = dis.readInt();
		speedWalkGpPer1000Sec[1] = dis.readInt();
		
		hitsPer1000Sec = dis.readInt();
		hitDistanceGp = dis.readInt();
		damageIncForNearFriendsPerc = dis.readInt();
		damageDecForNearEnemysPerc = dis.readInt();
		hitPower0P = dis.readInt();
		kickbackPowerPerc = dis.readInt();
		pushPowerPix = dis.readInt();
		atackValue = dis.readInt();
		defenseValue = dis.readInt();
		pullPowerPix = dis.readInt();
		poisonPower0P = dis.readInt();
		hitBlastRadiusGp = dis.readInt();
		kritChancePerc3P = dis.readInt();
		dodgeChancePerc3P = dis.readInt();
		blockChancePerc3P = dis.readInt();
	}

	/**
	 * Copies element by element into the new object's own arrays, so changing the clone's speeds
	 * leaves this object untouched.
	 */
	public BattleParams cloneTo() {
		BattleParams res = new BattleParams();
		res.speedRunGpPer1000Sec[0] = speedRunGpPer1000Sec[0];
		res.speedRunGpPer1000Sec[1] = speedRunGpPer1000Sec[1];
		res.speedWalkGpPer1000Sec[0] = speedWalkGpPer1000Sec[0];
		res.speedWalkGpPer1000Sec[1] = speedWalkGpPer1000Sec[1];
		
		res.hitPower0P = hitPower0P;
		res.hitsPer1000Sec = hitsPer1000Sec;
		res.hitDistanceGp = hitDistanceGp;
		res.damageIncForNearFriendsPerc = damageIncForNearFriendsPerc;
		res.damageDecForNearEnemysPerc = damageDecForNearEnemysPerc;
		res.kickbackPowerPerc = kickbackPowerPerc;
		res.pushPowerPix = pushPowerPix;
		res.pullPowerPix = pullPowerPix;
		res.atackValue = atackValue;
		res.defenseValue = defenseValue;
		res.poisonPower0P = poisonPower0P;
		res.hitBlastRadiusGp = hitBlastRadiusGp;
		res.kritChancePerc3P = kritChancePerc3P;
		res.dodgeChancePerc3P  = dodgeChancePerc3P;
		res.blockChancePerc3P = blockChancePerc3P;
		return res;
	}

	/**
	 * Each BattleSettings limit is active only when it is non-negative; the default -1 turns it
	 * off. The limits are applied first, then negative stats are raised to their floors.
	 */
	public BattleParams fix() {
		if (BattleSettings.battleParamsMaxHitsPer1000Sec >= 0)
			if (hitsPer1000Sec > BattleSettings.battleParamsMaxHitsPer1000Sec)
				hitsPer1000Sec = BattleSettings.battleParamsMaxHitsPer1000Sec;
		if (BattleSettings.battleParamsMaxWalkSpeedGpPer1000Sec >= 0)
			if (speedWalkGpPer1000Sec[0] > BattleSettings.battleParamsMaxWalkSpeedGpPer1000Sec) {
				speedWalkGpPer1000Sec[0] = BattleSettings.battleParamsMaxWalkSpeedGpPer1000Sec;
				// The long cast keeps the product from overflowing int before the divide. Example:
				// a cap of 1000 gives element 1 = 1000 * 7071 / 10000 = 707. Element 1 keeps its
				// read value when element 0 is already within the cap.
				speedWalkGpPer1000Sec[1] = (int) ((long) speedWalkGpPer1000Sec[0] * 7071/* 1/1.41 */
						/ 10000);
			}
		if (BattleSettings.battleParamsMaxRunSpeedGpPer1000Sec >= 0)
			if (speedRunGpPer1000Sec[0] > BattleSettings.battleParamsMaxRunSpeedGpPer1000Sec) {
				speedRunGpPer1000Sec[0] = BattleSettings.battleParamsMaxRunSpeedGpPer1000Sec;
				speedRunGpPer1000Sec[1] = (int) ((long) speedRunGpPer1000Sec[0] * 7071/* 1/1.41 */
						/ 10000);
			}
		// When a minimum is active, it raises short ranges. The minimum is itself at least 0, so
		// the later zero floor for hitDistanceGp cannot fire in that case.
		if (BattleSettings.battleParamsMinHitDistanceGp >= 0)
			if (hitDistanceGp < BattleSettings.battleParamsMinHitDistanceGp)
				hitDistanceGp = BattleSettings.battleParamsMinHitDistanceGp;

		if (hitsPer1000Sec < 0)
			hitsPer1000Sec = 0;
		if (hitBlastRadiusGp < 0)
			hitBlastRadiusGp = 0;
		
		
		if (hitPower0P < 0)
			hitPower0P = 0;

		if (hitDistanceGp < 0)
			hitDistanceGp = 0;

		if (kickbackPowerPerc < 0)
			kickbackPowerPerc = 0;

		if (pushPowerPix < 0)
			pushPowerPix = 0;

		if (pullPowerPix < 0)
			pullPowerPix = 0;

		if (poisonPower0P < 0)
			poisonPower0P = 0;

		
		// Clamped to 0..100 at both ends: 130 becomes 100 and -5 becomes 0.
		// damageIncForNearFriendsPerc gets only the lower bound.
		if (damageDecForNearEnemysPerc < 0)
			damageDecForNearEnemysPerc = 0;

		if (damageDecForNearEnemysPerc > 100)
			damageDecForNearEnemysPerc = 100;


		if (damageIncForNearFriendsPerc < 0)
			damageIncForNearFriendsPerc = 0;

		if (atackValue < 0)
			atackValue = 0;

		// The floor here is 1, not 0, so after fix defenseValue is always at least 1, unlike the
		// other stats.
		if (defenseValue < 1)
			defenseValue = 1;
		
		if (kritChancePerc3P < 0)
			kritChancePerc3P = 0;
		if (dodgeChancePerc3P < 0)
			dodgeChancePerc3P = 0;
		if (blockChancePerc3P < 0)
			blockChancePerc3P = 0;
		
		return this;
	}

}
