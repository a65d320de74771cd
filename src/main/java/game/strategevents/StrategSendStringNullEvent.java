/*
 * Reads a string that may be null, prefixed by a presence flag, and for element id -83 sets clan
 * membership and clan icon from it; other ids throw IOException.
 */
package game.strategevents;

import game.hero.Strategist;

import java.io.DataInputStream;
import java.io.IOException;

public class StrategSendStringNullEvent extends StrategSendEvent {

    public String content;

    protected StrategSendStringNullEvent (byte elementId) {
        super(elementId);
    }

    public void readFromStream(DataInputStream dis) throws Exception {
            if (dis.readBoolean()) {//элемент не null
                    content = dis.readUTF();
            } else
                 content = null;
    }

    public void applyForStrateg() throws Exception {
        switch (elementId) {
            case -83:
                    // Null means no clan: isInClan becomes false and clanIcon falls back to an
                    // empty string, so this event never leaves clanIcon null.
                    Strategist.instance.isInClan = content != null;
                    Strategist.instance.clanIcon = content==null ? "" : content;
                    break;
            default:
                throw new IOException("unknown elementId in applyToStrategStream in strateg events " + elementId);
        }
    }

}
