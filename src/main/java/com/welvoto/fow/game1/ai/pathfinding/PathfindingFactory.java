/*
 * Maps a grid class name to a pathfinding grid instance, and creates the path follower and the
 * by-grid pathfinder objects. Only the name "PathfindingGridDijkstra" is recognized; any other
 * name raises a RuntimeException.
 */
package com.welvoto.fow.game1.ai.pathfinding;

public class PathfindingFactory {
    public static PathfindingGridInterface createPathfindingGrid(String pathfindingGridClass, int sizeX, int sizeY) {
        if (pathfindingGridClass.equals("PathfindingGridDijkstra")) {
            return new PathfindingGridDijkstra(sizeX, sizeY);
        } else {
            throw new RuntimeException("Unknown PathfindingGridInterface " + pathfindingGridClass + ", use PathfindingGridDijkstra for example");
        }
    }

    /**
     * The copy takes only the grid class name from src, and the blockable source comes from the
     * caller.
     */
    public static PathfindingByGridInterface clone(PathfindingByGridInterface src, PathfindingByGridBlockable useGridBlockable) {
        return createPathfindingByGrid(useGridBlockable, src.getPathfindingGridClass());
    }

    public static PathFolowerInterface createPathFolower() {
        return new PathFolowerAnalog();
    }

    public static PathfindingByGridInterface createPathfindingByGrid(PathfindingByGridBlockable gridBlockable, String pathfindingGridClass) {
        return new PathfindingByGridAnalog(gridBlockable, pathfindingGridClass);
    }
}
