// Part of the stand-in for the game's server (see GameServer.java), not of the app.
package gameserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Battles with the monsters of the map: 1391000 starts one, 1390000 sends
 * its snapshot, 1300100 takes the hero's orders and sends the quanta of events, 1500000 and
 * 1600000 hand out the results. The stand-in plays the fight itself, tick by tick: units walk
 * toward their target at their run speed, a unit in reach hits once per its hit interval and the
 * hit takes hitPower x attack / defence off the target's health; monsters go for the hero, the
 * hero for the unit it was ordered to (or, standing, the nearest one in reach). The fight ends
 * when one side is down, or on the hero's retreat (in the step-back window) or surrender.
 */
final class Battles {
	/** The client's tick (constants: oneTickTime), step-back window and ability slots. */
	static final int TICK = 100, STEP_BACK_MS = 8000, SLOT_POTION = 0, SLOT_RAGE = 3, SLOT_AUTO = 4;
	static final int POTION = 8, HEAL = 30, POTION_COOLDOWN = 1500, RAGE_FULL = 100;

	/** Monster kinds: name id -> {health, hitPower, attack, defence, hitsPer1000Sec, loot item type (0 none), exp, gold}. */
	static int[] stats(String nameId) {
		switch (nameId) {
		case "slime":
			return new int[] { 120, 4, 3, 3, 800, POTION, 60, 10 };
		case "wolf":
			return new int[] { 150, 8, 5, 5, 1000, 9, 80, 15 };
		default: // the boar: too strong for a new hero
			return new int[] { 400, 15, 10, 10, 1000, 0, 200, 50 };
		}
	}

	static final class Unit {
		final int ind, side, maxHp, hit, atack, defence, hitsPer1000, kind, level;
		final String name;
		final World.Monster mob;
		int x, y, hp, target = -1, gx = -1, gy, charge;
		long hitAccum;

		Unit(int ind, int side, String name, int level, int kind, int x, int y, int hp, int hit, int atack, int defence, int hitsPer1000, World.Monster mob) {
			this.ind = ind;
			this.side = side;
			this.name = name;
			this.level = level;
			this.kind = kind;
			this.x = x;
			this.y = y;
			this.hp = this.maxHp = hp;
			this.hit = hit;
			this.atack = atack;
			this.defence = defence;
			this.hitsPer1000 = hitsPer1000;
			this.mob = mob;
		}
	}

	static final class Fight {
		final List<Unit> units = new ArrayList<>();
		final List<Integer> mapIndexes = new ArrayList<>();
		final long seed = (System.nanoTime() & 0x7FFFFFFFL) % 2147483646L + 1; // the client's MRandom takes 1..2^31-2
		final String mapId;
		short[] figure, foeFigure; // foeFigure: another hero in the fight (a duel's foe, a joined fight's ally)
		byte[] snapshot; // the Battle as entered, and the events by tick: the record Battle TV plays
		final Wire.Out tape = new Wire.Out();
		long start;
		int sent; // quanta sent so far
		final List<byte[]> pending = new ArrayList<>(); // events for the next quantum
		int exit, exp, gold, loot, potions, rage, potionCharge = POTION_COOLDOWN;
		boolean resultsSent;

		Fight(String mapId) {
			this.mapId = mapId;
		}

		Unit hero() {
			return units.get(0);
		}
	}

	static final Map<Session, Fight> FIGHTS = new ConcurrentHashMap<>();
	/** Monsters killed (map id/index -> when): gone from the map for every hero until they respawn. */
	static final Map<String, Long> KILLED = new ConcurrentHashMap<>();
	static final long RESPAWN_MS = 30000; // as map part 6 tells the client

	static boolean killed(String mapId, int index) {
		Long t = KILLED.get(mapId + "/" + index);
		return t != null && System.currentTimeMillis() - t < RESPAWN_MS;
	}

	static void kill(String mapId, int index) {
		KILLED.put(mapId + "/" + index, System.currentTimeMillis());
	}

