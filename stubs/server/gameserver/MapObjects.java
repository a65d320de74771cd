// Part of the stand-in for the game's server (see GameServer.java), not of the app.
package gameserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Map objects ("towns"): the item seller (4340000 lists, 4341000 buy, 4342000 buy back), quests at
 * the quester (4141000 take, 4141010 refuse), and what the world poll does with the towns the hero
 * used (1400000 flag 2): loot from a chest, a map change for a map portal, a position reset for a
 * point portal. Kept in memory: held quests, the seller's stock and each hero's buy-back list.
 */
final class MapObjects {
	/** Goods of the seller: {item type, stock}. */
	private static final int[][] GOODS = { { 2, 5 }, { 5, 5 }, { 6, 5 }, { 8, 20 } };
	/** hero id -> held quest id -> chests used for it */
	private static final Map<Integer, Map<String, Integer>> HELD = new ConcurrentHashMap<>();
	/** hero id -> what the hero sold to the seller (the buy-back list) */
	private static final Map<Integer, List<Accounts.Item>> BUY_BACK = new ConcurrentHashMap<>();
	/** What the chest gives: item type and gold. */
	static final int CHEST_ITEM = 7, CHEST_GOLD = 25;

	private MapObjects() {
	}

	static void registerAll() {
		GameServer.register(4340000, MapObjects::sellerLists);
		GameServer.register(4341000, MapObjects::buy);
		GameServer.register(4342000, MapObjects::buyBack);
		GameServer.register(4330000, MapObjects::sell);
		GameServer.register(4141000, MapObjects::takeQuest);
		GameServer.register(4141010, MapObjects::refuseQuest);
	}

	static Map<String, Integer> held(Accounts.Hero h) {
		return HELD.computeIfAbsent(h.id, k -> new LinkedHashMap<>());
	}

	private static List<Accounts.Item> buyBack(Accounts.Hero h) {
		return BUY_BACK.computeIfAbsent(h.id, k -> new ArrayList<>());
	}

	// ---- seller ----

	/** short town ; UTF map -> the town if it is a seller on the hero's map. */
	private static World.Town seller(Session s, Session.Req r) throws IOException {
		int town = r.readShort();
		String map = r.readUTF();
		r.note("town", town, "map", map);
		World.MapDef m = World.map(map);
		if (s.hero == null || m == null || !map.equals(s.hero.mapId) || town < 0 || town >= m.towns.size() || m.towns.get(town).type != 402)
			throw new IOException("no seller " + town + " on " + map);
		return m.towns.get(town);
	}

	static byte[] sellerLists(Session s, Session.Req r) throws IOException {
		seller(s, r);
		Wire.Out o = new Wire.Out().i(4340001).s(GOODS.length);
		for (int i = 0; i < GOODS.length; i++) World.inventoryItem(o, new Accounts.Item(i + 1, GOODS[i][0], GOODS[i][1], false));
		List<Accounts.Item> sold = buyBack(s.hero);
		o.s(sold.size());
		for (Accounts.Item it : sold) World.inventoryItem(o, it);
		r.note("goods", GOODS.length, "buyBack", sold.size());
		return o.bytes();
	}

	static byte[] buy(Session s, Session.Req r) throws IOException {
		seller(s, r);
		int row = r.readInt();
		long type = r.readLong();
		int count = r.readInt();
		Accounts.Hero h = s.hero;
		r.note("row", row, "type", type, "count", count, "gold", h.money);
		if (row < 0 || row >= GOODS.length || GOODS[row][0] != type || count < 1 || count > GOODS[row][1])
			return new Wire.Out().i(4341003).bytes();
		int cost = World.item(GOODS[row][0]).cost * count;
		if (h.money < cost) return new Wire.Out().i(4341002).bytes();
		GOODS[row][1] -= count;
		h.money -= cost;
		h.addItem(GOODS[row][0], count, false);
		return given(s, 4341001, h.items.get(h.items.size() - 1));
	}

