/*
 * Finds paths on a rectangular grid by spreading breadth-first waves from the start cell over
 * eight neighbours, where every move costs one step whether straight or diagonal.
 * fillGridForPathBuilding writes each reached cell's step count into the shared grid array, using
 * next as its queue. Both public methods then walk back from the target, or from the reached cell
 * closest to it, following counts that drop by one. buildPath returns those cells and
 * getPathLengthPx sums pixel costs per move. Because grid and next are reused between calls, all
 * methods are synchronized, so one instance runs one search at a time.
 */
package com.welvoto.fow.game1.ai.pathfinding;

public class PathfindingGridDijkstra implements PathfindingGridInterface {
    /**
     * Step count from the start for each cell, indexed y*sizeX+x; -1 marks a cell not yet reached
     * in the current fill.
     */
    private int[] grid;
    /**
     * Queue of reached cells as x,y pairs; each cell is queued at most once because it is marked
     * in grid first, so sizeX*sizeY pairs suffice.
     */
    private int[] next;
    private int sizeX;
    private int sizeY;

    public PathfindingGridDijkstra(int sizeX, int sizeY) {
        grid = new int[sizeX * sizeY];
        next = new int[sizeX * sizeY * 2];
        this.sizeX = sizeX;
        this.sizeY = sizeY;
    }

    @Override
    public String getClassName() {
        return "PathfindingGridDijkstra";
    }

