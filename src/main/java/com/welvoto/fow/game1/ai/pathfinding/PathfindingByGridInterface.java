/*
 * Pixel-level grid pathfinding: fills a vector with waypoints for a collision box, gives a path
 * length in pixels and names the searcher's class.
 */
package com.welvoto.fow.game1.ai.pathfinding;

import java.util.Vector;

public interface PathfindingByGridInterface {
	public void buildPathPx(Vector toVector, int fromX, int fromY, int toX, int toY, int tileWidth, int tileHeight, int collisionWidth, int collisionHeight);
	public int getPathLengthInPixelsWithTilesPrecision(int fromXpx, int fromYpx, int toXpx, int toYpx, int tileWidth, int tileHeight, int tileDiagonalLength, boolean neagativeIfUnachived);
	public String getPathfindingGridClass();
}
