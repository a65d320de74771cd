// Part of the stand-in for the game's server (see GameServer.java), not of the app.
package gameserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Clans and the clan and squad chat (4530000). A clan is the heroes, the
 * stand-in's and the players', whose clan field names it. Ranks: 0 leader, 10 co-leader, 20 elder,
 * 30 member. A stand-in clan is led by its highest-level hero, who takes in whoever applies; a
 * clanless stand-in hero asks to join every clan that a player leads.
 */
final class Clans {
	static final int LEADER = 0, CO_LEADER = 10, ELDER = 20, MEMBER = 30;
	/** As Assets.constants sends them: level and crystals to create a clan, and to apply to one. */
	static final int CREATE_LEVEL = 5, CREATE_COST = 100, JOIN_LEVEL = 3, JOIN_COST = 10;
	private static final String[] RANKS = { "Leader", "Co-leader", "Elder", "Member" };
	/** ranks of the stand-in's heroes (players keep theirs in Accounts.Hero); both are kept in the heroes file */
	private static final Map<Integer, Integer> NPC_RANKS = new HashMap<>();
	private static final Map<String, String> ABOUT = new HashMap<>();
	/** clan (lower case) -> ids of the players who asked to join */
	private static final Map<String, Set<Integer>> REQUESTS = new HashMap<>();

	static {
		for (World.Npc n : World.NPCS) {
			boolean top = true;
			for (World.Npc o : World.NPCS) if (o != n && o.clan.equals(n.clan) && o.level > n.level) top = false;
			if (!n.clan.isEmpty()) NPC_RANKS.put(n.id, top ? LEADER : MEMBER);
		}
	}

	private Clans() {
	}

	static void registerAll() {
		GameServer.register(4410000, Clans::info);
		GameServer.register(4480000, Clans::create);
		GameServer.register(4460000, Clans::describe);
		GameServer.register(4461000, Clans::insignia);
		GameServer.register(4440000, (s, r) -> list(s, r, false));
		GameServer.register(4470000, (s, r) -> list(s, r, true));
		GameServer.register(4402000, Clans::accept);
		GameServer.register(4490030, Clans::memberInfo);
		GameServer.register(4490010, Clans::setRank);
		GameServer.register(4490000, Clans::giveLead);
		GameServer.register(4405000, Clans::expel);
		GameServer.register(4450000, Clans::leave);
		GameServer.register(6400000, Clans::top);
		GameServer.register(6500000, Clans::page);
		GameServer.register(4430000, Clans::apply);
		GameServer.register(4530000, Clans::chat);
		Squads.registerAll();
	}

	/** A hero of either kind, as clans and squads see him. */
	static final class Member {
		final World.Npc npc;
		final Accounts.Hero hero;

		Member(World.Npc npc, Accounts.Hero hero) {
			this.npc = npc;
			this.hero = hero;
		}

		int id() {
			return npc != null ? npc.id : hero.id;
		}

		String name() {
			return npc != null ? npc.name : hero.name;
		}

		int level() {
			return npc != null ? npc.level : hero.level;
		}

		String mapId() {
			return npc != null ? npc.mapId : hero.mapId;
		}

		String clan() {
			return npc != null ? npc.clan : hero.clan;
		}

		int rank() {
			return npc != null ? NPC_RANKS.getOrDefault(npc.id, MEMBER) : hero.clanRank;
		}

		void join(String clan, int rank) {
			if (npc != null) {
				npc.clan = clan;
				NPC_RANKS.put(npc.id, rank);
			} else {
				hero.clan = clan;
				hero.clanRank = rank;
			}
			Accounts.save();
		}

		/** MenuPlayerDescription. */
		void describe(Wire.Out o, String about) throws IOException {
			o.u(name()).u(about).i(level());
			World.graphic(o, npc != null ? World.figure(npc.race, npc.gender, npc.items) : hero.figure());
			o.i(id());
		}

		/** A chat line of this hero (ChatMessage). */
		void line(Wire.Out o, String text, int type, int channel) throws IOException {
			o.l(System.currentTimeMillis()).i(id()).u(name()).b(npc != null ? npc.race : hero.race).b(npc != null ? npc.gender : hero.gender);
			o.i(level()).u(text).i(type).i(channel).i(0);
		}
	}

	/** The stand-in heroes' lines of the heroes file, after the players': id, name, clan, rank. */
	static void save(StringBuilder sb) {
		for (World.Npc n : World.NPCS) sb.append(n.id).append('\t').append(n.name).append('\t').append(n.clan).append('\t').append(new Member(n, null).rank()).append('\n');
	}

