package com.melnoren.rpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import game.hero.Strategist;
import game.map.Tile;
import game.pipeline.ClientState;
import game.quests.QuestStrateg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The hero's own menus from key 9: skills, quests, photos; handing quests in, their self-rejection, the tutorial. */
@RunWith(GameRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class HeroMenuTest {

	@Test
	public void heroMenus() throws Exception {
		AppHost host = new AppHost();
		host.startLoggedIn();
		tutorial(host);
		host.step("key KEYCODE_9");
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 4, 10000));
		host.pump(1000);
		shot("hero_menu");
		skills(host);
		questList(host);
		handIn(host);
		photos(host);
	}

	/** Learn a skill; then too low a level, a skill at its top, no points. */
	void skills(AppHost host) throws Exception {
		host.tapMenu(400, row(1, 4)); // Skills: menu 7
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 7, 10000));
		host.pump(800);
		shot("skills");
		host.tapMenu(400, row(0, 3)); // Strength: yes/no 248
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 248, 10000));
		shot("skill_ask");
		host.tapMenu(200, 452);
		assertTrue(host.pumpUntil(() -> Strategist.instance.GP_SelfSkillsLevels[0] == 1, 10000));
		assertEquals(1, Strategist.instance.GP_SkillPoints);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 248, 10000)); // offered again
		shot("skill_learnt");
		host.tapMenu(200, 452); // level too low for a second level
		host.pump(1000);
		shot("skill_level_low");
		assertEquals(1, Strategist.instance.GP_SelfSkillsLevels[0]);
		host.tapMenu(600, 452); // No: the list
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 7, 10000));
		host.tapMenu(400, row(2, 3)); // Vitality, whose top is level 1: learnt, no points left, the list again
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 248, 10000));
		host.tapMenu(200, 452);
		assertTrue(host.pumpUntil(() -> Strategist.instance.GP_SelfSkillsLevels[2] == 1 && AppHost.menuId() == 7, 10000));
		assertEquals(0, Strategist.instance.GP_SkillPoints);
		host.tapMenu(400, row(2, 3)); // at its top: no dialog
		host.pump(800);
		shot("skill_top");
		assertEquals(7, AppHost.menuId());
		host.tapMenu(400, row(1, 3)); // Agility: asked, but no points
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 248, 10000));
		host.tapMenu(200, 452);
		host.pump(800);
		shot("skill_no_points");
		assertEquals(0, Strategist.instance.GP_SelfSkillsLevels[1]);
		assertTrue(!WalkTest.serverLog().contains("1402000 skill=1"));
		for (int i = 0; i < 3; i++) host.tapMenu(600, 452); // No, Back, Back
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == -1, 10000));
	}

	/** Take two quests at the elder, follow one from the quest list (key 3), refuse the other. */
	void questList(AppHost host) throws Exception {
		host.walkToTile(19, 5); // menu 196
		host.tapMenu(400, row(0, 3)); // The Old Chest
		host.tapMenu(200, 452);
		assertTrue(host.pumpUntil(() -> QuestStrateg.instance.quests.size() == 1, 10000));
		host.tapMenu(400, row(1, 3)); // Wolf Hunt, after the chest quest held
		host.tapMenu(200, 452);
		assertTrue(host.pumpUntil(() -> QuestStrateg.instance.quests.size() == 2, 10000));
		assertEquals(-1, quest("q_wolves").questSingle.time); // no time limit
		host.tapMenu(600, 452);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == -1, 10000));
		host.walkToTile(17, 6);

		host.step("key KEYCODE_3");
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 200, 10000));
		host.tapMenu(400, row(0, 2)); // The Old Chest: 235
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 235, 10000));
		host.tapMenu(400, row(0, 2)); // Follow
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == -1 && QuestStrateg.instance.getCompassedQuest() != null, 10000));
		assertEquals("q_chest", QuestStrateg.instance.getCompassedQuest().questSingle.questId);
		assertTrue(host.pumpUntil(() -> WalkTest.serverLog().contains("follow=q_chest"), 10000));
		host.pump(1500);
		shot("quest_followed");
		assertTrue(host.pumpUntil(() -> minimapShows(0xFFD030), 10000)); // the elder's mark: quests to take
		int[] info = mount("uiMountQuestInfo");
		host.step("tap " + (info[0] + info[2] / 2) + " " + (info[1] + info[3] / 2)); // the followed quest's text on the HUD: the quest list as menu 199
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 199, 10000));
		host.tapMenu(600, 452);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == -1, 10000));

		host.step("key KEYCODE_3");
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 200, 10000));
		host.tapMenu(400, row(1, 2)); // Wolf Hunt: 235
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 235, 10000));
		host.tapMenu(400, row(1, 2)); // Refuse: asked
		host.tapMenu(200, 452);
		assertTrue(host.pumpUntil(() -> QuestStrateg.instance.quests.size() == 1 && AppHost.menuId() == 200, 10000));
		assertTrue(WalkTest.serverLog().contains("4141010 quest=q_wolves auto=false -> 4141011"));
		host.tapMenu(600, 452);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == -1, 10000));
	}

	/** The chest quest handed in at the elder; a trip to the forest hands in the scouting and rejects the potion errand. */
	void handIn(AppHost host) throws Exception {
		host.walkToTile(15, 4); // the chest
		assertTrue(host.pumpUntil(() -> Strategist.instance.GP_Money == 165, 10000));
		host.walkToTile(17, 6);
		assertTrue(host.pumpUntil(() -> minimapShows(0x40E040), 10000)); // the elder's mark: a quest to hand in
		shot("quest_done_minimap");
		host.walkToTile(19, 5); // the elder takes the chest quest: OK 185
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 185, 10000));
		shot("quest_handed_in");
		assertEquals(195, Strategist.instance.GP_Money);
		assertEquals(120, Strategist.instance.GP_Exp);
		assertEquals(0, QuestStrateg.instance.quests.size());
		host.tapMenu(400, 452);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == -1, 10000));

		host.walkToTile(17, 6);
		host.walkToTile(19, 5); // now the scouting and the potions are offered too
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 196, 10000));
		host.pump(800);
		shot("quests_after_chest");
		host.tapMenu(400, row(0, 4)); // Wolf Hunt again
		host.tapMenu(200, 452);
		assertTrue(host.pumpUntil(() -> QuestStrateg.instance.quests.size() == 1, 10000));
		host.tapMenu(400, row(2, 4)); // Scout the Forest
		host.tapMenu(200, 452);
		assertTrue(host.pumpUntil(() -> QuestStrateg.instance.quests.size() == 2, 10000));
		host.tapMenu(400, row(3, 4)); // Potions for the Elder
		host.tapMenu(200, 452);
		assertTrue(host.pumpUntil(() -> QuestStrateg.instance.quests.size() == 3, 10000));
		host.tapMenu(600, 452);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == -1, 10000));

		host.walkToTile(17, 6);
		host.walkToTile(19, 5); // the forest not reached yet: 4140004
		assertTrue(host.pumpUntil(() -> WalkTest.serverLog().contains("4141020 quest=q_scout done=false -> 4140004"), 10000));
		host.pump(500);
		shot("quest_not_done");
		assertEquals(3, QuestStrateg.instance.quests.size());
		host.pump(3500); // the float goes
		host.walkToTile(18, 7);
		WalkTest.walkTo(host, 20, 9);
		host.tapGp(23 * Tile.size.widthGp + Tile.sizeHalf.widthGp, 9 * Tile.size.heightGp + Tile.sizeHalf.heightGp);
		assertTrue(host.pumpUntil(() -> "forest".equals(Strategist.instance.curMapId) && ClientState.instance.get() == ClientState.CLIENT_STATE_MAP, 15000));
		host.pump(1500);
		// the Wolf Hunt counts the wolves the hero has killed: two before (set on the stand-in), the third in a fight here
		wolvesKilled(2);
		WalkTest.walkTo(host, 8, 7);
		BattleTest.startBattleWith(host, 0);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 24, 60000)); // won
		host.tapMenu(400, 452);
		assertTrue(host.pumpUntil(() -> ClientState.instance.get() == ClientState.CLIENT_STATE_MAP && AppHost.menuId() == -1, 10000));
		assertEquals(3, quest("q_wolves").killedMonsters.get("wolf"));
		WalkTest.walkTo(host, 5, 7);
		WalkTest.walkTo(host, 1, 9);
		host.tapGp(Tile.sizeHalf.widthGp, 9 * Tile.size.heightGp + Tile.sizeHalf.heightGp);
		assertTrue(host.pumpUntil(() -> "meadow".equals(Strategist.instance.curMapId) && AppHost.menuId() == 185, 15000));
		shot("quest_on_map_load");
		String log = WalkTest.serverLog();
		assertTrue(log.contains("4141010 quest=q_potions auto=true -> 4141011"));
		assertTrue(log.contains("4141020 quest=q_scout done=true"));
		assertEquals(1, QuestStrateg.instance.quests.size());
		assertEquals(3, Strategist.instance.GP_Level); // the wolf's 80 exp and the scouting's 60
		assertEquals(4, Strategist.instance.GP_SkillPoints);
		host.tapMenu(400, 452);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == -1, 10000));
		host.walkToTile(17, 6);
		host.walkToTile(19, 5); // the elder takes the Wolf Hunt in
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 185 && QuestStrateg.instance.quests.size() == 0, 10000));
		assertTrue(WalkTest.serverLog().contains("4141020 quest=q_wolves done=true"));
		host.tapMenu(400, 452);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == -1, 10000));
	}

	static game.quests.QuestInPlayer quest(String id) {
		for (Object q : QuestStrateg.instance.quests) if (((game.quests.QuestInPlayer) q).questSingle.questId.equals(id)) return (game.quests.QuestInPlayer) q;
		return null;
	}

	/** Sets the stand-in's count of the wolves that the hero's Wolf Hunt has seen killed. */
	@SuppressWarnings("unchecked")
	static void wolvesKilled(int n) throws Exception {
		java.lang.reflect.Method find = Class.forName("gameserver.Accounts").getDeclaredMethod("find", String.class);
		java.lang.reflect.Method held = Class.forName("gameserver.MapObjects").getDeclaredMethod("held", Class.forName("gameserver.Accounts$Hero"));
		find.setAccessible(true);
		held.setAccessible(true);
		((java.util.Map<String, Integer>) held.invoke(null, find.invoke(null, Strategist.instance.GP_Name))).put("q_wolves", n);
	}

	/** The tutorial, the first quest the elder offers a new hero. While it is held the world is dimmed and only Menu answers;
	 * the main menu highlights its sequence and refuses a wrong tap; followed to the end, 4141110; then handed in. */
	void tutorial(AppHost host) throws Exception {
		host.walkToTile(13, 7);
		host.walkToTile(15, 6);
		host.walkToTile(19, 5); // the elder: First Steps on top
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 196, 10000));
		host.pump(1000);
		shot("tutorial_offered");
		host.tapMenu(400, row(0, 4)); // First Steps
		host.tapMenu(200, 452);
		assertTrue(host.pumpUntil(() -> QuestStrateg.instance.quests.size() == 1, 10000));
		assertEquals("q_tutorial", QuestStrateg.instance.getActiveTutorialGameMenuSequenceQuest().questId);
		host.tapMenu(600, 452);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == -1, 10000));
		int x = Strategist.instance.cx, y = Strategist.instance.cy;
		host.walkToTile(17, 7); // a tap on the dimmed world: the hero stays
		host.pump(1000);
		shot("tutorial_dimmed");
		assertEquals(x, Strategist.instance.cx);
		assertEquals(y, Strategist.instance.cy);

		host.step("tap 400 452"); // Menu: the main menu with LIVE highlighted
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 0, 10000));
		host.pump(1000);
		shot("tutorial_highlight");
		host.tapMenu(400, row(0, 5)); // SHOP: refused
		host.pump(1000);
		assertEquals(0, AppHost.menuId());
		host.tapMenu(400, row(1, 5)); // LIVE
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 36, 10000));
		host.tapMenu(400, row(0, 4)); // Rankings: the sequence is done
		assertTrue(host.pumpUntil(() -> WalkTest.serverLog().contains("4141110 quest=q_tutorial held=true -> 4141111"), 10000));
		host.pump(1000);
		shot("tutorial_done");
		assertEquals(null, QuestStrateg.instance.getActiveTutorialGameMenuSequenceQuest());
		for (int i = 0; i < 3 && AppHost.menuId() != -1; i++) host.tapMenu(400, 452);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == -1, 10000));
		host.walkToTile(19, 5); // handed in
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 185 && QuestStrateg.instance.quests.size() == 0, 10000));
		shot("tutorial_handed_in");
		assertEquals(140, Strategist.instance.GP_Money);
		host.tapMenu(400, 452);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == -1, 10000));
		host.walkToTile(18, 7); // off the elder, who would open again
	}

	/** The hero's photos from key 9: view one (the in-game browser), rename it on the game's keyboard, delete it. */
	void photos(AppHost host) throws Exception {
		host.step("key KEYCODE_9");
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 4, 10000));
		host.tapMenu(400, row(3, 4)); // Photos: menu 67
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 67, 10000));
		assertTrue(WalkTest.serverLog().contains("4640000 hero=" + Strategist.instance.GP_Name + " photos=1 -> 4640001"));
		host.tapMenu(400, row(0, 1)); // the portrait: menu 69
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 69, 10000));
		shot("photo_actions");
		host.tapMenu(400, row(0, 3)); // View
		assertTrue(host.pumpUntil(() -> webView(host.activity().getWindow().getDecorView()) != null, 10000));
		WebView web = webView(host.activity().getWindow().getDecorView());
		assertTrue(shadowOf(web).getLastLoadedUrl().matches("http://server.game.example/photos/\\d+/1.png"));
		java.net.HttpURLConnection page = (java.net.HttpURLConnection) new java.net.URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		assertEquals(200, page.getResponseCode()); // the stand-in serves the photo: a placeholder picture
		assertTrue(android.graphics.BitmapFactory.decodeStream(page.getInputStream()) != null);
		shot("photo_view");
		host.step("tap 784 16"); // its close button
		assertTrue(host.pumpUntil(() -> webView(host.activity().getWindow().getDecorView()) == null, 10000));

		host.pump(1500);
		shot("photo_closed");
		host.tapMenu(400, row(1, 3)); // Rename: the game's keyboard
		host.typeOnGameKeyboard("!");
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 67 && WalkTest.serverLog().contains("4641000 photo=1 name=" + Strategist.instance.GP_Name + " at the meadow! photos=1 -> 4641001"), 10000));
		host.pump(800);
		shot("photo_renamed");
		host.tapMenu(400, row(0, 1));
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 69, 10000));
		host.tapMenu(400, row(2, 3)); // Delete: asked
		host.tapMenu(200, 452);
		assertTrue(host.pumpUntil(() -> WalkTest.serverLog().contains("4642000 photo=1 name=null photos=0 -> 4642001"), 10000));
		host.pump(800);
		shot("photo_deleted");
		for (int i = 0; i < 6 && AppHost.menuId() != -1; i++) // the empty list says "...": OK, then Back
			host.tapMenu(AppHost.menuId() == game.menu.MenuList.MENU_ID_INNER_INFO_OK ? 400 : 600, 452);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == -1, 10000));
	}

	/** A HUD mount of the map (Game's field of that name) in the window's pixels: x, y, width, height; null while it is hidden. */
	static int[] mount(String field) throws Exception {
		java.lang.reflect.Field f = game.worldpck.Game.class.getDeclaredField(field);
		f.setAccessible(true);
		core.gui.UIComponent c = (core.gui.UIComponent) f.get(game.commons.Com.GameTh);
		long k = LastLimitActivity.instance.getWindow().getDecorView().getWidth(), ui = game.commons.Com.GameTh.uiScreenWidth;
		return c.present ? new int[] { (int) (c.x * k / ui), (int) (c.y * k / ui), (int) (c.width * k / ui), (int) (c.height * k / ui) } : null;
	}

	/** Whether the minimap shows a pixel of that colour: a quest giver's mark is 0xFFD030 with quests to take, 0x40E040 with one to hand in. */
	static boolean minimapShows(int rgb) {
		int[] m;
		try {
			m = mount("uiMountMiniMap");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		if (m == null) return false;
		android.graphics.Bitmap window = AppHost.draw(LastLimitActivity.instance.getWindow().getDecorView());
		for (int x = Math.max(0, m[0]); x < Math.min(window.getWidth(), m[0] + m[2]); x++)
			for (int y = Math.max(0, m[1]); y < Math.min(window.getHeight(), m[1] + m[3]); y++)
				if ((window.getPixel(x, y) & 0xFFFFFF) == rgb) return true;
		return false;
	}

	static WebView webView(View v) {
		if (v instanceof WebView) return (WebView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WebView w = webView(((ViewGroup) v).getChildAt(i));
				if (w != null) return w;
			}
		return null;
	}

	/** The y of row i of a list of n rows (the list stands on the bottom bar). */
	static int row(int i, int n) {
		return 371 - 50 * (n - 1 - i);
	}

	static void shot(String name) throws Exception {
		AppHost.shot(LastLimitActivity.instance.getWindow().getDecorView(), "test_" + name);
	}
}
