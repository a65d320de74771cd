/*
 * Drives the inventory screens: a grid of equipment slots for the player, a list of the owned
 * items of one type, an action list for one item, follow-up lists for pet training and for
 * changing an item's look, and a read-only grid of another player's equipment. MenuList callbacks
 * arrive here keyed by menu id. They fill list rows and skip masks, or turn a choice into a
 * network request whose reply is applied to local state. Static slot arrays, the current item id,
 * the sale count and the pending delegate ids are shared across calls, so setItemsTypesBySlot must
 * run before any grid is built. Actions that lack gold, crystals or chips first offer a purchase,
 * then resume through onDelegated with a DELEGATE_ code.
 */
package game.menu.ListTypes;

import com.welvoto.fow.game1.gamemath.MathGame;
import com.welvoto.fow.game1.gamemath.gamepoints.GPHelper;

import core.Mystery;
import core.delegates.Delegate;

import game.battlepck.BattleAbilityType;
import game.commons.Com;
import game.commons.GameCommons;
import game.commons.GamePlayConstants;
import game.hero.InventoryItem;
import game.hero.ItemSimple;
import game.hero.Strategist;
import game.menu.MenuList;
import game.menu.MenuSnapshotDelegate;
import game.menu.MenuSupport;
import game.network.IndirectNetworkHandler;
import game.network.NetRequest;

import java.util.Vector;

import legacy.StrategGraphic;

/**
 * Subclasses can override onIsFixAllAvailable to change the repair-all flag passed to the slot
 * grid, and onIsIgnoreYesNoForForgeItem to skip the forge confirmation. All working state is
 * static, so every instance reads and writes the same slot arrays and current item.
 */
public class ItemsBaseMenuList extends MenuList {

    /**
     * Item type accepted by each equipment slot, indexed by slot. Several slots may share one
     * type, and getSlotByItemType and getSlotsByItemType search this array in slot order. Every
     * other bySlot array is sized to its length.
     */
    protected static int[] itemsTypesBySlot = null;
    /**
     * Hint templates per slot. onInventoryChangedEvent formats one with the slot's item count when
     * no equipped item supplies its own description.
     */
    public static String[] infosBySlot = null;
    /**
     * Whether a grid cell can be picked. showMyItemsMenu rebuilds it as count > 0, and
     * showOtherItemsMenu sets it all false.
     */
    protected static boolean[] bySlotSelectiable;
    /**
     * Number of owned items whose type fits the slot. An item is counted in every slot that
     * accepts its type. onInventorySelectEvent opens the per-type list only when this is at least
     * 1.
     */
    protected static int[] bySlotCount;
    /**
     * Count passed to the grid for display. Only the first slot listed for a type gets the real
     * count; every later slot of the same type is set to -1.
     */
    protected static int[] bySlotCount2;
    /**
     * Description of the item equipped in each slot. Null makes the hint fall back to the
     * infosBySlot template.
     */
    protected static String[] bySlotInfos;
    /**
     * Pair of head and body values of a mob to draw for the equipped item, or null when the slot
     * draws none.
     */
    protected static int[][] bySlotDrawMob;
    /**
     * Icon per slot. The equipped item's icon wins; otherwise it is the icon of the first
     * unequipped item of that type met in the item list; otherwise null.
     */
    protected static String[] bySlotSymbs;
    /**
     * Whether a slot already holds an equipped item. showMyItemsMenu uses it to spread several
     * equipped items of one type across that type's slots.
     */
    protected static boolean[] bySlotPuton;
    /**
     * Graphic created from the equipped item, shown by showStrateg when its slot is highlighted.
     */
    private static StrategGraphic[] bySlotStrategGraphic;
    /**
     * Item type picked in the slot grid. Menu 10 lists only items whose useType equals it.
     */
    protected static int _curItemType;
    /**
     * Grid slot index that was last opened into the per-type list.
     */
    protected static int itemsByTypeMenuForSlotIndex;
    /**
     * Id of the item whose action list (menu 11) is open. Actions look the item up again by this
     * id, so it must stay set while the action and any confirmation after it are running.
     */
    public static int _curItemId;
    /**
     * Quantity entered for a sale or a market listing. The single-item repair reuses it as the
     * durability amount to restore, which request 120 then sends.
     */
    public static int _sellCount;
    /**
     * Which sale path the count entry (menu 124) continues. 0 leads to the direct-sale
     * confirmation; 6 leads to the market price entry.
     */
    private static int _sellType;
    /**
     * Context codes passed to Delegate and handled in onDelegated. A purchase dialog calls back
     * with the code to resume the action it interrupted.
     */
    public static final int DELEGATE_SHOW_MY_ITEMS_MENU = 1;
    public static final int DELEGATE_REPAIR_OVERED_ITEMS = 2;
    /**
     * Item id of the pending open action. It is stored before any purchase dialog so
     * DELEGATE_OPEN_ITEM afterwards opens the same item.
     */
    private static int delegateOpenItemId;
    public static final int DELEGATE_IS_REPAIR = 4;
    public static final int DELEGATE_TO_MARKET = 5;
    public static final int DELEGATE_FORGE_ITEM = 6;
    /**
     * Item id of the pending upgrade. It is set when the upgrade confirmation 237 is accepted and
     * read by DELEGATE_UPGRADE_ITEM.
     */
    private static int delegateUpgradeItemId;
    public static final int DELEGATE_UPGRADE_ITEM = 7;
    /**
     * Item id and training key of the pending pet training. They are set on confirmation 238 and
     * sent by DELEGATE_UPGRADE_PET after any purchase detour.
     */
    private static int delegateUpgradePetItemId;
    private static int delegateUpgradePetKeyInd;
    public static final int DELEGATE_UPGRADE_PET = 8;
    public static final int DELEGATE_OPEN_ITEM = 9;

    /**
     * Defaults to menu id 106 with back id -1 and empty info.
     */
    protected ItemsBaseMenuList() {
        this(106, -1, "");
    }

    protected ItemsBaseMenuList(int menuId, int _backId, String info) {
        super(menuId, _backId, info);
    }

    /**
     * Installs the slot layout and allocates every per-slot working array at its length. Grid
     * building and the inventory events index these arrays, so this must run first. Calling it
     * again drops all previous slot state.
     */
    public static void setItemsTypesBySlot(int[] itemsTypes, String[] itemsInfos) {
        itemsTypesBySlot = itemsTypes;
        infosBySlot = itemsInfos;
        bySlotInfos = new String[itemsTypesBySlot.length];
        bySlotSymbs = new String[itemsTypesBySlot.length];
        bySlotCount = new int[itemsTypesBySlot.length];
        bySlotCount2 = new int[itemsTypesBySlot.length];
        bySlotPuton = new boolean[itemsTypesBySlot.length];
        bySlotSelectiable = new boolean[itemsTypesBySlot.length];
        bySlotDrawMob = new int[itemsTypesBySlot.length][];
        bySlotStrategGraphic = new StrategGraphic[itemsTypesBySlot.length];
    }


    @Override
    protected void goBack() {
        // Leaving the per-type list rebuilds the slot grid so counts and icons show changes made
        // meanwhile. Any other menu uses the base class's back handling.
        if (curMenuId == 10) {
            showMyItemsMenu(false, false);
        } else {
            super.goBack();
        }
    }

    @Override
    protected int onGenerateBackIdEvent(int onBackMenuId) {
        int backId;
        switch (onBackMenuId) {
            case 5:
                // -2 when the grid was opened from the game menu, 0 otherwise. The flag is written
                // only when showMyItemsMenu is called with setFromGame true.
                backId = GameCommons.instance.isFromGameMenu ? -2 : 0;
                break;
            // The other player's grid (74) always backs out to menu 63.
            case 74:
                backId = 63;
                break;
            default:
                backId = super.onGenerateBackIdEvent(onBackMenuId);
                break;
        }
        return backId;
    }

    @Override
    protected void onGenerateHintEvent(int menuId, int selectedIndex) {
        switch (menuId) {
            case 10:
                // itemsEquealsIds holds item ids in the same order as the rows of list 10, so the
                // row index picks the item to preview.
                InventoryItem it1 = Strategist.instance.findItemById(MenuSupport.instance.itemsEquealsIds[selectedIndex]);
                it1.showInMenu(this, false, null);
                break;
            case 11:
                // Row 3 is the upgrade action. Below the cap the hint names the next level, for
                // example upgradeLevel 2 with maxUpgrade 5 gives +3; at the cap a fixed text is
                // shown.
                if (selectedIndex == 3) {
                    InventoryItem it = Strategist.instance.findItemById(_curItemId);
                    showTopHintText(it.upgradeLevel < it.maxUpgrade ? Mystery.stringFormat("Улучшить предмет до [+%]", String.valueOf(it.upgradeLevel + 1)) : "Предельная заточка");
                } else if (selectedIndex == 4) {
                    InventoryItem it = Strategist.instance.findItemById(_curItemId);
                    showTopHintText(it.forgeInfo);
                } else if (selectedIndex == 7) {
                    InventoryItem it = Strategist.instance.findItemById(_curItemId);
                    showTopHintText(it.spawnDescription);
                } else if (selectedIndex == 5) {
                    InventoryItem it = Strategist.instance.findItemById(_curItemId);
                    showTopHintText(it.openInfo);
                } else if (selectedIndex == 11) {
                    // The market hint shows the placement fee percentage, and the sell hint shows
                    // the state buy-back percentage, both from GamePlayConstants.
                    showTopHintText(Mystery.stringFormat("Отправь вещь на рынок, за $% от выбранной цены", '$', new String[]{String.valueOf(GamePlayConstants.c_market_place_cost_percent)}));
                } else if (selectedIndex == 12) {
                    showTopHintText("Моментально продать предмет за " + GamePlayConstants.c_trade_to_gos_cost_procent + "% от цены");
                } else {
                    // Rows without a special hint use the base class's hint. The break ends the
                    // switch case directly.
                    super.onGenerateHintEvent(menuId, selectedIndex);
                    break;
                }
                break;
            case 97:
                InventoryItem it = Strategist.instance.findItemById(_curItemId);
                // Each pet-training row shows the cost, chance and effect text for its key, as
                // built by getInfoTextForPetUpgrade.
                showTopHintText(getInfoTextForPetUpgrade(selectedIndex,it));
                break;
            case 207:
                ((InventoryItem) itemsForMutate.elementAt(selectedIndex)).showInMenu(this, false, null);
                break;
            default:
        }
    }

