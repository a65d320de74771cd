// Part of the stand-in for the game's server (see GameServer.java), not of the app.
package gameserver;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The request handlers, one per request code: handshake, the load
 * sequence (1000000 and its sub-codes), accounts, the map parts, the world poll and the keep-alive.
 */
final class Handlers {
	/** The protocol number the stand-in speaks, set at its start (gameserver.protocol; the client needs 55). */
	static int PROTOCOL = 55;
	static final int MAPS_CACHE_VERSION = 1;
	/** Full hero records of other heroes are repeated this often, so a client that dropped one gets it back. */
	static final long FULL_RECORD_MS = 5000;

	private static final Map<String, byte[]> PNG_CACHE = new HashMap<>();

	private Handlers() {
	}

	static void registerAll() {
		PROTOCOL = Integer.getInteger("gameserver.protocol", 55);
		GameServer.register(8000040, Handlers::hello);
		GameServer.register(8000010, (s, r) -> new Wire.Out().i(8000011).i(PROTOCOL).bytes());
		GameServer.register(8000020, (s, r) -> new Wire.Out().i(8000021).l(System.currentTimeMillis()).bytes());
		GameServer.register(1000000, Handlers::data);
		GameServer.register(1100070, Handlers::heroByNative);
		GameServer.register(1100080, Handlers::authByNative);
		GameServer.register(4631000, Handlers::heroByName);
		GameServer.register(1100050, Handlers::register);
		GameServer.register(1100040, Handlers::login);
		GameServer.register(1200000, Handlers::mapPart);
		GameServer.register(1400000, Handlers::poll);
		WorldMapJobs.registerAll();
		GameServer.register(6700000, (s, r) -> new Wire.Out().i(6700001).bytes());
		GameServer.register(4100000, (s, r) -> {
			if (s.hero != null) r.note("hero", s.hero.name, "at", s.hero.x + "," + s.hero.y);
			return new Wire.Out().i(4100001).bytes();
		});
		MapObjects.registerAll();
		Battles.registerAll();
		BattleTv.registerAll();
		Duels.registerAll();
		Items.registerAll();
		HeroMenus.registerAll();
		Shop.registerAll();
		AccountPaths.registerAll();
		Clans.registerAll();
		Social.registerAll();
		Market.registerAll();
	}

	// ---- handshake ----

	static byte[] hello(Session s, Session.Req r) throws IOException {
		int admin = r.readInt();
		String client = r.readUTF();
		String midlet = r.readUTF();
		r.note("admin", admin, "client", client, "midlet", midlet);
		return new Wire.Out().i("xen".equals(client) ? 1 : 0).bytes();
	}

	// ---- load sequence ----

	private static int[] ints(Session.Req r, int n) throws IOException {
		int[] v = new int[n];
		for (int i = 0; i < n; i++) v[i] = r.readInt();
		return v;
	}

	/** Texture pack request: k level params, then pack index and density. */
	private static byte[] pack(Session.Req r, int params, Art.Sheet... sheets) throws IOException {
		ints(r, params);
		int pack = r.readInt(), density = r.readInt();
		r.note("pack", pack, "density", density, "textures", sheets.length);
		Wire.Out o = new Wire.Out().i(1000001);
		if (pack == 0) o.i(1);
		o.i(sheets.length);
		for (Art.Sheet sh : sheets) o.u(sh.name).png(png(sh, density), density);
		return o.bytes();
	}

	static byte[] png(Art.Sheet sh, int density) {
		synchronized (PNG_CACHE) {
			return PNG_CACHE.computeIfAbsent(sh.name + "@" + density, k -> sh.png(density));
		}
	}

