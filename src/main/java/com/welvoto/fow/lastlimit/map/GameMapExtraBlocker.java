/*
 * Abstracts a tile-coordinate test telling callers whether a map tile is blocked.
 */
package com.welvoto.fow.lastlimit.map;

public interface GameMapExtraBlocker
{
	public boolean isBlockTl(int xTl, int yTl);
}
