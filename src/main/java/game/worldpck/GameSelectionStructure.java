/*
 * Describes a world map selection by kind: own hero, another hero with its cached object, an enemy
 * index, a town index or a map move cell. -1, null or false marks each unused kind, and reset
 * restores all of them.
 */
package game.worldpck;

import game.otherheroes.HeroOnMap;

public class GameSelectionStructure {

	public boolean selectStrateg = false;
	public int selectedOtherStrategId = -1;
	public HeroOnMap selectedOtherStrategObj = null;
	public int selectedEnemyInd = -1;
	public int selectedTown = -1;

	public int selectedMapMove  = -1;
	public int selectedMapMoveX = -1;
	public int selectedMapMoveY = -1;

	public GameSelectionStructure() {
	}


	public void reset() {
		selectStrateg = false;
		selectedOtherStrategId = -1;
		selectedOtherStrategObj = null;

		selectedEnemyInd = -1;

		selectedTown = -1;

		selectedMapMove = -1;
		selectedMapMoveX = -1;
		selectedMapMoveY = -1;
	}

	/**
	 * Clears the cached hero; if nothing refills it before onEndFunctionate, the hero id is
	 * dropped as well.
	 */
	public void onBeginFunctionate() {
		selectedOtherStrategObj = null;
	}

	public void onEndFunctionate() {
		if(selectedOtherStrategObj == null) {
			selectedOtherStrategId = -1;
		}
	}

	/**
	 * selectStrateg is not checked, so a selection of only that flag counts as clean.
	 */
	public boolean isClean() {
		return selectedOtherStrategId == -1
			&& selectedEnemyInd  == -1
			&& selectedTown      == -1
			&& selectedMapMove   == -1;
	}

}
