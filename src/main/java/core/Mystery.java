/*
 * Collects static helpers for a frame-driven app: a uniform bounded random draw, per-frame timing
 * and frames-per-second counting, array and Vector copying, '|'-separated parsing, placeholder
 * substitution, fixed-point number formatting, percent-encoding, animation frame lookup and an
 * in-place quicksort over a Vector. The timing fields are shared mutable state: initFPS is meant
 * to run once per frame and sets FrameTimeI, currentTimeMillis and the running total, after which
 * normalizeFPS may cap the frame delta. The formatters build on each other: stringFormat delegates
 * to processTemplate and processTemplateAll, and the number formatters pad with fillString.
 */
package core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

public class Mystery {
    public static Random	rnd		= new Random();

    /**
     * Running sum of the frame deltas added by initFPS, in milliseconds; as an int it wraps after
     * about 24.8 days of accumulated time.
     */
    public static int		applicationGlobalSpentTime= 0;
    public static long currentTimeMillis;

    /**
     * Returns a value in 0..n-1; n must be positive, and zero makes the modulo throw
     * ArithmeticException.
     */
    public static int randInt(int n) {
        // reject values from the incomplete top range to keep the distribution uniform
        while (true) {
            // The unsigned shift drops the sign bit, giving a non-negative 31-bit value.
            final int bits = rnd.nextInt() >>> 1;
            final int val = bits % n;
            // The sum overflows to negative exactly when bits lies in the last partial block of n
            // values below 2^31, so such draws are retried.
            if (bits - val + (n - 1) >= 0) {
                return val;
            }
        }
    }

    /**
     * Frames counted in the last completed window of at least one second, published by initFPS.
     */
    public static int FPS =0;
	public static  int AcumFPS =0;
	public static  long LastSecTime=System.currentTimeMillis();
	private static  long LastFrameTime=LastSecTime;
    /**
     * Milliseconds between the last two initFPS calls; before the first call it holds 100.
     */
    public static long FrameTimeI = 100;

    /**
     * Caps FrameTimeI at 250 ms; applicationGlobalSpentTime has already received the uncapped
     * delta and is not changed.
     */
    public static void normalizeFPS()    {
        if (FrameTimeI > 250)
        {
            FrameTimeI = 250;
        }
    }


    public static void initFPS()
	{
		long Tick=System.currentTimeMillis();
        // If the clock reads earlier than the previous frame, the delta is clamped to zero instead
        // of going negative.
        if (Tick < LastFrameTime)
        {
            Tick = LastFrameTime;
        }
		FrameTimeI = Tick - LastFrameTime;
        currentTimeMillis = Tick;
		LastFrameTime=Tick;
        applicationGlobalSpentTime += FrameTimeI;

        // A zero delta, such as two calls within the same millisecond, is not counted as a frame.
        if (FrameTimeI != 0)
        {
            // Once a second or more has passed since the window began, the count so far becomes
            // FPS and a new window starts at this frame, which is then counted into it: frames at
            // 400, 800 and 1000 ms after the window start publish FPS 2 and leave AcumFPS at 1.
            if (LastFrameTime - LastSecTime >= 1000)
            {
                FPS = AcumFPS;
                AcumFPS = 0;
                LastSecTime = LastFrameTime;
            }

            AcumFPS++;
        }
    }

    /**
     * Uses val.equals, so null elements are passed over but a null val throws
     * NullPointerException.
     */
    public static boolean isContainsStringInArray(String[] arr, String val){
        for(int i = 0; i < arr.length; i++){
            String el = arr[i];
            if (val.equals(el)) return true;
        }

        return false;
    }

    /**
     * return value in range <br>
     * rangeLen = 10 <br>
     * fixValToRange(10, rangeLen) = 0 <br>
     * fixValToRange(11, rangeLen) = 1 <br>
     * fixValToRange(-1, rangeLen) = 9 <br>
     */
    public static int fixValToRange(int val, int rangeLen){
        // Java's remainder takes the sign of val, so -1 % 10 is -1 and adding rangeLen moves it to
        // 9; rangeLen must be non-zero.
        int i = val % rangeLen;
        if (i < 0) i += rangeLen;
        return i;
    }

    /**
     * 
     * @param arr исходный массив
     * @return полная копия исходного массива (это не ссылка)
     */
    public static int[] cloneArray(int[] arr) {
        // Copies element by element into a new array of the same length, so later writes to either
        // array do not affect the other.
        int[] res = new int[arr.length];
        int l = arr.length;
        for (int i = 0; i < l; i++) {
            res[i] = arr[i];
        }
        return res;
    }

    /**
     * 
     * @param arr исходный массив
     * @return полная копия исходного массива (это не ссылка)
     */
    public static String[] cloneArray(String[] arr) {
        String[] res = new String[arr.length];
        int l = arr.length;
        for (int i = 0; i < l; i++) {
            res[i] = arr[i];
        }
        return res;
    }

