package com.melnoren.rpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import game.hero.Strategist;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The shop (menu 37) and its services paid in crystals, each with its "not enough crystals" path,
 * the ways to buy crystals (Google Play through the billing stand-in, the web pages in the
 * browser overlay) and the rate and share prompts of a level-up.
 */
@RunWith(GameRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class ShopTest {
	private final AppHost host = new AppHost();

	@Test
	public void shopServicesAndPayments() throws Exception {
		host.startLoggedIn();
		Strategist me = Strategist.instance;
		assertEquals(100, me.GP_Money);
		assertEquals(10, me.GP_Crystals);
		while (shadowOf(host.activity()).getNextStartedActivity() != null) {
			// the sign-in's activity, started at the start
		}

		// Menu, SHOP, the pack of 100 gold for 1 crystal, Yes (254 -> 1456100)
		host.step("tap 400 452");
		host.tapMenu(400, 183);
		shopRow(171);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 254, 5000));
		host.tapMenu(200, 452);
		assertTrue(host.pumpUntil(() -> me.GP_Money == 200 && AppHost.menuId() == 37, 5000));
		assertEquals(9, me.GP_Crystals);
		assertEquals("200", stored()[10]);
		assertEquals("9", stored()[11]);
		closeMenus();

		// the * key, Change Body (82): the same body is refused, the other one costs 2 (160 -> 4675000)
		host.step("key KEYCODE_STAR");
		shopRow(271);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 82, 5000));
		host.tapMenu(400, 321);
		host.pump(1000);
		assertEquals(9, me.GP_Crystals);
		short[] look = me.avatarGraphic.itemsSprites.clone();
		host.tapMenu(400, 371);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 160, 5000));
		host.tapMenu(200, 452);
		assertTrue(host.pumpUntil(() -> me.GP_Gender == 1 && AppHost.menuId() == 37, 5000));
		assertEquals(7, me.GP_Crystals);
		assertEquals("1", stored()[4]);
		assertFalse(java.util.Arrays.equals(look, me.avatarGraphic.itemsSprites));
		AppHost.shot(host.activity().getWindow().getDecorView(), "test_shop_body");

		// the level-up (2, even) came with event 1000: once the shop is closed, the rate menu
		closeMenus();
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 226, 5000));
		host.tapMenu(400, 371); // Позже: closes, nothing started
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == -1, 5000));
		assertEquals(null, shadowOf(host.activity()).getNextStartedActivity());

		// the HUD's crystals mount, Change Skin: menu 2 in service mode; the same race is refused, Elf costs 2 (108 -> 1457200)
		host.pump(1500);
		host.step("tap 40 132");
		shopRow(321);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 2, 5000));
		host.tapMenu(400, 271);
		host.pump(1000);
		assertEquals(7, me.GP_Crystals);
		look = me.avatarGraphic.itemsSprites.clone();
		host.tapMenu(400, 321); // the first tap picks the row and shows its race, the second takes it
		host.tapMenu(400, 321);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 108, 5000));
		host.tapMenu(200, 452);
		assertTrue(host.pumpUntil(() -> me.GP_Race == 1 && AppHost.menuId() == 37, 5000));
		assertEquals(5, me.GP_Crystals);
		assertEquals("1", stored()[3]);
		assertFalse(java.util.Arrays.equals(look, me.avatarGraphic.itemsSprites));

		// level 3 (odd) came with event 1000 that the code turns into the share menu
		closeMenus();
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 227, 5000));
		shot("test_shop_share");
		host.tapMenu(400, 371); // Ok
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == -1, 5000));

		// the HUD's gold mount opens the shop too; Enlarge Inventory, Yes (158 -> 6300000): one more slot
		int slots = me.getMaxInventorySize();
		host.pump(1500);
		host.step("tap 40 98");
		shopRow(371);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 158, 5000));
		host.tapMenu(200, 452);
		assertTrue(host.pumpUntil(() -> me.getMaxInventorySize() == slots + 1 && AppHost.menuId() == 37, 5000));
		assertEquals(3, me.GP_Crystals);
		assertEquals("1", stored()[15]);

		// the premium mount (level 2 gave 30 minutes) opens menu 92: x2 for 2, one period, Yes (162, 156 -> 6200000)
		closeMenus();
		long left = me.vipStatusEndTime;
		host.pump(1500);
		host.step("tap 60 166");
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 92, 5000));
		host.tapMenu(400, 371);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 162, 5000));
		host.tapMenu(48, 366); // the number pad's 1
		host.pump(700);
		host.step("tap 200 452");
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 156, 5000));
		host.tapMenu(200, 452);
		assertTrue(host.pumpUntil(() -> me.vipStatusEndTime > left + 25 * 60 * 1000L && AppHost.menuId() == 37, 5000));
		assertEquals(1, me.GP_Crystals);
		assertEquals(0, me.vipStatus);
		assertTrue(Long.parseLong(stored()[17]) > System.currentTimeMillis() + 55 * 60 * 1000L);

		// level 4 (even): the rate menu; Оценить starts the store's page (ACTION_VIEW market_url)
		closeMenus();
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 226, 5000));
		host.tapMenu(400, 321);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == -1, 5000));
		android.content.Intent rate = shadowOf(host.activity()).getNextStartedActivity();
		assertEquals(android.content.Intent.ACTION_VIEW, rate.getAction());
		assertEquals(host.activity().getString(R.string.market_url), rate.getDataString());

		// the paid services with 1 crystal left: each asks to get crystals (222); No goes back
		host.pump(1500);
		host.step("tap 40 132");
		shopRow(221); // 500 gold for 5
		noCrystals(37);
		shopRow(271);
		host.tapMenu(400, 321); // the male body, now not the current one
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 159, 5000));
		host.tapMenu(200, 452);
		noCrystals(159); // back to the question of 159
		host.tapMenu(600, 452);
		shopRow(321);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 2, 5000));
		host.tapMenu(400, 371);
		host.tapMenu(400, 371); // Orc
		noCrystals(2);
		host.pump(700);
		host.step("key KEYCODE_BACK");
		shopRow(371);
		noCrystals(37);
		closeMenus();
		host.pump(1500);
		host.step("tap 60 166");
		host.tapMenu(400, 371);
		noCrystals(92);

		// Yes on the prompt opens the web payment (Xsolla, the missing crystals) in the browser overlay, which pauses the game; its close button closes it
		host.tapMenu(400, 371);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 222, 5000));
		host.tapMenu(200, 452);
		webPage("https://secure.xsolla.com/paystation2/", "&v1=" + core.Mystery.encodeURL(me.GP_Name) + "&out=1");
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 92, 5000));
		closeMenus();

		// the shop's Xsolla row (no amount) and NextPay row (the name in windows-1251)
		host.pump(1500);
		host.step("key KEYCODE_STAR");
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 37, 5000));
		host.pump(700);
		host.step("drag 400 180 400 430 800"); // back to the top of the list
		host.tapMenu(400, 183);
		webPage("https://secure.xsolla.com/paystation2/", "&v1=" + core.Mystery.encodeURL(me.GP_Name));
		host.tapMenu(400, 233);
		webPage("http://www.nextpay.ru/buy/index.php?command=show_product_form", "&character=" + core.Mystery.encodeURL(me.GP_Name.getBytes("windows-1251")));

		// one row per SKU the billing stand-in details; a bundle's purchase ends with the user cancelling: nothing credited, nothing sent
		assertEquals(5, game.menu.ListTypes.ServicesBaseMenuList.nativeBundles.length);
		assertEquals("crys_10", game.menu.ListTypes.ServicesBaseMenuList.nativeBundles[0].sku);
		host.tapMenu(400, 283);
		assertTrue(host.pumpUntil(() -> logged("billing flow: the user cancels"), 5000));
		host.pump(1000);
		assertEquals(1, me.GP_Crystals);
		assertEquals("1", stored()[11]);
		assertTrue(logged("queryPurchases: none owned")); // at login
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			assertFalse(t.getName().equals("payment_thread"));
		}
		assertEquals(37, AppHost.menuId());
		shot("test_shop_end");
	}

	/** The browser overlay shows the page (its address starts and ends as given) and pauses the game; its close button closes it, and the game goes on. */
	private void webPage(String start, String end) throws Exception {
		assertTrue(host.pumpUntil(() -> overlay() != null, 5000));
		android.webkit.WebView web = (android.webkit.WebView) overlay().getChildAt(0);
		assertTrue(web.getUrl(), web.getUrl().startsWith(start) && web.getUrl().endsWith(end));
		assertTrue(game.commons.Com.mainTh.stopFunctionate);
		host.pump(500);
		shot("test_shop_web");
		android.view.View close = overlay().getChildAt(1);
		int[] at = new int[2];
		close.getLocationInWindow(at);
		host.step("tap " + (at[0] + close.getWidth() / 2) + " " + (at[1] + close.getHeight() / 2));
		assertTrue(host.pumpUntil(() -> overlay() == null && !game.commons.Com.mainTh.stopFunctionate, 5000));
	}

	private static boolean logged(String text) {
		return org.robolectric.shadows.ShadowLog.getLogsForTag("Billing").stream().anyMatch(l -> l.msg.equals(text));
	}

	private android.view.ViewGroup overlay() {
		android.view.ViewGroup main = host.activity().findViewById(R.id.mainLayout);
		for (int i = 0; i < main.getChildCount(); i++) {
			if (main.getChildAt(i) instanceof android.widget.RelativeLayout) {
				return (android.view.ViewGroup) main.getChildAt(i);
			}
		}
		return null;
	}

	/** The prompt to get crystals (222) shows and nothing was bought; No goes back to the menu given. */
	private void noCrystals(int back) throws Exception {
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 222, 5000));
		assertEquals(1, Strategist.instance.GP_Crystals);
		assertEquals("1", stored()[11]);
		host.tapMenu(600, 452);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == back, 5000));
	}

	private void shot(String name) throws Exception {
		AppHost.shot(host.activity().getWindow().getDecorView(), name);
	}

	/** Scrolls the shop to its end and taps the row at y: 171 the 100 gold pack, 221 the 500 gold pack, 271 Change Body, 321 Change Skin, 371 Enlarge Inventory. */
	private void shopRow(int y) throws Exception {
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 37, 8000));
		// under load the list may still be sliding in when dragged: again until the tap leads on
		for (int i = 0; i < 3 && AppHost.menuId() == 37; i++) {
			host.pump(1000);
			host.step("drag 400 380 400 130 800");
			host.pump(1200);
			host.step("tap 400 " + y);
			host.pumpUntil(() -> AppHost.menuId() != 37, 4000);
		}
	}

	/** Closes the menus with Back until the map shows, or the rate or share menu of a level-up. */
	private void closeMenus() throws Exception {
		for (int i = 0; i < 4 && AppHost.menuId() >= 0 && AppHost.menuId() < 226; i++) {
			host.step("key KEYCODE_BACK");
			host.pump(1000);
		}
	}

	/** The hero's line in the stand-in's heroes file: 3 race, 4 gender, 10 gold, 11 crystals, 15 bought slots, 16 premium type, 17 premium end. */
	private static String[] stored() throws Exception {
		for (String line : Files.readAllLines(Paths.get(System.getProperty("gameserver.heroes")), StandardCharsets.UTF_8)) {
			String[] f = line.split("\t", -1);
			if (f[1].equals(Strategist.instance.GP_Name)) {
				return f;
			}
		}
		throw new AssertionError("no hero");
	}
}
