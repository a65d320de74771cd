/*
 * Keeps a tile-aligned image of the map area under the camera in two off-screen sprites, and
 * scrolls it by whole tiles instead of repainting it every frame. Create sizes the buffers from
 * the camera and the tile size. TryRedraw compares the camera's tile range with the range last
 * painted: it either shifts the old image and paints only the uncovered strips, or repaints
 * everything. switchDOB swaps which sprite is read and which is written. Drawing runs in two
 * passes, tiles and then the borders that overlap neighbouring tiles, each tinted by the cell's
 * light colour.
 */
package game.map;

import com.welvoto.fow.game1.gamemath.MathGame;
import com.welvoto.fow.game1.gamemath.gamepoints.GPHelper;
import com.welvoto.fow.game1.gamemath.gamepoints.GPSizeI;
import com.welvoto.framework.FrameWork;

import core.Camera;
import core.gprenderer.GPCanvas;
import core.gprenderer.GPSprite;

import game.commons.Com;
import game.commons.ImagesGlobal;

import legacy.ImageLevelAreaDesc;

public class MapBuffer
{

    /**
     * Compared by identity in Create, so handing over a different Camera object rebuilds the
     * buffers even when its size in tiles is unchanged.
     */
    private Object prevCamera;
    /**
     * Inclusive range of map cells that the buffer currently holds, sX..eX by sY..eY. The values
     * 10000 and 11000 set by Reset and Create mean nothing is held yet: a camera range near the
     * origin then fails the overlap test in TryRedraw and forces a full repaint, and redrawTiles
     * marks nothing.
     */
    public int sX;
    public int sY;
    public int eX;
    public int eY;
    /**
     * Buffer size in tiles per axis, one more than the camera needs, so a camera not aligned to
     * tile edges is still covered; after initCoords or TryRedraw, eX - sX + 1 equals tW.
     */
    public int tW;
    public int tH;
    public GPSprite src1;
    public GPSprite src2;
    /**
     * Sprite holding the last finished image, which is read when scrolling; tDB is the canvas
     * written next.
     */
    public GPSprite fsrc;
    public GPCanvas DB1;
    public GPCanvas DB2;
    /**
     * Selects which of the two sprites is the write target; switchDOB keeps it in step with tDB
     * and fsrc.
     */
    public boolean dob;
    public GPCanvas tDB;
    /**
     * Per-cell repaint flags for the full Draw, offset by one so that index 1 is column sX and row
     * sY; the extra slot on each side holds the neighbour marks of setRedrawTile and the cells of
     * the border pass that starts one cell before the range.
     */
    public boolean rdTiles[][];
    /**
     * Same layout as rdTiles but read by the border pass of the full Draw, where index 0 is the
     * cell left of or above the range.
     */
    public boolean rdBorders[][];
    /**
     * Index into the tiles array of the tile drawn for cells outside the map; -1 until setup is
     * called.
     */
    private int emptyTileInd;
    /**
     * Cached once by initTilesCaches and not replaced afterwards, so a later setup call with
     * another index has no effect after the first successful lookup.
     */
    private Tile tileDarkCach;
    private boolean markUnblockedTiles;
    /**
     * Starts true and is set again by Reset; redrawIfNeeded clears it before drawing.
     */
    private boolean needRedraw;

    /**
     * Sprites and flag arrays stay null until Create, so Reset and SetRDs must not run before it.
     */
    public MapBuffer()
    {
        prevCamera = null;
        emptyTileInd = -1;
        tileDarkCach = null;
        markUnblockedTiles = false;
        needRedraw = true;
    }

    /**
     * Marks the buffer empty with the sentinel range and flags every cell for repaint, which arms
     * redrawIfNeeded for a fresh paint.
     */
    public void Reset()
    {
        needRedraw = true;
        sX = 10000;
        sY = 10000;
        eX = 11000;
        eY = 11000;
        SetRDs(true);
    }

    public void setMarkUnblockedTiles(boolean markUnblockedTiles)
    {
        this.markUnblockedTiles = markUnblockedTiles;
    }

