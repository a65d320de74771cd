/*
 * A single gp value in an object that can be copied and stored as one 16-bit short, which is
 * sign-extended back on read.
 */
package com.welvoto.fow.game1.gamemath.gamepoints;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class GPValueI {

    public int valueGp;

    public GPValueI() {
    }

    public GPValueI(int valueGp) {
        this.valueGp = valueGp;
    }

    public GPValueI(GPValueI from) {
        this.valueGp = from.valueGp;
    }

    public void read(DataInputStream dis) throws Exception {
        valueGp = dis.readShort();
    }

    public void write(DataOutputStream dos) throws Exception {
        dos.writeShort(valueGp);
    }

}
