/*
 * Reads one 64-bit value and, by element id, stores it as the strategist's VIP status end time
 * (-102) or protection status end time (-100); any other id throws IOException.
 */
package game.strategevents;

import game.hero.Strategist;

import java.io.DataInputStream;
import java.io.IOException;

public class StrategSendLongEvent extends StrategSendEvent {

    public long content;


    protected StrategSendLongEvent(byte elementId) {
            super(elementId);
    }

    public void readFromStream(DataInputStream dis) throws Exception {
            // Eight bytes, big-endian as DataInputStream defines; the value is stored exactly as
            // read, with no conversion against the local clock.
            content = dis.readLong();
    }

    public void applyForStrateg() throws Exception {
        switch (elementId) {
            case -102:
                Strategist.instance.vipStatusEndTime = content;
                break;
            case -100:
                Strategist.instance.protectionStatusEndTime = content;
                break;
            default:
                throw new IOException("unknown elementId in applyToStrategStream in strateg events " + elementId);
        }

    }

}
