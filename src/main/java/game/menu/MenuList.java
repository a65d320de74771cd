/*
 * Runs one menu screen at a time on the gui handler shared through MenuManager.instance. Each show
 * method sets curEnterState, registers this list with MenuManager under a menu id, stages a
 * pending title and decoration, and opens a bottom window. It passes itself as the listener and
 * the current curMenuId as an Integer context. The gui handler then calls the GUIHandlerEvents
 * overrides, which check a click-hold timer and MenuManager's selection permission before
 * forwarding to protected on*Event hooks that subclasses override. List menus remove skipped items
 * before display and map clicked visible positions back to original indexes, while per-menu last
 * selections live in MenuSupport.instance.lastSelectedEls keyed by menu id.
 */
package game.menu;

import com.welvoto.fow.game1.gamemath.MathGame;

import core.Mystery;
import core.delegates.Delegateable;

import game.commons.Com;
import game.commons.GameCommons;
import game.commons.GamePlayConstants;

import java.util.Vector;

import legacy.StrategGraphic;

/**
 * Subclasses customise behaviour by overriding the protected on* hooks; the public overrides below
 * are the entry points the gui handler calls.
 */
public class MenuList extends GUIHandlerEvents implements Delegateable {
    /**
     * Menu id of the information OK window; onOKSelected handles it by going to curInnerInfoBackId
     * when that is zero or more, or by closing the menu.
     */
    public static final int MENU_ID_INNER_INFO_OK = 1000000;
    /**
     * Sentinel compared by identity in showListMenuInner; returning this exact Vector from
     * onGenerateItemsAndSkipsEvent stops the method after the skips are cleared, without opening
     * any window.
     */
    public static final Vector LIST_IGNORE = new Vector();
    /**
     * Process-wide styles set by setupDeafultStyles and returned by the onGet*Style hooks unless a
     * subclass overrides them.
     */
    private static int defaultTextListStyle = 0;
    private static int defaultInventoryStyle = 0;
    private static int defaultKeyboardStyle = 0;

    /**
     * Enter states recorded by the show methods; activateEl dispatches on the current one, and a
     * state with no case there makes activateEl do nothing.
     */
    public static final int ENTER_STATE_LIST = 1;
    public static final int ENTER_STATE_TEXT = 2;
    public static final int ENTER_STATE_NUMBER = 3;
    public static final int ENTER_STATE_OK = 4;
    public static final int ENTER_STATE_YES_NO = 5;
    public static final int ENTER_STATE_WORLD_MAP = 6;
    public static final int ENTER_STATE_INVENTORY = 7;
    public static final int ENTER_STATE_OK_BACK = 8;
    /**
     * Ids given at construction; the single-id constructors wrap theirs in a one-element array,
     * and the array constructor stores the caller's array itself.
     */
    private int[] jointIds;
    private int curEnterState = ENTER_STATE_LIST;
    protected int curMenuId = -1;

    /**
     * Fallback back target from the constructor. In goBack, -2 hides all windows, zero or more
     * opens that menu, and any other value does nothing.
     */
    private int backId;
    /**
     * Hint texts indexed by original item position, before skips are removed; null means no hints
     * are shown.
     */
    protected Vector hints;
    /**
     * Static items from the constructor, copied by the default onGenerateItemsAndSkipsEvent.
     */
    private Vector list;
    /**
     * Kept ascending and free of duplicates by addSkip; processItemIndexBySkips depends on that
     * order.
     */
    private Vector skipList;
    /**
     * When set, replaces backId in onGenerateBackIdEvent; goBack and the empty-list path of
     * showListMenuInner reset it to null.
     */
    private Integer overrideBackId = null;

    /**
     * Items removed by skips at the last list build; added to curListLengthWithoutSkips, it gives
     * the item count before skipping.
     */
    protected int curListArraySkipedCount = 0;
    private int curListLengthWithoutSkips = 0;

    /**
     * Shown by onTextChanged in place of the typed text while the input is empty.
     */
    private String textEnterTitleText = null;
    /**
     * Absolute System.currentTimeMillis value until which clicks are ignored; -1 means no hold is
     * active.
     */
    private long clickHoldTimeTill = -1;
    /**
     * Read only by onYesNoSelected, to reject yes/no choices that come from a background click.
     */
    private boolean allowBackgroundClick = true;
    /**
     * Pending top-window content, shown by applyNextTitle when the number, yes/no, OK or world map
     * window reports a change.
     */
    private String nextTitleText = null;
    private boolean nextTitleShowMob = false;
    private int nextTitleShowMobHead = -1;
    private int nextTitleShowMobBody = -1;

    private boolean nextTitleShowMobs = false;
    private int[][] nextTitleShowMobsUnits = null;
    private boolean nextTitleShowAvatar = false;
    private StrategGraphic nextTitleShowAvatarGraphic = null;

    /**
     * Target of the OK button in the MENU_ID_INNER_INFO_OK window; it starts at -2, so the window
     * closes unless a target of zero or more was set.
     */
    private int curInnerInfoBackId = -2;

