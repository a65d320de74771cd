package com.welvoto.fow.game1.ai.pathfinding;

/**
 * Contract for a grid pathfinder: the name a factory can use to recreate it, a builder for the
 * list of cells, and a path length measured in pixels.
 */
public interface PathfindingGridInterface {
    String getClassName();

    int[][] buildPath(PathfindingGridBlocksInformer blocks,
                      int fromX, int fromY, int toX, int toY);

    int getPathLengthPx(PathfindingGridBlocksInformer blocks, int fromX, int fromY, int toX, int toY,
                        int cellSizeXPx, int cellSizeYPx, int cellSizeDiagonalPx, boolean neagativeIfUnachived);
}
