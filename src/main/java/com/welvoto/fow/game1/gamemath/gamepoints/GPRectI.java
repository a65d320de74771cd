/*
 * Axis-aligned rectangle in gp given by its top-left corner and size, with cached half sizes used
 * to place it by its center. Edges are half-open: it covers x from xGp up to but not including
 * xGp+widthGp, and the hit test and overlap tests follow that rule. It can be clipped to another
 * rectangle, moved, and stored as four shorts.
 */
package com.welvoto.fow.game1.gamemath.gamepoints;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class GPRectI {

    public int xGp, yGp;
    public int widthGp, heightGp;
    public int widthHalfGp, heightHalfGp;

    public GPRectI() {
    }

    public GPRectI(int xGp, int yGp, int widthGp, int heightGp) {
        this.xGp = xGp;
        this.yGp = yGp;
        this.widthGp = widthGp;
        this.heightGp = heightGp;
        // Integer division truncates, so width 5 gives half 2; setSize and read recompute the
        // halves the same way.
        this.widthHalfGp = (widthGp / 2);
        this.heightHalfGp = (heightGp / 2);
    }

    public GPRectI(GPRectI from) {
        this(from.xGp, from.yGp, from.widthGp, from.heightGp);
    }


    /**
     * Fills the given point, or a new one when null, so callers can reuse an object; getSizeI
     * follows the same pattern.
     */
    public final GPointI getPointI(GPointI to) {
        if (to == null) {
            to = new GPointI();
        }
        to.xGp = xGp;
        to.yGp = yGp;
        return to;
    }

    public final GPSizeI getSizeI(GPSizeI to) {
        if (to == null) {
            to = new GPSizeI();
        }
        to.widthGp = widthGp;
        to.heightGp = heightGp;
        return to;
    }

    public void read(DataInputStream dis) throws Exception {
        xGp = dis.readShort();
        yGp = dis.readShort();
        widthGp = dis.readShort();
        heightGp = dis.readShort();

        // The halves are not in the stream and are rebuilt from the size just read.
        widthHalfGp = (widthGp / 2);
        heightHalfGp = (heightGp / 2);
    }

    public void write(DataOutputStream dos) throws Exception {
        dos.writeShort(xGp);
        dos.writeShort(yGp);
        dos.writeShort(widthGp);
        dos.writeShort(heightGp);
    }


    public void setCenter(int xGp, int yGp) {
        // A width of 5 centered at 10 puts xGp at 8.
        this.xGp = xGp - widthHalfGp;
        this.yGp = yGp - heightHalfGp;
    }

    public void setCorner(int xGp, int yGp) {
        this.xGp = xGp;
        this.yGp = yGp;
    }

    public void setSize(int widthGp, int heightGp) {
        this.widthGp = widthGp;
        this.heightGp = heightGp;
        this.widthHalfGp = (widthGp / 2);
        this.heightHalfGp = (heightGp / 2);
    }

    /**
     * Возвращает true, если два хитбокса пересекаются и меняет себя на область пересечения.
     */
    public boolean intersectWith(GPRectI rect) {
        boolean result;
        // Strict comparisons mean rectangles that only share an edge do not intersect, and this
        // rectangle stays unchanged.
        if (xGp < rect.xGp + rect.widthGp && rect.xGp < xGp + widthGp
                && yGp < rect.yGp + rect.heightGp && rect.yGp < yGp + heightGp) {
            // Clipping (0,0,10,10) to (5,5,10,10) moves the corner to 5,5 and shrinks the size to
            // 5 by 5; the right and bottom checks then find nothing to trim.
            if (xGp < rect.xGp) {
                widthGp -= rect.xGp - xGp;
                xGp = rect.xGp;
            }
            if (yGp < rect.yGp) {
                heightGp -= rect.yGp - yGp;
                yGp = rect.yGp;
            }
            if (xGp + widthGp > rect.xGp + rect.widthGp) {
                widthGp = rect.xGp - xGp + rect.widthGp;
            }
            if (yGp + heightGp > rect.yGp + rect.heightGp) {
                heightGp = rect.yGp - yGp + rect.heightGp;
            }
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Проверка для двух прямоугольников на пересечение, результат - нет/да.
     */
    public boolean intersectsWith(GPRectI rect) {
        return rect.xGp + rect.widthGp > xGp && rect.xGp < xGp + widthGp
                && rect.yGp + rect.heightGp > yGp && rect.yGp < yGp + heightGp;
    }

    /**
     * Tests rect as if shifted by translateX and translateY, without changing either rectangle.
     */
    public boolean intersectsWith(GPRectI rect, int translateX, int translateY) {
        return rect.xGp + translateX + rect.widthGp > xGp && rect.xGp + translateX < xGp + widthGp
                && rect.yGp + translateY + rect.heightGp > yGp && rect.yGp + translateY < yGp + heightGp;
    }

    public GPRectI translate(GPointI offset) {
        xGp += offset.xGp;
        yGp += offset.yGp;
        return this;
    }

    public int getTop() {
        return yGp;
    }

    public int getBottom() {
        return yGp + heightGp;
    }

    public int getRight() {
        return xGp + widthGp;
    }

    public int getLeft() {
        return xGp;
    }

    public boolean testHit(int x, int y) {
        return x >= xGp && x < xGp + widthGp && y >= yGp && y < yGp + heightGp;
    }

    public static GPRectI makeWithPaddings(int leftPadding, int topPadding, int rightPadding, int bottomPadding) {
        // Paddings 2, 3, 4, 5 give a rectangle at (-2,-3) of size 6 by 8 around the origin.
        return new GPRectI(-leftPadding, -topPadding, rightPadding + leftPadding, bottomPadding + topPadding);
    }
}