    /**
     * Sets no item list; only the id and back target are stored.
     */
    public MenuList(int id, int backIndex) {
        this.jointIds = new int[] {id};
        backId = backIndex;
        init();
    }

    public MenuList(int id, int backIndex, String[] elsList) {
        this.jointIds = new int[] {id};
        list = Mystery.vectorFromArray(elsList);
        backId = backIndex;
        init();
    }

    /**
     * Items come from parsing elslistString with Mystery.vectorFromString.
     */
    public MenuList(int[] ids, int backIndex, String elslistString) {
        this.jointIds = ids;
        Vector s = Mystery.vectorFromString(elslistString);
        backId = backIndex;
        list = s;
        init();
    }

    public MenuList(int id, int backIndex,  String elslistString) {
        this.jointIds = new int[] {id};
        Vector s = Mystery.vectorFromString(elslistString);
        backId = backIndex;
        list = s;
        init();
    }

    /**
     * Every constructor calls this, so skipList is never null when addSkip or
     * processItemIndexBySkips runs.
     */
    private void init() {
        skipList = new Vector();
    }
    
    protected int[] getJointIds() {
    	return jointIds;
    }

    /**
     * Floating text stays up for 3000 ms.
     */
    protected void showFloatMessage(String text) {
        GameCommons.instance.showFloatText(text, 3000);
    }

    protected static void showFloatMessageS(String text) {
        GameCommons.instance.showFloatText(text, 3000);
    }

    protected void clearSkips() {
        skipList.removeAllElements();
    }
    /**
     * Inserts in sorted position by a linear scan. For example, with skips [1,4], adding 3 inserts
     * before 4 to give [1,3,4]; adding 4 again returns at once and leaves the list unchanged.
     */
    protected void addSkip(int itemIndex) {
        for (int i = 0; i < skipList.size(); ++i) {
            int val = ((Integer) skipList.elementAt(i)).intValue();
            if (val == itemIndex)
                return;
            if (val > itemIndex) {
                skipList.insertElementAt(new Integer(itemIndex), i);
                return;
            }
        }
        skipList.addElement(new Integer(itemIndex));
    }

    /**
     * Routes elIndex by state: list click, text (the index as a string), number value, or yes/no
     * where 0 means yes. OK, world map and inventory back ignore it. OK and inventory back go
     * through the callbacks that apply the hold and permission checks; the other branches call
     * hooks directly, and their exceptions propagate.
     */
    public void activateEl(int elIndex) throws Exception {
        switch (curEnterState) {
            case ENTER_STATE_LIST:
                onListClickEvent(curMenuId, elIndex);
                break;
            case ENTER_STATE_TEXT:
                onTextEnterEvent(curMenuId, true, String.valueOf(elIndex));
                break;
            case ENTER_STATE_NUMBER:
                onNumberEnterEvent(curMenuId, elIndex);
                break;
            case ENTER_STATE_OK:
                onOKSelected();
                break;
            case ENTER_STATE_YES_NO:
                onYesNoEnterEvent(curMenuId, elIndex == 0);
                break;
            case ENTER_STATE_WORLD_MAP:
                onWorlMapMenuEvent(curMenuId);
                break;
            case ENTER_STATE_INVENTORY:
                onInventoryBackSelected();
                break;
        }
    }

    /**
     * Equals the number of items before skipping at the last showListMenuInner call.
     */
    public int getCurrentMenuListsCount() {
        return curListLengthWithoutSkips + curListArraySkipedCount;
    }

    public void closeMenu() {
        MenuManager.instance.closeMenu();
    }

    public void showMonster(int headIndex, int bodyIndex) {
        showMonster(headIndex, bodyIndex, false);
    }

    /**
     * With forFutureMenu the unit is staged for applyNextTitle instead of drawn now.
     */
    public void showMonster(int headIndex, int bodyIndex, boolean forFutureMenu) {
        if (forFutureMenu) {
            nextTitleShowMob = true;
            nextTitleShowMobHead = headIndex;
            nextTitleShowMobBody = bodyIndex;
        } else
            MenuManager.instance.guiHandler.showTopWindowDecorUnit(headIndex, bodyIndex);
    }

    /**
     * A null units array is ignored.
     */
    public void showMonsters(int[][] units) {
        if (units != null) {
            MenuManager.instance.guiHandler.showTopWindowDecorUnits(units);
        }
    }

    public void showStrateg(StrategGraphic decorStrateg) {
        showStrateg(decorStrateg, false);
    }

    /**
     * A null graphic is ignored; with forFutureMenu it is staged for applyNextTitle.
     */
    public void showStrateg(StrategGraphic decorStrateg, boolean forFutureMenu) {
        if (decorStrateg != null) {
            if (forFutureMenu) {
                nextTitleShowAvatar = true;
                nextTitleShowAvatarGraphic = decorStrateg;
            } else
                MenuManager.instance.guiHandler.showTopWindowDecorAvatar(decorStrateg);
        }
    }
    
