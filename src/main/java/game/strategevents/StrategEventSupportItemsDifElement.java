/*
 * Holds one step of an inventory diff: ACTON_DEL or ACTON_ADD, the list position it acts on and,
 * for an add only, the item to insert.
 */
package game.strategevents;

import game.hero.InventoryItem;

public class StrategEventSupportItemsDifElement {
    public static final byte ACTON_DEL = 0;
    public static final byte ACTON_ADD = 1;

    public byte action = ACTON_DEL;
    public short index = 0;
    public InventoryItem item = null;

    public StrategEventSupportItemsDifElement(byte action, short index, InventoryItem item) {
        this.action = action;
        this.index = index;
        this.item = item;
    }
}
