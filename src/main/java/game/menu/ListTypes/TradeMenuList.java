/*
 * Drives the in-game trading menus between two players as one singleton list: a list of the
 * player's open trades (245), an editing screen for one trade (239) and a picker of own inventory
 * items to offer (243), plus number-entry and yes/no prompts. The editing screen is rebuilt from
 * the trade state held in Strategist.instance each time it is generated. A parallel vector of tag
 * objects lets hints and clicks map a row index back to what that row shows. Each change
 * (creating, gold, items, agreement, declining) is sent as a blocking NetRequest while the
 * progress bar runs, and a reply with the expected code is applied through IndirectNetworkHandler
 * before a menu is shown again. onTradeChanged and onTradeRemove let outside code refresh or leave
 * the editing screen when the trade it shows changes.
 */
package game.menu.ListTypes;

import com.welvoto.fow.game1.gamemath.MathGame;

import core.Mystery;
import core.Pair;

import game.commons.Com;
import game.commons.GameCommons;
import game.commons.GamePlayConstants;
import game.hero.InventoryItem;
import game.hero.Strategist;
import game.menu.MenuList;
import game.menu.MenuManager;
import game.network.IndirectNetworkHandler;
import game.network.NetRequest;
import game.trading.PlayersTrade;
import game.trading.TradeSuggestion;

import java.util.Vector;

public class TradeMenuList extends MenuList {
    /**
     * Single shared instance; the constructor is private, so all callers reach the trade menus
     * through this field.
     */
    public static final TradeMenuList instance = new TradeMenuList();

    /**
     * Markers stored in tradeMenuTags, one per row of menu 239, and compared only by identity;
     * item rows instead get a Pair of TAG_TRADE_MY_ITEM or TAG_TRADE_HIS_ITEM with the
     * InventoryItem.
     */
    private static final Object TAG_TRADE_MY_HEADER = new Object();
    private static final Object TAG_TRADE_MY_GOLD = new Object();
    private static final Object TAG_TRADE_MY_ADD_ITEM = new Object();
    private static final Object TAG_TRADE_MY_ITEM = new Object();
    private static final Object TAG_TRADE_AGREE = new Object();
    private static final Object TAG_TRADE_DECLINE = new Object();
    private static final Object TAG_TRADE_HIS_HEADER = new Object();
    private static final Object TAG_TRADE_HIS_GOLD = new Object();
    private static final Object TAG_TRADE_HIS_ITEM = new Object();

    /**
     * Id of the trade shown in menu 239; a negative value makes item generation first find or
     * create a trade with tradeMenuCreateWithPlayerId.
     */
    public int tradeMenuWorkTradeId = -1;
    /**
     * Other player's id, read only while tradeMenuWorkTradeId is negative; opening an existing
     * trade from the list passes -1.
     */
    public int tradeMenuCreateWithPlayerId = -1;
    /**
     * A negative value makes tradeMenuBack close the menu instead of opening another list.
     */
    public int tradeMenuBackMenu = -1; //куда вернутьсмя при меню trade_list или игрок не участфвует в торговле и нечего показывать
    /**
     * Inventory item id chosen for adding (menu 243) or removing (yes/no 242);
     * tradePostItemToTrade and the 242 handler read it later, so it must be set before those
     * prompts open.
     */
    public int tradeMenuCurItemId = -1;
    /**
     * Trades in the same order as the rows of menu 245, so a row index from a hint or click maps
     * to its PlayersTrade; rebuilt on each generation and cleared on close.
     */
    private Vector tradesListMenuCach = new Vector();
    /**
     * Row tags of menu 239, kept index-aligned with the item vector returned for that menu.
     */
    private Vector tradeMenuTags = new Vector();
    /**
     * Inventory items listed in menu 243, index-aligned with its rows.
     */
    private Vector tradeMenuItemsCach = new Vector();
    /**
     * Protection seconds shown in the agree row at the last rebuild; onFunctionate compares it
     * with the current value so it redraws only when the visible countdown would change.
     */
    private int curVisibleProtectionTimeDelta = 0;

    private TradeMenuList() {
        super(new int[]{239, 243, 245},
                -2, "");
    }