    /**
     * The title is staged rather than shown, so it appears when the window reports
     * onWorldMapChanged; the map position comes from GamePlayConstants.
     */
    public void showWorldMapMenu(int menuIndex, String title, int[][] questsMarks) {
        curEnterState = ENTER_STATE_WORLD_MAP;
        MenuManager.instance.setCurMenuList(this, menuIndex);
        resetNextTitle();
        nextTitleText = title;
        MenuManager.instance.guiHandler.showBottomWindowWorldMap(
                GamePlayConstants.c_world_map_cur_pos_x,
                GamePlayConstants.c_world_map_cur_pos_y,
                questsMarks, this, new Integer(curMenuId));
    }

    /**
     * OK in this information window opens backMenuIndex, because the private showOKMenu stores it
     * in curInnerInfoBackId.
     */
    public void showOKMenuWithBackMenu(int backMenuIndex, String hintText) {
        showOKMenu(
                MENU_ID_INNER_INFO_OK, hintText,
                false, null,
                false, -1, -1,
                false, null,
                new Integer(backMenuIndex));   
    }

    public void showOKMenuWithBackMenu(int backMenuIndex, String hintText,
            boolean showAvatar, StrategGraphic showStrategGraphic,
            boolean showMob, int mobHead, int mobBody,
            boolean showMobs, int[][] mobs) {
        showOKMenu(
                MENU_ID_INNER_INFO_OK, hintText,
                showAvatar, showStrategGraphic,
                showMob, mobHead, mobBody,
                showMobs, mobs,
                new Integer(backMenuIndex));
    }
    
    public void showOKMenu(int menuIndex, String hintText) {
        showOKMenu(
                menuIndex, hintText,
                false, null,
                false, -1, -1,
                false, null,
                null);
    }

    public void showOKMenu(int menuIndex, String hintText,
            boolean showAvatar, StrategGraphic showStrategGraphic,
            boolean showMob, int mobHead, int mobBody,
            boolean showMobs, int[][] mobs) {
        showOKMenu(
                menuIndex, hintText,
                showAvatar, showStrategGraphic,
                showMob, mobHead, mobBody,
                showMobs, mobs,
                null);
    }

    /**
     * All OK variants except showOKMenuFast end here. A null backMenuIndex leaves
     * curInnerInfoBackId at its previous value. The staged decoration replaces any earlier
     * staging, because resetNextTitle runs first.
     */
    private void showOKMenu(int menuIndex, String hintText,
            boolean showAvatar, StrategGraphic showStrategGraphic,
            boolean showMob, int mobHead, int mobBody,
            boolean showMobs, int[][] mobs,
            Integer backMenuIndex) {
        curEnterState = ENTER_STATE_OK;
        if (backMenuIndex != null)
            curInnerInfoBackId = backMenuIndex.intValue();
        MenuManager.instance.setCurMenuList(this, menuIndex);
        resetNextTitle();
        nextTitleText = hintText;
        nextTitleShowAvatar = showAvatar;
        nextTitleShowAvatarGraphic = showStrategGraphic;
        nextTitleShowMob = showMob;
        nextTitleShowMobHead = mobHead;
        nextTitleShowMobBody = mobBody;
        nextTitleShowMobs = showMobs;
        nextTitleShowMobsUnits = mobs;
        // Passes 0, the only item index of the OK window; list menus pass their last index and
        // yes/no passes 1.
        int menuListHighlightIndex = MenuManager.instance.analyzeCurMenuListHighlightIndex(0, null);
        MenuManager.instance.guiHandler.showBottomWindowOK(
                this, menuListHighlightIndex, new Integer(curMenuId));
    }

    /**
     * Unlike showOKMenu, stages only the text, leaves curInnerInfoBackId alone and passes an extra
     * true flag to the window.
     */
    public void showOKMenuFast(int menuIndex, String hintText) {
        curEnterState = ENTER_STATE_OK;
        MenuManager.instance.setCurMenuList(this, menuIndex);
        resetNextTitle();
        nextTitleText = hintText;
        int menuListHighlightIndex = MenuManager.instance.analyzeCurMenuListHighlightIndex(0, null);
        MenuManager.instance.guiHandler.showBottomWindowOK(
                this, menuListHighlightIndex, true, new Integer(curMenuId));
    }

    /**
     * The top hint is staged as the title; the window's own hint text is empty.
     */
    public void showNumberEnter(int menuIndex, int curValue, int minValue, int maxValue, String topHintText) {
        curEnterState = ENTER_STATE_NUMBER;
        MenuManager.instance.setCurMenuList(this, menuIndex);
        resetNextTitle();
        nextTitleText = topHintText;
        MenuManager.instance.guiHandler.showBottomWindowNumberEnter(
                curValue,
                minValue, maxValue, "",
                this, new Integer(curMenuId));
    }

    /**
     * Starts the value at 0.
     */
    public void showNumberEnter(int menuIndex, int minValue, int maxValue, String hintText) {
        showNumberEnter(menuIndex, 0, minValue, maxValue, hintText);
    }

    /**
     * hintText goes to the window itself, while topHintText is staged as the title; the starting
     * value is 0.
     */
    public void showNumberEnter(int menuIndex, int minValue, int maxValue, String hintText, String topHintText) {
        curEnterState = ENTER_STATE_NUMBER;
        MenuManager.instance.setCurMenuList(this, menuIndex);
        resetNextTitle();
        nextTitleText = topHintText;
        MenuManager.instance.guiHandler.showBottomWindowNumberEnter(
                0,
                minValue, maxValue, hintText,
                this, new Integer(curMenuId));
    }