	/** Killed monsters whose time is up come back for the heroes on their map: 1004 puts each at its first way point, 1005 lets it fight. */
	static void respawns(World.MapDef m) {
		for (int i = 0; i < m.monsters.size(); i++) {
			Long t = KILLED.get(m.id + "/" + i);
			if (t == null || killed(m.id, i) || !KILLED.remove(m.id + "/" + i, t)) continue;
			World.Monster e = m.monsters.get(i);
			int ind = i;
			for (Session x : GameServer.SESSIONS)
				if (x.hero != null && x.hero.mapId.equals(m.id)) x.push(ev -> {
					ev.b(-125).i(1004).u(m.id).i(ind).i(e.wps[0][0] * World.TILE_GP + World.TILE_GP / 2).i(e.wps[0][1] * World.TILE_GP + World.TILE_GP / 2);
					ev.b(-125).i(1005).u(m.id).i(ind).u(e.nameId).u(e.name).u(e.nameId).z(true).i(e.kind).i(e.kind).i(0).i(e.idInMap).s(e.level).z(true).i(30000).z(false).i(-1);
					return 2;
				});
		}
	}

	private Battles() {
	}

	static void registerAll() {
		GameServer.register(1391000, Battles::fightMob);
		GameServer.register(1390000, Battles::enter);
		GameServer.register(1300100, Battles::poll);
		GameServer.register(1500000, Battles::results);
		GameServer.register(1600000, Battles::afterBattle);
	}

	// ---- start ----

	static byte[] fightMob(Session s, Session.Req r) throws IOException {
		int n = r.readInt(), ind = r.readInt(), ex = r.readInt(), ey = r.readInt();
		int[][] joined = new int[Math.max(0, n - 1)][];
		for (int i = 0; i < joined.length; i++) joined[i] = new int[] { r.readInt(), r.readInt(), r.readInt() };
		int hx = r.readInt(), hy = r.readInt();
		Accounts.Hero h = s.hero;
		World.MapDef m = h == null ? null : World.map(h.mapId);
		r.note("enemy", ind, "at", ex + "," + ey, "joined", joined.length, "hero", hx + "," + hy);
		if (m == null || ind < 0 || ind >= m.monsters.size() || killed(m.id, ind)) {
			r.note("refused", "no such monster on " + (m == null ? "-" : m.id));
			return new Wire.Out().i(1391006).bytes();
		}
		Fight f = new Fight(m.id);
		int hp = 100 + World.sum(h, t -> t.life);
		f.units.add(new Unit(0, 0, h.name, h.level, -1, hx, hy, hp, 10 + World.sum(h, t -> t.hit), 5 + World.sum(h, t -> t.atack),
				5 + World.sum(h, t -> t.defence), 1000, null));
		addMonster(f, m, ind, ex, ey);
		for (int[] j : joined)
			for (int i = 0; i < m.monsters.size(); i++) if (m.monsters.get(i).idInMap == j[0] && !killed(m.id, i)) addMonster(f, m, i, j[1], j[2]);
		for (Accounts.Item it : h.items) if (it.type == POTION) f.potions += it.count;
		h.x = hx;
		h.y = hy;
		f.figure = h.figure();
		FIGHTS.put(s, f);
		r.note("vs", f.units.get(1).name, "units", f.units.size());
		Wire.Out o = new Wire.Out().i(1391001);
		s.block(o, ev -> {
			ev.b(-66).b(1);
			return 1;
		});
		return o.bytes();
	}

	private static void addMonster(Fight f, World.MapDef m, int index, int x, int y) {
		World.Monster e = m.monsters.get(index);
		int[] st = stats(e.nameId);
		f.units.add(new Unit(f.units.size(), 1, e.name, e.level, e.kind, x, y, st[0], st[1], st[2], st[3], st[4], e));
		f.mapIndexes.add(index);
	}

	/** 1390000: the battle's info and snapshot. */
	static byte[] enter(Session s, Session.Req r) throws IOException {
		Fight f = FIGHTS.get(s);
		if (f == null) return new Wire.Out().i(1390002).bytes();
		f.start = System.currentTimeMillis();
		f.sent = 0;
		Unit foe = f.units.get(1);
		r.note("vs", foe.name, "units", f.units.size(), "hero hp", f.hero().hp, "potions", f.potions);
		Wire.Out o = new Wire.Out().i(1390001).i(1);
		o.u(foe.name).u("A " + foe.name + " blocks the way.").u("The " + foe.name + " is beaten.").u("The " + foe.name + " was too strong.");
		o.i(foe.kind).b(0).u(foe.name + ", level " + foe.level).noSound();
		int at = o.size();
		// Battle
		o.i(0).l(f.seed).z(false).i(1).i(f.units.size() - 1);
		// members: the hero (may step back: type 1), the monsters (played by the AI)
		Unit hero = f.hero();
		// (a stand-in hero who fought before the hero joined is on its side, in its member)
		o.i(2).i(0).i(1).i(0).i(hero.x).i(hero.y).ints(f.units.stream().filter(u -> u.side == 0).mapToInt(u -> u.ind).toArray()).i(0).i(1).i(0).b(0);
		o.i(1).i(2).i(1).i(foe.x).i(foe.y).ints(f.units.stream().filter(u -> u.side == 1).mapToInt(u -> u.ind).toArray());
		o.i(-1).i(0).i(0).b(0);
		o.i(f.units.size());
		for (Unit u : f.units) unit(o, f, u);
		o.i(0).i(0).i(0).z(false).i(0).i(0).z(false);
		f.snapshot = java.util.Arrays.copyOfRange(o.bytes(), at, o.size());
		return o.bytes();
	}

