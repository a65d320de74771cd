/*
 * Turns a pixel-space move request into a list of pixel waypoints that a collision box can follow
 * around blocked tiles. Both public methods first clamp the target to the map and convert pixels
 * to tiles with MathGame.floor, then delegate the tile search to a PathfindingGridInterface that
 * the factory creates from a class name. buildPathPx then walks the returned tile path, snapping
 * the box inside each tile where a straight run turns and sliding it away from blocked neighbours
 * it would clip. addToVectorBrakedPos appends each point and, when a leg is neither orthogonal nor
 * exactly 45 degrees, splits it into one of each. Both public methods are synchronized, so the
 * shared grid and the blocks adapter are used by one caller at a time.
 */
package com.welvoto.fow.game1.ai.pathfinding;

import com.welvoto.fow.game1.gamemath.MathGame;

import java.util.Vector;

/**
 * In this class, direction codes follow addToVectorBrakedPos: 1 is +X, 5 is -X, 3 is +Y, 7 is -Y,
 * and the diagonals are 2 (+X+Y), 0 (+X-Y), 4 (-X+Y) and 6 (-X-Y).
 */
public class PathfindingByGridOctagonal implements PathfindingByGridInterface {

    /**
     * Tile-level search engine, built by PathfindingFactory with the block grid's dimensions;
     * buildPath and getPathLengthPx are delegated to it.
     */
    private PathfindingGridInterface pathfindingGrid;
    /**
     * Source of the blocked-tile map and of the grid size that the target clamping and the bounds
     * checks use.
     */
    private PathfindingByGridBlockable gridBlockable;
    /**
     * Adapter handed to the grid search so that it asks block questions through the corner-cutting
     * rule of InnerPathfindingGridBlocksInformer.
     */
    private PathfindingGridBlocksInformer pathfindingGridBlocksInformer;

    //params for check collision and correction of position near blocks while moving diagonally:
    //[i][j] - i: direction 8D (only diagonal directions have params), j: variant of check
    //format params: int[7]:
    //0 - elem: offset X of checked block: [-1,1]
    //1 - elem: offset Y of checked block: [-1,1]
    //2 - elem: corrected coordinate: 0 - X, 1 - Y
    //3 - elem: sign of correction: [-1,1]
    //4 - elem: checked tile: 0 - previous tile, 1 - current tile
    //5 - elem: sign for X distance between corners: [-1,1]
    //6 - elem: sign for Y distance between corners: [-1,1]
    private final static int[][][] PARAMS_FOR_CHECK_COLLISION_FOR_DIAGONAL_MOVE = new int[9][][];

    static {
        //for direction 0:
        PARAMS_FOR_CHECK_COLLISION_FOR_DIAGONAL_MOVE[0] = new int[][] {
                new int[] {-1, -1, 0, 1, 0, 1, -1},//
                new int[] {1, 1, 1, -1, 0, 1, -1},//
                new int[] {-1, -1, 0, 1, 1, 1, -1},//
                new int[] {1, 1, 1, -1, 1, 1, -1},//
        };
        //for direction 1:
        PARAMS_FOR_CHECK_COLLISION_FOR_DIAGONAL_MOVE[1] = new int[0][];
        //for direction 2:
        PARAMS_FOR_CHECK_COLLISION_FOR_DIAGONAL_MOVE[2] = new int[][] {
                new int[] {-1, 1, 0, 1, 0, 1, 1},//
                new int[] {1, -1, 1, 1, 0, 1, 1},//
                new int[] {1, -1, 1, 1, 1, 1, 1},//
                new int[] {-1, 1, 0, 1, 1, 1, 1},//
        };
        //for direction 3:
        PARAMS_FOR_CHECK_COLLISION_FOR_DIAGONAL_MOVE[3] = new int[0][];
        //for direction 4:
        PARAMS_FOR_CHECK_COLLISION_FOR_DIAGONAL_MOVE[4] = new int[][] {
                new int[] {-1, -1, 1, 1, 0, -1, 1},//
                new int[] {1, 1, 0, -1, 0, -1, 1},//
                new int[] {-1, -1, 1, 1, 1, -1, 1},//
                new int[] {1, 1, 0, -1, 1, -1, 1},//
        };
        //for direction 5:
        PARAMS_FOR_CHECK_COLLISION_FOR_DIAGONAL_MOVE[5] = new int[0][];
        //for direction 6:
        PARAMS_FOR_CHECK_COLLISION_FOR_DIAGONAL_MOVE[6] = new int[][] {
                new int[] {1, -1, 0, -1, 0, -1, -1},//
                new int[] {-1, 1, 1, -1, 0, -1, -1},//
                new int[] {1, -1, 0, -1, 1, -1, -1},//
                new int[] {-1, 1, 1, -1, 1, -1, -1},//
        };
        //for direction 7:
        PARAMS_FOR_CHECK_COLLISION_FOR_DIAGONAL_MOVE[7] = new int[0][];
        // Slots 1, 3, 5, 7 and 8 hold empty arrays rather than null, so every slot from 0 to 8 can
        // be read and its row loop simply runs zero times.
        PARAMS_FOR_CHECK_COLLISION_FOR_DIAGONAL_MOVE[8] = new int[0][];
    }

