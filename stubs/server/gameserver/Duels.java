// Part of the stand-in for the game's server (see GameServer.java), not of the app.
package gameserver;

import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Duels between heroes: a call stands between two heroes of one
 * map until it is taken (1392000 by the called one: the fight starts), declined or withdrawn
 * (1393000), or one of them leaves the map. The stand-in's heroes call each hero that comes onto
 * their map, once a visit, where the map is not a peaceful zone (a
 * fight in a peaceful zone is refused); a call the user makes to them
 * stands until the user withdraws it. The client hears of new and lapsed calls in the next block
 * (hero events 1302 and 1301).
 * <p>
 * A stand-in hero who stands (a one-point route) on a map that is not peaceful fights that map's
 * last monster for fightS seconds of every minute (by the clock), the swords over it; a hero may
 * join that fight on its side (1323000, 1321000), which then is that hero's battle: the stand-in
 * hero fights no more that minute. A squad mate's client joins by itself when it comes near (the
 * squad's id is in the heroes' records).
 */
final class Duels {
	static final int PEACE_TILES = 3;
	/** seconds of every minute that the standing heroes fight (0: no one fights) */
	static int fightS = 40;
	/** hero id -> other hero id -> whether the hero made the call */
	static final Map<Integer, Map<Integer, Boolean>> CALLS = new ConcurrentHashMap<>();
	/** hero id -> the stand-in heroes that called it on this visit to their map */
	static final Map<Integer, Set<Integer>> CALLED = new ConcurrentHashMap<>();
	/** stand-in hero id -> the minute (ms / 60000) whose fight a hero joined */
	static final Map<Integer, Long> JOINED = new ConcurrentHashMap<>();
	/** what each session was told: other hero id -> initiator */
	static final Map<Session, Map<Integer, Boolean>> TOLD = new ConcurrentHashMap<>();

	private Duels() {
	}

	static void registerAll() {
		GameServer.register(1394000, Duels::list);
		GameServer.register(1393000, Duels::remove);
		GameServer.register(1392000, Duels::fight);
		GameServer.register(1323000, Duels::battleInfo);
		GameServer.register(1321000, Duels::join);
	}

	static Map<Integer, Boolean> calls(Accounts.Hero h) {
		return CALLS.computeIfAbsent(h.id, k -> new LinkedHashMap<>());
	}

	static World.Npc npc(int id) {
		for (World.Npc n : World.NPCS) if (n.id == id) return n;
		return null;
	}

	/** The other hero's flags in the world poll: 4 (may be attacked) while a call stands between them. */
	static synchronized int flags(Session s, int id) {
		World.Npc n = npc(id);
		return (s.hero != null && calls(s.hero).containsKey(id) ? 4 : 0) | (n != null && fighting(n, System.currentTimeMillis()) ? 8 | 16 : 0);
	}

	/** World poll: calls lapse with a stand-in hero not on the hero's map, those on it call; the news go into the block. */
	static synchronized void poll(Session s, World.MapDef m, List<Session.Events> events, StringBuilder note) {
		Accounts.Hero h = s.hero;
		Map<Integer, Boolean> calls = calls(h);
		Set<Integer> called = CALLED.computeIfAbsent(h.id, k -> new HashSet<>());
		for (World.Npc n : World.NPCS) {
			if (!n.mapId.equals(m.id)) {
				calls.remove(n.id);
				called.remove(n.id);
			} else if (m != World.MEADOW && called.add(n.id)) {
				calls.putIfAbsent(n.id, false);
				note.append(" duel call from ").append(n.name);
			}
		}
		Session.Events e = news(s);
		if (e != null) events.add(e);
	}