    /**
     * Derives the buffer size from the camera: with a camera 100 units wide and tiles 36 wide,
     * ceil gives 3 and tW becomes 4. Returns true only when the size or the camera object changed;
     * in that case sprites are reallocated, all flags are set and the range becomes the empty
     * sentinel. Otherwise the existing buffers are kept and false is returned.
     */
    public boolean Create(Camera camera, Tile tiles[], int globalDensity)
    {
        // Runs before the size check so the dark tile is cached even when nothing else changes.
        initTilesCaches(tiles);
        int nW = (int)MathGame.ceil(camera.widthGp, Tile.size.widthGp) + 1;
        int nH = (int)MathGame.ceil(camera.heightGp, Tile.size.heightGp) + 1;
        boolean ret = false;
        if(nW != tW || nH != tH || prevCamera != camera)
        {
            prevCamera = camera;
            tW = nW;
            tH = nH;
            // The old sprites are dropped before the permission check, so with the buffer
            // disallowed both stay null while the flag arrays are still rebuilt.
            src1 = null;
            src2 = null;
            if (isAllowedMapBuffer())
            {
                try {
                    src1 = GPSprite.createGPSprite(GPHelper.gpToPx(tW * Tile.size.widthGp, globalDensity),
                            GPHelper.gpToPx(tH * Tile.size.heightGp, globalDensity),
                            new GPSizeI(tW * Tile.size.widthGp, tH * Tile.size.heightGp), globalDensity);
                    src2 = GPSprite.createGPSprite(GPHelper.gpToPx(tW * Tile.size.widthGp, globalDensity),
                            GPHelper.gpToPx(tH * Tile.size.heightGp, globalDensity),
                            new GPSizeI(tW * Tile.size.widthGp, tH * Tile.size.heightGp), globalDensity);
                }catch (Exception e){
                    e.printStackTrace();
                }
                DB1 = src1.getCanvas();
                DB2 = src2.getCanvas();
                // Starts with DB1 as the write target and src2 as the read source, matching dob
                // true.
                tDB = DB1;
                fsrc = src2;
                dob = true;
            }
            rdTiles = new boolean[tW + 2][tH + 2];
            rdBorders = new boolean[tW + 2][tH + 2];
            SetRDs(true);
            sX = 10000;
            sY = 10000;
            eX = 11000;
            eY = 11000;
            ret = true;
        }
        return ret;
    }

    public void setup(int emptyTileInd)
    {
        this.emptyTileInd = emptyTileInd;
    }

    /**
     * Fills tileDarkCach only while it is null and emptyTileInd lies inside the array; a null
     * array or a missing setup leaves it null.
     */
    private void initTilesCaches(Tile tiles[])
    {
        if(tileDarkCach == null && tiles != null && emptyTileInd >= 0 && emptyTileInd < tiles.length)
            tileDarkCach = tiles[emptyTileInd];
    }

    /**
     * Repaints the whole held range into the canvas of the current source sprite fsrc (DB2 when
     * dob is true), so a later scroll copies from this result. Only cells whose rdTiles flag is
     * set are painted.
     */
    public void ReDrawAll(TileMap map, Tile tiles[])
    {
        if(isAllowedMapBuffer())
        {
            if(dob)
                Draw(DB2, map, tiles, sX, sY, eX, eY);
            else
                Draw(DB1, map, tiles, sX, sY, eX, eY);
        }
    }

    /**
     * Sets the held range to the camera's tile range without drawing; floor of the camera position
     * gives the first cell, for example x 80 with tiles 36 wide gives column 2, and tW columns
     * follow from there.
     */
    public void initCoords(Camera camera, TileMap map)
    {
        int stx = (int)MathGame.floor(camera.xGp, Tile.size.widthGp);
        int sty = (int)MathGame.floor(camera.yGp, Tile.size.heightGp);
        int etx = (stx + tW) - 1;
        int ety = (sty + tH) - 1;
        sX = stx;
        sY = sty;
        eX = etx;
        eY = ety;
    }

    /**
     * Runs once per request because the flag is cleared first. The second TryRedraw after the swap
     * draws only if the camera's tile range now falls outside the range the first call recorded.
     */
    public void redrawIfNeeded(Camera camera, TileMap map, Tile tiles[])
    {
        if(needRedraw)
        {
            needRedraw = false;
            TryRedraw(camera, map, tiles);
            switchDOB();
            TryRedraw(camera, map, tiles);
        }
    }

