/*
 * Reads an item index and a short, and for key 111 stores the short as the count of the
 * InventoryItem at that index in Strategist.instance.items.
 */
package game.strategevents;

import game.hero.InventoryItem;
import game.hero.Strategist;

//player items
public class StrategSendItemShortEvent extends StrategSendEvent {

    //for loading
    public short itemInd;
    public short content;

    protected StrategSendItemShortEvent(byte elementId) {
        super(elementId);
    }

    public void readFromStream(java.io.DataInputStream dis) throws java.lang.Exception {
        this.itemInd = dis.readShort();
        // The count is signed, so it ranges from -32768 to 32767.
        this.content = dis.readShort();
    }  
    
    public void applyForStrateg() throws java.lang.Exception {
        switch (this.elementId) {
            case 111: {
                ((InventoryItem)Strategist.instance.items.elementAt(itemInd)).count = this.content;
                break;
            }
            // 111 is the only case, so any other elementId throws IOException.
            default:
            throw new java.io.IOException("unknown elementId in applyToStrategStream in strateg events "+elementId);
        }
    }
}
