package game.menu;

import core.MystFont;
import core.delegates.FunctorInt;

import game.commons.Com;
import game.commons.GameCommons;
import game.menu.ListTypes.FirstMenuList;
import game.menu.ListTypes.MarketMenuList;
import game.menu.ListTypes.PartyMemberActionList;
import game.menu.ListTypes.PartyMembersMenuList;
import game.menu.ListTypes.SkillsMenuList;
import game.menu.ListTypes.StrategMenuList;
import game.menu.ListTypes.TradeMenuList;
import game.menu.ListTypes.TrustMenuList;
import game.quests.QuestSingleIdSmall;
import game.quests.QuestStrateg;

/**
 * Singleton that owns every menu list, routes menu ids to them, and gates item selection while a
 * tutorial menu sequence is active.
 */
public final class MenuManager extends GUIHandlerEvents {

	/**
	 * Null until create() runs, so every static use through instance must come after it.
	 */
	public static MenuManager instance;

	/** Create the menus singleton instances */
	public static void create() {
		// Setup
		MenuGameCustom.setupStyles();

		// Create instance
		instance = new MenuManager();
	}

	// ---------------------------------------------------------------
	private final static MenuList[] _menuLists = {
		// menus
		MenuGameCustom.createRegMenuListForMainMenu(), // 0 
		MenuGameCustom.instantiateMainMenuList(71, 0, "Help|Информация|Подпись|Sounds|Music|Шрифт чата|Расширенный интерфейс|Компас|Поток чата|Миникарта|Отказ от сделок|Отказ от нападений|Decline Squad Invites|Авто-починка|Авто-вход|Сменить пароль|Leave the game|Quit"), // 1
		MenuGameCustom.createRegMenuListForWorldMenu(), // 2
		new FirstMenuList(1, -1, "New Game|Continue|Password Recovery|Quit"), // 3
		MenuGameCustom.instantiateChatMenuList(58, 0, "Общий чат|Чат клана|Чат отряда|Приват|Друзья|Игнор"), // 4
		MenuGameCustom.instantiateChatMenuList(59, 58, ""), // 5	
		MenuGameCustom.instantiateChatMenuList(90, 58, ""), // 6
		MenuGameCustom.instantiateChatMenuList(216, 58, ""), // 7
		MenuGameCustom.instantiateChatMenuList(218, 216, ""), // 8
		MenuGameCustom.instantiateChatMenuList(217, 216, ""), // 9
		MenuGameCustom.instantiateChatMenuList(91, 90, ""), // 10	
		MenuGameCustom.instantiateAvatarMenuList(2, 1, new String[0]), // 11
		MenuGameCustom.createRegMenuListForServicesMenu(), // 12
		MenuGameCustom.instantiateServicesMenuList(92, 37, ""), // 13
		new StrategMenuList(4, 0, "Качества|Умения|Квесты|Фотографии"), // 14
		MenuGameCustom.instantiateServicesMenuList(82, 37, "\u033e\u033fМужской|\u033c\u033dЖенский"), // 15
		MenuGameCustom.instantiateServicesMenuList(228, 37, ""), // 16
		MenuGameCustom.instantiateServicesMenuList(230, -2, ""), // 17
		MenuGameCustom.instantiateServicesMenuList(231, -2, ""), // 18
		MenuGameCustom.instantiateNeighborsMenuList(250, 36, ""), // 19
		MenuGameCustom.instantiateNeighborsMenuList(70, 36, ""), // 20
		MenuGameCustom.instantiateNeighborsMenuList(63, 36, "О герое|Hero|Clan Info|Invite to Squad|Напасть|Приват|Торговать|Фотографии"), // 21
		MenuGameCustom.createRegMenuListForClanMenu(), // 22
		MenuGameCustom.instantiateClanMenuList(80, 48, new String[0]), // 23
		MenuGameCustom.instantiateClanMembersMenuList(81, 80, new String[0]), // 24
		MenuGameCustom.instantiateClanMembersMenuList(51, 48, new String[0]), // 25
		MenuGameCustom.instantiateClanMenuList(94, 36, new String[0]), // 26
		MenuGameCustom.instantiateClanMenuList(95, 94, new String[0]), // 27
		MenuGameCustom.createRegMenuListForClanMemberActionsMenu(), // 28
		MenuGameCustom.instantiateClanMemberActionsMenuList(57, 55, ""), // 29
		new PartyMembersMenuList(87, 36, new String[0]), // 30
		new PartyMemberActionList(88, 87, "Expel Player|Give Leadership|Leave the Squad"), // 31
		MenuGameCustom.instantiateBattleListMenuList(64, 36, new String[0]), // 32
		new TrustMenuList(43, 36, new String[0]), // 33
		new SkillsMenuList(7, 4, new String[0]), // 34
		new MarketMenuList(100, 36, "Предложения|Твои товары|События|Поиск"), // 35
		new MarketMenuList(103, 100, "Продажи|Возвраты|Покупки"), // 36
		new MarketMenuList(101, 100, ""), // 37
		new MarketMenuList(102, 100, ""), // 38
		new MarketMenuList(104, 100, ""), // 39
		MenuGameCustom.instantiateItemsMenuList(5, 0, ""), // 40
		MenuGameCustom.instantiateItemsMenuList(10, 5, ""), // 41
		MenuGameCustom.instantiateItemsMenuList(11, 10, "Equip|Unequip|Use|Upgrade|Transform|Open|Открыть до предела|Summon|Train|Give Image|Repair|Выставить на рынок|Sell"), // 42
		MenuGameCustom.instantiateItemsMenuList(207, 11, ""), // 43
		MenuGameCustom.instantiateItemsMenuList(97, 11, "Movement|Притягивание|Отдача|Усиление от союзников|Заморозка|Damage|Дистанция|Health"), // 44
		MenuGameCustom.instantiateOtherMenuList(19, 71, ""), // 45
		MenuGameCustom.instantiateOtherMenuList(60, 59, "5 минут|10 минут|1 час|3 часа"), // 46
		MenuGameCustom.instantiateOtherMenuList(61, 71, "Малый|Средний|Большой"), // 47
		MenuGameCustom.instantiateOtherMenuList(206, 71, "Всегда|При остановке|Никогда"), // 48
		MenuGameCustom.instantiateOtherMenuList(209, 71, "Все|Приваты и Отряд|Клан и Отряд|Ничего"), // 49
		MenuGameCustom.instantiateOtherMenuList(236, 71, "Всегда|Только текст|Только значки|Никогда"), // 50
		MenuGameCustom.instantiateOtherMenuList(66, 37, ""), // 51
		MenuGameCustom.instantiateOtherMenuList(67, 4, ""), // 52
		MenuGameCustom.instantiateOtherMenuList(52, 63, ""), // 53
		MenuGameCustom.instantiateOtherMenuList(68, 67, ""), // 54
		MenuGameCustom.instantiateOtherMenuList(215, 48, ""), // 55
		MenuGameCustom.instantiateOtherMenuList(69, 67, "Посмотреть|Переименовать|Удалить"), // 56
		MenuGameCustom.instantiateOtherMenuList(190, -2, ""), // 57
		MenuGameCustom.instantiateOtherMenuList(191, 190, ""), // 58
		MenuGameCustom.instantiateOtherMenuList(196, -2, ""), // 59
		MenuGameCustom.instantiateOtherMenuList(199, -2, ""), // 60
		MenuGameCustom.instantiateOtherMenuList(200, 4, ""), // 61
		MenuGameCustom.instantiateOtherMenuList(235, -2, "Следить|Отказаться"), // 62
		MenuGameCustom.instantiateOtherMenuList(226, -2, "Оценить|Позже"), // 63
		MenuGameCustom.instantiateOtherMenuList(227, -2, "Share|Ok"), // 64
		TradeMenuList.instance, // 65
	};