    /**
     * Does nothing while the camera's tile range stays inside sX..eX and sY..eY. If the new range
     * overlaps the old one, the old image is copied with a shift of whole tiles and only the
     * uncovered strips are drawn; otherwise the range is replaced and everything is repainted.
     */
    public void TryRedraw(Camera camera, TileMap map, Tile tiles[])
    {
        if(isAllowedMapBuffer())
        {
            int stx = (int)MathGame.floor(camera.xGp, Tile.size.widthGp);
            int sty = (int)MathGame.floor(camera.yGp, Tile.size.heightGp);
            int etx = (stx + tW) - 1;
            int ety = (sty + tH) - 1;
            if(stx < sX || etx > eX || sty < sY || ety > eY)
            {
                // Overlap test on both axes; the empty sentinel range fails it for cameras near
                // the origin, which sends the first call to ReDrawAll.
                if(etx >= sX && ety >= sY && stx <= eX && sty <= eY)
                {
                    int dx = stx - sX;
                    int dy = sty - sY;
                    // Copies the last image from fsrc into tDB, moved opposite to the camera: dx 2
                    // shifts it two tile widths left and dx -2 two to the right, converted to
                    // pixels at the sprite's density.
                    tDB.drawRegionPxPx(fsrc, 0, 0, fsrc.widthRealPx, fsrc.heightRealPx, fsrc.density, 0, (dx < 0 ? 1 : -1) * GPHelper.gpToPx(Math.abs(dx) * Tile.size.widthGp, fsrc.density), (dy < 0 ? 1 : -1) * GPHelper.gpToPx(Math.abs(dy) * Tile.size.heightGp, fsrc.density), 0);
                    int xFrom = stx;
                    int xCount = 0;
                    int yFrom = sty;
                    int yCount = 0;
                    // Picks the column strip the shift left uncovered: with sX 5, stx 7 and tW 10,
                    // dx is 2, etx is 16 and columns 15 and 16 are drawn; with stx 3, dx is -2 and
                    // columns 3 and 4 are drawn.
                    if(dx > 0)
                    {
                        xCount = dx;
                        xFrom = (etx - xCount) + 1;
                    } else
                    if(dx < 0)
                    {
                        xCount = -dx;
                        xFrom = stx;
                    }
                    // Same choice for rows; a zero delta leaves the count at zero, so that axis
                    // draws nothing.
                    if(dy > 0)
                    {
                        yCount = dy;
                        yFrom = (ety - yCount) + 1;
                    } else
                    if(dy < 0)
                    {
                        yCount = -dy;
                        yFrom = sty;
                    }
                    Draw(tDB, map, tiles, stx, sty, etx, ety, xFrom, xCount, yFrom, yCount);
                    // Swaps after drawing, so the canvas just completed becomes the source for the
                    // next scroll.
                    switchDOB();
                    sX = stx;
                    sY = sty;
                    eX = etx;
                    eY = ety;
                } else
                {
                    sX = stx;
                    sY = sty;
                    eX = etx;
                    eY = ety;
                    ReDrawAll(map, tiles);
                }
            }
        }
    }

    /**
     * Keeps tDB and fsrc on different sprites: dob true writes DB1 and reads src2, dob false
     * writes DB2 and reads src1.
     */
    private void switchDOB()
    {
        dob = !dob;
        if(dob)
        {
            tDB = DB1;
            fsrc = src2;
        } else
        {
            tDB = DB2;
            fsrc = src1;
        }
    }

    /**
     * Fills every flag in both arrays, margin slots included; the arrays must already have been
     * allocated by Create for the current tW and tH.
     */
    public void SetRDs(boolean setVal)
    {
        for(int i = 0; i < tW + 2; i++)
        {
            for(int j = 0; j < tH + 2; j++)
            {
                rdTiles[i][j] = setVal;
                rdBorders[i][j] = setVal;
            }
        }
    }

    /**
     * Flags the cell, plus the borders of the cell itself, of the cell to its left and of the cell
     * above. A cell's vertical border is drawn at its right edge and its horizontal border at its
     * bottom edge, so those borders overlap this cell. Callers keep rdX and rdY at 1 or more, so
     * the minus-one indices land in the margin.
     */
    private void setRedrawTile(int rdX, int rdY)
    {
        rdTiles[rdX][rdY] = true;
        rdBorders[rdX - 1][rdY] = true;
        rdBorders[rdX][rdY] = true;
        rdBorders[rdX][rdY - 1] = true;
    }

