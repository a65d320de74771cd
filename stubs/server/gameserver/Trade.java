// Part of the stand-in for the game's server (see GameServer.java), not of the app.
package gameserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Trades between heroes. A stand-in hero on the map offers a trade to a
 * hero who stands within a tile and a half of him (once each time), putting in his dearest thing;
 * the world poll tells the client of it (event -68). Each side sets its gold (4360020) and items
 * (4360030), agrees or withdraws (4360040) and may decline (4360050). A stand-in hero pays for
 * the items offered to him what they cost, and agrees when he gets at least the worth he gives;
 * when both agree and each side still holds what it put in, the gold (plus the tax, paid by the giver)
 * and items change hands; otherwise both agreements go.
 */
final class Trade {
	/** Tax on the gold given, in %, the items a side may offer, the guard after a change (ms) and a trade's life (ms): sent with the constants. */
	static final int TAX = 5, MAX_ITEMS = 2, GUARD_MS = 3000;
	static final long EXPIRES_MS = 600000L;
	/** Mira's auto-refusal of trades is on. */
	static final int REFUSER = 900002;

	static final class Side {
		final Accounts.Hero h;
		long gold, changed = System.currentTimeMillis();
		boolean accept;
		/** the item put in (the thing itself: an item given its id later is another thing) -> count offered */
		final Map<Accounts.Item, Integer> items = new LinkedHashMap<>();

		Side(Accounts.Hero h) {
			this.h = h;
		}

		int worth() {
			int w = (int) gold;
			for (Map.Entry<Accounts.Item, Integer> e : items.entrySet()) w += World.item(e.getKey().type).cost * e.getValue();
			return w;
		}
	}

	static final class Deal {
		final int id;
		final Side a, b;
		final long created = System.currentTimeMillis();

		Deal(int id, Side a, Side b) {
			this.id = id;
			this.a = a;
			this.b = b;
		}

		Side of(Accounts.Hero h) {
			return a.h == h ? a : b.h == h ? b : null;
		}

		Side other(Side s) {
			return s == a ? b : a;
		}
	}

	static final List<Deal> DEALS = new ArrayList<>();
	/** hero id -> the stand-in heroes that hero is near (offered to once per approach) */
	private static final Map<Integer, Set<Integer>> NEAR = new ConcurrentHashMap<>();
	/** hero id -> {x, y, since when} where the polls found him: an offer comes to one who has stood a second */
	private static final Map<Integer, long[]> STOOD = new ConcurrentHashMap<>();
	private static final long STAND_MS = 1000;
	private static int nextId = 1;

	private Trade() {
	}

	static void registerAll() {
		GameServer.register(4360010, Trade::open);
		GameServer.register(4360020, Trade::gold);
		GameServer.register(4360030, Trade::item);
		GameServer.register(4360040, Trade::agree);
		GameServer.register(4360050, Trade::decline);
	}

	static Accounts.Item item(Accounts.Hero h, int id) {
		for (Accounts.Item it : h.items) if (it.id == id) return it;
		return null;
	}

	/** A new deal: the stand-in side (if any) puts in its dearest thing. */
	private static synchronized Deal start(Accounts.Hero from, Accounts.Hero to) {
		Deal d = new Deal(nextId++, new Side(from), new Side(to));
		for (Side s : new Side[] { d.a, d.b }) {
			if (Market.standIn(s.h.id) == null) continue;
			Accounts.Item best = null;
			for (Accounts.Item it : s.h.items) if (best == null || World.item(it.type).cost > World.item(best.type).cost) best = it;
			if (best != null) s.items.put(best, 1);
		}
		DEALS.add(d);
		return d;
	}

	private static synchronized Deal find(Accounts.Hero h, int id) {
		for (Deal d : DEALS) if (d.id == id && d.of(h) != null) return d;
		return null;
	}

	/** PlayersTrade: int id ; 2 TradeSuggestion ; bool inClan ; long ms used. */
	static void write(Wire.Out o, Deal d) throws IOException {
		long now = System.currentTimeMillis();
		o.i(d.id);
		for (Side s : new Side[] { d.a, d.b }) {
			o.i(s.h.id).u(s.h.name).l(s.gold).z(s.accept).l(now - s.changed).b(s.items.size());
			for (Map.Entry<Accounts.Item, Integer> e : s.items.entrySet()) {
				Accounts.Item it = e.getKey();
				World.inventoryItem(o, new Accounts.Item(it.id, it.type, e.getValue(), false));
			}
		}
		o.z(false).l(now - d.created);
	}

	private static Session.Events added(Deal d) {
		return o -> {
			o.b(-68).b(0);
			write(o, d);
			return 1;
		};
	}

	private static Session.Events removed(Deal d) {
		return o -> {
			o.b(-68).b(1).i(d.id);
			return 1;
		};
	}