    @Override
    protected void onInventoryChangedEvent(int menuId, int index) {
        switch (menuId) {
            case 5:
                // Hint for the highlighted cell: the equipped item's description if present, else
                // the slot template filled with the item count. The mob and the graphic are drawn
                // only if showMyItemsMenu or showOtherItemsMenu recorded them for that slot.
                String info = bySlotInfos[index];
                boolean drawMob = bySlotDrawMob[index] != null;
                int mobHead = -1, mobBody = -1;
                if (drawMob) {
                    mobHead = bySlotDrawMob[index][0];
                    mobBody = bySlotDrawMob[index][1];
                }
                int count = bySlotCount[index];
                String res = (info != null) ? info : Mystery.stringFormat(infosBySlot[index], new String[]{String.valueOf(count)});
                showTopHintText(res);
                if (drawMob) {
                    showMonster(mobHead, mobBody);
                }
                if (bySlotStrategGraphic[index] != null) {
                    showStrateg(bySlotStrategGraphic[index]);
                }
                break;
            case 74:
                // The other player's grid uses the same hint rule but never draws a mob, because
                // showOtherItemsMenu leaves bySlotDrawMob null.
                info = bySlotInfos[index];
                count = bySlotCount[index];
                res = (info != null) ? info : Mystery.stringFormat(infosBySlot[index], new String[]{String.valueOf(count)});
                showTopHintText(res);
                if (bySlotStrategGraphic[index] != null) {
                    showStrateg(bySlotStrategGraphic[index]);
                }
                break;
            default:
        }
    }

    @Override
    protected void onInventorySelectEvent(int menuId, int selectedIndex) {
        switch (menuId) {
            case 5:
                // Selecting an empty slot does nothing. Otherwise the slot's type and index are
                // stored, and list 10 is opened and then built from _curItemType.
                if (bySlotCount[selectedIndex] >= 1) {
                    _curItemType = itemsTypesBySlot[selectedIndex];
                    itemsByTypeMenuForSlotIndex = selectedIndex;
                    showListMenu(10);
                }
                break;
            default:
        }
    }

    @Override
    protected void onInventoryLeftSoftEvent(int menuId) {
        switch (menuId) {
            case 5:
                // The left soft key asks to repair all equipped items. Confirmation 121 is
                // answered in onYesNoEnterEvent.
                showYesNoMenu(121, "Починить все надетые вещи");
                break;
            default:
        }
    }

    /**
     * Hook passed as the last argument to showInventoryMenu for the player's own grid. The other
     * player's grid always passes true.
     */
    protected boolean onIsFixAllAvailable() {
        return true;
    }

    @Override
    protected Vector onGenerateItemsAndSkipsEvent(int menuId) {
        // The base list comes first. Each case either appends to it, replaces it, or returns
        // LIST_IGNORE after it has already navigated to another menu.
        Vector v = super.onGenerateItemsAndSkipsEvent(menuId);
        switch (menuId) {
            case 5:
                // The slot grid is not a plain list: showMyItemsMenu draws it as an inventory menu
                // instead.
                showMyItemsMenu(false, false);
                v = LIST_IGNORE;
                break;
            case 10:
                int lenDetItems = 0;
                int lenUnputItems = 0;
                int i = 0;
                // First pass: lenUnputItems counts all items of the chosen type, and lenDetItems
                // counts those with state 1. lenDetItems is the offset at which unequipped ids
                // start in itemsEquealsIds.
                for (i = 0; i < Strategist.instance.items.size(); ++i) {
                    if (((InventoryItem) Strategist.instance.items.elementAt(i)).useType == _curItemType) {
                        if (((InventoryItem) Strategist.instance.items.elementAt(i)).state == 1) {
                            ++lenDetItems;
                        }
                        ++lenUnputItems;
                    }
                }
                // When no item of the type is left, for example after selling the last one, the
                // list is skipped and goBack returns to the rebuilt grid.
                if (lenUnputItems == 0) {
                    goBack();
                    v = LIST_IGNORE;
                } else {
                    MenuSupport.instance.itemsEquealsIds = new int[lenUnputItems];
                    InventoryItem it;
                    int k = -1;
                    int dd = -1;
                    // equipped items go first, the rest follow after them
                    for (i = 0; i < Strategist.instance.items.size(); ++i) {
                        it = (InventoryItem) Strategist.instance.items.elementAt(i);
                        if (it.useType == _curItemType) {
                            if (it.state == 1) {
                                // Example: items of the type with states 0,1,0,1 give lenDetItems
                                // 2. The equipped ones take id positions 0 and 1 and are inserted
                                // at rows 0 and 1. The others take positions 2 and 3 and are
                                // appended. Row index and id index therefore match when the list
                                // starts empty.
                                MenuSupport.instance.itemsEquealsIds[++dd] = it.id;
                                // Equipped names carry a fixed two-character prefix ahead of the
                                // menu name.
                                v.insertElementAt("\u025e\u025f" + it.getNameForMenu(), dd);
                            } else {
                                ++k;
                                MenuSupport.instance.itemsEquealsIds[k + lenDetItems] = it.id;
                                v.addElement(it.getNameForMenu());
                            }
                        }
                    }
                }
                break;
            case 11:
                InventoryItem it = Strategist.instance.findItemById(_curItemId);
                // If the item no longer exists, for example it was sold or consumed, the action
                // list falls back to list 10.
                if (it == null) {
                    showListMenu(10);
                    v = LIST_IGNORE;
                    break;
                }
                clearSkips();
                // Equip (0) and unequip (1) are offered only when the type has at least one wear
                // slot and the item is putonable. Then exactly one of them is shown, depending on
                // whether state is 0.
                if (GamePlayConstants.c_items_get_on_count[it.useType] >= 1 && it.putonable) {
                    if (it.state != 0) {
                        addSkip(0);
                    } else {
                        addSkip(1);
                    }
                } else {
                    addSkip(0);
                    addSkip(1);
                }
                if (!it.useable) {
                    addSkip(2);
                }
                // Upgrade (3) needs a positive maxUpgrade and a chip item id of 0 or more.
                if (it.maxUpgrade <= 0 || it.upgradeChipItemId < 0) {
                    addSkip(3);
                }
                // Forging (4) is offered only for items that allow it and are still at upgrade
                // level 0.
                if (!it.forgeAvail || it.upgradeLevel > 0) {
                    addSkip(4);
                }
                // openState 0 hides both open rows, 5 and 6. isCanSpawn false likewise hides rows
                // 7 and 8.
                if (it.openState == 0) {
                    addSkip(5);
                    addSkip(6);
                }
                if (!it.isCanSpawn) {
                    addSkip(7);
                    addSkip(8);
                }
                if (it.canMutateInd < 0) {
                    addSkip(9);
                }
                // Repair (10) is hidden when repairCost is negative, when durability is already at
                // the maximum, or when the item has no durability (maxDurability <= 0).
                if (it.repairCost < 0 || it.durability >= it.maxDurability || it.maxDurability <= 0) {
                    addSkip(10);
                }
                // Unsellable items hide both market (11) and direct sale (12). Items not marked
                // resell, or tied to a clan, hide only the market row.
                if (it.unsoldeable) {
                    addSkip(11);
                    addSkip(12);
                } else if (!it.resell || it.justInClan) {
                    addSkip(11);
                }
                // The list is fetched again from the base class after the skips are registered,
                // and that second result is what is returned.
                v = super.onGenerateItemsAndSkipsEvent(menuId);
                break;
            case 97:
                it = Strategist.instance.findItemById(_curItemId);
                // petsUpCans is refreshed here so later clicks in menu 97 check limits against the
                // pet's current levels.
                updatePetsUpCans(it);
                InventoryItem inventoryItem = Strategist.instance.findItemById(_curItemId);
                for (int upgradeKey = 0; upgradeKey < v.size(); upgradeKey++) {
                    // Each row is prefixed with the pet's level for the key equal to the row
                    // index; for example row 2 at level 3 reads "(3)" plus the name. This requires
                    // the rows to be in key order.
                    v.setElementAt("(" + inventoryItem.getUpgradeByKey((byte) upgradeKey) + ")" + v.elementAt(upgradeKey),upgradeKey);
                
                }
                clearSkips();
                // Row 4 is always skipped. This matches petsUpCans[4] being false and key 4 having
                // no cost data in getInfoTextForPetUpgrade.
                addSkip(4);
                break;
            case 207:
                // Rows follow itemsForMutate order, which the hint and click handlers for menu 207
                // rely on.
                for (int mutateIndex = 0; mutateIndex < itemsForMutate.size(); mutateIndex++) {
                    InventoryItem mutateItem = (InventoryItem) itemsForMutate.elementAt(mutateIndex);
                    v.addElement(mutateItem.getNameForMenu());
                }
                break;
            default:
        }
        return v;
    }
    /**
     * Total price entered in price entry 123. DELEGATE_TO_MARKET sends it, possibly after a gold
     * purchase dialog.
     */
    private static int toMarketValue = 0;

    @Override
    protected void onNumberCancelEvent(int menuId) {
        switch (menuId) {
            // Cancelling either the count entry or the price entry returns to the item's action
            // list.
            case 123:
                showListMenu(11);
                break;
            case 124:
                showListMenu(11);
                break;
            default:
        }
    }

