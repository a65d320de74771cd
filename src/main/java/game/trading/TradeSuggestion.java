/*
 * Holds one side of a trade: the player, offered gold and items, an accept flag and client-side
 * timing. markNew and fixNew toggle a highlight that getTitleForFastInfo turns into a blinking
 * title prefix, and isChanged compares the offer with another.
 */
package game.trading;

import core.Mystery;

import game.hero.InventoryItem;

import java.io.DataInputStream;
import java.io.IOException;

public class TradeSuggestion {

    public int playerId;
    public String playerName;

    public long gold = 0;
    public InventoryItem[] items = new InventoryItem[0];

    public boolean isAccept = false;

    public long lastChangeTime = 0;

    public boolean haveNew = false;
    public long haveNewSinceTime = 0;

    protected TradeSuggestion(DataInputStream dis) throws IOException {
        readForClient(dis);
    }

    public void readForClient(DataInputStream dis) throws IOException {
        playerId =  dis.readInt();
        playerName =  dis.readUTF();

        gold = dis.readLong();

        isAccept = dis.readBoolean();
        // The stream carries how long ago this side last changed; subtracting it from the local
        // clock gives a local timestamp, e.g. 100000 minus 5000 gives 95000.
        lastChangeTime = System.currentTimeMillis() - dis.readLong();

        items = new InventoryItem[dis.readByte()];
        for (int i=0; i<items.length; i++) {
            items[i] = new InventoryItem(dis);
        }
    }

    public String getTitleForFastInfo() {
           // For 1800 after markNew the prefix alternates every 300: elapsed 450 gives 450 % 600 =
           // 450, so two spaces; 700 gives 100, so the fixed prefix. Later, or with haveNew false,
           // the fixed prefix is used.
           return
              (haveNew && (Mystery.currentTimeMillis - haveNewSinceTime) < 1800L
                      && ( ((Mystery.currentTimeMillis - haveNewSinceTime) % 600L) >= 300L) ?
                  "  " : "\u036a\u036b"
              ) + playerName;
    }

    public void fixNew() {
        haveNew = false;
    }

    public void markNew() {
        haveNew = true;
        haveNewSinceTime = Mystery.currentTimeMillis;
    }

    public boolean isChanged(TradeSuggestion compare) {
        // Only gold and each item's id and count, position by position, are compared; isAccept,
        // names and times are ignored, and the same items in another order count as changed.
        if (gold != compare.gold)
            return true;
        if (items.length != compare.items.length)
            return true;
        for (int i=0; i<items.length; i++) {
            InventoryItem item1 = items[i];
            InventoryItem item2 = compare.items[i];
            if (item1.id != item2.id || item1.count != item2.count )
                return true;
        }
        return false;
    }

}