    public void showTextEnter(int menuIndex, String titleText, String defaultText) {
        showTextEnter(menuIndex, titleText, defaultText, 0);
    }

    /**
     * Does not reset or stage the next title; textEnterTitleText is shown by onTextChanged
     * instead.
     */
    public void showTextEnter(int menuIndex, String titleText, String defaultText, int startKeyboard) {
        curEnterState = ENTER_STATE_TEXT;
        MenuManager.instance.setCurMenuList(this, menuIndex);
        textEnterTitleText = titleText;
        MenuManager.instance.guiHandler.showBottomWindowTextEnter(
                defaultText, startKeyboard,
                onGetKeyboardStyle(curMenuId), this, new Integer(curMenuId));
    }

    /**
     * Leaves curEnterState unchanged and hands everything to MenuManager.textEnterSystem, passing
     * the current curMenuId and the new menuIndex.
     */
    public void showTextEnterSystem(int menuIndex, String titleText, String defaultText, int maxLen) {
        MenuManager.instance.textEnterSystem (titleText, defaultText, curMenuId, menuIndex, maxLen);
    }

    /**
     * The highlight call gets 1, the last of the two items.
     */
    public void showYesNoMenu(int menuIndex, String title, String specYes, String specNo) {
        curEnterState = ENTER_STATE_YES_NO;
        MenuManager.instance.setCurMenuList(this, menuIndex);
        resetNextTitle();
        nextTitleText = title;
        int hightlightedItemIndex = MenuManager.instance.analyzeCurMenuListHighlightIndex(1, null);
        MenuManager.instance.guiHandler.showBottomWindowYesNo(
                this, specYes, specNo, hightlightedItemIndex, new Integer(curMenuId));
    }

    public void showYesNoMenu(int menuIndex, String title) {
        curEnterState = ENTER_STATE_YES_NO;
        MenuManager.instance.setCurMenuList(this, menuIndex);
        resetNextTitle();
        nextTitleText = title;
        int hightlightedItemIndex = MenuManager.instance.analyzeCurMenuListHighlightIndex(1, null);
        MenuManager.instance.guiHandler.showBottomWindowYesNo(
                this, hightlightedItemIndex, new Integer(curMenuId));
    }

    public void showYesNoMenu(int menuIndex, String title,
            boolean showAvatar, StrategGraphic showStrategGraphic,
            boolean showMob, int mobHead, int mobBody,
            boolean showMobs, int[][] mobs) {
        curEnterState = ENTER_STATE_YES_NO;
        MenuManager.instance.setCurMenuList(this, menuIndex);
        resetNextTitle();
        nextTitleText = title;
        nextTitleShowAvatar = showAvatar;
        nextTitleShowAvatarGraphic = showStrategGraphic;
        nextTitleShowMob = showMob;
        nextTitleShowMobHead = mobHead;
        nextTitleShowMobBody = mobBody;
        nextTitleShowMobs = showMobs;
        nextTitleShowMobsUnits = mobs;
        int hightlightedItemIndex = MenuManager.instance.analyzeCurMenuListHighlightIndex(1, null);
        MenuManager.instance.guiHandler.showBottomWindowYesNo(
                this, hightlightedItemIndex, new Integer(curMenuId));
    }

    /**
     * The starting slot is the last one selected for menuIndex, or 0 if none. The left soft label
     * is passed only when withLeftSoft is true, the right one comes from getRightSoftText, and the
     * staged title is not reset.
     */
    public void showInventoryMenu(int menuIndex, String[] slotsSymbols, int[] slotsNumbers, boolean[] slotPutons, boolean[] slotSelectiable, boolean justMid, StrategGraphic strategGraphic, boolean withLeftSoft) {
        Integer ind = (Integer) MenuSupport.instance.lastSelectedEls.get(new
                Integer(menuIndex));
        int slot = 0;
        if (ind != null)
            slot = ind.intValue();
        curEnterState = ENTER_STATE_INVENTORY;
        MenuManager.instance.setCurMenuList(this, menuIndex);
        // Passes 15 and slotSelectiable to the highlight analysis; the other window types pass
        // null there.
        int hightlightedItemIndex = MenuManager.instance.analyzeCurMenuListHighlightIndex(15, slotSelectiable);
        MenuManager.instance.guiHandler.showBottomWindowInventory(slotsSymbols, slotsNumbers, slotPutons,
               slot,
                withLeftSoft ? "\u02ca\u02cb\u0427\u0438\u043d\u0438\u0442\u044c \u043d\u0430\u0434\u0435\u0442\u044b\u0435" : "",
                getRightSoftText(curMenuId),
                "\u0292\u0293Ok",
                justMid, strategGraphic, hightlightedItemIndex, onGetInventoryStyle(curMenuId), this, new Integer(curMenuId) );
    }

