package game.util;

/**
 * Start-up time marks: each mark logs the time since the previous mark and since the first one.
 */
public class StatCollect {
    private static long firstMark = 0;
    private static long lastMark = 0;

    public static synchronized void fixMesure(String label) {
        long now = System.currentTimeMillis();
        if (firstMark == 0)
            firstMark = lastMark = now;
        System.out.println("StatCollect " + label + ": +" + (now - lastMark) + " ms (" + (now - firstMark) + " ms)");
        lastMark = now;
    }
}
