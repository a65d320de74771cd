// Part of the stand-in for the game's server (see GameServer.java), not of the app.
package gameserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Squads: invitations, the member list, expelling, the lead, leaving. A stand-in
 * hero takes an invitation from a hero on his map unless he is in a squad already; a stand-in
 * leader whose squad a player leaves invites him back, once (hero event 1009), unless the player
 * refuses squad invitations.
 */
final class Squads {
	/** Invitations closer than this to the last one are refused (7900004). */
	static final long INVITE_GAP_MS = 3000;

	static final class Squad {
		final int id;
		int leader;
		final List<Integer> members = new ArrayList<>();

		Squad(int id, int leader) {
			this.id = id;
			this.leader = leader;
			members.add(leader);
		}
	}

	private static final Map<Integer, Squad> BY_HERO = new HashMap<>();
	private static final Map<Integer, Long> LAST_INVITE = new HashMap<>();
	/** invited player -> the leader who invited him */
	private static final Map<Integer, Integer> INVITES = new HashMap<>();
	/** "player:leader" of the invitations back already made */
	private static final java.util.Set<String> ASKED_BACK = new java.util.HashSet<>();
	private static int lastId;

	private Squads() {
	}

	static void registerAll() {
		GameServer.register(7900000, Squads::invite);
		GameServer.register(7910000, Squads::answer);
		GameServer.register(7940000, Squads::list);
		GameServer.register(7920000, Squads::remove);
		GameServer.register(7930000, Squads::lead);
	}

	static synchronized Squad of(int heroId) {
		return BY_HERO.get(heroId);
	}

	/** The id of the hero's squad, -1 when none (in the heroes' records on the map). */
	static synchronized int id(int heroId) {
		Squad q = BY_HERO.get(heroId);
		return q == null ? -1 : q.id;
	}

	static synchronized List<Clans.Member> members(int heroId) {
		List<Clans.Member> l = new ArrayList<>();
		Squad q = BY_HERO.get(heroId);
		if (q != null) for (int id : q.members) l.add(Clans.byId(id));
		return l;
	}

	/** Queues events for a player's sessions (sent with their next world poll). */
	static void push(int heroId, Session.Events e) {
		for (Session x : GameServer.SESSIONS) if (x.hero != null && x.hero.id == heroId) x.push(e);
	}

	/** Strateg event -64: squad state (1 leader, 0 member, 2 none), its id and the other members' life. */
	static synchronized int state(Wire.Out ev, int heroId) throws IOException {
		Squad q = BY_HERO.get(heroId);
		ev.b(-64).b(q == null ? 2 : q.leader == heroId ? 1 : 0).i(q == null ? -1 : q.id);
		ev.b(q == null ? 0 : q.members.size() - 1);
		if (q != null)
			for (int id : q.members) {
				if (id == heroId) continue;
				Clans.Member m = Clans.byId(id);
				int life = m.hero != null ? 100 + World.sum(m.hero, t -> t.life) : 100 + 10 * m.level();
				ev.u(m.name()).i(life).i(life);
			}
		return 1;
	}

	/** Tells each player of the squad (and those who just left it) its new state. */
	private static void tell(List<Integer> ids) {
		for (int id : ids) push(id, ev -> state(ev, id));
	}

	private static synchronized void join(Squad q, int heroId) {
		q.members.add(heroId);
		BY_HERO.put(heroId, q);
	}

	/** 7900000 id: 7900001 taken, 7900004 too soon after the last one, 7900003 already in a squad, 7900002 else. */
	static synchronized byte[] invite(Session s, Session.Req r) throws IOException {
		int id = r.readInt();
		Accounts.Hero h = s.hero;
		Clans.Member m = Clans.byId(id);
		Squad q = BY_HERO.get(h.id);
		long now = System.currentTimeMillis();
		Long last = LAST_INVITE.get(h.id);
		int code = m == null || m.id() == h.id || !m.mapId().equals(h.mapId) || q != null && q.leader != h.id ? 7900002
				: last != null && now - last < INVITE_GAP_MS ? 7900004 : BY_HERO.containsKey(id) ? 7900003 : 7900001;
		r.note("id", id, "hero", m == null ? "-" : m.name(), "reply", code);
		if (code == 7900004 || code == 7900002) return new Wire.Out().i(code).bytes();
		LAST_INVITE.put(h.id, now);
		if (code == 7900001 && m.hero != null) {
			INVITES.put(id, h.id);
			push(id, ev -> {
				ev.b(-125).i(1009).u(h.name);
				return 1;
			});
		} else if (code == 7900001) {
			if (q == null) BY_HERO.put(h.id, q = new Squad(++lastId, h.id));
			join(q, id);
			tell(new ArrayList<>(q.members));
		}
		return new Wire.Out().i(code).bytes();
	}