    /**
     * 
     * @param val исходный Vector
     * @return полная копия исходного Vector (это не ссылка)
     */
    public static Vector cloneVector(Vector val) {
        // Null gives null; otherwise a new Vector holds the same element references in the same
        // order.
        if (val == null) return null;
        Vector res = new Vector();
        Enumeration enu = val.elements();
        while(enu.hasMoreElements()) res.addElement(enu.nextElement());
        return res;
    }

    /**
     * 
     * @param arr исходный массив строк
     * @return {@link Vector} со всеми строками, каждый элемент массива отдельный элемент <code>Vector</code>
     */
    public static Vector vectorFromArray(String[] arr) {
        Vector v = new Vector();
        for (int i = 0; i < arr.length; i++) {
            v.addElement(arr[i]);
        }

        return v;
    }

    /**
     * 
     * @param s исходная строка с элементами '|' сепаратора
     * @return {@link Vector} со всеми строками
     */
    public static Vector vectorFromString(String s) {
        // An empty string gives an empty Vector, not one holding a single empty string.
        if (s.length() == 0) {
            return new Vector();
        }

        Vector v = new Vector();
        int si = 0;
        // Each '|' ends one piece, so adjacent or trailing separators yield empty strings: "a||b"
        // gives a, empty, b and "a|" gives a and an empty string.
        while (true) {
            int i = s.indexOf('|', si);

            if (i == -1) {
                v
                        .addElement(s.substring(si));
                break;
            }

            v.addElement(s.substring(si, i));
            si = i + 1;
        }
        return v;
    }

    /**
     * Prints val as a fixed-point number with zeroCount decimal digits, dropping trailing zeros of
     * the fraction. Digits are taken from the right: for (1234, 2) the first two form ".34", then
     * "12.34"; (1200, 2) gives "12" and (5, 2) gives "0.05".
     */
    public static String decimalToString(long val, int zeroCount) {
        String res = "";
        boolean lessZero = false;
        if (val < 0) {
            lessZero = true;
            val = -val;
        }

        boolean wasNum = false;
        while (val > 0) {
            long r = val % 10;
            val /= 10;
            if (zeroCount > 0) { // десятичная часть
                // Zeros met before any non-zero fraction digit are skipped, which removes the
                // trailing zeros of the printed fraction.
                if (r > 0 || res.length() > 0) res = r + res;
                zeroCount--;
                if (zeroCount == 0 && res.length() > 0) res = "." + res;
            } else {
                res = r + res;
                wasNum = true;
            }
        }

        // Values with fewer digits than zeroCount are padded with zeros after the point, as in (5,
        // 2) where "5" becomes ".05".
        if (zeroCount > 0 && res.length() > 0) res = "." + fillString(res, '0', res.length() + zeroCount);

        // With no integer digits, as for 0 or a pure fraction, a leading 0 is added.
        if (!wasNum) res = "0" + res;

        if (lessZero) res = "-" + res;
        return res;

    }

    /**
     * Rescans from the start after each replacement until repStr no longer occurs, so every
     * occurrence is replaced; t may be any object and is turned into text with toString.
     */
    public static String processTemplateAll(Object t, String arg, String repStr) {
        String s = t instanceof String ? ((String) t) : t.toString(); 
        for (;;) {
            int p = s.indexOf(repStr);
            if (p < 0) break;

            s = s.substring(0, p) + arg + s.substring(p + repStr.length());
        }
        return s;
    }

    /**
     * Replaces only the first occurrence of repChar.
     */
    public static String processTemplate(Object t, String arg, char repChar) {
        String s = t instanceof String ? ((String) t) : t.toString(); 
        int p = s.indexOf(repChar);
        if (p >= 0) {
            s = s.substring(0, p) + arg + s.substring(p + 1);
        }
        return s;
    }

    public static String processTemplate(Object t, int arg) {
        return processTemplate(t, Integer.toString(arg), '%');
    }

    public static String stringFormat(String s, String arg) {
        return processTemplate(s, arg, '%');
    }

    public static String stringFormat(String s, String arg, char replaceChar) {
        return processTemplate(s, arg, replaceChar);
    }

    /**
     * Numbered placeholders %0, %1 and so on are replaced first, from the highest index down, so
     * %1 is not matched inside %10. Each argument then fills the first remaining bare '%' in
     * order: "% of %" with {"3", "5"} gives "3 of 5".
     */
    public static String stringFormat(String t, String[] args) {
        for (int i = args.length - 1; i >= 0; i--) {
            t = processTemplateAll(t, args[i], "%" + String.valueOf(i));
        }

        for (int i = 0; i < args.length; i++) {
            t = processTemplate(t, args[i], '%');
        }

        return t;
    }

