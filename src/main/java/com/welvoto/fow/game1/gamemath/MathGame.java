package com.welvoto.fow.game1.gamemath;

/**
 * Static helpers for integer game math. Directions use screen coordinates where y grows downward,
 * so "up" is y = -1.
 */
public class MathGame {
    
    /**
     * Rows run clockwise from right-up, each 45 degrees from the next. The DIRECTION_8D_*
     * constants index this table, and getOrthoStepBetweenTwoDirections8D relies on that order. Row
     * 8 is the zero vector.
     */
    public static final int[][] direction8DToVect = new int [][] {{+1,-1}, {+1,0}, {+1,+1}, {0,+1}, {-1,+1}, {-1,0}, {-1,-1}, {0,-1}, {0,0}};

    public static final int DIRECTION_8D_RIGHT_UP  = 0; //direction8DToVect[0] = {+1,-1};
    public static final int DIRECTION_8D_RIGHT     = 1; //{+1,0};
    public static final int DIRECTION_8D_RIGHT_DOWN= 2; //{+1,+1};
    public static final int DIRECTION_8D_DOWN      = 3; //{0,+1};
    public static final int DIRECTION_8D_LEFT_DOWN = 4; //{-1,+1};
    public static final int DIRECTION_8D_LEFT      = 5; //{-1,0};
    public static final int DIRECTION_8D_LEFT_UP   = 6; //{-1,-1};
    public static final int DIRECTION_8D_UP        = 7; //{0,-1};
    public static final int DIRECTION_8D_NONE      = 8; //{0,0};

    public static final int DIRECTION_2D_RIGHT= 0;
    public static final int DIRECTION_2D_LEFT= 1;


    public static final int ORIENTATION_2D_VERTICAL = 0;
    public static final int ORIENTATION_2D_HORIZONTAL = 1;


    /**
     * Squared distance needs no square root, so compare it against a squared radius.
     */
    public static long sqrDistance(long p1x, long p1y, long p2x, long p2y) {
        long dx = p1x - p2x;
        long dy = p1y - p2y;
        return dx*dx + dy*dy;
    }


    /**
    * Return min of 3 ways go to first direction to second direction.<br>
    * For example you can go to second direct from first by  direct step adding, direct step adding to (8 - one of two), or direct step adding to (8 + one of two)<br>
    *
    * @param direction8D1  first of two directions
    * @param direction8D2  second of two directions
    * @return minimum quantity of direct steps<br>
    *         for example: <br>
    *           for [0, 1] return 1 <br>
    *           for [7, 0] return 1 <br>
    *           for [0, 2] return 2 <br>
    *           return is calculates by step adding<br>
    *           for [2, 10] return 0 <br>
    * @see #getOrthoStepBetweenTwoDirections8D(int, int)
    * @see #direction8DToNormalVector(int)
    * @see #fromVectorToDirection8D(int,int)
    */
    public static int getOrthoStepBetweenTwoDirections8D(int direction8D1, int direction8D2) {
        // The +8 and -8 terms measure the other way round the circle, so for directions 0..7 the
        // result is 0..4. For [7, 0] the three terms are 7, 15 and 1.
        return Math.min( Math.abs(direction8D1 - direction8D2), Math.min(Math.abs(direction8D1+8 - direction8D2), Math.abs(direction8D1-8 - direction8D2)));
    }

    /**
    * Return normal vector for a given direction.
    *
    * @param direction8D given direction
    * @return int [0] -  normal vector x  component, int [1] -  normal vector y  component
    * @see #getOrthoStepBetweenTwoDirections8D(int, int)
    * @see #direction8DToNormalVector(int)
    * @see #fromVectorToDirection8D(int,int)
    */
    public static int[] direction8DToNormalVector(int direction8D) {
        // This returns the table row itself, so a caller that writes into it changes the table for
        // every later caller.
        return direction8DToVect[direction8D];
    }