	// ---------------------------------------------------------------
	/** UI Anim Window Handler */
	public GUIHandler guiHandler = new GUIHandler();

	/** Current different type menu */
	private MenuList curMenuList = null;
	
	/** Menu dive depth tracking */
	private int menuDiveDepth = 0;
	
	/** Active tutorial game menu sequence quest */
	private QuestSingleIdSmall activeTutorialGameMenuSequenceQuestId = null;

	/** Setup menu manager for new game */
	public void init(MystFont menuFont, MystFont menuFontDigit, boolean animateWindow, int lineSpacing, FunctorInt softHeightFunctor, int textSpacing, int w, int h, int screenDensity) {
		// Init guiHandler
		this.guiHandler.init(menuFont, menuFontDigit, animateWindow, lineSpacing, softHeightFunctor, textSpacing, w, h, screenDensity, this);
	}

	/** Dinamic resolution support */
	public void onProvideResolution(int w, int h, int density, boolean justPaint) {
		this.guiHandler.onProvideResolution(w, h, density, justPaint);
	}
	
	/*
	 * GUIHandlerEvents
	 */
	@Override
	public void onMenuContentChanged() {
		// Floating text is placed relative to the menu layout, so it is repositioned whenever menu
		// content changes.
		GameCommons.instance.repositionateFloatText();
	}
	