	/** Hero events for the calls made and gone since the client was last told. */
	static Session.Events news(Session s) {
		Map<Integer, Boolean> now = new LinkedHashMap<>(calls(s.hero)), told = TOLD.computeIfAbsent(s, k -> new LinkedHashMap<>());
		if (now.equals(told)) return null;
		Map<Integer, Boolean> was = new LinkedHashMap<>(told);
		told.clear();
		told.putAll(now);
		return o -> {
			int n = 0;
			for (Integer id : was.keySet())
				if (!now.containsKey(id)) {
					o.b(-125).i(1301).z(false).i(id);
					n++;
				}
			for (Map.Entry<Integer, Boolean> c : now.entrySet())
				if (!c.getValue().equals(was.get(c.getKey()))) {
					o.b(-125).i(1302).z(!c.getValue()).z(c.getValue()).i(c.getKey()).u(npc(c.getKey()).name);
					n++;
				}
			return n;
		};
	}

	/** 1394000: the calls, each with who made it. */
	static synchronized byte[] list(Session s, Session.Req r) throws IOException {
		Map<Integer, Boolean> calls = calls(s.hero);
		Wire.Out o = new Wire.Out().i(1394001).i(calls.size());
		StringBuilder names = new StringBuilder();
		for (Map.Entry<Integer, Boolean> c : calls.entrySet()) {
			World.Npc n = npc(c.getKey());
			o.u(n.name).u("Level " + n.level).i(n.level);
			World.graphic(o, World.figure(n.race, n.gender, n.items));
			o.i(n.id).z(c.getValue());
			names.append(names.length() > 0 ? "," : "").append(n.name).append(c.getValue() ? "(mine)" : "");
		}
		r.note("calls", names);
		return o.bytes();
	}

	/** 1393000: the call with that hero withdrawn or declined. */
	static synchronized byte[] remove(Session s, Session.Req r) throws IOException {
		int id = r.readInt();
		r.note("with", id, "removed", calls(s.hero).remove(id) != null);
		Wire.Out o = new Wire.Out().i(1393001);
		s.block(o, news(s));
		return o.bytes();
	}

	/**
	 * 1392000: the hero at x,y goes for another: a call from that hero is taken and the duel
	 * starts (unless that hero stands in a peaceful zone); else the hero's call is made (or was
	 * made already).
	 */
	static synchronized byte[] fight(Session s, Session.Req r) throws IOException {
		int id = r.readInt(), hx = r.readInt(), hy = r.readInt();
		Accounts.Hero h = s.hero;
		World.Npc n = npc(id);
		World.MapDef m = World.map(h.mapId);
		r.note("with", n == null ? id : n.name, "hero", hx + "," + hy);
		if (n == null || !n.mapId.equals(m.id)) return new Wire.Out().i(1392005).bytes();
		Map<Integer, Boolean> calls = calls(h);
		Boolean mine = calls.get(id);
		if (mine != null && mine) return new Wire.Out().i(1392009).bytes();
		if (mine == null) {
			calls.put(id, true);
			r.note("call", "made");
			return new Wire.Out().i(1392008).bytes();
		}
		int[] p = n.position(System.currentTimeMillis());
		if (peaceful(m, p[0])) return new Wire.Out().i(1392004).bytes();
		calls.remove(id);
		Battles.Fight f = new Battles.Fight(m.id);
		f.units.add(new Battles.Unit(0, 0, h.name, h.level, -1, hx, hy, 100 + World.sum(h, t -> t.life), 10 + World.sum(h, t -> t.hit),
				5 + World.sum(h, t -> t.atack), 5 + World.sum(h, t -> t.defence), 1000, null));
		f.units.add(unit(n, 1, 1, p[0], p[1]));
		for (Accounts.Item it : h.items) if (it.type == Battles.POTION) f.potions += it.count;
		h.x = hx;
		h.y = hy;
		f.figure = h.figure();
		f.foeFigure = World.figure(n.race, n.gender, n.items);
		Battles.FIGHTS.put(s, f);
		r.note("duel", "starts at " + p[0] + "," + p[1]);
		Wire.Out o = new Wire.Out().i(1392001); // (the taken call's 1301 comes with the next world poll)
		s.block(o, ev -> {
			ev.b(-66).b(1);
			return 1;
		});
		return o.bytes();
	}

