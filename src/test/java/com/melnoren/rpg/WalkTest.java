package com.melnoren.rpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.hero.Strategist;
import game.map.Tile;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(GameRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class WalkTest {

	/**
	 * Taps on the ground walk the hero round the pond's corner to the tile below it (the straight
	 * line crosses water), and the poll hands his path to the stand-in. A tap on the water takes
	 * him to the shore only.
	 */
	@Test
	public void tapWalksRoundThePondAndATapOnWaterStopsAtTheShore() throws Exception {
		AppHost host = new AppHost();
		host.startLoggedIn();
		walkTo(host, 8, 7);
		walkTo(host, 8, 5);
		walkTo(host, 5, 7);
		String at = "to=" + Strategist.instance.cx + "," + Strategist.instance.cy + " ";
		assertTrue(host.pumpUntil(() -> serverLog().contains(at), 3000));

		host.tapGp(5 * Tile.size.widthGp + Tile.sizeHalf.widthGp, 5 * Tile.size.heightGp + Tile.sizeHalf.heightGp);
		host.pump(3000);
		assertEquals(5, tile(Strategist.instance.cx, Tile.size.widthGp));
		assertEquals(7, tile(Strategist.instance.cy, Tile.size.heightGp));
	}

	static void walkTo(AppHost host, int tx, int ty) throws Exception {
		java.util.function.BooleanSupplier there = () -> tile(Strategist.instance.cx, Tile.size.widthGp) == tx
				&& tile(Strategist.instance.cy, Tile.size.heightGp) == ty && !Strategist.instance.isMoving();
		// a floating notice (a duel call) can take the tap: tap again once it has gone
		for (int i = 0; i < 3 && !there.getAsBoolean(); i++) {
			host.tapGp(tx * Tile.size.widthGp + Tile.sizeHalf.widthGp, ty * Tile.size.heightGp + Tile.sizeHalf.heightGp);
			host.pumpUntil(there, 10000);
		}
		assertTrue("reached tile " + tx + "," + ty, there.getAsBoolean());
		host.pump(1200); // the camera catches up
	}

	static int tile(int gp, int size) {
		return gp / size;
	}

	static String serverLog() {
		try {
			return new String(Files.readAllBytes(Paths.get(System.getProperty("gameserver.log", "target/server/server.log"))), "UTF-8");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