    /**
     * Only directions with a horizontal part change the facing; up, down and none keep
     * d2DCurrrent.
     */
    public static int direction8DTo2D(int d8D, int d2DCurrrent) {
        if(d8D ==DIRECTION_8D_LEFT || d8D ==DIRECTION_8D_LEFT_DOWN  || d8D ==DIRECTION_8D_LEFT_UP) {
            d2DCurrrent = DIRECTION_2D_LEFT;
        }else if(d8D ==DIRECTION_8D_RIGHT || d8D ==DIRECTION_8D_RIGHT_DOWN  || d8D ==DIRECTION_8D_RIGHT_UP) {
            d2DCurrrent = DIRECTION_2D_RIGHT;
        }

        return d2DCurrrent;
    }

    /**
     * Only the signs of vx and vy count: (5, -1) gives DIRECTION_8D_RIGHT_UP and (0, 0) gives
     * DIRECTION_8D_NONE.
     */
    public static int fromVectorToDirection8D(int vx, int vy) {
        int res = DIRECTION_8D_NONE;
        if(vx>0) {
            res = DIRECTION_8D_RIGHT;
        }else if(vx<0) {
            res = DIRECTION_8D_LEFT;
        }
        
        if(vy<0) {
            if(res ==DIRECTION_8D_RIGHT) {
                res = DIRECTION_8D_RIGHT_UP;
            }else if(res ==DIRECTION_8D_LEFT) {
                res = DIRECTION_8D_LEFT_UP;
            }else{
                res = DIRECTION_8D_UP;
            }
        }else if(vy>0) {
            if(res ==DIRECTION_8D_RIGHT) {
                res = DIRECTION_8D_RIGHT_DOWN;
            }else if(res ==DIRECTION_8D_LEFT) {
                res = DIRECTION_8D_LEFT_DOWN;
            }else{
                res = DIRECTION_8D_DOWN;
            }
        }
        return res;
    }
    
    /**
     * Division rounded toward positive infinity for a positive denominator: ceil(7, 2) = 4,
     * ceil(-7, 2) = -3, ceil(-1, 2) = 0.
     */
    public static long ceil(long chislitel, long znaminatel) {
        long res;
        long mod = (chislitel % znaminatel);
        if(mod==0) {
            res= chislitel/znaminatel;
        }else{
            res= chislitel/znaminatel;
            if(res>=0 && (res!=0 || mod>0) ) {
                res+=1;
            }
        }
        return res;
    }
    
    
    /**
     * Division rounded toward negative infinity for a positive denominator: floor(7, 2) = 3,
     * floor(-7, 2) = -4, floor(-1, 2) = -1.
     */
    public static long floor(long chislitel, long znaminatel) {
        long res;
        long mod = (chislitel % znaminatel);
        if(mod==0) {
            res= chislitel/znaminatel;
        }else{
            res= chislitel/znaminatel;
            if(res<0 || (res==0 && mod<=0) ) {
                res-=1;
            }
        }
        return res;
    }
    
    /**
     * int version of ceil with the same rounding.
     */
    public static int ceili(int chislitel, int znaminatel) {
        int res;
        int mod = (chislitel % znaminatel);
        if(mod==0) {
            res= chislitel/znaminatel;
        }else{
            res= chislitel/znaminatel;
            if(res>=0 && (res!=0 || mod>0) ) {
                res+=1;
            }
        }
        return res;
    }
    
    
    /**
     * int version of floor with the same rounding.
     */
    public static int floori(int chislitel, int znaminatel) {
        int res;
        int mod = (chislitel % znaminatel);
        if(mod==0) {
            res= chislitel/znaminatel;
        }else{
            res= chislitel/znaminatel;
            if(res<0 || (res==0 && mod<=0) ) {
                res-=1;
            }
        }
        return res;
    }