	/** 7910000 yes: the answer to the last invitation; a Yes joins the inviter's squad (a new one if he has none). */
	static synchronized byte[] answer(Session s, Session.Req r) throws IOException {
		boolean yes = r.readBoolean();
		Accounts.Hero h = s.hero;
		Integer leader = INVITES.remove(h.id);
		boolean ok = leader != null && !BY_HERO.containsKey(h.id);
		r.note("yes", yes, "leader", leader == null ? "-" : Clans.byId(leader).name(), "ok", ok);
		if (!ok) return new Wire.Out().i(7910002).bytes();
		Wire.Out o = new Wire.Out().i(7910001);
		if (!yes) {
			s.block(o, null);
			return o.bytes();
		}
		Squad q = BY_HERO.get(leader);
		if (q == null) BY_HERO.put(leader, q = new Squad(++lastId, leader));
		join(q, h.id);
		List<Integer> others = new ArrayList<>(q.members);
		others.remove((Integer) h.id);
		tell(others);
		s.block(o, ev -> state(ev, h.id));
		return o.bytes();
	}

	static synchronized byte[] list(Session s, Session.Req r) throws IOException {
		List<Clans.Member> l = members(s.hero.id);
		r.note("members", l.size());
		Wire.Out o = new Wire.Out().i(7940001).i(l.size());
		Squad q = BY_HERO.get(s.hero.id);
		for (Clans.Member m : l) m.describe(o, (m.id() == q.leader ? "Squad leader" : "Squad member") + ", in " + World.map(m.mapId()).name);
		return o.bytes();
	}

	/** 7920000 id: the leader expels a member, or a member (the own id) leaves. A squad of one is no more. */
	static synchronized byte[] remove(Session s, Session.Req r) throws IOException {
		int id = r.readInt();
		Accounts.Hero h = s.hero;
		Squad q = BY_HERO.get(h.id);
		boolean ok = q != null && q.members.contains(id) && (id == h.id || q.leader == h.id);
		r.note("id", id, id == h.id ? "leaves" : "expelled", ok);
		if (!ok) return new Wire.Out().i(7920002).bytes();
		int leader = q.leader;
		List<Integer> told = new ArrayList<>(q.members);
		q.members.remove((Integer) id);
		BY_HERO.remove(id);
		if (q.members.size() < 2) {
			for (int m : q.members) BY_HERO.remove(m);
			q.members.clear();
		} else if (q.leader == id) q.leader = q.members.get(0);
		tell(told);
		Clans.Member was = Clans.byId(leader);
		if (id == h.id && was.npc != null && ASKED_BACK.add(h.id + ":" + leader)) {
			if (h.declineSquad) {
				r.note("refused", "by option");
				push(h.id, ev -> Social.activity(ev, h, was.name() + " invited you to a squad: refused by your option"));
			} else {
				INVITES.put(h.id, leader);
				push(h.id, ev -> {
					ev.b(-125).i(1009).u(was.name());
					return 1;
				});
			}
		}
		return new Wire.Out().i(7920001).bytes();
	}

	/** 7930000 id: the leader hands the lead to a member. */
	static synchronized byte[] lead(Session s, Session.Req r) throws IOException {
		int id = r.readInt();
		Squad q = BY_HERO.get(s.hero.id);
		boolean ok = q != null && q.leader == s.hero.id && id != s.hero.id && q.members.contains(id);
		r.note("id", id, "ok", ok);
		if (!ok) return new Wire.Out().i(7930002).bytes();
		q.leader = id;
		tell(new ArrayList<>(q.members));
		return new Wire.Out().i(7930001).bytes();
	}
}
