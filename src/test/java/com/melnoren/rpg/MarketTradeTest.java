package com.melnoren.rpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.hero.InventoryItem;
import game.hero.Strategist;
import game.trading.PlayersTrade;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The market (a Sealed Box that wants a Box Key: the search, a lot too dear, a lot bought; items
 * put on the market) and a trade that a stand-in hero offers.
 */
@RunWith(GameRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class MarketTradeTest {
	static final int KELL = 900001, TORA = 900003, BOX = 10, KEY = 11, POTION = 8, ARMOR = 4, RING = 7, CAP = 3, CASKET = 12, SHARD = 161;
	AppHost host;

	@Test
	public void marketAndTrade() throws Exception {
		host = new AppHost();
		host.startLoggedIn();
		int me = Strategist.instance.id;

		// Tora, by whom the hero stops (a tile off diagonally: one right next to her is called to a duel), offers a trade (his Copper Ring): the float and the HUD's trade mount
		host.walkToTile(12, 9);
		assertTrue(host.pumpUntil(() -> Strategist.instance.tradesCount() == 1, 5000));
		PlayersTrade t = (PlayersTrade) Strategist.instance.trades.elementAt(0);
		assertEquals(TORA, t.suggestion1.playerId);
		assertEquals(RING, t.suggestion1.items[0].typeId);
		shot("test_trade_offered");
		host.step("tap 400 367");
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 239, 5000));
		// the Sealed Box, last in the picker 243 (4360030): Tora pays its worth, 40
		host.tapMenu(400, 283);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 243, 5000));
		bottom();
		host.tapMenu(400, 371);
		assertTrue(host.pumpUntil(() -> trade().suggestion1.gold == 40 && trade().suggestion2.items.length == 1, 5000));
		int boxId = trade().suggestion2.items[0].id;
		BattleHeroesTest.back(host);

		// Menu, HERO, Things, the Sealed Box, Open: it wants a key, yes/no 225, Yes: menu 104 (3110300)
		openItem(472, 210);
		host.tapMenu(400, 271);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 225, 5000));
		host.tapMenu(200, 452);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 104, 5000));
		assertEquals(2, lots(KEY));
		shot("test_market_found");

		// Tora's key (120 gold) is too dear: "You need 20", the list stays; Kell's (30): yes/no 142, Yes (3110500)
		host.tapMenu(400, 371);
		host.pump(1000);
		assertEquals(104, AppHost.menuId());
		assertEquals(100, Strategist.instance.GP_Money);
		host.tapMenu(400, 321);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 142, 5000));
		host.tapMenu(200, 452);
		assertTrue(host.pumpUntil(() -> Strategist.instance.GP_Money == 70, 5000));
		assertEquals(KEY, ((InventoryItem) Strategist.instance.items.lastElement()).typeId);
		assertEquals(330, (int) hero(KELL, "money"));
		assertEquals(1, lots(KEY));
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 104, 5000));
		shot("test_market_bought");

		// Back ends the search as found: the box opens with the key (4336000): a Copper Ring, an Iron Casket, 60 gold
		host.tapMenu(600, 452);
		assertTrue(host.pumpUntil(() -> Strategist.instance.GP_Money == 130, 5000));
		assertEquals(0, count(me, BOX) + count(me, KEY));
		assertEquals(1, count(me, RING));
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 10, 5000));
		shot("test_market_box_opened");
		// the offer changed: the ring from the box has the box's id, but the offer stood for the box, which has left: a world poll sends it with no item, and Tora pays nothing
		InventoryItem ring = (InventoryItem) Strategist.instance.items.elementAt(Strategist.instance.items.size() - 2);
		assertEquals(RING, ring.typeId);
		assertEquals(boxId, ring.id);
		assertTrue(host.pumpUntil(() -> trade().suggestion2.items.length == 0 && trade().suggestion1.gold == 0, 5000));

		// the market search with no lots: the casket's Iron Key, which no one sells: "Ничего не найдено", back to the casket
		host.tapMenu(400, 370);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 11, 5000));
		host.tapMenu(400, 271);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 225, 5000));
		host.tapMenu(200, 452);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 11, 5000));
		shot("test_market_none_found");
		assertEquals(1, count(me, CASKET));
		host.tapMenu(600, 452);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 10, 5000));
		host.tapMenu(600, 452);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 5, 5000));

		// the potions, Выставить на рынок, count 124: 3, price 123 (15..90): 60, fee 6 (3110400)
		tapSlot(296, 237);
		host.tapMenu(400, 321);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 124, 5000));
		enter("3");
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 123, 5000));
		enter("60");
		assertTrue(host.pumpUntil(() -> Strategist.instance.GP_Money == 124, 5000));
		assertEquals(1, lots(POTION));
		assertEquals(0, count(me, POTION));
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 5, 5000));
		shot("test_market_placed");

		// a market lot refused: the worn Leather Armor goes nowhere, "Провал!" (3110402)
		tapSlot(420, 290);
		host.tapMenu(400, 321);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 123, 5000));
		enter("20");
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 10, 5000));
		host.pump(300);
		assertEquals(124, Strategist.instance.GP_Money);
		assertEquals(0, lots(ARMOR));
		assertEquals(1, count(me, ARMOR));
		shot("test_market_refused");
		host.tapMenu(600, 452);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 5, 5000));
		host.tapMenu(600, 452);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 0, 5000));
		for (int i = 0; i < 3 && AppHost.menuId() != -1; i++) {
			host.pump(1500);
			host.step("tap 600 452");
			host.pumpUntil(() -> AppHost.menuId() == -1, 3000);
		}
		assertEquals(-1, AppHost.menuId());

		host.step("tap 400 367");
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 239, 5000));

		// Добавить вещь, the picker 243 (the unworn things, the cap first, the ring and the casket last): the cap (4360030); Tora pays its worth, 15
		host.tapMenu(400, 283);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 243, 5000));
		top();
		host.tapMenu(400, 183);
		assertTrue(host.pumpUntil(() -> trade().suggestion1.gold == 15 && trade().suggestion2.items.length == 1, 5000));
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 239, 5000));
		// Согласен? at once: the guard interval after Tora's change, nothing is sent
		host.pump(500);
		host.step("drag 400 383 400 133 150");
		host.step("tap 400 321");
		host.pump(300);
		assertTrue(!trade().suggestion2.isAccept);
		shot("test_trade_guard");
		// after it: agreed (4360040), but Tora, who gets 15 for 65, does not; a second tap withdraws it
		host.pump(3000);
		host.tapMenu(400, 321);
		assertTrue(host.pumpUntil(() -> trade().suggestion2.isAccept && !trade().suggestion1.isAccept, 5000));
		host.tapMenu(400, 321);
		assertTrue(host.pumpUntil(() -> !trade().suggestion2.isAccept, 5000));

		// Золото, number 240 (up to 118 with the tax): 118 (4360020)
		top();
		host.tapMenu(400, 233);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 240, 5000));
		enter("118");
		assertTrue(host.pumpUntil(() -> trade().suggestion2.gold == 118, 5000));

		// the ring too (Tora pays 65), then a third: "Не больше 2 вещей в сделке"
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 239, 5000));
		top();
		host.tapMenu(400, 333);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 243, 5000));
		bottom();
		host.tapMenu(400, 321);
		assertTrue(host.pumpUntil(() -> trade().suggestion2.items.length == 2 && trade().suggestion1.gold == 65, 5000));
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 239, 5000));
		top();
		host.tapMenu(400, 383);
		host.pump(500);
		assertEquals(239, AppHost.menuId());
		shot("test_trade_limit");

		// the ring's row, yes/no 242, Yes (4360030 count 0)
		host.tapMenu(400, 333);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 242, 5000));
		host.tapMenu(200, 452);
		assertTrue(host.pumpUntil(() -> trade().suggestion2.items.length == 1 && trade().suggestion1.gold == 15, 5000));
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 239, 5000));
		// the offer changed: the cap sold from the bag (7 gold) leaves the offer, and Tora no longer pays 15 for it: a world poll tells the client
		BattleHeroesTest.back(host);
		openItem(400, 237);
		host.tapMenu(400, 371); // Sell: one, so straight to yes/no 119
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 119, 5000));
		host.tapMenu(200, 452);
		assertTrue(host.pumpUntil(() -> Strategist.instance.GP_Money == 131, 5000));
		BattleHeroesTest.back(host);
		assertTrue(host.pumpUntil(() -> trade().suggestion2.items.length == 0 && trade().suggestion1.gold == 0, 5000));
		host.step("tap 400 367");

		// the agreement refused: the 6 Iron Shards put in (Tora pays 48), the sheet left, 5 of them sold (20 gold): at the agreement the hero holds 1, the deal is not done
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 239, 5000));
		top();
		host.tapMenu(400, 283);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 243, 5000));
		top();
		host.tapMenu(400, 183);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 244, 5000));
		enter("6");
		assertTrue(host.pumpUntil(() -> trade().suggestion2.items.length == 1 && trade().suggestion1.gold == 48, 5000));
		assertEquals(SHARD, trade().suggestion2.items[0].typeId);
		BattleHeroesTest.back(host);
		openItem(473, 365);
		host.tapMenu(400, 371); // Sell: 5, Yes
		enter("5");
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 119, 5000));
		host.tapMenu(200, 452);
		assertTrue(host.pumpUntil(() -> Strategist.instance.GP_Money == 151, 5000));
		BattleHeroesTest.back(host);
		host.step("tap 400 367");
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 239, 5000));
		bottom();
		host.tapMenu(400, 321);
		assertTrue(host.pumpUntil(() -> WalkTest.serverLog().contains(" refused=not held -> 4360043"), 5000));
		assertEquals(1, Strategist.instance.tradesCount());
		assertEquals(1, count(me, SHARD));
		assertEquals(0, count(TORA, SHARD));
		// the shards taken out, and the gold they and the cap sold for put in: 143 (and 8 tax)
		top();
		host.tapMenu(400, 283);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 242, 5000));
		host.tapMenu(200, 452);
		assertTrue(host.pumpUntil(() -> trade().suggestion2.items.length == 0 && trade().suggestion1.gold == 0, 5000));
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 239, 5000));
		host.tapMenu(400, 233);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 240, 5000));
		enter("0"); // 1180, out of range: OK brings it in, to 143, and OK again sends it
		host.pump(500);
		host.step("tap 200 452");
		assertTrue(host.pumpUntil(() -> trade().suggestion2.gold == 143, 5000));

		// agreed after the guard: Tora gets 143 gold (and 8 tax goes) for his ring and agrees; they change hands
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 239, 5000));
		host.pump(3000);
		bottom();
		host.tapMenu(400, 321);
		assertTrue(host.pumpUntil(() -> Strategist.instance.tradesCount() == 0, 5000));
		assertEquals(0, (int) hero(me, "money"));
		assertEquals(443, (int) hero(TORA, "money"));
		assertEquals(0, Strategist.instance.GP_Money);
		assertEquals(2, count(me, RING));
		assertEquals(0, count(TORA, RING));
		shot("test_trade_done");
		host.tapMenu(400, 452);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == -1, 5000));

		// Kell passes by with an offer, Tora offers again: the mount opens the list 245
		host.walkToTile(9, 10);
		assertTrue(host.pumpUntil(() -> Strategist.instance.tradesCount() == 1, 20000));
		assertEquals(KELL, trade().suggestion1.playerId);
		host.walkToTile(12, 9);
		assertTrue(host.pumpUntil(() -> Strategist.instance.tradesCount() == 2, 5000));
		host.pump(4000); // the float "Новая сделка с Tora" goes
		host.step("tap 400 360");
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 245, 5000));
		shot("test_trade_list");
		host.tapMenu(400, 321); // the newest first: Tora's
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 239, 5000));
		assertEquals(TORA, Strategist.instance.tradeFind(game.menu.ListTypes.TradeMenuList.instance.tradeMenuWorkTradeId).suggestion1.playerId);

		// Отказаться, yes/no 241, Yes (4360050): the sheet closes to the list, Kell's trade is left
		bottom();
		host.tapMenu(400, 371);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 241, 5000));
		host.tapMenu(200, 452);
		assertTrue(host.pumpUntil(() -> Strategist.instance.tradesCount() == 1 && AppHost.menuId() == 245, 5000));
		assertEquals(KELL, trade().suggestion1.playerId);
		assertEquals(1, ((java.util.List<?>) field(Class.forName("gameserver.Trade"), null, "DEALS")).size());
		shot("test_trade_declined");

		// a market lot with no gold left: the ring for 25 wants a fee of 2: "You need 2" and nothing is sent
		host.tapMenu(600, 452);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == -1, 5000));
		openItem(275, 288);
		host.tapMenu(400, 321);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 123, 5000));
		enter("25");
		host.pump(300);
		shot("test_market_no_fee");
		assertEquals(0, lots(RING));
		assertEquals(2, count(me, RING));
	}

	/** Scrolls the list to its top or its end. */
	void top() throws Exception {
		host.pump(700);
		host.step("drag 400 183 400 433 300");
		host.step("drag 400 183 400 433 300");
	}

	void bottom() throws Exception {
		host.pump(700);
		host.step("drag 400 383 400 133 300");
		host.step("drag 400 383 400 133 300");
	}

	static PlayersTrade trade() {
		return (PlayersTrade) Strategist.instance.trades.elementAt(0);
	}

	/** From the map: Menu, HERO, the slot at x,y, its first item (menu 11). */
	void openItem(int x, int y) throws Exception {
		host.step("tap 400 452");
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 0, 5000));
		host.tapMenu(400, 283);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 5, 5000));
		tapSlot(x, y);
	}

	/** From the inventory (menu 5): the slot at x,y, then its only item. */
	void tapSlot(int x, int y) throws Exception {
		host.pump(1000);
		host.step("tap " + x + " " + y);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 10, 5000));
		host.tapMenu(400, 370);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 11, 5000));
		host.pump(700);
	}

	/** Types a number on the number keyboard and taps OK. */
	void enter(String digits) throws Exception {
		host.pump(1200);
		for (char c : digits.toCharArray()) {
			host.step("tap " + (c == '0' ? 678 : 50 + 70 * (c - '1')) + " 366");
		}
		host.step("tap 200 452");
	}

	void shot(String name) throws Exception {
		host.pump(500);
		AppHost.shot(host.activity().getWindow().getDecorView(), name);
	}

	/** The stand-in's market lots of an item type. */
	static int lots(int type) throws Exception {
		int n = 0;
		for (Object lot : (Iterable<?>) field(Class.forName("gameserver.Market"), null, "LOTS")) {
			Object it = field(lot.getClass(), lot, "item");
			n += (int) field(it.getClass(), it, "type") == type ? 1 : 0;
		}
		return n;
	}

	/** A field of a hero's stored state at the stand-in (a registered hero or a stand-in one). */
	static Object hero(int id, String name) throws Exception {
		Method m = Class.forName("gameserver.Market").getDeclaredMethod("hero", int.class);
		m.setAccessible(true);
		Object h = m.invoke(null, id);
		return field(h.getClass(), h, name);
	}

	/** How many of an item type a hero holds, at the stand-in. */
	static int count(int id, int type) throws Exception {
		int n = 0;
		for (Object it : (Iterable<?>) hero(id, "items")) {
			n += (int) field(it.getClass(), it, "type") == type ? (int) field(it.getClass(), it, "count") : 0;
		}
		return n;
	}

	static Object field(Class<?> c, Object o, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
