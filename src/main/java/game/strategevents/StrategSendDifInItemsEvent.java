/*
 * Reads a list of add and delete steps for the inventory and replays them in order on
 * Strategist.instance.items.
 */
package game.strategevents;

import game.hero.InventoryItem;
import game.hero.Strategist;

public class StrategSendDifInItemsEvent extends StrategSendEvent {

    //for fast loading
    public StrategEventSupportItemsDifElement[] content;

    protected StrategSendDifInItemsEvent(byte elementId) {
        super(elementId);
    }

    public void readFromStream(java.io.DataInputStream dis) throws java.lang.Exception {
        // The count is a signed short, so a negative count throws NegativeArraySizeException.
        this.content = new StrategEventSupportItemsDifElement[dis.readShort()];
        for(int i = 0; i < content.length; i++) {
            StrategEventSupportItemsDifElement el
                    = new StrategEventSupportItemsDifElement(dis.readByte(), dis.readShort(), null);
            // Only an add carries an item on the wire; any other action leaves item null.
            if(el.action == StrategEventSupportItemsDifElement.ACTON_ADD) {
                el.item = new InventoryItem(dis);
            }
            content[i] = el;
        }
    }  
    
    public void applyForStrateg() throws java.lang.Exception {
        // Delete indexes are shifted by the net number of earlier adds and deletes, while add
        // indexes are used as sent. For [a,b,c,d], ADD x at 1 gives [a,x,b,c,d] with delta 1, and
        // DEL 2 then removes position 3, which is c.
        int indexAddDelta = 0;
        for(int i = 0; i < content.length; i++) {
            StrategEventSupportItemsDifElement el = content[i];
            if(el.action == StrategEventSupportItemsDifElement.ACTON_DEL) {
                Strategist.instance.items.removeElementAt(el.index + indexAddDelta);
                indexAddDelta--;
            }
            if(el.action == StrategEventSupportItemsDifElement.ACTON_ADD) {
                Strategist.instance.items.insertElementAt(el.item, el.index);
                indexAddDelta++;
            }
        }
    }
}