	static byte[] buyBack(Session s, Session.Req r) throws IOException {
		seller(s, r);
		int row = r.readInt();
		long type = r.readLong();
		Accounts.Hero h = s.hero;
		List<Accounts.Item> sold = buyBack(h);
		r.note("row", row, "type", type, "gold", h.money);
		if (row < 0 || row >= sold.size() || sold.get(row).type != type) return new Wire.Out().i(4342003).bytes();
		Accounts.Item it = sold.get(row);
		int cost = World.item(it.type).cost; // the row's price, as the client checks it
		if (h.money < cost) return new Wire.Out().i(4342002).bytes();
		sold.remove(row);
		h.money -= cost;
		h.addItem(it.type, it.count, false);
		return given(s, 4342001, h.items.get(h.items.size() - 1));
	}

	/** code ; block: the new item at the end of the inventory and the gold left. */
	static byte[] given(Session s, int code, Accounts.Item it) throws IOException {
		Accounts.save();
		Accounts.Hero h = s.hero;
		Wire.Out o = new Wire.Out().i(code);
		s.block(o, ev -> {
			ev.b(-121).s(1).b(1).s(h.items.size() - 1);
			World.inventoryItem(ev, it);
			ev.b(-117).i(h.money);
			return 2;
		});
		return o.bytes();
	}

	/** 4330000 sell to the seller: int itemIndex ; long typeId ; int count -> 4330001 ; block. The item goes to the buy-back list. */
	static byte[] sell(Session s, Session.Req r) throws IOException {
		int ind = r.readInt();
		long type = r.readLong();
		int count = r.readInt();
		Accounts.Hero h = s.hero;
		r.note("item", ind, "type", type, "count", count);
		if (h == null || ind < 0 || ind >= h.items.size() || h.items.get(ind).type != type || h.items.get(ind).worn || count < 1
				|| count > h.items.get(ind).count)
			return new Wire.Out().i(4330002).bytes();
		Accounts.Item it = h.items.get(ind);
		buyBack(h).add(new Accounts.Item(it.id, it.type, count, false));
		h.money += World.item(it.type).cost * count * Assets.SELL_PERCENT / 100; // as the client shows it
		it.count -= count;
		if (it.count == 0) h.items.remove(ind);
		Accounts.save();
		Wire.Out o = new Wire.Out().i(4330001);
		s.block(o, countAndGold(h, it, ind));
		return o.bytes();
	}

	/** Block events: the item at ind gone (count 0) or its count left, and the hero's gold. */
	static Session.Events countAndGold(Accounts.Hero h, Accounts.Item it, int ind) {
		return ev -> {
			if (it.count == 0) ev.b(-121).s(1).b(0).s(ind);
			else ev.b(111).s(ind).s(it.count);
			ev.b(-117).i(h.money);
			return 2;
		};
	}

	// ---- quests ----

	static byte[] takeQuest(Session s, Session.Req r) throws IOException {
		String id = r.readUTF();
		Accounts.Hero h = s.hero;
		r.note("quest", id);
		boolean known = java.util.Arrays.asList(World.QUESTS).contains(id);
		if (h == null || !known || held(h).containsKey(id) || !HeroMenus.canTake(h, id) || h.level < World.questMinLevel(id)) return new Wire.Out().i(4141002).bytes();
		held(h).put(id, 0);
		return questsBlock(s, new Wire.Out().i(4141001));
	}

	/** UTF questId ; bool auto -> 4141011 ; short index ; bool false (no block). */
	static byte[] refuseQuest(Session s, Session.Req r) throws IOException {
		String id = r.readUTF();
		boolean auto = r.readBoolean();
		Accounts.Hero h = s.hero;
		r.note("quest", id, "auto", auto);
		List<String> ids = h == null ? new ArrayList<>() : new ArrayList<>(held(h).keySet());
		int ind = ids.indexOf(id);
		if (ind < 0 || auto && !HeroMenus.failed(h, id)) return new Wire.Out().i(4141012).bytes();
		held(h).remove(id);
		return new Wire.Out().i(4141011).s(ind).z(false).bytes(); // the client drops the quest at that index itself
	}

	/** Block with -60: the quests the hero holds. */
	private static byte[] questsBlock(Session s, Wire.Out o) throws IOException {
		s.block(o, ev -> {
			ev.b(-60);
			heldQuests(ev, s.hero);
			return 1;
		});
		return o.bytes();
	}

