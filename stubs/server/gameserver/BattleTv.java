// Part of the stand-in for the game's server (see GameServer.java), not of the app.
package gameserver;

import java.io.IOException;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

/**
 * Battle TV: every battle the stand-in plays is kept as a record (the
 * Battle as entered and its events by tick), the last MAX of them; 4623000 lists them, 4620000
 * sends one to be replayed, 4622000 is the watcher's poll. The stand-in's own heroes fight too:
 * at the start each hero on a map with monsters fights the last of them, played out by the
 * battle's own ticks.
 */
final class BattleTv {
	static final int MAX = 10;

	static final class Rec {
		final String logId, name, about, time;
		final short[] figure;
		final int heroId;
		final byte[] log;

		Rec(String logId, String name, String about, short[] figure, int heroId, byte[] log) {
			this.logId = logId;
			this.name = name;
			this.about = about;
			this.figure = figure;
			this.heroId = heroId;
			this.log = log;
			time = LocalTime.now().withNano(0).toString();
		}
	}

	static final List<Rec> RECORDS = new ArrayList<>();
	private static int next;

	private BattleTv() {
	}

	static void registerAll() {
		GameServer.register(4623000, BattleTv::list);
		GameServer.register(4620000, BattleTv::watch);
		GameServer.register(4622000, (s, r) -> {
			Wire.Out o = new Wire.Out().i(4622001);
			s.block(o, null);
			r.note.append(" !idle"); // the watcher polls without a pause: counted, not logged one by one
			return o.bytes();
		});
		try {
			for (World.Npc n : World.NPCS) if (!World.map(n.mapId).monsters.isEmpty()) npcFight(n, World.map(n.mapId));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A stand-in hero fights the map's last monster where it stands, tick by tick to the end. */
	static Battles.Fight npcFight(World.Npc n, World.MapDef m) throws IOException {
		Battles.Fight f = new Battles.Fight(m.id);
		int[] p = n.position(0);
		World.Monster e = m.monsters.get(m.monsters.size() - 1);
		int[] st = Battles.stats(e.nameId);
		f.units.add(Duels.unit(n, 0, 0, p[0], p[1]));
		f.units.add(new Battles.Unit(1, 1, e.name, e.level, e.kind, p[0] + 1500, p[1], st[0], st[1], st[2], st[3], st[4], e));
		f.mapIndexes.add(m.monsters.size() - 1);
		f.figure = World.figure(n.race, n.gender, n.items);
		Session none = new Session(0);
		Battles.FIGHTS.put(none, f);
		Battles.enter(none, new Session.Req(new Wire.Out().i(1390000).bytes()));
		Battles.FIGHTS.remove(none);
		while (f.exit == 0) {
			Battles.step(f, new StringBuilder());
			f.sent++;
		}
		record(f);
		return f;
	}

	/** Keeps the fight that just ended as a record. */
	static synchronized void record(Battles.Fight f) throws IOException {
		Battles.Unit a = f.hero(), b = f.units.get(1);
		Wire.Out log = new Wire.Out().i(0).i(1500).raw(f.snapshot).raw(f.tape.bytes()).i(8).i(1700).i(f.sent);
		String end = f.exit == 4 ? a.name + " won" : f.exit == 2 ? a.name + " stepped back" : b.name + " won";
		RECORDS.add(new Rec("log" + ++next, a.name + " vs " + b.name, end + " in " + f.sent * Battles.TICK / 1000 + " s", f.figure, next, log.bytes()));
		if (RECORDS.size() > MAX) RECORDS.remove(0);
	}

	static synchronized Rec find(String logId) {
		for (Rec x : RECORDS) if (x.logId.equals(logId)) return x;
		return null;
	}

	/** 4623000: the records, newest first. */
	static synchronized byte[] list(Session s, Session.Req r) throws IOException {
		Wire.Out o = new Wire.Out().i(4623001).i(RECORDS.size());
		for (int i = RECORDS.size() - 1; i >= 0; i--) {
			Rec x = RECORDS.get(i);
			o.u(x.name).u(x.about);
			World.graphic(o, x.figure);
			o.i(x.heroId).u(x.time).u(x.logId);
		}
		r.note("records", RECORDS.size());
		return o.bytes();
	}

	/** 4620000: one record to replay, or the text that it is gone. */
	static byte[] watch(Session s, Session.Req r) throws IOException {
		String id = r.readUTF();
		Rec x = find(id);
		r.note("log", id, "found", x == null ? "-" : x.name + ", " + x.log.length + " bytes");
		if (x == null) return new Wire.Out().i(4620003).u("This battle's record is gone").bytes();
		return new Wire.Out().i(4620001).i(0).raw(x.log).bytes();
	}
}
