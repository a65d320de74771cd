/*
 * Width and height in gp that can be copied, compared and stored as two 16-bit shorts, width
 * first.
 */
package com.welvoto.fow.game1.gamemath.gamepoints;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class GPSizeI {

    public int widthGp, heightGp;

    public GPSizeI() {
    }

    public GPSizeI(int widthGp, int heightGp) {
        this.widthGp = widthGp;
        this.heightGp = heightGp;
    }

    public GPSizeI(GPSizeI from) {
        this.widthGp = from.widthGp;
        this.heightGp = from.heightGp;
    }

    public void read(DataInputStream dis) throws Exception {
        widthGp = dis.readShort();
        heightGp = dis.readShort();
    }

    public void write(DataOutputStream dos) throws Exception {
        dos.writeShort(widthGp);
        dos.writeShort(heightGp);
    }

    public boolean isEqualsToSize(GPSizeI to) {
        // True for the same instance or for equal width and height; null gives false.
        return this == to || (to != null && widthGp == to.widthGp && heightGp == to.heightGp);
    }

}
