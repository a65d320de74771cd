/*
 * Reads an item index and that item's additional data, then hands the data to transferAdditional
 * on the item at that index in Strategist.instance.items.
 */
package game.strategevents;

import game.hero.InventoryItem;
import game.hero.Strategist;

//player items
public class StrategSendItemAdditionalDataEvent extends StrategSendEvent {

    //for loading
    public short itemInd;
    public InventoryItem itemContent;

    protected StrategSendItemAdditionalDataEvent(byte elementId) {
        super(elementId);
    }

    public void readFromStream(java.io.DataInputStream dis) throws java.lang.Exception {
        this.itemInd = dis.readShort();
        // A blank InventoryItem is built only to carry the data, so that readAdditional fills just
        // the additional part.
        this.itemContent = new InventoryItem();
        this.itemContent.readAdditional(dis);
    }  
    
    public void applyForStrateg() throws java.lang.Exception {
        ((InventoryItem)Strategist.instance.items.elementAt(itemInd)).transferAdditional(itemContent);
    }
}
