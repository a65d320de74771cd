/*
 * Reads an item index, an open state byte and an ItemSimple, then writes both values onto the item
 * at that index in Strategist.instance.items.
 */
package game.strategevents;

import game.hero.InventoryItem;
import game.hero.ItemSimple;
import game.hero.Strategist;

public class StrategSendItemAboutOpenEvent extends StrategSendEvent {

    //for loading
    public short itemInd;
    public byte byteContent;
    public ItemSimple itemContent = null;

    protected StrategSendItemAboutOpenEvent(byte elementId) {
        super(elementId);
    }

    public void readFromStream(java.io.DataInputStream dis) throws java.lang.Exception {
        this.itemInd = dis.readShort();
        this.byteContent = dis.readByte();
        this.itemContent = ItemSimple.readInstance(dis);
    }  
    
    public void applyForStrateg() throws java.lang.Exception {
        // The stored element must be an InventoryItem, otherwise the cast throws
        // ClassCastException.
        InventoryItem inventoryItem = (InventoryItem)Strategist.instance.items.elementAt(itemInd);
        inventoryItem.openState = this.byteContent;
        inventoryItem.openItem = this.itemContent;
    }
}
