/*
 * Moves one integer toward a target a little per call, either in whole steps paced by accumulated
 * frame time (animate) or by linear interpolation over a fixed duration (animateFixTime). Both
 * read Mystery.FrameTimeI and share value, accumTime and fastAnimate, but animate counts accumTime
 * in frame time times 100 and animateFixTime counts it in plain frame time.
 */
package core.animation;

import core.Mystery;

public class AnimateProperty {

    public int value;
    public int fromValue;
    public int targetValue;
    public int needValue;
    public long accumTime;
    public long animationTime;//full time

    /**
     * One-shot flag: when set, the next animate or animateFixTime call jumps straight to the
     * target, and every call clears it.
     */
    public boolean fastAnimate;

    public AnimateProperty() {
    }

    public void initAnimation(int from, int to, long time) {
        // Value, start and current target all begin at from, with to only as the goal; accumTime
        // is left unchanged.
        fromValue = value = targetValue = from;
        needValue = to;
        animationTime = time;
    }

    public void copyTo(AnimateProperty old) {
        old.value = value;
        old.needValue = needValue;
        old.animationTime = animationTime;

        old.fromValue = fromValue;
        old.targetValue = targetValue;
        old.accumTime = accumTime;
        old.fastAnimate = fastAnimate;
    }

    public long getLeftTimeForFixTime() {
        return animationTime - accumTime;
    }

    public void clearAnimation(int val) {
        value = val;
        needValue = val;
        fromValue = val;
        targetValue = val;
    }

    public boolean animate(boolean instantly) {
        return animate(needValue, instantly, animationTime);
    }

    /**
     * @param instantly              force instantly animation
     * @param speedTimeForOneValueMultBy100 speed animation, time for one change of value multiplied by 100
     */
    public boolean animate(int needVal, boolean instantly, long speedTimeForOneValueMultBy100) {
        boolean res = false;
        if (value != needVal) {
            if (!instantly && !this.fastAnimate) {
                // Example: with FrameTimeI 16 and speed 500, one call adds 1600, so count is 3 and
                // 100 carries over; value moves at most 3 toward needVal and never past it. A
                // speed of zero or less never moves value unless the jump is instant.
                accumTime += Mystery.FrameTimeI * 100L;
                if (speedTimeForOneValueMultBy100 > 0 && accumTime >= speedTimeForOneValueMultBy100) {
                    long count = accumTime / speedTimeForOneValueMultBy100;
                    accumTime = accumTime % speedTimeForOneValueMultBy100;
                    if (needVal > value) {
                        value += (int) Math.min((long) (needVal - value), count);
                    } else {
                        value -= (int) Math.min((long) (value - needVal), count);
                    }
                    // Reaching the goal drops leftover time so the next animation starts from
                    // zero.
                    if (needVal == value) {
                        accumTime = 0;
                    }
                    res = true;
                }
            } else {
                value = needVal;
                res = true;
            }
        }
        this.fastAnimate = false;
        return res;
    }

    public boolean animateFixTime(boolean instantly) {
        return animateFixTime(needValue, instantly, animationTime);
    }

    public boolean animateFixTime(int needVal, boolean instantly, long timeForFull) {
        boolean res = false;
        if (needVal != targetValue) {
            fromValue = value;
            targetValue = needVal;
            // Starting one frame below zero makes the first tick land on accumTime 0, which leaves
            // value at fromValue for that frame.
            accumTime = -Mystery.FrameTimeI;
        }
        if (value != targetValue) {
            if (!instantly && !this.fastAnimate) {
                accumTime += Mystery.FrameTimeI;
                if (timeForFull <= 0) {
                    timeForFull = 1;
                }
                if (accumTime > timeForFull) {
                    accumTime = timeForFull;
                }
                // The long product avoids int overflow, and timeForFull is at least 1 so the
                // division is defined; e.g. from 0 to 100 over 1000 with accumTime 250 gives 25.
                int newValue = (int) (fromValue + (1L * (targetValue - fromValue) * accumTime / timeForFull));
                if (value != newValue) {
                    value = newValue;
                    res = true;
                }
            } else {
                value = targetValue;
                res = true;
            }
        }
        this.fastAnimate = false;
        return res;
    }
}
