package com.melnoren.rpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.hero.Strategist;
import game.menu.MenuSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The item seller in the town: its goods, a purchase, a purchase refused for want of gold, the buy-back list. */
@RunWith(GameRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class MapSellerTest {

	@Test
	public void buyAtTheSeller() throws Exception {
		AppHost host = new AppHost();
		host.startLoggedIn();
		host.walkToTile(13, 7);
		host.walkToTile(15, 6);
		host.walkToTile(17, 4); // the seller opens menu 190 with the goods from 4340000
		assertTrue(host.pumpUntil(() -> MenuSupport.instance.itemsSellerItems.length == 4, 5000));
		int items = Strategist.instance.items.size();
		assertEquals(100, Strategist.instance.GP_Money);

		host.step("tap 400 233"); // Wooden Shield, 30 gold: its card with yes/no
		host.step("tap 200 452");
		assertTrue(host.pumpUntil(() -> Strategist.instance.GP_Money == 70, 5000));
		assertEquals(items + 1, Strategist.instance.items.size());
		AppHost.shot(host.activity().getWindow().getDecorView(), "test_seller_bought");

		host.pump(1000);
		host.step("tap 400 183"); // Iron Sword, 120 gold: the client refuses before asking the server
		host.step("tap 200 452");
		host.pump(1500);
		assertEquals(70, Strategist.instance.GP_Money);
		assertEquals(items + 1, Strategist.instance.items.size());
	}
}
