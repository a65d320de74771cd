package com.melnoren.rpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import game.map.Tile;
import game.menu.MenuManager;
import game.menu.MenuSupport;
import game.otherheroes.HeroOnMap;
import game.otherheroes.HeroesOnMapManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(GameRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class HeroCardTest {

	/** The poll shows the other heroes (one walks), and a tap on one opens his card (menu 63) with his clan and gear. */
	@Test
	public void otherHeroesWalkAndATapOpensTheirCard() throws Exception {
		AppHost host = new AppHost();
		host.startLoggedIn();
		assertTrue(host.pumpUntil(() -> hero("Kell") != null && hero("Tora") != null, 5000));
		int kellX = hero("Kell").cx, kellY = hero("Kell").cy;
		host.pump(1500);
		assertTrue("Kell walks", hero("Kell").cx != kellX || hero("Kell").cy != kellY);

		HeroOnMap tora = hero("Tora");
		host.tapGp(tora.cx, tora.cy - Tile.sizeHalf.heightGp / 2);
		assertTrue(host.pumpUntil(() -> MenuManager.instance.isMenuVisible() && MenuManager.instance.getCurMenuList().getCurMenuId() == 63, 5000));
		assertEquals("Tora", MenuSupport.instance.otherPlayerMenuPlayer.name);
		assertEquals("Rangers", MenuSupport.instance.otherPlayerMenuPlayer.inClanName);
		int worn = 0;
		for (Object it : MenuSupport.instance.otherPlayerMenuItemsCont) {
			if (it != null) {
				worn++;
			}
		}
		assertEquals(4, worn);
		assertNotEquals(-1, MenuSupport.instance.otherPlayerMenuPlayer.strategGraphic.itemsSprites[1]);
	}

	/** The hero of that name on the map; a miss is read again, as the game thread replaces the list and then refills it. */
	static HeroOnMap hero(String name) {
		for (int i = 0; i < 20; i++, java.util.concurrent.locks.LockSupport.parkNanos(2_000_000)) {
			for (Object h : HeroesOnMapManager.instance.heroes.toArray()) {
				if (name.equals(((HeroOnMap) h).name)) {
					return (HeroOnMap) h;
				}
			}
		}
		return null;
	}
}
