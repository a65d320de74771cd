package core;

/**
 * Standard Adler-32 checksum (map cache names and checks compare it with server values).
 */
public class Adler32 {
    private final java.util.zip.Adler32 adler = new java.util.zip.Adler32();

    public void update(byte[] b) {
        adler.update(b);
    }

    public void update(byte[] b, int off, int len) {
        adler.update(b, off, len);
    }

    public long getValue() {
        return adler.getValue();
    }
}