	/** BattleUnit as Battle.readFromStream reads it. */
	private static void unit(Wire.Out o, Fight f, Unit u) throws IOException {
		boolean hero = u.ind == 0; // the session's hero is the player's avatar; an ally on its side is played by the AI
		o.i(u.ind).z(hero).z(!hero).i(u.side).l(u.hp).z(false).i(0).i(0);
		o.s(120).s(80).s(40).s(60); // collision box (constants CD_H, CD_W, CD_HW, CD_HH)
		o.z(false).z(false).i(0).i(0);
		o.s(0).s(0).i(0).l(0).i(0).i(0).l(0); // no path
		o.s(-1).s(-1).z(false).z(false).z(false).s(0).s(0);
		o.s(600).s(40).s(60); // bouncing: full part, sense = CD_HW, CD_HH
		o.i(0).s(hero ? -1 : 1 - u.side).s(hero ? -2 : 1 - u.side).i(u.x).i(u.y);
		o.l(0).l(0);
		o.i(0).i(0).i(0).i(0).z(false).i(0).i(0);
		o.i(0).i(0).i(0).i(0).i(0).i(0);
		o.i(u.x).i(u.y).i(u.mob == null ? 1 : 0).i(hero ? -1 : u.kind).i(hero ? -1 : u.kind).i(u.side).i(u.side + 1).l(u.hp).l(u.maxHp);
		params(o, u);
		o.i(u.side).i(0).i(0).i(0).i(0).i(0);
		params(o, u);
		o.z(false);
		// abilities: the auto-attack; the hero also has the potions and the rage strike
		o.i(-1).i(hero ? 3 : 1);
		ability(o, 10 + u.ind, "Strike", SLOT_AUTO, true, 0, 0, 1000, true, 0, 0, true, false, 1000, 0);
		o.i(-1).b(SLOT_AUTO).i(0).i(0).i(1);
		if (hero) {
			ability(o, 2, "Healing Potion", SLOT_POTION, false, POTION_COOLDOWN, POTION_COOLDOWN, 0, true, 0, 0, false, true, 0, HEAL);
			o.i(f.potions).b(SLOT_POTION).i(POTION_COOLDOWN).i(0).i(1);
			ability(o, 3, "Rage", SLOT_RAGE, false, 0, RAGE_FULL, 0, false, 10, 25, true, false, 3000, 0);
			o.i(-1).b(SLOT_RAGE).i(0).i(0).i(0);
		}
		o.i(u.level).u(u.name).s(0);
		o.z(u.side == 1).z(false).i(0).z(true).l(0).z(false).b(u.side);
		World.graphic(o, u.ind == 0 ? f.figure : u.mob == null ? f.foeFigure : NO_FIGURE);
		o.z(false).i(0).z(false).z(false).s(0).s(0).noSound().noSound();
	}

	static final short[] NO_FIGURE = new short[17];
	static {
		java.util.Arrays.fill(NO_FIGURE, (short) -1);
	}

	/** BattleParams: run 1200 gp/s, reach 500 gp, the unit's hit power, attack and defence. */
	private static void params(Wire.Out o, Unit u) throws IOException {
		o.i(1200000).i(848000).i(600000).i(424000).i(u.hitsPer1000).i(REACH).i(0).i(0).i(u.hit).i(0).i(0).i(u.atack).i(u.defence);
		o.i(0).i(0).i(0).i(0).i(0).i(0);
	}

	static final int REACH = 500, SPEED_PER_TICK = 1200 * TICK / 1000;