    /**
     * Constructs pathfinding class with pathfindingGrid implementation created by PathfindingFactory from class name
     * 
     * @param gridBlockable
     *            interface to getting of blocks on map by grid (not in px)
     * @param pathfindingGridClass
     *            class name of implementation PathfindingGridInterface
     */
    public PathfindingByGridOctagonal(PathfindingByGridBlockable gridBlockable,
            String pathfindingGridClass) {
        // The grid is sized in tiles, not pixels, from the blockable's block counts.
        this.pathfindingGrid = PathfindingFactory.createPathfindingGrid(pathfindingGridClass,
                gridBlockable.getBlocksSizeX(), gridBlockable.getBlocksSizeY());
        this.gridBlockable = gridBlockable;
        // The wrapper keeps its own reference to the same gridBlockable, so both see the same
        // blocks.
        this.pathfindingGridBlocksInformer = new InnerPathfindingGridBlocksInformer(gridBlockable);
    }

    @Override
    public String getPathfindingGridClass() {
        // Reports the name that the grid implementation gives itself, which may not match the
        // string passed to the constructor.
        return pathfindingGrid.getClassName();
    }

    /**
     * Appends int[2] pixel waypoints to toVector, using its current last element as the starting
     * point when it is non-empty. Only the target is clamped to the map; the start is used as
     * given. Example of clamping with sizeX 10 and tileWidth 32: the largest valid x is 319, so
     * toX 400 becomes 319 and toX -5 becomes 0.
     */
    @Override
    public synchronized void buildPathPx(Vector toVector, int fromX,
                                         int fromY, int toX, int toY, int tileWidth, int tileHeight,
                                         int collisionWidth, int collisionHeight) {
        int sizeX = gridBlockable.getBlocksSizeX();
        int sizeY = gridBlockable.getBlocksSizeY();
        if (toX < 0) {
            toX = 0;
        }
        if (toY < 0) {
            toY = 0;
        }
        if (toX >= tileWidth * sizeX) {
            toX = tileWidth * sizeX - 1;
        }
        if (toY >= tileHeight * sizeY) {
            toY = tileHeight * sizeY - 1;
        }
        // Tile indices for the target and the start. The path returned below lists the tiles after
        // the start, which is why the loop measures each step from the previous tile, beginning
        // with fromTile.
        int toTileX = (int) MathGame.floor(toX , tileWidth);
        int toTileY = (int) MathGame.floor(toY , tileHeight);
        int fromTileX = (int) MathGame.floor(fromX , tileWidth);
        int fromTileY = (int) MathGame.floor(fromY , tileHeight);
        int[][] path = pathfindingGrid.buildPath(pathfindingGridBlocksInformer, fromTileX,
                fromTileY, toTileX, toTileY);
        boolean successPath;
        // The path counts as successful when no move is needed or its last tile is the target
        // tile; an empty path to a different tile counts as failure.
        if ((fromTileX == toTileX && fromTileY == toTileY)
                || (path.length > 0 && (toTileX == path[path.length - 1][0] && toTileY == path[path.length - 1][1]))) {
            successPath = true;
        }
        else {
            successPath = false;
        }
        // Half sizes use integer division, so an odd size loses its half pixel; an odd tile makes
        // the far-side formulas below land one pixel off centre.
        int tileWidthD2 = tileWidth / 2;
        int tileHeightD2 = tileHeight / 2;
        int collisionWidthD2 = collisionWidth / 2;
        int collisionHeightD2 = collisionHeight / 2;

        //correct from block from blockable for collision size in PX:
        CorrectAfterGridBuildPath correctionResult = new CorrectAfterGridBuildPath(gridBlockable, toX, toY, tileWidth, tileHeight, toTileX, toTileY, fromTileX, fromTileY, path, successPath, collisionWidthD2, collisionHeightD2).invoke();
        // From here on the corrected target, and possibly a different target tile, replaces the
        // requested one for the rest of the method.
        toX = correctionResult.getToX();
        toY = correctionResult.getToY();
        toTileX = correctionResult.getToTileX();
        toTileY = correctionResult.getToTileY();
        // Walk state: curDirection stays -1 until the first step is seen; curDirectionStart is the
        // tile where the current straight run began; prevPath is the last pixel position produced,
        // starting at the raw start pixel.
        int curDirection = -1;
        int curDirectionStartFromX = fromTileX;
        int curDirectionStartFromY = fromTileY;
        int prevPathX = fromX;
        int prevPathY = fromY;
        int prevTileX = fromTileX;
        int prevTileY = fromTileY;
        int[] cutPoint;
        // These flags record walls beside the current orthogonal run (X1 means the tile at +X, X_1
        // the tile at -X, and likewise for Y). They are cleared on every turn, so at the end they
        // describe only the final run.
        boolean wasWallBlockX1 = false, wasWallBlockX_1 = false, wasWallBlockY1 = false, wasWallBlockY_1 = false;
        // Each iteration first closes the previous run if the direction changed, then applies
        // collision nudges for the step into the current tile.
        for (int i = 0; i < path.length; i++) {
            int elX = path[i][0];
            int elY = path[i][1];
            // Direction of one tile step, such as (+1,-1) giving 0 under this class's numbering.
            int direct = MathGame.fromVectorToDirection8D(elX - prevTileX, elY - prevTileY);
            // A turn emits a braking point inside the last tile of the finished run, prevTile, so
            // the box is fully in that tile before it heads the new way.
            if (curDirection != -1 && direct != curDirection) {
                //generating braked pos by direction change:
                switch (curDirection) {
                    case 0:
                    case 2:
                    case 4:
                    case 6:
                        int sx = prevPathX;
                        int sy = prevPathY;
                        // The diagonal run is projected by its full tile count, which keeps the
                        // 45-degree offset between the x and y moves. That segment is then trimmed
                        // back by cutLineByPoint.
                        prevPathX += (prevTileX - curDirectionStartFromX) * tileWidth;
                        prevPathY += (prevTileY - curDirectionStartFromY) * tileHeight;
                        int tileX = prevTileX * tileWidth;
                        int tileY = prevTileY * tileHeight;
                        int[] direction8DToNormalVector = MathGame.direction8DToNormalVector(curDirection);
                        // The cut point is the first position in prevTile where the box fits on
                        // the side it entered from. Example with a tile of 32 px and a box of 16:
                        // for tile 3 (tileX 96), a +X component gives 96+8=104, and a -X component
                        // gives 96+16+(16-8-1)=119. The stayIn limits apply only when the next
                        // step is orthogonal, and they keep the cut inside the tile's box-fitting
                        // range.
                        cutPoint = cutLineByPoint(tileX + tileWidthD2 - (tileWidthD2 - collisionWidthD2 - (direction8DToNormalVector[0] < 0 ? 1 : 0)) * direction8DToNormalVector[0],
                                                  tileY + tileHeightD2 - (tileHeightD2 - collisionHeightD2 - (direction8DToNormalVector[1] < 0 ? 1 : 0)) * direction8DToNormalVector[1], sx, sy, prevPathX, prevPathY,
                                                  direct == 7 || direct == 3, direct == 5 || direct == 1,
                                                  tileX + collisionWidthD2, tileY + collisionHeightD2,
                                                  tileX + tileWidth - collisionWidthD2 - 1, tileY + tileHeight - collisionHeightD2 - 1);
                        // The trimmed end becomes the new position and is emitted, with an extra
                        // break if it is not on a 45-degree or orthogonal line from the last
                        // point.
                        prevPathX = cutPoint[0];
                        prevPathY = cutPoint[1];
                        addToVectorBrakedPos(toVector, prevPathX, prevPathY, fromX, fromY);
                        break;
                    // After an orthogonal run, the coordinate along the run snaps to the entry
                    // side of prevTile where the box first fits. For a perpendicular turn the
                    // other coordinate snaps toward the new direction. A reversal matches no inner
                    // case and emits nothing.
                    case 1:
                        switch (direct) {
                            case 0:
                            case 2:
                                prevPathX = prevTileX * tileWidth + collisionWidthD2;
                                addToVectorBrakedPos(toVector, prevPathX, prevPathY, fromX, fromY);
                                break;
                            case 7:
                                prevPathX = prevTileX * tileWidth + collisionWidthD2;
                                prevPathY = prevTileY * tileHeight + collisionHeightD2;
                                addToVectorBrakedPos(toVector, prevPathX, prevPathY, fromX, fromY);
                                break;
                            case 3:
                                prevPathX = prevTileX * tileWidth + collisionWidthD2;
                                prevPathY = (prevTileY + 1) * tileHeight - 1 - collisionHeightD2;
                                addToVectorBrakedPos(toVector, prevPathX, prevPathY, fromX, fromY);
                                break;
                        }
                        break;
                    case 5:
                        switch (direct) {
                            case 4:
                            case 6:
                                prevPathX = (prevTileX + 1) * tileWidth - 1 - collisionWidthD2;
                                addToVectorBrakedPos(toVector, prevPathX, prevPathY, fromX, fromY);
                                break;
                            case 3:
                                prevPathX = (prevTileX + 1) * tileWidth - 1 - collisionWidthD2;
                                prevPathY = (prevTileY + 1) * tileHeight - 1 - collisionHeightD2;
                                addToVectorBrakedPos(toVector, prevPathX, prevPathY, fromX, fromY);
                                break;
                            case 7:
                                prevPathX = (prevTileX + 1) * tileWidth - 1 - collisionWidthD2;
                                prevPathY = prevTileY * tileHeight + collisionHeightD2;
                                addToVectorBrakedPos(toVector, prevPathX, prevPathY, fromX, fromY);
                                break;
                        }
                        break;
                    case 3:
                        switch (direct) {
                            case 2:
                            case 4:
                                prevPathY = prevTileY * tileHeight + collisionHeightD2;
                                addToVectorBrakedPos(toVector, prevPathX, prevPathY, fromX, fromY);
                                break;
                            case 1:
                                prevPathX = (prevTileX + 1) * tileWidth - 1 - collisionWidthD2;
                                prevPathY = prevTileY * tileHeight + collisionHeightD2;
                                addToVectorBrakedPos(toVector, prevPathX, prevPathY, fromX, fromY);
                                break;
                            case 5:
                                prevPathX = prevTileX * tileWidth + collisionWidthD2;
                                prevPathY = prevTileY * tileHeight + collisionHeightD2;
                                addToVectorBrakedPos(toVector, prevPathX, prevPathY, fromX, fromY);
                                break;
                        }
                        break;
                    case 7:
                        switch (direct) {
                            case 0:
                            case 6:
                                prevPathY = (prevTileY + 1) * tileHeight - 1 - collisionHeightD2;
                                addToVectorBrakedPos(toVector, prevPathX, prevPathY, fromX, fromY);
                                break;
                            case 1:
                                prevPathX = (prevTileX + 1) * tileWidth - 1 - collisionWidthD2;
                                prevPathY = (prevTileY + 1) * tileHeight - 1 - collisionHeightD2;
                                addToVectorBrakedPos(toVector, prevPathX, prevPathY, fromX, fromY);
                                break;
                            case 5:
                                prevPathX = prevTileX * tileWidth + collisionWidthD2;
                                prevPathY = (prevTileY + 1) * tileHeight - 1 - collisionHeightD2;
                                addToVectorBrakedPos(toVector, prevPathX, prevPathY, fromX, fromY);
                                break;
                        }
                        break;
                }
                // Wall flags belong to a single run, so they are cleared when a new run begins.
                wasWallBlockX1 = false;
                wasWallBlockX_1 = false;
                wasWallBlockY1 = false;
                wasWallBlockY_1 = false;
                // The new run starts at the tile where the turn happened, which is the tile that
                // the next diagonal projection counts from.
                curDirectionStartFromX = prevTileX;
                curDirectionStartFromY = prevTileY;
            }
            switch (direct) {
                case 0:
                case 2:
                case 4:
                case 6:
                    // Each parameter row inspects one diagonal neighbour of either the tile being
                    // left or the tile being entered, and if it is blocked it may push the box
                    // corner off that neighbour's corner along one axis.
                    for (int j = 0; j < PARAMS_FOR_CHECK_COLLISION_FOR_DIAGONAL_MOVE[direct].length; j++) {
                        int useX, useY;
                        int[] delta = PARAMS_FOR_CHECK_COLLISION_FOR_DIAGONAL_MOVE[direct][j];
                        // delta[4] picks the tile to inspect: 0 means the tile being left, 1 means
                        // the tile being entered.
                        useX = delta[4] == 0 ? prevTileX : elX;
                        useY = delta[4] == 0 ? prevTileY : elY;
                        int offX = delta[0];
                        int offY = delta[1];
                        // The neighbour is checked only when it lies inside the grid, so isBlockTl
                        // is never asked about an index beyond the edge in this branch.
                        boolean allX = offX < 0 ? (useX >= 1 ? true : false) : (useX + 1 < sizeX ? true : false);
                        boolean allY = offY < 0 ? (useY >= 1 ? true : false) : (useY + 1 < sizeY ? true : false);
                        if (allX && allY && gridBlockable.isBlockTl(useX + offX, useY + offY)) {
                            // Pixel corner of the inspected tile that faces the blocked neighbour:
                            // its first pixel for a negative offset and its last pixel for a
                            // positive one. Example with a tile of 32 and useX 3: offX -1 gives
                            // 96, and offX +1 gives 127.
                            int tileCornerX = (useX + (offX < 0 ? 0 : 1)) * tileWidth - (offX < 0 ? 0 : 1);
                            int tileCornerY = (useY + (offY < 0 ? 0 : 1)) * tileHeight - (offY < 0 ? 0 : 1);
                            // The box corner on the same side, taken from the current centre
                            // position and the half collision size.
                            int boxCornerX = prevPathX + collisionWidthD2 * offX;
                            int boxCornerY = prevPathY + collisionHeightD2 * offY;
                            // Signed gaps between the two corners. delta[5] and delta[6] orient
                            // them so that a positive value means the box corner is still short of
                            // the tile corner on that axis.
                            int cornersDX = (tileCornerX - boxCornerX) * delta[5];
                            int cornersDY = (tileCornerY - boxCornerY) * delta[6];
                            // delta[2] names the axis to correct. The shift is the surplus of that
                            // axis's gap over the other axis's gap. Example: gaps of 6 and 2 with
                            // delta[3] of 1 move the coordinate by +4, and the new point is
                            // emitted.
                            if (delta[2] == 0) {
                                if (cornersDX >= 0 && cornersDX > cornersDY) {
                                    prevPathX += (cornersDX - cornersDY) * delta[3];
                                    addToVectorBrakedPos(toVector, prevPathX, prevPathY, fromX, fromY);
                                }
                            }
                            else {
                                if (cornersDY >= 0 && cornersDY > cornersDX) {
                                    prevPathY += (cornersDY - cornersDX) * delta[3];
                                    addToVectorBrakedPos(toVector, prevPathX, prevPathY, fromX, fromY);
                                }
                            }
                        }
                    }
                    break;
                case 1:
                case 5:
                    //offset path pos away from blocked neighbour tile
                    int offsetY = 0, offsetYPx = 0;
                    // The position within the tile is compared with the half box height: too near
                    // the top gives a positive push down, too near the bottom gives a negative
                    // push up. Example with a tile of 32, a half box of 8 and y mod 32 of 3:
                    // offsetYPx is 5. With y mod 32 of 30, it is 32-30-9=-7.
                    if (prevPathY % tileHeight < collisionHeightD2) {
                        offsetY = -1;
                        offsetYPx = collisionHeightD2 - (prevPathY % tileHeight);
                    }
                    else if (tileHeight - prevPathY % tileHeight < collisionHeightD2 + 1) {
                        offsetY = 1;
                        offsetYPx = tileHeight - prevPathY % tileHeight - (collisionHeightD2 + 1);
                    }
                    // The sidestep happens only if the tile on that side of the entered tile is
                    // blocked.
                    if (offsetY != 0 && gridBlockable.isBlockTl(elX, elY + offsetY)) {
                        prevPathY += offsetYPx;
                        // pX is the box's leading edge and tX is the entered tile's near edge. X
                        // advances by the same amount as the sidestep, which forms a 45-degree
                        // leg, but only when the gap between them is larger than that amount.
                        int pX = prevPathX + (direct == 1 ? collisionWidthD2 : -collisionWidthD2);
                        int tX = (direct == 1 ? 0 : tileWidth - 1) + elX * tileWidth;
                        if (Math.abs(pX - tX) > Math.abs(offsetYPx)) {
                            prevPathX += (direct == 1 ? Math.abs(offsetYPx) : -Math.abs(offsetYPx));
                        }
                        addToVectorBrakedPos(toVector, prevPathX, prevPathY, fromX, fromY);
                    }
                    // Walls above and below the entered tile are remembered, so the end of the
                    // method can tell whether a target hugging that side needs to be reached as
                    // given.
                    if (gridBlockable.isBlockTl(elX, elY - 1)) {
                        wasWallBlockY_1 = true;
                    }
                    if (gridBlockable.isBlockTl(elX, elY + 1)) {
                        wasWallBlockY1 = true;
                    }
                    break;
                case 3:
                case 7:
                    //offset path pos away from blocked neighbour tile
                    int offsetX = 0, offsetXPx = 0;
                    // Same sidestep as the horizontal case with the axes swapped: the box is
                    // pushed off a blocked left or right neighbour, and Y advances by the same
                    // amount.
                    if (prevPathX % tileWidth < collisionWidthD2) {
                        offsetX = -1;
                        offsetXPx = collisionWidthD2 - (prevPathX % tileWidth);
                    }
                    else if (tileWidth - prevPathX % tileWidth < collisionWidthD2 + 1) {
                        offsetX = 1;
                        offsetXPx = tileWidth - prevPathX % tileWidth - (collisionWidthD2 + 1);
                    }
                    if (offsetX != 0 && gridBlockable.isBlockTl(elX + offsetX, elY)) {
                        prevPathX += offsetXPx;
                        int pY = prevPathY + (direct == 3 ? collisionHeightD2 : -collisionHeightD2);
                        int tY = (direct == 3 ? 0 : tileHeight - 1) + elY * tileHeight;
                        if (Math.abs(pY - tY) > Math.abs(offsetXPx)) {
                            prevPathY += (direct == 3 ? Math.abs(offsetXPx) : -Math.abs(offsetXPx));
                        }
                        addToVectorBrakedPos(toVector, prevPathX, prevPathY, fromX, fromY);
                    }
                    // Walls to the left and right of the entered tile are remembered for the final
                    // target handling.
                    if (gridBlockable.isBlockTl(elX - 1, elY)) {
                        wasWallBlockX_1 = true;
                    }
                    if (gridBlockable.isBlockTl(elX + 1, elY)) {
                        wasWallBlockX1 = true;
                    }
                    break;
            }
            curDirection = direct;
            prevTileX = elX;
            prevTileY = elY;
        }
        // The last step is re-examined against the target pixel itself. If the target lies within
        // half a box of a side whose neighbour next to the second-to-last tile is blocked, a point
        // is emitted where the box has just fully entered the last tile.
        if (path.length > 0) {
            // With a one-element path the step is measured from the start tile.
            prevTileX = path.length > 1 ? path[path.length - 2][0] : fromTileX;
            prevTileY = path.length > 1 ? path[path.length - 2][1] : fromTileY;
            int elX = path[path.length - 1][0];
            int elY = path[path.length - 1][1];
            int direct = MathGame.fromVectorToDirection8D(elX - prevTileX, elY - prevTileY);
            switch (direct) {
                case 1:
                case 5:
                    int offsetY = 0;
                    if (toY % tileHeight < collisionHeightD2) {
                        offsetY = -1;
                    }
                    else if (tileHeight - toY % tileHeight < collisionHeightD2 + 1) {
                        offsetY = 1;
                    }
                    if (offsetY != 0 && gridBlockable.isBlockTl(prevTileX, prevTileY + offsetY)) {
                        // For +X the position is the last tile's left edge plus the half box, and
                        // for -X it is the previous tile's left edge minus the half box minus one,
                        // which is the last pixel where the box fits in the last tile. prevPathY
                        // keeps its current value.
                        prevPathX = prevTileX * tileWidth + (direct == 1 ? tileWidth + collisionWidthD2 : -collisionWidthD2 - 1);
                        addToVectorBrakedPos(toVector, prevPathX, prevPathY, fromX, fromY);
                    }
                    break;
                case 3:
                case 7:
                    int offsetX = 0;
                    if (toX % tileWidth < collisionWidthD2) {
                        offsetX = -1;
                    }
                    else if (tileWidth - toX % tileWidth < collisionWidthD2 + 1) {
                        offsetX = 1;
                    }
                    if (offsetX != 0 && gridBlockable.isBlockTl(prevTileX + offsetX, prevTileY)) {
                        prevPathY = prevTileY * tileHeight + (direct == 3 ? tileHeight + collisionHeightD2 : -collisionHeightD2 - 1);
                        addToVectorBrakedPos(toVector, prevPathX, prevPathY, fromX, fromY);
                    }
                    break;
            }
        }
        // When waypoints exist, the last leg may be trimmed so that it stops at the target's x or
        // y, and then the target is appended.
        if (toVector.size() >= 1) {
            //cutting only orthogonal direction lasts to braked pos:
            boolean isCut = true;
            if (curDirection == 7 || curDirection == 3) {
                if (toX % tileWidth < collisionWidthD2 && wasWallBlockX_1) {
                    isCut = false;
                }
                if (tileWidth - toX % tileWidth < collisionWidthD2 + 1 && wasWallBlockX1) {
                    isCut = false;
                }
            }
            if (curDirection == 5 || curDirection == 1) {
                if (toY % tileHeight < collisionHeightD2 && wasWallBlockY_1) {
                    isCut = false;
                }
                if (tileHeight - toY % tileHeight < collisionHeightD2 + 1 && wasWallBlockY1) {
                    isCut = false;
                }
            }
            if (isCut) {
                //cut last line to braked pos:
                int sx1 = toVector.size() >= 2 ? ((int[]) toVector.elementAt(toVector.size() - 2))[0] : fromX;
                int sy1 = toVector.size() >= 2 ? ((int[]) toVector.elementAt(toVector.size() - 2))[1] : fromY;
                int sx2 = ((int[]) toVector.elementAt(toVector.size() - 1))[0];
                int sy2 = ((int[]) toVector.elementAt(toVector.size() - 1))[1];
                // With no stay-in limits, the end moves back along the leg to where it first
                // reaches the target's x or y, if the leg spans either value.
                int[] rp = PathfindingByGridOctagonal.cutLineByPoint(toX, toY, sx1, sy1, sx2, sy2,
                                                                     false, false, -1, -1, -1, -1);
                ((int[]) toVector.elementAt(toVector.size() - 1))[0] = rp[0];
                ((int[]) toVector.elementAt(toVector.size() - 1))[1] = rp[1];
            }
            //choosing direction of last pos for correcting collisions:
            boolean blockByX = false;
            // blockByX and blockByY are true when the target lies within half a box of a side
            // where the final run recorded a wall.
            if (toX % tileWidth < collisionWidthD2) {
                blockByX = wasWallBlockX_1;
            }
            else if (tileWidth - toX % tileWidth < collisionWidthD2 + 1) {
                blockByX = wasWallBlockX1;
            }
            boolean blockByY = false;
            if (toY % tileHeight < collisionHeightD2) {
                blockByY = wasWallBlockY_1;
            }
            else if (tileHeight - toY % tileHeight < collisionHeightD2 + 1) {
                blockByY = wasWallBlockY1;
            }
            // Each branch appends the target as the final waypoint, with the direction of any
            // needed break chosen from the previous leg.
            if ((curDirection == 1 || curDirection == 5) && blockByY) {
                addToVectorBrakedPos(toVector, toX, toY, fromX, fromY, false, false);
            }
            else if ((curDirection == 7 || curDirection == 3) && blockByX) {
                addToVectorBrakedPos(toVector, toX, toY, fromX, fromY, false, false);
            }
            else {
                addToVectorBrakedPos(toVector, toX, toY, fromX, fromY);
            }
        }
        else {
            // With no waypoints yet, the break direction is forced: orthogonal first when the last
            // run was orthogonal, otherwise diagonal first. This includes an empty path, where
            // curDirection is still -1.
            addToVectorBrakedPos(toVector, toX, toY, fromX, fromY, true,
                                 curDirection == 7 || curDirection == 3 || curDirection == 5 || curDirection == 1);
        }
    }

