/*
 * Answers whether one step between neighbouring cells, in direction dx, dy, is blocked.
 */
package com.welvoto.fow.game1.ai.pathfinding;

public interface PathfindingGridBlocksInformer {
    boolean isBlock(int fromX, int fromY, int toX, int toY, int dx, int dy);
}