	static byte[] data(Session s, Session.Req r) throws IOException {
		int sub = r.readInt();
		r.note.append('/').append(sub);
		Wire.Out o = new Wire.Out().i(1000001);
		switch (sub) {
		case 10:
			o.i(Assets.dataId()).i(PROTOCOL).i(MAPS_CACHE_VERSION);
			break;
		case 11:
			r.note("cache", "used");
			break;
		case 13: {
			int d = r.readInt();
			r.note("density", d);
			Assets.paymentsAndClanFont(o, d);
			break;
		}
		case 1:
			r.note("strategsLevel", r.readByte());
			Assets.skills(o);
			break;
		case 990:
			return pack(r, 4, Assets.MISC, Assets.FONTS, Assets.HEROES);
		case 968:
			return pack(r, 2, Assets.WORLD);
		case 910:
			return pack(r, 1, Assets.MISC, Assets.FONTS, Assets.WORLD);
		case 920:
		case 930:
		case 940:
		case 950:
			return pack(r, 1);
		case 997:
			return pack(r, 0);
		case 971: {
			int[] p = ints(r, 3);
			r.note("phase", p[1], "density", p[2]);
			if (p[1] == 0) o.s(1);
			o.s(1).png(png(Assets.HEROES, p[2]), p[2]);
			break;
		}
		case 2010: {
			int n = r.readInt();
			StringBuilder f = new StringBuilder();
			for (int i = 0; i < n; i++) f.append(i > 0 ? "," : "").append(r.readUTF());
			r.note("formats", f, "sounds", 0);
			o.i(0);
			break;
		}
		case 970:
			Assets.races(o);
			r.note("races", Assets.RACES.length);
			break;
		case 972:
			o.s(0);
			break;
		case 991:
		case 973:
			ints(r, sub == 991 ? 5 : 1);
			Assets.sprites(o);
			r.note("sprites", Assets.SPRITES.size());
			break;
		case 974:
			r.readInt();
			Assets.groups(o);
			r.note("groups", Assets.GROUPS.size());
			break;
		case 995:
		case 996:
			if (sub == 995) ints(r, 6);
			Assets.addingSprites(o, sub == 995);
			r.note("adding", Assets.ADDING_COUNT);
			break;
		case 992:
		case 961:
			ints(r, sub == 992 ? 5 : 1);
			Assets.bodies(o);
			r.note("bodies", Assets.MONSTERS.length);
			break;
		case 969:
		case 962:
			ints(r, sub == 969 ? 6 : 1);
			Assets.decors(o);
			r.note("decors", Assets.DECORS.length);
			break;
		case 967:
		case 963:
			ints(r, sub == 967 ? 3 : 1);
			Assets.tiles(o);
			r.note("tiles", Assets.TILES.length);
			break;
		case 993:
		case 964:
			ints(r, sub == 993 ? 5 : 1);
			Assets.heads(o);
			r.note("heads", Assets.MONSTERS.length);
			break;
		case 994:
		case 965:
		case 966:
			ints(r, sub == 994 ? 5 : 1);
			Assets.creatures(o, sub != 966);
			r.note("auras", Assets.AURAS.length);
			break;
		case 71: {
			int d = r.readInt();
			r.note("density", d);
			Assets.worldMap(o, d);
			break;
		}
		case 3:
			r.note("client", r.readUTF());
			Assets.constants(o);
			break;
		default:
			throw new IOException("unknown data sub-code " + sub);
		}
		return o.bytes();
	}

	// ---- accounts ----

	static byte[] heroByNative(Session s, Session.Req r) throws IOException {
		r.note("account", r.readUTF());
		return new Wire.Out().i(1100071).i(0).bytes();
	}

	static byte[] authByNative(Session s, Session.Req r) throws IOException {
		r.note("account", r.readUTF());
		return new Wire.Out().i(1100082).bytes();
	}

	static byte[] heroByName(Session s, Session.Req r) throws IOException {
		String name = r.readUTF();
		Accounts.Hero h = Accounts.find(name);
		r.note("name", name, "found", h != null);
		Wire.Out o = new Wire.Out().i(4631001).i(h != null ? 1 : 0);
		if (h != null) World.playerDescription(o, h);
		return o.bytes();
	}