	/** World poll: stand-in heroes near the hero offer trades; expired trades go; an offer that lost an item is sent again. */
	static synchronized void poll(Session s, World.MapDef m, MapObjects.Used u, StringBuilder note) {
		Accounts.Hero h = s.hero;
		long now = System.currentTimeMillis();
		Set<Integer> near = NEAR.computeIfAbsent(h.id, k -> new HashSet<>());
		long[] at = STOOD.get(h.id);
		if (at == null || at[0] != h.x || at[1] != h.y) STOOD.put(h.id, at = new long[] { h.x, h.y, now });
		boolean stands = now - at[2] >= STAND_MS;
		for (World.Npc npc : World.NPCS) {
			int[] p = npc.position(now);
			boolean close = stands && npc.mapId.equals(m.id) && Math.abs(p[0] - h.x) <= World.TILE_GP * 3 / 2 && Math.abs(p[1] - h.y) <= World.TILE_GP * 3 / 2;
			if (!close) near.remove(npc.id);
			else if (near.add(npc.id) && npc.id != REFUSER && DEALS.stream().noneMatch(d -> d.of(h) != null && d.of(Market.standIn(npc.id)) != null)) {
				Deal d = start(Market.standIn(npc.id), h);
				note.append(" trade=").append(d.id).append("(offer by ").append(npc.name).append(')');
				logged(note);
				u.events.add(added(d));
			}
		}
		for (Deal d : new ArrayList<>(DEALS)) {
			if (d.of(h) != null && pruned(d)) {
				note.append(" trade=").append(d.id).append("(changed)");
				logged(note);
				u.events.add(added(d));
			}
			if (d.of(h) == null || now - d.created < EXPIRES_MS) continue;
			DEALS.remove(d);
			note.append(" trade=").append(d.id).append("(expired)");
			logged(note);
			u.events.add(removed(d));
		}
	}

	/** An idle poll that did something is logged after all. */
	private static void logged(StringBuilder note) {
		int i = note.indexOf(" !idle");
		if (i >= 0) note.delete(i, i + 6);
	}

	/** The reply: code ; [tradeId] ; block with the events. */
	private static byte[] reply(Session s, Wire.Out o, List<Session.Events> events) throws IOException {
		s.block(o, ev -> {
			int n = 0;
			for (Session.Events e : events) n += e.write(ev);
			return n;
		});
		return o.bytes();
	}

	/** int withPlayerId -> 4360011 ; int tradeId ; block (-68 add) | 4360017 (auto-refusal) | 4360012 */
	static byte[] open(Session s, Session.Req r) throws IOException {
		int with = r.readInt();
		Accounts.Hero h = s.hero, other = Market.hero(with);
		r.note("with", with, "name", other == null ? "?" : other.name);
		if (with == REFUSER) return new Wire.Out().i(4360017).bytes();
		if (other == null || other == h) return new Wire.Out().i(4360012).bytes();
		Deal d;
		synchronized (Trade.class) {
			d = DEALS.stream().filter(x -> x.of(h) != null && x.of(other) != null).findFirst().orElse(null);
			if (d == null) d = start(h, other);
		}
		r.note("trade", d.id);
		List<Session.Events> ev = new ArrayList<>();
		ev.add(added(d));
		return reply(s, new Wire.Out().i(4360011).i(d.id), ev);
	}

	/** Items that have left a side's bag (sold, used, given) leave its offer: a change of the offer like any other. */
	private static boolean pruned(Deal d) {
		boolean any = false;
		for (Side s : new Side[] { d.a, d.b })
			if (s.items.keySet().removeIf(it -> !s.h.items.contains(it))) {
				changed(d, s);
				any = true;
			}
		return any;
	}

	/** A side's offer changed: both agreements go, and a stand-in on the other side pays the worth of the items offered to him. */
	private static void changed(Deal d, Side mine) {
		long now = System.currentTimeMillis();
		mine.changed = now;
		d.a.accept = d.b.accept = false;
		Side his = d.other(mine);
		if (Market.standIn(his.h.id) == null) return;
		long pay = mine.worth() - mine.gold;
		pay = Math.min(pay, his.h.money * 100L / (100 + TAX));
		if (pay != his.gold) {
			his.gold = pay;
			his.changed = now;
		}
	}

	/** int tradeId ; long gold -> 4360021 ; block */
	static byte[] gold(Session s, Session.Req r) throws IOException {
		int id = r.readInt();
		long gold = r.readLong();
		Accounts.Hero h = s.hero;
		r.note("trade", id, "gold", gold, "has", h.money);
		List<Session.Events> ev = new ArrayList<>();
		synchronized (Trade.class) {
			Deal d = find(h, id);
			if (d == null) return new Wire.Out().i(4360022).bytes();
			Side mine = d.of(h);
			if (gold >= 0 && withTax(gold) <= h.money && gold != mine.gold) {
				mine.gold = gold;
				changed(d, mine);
			}
			ev.add(added(d));
		}
		return reply(s, new Wire.Out().i(4360021), ev);
	}

