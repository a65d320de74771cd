// Part of the stand-in for the game's server (see GameServer.java), not of the app.
package gameserver;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The hero among others: the neighbours (5500000), the hero's options (1458000: refusing squad
 * invitations, which 7900000 then refuses), leaving the game (1408000, refused while a duel call
 * stands), the common chat (4530000, channel 0) and the hero's
 * activity log (lines of the private flow from no one, hero event 1100). The admin's messages: the
 * stand-in reads the lines added to the admin file (-Dgameserver.admin, default
 * target/server/admin.txt) and gives every hero online "box MS TEXT" as a message box held MS ms
 * (hero event 1010, also in the activity log) and "notice TEXT" as a floating notice (1002).
 * Duel calls: a stand-in hero who stands still on the meadow calls a hero who comes next to him (a
 * tile off) to a duel and takes the call back when the hero has gone beyond NEAR_TILES; the calls
 * stand with the duels' (Duels: the duels list, hero events 1302 and 1301). A market lot of a hero
 * online priced at no more than its worth is bought at once by a stand-in hero (hero event 1001).
 */
final class Social {
	/** Heroes within this many tiles of the hero, on his map, are his neighbours. */
	static final int NEAR_TILES = 6;
	static final int COMMON = 0, PRIVATE = 2;

	private Social() {
	}

	/** Registered after the squads and the clan chat: it wraps their 7900000 and 4530000. */
	static void registerAll() {
		GameServer.register(5500000, Social::neighbours);
		GameServer.register(1458000, Social::option);
		GameServer.register(1408000, Social::leave);
		GameServer.Handler squads = GameServer.handler(7900000), chats = GameServer.handler(4530000);
		GameServer.register(7900000, (s, r) -> invite(s, r, squads));
		GameServer.register(4530000, (s, r) -> chat(s, r, chats));
		Thread t = new Thread(Social::watch, "gameserver-social");
		t.setDaemon(true);
		t.start();
	}

	/** 5500000 -> 5500001 ; int n ; MenuPlayerDescription x n: the heroes near the hero (the stand-in heroes first). */
	static byte[] neighbours(Session s, Session.Req r) throws IOException {
		Accounts.Hero me = s.hero;
		long now = System.currentTimeMillis();
		Wire.Out list = new Wire.Out();
		StringBuilder names = new StringBuilder();
		int n = 0;
		for (World.Npc npc : World.NPCS) {
			int[] p = npc.position(now);
			int d = tiles(me, npc.mapId, p[0], p[1]);
			if (d > NEAR_TILES) continue;
			describe(list, npc.name, npc.clan, d, npc.level, World.figure(npc.race, npc.gender, npc.items), npc.id);
			names.append(n++ > 0 ? "," : "").append(npc.name);
		}
		for (Session x : GameServer.SESSIONS) {
			Accounts.Hero h = x.hero;
			if (h == null || h == me) continue;
			int d = tiles(me, h.mapId, h.x, h.y);
			if (d > NEAR_TILES) continue;
			describe(list, h.name, "", d, h.level, h.figure(), h.id);
			names.append(n++ > 0 ? "," : "").append(h.name);
		}
		r.note("map", me.mapId, "at", me.x + "," + me.y, "near", "[" + names + "]");
		return new Wire.Out().i(5500001).i(n).raw(list.bytes()).bytes();
	}

	private static int tiles(Accounts.Hero me, String mapId, int x, int y) {
		return mapId.equals(me.mapId) ? (int) Math.round(Math.hypot(x - me.x, y - me.y) / World.TILE_GP) : Integer.MAX_VALUE;
	}

	private static void describe(Wire.Out o, String name, String clan, int tiles, int level, short[] fig, int id) throws IOException {
		o.u(name).u((clan.isEmpty() ? "" : "Clan " + clan + ", ") + tiles + " tiles away").i(level);
		World.graphic(o, fig);
		o.i(id);
	}

