/*
 * Tracks the player hero's click-to-move state: the pending selection, the target being walked to,
 * and the path follower that moves the hero. activateControll turns a tap plus the current
 * selection into a target (town, enemy, another hero, map move cell or bare ground point) and asks
 * buildPath for a route. processEnemy and processStrategOnMap receive moving objects and rebuild
 * the route when the followed target changes cell. beginFunctionate and finishFunctionate bracket
 * those reports: cached hero objects are cleared first, and a hero target that was not reported
 * again is dropped before its highlight is queued.
 */
package game.worldpck;

import com.welvoto.fow.game1.ai.pathfinding.PathFolowerInterface;
import com.welvoto.fow.game1.ai.pathfinding.PathfindingFactory;
import com.welvoto.fow.game1.gamemath.MathGame;
import com.welvoto.fow.game1.gamemath.gamepoints.GPointI;

import game.battlepck.BattleManager;
import game.commons.Com;
import game.commons.GameCommons;
import game.commons.GamePlayConstants;
import game.commons.ImagesGlobal;
import game.commons.SoundManager;
import game.drawables.DrawOrderList;
import game.hero.Strategist;
import game.map.Enemy;
import game.map.EnemysMapListener;
import game.map.Tile;
import game.otherheroes.HeroOnMap;

import legacy.AnimSprite;

public class GameControllDirectData implements EnemysMapListener {

	/**
	 * Pending selection; activateControll consumes it and always sets it back to null.
	 */
	public GameSelectionStructure selections = null;

	/**
	 * Copy of the selection being walked to; null means the hero has no target.
	 */
	public GameSelectionStructure moveTarget = null;
	/**
	 * Target position when the path was last built, compared cell by cell to decide when a rebuild
	 * is needed.
	 */
	public int moveTargetLastMovingX = 0;
	public int moveTargetLastMovingY = 0;
	/**
	 * Passed negated as the third argument of Game.createHighlightObjectForSelection; true for
	 * join targets, false for attack targets.
	 */
	public boolean moveTargetPeacefull = false;
	/**
	 * Result of the last pathFolower.buildPath call.
	 */
	public boolean moveTargetIsAchivable = false;

	public long lastCheckPartyJoinTime = 0;

	/**
	 * Id of a hero to follow once it is next reported, for join or attack; -1 means none, and
	 * disableControll clears both.
	 */
	private int waitForJointToPlayerProcess = -1;
	private int waitForAtackToPlayerProcess = -1;


	/**
	 * Start and end of the last path request as {{fromX, fromY}, {toX, toY}}; empty until the
	 * first buildPath.
	 */
	public int[][] curPathFindingKeys = new int[0][];
	public PathFolowerInterface pathFolower = PathfindingFactory.createPathFolower();

	/**
	 * Last camera point seen; -1 makes the first call differ unless the hero reports -1.
	 */
	public int prevStrategCoordX = -1;
	public int prevStrategCoordY = -1;

	public GameControllDirectData() {
	}


	/**
	 * Starts a smooth camera move only when the hero's camera point changed since the last call,
	 * so a still hero does not restart the move each call.
	 */
	public void updateWorldCamera() {
		int tCX = Strategist.instance.getXForCamera();
		int tCY = Strategist.instance.getYForCamera();

		if(prevStrategCoordX != tCX || prevStrategCoordY != tCY ) {
			Com.cameraWorld.smoothMoveTo(new GPointI(tCX, tCY), true, 1);
		}

		prevStrategCoordX = tCX;
		prevStrategCoordY = tCY;
	}


	/**
	 * Cached hero objects are cleared here so that only heroes reported by processStrategOnMap
	 * before finishFunctionate are kept.
	 */
	public void beginFunctionate() {
		if(moveTarget != null) moveTarget.onBeginFunctionate();
		if(selections != null) selections.onBeginFunctionate();
	}


	public void finishFunctionate(DrawOrderList drawOrderList) {
		if(selections != null) selections.onEndFunctionate();
		// A hero target whose object was not refilled is treated as gone: its id is reset and
		// control disabled, which also nulls moveTarget so no highlight follows.
		if(moveTarget != null && moveTarget.selectedOtherStrategId >= 0 && moveTarget.selectedOtherStrategObj == null) {
			moveTarget.selectedOtherStrategId = -1;
			disableControll();
		}

		if(moveTarget != null){
			GameSimpleObjectHighlight gameSimpleObjectHighlight = Game.createHighlightObjectForSelection(moveTarget, true, !moveTargetPeacefull);
			if(gameSimpleObjectHighlight != null) {
				drawOrderList.addAndSortFromEnd(gameSimpleObjectHighlight);
			}
		}

		// Runs after the id check above, because onEndFunctionate would reset the id itself and
		// hide the lost target.
		if(moveTarget != null){
			moveTarget.onEndFunctionate();
		}
	}