    /**
     * Flags every cell in the held range, plus one extra column and row on the far side, whose
     * base tile index equals redrawTileInd. Indices are clamped to the map, and nothing happens
     * while the range is the empty sentinel. Grid indices reach tW + 1, the last margin slot.
     */
    public void redrawTiles(int redrawTileInd, TileMap map)
    {
        if(sX != 10000 || sY != 10000)
        {
            int stx = sX;
            int sty = sY;
            int etx = eX + 1;
            int ety = eY + 1;
            if(stx < 0)
                stx = 0;
            if(sty < 0)
                sty = 0;
            if(etx >= map.widthTl)
                etx = map.widthTl - 1;
            if(ety >= map.heightTl)
                ety = map.heightTl - 1;
            for(int ix = stx; ix <= etx; ix++)
            {
                for(int iy = sty; iy <= ety; iy++)
                {
                    if(map.cells[ix][iy].tileInd == redrawTileInd)
                        setRedrawTile(ix - sX + 1, iy - sY + 1);
                }

            }

        }
    }

    /**
     * Same scan as redrawTiles, matching the cell's decorTri index instead of its tile index.
     */
    public void RedrawTriTiles(int redrawTileInd, TileMap map)
    {
        if(sX != 10000 || sY != 10000)
        {
            int stx = sX;
            int sty = sY;
            int etx = eX + 1;
            int ety = eY + 1;
            if(stx < 0)
                stx = 0;
            if(sty < 0)
                sty = 0;
            if(etx >= map.widthTl)
                etx = map.widthTl - 1;
            if(ety >= map.heightTl)
                ety = map.heightTl - 1;
            for(int ix = stx; ix <= etx; ix++)
            {
                for(int iy = sty; iy <= ety; iy++)
                {
                    if(map.cells[ix][iy].decorTri == redrawTileInd)
                        setRedrawTile(ix - sX + 1, iy - sY + 1);
                }

            }

        }
    }