	/** loadFromStreamJustQuests: short n ; QuestInPlayer x n ; bool hasCompass (no). */
	static void heldQuests(Wire.Out o, Accounts.Hero h) throws IOException {
		Map<String, Integer> held = held(h);
		o.s(held.size());
		for (Map.Entry<String, Integer> q : held.entrySet()) {
			String id = q.getKey();
			World.quest(o, id);
			o.l(0L).z(false).z(false).i(-1); // no time limit, no hero to kill
			if (id.equals("q_wolves")) o.s(1).u("wolf").s(q.getValue()); // the wolves killed
			else o.s(0);
			o.s(0).s(0).s(0); // decorators, questers, visited questers
			boolean chest = id.equals("q_chest");
			if (chest && q.getValue() > 0) o.s(1).u("chest_meadow").s(q.getValue());
			else o.s(0);
			// ways (drops, monsters, decors, chests, questers, items): one "search this map" per need, then to the quester
			int[] needs = { 0, id.equals("q_wolves") ? 1 : 0, 0, chest ? 1 : 0, 0, id.equals("q_pelts") || id.equals("q_potions") ? 1 : 0 };
			for (int n : needs) {
				o.b(n);
				for (int i = 0; i < n; i++) o.b(1).b(6);
			}
			o.b(1).b(6);
			o.z(id.equals("q_tutorial") && q.getValue() > 0); // the tutorial's menu sequence followed
		}
		HeroMenus.followed(o, h);
	}

	// ---- towns used (world poll flag 2) ----

	/** What the poll answers to the towns used: a position reset ({x, y} or null) and the events for its block. */
	static final class Used {
		int[] reset;
		final List<Session.Events> events = new ArrayList<>();

		Session.Events block() {
			if (events.isEmpty()) return null;
			return o -> {
				int n = 0;
				for (Session.Events e : events) n += e.write(o);
				return n;
			};
		}
	}

	static Used used(Session s, World.MapDef m, List<Integer> towns, StringBuilder note) throws IOException {
		Used u = new Used();
		Accounts.Hero h = s.hero;
		for (int ind : towns) {
			if (ind < 0 || ind >= m.towns.size()) continue;
			World.Town t = m.towns.get(ind);
			note.append(' ').append(t.idName);
			switch (t.type) {
			case 401: {
				Map<String, Integer> held = held(h);
				Integer used = held.get("q_chest");
				if (used == null || used > 0) {
					note.append("(locked)");
					break;
				}
				held.put("q_chest", used + 1);
				h.money += CHEST_GOLD;
				h.addItem(CHEST_ITEM, 1, false);
				Accounts.Item it = h.items.get(h.items.size() - 1);
				Accounts.save();
				u.events.add(o -> {
					o.b(-121).s(1).b(1).s(h.items.size() - 1);
					World.inventoryItem(o, it);
					o.b(-117).i(h.money);
					o.b(-125).i(1002).u("Found: " + World.item(CHEST_ITEM).name + "\n+" + CHEST_GOLD + " gold");
					return 3;
				});
				break;
			}
			case 404: {
				World.MapDef to = t.idName.equals("portal_arena") ? World.ARENA : t.idName.equals("portal_arena_out") ? World.MEADOW : World.FOREST;
				h.mapId = to.id;
				h.x = to.startX;
				h.y = to.startY;
				Accounts.save();
				note.append("->").append(to.id);
				u.events.add(o -> {
					byte[] b = HeroMenus.mapAdding(h);
					o.b(-67).s(to.index).u(to.id).l(0L).i(h.x).i(h.y).i(b.length).raw(b);
					return 1;
				});
				break;
			}
			case 405:
				h.x = 12 * World.TILE_GP + World.TILE_GP / 2;
				h.y = 15 * World.TILE_GP + World.TILE_GP / 2;
				u.reset = new int[] { h.x, h.y };
				note.append("->").append(h.x).append(',').append(h.y);
				break;
			default:
				break;
			}
		}
		return u;
	}
}
