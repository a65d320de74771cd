/*
 * Supplies grid size in blocks and blocked-cell tests by tile or pixel.
 */
package com.welvoto.fow.game1.ai.pathfinding;

public interface PathfindingByGridBlockable {
	public int getBlocksSizeX();
	public int getBlocksSizeY();
	public boolean isBlockTl(int tileX, int tileY);
	public boolean isBlockPx(int pxX, int pxY);
}
