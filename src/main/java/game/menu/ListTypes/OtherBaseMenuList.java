/*
 * Handles a group of menu ids and one-off dialogs: it builds each menu's rows and hints, reacts to
 * clicks, and routes the answers of number, yes/no, text and OK dialogs back into the flows that
 * opened them. Most actions follow one request pattern: Com.PrBarTh is set, a NetRequest gets a
 * header code and fields, Com.sendRequest runs, and the first int of the reply is compared with
 * the code plus one before any payload is read. Then PrBarTh is stopped and the next menu is
 * shown, even when an exception was caught. Some row generators load their data from the server,
 * so the click and hint handlers that index into those lists rely on that generation having run
 * first. Selections that outlive one menu are kept in the static fields and in the seller indices.
 */
package game.menu.ListTypes;

import android.os.Environment;

import com.welvoto.framework.FrameWork;

import core.Mystery;
import core.delegates.Delegate;

import game.battlepck.BattleManager;
import game.battlepck.BattleMember;
import game.battlepck.BattleOrder;
import game.battlepck.client.BattleTh;
import game.commons.Com;
import game.commons.GameCommons;
import game.commons.GameEffects;
import game.commons.GamePlayConstants;
import game.hero.InventoryItem;
import game.hero.Strategist;
import game.map.Town;
import game.menu.MenuList;
import game.menu.MenuManager;
import game.menu.MenuPlayerDescription;
import game.menu.MenuSnapshotDelegate;
import game.menu.MenuSupport;
import game.network.IndirectNetworkHandler;
import game.network.NetRequest;
import game.quests.QuestInPlayer;
import game.quests.QuestSingle;
import game.quests.QuestSingleState;
import game.quests.QuestStrateg;
import game.quests.QuestsOnMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Menus that belong to no other list: help (19), chat moderation (60), settings pickers (61, 206,
 * 209, 236), photos (67, 52, 69), the clan emblem file browser (215), the item seller (190, 191),
 * quests (196 quester, 199/200 own quests, 235 quest actions), rate and share (226, 227), and the
 * dialogs launched on throw-away instances: name/password entry, hero choice, battle results,
 * retreat, replay exit, squad invites, clan name and acceptance, e-mail entry.
 * Selections that pass from one menu id to another live in static fields, because every menu id
 * has its own instance.
 */
public class OtherBaseMenuList extends MenuList {

	// dialogs owned here (ids no other list uses)
	private static final int MENU_ENTER_NAME = 12;
	/**
	 * Serves both the login password and the registration password; onPasswordEntered tells them
	 * apart by MenuSupport.newGameMode.
	 */
	private static final int MENU_ENTER_PASSWORD = 13;
	private static final int MENU_CHOOSE_HERO = 170;
	private static final int MENU_PHOTO_RENAME = 173;
	private static final int MENU_PHOTO_DELETE = 174;
	private static final int MENU_QUEST_REFUSE = 178;
	private static final int MENU_SELLER_BUY = 179;
	private static final int MENU_SELLER_REBUY = 180;
	private static final int MENU_SELLER_BUY_COUNT = 181;
	private static final int MENU_QUEST_TAKE = 184;

	// battle orders that end the battle for the player (see BattleOrder 0 and 2)
	private static final byte ORDER_STEP_BACK = 3;
	/**
	 * In onYesNoEnterEvent, menu 249 sends ORDER_STEP_BACK and menu 204 sends ORDER_SURRENDER.
	 */
	private static final byte ORDER_SURRENDER = 4;

	/**
	 * Remembers the mode of the last registration attempt, so that text menu 177 can repeat
	 * register with the same mode after a new contact e-mail is typed.
	 */
	private static boolean registrationAutogenPassword = false;

	/**
	 * Set by a click in 199/200, and by onSelectQuestInPlayer for a refusable quest. Read by menu
	 * 235 and by MENU_QUEST_REFUSE, and reset to null after a refusal.
	 */
	private static QuestInPlayer selectedQuest = null;
	/**
	 * Set only when the take confirmation is asked; a yes at MENU_QUEST_TAKE passes it to
	 * takeQuest.
	 */
	private static QuestSingleState selectedQuestForTake = null;

	/**
	 * photoIds, photoNames and photoUrls are parallel arrays: row i of menus 52 and 67 is photo i
	 * in all three, and loadPhotos replaces all three together.
	 */
	private static int[] photoIds = new int[0];
	private static String[] photoNames = new String[0];
	private static String[] photoUrls = new String[0];
	/**
	 * Row picked in menu 67. Menu 69 and changePhoto use it to find the photo id, name and URL.
	 */
	private static int selectedPhotoInd = -1;

	/**
	 * Copy of the rows last listed for menu 215, in the same order, so that a clicked row index
	 * maps back to its directory or file entry.
	 */
	private static String[] fileEntries = new String[0];

	/**
	 * Index into itemsSellerItems, which is the clicked row of menu 190 minus one for the heading
	 * row. itemsSellerReBuyItemInd is the row of menu 191 as it stands.
	 */
	protected int itemsSellerBuyItemInd = -1;
	protected int itemsSellerReBuyItemInd = -1;
	/**
	 * Number of pieces to buy. It multiplies both prices in confirmBuyItem and is sent by buyItem.
	 * It is reset to 1 for single buys and set from the number entry.
	 */
	private int itemsSellerBuyCount = 1;

	/** Rows of quester menu 196: QuestInPlayer (held) or QuestSingleState (can take). */
	private Vector questerEntries = new Vector();

	protected OtherBaseMenuList() {
		// dialog launcher: no list of its own, back hides all windows
		super(-1, -2, "");
	}

	protected OtherBaseMenuList(int id, int backId, String itemsPipeList) {
		super(id, backId, itemsPipeList);
	}

	// ---------------------------------------------------------------
	// login, registration, password recovery

	/** Name entry; what follows depends on MenuSupport.newGameMode (0 login, 1 new hero, 2 recovery). */
	public void startSelectNameMenu() {
		// The last name typed is offered again, so a rejected name can be corrected instead of
		// retyped.
		showTextEnter(MENU_ENTER_NAME, "Введи имя героя", Com.newg_name);
	}

