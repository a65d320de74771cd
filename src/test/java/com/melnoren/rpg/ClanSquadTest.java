package com.melnoren.rpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import core.MystString;
import core.MystText;
import game.battlepck.BattleManager;
import game.battlepck.client.BattleTh;
import game.chat.Chat;
import game.commons.Com;
import game.commons.FloatText;
import game.commons.GameCommons;
import game.hero.Strategist;
import game.menu.ListTypes.ClanBaseMenuList;
import game.map.Tile;
import game.menu.MenuSupport;
import game.otherheroes.HeroOnMap;
import game.pipeline.ClientState;
import com.welvoto.fow.game1.gamemath.gamepoints.GPHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The clan menu (create, description, insignia, members, requests, ranks, lead, expel, leave, top
 * clans, applying), the squad (invite from the hero card, list, expel, lead, leave, an invitation
 * from a stand-in hero), the clan and squad chat and joining a squad mate's fight, in one run from
 * a hero of level 5 with 120 crystals (the stand-in's gameserver.startLevel and startCrystals).
 */
@RunWith(GameRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class ClanSquadTest {
	private final AppHost host = new AppHost();
	private String heroes;

	@Test
	public void clanSquadAndTheirChats() throws Exception {
		System.setProperty("gameserver.startLevel", "5");
		System.setProperty("gameserver.startCrystals", "120");
		try {
			host.startLoggedIn();
		} finally {
			System.clearProperty("gameserver.startLevel");
			System.clearProperty("gameserver.startCrystals");
		}
		heroes = System.getProperty("gameserver.heroes");
		createClan();
		describeAndInsignia();
		membersAndRequests();
		ranksExpelAndLead();
		leaveTopClansAndApply();
		inviteToSquad();
		squadListExpelLeadLeave();
		invitedBack();
		chats();
		squadMateFights();
		inviteBackRefused();
	}

	/** "Needs level 5", the crystals offer (222), then yes/no 256, the name (49) and 4480000. */
	private void createClan() throws Exception {
		Strategist.instance.GP_Level = 1;
		clanMenu();
		row(0, 2);
		assertTrue(host.pumpUntil(() -> floated("Needs level 5"), 5000));
		Strategist.instance.GP_Level = 5;
		Strategist.instance.GP_Crystals = 10;
		row(0, 2);
		menu(222);
		no();
		menu(48);
		Strategist.instance.GP_Crystals = 120;
		row(0, 2);
		menu(256);
		yes();
		menu(49);
		host.typeOnGameKeyboard("ВОЛКИ");
		assertTrue(host.pumpUntil(() -> ClanBaseMenuList.isInClan && AppHost.menuId() == 48, 10000));
		assertTrue(Strategist.instance.isInClan);
		assertEquals(0, ClanBaseMenuList.clanRank);
		assertEquals(20, Strategist.instance.GP_Crystals);
		assertTrue(heroLine().endsWith("\tВОЛКИ\t0"));
		shot("created");
	}

	/** The description (system text box 183, 4460000); an image from the file list 215 (4461000); Change Conditions does nothing. */
	private void describeAndInsignia() throws Exception {
		row(0, 6);
		press("Отправить", "Охотники на волков");
		assertTrue(logged("4460000 clan=ВОЛКИ text=18 chars -> 4460001"));
		menu(48);
		host.pump(2500); // the clan screen comes back from the text box and settles
		File png = new File(android.os.Environment.getExternalStorageDirectory(), "wolf.png");
		png.getParentFile().mkdirs();
		Files.write(png.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G', 0, 0, 0, 0 });
		row(1, 6);
		menu(215);
		host.pump(2000);
		row(0, 1);
		// the list window may keep the clan screen's size, the one row then in its middle
		if (!logged("4461000 clan=ВОЛКИ file=wolf.png bytes=8 -> 4461001")) host.step("tap 400 277");
		assertTrue(logged("4461000 clan=ВОЛКИ file=wolf.png bytes=8 -> 4461001"));
		menu(48);
		row(2, 6);
		host.pump(1500);
		assertEquals(48, AppHost.menuId());
	}

	/** The members (51, 4440000): the own row says "It is you"; Mira asks to join (4470000), yes/no 53 takes her in. */
	private void membersAndRequests() throws Exception {
		row(3, 6);
		menu(51);
		assertTrue(host.pumpUntil(() -> listed(Strategist.instance.GP_Name) == 0 && MenuSupport.instance.otherPlayers.length == 1, 8000));
		row(0, 1);
		assertTrue(host.pumpUntil(() -> floated("It is you"), 5000));
		back();
		menu(48);
		acceptMira();
	}

	private void acceptMira() throws Exception {
		row(4, 6);
		menu(51);
		assertTrue(host.pumpUntil(() -> listed("Mira") == 0, 8000));
		row(0, MenuSupport.instance.otherPlayers.length);
		menu(53);
		yes();
		assertTrue(logged("4402000 clan=ВОЛКИ id=900002 hero=Mira taken=true -> 4402001"));
		host.pump(1000);
		back(); // from the emptied request list
		menu(48);
	}

	/**
	 * Mira made co-leader and back (menu 55, 4490030, 4490010); expelled (128, 4405000) and
	 * taken in again; given the lead (129, 4490000); then, as co-leader, naming the leader an
	 * elder is refused: "Запрещено".
	 */
	private void ranksExpelAndLead() throws Exception {
		openMember("Mira", 2);
		menu(55);
		row(0, 4);
		assertTrue(logged("4490010 id=900002 rank=10 add=true by=Leader ok=true -> 4490011"));
		menu(55);
		row(0, 4);
		assertTrue(logged("4490010 id=900002 rank=30 add=true by=Leader ok=true -> 4490011"));
		menu(55);
		row(3, 4);
		menu(128);
		yes();
		assertTrue(logged("4405000 id=900002 hero=Mira ok=true -> 4405001"));
		menu(51);
		assertTrue(host.pumpUntil(() -> listed("Mira") < 0, 8000));
		back();
		menu(48);
		acceptMira();
		openMember("Mira", 2);
		menu(55);
		row(2, 4);
		menu(129);
		yes();
		assertTrue(logged("4490000 id=900002 to=Mira ok=true -> 4490001"));
		menu(48);
		assertFalse(ClanBaseMenuList.isClanLeader);
		assertEquals(ClanBaseMenuList.RANK_CO_LEADER, ClanBaseMenuList.clanRank);
		// kept with the heroes: the stand-in started again, where Mira is clanless as the world starts her, reads her back
		String mira = "900002\tMira\tВОЛКИ\t0";
		assertTrue(Files.readAllLines(Paths.get(heroes), StandardCharsets.UTF_8).contains(mira));
		Field clan = Class.forName("gameserver.World$Npc").getDeclaredField("clan");
		clan.setAccessible(true);
		for (Object n : (Object[]) MarketTradeTest.field(Class.forName("gameserver.World"), null, "NPCS"))
			if (MarketTradeTest.field(n.getClass(), n, "name").equals("Mira")) clan.set(n, "");
		((java.util.Map<?, ?>) MarketTradeTest.field(Class.forName("gameserver.Clans"), null, "NPC_RANKS")).remove(900002);
		java.lang.reflect.Method load = Class.forName("gameserver.Clans").getDeclaredMethod("load", String[].class);
		load.setAccessible(true);
		load.invoke(null, (Object) mira.split("\t"));
		openMember("Mira", 2);
		menu(55);
		row(0, 1);
		assertTrue(host.pumpUntil(() -> floated("Запрещено"), 5000));
		assertTrue(logged("4490010 id=900002 rank=20 add=true by=Co-leader ok=false -> 4490012"));
		closeAll();
	}

	/** Leave (116, 4450000); the top clans (80, 6400000); Rangers' page (81, 6500000) and a request (113, 4430000). */
	private void leaveTopClansAndApply() throws Exception {
		clanMenu();
		row(5, 7);
		menu(116);
		yes();
		assertTrue(logged("4450000 clan=ВОЛКИ ok=true -> 4450001"));
		menu(48);
		assertFalse(Strategist.instance.isInClan);
		row(1, 2);
		menu(80);
		shot("top_clans");
		assertTrue(logged("6400000 clans=[Rangers, ВОЛКИ] -> 6400001"));
		row(0, 2); // Rangers, the larger (the heading row is hidden)
		menu(81);
		assertTrue(logged("6500000 clan=Rangers members=2 -> 6500001"));
		row(0, 3);
		menu(113);
		yes();
		assertTrue(logged("4430000 clan=Rangers level=5 crystals=20 sent=true taken=true -> 4430001"));
		menu(81);
		assertTrue(host.pumpUntil(() -> Strategist.instance.isInClan && MenuSupport.instance.otherPlayers.length == 3, 5000));
		assertEquals(10, Strategist.instance.GP_Crystals);
		shot("rangers");
		closeAll();
	}

	/** The hero card's "Invite to Squad" (7900000): Tora takes it; again at once 7900004; later, she being in a squad now, 7900003; Kell takes it. */
	private void inviteToSquad() throws Exception {
		invite("Tora", 7900001, "Success");
		assertTrue(host.pumpUntil(() -> Strategist.instance.partyState == 1 && Strategist.instance.partyInfo.length == 1, 8000));
		invite("Tora", 7900004, "Частые приглашения, попробуйте позже");
		host.pump(3000);
		invite("Tora", 7900003, "Автоотказ\nот приглашения");
		host.walkToTile(7, 10); // to the road by Kell's round
		host.walkToTile(4, 10);
		invite("Kell", 7900001, "Success");
		assertTrue(host.pumpUntil(() -> Strategist.instance.partyInfo.length == 2, 8000));
		shot("squad");
	}

	/** The HUD's squad mount: list 87 (7940000); Kell expelled (146); the lead to Tora (147); leaving (148, own id). */
	private void squadListExpelLeadLeave() throws Exception {
		host.step("tap 765 350");
		menu(87);
		assertTrue(logged("7940000 members=3 -> 7940001"));
		shot("squad_list");
		row(2, 3); // Kell: menu 88, Expel Player, Yes
		menu(88);
		row(0, 3);
		menu(146);
		yes();
		assertTrue(logged("7920000 id=900001 expelled=true -> 7920001"));
		assertTrue(host.pumpUntil(() -> Strategist.instance.partyInfo.length == 1, 8000));
		closeAll();
		shot("squad_of_two");
		host.step("tap 765 350");
		menu(87);
		row(1, 2); // Tora: Change Squad Leader, Yes
		menu(88);
		row(1, 3);
		menu(147);
		yes();
		assertTrue(logged("7930000 id=900003 ok=true -> 7930001"));
		assertTrue(host.pumpUntil(() -> Strategist.instance.partyState == 0, 8000));
		closeAll();
		host.step("tap 765 350");
		menu(87);
		row(1, 2); // Tora: as a member only Leave the Squad shows
		menu(88);
		row(0, 1);
		menu(148);
		yes();
		assertTrue(logged("7920000 id=" + Strategist.instance.id + " leaves=true -> 7920001"));
		assertEquals(2, Strategist.instance.partyState);
	}

	/** Tora, whose squad the hero left, invites him back (hero event 1009, yes/no 166); Yes joins (7910000). */
	private void invitedBack() throws Exception {
		menu(166);
		shot("invited");
		yes();
		assertTrue(logged("7910000 yes=true leader=Tora ok=true -> 7910001"));
		assertTrue(host.pumpUntil(() -> Strategist.instance.partyState == 0 && Strategist.instance.partyInfo.length == 1, 8000));
	}

	/**
	 * The HUD's squad post opens the squad chat (4530000, channel 3): the line comes back in
	 * the flow with Tora's answer; an empty line sends nothing. The clan post: the same with the
	 * Rangers (channel 1), Kell and Tora answering.
	 */
	private void chats() throws Exception {
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == -1, 5000));
		host.pump(1500);
		host.step("tap 35 302");
		press("Сказать", "Идём в лес");
		assertTrue(logged("4530000 channel=3 id=" + Strategist.instance.partyId + " text=Идём в лес to=2 -> 4530001"));
		assertTrue(flow(3), host.pumpUntil(() -> flow(3).contains("Tora>>Heard you, " + Strategist.instance.GP_Name + ". I am in Green Meadow."), 5000));
		assertTrue(flow(3).contains(Strategist.instance.GP_Name + ">>Идём в лес"));
		int sent = count("4530000");
		press("Сказать", "");
		host.pump(1500);
		assertEquals(sent, count("4530000"));
		press("Выйти", "");
		assertTrue(host.pumpUntil(() -> !Chat.chatWindow.isActive, 5000));
		host.pump(1000);
		host.step("tap 35 352");
		press("Сказать", "Привет, Рейнджеры");
		assertTrue(logged("4530000 channel=1 id=0 text=Привет, Рейнджеры to=3 -> 4530001"));
		assertTrue(host.pumpUntil(() -> flow(1).contains("Kell>>Heard you"), 5000));
		shot("clan_chat");
		press("Выйти", "");
		assertTrue(host.pumpUntil(() -> !Chat.chatWindow.isActive, 5000));
	}

	/**
	 * The hero leaves Tora's squad, goes to the forest and, out of Brann's reach, takes him in
	 * (the neighbours, key 1, his card 63); when Brann fights the boar (40 s of every minute), the
	 * hero walks near him and the client joins that fight by itself (1321000), on Brann's side.
	 */
	private void squadMateFights() throws Exception {
		host.step("tap 765 350");
		menu(87);
		row(1, 2);
		menu(88);
		row(0, 1);
		menu(148);
		yes();
		menu(36); // the code shows LIVE after the answer
		assertEquals(2, Strategist.instance.partyState);
		closeAll();
		// to the road, above Kell's round (a tap by him opens his card), past Tora (not next to him: no
		// duel call), to the portal
		java.util.function.BooleanSupplier forest = () -> "forest".equals(Com.currentGameMap.nameId) && Com.currentGameMap.serverIndex == Strategist.instance.curMapInd;
		int t = Tile.size.widthGp;
		for (int[] p : new int[][] { { 4, 10 }, { 8, 9 }, { 11, 8 }, { 14, 8 }, { 17, 10 }, { 19, 12 }, { 21, 13 } })
			for (int i = 0; i < 6 && !forest.getAsBoolean(); i++) { // in steps the screen shows
				int x = Strategist.instance.cx / t, y = Strategist.instance.cy / t;
				if (Math.abs(p[0] - x) <= (p[0] == 21 ? 0 : 1) && Math.abs(p[1] - y) <= (p[0] == 21 ? 0 : 1)) break;
				closeAll();
				host.walkToTile(x + Math.max(-4, Math.min(4, p[0] - x)), y + Math.max(-2, Math.min(2, p[1] - y)));
			}
		assertTrue(host.pumpUntil(forest, 15000));
		host.walkToTile(7, 11); // 6 tiles from Brann (1,12), more than c_party_fight_tiles (5)
		host.step("key KEYCODE_1"); // the neighbours (70): Brann is one
		menu(70);
		assertTrue(host.pumpUntil(() -> MenuSupport.instance.otherPlayers != null && listed("Brann") >= 0, 8000));
		row(listed("Brann"), MenuSupport.instance.otherPlayers.length);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 63 && "Brann".equals(MenuSupport.instance.otherPlayerMenuPlayer.name), 8000));
		row(1, 2); // Invite to Squad (Brann has no clan: no Clan Info row)
		assertTrue(logged("hero=Brann reply=7900001 -> 7900001"));
		assertTrue(host.pumpUntil(() -> Strategist.instance.partyState == 1 && Strategist.instance.partyInfo.length == 1, 8000));
		closeAll();
		if (BattleManager.getCurrentBattle() == null) { // (unless his fight started before the hero got so far)
			HeroOnMap[] seen = new HeroOnMap[1];
			assertTrue(host.pumpUntil(() -> (seen[0] = hero("Brann")) != null && seen[0].swords == HeroOnMap.SWORDS_STATE_OPEN
					&& seen[0].partyId == Strategist.instance.partyId, 70000));
			shot("mate_squad"); // Brann in the HUD's squad, off screen to the left
			host.walkToTile(4, 12);
		}
		assertTrue(host.pumpUntil(() -> BattleManager.getCurrentBattle() != null && BattleTh.realBattle && BattleTh.workBattle, 20000));
		assertTrue(logged("1321000 with=Brann fighting=true squad=true"));
		assertEquals(3, BattleManager.getCurrentBattleUnits().length);
		assertEquals("Brann", BattleManager.getCurrentBattle().getUnit(2).Name);
		assertEquals(BattleManager.getCurrentBattle().getUnit(0).side, BattleManager.getCurrentBattle().getUnit(2).side);
		host.pump(1500);
		shot("mate_battle");
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 24 || AppHost.menuId() == 25, 60000));
		host.tapMenu(400, 452);
		assertTrue(host.pumpUntil(() -> ClientState.instance.get() == ClientState.CLIENT_STATE_MAP && AppHost.menuId() == -1, 10000));
	}

	/** Decline Squad Invites on (Menu, settings 71): Brann, given the lead of the squad, does not invite the hero back when he leaves it. */
	private void inviteBackRefused() throws Exception {
		host.step("tap 400 452");
		menu(0);
		row(4, 5);
		menu(71);
		host.tapMenu(400, 333);
		assertTrue(host.pumpUntil(() -> Strategist.instance.isAutoCancelParty, 5000));
		closeAll();
		invite("Mira", 7900001, "Success"); // a third in the squad (after the fight the HUD shows none until it changes)
		host.step("tap 765 350");
		menu(87);
		row(1, 3); // Brann: Change Squad Leader, Yes
		menu(88);
		row(1, 3);
		menu(147);
		yes();
		assertTrue(host.pumpUntil(() -> Strategist.instance.partyState == 0, 8000));
		closeAll();
		host.pump(1500);
		host.step("tap 765 350");
		menu(87);
		row(1, 3); // Brann: Leave the Squad
		menu(88);
		row(0, 1);
		menu(148);
		yes();
		assertTrue(logged(" leaves=true refused=by option -> 7920001"));
		assertFalse(host.pumpUntil(() -> AppHost.menuId() == 166, 3000));
	}

	/** Opens the card of a hero on the map (a tap on him; Kell walks, so it may take a few) and taps "Invite to Squad". */
	private void invite(String name, int reply, String says) throws Exception {
		for (int i = 0; i < 6 && !(AppHost.menuId() == 63 && name.equals(MenuSupport.instance.otherPlayerMenuPlayer.name)); i++) {
			closeAll();
			core.Camera c = Com.cameraWorld;
			int t = Tile.size.widthGp;
			// on screen, clear of the HUD (the window is 800 px wide, the map shows above the bottom bar)
			host.pumpUntil(() -> {
				HeroOnMap o = hero(name);
				return o != null && o.cx > c.xGp + 2 * t && o.cx < c.xGp + c.widthGp - 2 * t && o.cy > c.yGp + 2 * t && o.cy < c.yGp + c.widthGp * 380 / 800;
			}, 15000);
			HeroOnMap h = hero(name);
			host.tapGp(h.cx, h.cy - Tile.sizeHalf.heightGp / 2);
			host.pumpUntil(() -> AppHost.menuId() == 63 && name.equals(MenuSupport.instance.otherPlayerMenuPlayer.name), 3000);
		}
		row(2, 3);
		assertTrue(logged("hero=" + name + " reply=" + reply + " -> " + reply));
		assertTrue(says, host.pumpUntil(() -> floated(says), 3000));
		closeAll();
	}

	// ---- helpers ----

	/** Menu, CLAN: the clan screen (48) with its rows. */
	private void clanMenu() throws Exception {
		host.step("tap 400 452");
		menu(0);
		row(3, 5);
		menu(48);
	}

	private void menu(int id) throws Exception {
		assertTrue("menu " + id + ", not " + AppHost.menuId(), host.pumpUntil(() -> AppHost.menuId() == id, 10000));
	}

	/**
	 * Taps row k of a list of n rows: fewer than six sit at the bottom; of a longer list five show
	 * from y 183 less the list's scroll, and a drag brings a row that is out of sight in.
	 */
	private void row(int k, int n) throws Exception {
		if (n <= 5) {
			host.tapMenu(400, 371 - 50 * (n - 1 - k));
			return;
		}
		host.pumpUntil(() -> game.menu.MenuManager.instance.isMenuVisible(), 5000);
		host.pump(1000);
		for (int i = 0; i < 3 && !between(rowY(k), 170, 395); i++) {
			host.step(rowY(k) > 395 ? "drag 400 380 400 230 300" : "drag 400 230 400 380 300");
			host.pump(1500);
		}
		host.step("tap 400 " + rowY(k));
	}

	private static boolean between(int v, int min, int max) {
		return v >= min && v <= max;
	}

	/** Where row k of the shown list is (px), by its scroll (GUIActivityTextList.vertOffset, in gp). */
	private static int rowY(int k) throws Exception {
		Field cur = game.menu.GUIHandler.class.getDeclaredField("currentBottomGUIActivity");
		cur.setAccessible(true);
		Object list = cur.get(game.menu.MenuManager.instance.guiHandler);
		Field off = list.getClass().getDeclaredField("vertOffset");
		off.setAccessible(true);
		int gp = ((core.animation.AnimateProperty) off.get(list)).value;
		return 183 + 50 * k - gp * 800 / Com.cameraScreen.widthGp;
	}

	private void yes() throws Exception {
		host.tapMenu(200, 452);
	}

	private void no() throws Exception {
		host.tapMenu(600, 452);
	}

	private void back() throws Exception {
		host.tapMenu(600, 452);
	}

	private void closeAll() throws Exception {
		for (int i = 0; i < 8 && AppHost.menuId() != -1; i++) {
			int was = AppHost.menuId();
			back();
			host.pumpUntil(() -> AppHost.menuId() != was, 1500);
		}
		assertEquals(-1, AppHost.menuId());
	}

	/** From the clan screen: members (51), then the member of that name, of n rows. */
	private void openMember(String name, int n) throws Exception {
		row(3, 6);
		menu(51);
		assertTrue("no " + name, host.pumpUntil(() -> listed(name) >= 0, 8000));
		row(listed(name), n);
	}

	/** Where the player of that name is in the player list that shows, -1 when not there. */
	private static int listed(String name) {
		for (int i = 0; i < MenuSupport.instance.otherPlayers.length; i++)
			if (MenuSupport.instance.otherPlayers[i].name.equals(name)) return i;
		return -1;
	}

	private void shot(String name) throws Exception {
		AppHost.shot(host.activity().getWindow().getDecorView(), "test_clan_" + name);
	}

	private static HeroOnMap hero(String name) {
		return HeroCardTest.hero(name);
	}

	/** The flow of a channel as the chat window shows it. */
	private static String flow(int channel) {
		return Chat.instance.createChatFlowText(channel, false, false, true);
	}

	private static int count(String text) throws Exception {
		String log = new String(Files.readAllBytes(Paths.get("target/server/server.log")), StandardCharsets.UTF_8);
		return log.split(text, -1).length - 1;
	}

	/** Whether the server log has a line with this text (waits for it). */
	private boolean logged(String text) throws Exception {
		return host.pumpUntil(() -> {
			try {
				return new String(Files.readAllBytes(Paths.get("target/server/server.log")), StandardCharsets.UTF_8).contains(text);
			} catch (Exception e) {
				return false;
			}
		}, 10000);
	}

	/** The hero's line in the stand-in's heroes file. */
	private String heroLine() throws Exception {
		for (String l : Files.readAllLines(Paths.get(heroes), StandardCharsets.UTF_8))
			if (l.startsWith(Strategist.instance.id + "\t")) return l;
		return "";
	}

	/** Whether a float text of these lines shows (compared by its laid-out rows). */
	static boolean floated(String text) {
		MystString ms = new MystString();
		ms.Create(text, Com.fontBig);
		MystText mt = new MystText();
		mt.create(ms, Math.min(GPHelper.ptsToGp(200), Com.cameraScreen.widthGp - GPHelper.ptsToGp(30)), GPHelper.ptsToGp(1), Com.fontBig);
		try {
			Field f = GameCommons.class.getDeclaredField("floatTexts");
			f.setAccessible(true);
			Vector<?> texts = (Vector<?>) f.get(GameCommons.instance);
			synchronized (texts) {
				for (Object t : texts)
					if (Arrays.equals(((FloatText) t).text.getRowLen(), mt.getRowLen())) return true;
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return false;
	}

	/** On a native screen (text box, chat form): types the text into its field and taps the button of that label. */
	private void press(String label, String text) throws Exception {
		assertTrue(label, host.pumpUntil(() -> AppHost.find(host.activity().getWindow().getDecorView(), label) != null, 8000));
		host.pump(500);
		EditText edit = (EditText) AppHost.find(host.activity().getWindow().getDecorView(), null);
		edit.requestFocus();
		edit.append(text);
		host.pump(300);
		shot(label);
		AppHost.find(host.activity().getWindow().getDecorView(), label).performClick();
		host.pump(300);
	}
}