    /**
     * Each menu case returns, so the base handler runs only for other menus. Menu 239 resolves the
     * row through tradeMenuTags and shows nothing once the trade can no longer be found.
     */
    protected void onGenerateHintEvent(int curMenu, int index) {
        switch (curMenu) {
            case 243:
                // Item rows show the item's own menu description instead of a text hint.
                InventoryItem poped = (InventoryItem) tradeMenuItemsCach.elementAt(index);
                poped.showInMenu(this, false, null);
                return;
            case 245:
                PlayersTrade plrTrade;
                plrTrade = (PlayersTrade) tradesListMenuCach.elementAt(index);
                // The name comes from the other side's suggestion, the one that is not the
                // player's own.
                showTopHintText(Mystery.stringFormat("Нажми для редактирования сделки с %",
                        plrTrade.findInvertSuggestion(Strategist.instance.id).playerName));
                return;
            case 239:
                PlayersTrade plrTrade2 = Strategist.instance.tradeFind(tradeMenuWorkTradeId);
                if (plrTrade2!=null) {
                    TradeSuggestion mySuggm = plrTrade2.findSuggestion(Strategist.instance.id);
                    TradeSuggestion hisSuggm = plrTrade2.findInvertSuggestion(Strategist.instance.id);
                    // index must lie within tradeMenuTags, which holds exactly one tag per row
                    // built by the last generation of menu 239.
                    Object itemRaw = tradeMenuTags.elementAt(index);
                    if (itemRaw == TAG_TRADE_MY_HEADER) {
                        showTopHintText(Mystery.stringFormat("Твои предложения\nдля %", hisSuggm.playerName));
                    } else if (itemRaw == TAG_TRADE_MY_GOLD) {
                        showHintForMyGoldTrade(mySuggm.gold, plrTrade2);
                    } else if (itemRaw == TAG_TRADE_MY_ADD_ITEM) {
                        showTopHintText("Нажми, чтобы добавить вещи к обмену");
                    } else if (itemRaw == TAG_TRADE_HIS_HEADER) {
                        showTopHintText(Mystery.stringFormat("%\nдаст взамен",
                                hisSuggm.playerName));
                    } else if (itemRaw == TAG_TRADE_HIS_GOLD) {
                        showTopHintText(Mystery.stringFormat(
                                "Ты получишь $\u027c\u027d", '$',
                                new String[]{String.valueOf(hisSuggm.gold)}));
                    } else if (itemRaw == TAG_TRADE_AGREE) {
                        showTopHintText(mySuggm.isAccept ?
                                "Ты согласился на обмен на этих условиях.\nНажми, чтобы убрать согласие." :
                                "Нажми, чтобы подтвердить обмен на этих условиях");
                    } else if (itemRaw==TAG_TRADE_DECLINE) {
                        showTopHintText("Нажми, чтобы полностью закрыть сделку");
                    } else if (itemRaw instanceof Pair) {
                        Pair pair = (Pair) itemRaw;
                        ((InventoryItem) pair.value2).showInMenu(this, false, null);
                    }
                }
                return;
        }
        super.onGenerateHintEvent(curMenu, index);
    }

    /**
     * The editing screen returns to tradeMenuBackMenu, the item picker returns to editing, and the
     * trade list returns to -2 or to menu 36 depending on GameCommons.instance.isFromGameMenu.
     */
    protected int onGenerateBackIdEvent(int curMenu) {
        switch (curMenu) {
            case 239:
                return tradeMenuBackMenu;
            case 243:
                return 239;
            case 245:
            case 250:
                return GameCommons.instance.isFromGameMenu ? -2 : 36;
        }
        return super.onGenerateBackIdEvent(curMenu);
    }

