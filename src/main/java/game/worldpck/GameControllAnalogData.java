package game.worldpck;

import com.welvoto.fow.game1.gamemath.MathGame;

import game.drawables.DrawOrderList;
import game.hero.Strategist;
import game.map.Enemy;
import game.map.EnemysMapListener;
import game.otherheroes.HeroOnMap;

/**
 * Key and joystick control of the hero (every control type but 4). Held directions are kept by
 * their MathGame 8D index, the closest enemy within auto-attack reach is found while the enemies
 * are iterated, and a hero chosen for attack is followed until it is in weapon range.
 */
public class GameControllAnalogData implements EnemysMapListener {

	public boolean[] playerActiveMoves = new boolean[8];
	public int playerActiveMoveDirectResult = MathGame.DIRECTION_8D_NONE;

	public int closestEnemyForAtack = -1;
	private long closestEnemyForAtackSqrDist = 0;

	/**
	 * Hero id to attack, or -1. The object is refilled by processStrategOnMap every frame; once
	 * bound, a hero that is no longer reported drops the id.
	 */
	public int activeForAtackPlayerId = -1;
	public HeroOnMap activeForAtackPlayerObj = null;
	private boolean activeForAtackPlayerWasSeen = false;

	public boolean checkMoveToNextMap = true;

	public long lastActivateOtherPlayers = 0;
	public long lastCheckPartyJoinTime = 0;

	public GameControllAnalogData() {
	}


	public void beginFunctionate() {
		activeForAtackPlayerObj = null;
		closestEnemyForAtack = -1;
	}


	public void finishFunctionate(DrawOrderList drawOrderList) {
		if(activeForAtackPlayerId >= 0 && activeForAtackPlayerObj == null && activeForAtackPlayerWasSeen) {
			disableAtackToPlayer();
		}

		GameSelectionStructure target = new GameSelectionStructure();
		if(activeForAtackPlayerObj != null) {
			target.selectedOtherStrategId = activeForAtackPlayerId;
			target.selectedOtherStrategObj = activeForAtackPlayerObj;
		}
		else if(closestEnemyForAtack >= 0) {
			target.selectedEnemyInd = closestEnemyForAtack;
		}
		if(!target.isClean()) {
			GameSimpleObjectHighlight gameSimpleObjectHighlight = Game.createHighlightObjectForSelection(target, true, true);
			if(gameSimpleObjectHighlight != null) {
				drawOrderList.addAndSortFromEnd(gameSimpleObjectHighlight);
			}
		}
	}


	/**
	 * Keeps the nearest fightable enemy within the hero's auto-attack distance (straight line, as
	 * the first test of Game.isTargetInWeaponRange).
	 */
	@Override
	public void processEnemy(int ind, Enemy enemy) {
		if(!enemy.fightable) return;
		long sqrDist = MathGame.sqrDistance(Strategist.instance.cx, Strategist.instance.cy, enemy.cx, enemy.cy);
		long reach = Strategist.instance.autoAtackDistanceCached;
		if(sqrDist <= reach * reach && (closestEnemyForAtack < 0 || sqrDist < closestEnemyForAtackSqrDist)) {
			closestEnemyForAtack = ind;
			closestEnemyForAtackSqrDist = sqrDist;
		}
	}


	public void processStrategOnMap(HeroOnMap heroOnMap) {
		if(activeForAtackPlayerId >= 0 && heroOnMap.id == activeForAtackPlayerId) {
			activeForAtackPlayerObj = heroOnMap;
			activeForAtackPlayerWasSeen = true;
		}
	}


	/**
	 * Sums the vectors of the held directions, so opposite keys cancel and two neighbouring keys
	 * give the diagonal. Nothing held gives DIRECTION_8D_NONE.
	 */
	public void initMoveDirectionResult() {
		int vx = 0;
		int vy = 0;
		for(int i = 0; i < playerActiveMoves.length; i++) {
			if(playerActiveMoves[i]) {
				vx += MathGame.direction8DToVect[i][0];
				vy += MathGame.direction8DToVect[i][1];
			}
		}
		playerActiveMoveDirectResult = MathGame.fromVectorToDirection8D(vx, vy);
	}


	public void disableControll() {
		for(int i = 0; i < playerActiveMoves.length; i++) {
			playerActiveMoves[i] = false;
		}
	}

	public void activateAtackToPlayer(int playerId) {
		disableControll();
		activeForAtackPlayerId = playerId;
		activeForAtackPlayerObj = null;
		activeForAtackPlayerWasSeen = false;
	}

	public void disableAtackToPlayer() {
		activeForAtackPlayerId = -1;
		activeForAtackPlayerObj = null;
		activeForAtackPlayerWasSeen = false;
	}
}