    /**
     * Floor division for a positive gridWidth, giving a cell index: gridfloor(15, 10) = 1,
     * gridfloor(-1, 10) = -1, gridfloor(-10, 10) = -1.
     */
    public static long gridfloor(long value, long gridWidth) {
        long result;
        if (value >= 0) {
            result = value / gridWidth;
        } else {
            long mod = (value % gridWidth);
            result = mod == 0 ? value / gridWidth : (value / gridWidth - 1);
        }
        return result;
    }

    public static int gridfloori(int value, int gridWidth) {
        int result;
        if (value >= 0) {
            result = value / gridWidth;
        } else {
            int mod = value % gridWidth;
            result = mod == 0 ? value / gridWidth : (value / gridWidth - 1);
        }
        return result;
    }


    /**
    * целочисленный квадратный корень<br>
    * метод Ньютона (целочисленный вариант с ограниченными ресурсами)<br>
    * на вводе знаковое long
    * на выводе знаковое long, для значений не больше нуля возвращается 0
    */
    public static long sqrtNewton(long value)
    {
        long rslt = value;
        if(value > 0) {

            long div;
            // The first guess depends on the highest nonzero byte among the low 32 bits, which
            // cuts the number of passes.
            if((value & 0xffff0000L)!=0) {  //биты 16-31 не равны нулю

                if((value & 0xff000000L)!=0) {
                    div = (1L << 14) - 1;  //начальное приближение
                }else{
                    div = (1L << 10) - 1;  //начальное приближение
                }

            }else{
                if((value & 0xff00L)!=0) {  //второй байт не равен нулю
                    div = (1L << 6) -1;  //начальное приближение
                }else{

                    if(value>4) {  //если больше четырех
                        div = (1L << 3) - 1;  //начальное приближение
                    }else{  //для малых значений начинаем с самого значения
                        div = value;
                    }

                }

            }


            // Each pass averages div and value/div, rounding up. rslt keeps the smallest estimate,
            // and the loop stops once the estimate no longer falls. For 10 the estimates run 7, 4,
            // 3, 3, and 3 is returned.
            for(int i=0;i<=30;i++) {
                long temp = (value / div) + div; //сумма
                div = (temp >> 1); //деление пополам
                div += (temp & 1); //округление вверх


                if(rslt > div) {
                    rslt = div;
                }else{
                    //выпрямление результата если на грани точности
                    if(value/rslt == rslt-1 && value%rslt == 0) {
                        // Rounding up can stall one above the root when value = r*(r-1). For 12
                        // the estimate settles at 4, and since 12/4 = 3 with no remainder the
                        // result drops to 3.
                        rslt = rslt -1;
                    }
                    return rslt;
                }
            }
            // This is reached only if 31 passes do not settle.
            return 0;

     }
   return 0;
  }

    /**
     * A point on the boundary counts as inside.
     */
    public static boolean isPointInCircle(long pointX, long pointY, long circleX, long circleY, long radius) {
        return isPointInCirclePrepeared(pointX, pointY, circleX, circleY, radius*radius);
    }

    /**
     * This takes the squared radius so callers testing many points square it only once.
     */
    public static boolean isPointInCirclePrepeared(long pointX, long pointY, long circleX, long circleY, long radiusSqr) {
        long dx = (circleX - pointX);
        long dy = (circleY - pointY);

        if(dx*dx + dy*dy <= radiusSqr) {
            return true;
        }

        return false;
    }
    
    /**
     * The ranges are closed, so ranges that share only an endpoint, such as [0, 5] and [5, 9],
     * count as crossing.
     */
    public static boolean isCross1D(int sx1, int ex1, int sx2, int ex2) {
        if(ex1 >= sx2 && sx1 <= ex2) {
            return true;
        }
        return false;
    }


    /**
     * Actions per 1000 seconds become milliseconds per action, so 2000 gives 500. Speeds above
     * 1,000,000 give 1 instead of 0, and zero gives the fixed large value.
     */
    public static long speedPer1000SecToMs(long value) {
        return value==0 ? 84269589L : (value>1000000 ? 1 : (1000000 / value));
    }

