package com.melnoren.rpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.commons.Com;
import game.hero.Strategist;
import game.map.Tile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The point portal moves the hero on the map (position reset), the map portal takes it to the forest (-67). */
@RunWith(GameRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class MapPortalTest {

	@Test
	public void pointPortalThenMapPortal() throws Exception {
		AppHost host = new AppHost();
		host.startLoggedIn();
		int t = Tile.size.widthGp;
		host.walkToTile(8, 9); // not a tap under the HUD's left mounts, which show while the camera stays still
		host.walkToTile(5, 8);
		host.walkToTile(2, 7);
		assertTrue(host.pumpUntil(() -> Strategist.instance.cx == 12 * t + t / 2 && Strategist.instance.cy == 15 * t + t / 2, 5000));

		host.pump(1000);
		host.walkToTile(17, 13);
		host.walkToTile(21, 13);
		assertTrue(host.pumpUntil(() -> "forest".equals(Com.currentGameMap.nameId) && Com.currentGameMap.serverIndex == Strategist.instance.curMapInd, 15000));
		assertEquals("forest", Strategist.instance.curMapId);
		host.pump(1500);
		AppHost.shot(host.activity().getWindow().getDecorView(), "test_portal_forest");
	}
}
