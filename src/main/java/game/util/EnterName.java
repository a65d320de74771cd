package game.util;

/**
 * A login name typed on this device and when it was last used.
 */
public class EnterName {
    public String name;
    public long date;

    public EnterName(String name) {
        this(name, System.currentTimeMillis());
    }

    public EnterName(String name, long date) {
        this.name = name;
        this.date = date;
    }
}
