/*
 * Reads the full list of player trades, a short count followed by that many serialized trades, and
 * passes the Vector to the strategist's applyIncomeTrades.
 */
package game.strategevents;

import game.hero.Strategist;
import game.trading.PlayersTrade;

import java.io.DataInputStream;
import java.util.Vector;

//событие с полным списком торговых сделок
public class StrategTradesFullSynchEvent extends StrategSendEvent {

    public Vector trades = new Vector();


    protected StrategTradesFullSynchEvent(byte elementId) {
            super(elementId);
    }

    
    public void readFromStream(DataInputStream dis) throws Exception {
        // The count is signed, so a negative value reads no trades; each PlayersTrade consumes its
        // bytes in stream order.
        short size = dis.readShort();
        for (int i=0; i<size; i++)
            trades.addElement(new PlayersTrade(dis));
    }

    public void applyForStrateg() throws Exception {
            Strategist.instance.applyIncomeTrades(trades);
    }
}
