package com.melnoren.rpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.hero.InventoryItem;
import game.hero.Strategist;
import game.menu.MenuManager;
import game.menu.MenuSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The item seller in the town: its goods, a purchase, a purchase refused for want of gold; the
 * item sold through the inventory's Sell comes back from the seller's Sold Items.
 */
@RunWith(GameRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class MapSellerTest {

	@Test
	public void buySellAndBuyBack() throws Exception {
		AppHost host = new AppHost();
		host.startLoggedIn();
		host.walkToTile(13, 7);
		host.walkToTile(15, 6);
		host.walkToTile(17, 4); // the seller opens menu 190 with the goods from 4340000
		assertTrue(host.pumpUntil(() -> MenuSupport.instance.itemsSellerItems.length == 4, 5000));
		int items = Strategist.instance.items.size();
		assertEquals(100, Strategist.instance.GP_Money);

		host.tapMenu(400, 233); // Wooden Shield, 30 gold: its card with yes/no
		host.tapMenu(200, 452);
		assertTrue(host.pumpUntil(() -> Strategist.instance.GP_Money == 70, 5000));
		assertEquals(items + 1, Strategist.instance.items.size());
		AppHost.shot(host.activity().getWindow().getDecorView(), "test_seller_bought");

		host.pump(1000);
		host.tapMenu(400, 183); // Iron Sword, 120 gold: the client refuses before asking the server
		host.pump(1000);
		host.tapMenu(200, 452); // "You need 50 gold", and the card again
		host.pump(1000);
		host.tapMenu(600, 452); // No: back to the goods
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 190, 3000));
		assertEquals(70, Strategist.instance.GP_Money);
		assertEquals(items + 1, Strategist.instance.items.size());

		// Back, Menu, HERO, the shield's slot, the shield, Sell, Yes (4330000 at 50%)
		host.tapMenu(600, 452);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == -1, 5000));
		host.step("tap 400 452");
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 0, 5000));
		host.tapMenu(400, 283);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() != 0, 5000));
		host.pump(1500);
		host.step("tap 400 340");
		host.pump(1500);
		host.step("tap 400 370");
		host.tapMenu(400, 371);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 119, 5000));
		host.tapMenu(200, 452);
		assertTrue(host.pumpUntil(() -> Strategist.instance.GP_Money == 85, 5000));
		assertEquals(items, Strategist.instance.items.size());

		host.tapMenu(600, 452); // Back from the inventory, Back from the main menu
		host.pump(1200);
		host.tapMenu(600, 452);
		host.pump(1200);
		host.walkToTile(17, 4); // the seller again: Sold Items (191), the shield, Yes (4342000)
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 190, 5000));
		host.tapMenu(400, 383);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 191 && MenuSupport.instance.itemsSellerSoldItems.length == 1, 5000));
		assertEquals(5, MenuSupport.instance.itemsSellerSoldItems[0].typeId);
		host.pump(1000);
		host.tapMenu(400, 371);
		host.pump(1000);
		host.tapMenu(200, 452);
		assertTrue(host.pumpUntil(() -> Strategist.instance.GP_Money == 55, 5000));
		assertEquals(items + 1, Strategist.instance.items.size());
		assertEquals(5, ((InventoryItem) Strategist.instance.items.lastElement()).typeId);
		host.pump(800);
		AppHost.shot(host.activity().getWindow().getDecorView(), "test_seller_bought_back");
	}
}
