package com.melnoren.rpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import game.battlepck.BattleManager;
import game.battlepck.BattleUnit;
import game.battlepck.client.BattleTh;
import game.commons.Com;
import game.hero.InventoryItem;
import game.hero.Strategist;
import game.map.Tile;
import game.menu.MenuSupport;
import game.otherheroes.HeroOnMap;
import game.pipeline.ClientState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Battles with monsters, from a tap on a monster of the map to the results and back on the map:
 * a won fight with its loot in the inventory, the potions used up, a retreat, a defeat by a strong
 * monster, and a monster the server no longer has.
 */
@RunWith(GameRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class BattleTest {
	private AppHost host;

	@Test
	public void battlesWithMonsters() throws Exception {
		host = new AppHost();
		host.startLoggedIn();

		// the slime of the meadow; a tap on it walks the hero there, 1391000 starts the battle
		host.walkToTile(8, 11);
		startBattleWith(host, 0);
		// the snapshot: the hero and the slime, the potions in slot 0
		assertEquals(2, BattleManager.getCurrentBattleUnits().length);
		assertEquals(3, avatar().abilitiesOwner.getBottleBySlot((byte) 0).count);
		assertEquals(40, avatar().cdHW); // the collision box's half width and half height, as sent
		assertEquals(60, avatar().cdHH);
		shot("test_battle_start");
		// a tap on free ground walks the hero there
		int x0 = avatar().cx;
		tapBattle(avatar().cx + 900, avatar().cy);
		assertTrue(host.pumpUntil(() -> avatar().cx > x0 + 300, 5000));
		assertTrue(WalkTest.serverLog().contains("orders=walk to"));
		// a tap on the slime: the hero goes for it; the slime falls, the battle ends won
		BattleUnit slime = BattleManager.getCurrentBattleUnit(1);
		tapBattle(slime.cx, slime.cy - 40);
		assertTrue(host.pumpUntil(() -> WalkTest.serverLog().contains("orders=attack Slime"), 5000));
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 24, 20000));
		assertEquals(4, BattleTh.res_ExitReason);
		assertEquals(60, BattleTh.res_WinExps);
		shot("test_battle_won");
		host.tapMenu(400, 452); // OK: 1600000, back on the map with the loot
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == -1 && Strategist.instance.GP_Exp == 60, 10000));
		assertEquals(ClientState.CLIENT_STATE_MAP, ClientState.instance.get());
		assertEquals(4, potions());
		assertTrue(!Com.enemysMap.Enemys[0].Enable);
		host.pump(3000); // the trophies fly to their counters

		// to the forest and its wolves
		WalkTest.walkTo(host, 12, 10);
		joinTorasSquad();
		WalkTest.walkTo(host, 16, 9);
		WalkTest.walkTo(host, 20, 9);
		host.tapGp(23 * Tile.size.widthGp + Tile.sizeHalf.widthGp, 9 * Tile.size.heightGp + Tile.sizeHalf.heightGp);
		assertTrue(host.pumpUntil(() -> "forest".equals(Strategist.instance.curMapId) && ClientState.instance.get() == ClientState.CLIENT_STATE_MAP, 15000));
		host.pump(1500);
		WalkTest.walkTo(host, 8, 7);

		// retreat from the first wolf within the step-back window: yes/no 249, then the retreat box 25
		startBattleWith(host, 0);
		// key 0 opens the battle chat, the squad channel, in the native chat form; its Выйти closes it
		for (int k = 0; k < 3 && !game.chat.Chat.chatWindow.isActive; k++) {
			host.step("key KEYCODE_0");
			host.pumpUntil(() -> game.chat.Chat.chatWindow.isActive, 1500);
		}
		assertTrue(game.chat.Chat.chatWindow.isActive);
		assertEquals(game.chat.ChatMessage.TYPE_PARTY, game.chat.Chat.chatWindow.getChannelType());
		host.pump(300);
		shot("test_battle_chat");
		// a said line goes to the squad (4530000, channel 3) and comes back in its flow, with Tora's answer
		say("В лесу волк");
		assertTrue(host.pumpUntil(() -> WalkTest.serverLog().contains("4530000 channel=3 id=" + Strategist.instance.partyId + " text=В лесу волк"), 10000));
		assertTrue(host.pumpUntil(() -> flow().contains(Strategist.instance.GP_Name + ">>В лесу волк") && flow().contains("Tora>>Heard you"), 5000));
		shot("test_battle_chat_said");
		host.step("tap 200 452");
		assertTrue(host.pumpUntil(() -> !game.chat.Chat.chatWindow.isActive && !Com.mainTh.stopPaint, 5000));
		host.pump(500); // the battle's screen is back
		shot("test_battle_chat_closed");
		host.step("tap 765 72");
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 249, 5000));
		host.tapMenu(200, 452);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 25, 15000));
		assertEquals(2, BattleTh.res_ExitReason);
		shot("test_battle_retreat");
		host.tapMenu(400, 452);
		assertTrue(host.pumpUntil(() -> ClientState.instance.get() == ClientState.CLIENT_STATE_MAP && AppHost.menuId() == -1, 10000));
		assertTrue(Com.enemysMap.Enemys[0].Enable);
		assertEquals("Tora", Strategist.instance.partyInfo[0][0]); // the squad is still shown after the fight
		host.pump(1000);

		// the wolf again: `*` centres the camera on the hero, the rage slot once rage is full, a win with a level-up
		startBattleWith(host, 0);
		host.step("key KEYCODE_STAR");
		assertTrue(Math.abs(Com.cameraBattle.getCenter().xGp - avatar().cx) < 100 && Math.abs(Com.cameraBattle.getCenter().yGp - avatar().cy) < 100);
		assertTrue(host.pumpUntil(() -> avatar().calcAbilityIsEnoughCharge(avatar().abilitiesOwner.getBottleBySlot((byte) 3)), 15000));
		host.step("key KEYCODE_POUND");
		BattleUnit wolf = BattleManager.getCurrentBattleUnit(1);
		if (!wolf.Dead) {
			tapBattle(wolf.cx, wolf.cy - 40);
			assertTrue(host.pumpUntil(() -> WalkTest.serverLog().contains("rage on Grey Wolf") || AppHost.menuId() == 24, 5000));
		}
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 24, 20000));
		host.tapMenu(400, 452);
		assertTrue(host.pumpUntil(() -> Strategist.instance.GP_Level == 2 && AppHost.menuId() == -1, 10000));
		assertEquals(40, Strategist.instance.GP_Exp);
		assertEquals(1, pelts());
		shot("test_battle_level_up");
		host.pump(3000);

		// the boar: the potions (key 1) until "No more items", past the window the run icon asks
		// 204 "Give up?", and the boar wins: the defeat box 25
		WalkTest.walkTo(host, 8, 8);
		WalkTest.walkTo(host, 9, 10);
		WalkTest.walkTo(host, 10, 11);
		WalkTest.walkTo(host, 10, 12);
		startBattleWith(host, 2);
		for (int i = 4; i > 0; i--) {
			int left = i - 1;
			assertTrue(host.pumpUntil(() -> avatar().calcAbilityIsEnoughCharge(avatar().abilitiesOwner.getBottleBySlot((byte) 0)), 5000));
			host.step("key KEYCODE_1");
			assertTrue(host.pumpUntil(() -> avatar().abilitiesOwner.getBottleBySlot((byte) 0).count == left, 5000));
		}
		assertTrue(host.pumpUntil(() -> avatar().calcAbilityIsEnoughCharge(avatar().abilitiesOwner.getBottleBySlot((byte) 0)), 5000));
		host.step("key KEYCODE_1");
		shot("test_battle_no_more_items");
		assertEquals(0, avatar().abilitiesOwner.getBottleBySlot((byte) 0).count);
		assertTrue(host.pumpUntil(() -> !BattleManager.getCurrentBattlePlayerMember().isAllowStepBack(), 10000));
		host.step("tap 765 72");
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 204, 5000));
		host.tapMenu(600, 452); // No: fight on
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 25, 30000));
		assertEquals(1, BattleTh.res_ExitReason);
		shot("test_battle_defeat");
		host.tapMenu(400, 452);
		assertTrue(host.pumpUntil(() -> ClientState.instance.get() == ClientState.CLIENT_STATE_MAP && AppHost.menuId() == -1, 10000));
		assertEquals(0, potions());
		// beaten, the hero is taken back to the forest's start, out of the boar's reach: no fight starts again by itself
		assertTrue(host.pumpUntil(() -> Strategist.instance.cx < 3 * Tile.size.widthGp, 10000));
		host.pump(1000);
		assertEquals(1, WalkTest.serverLog().split("1391000 enemy=2 ").length - 1);
		// the wolf killed in the level-up fight comes back on the map (1004, 1005)
		assertTrue(host.pumpUntil(() -> Com.enemysMap.Enemys[0].Enable, 40000));
		shot("test_battle_respawn");
		WalkTest.walkTo(host, 3, 11);
		WalkTest.walkTo(host, 6, 13);

		// the error path: another hero has killed the boar meanwhile (the stand-in's world: gone until it
		// respawns); a tap on it gets 1391006 and the game logs out
		java.lang.reflect.Method kill = Class.forName("gameserver.Battles").getDeclaredMethod("kill", String.class, int.class);
		kill.setAccessible(true);
		kill.invoke(null, "forest", 2);
		game.map.Enemy boar = Com.enemysMap.Enemys[2];
		core.Camera c = Com.cameraWorld;
		assertTrue(host.pumpUntil(() -> (boar.cy - c.yGp) * 800 / c.widthGp < 400, 20000)); // in sight, above the bottom bar
		assertTrue(boar.Enable);
		host.tapGp(boar.cx, boar.cy - 40);
		assertTrue(host.pumpUntil(() -> WalkTest.serverLog().contains("refused=no such monster on forest -> 1391006"), 15000));
		// makeNewGameExit: the client state goes to login and the new-game menu (2, the races) shows
		assertTrue(host.pumpUntil(() -> ClientState.instance.get() == ClientState.CLIENT_STATE_LOGIN && AppHost.menuId() == 2, 30000));
		shot("test_battle_refused");
	}

	/** Taps the monster of the map with the given index and waits for the battle to start. */
	static void startBattleWith(AppHost host, int ind) throws Exception {
		game.map.Enemy e = Com.enemysMap.Enemys[ind];
		core.Camera c = Com.cameraWorld;
		// the monster walks its round: wait until it is in sight, above the bottom bar
		assertTrue(host.pumpUntil(() -> (e.cy - c.yGp) * 800 / c.widthGp > 90 && (e.cy - c.yGp) * 800 / c.widthGp < 400, 20000));
		host.tapGp(e.cx, e.cy - 40);
		assertTrue(host.pumpUntil(() -> ClientState.instance.get() == ClientState.CLIENT_STATE_BATTLE && BattleManager.getCurrentBattle() != null
				&& BattleManager.getCurrentBattlePlayerAvatar() != null, 15000));
		host.pump(1000);
	}

	/** The battle chat is the squad's: Tora's hero card (63), "Invite to Squad" (7900000); she takes it and the hero leads a squad. */
	private void joinTorasSquad() throws Exception {
		for (int i = 0; i < 6 && !(AppHost.menuId() == 63 && "Tora".equals(MenuSupport.instance.otherPlayerMenuPlayer.name)); i++) {
			for (int k = 0; k < 4 && AppHost.menuId() != -1; k++) {
				host.tapMenu(600, 452);
				host.pump(1000);
			}
			HeroOnMap h = tora();
			host.tapGp(h.cx, h.cy - Tile.sizeHalf.heightGp / 2);
			host.pumpUntil(() -> AppHost.menuId() == 63, 3000);
		}
		host.tapMenu(400, 371); // Invite to Squad, the last of its three rows
		assertTrue(host.pumpUntil(() -> Strategist.instance.partyState == 1, 8000));
		for (int k = 0; k < 4 && AppHost.menuId() != -1; k++) {
			host.tapMenu(600, 452);
			host.pump(1000);
		}
		assertEquals(-1, AppHost.menuId());
	}

	private static HeroOnMap tora() {
		return HeroCardTest.hero("Tora");
	}

	/** In the chat form: types the line into its field and taps Сказать. */
	private void say(String text) throws Exception {
		assertTrue(host.pumpUntil(() -> AppHost.find(host.activity().getWindow().getDecorView(), "Сказать") != null, 8000));
		EditText edit = (EditText) AppHost.find(host.activity().getWindow().getDecorView(), null);
		edit.requestFocus();
		edit.append(text);
		host.pump(300);
		AppHost.find(host.activity().getWindow().getDecorView(), "Сказать").performClick();
	}

	/** The squad channel's flow as the chat window shows it. */
	private static String flow() {
		return game.chat.Chat.instance.createChatFlowText(3, false, false, true);
	}

	/** Taps the battle field at a point given in game points, through the battle camera. */
	private void tapBattle(int xGp, int yGp) throws Exception {
		core.Camera c = Com.cameraBattle;
		int w = host.activity().getWindow().getDecorView().getWidth();
		host.step("tap " + (xGp - c.xGp) * w / c.widthGp + " " + (yGp - c.yGp) * w / c.widthGp);
	}

	private static BattleUnit avatar() {
		return BattleManager.getCurrentBattlePlayerAvatar();
	}

	private void shot(String name) throws Exception {
		AppHost.shot(host.activity().getWindow().getDecorView(), name);
	}

	private static int pelts() {
		return count(9);
	}

	private static int potions() {
		return count(8);
	}

	private static int count(int type) {
		int n = 0;
		for (int i = 0; i < Strategist.instance.items.size(); i++) {
			InventoryItem it = (InventoryItem) Strategist.instance.items.elementAt(i);
			if (it.typeId == type) n += it.count;
		}
		return n;
	}
}
