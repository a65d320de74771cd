// Part of the stand-in for the game's server (see GameServer.java), not of the app.
package gameserver;

import java.io.IOException;

/**
 * The item menu's actions: equip 4310000, unequip 4320000, use 4332000, upgrade
 * 4334000, transform 4335000, open 4336000, summon 4337000, train 4338000, give image 4350000 and
 * repair 4331000 (the sale, 4330000, is the seller's: MapObjects). Each answers from the hero's
 * items, gold and crystals and sends the inventory back as the client reads it: one -121 that
 * deletes the old list and adds the new one, then gold, crystals, figure, life, params and pet.
 */
final class Items {
	/** The item types (World.ITEMS) with a part in the menu's actions. */
	static final int POTION = 8, SHARD = 161, RUSTY = 162, BOX = 163, KEY = 164, PET = 165, SKIN = 166, BERRIES = 167;
	/** Upgrade by level: shards, gold, chance %, bonus % to the item's stats. */
	static final int[] UP_CHIP = { 1, 2, 3 }, UP_GOLD = { 10, 20, 30 }, UP_CHANCE = { 100, 100, 60 }, UP_INC = { 0, 50, 100, 150 };
	static final int MAX_UP = 3;
	/** Pet training by level: chance %, shards, gold; bonus % by level (so two trainings a stat). */
	static final int[] PET_CHANCE = { 100 }, PET_CHIP = { 1 }, PET_GOLD = { 10 }, PET_INC = { 0, 25, 50 };
	/** The pet's stats the scroll trains (menu 97 keys: run, burn, range, health). */
	static final int[] PET_KEYS = { 0, 5, 6, 7 };
	static final int FORGE_CRYS = 8, FORGE_GOLD = 20, FORGE_TO = 2, HEAL = 30, PET_HIT = 20, PET_HEALTH = 50;
	/** What the box gives, one at random. */
	static final int[] LOOT = { POTION, SHARD, 7 };

	private Items() {
	}

	static void registerAll() {
		for (int code : new int[] { 4310000, 4320000, 4332000, 4334000, 4335000, 4336000, 4337000, 4338000, 4350000, 4331000 })
			GameServer.register(code, Items::action);
	}

	/** What a new hero gets besides the starting gear: one item for each action of the menu. */
	static void start(Accounts.Hero h) {
		h.items.get(0).dur = 70; // the sword is worn from training: it can be repaired
		h.hurt = HEAL; // and so is the hero: a potion helps
		for (int[] t : new int[][] { { SHARD, 6 }, { RUSTY, 2 }, { BOX, 1 }, { KEY, 2 }, { PET, 1 }, { SKIN, 1 }, { BERRIES, 6 } }) h.addItem(t[0], t[1], false);
	}

	static int maxDur(int type) {
		World.ItemType t = World.item(type);
		return t.slot >= 0 && t.putonable ? 100 : type == BOX ? 2 : type == PET ? 3 : 0;
	}

	static boolean upgradable(World.ItemType t) {
		return t.slot == Assets.SLOT_WEAPON && t.putonable;
	}

	static int at(int[] a, int i) {
		return a[Math.max(0, Math.min(i, a.length - 1))];
	}

	/** The stats' bonus in % from the item's upgrade level. */
	static int bonus(Accounts.Item it) {
		return at(UP_INC, it.level);
	}

	static int count(Accounts.Hero h, int type) {
		int n = 0;
		if (h != null) for (Accounts.Item it : h.items) if (it.type == type) n += it.count;
		return n;
	}