    /**
     * The head, body and avatar graphic values stay in place, but with their flags false
     * applyNextTitle ignores them.
     */
    private void resetNextTitle() {
        nextTitleText = null;
        nextTitleShowAvatar = false;
        nextTitleShowMob = false;
        nextTitleShowMobs = false;
        nextTitleShowMobsUnits = null;
    }

    /**
     * Staged values are not cleared here, so each change callback draws the same title and
     * decorations again.
     */
    private void applyNextTitle() {
        if (nextTitleText != null)
            MenuManager.instance.guiHandler.showTopWindow(nextTitleText);
        if (nextTitleShowAvatar)
            showStrateg(nextTitleShowAvatarGraphic);
        if (nextTitleShowMob)
            showMonster(nextTitleShowMobHead, nextTitleShowMobBody);
        if (nextTitleShowMobs)
            showMonsters(nextTitleShowMobsUnits);
    }

    public void showListMenu(int id) {
        showListMenu(id, null);
    }

    /**
     * Showing goes through MenuManager.showMenu rather than directly through showListMenuInner.
     */
    public void showListMenu(int id, Integer overrideBackMenuId) {
        MenuManager.instance.showMenu(id, overrideBackMenuId);
    }

    /**
     * Captures the gui handler's snapshot first, then this object's fields.
     */
    public MenuListSnapshot makeSnapshot() {
        return new MenuListSnapshot(
        MenuManager.instance.guiHandler.makeSnapshot(),
        this, curEnterState, curMenuId, skipList, backId, overrideBackId, hints, 
        curListLengthWithoutSkips, curListArraySkipedCount, textEnterTitleText, 
        clickHoldTimeTill, allowBackgroundClick, nextTitleText, 
        nextTitleShowMob, nextTitleShowMobHead, nextTitleShowMobBody, 
        nextTitleShowMobs, nextTitleShowMobsUnits, nextTitleShowAvatar,
        nextTitleShowAvatarGraphic, curInnerInfoBackId);
    }

    /**
     * Copies the fields back, re-registers snapshot.menuList with its own curMenuId, and restores
     * the gui handler last.
     */
    protected void restoreSnapshot(MenuListSnapshot snapshot) {
        curEnterState = snapshot.curEnterState;
        curMenuId = snapshot.curMenuId;
        skipList = snapshot.skipList;
        backId = snapshot.backId;
        overrideBackId = snapshot.overrideBackId;
        hints = snapshot.hints;

        curListArraySkipedCount = snapshot.curListArraySkipedCount;
        curListLengthWithoutSkips = snapshot.curListLengthWithoutSkips;

        textEnterTitleText = snapshot.textEnterTitleText;
        clickHoldTimeTill = snapshot.clickHoldTimeTill;
        allowBackgroundClick = snapshot.allowBackgroundClick;
        nextTitleText = snapshot.nextTitleText;
        nextTitleShowMob = snapshot.nextTitleShowMob;
        nextTitleShowMobHead = snapshot.nextTitleShowMobHead;
        nextTitleShowMobBody = snapshot.nextTitleShowMobBody;
        nextTitleShowMobs = snapshot.nextTitleShowMobs;
        nextTitleShowMobsUnits = snapshot.nextTitleShowMobsUnits;
        nextTitleShowAvatar = snapshot.nextTitleShowAvatar;
        nextTitleShowAvatarGraphic = snapshot.nextTitleShowAvatarGraphic;
        curInnerInfoBackId = snapshot.curInnerInfoBackId;
        
        MenuManager.instance.setCurMenuList(snapshot.menuList, snapshot.menuList.curMenuId);
        MenuManager.instance.guiHandler.restoreSnapshot(snapshot.guiHandlerSnapshot);
    }
    
    public void showListMenuInner(int id) {
        showListMenuInner(id, null, false);
    }

    public void showListMenuInner(int id, boolean withDataForce) {
        showListMenuInner(id, null, withDataForce);
    }