    /**
     * Cutting line (sx1, sy1) - (sx2, sy2) by point: moves the end of the line to the point's x or y
     *
     * @param byX            x of cutting point
     * @param byY            y of cutting point
     * @param sx1            line start x
     * @param sy1            line start y
     * @param sx2            line end x
     * @param sy2            line end y
     * @param withStayInX    cut by y only if resulting x is in [stayInX1, stayInX2)
     * @param withStayInY    cut by x only if resulting y is in [stayInY1, stayInY2)
     * @param stayInX1 only if withStayInX==true!
     * @param stayInY1 only if withStayInY==true!
     * @param stayInX2 only if withStayInX==true!
     * @param stayInY2 only if withStayInY==true!
     * @return always two element array
     */
    private static int[] cutLineByPoint(int byX, int byY, int sx1, int sy1, int sx2, int sy2, boolean withStayInX, boolean withStayInY, int stayInX1, int stayInY1, int stayInX2, int stayInY2) {
        // The x and y cuts are applied in turn, the second to the already trimmed end, so the end
        // stops at whichever value it reaches first coming from the start. Example: a leg from
        // (0,0) to (20,20) cut by (12,8) first becomes (12,12) and then (8,8).
        if (sx1 != sx2) {
            if (sx1 < sx2) {
                // Cutting by x applies only when byX lies between the two end x values, inclusive.
                // The new y steps back by the same amount as x, which assumes a 45-degree or
                // horizontal leg.
                if (sx1 <= byX && sx2 >= byX) {
                    //пересекается
                    int i = sy2 - ((sy2 - sy1) == 0 ? 0 : (((sy2 - sy1) > 0) ? (sx2 - byX) : -(sx2 - byX)));
                    // The stay-in test bounds the recomputed coordinate to the half-open range
                    // [stayIn1, stayIn2); if it fails, that axis's cut is skipped.
                    if (!withStayInY || i >= stayInY1 && i < stayInY2) {
                        sx2 = byX;
                        sy2 = i;
                    }
                }
            }
            else {
                //нужно развернуть
                if (sx2 <= byX && sx1 >= byX) {
                    //пересекается
                    int i = sy2 - ((sy2 - sy1) == 0 ? 0 : (((sy2 - sy1) > 0) ? (byX - sx2) : -(byX - sx2)));
                    if (!withStayInY || i >= stayInY1 && i < stayInY2) {
                        sx2 = byX;
                        sy2 = i;
                    }
                }
            }
        }
        // Same test for y, applied to the end as left by the x cut.
        if (sy1 != sy2) {
            if (sy1 < sy2) {
                if (sy1 <= byY && sy2 >= byY) {
                    //пересекается
                    int i = sx2 - ((sx2 - sx1) == 0 ? 0 : (((sx2 - sx1) > 0) ? (sy2 - byY) : -(sy2 - byY)));
                    if (!withStayInX || i >= stayInX1 && i < stayInX2) {
                        sy2 = byY;
                        sx2 = i;
                    }
                }
            }
            else {
                //нужно развернуть
                if (sy2 <= byY && sy1 >= byY) {
                    //пересекается
                    int i = sx2 - ((sx2 - sx1) == 0 ? 0 : (((sx2 - sx1) > 0) ? (byY - sy2) : -(byY - sy2)));
                    if (!withStayInX || i >= stayInX1 && i < stayInX2) {
                        sy2 = byY;
                        sx2 = i;
                    }
                }
            }
        }
        // Returns the possibly moved end; the end is unchanged when neither value is spanned or
        // both cuts were refused.
        return new int[] {sx2, sy2};
    }