	/** InventoryItem as the client reads it; the hero's state sets what it can afford. */
	static void write(Wire.Out o, Accounts.Item it, Accounts.Hero h) throws IOException {
		World.ItemType t = World.item(it.type), look = World.item(it.image > 0 ? it.image : it.type);
		int shards = count(h, SHARD), max = maxDur(it.type);
		o.i(it.id).i(t.id).s(it.count).b(it.worn ? 1 : 0).i(it.dur).i(it.level).z(true);
		int n = 0;
		for (int v : it.pet) if (v > 0) n++;
		o.b(n);
		for (int k = 0; k < it.pet.length; k++) if (it.pet[k] > 0) o.b(k).i(it.pet[k]);
		o.z(upgradable(t) && it.level < MAX_UP && shards >= at(UP_CHIP, it.level));
		if (t.id == BOX) { // 1 opens, 2 wants the key, 3 worn out
			int state = it.dur <= 0 ? 3 : count(h, KEY) > 0 ? 1 : 2;
			o.b(state);
			if (state == 2) o.z(true).l(KEY).i(1).u(World.item(KEY).name);
			o.u("Opens with a " + World.item(KEY).name + ", " + it.dur + " times more");
		} else if (Market.keyOf(t.id) > 0) {
			int key = Market.keyOf(t.id);
			o.b(2).z(true).l(key).i(1).u(World.item(key).name).u("Needs a " + World.item(key).name);
		} else o.b(0);
		o.z(t.id == RUSTY);
		if (t.id == RUSTY)
			o.u("Forge into an " + World.item(FORGE_TO).name + " for " + FORGE_CRYS + " crystals and " + FORGE_GOLD + " gold").i(FORGE_CRYS)
					.l(FORGE_GOLD).z(h != null && h.crystals >= FORGE_CRYS && h.money >= FORGE_GOLD);
		o.i(upgradable(t) ? MAX_UP : 0).u(t.icon).u(t.name + (it.level > 0 ? " +" + it.level : "")).u(t.desc);
		o.z(false);
		if (look.group >= 0) o.b(1).b(look.slot).b(1).s(look.group);
		else o.b(0);
		o.b(0);
		o.b(t.useType).i(t.cost).i(0).i(0);
		o.z(true).z(false).z(false).z(false).i(t.putonable && max > 0 ? t.cost : -1).i(max);
		o.z(t.useable).z(false).z(false).z(t.putonable);
		o.b(t.id == SKIN ? 0 : -1).b(upgradable(t) ? 0 : -1).z(true).b(t.useable ? 1 : -1);
		o.z(t.id == PET);
		if (t.id == PET) {
			o.u("Calls a grey wolf to your side");
			for (int k : new int[] { 0, 1, 2, 3, 5, 6, 7 }) o.z(shards >= at(PET_CHIP, it.pet[k]));
			World.battleParams(o, PET_HIT, 0, 0);
			o.i(PET_HEALTH);
		}
		o.i(t.hit).i(t.life).i(t.atack).i(t.defence).i(0).i(0);
		o.i(upgradable(t) ? SHARD : -1);
		if (upgradable(t)) o.u(World.item(SHARD).icon).z(false);
		o.z(false);
	}

	/** MobUnitsOwner: the summoned wolf, its health and burn trained by the scroll. */
	static void mobs(Wire.Out o, Accounts.Hero h) throws IOException {
		Accounts.Item scroll = null;
		for (Accounts.Item it : h.items) if (it.type == PET) scroll = it;
		if (!h.petOut || scroll == null) {
			o.b(0);
			return;
		}
		o.b(1).u("Grey Wolf").s(0).s(0).i(PET_HEALTH * (100 + at(PET_INC, scroll.pet[7])) / 100).i(0).z(false).s(1).i(0).s(0).s(0).z(false).z(false);
		World.battleParams(o, PET_HIT * (100 + at(PET_INC, scroll.pet[5])) / 100, 0, 0);
		o.s(0);
	}

	/** Per-item state after the heroes file's items: hurt:pet, then dur:level:image:pet levels for each item. */
	static String save(Accounts.Hero h) {
		StringBuilder sb = new StringBuilder().append(h.hurt).append(':').append(h.petOut ? 1 : 0);
		for (Accounts.Item it : h.items) {
			sb.append(',').append(it.dur).append(':').append(it.level).append(':').append(it.image);
			for (int v : it.pet) sb.append(':').append(v);
		}
		return sb.toString();
	}

	static void load(Accounts.Hero h, String s) {
		String[] f = s.split(",");
		String[] p = f[0].split(":");
		h.hurt = Integer.parseInt(p[0]);
		h.petOut = p[1].equals("1");
		for (int i = 1; i < f.length && i <= h.items.size(); i++) {
			Accounts.Item it = h.items.get(i - 1);
			p = f[i].split(":");
			it.dur = Integer.parseInt(p[0]);
			it.level = Integer.parseInt(p[1]);
			it.image = Integer.parseInt(p[2]);
			for (int k = 0; k < it.pet.length; k++) it.pet[k] = Integer.parseInt(p[3 + k]);
		}
	}

	// ---- the actions ----