    /**
     * Builds and shows a list menu: generate items and skips, drop skipped items, convert to
     * strings, then open or refresh the text list window.
     */
    public void showListMenuInner(int id, Integer overrideBackMenuId, boolean withDataForce) {
        curEnterState = ENTER_STATE_LIST;
        if (overrideBackMenuId != null)
            overrideBackId = overrideBackMenuId;
        MenuManager.instance.setCurMenuList(this, id);
        // Skips are cleared before generation because onGenerateItemsAndSkipsEvent records them
        // through addSkip.
        clearSkips();
        Vector v = onGenerateItemsAndSkipsEvent(id);
        if (v == LIST_IGNORE)
            return;
        // A null list, or one where every item is skipped, opens the information OK window. For
        // example, 3 items with 3 skips reach here, and OK then leads to the back id computed
        // before overrideBackId is cleared.
        if (v == null || v.size() - skipList.size() <= 0) {
            curInnerInfoBackId = onGenerateBackIdEvent(id);
            overrideBackId = null;
            showOKMenu(MENU_ID_INNER_INFO_OK, "...");
            return;
        }
        int skips = 0;
        // Removes items from the end so that earlier indexes stay valid. For example, [A,B,C,D]
        // with skips {1,3} removes D and then B, leaving [A,C] and skips 2.
        for (int i = v.size() - 1; i >= 0; --i) {
            if (skipList.contains(new Integer(i))) {
                v.removeElementAt(i);
                ++skips;
            }
        }
        String[] list = new String[v.size()];
        for (int i = 0; i < v.size(); ++i)
            list[i] = v.elementAt(i).toString();
        curListLengthWithoutSkips = list.length;
        curListArraySkipedCount = skips;
        // Window ids are visible positions 0..n-1; processItemIndexBySkips maps them back to
        // original indexes.
        int[] ids = new int[list.length];
        for (int i = 0; i < ids.length; ++i)
            ids[i] = i;
        String rightSoft = getRightSoftText(id);
        // The remembered selection is the visible position stored by onTextListSelected or
        // onTextListChanged.
        Integer ind = (Integer) MenuSupport.instance.lastSelectedEls.get(new Integer(id));
        int menuListHighlightIndex = MenuManager.instance.analyzeCurMenuListHighlightIndex(list.length - 1, null);
        // With withDataForce the existing window is refreshed in place; when
        // forceDataBottomWindowTextList returns false, the full window is opened instead.
        if (withDataForce) {
            if (!MenuManager.instance.guiHandler.forceDataBottomWindowTextList(list, ids,
                ind == null ? -1 : ind.intValue())) {
                MenuManager.instance.guiHandler.showBottomWindowTextList(
                        list,
                        ids,
                        rightSoft,
                        ind == null ? -1 : ind.intValue(),
                        menuListHighlightIndex,
                        onGetTextListStyle(curMenuId),
                        this, new Integer(curMenuId));
            }
        } else {
            MenuManager.instance.guiHandler.showBottomWindowTextList(
                    list,
                    ids,
                    rightSoft,
                    ind == null ? -1 : ind.intValue(),
                    menuListHighlightIndex,
                    onGetTextListStyle(curMenuId),
                    this, new Integer(curMenuId));
        }
    }

    /**
     * Returns the stored visible position for the current menu, or -1.
     */
    protected int getLastSelectedListEl() {
        Integer ind = (Integer) MenuSupport.instance.lastSelectedEls.get(new
                Integer(curMenuId));
        return ind == null ? -1 : ind.intValue();
    }

    protected void setLastSelectedListElForced(int index) {
        setLastSelectedListElForced(curMenuId, index);
    }

    /**
     * Static, so a selection can be preset for a menu before it is shown.
     */
    public static void setLastSelectedListElForced(int menuInd, int index) {
        MenuSupport.instance.lastSelectedEls.put(new Integer(menuInd), new Integer(index));
    }

    /**
     * Returns a fixed label when the back target is -2 or zero or more, and an empty string for
     * other values such as -1.
     */
    private String getRightSoftText(int id) {
        String rightSoft = "";
        int b = onGenerateBackIdEvent(id);
        if (b == -2)
            rightSoft = "\u0372\u0373\u0374\u0375\u0376";
        if (b >= 0)
            rightSoft = "\u0372\u0373\u0374\u0375\u0376";
        return rightSoft;
    }

    // maps an index in the visible list back to the index in the list before skipped items were removed
    private int processItemIndexBySkips(int itemIndex) {
        // For example, with skips [1,3] and visible index 2: 2>=1 gives 3, then 3>=3 gives 4. In
        // [A,B,C,D,E] the visible list is [A,C,E], and E is original index 4.
        for (int i = 0; i < skipList.size(); ++i) {
            if (itemIndex >= ((Integer) skipList.elementAt(i)).intValue())
                ++itemIndex;
        }
        return itemIndex;
    }

    public void showTopHintText(String text) {
        showTopHintText(text, false);
    }

    /**
     * With forFutureMenu the text is staged as the next title instead of shown.
     */
    public void showTopHintText(String text, boolean forFutureMenu) {
        if (forFutureMenu)
            nextTitleText = text;
        else
            MenuManager.instance.guiHandler.showTopWindow(text);
    }

    public void hideStrateg() {
        MenuManager.instance.guiHandler.hideTopWindowDecorAvatar();
    }

    /**
     * The hook runs before the back id is computed, so it can still change the outcome.
     * overrideBackId is cleared before navigating, so a later back uses backId.
     */
    protected void goBack() {
        onGoBackFromMenu(curMenuId);
        int back = onGenerateBackIdEvent(curMenuId);

        overrideBackId = null;
        if (back == -2)
            MenuManager.instance.guiHandler.hideAllWindows();
        else if (back >= 0)
            showListMenu(back);
    }

    /**
     * Returns a copy, so showListMenuInner removing skipped items never alters list.
     */
    protected Vector onGenerateItemsAndSkipsEvent(int menuId) {
        Vector res = new Vector();
        for (int i = 0; i < list.size(); ++i)
            res.addElement(list.elementAt(i));
        return res;
    }
    /**
     * Out-of-range indexes and null hints show nothing; onTextListChanged has already hidden the
     * top window.
     */
    protected void onGenerateHintEvent(int menuId, int itemIndex) {
        if (hints == null || itemIndex >= hints.size())
            return;
        showTopHintText(hints.elementAt(itemIndex).toString() );
    }