    /**
     * Builds the rows of a menu and refreshes the matching index cache in the same pass, so that
     * later hints and clicks can use the row index.
     */
    protected Vector onGenerateItemsAndSkipsEvent(int curMenu) {
        Vector res;
        Object lastPrefItem;
        int itemIndex;
        switch (curMenu) {
            case 245:
                tradesListMenuCach.removeAllElements();
                res = new Vector();
                for (int i = 0; i < Strategist.instance.trades.size(); ++i) {
                    PlayersTrade trade = (PlayersTrade) Strategist.instance.trades.elementAt(i);
                    tradesListMenuCach.addElement(trade);
                    TradeSuggestion invertSugg = trade.findInvertSuggestion(Strategist.instance.id);
                    // Rows show only the other player's name, with a prefix when that side's
                    // suggestion has haveNew set.
                    res.addElement((invertSugg.haveNew ? "\u036a\u036b" : "") + invertSugg.playerName);
                }
                return res;
            case 243:
                tradeMenuItemsCach.removeAllElements();
                res = new Vector();
                PlayersTrade plrTrade = Strategist.instance.tradeFind(tradeMenuWorkTradeId);
                for (int i = 0; i < Strategist.instance.items.size(); ++i) {
                    InventoryItem item = (InventoryItem) Strategist.instance.items.elementAt(i);
                    // Only items passing isSoldeableToPlayerTrade for this trade's clan flag and
                    // having state 0 are offered; a trade that cannot be found counts as not in a
                    // clan.
                    if (item.isSoldeableToPlayerTrade(plrTrade!=null && plrTrade.inClan) && item.state == 0) {
                        tradeMenuItemsCach.addElement(item);
                        res.addElement(item.getNameForMenu());
                    }
                }
                return res;
            case 239:
                // With no trade id yet, reuse an existing trade with the target player or ask the
                // server to create one; on success the reply supplies the new id and the trade
                // state, so the lookup below can find it.
                if (tradeMenuWorkTradeId < 0) {
                    PlayersTrade plrTradeFound = Strategist.instance.tradeFindWithPlayerId(tradeMenuCreateWithPlayerId);
                    if (plrTradeFound == null) {
                        Com.PrBarTh.Set(true);
                        Com.PrBarTh.Set(true);
                        NetRequest request = new NetRequest();
                        try {
                            request.writeHeader(4360010);
                            request.dos.writeInt(tradeMenuCreateWithPlayerId);
                            Com.sendRequest(request);
                            // Any reply code other than 4360011 only shows a message and leaves
                            // tradeMenuWorkTradeId unchanged.
                            int pack = request.dis.readInt();
                            if (pack == 4360011) {
                                tradeMenuWorkTradeId = request.dis.readInt();
                                IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
                            } else if (pack == 4360017) {
                                showFloatMessage("Автоотказ от торговли!");
                            } else {
                                showFloatMessage("Сделка невозможна");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showFloatMessage("Сделка невозможна");
                        }
                        Com.PrBarTh.Stop();
                    } else {
                        tradeMenuWorkTradeId = plrTradeFound.id;
                    }
                }
                // The tag of the previously selected row is read before the tags are cleared, so
                // the same logical row can be reselected even if rows before it were added or
                // removed.
                int lastSelInd = getLastSelectedListEl();
                lastPrefItem = null;
                if (lastSelInd >= 0 && lastSelInd < tradeMenuTags.size()) {
                    lastPrefItem = tradeMenuTags.elementAt(lastSelInd);
                }
                res = new Vector();
                tradeMenuTags.removeAllElements();
                plrTrade = Strategist.instance.tradeFind(tradeMenuWorkTradeId);
                if (plrTrade != null) {
                    // Falls back to the old index when no tag matches.
                    int prefElId = lastSelInd;
                    // Starts the screen timer with the seconds left before the trade expires:
                    // expiry already spent at load plus time since loading, subtracted from
                    // c_trading_expires_time and rounded up; e.g. 600000 ms limit, 100000 ms spent
                    // at load and 30000 ms since gives 470000 ms, so 470.
                    GameCommons.instance.startTimer((int) MathGame.ceil(GamePlayConstants.c_trading_expires_time -
                                    (System.currentTimeMillis() - plrTrade.loadTime + plrTrade.expireTimeOnLoad), 1000L), -1);
                    TradeSuggestion mySugg = plrTrade.findSuggestion(Strategist.instance.id);
                    TradeSuggestion hisSugg = plrTrade.findInvertSuggestion(Strategist.instance.id);
                    hisSugg.fixNew();
                    res.addElement("Ты отдашь:");
                    tradeMenuTags.addElement(TAG_TRADE_MY_HEADER);
                    // Each row goes into res and its tag into tradeMenuTags together, so a match
                    // against lastPrefItem records the row's new index as res.size() - 1.
                    if (lastPrefItem == TAG_TRADE_MY_HEADER) prefElId = res.size() - 1;
                    res.addElement(Mystery.stringFormat("Золото %\u027c\u027d", new String[]{String.valueOf(mySugg.gold)}));
                    tradeMenuTags.addElement(TAG_TRADE_MY_GOLD);
                    if (lastPrefItem == TAG_TRADE_MY_GOLD) prefElId = res.size() - 1;
                    for (itemIndex = 0; itemIndex < mySugg.items.length; ++itemIndex) {
                        InventoryItem item = mySugg.items[itemIndex];
                        res.addElement(item.getNameForMenu());
                        tradeMenuTags.addElement(new Pair(TAG_TRADE_MY_ITEM, item));
                        // Item rows match by tag kind and item id, because every rebuild creates
                        // new Pair objects, which an identity check against the old Pair would
                        // never find.
                        if (lastPrefItem instanceof Pair) {
                            if (((Pair) lastPrefItem).value1 == TAG_TRADE_MY_ITEM &&
                                    ((InventoryItem) ((Pair) lastPrefItem).value2).id == item.id) {
                                prefElId = res.size() - 1;
                            }
                        }
                    }
                    res.addElement("Добавить вещь");
                    tradeMenuTags.addElement(TAG_TRADE_MY_ADD_ITEM);
                    if (lastPrefItem == TAG_TRADE_MY_ADD_ITEM) prefElId = res.size() - 1;
                    res.addElement("Ты получишь:");
                    tradeMenuTags.addElement(TAG_TRADE_HIS_HEADER);
                    if (lastPrefItem == TAG_TRADE_HIS_HEADER) prefElId = res.size() - 1;
                    res.addElement(Mystery.stringFormat("Золото %\u027c\u027d", new String[]{String.valueOf(hisSugg.gold)}));
                    tradeMenuTags.addElement(TAG_TRADE_HIS_GOLD);
                    if (lastPrefItem == TAG_TRADE_HIS_GOLD) prefElId = res.size() - 1;
                    for (itemIndex = 0; itemIndex < hisSugg.items.length; ++itemIndex) {
                        InventoryItem item = hisSugg.items[itemIndex];
                        res.addElement(item.getNameForMenu());
                        tradeMenuTags.addElement(new Pair(TAG_TRADE_HIS_ITEM, item));
                        if (lastPrefItem instanceof Pair) {
                            if (((Pair) lastPrefItem).value1 == TAG_TRADE_HIS_ITEM && ((InventoryItem) ((Pair) lastPrefItem).value2).id == item.id) {
                                prefElId = res.size() - 1;
                            }
                        }
                    }
                    // seconds left of the 3 s protection after the other side changed its offer
                    int deltaProtectionSec = (int)MathGame.ceil(Math.max(0L,
                            3000L - (System.currentTimeMillis() - hisSugg.lastChangeTime)), 1000L);
                    // E.g. 1200 ms after the other side's change, 1800 ms remain and show as 2;
                    // from 3000 ms on the value is 0 and the countdown prefix disappears.
                    curVisibleProtectionTimeDelta = deltaProtectionSec;
                    // The countdown appears only while the player has not agreed yet.
                    res.addElement(mySugg.isAccept ? "Согласился" :
                            (deltaProtectionSec > 0 ? "(" + deltaProtectionSec + ")" : "") + "Согласен?");
                    tradeMenuTags.addElement(TAG_TRADE_AGREE);
                    if (lastPrefItem == TAG_TRADE_AGREE) prefElId = res.size() - 1;
                    res.addElement("Отказаться");
                    tradeMenuTags.addElement(TAG_TRADE_DECLINE);
                    if (lastPrefItem == TAG_TRADE_DECLINE) prefElId = res.size() - 1;
                    // Selection is forced to the row holding the same tag as before, or to the
                    // previous index when none matched.
                    setLastSelectedListElForced(prefElId);
                    return res;
                }
                // The trade could not be found or created, so the screen is left and LIST_IGNORE
                // is returned instead of rows.
                tradeMenuBack();
                return LIST_IGNORE;
        }
        return super.onGenerateItemsAndSkipsEvent(curMenu);
    }

    /**
     * The tax shown is value times the tax figure divided by 100, rounded up; e.g. 250 gold at tax
     * 3 gives 750 / 100, shown as 8, followed by the tax figure 3.
     */
    private void showHintForMyGoldTrade(long value, PlayersTrade plrTrade) {
        showTopHintText(
                Mystery.stringFormat("Ты отдашь $\u027c\u027d и налог $\u027c\u027d ($%)", '$',
                    new String[]{String.valueOf(value), String.valueOf(MathGame.ceil(plrTrade.getTax() * value, 100L)), String.valueOf(plrTrade.getTax())}));
    }

    /**
     * Updates the tax hint live while the gold amount is typed into number entry 240.
     */
    public void onNumberChangedEvent(int curMenu, int curEnteredNumber) {
        switch (curMenu) {
            case 240:
                PlayersTrade plrTrade = Strategist.instance.tradeFind(tradeMenuWorkTradeId);
                if (plrTrade!=null) {
                    showHintForMyGoldTrade(curEnteredNumber, plrTrade);
                }
                break;
        }
    }

    /**
     * Entry 240 sets own gold, and entry 244 gives the count of the chosen item to add.
     */
    public void onNumberEnterEvent(int curMenu, int curEnteredNumber) {
        switch (curMenu) {
            case 240:
                PlayersTrade plrTrade = Strategist.instance.tradeFind(tradeMenuWorkTradeId);
                TradeSuggestion mySugg = plrTrade == null ? null : plrTrade.findSuggestion(Strategist.instance.id);
                // The request is skipped when the entered gold equals the current offer, but it is
                // still sent when no trade or suggestion was found; either way the editing screen
                // is shown again.
                if (mySugg == null || mySugg.gold != curEnteredNumber) {
                    Com.PrBarTh.Set(true);
                    NetRequest request = new NetRequest();
                    try {
                        request.writeHeader(4360020);
                        request.dos.writeInt(tradeMenuWorkTradeId);
                        request.dos.writeLong(curEnteredNumber);
                        Com.sendRequest(request);
                        int pack = request.dis.readInt();
                        // Other reply codes are ignored; only an exception produces a message.
                        if (pack == 4360021) {
                            IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showFloatMessage("Не удалось изменить золото");
                    }
                    Com.PrBarTh.Stop();
                }
                showListMenu(239);
                break;
            case 244:
                tradePostItemToTrade(curEnteredNumber);
                break;
        }
    }

    /**
     * Cancelling gold entry returns to editing, and cancelling the count prompt returns to the
     * item picker.
     */
    protected void onNumberCancelEvent(int curMenu) {
        switch (curMenu) {
            case 240:
            case 243:
                showListMenu(239);
                break;
            case 244:
                showListMenu(243);
                break;
        }
    }

    /**
     * For the editing screen, recomputes the protection countdown and rebuilds the rows only when
     * its whole seconds differ from what the agree row shows, e.g. on a drop from 2 to 1.
     */
    protected void onFunctionate(int menuId) {
        switch (menuId) {
            case 239:
                PlayersTrade plrTrade = Strategist.instance.tradeFind(tradeMenuWorkTradeId);
                if (plrTrade != null) {
                    TradeSuggestion hisSugg = plrTrade.findInvertSuggestion(Strategist.instance.id);
                    int deltaProtectionSec = (int)MathGame.ceil(Math.max(0L,
                            3000L - (System.currentTimeMillis() - hisSugg.lastChangeTime)), 1000L);
                    if (deltaProtectionSec != curVisibleProtectionTimeDelta) {
                        showListMenuInner(239, true);
                    }
                }
                break;
        }
    }

    /**
     * For menu 239 the tag at itemIndex decides the action; header and other-side rows do nothing
     * when clicked.
     */
    protected void onListClickEvent(int menuId, int itemIndex) throws Exception {
        switch (menuId) {
            case 239:
                PlayersTrade plrTrade = Strategist.instance.tradeFind(tradeMenuWorkTradeId);
                if (plrTrade == null) return;
                TradeSuggestion mySugg = plrTrade.findSuggestion(Strategist.instance.id);
                TradeSuggestion hisSugg = plrTrade.findInvertSuggestion(Strategist.instance.id);
                Object itemRaw = tradeMenuTags.elementAt(itemIndex);
                if (itemRaw == TAG_TRADE_MY_GOLD) {
                    // The gold limit leaves room for the tax: money * 100 / (tax + 100); e.g. 1030
                    // gold at tax 3 allows 1000, whose tax of 30 uses the rest.
                    int count = (int) (Strategist.instance.GP_Money*100L/(plrTrade.getTax()+100));
                    showNumberEnter(240, (int) mySugg.gold, 0, count, "");
                } else if (itemRaw == TAG_TRADE_MY_ADD_ITEM) {
                    // A c_trading_items_max_count below 1 turns the item limit off.
                    if (GamePlayConstants.c_trading_items_max_count >= 1 && mySugg.items.length >= GamePlayConstants.c_trading_items_max_count) {
                        showFloatMessage(Mystery.stringFormat("Не больше %\nвещей в сделке", String.valueOf(GamePlayConstants.c_trading_items_max_count)));
                    } else {
                        showListMenu(243);
                    }
                } else if (itemRaw == TAG_TRADE_AGREE) {
                    // Agreeing is refused locally until 3 s have passed since the other side last
                    // changed its offer, so an offer cannot be accepted right after it was
                    // altered.
                    int deltaProtectionSec = (int)MathGame.ceil(Math.max(0L,
                            3000L - (System.currentTimeMillis() - hisSugg.lastChangeTime)), 1000L);
                    if (deltaProtectionSec > 0) {
                        showFloatMessage(Mystery.stringFormat("Защитный интервал\nеще % сек", new String[]{String.valueOf(deltaProtectionSec)}));
                    } else {
                        Com.PrBarTh.Set(true);
                        NetRequest request = new NetRequest();
                        try {
                            request.writeHeader(4360040);
                            request.dos.writeInt(tradeMenuWorkTradeId);
                            // Sends the toggled state, so the same row both agrees and withdraws
                            // agreement.
                            request.dos.writeBoolean(!mySugg.isAccept);
                            Com.sendRequest(request);
                                int pack = request.dis.readInt();
                                if (pack == 4360041) {
                                    IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
                                    // After the state is applied, a true flag means a UTF message
                                    // follows, shown in an OK menu that leads back to
                                    // tradeMenuBackMenu.
                                    if (request.dis.readBoolean()) {
                                        showOKMenuWithBackMenu(tradeMenuBackMenu, request.dis.readUTF());
                                    }
                                } else if (pack == 4360043) {
                                    IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
                                } else if (pack == 4360045) {
                                    // This reply carries the elapsed time since the change, and
                                    // the remaining seconds are computed as in the local check.
                                    long deltaTime = request.dis.readLong();
                                    showFloatMessage(Mystery.stringFormat("Защитный интервал\nеще % сек",
                                            new String[]{String.valueOf((int) MathGame.ceil(Math.max(0L, 3000L - deltaTime), 1000L))}));
                                }
                        } finally {
                            // Stops the progress bar on every path; an exception from this request
                            // is not caught here and passes to the caller, as the throws clause
                            // allows.
                            Com.PrBarTh.Stop();
                        }
                        // Refreshes the hint so that the agree row's text matches the new isAccept
                        // value.
                        onGenerateHintEvent(menuId, itemIndex);
                    }
                } else if (itemRaw == TAG_TRADE_DECLINE) {
                    showYesNoMenu(241,
                            "Уверен, что хочешь полностью отклонить сделку?");
                } else if (itemRaw instanceof Pair) {
                    Pair pair = (Pair) itemRaw;
                    // Only the player's own item rows can be removed; the item id is kept for the
                    // answer to prompt 242.
                    if (pair.value1 == TAG_TRADE_MY_ITEM) {
                        InventoryItem inventoryItem = (InventoryItem) pair.value2;
                        tradeMenuCurItemId = inventoryItem.id;
                        showYesNoMenu(242,
                                Mystery.stringFormat("Убрать %?", inventoryItem.getNameForMenu()));
                    }
                }
                return;
            case 245:
                // Opening a listed trade passes its id, -1 as the player to create with, and the
                // trade list as the back menu.
                PlayersTrade trade = (PlayersTrade) tradesListMenuCach.elementAt(itemIndex);
                tradeMenuStartNew(trade.id, -1, 245);
                return;
            case 243:
                InventoryItem item = (InventoryItem) tradeMenuItemsCach.elementAt(itemIndex);
                tradeMenuCurItemId = item.id;
                // A stack asks for a count from 1 to item.count, while a single item is added
                // right away with count 1.
                if (item.count > 1) {
                    showNumberEnter(244, 0, 1, item.count,
                            "Сколько штук продать?");
                } else {
                    tradePostItemToTrade(1);
                }
                return;
        }
    }

    /**
     * Sends tradeMenuCurItemId with the given count for the trade and returns to the editing
     * screen whatever the outcome; removal in onYesNoEnterEvent uses the same header with count 0.
     */
    private void tradePostItemToTrade(int curEnteredNumber) {
        Com.PrBarTh.Set(true);
        NetRequest request = new NetRequest();
        try {
            request.writeHeader(4360030);
            request.dos.writeInt(tradeMenuWorkTradeId);
            request.dos.writeInt(tradeMenuCurItemId);
            request.dos.writeInt(curEnteredNumber);
            Com.sendRequest(request);
            int pack = request.dis.readInt();
            if (pack == 4360031) {
                IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showFloatMessage("Не удалось добавить вещь");
        } finally {
            Com.PrBarTh.Stop();
        }
        showListMenu(239);
    }

    /**
     * Answer 242 removes the chosen item and answer 241 declines the whole trade; "no" on either
     * returns to the editing screen.
     */
    protected void onYesNoEnterEvent(int curMenu, boolean yes) throws Exception {
        switch (curMenu) {
            case 242:
                if (yes) {
                    Com.PrBarTh.Set(true);
                    NetRequest request = new NetRequest();
                    try {
                        request.writeHeader(4360030);
                        request.dos.writeInt(tradeMenuWorkTradeId);
                        request.dos.writeInt(tradeMenuCurItemId);
                        // Count 0 turns the add-item request into removal of tradeMenuCurItemId.
                        request.dos.writeInt(0);
                        Com.sendRequest(request);
                        int pack = request.dis.readInt();
                        if (pack == 4360031) {
                            IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
                        }
                    } finally {
                        Com.PrBarTh.Stop();
                    }
                }
                showListMenu(239);
                break;
            case 241:
                if (yes) {
                    Com.PrBarTh.Set(true);
                    NetRequest request = new NetRequest();
                    try {
                        request.writeHeader(4360050);
                        request.dos.writeInt(tradeMenuWorkTradeId);
                        Com.sendRequest(request);
                            int pack = request.dis.readInt();
                            if (pack == 4360051) {
                                IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
                            }
                    } finally {
                        Com.PrBarTh.Stop();
                    }
                    // After declining, the screen is left rather than rebuilt, whatever reply code
                    // came back.
                    tradeMenuBack();
                } else {
                    showListMenu(239);
                }
                break;
        }
    }

    /**
     * The base handler runs first; then the cache of the closed menu is emptied, and closing the
     * editing screen stops the expiry timer started while generating it.
     */
    protected void onCloseMenuEvent(int curMenu) {
        super.onCloseMenuEvent(curMenu);
        switch (curMenu) {
            case 239:
                tradeMenuTags.removeAllElements();
                GameCommons.instance.stopTimer();
                break;
            case 243:
                tradeMenuItemsCach.removeAllElements();
                break;
            case 245:
                tradesListMenuCach.removeAllElements();
                break;
        }
    }

    /**
     * Opens the editing screen either for an existing trade id with -1 as player, or with a
     * negative id and a player id to find or create a trade; backMenu is where Back and leaving
     * go, and a negative value closes the menu.
     */
    public void tradeMenuStartNew(int tradeId, int createWithPlayerId, int backMenu) {
        tradeMenuBackMenu = backMenu;
        tradeMenuWorkTradeId = tradeId;
        tradeMenuCreateWithPlayerId = createWithPlayerId;
        MenuManager.instance.showMenu(239);
    }

    /**
     * Rebuilds the editing screen only while it is on top and shows the changed trade.
     */
    public void onTradeChanged(int tradeId) {
        if (MenuManager.instance.isMenuVisible()) {
            switch (MenuManager.instance.getCurMenuList().getCurMenuId()) {
                case 239:
                    if (tradeMenuWorkTradeId==tradeId) {
                        showListMenuInner(239, true);
                    }
                    break;
            }
        }
    }

    /**
     * Leaves the editing screen when the trade it shows is removed while it is on top.
     */
    public void onTradeRemove(int tradeId) {
        if (MenuManager.instance.isMenuVisible()) {
            switch (MenuManager.instance.getCurMenuList().getCurMenuId()) {
                case 239:
                    if (tradeMenuWorkTradeId==tradeId) {
                        tradeMenuBack();
                    }
                    break;
            }
        }
    }

    /**
     * Opens the list tradeMenuBackMenu names, or closes the menu when it is negative.
     */
    private void tradeMenuBack() {
        if (tradeMenuBackMenu>=0) { showListMenu(tradeMenuBackMenu); }
        else { closeMenu(); }
    }
}
