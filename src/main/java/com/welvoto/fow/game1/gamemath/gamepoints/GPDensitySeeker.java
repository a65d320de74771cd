package com.welvoto.fow.game1.gamemath.gamepoints;

/**
 * This walks density away from a preferred value in steps of DENSITY_TOLERANCE /
 * DENSITY_STEPS_IN_ONE, within DENSITY_MIN..DENSITY_MAX. From 20, nextStep gives 30, 40 and so on
 * up to 100.
 */
public class GPDensitySeeker {

    public int currentDensity = GPHelper.DENSITY_MIN;
    private int step = 0;
    private int preferDensity = GPHelper.DENSITY_MIN;

    public GPDensitySeeker(int preferDensity) {
        reset(preferDensity);
    }

    public void reset(int preferDensity) {
        step = 0;
        currentDensity = preferDensity;
        this.preferDensity = preferDensity;
    }

    public boolean nextStep() {
        // step moves back when the new density is rejected, so it stays in line with currentDensity.
        // From 90, the calls next, next (rejected), previous leave the density at 90.
        step += 1;
        int tmpDensity = preferDensity + step * GPHelper.DENSITY_TOLERANCE / GPConfigByGame.DENSITY_STEPS_IN_ONE;
        if (tmpDensity <= GPHelper.DENSITY_MAX) {
            currentDensity = tmpDensity;
            return true;
        }
        step -= 1;
        return false;
    }

    public boolean previousStep() {
        step -= 1;
        int tmpDensity = preferDensity + step * GPHelper.DENSITY_TOLERANCE / GPConfigByGame.DENSITY_STEPS_IN_ONE;
        if (tmpDensity >= GPHelper.DENSITY_MIN) {
            currentDensity = tmpDensity;
            return true;
        }
        step += 1;
        return false;
    }

}
