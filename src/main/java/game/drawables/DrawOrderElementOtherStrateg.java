/*
 * Draws another player's hero, or that hero's pet, looked up by index in the HeroesOnMapManager
 * hero list, and builds the matching projectile item during fights. draw first checks that the
 * list belongs to the current map. It then draws either the pet, or the hero with its attack pose
 * timed to a repeating fight cycle, plus a swords icon, name and clan, and a message bubble or
 * level badge. createAniBush computes the same cycle time, so a DrawOrderElementHitBullet made
 * from it stays in step with the attack pose. Instances are pooled through the shared factory.
 */
package game.drawables;

import com.welvoto.fow.game1.gamemath.gamepoints.GPHelper;

import core.Mystery;
import core.gprenderer.GPCanvas;

import game.commons.Com;
import game.commons.GamePlayConstants;
import game.commons.ImagesGlobal;
import game.map.Enemy;
import game.mobs.MobUnitsHelper;
import game.otherheroes.HeroOnMap;
import game.otherheroes.HeroesOnMapManager;

import legacy.StrategAnimGroup;

public class DrawOrderElementOtherStrateg extends DrawOrderElement {
	
	private static final DrawOrderElementFactory factory = new DrawOrderElementFactory(new DrawOrderElementOtherStrateg(-1, -1, -1, -1));
	
	/**
	 * Set by getInstance: true draws the hero's pet, false draws the hero.
	 */
	private boolean pet;
	public int ind;
	
	private DrawOrderElementOtherStrateg(int rxGp, int ryGp, int sortInd, int ind) {
		super(rxGp, ryGp, sortInd);
		this.ind = ind;
	}