	/** Explicit menu start event (used to start the tutorial game menu sequence) */
	private void onWillStartShowMenu() { // Initialize tutorial game menu sequence processing
		this.menuDiveDepth = 0;
		this.activeTutorialGameMenuSequenceQuestId = null;
		// Only called from setCurMenuList after curMenuList is assigned, so it is non-null here. A
		// tutorial sequence is picked up only when the first menu shown is id 0; opening any other
		// menu first leaves it inactive.
		if(this.getCurMenuList().curMenuId == 0) { // With called root menu
			this.activeTutorialGameMenuSequenceQuestId = QuestStrateg.instance.getActiveTutorialGameMenuSequenceQuest();
		}
	}

	@Override
	public void onStartShowMenus() {
		// The game thread may not exist yet, for example at the first menu, so player controls are
		// disabled only when it does.
		if (Com.GameTh != null) {
			Com.GameTh.playerControllDisableAll();
		}
	}

	@Override
	public void onEndShowMenus() {
        GameCommons.instance.isFromGameMenu = false;
		// Clearing the depth here means the next show starts counting from zero even if
		// onWillStartShowMenu is skipped.
		this.menuDiveDepth = 0; // just in case
	}

	/** Request menu with specified id */
	public void showMenu(int menuId) {
		// A null override keeps the list's own back-menu behaviour.
		this.showMenu(menuId, null);
	}

	/** Request menu with specified id */
	public void showMenu(int menuId, Integer backMenuIdOverride) {
		// getMenuListById returns null for an id no list joins, so an unknown id throws
		// NullPointerException here.
		MenuList menuList = this.getMenuListById(menuId);
		menuList.showListMenuInner(menuId, backMenuIdOverride, false);
	}

	/** Is any scene menu (and it elements) visible */
	public boolean isMenuVisible() {
		return this.guiHandler.isActive();
	}

	/** Text enter system call */
	public void textEnterSystem(String title, String startString, int menuId, int recursiveItemIndex, int maxStringLength) {
		// The menu id and item index come back unchanged through textEnterResult, so the result
		// reaches the list that asked for it.
		Com.textWrite.activate(0, title, startString, menuId, recursiveItemIndex, false, maxStringLength);
	}