	/** 1458000 option ; new value -> 1458001 ; block (-74 and a line in the log). Only option 2 is kept here; others 1458002. */
	static byte[] option(Session s, Session.Req r) throws IOException {
		int option = r.readInt(), value = r.readInt();
		Accounts.Hero h = s.hero;
		r.note("option", option, "value", value);
		if (option != 2) return new Wire.Out().i(1458002).bytes();
		h.declineSquad = value != 0;
		Accounts.save();
		Wire.Out o = new Wire.Out().i(1458001);
		s.block(o, ev -> {
			ev.b(-74).z(h.declineSquad);
			return 1 + activity(ev, h, h.declineSquad ? "You refuse squad invitations" : "You take squad invitations again");
		});
		return o.bytes();
	}

	/** 1408000 -> 1408001; a hero whom a stand-in hero has called to a duel may not leave while the call stands (1408002). */
	static byte[] leave(Session s, Session.Req r) throws IOException {
		boolean called;
		synchronized (Duels.class) {
			called = !Duels.calls(s.hero).isEmpty();
		}
		r.note("hero", s.hero.name, "at", s.hero.mapId + " " + s.hero.x + "," + s.hero.y, "calledToDuel", called);
		if (called) return new Wire.Out().i(1408002).bytes();
		Accounts.save();
		return new Wire.Out().i(1408001).bytes();
	}

	/** 7900000 hero id: a hero online who refuses invitations refuses it (7900003, a line in his log); else the squads answer. */
	static byte[] invite(Session s, Session.Req r, GameServer.Handler squads) throws IOException {
		r.mark(4);
		int id = r.readInt();
		r.reset();
		for (Session x : GameServer.SESSIONS) {
			Accounts.Hero to = x.hero;
			if (to == null || to.id != id || !to.declineSquad) continue;
			r.note("to", to.name, "refused", "by option");
			x.push(ev -> activity(ev, to, s.hero.name + " invited you to a squad: refused by your option"));
			return new Wire.Out().i(7900003).bytes();
		}
		if (squads == null) throw new IOException("no squads");
		return squads.handle(s, r);
	}

	/** 4530000 channel 0: the line goes to every hero online (next poll) and back in the reply; other channels to their handler. */
	static byte[] chat(Session s, Session.Req r, GameServer.Handler others) throws IOException {
		r.mark(4);
		int type = r.readInt();
		if (type != COMMON) {
			r.reset();
			if (others == null) throw new IOException("no chat channel " + type);
			return others.handle(s, r);
		}
		r.readInt();
		String text = r.readUTF();
		Accounts.Hero h = s.hero;
		Session.Events line = ev -> {
			ev.b(-125).i(1100).z(true).i(1);
			message(ev, h, text, COMMON, 0, 0);
			return 1;
		};
		int n = 0;
		for (Session x : GameServer.SESSIONS)
			if (x != s && x.hero != null) {
				x.push(line);
				n++;
			}
		r.note("channel", type, "text", text, "to", n);
		Wire.Out o = new Wire.Out().i(4530001);
		s.block(o, line);
		return o.bytes();
	}

	/** ChatMessage: time, sender (none: -1), text, channel type and its two ids. */
	static void message(Wire.Out o, Accounts.Hero from, String text, int channel, int id1, int id2) throws IOException {
		o.l(System.currentTimeMillis()).i(from == null ? -1 : from.id).u(from == null ? "" : from.name);
		o.b(from == null ? -1 : from.race).b(from == null ? -1 : from.gender).i(from == null ? -1 : from.level);
		o.u(text).i(channel).i(id1).i(id2);
	}

	/** A line of the hero's activity log: the private flow with no one (-1). */
	static int activity(Wire.Out ev, Accounts.Hero h, String text) throws IOException {
		ev.b(-125).i(1100).z(false).i(1);
		message(ev, null, text, PRIVATE, h.id, -1);
		return 1;
	}

	// ---- the admin's messages ----

	/** Every half second: the lines added to the admin file, and the duel calls of the heroes who stand. */
	private static void watch() {
		Path file = Paths.get(System.getProperty("gameserver.admin", "target/server/admin.txt"));
		long read = file.toFile().length();
		while (true) {
			try {
				Thread.sleep(500);
				duelCalls();
				bargains();
				long len = file.toFile().length();
				if (len < read) read = 0; // written anew
				if (len == read) continue;
				byte[] b = new byte[(int) (len - read)];
				try (RandomAccessFile f = new RandomAccessFile(file.toFile(), "r")) {
					f.seek(read);
					f.readFully(b);
				}
				int end = 0; // whole lines only
				for (int i = 0; i < b.length; i++) if (b[i] == '\n') end = i + 1;
				read += end;
				for (String line : new String(b, 0, end, StandardCharsets.UTF_8).split("\n")) admin(line.trim());
			} catch (InterruptedException e) {
				return;
			} catch (IOException | RuntimeException e) {
				GameServer.log("social: " + e);
			}
		}
	}