    /**
     * This inverts speedPer1000SecToMs: 500 ms gives 2000, and ms above 1,000,000 give 0.
     */
    public static long msToSpeedPer1000Sec(long ms) {
        return ms==0 ? 84269589L : (1000000 / ms);
    }

    /**
     * result needs two slots: [0] holds the whole actions that fit into time and [1] the time left
     * over. Speed 3000 and time 500 give 1 action and 500 - 333 = 167 ms left.
     */
    public static void getActionsCountByAccumulateTimeMsAndSpeedPer1000Sec(long time, long speed, long[] result) {
        long count;
        // With zero speed no action fires and the accumulated time is dropped too.
        if(speed==0) {
            result[0] = 0;
            result[1] = 0;
        }else{
            count = (speed * time) / 1000000;
            result[0] = count;
            result[1] = time - (count * 1000000 / speed);
        }
    }


    /**
    * Корректирует базовое значение на значение процента (в тысячных долях процента).
    * Положительное изменение умножает значение на (100000+percentChange)/100000,
    * отрицательное делит его на (100000-percentChange)/100000, так что изменения
    * на +p и на -p примерно взаимно обратны.
    * Отрицательное изменение не доводит ненулевое значение до нуля.
    */
    public static long percentLogicPropotionalCorrect(long baseVal, int percentChange) {
        // percentChange is in thousandths of a percent, so 100000 means 100%. For base 1000,
        // +50000 gives 1500 and -50000 gives 1000*100000/150000 = 666, since division truncates
        // toward zero.
        if(baseVal == 0) {
            return 0; //нулевое значение не меняется
        }
        if(percentChange==0) {
            return baseVal; //без изменения базы
        }
        if(baseVal > 0) {//ветка для положительного значения
            if(percentChange < 0) {
                // The clamp to 1 keeps a positive value from dropping to zero; the negative branch
                // clamps to -1 the same way.
                baseVal = Math.max(1, baseVal  * 100000 / (100000-percentChange));
            }else{
                baseVal = baseVal * (100000+percentChange) / 100000;
            }
        }else{ //ветка для отрицательного значения
            if(percentChange < 0) {
                baseVal = Math.min(-1, baseVal  * 100000 / (100000-percentChange));
            }else{
                baseVal = baseVal * (100000+percentChange) / 100000;
            }
        }

        return baseVal;
    }

    public static long sqr(long a) {
        return a*a;
    }


    /**
     * The mask removes the sign bits that >> copies in from a negative argb.
     */
    public static int getColorAlphaComponent(int argb) {
        return (argb >> 24) & 0xFF;
    }

    public static int getColorRedComponent(int argb) {
        return (argb >> 16) &0xFF;
    }

    public static int getColorGreenComponent(int argb) {
        return (argb >> 8) &0xFF;
    }

    public static int getColorBlueComponent(int argb) {
        return argb &0xFF;
    }


    /**
     * Each component must be 0..255; nothing is masked, so larger values spill into the next
     * channel.
     */
    public static int getColorARGB(int a, int r, int g, int b) {
        return a << 24 | r << 16 | g << 8 | b;
    }
    
    /**
     * One frame or none always counts as last. Otherwise the last frame is reached once time gets
     * to framesCount*frameTime: 4 frames of 100 ms give false at 399 and true at 400.
     */
    public static boolean isLastFrame(long time, int framesCount, int frameTime) {
        boolean result = true;
        if(framesCount>1) {
            int count = (int)(time/frameTime);
            if(count < framesCount) {
                result = false;
            }
        }
        return result;
    }
    
    /**
     * frameTime must be positive when framesCount > 1. A looping animation wraps, while a
     * non-looping one holds its last frame.
     */
    public static short getFrameNum(long time, boolean loop, int framesCount, int frameTime) {
        if(framesCount<=1) {
            return 0;
        }else{
            return (short)(loop? (time / frameTime) % framesCount : (time >= framesCount * frameTime ? framesCount-1 : time / frameTime));
        }
    }
   
}
