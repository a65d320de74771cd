package com.melnoren.rpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import game.battlepck.Battle;
import game.battlepck.BattleManager;
import game.battlepck.client.BattleTh;
import game.commons.Com;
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

		// A record that is gone by the time it is picked: the server's text, no replay
		host.step("tap 400 452");
		to(host, 400, 233, 36);
		to(host, 400, 365, 64);
		Field records = Class.forName("gameserver.BattleTv").getDeclaredField("RECORDS");
		records.setAccessible(true);
		((List<?>) records.get(null)).clear();
		host.tapMenu(400, 271);
		assertTrue(host.pumpUntil(() -> ClientState.instance.get() == ClientState.CLIENT_STATE_MAP && EmptyNameTest.floatTextWidth() > 0, 10000));
		host.step("shot x_tv_gone");
	}

	static int speed() throws Exception {
		Field f = Battle.class.getDeclaredField("plyabackSpeedMultiplayer");
		f.setAccessible(true);
		return f.getInt(BattleManager.getCurrentBattle());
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