	/**
	 * BattleAbilityType with no bullets, spawns or transforms: charged by time (the cool-down, or
	 * with ratio 1000 the hit interval) or by hits (the rage); hits enemies for dirtyRatio/1000 of
	 * the hit power, or heals its user.
	 */
	private static void ability(Wire.Out o, int id, String name, int slot, boolean passive, int chargeOnEnter, int chargeFixed, int chargeRatio,
			boolean byTime, int byHitOnMe, int byHitOnEnemy, boolean enemies, boolean self, int dirtyRatio, int heal) throws IOException {
		o.i(id).u("").i(1).u(name).u(name).i(0);
		o.i(0xFF3070F0).i(0xFFF0C030).i(1).b(slot);
		o.i(-1).i(-1).i(-1).i(0).i(0);
		o.i(TICK).i(2).i(400).i(200); // the hit lands a tick after it leaves (a flight of 0 never lands)
		o.z(passive).z(true);
		o.i(0xFFFF0000).i(0xFF00FF00).i(0x40FF0000).i(0x4000FF00).i(0x40FF0000).i(0x4000FF00).i(0x20FFFFFF);
		o.i(chargeOnEnter).i(chargeFixed).i(chargeRatio).z(byTime).i(byHitOnMe).i(byHitOnEnemy);
		o.b(0).z(passive); // the auto-attack's hits charge the rage
		o.i(0).i(0).i(0).i(1000); // blast radius, distance = the unit's reach
		o.z(false);
		o.z(enemies).z(false).z(self);
		o.z(enemies).z(false).z(self).z(false);
		o.i(0).i(0).i(0).i(0);
		o.i(0).i(0).i(0).i(dirtyRatio);
		o.i(0).i(0).i(0).i(0);
		o.i(0).i(heal);
		o.z(false).z(false).z(false).z(false).z(false);
		o.i(0).i(0).i(0);
		o.z(false).z(false).z(false).z(false);
		o.b(0).i(-1).z(false);
		o.i(0).i(0).i(0).i(0).i(0).i(0);
		o.i(0).i(0).i(0).i(0).i(0).i(0).i(0).i(0).i(0).i(0);
		o.z(false).z(false).z(false).b(0).i(0).z(false);
		o.i(1).i(0);
		o.i(0xFFFF0000).i(0xFF00FF00).i(0x20FFFFFF);
		o.i(1).i(0); // one charge in the holder
		o.i(-1).i(-1).i(-1).i(-1);
		o.noSound().noSound().noSound().noSound().noSound();
	}

	// ---- the fight ----

