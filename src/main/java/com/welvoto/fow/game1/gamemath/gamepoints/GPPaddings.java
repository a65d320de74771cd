/*
 * Holds four side insets in gp that can be copied, compared, widened to the larger of two sets,
 * and stored as four 16-bit values in left, right, top, bottom order.
 */
package com.welvoto.fow.game1.gamemath.gamepoints;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class GPPaddings {

    public int leftGp, rightGp;
    public int topGp, bottomGp;

    public GPPaddings() {
    }

    public GPPaddings(int leftGp, int rightGp, int topGp, int bottomGp) {
        this.leftGp = leftGp;
        this.rightGp = rightGp;
        this.topGp = topGp;
        this.bottomGp = bottomGp;
    }

    public GPPaddings(GPPaddings from) {
        leftGp = from.leftGp;
        rightGp = from.rightGp;
        topGp = from.topGp;
        bottomGp = from.bottomGp;
    }


    /**
     * Reads in the same order write uses; each short is sign-extended into its int field.
     */
    public void read(DataInputStream dis) throws IOException {
        leftGp = dis.readShort();
        rightGp = dis.readShort();
        topGp = dis.readShort();
        bottomGp = dis.readShort();
    }

    /**
     * writeShort keeps only the low 16 bits of each field.
     */
    public void write(DataOutputStream dos) throws IOException {
        dos.writeShort(leftGp);
        dos.writeShort(rightGp);
        dos.writeShort(topGp);
        dos.writeShort(bottomGp);
    }

    public boolean isEqualsToPaddings(GPPaddings to) {
        // A null argument yields false instead of throwing.
        return this == to || (to != null && leftGp == to.leftGp && rightGp == to.rightGp && topGp == to.topGp && bottomGp == to.bottomGp );
    }
    
    /**
     * Union of paddings in one - max values are taken
     */
    public void union(GPPaddings with) {
        // Takes the maximum per side: (2,0,5,1) with (1,3,5,0) gives (2,3,5,1); with must not be
        // null.
        if(leftGp < with.leftGp) {
            leftGp = with.leftGp;
        }
        if(rightGp < with.rightGp) {
            rightGp = with.rightGp;
        }
        if(topGp < with.topGp) {
            topGp = with.topGp;
        }
        if(bottomGp < with.bottomGp) {
            bottomGp = with.bottomGp;
        }
        
    }
    
    
    public void reset() {
        leftGp = 0;
        rightGp = 0;
        topGp = 0;
        bottomGp = 0;
    }

}