	/**
	 * For the followed enemy, rebuilds the path when none exists and the target was reachable,
	 * otherwise only when MathGame.floor of a coordinate by the tile size differs from the stored
	 * one, so moves within one cell keep the current path.
	 */
	@Override
	public void processEnemy(int ind, Enemy enemy) {
		if(moveTarget != null && ind == moveTarget.selectedEnemyInd) {
			if(pathFolower.isMovePathAbsent() && moveTargetIsAchivable){
				buildPath(enemy.cx, enemy.cy);
				moveTargetLastMovingX = enemy.cx;
				moveTargetLastMovingY = enemy.cy;
			}
			else if(MathGame.floor(moveTargetLastMovingX, Tile.size.widthGp) != MathGame.floor(enemy.cx, Tile.size.widthGp)
					|| MathGame.floor(moveTargetLastMovingY, Tile.size.heightGp) != MathGame.floor(enemy.cy, Tile.size.heightGp)) {
				buildPath(enemy.cx, enemy.cy);
				moveTargetLastMovingX = enemy.cx;
				moveTargetLastMovingY = enemy.cy;
			}
		}
	}

	/**
	 * A pending join or attack wait is turned into a new target as soon as that hero is reported;
	 * join is peaceful, attack is not.
	 */
	public void processStrategOnMap(HeroOnMap heroOnMap) {
		// disableControll clears both waits, so each wait fires once and at most one of these two
		// branches runs per call.
		if(waitForJointToPlayerProcess >= 0 && heroOnMap.id == waitForJointToPlayerProcess){
			disableControll();
			moveTarget = new GameSelectionStructure();
			moveTarget.selectedOtherStrategObj = heroOnMap;
			moveTarget.selectedOtherStrategId = heroOnMap.id;
			moveTargetPeacefull = true;
			moveTargetLastMovingX = heroOnMap.cx;
			moveTargetLastMovingY = heroOnMap.cy;
			buildPath(moveTargetLastMovingX, moveTargetLastMovingY);
		}
		if(waitForAtackToPlayerProcess >= 0 && heroOnMap.id == waitForAtackToPlayerProcess){
			disableControll();
			moveTarget = new GameSelectionStructure();
			moveTarget.selectedOtherStrategObj = heroOnMap;
			moveTarget.selectedOtherStrategId = heroOnMap.id;
			moveTargetPeacefull = false;
			moveTargetLastMovingX = heroOnMap.cx;
			moveTargetLastMovingY = heroOnMap.cy;
			buildPath(moveTargetLastMovingX, moveTargetLastMovingY);
		}

		// Refills the cached hero object cleared by beginFunctionate, keeping the target alive
		// through finishFunctionate.
		if(selections != null && selections.selectedOtherStrategId == heroOnMap.id) {
			selections.selectedOtherStrategObj = heroOnMap;
		}
		if(moveTarget != null && moveTarget.selectedOtherStrategId == heroOnMap.id) {
			moveTarget.selectedOtherStrategObj = heroOnMap;
			// With no path, any change of the hero's position triggers a rebuild; with a path,
			// only a change of cell does.
			if(pathFolower.isMovePathAbsent() && (moveTargetLastMovingX != heroOnMap.cx
					|| moveTargetLastMovingY != heroOnMap.cy)) {
				buildPath(heroOnMap.cx, heroOnMap.cy);
				moveTargetLastMovingX = heroOnMap.cx;
				moveTargetLastMovingY = heroOnMap.cy;
			}
			else if(MathGame.floor(moveTargetLastMovingX, Tile.size.widthGp) != MathGame.floor(heroOnMap.cx, Tile.size.widthGp)
					|| MathGame.floor(moveTargetLastMovingY, Tile.size.heightGp) != MathGame.floor(heroOnMap.cy, Tile.size.heightGp)) {
				buildPath(heroOnMap.cx, heroOnMap.cy);
				moveTargetLastMovingX = heroOnMap.cx;
				moveTargetLastMovingY = heroOnMap.cy;
			}
		}
	}


	/**
	 * Stops walking, drops the target and cancels waits; selections is left untouched.
	 */
	public void disableControll() {
		pathFolower.disableMovePath();
		moveTarget = null;
		waitForJointToPlayerProcess = -1;
		waitForAtackToPlayerProcess = -1;
	}

	/**
	 * Keeps moveTarget, so a later enemy or hero report may build a new path.
	 */
	public void disablePathWalk() {
		pathFolower.disableMovePath();
	}

	public void activateAtackToPlayer(int playerId) {
		disableControll();
		waitForAtackToPlayerProcess = playerId;
	}

	public void activateJoinToPlayer(int playerId) {
		disableControll();
		waitForJointToPlayerProcess = playerId;
	}


