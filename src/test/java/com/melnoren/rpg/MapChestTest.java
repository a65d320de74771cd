package com.melnoren.rpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.commons.Com;
import game.hero.Strategist;
import game.menu.MenuList;
import game.menu.MenuManager;
import game.quests.QuestStrateg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The sign on the way shows its name. The chest: locked while no quest needs it; opened for the quest, the server gives its loot in the world poll. */
@RunWith(GameRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class MapChestTest {

	@Test
	public void chestLockedThenOpenedForTheQuest() throws Exception {
		AppHost host = new AppHost();
		host.startLoggedIn();
		int items = Strategist.instance.items.size();
		host.walkToTile(12, 8); // the sign on the way: its name in an OK box
		assertTrue(host.pumpUntil(() -> MenuManager.instance.isMenuVisible()
				&& MenuManager.instance.getCurMenuList().getCurMenuId() == MenuList.MENU_ID_INNER_INFO_OK, 3000));
		AppHost.shot(host.activity().getWindow().getDecorView(), "test_sign");
		host.tapMenu(400, 452);
		assertTrue(host.pumpUntil(() -> !MenuManager.instance.isMenuVisible(), 3000));
		host.walkToTile(13, 7);
		host.walkToTile(15, 6);
		host.walkToTile(15, 4);
		host.pump(1000);
		assertEquals(0, Com.currentGameMap.towns[1].state);

		host.walkToTile(19, 5); // the quest giver: take "The Old Chest"
		host.tapMenu(400, 271);
		host.tapMenu(200, 452);
		assertTrue(host.pumpUntil(() -> QuestStrateg.instance.quests.size() == 1, 5000));
		host.tapMenu(600, 452); // back out of the quest list
		host.walkToTile(16, 6); // not a tap under the HUD's left mounts, which show while the camera stays still
		host.walkToTile(15, 4);
		assertTrue(host.pumpUntil(() -> Strategist.instance.items.size() == items + 1 && Strategist.instance.GP_Money == 125, 5000));
		assertEquals(1, Com.currentGameMap.towns[1].state);
		AppHost.shot(host.activity().getWindow().getDecorView(), "test_chest_opened");
	}
}