    /**
     * Full repaint of the range, with the cell at stx, sty drawn at the canvas origin and cells
     * whose rdTiles flag is clear skipped. Tiles and decor are drawn first and borders afterwards,
     * so borders overlay the neighbouring tiles.
     */
    public void Draw(GPCanvas g, TileMap map, Tile tiles[], int stx, int sty, int etx, int ety)
    {
        initTilesCaches(tiles);
        ImageLevelAreaDesc markGreen = null;
        if(markUnblockedTiles)
            markGreen = ImagesGlobal.addingAnimSprites[44];
        int tx = 0;
        int ty = 0;
        // The flag index starts at 1 to skip the margin slot.
        int grx = 1;
        for(int ix = stx; ix <= etx; ix++)
        {
            ty = 0;
            int gry = 1;
            for(int iy = sty; iy <= ety; iy++)
            {
                if(rdTiles[grx][gry])
                {
                    if(ix >= 0 && iy >= 0 && ix < map.widthTl && iy < map.heightTl)
                    {
                        TileMapCell mapCell = map.cells[ix][iy];
                        // The light colour becomes an opaque blend tint; masking keeps each
                        // channel in 0..255.
                        g.setBlendColor(MathGame.getColorARGB(0xff, mapCell.lightColorResultR & 0xff, mapCell.lightColorResultG & 0xff, mapCell.lightColorResultB & 0xff));
                        tiles[mapCell.tileInd].Self.draw(g, tx, ty);
                        int dInd = mapCell.decorTri;
                        if(dInd > -1)
                        {
                            Decor decor = Com.Decors[dInd];
                            // Decor is centred horizontally on the tile centre and raised by its
                            // Offset.
                            decor.Self.draw(g, tx - decor.Self.swHalfGp + Tile.sizeHalf.widthGp, ty - decor.Offset + Tile.sizeHalf.heightGp);
                        }
                        // The overlay is drawn only on cells the map reports as not blocked.
                        if(markUnblockedTiles && !map.isBlockTl(ix, iy))
                            markGreen.draw(g, tx, ty, 0);
                    } else
                    {
                        // Cells outside the map get the dark tile instead of map data.
                        drawDarkTileWithBorder(g, map, ix, tx, iy, ty);
                    }
                }
                gry++;
                ty += Tile.size.heightGp;
            }

            grx++;
            tx += Tile.size.widthGp;
        }

        // The border pass starts one cell left of and above the range, at grid index 0, because
        // the borders of those cells reach into the first column and row.
        tx = -Tile.size.widthGp;
        grx = 0;
        for(int ix = stx - 1; ix <= etx; ix++)
        {
            ty = -Tile.size.heightGp;
            int gry = 0;
            for(int iy = sty - 1; iy <= ety; iy++)
            {
                // Cells outside the map have no borders, so map bounds are checked together with
                // the flag.
                if(ix >= 0 && iy >= 0 && ix < map.widthTl && iy < map.heightTl && rdBorders[grx][gry])
                {
                    TileMapCell mapCell = map.cells[ix][iy];
                    g.setBlendColor(MathGame.getColorARGB(0xff, mapCell.lightColorResultR & 0xff, mapCell.lightColorResultG & 0xff, mapCell.lightColorResultB & 0xff));
                    if(mapCell.borderV0 > -1)
                    {
                        ImageLevelAreaDesc bordEl = tiles[mapCell.borderV0].imageDescrsBorders[mapCell.borderV1];
                        // The vertical border sits on the cell's right edge, pulled back by
                        // BordOffset; the horizontal one below sits on the bottom edge.
                        g.drawRegionPx(bordEl.img, bordEl.rxPx, bordEl.ryPx, bordEl.rwPx, bordEl.rhPx, bordEl.pxDensity, 0, (Tile.size.widthGp + tx) - Tile.BordOffset.valueGp, ty, 0);
                    }
                    if(mapCell.borderH0 > -1)
                    {
                        ImageLevelAreaDesc bordEl = tiles[mapCell.borderH0].imageDescrsBorders[mapCell.borderH1];
                        g.drawRegionPx(bordEl.img, bordEl.rxPx, bordEl.ryPx, bordEl.rwPx, bordEl.rhPx, bordEl.pxDensity, 0, tx, (Tile.size.heightGp + ty) - Tile.BordOffset.valueGp, 0);
                    }
                }
                gry++;
                ty += Tile.size.heightGp;
            }

            grx++;
            tx += Tile.size.widthGp;
        }

        // Resets the tint so later drawing on this canvas is not tinted.
        g.setBlendColor(0xffffffff);
    }

    /**
     * Paints the dark tile. For a cell directly beyond a map edge whose row or column is flagged
     * in the moveToMapsByTile arrays, it also draws a marker sprite two points inside the edge
     * shared with the map. All four sides are skipped when moveToMapsByTileLeft is null. A corner
     * cell such as ix -1, iy -1 takes the left branch, fails the row check and gets only the dark
     * tile. tileDarkCach must already be cached through setup and initTilesCaches.
     */
    private void drawDarkTileWithBorder(GPCanvas g, TileMap map, int ix, int tx, int iy, int ty)
    {
        tileDarkCach.Self.draw(g, tx, ty);
        if(map.moveToMapsByTileLeft != null)
            if(ix == -1)
            {
                if(iy >= 0 && iy < map.heightTl && map.moveToMapsByTileLeft[iy])
                    ImagesGlobal.addingAnimSprites[41].drawVCenterRight(g, (tx + Tile.size.widthGp) - GPHelper.ptsToGp(2), ty + Tile.sizeHalf.heightGp, 0);
            } else
            if(ix == map.widthTl)
            {
                if(iy >= 0 && iy < map.heightTl && map.moveToMapsByTileRight[iy])
                    ImagesGlobal.addingAnimSprites[42].drawVCenterLeft(g, tx + GPHelper.ptsToGp(2), ty + Tile.sizeHalf.heightGp, 0);
            } else
            if(iy == -1)
            {
                if(ix >= 0 && ix < map.widthTl && map.moveToMapsByTileTop[ix])
                    ImagesGlobal.addingAnimSprites[39].drawHCenterBottom(g, tx + Tile.sizeHalf.widthGp, (ty + Tile.size.heightGp) - GPHelper.ptsToGp(2), 0);
            } else
            if(iy == map.heightTl && ix >= 0 && ix < map.widthTl && map.moveToMapsByTileBot[ix])
                ImagesGlobal.addingAnimSprites[40].drawHCenterTop(g, tx + Tile.sizeHalf.widthGp, ty + GPHelper.ptsToGp(2), 0);
    }