    /**
     * Lets the break direction be chosen from the previous leg.
     */
    private void addToVectorBrakedPos(Vector toVector, int toX, int toY, int fromX, int fromY) {
        addToVectorBrakedPos(toVector, toX, toY, fromX, fromY, false, false);
    }

    /**
     * Appends (toX,toY), measured from the vector's last point or, when empty, from the given
     * start. The original start is kept in startX/startY for the direction of the very first leg.
     */
    private void addToVectorBrakedPos(Vector toVector, int toX, int toY, int fromX, int fromY, boolean forcePrefOrth, boolean forcedOrthVal) {
        int startX = fromX;
        int startY = fromY;
        if (toVector.size() > 0) {
            int[] el = (int[]) toVector.elementAt(toVector.size() - 1);
            fromX = el[0];
            fromY = el[1];
        }
        int absX = Math.abs(toX - fromX);
        int absY = Math.abs(toY - fromY);
        // A break is added only when the leg is neither orthogonal nor exactly diagonal.
        if (absX != absY && absX != 0 && absY != 0) {
            //generating diagonal brakes
            boolean prefOrth = false;
            if (forcePrefOrth) {
                prefOrth = forcedOrthVal;
            }
            else {
                int vx = toX - fromX;
                int vy = toY - fromY;
                int direct8D0, direct8D1;
                // direct8D0 is the dominant orthogonal direction and direct8D1 is the diagonal
                // sharing its sign. Example: the vector (10,-4) gives 1 and 0.
                if (absX > absY) {
                    direct8D0 = vx > 0 ? 1 : 5;
                    if (vy > 0) {
                        direct8D1 = direct8D0 == 1 ? 2 : 4;
                    }
                    else {
                        direct8D1 = direct8D0 == 1 ? 0 : 6;
                    }
                }
                else {
                    direct8D0 = vy > 0 ? 3 : 7;
                    if (vx > 0) {
                        direct8D1 = direct8D0 == 3 ? 2 : 0;
                    }
                    else {
                        direct8D1 = direct8D0 == 3 ? 4 : 6;
                    }
                }
                // The previous leg's direction comes from the last two points, or from the start
                // to the single point. An empty vector leaves -1, which means diagonal first.
                int prevDirect8D = -1;
                if (toVector.size() > 0) {
                    if (toVector.size() > 1) {
                        int[] el = (int[]) toVector.elementAt(toVector.size() - 2);
                        prevDirect8D = MathGame.fromVectorToDirection8D(fromX - el[0], fromY - el[1]);
                    }
                    else {
                        prevDirect8D = MathGame.fromVectorToDirection8D(fromX - startX, fromY - startY);
                    }
                }
                // Orthogonal goes first only when it is strictly closer to the previous direction,
                // as measured by getOrthoStepBetweenTwoDirections8D; a tie puts the diagonal
                // first.
                if (prevDirect8D != -1) {
                    int dist0 = MathGame.getOrthoStepBetweenTwoDirections8D(direct8D0, prevDirect8D);
                    int dist1 = MathGame.getOrthoStepBetweenTwoDirections8D(direct8D1, prevDirect8D);
                    if (dist0 < dist1) {
                        prefOrth = true;
                    }
                    else {
                        prefOrth = false;
                    }
                }
            }
            // Worked example from (0,0) to (10,4): orthogonal first adds (6,0) before (10,4), and
            // diagonal first adds (4,4) before (10,4).
            if (prefOrth) {
                if (absX > absY) {
                    // The first two terms cancel, leaving toX minus the signed diagonal length, so
                    // the diagonal part ends exactly at the target.
                    toVector.addElement(new int[] {toX - fromX + fromX - (toX - fromX > 0 ? absY : -absY), fromY});
                }
                else {
                    toVector.addElement(new int[] {fromX, toY - fromY + fromY - (toY - fromY > 0 ? absX : -absX)});
                }
            }
            else {
                if (absX > absY) {
                    // The diagonal covers the shorter axis completely, then an orthogonal piece
                    // runs along the longer axis to the target.
                    toVector.addElement(new int[] {fromX + (toX - fromX > 0 ? absY : -absY), toY});
                }
                else {
                    toVector.addElement(new int[] {toX, fromY + (toY - fromY > 0 ? absX : -absX)});
                }

            }
        }
        // The target point is appended in every case, after any break.
        toVector.addElement(new int[] {toX, toY});
    }

