/*
 * Reads an item index and a UTF string, then for element id 121 stores the string as the
 * description of the inventory item at that index. readFromStream fills both fields, so it must
 * run before applyForStrateg.
 */
package game.strategevents;

import game.hero.InventoryItem;
import game.hero.Strategist;

import java.io.DataInputStream;
import java.io.IOException;

public class StrategSendItemStringEvent extends StrategSendEvent {

    public short itemInd;
    public String content;


    protected StrategSendItemStringEvent(byte elementId) {
            super(elementId);
    }

    public void readFromStream(DataInputStream dis) throws Exception {
        itemInd = dis.readShort();
        content = dis.readUTF();
    }

    public void applyForStrateg() throws Exception {
        switch (elementId) {
            case 121:
                    ((InventoryItem) Strategist.instance.items.elementAt(itemInd)).description = content;
                    break;
            default:
                // Any other id throws IOException, so this event only works for id 121.
                throw new IOException("unknown elementId in applyToStrategStream in strateg events " + elementId);
        }
    }

}