	/**
	 * Plays the tap sound and resets control before deciding. A non-empty selection picks the
	 * destination in the order town, enemy, other hero, map move cell; otherwise the hero walks to
	 * the tapped point and a ground marker is spawned.
	 */
	public void activateControll(int toX, int toY) {
		SoundManager.instance.play(SoundManager.instance.soundPoolInterface, SoundManager.instance.soundWorldTap, null, true, false);
		disableControll();
		// isClean ignores selectStrateg, so a selection of only the player's own hero walks to the
		// tapped point.
		if(selections != null && !selections.isClean()) {
			moveTarget = new GameSelectionStructure();
			fillSelectionBySelection(moveTarget, selections);

			int x = toX;
			int y = toY;

			if(moveTarget.selectedTown >= 0) {
				x = Com.currentGameMap.towns[moveTarget.selectedTown].dx;
				y = Com.currentGameMap.towns[moveTarget.selectedTown].dy;
			}
			else if(moveTarget.selectedEnemyInd >= 0) {
				Enemy enemy = Com.enemysMap.Enemys[moveTarget.selectedEnemyInd];
				x = enemy.cx;
				y = enemy.cy;
				moveTargetLastMovingX = x;
				moveTargetLastMovingY = y;
			}
			else if(moveTarget.selectedOtherStrategId >= 0 && moveTarget.selectedOtherStrategObj != null) {
				try {
					if(moveTarget.selectedOtherStrategObj.swords == HeroOnMap.SWORDS_STATE_OPEN) {
						if(GamePlayConstants.battleJoinWithYesNo) {
							BattleManager.showBattleInfoByPlayer(moveTarget.selectedOtherStrategId);
						} else {
							activateJoinToPlayer(moveTarget.selectedOtherStrategId);
						}
					}
					else {
						Com.startOnPlayerClick(moveTarget.selectedOtherStrategId, 0);
					}
				} catch( Exception e ) {
					GameCommons.instance.showFloatText("Произошла ошибка!");
					e.printStackTrace();
				}

				moveTarget = null;
			}
			else if(moveTarget.selectedMapMove >= 0) {
				// Targets the centre of the cell: with a tile width of 64 and half-width 32,
				// column 3 gives 3 * 64 + 32 = 224.
				x = moveTarget.selectedMapMoveX * Tile.size.widthGp + Tile.sizeHalf.widthGp;
				y = moveTarget.selectedMapMoveY * Tile.size.heightGp + Tile.sizeHalf.heightGp;
			}
			
			if(moveTarget != null){
				buildPath(x, y);
			}
		}
		else {
			buildPath(toX, toY);
			AnimSprite groundSprite = ImagesGlobal.spriteMoveFriendly;
			int[] toPoint = pathFolower.getLastPoint();
			// Falls back to the tapped point when the follower returns no last point.
			if(toPoint == null) toPoint = new int[] {toX, toY};
			// The marker is centred on the path end by subtracting the sprite's half size, and its
			// y doubles as the sort index.
			GameCommons.instance.addGameSimpleObject(new GameSimpleObjectAnimate(toPoint[0] - groundSprite.swHalfGp, toPoint[1] - groundSprite.shHalfGp,
					toPoint[1] - groundSprite.shHalfGp, groundSprite));
		}
		
		selections = null;
	}

	/**
	 * Paths run from the hero's current centre and size over the map's pathfinding grid; the
	 * returned reachability is stored for processEnemy.
	 */
	public void buildPath(int toX, int toY) {
		moveTargetIsAchivable = pathFolower.buildPath(Com.currentGameMap.pathfindingGrid, Strategist.instance.cx, Strategist.instance.cy, toX, toY,
				Strategist.instance.cdW, Strategist.instance.cdH, Tile.size.widthGp, Tile.size.heightGp);
		curPathFindingKeys = new int[][] {
				{Strategist.instance.cx, Strategist.instance.cy},
				{toX, toY}
		};
	}


	/**
	 * Copies only the first set kind in the order town, map move, enemy, other hero, own hero;
	 * reset beforehand leaves every other kind unset.
	 */
	public void fillSelectionBySelection(GameSelectionStructure filleable, GameSelectionStructure filler) {
		filleable.reset();
		if(filler.selectedTown >= 0) {
			filleable.selectedTown = filler.selectedTown;
		}
		else if(filler.selectedMapMove >= 0) {
			filleable.selectedMapMove = filler.selectedMapMove;
			filleable.selectedMapMoveX = filler.selectedMapMoveX;
			filleable.selectedMapMoveY = filler.selectedMapMoveY;
		}
		else if(filler.selectedEnemyInd >= 0) {
			filleable.selectedEnemyInd = filler.selectedEnemyInd;
		}
		else if(filler.selectedOtherStrategId >= 0) {
			filleable.selectedOtherStrategId = filler.selectedOtherStrategId;
			filleable.selectedOtherStrategObj = filler.selectedOtherStrategObj;
		}
		else if(filler.selectStrateg) {
			filleable.selectStrateg = true;
		}
	}
}