	@Override
	public void draw(GPCanvas g) {
		if (HeroesOnMapManager.instance.forMapInd == Com.currentGameMap.serverIndex) {
			HeroOnMap hero = (HeroOnMap) HeroesOnMapManager.instance.heroes.elementAt(ind);
			if (hero != null) {
				if (pet) {
					if (hero.isPetAvailable()) {
						int petB = hero.petB;
						int petH = hero.petH;
						int petX = hero.petUnit.cx;
						int petY = hero.petUnit.cy;
						int petDir = hero.petDirection;
						
						Com.currentGameMap.lightingApplyToObjectInCoordinate(g, petX, petY);
						// While walking, the pet draw passes Com.petOffBody as the first offset
						// argument; in other states it passes Com.petOffHead as the second.
						if (hero.animationState == StrategAnimGroup.ANIMATION_STATE_WALK) {
							MobUnitsHelper.draw(g, petX, petY, petB, petH, petDir, Com.petOffBody, 0);
						} else {
							MobUnitsHelper.draw(g, petX, petY, petB, petH, petDir, 0, Com.petOffHead);
						}
						g.setBlendColor(-1);
					}
				} else {
					final int posX = hero.cx;
					final int posY = hero.cy;
	
					Com.currentGameMap.lightingApplyToObjectInCoordinate(g, posX, posY);
	
					// The flag bit with value 4 draws an extra centred sprite before the hero. The
					// bit with value 2 is passed to every strategGraphic.draw call below.
					if ((hero.addHighlighFlags & 4) != 0) {
						ImagesGlobal.addingAnimSprites[14].drawCenter(g, posX, posY, 0);
					}
	
					if (hero.swords != HeroOnMap.SWORDS_STATE_NONE && hero.fightingWithMobInd >= 0
							&& hero.fightingWithMobInd < Com.enemysMap.Enemys.length) {
						Enemy enemy = Com.enemysMap.Enemys[hero.fightingWithMobInd];
	
						int enemyHitTime = enemy.autoAtackAbility == null ? 0
								: (enemy.autoAtackAbility.useStartBulletTime + enemy.autoAtackAbility.timeOfBulletFlight);
						int strategHitTime = hero.autoAtackAbility.useStartBulletTime + hero.autoAtackAbility.timeOfBulletFlight;
	
						// The cycle length is twice the sum of both phases. Example:
						// strategHitTime 500 and enemyHitTime 400 give a period of 1800, so 2000
						// elapsed since visibleSinceTime yields time 200.
						int time = (int) (((Mystery.currentTimeMillis - hero.visibleSinceTime) % ((enemyHitTime + strategHitTime) * 2)));
						if (enemy.Enable) {
							// The attack pose is shown only during the hero's shot phase and while
							// time is below animationTime. Otherwise the hero's own animationState
							// is drawn, exactly as for a disabled enemy or when there is no fight.
							if (time < strategHitTime && time < hero.animationTime) {
								hero.strategGraphic.draw(g, posX, posY, 
										hero.watchDirection, StrategAnimGroup.ANIMATION_STATE_ATACK, time, false,
										(hero.addHighlighFlags & 2) != 0);
							} else {
								hero.strategGraphic.draw(g, posX, posY, 
										hero.watchDirection, hero.animationState,
										hero.animationTime, true,
										(hero.addHighlighFlags & 2) != 0);
							}
						} else {
							hero.strategGraphic.draw(g, posX, posY, 
									hero.watchDirection, hero.animationState,
									hero.animationTime, true,
									(hero.addHighlighFlags & 2) != 0);
						}
						
					} else {
						hero.strategGraphic.draw(g, posX, posY, 
								hero.watchDirection, hero.animationState,
								hero.animationTime, true,
								(hero.addHighlighFlags & 2) != 0);
					}
	
					int vertOff = MobUnitsHelper.getUnitInfoVerticalOffset(1, -1, -1, hero.strategGraphic);
	
					// In long stay with level drawing on, the swords icon moves right 4 points;
					// the level badge below moves left 6 points whenever swords are shown. Sprite
					// 25 marks the open state and sprite 24 every other non-none state.
					if (hero.swords != HeroOnMap.SWORDS_STATE_NONE) {
						int addXX = 0;
						if (Com.cameraWorld.isActiveLongStay() && GamePlayConstants.drawLevelAndPowerAboveMobs) {
							addXX = GPHelper.ptsToGp(4);
						}
						if (hero.swords == HeroOnMap.SWORDS_STATE_OPEN) {
							ImagesGlobal.addingAnimSprites[25].drawHCenterBottom(g, GPHelper.ptsToGp(3) + posX + addXX,
									posY + vertOff - GPHelper.ptsToGp(7) - GPHelper.ptsToGp(2) + GPHelper.ptsToGp(11), 0);
						} else {
							ImagesGlobal.addingAnimSprites[24].drawHCenterBottom(g, GPHelper.ptsToGp(3) + posX + addXX,
									posY + vertOff - GPHelper.ptsToGp(7) - GPHelper.ptsToGp(2) + GPHelper.ptsToGp(11), 0);
						}
					}
	
					// Name, clan, bubble and level appear only while the camera reports long stay;
					// otherwise a hero with a head message gets only a small marker sprite.
					if (Com.cameraWorld.isActiveLongStay()) {
						String name = hero.name;
						String clan = hero.clan;
						// A name longer than 8 characters keeps its first 8 before being centred
						// on posX.
						if (name.length() > 8) {
							name = name.substring(0, 8);
						}
						int xxx = posX - Com.fontSmall.getTextWidthGp(name) / 2;
	
						Com.fontSmall.writeText(g, name, xxx, posY + GPHelper.ptsToGp(2));
						if (!(clan == null || clan.equals(""))) {
							// The clan text is placed so it ends exactly where the name starts.
							Com.fontClan.writeText(g, clan, xxx - Com.fontClan.getTextWidthGp(clan), posY + GPHelper.ptsToGp(2));
						}
						if (hero.headMessage != null) {
							ImagesGlobal.addingAnimSprites[5].drawHCenterBottom(g, posX, posY + vertOff + GPHelper.ptsToGp(2), 0);
							final int h = hero.headMessage.headText.getMaxHeightGp(Com.fontSmall);
							// The message text goes into a box 124 points wide and 18 points tall,
							// starting 1 point below the bubble sprite's top and centred
							// vertically by (18 points minus the text height) / 2.
							hero.headMessage.headText.draw(g,
									posX - GPHelper.ptsToGp(63), posY + vertOff + GPHelper.ptsToGp(2)
											- ImagesGlobal.addingAnimSprites[5].rhGp + GPHelper.ptsToGp(1)
											+ (GPHelper.ptsToGp(18) - h) / 2, GPHelper.ptsToGp(124), GPHelper.ptsToGp(18), 0, 0, Com.fontSmall);
	
						} else if (hero.level > 0 && GamePlayConstants.drawLevelAndPowerAboveMobs) {
							int addXX = 0;
							if (hero.swords != HeroOnMap.SWORDS_STATE_NONE) {
								addXX = -GPHelper.ptsToGp(6);
							}
	
							ImagesGlobal.addingAnimSprites[10].draw(g, posX - GPHelper.ptsToGp(12) + addXX,
									posY + vertOff - GPHelper.ptsToGp(19) + GPHelper.ptsToGp(4), 0);
							Com.fontSmall.writeText(g, String.valueOf(hero.level), posX
									- Com.fontSmall.getTextWidthGp(Integer.toString(hero.level)) / 2
									+ addXX, posY + vertOff - GPHelper.ptsToGp(19) + GPHelper.ptsToGp(4));
	
						}
					} else {
						if (hero.headMessage != null) {
							ImagesGlobal.addingAnimSprites[4].drawHCenterBottom(g, GPHelper.ptsToGp(3) + posX, posY + vertOff
									- GPHelper.ptsToGp(7) - GPHelper.ptsToGp(2) + GPHelper.ptsToGp(11), 0);
						}
					}
					g.setBlendColor(-1);
				}
			}
		}
	}
	
