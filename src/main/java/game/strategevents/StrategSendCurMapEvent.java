/*
 * Reads the current map's index, id, time already spent there, coordinates and a length-prefixed
 * byte block, then writes them to Strategist.instance and feeds the block to QuestStrateg. It
 * calls onChanged itself and apply calls it again, so onChanged runs twice per event.
 */
package game.strategevents;

import core.Mystery;

import game.hero.Strategist;
import game.quests.QuestStrateg;

public class StrategSendCurMapEvent extends StrategSendEvent {

    //for loading
    public byte[] adding;
    public int mapInd;
    public String mapId;
    public long timeSpentOnMap;
    public int strX;
    public int strY;

    protected StrategSendCurMapEvent(byte elementId) {
        super(elementId);
    }

    public void readFromStream(java.io.DataInputStream dis) throws java.lang.Exception {
        this.mapInd = dis.readShort();
        this.mapId = dis.readUTF();
        this.timeSpentOnMap = dis.readLong();
        this.strX = dis.readInt();
        this.strY = dis.readInt();
        this.adding = readBytes(dis, dis.readInt());
    }  

    private static byte[] readBytes(java.io.DataInputStream dis, int length) throws java.io.IOException {
        if(length < 0) {
            throw new java.io.IOException("negative data length in strateg events "+length);
        }
        // The buffer is capped at 4096 bytes, so a large length does not allocate its full size up
        // front; 10000 bytes arrive as 4096, 4096 and 1808, or in smaller pieces.
        int chunk = Math.min(length, 4096);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream(chunk);
        byte[] buf = new byte[chunk];
        int remaining = length;
        while(remaining > 0) {
            // read may return fewer bytes than asked, so the loop keeps going until remaining
            // reaches zero, and -1 means the stream ended early.
            int n = dis.read(buf, 0, Math.min(buf.length, remaining));
            if(n < 0) {
                throw new java.io.EOFException();
            }
            out.write(buf, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }
    
    public void applyForStrateg() throws java.lang.Exception {
        Strategist.instance.curMapInd = this.mapInd;
        Strategist.instance.curMapId = this.mapId;
        // Stores the moment the player entered the map: with currentTimeMillis at 100000 and 30000
        // spent, curMapSinceTime becomes 70000.
        Strategist.instance.curMapSinceTime = Mystery.currentTimeMillis - this.timeSpentOnMap;
        Strategist.instance.cx = this.strX;
        Strategist.instance.cy = this.strY;

        java.io.ByteArrayInputStream byteArrayInputStream = new java.io.ByteArrayInputStream(adding);
        java.io.DataInputStream dataInputStream = new java.io.DataInputStream(byteArrayInputStream);
        // Both loads read the same stream one after the other, so the quest data must come before
        // the ways data in the block.
        QuestStrateg.instance.loadFromStreamJustDone(dataInputStream, true);
        QuestStrateg.instance.loadJustWays(dataInputStream);
        dataInputStream.close();
        byteArrayInputStream.close();
        
        Strategist.instance.onChanged(true,true);
    }

    public int applyPriority(){
        return 2;
    }
}
