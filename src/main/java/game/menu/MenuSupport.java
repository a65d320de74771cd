package game.menu;

import game.hero.InventoryItem;

import java.util.Hashtable;

/**
 * State shared by the menu lists.
 */
public class MenuSupport {
    public static final MenuSupport instance = new MenuSupport();

    /** Last highlighted row (Integer) per menu id (Integer). */
    public Hashtable lastSelectedEls = new Hashtable();

    /** The player list shown now (neighbours, chat writers, friends, ignore list, duels). */
    public MenuPlayerDescription[] otherPlayers;

    // profile of the player opened from the map or a list
    public MenuPlayerDescription otherPlayerMenuPlayer = new MenuPlayerDescription("", "", 0, null);
    public InventoryItem[] otherPlayerMenuItemsCont;
    public boolean otherPlayerMenuPeace;
    public String otherPlayerMenuAtackInfo;
    public int otherPlayerMenuBack;

    // the player (and its row) the current action menu refers to
    public int otherPlayerIdCurrent = -1;
    public int otherPlayerIndexCurrent = -1;

    // clans
    public String curSelectedClanName;
    /** The clan member list shows join requests instead of members. */
    public boolean isMembersForClanRequest;
    public boolean clanRequestMembersLimit;

    /** Avatar creation was started from the services menu. */
    public boolean isCreateStrategFromServiceMenu;
    /** 0 continue (login), 1 new game, 2 password recovery. */
    public int newGameMode;

    /** Item ids behind the rows of an items list. */
    public int[] itemsEquealsIds;
    // goods and buy-back list of the current item seller
    public InventoryItem[] itemsSellerItems;
    public InventoryItem[] itemsSellerSoldItems;

    // help pages from the server: texts, menu titles, hints
    public String[] helpTexts;
    public String[] helpMenuList;
    public String[] helpHintsList;

    /** Map object whose menu is open, -1 none. */
    public int curActiveTownInd = -1;
    /** Current directory of the file browser. */
    public String menuCurDir;
    /** Hero whose photos are shown. */
    public int tempStartegId;

    public String moderBattlesListSaveSearchString;
    public String adminSaveText;

    private MenuSupport() {
    }

    /**
     * True when the password has letters only (no digit or other sign).
     */
    public static boolean isPasswordHaveJustLetters(String password) {
        for (int i = 0; i < password.length(); i++) {
            if (!Character.isLetter(password.charAt(i)))
                return false;
        }
        return true;
    }
}