	public void startSelectPassword() {
		showTextEnter(MENU_ENTER_PASSWORD, "Введи пароль", "");
	}

	/** Both a hero linked to the device account and the saved hero exist: yes plays the linked one. */
	public void chooseBetweenHeroes(MenuPlayerDescription byNativeAuth, MenuPlayerDescription byName) {
		// The yes label is the name of the hero linked to the device account and the no label the
		// saved hero's name. The answer is handled at MENU_CHOOSE_HERO.
		showYesNoMenu(MENU_CHOOSE_HERO, "Каким героем играть?", byNativeAuth.name, byName.name);
		disableBackgroundClick();
	}

	/**
	 * onTextEnterEvent has already trimmed the name, so a name of spaces only lands here too.
	 */
	private void onNameEntered(String name) {
		if (name.length() == 0) {
			showFloatMessage("Введи имя");
			startSelectNameMenu();
			return;
		}
		// The name is stored before the mode switch, so the password step, registration, login and
		// the refilled name entry all read it from Com.newg_name.
		Com.newg_name = name;
		switch (MenuSupport.instance.newGameMode) {
		case 1:
			// Only registration checks the length; login and recovery accept any non-empty name.
			if (name.length() < GamePlayConstants.c_name_min_len || name.length() > GamePlayConstants.c_name_max_len) {
				showFloatMessage("Incorrect name length");
				startSelectNameMenu();
			} else if (FrameWork.getInstance().hasNativeAuthSystem()) {
				// the hero is bound to the device account, the server makes the password
				register(true);
			} else {
				// The prompt shows both length limits from GamePlayConstants; the answer comes
				// back to onPasswordEntered with newGameMode 1.
				showTextEnter(MENU_ENTER_PASSWORD, "Придумай пароль (" + GamePlayConstants.c_pass_min_len + "\u0259" + GamePlayConstants.c_pass_max_len + " символов, буквы и цифры)", "");
			}
			break;
		case 2:
			recoverPassword(name);
			break;
		default:
			// Mode 0 and any other value go on to the login password.
			startSelectPassword();
		}
	}

	private void onPasswordEntered(String password) {
		// Registration checks in this order: a space, then the length, then letters only. On a
		// failure only a message is shown; for example "ab cd" is refused for the space before its
		// length is looked at.
		if (MenuSupport.instance.newGameMode == 1) {
			// same rules as the password change in the options
			if (password.indexOf(" ") >= 0) {
				showFloatMessage("Нельзя использовать пробел в пароле");
			} else if (password.length() < GamePlayConstants.c_pass_min_len || password.length() > GamePlayConstants.c_pass_max_len) {
				showFloatMessage("Incorrect password length");
			} else if (MenuSupport.isPasswordHaveJustLetters(password)) {
				showFloatMessage("Нужны буквы и символы!");
			} else {
				Com.newg_password = password;
				register(false);
			}
			return;
		}
		// Login path: an empty password reopens the entry; any other text is sent unchanged.
		if (password.length() == 0) {
			showFloatMessage("Введи пароль");
			startSelectPassword();
			return;
		}
		Com.newg_password = password;
		// The menu is closed before the login starts.
		closeMenu();
		Com.loginFromMenu("Вход", Com.newg_name, password, false);
	}

	private void register(boolean autogenPassword) {
		// Stored before the call so that a later retry from menu 177 repeats the same mode.
		registrationAutogenPassword = autogenPassword;
		closeMenu();
		Com.tryRegistration(autogenPassword);
	}