    @Override
    public void onNumberEnterEvent(int whatForMenuId, int value) {
        switch (whatForMenuId) {
            case 123:
                // Market price step. The placement fee is that percentage of the price; for
                // example 5 percent of 1000 gives 50. If money is short, a gold purchase is
                // offered that resumes with DELEGATE_TO_MARKET; otherwise the listing is sent at
                // once.
                if (_sellType == 6) {
                    toMarketValue = value;
                    int needMoney = GamePlayConstants.c_market_place_cost_percent*value/100;
                    if (Strategist.instance.GP_Money < needMoney){
                        ServicesBaseMenuList.suggestBuyGold(new Delegate(this, DELEGATE_TO_MARKET),
                            new Delegate(new MenuSnapshotDelegate(this), -1), needMoney,"Надо %needval\u027c\u027d за отправку на рынок.");
                    }else{
                        onDelegated(DELEGATE_TO_MARKET);
                    }
                    break;
                }
                // A price entry reached with any other _sellType only returns to list 10.
                showListMenu(10);
                break;
            case 124:
                // Direct sale: the confirmation shows the gold refund as count × costGold ×
                // percent / 100, for example 3 × 20 × 50 / 100 = 30. The crystal refund is count ×
                // crysSell.
                if (_sellType == 0) {
                    InventoryItem it = Strategist.instance.findItemById(_curItemId);
                    _sellCount = value;
                    String text = "Cost";
                    // Gold is shown whenever there is no crystal price, so the confirmation always
                    // names at least one currency.
                    if (it.costGold > 0 || it.crysSell <= 0) {
                        text += " " + (_sellCount * it.costGold * GamePlayConstants.c_trade_to_gos_cost_procent) / 100 + "\u027c\u027d";
                    }
                    if (it.crysSell > 0) {
                        text += " " + _sellCount * it.crysSell + "\u027e\u027f";
                    }
                    showYesNoMenu(119, text);
                } else if (_sellType == 6) {
                    _sellCount = value;
                    InventoryItem it = Strategist.instance.findItemById(_curItemId);
                    // The price range is a percentage band around the full cost of the chosen
                    // count. For example, a cost of 1000 with bounds of 50 and 300 percent allows
                    // 500 to 3000. The long results are cast to int for the entry.
                    long cost = it.getFullCost(_sellCount);
                    long minC = (GamePlayConstants.c_market_min_cost_percent * cost) / 100;
                    long maxC = (GamePlayConstants.c_market_max_cost_percent * cost) / 100;
                    showNumberEnter(123, (int) (minC), (int) (maxC), "\u027c\u027d", Mystery.stringFormat("По какой цене? Цена указывается за все вещи. Стоимость размещения на рынке $% от указанной цены.", '$', new String[]{String.valueOf(GamePlayConstants.c_market_place_cost_percent)}));
                } else {
                    showListMenu(10);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onNumberChangedEvent(int whatForMenuId, int value) {
    }

    @Override
    protected void onListClickEvent(int menuId, int index) throws Exception {
        switch (menuId) {
            case 10:
                // A row click in list 10 turns into the item's action list, unless the item is
                // still unstable.
                showItemActionsForIndexInItemsByTypeMenu(index, false);
                break;
            case 11:
                InventoryItem it = Strategist.instance.findItemById(_curItemId);
                switch (index) {
                    case 0:
                    case 1:
                    case 2:
                        // Unequip (1) is always allowed. Equip (0) and use (2) require the item to
                        // be stable.
                        if (!(index == 0 || index == 2) || it.isStable) {
                            Com.PrBarTh.Set(true);
                            NetRequest request = new NetRequest();
                            try {
                                if (index == 0) {
                                    // Each action has its own header, and success is reported by
                                    // the matching reply code checked below.
                                    request.writeHeader(4310000);
                                } else if (index == 1) {
                                    request.writeHeader(4320000);
                                } else {
                                    request.writeHeader(4332000);
                                }
                                // The item is identified by its index in Strategist's item list
                                // plus its typeId. Every item request in this class sends this
                                // pair.
                                request.dos.writeInt(Strategist.instance.findItemIndexById(_curItemId));
                                request.dos.writeLong(it.typeId);
                                Com.sendRequest(request);
                                int p = request.dis.readInt();
                                if (p == 4310001 || p == 4320001 || p == 4332001) {
                                    Com.loadStrategWithTrophy(request);
                                    if (index == 0) {
                                        showFloatMessage("Done");
                                    } else if (index == 1) {
                                        showFloatMessage("Done");
                                    } else {
                                        showFloatMessage("Done");
                                    }
                                } else {
                                    if (index == 0) {
                                        showFloatMessage("Can't equip");
                                    } else if (index == 1) {
                                        showFloatMessage("Can't unequip");
                                    } else {
                                        showFloatMessage("Can't use");

                                    }
                                }
                            } catch (Exception e) {
                                // Failures are only printed. Because the exception is caught, the
                                // progress bar below still stops and navigation still happens.
                                e.printStackTrace();
                            }
                            Com.PrBarTh.Stop();

                            // After equip or unequip the action list is shown again. After use,
                            // list 10 is shown.
                            if (index == 0 || index == 1) {
                                showListMenu(11);
                            } else {
                                showListMenu(10);
                            }
                        } else {
                            showFloatMessage("Вещь еще нестабильна\nВернись в город");
                        }
                        break;
                    case 3:
                        tryShowIsUpgradeItemMenu(_curItemId);
                        break;
                    case 4:
                        onDelegated(DELEGATE_FORGE_ITEM);
                        break;
                    case 5:
                        InventoryItem inventoryItem = Strategist.instance.findItemById(_curItemId);
                        // The id is stored before any purchase dialog, because DELEGATE_OPEN_ITEM
                        // reads it later instead of _curItemId.
                        delegateOpenItemId = _curItemId;
                        if (!inventoryItem.isStable) {
                            showFloatMessage("Вещь еще нестабильна\nВернись в город");
                        } else if (inventoryItem.openState == 3) {
                            showFloatMessage("Прочность на нуле");
                        } else if (inventoryItem.openState != 1) {
                            if (inventoryItem.openItem != null) {
                                ServicesBaseMenuList.suggestBuyItem(new Delegate(this, DELEGATE_OPEN_ITEM),
                                        new Delegate(new MenuSnapshotDelegate(this), 0),
                                        inventoryItem.openItem);
                            } else {
                                showFloatMessage("Not enough\nitems");
                            }
                        } else {
                            onDelegated(DELEGATE_OPEN_ITEM);
                        }
                        break;
                    case 6:
                        inventoryItem = Strategist.instance.findItemById(_curItemId);
                        if (!inventoryItem.isStable) {
                            showFloatMessage("Вещь еще нестабильна\nВернись в город");
                        } else if (inventoryItem.openState == 3) {
                            showFloatMessage("Прочность на нуле");
                        } else if (inventoryItem.openState != 1) {
                            showFloatMessage("Not enough\nitems");
                        } else {
                            // On success OK menu 117 shows the returned name, and its OK
                            // (onOKMenuEvent) goes to list 10. notGo keeps the list from replacing
                            // that dialog here.
                            boolean notGo = false;
                            Com.PrBarTh.Set(true);
                            NetRequest request = new NetRequest();
                            try {
                                request.writeHeader(4339000);
                                request.dos.writeInt(Strategist.instance.findItemIndexById(_curItemId));
                                request.dos.writeLong(inventoryItem.typeId);
                                Com.sendRequest(request);
                                int p = request.dis.readInt();
                                if (p == 4339001) {
                                    String nameRes = request.dis.readUTF();
                                    showOKMenu(117, nameRes);
                                    notGo = true;
                                } else {
                                    showFloatMessage("Неудача");
                                }
                                // State from the reply stream is applied after both success and
                                // failure replies.
                                IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Com.PrBarTh.Stop();
                            if (!notGo) {
                                showListMenu(10);
                            }
                        }
                        break;
                    case 7:
                        inventoryItem = Strategist.instance.findItemById(_curItemId);
                        if (!inventoryItem.isStable) {
                            showFloatMessage("Вещь еще нестабильна\nВернись в город");
                        } else if (inventoryItem.maxDurability > 0 && inventoryItem.durability <= 0) {
                            showFloatMessage("Прочность на нуле");
                        } else {
                            Com.PrBarTh.Set(true);
                            NetRequest request = new NetRequest();
                            try {
                                request.writeHeader(4337000);
                                request.dos.writeInt(Strategist.instance.findItemIndexById(_curItemId));
                                request.dos.writeLong(inventoryItem.typeId);
                                Com.sendRequest(request);
                                int p = request.dis.readInt();
                                if (p == 4337001) {
                                    showFloatMessage("Success");
                                } else {
                                    showFloatMessage("Призыв неудачен");
                                }
                                IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Com.PrBarTh.Stop();
                            showListMenu(10);
                        }
                        break;
                    case 8:
                        showListMenu(97);
                        break;
                    case 9:
                        // Candidates share the item's canMutateInd as their canBeMutatedInd, need
                        // a non-negative index and exclude the item itself. They are kept in
                        // itemsForMutate for menu 207.
                        if (it.canUse) {
                            itemsForMutate.removeAllElements();
                            for (int i = 0; i < Strategist.instance.items.size(); i++) {
                                InventoryItem inventoryItem1 = (InventoryItem) Strategist.instance.items.elementAt(i);
                                if (inventoryItem1.canBeMutatedInd == it.canMutateInd && inventoryItem1.canBeMutatedInd >= 0 && inventoryItem1.id != _curItemId) {
                                    itemsForMutate.addElement(inventoryItem1);
                                }
                            }
                            if (itemsForMutate.size() <= 0) {
                                showFloatMessage("Need items");
                            } else {
                                showListMenu(207);
                            }
                        } else {
                            showFloatMessage("Can't use");
                        }
                        break;
                    case 10:
                        _sellType = 0;
                        it = Strategist.instance.findItemById(_curItemId);
                        // Money is compared against the price of one durability unit from
                        // MathGame.ceil. The purchase dialog gets both that unit price and the
                        // full repair price for the missing durability, and resumes with
                        // DELEGATE_IS_REPAIR.
                        if (Strategist.instance.GP_Money < MathGame.ceil(it.repairCost, it.maxDurability)) {
                            ServicesBaseMenuList.suggestBuyGold(new Delegate(this, DELEGATE_IS_REPAIR),
                                    new Delegate(new MenuSnapshotDelegate(this), -1),
                                    MathGame.ceil(it.repairCost, it.maxDurability),
                                    MathGame.ceil(it.repairCost * (it.maxDurability - it.durability), it.maxDurability),
                                    null, null, null
                            );
                        } else {
                            onDelegated(DELEGATE_IS_REPAIR);
                        }
                        break;
                    case 11://продать на рынок
                        it = Strategist.instance.findItemById(_curItemId);
                        if (!it.isStable) {
                            showFloatMessage("Вещь еще нестабильна\nВернись в город");
                        } else if (it.unsoldeable) {
                            showFloatMessage("Вещь нельзя сбыть");
                        } else {
                            // A single item skips the count entry: the count handler is called
                            // with 1 directly, and the same happens for the direct sale below.
                            _sellType = 6;
                            if (it.count == 1) {
                                onNumberEnterEvent(124, 1);
                            } else {
                                showNumberEnter(124, 1, it.count, "", "Сколько штук продать?");
                            }
                        }
                        break;
                    case 12:
                        it = Strategist.instance.findItemById(_curItemId);
                        if (!it.isStable) {
                            showFloatMessage("Вещь еще нестабильна\nВернись в город");
                        } else if (it.unsoldeable) {
                            showFloatMessage("Вещь нельзя сбыть");
                        } else {
                            _sellType = 0;
                            if (it.count == 1) {
                                onNumberEnterEvent(124, 1);
                            } else {
                                showNumberEnter(124, 1, it.count, "", "Сколько штук продать?");
                            }
                        }
                        break;
                }
                break;
            case 97:
                // The row index doubles as the training key, as in the row labels built for menu
                // 97.
                tryShowIsUpgradePetMenu(index);
                break;
            case 207:
                // The chosen candidate is kept in forMutateItem for confirmation 208, which sends
                // both items.
                forMutateItem = (InventoryItem) itemsForMutate.elementAt(index);
                InventoryItem inventoryItemCur = Strategist.instance.findItemById(_curItemId);
                showYesNoMenu(208, Mystery.stringFormat("Change image of the % to the %?\nThe skin would be destroyed in the process", new String[]{forMutateItem.getFullName(), inventoryItemCur.getFullName()}));
                break;
            default:
                break;
        }
    }
    /**
     * Mutation candidates gathered by action row 9. They are shared statically and read again by
     * the hint, click and request code.
     */
    private static Vector itemsForMutate = new Vector();
    private static InventoryItem forMutateItem = null;
    /**
     * One flag per pet training key 0 to 7, telling whether that key can still be raised. It is
     * rebuilt by updatePetsUpCans.
     */
    protected static boolean[] petsUpCans = new boolean[8];

    private static void updatePetsUpCans(InventoryItem it) {
        // A key can be raised while its level is below the last index of its increment table. For
        // example, with a table of length 5, level 3 gives true and level 4 gives false. Key 4 is
        // always false.
        petsUpCans = new boolean[]{it.getUpgradeByKey((byte) 0) < GamePlayConstants.c_items_pet_speed_inc.length - 1,
        it.getUpgradeByKey((byte) 1) < GamePlayConstants.c_items_pet_pull_inc.length - 1,
        it.getUpgradeByKey((byte) 2) < GamePlayConstants.c_items_pet_answer_inc.length - 1,
        it.getUpgradeByKey((byte) 3) < GamePlayConstants.c_items_pet_friends_inc.length - 1,
        false,
        it.getUpgradeByKey((byte) 5) < GamePlayConstants.c_items_pet_poison_inc.length - 1,
        it.getUpgradeByKey((byte) 6) < GamePlayConstants.c_items_pet_hit_dist_inc.length - 1,
        it.getUpgradeByKey((byte) 7) < GamePlayConstants.c_items_pet_health_inc.length - 1
        };
    }

    /**
     * Stores the key for confirmation 238 and returns true when the key can be raised. At the
     * limit it shows a message and returns false, so DELEGATE_UPGRADE_PET falls back to menu 97.
     */
    protected boolean tryShowIsUpgradePetMenu(int upgradeKeyIndex) {
        if (petsUpCans[upgradeKeyIndex]) {
            selectPetUpgradeKey = (byte) upgradeKeyIndex;
            showYesNoMenu(238, getInfoTextForPetUpgrade(selectPetUpgradeKey,
                    Strategist.instance.findItemById(_curItemId)));
            return true;
        } else {
            showFloatMessage("Достигнут предел");
            return false;
        }
    }
    /**
     * Training key chosen in menu 97. It is copied to delegateUpgradePetKeyInd once confirmed.
     */
    private static byte selectPetUpgradeKey;

    /**
     * Returns false when the item is gone or at maxUpgrade. DELEGATE_UPGRADE_ITEM uses that result
     * to decide between asking again and returning to list 10.
     */
    private boolean tryShowIsUpgradeItemMenu(int id) {
        InventoryItem it = Strategist.instance.findItemById(id);
        if (it == null) {
            return false;
        } else if (it.upgradeLevel >= it.maxUpgrade) {
            showFloatMessage("Достигнут предел");
            return false;
        } else {
            // The text shows the level step, the chip and money cost for the current level, and
            // the success chance, which is omitted when it is at least 100. It adds stat lines
            // and, for items with an ability, ability and monster values at the current and next
            // level.
            showYesNoMenu(237, Mystery.stringFormat("[+%] >> [+%]\n\n", new String[]{String.valueOf(it.upgradeLevel), String.valueOf(it.upgradeLevel + 1)})
                    + "Requires\n"
                    + (Mystery.getArrayInRangeVal(GamePlayConstants.c_items_upgrade_cost_chip, it.upgradeLevel)) + it.upgradeChipItemIcon + " " + (Mystery.getArrayInRangeVal(GamePlayConstants.c_items_upgrade_cost_money, it.upgradeLevel) + "\u027c\u027d")
                    + ((Mystery.getArrayInRangeVal(GamePlayConstants.c_items_upgrade_chance, it.upgradeLevel) >= 100) ? "" : "\nШанс успеха " + Mystery.getArrayInRangeVal(GamePlayConstants.c_items_upgrade_chance, it.upgradeLevel) + "%")
                    + "\n"
                    + makeItemParamUpgradeLine(it, it.changeHitPowerBase, GamePlayConstants.upgradeHitPower, GamePlayConstants.c_items_upgrade_power_inc, "Damage\n% >> %",false,1)
                    + makeItemParamUpgradeLine(it, it.changeLifeBase, GamePlayConstants.upgradeHealth, GamePlayConstants.c_items_upgrade_power_inc, "Health\n% >> %",false,1)
                    + makeItemParamUpgradeLine(it, it.changeAtackBase, GamePlayConstants.upgradeAtackValue, GamePlayConstants.c_items_upgrade_power_inc, "Attack\n% >> %",false,1)
                    + makeItemParamUpgradeLine(it, it.changeDefenceBase, GamePlayConstants.upgradeDefenseValue, GamePlayConstants.c_items_upgrade_power_inc, "Defence\n% >> %",false,1)
                    + makeItemParamUpgradeLine(it, GPHelper.gpToPts(it.changeSpeedWalkGpPer1000Sec), GamePlayConstants.upgradeMovement, GamePlayConstants.c_items_upgrade_power_inc, "Movement\n% >> %",false,1000)
                    + ((it.abilityType == null) ? "" : ""
                            + (((GamePlayConstants.upgradeAbilityDamage && it.abilityType.getDamageDirtyPowerFixed(0) != 0)
                            || (it.abilityType.isUpgradeableDamageRatioPart() && it.abilityType.getDamageDirtyPowerBaseRatio3P(0) != 0))
                            ? BattleAbilityType.getInfoByPartial(
                                    it.abilityType.getDamageDirtyPowerFixed(it.upgradeLevel), it.abilityType.getDamageDirtyPowerFixed(it.upgradeLevel + 1),
                                    it.abilityType.getDamageDirtyPowerBaseRatio3P(it.upgradeLevel), it.abilityType.getDamageDirtyPowerBaseRatio3P(it.upgradeLevel + 1),
                                    0, 0, 1, "\nDamage\n", "", "", "%", "\n from weapon", null, null, " >> ") : "")
                            + (((GamePlayConstants.upgradeAbilityDamage && it.abilityType.getDamageCleanPowerFixed(0) != 0)
                            || (it.abilityType.isUpgradeableDamageRatioPart() && it.abilityType.getDamageCleanPowerBaseRatio3P(0) != 0))
                            ? BattleAbilityType.getInfoByPartial(
                                    it.abilityType.getDamageCleanPowerFixed(it.upgradeLevel), it.abilityType.getDamageCleanPowerFixed(it.upgradeLevel + 1),
                                    it.abilityType.getDamageCleanPowerBaseRatio3P(it.upgradeLevel), it.abilityType.getDamageCleanPowerBaseRatio3P(it.upgradeLevel + 1),
                                    0, 0, 1, "\nDamage\n", "", "", "%", "\n from weapon", null, null, " >> ") : "")
                            + (((GamePlayConstants.upgradeAbilityHeal && it.abilityType.getHealPower0P(0) != 0))
                            ? BattleAbilityType.getInfoByPartial(
                                    it.abilityType.getHealPower0P(it.upgradeLevel), it.abilityType.getHealPower0P(it.upgradeLevel + 1),
                                    0, 0, 0, 0, 1, "\nHealing\n", "", "", "", "", null, null, " >> ") : "")
                            + (((GamePlayConstants.upgradeAbilityRegen && (it.abilityType.getRegenPowerFixed(0) != 0 || it.abilityType.getRegenPowerDamageRatio3P(0) != 0)))
                            ? BattleAbilityType.getInfoByPartial(
                                    it.abilityType.getRegenPowerFixed(it.upgradeLevel), it.abilityType.getRegenPowerFixed(it.upgradeLevel + 1),
                                    it.abilityType.getRegenPowerDamageRatio3P(it.upgradeLevel), it.abilityType.getRegenPowerDamageRatio3P(it.upgradeLevel + 1),
                                    0, 0, 1, "\nRegeneration ", "", "", "%", "\n from damage", null, null, " >> ") : "")
                            + (((GamePlayConstants.upgradeAbilityAcid && (it.abilityType.getAcidPowerFixed(0) != 0 || it.abilityType.getAcidPowerBaseRatio3P(0) != 0 || it.abilityType.getAcidPowerDamageRatio3P(0) != 0)))
                            ? BattleAbilityType.getInfoByPartial(
                                    it.abilityType.getAcidPowerFixed(it.upgradeLevel), it.abilityType.getAcidPowerFixed(it.upgradeLevel + 1),
                                    it.abilityType.getAcidPowerBaseRatio3P(it.upgradeLevel), it.abilityType.getAcidPowerBaseRatio3P(it.upgradeLevel + 1),
                                    it.abilityType.getAcidPowerDamageRatio3P(it.upgradeLevel), it.abilityType.getAcidPowerDamageRatio3P(it.upgradeLevel + 1),
                                    1, "\nPoison ", "", "", "%", "\n from weapon", "%", "\n from damage", " >> ") : "")
                            + ((it.abilityType.spawnMonsterUnit == null) ? "" : ""
                                    + ((GamePlayConstants.monstersUpgradeDamage
                                    && it.abilityType.spawnMonsterUnit.getHitPower0P(0) != 0
                                    ) ? "\n" + Mystery.stringFormat("Damage\n% >> %", new String[]{String.valueOf(it.abilityType.spawnMonsterUnit.getHitPower0P(it.upgradeLevel)), String.valueOf(it.abilityType.spawnMonsterUnit.getHitPower0P(it.upgradeLevel + 1))}) : "")
                                    + ((GamePlayConstants.monstersUpgradeHealth
                                    && it.abilityType.spawnMonsterUnit.getCurHP(0) != 0
                                    ) ? "\n" + Mystery.stringFormat("Health\n% >> %", new String[]{String.valueOf(it.abilityType.spawnMonsterUnit.getCurHP(it.upgradeLevel)), String.valueOf(it.abilityType.spawnMonsterUnit.getCurHP(it.upgradeLevel + 1))}) : ""))
                            + ((it.abilityType.transformToMonsterUnit == null) ? "" : "\nTransformation"
                                    + ((GamePlayConstants.monstersUpgradeDamage
                                    && it.abilityType.transformToMonsterUnit.getHitPower0P(0) != 0
                                    ) ? "\n" + Mystery.stringFormat("Damage\n% >> %", new String[]{String.valueOf(it.abilityType.transformToMonsterUnit.getHitPower0P(it.upgradeLevel)), String.valueOf(it.abilityType.transformToMonsterUnit.getHitPower0P(it.upgradeLevel + 1))}) : "")
                                    + ((GamePlayConstants.monstersUpgradeHealth
                                    && it.abilityType.transformToMonsterUnit.getCurHP(0) != 0
                                    ) ? "\n" + Mystery.stringFormat("Health\n% >> %", new String[]{String.valueOf(it.abilityType.transformToMonsterUnit.getCurHP(it.upgradeLevel)), String.valueOf(it.abilityType.transformToMonsterUnit.getCurHP(it.upgradeLevel + 1))}) : ""))
                    ));
            return true;
        }
    }

    /**
     * Builds one current-to-next stat line, or an empty string when the base is zero or the stat
     * is not upgradeable. Example: base 40 with increments 10 and 20 gives 40 × 110 / 100 = 44 and
     * 40 × 120 / 100 = 48. The results are then passed through floatToString with the divider.
     */
    private String makeItemParamUpgradeLine(InventoryItem it, int paramBaseValue, boolean upgradeable, int[] incValSequence, String infoString, boolean withSign, int divider) {
        int nowVal = Mystery.getArrayInRangeVal(incValSequence, it.upgradeLevel);
        int incVal = Mystery.getArrayInRangeVal(incValSequence, it.upgradeLevel + 1);
        return  (paramBaseValue != 0 && upgradeable)
                ? "\n" + Mystery.stringFormat(infoString, new String[]{
            ((paramBaseValue > 0 && withSign) ? "+" : "") + Mystery.floatToString(((long) paramBaseValue * (nowVal + 100)) / 100, divider),
            ((paramBaseValue > 0 && withSign) ? "+" : "") + Mystery.floatToString(((long) paramBaseValue * (incVal + 100)) / 100, divider)})
                : "";
    }

    /**
     * Maps the clicked row to an item id through itemsEquealsIds and stores it as the current
     * item. A stable item opens its action list.
     */
    protected void showItemActionsForIndexInItemsByTypeMenu(int index, boolean fastAction) {
        _curItemId = MenuSupport.instance.itemsEquealsIds[index];
        InventoryItem it = Strategist.instance.findItemById(_curItemId);
        if (!it.isStable) {
            // With fastAction, an unstable item is still shown in an OK menu that leads back to
            // list 10. The warning message follows in both cases.
            if (fastAction) {
                showOKMenuWithBackMenu(10, "");
                it.showInMenu(this, true, null);
            }
            showFloatMessage("Вещь еще нестабильна\nВернись в город");
        } else {
            showListMenu(11);
        }
    }

    /**
     * For keys 0 to 3 and 5 to 7, the text takes that key's chip symbol, current level and effect
     * text. Any other key leaves the level at 0 and the symbol and effect text empty.
     */
    protected String getInfoTextForPetUpgrade(int upgradeKey, InventoryItem inventoryItem) {
        String cheapSymb = "";
        int upLvl = 0;
        String textAdd = "";
        switch (upgradeKey) {
            case 0:
                cheapSymb = GamePlayConstants.c_items_pet_speed_chip_item_symb;
                upLvl = inventoryItem.getUpgradeByKey((byte) 0);
                textAdd = Mystery.stringFormat("Сейчас бег питомца увеличен на $%\n", '$', new String[]{Integer.toString(Mystery.getArrayInRangeVal(GamePlayConstants.c_items_pet_speed_inc, upLvl))})
                        + ((upLvl >= GamePlayConstants.c_items_pet_speed_inc.length - 1)
                        ? "Максимально."
                        : Mystery.stringFormat("После обучения бег станет больше на $%", '$', new String[]{Integer.toString(Mystery.getArrayInRangeVal(GamePlayConstants.c_items_pet_speed_inc, upLvl + 1))}));
                break;
            case 1:
                cheapSymb = GamePlayConstants.c_items_pet_pull_chip_item_symb;
                upLvl = inventoryItem.getUpgradeByKey((byte) 1);
                textAdd = Mystery.stringFormat("Сейчас притягивание питомца $\n", '$', new String[]{Integer.toString(Mystery.getArrayInRangeVal(GamePlayConstants.c_items_pet_pull_inc, upLvl))})
                        + ((upLvl >= GamePlayConstants.c_items_pet_pull_inc.length - 1)
                        ? "Максимально."
                        : Mystery.stringFormat("После обучения притягивание станет равно $", '$', new String[]{Integer.toString(Mystery.getArrayInRangeVal(GamePlayConstants.c_items_pet_pull_inc, upLvl + 1))}));
                break;
            case 2:
                cheapSymb = GamePlayConstants.c_items_pet_answer_chip_item_symb;
                upLvl = inventoryItem.getUpgradeByKey((byte) 2);
                textAdd = Mystery.stringFormat("Сейчас отдача питомца $%\n", '$', new String[]{Integer.toString(Mystery.getArrayInRangeVal(GamePlayConstants.c_items_pet_answer_inc, upLvl))})
                        + ((upLvl >= GamePlayConstants.c_items_pet_answer_inc.length - 1)
                        ? "Максимально."
                        : Mystery.stringFormat("После обучения отдача станет $%", '$', new String[]{Integer.toString(Mystery.getArrayInRangeVal(GamePlayConstants.c_items_pet_answer_inc, upLvl + 1))}));
                break;
            case 3:
                cheapSymb = GamePlayConstants.c_items_pet_friends_chip_item_symb;
                upLvl = inventoryItem.getUpgradeByKey((byte) 3);
                textAdd = Mystery.stringFormat("Сейчас усиление от союзников у питомца $%\n", '$', new String[]{Integer.toString(Mystery.getArrayInRangeVal(GamePlayConstants.c_items_pet_friends_inc, upLvl))})
                        + ((upLvl >= GamePlayConstants.c_items_pet_friends_inc.length - 1)
                        ? "Максимально."
                        : Mystery.stringFormat("После обучения усиление от союзников станет $%", '$', new String[]{Integer.toString(Mystery.getArrayInRangeVal(GamePlayConstants.c_items_pet_friends_inc, upLvl + 1))}));
                break;
            case 5:
                cheapSymb = GamePlayConstants.c_items_pet_poison_chip_item_symb;
                upLvl = inventoryItem.getUpgradeByKey((byte) 5);
                textAdd = Mystery.stringFormat("Сейчас поджог питомца $% от силы удара\n", '$', new String[]{Integer.toString(Mystery.getArrayInRangeVal(GamePlayConstants.c_items_pet_poison_inc, upLvl))})
                        + ((upLvl >= GamePlayConstants.c_items_pet_poison_inc.length - 1)
                        ? "Максимально."
                        : Mystery.stringFormat("После обучения поджог станет $% от силы удара питомца", '$', new String[]{Integer.toString(Mystery.getArrayInRangeVal(GamePlayConstants.c_items_pet_poison_inc, upLvl + 1))}));
                break;
            case 6:
                cheapSymb = GamePlayConstants.c_items_pet_hit_dist_chip_item_symb;
                upLvl = inventoryItem.getUpgradeByKey((byte) 6);
                textAdd = Mystery.stringFormat("Сейчас дальность удара питомца увеличена на $%\n", '$', new String[]{Integer.toString(Mystery.getArrayInRangeVal(GamePlayConstants.c_items_pet_hit_dist_inc, upLvl))})
                        + ((upLvl >= GamePlayConstants.c_items_pet_hit_dist_inc.length - 1)
                        ? "Максимально."
                        : Mystery.stringFormat("После обучения дальность удара станет больше на $%", '$', new String[]{Integer.toString(Mystery.getArrayInRangeVal(GamePlayConstants.c_items_pet_hit_dist_inc, upLvl + 1))}));
                break;
            case 7:
                cheapSymb = GamePlayConstants.c_items_pet_health_chip_item_symb;
                upLvl = inventoryItem.getUpgradeByKey((byte) 7);
                textAdd = Mystery.stringFormat("Сейчас здоровье питомца увеличено на $%\n", '$', new String[]{Integer.toString(Mystery.getArrayInRangeVal(GamePlayConstants.c_items_pet_health_inc, upLvl))})
                        + ((upLvl >= GamePlayConstants.c_items_pet_health_inc.length - 1)
                        ? "Максимально."
                        : Mystery.stringFormat("После обучения здоровье станет больше на $%", '$', new String[]{Integer.toString(Mystery.getArrayInRangeVal(GamePlayConstants.c_items_pet_health_inc, upLvl + 1))}));
                break;
        }
        // The chip count, money cost and success chance are all read from tables indexed by the
        // key's current level.
        return "Requires\n"
                + (Mystery.getArrayInRangeVal(GamePlayConstants.c_items_pet_cost_chip, upLvl)) + cheapSymb + " " + (Mystery.getArrayInRangeVal(GamePlayConstants.c_items_pet_cost_money, upLvl) + "\u027c\u027d")
                + "\nШанс успеха " + (Mystery.getArrayInRangeVal(GamePlayConstants.c_items_pet_chance_success, upLvl)) + "%\n"
                + textAdd;
    }

    /**
     * Rebuilds every per-slot array from the player's items, then draws grid 5. All arrays are
     * cleared first, so counts, icons and equipped flags come only from this pass.
     */
    public void showMyItemsMenu(boolean setFromGame, boolean fromGame) {
        if (setFromGame) {
            GameCommons.instance.isFromGameMenu = fromGame;
        }
        for (int i = 0; i < bySlotCount.length; ++i) {
            bySlotCount[i] = 0;
        }
        for (int i = 0; i < bySlotCount2.length; ++i) {
            bySlotCount2[i] = 0;
        }
        for (int i = 0; i < bySlotPuton.length; ++i) {
            bySlotPuton[i] = false;
        }
        for (int i = 0; i < bySlotInfos.length; ++i) {
            bySlotInfos[i] = null;
        }
        for (int i = 0; i < bySlotDrawMob.length; ++i) {
            bySlotDrawMob[i] = null;
        }
        for (int i = 0; i < bySlotSymbs.length; ++i) {
            bySlotSymbs[i] = null;
        }
        for (int i = 0; i < bySlotStrategGraphic.length; ++i) {
            bySlotStrategGraphic[i] = null;
        }
        for (int i = 0; i < Strategist.instance.items.size(); ++i) {
            InventoryItem inventoryItem = (InventoryItem) Strategist.instance.items.elementAt(i);

            // slot is the first slot of the item's type, and slots lists all of them in slot
            // order. Items whose type has no slot are ignored.
            int slot = getSlotByItemType(inventoryItem.useType);
            Vector slots = getSlotsByItemType(inventoryItem.useType);
            if (slot >= 0) {
                // The item is counted in every slot of its type. In bySlotCount2 only the first
                // slot counts; the others are marked -1.
                for (int is = 0; is < slots.size(); is++) {
                    int el = ((Integer) slots.elementAt(is)).intValue();
                    bySlotCount[el]++;
                    if (is == 0) {
                        bySlotCount2[el]++;
                    } else {
                        bySlotCount2[el] = -1;
                    }
                }
                if (inventoryItem.state == 1) {
                    // move on to the next slot of the same type while the current one is occupied
                    int ind = -1;
                    // An equipped item takes the first free slot of its type. Example: slots
                    // [3,7]. The first item finds 3 free. The second checks 3, 3 again and then 7,
                    // and takes 7. A third stops at the last slot and overwrites 7.
                    while (bySlotPuton[slot] && ind < slots.size() - 1) {
                        ind++;
                        slot = ((Integer) slots.elementAt(ind)).intValue();
                    }
                    if (slot <= itemsTypesBySlot.length - 1) {
                        bySlotPuton[slot] = true;
                        bySlotSymbs[slot] = inventoryItem.icon;
                        bySlotInfos[slot] = inventoryItem.description;
                        if (inventoryItem.drawMob) {
                            bySlotDrawMob[slot] = new int[]{inventoryItem.drawMobHead, inventoryItem.drawMobBody};
                        }
                        if (inventoryItem.hasStrategGraphic()) {
                            bySlotStrategGraphic[slot] = inventoryItem.createStrategGraphic();
                        }
                    }
                } else {
                    // An unequipped item gives its icon only to a slot that has none yet. An
                    // equipped item met later still replaces it.
                    if (bySlotSymbs[slot] == null) {
                        bySlotSymbs[slot] = inventoryItem.icon;
                    }
                }
            }
        }

        // A slot is selectable exactly when at least one owned item fits it.
        for (int i = 0; i < bySlotSelectiable.length; ++i) {
            bySlotSelectiable[i] = bySlotCount[i] > 0;
        }
        // The grid gets symbols, display counts, equipped flags, selectability, the player's
        // avatar graphic and the repair-all hook.
        showInventoryMenu(5, bySlotSymbs, bySlotCount2, bySlotPuton, bySlotSelectiable, false, Strategist.instance.avatarGraphic, onIsFixAllAvailable());
    }

    /**
     * Fills the same per-slot arrays from the other player's equipment, indexed by item type.
     * Every cell is marked equipped and unselectable, and no counts are passed.
     */
    public void showOtherItemsMenu() {

        InventoryItem[] equipByType = MenuSupport.instance.otherPlayerMenuItemsCont;
        StrategGraphic strategGraphic = MenuSupport.instance.otherPlayerMenuPlayer.strategGraphic;

        for (int i = 0; i < bySlotCount.length; ++i) {
            bySlotCount[i] = 0;
        }
        for (int i = 0; i < bySlotCount2.length; ++i) {
            bySlotCount2[i] = 0;
        }
        for (int i = 0; i < bySlotPuton.length; ++i) {
            bySlotPuton[i] = true;
        }
        for (int i = 0; i < bySlotSelectiable.length; ++i) {
            bySlotSelectiable[i] = false;
        }
        for (int i = 0; i < bySlotInfos.length; ++i) {
            bySlotInfos[i] = null;
        }
        for (int i = 0; i < bySlotDrawMob.length; ++i) {
            bySlotDrawMob[i] = null;
        }
        for (int i = 0; i < bySlotSymbs.length; ++i) {
            bySlotSymbs[i] = null;
        }
        for (int i = 0; i < bySlotStrategGraphic.length; ++i) {
            bySlotStrategGraphic[i] = null;
        }

        for (int i = 0; i < equipByType.length; ++i) {
            InventoryItem inventoryItem = equipByType[i];
            if (inventoryItem != null) {

                // The array index is the item type, so each item lands in the first slot of that
                // type.
                int slot = getSlotByItemType(i);

                // Empty descriptions and icons become null, so the hint falls back to the slot
                // template and the cell shows no icon.
                bySlotInfos[slot] = inventoryItem.description != null && inventoryItem.description.length() > 0 ? inventoryItem.description : null;
                bySlotSymbs[slot] = inventoryItem.icon != null && inventoryItem.icon.length() > 0 ? inventoryItem.icon : null;

                if (inventoryItem.hasStrategGraphic()) {
                    bySlotStrategGraphic[slot] = inventoryItem.createStrategGraphic();
                }

            }

        }
        // Slots whose type lies outside the equipment array are shown with a "?" symbol.
        for (int i = 0; i < itemsTypesBySlot.length; i++) {
            if (itemsTypesBySlot[i] >= equipByType.length) {

                bySlotSymbs[i] = "?";
            }

        }
        // The other player's graphic is drawn, and the repair-all flag is fixed to true.
        showInventoryMenu(74, bySlotSymbs, null, bySlotPuton, bySlotSelectiable, true, strategGraphic, true);
    }

    /**
     * Returns the lowest slot index accepting the type, or -1 when none does.
     */
    public int getSlotByItemType(int type) {
        for (int i = 0; i < itemsTypesBySlot.length; i++) {
            if (itemsTypesBySlot[i] == type) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns every slot index for the type, in ascending order, as Integer objects. The vector is
     * empty when the type has no slot.
     */
    public Vector getSlotsByItemType(int type) {
        Vector res = new Vector();
        for (int i = 0; i < itemsTypesBySlot.length; i++) {
            if (itemsTypesBySlot[i] == type) {
                res.addElement(new Integer(i));
            }
        }
        return res;
    }

    @Override
    public void onOKMenuEvent(int whatForMenuId) {
        switch (whatForMenuId) {
            // OK on the open-result dialog (117) returns to list 10.
            case 117:
                showListMenu(10);
                break;
        }
    }

    @Override
    protected void onYesNoEnterEvent(int whatForMenuId, boolean result) {
        // The id is captured once so that requests 119 and 120 use the item shown when the dialog
        // opened.
        int shownItemId = _curItemId;
        switch (whatForMenuId) {
            // Direct sale sends index, typeId and _sellCount. State is applied only on the success
            // reply. Declining returns to the action list.
            case 119:
                if (result) {
                    Com.PrBarTh.Set(true);
                    NetRequest request = new NetRequest();
                    InventoryItem it = Strategist.instance.findItemById(shownItemId);
                    try {
                        request.writeHeader(4330000);
                        request.dos.writeInt(Strategist.instance.findItemIndexById(shownItemId));
                        request.dos.writeLong(it.typeId);
                        request.dos.writeInt(_sellCount);
                        Com.sendRequest(request);
                        int p = request.dis.readInt();
                        if (p == 4330001) {
                            IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
                            showFloatMessage("Sold");
                        } else {
                            showFloatMessage("Не продано!");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Com.PrBarTh.Stop();
                    showListMenu(10);
                } else {
                    showListMenu(11);
                }
                break;
            // Single-item repair sends _sellCount as the amount, which DELEGATE_IS_REPAIR set to
            // the durability affordable.
            case 120:
                if (result) {
                    Com.PrBarTh.Set(true);
                    NetRequest request = new NetRequest();
                    InventoryItem it = Strategist.instance.findItemById(shownItemId);
                    try {
                        request.writeHeader(4331000);
                        request.dos.writeInt(Strategist.instance.findItemIndexById(shownItemId));
                        request.dos.writeLong(it.typeId);
                        request.dos.writeInt(_sellCount);
                        Com.sendRequest(request);
                        int p = request.dis.readInt();
                        if (p == 4331001) {
                            IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);

                            showFloatMessage("Отремонтировано!");

                        } else {
                            showFloatMessage("Не отремонтировано!");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Com.PrBarTh.Stop();
                    showListMenu(10);
                } else {
                    showListMenu(11);
                }
                break;
            // Forge request. A success reply carries a name shown with a leading plus. State is
            // applied after either reply.
            case 118:
                if (result) {
                    Com.PrBarTh.Set(true);
                    NetRequest request = new NetRequest();
                    InventoryItem it = Strategist.instance.findItemById(_curItemId);
                    try {
                        request.writeHeader(4335000);
                        request.dos.writeInt(Strategist.instance.findItemIndexById(_curItemId));
                        request.dos.writeLong(it.typeId);
                        Com.sendRequest(request);
                        int p = request.dis.readInt();
                        if (p == 4335001) {
                            showFloatMessage("+" + request.dis.readUTF());
                        } else {
                            showFloatMessage("Неудача");
                        }
                        IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Com.PrBarTh.Stop();
                    showListMenu(10);
                } else {
                    showListMenu(11);
                }
                break;
            // Repair-all runs the repair request. Declining just redraws the grid.
            case 121:
                if (result) {
                    onDelegated(DELEGATE_REPAIR_OVERED_ITEMS);
                } else {
                    onDelegated(DELEGATE_SHOW_MY_ITEMS_MENU);
                }
                break;
            // If isCanUpgradeCheap is false, the upgrade does not start from here. When chips are
            // short and sold on the market, a purchase is offered with DELEGATE_UPGRADE_ITEM as
            // the continuation; otherwise a message is shown. If it is true, only the gold cost is
            // checked.
            case 237:
                if (result) {
                    InventoryItem it = Strategist.instance.findItemById(_curItemId);
                    delegateUpgradeItemId = _curItemId;
                    {
                        boolean can = true;
                        if (!it.isCanUpgradeCheap) {
                            if (!Strategist.instance.isEnoughtItems(it.upgradeChipItemId, Mystery.getArrayInRangeVal(GamePlayConstants.c_items_upgrade_cost_chip, it.upgradeLevel), false)
                                    && it.upgradeChipItemOnMarket) {
                                ServicesBaseMenuList.suggestBuyItem(new Delegate(this, DELEGATE_UPGRADE_ITEM),
                                        new Delegate(new MenuSnapshotDelegate(this), 0),
                                        new ItemSimple(it.upgradeChipItemId, Mystery.getArrayInRangeVal(GamePlayConstants.c_items_upgrade_cost_chip, it.upgradeLevel), it.upgradeChipItemIcon));

                            } else {
                                showFloatMessage("Not enough\nshards");
                            }
                            can = false;
                        } else {
                            // The level index is clamped to the table's last entry; for example
                            // level 7 with a table of length 5 reads index 4.
                            int costMoney = GamePlayConstants.c_items_upgrade_cost_money[Math.min(it.upgradeLevel, GamePlayConstants.c_items_upgrade_cost_money.length - 1)];
                            if (Strategist.instance.GP_Money < costMoney) {
                                Delegate delegate = new Delegate(new MenuSnapshotDelegate(this), 0);
                                ServicesBaseMenuList.suggestBuyGold(new Delegate(this, DELEGATE_UPGRADE_ITEM), delegate, costMoney);
                                can = false;
                            }
                        }
                        if (can) {
                            onDelegated(DELEGATE_UPGRADE_ITEM);
                        }
                    }
                } else {
                    showListMenu(11);
                }
                break;
            // Pet training follows the same rules as the item upgrade. The chip, symbol, market
            // flag and level come from the chosen key.
            case 238:
                if (result) {
                    InventoryItem it = Strategist.instance.findItemById(_curItemId);
                    delegateUpgradePetItemId = _curItemId;
                    delegateUpgradePetKeyInd = selectPetUpgradeKey;

                    boolean isCanCheap = false;
                    int upLvl = 0;
                    int cheapItemTypeId = 0;
                    String cheapItemSymb = "";
                    boolean isCheapOnMarketItem = false;
                    switch (selectPetUpgradeKey) {
                        case 0:
                            isCanCheap = it.upgradeCheapSpeed;
                            upLvl = it.getUpgradeByKey((byte) 0);
                            cheapItemTypeId = GamePlayConstants.c_items_pet_speed_chip_item_id;
                            cheapItemSymb = GamePlayConstants.c_items_pet_speed_chip_item_symb;
                            isCheapOnMarketItem = GamePlayConstants.c_items_pet_speed_chip_item_on_market;
                            break;
                        case 1:
                            isCanCheap = it.upgradeCheapPull;
                            upLvl = it.getUpgradeByKey((byte) 1);
                            cheapItemTypeId = GamePlayConstants.c_items_pet_pull_chip_item_id;
                            cheapItemSymb = GamePlayConstants.c_items_pet_pull_chip_item_symb;
                            isCheapOnMarketItem = GamePlayConstants.c_items_pet_pull_chip_item_on_market;
                            break;
                        case 2:
                            isCanCheap = it.upgradeCheapAnswer;
                            upLvl = it.getUpgradeByKey((byte) 2);
                            cheapItemTypeId = GamePlayConstants.c_items_pet_answer_chip_item_id;
                            cheapItemSymb = GamePlayConstants.c_items_pet_answer_chip_item_symb;
                            isCheapOnMarketItem = GamePlayConstants.c_items_pet_answer_chip_item_on_market;
                            break;
                        case 3:
                            isCanCheap = it.upgradeCheapFriends;
                            upLvl = it.getUpgradeByKey((byte) 3);
                            cheapItemTypeId = GamePlayConstants.c_items_pet_friends_chip_item_id;
                            cheapItemSymb = GamePlayConstants.c_items_pet_friends_chip_item_symb;
                            isCheapOnMarketItem = GamePlayConstants.c_items_pet_friends_chip_item_on_market;
                            break;
                        // Key 4 counts as payable with money at level 0. Its row is skipped in
                        // menu 97, so this case is normally not reached.
                        case 4:
                            isCanCheap = true;
                            upLvl = 0;
                            cheapItemTypeId = 0;
                            cheapItemSymb = "";
                            isCheapOnMarketItem = false;
                            break;
                        case 5:
                            isCanCheap = it.upgradeCheapPoison;
                            upLvl = it.getUpgradeByKey((byte) 5);
                            cheapItemTypeId = GamePlayConstants.c_items_pet_poison_chip_item_id;
                            cheapItemSymb = GamePlayConstants.c_items_pet_poison_chip_item_symb;
                            isCheapOnMarketItem = GamePlayConstants.c_items_pet_poison_chip_item_on_market;
                            break;
                        case 6:
                            isCanCheap = it.upgradeCheapHitDist;
                            upLvl = it.getUpgradeByKey((byte) 6);
                            cheapItemTypeId = GamePlayConstants.c_items_pet_hit_dist_chip_item_id;
                            cheapItemSymb = GamePlayConstants.c_items_pet_hit_dist_chip_item_symb;
                            isCheapOnMarketItem = GamePlayConstants.c_items_pet_hit_dist_chip_item_on_market;
                            break;
                        case 7:
                            isCanCheap = it.upgradeCheapHealth;
                            upLvl = it.getUpgradeByKey((byte) 7);
                            cheapItemTypeId = GamePlayConstants.c_items_pet_health_chip_item_id;
                            cheapItemSymb = GamePlayConstants.c_items_pet_health_chip_item_symb;
                            isCheapOnMarketItem = GamePlayConstants.c_items_pet_health_chip_item_on_market;
                            break;
                    }

                    boolean can = true;
                    if (!isCanCheap) {
                        if (!Strategist.instance.isEnoughtItems(cheapItemTypeId, Mystery.getArrayInRangeVal(GamePlayConstants.c_items_pet_cost_chip, upLvl), false)
                                && isCheapOnMarketItem) {
                            ServicesBaseMenuList.suggestBuyItem(new Delegate(this, DELEGATE_UPGRADE_PET),
                                    new Delegate(new MenuSnapshotDelegate(this), 0),
                                    new ItemSimple(cheapItemTypeId, Mystery.getArrayInRangeVal(GamePlayConstants.c_items_pet_cost_chip, upLvl), cheapItemSymb));

                        } else {
                            showFloatMessage("Not enough\nshards");
                        }
                        can = false;
                    } else {
                        // The money cost table is indexed by the key's level, clamped to the
                        // table's last entry.
                        int costMoney = GamePlayConstants.c_items_pet_cost_money[Math.min(upLvl, GamePlayConstants.c_items_pet_cost_money.length - 1)];
                        if (Strategist.instance.GP_Money < costMoney) {
                            ServicesBaseMenuList.suggestBuyGold(new Delegate(this, DELEGATE_UPGRADE_PET),
                                    new Delegate(new MenuSnapshotDelegate(this), 0), costMoney);
                            can = false;
                        }
                    }
                    if (can) {
                        onDelegated(DELEGATE_UPGRADE_PET);
                    }
                } else {
                    showListMenu(97);
                }
                break;
            // Mutation sends the current item's index and typeId, then the candidate's index and
            // typeId.
            case 208:
                if (result) {
                    Com.PrBarTh.Set(true);
                    NetRequest request = new NetRequest();
                    InventoryItem it = Strategist.instance.findItemById(_curItemId);
                    try {
                        request.writeHeader(4350000);
                        request.dos.writeInt(Strategist.instance.findItemIndexById(_curItemId));
                        request.dos.writeLong(it.typeId);
                        // The candidate's index comes from indexOf on the item list, so it refers
                        // to the same object that was gathered in itemsForMutate.
                        request.dos.writeInt(Strategist.instance.items.indexOf(forMutateItem));
                        request.dos.writeLong(forMutateItem.typeId);
                        Com.sendRequest(request);
                        int p = request.dis.readInt();
                        if (p == 4350001) {
                            showFloatMessage("Success");
                        } else {
                            showFloatMessage("Неудача");
                        }
                        IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Com.PrBarTh.Stop();

                    showListMenu(10);
                } else {
                    showListMenu(11);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Continuations for actions that were interrupted by purchase dialogs, or called directly when
     * nothing was missing.
     */
    @Override
    public void onDelegated(int context) {
        switch (context) {
            case DELEGATE_SHOW_MY_ITEMS_MENU:
                showMyItemsMenu(false, false);
                break;
            case DELEGATE_REPAIR_OVERED_ITEMS:
                // needMore stays 0 when the reply is not a success or the request throws, so the
                // grid is redrawn instead of offering gold.
                long needMore = 0;
                Com.PrBarTh.Set(true);
                NetRequest request = new NetRequest();
                try {
                    request.writeHeader(4333000);
                    Com.sendRequest(request);
                    if (request.dis.readInt() == 4333001) {
                        int rcost = request.dis.readInt();
                        needMore = request.dis.readLong();
                        IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
                        showFloatMessage("Починено на " + rcost + "\u027c\u027d");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Com.PrBarTh.Stop();
                // When the server reports more gold needed for a full repair, a purchase is
                // offered. It resumes the repair or, when dismissed, redraws the grid.
                if (needMore > 0) {
                    ServicesBaseMenuList.suggestBuyGold(new Delegate(this, DELEGATE_REPAIR_OVERED_ITEMS),
                            new Delegate(this, DELEGATE_SHOW_MY_ITEMS_MENU),
                            needMore, "Для полной починки нужно еще %needval\u027c\u027d.");
                } else {
                    showMyItemsMenu(false, false);
                }
                break;
            case DELEGATE_IS_REPAIR:
                InventoryItem it = Strategist.instance.findItemById(_curItemId);
                // Restores as much durability as money allows, capped at the missing amount.
                // Example: repairCost 100, maxDurability 50, durability 20, money 30 gives 30 × 50
                // / 100 = 15, and min(15, 30) = 15. With repairCost 0 the full 30 is restored.
                int mmax = (it.repairCost == 0) ? it.maxDurability - it.durability : (int) Math.min(((long) Strategist.instance.GP_Money) * it.maxDurability / it.repairCost, it.maxDurability - it.durability);
                _sellCount = mmax;
                // The confirmation shows the price for that amount and the resulting durability,
                // for example 35/50.
                showYesNoMenu(120, "Починить за " + MathGame.ceil(it.repairCost * (_sellCount), it.maxDurability) + "\u027c\u027d? Прочность станет " + (it.durability + mmax) + "/" + it.maxDurability);
                break;
            case DELEGATE_FORGE_ITEM:
                InventoryItem inventoryItem = Strategist.instance.findItemById(_curItemId);
                if (!inventoryItem.isStable) {
                    showFloatMessage("Вещь еще нестабильна\nВернись в город");
                } else if (!inventoryItem.forgeCan) {
                    // When forging is not yet possible, crystals are checked first, then gold.
                    // Each shortage offers its purchase; if neither is short, a message is shown.
                    if (inventoryItem.forgeNeedCrys > Strategist.instance.GP_Crystals) {
                        ServicesBaseMenuList.suggestBuyCrystals(new Delegate(new MenuSnapshotDelegate(this), 0), inventoryItem.forgeNeedCrys);
                    } else if (inventoryItem.forgeNeedGold > Strategist.instance.GP_Money) {
                        ServicesBaseMenuList.suggestBuyGold(new Delegate(this, DELEGATE_FORGE_ITEM),
                                new Delegate(new MenuSnapshotDelegate(this), 0),
                                inventoryItem.forgeNeedGold);
                    } else {
                        showFloatMessage("Not enough\nresources");
                    }
                } else if (!onIsIgnoreYesNoForForgeItem()) {
                    showYesNoMenu(118, inventoryItem.forgeInfo);
                } else {
                    onYesNoEnterEvent(118, true);
                }
                break;
            // Opens the item stored in delegateOpenItemId. A success reply carries a name that is
            // shown with a leading plus.
            case DELEGATE_OPEN_ITEM:
                Com.PrBarTh.Set(true);
                request = new NetRequest();
                try {
                    inventoryItem = Strategist.instance.findItemById(delegateOpenItemId);
                    request.writeHeader(4336000);
                    request.dos.writeInt(Strategist.instance.findItemIndexById(delegateOpenItemId));
                    request.dos.writeLong(inventoryItem.typeId);
                    Com.sendRequest(request);
                    if (request.dis.readInt() == 4336001) {
                        String nameRes = request.dis.readUTF();
                        showFloatMessage("+" + nameRes);
                    } else {
                        showFloatMessage("Неудача");
                    }
                    IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Com.PrBarTh.Stop();
                showListMenu(10);
                break;
            case DELEGATE_UPGRADE_ITEM:
                Com.PrBarTh.Set(true);
                request = new NetRequest();
                try {
                    inventoryItem = Strategist.instance.findItemById(delegateUpgradeItemId);
                    request.writeHeader(4334000);
                    request.dos.writeInt(Strategist.instance.findItemIndexById(delegateUpgradeItemId));
                    request.dos.writeLong(inventoryItem.typeId);
                    Com.sendRequest(request);
                    int p = request.dis.readInt();
                    // State is applied before the reply code is checked, so a failed upgrade still
                    // updates local data.
                    IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
                    if (p == 4334001) {
                        showFloatMessage("Success");
                    } else {
                        showFloatMessage("Заточка не удалась");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Com.PrBarTh.Stop();
                // After the attempt the upgrade dialog is offered again for the next level. At the
                // cap, list 10 is shown.
                if (!tryShowIsUpgradeItemMenu(_curItemId)) {
                    showListMenu(10);
                }
                break;
            case DELEGATE_UPGRADE_PET:
                Com.PrBarTh.Set(true);
                request = new NetRequest();
                try {
                    inventoryItem = Strategist.instance.findItemById(delegateUpgradePetItemId);
                    request.writeHeader(4338000);
                    // Pet training sends the key byte ahead of the item index and typeId.
                    request.dos.writeByte(delegateUpgradePetKeyInd);
                    request.dos.writeInt(Strategist.instance.findItemIndexById(delegateUpgradePetItemId));
                    request.dos.writeLong(inventoryItem.typeId);

                    Com.sendRequest(request);
                    int p = request.dis.readInt();
                    IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
                    if (p == 4338001) {
                        showFloatMessage("Success");
                    } else {
                        showFloatMessage("Обучение не удалось");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Com.PrBarTh.Stop();
                // Limits are recomputed after the attempt so the re-prompt sees the new level. At
                // the limit, menu 97 is shown.
                updatePetsUpCans(Strategist.instance.findItemById(delegateUpgradePetItemId));
                if (!tryShowIsUpgradePetMenu(delegateUpgradePetKeyInd)) {
                    showListMenu(97);
                }
                break;
            // Market listing sends index, typeId, count and total price. Only reply 3110401
            // applies new state, and 3110402 shows a failure message.
            case DELEGATE_TO_MARKET:
                Com.PrBarTh.Set(true);
                request = new NetRequest();
                try {
                    InventoryItem it2 = Strategist.instance.findItemById(_curItemId);
                    request.writeHeader(3110400);
                    request.dos.writeInt(Strategist.instance.findItemIndexById(_curItemId));
                    request.dos.writeLong(it2.typeId);
                    request.dos.writeInt(_sellCount);
                    request.dos.writeInt(toMarketValue);
                    Com.sendRequest(request);
                    int p = request.dis.readInt();
                    if (p == 3110401) {
                        Com.loadStrategWithTrophy(request);
                        showFloatMessage("Отправлено на рынок");
                    }else if(p == 3110402){
                        showFloatMessage("Провал!");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Com.PrBarTh.Stop();
                showListMenu(10);
                break;
        }
    }

    /**
     * Hook: returning true makes forging skip confirmation 118.
     */
    protected boolean onIsIgnoreYesNoForForgeItem() {
        return false;
    }
}