    /**
     * Returns the cells after the start in walking order, ending at the target or at the reached
     * cell closest to it; the start itself is not included. The same cell, a failed fill or any
     * exception gives an empty array.
     */
    @Override
    public synchronized int[][] buildPath(PathfindingGridBlocksInformer blocks,
                                          int fromX, int fromY, int toX, int toY) {
        int[][] res;

        try {
            FillGridResult fillGridResult = fillGridForPathBuilding(blocks, fromX, fromY, toX, toY);

            if (fillGridResult.zeroPath) {
                res = new int[0][];
            } else {
                int doneToX = fillGridResult.doneToX;
                int doneToY = fillGridResult.doneToY;

                // The end cell's step count equals the number of moves, so res has one entry per
                // move and res[i] holds the cell reached after i+1 moves.
                int len = grid[sizeX * doneToY + doneToX];
                res = new int[len][];
                if (len > 0) res[len - 1] = new int[]{doneToX, doneToY};

                // Walk back from the end: at each step pick a neighbour whose count is one less,
                // which exists because the wave reached this cell from such a cell. Orthogonal
                // neighbours are tried before diagonals, so ties favour straight moves. Example:
                // from (0,0) to (2,1), len is 2 and res[1] is (2,1); the walk finds (1,1) with
                // count 1 through the LEFT check, so res[0] is (1,1).
                for (int i0 = len - 2; i0 >= 0; i0--) {
                    int gridInd = sizeX * doneToY + doneToX;
                    if (doneToX + 1 < sizeX && grid[gridInd + 1] == i0 + 1) {
                        res[i0] = new int[]{++doneToX, doneToY};
                    } else if (doneToX - 1 >= 0 && grid[gridInd - 1] == i0 + 1) {
                        res[i0] = new int[]{--doneToX, doneToY};
                    } else if (doneToY + 1 < sizeY && grid[sizeX + gridInd] == i0 + 1) {
                        res[i0] = new int[]{doneToX, ++doneToY};
                    } else if (doneToY - 1 >= 0 && grid[gridInd - sizeX] == i0 + 1) {
                        res[i0] = new int[]{doneToX, --doneToY};
                    } else if (doneToX + 1 < sizeX && doneToY + 1 < sizeY && grid[gridInd + 1 + sizeX] == i0 + 1) {
                        res[i0] = new int[]{++doneToX, ++doneToY};
                    } else if (doneToX - 1 >= 0 && doneToY + 1 < sizeY && grid[gridInd - 1 + sizeX] == i0 + 1) {
                        res[i0] = new int[]{--doneToX, ++doneToY};
                    } else if (doneToX + 1 < sizeX && doneToY - 1 >= 0 && grid[gridInd + 1 - sizeX] == i0 + 1) {
                        res[i0] = new int[]{++doneToX, --doneToY};
                    } else if (doneToX - 1 >= 0 && doneToY - 1 >= 0 && grid[gridInd - 1 - sizeX] == i0 + 1) {
                        res[i0] = new int[]{--doneToX, --doneToY};
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            res = new int[0][];
        }

        return res;
    }

    /**
     * Breadth-first fill from the start, one wave per step, stopping after the wave that reaches
     * the target. Each of the eight moves costs one step, so a diagonal counts the same as a
     * straight move here. Returns the cell where the walk back should begin.
     */
    private synchronized FillGridResult fillGridForPathBuilding(PathfindingGridBlocksInformer blocks, int fromX, int fromY, int toX, int toY) {
        FillGridResult result;

        // Same cell: there is nothing to fill, and it is reported as reached with an empty path.
        if (fromX == toX && fromY == toY) {
            result = new FillGridResult(true, true, -1, -1);
        } else {
            try {
                // Reset every cell, since grid still holds counts from the previous call.
                for (int i = grid.length - 1; i >= 0; i--) grid[i] = -1;
                int nextFrom = 0;
                int nextLen = 1;
                next[nextFrom * 2] = fromX;
                next[nextFrom * 2 + 1] = fromY;
                // The start gets count 0 and forms the first wave of one cell.
                grid[fromY * sizeX + fromX] = 0;

                // Tracks the reached cell with the lowest distance estimate, which becomes the end
                // point when the target is not reached.
                int closestPathToTarget = Integer.MAX_VALUE;
                int closestPointToTargetX = -1, closestPointToTargetY = -1;

                int curStep = 0;
                boolean done = false;

                int dx, dy, min, pathToTarget;
                dx = Math.abs(toX - fromX);
                dy = Math.abs(toY - fromY);
                min = Math.min(dx, dy);
                // Distance estimate scaled by 100, where diagonal moves cost 141 and straight ones
                // 100. Example: dx 3 and dy 1 give 1*141 + 2*100 = 341. It only picks the closest
                // cell and does not order the search. The start is recorded first, so it stays the
                // end point unless some reached cell has a lower estimate.
                pathToTarget = min * 141 + (Math.max(dx, dy) - min) * 100;
                if (pathToTarget < closestPathToTarget) {
                    closestPathToTarget = pathToTarget;
                    closestPointToTargetX = fromX;
                    closestPointToTargetY = fromY;
                }

                // done is only checked here, so the wave that reaches the target is still expanded
                // to its end before the loop stops; nextLen 0 means the last wave reached no new
                // cell.
                while (!done && nextLen > 0) {
                    curStep++;
                    // new cells of this step are queued right after the current wave
                    int from = nextFrom, to = nextFrom + nextLen;
                    nextFrom += nextLen;
                    nextLen = 0;
                    for (int i = from; i < to; i++) {
                        // Each neighbour below is taken only if it lies inside the grid, has not
                        // been reached yet, and the informer does not block the move from (nx, ny)
                        // with the given dx, dy; the eight blocks differ only in direction.
                        int nx = next[i * 2], ny = next[i * 2 + 1];
                        int gridInd = ny * sizeX + nx;
                        int nx1 = nx + 1;
                        int nx_1 = nx - 1;
                        int ny1 = ny + 1;
                        int ny_1 = ny - 1;

                        // RIGHT
                        if (nx1 < sizeX && grid[gridInd + 1] == -1 && !blocks.isBlock(nx, ny, nx1, ny, 1, 0)) {
                            // A target outside the grid never matches, so the search then covers
                            // every reachable cell and ends at the closest one.
                            if (nx1 == toX && ny == toY) done = true;

                            dx = Math.abs(toX - nx1);
                            dy = Math.abs(toY - ny);
                            min = Math.min(dx, dy);
                            pathToTarget = min * 141 + (Math.max(dx, dy) - min) * 100;
                            if (pathToTarget < closestPathToTarget) {
                                closestPathToTarget = pathToTarget;
                                closestPointToTargetX = nx1;
                                closestPointToTargetY = ny;
                            }

                            // Mark the cell before queueing it, so no later cell of this wave
                            // queues it again.
                            grid[gridInd + 1] = curStep;
                            next[(nextFrom + nextLen) * 2] = nx1;
                            next[(nextFrom + nextLen) * 2 + 1] = ny;
                            nextLen++;
                        }

                        // LEFT
                        if (nx_1 >= 0 && grid[gridInd - 1] == -1 && !blocks.isBlock(nx, ny, nx_1, ny, -1, 0)) {
                            if (nx_1 == toX && ny == toY) done = true;

                            dx = Math.abs(toX - nx_1);
                            dy = Math.abs(toY - ny);
                            min = Math.min(dx, dy);
                            pathToTarget = min * 141 + (Math.max(dx, dy) - min) * 100;
                            if (pathToTarget < closestPathToTarget) {
                                closestPathToTarget = pathToTarget;
                                closestPointToTargetX = nx_1;
                                closestPointToTargetY = ny;
                            }

                            grid[gridInd - 1] = curStep;
                            next[(nextFrom + nextLen) * 2] = nx_1;
                            next[(nextFrom + nextLen) * 2 + 1] = ny;
                            nextLen++;
                        }

                        // DOWN
                        if (ny1 < sizeY && grid[gridInd + sizeX] == -1 && !blocks.isBlock(nx, ny, nx, ny1, 0, 1)) {
                            if (nx == toX && ny1 == toY) done = true;

                            dx = Math.abs(toX - nx);
                            dy = Math.abs(toY - ny1);
                            min = Math.min(dx, dy);
                            pathToTarget = min * 141 + (Math.max(dx, dy) - min) * 100;
                            if (pathToTarget < closestPathToTarget) {
                                closestPathToTarget = pathToTarget;
                                closestPointToTargetX = nx;
                                closestPointToTargetY = ny1;
                            }

                            grid[gridInd + sizeX] = curStep;
                            next[(nextFrom + nextLen) * 2] = nx;
                            next[(nextFrom + nextLen) * 2 + 1] = ny1;
                            nextLen++;
                        }

                        // UP
                        if (ny_1 >= 0 && grid[gridInd - sizeX] == -1 && !blocks.isBlock(nx, ny, nx, ny_1, 0, -1)) {
                            if (nx == toX && ny_1 == toY) done = true;

                            dx = Math.abs(toX - nx);
                            dy = Math.abs(toY - ny_1);
                            min = Math.min(dx, dy);
                            pathToTarget = min * 141 + (Math.max(dx, dy) - min) * 100;
                            if (pathToTarget < closestPathToTarget) {
                                closestPathToTarget = pathToTarget;
                                closestPointToTargetX = nx;
                                closestPointToTargetY = ny_1;
                            }

                            grid[gridInd - sizeX] = curStep;
                            next[(nextFrom + nextLen) * 2] = nx;
                            next[(nextFrom + nextLen) * 2 + 1] = ny_1;
                            nextLen++;
                        }

                        // RIGHT DOWN
                        if (nx1 < sizeX && ny1 < sizeY && grid[gridInd + 1 + sizeX] == -1 && !blocks.isBlock(nx, ny, nx1, ny1, 1, 1)) {
                            if (nx1 == toX && ny1 == toY) done = true;

                            dx = Math.abs(toX - nx1);
                            dy = Math.abs(toY - ny1);
                            min = Math.min(dx, dy);
                            pathToTarget = min * 141 + (Math.max(dx, dy) - min) * 100;
                            if (pathToTarget < closestPathToTarget) {
                                closestPathToTarget = pathToTarget;
                                closestPointToTargetX = nx1;
                                closestPointToTargetY = ny1;
                            }

                            grid[gridInd + 1 + sizeX] = curStep;
                            next[(nextFrom + nextLen) * 2] = nx1;
                            next[(nextFrom + nextLen) * 2 + 1] = ny1;
                            nextLen++;
                        }

                        // RIGHT UP
                        if (nx1 < sizeX && ny_1 >= 0 && grid[gridInd + 1 - sizeX] == -1 && !blocks.isBlock(nx, ny, nx1, ny_1, 1, -1)) {
                            if (nx1 == toX && ny_1 == toY) done = true;

                            dx = Math.abs(toX - nx1);
                            dy = Math.abs(toY - ny_1);
                            min = Math.min(dx, dy);
                            pathToTarget = min * 141 + (Math.max(dx, dy) - min) * 100;
                            if (pathToTarget < closestPathToTarget) {
                                closestPathToTarget = pathToTarget;
                                closestPointToTargetX = nx1;
                                closestPointToTargetY = ny_1;
                            }

                            grid[gridInd + 1 - sizeX] = curStep;
                            next[(nextFrom + nextLen) * 2] = nx1;
                            next[(nextFrom + nextLen) * 2 + 1] = ny_1;
                            nextLen++;
                        }

                        // LEFT DOWN
                        if (nx_1 >= 0 && ny1 < sizeY && grid[gridInd - 1 + sizeX] == -1 && !blocks.isBlock(nx, ny, nx_1, ny1, -1, 1)) {
                            if (nx_1 == toX && ny1 == toY) done = true;

                            dx = Math.abs(toX - nx_1);
                            dy = Math.abs(toY - ny1);
                            min = Math.min(dx, dy);
                            pathToTarget = min * 141 + (Math.max(dx, dy) - min) * 100;
                            if (pathToTarget < closestPathToTarget) {
                                closestPathToTarget = pathToTarget;
                                closestPointToTargetX = nx_1;
                                closestPointToTargetY = ny1;
                            }

                            grid[gridInd - 1 + sizeX] = curStep;
                            next[(nextFrom + nextLen) * 2] = nx_1;
                            next[(nextFrom + nextLen) * 2 + 1] = ny1;
                            nextLen++;
                        }

                        // LEFT UP
                        if (nx_1 >= 0 && ny_1 >= 0 && grid[gridInd - 1 - sizeX] == -1 && !blocks.isBlock(nx, ny, nx_1, ny_1, -1, -1)) {
                            if (nx_1 == toX && ny_1 == toY) done = true;

                            dx = Math.abs(toX - nx_1);
                            dy = Math.abs(toY - ny_1);
                            min = Math.min(dx, dy);
                            pathToTarget = min * 141 + (Math.max(dx, dy) - min) * 100;
                            if (pathToTarget < closestPathToTarget) {
                                closestPathToTarget = pathToTarget;
                                closestPointToTargetX = nx_1;
                                closestPointToTargetY = ny_1;
                            }

                            grid[gridInd - 1 - sizeX] = curStep;
                            next[(nextFrom + nextLen) * 2] = nx_1;
                            next[(nextFrom + nextLen) * 2 + 1] = ny_1;
                            nextLen++;
                        }
                    }
                }

                // success result
                int doneToX = toX, doneToY = toY;
                // If the target was not reached, the walk back starts from the closest reached
                // cell instead, so the caller gets a partial path toward the target.
                if (!done) {
                    if (closestPathToTarget == Integer.MAX_VALUE) { // target unachived
                        return new FillGridResult(true, false, -1, -1);
                    } else {
                        doneToX = closestPointToTargetX;
                        doneToY = closestPointToTargetY;
                    }
                }
                // zeroPath is false here: grid now holds the counts needed for the walk back from
                // (doneToX, doneToY).
                result = new FillGridResult(false, done, doneToX, doneToY);

            } catch (Exception e) {
                // Any exception, including an index error from a start outside the grid or one
                // thrown by the informer, is reported as an empty path.
                e.printStackTrace();
                result = new FillGridResult(true, false, -1, -1);
            }
        }

        return result;
    }

    /**
     * Length in pixels of the path buildPath would give, adding cellSizeXPx, cellSizeYPx or
     * cellSizeDiagonalPx for each move. The same cell gives 0. The result is -1 when the fill
     * fails, or when neagativeIfUnachived is set and the target is not reached; otherwise a
     * partial path to the closest cell is measured.
     */
    @Override
    public synchronized int getPathLengthPx(PathfindingGridBlocksInformer blocks, int fromX, int fromY, int toX, int toY,
                                            int cellSizeXPx, int cellSizeYPx, int cellSizeDiagonalPx, boolean neagativeIfUnachived) {
        int pathLenPx;

        if (fromX == toX && fromY == toY) {
            pathLenPx = 0;
        } else {
            try {
                FillGridResult fillGridResult = fillGridForPathBuilding(blocks, fromX, fromY, toX, toY);

                if (neagativeIfUnachived && !fillGridResult.achived) {
                    pathLenPx = -1;
                } else if (fillGridResult.zeroPath) {
                    pathLenPx = -1;
                } else {
                    int doneToX = fillGridResult.doneToX;
                    int doneToY = fillGridResult.doneToY;

                    int len = grid[sizeX * doneToY + doneToX];
                    int pathLen = 0;

                    // Same walk back as in buildPath, but it stops at the cell with count 1
                    // instead of going on to the start.
                    for (int i0 = len - 2; i0 >= 0; i0--) {
                        int gridInd = sizeX * doneToY + doneToX;
                        if (doneToX + 1 < sizeX && grid[gridInd + 1] == i0 + 1) {
                            doneToX++;
                            pathLen += cellSizeXPx;
                        } else if (doneToX - 1 >= 0 && grid[gridInd - 1] == i0 + 1) {
                            doneToX--;
                            pathLen += cellSizeXPx;
                        } else if (doneToY + 1 < sizeY && grid[sizeX + gridInd] == i0 + 1) {
                            doneToY++;
                            pathLen += cellSizeYPx;
                        } else if (doneToY - 1 >= 0 && grid[gridInd - sizeX] == i0 + 1) {
                            doneToY--;
                            pathLen += cellSizeYPx;
                        } else if (doneToX + 1 < sizeX && doneToY + 1 < sizeY && grid[gridInd + 1 + sizeX] == i0 + 1) {
                            doneToX++;
                            doneToY++;
                            pathLen += cellSizeDiagonalPx;
                        } else if (doneToX - 1 >= 0 && doneToY + 1 < sizeY && grid[gridInd - 1 + sizeX] == i0 + 1) {
                            doneToX--;
                            doneToY++;
                            pathLen += cellSizeDiagonalPx;
                        } else if (doneToX + 1 < sizeX && doneToY - 1 >= 0 && grid[gridInd + 1 - sizeX] == i0 + 1) {
                            doneToX++;
                            doneToY--;
                            pathLen += cellSizeDiagonalPx;
                        } else if (doneToX - 1 >= 0 && doneToY - 1 >= 0 && grid[gridInd - 1 - sizeX] == i0 + 1) {
                            doneToX--;
                            doneToY--;
                            pathLen += cellSizeDiagonalPx;
                        }
                    }

                    // Add the last move into the start: the cell with count 1 is adjacent to it,
                    // so dx and dy are each 0 or 1 and decide the move type. Example: from (0,0)
                    // to (2,1) the walk adds cellSizeXPx for (2,1) to (1,1), then dx = dy = 1 adds
                    // cellSizeDiagonalPx. Both are zero when the end cell is the start itself.
                    int dx = Math.abs(doneToX - fromX);
                    int dy = Math.abs(doneToY - fromY);
                    if (dx != 0 || dy != 0) {
                        if (dx > dy) pathLen += cellSizeXPx;
                        else if (dy > dx) pathLen += cellSizeYPx;
                        else pathLen += cellSizeDiagonalPx;
                    }

                    pathLenPx = pathLen;
                }

            } catch (Exception e) {
                e.printStackTrace();

                pathLenPx = -1;
            }
        }

        return pathLenPx;
    }

    /**
     * Outcome of a fill: zeroPath means there is no path to read back, achived that the target
     * itself was reached, and doneToX, doneToY the cell where the walk back begins, or -1 when
     * unused.
     */
    private static class FillGridResult {
        boolean zeroPath;
        boolean achived;
        int doneToX;
        int doneToY;

        FillGridResult(boolean zeroPath, boolean achived, int doneToX, int doneToY) {
            this.zeroPath = zeroPath;
            this.achived = achived;
            this.doneToX = doneToX;
            this.doneToY = doneToY;
        }
    }
}