    protected int onGetTextListStyle(int menuId) {
        return defaultTextListStyle;
    }

    protected int onGetInventoryStyle(int menuId) {
        return defaultInventoryStyle;
    }

    protected int onGetKeyboardStyle(int menuId) {
        return defaultKeyboardStyle;
    }

    /**
     * overrideBackId wins over backId whenever it is set.
     */
    protected int onGenerateBackIdEvent(int menuId) {
        return overrideBackId != null ? overrideBackId.intValue() : backId;
    }
    /**
     * Empty hooks for subclasses; their first argument is the current curMenuId.
     */
    protected void onOKMenuEvent(int backIndex) { }
    protected void onOKMenuActiveEvent(int backIndex) { }
    protected void onNumberEnterEvent(int backIndex, int value) { }
    protected void onNumberCancelEvent(int backIndex) { }
    protected void onNumberChangedEvent(int backIndex, int value) { }
    protected void onListClickEvent(int menuId, int itemIndex) throws Exception { }
    protected void onYesNoEnterEvent(int backIndex, boolean res) throws Exception { }
    protected void onYesNoActiveEvent(int backIndex) { }
    protected void onTextEnterEvent(int backIndex, boolean res, String text) throws Exception { }
    protected void onWorlMapMenuEvent(int backIndex) { }
    protected void onInventorySelectEvent(int backIndex, int index) { }
    protected void onInventoryChangedEvent(int backIndex, int index) { }
    protected void onInventoryLeftSoftEvent(int backIndex) { }
    protected void onCloseMenuEvent(int backIndex) { }
    protected void onGoBackFromMenu(int menuId) { }
    protected void onFunctionate(int menuId) { }

    @Override
    public void functionate() {
        onFunctionate(curMenuId);
    }

    @Override
    public void onDisableMenu(Object contextForCloseableMenu, Object contextForWillMenu) {
        super.onDisableMenu(contextForCloseableMenu, contextForWillMenu);
        int indexClose =
                contextForCloseableMenu == null ? -1
                : contextForCloseableMenu instanceof Integer ? ((Integer)
                contextForCloseableMenu).intValue() : -1;
        int indexWill =
                contextForWillMenu == null ? -1
                : contextForWillMenu instanceof Integer ? ((Integer)
                contextForWillMenu).intValue() : -1;

        if (indexClose == indexWill)
            indexClose = -1;
        onCloseMenuEvent(indexClose);
    }

    @Override
    public void onTextListChanged(int textId, int textListStyle) {
        MenuSupport.instance.lastSelectedEls.put(
                new Integer(curMenuId), new Integer(textId));
        MenuManager.instance.guiHandler.hideTopWindow();
        onGenerateHintEvent(curMenuId, textListStyle == 2 ? processItemIndexBySkips(0) : processItemIndexBySkips(textId) );
    }

    @Override
    public void onTextListSelected(int textId) {
        if (checkClickHold())
            return;
        try {
            int realItemIndex = processItemIndexBySkips(textId);
            if(MenuManager.instance.analyzeCurMenuListItemSelectionAllownes(textId)) {
                MenuSupport.instance.lastSelectedEls.put(
                    new Integer(curMenuId), new Integer(textId));
                onListClickEvent( curMenuId, realItemIndex );
            }
        } catch (Exception e) {
            Com.SendMistace("Error in menu select list", true, true, e);
            GameCommons.instance.showFloatText("\u041f\u0440\u043e\u0438\u0437\u043e\u0448\u043b\u0430 \u043e\u0448\u0438\u0431\u043a\u0430!", 3000);
        }
    }

    @Override
    public void onTextListBackSelected(boolean byBackgroundClick) {
        if (checkClickHold())
            return;
        if(MenuManager.instance.analyzeCurMenuListItemSelectionAllownes(-1))
            goBack();
    }

    @Override
    public void onNumberCancel() {
        if (checkClickHold())
            return;
        onNumberCancelEvent(curMenuId);
    }

    @Override
    public void onNumberChanged(int value) {
        applyNextTitle();
        onNumberChangedEvent(curMenuId, value);
    }

    @Override
    public void onNumberSelected(int value) {
        if (checkClickHold())
            return;
        onNumberEnterEvent(curMenuId, value);
    }

    @Override
    public void onTextChanged(String value) {
        MenuManager.instance.guiHandler.showTopWindow(value.length() == 0 && textEnterTitleText != null ? textEnterTitleText : value);
    }

    @Override
    public void onTextSelected(String value) {
        if (checkClickHold())
            return;
        try {
            onTextEnterEvent(curMenuId, true, value);
        } catch (Exception e) {
            Com.SendMistace("Error in menu select text", true, false, e);
            GameCommons.instance.showFloatText("\u041f\u0440\u043e\u0438\u0437\u043e\u0448\u043b\u0430 \u043e\u0448\u0438\u0431\u043a\u0430!", 3000);
        }
    }

