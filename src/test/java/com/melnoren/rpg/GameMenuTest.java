/*
 * Drives a logged-in game through taps at window pixels and checks the menu state held by
 * MenuManager's singleton, waiting each time with AppHost.pumpUntil, since menus open and close
 * only while the game is pumped.
 */
package com.melnoren.rpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import game.menu.MenuManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(GameRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class GameMenuTest {

	/** The soft button opens the main menu (0); a tap on the hero's name shows his stats (72). */
	@Test
	public void softButtonOpensMainMenuAndNameShowsStats() throws Exception {
		AppHost host = new AppHost();
		host.startLoggedIn();
		host.step("tap 400 452");
		assertTrue(host.pumpUntil(() -> MenuManager.instance.isMenuVisible() && MenuManager.instance.getCurMenuList().getCurMenuId() == 0, 3000));
		// The tap on the right of the bottom bar closes the main menu, so the name tap below
		// starts from the map.
		host.step("tap 596 452");
		assertTrue(host.pumpUntil(() -> !MenuManager.instance.isMenuVisible(), 3000));

		host.step("tap 40 22");
		assertTrue(host.pumpUntil(() -> MenuManager.instance.isMenuVisible(), 3000));
		assertEquals(72, MenuManager.instance.getCurMenuList().getCurMenuId());
		// The same soft-button tap that opened the main menu closes the stats menu here.
		host.step("tap 400 452");
		assertTrue(host.pumpUntil(() -> !MenuManager.instance.isMenuVisible(), 3000));
		assertFalse(MenuManager.instance.isMenuVisible());
	}
}
