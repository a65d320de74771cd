/*
 * Reads a list of party entries, each a UTF string followed by two ints, and hands the whole array
 * to the strategist's transferPartyInfo; elementId is not checked here.
 */
package game.strategevents;

import game.hero.Strategist;

import java.io.DataInputStream;

public class StrategSendPartyContentEvent extends StrategSendEvent {

    public StrategEventSupportPartyElement[] content;


    protected StrategSendPartyContentEvent(byte elementId) {
            super(elementId);
    }

    public void readFromStream(DataInputStream dis) throws Exception {
            // The count is a signed byte, so at most 127 entries fit, and a negative count makes
            // the allocation throw NegativeArraySizeException.
            content = new StrategEventSupportPartyElement[dis.readByte()];
            
            for (int i = 0; i < content.length; i++) {
                StrategEventSupportPartyElement el = new StrategEventSupportPartyElement(dis.readUTF(), dis.readInt(), dis.readInt());
                content[i] = el;
               
            }
    }

    public void applyForStrateg() throws Exception {
            Strategist.instance.transferPartyInfo(content);
    }

}