    /**
     * Path length in pixels between tiles containing the given points, counted by the pathfinding grid.
     * Returns 0 if both points are in the same tile.
     *
     * @param fromXpx
     * @param fromYpx
     * @param toXpx
     * @param toYpx
     * @param tileWidth
     * @param tileHeight
     * @param tileDiagonalLength
     * @param neagativeIfUnachived
     * @return length in pixels
     */
    @Override
    public synchronized int getPathLengthInPixelsWithTilesPrecision(int fromXpx, int fromYpx, int toXpx, int toYpx, int tileWidth, int tileHeight,
                                                                                int tileDiagonalLength, boolean neagativeIfUnachived) {
        // Uses the same clamping and tile conversion as buildPathPx, but without the collision
        // corrections; the negative-if-unreached flag is passed straight to the grid.
        int sizeX = gridBlockable.getBlocksSizeX();
        int sizeY = gridBlockable.getBlocksSizeY();
        if (toXpx < 0) {
            toXpx = 0;
        }
        if (toYpx < 0) {
            toYpx = 0;
        }
        if (toXpx >= tileWidth * sizeX) {
            toXpx = tileWidth * sizeX - 1;
        }
        if (toYpx >= tileHeight * sizeY) {
            toYpx = tileHeight * sizeY - 1;
        }
        int toTileX = (int) MathGame.floor(toXpx , tileWidth);
        int toTileY = (int) MathGame.floor(toYpx , tileHeight);
        int fromTileX = (int) MathGame.floor(fromXpx , tileWidth);
        int fromTileY = (int) MathGame.floor(fromYpx , tileHeight);
        // Same-tile requests return 0 without querying the grid.
        return (fromTileX == toTileX && fromTileY == toTileY) ? 0 : pathfindingGrid.getPathLengthPx(pathfindingGridBlocksInformer, fromTileX, fromTileY, toTileX, toTileY, tileWidth, tileHeight, tileDiagonalLength, neagativeIfUnachived);
    }

    /**
     * Adapts PathfindingByGridBlockable to the block test the grid search calls.
     */
    private static class InnerPathfindingGridBlocksInformer implements PathfindingGridBlocksInformer {

        private PathfindingByGridBlockable gridBlockable;

        public InnerPathfindingGridBlocksInformer(PathfindingByGridBlockable gridBlockable) {
            this.gridBlockable = gridBlockable;
        }

        @Override
        public boolean isBlock(int fromX, int fromY, int toX, int toY, int offsetX, int offsetY) {
            // A diagonal step counts as blocked when the target tile or either orthogonal tile
            // beside the start is blocked. Example: a move from (2,2) by (+1,-1) checks (3,1),
            // (3,2) and (2,1), which forbids cutting a corner. Orthogonal steps check only the
            // target tile.
            if (offsetX != 0 && offsetY != 0) {
                return gridBlockable.isBlockTl(toX, toY) || gridBlockable.isBlockTl(fromX + offsetX, fromY) || gridBlockable.isBlockTl(fromX, fromY + offsetY);
            }
            else {
                return gridBlockable.isBlockTl(toX, toY);
            }
        }
    }
}