    @Override
    public void onTextDeclane() {
        if (checkClickHold())
            return;
        try {
            onTextEnterEvent(curMenuId, false, "");
        } catch (Exception e) {
            Com.SendMistace("Error in menu declane text", true, false, e);
            GameCommons.instance.showFloatText("\u041f\u0440\u043e\u0438\u0437\u043e\u0448\u043b\u0430 \u043e\u0448\u0438\u0431\u043a\u0430!", 3000);
        }
    }

    @Override
    public void onYesNoSelected(boolean value, boolean byBackgroundClick) {
        if (checkClickHold())
            return;

        if (value ? MenuManager.instance.analyzeCurMenuListItemSelectionAllownes(0) :
            (MenuManager.instance.analyzeCurMenuListItemSelectionAllownes(1) ||
            MenuManager.instance.analyzeCurMenuListItemSelectionAllownes(-1))) {
            if (byBackgroundClick && !allowBackgroundClick)
                return;
            try {
                onYesNoEnterEvent(curMenuId, value);
            } catch (Exception e) {
                Com.SendMistace("Error in menu select yes no", true, false, e);
                GameCommons.instance.showFloatText("\u041f\u0440\u043e\u0438\u0437\u043e\u0448\u043b\u0430 \u043e\u0448\u0438\u0431\u043a\u0430!", 3000);
            }
        }
    }

    @Override
    public void onYesNoChanged() {
        applyNextTitle();
        onYesNoActiveEvent(curMenuId);
    }

    @Override
    public void onOKSelected() {
        if (checkClickHold())
            return;
        if (MenuManager.instance.analyzeCurMenuListItemSelectionAllownes(0)  ||
               MenuManager.instance.analyzeCurMenuListItemSelectionAllownes(-1)) {
            switch (curMenuId) {
                case MENU_ID_INNER_INFO_OK:
                    if (curInnerInfoBackId >= 0)
                        showListMenu(curInnerInfoBackId);
                    else {
                        closeMenu();
                    }
                    break;
                default:
                    onOKMenuEvent(curMenuId);
            }
        }
    }

    @Override
    public void onOKChanged() {
        applyNextTitle();
        onOKMenuActiveEvent(curMenuId);
    }

    @Override
    public void onWorldMapChanged() {
        applyNextTitle();
    }

    @Override
    public void onWorldMapSelected() {
        if (checkClickHold())
            return;
        onWorlMapMenuEvent(curMenuId);
    }

    @Override
    public void onInventoryChanged(int slotInd, int inventoryStyle) {
        MenuSupport.instance.lastSelectedEls.put(
                new Integer(curMenuId), new Integer(slotInd));
        MenuManager.instance.guiHandler.hideTopWindow();
        onInventoryChangedEvent(curMenuId, inventoryStyle == 2 ? 0: slotInd);
    }

    @Override
    public void onInventorySelected(int slotInd) {
        MenuSupport.instance.lastSelectedEls.put(
                new Integer(curMenuId), new Integer(slotInd));
        if (checkClickHold())
            return;
        if (!MenuManager.instance.analyzeCurMenuListItemSelectionAllownes(slotInd))
            return;
        onInventorySelectEvent(curMenuId, slotInd);
    }

    @Override
    public void onInventoryBackSelected() {
        if (checkClickHold())
            return;
        if(MenuManager.instance.analyzeCurMenuListItemSelectionAllownes(-1))
        goBack();
    }

    @Override
    public void onInventoryLeftSoftSelected() {
        if (checkClickHold())
            return;
        // Permission for the left soft button is checked under index 16.
        if (!MenuManager.instance.analyzeCurMenuListItemSelectionAllownes(16))
            return;
        onInventoryLeftSoftEvent(curMenuId);
    }

    public void disableBackgroundClick() {
        allowBackgroundClick = false;
    }

    /**
     * For example, time 2000 at clock T holds clicks until T+2000.
     */
    public void ignoreClickDeltaTime(long time) {
        clickHoldTimeTill = System.currentTimeMillis() + time;
    }

    /**
     * Clears the hold once it has expired, so later calls return false at once without reading the
     * clock.
     */
    public boolean checkClickHold() {
        if (clickHoldTimeTill < 0)
            return false;
        if (System.currentTimeMillis() >= clickHoldTimeTill ) {
            clickHoldTimeTill = -1;
            return false;
        }
        return true;
    }

    @Override
    public String guiHandlerEventsGetSoftPrefix(int softId) {
        checkClickHold();
        return clickHoldTimeTill <= 0 ? "" : "(" + MathGame.ceil(clickHoldTimeTill - System.currentTimeMillis(), 1000L) + ")" ;
    }

    public int getCurMenuId() {
        return curMenuId;
    }

    @Override
    public void onDelegated(Object context) {
        onDelegated(((Integer)context).intValue() );
    }
    public void onDelegated(int context) { }

    /**
     * Static, so it changes the styles for every instance whose style hooks are not overridden.
     */
    public static void setupDeafultStyles(int textListStyle, int inventoryStyle,
            int keyboardStyle) {
        defaultTextListStyle = textListStyle;
        defaultInventoryStyle = inventoryStyle;
        defaultKeyboardStyle = keyboardStyle;
    }
}
