package game.worldpck;

import core.Mystery;

import game.commons.Com;
import game.commons.GameCommons;
import game.commons.GameEffects;
import game.commons.SoundManager;
import game.hero.Strategist;
import game.map.TileMap;
import game.map.Town;
import game.menu.MenuGameCustom;
import game.menu.MenuManager;
import game.menu.MenuSupport;
import game.quests.QuestStrateg;
import game.quests.QuestsOnMap;

import com.welvoto.framework.sound.Sound;

/**
 * What happens when the hero reaches or taps a map object ("town"). Every used object is reported
 * to the server in the next world poll (GlobalMapTh.addUsedTown, request 1400000 flag 2); the
 * server answers there with what follows (loot, portal move, race timing).
 */
public class GameMapObjectsController {

	public static final GameMapObjectsController instance = new GameMapObjectsController();

	/**
	 * Set when the server refused a quest hand-in (4140004) during a quester visit, so the visit
	 * stops before the quests list and the quester's list is fetched again next time.
	 */
	private static boolean mapObjectsOrderBroken = false;

	private GameMapObjectsController() {
	}

	/**
	 * Returns true when an interaction was started (the caller then stops the hero's control).
	 * With silent the object's sounds are not played.
	 */
	public boolean analisMapObject(int townInd, boolean silent) {
		TileMap map = Com.currentGameMap;
		Town town = map.towns[townInd];
		if (!town.isActivateable(map)) {
			return false;
		}
		// crossWithTown does not offer the same object again for 10 s while the hero stays in it
		town.activedAtTime = Mystery.currentTimeMillis;

		switch (town.type) {
			case Town.TYPE_SIGN:
				useTown(townInd, silent ? null : town.getSoundActivation());
				MenuGameCustom.instantiateOtherMenuList().showOKMenuWithBackMenu(-1, town.Name);
				return true;

			case Town.TYPE_CHEST:
				if (!QuestStrateg.instance.containsNeedChest(town.typeIdName, map.nameId)) {
					GameCommons.instance.showFloatText("Сундук заперт", 3000);
					return false;
				}
				town.state = 1;
				QuestStrateg.instance.tryAddChestUse(map.nameId, (short) townInd, town.typeIdName);
				GameCommons.instance.redrawMapBuffer();
				useTown(townInd, silent ? null : town.getSoundActivation());
				return true;

			case Town.TYPE_ITEMS_SELLER:
				useTown(townInd, silent ? null : town.getSoundActivation());
				showTownMenu(townInd, 190);
				return true;

			case Town.TYPE_PET_SELLER:
				useTown(townInd, silent ? null : town.getSoundActivation());
				return true;

			case Town.TYPE_MAP_PORTAL:
			case Town.TYPE_POINT_PORTAL:
				useTown(townInd, silent ? null : town.getSoundExit());
				return true;

			case Town.TYPE_DECOR_CREATOR:
				if (!QuestStrateg.instance.containsNeedDecorator(town.typeIdName, map.nameId)) {
					GameCommons.instance.showFloatText("Здесь пока нечего делать", 3000);
					return false;
				}
				// the same as a party member's use (HeroEventPartyUseTowns) plus the battle map copy
				town.state = 1;
				QuestStrateg.instance.tryAddDecoratorUse(map.nameId, (short) townInd, town.typeIdName);
				int[][] creatingDecs = ((Town.AddingDecorCreator) town.additional).creatingDecs;
				map.addDecors(creatingDecs, true);
				Com.currentBattleMap.addDecors(creatingDecs, false);
				useTown(townInd, silent ? null : town.getSoundActivation());
				return true;

			case Town.TYPE_HEAT_START:
				useTown(townInd, silent ? null : town.getSoundActivation());
				GameCommons.instance.showFloatText("Старт!", 3000);
				return true;

			case Town.TYPE_HEAT_FINISH:
				useTown(townInd, silent ? null : town.getSoundActivation());
				GameCommons.instance.showFloatText("Финиш!", 3000);
				return true;

			case Town.TYPE_QUESTER:
				return useQuester(map, townInd, town, silent);
		}
		return false;
	}

	/**
	 * Counts the visit for quests that need this quester, hands in what is done here, then opens
	 * the quester's list (menu 196) when nothing else was shown.
	 */
	private boolean useQuester(TileMap map, int townInd, Town town, boolean silent) {
		QuestsOnMap quester = map.questers[town.typeInd];
		useTown(townInd, silent ? null : quester.soundActivation);
		QuestStrateg.instance.tryAddQuesterUse(map.nameId, (short) townInd, town.typeIdName);

		mapObjectsOrderBroken = false;
		String[] res;
		try {
			res = QuestStrateg.instance.checkGetnQuestsForDone(map, quester, Strategist.instance, false);
		} catch (Exception e) {
			e.printStackTrace();
			res = new String[] { QuestStrateg.QUESTS_CHECK_RESULT_SUCCESS_ERROR, "Ошибка при попытке сдать квест" };
		}
		if (mapObjectsOrderBroken) {
			mapObjectsOrderBroken = false;
			quester.availableQuestsByServer = null;
			Com.onQuestsChanged(true);
		}

		String result = res[0];
		if (result == QuestStrateg.QUESTS_CHECK_RESULT_SUCCESS || result == QuestStrateg.QUESTS_CHECK_RESULT_CANT_GIVE_REWARD) {
			MenuSupport.instance.curActiveTownInd = townInd;
			MenuGameCustom.instantiateOtherMenuList().showOKMenu(185, res[1]);
		} else if (result == QuestStrateg.QUESTS_CHECK_RESULT_SUCCESS_FLOAT || result == QuestStrateg.QUESTS_CHECK_RESULT_SUCCESS_ERROR) {
			GameCommons.instance.showFloatText(res[1]);
		} else {
			showTownMenu(townInd, 196);
		}
		return true;
	}

	private void useTown(int townInd, Sound sound) {
		GlobalMapTh.gmTh.addUsedTown((short) townInd);
		if (sound != null) {
			SoundManager.instance.play(SoundManager.instance.soundPoolEffects, sound, null, true, false);
		}
	}

	/**
	 * Menus 190 (item seller) and 196 (quester) read the object from MenuSupport.curActiveTownInd.
	 */
	private void showTownMenu(int townInd, int menuId) {
		MenuSupport.instance.curActiveTownInd = townInd;
		GameCommons.instance.isFromGameMenu = true;
		MenuManager.instance.showMenu(menuId);
	}

	public static void brokeMapObjectsOrder() {
		mapObjectsOrderBroken = true;
	}

	/**
	 * An object beaten in battle (battle enemy type 3) turns to its ruin state.
	 */
	public static void destroyMapObject(int ind) {
		Town town = Com.currentGameMap.towns[ind];
		town.state = 1;
		GameEffects.instance.startExplode(town.dx, town.dy);
		GameCommons.instance.redrawMapBuffer();
	}
}