    public static String stringFormat(String t, char repChar, String[] args) {
        // Numbered placeholders are honoured only for '$' and '%'; any other repChar uses
        // positional filling alone.
        if (repChar == '$' || repChar == '%') {
            for (int i = args.length - 1; i >= 0; i--) {
                t = processTemplateAll(t, args[i], String.valueOf(repChar) + String.valueOf(i));
            }
        }

        for (int i = 0; i < args.length; i++) {
            t = processTemplate(t, args[i], repChar);
        }

        return t;
    }

    public static String stringReplace(String t, char repChar, String repStr) {
        for (;;) {
            int p = t.indexOf(repChar);
            if (p < 0) break;
            t = t.substring(0, p) + repStr + t.substring(p + 1);
        }
        return t;
    }

    public static String stringReplace(String t, String repChar, String repStr) {
        for (;;) {
            int p = t.indexOf(repChar);
            if (p < 0) break;
            t = t.substring(0, p) + repStr + t.substring(p + repChar.length());
        }
        return t;
    }

    public static String floatToString(long val, int signesDivider) {
        return floatToString(val, signesDivider, false);
    }

    /**
     * val is fixed point scaled by signesDivider, a power of ten. For example (1005, 100) gives
     * "10.05" and (1050, 100) gives "10.5". With withSign, only positive values get "+"; negative
     * values always get "-".
     */
    public static String floatToString(long val, int signesDivider, boolean withSign) {
        // Zero returns "0" in both modes, with no sign even when withSign is set.
        if (val == 0) {
            return "0";
        }

        // The integer part comes from val / signesDivider, which truncates toward zero.
        StringBuffer res = new StringBuffer(withSign ? val > 0 ? "+" : "" : (val < 0 ? "-" : "") + Math.abs(val / signesDivider));
        if (withSign) {
            res.append((val < 0 ? "-" : "") + Math.abs(val / signesDivider));
        }

        // The fraction is taken as a positive remainder; zero means a whole value, printed with no
        // point.
        long m = Math.abs(val) % signesDivider;
        if (m == 0) {
            return res.toString();
        }

        String ms = String.valueOf(m);
        int redCount = 0;
        // Counts trailing zeros to strip; m is non-zero here, so the loop stops at a non-zero
        // digit.
        while (ms.charAt(ms.length() - 1 - redCount) == '0') {
            redCount++;
        }

        if (redCount > 0) {
            ms = ms.substring(0, ms.length() - redCount);
        }

        // Left-pads the fraction to the divider's digit count minus one, minus the stripped zeros:
        // for (1050, 100), m 50 becomes "5" and the width is 3 - 1 - 1 = 1, giving "10.5".
        res.append(".").append(fillString(ms, '0', String.valueOf(signesDivider).length() - 1 - redCount));
        return res.toString();
    }

    /**
     * Always prints as many fraction digits as signesDivider has digits minus one, keeping
     * trailing zeros: (1050, 100) gives "10.50"; a divider of 1 prints only the integer part.
     */
    public static String floatToStringFixedSignsCount(long val, int signesDivider) {
        StringBuffer res = new StringBuffer(String.valueOf(val / signesDivider));
        if (signesDivider > 1) {
            long m = Math.abs(val) % signesDivider;
            res.append(".").append(fillString(String.valueOf(m), '0', String.valueOf(signesDivider).length() - 1));
        }
        return res.toString();
    }

    /**
     * Drops leftover milliseconds and omits zero hours or minutes: 3725000 gives "1h 2m 5s" and
     * 3605000 gives "1h 5s"; hours are not wrapped into days.
     */
    public static String milisecondsToTime(long ms) {
        int ts = (int) (ms / 1000);
        int s = ts % 60;
        int h = ts / 3600;
        int m = ((ts % 3600) - s) / 60;

        return (h != 0 ? h + "h " : "") + (m != 0 ? m + "m " : "") + s + "s";
    }

    /**
     * Pads on the left up to reqLength, so fillString("5", '0', 3) gives "005"; a string already
     * that long is returned unchanged.
     */
    public static String fillString(String t, char fillChar, int reqLength) {
        int count = reqLength - t.length();
        if (count <= 0) {
            return t;
        }

        StringBuffer sb = new StringBuffer(count);
        for (int i = 0; i < count; i++) {
            sb.append(fillChar);
        }

        sb.append(t);
        return sb.toString();
    }

