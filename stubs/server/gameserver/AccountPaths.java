// Part of the stand-in for the game's server (see GameServer.java), not of the app.
package gameserver;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The account's other paths: the binding e-mail (1100090) that a hero of level EMAIL_LEVEL or
 * more must have before it logs in (login reason 7); device bans (event 1011, on the first world
 * poll) for the heroes named in gameserver.banned, after which a login from that device is refused
 * (reason 4) while the hero stays banned; the first client of a hero logged in again elsewhere
 * (1101119 on its next poll, then its connection ends); and a client whose anti-cheat time delta
 * runs ahead of the stand-in's clock (1400112).
 */
final class AccountPaths {
	static final int EMAIL_LEVEL = Integer.getInteger("gameserver.emailLevel", 10);
	/** How far a client's clock may run ahead of the stand-in's between two polls that carry a delta. */
	static final long CLOCK_SLACK_MS = 20000;

	private static final Set<Session> KICKED = ConcurrentHashMap.newKeySet(), BANS_SENT = ConcurrentHashMap.newKeySet();
	/** Session -> stand-in time of its login or its last poll that carried a delta. */
	private static final Map<Session, Long> LAST_DELTA = new ConcurrentHashMap<>();

	private AccountPaths() {
	}

	static void registerAll() {
		GameServer.register(1100090, AccountPaths::bindEmail);
	}

	/** gameserver.banned: names of banned heroes, comma-separated (read each time). */
	static boolean banned(Accounts.Hero h) {
		for (String n : System.getProperty("gameserver.banned", "").split(",")) if (n.trim().equalsIgnoreCase(h.name)) return true;
		return false;
	}

	/** The refusal of a login with the right password, or null: the device's ban, then the e-mail rule. */
	static byte[] refusal(Session.Req r, Accounts.Hero h, long banId) throws IOException {
		Accounts.Hero b = banId >= 0 ? Accounts.byId((int) banId) : null;
		if (b != null && banned(b)) {
			r.note("refused", "device banned for " + b.name);
			return new Wire.Out().i(1100002).i(4).u("Устройство заблокировано: на нём играл забаненный герой " + b.name).bytes();
		}
		if (h.email.isEmpty() && h.level >= EMAIL_LEVEL) {
			r.note("refused", "no e-mail at level " + h.level);
			return new Wire.Out().i(1100002).i(7).z(false).bytes();
		}
		return null;
	}

	/** A login of the hero from another client: the first one is told on its next poll. */
	static void loggedIn(Session s, Accounts.Hero h) {
		for (Session o : GameServer.SESSIONS) {
			if (o != s && o.hero == h) {
				o.hero = null;
				KICKED.add(o);
			}
		}
		LAST_DELTA.put(s, System.currentTimeMillis());
	}

	/** The poll's events, led by the device ban (event 1011 with the hero's id) the first time a banned hero polls. */
	static Session.Events withDeviceBan(Session s, Session.Events events, Session.Req r) {
		Accounts.Hero h = s.hero;
		if (h == null || !banned(h) || !BANS_SENT.add(s)) return events;
		int idle = r.note.indexOf(" !idle");
		if (idle >= 0) r.note.delete(idle, idle + 6);
		r.note("banDevice", h.id);
		return o -> {
			o.b(-125).i(1011).l(h.id);
			return 1 + (events == null ? 0 : events.write(o));
		};
	}

	/** The reply to a poll of a session without a hero. */
	static int pollWithoutHero(Session s) {
		return KICKED.remove(s) ? 1101119 : 1400002;
	}

	/** Whether the client's delta (ms since its last delta) runs ahead of the stand-in's clock. */
	static boolean clockFast(Session s, long delta, Session.Req r) {
		long now = System.currentTimeMillis();
		Long last = LAST_DELTA.put(s, now);
		if (last == null || delta - (now - last) <= CLOCK_SLACK_MS) return false;
		r.note("clientDelta", delta, "standInDelta", now - last);
		return true;
	}

	/** 1100090: name, password, e-mail; an address binds (no letter is sent: it counts as confirmed). */
	static byte[] bindEmail(Session s, Session.Req r) throws IOException {
		String name = r.readUTF(), password = r.readUTF(), email = r.readUTF();
		Accounts.Hero h = Accounts.find(name);
		boolean ok = h != null && h.password.equals(password) && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
		r.note("name", name, "email", email, "bound", ok);
		if (!ok) return new Wire.Out().i(1100092).bytes();
		h.email = email;
		Accounts.save();
		return new Wire.Out().i(1100091).bytes();
	}
}