	/** The calls stand with the duels' (Duels), which tell the client of them (1302, 1301) in the next block. */
	private static void duelCalls() {
		long now = System.currentTimeMillis();
		for (Session x : GameServer.SESSIONS) {
			Accounts.Hero h = x.hero;
			if (h == null) continue;
			for (World.Npc npc : World.NPCS) {
				if (npc.route.length != 1 || !npc.mapId.equals(World.MEADOW.id)) continue; // elsewhere the duels' own calls stand
				int[] p = npc.position(now);
				int d = tiles(h, npc.mapId, p[0], p[1]);
				synchronized (Duels.class) {
					java.util.Map<Integer, Boolean> calls = Duels.calls(h);
					if (d < NEAR_TILES && Math.hypot(p[0] - h.x, p[1] - h.y) <= World.TILE_GP * 5 / 4 && calls.putIfAbsent(npc.id, false) == null) {
						GameServer.log("#" + x.no + " " + npc.name + " calls " + h.name + " to a duel (1302)");
					} else if (d > NEAR_TILES && calls.remove(npc.id) != null) {
						GameServer.log("#" + x.no + " " + npc.name + " takes back the duel call to " + h.name + " (1301)");
					}
				}
			}
		}
	}

	/**
	 * A lot of a hero online priced at no more than its worth is a bargain: the first stand-in hero
	 * with the gold buys it; its seller gets the gold, the notice that it went (1001) and a line in his log.
	 */
	private static void bargains() throws IOException {
		for (Session x : GameServer.SESSIONS) {
			Accounts.Hero h = x.hero, buyer = null;
			Market.Lot lot = null;
			if (h == null) continue;
			synchronized (Market.class) {
				find: for (Market.Lot l : Market.LOTS) {
					if (l.sellerId != h.id || l.price > World.item(l.item.type).cost * l.item.count) continue;
					for (World.Npc npc : World.NPCS) {
						buyer = Market.standIn(npc.id);
						if (buyer.money >= l.price) {
							lot = l;
							break find;
						}
					}
				}
				if (lot == null) continue;
				Market.LOTS.remove(lot);
				buyer.money -= lot.price;
				buyer.addItem(lot.item.type, lot.item.count, false);
				h.money += lot.price;
			}
			Accounts.save();
			String text = buyer.name + " bought your " + lot.item.count + "x " + World.item(lot.item.type).name + " for " + lot.price + " gold";
			x.push(ev -> {
				ev.b(-117).i(h.money).b(-125).i(1001);
				return 2 + activity(ev, h, text);
			});
			GameServer.log("#" + x.no + " market: " + text.replace("your", h.name + "'s") + " (1001)");
		}
	}

	static void admin(String line) {
		String[] w = line.split(" +", 2);
		boolean box = w[0].equals("box") && w.length == 2 && w[1].matches("\\d+ +.+"), notice = w[0].equals("notice") && w.length == 2;
		if (!box && !notice) {
			if (!line.isEmpty()) GameServer.log("admin: not understood: " + line);
			return;
		}
		String text = box ? w[1].split(" +", 2)[1] : w[1];
		int ms = box ? Integer.parseInt(w[1].split(" +", 2)[0]) : 0, n = 0;
		for (Session x : GameServer.SESSIONS) {
			Accounts.Hero h = x.hero;
			if (h == null) continue;
			x.push(ev -> {
				if (!box) {
					ev.b(-125).i(1002).u(text);
					return 1;
				}
				ev.b(-125).i(1010).u(text).i(ms);
				return 1 + activity(ev, h, "Message: " + text);
			});
			n++;
		}
		GameServer.log("admin: " + line + " -> " + n + " heroes");
	}
}