	static byte[] register(Session s, Session.Req r) throws IOException {
		String name = r.readUTF();
		boolean autogen = r.readBoolean();
		String password = autogen ? null : r.readUTF();
		if (r.readBoolean()) {
			r.readUTF();
			r.readUTF();
		}
		int gender = r.readInt(), race = r.readInt();
		String sendId = r.readUTF();
		r.readUTF();
		String email = r.readUTF();
		r.note("name", name, "race", race, "gender", gender, "autogenPassword", autogen, "device", sendId, "email", email);
		if (autogen) password = Long.toString(Double.doubleToLongBits(Math.random()) & 0xFFFFFFFL, 36);
		if (name.trim().length() < Accounts.NAME_MIN || name.trim().length() > Accounts.NAME_MAX || race < 0 || race >= Assets.RACES.length || !Assets.RACES[race].available)
			return new Wire.Out().i(1100012).u(name.trim().length() < 3 ? name.trim() + "Hero" : name.trim()).bytes();
		Accounts.Hero h = Accounts.register(name, password, race, gender);
		if (h == null) return new Wire.Out().i(1100012).u(Accounts.suggest(name.trim())).bytes();
		Wire.Out o = new Wire.Out().i(1100011).z(autogen);
		if (autogen) o.u(password);
		return o.bytes();
	}

	static byte[] login(Session s, Session.Req r) throws IOException {
		String name = r.readUTF(), password = r.readUTF();
		if (r.readBoolean()) {
			r.readUTF();
			r.readUTF();
		}
		String sendId = r.readUTF(), platform = r.readUTF();
		long ban = r.readLong();
		r.readUTF();
		r.readByte();
		r.readInt();
		int names = r.readInt();
		r.note("name", name, "platform", platform, "device", sendId, "ban", ban, "names", names);
		Accounts.Hero h = Accounts.find(name);
		if (h == null) return new Wire.Out().i(1100002).i(2).bytes();
		if (!h.password.equals(password)) return new Wire.Out().i(1100002).i(3).bytes();
		byte[] refused = AccountPaths.refusal(r, h, ban);
		if (refused != null) return refused;
		AccountPaths.loggedIn(s, h);
		s.hero = h;
		s.heroesSent.clear();
		s.startVersions();
		// a device ban that reached here is of a hero no longer banned: the client drops it
		Wire.Out o = new Wire.Out().i(1100001).z(false).z(ban >= 0).z(!h.email.isEmpty());
		if (!h.email.isEmpty()) o.u(h.email);
		o.i(0);
		s.block(o, ev -> {
			ev.b(-126);
			World.fullHero(ev, h);
			ev.b(-66).b(0);
			return 2 + Clans.login(ev, h);
		});
		r.note("map", h.mapId, "at", h.x + "," + h.y);
		return o.bytes();
	}

	// ---- the world ----

	static byte[] mapPart(Session s, Session.Req r) throws IOException {
		int part = r.readInt();
		String mapId = r.readUTF();
		r.note.append('/').append(part);
		r.note("map", mapId);
		World.MapDef m = World.map(mapId);
		if (m == null) throw new IOException("unknown map " + mapId);
		switch (part) {
		case 1:
			return World.header(m);
		case 19:
			return World.dynamic(m);
		default:
			return World.part(m, part);
		}
	}

