/*
 * Buckets enemies into a grid of map slots so that each pass only enemies near the strategist are
 * drawn, updated and reported. Create sizes the grid from the tile map and fills it with empty
 * vectors. Enemys must then be assigned and AssociateEnemys called before iterateCloseEnemys. Each
 * pass scans a two-by-two block of slots, wrapping at the grid edges. It queues visible enemies
 * for drawing, runs their update, moves any that crossed a slot boundary into their new slot and
 * passes each one to the listener.
 */
package game.map;

import com.welvoto.fow.game1.gamemath.gamepoints.GPHelper;

import core.Camera;

import game.drawables.DrawOrderElementEnemy;
import game.drawables.DrawOrderList;
import game.hero.Strategist;
import game.pipeline.ClientState;

import java.util.Vector;

public class EnemysMap
{
    /**
     * Progress marker overwritten at each step of iterateCloseEnemys; after a call it holds the
     * code of the last step reached, with a loop variable added in the inner stages.
     */
    public static int closeEnsPhase;
    public static final int c_MinSlotWidth  = GPHelper.ptsToGp(660);
    public static final int c_MinSlotHeight = GPHelper.ptsToGp(660);

    public int Width, Height;
    public int SlotW, SlotH;
    public Vector[][] Map; // contains enemy's indices only

    public Enemy[] Enemys;

    public void Create(TileMap tMap)
    {
        // The slot count per axis is the map size divided by the constant, plus one; for a map 2.5
        // constants wide, Width is 3 and SlotW is a third of the map width.
        Width  = tMap.widthGp  / c_MinSlotWidth  + 1;
        Height = tMap.heightGp / c_MinSlotHeight + 1;
        SlotW  = tMap.widthGp  / Width;
        SlotH  = tMap.heightGp / Height;
        Map = new Vector[Width][Height];
        for (int x = 0; x < Width; x++)
        {
            for (int y = 0; y < Height; y++)
            {
                Map[x][y] = new Vector();
            }
        }
    }
    /**
     * Takes the slot from the enemy's centre and clamps it into the grid, so positions at or
     * beyond the map edge fall into border slots; it appends the index without removing it from
     * any earlier slot.
     */
    public void AssociateEnemy(int enemyInd)
    {
        Enemy enemy = Enemys[enemyInd];
        enemy.CurMapSlotX = enemy.cx / SlotW;
        enemy.CurMapSlotY = enemy.cy / SlotH;
        if (enemy.CurMapSlotX < 0) enemy.CurMapSlotX = 0;
        if (enemy.CurMapSlotX >= Width ) enemy.CurMapSlotX = Width  - 1;
        if (enemy.CurMapSlotY < 0) enemy.CurMapSlotY = 0;
        if (enemy.CurMapSlotY >= Height) enemy.CurMapSlotY = Height - 1;
        Map[enemy.CurMapSlotX][enemy.CurMapSlotY].addElement(new Integer(enemyInd));
    }
    public void AssociateEnemys()
    {
        for (int i = 0; i < Enemys.length; i++)
        {
            AssociateEnemy(i);
        }
    }
    
    /**
     * Returns the index of the last processed enemy whose iteration reported true while the client
     * is on the map, or -1 when none did.
     */
    public int iterateCloseEnemys(Camera Cam, Strategist strateg, TileMap tMap, DrawOrderList drawList, EnemysMapListener listener)
    {
        closeEnsPhase = 10000;

        int sX, eX, sY, eY;
        int res = -1;
        // Keeps an enemy from being handled twice when it moves into a slot visited later in the
        // same call.
        boolean[] processed = new boolean[Enemys.length];

        // X
        if (Width == 1)
        {
            closeEnsPhase = 10100;
            sX = 0;
            eX = 0;
        }
        else
        {
            closeEnsPhase = 10200;
            // Picks two columns by which half of its slot the strategist is in: with SlotW 100, cx
            // 130 gives columns 0 and 1, cx 170 gives 1 and 2, and cx 30 gives sX -1, which wraps
            // to Width-1.
            if ((strateg.cx % SlotW) < (SlotW / 2))
            {
                closeEnsPhase = 10300;
                sX = (strateg.cx / SlotW) - 1;
                if (sX < 0) sX += Width;
                eX = sX + 1;
            }
            else
            {
                closeEnsPhase = 10400;
                sX = strateg.cx / SlotW;
                eX = sX + 1;
            }
        }

        // Y
        closeEnsPhase = 10500;
        if (Height == 1)
        {
            closeEnsPhase = 10600;
            sY = 0;
            eY = 0;
        }
        else
        {
            if ((strateg.cy % SlotH) < (SlotH / 2))
            {
                closeEnsPhase = 10700;
                sY = (strateg.cy / SlotH) - 1;
                if (sY < 0) sY += Height;
                eY = sY + 1;
            }
            else
            {
                closeEnsPhase = 10800;
                sY = strateg.cy / SlotH;
                eY = sY + 1;
            }
        }

        closeEnsPhase = 10900;
        for (int k1 = sX; k1 <= eX; k1++)
        {
            closeEnsPhase = k1 + 11000;
            int mapX = k1;
            // Folds a column one past the last back to 0, completing the wrap-around started when
            // sX was negative.
            if (mapX >= Width) mapX %= Width;
            for (int y = sY; y <= eY; y++)
            {
                closeEnsPhase = y + 12000;
                int mapY = y;
                if (mapY >= Height) mapY %= Height;

                closeEnsPhase = y + 13000;
                // Walks the slot backwards, so removing the current element below does not shift
                // entries not yet visited.
                for (int elementIndex = Map[mapX][mapY].size() - 1; elementIndex >= 0; elementIndex--)
                {
                    closeEnsPhase = y + 14000;
                    int pr = ((Integer)Map[mapX][mapY].elementAt(elementIndex)).intValue();

                    closeEnsPhase = y + 15000;
                    Enemy enemy = Enemys[pr];
                    if (enemy.Enable && !processed[pr])
                    {
                        processed[pr] = true;
                        closeEnsPhase = y + 16000;
                        if (Cam.intersectsWith(enemy.graphicsBoundingRect, enemy.cx, enemy.cy))
                        {
                            closeEnsPhase = y + 18000;
                            DrawOrderElementEnemy de = DrawOrderElementEnemy.getInstance(enemy.cx, enemy.cy, enemy.cy, (short)pr);
                            drawList.addAndSortFromEnd(de);

                            enemy.Drawed = true;
                        } 
                        else enemy.Drawed = false;
                        
                        closeEnsPhase = y + 19000;
                        if (enemy.iteration(Cam, strateg, tMap))
                        {
                            closeEnsPhase = y + 20000;
                            if (ClientState.instance.get() == ClientState.CLIENT_STATE_MAP) // иначе битва недоступна
                            {
                                res = pr;
                            }
                        }
                        
                        closeEnsPhase = y + 21000;
                        // Перемещение врага между слотами карты
                        int px, py;
                        px = enemy.cx / SlotW;
                        py = enemy.cy / SlotH;
                        closeEnsPhase = y + 22000;
                        if ((px != enemy.CurMapSlotX) || (py != enemy.CurMapSlotY))
                        {
                            closeEnsPhase = y + 23000;
                            AssociateEnemy(pr);
                            // AssociateEnemy has already appended the index to its new slot, so
                            // only the old entry is dropped here.
                            Map[mapX][mapY].removeElementAt(elementIndex);
                        }
                        
                        listener.processEnemy(pr, enemy);
                    }
                }
            }
        }
        return res;
    }
}