	/** Notification system text callback */
	public void textEnterResult(int menuId, int recursiveItemIndex, boolean isEntered, String enteredText) {
		// Any exception, including the NullPointerException from an unknown menu id, is only
		// printed. The current list then still gets a close event for its current id, even if
		// another list handled the text.
		try {
			this.getMenuListById(menuId).onTextEnterEvent(recursiveItemIndex, isEntered, enteredText);
			if (this.curMenuList != null) {
				this.curMenuList.onCloseMenuEvent(this.curMenuList.curMenuId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Return the list menu with specified id */
	public MenuList getMenuListById(int menuId) {
		// Linear scan in array order. If two lists share an id, the earlier one wins. Returns null
		// when no list joins the id.
		for (int i = 0; i < _menuLists.length; i++) {
			int[] jointIds = _menuLists[i].getJointIds();
			for (int j = 0; j < jointIds.length; j++) {
				if (jointIds[j] == menuId) {
					return _menuLists[i];
				}
			}
		}
		return null;
	}

	/** Stop menu presentation */
	public void closeMenu() {
		this.guiHandler.hideAllWindows();
	}
	
	/** ansure menu content shown */
	public void lockMenu() {
		this.guiHandler.setLockReplace(true);
	}
	public void unlockMenu() {
		this.guiHandler.setLockReplace(false);
	}

	/** Activate menu element by index */
	public void activateListEl(int ind) throws Exception {
		// Does nothing when no list is current. Exceptions from activateEl reach the caller.
		if (this.curMenuList != null) {
			this.curMenuList.activateEl(ind);
		}
	}

	/** Set the current menu list
	 * @param curMenuList currently showing (or preparing to be shown) menu list.
	 * @param withCurMenuId menu id to set on the menu list */
	void setCurMenuList(MenuList curMenuList, int withCurMenuId) {
		// Set current processing menu
		curMenuList.curMenuId = withCurMenuId; // restore proper menu id for this particular instance of menulist object
		// One MenuList object serves several joint ids, so its curMenuId must be set on every show
		// before it becomes current.
		this.curMenuList = curMenuList;
		// Initialize tutorial game menu sequence processing if the menu is shown from the start
		if (!this.isMenuVisible()) {
			// Visibility is tested before the new list appears. Only the first list of a show
			// session resets the tutorial state, and nested lists keep it.
			this.onWillStartShowMenu();
		}
		// Depth is 1 for the first list and 2 for a list opened from it. Nothing here decrements
		// it, so going back also increments it.
		this.menuDiveDepth++; // incremented after onWillStartShowMenu() resets it
	}

	/**
	 * Null until the first setCurMenuList call.
	 */
	public MenuList getCurMenuList() {
		return this.curMenuList;
	}
	
	/** Analyze on user try to activate a menu item: return selection allowed state */
	boolean analyzeCurMenuListItemSelectionAllownes(int keySelectedItemIndex) {
		// With no tutorial the highlight is -3, which fails the test below, so every selection is
		// allowed.
		boolean res = true;
		// Check, do we precisely pointed?
		int outTrueHighlightIndex = this.getCurMenuListHighlightIndex();
		// -2 (category) is compared as -1. Example: tutorial index 2, key 1 gives false; key 2
		// fires the activation handler and gives true.
		if(outTrueHighlightIndex >= -2) { // Authentical -2 is used for categories
			// Cat/sel correction for processor
			if(outTrueHighlightIndex == -2) { outTrueHighlightIndex = -1; }
			// With correction on category
			if(outTrueHighlightIndex == keySelectedItemIndex) { this.onCurMenuListActivateHighlightedIndex(); }
			// Lock allow
			res = (outTrueHighlightIndex == keySelectedItemIndex);
		}
		// Return selection allow state
		return res;
	}
	
	/** Analyze the highlight index of the current menu list: return the possibly corrected value */
	int analyzeCurMenuListHighlightIndex(int maxAvailableIndex, boolean[] avails) {
		// From active tutorial OR Not available
		int outTrueHighlightIndex = -2;
		// Without a tutorial the result stays -2. With one, a -2 from the quest, an index above
		// maxAvailableIndex, or an index in avails marked unavailable ends the tutorial as failed
		// and returns -1. Example: max 4 and index 5 give -1; index -5 becomes -2.
		if(this.activeTutorialGameMenuSequenceQuestId != null) {
			// Make outgoing correction
			outTrueHighlightIndex = QuestStrateg.instance.getTutorialGameMenuSequenceIndexForDiveDepth(this.activeTutorialGameMenuSequenceQuestId, this.menuDiveDepth);
			// If NOT in range OR avail
			if(outTrueHighlightIndex == -2 || outTrueHighlightIndex > maxAvailableIndex || 
			 (avails != null &&	(
				outTrueHighlightIndex >= 0 &&
				outTrueHighlightIndex < avails.length &&
				!avails[outTrueHighlightIndex] ) ) ) {
				// Let to handle
				this.onCurMenuListOutOfRangeHighlightedIndex();
				// Not anywhere
				outTrueHighlightIndex = -1;
			} else {
				// Interpret outer tutor cat state as internal category state
				if(outTrueHighlightIndex <= -2) { outTrueHighlightIndex = -2; }
			}
		}
		return outTrueHighlightIndex;
	}
	
	/** Returns the current item supposed to be highlighted in the menu list */
	private int getCurMenuListHighlightIndex() { 
		// -3 marks that no tutorial is active, so analyzeCurMenuListItemSelectionAllownes skips
		// its checks.
		return this.activeTutorialGameMenuSequenceQuestId != null ? QuestStrateg.instance.getTutorialGameMenuSequenceIndexForDiveDepth(this.activeTutorialGameMenuSequenceQuestId, this.menuDiveDepth) : -3;
	}
	
	/** Event handler -- current menu list item activation */
	private void onCurMenuListActivateHighlightedIndex() {
		// Success is recorded only at the last depth. Matching selections at earlier depths are
		// just allowed.
		if(this.activeTutorialGameMenuSequenceQuestId != null && QuestStrateg.instance.isTutorialGameMenuSequenceLastDepth(this.activeTutorialGameMenuSequenceQuestId, this.menuDiveDepth)) {
			QuestStrateg.instance.finishTutorialGameMenuSequence(this.activeTutorialGameMenuSequenceQuestId, true);
		}
	}
	/** Event handler -- unwanted menu list item activation */
	private void onCurMenuListOutOfRangeHighlightedIndex() {
		if(this.activeTutorialGameMenuSequenceQuestId != null) {
			QuestStrateg.instance.finishTutorialGameMenuSequence(this.activeTutorialGameMenuSequenceQuestId, false);
		}
	}
	
}
