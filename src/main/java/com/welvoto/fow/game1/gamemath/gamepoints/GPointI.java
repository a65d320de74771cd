/*
 * A point in gp that can be copied, moved by an offset and stored as two 16-bit shorts, x first.
 */
package com.welvoto.fow.game1.gamemath.gamepoints;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class GPointI {

    public int xGp, yGp;

    public GPointI() {
    }

    public GPointI(int xGp, int yGp) {
        this.xGp = xGp;
        this.yGp = yGp;
    }

    /**
     * Copies through set, so from must not be null.
     */
    public GPointI(GPointI from) {
        set(from);
    }

    public void read(DataInputStream dis) throws Exception {
        xGp = dis.readShort();
        yGp = dis.readShort();
    }

    public void write(DataOutputStream dos) throws Exception {
        dos.writeShort(xGp);
        dos.writeShort(yGp);
    }

    public void set(GPointI point) {
        xGp = point.xGp;
        yGp = point.yGp;
    }

    /**
     * Adds to the current position rather than replacing it.
     */
    public void offset(int offsetXGp, int offsetYGp) {
        xGp += offsetXGp;
        yGp += offsetYGp;
    }
}