	/** A stand-in hero's line of the heroes file: his clan and rank. */
	static void load(String[] f) {
		for (World.Npc n : World.NPCS)
			if (n.id == Integer.parseInt(f[0])) {
				n.clan = f[2];
				NPC_RANKS.put(n.id, Integer.parseInt(f[3]));
			}
	}

	static List<Member> everyone() {
		List<Member> l = new ArrayList<>();
		for (World.Npc n : World.NPCS) l.add(new Member(n, null));
		for (Accounts.Hero h : Accounts.all()) l.add(new Member(null, h));
		return l;
	}

	static Member byId(int id) {
		for (Member m : everyone()) if (m.id() == id) return m;
		return null;
	}

	static List<Member> members(String clan) {
		List<Member> l = new ArrayList<>();
		for (Member m : everyone()) if (!clan.isEmpty() && m.clan().equalsIgnoreCase(clan)) l.add(m);
		l.sort(Comparator.comparingInt(Member::rank));
		return l;
	}

	/** The clans there are, the largest first. */
	static List<String> clans() {
		Set<String> names = new LinkedHashSet<>();
		for (Member m : everyone()) if (!m.clan().isEmpty()) names.add(m.clan());
		List<String> l = new ArrayList<>(names);
		l.sort(Comparator.comparingInt(c -> -members(c).size()));
		return l;
	}

	static String key(String clan) {
		return clan.toLowerCase();
	}

	static String rankName(int rank) {
		return RANKS[Math.min(3, rank / 10)];
	}

	/** The players who asked to join, then the clanless stand-in heroes (who ask a clan that a player leads). */
	static List<Member> requests(String clan) {
		List<Member> l = new ArrayList<>();
		for (int id : REQUESTS.getOrDefault(key(clan), new LinkedHashSet<>())) l.add(byId(id));
		List<Member> ms = members(clan);
		if (!ms.isEmpty() && ms.get(0).hero != null)
			for (World.Npc n : World.NPCS) if (n.clan.isEmpty()) l.add(new Member(n, null));
		return l;
	}

	/** Strateg event -63: in a clan, with its icon. */
	static int clanState(Wire.Out ev, Accounts.Hero h) throws IOException {
		ev.b(-63).z(!h.clan.isEmpty());
		if (!h.clan.isEmpty()) ev.u(World.clanIcon(h.clan));
		return 1;
	}

	/** The clan and squad state in the login block. */
	static int login(Wire.Out ev, Accounts.Hero h) throws IOException {
		return clanState(ev, h) + Squads.state(ev, h.id);
	}

	private static byte[] reply(Session s, int code, Session.Events events) throws IOException {
		Wire.Out o = new Wire.Out().i(code);
		s.block(o, events);
		return o.bytes();
	}

	private static byte[] fail(int code) throws IOException {
		return new Wire.Out().i(code).bytes();
	}

	// ---- the clan screen ----

	static byte[] info(Session s, Session.Req r) throws IOException {
		Accounts.Hero h = s.hero;
		Wire.Out o = new Wire.Out().i(4410001).z(!h.clan.isEmpty());
		r.note("clan", h.clan.isEmpty() ? "-" : h.clan);
		if (h.clan.isEmpty()) return o.bytes();
		List<Member> ms = members(h.clan);
		r.note("rank", h.clanRank, "members", ms.size());
		o.z(h.clanRank == LEADER).z(false).z(false).z(false).z(false).z(false).z(false).z(false).s(h.clanRank);
		o.u("").u("").u("");
		o.u("Clan " + ms.get(0).clan() + ": " + ms.size() + " heroes, led by " + ms.get(0).name() + ". You are " + rankName(h.clanRank) + ".\n"
				+ ABOUT.getOrDefault(key(h.clan), ""));
		o.i(0).i(0).i(0).i(ms.size()).u(ABOUT.getOrDefault(key(h.clan), ""));
		return o.bytes();
	}

	/** 4480000 name: a clan of the hero's own, for CREATE_COST crystals from CREATE_LEVEL; 4480002 when the name is taken. */
	static byte[] create(Session s, Session.Req r) throws IOException {
		Accounts.Hero h = s.hero;
		String name = r.available() > 0 ? r.readUTF().trim() : "";
		boolean taken = false;
		for (String c : clans()) taken |= c.equalsIgnoreCase(name);
		r.note("name", name, "level", h.level, "crystals", h.crystals, "taken", taken);
		if (taken) return fail(4480002);
		if (name.isEmpty() || !h.clan.isEmpty() || h.level < CREATE_LEVEL || h.crystals < CREATE_COST) return fail(4480003);
		h.crystals -= CREATE_COST;
		new Member(null, h).join(name, LEADER);
		ABOUT.remove(key(name));
		REQUESTS.remove(key(name));
		return reply(s, 4480001, ev -> {
			ev.b(-113).i(h.crystals);
			return 1 + clanState(ev, h);
		});
	}

