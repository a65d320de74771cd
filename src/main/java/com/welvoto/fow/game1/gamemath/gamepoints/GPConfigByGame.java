package com.welvoto.fow.game1.gamemath.gamepoints;

/**
 * GPDensitySeeker divides by DENSITY_STEPS_IN_ONE, so that value must stay nonzero.
 */
public class GPConfigByGame {

    public static final int X1_DENSITY_SCREEN_WIDTH_PX = 450;

    public static final int FIXED_POINT_TOLERANCE = 10;

    //поддерживать мультиплотность в этой игре
    public static final boolean SUPPORTS_MULTI_DENSITY = true;

    //количество шагов плотности на один DENSITY_TOLERANCE
    public static final int DENSITY_STEPS_IN_ONE = 1;

}