    /**
     * Percent-encodes every byte, letters and digits included, as two lowercase hex digits: byte
     * 10 becomes %0a.
     */
    public static String encodeURL(byte[] bytes) throws IOException  {
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i];
            b = b & 0xFF;  // unsigned byte value
            if (Integer.toHexString(b).length() == 1) {
                sb.append("%").append("0").append(Integer.toHexString(b));
            } else {
                sb.append("%").append(Integer.toHexString(b));
            }
        }
        return sb.toString();
    }

    public static String encodeURL(String s) throws IOException  {
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        DataOutputStream dOut = new DataOutputStream(bOut);
        String ret = ""; // default
        // writeUTF emits a two-byte length followed by modified UTF-8, so the first two bytes read
        // back are the length, not text.
        dOut.writeUTF(s);
        ByteArrayInputStream bIn = new ByteArrayInputStream(bOut.toByteArray());
        bIn.read(); // skip
        bIn.read(); // skip
        for (int c = bIn.read(); c >= 0; c = bIn.read()) {
            // Spaces become %20 and other ASCII bytes are copied as they are.
            if (c == ' ') {
                ret += "%20";
            }
            else if (c <= 127) {
                ret += (char)c;
            }
            else if (c < 128) {
                ret = appendHex(c, ret);
            }
            else if (c < 224) {
                ret = appendHex(c, ret);
                ret = appendHex(bIn.read(), ret);
            }
            else if (c < 240) {
                ret = appendHex(c, ret);
                ret = appendHex(bIn.read(), ret);
                ret = appendHex(bIn.read(), ret);
            }
        }
        return ret;
    }

    /**
     * Appends '%' and the value in lowercase hex, padded to two digits for values under 16.
     */
    private static String appendHex(int value, String buff) {
        buff += "%";
        if (value < 16) {
            buff += "0";
        }
        return buff + Integer.toHexString(value);
    }

    public static int getHeightForElementsWithSpacing(int elsCount, int elSize, int spaceSize) {
        // Length of elsCount items with a space between each pair but none after the last: 3 items
        // of 10 with spacing 2 give 12 * 3 - 2 = 34; zero items give 0.
        return (elSize + spaceSize) * elsCount - (elsCount <= 0 ? 0 : spaceSize);
    }

    public static int getArrayInRangeVal(int[] arr, int ind) {
        // Clamps ind into the array's bounds, so out-of-range indexes read the first or last
        // element; arr must not be empty.
        if (ind < 0) ind = 0;
        else if (ind > arr.length - 1) ind = arr.length - 1;
        return arr[ind];
    }

    public static boolean isLastFrame(long time, int framesCount, int frameTime) {
        // True once time reaches the end of the last frame, such as 4 frames of 100 ms at time
        // 400; zero or one frame counts as finished at once.
        if (framesCount <= 1) {
            return true;
        } else {
            int count = (int) (time / frameTime);
            return count >= framesCount;
        }
    }

    public static short getFrameNum(long time, boolean loop, int framesCount, int frameTime) {
        if (framesCount <= 1) {
            return 0;
        }

        int frameNum = 0;
        // Looping wraps the index, so 4 frames of 100 ms at time 450 give frame 0; without looping
        // the same time stops on the last frame, 3.
        if (loop) {
            frameNum = (int) ((time / frameTime) % framesCount);
        } else {
            if (time >= framesCount * frameTime) {
                frameNum = framesCount - 1;
            } else {
                frameNum = (int) (time / frameTime);
            }
        }

        return (short) frameNum;
    }

    public static void quickSort(Vector inputArr, Comparer comparable) {
        // Sorts the Vector in place using only comparer for order; null or empty input is left
        // untouched.
        if(inputArr==null || inputArr.size()==0){
            return;
        }
        quickSort(inputArr, comparable, 0, inputArr.size()-1);
    }

    private static void quickSort(Vector array, Comparer comparer, int lowerIndex, int higherIndex) {
        
        int i = lowerIndex;
        int j = higherIndex;
        // The middle element is the pivot; its reference is kept, so swaps during the pass do not
        // change the value compared against.
        Object pivot = array.elementAt(lowerIndex+(higherIndex-lowerIndex)/2);
        // i skips elements ordered before the pivot and j those after it; the pair found is
        // swapped and both move on until they cross, then the left part ends at j and the right
        // part starts at i.
        while (i <= j) {
            while (comparer.compare(array.elementAt(i), pivot) < 0) {
                i++;
            }
            while (comparer.compare(array.elementAt(j), pivot) > 0) {
                j--;
            }
            if (i <= j) {
                exchangeNumbers(array, i, j);
                i++;
                j--;
            }
        }
        if (lowerIndex < j)
            quickSort(array, comparer, lowerIndex, j);
        if (i < higherIndex)
            quickSort(array, comparer, i, higherIndex);
        
    }

    private static void exchangeNumbers(Vector array, int i, int j) {
        // Swaps two Vector slots of any element type.
        Object temp = array.elementAt(i);
        array.setElementAt(array.elementAt(j), i);
        array.setElementAt(temp, j);
    }
}