    /**
     * Draws only the strips a scroll uncovered, with leftTopCellX, leftTopCellY at the canvas
     * origin, and ignores the rdTiles and rdBorders flags. Columns xFrom..xFrom+xCount-1 are drawn
     * over the full height, then rows yFrom..yFrom+yCount-1 over the remaining width, each strip
     * followed by its own border pass.
     */
    public void Draw(GPCanvas g, TileMap map, Tile tiles[], int leftTopCellX, int leftTopCellY, int rightBotCellX, int rightBotCellY, int xFrom, int xCount, int yFrom, int yCount)
    {
        initTilesCaches(tiles);
        ImageLevelAreaDesc markGreen = null;
        if(markUnblockedTiles)
            markGreen = ImagesGlobal.addingAnimSprites[44];
        // Canvas offset of the strip: xFrom 15 with leftTopCellX 7 starts 8 tile widths to the
        // right.
        int tx = (xFrom - leftTopCellX) * Tile.size.widthGp;
        for(int ix = xFrom; ix < xFrom + xCount; ix++)
        {
            int ty = 0;
            for(int iy = leftTopCellY; iy <= rightBotCellY; iy++)
            {
                if(ix >= 0 && iy >= 0 && ix < map.widthTl && iy < map.heightTl)
                {
                    TileMapCell mapCell = map.cells[ix][iy];
                    g.setBlendColor(MathGame.getColorARGB(0xff, mapCell.lightColorResultR & 0xff, mapCell.lightColorResultG & 0xff, mapCell.lightColorResultB & 0xff));
                    tiles[mapCell.tileInd].Self.draw(g, tx, ty);
                    int dInd = mapCell.decorTri;
                    if(dInd > -1)
                    {
                        Decor decor = Com.Decors[dInd];
                        decor.Self.draw(g, tx - decor.Self.swHalfGp + Tile.sizeHalf.widthGp, ty - decor.Offset + Tile.sizeHalf.heightGp);
                    }
                    if(markUnblockedTiles && !map.isBlockTl(ix, iy))
                        markGreen.draw(g, tx, ty, 0);
                } else
                {
                    drawDarkTileWithBorder(g, map, ix, tx, iy, ty);
                }
                ty += Tile.size.heightGp;
            }

            tx += Tile.size.widthGp;
        }

        // Borders start one column earlier, because the left neighbour's vertical border reaches
        // into the strip.
        tx = (xFrom - leftTopCellX) * Tile.size.widthGp - Tile.size.widthGp;
        for(int ix = xFrom - 1; ix < xFrom + xCount; ix++)
        {
            int ty = -Tile.size.heightGp;
            for(int iy = leftTopCellY - 1; iy <= rightBotCellY; iy++)
            {
                if(ix >= 0 && iy >= 0 && ix < map.widthTl && iy < map.heightTl)
                {
                    TileMapCell mapCell = map.cells[ix][iy];
                    g.setBlendColor(MathGame.getColorARGB(0xff, mapCell.lightColorResultR & 0xff, mapCell.lightColorResultG & 0xff, mapCell.lightColorResultB & 0xff));
                    if(mapCell.borderV0 > -1)
                    {
                        ImageLevelAreaDesc bordEl = tiles[mapCell.borderV0].imageDescrsBorders[mapCell.borderV1];
                        g.drawRegionPx(bordEl.img, bordEl.rxPx, bordEl.ryPx, bordEl.rwPx, bordEl.rhPx, bordEl.pxDensity, 0, (Tile.size.widthGp + tx) - Tile.BordOffset.valueGp, ty, 0);
                    }
                    if(mapCell.borderH0 > -1)
                    {
                        ImageLevelAreaDesc bordEl = tiles[mapCell.borderH0].imageDescrsBorders[mapCell.borderH1];
                        g.drawRegionPx(bordEl.img, bordEl.rxPx, bordEl.ryPx, bordEl.rwPx, bordEl.rhPx, bordEl.pxDensity, 0, tx, (Tile.size.heightGp + ty) - Tile.BordOffset.valueGp, 0);
                    }
                }
                ty += Tile.size.heightGp;
            }

            tx += Tile.size.widthGp;
        }

        // Columns already drawn by the column strip are cut from the row strip, from the start
        // when that strip is at the left edge and from the end otherwise. With leftTopCellX 7,
        // rightBotCellX 16, xFrom 15 and xCount 2, cutXE is 2 and rows span columns 7 to 14.
        int cutXS = 0;
        int cutXE = 0;
        if(xCount > 0)
            if(xFrom == leftTopCellX)
                cutXS = xCount;
            else
                cutXE = xCount;
        int ty = (yFrom - leftTopCellY) * Tile.size.heightGp;
        for(int iy = yFrom; iy < yFrom + yCount; iy++)
        {
            tx = cutXS * Tile.size.widthGp;
            for(int ix = leftTopCellX + cutXS; ix <= rightBotCellX - cutXE; ix++)
            {
                if(ix >= 0 && iy >= 0 && ix < map.widthTl && iy < map.heightTl)
                {
                    TileMapCell mapCell = map.cells[ix][iy];
                    g.setBlendColor(MathGame.getColorARGB(0xff, mapCell.lightColorResultR & 0xff, mapCell.lightColorResultG & 0xff, mapCell.lightColorResultB & 0xff));
                    tiles[mapCell.tileInd].Self.draw(g, tx, ty);
                    int dInd = mapCell.decorTri;
                    if(dInd > -1)
                    {
                        Decor decor = Com.Decors[dInd];
                        decor.Self.draw(g, tx - decor.Self.swHalfGp + Tile.sizeHalf.widthGp, ty - decor.Offset + Tile.sizeHalf.heightGp);
                    }
                    if(markUnblockedTiles && !map.isBlockTl(ix, iy))
                        markGreen.draw(g, tx, ty, 0);
                } else
                {
                    drawDarkTileWithBorder(g, map, ix, tx, iy, ty);
                }
                tx += Tile.size.widthGp;
            }

            ty += Tile.size.heightGp;
        }

        ty = (yFrom - leftTopCellY) * Tile.size.heightGp - Tile.size.heightGp;
        for(int iy = yFrom - 1; iy < yFrom + yCount; iy++)
        {
            // The row border pass also starts one column before the cut and one row above yFrom.
            tx = -Tile.size.widthGp + Tile.size.widthGp * cutXS;
            for(int ix = (leftTopCellX + cutXS) - 1; ix <= rightBotCellX - cutXE; ix++)
            {
                if(ix >= 0 && iy >= 0 && ix < map.widthTl && iy < map.heightTl)
                {
                    TileMapCell mapCell = map.cells[ix][iy];
                    g.setBlendColor(MathGame.getColorARGB(0xff, mapCell.lightColorResultR & 0xff, mapCell.lightColorResultG & 0xff, mapCell.lightColorResultB & 0xff));
                    if(mapCell.borderV0 > -1)
                    {
                        ImageLevelAreaDesc bordEl = tiles[mapCell.borderV0].imageDescrsBorders[mapCell.borderV1];
                        g.drawRegionPx(bordEl.img, bordEl.rxPx, bordEl.ryPx, bordEl.rwPx, bordEl.rhPx, bordEl.pxDensity, 0, (Tile.size.widthGp + tx) - Tile.BordOffset.valueGp, ty, 0);
                    }
                    if(mapCell.borderH0 > -1)
                    {
                        ImageLevelAreaDesc bordEl = tiles[mapCell.borderH0].imageDescrsBorders[mapCell.borderH1];
                        g.drawRegionPx(bordEl.img, bordEl.rxPx, bordEl.ryPx, bordEl.rwPx, bordEl.rhPx, bordEl.pxDensity, 0, tx, (Tile.size.heightGp + ty) - Tile.BordOffset.valueGp, 0);
                    }
                }
                tx += Tile.size.widthGp;
            }

            ty += Tile.size.heightGp;
        }

        g.setBlendColor(0xffffffff);
    }

    /**
     * Create, ReDrawAll and TryRedraw check this before touching the sprites.
     */
    public static boolean isAllowedMapBuffer()
    {
        // The conditions are still evaluated, but the map buffer is always reported as disabled.
        if(!Com.safeBuffersDisable && FrameWork.getInstance().getCurrentRenderType() != FrameWork.RENDER_TYPE_OPENGL)
        {
        }
        return false;
    }

}
