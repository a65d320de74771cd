/*
 * Applies one change to the player's trades. ADD_OR_CHANGE reads a full PlayersTrade and stores it
 * through tradeAdd, and REMOVE reads only the trade id and removes it from Strategist.instance and
 * TradeMenuList. An action byte that matches neither reads nothing and applies nothing.
 */
package game.strategevents;

import core.Mystery;

import game.hero.Strategist;
import game.menu.ListTypes.TradeMenuList;
import game.trading.PlayersTrade;
import game.trading.TradeSuggestion;

public class StrategSendDifInTradesEvent extends StrategSendEvent {

    //for fast loading
    public static final byte ADD_OR_CHANGE = 0;
    public static final byte REMOVE = 1;
    public byte action;
    public PlayersTrade trade;
    public int tradeId;

    protected StrategSendDifInTradesEvent(byte elementId) {
        super(elementId);
    }

    public void readFromStream(java.io.DataInputStream dis) throws java.lang.Exception {
        action = dis.readByte();
        switch(action) {
            case ADD_OR_CHANGE: {
                trade = new PlayersTrade(dis);
                break;
            }
            case REMOVE: {
                this.tradeId = dis.readInt();
            }
        }
    }  
    
    public void applyForStrateg() throws java.lang.Exception {
        switch(action) {
            case ADD_OR_CHANGE: {
                trade.haveNew = true;
                // The result of tradeAdd chooses the branch: null handles the trade as new, and
                // otherwise the returned trade is compared with the incoming one.
                PlayersTrade prevTrade = Strategist.instance.tradeAdd(trade);
                if(prevTrade == null) {
                    // A new trade is announced only when suggestion2 belongs to this player.
                    if(trade.suggestion2.playerId == Strategist.instance.id) {
                        TradeSuggestion suggestion = trade.findInvertSuggestion(Strategist.instance.id);
                        // The other side's suggestion is marked new only when it offers gold or at
                        // least one item.
                        if(suggestion.gold != 0 || suggestion.items.length != 0) {
                            suggestion.markNew();
                        }
                        game.commons.GameCommons.instance.showFloatText(
                                Mystery.stringFormat(
                                        "Новая сделка\n"
                                        + "с %\n"
                                        + "(МЕНЮ-Мир-Сделки)", suggestion == null ? "ERROR" : suggestion.playerName));
                    }
                } else {
                    TradeSuggestion suggestion = trade.findInvertSuggestion(Strategist.instance.id);
                    boolean drop = false;
                    // Only the other side's suggestion is compared with its previous version, and
                    // a difference marks it new.
                    if(suggestion.isChanged(prevTrade.findInvertSuggestion(Strategist.instance.id))) {
                        suggestion.markNew();
                        drop = true;
                    }

                    // The float text appears only when the other side changed its offer and this
                    // player's own acceptance went from true to false between the two versions.
                    if(drop && prevTrade.findSuggestion(Strategist.instance.id).isAccept
                            && !trade.findSuggestion(Strategist.instance.id).isAccept) {
                        game.commons.GameCommons.instance.showFloatText(
                                Mystery.stringFormat(
                                        "Условия обмена\n"
                                        + "с % изменились",
                                        suggestion.playerName));
                    }

                    // The menu is notified here only for a trade that tradeAdd reported as already
                    // present.
                    TradeMenuList.instance.onTradeChanged(trade.id);
                }
                break;
            }
            case REMOVE: {
                Strategist.instance.tradeRemove(tradeId);
                TradeMenuList.instance.onTradeRemove(tradeId);
                break;
            }
        }
    }
}
