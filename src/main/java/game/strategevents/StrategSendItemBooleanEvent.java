/*
 * Reads an item index and one boolean, then sets the InventoryItem field that elementId selects on
 * the item at that index in Strategist.instance.items.
 */
package game.strategevents;

import game.hero.InventoryItem;
import game.hero.Strategist;

//player items
public class StrategSendItemBooleanEvent extends StrategSendEvent {

    //for loading
    public short itemInd;
    public boolean content;

    protected StrategSendItemBooleanEvent(byte elementId) {
        super(elementId);
    }

    public void readFromStream(java.io.DataInputStream dis) throws java.lang.Exception {
        // The index is a signed short read before the value, so positions above 32767 cannot be
        // reached.
        this.itemInd = dis.readShort();
        // Reads a single byte, where any nonzero value counts as true.
        this.content = dis.readBoolean();
    }  
    
    public void applyForStrateg() throws java.lang.Exception {
        // Each case looks the item up again by itemInd, and the element must be an InventoryItem
        // or the cast throws ClassCastException.
        switch (this.elementId) {
            // Keys 112, 113, 114 and 116 to 119 set the upgradeCheap fields, 122 sets forgeCan,
            // 124 sets isCanUpgradeCheap and 125 sets canUse.
            case 112: {
                ((InventoryItem)Strategist.instance.items.elementAt(itemInd)).upgradeCheapHealth = this.content;
                break;
            }
            case 113: {
                ((InventoryItem)Strategist.instance.items.elementAt(itemInd)).upgradeCheapHitDist = this.content;
                break;
            }
            case 114: {
                ((InventoryItem)Strategist.instance.items.elementAt(itemInd)).upgradeCheapPoison = this.content;
                break;
            }
            case 116: {
                ((InventoryItem)Strategist.instance.items.elementAt(itemInd)).upgradeCheapFriends = this.content;
                break;
            }
            case 117: {
                ((InventoryItem)Strategist.instance.items.elementAt(itemInd)).upgradeCheapAnswer = this.content;
                break;
            }
            case 118: {
                ((InventoryItem)Strategist.instance.items.elementAt(itemInd)).upgradeCheapPull = this.content;
                break;
            }
            case 119: {
                ((InventoryItem)Strategist.instance.items.elementAt(itemInd)).upgradeCheapSpeed = this.content;
                break;
            }
            case 122: {
                ((InventoryItem)Strategist.instance.items.elementAt(itemInd)).forgeCan = this.content;
                break;
            }
            case 124: {
                ((InventoryItem)Strategist.instance.items.elementAt(itemInd)).isCanUpgradeCheap = this.content;
                break;
            }
            case 125: {
                ((InventoryItem)Strategist.instance.items.elementAt(itemInd)).canUse = this.content;
                break;
            }
            // A key with no case throws IOException before the item is touched, and apply then
            // skips onChanged.
            default:
                throw new java.io.IOException("unknown elementId in applyToStrategStream in strateg events "+elementId);
        }
    }
}