	static byte[] poll(Session s, Session.Req r) throws IOException {
		byte flags = r.readByte();
		String follow = (flags & 1) != 0 && r.readBoolean() ? (r.readBoolean() ? r.readUTF() : "") : null;
		java.util.List<Integer> used = new java.util.ArrayList<>();
		if ((flags & 2) != 0) {
			int n = r.readShort();
			for (int i = 0; i < n; i++) used.add((int) r.readShort());
			r.note("usedTowns", used);
		}
		if ((flags & 4) != 0) {
			int n = r.readShort();
			for (int i = 0; i < n; i++) r.readInt();
			r.note("privateReadMarks", n);
		}
		if (r.readBoolean() && AccountPaths.clockFast(s, r.readLong(), r)) return new Wire.Out().i(1400112).bytes();
		int mapIndex = r.readShort();
		int n = r.readShort();
		int[] last = null;
		for (int i = 0; i < n; i++) last = new int[] { r.readShort(), r.readShort(), r.readByte() };
		Accounts.Hero h = s.hero;
		if (h == null) return new Wire.Out().i(AccountPaths.pollWithoutHero(s)).bytes();
		World.MapDef m = World.map(h.mapId);
		if (follow != null) HeroMenus.follow(h, follow.isEmpty() ? null : follow, r.note);
		HeroMenus.polled(h, m);
		// a standing hero sends its one point with every poll: only a move is worth a log line
		if (last != null && mapIndex == m.index && (last[0] != h.x || last[1] != h.y)) {
			h.x = last[0];
			h.y = last[1];
			r.note("map", mapIndex, "points", n, "to", h.x + "," + h.y);
			if (System.currentTimeMillis() - s.lastSave > 3000) {
				s.lastSave = System.currentTimeMillis();
				Accounts.save();
			}
		} else if (flags == 0) {
			r.note.append(" !idle");
		}
		MapObjects.Used u = MapObjects.used(s, m, used, r.note);
		Battles.respawns(m);
		u.events.addAll(s.drain());
		Trade.poll(s, m, u, r.note);
		Duels.poll(s, m, u.events, r.note);
		if (s.reset != null) u.reset = s.reset;
		s.reset = null;
		Wire.Out o = new Wire.Out().i(1400001).z(u.reset == null);
		if (u.reset != null) o.i(u.reset[0]).i(u.reset[1]);
		s.block(o, AccountPaths.withDeviceBan(s, u.block(), r));
		heroesOnMap(s, m, o);
		o.b(0);
		int players = World.NPCS.length;
		for (Session x : GameServer.SESSIONS) if (x.hero != null) players++;
		o.b(players);
		return o.bytes();
	}

	/** The other heroes on the hero's map: a full record when new (or every few seconds), else the point they walked to. */
	static void heroesOnMap(Session s, World.MapDef m, Wire.Out o) throws IOException {
		if (s.heroesMapIndex != m.index) {
			s.heroesSent.clear();
			s.heroesMapIndex = m.index;
		}
		long now = System.currentTimeMillis();
		Wire.Out list = new Wire.Out();
		int count = 0;
		for (World.Npc npc : World.NPCS) {
			if (!npc.mapId.equals(m.id)) continue;
			int[] p = npc.position(now);
			short[] fig = World.figure(npc.race, npc.gender, npc.items);
			otherHero(s, list, npc.id, npc.name, World.clanIcon(npc.clan), npc.level, fig, p, now);
			count++;
		}
		for (Session x : GameServer.SESSIONS) {
			Accounts.Hero h = x.hero;
			if (x == s || h == null || h == s.hero || !h.mapId.equals(m.id) || count >= 120) continue;
			otherHero(s, list, h.id, h.name, "", h.level, h.figure(), new int[] { h.x, h.y, 0 }, now);
			count++;
		}
		s.heroesSent.keySet().removeIf(id -> !listed(id, m));
		o.s(m.index).b(count).raw(list.bytes());
	}

	private static boolean listed(int id, World.MapDef m) {
		for (World.Npc npc : World.NPCS) if (npc.id == id) return npc.mapId.equals(m.id);
		for (Session x : GameServer.SESSIONS) if (x.hero != null && x.hero.id == id) return x.hero.mapId.equals(m.id);
		return false;
	}

	private static void otherHero(Session s, Wire.Out o, int id, String name, String clanIcon, int level, short[] fig, int[] p, long now)
			throws IOException {
		long[] sent = s.heroesSent.get(id);
		o.i(id);
		int flags = Duels.flags(s, id);
		if (sent == null || now - sent[3] > FULL_RECORD_MS) {
			o.b(1 | flags);
			World.heroOnMap(o, name, clanIcon, p, level, fig, Squads.id(id));
			s.heroesSent.put(id, new long[] { p[0], p[1], p[2], now });
		} else if (sent[0] != p[0] || sent[1] != p[1]) {
			o.b(flags).b(1).i(p[0]).i(p[1]).b(p[2]);
			sent[0] = p[0];
			sent[1] = p[1];
			sent[2] = p[2];
		} else {
			o.b(flags).b(0);
		}
	}
}
