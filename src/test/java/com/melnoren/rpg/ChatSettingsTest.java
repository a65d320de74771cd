package com.melnoren.rpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import game.battlepck.calls.BattleCallsHero;
import game.commons.Com;
import game.commons.GameCommons;
import game.commons.SoundManager;
import game.hero.Strategist;
import game.menu.MenuList;
import game.menu.MenuManager;
import game.menu.MenuSupport;
import game.pipeline.ClientState;
import game.quests.QuestStrateg;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The chat menu, the neighbours, LIVE, the settings, the server's prompts and quitting, in the order
 * a user meets them.
 */
@RunWith(GameRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class ChatSettingsTest {

	AppHost host = new AppHost();
	Path admin, log;

	@Test
	public void chatNeighboursLiveSettingsPromptsAndQuit() throws Exception {
		admin = Files.createTempFile("admin", ".txt");
		log = Files.createTempFile("server", ".log");
		System.setProperty("gameserver.admin", admin.toString());
		System.setProperty("gameserver.log", log.toString());
		host.startLoggedIn();

		chatMenuAndCommonChat();
		neighbours();
		live(false);
		settings();
		live(true);
		serverPrompts();
		arena();
		pausedAndResumed();
		quit();
	}

	/** The 0 key: menu 58 with the clan and squad rows as the hero's state has them; the # key below level 2, and from level 2. */
	void chatMenuAndCommonChat() throws Exception {
		host.step("key KEYCODE_0");
		int rows = (Strategist.instance.isInClan ? 1 : 0) + (Strategist.instance.partyState != 2 ? 1 : 0);
		menu((rows > 0 ? 58 : MenuList.MENU_ID_INNER_INFO_OK));
		if (rows > 0) {
			assertEquals(rows, (int) (Integer) field(MenuManager.instance.getCurMenuList(), "curListLengthWithoutSkips"));
		}
		AppHost.shot(decor(), "test_chat_menu");
		back(-1);

		assertEquals(1, Strategist.instance.GP_Level);
		assertTrue(host.pumpUntil(() -> floats() == 0, 15000)); // the notices before have gone
		host.step("key KEYCODE_POUND"); // "Needs level 2"
		assertTrue(host.pumpUntil(() -> floats() == 1, 3000));
		assertFalse(game.chat.Chat.chatWindow.isActive);

		// level 3 as the game gives it: the * key, the shop, the 500 gold pack (5 crystals, 200 experience), Yes (254 -> 1456100)
		host.step("key KEYCODE_STAR");
		for (int i = 0; i < 3 && AppHost.menuId() != 254; i++) { // the list may still slide in when dragged
			host.pump(1500);
			host.step("drag 400 380 400 130 800");
			host.pump(1200);
			host.step("tap 400 221");
			host.pumpUntil(() -> AppHost.menuId() == 254, 4000);
		}
		host.tapMenu(200, 452);
		assertTrue(host.pumpUntil(() -> Strategist.instance.GP_Level == 3 && AppHost.menuId() == 37, 8000));
		for (int i = 0; i < 4 && AppHost.menuId() == 37; i++) {
			host.pump(1000);
			host.step("key KEYCODE_BACK");
		}
		menu(227); // the share menu of an odd level; Ok
		host.tapMenu(400, 371);
		menu(-1);
		// the # key from level 2: the common chat; a said line goes out (4530000, channel 0) and comes back in its flow
		host.pump(1000);
		host.step("key KEYCODE_POUND");
		assertTrue(host.pumpUntil(() -> game.chat.Chat.chatWindow.isActive, 5000));
		assertEquals(game.chat.ChatMessage.TYPE_COMMON, game.chat.Chat.chatWindow.getChannelType());
		assertTrue(host.pumpUntil(() -> button(decor(), "Сказать") != null, 8000));
		host.pump(500);
		EditText edit = (EditText) button(decor(), null);
		edit.requestFocus();
		edit.append("Hello all");
		button(decor(), "Сказать").performClick();
		assertTrue(host.pumpUntil(() -> count(" 4530000 channel=0 text=Hello all to=\\d+ -> 4530001") == 1, 8000));
		assertTrue(host.pumpUntil(() -> game.chat.Chat.instance.createChatFlowText(game.chat.ChatMessage.TYPE_COMMON, false, false, true)
				.contains(Strategist.instance.GP_Name + ">>Hello all"), 5000));
		AppHost.shot(decor(), "test_common_chat");
		button(decor(), "Выйти").performClick();
		assertTrue(host.pumpUntil(() -> !game.chat.Chat.chatWindow.isActive, 5000));
		host.pump(1000);
	}

	/**
	 * The 1 key: the heroes near, with the duel mark of Tora, who calls a hero next to her
	 * (1302); a row opens the card. Far from all: "No one near", and Tora takes her call back (1301).
	 */
	void neighbours() throws Exception {
		host.walkToTile(12, 10);
		assertTrue(host.pumpUntil(() -> BattleCallsHero.instance.containsBattleCall(900003), 5000));
		host.step("key KEYCODE_1");
		menu(70);
		int tora = -1, n = MenuSupport.instance.otherPlayers.length;
		for (int i = 0; i < n; i++) {
			if (MenuSupport.instance.otherPlayers[i].name.equals("Tora")) {
				tora = i;
			}
		}
		assertTrue("Tora is near", tora >= 0);
		AppHost.shot(decor(), "test_neighbours");
		host.tapMenu(400, 371 - 50 * (n - 1 - tora));
		menu(63);
		assertEquals("Tora", MenuSupport.instance.otherPlayerMenuPlayer.name);
		back(36); // back to LIVE (the card's back menu), and out (opened from the game)
		back(-1);
		// Quit's error path: called to a duel, the hero may not leave (1408002): the game goes on
		quitYes();
		assertTrue(host.pumpUntil(() -> ClientState.instance.get() == ClientState.CLIENT_STATE_MAP, 5000));
		host.pump(1000);
		assertFalse(host.activity().isFinishing());
		assertEquals(1, count(" 1408000 .* -> 1408002 "));
		back(71); // the question stays up; No goes back to the settings
		back(0);
		back(-1);

		host.walkToTile(13, 7);
		host.walkToTile(16, 6);
		host.walkToTile(20, 6);
		assertTrue(host.pumpUntil(() -> !BattleCallsHero.instance.containsBattleCall(900003), 5000));
		assertTrue(host.pumpUntil(() -> floats() == 0, 15000)); // the notices before have gone
		host.step("key KEYCODE_1");
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 70 && MenuSupport.instance.otherPlayers.length == 0, 5000));
		assertTrue("No one near", host.pumpUntil(() -> floats() == 1, 3000));
		back(-1);
	}

	/** Rankings, Game News (the first help text), Activity Log: empty, later with the hero's lines. */
	void live(boolean withActivity) throws Exception {
		host.step("tap 400 452");
		host.tapMenu(400, 233);
		menu(36);
		if (!withActivity) {
			host.tapMenu(400, 221);
			menu(255);
			assertEquals("Under construction", title());
			host.tapMenu(400, 452);
			menu(36);
			host.tapMenu(400, 271);
			menu(255);
			assertEquals(MenuSupport.instance.helpTexts[0], title());
			host.tapMenu(400, 452);
			menu(36);
		}
		host.tapMenu(400, 321);
		menu(255);
		AppHost.shot(decor(), withActivity ? "test_activity_log" : "test_no_activity");
		if (withActivity) {
			assertTrue(title(), title().endsWith(" You refuse squad invitations"));
		} else {
			assertEquals("No Activity", title());
		}
		host.tapMenu(400, 452);
		menu(36);
		back(0);
		back(-1);
	}

	/** Help (the second help text); Sounds and Music off, in the settings record; refuse squad invitations. */
	void settings() throws Exception {
		host.step("tap 400 452");
		host.tapMenu(400, 383);
		menu(71);
		host.tapMenu(400, 183);
		menu(MenuList.MENU_ID_INNER_INFO_OK);
		assertEquals(MenuSupport.instance.helpTexts[1], title());
		host.tapMenu(400, 452);
		menu(71);

		host.tapMenu(400, 233);
		assertTrue(host.pumpUntil(() -> !SoundManager.instance.isConfigSoundsEnabled(), 5000));
		host.tapMenu(400, 283);
		assertTrue(host.pumpUntil(() -> !SoundManager.instance.isConfigMusicEnabled(), 5000));
		// the settings record (Com.saveConfigData), read at the next start, ends with the sounds and the music flags
		Path record = host.dataDir().resolve("files").resolve(com.welvoto.framework.FrameWorkSettings.RECORDSTORES_DIR_NAME)
				.resolve(java.net.URLEncoder.encode(Com.getRecordStoreBaseName(false) + "_main_data", "UTF-8")).resolve("1");
		assertTrue(host.pumpUntil(() -> {
			try {
				byte[] saved = Files.readAllBytes(record);
				return saved[saved.length - 2] == 0 && saved[saved.length - 1] == 0;
			} catch (java.io.IOException e) {
				return false;
			}
		}, 5000));

		assertFalse(Strategist.instance.isAutoCancelParty);
		host.tapMenu(400, 333);
		assertTrue(host.pumpUntil(() -> Strategist.instance.isAutoCancelParty, 5000));
		menu(71);
		AppHost.shot(decor(), "test_settings");
		List<String> heroes = Files.readAllLines(new File(System.getProperty("gameserver.heroes")).toPath(), StandardCharsets.UTF_8);
		assertTrue(heroes.get(0), heroes.get(0).startsWith(Strategist.instance.id + "\t" + Strategist.instance.GP_Name + "\t") && heroes.get(0).split("\t")[19].equals("1"));
		back(0);
		back(-1);
	}

	/** The admin's box (1010) held its time; the admin's notice (1002) floats, and a lot sold tells its seller (1001). */
	void serverPrompts() throws Exception {
		Files.write(admin, "box 6000 The bridge is closed until dawn\n".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 175, 8000));
		long shown = System.currentTimeMillis();
		host.step("tap 400 452"); // held: the box stays
		assertEquals(175, AppHost.menuId());
		assertEquals("The bridge is closed until dawn", title());
		AppHost.shot(decor(), "test_admin_box");
		host.pump(Math.max(0, 6500 - (System.currentTimeMillis() - shown)));
		for (int i = 0; i < 5 && AppHost.menuId() == 175; i++) { // the game's clock may lag the wall clock
			host.step("tap 400 452");
			host.pump(700);
		}
		menu(-1);

		assertTrue(host.pumpUntil(() -> floats() == 0, 15000)); // the notices before have gone
		Files.write(admin, "notice Market day in the town square\n".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
		assertTrue(host.pumpUntil(() -> floats() == 1, 8000));

		// event 1001: Menu, HERO, the potions, Выставить на рынок: 1 for 10 gold, its worth (fee 1, 3110400);
		// a stand-in hero buys such a bargain at once: the gold comes, and the notice that it went
		int gold = Strategist.instance.GP_Money;
		host.step("tap 400 452");
		menu(0);
		host.tapMenu(400, 283);
		menu(5);
		host.pump(1000);
		host.step("tap 296 237");
		menu(10);
		host.tapMenu(400, 370);
		menu(11);
		host.pump(700);
		host.tapMenu(400, 321);
		menu(124);
		enter("1");
		menu(123);
		enter("10");
		assertTrue(host.pumpUntil(() -> Strategist.instance.GP_Money == gold + 9 && ClanSquadTest.floated("Ушло в событие"), 8000));
		assertEquals(1, count("market: \\S+ bought " + Strategist.instance.GP_Name + "'s 1x Healing Potion for 10 gold \\(1001\\)"));
		host.pumpUntil(() -> floats() == 1, 10000); // the notices float one after another
		AppHost.shot(decor(), "test_lot_sold");
		menu(10); // the potions left
		back(5);
		back(0);
		back(-1);
	}

	/** Types a number on the number keyboard and taps OK. */
	void enter(String digits) throws Exception {
		host.pump(1200);
		for (char c : digits.toCharArray()) {
			host.step("tap " + (c == '0' ? 678 : 50 + 70 * (c - '1')) + " 366");
		}
		host.step("tap 200 452");
	}

	/** The shown button of that label, or (label null) the shown text field. */
	static View button(View v, String label) {
		if (v.isShown() && (label == null ? v instanceof EditText : v instanceof Button && ((Button) v).getText().toString().equals(label))) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = button(((ViewGroup) v).getChildAt(i), label);
			if (f != null) return f;
		}
		return null;
	}

	/**
	 * From level 3 the elder gives a PvP quest (the first row, 4141000); the portal in the
	 * meadow's south-east leads to the Arena, where the HUD counts "Matching N sec..." while it is unfinished.
	 */
	void arena() throws Exception {
		host.walkToTile(19, 5);
		menu(196);
		host.pump(1000);
		host.tapMenu(400, 183);
		menu(258);
		host.tapMenu(200, 452);
		assertTrue(host.pumpUntil(() -> QuestStrateg.instance.getActiveUnfinishedPvpQuest() != null, 5000));
		assertEquals("q_arena", QuestStrateg.instance.getActiveUnfinishedPvpQuest().questId);
		back(-1);
		for (int[] p : new int[][] { { 18, 7 }, { 19, 9 }, { 20, 11 }, { 20, 13 }, { 22, 15 } }) { // short ways: the map shows 5 rows
			host.walkToTile(p[0], p[1]);
		}
		assertTrue(host.pumpUntil(() -> "arena".equals(Com.currentGameMap.nameId) && Com.currentGameMap.serverIndex == Strategist.instance.curMapInd, 15000));
		assertTrue(Com.currentGameMap.isArena);
		assertTrue(host.pumpUntil(() -> (Boolean) field(field(Com.GameTh, "uiMountPvpTimer"), "present"), 5000));
		host.pump(1500);
		AppHost.shot(decor(), "test_arena_matching");
	}

	/** Paused and resumed: the same game and connection (the 1 key still asks the stand-in). */
	void pausedAndResumed() throws Exception {
		Object socket = Com.socket;
		host.controller.pause().stop();
		host.pump(1000);
		host.controller.restart().resume();
		host.pump(1000);
		assertEquals(ClientState.CLIENT_STATE_MAP, ClientState.instance.get());
		assertTrue(socket == Com.socket);
		host.step("key KEYCODE_1");
		menu(70);
		back(-1);
		assertEquals(1, count("] #\\d+ connected"));
	}

	/** Quit (no duel call now): yes/no 135, 1408000, the cover; a tap finishes the activity; destroyed, it closes the socket. */
	void quit() throws Exception {
		quitYes();
		assertTrue(host.pumpUntil(() -> ClientState.instance.get() == 11 && Com.CoverTh.showing, 5000));
		AppHost.shot(decor(), "test_quit_cover");
		host.pump(500);
		host.step("tap 400 240");
		assertTrue(host.pumpUntil(() -> host.activity().isFinishing(), 5000));
		// Android destroys a finished activity; the process would end with it, the test's JVM is kept
		LastLimitActivity.aliveActivitiesCounter++;
		host.controller.pause().stop().destroy();
		assertTrue(host.pumpUntil(() -> count("] #\\d+ disconnected \\(" + Strategist.instance.GP_Name + "\\)") == 1, 5000));
	}

	/** Menu, ⚙, Quit, Yes. */
	void quitYes() throws Exception {
		host.step("tap 400 452");
		host.tapMenu(400, 383);
		menu(71);
		host.tapMenu(400, 383);
		menu(135);
		host.tapMenu(200, 452);
	}

	/** Back (the right soft button), once the menu has settled. */
	void back(int next) throws Exception {
		host.pump(800);
		host.tapMenu(600, 452);
		menu(next);
	}

	void menu(int id) throws Exception {
		assertTrue("menu " + AppHost.menuId() + ", not " + id, host.pumpUntil(() -> AppHost.menuId() == id, 5000));
	}

	View decor() {
		return host.activity().getWindow().getDecorView();
	}

	String title() {
		return (String) field(MenuManager.instance.getCurMenuList(), "nextTitleText");
	}

	static int floats() {
		return ((java.util.Vector<?>) field(GameCommons.instance, "floatTexts")).size();
	}

	int count(String regex) {
		try {
			return (int) Files.readAllLines(log, StandardCharsets.UTF_8).stream().filter(l -> l.matches(".*" + regex + ".*")).count();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static Object field(Object o, String name) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// a superclass has it
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalArgumentException(name);
	}
}