	static byte[] action(Session s, Session.Req r) throws IOException {
		Accounts.Hero h = s.hero;
		int key = r.code == 4338000 ? r.readByte() : -1;
		int ind = r.readInt();
		long type = r.readLong();
		Accounts.Item it = ind >= 0 && ind < h.items.size() && h.items.get(ind).type == type ? h.items.get(ind) : null;
		r.note("item", ind, "type", type, "gold", h.money, "crystals", h.crystals);
		int before = h.items.size();
		if (it == null) return new Wire.Out().i(r.code + 2).bytes();
		World.ItemType t = World.item(it.type);
		String got = null;
		boolean ok = false;
		switch (r.code) {
		case 4310000: { // equip, while the slot has room (c_items_get_on_count: one a use type)
			boolean free = true;
			for (Accounts.Item o : h.items) if (o.worn && World.item(o.type).useType == t.useType) free = false;
			ok = t.putonable && !it.worn && it.count == 1 && free;
			if (ok) it.worn = true;
			break;
		}
		case 4320000:
			ok = it.worn;
			it.worn = false;
			break;
		case 4332000: // a potion heals, not beyond full health
			ok = t.useable && h.hurt > 0;
			if (ok) {
				h.hurt = Math.max(0, h.hurt - HEAL);
				take(h, it, 1);
			}
			r.note("hurt", h.hurt);
			break;
		case 4334000: {
			int chip = at(UP_CHIP, it.level), gold = at(UP_GOLD, it.level);
			if (!upgradable(t) || it.level >= MAX_UP || count(h, SHARD) < chip || h.money < gold) break;
			takeType(h, SHARD, chip);
			h.money -= gold;
			ok = Math.random() * 100 < at(UP_CHANCE, it.level);
			if (ok) it.level++;
			r.note("level", it.level);
			break;
		}
		case 4335000: // the rusty sword, one of its stack, becomes an iron sword
			if (it.type != RUSTY || h.crystals < FORGE_CRYS || h.money < FORGE_GOLD) break;
			h.crystals -= FORGE_CRYS;
			h.money -= FORGE_GOLD;
			take(h, it, 1);
			h.addItem(FORGE_TO, 1, false);
			got = World.item(FORGE_TO).name;
			ok = true;
			break;
		case 4336000: { // the box takes a key and a lock, and gives one thing
			if (it.type != BOX || it.dur <= 0 || count(h, KEY) < 1) break;
			takeType(h, KEY, 1);
			it.dur--;
			int loot = LOOT[(int) (Math.random() * LOOT.length)];
			h.addItem(loot, 1, false);
			got = World.item(loot).name;
			ok = true;
			break;
		}
		case 4337000: // the wolf comes once, and each call spends a charge
			ok = it.type == PET && it.dur > 0 && !h.petOut;
			if (ok) {
				it.dur--;
				h.petOut = true;
			}
			break;
		case 4338000: {
			int lvl = key >= 0 && key < it.pet.length ? it.pet[key] : 0;
			boolean known = false;
			for (int k : PET_KEYS) known |= k == key;
			r.note("key", key, "level", lvl);
			if (it.type != PET || !known || lvl >= PET_INC.length - 1 || count(h, SHARD) < at(PET_CHIP, lvl) || h.money < at(PET_GOLD, lvl)) break;
			takeType(h, SHARD, at(PET_CHIP, lvl));
			h.money -= at(PET_GOLD, lvl);
			ok = Math.random() * 100 < at(PET_CHANCE, lvl);
			if (ok) it.pet[key]++;
			break;
		}
		case 4350000: { // the skin gives its look to a weapon, and is used up
			int ind2 = r.readInt();
			long type2 = r.readLong();
			Accounts.Item to = ind2 >= 0 && ind2 < h.items.size() && h.items.get(ind2).type == type2 ? h.items.get(ind2) : null;
			r.note("to", ind2, "toType", type2);
			ok = it.type == SKIN && to != null && upgradable(World.item(to.type));
			if (ok) {
				to.image = SKIN;
				take(h, it, 1);
			}
			break;
		}
		default: { // 4331000 repair: points, at the item's price for its whole durability
			int points = r.readInt(), max = maxDur(it.type), cost = (t.cost * points + max - 1) / Math.max(1, max);
			r.note("points", points, "cost", cost);
			ok = t.putonable && max > 0 && points > 0 && it.dur + points <= max && h.money >= cost;
			if (ok) {
				it.dur += points;
				h.money -= cost;
			}
		}
		}
		int code = r.code + (ok ? 1 : 2);
		r.note("ok", ok);
		// equip, unequip, use and repair send the hero's state only on success; the others always
		if (!ok && r.code <= 4332000) return new Wire.Out().i(code).bytes();
		Wire.Out o = new Wire.Out().i(code);
		if (ok && got != null) o.u(got);
		return sync(s, o, before);
	}

	private static void take(Accounts.Hero h, Accounts.Item it, int n) {
		it.count -= n;
		if (it.count <= 0) h.items.remove(it);
	}

	private static void takeType(Accounts.Hero h, int type, int n) {
		for (Accounts.Item it : new java.util.ArrayList<>(h.items))
			if (it.type == type && n > 0) {
				int k = Math.min(n, it.count);
				n -= k;
				take(h, it, k);
			}
	}

	/** The block after an action: the whole inventory again (-121), gold, crystals, figure, life, params, pet. */
	static byte[] sync(Session s, Wire.Out o, int before) throws IOException {
		Accounts.save();
		Accounts.Hero h = s.hero;
		s.block(o, ev -> {
			ev.b(-121).s(before + h.items.size());
			for (int i = 0; i < before; i++) ev.b(0).s(i);
			for (int i = 0; i < h.items.size(); i++) {
				ev.b(1).s(i);
				write(ev, h.items.get(i), h);
			}
			ev.b(-117).i(h.money).b(-113).i(h.crystals);
			ev.b(-112);
			World.graphic(ev, h.figure());
			World.melee(ev, 1, "Strike");
			int life = 100 + World.sum(h, x -> x.life);
			ev.b(-98).i(life).b(-85).i(life - h.hurt);
			ev.b(-97);
			World.battleParams(ev, 10 + World.sum(h, x -> x.hit), 5 + World.sum(h, x -> x.atack), 5 + World.sum(h, x -> x.defence));
			ev.b(-108);
			mobs(ev, h);
			return 8;
		});
		return o.bytes();
	}
}
