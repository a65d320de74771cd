/*
 * Converts lengths between game points (gp), points and pixels; one point is DENSITY_MIN gp and a
 * pixel at density d is 100/d gp, so at density 10 a pixel equals a point. All divisions round
 * down through MathGame.gridfloori, so negative values go toward minus infinity rather than toward
 * zero.
 */
package com.welvoto.fow.game1.gamemath.gamepoints;

import com.welvoto.fow.game1.gamemath.MathGame;

public class GPHelper {

    public static final int DENSITY_MIN = 10;
    public static final int DENSITY_MAX = 100;
    public static final int DENSITY_TOLERANCE = 10;

    public static int ptsToGpInv(int points) {
        return MathGame.gridfloori(points, DENSITY_TOLERANCE);
    }

    public static int ptsToGp(int points) {
        return points * DENSITY_MIN;
    }
    public static int ptsToGp(int points, int ptsDensity) {
        return pxToGp(points, ptsDensity);
    }

    public static int gpToPtsInv(int gp) {
        return gp * DENSITY_MIN;
    }

    public static int gpToPts(int gp) {
        return gpToPx(gp, DENSITY_MIN);
    }

    public static int gpToPts(int gp, int density) {
        return gpToPx(gp, density);
    }


    /**
     * 45 px at density 20 gives 4500/20 = 225 gp, and gpToPx(225, 20) returns 45.
     */
    public static int pxToGp(int px, int density) {
        return MathGame.gridfloori(px * DENSITY_MIN * DENSITY_MIN, density);
    }

    public static int gpToPx(int gp, int density) {
        // Two floor divisions by 10 give the same result as one floor division of gp*density by
        // 100.
        return MathGame.gridfloori(MathGame.gridfloori(gp * density, DENSITY_TOLERANCE), DENSITY_TOLERANCE);
    }

    /**
     * Rounds gp down to a value that a whole pixel count reaches: 235 at density 30 gives 70 px,
     * then 233 gp.
     */
    public static int gpToGpPixelate(int gp, int density) {
        return pxToGp(gpToPx(gp, density), density);
    }

    public static int pxToGp(int px, int sizeGp, int sizePx) {
        // The long product keeps px*sizeGp from overflowing int.
        return (int) MathGame.gridfloor((long) px * sizeGp, sizePx);
    }

    public static int gpToPx(int gp, int sizeGp, int sizePx) {
        return (int) MathGame.gridfloor((long) gp * sizePx, sizeGp);
    }

    public static int pxToPx(int px, int pxDensity, int toPxDensity) {
            return (pxDensity != toPxDensity ? MathGame.gridfloori(px * toPxDensity, pxDensity) : px);
    }

    public static int pxToPts(int px, int pxDensity) {
        return pxToPx(px, pxDensity, DENSITY_MIN);
    }

    public static int ptsToPx(int pts, int toPxDensity) {
        return pxToPx(pts, DENSITY_MIN, toPxDensity);
    }


    /**
     * отбрасывает остаток от деления на DENSITY_TOLERANCE (округление к нулю)
     */
    public static int gpJitCorrection(int gp) {
        return (gp - (gp % DENSITY_TOLERANCE));
    }


    public static boolean isValidPx(int px, int density) {
        // True when px converts to points with no remainder: 3 px at density 30 passes, 4 px does
        // not.
        return ((px * DENSITY_MIN) % density == 0);
    }



}
