/*
 * Checks the Dijkstra grid pathfinder from the factory on 5x5 grids of 32-pixel tiles, both for
 * paths and for path lengths. It also checks that the analog follower moves a unit only once per
 * frame along a dense path.
 */
package com.welvoto.fow.game1.ai.pathfinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class PathfindingTest {

	private static final int TILE = 32;

	/** A 5x5 grid whose column 2 is a wall with one gap at row 4. */
	private static final PathfindingByGridBlockable WALL = new PathfindingByGridBlockable() {
		public int getBlocksSizeX() { return 5; }
		public int getBlocksSizeY() { return 5; }
		public boolean isBlockTl(int x, int y) { return x == 2 && y < 4; }
		// Pixels map to tiles by integer division: pixel (80, 40) is tile (2, 1), which is wall.
		public boolean isBlockPx(int x, int y) { return isBlockTl(x / TILE, y / TILE); }
	};

	@Test
	public void pathGoesRoundTheWallThroughTheGap() {
		PathfindingByGridInterface grid = PathfindingFactory.createPathfindingByGrid(WALL, "PathfindingGridDijkstra");
		Vector path = new Vector();
		// From the centre of tile (0,0), pixel (16,16), to the centre of tile (4,0), pixel
		// (144,16); the straight line crosses the wall, so the path must dip to row 4.
		grid.buildPathPx(path, 16, 16, 4 * TILE + 16, 16, TILE, TILE, 10, 10);

		assertFalse(path.isEmpty());
		boolean throughGap = false;
		for (Object o : path) {
			int[] p = (int[]) o;
			assertFalse(WALL.isBlockPx(p[0], p[1]));
			throughGap |= p[1] / TILE == 4;
		}
		assertTrue(throughGap);
		int[] last = (int[]) path.lastElement();
		assertEquals(4, last[0] / TILE);
		assertEquals(0, last[1] / TILE);
	}

	@Test
	public void unreachableTileHasNegativeLength() {
		PathfindingByGridBlockable closed = new PathfindingByGridBlockable() {
			public int getBlocksSizeX() { return 5; }
			public int getBlocksSizeY() { return 5; }
			public boolean isBlockTl(int x, int y) { return x == 2; }
			public boolean isBlockPx(int x, int y) { return isBlockTl(x / TILE, y / TILE); }
		};
		PathfindingByGridInterface grid = PathfindingFactory.createPathfindingByGrid(closed, "PathfindingGridDijkstra");
		// With column 2 closed the far side is unreachable and the length is negative, while tile
		// (0,4) down column 0 stays reachable.
		assertTrue(grid.getPathLengthInPixelsWithTilesPrecision(16, 16, 4 * TILE + 16, 16, TILE, TILE, 45, true) < 0);
		assertTrue(grid.getPathLengthInPixelsWithTilesPrecision(16, 16, 16, 4 * TILE + 16, TILE, TILE, 45, true) > 0);
	}

	/** A frame's time is spent once along the path, however many points it passes; at speed 0 the unit stands. */
	@Test
	public void followerSpendsAFramesTimeOnce() {
		PathFolowerAnalog follower = new PathFolowerAnalog();
		MoveableUnitDiscretInt unit = new MoveableUnitDiscretInt(0, 0, 0, 0);
		follower.setPathPointAndReset(0, 0);
		for (int x = 10; x <= 200; x += 10)
			follower.addPathPoint(x, 0);
		follower.folow(unit, 1000, 50000, null);
		// The unit stops at x = 50 though the path runs on to 200.
		assertEquals(50, unit.cx);
		follower.folow(unit, 50, 0, null);
		assertEquals(8, unit.moveLastDirection8D);
	}
}
