/*
 * Holds one trade between two players as sent to the client: an id, both sides' suggestions, a
 * clan flag and an expiry time, stamped with the local clock on read. Lookups by player id return
 * that player's side or the other side, and getTax picks the clan or normal tax constant.
 */
package game.trading;

import game.commons.GamePlayConstants;

import java.io.DataInputStream;
import java.io.IOException;

public class PlayersTrade {

    public int id;
    public TradeSuggestion suggestion1;
    public TradeSuggestion suggestion2;
    public boolean inClan = false;
    public long expireTimeOnLoad;
    public long loadTime;

    public boolean haveNew = false;

    public PlayersTrade(DataInputStream dis)  throws IOException {
        readForClient(dis);
    }

    public void readForClient(DataInputStream dis) throws IOException {
        id = dis.readInt();
        suggestion1 = new TradeSuggestion(dis);
        suggestion2 = new TradeSuggestion(dis);
        inClan = dis.readBoolean();
        expireTimeOnLoad = dis.readLong();

        //клиентский таймер
        loadTime = System.currentTimeMillis();
    }

    //ищет предложение по игроку (возвращает null если игрок не участник этой сделки)
    public TradeSuggestion findSuggestion(int playerId) {
        // suggestion1 is checked first, so if both sides carry the same playerId the first one
        // wins; any other id gives null.
        return (suggestion1.playerId == playerId) ?
              suggestion1
            : (
                (suggestion2.playerId == playerId) ?
                    suggestion2
                    : null );
    }

    //ищет предложение другой стороны (возвращает null если игрок не участник этой сделки)
    public TradeSuggestion findInvertSuggestion(int playerId) {
        // Mirror of findSuggestion: for a player who owns suggestion1 it returns suggestion2, and
        // the reverse.
        return (suggestion1.playerId == playerId) ?
              suggestion2
            : (
                (suggestion2.playerId == playerId) ?
                    suggestion1
                    : null );
    }

    public int getTax() {
        return inClan ? GamePlayConstants.c_trade_offer_tax_clan : GamePlayConstants.c_trade_offer_tax;
    }

}
