/*
 * Reads one 16-bit value and, by element id, stores it as the strategist's unstable count (-122),
 * level (-118) or skill points (-115); any other id throws IOException. readFromStream must come
 * before applyForStrateg.
 */
package game.strategevents;

import game.hero.Strategist;

import java.io.DataInputStream;
import java.io.IOException;

public class StrategSendShortEvent extends StrategSendEvent {

    public short content;


    protected StrategSendShortEvent(byte elementId) {
            super(elementId);
    }

    public void readFromStream(DataInputStream dis) throws Exception {
            // Two bytes, big-endian and signed, so the range is -32768 to 32767.
            content = dis.readShort();
    }

    public void applyForStrateg() throws Exception {
        switch (elementId) {
            case -122:
                    Strategist.instance.unstableCount = content;
                    break;
            case -118:
                    Strategist.instance.GP_Level = content;
                    break;
            case -115:
                    Strategist.instance.GP_SkillPoints = content;
                    break;
            default:
                throw new IOException("unknown elementId in applyToStrategStream in strateg events " + elementId);
        }
    }

}