	private static boolean mayEdit(Accounts.Hero h) {
		return !h.clan.isEmpty() && h.clanRank <= CO_LEADER;
	}

	static byte[] describe(Session s, Session.Req r) throws IOException {
		String text = r.readUTF();
		r.note("clan", s.hero.clan, "text", text.length() + " chars");
		if (!mayEdit(s.hero)) return fail(4460002);
		ABOUT.put(key(s.hero.clan), text);
		return reply(s, 4460001, null);
	}

	/** 4461000 file name, the image: taken (and noted), the clan keeps its mark in the clan font. */
	static byte[] insignia(Session s, Session.Req r) throws IOException {
		String file = r.readUTF();
		int n = r.readInt();
		r.skipBytes(n);
		r.note("clan", s.hero.clan, "file", file, "bytes", n);
		if (!mayEdit(s.hero)) return fail(4461002);
		return reply(s, 4461001, ev -> clanState(ev, s.hero));
	}

	// ---- members and join requests ----

	static byte[] list(Session s, Session.Req r, boolean requests) throws IOException {
		String clan = s.hero.clan;
		if (clan.isEmpty()) return fail(requests ? 4470002 : 4440002);
		List<Member> l = requests ? requests(clan) : members(clan);
		r.note("clan", clan, requests ? "requests" : "members", l.size());
		Wire.Out o = new Wire.Out().i(requests ? 4470001 : 4440001);
		if (requests) o.z(false);
		o.i(l.size());
		for (Member m : l) m.describe(o, requests ? "Level " + m.level() + ", asks to join" : rankName(m.rank()) + ", in " + World.map(m.mapId()).name);
		return o.bytes();
	}

	/** 4402000 id: an elder or higher takes an applicant in. */
	static byte[] accept(Session s, Session.Req r) throws IOException {
		int id = r.readInt();
		Accounts.Hero h = s.hero;
		Member who = null;
		if (!h.clan.isEmpty()) for (Member m : requests(h.clan)) if (m.id() == id) who = m;
		boolean ok = who != null && h.clanRank <= ELDER && who.clan().isEmpty();
		r.note("clan", h.clan, "id", id, "hero", who == null ? "-" : who.name(), "taken", ok);
		if (!ok) return fail(4402002);
		who.join(h.clan, MEMBER);
		for (Set<Integer> q : REQUESTS.values()) q.remove(id);
		if (who.hero != null) Squads.push(id, ev -> clanState(ev, Clans.byId(id).hero));
		return reply(s, 4402001, null);
	}

	private static Member mate(Session s, int id) {
		Member m = byId(id);
		return m != null && !s.hero.clan.isEmpty() && m.clan().equalsIgnoreCase(s.hero.clan) ? m : null;
	}

	static byte[] memberInfo(Session s, Session.Req r) throws IOException {
		int id = r.readInt();
		Member m = mate(s, id);
		r.note("id", id, "member", m == null ? "-" : m.name() + " " + rankName(m.rank()));
		if (m == null) return fail(4490032);
		Wire.Out o = new Wire.Out().i(4490031).z(m.rank() == LEADER);
		for (int i = 0; i < 7; i++) o.z(false);
		return o.s(m.rank()).u("").u("").u("").bytes();
	}

	/**
	 * 4490010 id, rank, add: a rank (10, 20 or 30) set by one ranked above the member and the new rank
	 * (the leader names co-leaders, a co-leader elders). The titles of the classic menu 57 are not kept.
	 */
	static byte[] setRank(Session s, Session.Req r) throws IOException {
		int id = r.readInt();
		int rank = r.available() >= 4 ? r.readInt() : -1;
		boolean add = r.available() > 0 && r.readBoolean();
		Member m = mate(s, id);
		int mine = s.hero.clanRank;
		boolean ok = m != null && add && (rank == CO_LEADER || rank == ELDER || rank == MEMBER) && mine < m.rank() && mine < rank;
		r.note("id", id, "rank", rank, "add", add, "by", rankName(mine), "ok", ok);
		if (!ok) return fail(4490012);
		m.join(m.clan(), rank);
		return fail(4490011);
	}

	static byte[] giveLead(Session s, Session.Req r) throws IOException {
		int id = r.readInt();
		Member m = mate(s, id);
		boolean ok = m != null && m.id() != s.hero.id && s.hero.clanRank == LEADER;
		r.note("id", id, "to", m == null ? "-" : m.name(), "ok", ok);
		if (!ok) return fail(4490002);
		m.join(m.clan(), LEADER);
		new Member(null, s.hero).join(s.hero.clan, CO_LEADER);
		return reply(s, 4490001, null);
	}

