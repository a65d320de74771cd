/*
 * Reads a byte-counted list of 16-bit values into an int array and, by element id, sets it as the
 * strategist's own skill levels (-109) or added skill levels (-79); any other id throws
 * IOException.
 */
package game.strategevents;

import game.hero.Strategist;

import java.io.DataInputStream;
import java.io.IOException;

public class StrategSendShortArrayEvent extends StrategSendEvent {

    public int[] content;


    protected StrategSendShortArrayEvent(byte elementId) {
            super(elementId);
    }

    public void readFromStream(DataInputStream dis) throws Exception {
            // The signed count byte allows up to 127 values; each short is sign-extended into the
            // int array, so a stored -1 stays -1.
            content = new int[dis.readByte()];
            for (int i = 0; i < content.length; i++)
                content[i] = (int)(dis.readShort());
    }

    public void applyForStrateg() throws Exception {
        switch (elementId) {
            case -109:
                    Strategist.instance.GP_SelfSkillsLevels = content;
                    break;
            case -79:
                    Strategist.instance.GP_AddSkillsLevels = content;
                    break;
            default:
                throw new IOException("unknown elementId in applyToStrategStream in strateg events " + elementId);
        }
    }

}
