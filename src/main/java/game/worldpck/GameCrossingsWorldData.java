/*
 * Holds what the hero currently overlaps on the world map: a town, a map move direction, heroes
 * for join, party or quest, and an enemy; -1 or null means none.
 */
package game.worldpck;

import game.map.Enemy;
import game.otherheroes.HeroOnMap;

public class GameCrossingsWorldData {

	public int crossWithTownInd = -1;
	public int nextMapMoveDirect = -1;

	public HeroOnMap crossWithStrategForJoin = null;
	public HeroOnMap crossWithStrategFromParty = null;
	public HeroOnMap crossWithStrategForQuest = null;
	public Enemy crossWithEnemy = null;
	public int crossWithEnemyInd = -1;

	public GameCrossingsWorldData() {
	}

}