	/** 1300100: the hero's orders in, the quanta played since the last poll out (or the end). */
	static byte[] poll(Session s, Session.Req r) throws IOException {
		Fight f = FIGHTS.get(s);
		int n = r.readInt();
		StringBuilder said = new StringBuilder();
		for (int i = 0; i < n; i++) {
			int unit = r.readInt(), target = r.readInt(), tx = r.readInt(), ty = r.readInt();
			byte type = r.readByte();
			int slot = r.readInt();
			r.readInt();
			said.append(said.length() > 0 ? "; " : "").append(order(s, f, unit, target, tx, ty, type, slot));
		}
		if (f == null) return new Wire.Out().i(1300110).i(6).s(0).bytes();
		long wait = f.start + (long) f.sent * TICK - System.currentTimeMillis();
		if (n == 0 && f.exit == 0 && wait > 0) {
			try {
				Thread.sleep(wait); // nothing new before the next tick: answer then
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		int due = (int) ((System.currentTimeMillis() - f.start) / TICK) + 1;
		Wire.Out ev = new Wire.Out();
		int count = 0, from = f.sent;
		StringBuilder what = new StringBuilder();
		while (f.exit == 0 && (f.sent < due || !f.pending.isEmpty())) {
			if (f.pending.isEmpty()) {
				ev.b(2).i(f.sent);
				count++;
			}
			for (byte[] e : f.pending) {
				ev.b(0).i(f.sent).raw(e);
				f.tape.i(8 + e.length).i(1600).i(f.sent).raw(e);
				count++;
			}
			f.pending.clear();
			step(f, what);
			f.sent++;
		}
		if (said.length() > 0) r.note("orders", said);
		if (what.length() > 0) r.note("ticks", from + ".." + f.sent, "events", what);
		if (f.exit != 0) {
			if (!f.resultsSent) BattleTv.record(f);
			finish(s, f);
			r.note("end", f.exit == 4 ? "won" : f.exit == 2 ? "retreat" : "lost", "hero hp", f.hero().hp);
			return new Wire.Out().i(1300110).i(f.exit).s(count).raw(ev.bytes()).bytes();
		}
		if (said.length() == 0 && what.length() == 0) r.note.append(" !idle");
		Wire.Out o = new Wire.Out().i(1300101).s(count).raw(ev.bytes());
		s.block(o, null);
		return o.bytes();
	}

	/** One order: 0 walk/attack, 2 use the ability of a slot, 3 step back, 4 give up. Returns what was done. */
	private static String order(Session s, Fight f, int unit, int target, int tx, int ty, byte type, int slot) throws IOException {
		if (f == null || unit != 0 || f.exit != 0) return "ignored";
		Unit hero = f.hero();
		Wire.Out e = new Wire.Out();
		switch (type) {
		case 0:
			hero.target = target;
			hero.gx = target < 0 ? tx : -1;
			hero.gy = ty;
			f.pending.add(e.b(0).i(unit).i(target).i(tx).i(ty).bytes());
			return target >= 0 ? "attack " + f.units.get(target).name : "walk to " + tx + "," + ty;
		case 2: {
			String done;
			if (slot == SLOT_POTION && f.potions > 0 && f.potionCharge >= POTION_COOLDOWN) {
				f.potions--;
				f.potionCharge = 0;
				hero.hp = Math.min(hero.maxHp, hero.hp + HEAL);
				for (Accounts.Item it : s.hero.items)
					if (it.type == POTION && it.count > 0) {
						it.count--;
						break;
					}
				s.hero.items.removeIf(it -> it.count <= 0);
				done = "potion (hp " + hero.hp + ", left " + f.potions + ")";
			} else if (slot == SLOT_RAGE && f.rage >= RAGE_FULL && target > 0 && f.units.get(target).hp > 0) {
				f.rage = 0;
				hit(f, hero, f.units.get(target), 3000);
				done = "rage on " + f.units.get(target).name + " (hp " + f.units.get(target).hp + ")";
			} else {
				return "slot " + slot + " refused";
			}
			f.pending.add(e.b(1).i(unit).i(slot).i(target).i(tx).i(ty).bytes());
			return done;
		}
		case 3:
			if (System.currentTimeMillis() - f.start > STEP_BACK_MS + 1000) return "step back refused (window over)";
			f.exit = 2;
			return "step back";
		case 4:
			f.exit = 1;
			return "give up";
		default:
			return "order type " + type + " ignored";
		}
	}

	/** One tick: each live unit walks toward its target or hits it; the fight ends when a side is down. */
	static void step(Fight f, StringBuilder what) {
		Unit hero = f.hero();
		f.potionCharge += TICK;
		for (Unit u : f.units) {
			if (u.hp <= 0) continue;
			int interval = 1000000 / u.hitsPer1000;
			u.charge = Math.min(u.charge + TICK, interval);
			Unit t = target(f, u);
			if (t == null) {
				if (u.gx >= 0 && move(u, u.gx, u.gy, 0)) u.gx = -1;
				continue;
			}
			if (!move(u, t.x, t.y, REACH) || u.charge < interval) continue;
			u.charge = 0;
			hit(f, u, t, 1000);
			what.append(what.length() > 0 ? ", " : "").append(u.name).append(" hits ").append(t.name).append(" (hp ").append(t.hp).append(')');
		}
		boolean foes = false;
		for (Unit u : f.units) foes |= u.side == 1 && u.hp > 0;
		if (hero.hp <= 0) f.exit = 1;
		else if (!foes) f.exit = 4;
	}

	/** Monsters go for the hero; the hero for its ordered target, or standing, the nearest foe in reach; an ally for the nearest foe. */
	private static Unit target(Fight f, Unit u) {
		Unit hero = f.hero();
		if (u.side == 1) return hero.hp > 0 ? hero : null;
		if (u.target > 0 && f.units.get(u.target).hp > 0) return f.units.get(u.target);
		if (u.gx >= 0) return null;
		Unit best = null;
		for (Unit m : f.units)
			if (m.side == 1 && m.hp > 0 && (u != hero || dist2(u, m.x, m.y) <= (long) (REACH + 2) * (REACH + 2)) && (best == null || dist2(u, m.x, m.y) < dist2(u, best.x, best.y))) best = m;
		return best;
	}

	private static long dist2(Unit u, int x, int y) {
		return (long) (x - u.x) * (x - u.x) + (long) (y - u.y) * (y - u.y);
	}

	/** Walks a tick toward x,y until within reach; returns whether it is there. */
	private static boolean move(Unit u, int x, int y, int reach) {
		double d = Math.sqrt(dist2(u, x, y));
		if (d <= reach + 1) return true; // (+1: a step rounded to 0 gp would leave the unit short of reach for ever)
		double k = Math.min(1, SPEED_PER_TICK / (d - reach));
		u.x += (int) Math.round((x - u.x) * k * (d - reach) / d);
		u.y += (int) Math.round((y - u.y) * k * (d - reach) / d);
		return false;
	}

	/** A hit of ratio/1000 of the hit power: hitPower x attack / defence, kept in thousandths as the client does. */
	private static void hit(Fight f, Unit a, Unit t, int ratio) {
		t.hitAccum += (long) a.hit * ratio * a.atack / t.defence;
		t.hp = (int) Math.max(0, t.hp - t.hitAccum / 1000);
		t.hitAccum %= 1000;
		f.rage = Math.min(RAGE_FULL, f.rage + (a.side == 0 ? 25 : 10));
	}

	// ---- results ----

	/** The hero gets the fight's outcome once: on a win experience (a level per level x 100), gold and the first monster's loot. */
	private static void finish(Session s, Fight f) {
		if (f.resultsSent || s.hero == null) return;
		f.resultsSent = true;
		Accounts.Hero h = s.hero;
		if (f.exit == 4) {
			for (Unit u : f.units) {
				if (u.side != 1 || u.mob == null) continue;
				int[] st = stats(u.mob.nameId);
				f.exp += st[6];
				f.gold += st[7];
				if (f.loot == 0) f.loot = st[5];
			}
			h.exp += f.exp;
			while (h.exp >= h.level * 100) {
				h.exp -= h.level * 100;
				h.level++;
			}
			h.money += f.gold;
			for (int i : f.mapIndexes) kill(f.mapId, i);
			if (f.loot > 0) {
				Accounts.Item same = null;
				for (Accounts.Item it : h.items) if (it.type == f.loot && !it.worn) same = it;
				if (same != null) same.count++;
				else h.addItem(f.loot, 1, false);
			}
		}
		h.x = f.hero().x;
		h.y = f.hero().y;
		if (f.exit == 1 && f.foeFigure == null) { // beaten by the map's monsters (no other hero in the fight): taken back to the map's start, out of their reach
			World.MapDef m = World.map(f.mapId);
			s.reset = new int[] { h.x = m.startX, h.y = m.startY };
		}
		Accounts.save();
	}

	/** 1500000: what the fight brought. */
	static byte[] results(Session s, Session.Req r) throws IOException {
		r.readBoolean();
		Fight f = FIGHTS.get(s);
		if (f == null || f.exit == 0) return new Wire.Out().i(1500002).bytes();
		String loot = f.loot > 0 ? "\nLoot: " + World.item(f.loot).name : "";
		String text = f.exit == 4 ? "\n+" + f.exp + " exp, +" + f.gold + " gold" + loot : "";
		r.note("exit", f.exit, "exp", f.exp, "gold", f.gold, "loot", f.loot > 0 ? World.item(f.loot).name : "-");
		Wire.Out o = new Wire.Out().i(1500001).z(false).i(f.exit).i(0).i(0).i(f.exp).i(0).i(f.gold).i(0).i(0).i(0).i(0).i(0).u(text);
		o.z(false).i(0).i(0).i(0).i(30).i(0).noSound().noSound();
		return o.bytes();
	}

	/** 1600000: the monsters killed (won), the hero's data back on the map. */
	static byte[] afterBattle(Session s, Session.Req r) throws IOException {
		Fight f = FIGHTS.remove(s);
		Accounts.Hero h = s.hero;
		if (h == null) return new Wire.Out().i(1600003).i(0).bytes();
		boolean won = f != null && f.exit == 4;
		Wire.Out o = new Wire.Out().i(won ? 1600001 : 1600002);
		if (won) {
			o.i(f.mapIndexes.size());
			for (int i : f.mapIndexes) o.i(1).i(i);
		} else o.i(0);
		s.block(o, ev -> {
			ev.b(-126);
			World.fullHero(ev, h);
			ev.b(-66).b(0);
			return 2 + Squads.state(ev, h.id); // (the full state leaves the client's squad list empty)
		});
		if (won) { // the wolf hunt counts the wolves killed, once the block is written: the client adds this fight's kills itself
			o.i(h.x).i(h.y).z(false);
			for (Unit u : f.units) if (u.side == 1 && u.mob != null && u.mob.nameId.equals("wolf")) MapObjects.held(h).computeIfPresent("q_wolves", (k, v) -> v + 1);
		}
		r.note("killed", won ? f.mapIndexes : "-", "level", h.level, "exp", h.exp, "gold", h.money, "items", h.items.size());
		return o.bytes();
	}
}
