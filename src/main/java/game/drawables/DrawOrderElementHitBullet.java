/*
 * Draws the auto-attack projectiles exchanged between another hero and the enemy it fights, at a
 * given moment within one attack cycle. In the cycle, the hero's shot comes first and lasts
 * useStartBulletTime plus timeOfBulletFlight; the enemy's shot follows for its own span of the
 * same kind. draw looks up both fighters, and drawAnimateBushes chooses which bullet, if any, to
 * render. Instances come from the shared pool and are filled by getInstance.
 */
package game.drawables;

import core.gprenderer.GPCanvas;

import game.battlepck.Battle;
import game.battlepck.BattleAbilityType;
import game.commons.Com;
import game.map.Enemy;
import game.mobs.MobUnitsHelper;
import game.otherheroes.HeroOnMap;
import game.otherheroes.HeroesOnMapManager;

public class DrawOrderElementHitBullet extends DrawOrderElement {

	private static final DrawOrderElementFactory factory = new DrawOrderElementFactory(new DrawOrderElementHitBullet(-1, -1, -1, -1, -1, -1));
	public int heroInd;
	public int enemyInd;
	public int time;

	private DrawOrderElementHitBullet(int rxGp, int ryGp, int sortInd, int heroInd, int enemyInd, int time) {
		super(rxGp, ryGp, sortInd);
		this.heroInd = heroInd;
		this.enemyInd = enemyInd;
		this.time = time;
	}

	@Override
	public void draw(GPCanvas g) {
		// Nothing is drawn unless the hero list's forMapInd matches the current map's serverIndex.
		if (HeroesOnMapManager.instance.forMapInd == Com.currentGameMap.serverIndex) {
			HeroOnMap hero = (HeroOnMap) HeroesOnMapManager.instance.heroes.elementAt(heroInd);
			if (hero != null && enemyInd >= 0 && enemyInd < Com.enemysMap.Enemys.length) {
				Enemy enemy = Com.enemysMap.Enemys[enemyInd];
				drawAnimateBushes(g, hero, hero.cx, hero.cy, time, enemy);
			}
		}
	}
	
	private void drawAnimateBushes(GPCanvas g, HeroOnMap hero, int posX, int posY, final int time, Enemy enemy) {
		// An enemy without an auto-attack ability gets a zero-length phase, so only the hero's
		// shot is ever shown.
		int enemyHitTime = enemy.autoAtackAbility == null ? 0 : 
			(enemy.autoAtackAbility.useStartBulletTime + enemy.autoAtackAbility.timeOfBulletFlight)
			;
		int strategHitTime =	hero.autoAtackAbility.useStartBulletTime + hero.autoAtackAbility.timeOfBulletFlight ;
		
		{
			// Example: a hero with useStartBulletTime 200 and timeOfBulletFlight 300 has
			// strategHitTime 500. At time 350 the hero's bullet is 150 into its flight, and before
			// time 200 nothing is drawn.
			if (time < strategHitTime) {
				BattleAbilityType autoAtackAbility = hero.autoAtackAbility;
				if (time >= autoAtackAbility.useStartBulletTime) {
					Battle.drawBullet(	g, time - autoAtackAbility.useStartBulletTime, 
							autoAtackAbility.bulletInd, 
							autoAtackAbility.bulletExplosionInd, 
							autoAtackAbility.bulletBaseX , 
							autoAtackAbility.bulletBaseY, 
							autoAtackAbility.timeOfBulletFlight,

							posX, posY,
							MobUnitsHelper.getUnitInfoVerticalOffset(1, -1, -1, hero.strategGraphic),
							hero.watchDirection, 

							
							enemy.cx, enemy.cy,
							MobUnitsHelper.getUnitInfoVerticalOffset(0, enemy.BodyInd, enemy.HeadInd, null)
							);
				}
			} else {
				// Time is rebased to the start of the enemy phase, so with strategHitTime 500,
				// time 620 gives t 120. Times past both phases draw nothing.
				int t = time - strategHitTime;
				if (t < enemyHitTime) {
					if (enemy.autoAtackAbility != null) {
						BattleAbilityType autoAtackAbility = enemy.autoAtackAbility;
						if (t >= autoAtackAbility.useStartBulletTime) {
							Battle.drawBullet(	g, t - autoAtackAbility.useStartBulletTime, 
									autoAtackAbility.bulletInd, 
									autoAtackAbility.bulletExplosionInd, 
									autoAtackAbility.bulletBaseX, 
									autoAtackAbility.bulletBaseY, 
									autoAtackAbility.timeOfBulletFlight,

									enemy.cx, enemy.cy,
									MobUnitsHelper.getUnitInfoVerticalOffset(0, enemy.BodyInd, enemy.HeadInd, null),
									enemy.direction, 

									posX, posY,
									MobUnitsHelper.getUnitInfoVerticalOffset(1, -1, -1, hero.strategGraphic)
									);
						}
					}
				}
			}
		}
	}

	@Override
	public DrawOrderElement newInstance() {
		return new DrawOrderElementHitBullet(-1, -1, -1, -1, -1, -1);
	}

	@Override
	public void returnInstance() {
		factory.returnInstance(this);
	}

	public static DrawOrderElementHitBullet getInstance(int rxGp, int ryGp, int sortInd, int heroInd, int enemyInd, int time) {
		DrawOrderElementHitBullet res = (DrawOrderElementHitBullet)factory.getInstance();
		res.rxGp = rxGp;
		res.ryGp = ryGp;
		res.sortInd = sortInd;
		res.heroInd = heroInd;
		res.enemyInd = enemyInd;
		res.time = time;
		return res;
	}
}