	static byte[] expel(Session s, Session.Req r) throws IOException {
		int id = r.readInt();
		Member m = mate(s, id);
		boolean ok = m != null && m.id() != s.hero.id && s.hero.clanRank < m.rank();
		r.note("id", id, "hero", m == null ? "-" : m.name(), "ok", ok);
		if (!ok) return fail(4405002);
		m.join("", MEMBER);
		if (m.hero != null) Squads.push(id, ev -> clanState(ev, m.hero));
		return reply(s, 4405001, null);
	}

	/** 4450000: a member leaves (the leader first gives the lead away). */
	static byte[] leave(Session s, Session.Req r) throws IOException {
		Accounts.Hero h = s.hero;
		boolean ok = !h.clan.isEmpty() && h.clanRank != LEADER;
		r.note("clan", h.clan, "ok", ok);
		if (!ok) return fail(4450002);
		new Member(null, h).join("", MEMBER);
		return reply(s, 4450001, ev -> clanState(ev, h));
	}

	// ---- all clans, and joining one ----

	static byte[] top(Session s, Session.Req r) throws IOException {
		List<String> l = clans();
		r.note("clans", l);
		Wire.Out o = new Wire.Out().i(6400001).i(l.size());
		for (String c : l) {
			List<Member> ms = members(c);
			o.z(false).u(c).u(c + ": " + ms.size() + " heroes, led by " + ms.get(0).name() + "\n" + ABOUT.getOrDefault(key(c), ""));
		}
		return o.bytes();
	}

	static byte[] page(Session s, Session.Req r) throws IOException {
		String clan = r.readUTF();
		List<Member> ms = members(clan);
		r.note("clan", clan, "members", ms.size());
		if (ms.isEmpty()) return fail(6500002);
		Wire.Out o = new Wire.Out().i(6500001).u(clan + ", led by " + ms.get(0).name()).i(ms.size());
		for (Member m : ms) m.describe(o, rankName(m.rank()));
		return o.bytes();
	}

	/**
	 * 4430000 clan: a request to join, for JOIN_COST crystals from JOIN_LEVEL. A stand-in leader takes
	 * the hero in at once; a player leader finds the request in his list.
	 */
	static byte[] apply(Session s, Session.Req r) throws IOException {
		String clan = r.readUTF();
		Accounts.Hero h = s.hero;
		List<Member> ms = members(clan);
		boolean ok = !ms.isEmpty() && h.clan.isEmpty() && h.level >= JOIN_LEVEL && h.crystals >= JOIN_COST;
		boolean taken = ok && ms.get(0).npc != null;
		r.note("clan", clan, "level", h.level, "crystals", h.crystals, "sent", ok, "taken", taken);
		if (!ok) return fail(4430002);
		h.crystals -= JOIN_COST;
		if (taken) new Member(null, h).join(ms.get(0).clan(), MEMBER);
		else REQUESTS.computeIfAbsent(key(clan), k -> new LinkedHashSet<>()).add(h.id);
		Accounts.save();
		return reply(s, 4430001, ev -> {
			ev.b(-113).i(h.crystals);
			return 1 + clanState(ev, h);
		});
	}

	// ---- clan and squad chat ----

	/**
	 * 4530000 channel type, channel id, text: a line to the clan (1) or the squad (3). It goes to
	 * the players of the channel (with their next poll) and back to the sender in the reply; each
	 * stand-in hero of the channel answers with where he is.
	 */
	static byte[] chat(Session s, Session.Req r) throws IOException {
		int type = r.readInt(), channel = r.readInt();
		String text = r.readUTF();
		Accounts.Hero h = s.hero;
		List<Member> to = type == 1 ? members(h.clan) : type == 3 ? Squads.members(h.id) : new ArrayList<>();
		r.note("channel", type, "id", channel, "text", text, "to", to.size());
		if (to.isEmpty()) return fail(4530002);
		int ch = type == 3 ? Squads.of(h.id).id : 0;
		Member me = new Member(null, h);
		List<Session.Events> lines = new ArrayList<>();
		lines.add(ev -> {
			ev.b(-125).i(1100).z(true).i(1);
			me.line(ev, text, type, ch);
			return 1;
		});
		for (Member m : to)
			if (m.npc != null)
				lines.add(ev -> {
					ev.b(-125).i(1100).z(true).i(1);
					m.line(ev, "Heard you, " + h.name + ". I am in " + World.map(m.mapId()).name + ".", type, ch);
					return 1;
				});
		for (Member m : to)
			if (m.hero != null && m.hero != h) for (Session.Events e : lines) Squads.push(m.id(), e);
		return reply(s, 4530001, ev -> {
			int n = 0;
			for (Session.Events e : lines) n += e.write(ev);
			return n;
		});
	}
}