	/** int tradeId ; int itemId ; int count (0 takes it out) -> 4360031 ; block */
	static byte[] item(Session s, Session.Req r) throws IOException {
		int id = r.readInt(), itemId = r.readInt(), count = r.readInt();
		Accounts.Hero h = s.hero;
		Accounts.Item it = item(h, itemId);
		r.note("trade", id, "item", itemId, "type", it == null ? "?" : it.type, "count", count);
		List<Session.Events> ev = new ArrayList<>();
		synchronized (Trade.class) {
			Deal d = find(h, id);
			if (d == null || it == null || it.worn || count < 0 || count > it.count) return new Wire.Out().i(4360032).bytes();
			Side mine = d.of(h);
			if (count == 0) mine.items.keySet().removeIf(x -> x.id == itemId);
			else if (mine.items.containsKey(it) || mine.items.size() < MAX_ITEMS) mine.items.put(it, count);
			changed(d, mine);
			r.note("offered", mine.items.size(), "hisGold", d.other(mine).gold);
			ev.add(added(d));
		}
		return reply(s, new Wire.Out().i(4360031), ev);
	}

	/**
	 * int tradeId ; bool accept -> 4360043 ; block (agreement set or withdrawn) | 4360041 ; block ;
	 * bool true ; UTF (the deal is done) | 4360045 ; long ms since the other side's change.
	 */
	static byte[] agree(Session s, Session.Req r) throws IOException {
		int id = r.readInt();
		boolean accept = r.readBoolean();
		Accounts.Hero h = s.hero;
		r.note("trade", id, "accept", accept);
		List<Session.Events> ev = new ArrayList<>();
		Deal d;
		synchronized (Trade.class) {
			d = find(h, id);
			if (d == null) return new Wire.Out().i(4360042).bytes();
			Side mine = d.of(h), his = d.other(mine);
			long since = System.currentTimeMillis() - his.changed;
			if (accept && since < GUARD_MS) return new Wire.Out().i(4360045).l(since).bytes();
			mine.accept = accept;
			if (accept && Market.standIn(his.h.id) != null) his.accept = mine.worth() >= his.worth();
			r.note("hisAccept", his.accept);
			if (mine.accept && his.accept && (!holds(mine) || !holds(his))) {
				mine.accept = his.accept = false;
				r.note("refused", "not held");
			}
			if (!mine.accept || !his.accept) {
				ev.add(added(d));
				return reply(s, new Wire.Out().i(4360043), ev);
			}
			DEALS.remove(d);
			ev.add(removed(d));
			give(mine, his, h, ev);
			give(his, mine, h, ev);
			ev.add(o -> {
				o.b(-117).i(h.money);
				return 1;
			});
			r.note("done", "gold " + h.money + "/" + his.h.money);
		}
		Accounts.save();
		Wire.Out o = new Wire.Out().i(4360041);
		s.block(o, b -> {
			int n = 0;
			for (Session.Events e : ev) n += e.write(b);
			return n;
		});
		return o.z(true).u("Deal done with " + d.other(d.of(h)).h.name).bytes();
	}

	/** What giving that gold costs the giver: the gold and the tax on it, rounded up. */
	private static long withTax(long gold) {
		return gold + (gold * TAX + 99) / 100;
	}

	/** The side still holds the gold (and tax) and the items it put in. */
	private static boolean holds(Side s) {
		if (withTax(s.gold) > s.h.money) return false;
		for (Map.Entry<Accounts.Item, Integer> e : s.items.entrySet()) {
			Accounts.Item it = e.getKey();
			if (!s.h.items.contains(it) || it.worn || it.count < e.getValue()) return false;
		}
		return true;
	}

	/** The side's gold (and tax) and items go to the other side; the user's inventory changes become events. */
	private static void give(Side from, Side to, Accounts.Hero user, List<Session.Events> ev) {
		from.h.money -= (int) withTax(from.gold);
		to.h.money += (int) from.gold;
		for (Map.Entry<Accounts.Item, Integer> e : from.items.entrySet()) {
			Accounts.Item it = e.getKey();
			int ind = from.h.items.indexOf(it), left = it.count - e.getValue();
			it.count = left;
			if (left == 0) from.h.items.remove(ind);
			to.h.addItem(it.type, e.getValue(), false);
			Accounts.Item got = to.h.items.get(to.h.items.size() - 1);
			int at = to.h.items.size() - 1;
			if (from.h == user) ev.add(o -> {
				if (left == 0) o.b(-121).s(1).b(0).s(ind);
				else o.b(111).s(ind).s(left);
				return 1;
			});
			if (to.h == user) ev.add(o -> {
				o.b(-121).s(1).b(1).s(at);
				World.inventoryItem(o, got);
				return 1;
			});
		}
	}

	/** int tradeId -> 4360051 ; block (-68 remove) */
	static byte[] decline(Session s, Session.Req r) throws IOException {
		int id = r.readInt();
		r.note("trade", id);
		List<Session.Events> ev = new ArrayList<>();
		synchronized (Trade.class) {
			Deal d = find(s.hero, id);
			if (d == null) return new Wire.Out().i(4360052).bytes();
			DEALS.remove(d);
			ev.add(removed(d));
		}
		return reply(s, new Wire.Out().i(4360051), ev);
	}
}