	/** The meadow and the forest's edge by it (its first tiles) are a peaceful zone: no fight with a hero who stands there. */
	static boolean peaceful(World.MapDef m, int x) {
		return m == World.MEADOW || m == World.FOREST && x < PEACE_TILES * World.TILE_GP;
	}

	static boolean fighting(World.Npc n, long now) {
		World.MapDef m = World.map(n.mapId);
		return m != World.MEADOW && n.route.length == 1 && !m.monsters.isEmpty() && now / 1000 % 60 < fightS && !Long.valueOf(now / 60000).equals(JOINED.get(n.id));
	}

	/** 1323000: the fight of that hero (its monster), or 1323002 when it fights no more. */
	static byte[] battleInfo(Session s, Session.Req r) throws IOException {
		World.Npc n = npc(r.readInt());
		boolean on = n != null && n.mapId.equals(s.hero.mapId) && fighting(n, System.currentTimeMillis());
		r.note("with", n == null ? "-" : n.name, "fighting", on);
		if (!on) return new Wire.Out().i(1323002).bytes();
		World.MapDef m = World.map(n.mapId);
		World.Monster e = m.monsters.get(m.monsters.size() - 1);
		Wire.Out o = new Wire.Out().i(1323001).i(1).u(e.name).u("").u("").u("").i(e.kind).b(0);
		return o.u(n.name + " fights a " + e.name + ", level " + e.level).noSound().bytes();
	}

	/** 1321000: the hero at x,y joins that hero's fight on its side (the monster fresh, as the stand-in does not keep its fights). */
	static byte[] join(Session s, Session.Req r) throws IOException {
		World.Npc n = npc(r.readInt());
		int hx = r.readInt(), hy = r.readInt();
		Accounts.Hero h = s.hero;
		boolean on = n != null && n.mapId.equals(h.mapId) && fighting(n, System.currentTimeMillis());
		r.note("with", n == null ? "-" : n.name, "fighting", on, "squad", n != null && Squads.id(h.id) >= 0 && Squads.id(h.id) == Squads.id(n.id), "hero", hx + "," + hy);
		if (!on) return new Wire.Out().i(1321002).bytes();
		JOINED.put(n.id, System.currentTimeMillis() / 60000);
		World.MapDef m = World.map(n.mapId);
		int last = m.monsters.size() - 1, p[] = n.position(System.currentTimeMillis());
		World.Monster e = m.monsters.get(last);
		int[] st = Battles.stats(e.nameId);
		Battles.Fight f = new Battles.Fight(m.id);
		f.units.add(new Battles.Unit(0, 0, h.name, h.level, -1, hx, hy, 100 + World.sum(h, t -> t.life), 10 + World.sum(h, t -> t.hit),
				5 + World.sum(h, t -> t.atack), 5 + World.sum(h, t -> t.defence), 1000, null));
		f.units.add(new Battles.Unit(1, 1, e.name, e.level, e.kind, p[0] + World.TILE_GP, p[1], st[0], st[1], st[2], st[3], st[4], e));
		f.units.add(unit(n, 2, 0, p[0], p[1]));
		f.mapIndexes.add(last);
		for (Accounts.Item it : h.items) if (it.type == Battles.POTION) f.potions += it.count;
		h.x = hx;
		h.y = hy;
		f.figure = h.figure();
		f.foeFigure = World.figure(n.race, n.gender, n.items);
		Battles.FIGHTS.put(s, f);
		Wire.Out o = new Wire.Out().i(1321001);
		s.block(o, ev -> {
			ev.b(-66).b(1);
			return 1;
		});
		return o.bytes();
	}

	/** A stand-in hero in a battle: its strength grows with its level. */
	static Battles.Unit unit(World.Npc n, int ind, int side, int x, int y) {
		return new Battles.Unit(ind, side, n.name, n.level, -1, x, y, 100 + 10 * n.level, 10 + n.level, 5 + n.level, 5 + n.level, 1000, null);
	}
}
