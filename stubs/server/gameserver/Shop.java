// Part of the stand-in for the game's server (see GameServer.java), not of the app.
package gameserver;

import java.io.IOException;

/**
 * The shop's services, paid in crystals: gold packs (1456100), body type
 * (4675000), race (1457200), inventory slots (6300000) and premium (6200000). Each crystal spent
 * counts as EXP_PER_CRYSTAL experience; at level*100 experience the hero goes up a level, gets a
 * premium period if none runs (the HUD shows the premium mount, the way to menu 92, only while
 * premium lasts), and the reply carries event 1000, which suggests rating the game on even levels
 * and sharing it on odd ones.
 */
final class Shop {
	/** Gold packs: gold given and crystals spent, by pack index. */
	static final int[] PACK_GOLD = { 100, 500 }, PACK_CRYS = { 1, 5 };
	static final int BODY_COST = 2, RACE_COST = 2, SLOT_COST = 2, EXP_PER_CRYSTAL = 40;
	/** Premium types: crystals for one period each, and the period. */
	static final int[] VIP_COST = { 2 };
	static final long VIP_MS = 30 * 60 * 1000L;

	private Shop() {
	}

	static void registerAll() {
		GameServer.register(1456100, Shop::goldPack);
		GameServer.register(4675000, Shop::body);
		GameServer.register(1457200, Shop::race);
		GameServer.register(6300000, Shop::slots);
		GameServer.register(6200000, Shop::premium);
	}

	/** -1 without premium, else its type. */
	static int vipType(Accounts.Hero h) {
		return vipLeft(h) > 0 ? h.vip : -1;
	}

	static long vipLeft(Accounts.Hero h) {
		return Math.max(0, h.vipUntil - System.currentTimeMillis());
	}

	static byte[] goldPack(Session s, Session.Req r) throws IOException {
		int p = r.readInt();
		if (p < 0 || p >= PACK_GOLD.length) throw new IOException("no gold pack " + p);
		return pay(s, r, 1456100, PACK_CRYS[p], h -> h.money += PACK_GOLD[p], "pack", p);
	}

	static byte[] body(Session s, Session.Req r) throws IOException {
		int g = r.readByte();
		return pay(s, r, 4675000, BODY_COST, h -> h.gender = g == 1 ? 1 : 0, "gender", g);
	}

	static byte[] race(Session s, Session.Req r) throws IOException {
		int race = r.readInt();
		if (race < 0 || race >= Assets.RACES.length || !Assets.RACES[race].available) throw new IOException("no race " + race);
		return pay(s, r, 1457200, RACE_COST, h -> h.race = race, "race", race);
	}

	static byte[] slots(Session s, Session.Req r) throws IOException {
		int n = r.readInt();
		if (n < 1) throw new IOException("slots " + n);
		return pay(s, r, 6300000, SLOT_COST * n, h -> h.bag += n, "slots", n);
	}

	/** int count ; byte type: extends the premium of that type; another type still running refuses (6200003). */
	static byte[] premium(Session s, Session.Req r) throws IOException {
		int n = r.readInt(), type = r.readByte();
		Accounts.Hero h = s.hero;
		if (n < 1 || type < 0 || type >= VIP_COST.length) throw new IOException("premium " + n + " of type " + type);
		if (vipType(h) >= 0 && vipType(h) != type) {
			r.note("count", n, "type", type, "running", h.vip);
			return new Wire.Out().i(6200003).bytes();
		}
		return pay(s, r, 6200000, VIP_COST[type] * n, x -> {
			x.vipUntil = System.currentTimeMillis() + vipLeft(x) + VIP_MS * n;
			x.vip = type;
		}, "count", n, "type", type);
	}

	/**
	 * Takes cost crystals and applies the change: code+1 with the hero's new state, or code+2
	 * when the crystals fall short.
	 */
	private static byte[] pay(Session s, Session.Req r, int code, int cost, java.util.function.Consumer<Accounts.Hero> change, Object... note)
			throws IOException {
		Accounts.Hero h = s.hero;
		r.note(note).note("cost", cost, "crystals", h.crystals);
		if (cost > h.crystals) return new Wire.Out().i(code + 2).bytes();
		h.crystals -= cost;
		change.accept(h);
		h.exp += cost * EXP_PER_CRYSTAL;
		int level = h.level;
		while (h.exp >= h.level * 100) h.level++;
		if (h.level > level && vipType(h) < 0) {
			h.vip = 0;
			h.vipUntil = System.currentTimeMillis() + VIP_MS;
		}
		r.note("left", h.crystals, "gold", h.money, "exp", h.exp, "level", h.level);
		Accounts.save();
		Wire.Out o = new Wire.Out().i(code + 1);
		s.block(o, ev -> {
			ev.b(-117).i(h.money).b(-113).i(h.crystals).b(-119).b(h.race).b(-104).b(h.gender).b(-99).i(h.bag);
			ev.b(-103).b(vipType(h)).b(-102).l(vipLeft(h)).b(-112);
			World.graphic(ev, h.figure());
			World.melee(ev, 1, "Strike");
			ev.b(-116).i(h.exp).b(-118).s(h.level).b(-110).i(h.level * 100);
			if (h.level == level) return 11;
			ev.b(-125).i(1000).z(true).z(h.level % 2 == 1);
			return 12;
		});
		return o.bytes();
	}
}
