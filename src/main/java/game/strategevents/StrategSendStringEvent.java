/*
 * Reads one UTF string and, by element id, stores it as the strategist's name (-120) or about-me
 * text (-114); any other id throws IOException.
 */
package game.strategevents;

import game.hero.Strategist;

import java.io.DataInputStream;
import java.io.IOException;

public class StrategSendStringEvent extends StrategSendEvent {

    public String content;


    protected StrategSendStringEvent(byte elementId) {
            super(elementId);
    }

    public void readFromStream(DataInputStream dis) throws Exception {
            // readUTF takes a two-byte length prefix followed by modified UTF-8 bytes.
            content = dis.readUTF();
    }

    public void applyForStrateg() throws Exception {
        switch (elementId) {
            case -120:
                Strategist.instance.GP_Name = content;
                break;
            case -114:
                Strategist.instance.GP_AboutMe = content;
                break;
            default:
                throw new IOException("unknown elementId in applyToStrategStream in strateg events " + elementId);
        }
    }
}
