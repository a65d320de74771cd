// Part of the stand-in for the game's server (see GameServer.java), not of the app.
package gameserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The market: a hero puts an item on it for a price (3110400, paying a fee of
 * the price), finds lots by item type or name (3110300) and buys one (3110500); the gold goes to
 * the seller. The stand-in's heroes on the map sell there too and keep their gold and goods here
 * (in memory, as the lots). Also the opening (4336000) of the Sealed Box, whose key is sold here.
 */
final class Market {
	/** The price range, in % of the items' cost, and the fee of placing a lot, in % of its price (sent with the constants). */
	static final int MIN_PERCENT = 50, MAX_PERCENT = 300, FEE_PERCENT = 10;
	/**
	 * A Sealed Box (new heroes carry one) opens with a Box Key, which the stand-in's heroes sell; it
	 * holds a ring, gold and an Iron Casket, whose Iron Key no one sells.
	 */
	static final int BOX = 10, KEY = 11, CASKET = 12, IRON_KEY = 13, BOX_RING = 7, BOX_GOLD = 60;

	/** The key that opens an item type, 0 for none. */
	static int keyOf(int type) {
		return type == BOX ? KEY : type == CASKET ? IRON_KEY : 0;
	}

	static final class Lot {
		final int id, sellerId, price;
		final Accounts.Item item;

		Lot(int id, int sellerId, Accounts.Item item, int price) {
			this.id = id;
			this.sellerId = sellerId;
			this.item = item;
			this.price = price;
		}
	}

	static final List<Lot> LOTS = new ArrayList<>();
	/** The stand-in's heroes (World.NPCS): their gold and goods. */
	private static final Map<Integer, Accounts.Hero> STAND_INS = new ConcurrentHashMap<>();
	private static int nextLot = 1;

	static {
		for (World.Npc npc : World.NPCS) {
			Accounts.Hero h = standIn(npc.id);
			h.addItem(KEY, 1, false);
			h.addItem(9, 4, false);
			h.addItem(7, 1, false);
		}
		// Kell asks the key's price, Tora four times as much.
		place(standIn(900001), 0, 1, World.item(KEY).cost);
		place(standIn(900003), 0, 1, World.item(KEY).cost * 4);
	}

	private Market() {
	}

	static void registerAll() {
		GameServer.register(3110300, Market::search);
		GameServer.register(3110400, Market::put);
		GameServer.register(3110500, Market::buy);
		GameServer.Handler items = GameServer.handler(4336000); // the item menu's own boxes (Items)
		GameServer.register(4336000, (s, r) -> {
			r.mark(12);
			r.readInt();
			boolean ours = keyOf((int) r.readLong()) > 0;
			r.reset();
			return ours ? openBox(s, r) : items.handle(s, r);
		});
		Trade.registerAll();
	}

	/** A stand-in hero's stored state (null for another id). */
	static Accounts.Hero standIn(int id) {
		for (World.Npc npc : World.NPCS)
			if (npc.id == id) return STAND_INS.computeIfAbsent(id, k -> {
				Accounts.Hero h = new Accounts.Hero();
				h.id = npc.id;
				h.name = npc.name;
				h.level = npc.level;
				h.money = 300;
				return h;
			});
		return null;
	}

	/** A registered hero or a stand-in one, by id. */
	static Accounts.Hero hero(int id) {
		Accounts.Hero h = standIn(id);
		return h != null ? h : Accounts.byId(id);
	}

	/** Moves count of the hero's item at ind into a new lot. */
	private static synchronized Lot place(Accounts.Hero h, int ind, int count, int price) {
		Accounts.Item it = h.items.get(ind);
		it.count -= count;
		if (it.count == 0) h.items.remove(ind);
		Lot l = new Lot(nextLot++, h.id, new Accounts.Item(it.id, it.type, count, false), price);
		LOTS.add(l);
		return l;
	}

	/** bool byId ; long typeId | UTF text -> 3110301 ; int n ; Lot x n */
	static byte[] search(Session s, Session.Req r) throws IOException {
		boolean byId = r.readBoolean();
		long type = byId ? r.readLong() : -1;
		String text = byId ? "" : r.readUTF().toLowerCase();
		r.note(byId ? "type" : "text", byId ? type : text);
		List<Lot> found = new ArrayList<>();
		synchronized (Market.class) {
			for (Lot l : LOTS) if (byId ? l.item.type == type : World.item(l.item.type).name.toLowerCase().contains(text)) found.add(l);
		}
		Wire.Out o = new Wire.Out().i(3110301).i(found.size());
		for (Lot l : found) {
			World.ItemType t = World.item(l.item.type);
			o.u((l.item.count > 1 ? l.item.count + "x" : "") + t.icon + t.name);
			o.u(t.name + ": " + l.price + " gold\nSeller: " + hero(l.sellerId).name);
			World.inventoryItem(o, l.item);
			o.i(l.id).i(1).i(l.price);
		}
		r.note("lots", found.size());
		return o.bytes();
	}