	/** 1100060: the server sends the hero's password to its e-mail. */
	private void recoverPassword(String name) {
		// PrBarTh stays set while the synchronous request runs and is stopped after the try block,
		// whatever the outcome.
		Com.PrBarTh.Set(true);
		NetRequest request = new NetRequest();
		try {
			request.writeHeader(1100060);
			request.dos.writeUTF(name);
			Com.sendRequest(request);
			// Reply 1100061 carries the address as a UTF string after the code; any other code
			// shows "Wrong name".
			if (request.dis.readInt() == 1100061) {
				GameCommons.instance.showFloatText("Пароль выслан на почту\n" + request.dis.readUTF(), 5000);
			} else {
				GameCommons.instance.showFloatText("Wrong name");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Com.PrBarTh.Stop();
		// Menu 1 is opened in every outcome, including a caught exception.
		MenuManager.instance.showMenu(1);
	}

	/** 1100090: binds an e-mail to the hero that could not log in (login reason 7), then logs in again. */
	private void bindEmail(String email) {
		// ok starts false, so a thrown exception counts as a refused address.
		boolean ok = false;
		Com.PrBarTh.Set(true);
		NetRequest request = new NetRequest();
		try {
			request.writeHeader(1100090);
			request.dos.writeUTF(Com.newg_name);
			request.dos.writeUTF(Com.newg_password);
			request.dos.writeUTF(email);
			Com.sendRequest(request);
			ok = request.dis.readInt() == 1100091;
		} catch (Exception e) {
			e.printStackTrace();
		}
		Com.PrBarTh.Stop();
		if (ok) {
			// the address is bound: the login that asked for it goes on
			GameCommons.instance.showFloatText(Mystery.stringFormat("Письмо отправлено на %", email), 5000);
			closeMenu();
			// Repeats the login with the name and password stored when it was first tried.
			Com.loginFromMenu("Вход", Com.newg_name, Com.newg_password, false);
		} else {
			showFloatMessage("Неверный email");
			// Reopens e-mail entry 210 with the typed address filled in.
			showTextEnter(210, "Укажите вашу почту (email)", email, 1);
		}
	}

	// ---------------------------------------------------------------
	// quests

	/** Own quests (200); from the game (key 3) back closes the menu. */
	public static void showQuestsMenu(boolean fromGame) {
		// onGenerateBackIdEvent reads this flag: when it is set, back from 200 returns -2 instead
		// of the default back id.
		GameCommons.instance.isFromGameMenu = fromGame;
		MenuManager.instance.showMenu(200);
	}

	/** Held quest picked: bSoft refuses it at once, otherwise its card is shown (refusable ones ask). */
	protected void onSelectQuestInPlayer(QuestInPlayer questInPlayer, boolean bSoft) {
		// The soft path refuses without asking, then rebuilds the quester list 196 so the refused
		// quest's row is gone.
		if (bSoft) {
			refuseQuest(questInPlayer);
			showListMenu(196);
			return;
		}
		QuestSingle questSingle = questInPlayer.questSingle;
		String description = questSingle.getDescription(Strategist.instance, questInPlayer, null);
		// A refusable quest is kept in selectedQuest for the yes/no answer. Any other quest gets
		// an OK card that returns to 196.
		if (questSingle.refusable) {
			selectedQuest = questInPlayer;
			showYesNoMenu(MENU_QUEST_REFUSE, description + "\n\nОтказаться от квеста?");
		} else {
			showOKMenuWithBackMenu(196, description);
		}
	}

	protected void onSelectQuestCanTake(QuestSingleState questSingleState) {
		// The question is skipped when a subclass ignores it, or when the quest's cache does not
		// ask for it.
		if (!onIsIgnoreYesNoForQuestTake() && questSingleState.questSingleCache.showYesNo) {
			selectedQuestForTake = questSingleState;
			showYesNoMenu(MENU_QUEST_TAKE, questSingleState.questSingleCache.getDescription(Strategist.instance, null, questSingleState) + "\n\nВзять квест?");
		} else {
			takeQuest(questSingleState);
		}
	}

	/** 4141000: take a quest from the quester; the block brings the new quest list. */
	private void takeQuest(QuestSingleState questSingleState) {
		Com.PrBarTh.Set(true);
		NetRequest request = new NetRequest();
		try {
			request.writeHeader(4141000);
			// The quest is identified to the server by saveToStreamId of its cache.
			questSingleState.questSingleCache.saveToStreamId(request.dos);
			Com.sendRequest(request);
			if (request.dis.readInt() == 4141001) {
				// The success reply carries a block that loadStrategWithTrophy applies before the
				// message is shown.
				Com.loadStrategWithTrophy(request);
				GameCommons.instance.showFloatText(questSingleState.questSingleCache.name + "\nквест взят");
			} else {
				GameCommons.instance.showFloatText("Провал!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Com.PrBarTh.Stop();
		// Menu 196 is rebuilt in every outcome, so its rows reflect the quests as they are after
		// the request.
		showListMenu(196);
	}

	/** 4141010 with false (asked by the player, unlike the automatic reject). */
	private void refuseQuest(QuestInPlayer questInPlayer) {
		Com.PrBarTh.Set(true);
		NetRequest request = new NetRequest();
		try {
			request.writeHeader(4141010);
			questInPlayer.questSingle.saveToStreamId(request.dos);
			// false marks the refusal as asked for by the player.
			request.dos.writeBoolean(false);
			Com.sendRequest(request);
			if (request.dis.readInt() == 4141011) {
				// The reply is read in this order: a short quest index, a flag for whether a block
				// follows, then the optional block. The local quest at that index is then removed.
				int ind = request.dis.readShort();
				if (request.dis.readBoolean()) {
					Com.loadStrategWithTrophy(request);
				}
				QuestStrateg.instance.removeQuest(ind, true);
				GameCommons.instance.showFloatText(questInPlayer.questSingle.name + "\nотказ");
			} else {
				GameCommons.instance.showFloatText("Провал!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Com.PrBarTh.Stop();
	}

	/** Quester of the town that is open, or null. */
	private static QuestsOnMap getActiveQuester() {
		// Returns null when no town is open or the open town is not a quester. typeInd then
		// indexes the map's questers array.
		Town town = getActiveTown();
		return town == null || town.type != Town.TYPE_QUESTER ? null : Com.currentGameMap.questers[town.typeInd];
	}

	private static Town getActiveTown() {
		int ind = MenuSupport.instance.curActiveTownInd;
		// The range check turns an index such as -1, meaning no town, into null.
		return ind < 0 || ind >= Com.currentGameMap.towns.length ? null : Com.currentGameMap.towns[ind];
	}

	private static String getQuestDescription(QuestInPlayer quest) {
		return quest.questSingle.getDescription(Strategist.instance, quest, null);
	}

	// ---------------------------------------------------------------
	// item seller

	/** 4340000: goods and buy-back list of the seller that is open. */
	private void loadItemsSeller() {
		// Both lists are emptied first, so a failed load leaves empty menus rather than the lists
		// of an earlier seller.
		MenuSupport.instance.itemsSellerItems = new InventoryItem[0];
		MenuSupport.instance.itemsSellerSoldItems = new InventoryItem[0];
		Com.PrBarTh.Set(true);
		NetRequest request = new NetRequest();
		try {
			request.writeHeader(4340000);
			writeActiveTown(request);
			Com.sendRequest(request);
			if (request.dis.readInt() == 4340001) {
				// The reply holds two lists, each a short count followed by that many items: goods
				// first, then the buy-back list. They are stored only after both have been read.
				InventoryItem[] items = new InventoryItem[request.dis.readShort()];
				for (int i = 0; i < items.length; i++)
					items[i] = new InventoryItem(request.dis);
				InventoryItem[] sold = new InventoryItem[request.dis.readShort()];
				for (int i = 0; i < sold.length; i++)
					sold[i] = new InventoryItem(request.dis);
				MenuSupport.instance.itemsSellerItems = items;
				MenuSupport.instance.itemsSellerSoldItems = sold;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Com.PrBarTh.Stop();
	}

	private static void writeActiveTown(NetRequest request) throws IOException {
		// The seller is identified by the town index and the current map id.
		request.dos.writeShort(MenuSupport.instance.curActiveTownInd);
		request.dos.writeUTF(Strategist.instance.curMapId);
	}

	protected void onSelectItemSellerBuyItem(int itemID) {
		InventoryItem item = MenuSupport.instance.itemsSellerItems[itemID];
		// A row that is sold out only shows a message and stays in the list.
		if (item.count == 0) {
			showFloatMessage("Товар закончился");
			return;
		}
		// With several pieces in stock, a number entry runs from 1 to the stock (stock 5 gives
		// 1..5), and onNumberEnterEvent continues the purchase.
		if (!onIsBuyItemsOneByOne() && item.count > 1) {
			showNumberEnter(MENU_SELLER_BUY_COUNT, 1, 1, item.count, "Сколько купить?");
			return;
		}
		itemsSellerBuyCount = 1;
		confirmBuyItem(item);
	}

	private void confirmBuyItem(InventoryItem item) {
		// Totals are checked crystals first, then gold. For example, a price of 30 gold with a
		// count of 3 needs 90 gold, and 89 opens the gold offer instead of the confirmation.
		if (Strategist.instance.GP_Crystals < item.costCrys * itemsSellerBuyCount) {
			ServicesBaseMenuList.suggestBuyCrystals(new Delegate(new MenuSnapshotDelegate(this), 0), item.costCrys * itemsSellerBuyCount);
		} else if (Strategist.instance.GP_Money < item.costGold * itemsSellerBuyCount) {
			ServicesBaseMenuList.suggestBuyGold(new Delegate(new MenuSnapshotDelegate(this), 0), new Delegate(new MenuSnapshotDelegate(this), 0), (long) item.costGold * itemsSellerBuyCount);
		} else if (onIsIgnoreYesNoForBuyItem()) {
			buyItem();
		} else {
			item.showYesNoMenu(this, MENU_SELLER_BUY, getItemSellerInventoryItemExtendedDescription() + "\n\nКупить " + itemsSellerBuyCount + " шт.?");
		}
	}

	/** 4341000: buy itemsSellerBuyCount of goods row itemsSellerBuyItemInd. */
	private void buyItem() {
		// Uses the goods index and count stored by the click and the number entry. The index and
		// the item's typeId are both written.
		InventoryItem item = MenuSupport.instance.itemsSellerItems[itemsSellerBuyItemInd];
		Com.PrBarTh.Set(true);
		NetRequest request = new NetRequest();
		try {
			request.writeHeader(4341000);
			writeActiveTown(request);
			request.dos.writeInt(itemsSellerBuyItemInd);
			request.dos.writeLong(item.typeId);
			request.dos.writeInt(itemsSellerBuyCount);
			Com.sendRequest(request);
			int pack = request.dis.readInt();
			// 4341002 is the server's own gold refusal; a success applies the reply block through
			// IndirectNetworkHandler.
			if (pack == 4341001) {
				IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
				GameCommons.instance.showFloatText("Bought");
			} else if (pack == 4341002) {
				GameCommons.instance.showFloatText("Not enough gold");
			} else {
				GameCommons.instance.showFloatText("Провал!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Com.PrBarTh.Stop();
		// Reopening 190 runs loadItemsSeller again, so stock counts and the buy-back list are
		// refreshed.
		showListMenu(190);
	}

	protected void onSelectItemSellerRebuyItem(int itemID) {
		InventoryItem item = MenuSupport.instance.itemsSellerSoldItems[itemID];
		// Buying back takes one piece and checks gold only.
		if (Strategist.instance.GP_Money < item.costGold) {
			ServicesBaseMenuList.suggestBuyGold(new Delegate(new MenuSnapshotDelegate(this), 0), new Delegate(new MenuSnapshotDelegate(this), 0), item.costGold);
		} else if (onIsIgnoreYesNoForReBuyItem()) {
			rebuyItem();
		} else {
			item.showYesNoMenu(this, MENU_SELLER_REBUY, getItemSellerInventoryItemExtendedDescription() + "\n\nВыкупить?");
		}
	}

	/** 4342000: buy back buy-back row itemsSellerReBuyItemInd. */
	private void rebuyItem() {
		InventoryItem item = MenuSupport.instance.itemsSellerSoldItems[itemsSellerReBuyItemInd];
		Com.PrBarTh.Set(true);
		NetRequest request = new NetRequest();
		try {
			request.writeHeader(4342000);
			writeActiveTown(request);
			request.dos.writeInt(itemsSellerReBuyItemInd);
			request.dos.writeLong(item.typeId);
			Com.sendRequest(request);
			int pack = request.dis.readInt();
			if (pack == 4342001) {
				IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
				GameCommons.instance.showFloatText("Bought");
			} else if (pack == 4342002) {
				GameCommons.instance.showFloatText("Not enough gold");
			} else {
				GameCommons.instance.showFloatText("Провал!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Com.PrBarTh.Stop();
		showListMenu(191);
	}

	/** Format text for InventoryItem.show*Menu (% = description) with the price of the row in use. */
	protected String getItemSellerInventoryItemExtendedDescription() {
		// Menu 191 prices the buy-back row; every other menu, the count entry included, prices the
		// goods row.
		return getItemSellerExtendedDescription(curMenuId == 191
				? MenuSupport.instance.itemsSellerSoldItems[itemsSellerReBuyItemInd]
				: MenuSupport.instance.itemsSellerItems[itemsSellerBuyItemInd]);
	}

	private static String getItemSellerExtendedDescription(InventoryItem item) {
		// Gold comes first, then crystals, with a space only when both are set. For example, 50
		// gold and 0 crystals gives "Цена: 50" followed by the gold glyph; a free item gives an
		// empty price.
		String price = "";
		if (item.costGold > 0)
			price += item.costGold + "\u027c\u027d";
		if (item.costCrys > 0)
			price += (price.length() > 0 ? " " : "") + item.costCrys + "\u027e\u027f";
		return "%\n\nЦена: " + price;
	}

	/**
	 * These four hooks return false here, which keeps every confirmation and the count entry; a
	 * subclass returns true to skip them.
	 */
	protected boolean onIsIgnoreYesNoForQuestTake() {
		return false;
	}

	protected boolean onIsBuyItemsOneByOne() {
		return false;
	}

	protected boolean onIsIgnoreYesNoForBuyItem() {
		return false;
	}

	protected boolean onIsIgnoreYesNoForReBuyItem() {
		return false;
	}

	// ---------------------------------------------------------------
	// photos

	/** 4640000: photos of the hero MenuSupport.tempStartegId. */
	private static void loadPhotos() {
		// The arrays are reset so that a failed request shows no photos rather than those of the
		// hero viewed before.
		photoIds = new int[0];
		photoNames = new String[0];
		photoUrls = new String[0];
		Com.PrBarTh.Set(true);
		NetRequest request = new NetRequest();
		try {
			request.writeHeader(4640000);
			request.dos.writeInt(MenuSupport.instance.tempStartegId);
			Com.sendRequest(request);
			if (request.dis.readInt() == 4640001) {
				// The reply is an int count followed by an id, name and URL for each photo.
				int n = request.dis.readInt();
				int[] ids = new int[n];
				String[] names = new String[n];
				String[] urls = new String[n];
				for (int i = 0; i < n; i++) {
					ids[i] = request.dis.readInt();
					names[i] = request.dis.readUTF();
					urls[i] = request.dis.readUTF();
				}
				photoIds = ids;
				photoNames = names;
				photoUrls = urls;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Com.PrBarTh.Stop();
	}

	private static void viewPhoto(int ind) {
		try {
			// The URL is handed to the platform; an invalid index or a platform failure ends in
			// the catch.
			Com.midlet.platformRequest(photoUrls[ind]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 4641000 rename (with a name) or 4642000 delete (name null) the selected photo. */
	private void changePhoto(String newName) {
		// The same method renames or deletes; success is the request code plus one, that is
		// 4641001 or 4642001.
		int code = newName != null ? 4641000 : 4642000;
		Com.PrBarTh.Set(true);
		NetRequest request = new NetRequest();
		try {
			request.writeHeader(code);
			request.dos.writeInt(photoIds[selectedPhotoInd]);
			if (newName != null)
				request.dos.writeUTF(newName);
			Com.sendRequest(request);
			GameCommons.instance.showFloatText(request.dis.readInt() == code + 1 ? "Success" : "Провал!");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Com.PrBarTh.Stop();
		// Menu 67 reloads the photo list, so a rename or deletion shows at once.
		showListMenu(67);
	}

	// ---------------------------------------------------------------
	// clan emblem

	private static File getCurDir() {
		// A null or empty menuCurDir stands for the external storage root.
		return MenuSupport.instance.menuCurDir == null || MenuSupport.instance.menuCurDir.length() == 0
				? Environment.getExternalStorageDirectory() : new File(MenuSupport.instance.menuCurDir);
	}

	private static boolean isImageFile(String name) {
		// The name is lower-cased so that ".PNG" and ".Jpg" also count as images.
		String n = name.toLowerCase();
		return n.endsWith(".png") || n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".gif");
	}

	/** Directories (ending with "/") and images of menuCurDir, ".." first when not at the root. */
	private static Vector listCurDir() {
		Vector res = new Vector();
		File dir = getCurDir();
		// ".." is offered only below the root, where menuCurDir is non-empty.
		if (MenuSupport.instance.menuCurDir != null && MenuSupport.instance.menuCurDir.length() > 0)
			res.addElement("..");
		File[] files = dir.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory())
					res.addElement(files[i].getName() + "/");
				else if (isImageFile(files[i].getName()))
					res.addElement(files[i].getName());
			}
		}
		// The entries are copied into fileEntries in row order, and the trailing "/" on
		// directories is how onFileSelected tells folders from images.
		fileEntries = new String[res.size()];
		res.copyInto(fileEntries);
		return res;
	}

	private void onFileSelected(int ind) throws IOException {
		String entry = fileEntries[ind];
		File dir = getCurDir();
		if (entry.equals("..")) {
			File parent = dir.getParentFile();
			// Going up to the storage root, or to a directory with no parent, stores "" so the
			// root listing drops the ".." row.
			MenuSupport.instance.menuCurDir = parent == null || parent.equals(Environment.getExternalStorageDirectory()) ? "" : parent.getPath();
			showListMenuInner(215, true);
		} else if (entry.endsWith("/")) {
			// The "/" added by listCurDir is stripped before the child path is built.
			MenuSupport.instance.menuCurDir = new File(dir, entry.substring(0, entry.length() - 1)).getPath();
			showListMenuInner(215, true);
		} else {
			File file = new File(dir, entry);
			// The whole file is read into memory in 4096-byte chunks until read reports end of
			// stream. The stream is closed in finally, even if the upload throws.
			FileInputStream in = new FileInputStream(file);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) > 0)
					out.write(buf, 0, n);
				processFilePick(215, out.toByteArray(), entry, null, "", null);
			} finally {
				in.close();
			}
		}
	}

	/** A picked file: context 215 uploads the clan emblem (4461000) and returns to clan menu 48. */
	public static void processFilePick(int context, byte[] data, String fileName, Object unused1, String unused2, Object unused3) throws IOException {
		// Only context 215 is handled; any other context does nothing.
		switch (context) {
		case 215:
			// The size is checked before any request; a file that is too big leaves the browser
			// open.
			if (data.length > GamePlayConstants.c_photo_max_size) {
				showFloatMessageS("Файл слишком большой");
				return;
			}
			Com.PrBarTh.Set(true);
			try {
				NetRequest request = new NetRequest();
				// The request body is the file name, the byte count, then the raw bytes.
				request.writeHeader(4461000);
				request.dos.writeUTF(fileName);
				request.dos.writeInt(data.length);
				request.dos.write(data);
				Com.sendRequest(request);
				if (request.dis.readInt() == 4461001) {
					IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
					showFloatMessageS("Success");
				} else {
					showFloatMessageS("Провал!");
				}
			} finally {
				// PrBarTh is stopped in finally; an exception propagates to the caller and skips
				// the return to clan menu 48.
				Com.PrBarTh.Stop();
			}
			MenuManager.instance.showMenu(48);
			break;
		}
	}

	// ---------------------------------------------------------------
	// settings

	/** 1458000 with the setting's option and new value; the block echoes it (-72, -69, -61). */
	private void sendOption(int option, int value) {
		// The reply block is applied only on 1458001. The options list 71 is shown afterwards in
		// every outcome.
		Com.PrBarTh.Set(true);
		NetRequest request = new NetRequest();
		try {
			request.writeHeader(1458000);
			request.dos.writeInt(option);
			request.dos.writeInt(value);
			Com.sendRequest(request);
			if (request.dis.readInt() == 1458001)
				IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Com.PrBarTh.Stop();
		showListMenu(71);
	}

	// ---------------------------------------------------------------
	// MenuList events

	protected int onGenerateBackIdEvent(int menuId) {
		// Back from the quests opened in game closes everything, which is the same -2 the launcher
		// constructor uses.
		if (menuId == 200 && GameCommons.instance.isFromGameMenu)
			return -2;
		return super.onGenerateBackIdEvent(menuId);
	}

	/**
	 * Several cases request their data from the server here, so every display of those menus
	 * reloads them.
	 */
	protected Vector onGenerateItemsAndSkipsEvent(int menuId) {
		Vector v = new Vector();
		switch (menuId) {
		case 19:
			if (MenuSupport.instance.helpMenuList != null)
				v = Mystery.vectorFromArray(MenuSupport.instance.helpMenuList);
			break;
		case 52:
		case 67:
			// Menus 52 and 67 share the same rows and differ only in what a click does.
			loadPhotos();
			v = Mystery.vectorFromArray(photoNames);
			break;
		case 190:
			loadItemsSeller();
			// row 0 is the heading (modern.OtherMenuList hides it), the buy-back list comes last
			v.addElement("Выбери товар");
			for (int i = 0; i < MenuSupport.instance.itemsSellerItems.length; i++)
				v.addElement(MenuSupport.instance.itemsSellerItems[i].getNameForMenu());
			v.addElement("Sold Items");
			break;
		case 191:
			loadItemsSeller();
			for (int i = 0; i < MenuSupport.instance.itemsSellerSoldItems.length; i++)
				v.addElement(MenuSupport.instance.itemsSellerSoldItems[i].getNameForMenu());
			break;
		case 196: {
			// Cleared on each build so that entry i stays the object behind row i.
			questerEntries.removeAllElements();
			QuestsOnMap quester = getActiveQuester();
			if (quester != null) {
				// getActiveTown cannot be null here, because getActiveQuester returned a quester
				// from the same town.
				Vector held = QuestsOnMap.getQuestsInProgress(Com.currentGameMap, getActiveTown().typeInd, QuestStrateg.instance);
				for (int i = 0; i < held.size(); i++) {
					questerEntries.addElement(held.elementAt(i));
					v.addElement(((QuestInPlayer) held.elementAt(i)).questSingle.name);
				}
				Vector forTake = quester.getQuestsForTake(Strategist.instance, QuestStrateg.instance);
				if (forTake != null) {
					for (int i = 0; i < forTake.size(); i++) {
						questerEntries.addElement(forTake.elementAt(i));
						// Held quests come first with plain names; quests that can be taken follow
						// with a leading "!".
						v.addElement("!" + ((QuestSingleState) forTake.elementAt(i)).questSingleCache.name);
					}
				}
			}
			break;
		}
		case 199:
		case 200: {
			QuestInPlayer compassed = QuestStrateg.instance.getCompassedQuest();
			for (int i = 0; i < QuestStrateg.instance.quests.size(); i++) {
				QuestInPlayer quest = (QuestInPlayer) QuestStrateg.instance.quests.elementAt(i);
				// The compassed quest is prefixed with the checked-box glyph.
				v.addElement((quest == compassed ? "\u0292\u0293" : "") + quest.questSingle.name);
			}
			break;
		}
		case 215:
			v = listCurDir();
			break;
		case 235:
			// The rows come from the base list; addSkip(1) hides the refuse row when there is no
			// selected quest or it cannot be refused.
			v = super.onGenerateItemsAndSkipsEvent(menuId);
			if (selectedQuest == null || !selectedQuest.questSingle.refusable)
				addSkip(1);
			break;
		default:
			v = super.onGenerateItemsAndSkipsEvent(menuId);
		}
		return v;
	}

	protected void onGenerateHintEvent(int menuId, int itemIndex) {
		switch (menuId) {
		case 19:
			// The check covers a hint list shorter than the list of rows.
			if (MenuSupport.instance.helpHintsList != null && itemIndex < MenuSupport.instance.helpHintsList.length)
				showTopHintText(MenuSupport.instance.helpHintsList[itemIndex]);
			break;
		case 190:
			// Same layout as the rows: 0 is the heading, a row past the goods is the buy-back
			// entry, and any other row shows goods row minus one.
			if (itemIndex == 0)
				showTopHintText("Выбери товар");
			else if (itemIndex > MenuSupport.instance.itemsSellerItems.length)
				showTopHintText("Sold Items");
			else
				MenuSupport.instance.itemsSellerItems[itemIndex - 1].showInMenu(this, false, getItemSellerExtendedDescription(MenuSupport.instance.itemsSellerItems[itemIndex - 1]));
			break;
		case 191:
			MenuSupport.instance.itemsSellerSoldItems[itemIndex].showInMenu(this, false, getItemSellerExtendedDescription(MenuSupport.instance.itemsSellerSoldItems[itemIndex]));
			break;
		case 196: {
			QuestsOnMap quester = getActiveQuester();
			if (quester != null)
				showTopHintText(quester.startText.length() > 0 ? quester.startText : quester.clientHeaderLabel);
			break;
		}
		case 199:
		case 200:
			if (itemIndex < QuestStrateg.instance.quests.size())
				showTopHintText(getQuestDescription((QuestInPlayer) QuestStrateg.instance.quests.elementAt(itemIndex)));
			break;
		case 215:
			showTopHintText(getCurDir().getPath());
			break;
		case 235:
			if (selectedQuest != null)
				showTopHintText(getQuestDescription(selectedQuest));
			break;
		default:
			super.onGenerateHintEvent(menuId, itemIndex);
		}
	}

	protected void onListClickEvent(int menuId, int itemIndex) throws Exception {
		switch (menuId) {
		case 19:
			// Row i of help opens help text i in an OK card that returns to 19.
			showOKMenuWithBackMenu(19, MenuSupport.instance.helpTexts[itemIndex]);
			break;
		case 52:
			viewPhoto(itemIndex);
			break;
		case 67:
			selectedPhotoInd = itemIndex;
			// The hero's own photos get the action menu 69; another hero's photo opens at once.
			if (MenuSupport.instance.tempStartegId == Strategist.instance.id)
				showListMenu(69);
			else
				viewPhoto(itemIndex);
			break;
		case 69:
			switch (itemIndex) {
			case 0:
				// Action rows of 69 are 0 view, 1 rename and 2 delete, all working on
				// selectedPhotoInd.
				viewPhoto(selectedPhotoInd);
				break;
			case 1:
				showTextEnter(MENU_PHOTO_RENAME, "Новое название фото", photoNames[selectedPhotoInd]);
				break;
			case 2:
				showYesNoMenu(MENU_PHOTO_DELETE, "Удалить фото " + photoNames[selectedPhotoInd] + "?");
				break;
			}
			break;
		case 60: {
			// chat moderation: silence otherPlayerIdCurrent for 5, 10, 60 or 180 minutes
			int[] minutes = {5, 10, 60, 180};
			Com.PrBarTh.Set(true);
			NetRequest request = new NetRequest();
			try {
				request.writeHeader(4580000);
				request.dos.writeInt(MenuSupport.instance.otherPlayerIdCurrent);
				request.dos.writeInt(minutes[itemIndex]);
				Com.sendRequest(request);
				GameCommons.instance.showFloatText(request.dis.readInt() == 4580001 ? "Success" : "Провал!");
			} catch (Exception e) {
				e.printStackTrace();
			}
			Com.PrBarTh.Stop();
			showListMenu(59);
			break;
		}
		case 61:
			// rows match StringResources.FONTS_NAMES_IN_OPTIONS: small 8, medium 0, large 16
			Com.changeFontSize(itemIndex == 0 ? 8 : itemIndex == 1 ? 0 : 16);
			showListMenu(71);
			break;
		case 206:
			// rows "always, when stopped, never" = guiMode 2, 1, 0
			sendOption(3, Strategist.GUI_MODE_VISIBLE - itemIndex);
			break;
		case 236:
			// rows "always, text only, signs only, never" = compassMode 3, 1, 2, 0
			sendOption(4, itemIndex == 0 ? 3 : itemIndex == 1 ? 1 : itemIndex == 2 ? 2 : 0);
			break;
		case 209:
			// The row index is sent as it is, in the order of CHAT_MODES_IN_OPTIONS.
			sendOption(6, itemIndex);
			break;
		case 190:
			// Row 0, the heading, does nothing; a row past the goods opens the buy-back list.
			if (itemIndex > MenuSupport.instance.itemsSellerItems.length) {
				showListMenu(191);
			} else if (itemIndex > 0) {
				itemsSellerBuyItemInd = itemIndex - 1;
				onSelectItemSellerBuyItem(itemsSellerBuyItemInd);
			}
			break;
		case 191:
			itemsSellerReBuyItemInd = itemIndex;
			onSelectItemSellerRebuyItem(itemIndex);
			break;
		case 196: {
			// The type of the stored entry decides between a held quest and one that can be taken.
			Object entry = questerEntries.elementAt(itemIndex);
			if (entry instanceof QuestInPlayer)
				onSelectQuestInPlayer((QuestInPlayer) entry, false);
			else
				onSelectQuestCanTake((QuestSingleState) entry);
			break;
		}
		case 199:
		case 200:
			selectedQuest = (QuestInPlayer) QuestStrateg.instance.quests.elementAt(itemIndex);
			// The source menu id goes with menu 235 as its parameter.
			showListMenu(235, new Integer(menuId));
			break;
		case 215:
			onFileSelected(itemIndex);
			break;
		case 235:
			if (itemIndex == 0) {
				// Row 0 makes the selected quest the compassed one; the other row asks to refuse
				// it.
				QuestStrateg.instance.changeCompassedQuest(selectedQuest);
				closeMenu();
			} else {
				showYesNoMenu(MENU_QUEST_REFUSE, "Отказаться от квеста " + selectedQuest.questSingle.name + "?");
			}
			break;
		case 226:
			if (itemIndex == 0)
				FrameWork.getInstance().openRate();
			GameEffects.instance.stopSkullsFall();
			closeMenu();
			break;
		case 227:
			// Sharing is skipped when the configured URL is empty.
			if (itemIndex == 0 && GamePlayConstants.c_share_vk_image_url.length() > 0) {
				try {
					Com.midlet.platformRequest(GamePlayConstants.c_share_vk_image_url);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			GameEffects.instance.stopSkullsFall();
			closeMenu();
			break;
		}
	}

	protected void onNumberEnterEvent(int menuId, int value) {
		switch (menuId) {
		case MENU_SELLER_BUY_COUNT:
			// The chosen count goes through the same money checks as a single buy.
			itemsSellerBuyCount = value;
			confirmBuyItem(MenuSupport.instance.itemsSellerItems[itemsSellerBuyItemInd]);
			break;
		}
	}

	protected void onNumberCancelEvent(int menuId) {
		switch (menuId) {
		case MENU_SELLER_BUY_COUNT:
			// Cancelling the count returns to the goods list without buying.
			showListMenu(190);
			break;
		}
	}

	/** Must not throw checked exceptions: modern.OtherMenuList calls it without handling them. */
	protected void onYesNoEnterEvent(int menuId, boolean res) {
		switch (menuId) {
		// Whatever the answer, the member list 51 reopens in request mode.
		case 53:
			// accept the applicant otherPlayerIdCurrent (4402000), back to the request list
			if (res) {
				Com.PrBarTh.Set(true);
				if (Com.ProcessClanActions(108))
					GameCommons.instance.showFloatText("Success");
			}
			MenuSupport.instance.isMembersForClanRequest = true;
			showListMenu(51);
			break;
		case 165:
			// Yes leaves the watched battle; either answer closes the dialog.
			if (res)
				BattleManager.exitFromCurrentWatchedBattle();
			closeMenu();
			break;
		case 166: {
			// answer to a squad invite: 7910000 with the answer
			Com.PrBarTh.Set(true);
			NetRequest request = new NetRequest();
			try {
				request.writeHeader(7910000);
				// The answer is sent either way; a failure is shown only when the invite was
				// accepted.
				request.dos.writeBoolean(res);
				Com.sendRequest(request);
				int pack = request.dis.readInt();
				if (pack == 7910001)
					IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
				else if (res)
					GameCommons.instance.showFloatText("Fail");
			} catch (Exception e) {
				e.printStackTrace();
			}
			Com.PrBarTh.Stop();
			closeMenu();
			break;
		}
		case 169:
			// Yes quits the app; no returns to menu 1.
			if (res)
				Com.midlet.quit();
			else
				MenuManager.instance.showMenu(1);
			break;
		case 204:
		case 249:
			if (res) {
				BattleMember member = BattleManager.getCurrentBattlePlayerMember();
				// Without a player member in the current battle, nothing is sent.
				if (member != null)
					BattleManager.addOrder(new BattleOrder(member.hisAvatarUnitInd, -1, 0, 0, menuId == 249 ? ORDER_STEP_BACK : ORDER_SURRENDER, 0, 0));
			}
			closeMenu();
			break;
		case MENU_CHOOSE_HERO:
			closeMenu();
			// Yes continues with the device account's hero; no auto-logs in with the saved one.
			if (res)
				Com.startMIDletContinueWithCurrentNativeAuthData();
			else
				Com.startMIDletContinueWithAutoLogin(true);
			break;
		case MENU_PHOTO_DELETE:
			if (res)
				changePhoto(null);
			else
				showListMenu(69);
			break;
		case MENU_QUEST_REFUSE:
			if (res) {
				// selectedQuest is cleared after the request, so menu 235 then hides its refuse
				// row.
				refuseQuest(selectedQuest);
				selectedQuest = null;
			}
			// asked from the quester list (196) or from quest actions (235, own quests 200)
			showListMenu(getJointIds()[0] == 196 ? 196 : 200);
			break;
		case MENU_QUEST_TAKE:
			if (res)
				takeQuest(selectedQuestForTake);
			else
				showListMenu(196);
			break;
		case MENU_SELLER_BUY:
			if (res)
				buyItem();
			else
				showListMenu(190);
			break;
		case MENU_SELLER_REBUY:
			if (res)
				rebuyItem();
			else
				showListMenu(191);
			break;
		}
	}

	protected void onOKMenuEvent(int menuId) {
		switch (menuId) {
		case 24:
		case 25:
			// battle result read: apply it to the world (1600000)
			closeMenu();
			// Closing comes first, then the battle result is applied.
			BattleTh.appleBattleRes(false);
			break;
		case 172:
			// fatal error: leave through the cover (it offers the download after an outdated client)
			MenuManager.instance.unlockMenu();
			closeMenu();
			if (Com.BlackTh != null)
				Com.BlackTh.setLockReplace(false);
			Com.CoverTh.Set(2);
			break;
		default:
			// 175 server message, 185 quest reward
			closeMenu();
		}
	}

	protected void onTextEnterEvent(int menuId, boolean entered, String text) throws Exception {
		switch (menuId) {
		case MENU_ENTER_NAME:
			// The name is trimmed, but the password is not, so a space still reaches the
			// registration check.
			if (entered)
				onNameEntered(text.trim());
			else
				MenuManager.instance.showMenu(1);
			break;
		case MENU_ENTER_PASSWORD:
			if (entered)
				onPasswordEntered(text);
			else
				startSelectNameMenu();
			break;
		case 49:
			if (entered)
				createClan(text.trim());
			else
				MenuManager.instance.showMenu(48);
			break;
		case 177:
			// contact e-mail refused at registration: try again with the new one
			if (entered) {
				// The new contact is trimmed and stored, then registration runs again with the
				// stored password mode.
				Com.newg_contact = text.trim();
				register(registrationAutogenPassword);
			} else {
				MenuManager.instance.showMenu(1);
			}
			break;
		case 210:
			if (entered)
				bindEmail(text.trim());
			else
				MenuManager.instance.showMenu(1);
			break;
		case MENU_PHOTO_RENAME:
			// An empty rename returns to the photo actions without a request.
			if (entered && text.length() > 0)
				changePhoto(text);
			else
				showListMenu(69);
			break;
		}
	}

	/** 4480000 with the clan name (ProcessClanActions(105) sends the same code without it). */
	private void createClan(String name) {
		// An empty clan name reopens the entry instead of sending a request.
		if (name.length() == 0) {
			showFloatMessage("Напишите имя клана");
			showTextEnter(49, "Напишите имя клана", "");
			return;
		}
		Com.PrBarTh.Set(true);
		NetRequest request = new NetRequest();
		try {
			request.writeHeader(4480000);
			request.dos.writeUTF(name);
			Com.sendRequest(request);
			int pack = request.dis.readInt();
			if (pack == 4480001) {
				IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
				GameCommons.instance.showFloatText("Success");
			} else if (pack == 4480002) {
				GameCommons.instance.showFloatText("Имя клана занято");
			} else {
				GameCommons.instance.showFloatText("Провал!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Com.PrBarTh.Stop();
		MenuManager.instance.showMenu(48);
	}
}
