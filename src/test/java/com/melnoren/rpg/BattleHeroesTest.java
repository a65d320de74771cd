package com.melnoren.rpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import core.gui.UIComponent;
import game.battlepck.Battle;
import game.battlepck.BattleManager;
import game.battlepck.client.BattleTh;
import game.commons.Com;
import game.battlepck.calls.BattleCallsHero;
import game.hero.Strategist;
import game.map.Tile;
import game.menu.MenuSupport;
import game.otherheroes.HeroOnMap;
import game.pipeline.ClientState;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(GameRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class BattleHeroesTest {

	/**
	 * Battle TV (and a record gone), duels on the forest (the list, a call
	 * refused in a peaceful zone, one declined, one taken and fought), joining Brann's fight
	 * (and his fight over by the time the tap is answered), and the user's fights listed on
	 * Battle TV.
	 */
	@Test
	public void battleTvDuelsAndJoining() throws Exception {
		AppHost host = new AppHost();
		host.startLoggedIn();
		host.step("tap 400 452");
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 0, 5000));
		host.pump(800);
		to(host, 400, 233, 36); // LIVE
		to(host, 400, 365, 64); // Battle TV
		host.pump(800);
		host.step("shot x_tv");
		host.tapMenu(400, 321); // Mira vs Wild Boar
		assertTrue(host.pumpUntil(() -> BattleManager.getCurrentBattle() != null && BattleTh.workBattle, 10000));
		assertFalse(BattleTh.realBattle);
		host.pump(1000);
		host.step("drag 400 300 200 250 500"); // the camera follows the finger
		host.step("tap 768 125"); // playback speed x1 -> x2
		assertEquals(2, speed());
		host.step("shot x_replay");
		host.step("tap 765 72"); // the run icon: "Leave replay?"
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 165, 5000));
		host.tapMenu(200, 452);
		assertTrue(host.pumpUntil(() -> ClientState.instance.get() == ClientState.CLIENT_STATE_MAP, 10000));
		assertTrue("the replay's net loop ends", host.pumpUntil(() -> game.battlepck.client.BattleNetTh.btNetTh == null, 10000));

		// A record that is gone by the time it is picked: the server's text, no replay
		host.step("tap 400 452");
		to(host, 400, 233, 36);
		int lists = WalkTest.serverLog().split("4623000 records=").length;
		to(host, 400, 365, 64);
		assertTrue(host.pumpUntil(() -> WalkTest.serverLog().split("4623000 records=").length > lists, 10000)); // the list has come
		Field records = Class.forName("gameserver.BattleTv").getDeclaredField("RECORDS");
		records.setAccessible(true);
		((List<?>) records.get(null)).clear();
		host.tapMenu(400, 271);
		assertTrue(host.pumpUntil(() -> ClientState.instance.get() == ClientState.CLIENT_STATE_MAP && EmptyNameTest.floatTextWidth() > 0, 10000));
		host.step("shot x_tv_gone");
		back(host);

		// Duels: on the forest Mira and Brann call the hero
		host.walkToTile(5, 8);
		host.walkToTile(2, 7);
		host.pump(1500);
		host.walkToTile(17, 13);
		host.walkToTile(21, 13);
		assertTrue(host.pumpUntil(() -> "forest".equals(Com.currentGameMap.nameId) && Com.currentGameMap.serverIndex == Strategist.instance.curMapInd, 15000));
		assertTrue(host.pumpUntil(() -> BattleCallsHero.instance.getCallsCount() == 2, 10000));
		host.pump(300);
		host.pump(3500); // the float "Предложение дуэли" goes
		host.step("shot x_calls");
		tapUi(host, Com.GameTh, "uiMountDuels"); // two calls: the list (1394000)
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 250, 5000));
		host.pump(800);
		host.step("shot x_duels");
		to(host, 400, 371, 252); // Brann's call: "Начать дуэль"
		host.tapMenu(200, 452); // Yes: the hero walks to Brann, who stands in a peaceful zone: 1392004
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == -1, 5000));
		assertTrue(host.pumpUntil(() -> EmptyNameTest.floatTextWidth() == Com.fontBig.getTextWidthGp("Мирная зона"), 20000));
		assertEquals(ClientState.CLIENT_STATE_MAP, ClientState.instance.get());
		host.step("shot x_peace");
		assertTrue(host.pumpUntil(() -> EmptyNameTest.floatTextWidth() < 0, 10000));

		tapUi(host, Com.GameTh, "uiMountDuels");
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 250, 5000));
		to(host, 400, 371, 252);
		host.tapMenu(600, 452); // No: Brann's call is declined (1393000), the list shows Mira's
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 250 && BattleCallsHero.instance.getCallsCount() == 1, 5000));
		to(host, 400, 371, 252);
		host.tapMenu(200, 452); // Yes: the hero walks to Mira and the duel starts (1392000)
		assertTrue(host.pumpUntil(() -> BattleManager.getCurrentBattle() != null && BattleTh.realBattle && BattleTh.workBattle, 30000));
		assertEquals("Mira", BattleManager.getCurrentBattle().getUnit(1).Name);
		host.pump(1500);
		host.step("shot x_duel");
		assertTrue("the duel's net loop runs", game.battlepck.client.BattleNetTh.btNetTh != null);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 24 || AppHost.menuId() == 25, 60000));
		host.step("shot x_duel_end");
		host.tapMenu(400, 452);
		assertTrue(host.pumpUntil(() -> ClientState.instance.get() == ClientState.CLIENT_STATE_MAP && AppHost.menuId() == -1, 10000));
		assertEquals(0, BattleCallsHero.instance.getCallsCount());

		// Joining a fight: Brann fights the boar (swords over him) 40 s of every minute
		int t = Tile.size.widthGp;
		for (int i = 0; i < 8 && Strategist.instance.cx > 5 * t; i++) {
			host.walkToTile(Math.max(4, Strategist.instance.cx / t - 4), 10);
		}
		// His fight ends while a tap on him is on its way: the test holds the stand-in's lock, so the
		// world poll that would take his swords away waits; 1323000 -> 1323002, the client's text
		Class<?> duels = Class.forName("gameserver.Duels");
		Field fightS = duels.getDeclaredField("fightS");
		fightS.setAccessible(true);
		host.pumpUntil(() -> !Strategist.instance.isMoving(), 5000);
		HeroOnMap brann = swords(host);
		synchronized (duels) {
			fightS.setInt(null, 0); // no one fights
			host.tapGp(brann.cx, brann.cy - Tile.sizeHalf.heightGp); // his middle (a tap between his legs may fall through to the ground)
			host.pumpUntil(() -> EmptyNameTest.floatTextWidth() > 0 || onStack("showBattleInfoByPlayer"), 10000);
		}
		int changed = Math.max(Com.fontBig.getTextWidthGp("Состояние изменилось"), Com.fontBig.getTextWidthGp("попробуйте еще раз"));
		assertTrue(host.pumpUntil(() -> EmptyNameTest.floatTextWidth() == changed, 10000));
		assertEquals(-1, AppHost.menuId());
		host.pump(500);
		host.step("shot x_join_over");
		fightS.setInt(null, 40);
		assertTrue(host.pumpUntil(() -> EmptyNameTest.floatTextWidth() < 0, 10000));

		// each try waits for the swords (his fight may end between two tries: a tap then opens his card, 63)
		for (int i = 0; i < 3 && AppHost.menuId() != 246; i++) {
			if (AppHost.menuId() == 63) back(host);
			host.pumpUntil(() -> !Strategist.instance.isMoving(), 5000);
			brann = swords(host);
			if (i == 0) host.step("shot x_swords");
			host.tapGp(brann.cx, brann.cy - Tile.sizeHalf.heightGp); // 1323000: "Сражаться? Противник:"
			host.pumpUntil(() -> AppHost.menuId() == 246 || AppHost.menuId() == 63, 5000);
		}
		assertEquals(246, AppHost.menuId());
		host.pump(700);
		host.step("shot x_join_ask");
		host.tapMenu(200, 452); // Yes: the hero walks to Brann and joins (1321000)
		assertTrue(host.pumpUntil(() -> BattleManager.getCurrentBattle() != null && BattleTh.realBattle && BattleTh.workBattle, 30000));
		assertEquals(3, BattleManager.getCurrentBattleUnits().length);
		assertEquals("Brann", BattleManager.getCurrentBattle().getUnit(2).Name);
		assertEquals(BattleManager.getCurrentBattle().getUnit(0).side, BattleManager.getCurrentBattle().getUnit(2).side);
		assertTrue(BattleManager.getCurrentBattle().getUnit(0) == BattleManager.getCurrentBattlePlayerAvatar()); // Brann is played by the AI
		host.pump(1500);
		host.step("shot x_joined");
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 24 || AppHost.menuId() == 25, 60000));
		host.tapMenu(400, 452);
		assertTrue(host.pumpUntil(() -> ClientState.instance.get() == ClientState.CLIENT_STATE_MAP && AppHost.menuId() == -1, 10000));

		// Battle TV now lists the user's two fights first
		host.step("tap 400 452");
		to(host, 400, 233, 36);
		to(host, 400, 365, 64);
		assertEquals(Strategist.instance.GP_Name + " vs Wild Boar", MenuSupport.instance.otherPlayers[0].name);
		assertEquals(Strategist.instance.GP_Name + " vs Mira", MenuSupport.instance.otherPlayers[1].name);
		back(host);
	}

	/** Waits for Brann's swords; reads the heroes' list once a check (the game thread refills it). */
	static HeroOnMap swords(AppHost host) throws Exception {
		HeroOnMap[] seen = new HeroOnMap[1];
		assertTrue(host.pumpUntil(() -> (seen[0] = HeroCardTest.hero("Brann")) != null && seen[0].swords == HeroOnMap.SWORDS_STATE_OPEN, 70000));
		return seen[0];
	}

	/** Whether some thread is in the named method (the game thread waits there for its request). */
	static boolean onStack(String method) {
		for (StackTraceElement[] st : Thread.getAllStackTraces().values())
			for (StackTraceElement e : st)
				if (e.getMethodName().equals(method)) return true;
		return false;
	}

	static int speed() throws Exception {
		Field f = Battle.class.getDeclaredField("plyabackSpeedMultiplayer");
		f.setAccessible(true);
		return f.getInt(BattleManager.getCurrentBattle());
	}

	/** Taps the middle of a HUD part (a UIComponent field of the given screen). */
	static void tapUi(AppHost host, Object screen, String field) throws Exception {
		Field f = screen.getClass().getDeclaredField(field);
		f.setAccessible(true);
		UIComponent c = (UIComponent) f.get(screen);
		assertTrue(field, c.present);
		int w = host.activity().getWindow().getDecorView().getWidth();
		host.step("tap " + (c.x + c.width / 2) * w / Com.cameraScreen.widthGp + " " + (c.y + c.height / 2) * w / Com.cameraScreen.widthGp);
	}

	/** Backs out of the menus to the map. */
	static void back(AppHost host) throws Exception {
		for (int i = 0; i < 4 && AppHost.menuId() != -1; i++) {
			int id = AppHost.menuId();
			host.tapMenu(600, 452);
			host.pumpUntil(() -> AppHost.menuId() != id, 5000);
		}
		assertEquals(-1, AppHost.menuId());
	}

	/** Taps a menu item and waits for the menu it opens. */
	static void to(AppHost host, int x, int y, int menu) throws Exception {
		host.tapMenu(x, y);
		if (!host.pumpUntil(() -> AppHost.menuId() == menu, 8000)) {
			host.step("shot fail_" + menu);
			assertEquals(menu, AppHost.menuId());
		}
	}
}