	/** int itemIndex ; long typeId ; int count ; int price -> 3110401 ; block (the item, the gold) | 3110402 */
	static byte[] put(Session s, Session.Req r) throws IOException {
		int ind = r.readInt();
		long type = r.readLong();
		int count = r.readInt(), price = r.readInt();
		Accounts.Hero h = s.hero;
		r.note("item", ind, "type", type, "count", count, "price", price, "gold", h.money);
		Accounts.Item it = ind >= 0 && ind < h.items.size() ? h.items.get(ind) : null;
		if (it == null || it.type != type || count < 1 || count > it.count) return new Wire.Out().i(3110402).bytes();
		int cost = World.item(it.type).cost * count, fee = FEE_PERCENT * price / 100;
		if (it.worn || price < MIN_PERCENT * cost / 100 || price > MAX_PERCENT * cost / 100 || h.money < fee) {
			r.note("refused", it.worn ? "worn" : h.money < fee ? "fee " + fee : "price");
			return new Wire.Out().i(3110402).bytes();
		}
		h.money -= fee;
		Lot l = place(h, ind, count, price);
		r.note("lot", l.id, "fee", fee);
		Accounts.save();
		Wire.Out o = new Wire.Out().i(3110401);
		s.block(o, MapObjects.countAndGold(h, it, ind));
		return o.bytes();
	}

	/** int lotId ; int usesCount -> 3110501 ; block (the item, the gold) | 3110502 */
	static byte[] buy(Session s, Session.Req r) throws IOException {
		int id = r.readInt(), uses = r.readInt();
		Accounts.Hero h = s.hero;
		r.note("lot", id, "gold", h.money);
		Lot l;
		synchronized (Market.class) {
			l = LOTS.stream().filter(x -> x.id == id).findFirst().orElse(null);
			if (l == null || uses != 1 || l.sellerId == h.id || h.money < l.price) return new Wire.Out().i(3110502).bytes();
			LOTS.remove(l);
		}
		Accounts.Hero seller = hero(l.sellerId);
		h.money -= l.price;
		if (seller != null) seller.money += l.price;
		h.addItem(l.item.type, l.item.count, false);
		r.note("seller", seller == null ? l.sellerId : seller.name, "price", l.price);
		return MapObjects.given(s, 3110501, h.items.get(h.items.size() - 1));
	}

	/** 4336000 open: int itemIndex ; long typeId -> 4336001 ; UTF what was in it ; block | 4336002 ; block. Only the Sealed Box opens, with a key. */
	static byte[] openBox(Session s, Session.Req r) throws IOException {
		int ind = r.readInt();
		long type = r.readLong();
		Accounts.Hero h = s.hero;
		Accounts.Item box = ind >= 0 && ind < h.items.size() ? h.items.get(ind) : null, key = null;
		for (Accounts.Item it : h.items) if (it.type == KEY) key = it;
		r.note("item", ind, "type", type, "key", key != null);
		List<Session.Events> ev = new ArrayList<>();
		Wire.Out o = new Wire.Out();
		if (box == null || box.type != type || type != BOX || key == null) o.i(4336002);
		else {
			for (Accounts.Item it : new Accounts.Item[] { box, key }) {
				int at = h.items.indexOf(it), left = --it.count;
				if (left == 0) h.items.remove(at);
				ev.add(e -> {
					if (left == 0) e.b(-121).s(1).b(0).s(at);
					else e.b(111).s(at).s(left);
					return 1;
				});
			}
			for (int got : new int[] { BOX_RING, CASKET }) {
				h.addItem(got, 1, false);
				Accounts.Item it = h.items.get(h.items.size() - 1);
				int at = h.items.size() - 1;
				ev.add(e -> {
					e.b(-121).s(1).b(1).s(at);
					World.inventoryItem(e, it);
					return 1;
				});
			}
			h.money += BOX_GOLD;
			ev.add(e -> {
				e.b(-117).i(h.money);
				return 1;
			});
			Accounts.save();
			o.i(4336001).u(World.item(BOX_RING).name + ", " + World.item(CASKET).name + ", " + BOX_GOLD + " gold");
		}
		s.block(o, e -> {
			int n = 0;
			for (Session.Events x : ev) n += x.write(e);
			return n;
		});
		return o.bytes();
	}
}
