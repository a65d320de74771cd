/*
 * Walks the hero east along row 9 of the starting map and taps the exit tile, then checks that the
 * forest has loaded with the hero on its west edge. In the forest it walks east and taps the exit
 * again, and checks that the hero stays where he is. Each wait polls the shared singletons through
 * the host's pump until they match or time runs out.
 */
package com.melnoren.rpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.commons.Com;
import game.hero.Strategist;
import game.map.Tile;
import game.pipeline.ClientState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(GameRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class MapChangeTest {

	/** A tap on the meadow's east exit takes the hero to the forest; the forest's east road is refused (6100002). */
	@Test
	public void eastExitLoadsTheForestAndTheClosedRoadKeepsHimThere() throws Exception {
		AppHost host = new AppHost();
		host.startLoggedIn();
		WalkTest.walkTo(host, 15, 9);
		WalkTest.walkTo(host, 20, 9);
		// Aims at the centre of tile (23, 9): the tile's origin is the column or row times the
		// tile size, plus half a tile.
		host.tapGp(23 * Tile.size.widthGp + Tile.sizeHalf.widthGp, 9 * Tile.size.heightGp + Tile.sizeHalf.heightGp);
		assertTrue(host.pumpUntil(() -> "forest".equals(Strategist.instance.curMapId) && Com.currentGameMap.serverIndex == 2
				&& ClientState.instance.get() == ClientState.CLIENT_STATE_MAP, 15000));
		assertEquals(1, WalkTest.tile(Strategist.instance.cx, Tile.size.widthGp));
		host.pump(1500);

		// The loop walks to tiles 6, 11, 16 and 21, five apart, and stops before 26.
		for (int tx = 6; tx <= 21; tx += 5) {
			WalkTest.walkTo(host, tx, 9);
		}
		host.tapGp(23 * Tile.size.widthGp + Tile.sizeHalf.widthGp, 9 * Tile.size.heightGp + Tile.sizeHalf.heightGp);
		assertTrue(host.pumpUntil(() -> WalkTest.serverLog().contains("map=forest direction=0"), 10000));
		// Pumps on after the server has logged its answer, so that any late map change would show
		// up before the checks.
		host.pump(1000);
		assertEquals("forest", Strategist.instance.curMapId);
		assertEquals(2, Com.currentGameMap.serverIndex);
		assertEquals(23, WalkTest.tile(Strategist.instance.cx, Tile.size.widthGp));
	}
}
