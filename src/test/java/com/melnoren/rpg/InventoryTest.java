package com.melnoren.rpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.commons.Com;
import game.commons.FloatText;
import game.commons.GameCommons;
import game.hero.InventoryItem;
import game.hero.Strategist;
import game.menu.ListTypes.ItemsBaseMenuList;
import game.menu.MenuList;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The inventory: the ring, an item's actions on the starting set of
 * a new hero, each against the stand-in and with the error path the client shows.
 */
@RunWith(GameRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class InventoryTest {
	/** Ring slots (x, y) by use type, as GUIActivityInventory lays them out in the 800x480 window. */
	static final int[][] SLOT = { { 348, 215 }, { 400, 237 }, { 420, 290 }, { 400, 340 }, { 348, 360 }, { 275, 290 }, { 296, 237 },
			{ 473, 212 }, { 523, 212 }, { 473, 262 }, { 523, 262 }, { 473, 315 }, { 523, 315 }, { 296, 340 }, { 473, 365 }, { 523, 365 } };
	static final int SWORD = 1, CAP = 3, POTION = 8, SHARD = 161, RUSTY = 162, BOX = 163, KEY = 164, PET = 165, SKIN = 166, BERRIES = 167;

	AppHost host = new AppHost();

	@Test
	public void itemMenu() throws Exception {
		host.startLoggedIn();
		browse();
		equipAndUnequip();
		use();
		sell();
		train();
		upgrade();
		transform();
		openBox();
		summon();
		giveImage();
		repair();
		otherHero();
	}

	/** HERO in the main menu and the 7 key open the ring; a slot lists its items; an empty slot does nothing. */
	void browse() throws Exception {
		host.step("tap 400 452");
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 0, 5000));
		tap(400, 283);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 5, 5000));
		tap(SLOT[3][0], SLOT[3][1]); // no shield: nothing happens
		host.pump(1000);
		assertEquals(5, AppHost.menuId());
		toMap();
		host.step("key KEYCODE_7");
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 5, 5000));
		open(0, 0, 2); // the worn Wooden Sword first, then the Rusty Swords
		assertEquals(SWORD, item(ItemsBaseMenuList._curItemId).typeId);
		AppHost.shot(host.activity().getWindow().getDecorView(), "test_inventory_sword");
	}

	/** The cap on and off; a second weapon while one is worn: "Can't equip". */
	void equipAndUnequip() throws Exception {
		toRing();
		open(1, 0, 1);
		action(0, 3); // Equip
		assertTrue(host.pumpUntil(() -> find(CAP).state == 1, 5000));
		assertTrue(floated("Done"));
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 11, 5000));
		action(0, 3); // Unequip
		assertTrue(host.pumpUntil(() -> find(CAP).state == 0, 5000));
		toRing();
		open(0, 1, 2);
		action(0, 5); // Equip the Rusty Sword while the Wooden Sword is worn
		assertTrue(host.pumpUntil(() -> floated("Can't equip"), 5000));
		assertEquals(0, find(RUSTY).state);
	}

	/** A potion heals the hurt hero; at full health "Can't use". */
	void use() throws Exception {
		toRing();
		int life = Strategist.instance.GP_Life;
		open(6, 0, 1);
		action(0, 3);
		assertTrue(host.pumpUntil(() -> find(POTION).count == 2, 5000));
		assertTrue(Strategist.instance.GP_Life > life);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 10, 5000));
		row(0, 1);
		action(0, 3);
		assertTrue(host.pumpUntil(() -> floated("Can't use"), 5000));
		assertEquals(2, find(POTION).count);
	}

	/** Two of the six berries sold (count 124, yes/no 119); the worn sword: "Не продано!". */
	void sell() throws Exception {
		toRing();
		int gold = Strategist.instance.GP_Money;
		open(7, 1, 3); // the Old Box, the berries, the market's Sealed Box
		action(1, 2);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 124, 5000));
		tap(119, 366); // 2 on the number keys, then OK
		tap(200, 452);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 119, 5000));
		AppHost.shot(host.activity().getWindow().getDecorView(), "test_inventory_sell");
		tap(200, 452);
		assertTrue(host.pumpUntil(() -> find(BERRIES).count == 4, 5000));
		assertEquals(gold + 4, Strategist.instance.GP_Money);
		toRing();
		open(0, 0, 2);
		action(4, 5); // Sell the worn sword: one, so straight to yes/no 119
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 119, 5000));
		tap(200, 452);
		assertTrue(host.pumpUntil(() -> floated("Не продано!"), 5000));
		assertEquals(SWORD, find(SWORD).typeId);
	}

	/** The scroll's wolf: health trained twice (menu 97, yes/no 238 offered again); then at its limit only the info screen shows. */
	void train() throws Exception {
		toRing();
		int gold = Strategist.instance.GP_Money;
		open(12, 0, 2);
		action(1, 4); // Train
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 97, 5000));
		row(3, 4); // Health (run, burn, range, health)
		for (int level = 1; level <= 2; level++) {
			assertTrue(host.pumpUntil(() -> AppHost.menuId() == 238, 5000));
			tap(200, 452);
			int l = level;
			assertTrue(host.pumpUntil(() -> find(PET).getUpgradeByKey((byte) 7) == l, 5000));
		}
		assertEquals(gold - 20, Strategist.instance.GP_Money);
		assertEquals(4, find(SHARD).count);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == MenuList.MENU_ID_INNER_INFO_OK, 5000));
		assertEquals(2, find(PET).getUpgradeByKey((byte) 7));
	}

	/** The sword to +1 (yes/no 237: Damage 3 >> 4) and +2 (237 offered again for the next level); +3 wants more shards than are left. */
	void upgrade() throws Exception {
		toRing();
		open(0, 0, 2);
		action(1, 5);
		for (int level = 1; level <= 2; level++) {
			assertTrue(host.pumpUntil(() -> AppHost.menuId() == 237, 5000));
			if (level == 1) {
				assertTrue(AccountPathsTest.title(), AccountPathsTest.title().contains("Damage\n3 >> 4"));
			}
			tap(200, 452);
			int l = level;
			assertTrue(host.pumpUntil(() -> find(SWORD).upgradeLevel == l, 5000));
		}
		assertEquals(1, find(SHARD).count);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 237, 5000));
		tap(200, 452);
		assertTrue(host.pumpUntil(() -> floated("Not enough\nshards"), 5000));
		assertEquals(2, find(SWORD).upgradeLevel);
	}

	/** One of the two Rusty Swords forged into an Iron Sword (yes/no 263); the second: too few crystals, the offer to get some. */
	void transform() throws Exception {
		toRing();
		int crystals = Strategist.instance.GP_Crystals;
		open(0, 1, 2);
		action(2, 5);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 263, 5000));
		tap(200, 452);
		assertTrue(host.pumpUntil(() -> find(2) != null, 5000));
		assertEquals(1, find(RUSTY).count);
		assertEquals(crystals - 8, Strategist.instance.GP_Crystals);
		toRing();
		open(0, 1, 3);
		action(2, 5);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 263, 5000));
		tap(200, 452);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 222, 5000));
	}

	/** The box opened with both keys; then its locks are spent: "Прочность на нуле". */
	void openBox() throws Exception {
		toRing();
		open(7, 0, 3);
		int items = count();
		for (int keys = 1; keys >= 0; keys--) {
			action(0, 3);
			int k = keys;
			assertTrue(host.pumpUntil(() -> (k == 0 ? find(KEY) == null : find(KEY).count == k) && AppHost.menuId() == 10, 5000));
			row(0, 3);
		}
		assertEquals(items, count()); // two keys spent, two things found
		assertEquals(0, find(BOX).durability);
		action(0, 3);
		assertTrue(host.pumpUntil(() -> floated("Прочность на нуле"), 5000));
	}

	/** The wolf comes and a charge of the scroll is spent; called again while it is here: "Призыв неудачен". */
	void summon() throws Exception {
		toRing();
		open(12, 0, 2);
		action(0, 4);
		assertTrue(host.pumpUntil(() -> Strategist.instance.mobUnitsOwner.mobs.size() == 1, 5000));
		assertEquals(2, find(PET).durability);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 10, 5000));
		row(0, 2);
		action(0, 4);
		assertTrue(host.pumpUntil(() -> floated("Призыв неудачен"), 5000));
		assertEquals(2, find(PET).durability);
	}

	/** The Iron Look given to the Wooden Sword (menu 207, yes/no 208); the skin is used up. */
	void giveImage() throws Exception {
		toRing();
		short look = find(SWORD).setSpritesSprite[0][0];
		open(12, 1, 2);
		action(0, 3);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 207, 5000));
		row(0, 3); // the Wooden Sword, the Rusty Sword, the Iron Sword
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 208, 5000));
		tap(200, 452);
		assertTrue(host.pumpUntil(() -> find(SKIN) == null, 5000));
		assertTrue(find(SWORD).setSpritesSprite[0][0] != look);
	}

	/** The worn sword repaired to full (yes/no 120 with the price). */
	void repair() throws Exception {
		toRing();
		int gold = Strategist.instance.GP_Money;
		open(0, 0, 3);
		action(2, 5);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 120, 5000));
		tap(200, 452);
		assertTrue(host.pumpUntil(() -> find(SWORD).durability == 100, 5000));
		assertEquals(gold - 6, Strategist.instance.GP_Money);
	}

	/** Tora's card, Hero: her equipment (menu 74), a slot's text (257). */
	void otherHero() throws Exception {
		toMap();
		game.otherheroes.HeroOnMap tora = HeroCardTest.hero("Tora");
		host.tapGp(tora.cx, tora.cy - game.map.Tile.sizeHalf.heightGp / 2);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 63, 5000));
		row(0, 3); // Hero
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 74, 5000));
		tap(SLOT[3][0], SLOT[3][1]); // her shield
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 257, 5000));
		AppHost.shot(host.activity().getWindow().getDecorView(), "test_inventory_other");
	}

	// ---- helpers ----

	static int count() {
		int n = 0;
		for (Object o : Strategist.instance.items) {
			n += ((InventoryItem) o).count;
		}
		return n;
	}


	/** Taps a menu once it has settled. */
	void tap(int x, int y) throws Exception {
		host.pump(200);
		host.tapMenu(x, y);
	}

	/** Row i of n in a list menu (the rows sit at the bottom of the window). */
	void row(int i, int n) throws Exception {
		tap(400, 371 - (n - 1 - i) * 50);
	}

	/** In the ring: the slot of a use type, then row i of its n items: the item's actions (menu 11). */
	void open(int slot, int i, int n) throws Exception {
		tap(SLOT[slot][0], SLOT[slot][1]);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 10, 5000));
		row(i, n);
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 11, 5000));
	}

	/** Row i of the n actions in menu 11. */
	void action(int i, int n) throws Exception {
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 11, 5000));
		row(i, n);
	}

	/** Back until the map shows. */
	void toMap() throws Exception {
		while (AppHost.menuId() != -1) {
			tap(600, 452);
			host.pump(800);
		}
	}

	/** From wherever: Back to the ring, or from the map the 7 key. */
	void toRing() throws Exception {
		for (int i = 0; i < 6 && AppHost.menuId() != 5; i++) {
			if (AppHost.menuId() == -1) {
				host.step("key KEYCODE_7");
			} else {
				tap(600, 452);
			}
			host.pumpUntil(() -> AppHost.menuId() == 5, 1500);
		}
		assertEquals(5, AppHost.menuId());
	}

	static InventoryItem item(int id) {
		return Strategist.instance.findItemById(id);
	}

	static InventoryItem find(int typeId) {
		for (Object o : Strategist.instance.items) {
			if (((InventoryItem) o).typeId == typeId) {
				return (InventoryItem) o;
			}
		}
		return null;
	}

	/** Whether a float text of the width of this text (its widest line) is queued. */
	static boolean floated(String text) {
		int w = 0;
		for (String line : text.split("\n")) {
			w = Math.max(w, Com.fontBig.getTextWidthGp(line));
		}
		try {
			Field f = GameCommons.class.getDeclaredField("floatTexts");
			f.setAccessible(true);
			for (Object t : (Vector<?>) f.get(GameCommons.instance)) {
				if (((FloatText) t).text.getMaxWidth() == w) {
					return true;
				}
			}
			return false;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