	/**
	 * Returns null unless the list is for this map, the hero exists, it is in a fight with a valid
	 * enemy index, and that enemy is Enable. The bullet takes this item's position, sortInd 32767
	 * and the same cycle time that draw uses.
	 */
	public DrawOrderElementHitBullet createAniBush() {
		DrawOrderElementHitBullet bullet = null;
		if (HeroesOnMapManager.instance.forMapInd == Com.currentGameMap.serverIndex) {
			HeroOnMap hero = (HeroOnMap) HeroesOnMapManager.instance.heroes.elementAt(ind);
			if (hero != null && (hero.swords != HeroOnMap.SWORDS_STATE_NONE) && (hero.fightingWithMobInd >= 0
					&& hero.fightingWithMobInd < Com.enemysMap.Enemys.length)) {
				Enemy enemy = Com.enemysMap.Enemys[hero.fightingWithMobInd];
				int i = (enemy.autoAtackAbility == null) ? 0 
					: ((enemy.autoAtackAbility.useStartBulletTime + enemy.autoAtackAbility.timeOfBulletFlight));
				int strategHitTime = (hero.autoAtackAbility.useStartBulletTime + hero.autoAtackAbility.timeOfBulletFlight);
				
				int time = (int) (((Mystery.currentTimeMillis - hero.visibleSinceTime) % ((i + strategHitTime) * 2)));
				if (enemy.Enable) {
					bullet = DrawOrderElementHitBullet.getInstance(
							rxGp, ryGp, 
							32767, ind, hero.fightingWithMobInd, time
							);
				}
			}
		}
		return bullet;
	}

	@Override
	public DrawOrderElement newInstance() {
		return new DrawOrderElementOtherStrateg(-1, -1, -1, -1);
	}

	@Override
	public void returnInstance() {
		factory.returnInstance(this);
	}

	/**
	 * The same ind is used whether pet selects the hero or its pet.
	 */
	public static DrawOrderElementOtherStrateg getInstance(int rxGp, int ryGp, int sortInd, int ind, boolean pet) {
		DrawOrderElementOtherStrateg res = (DrawOrderElementOtherStrateg)factory.getInstance();
		res.rxGp = rxGp;
		res.ryGp = ryGp;
		res.sortInd = sortInd;
		res.ind = ind;
		res.pet = pet;
		return res;
	}
}
