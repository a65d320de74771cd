// Part of the stand-in for the game's server (see GameServer.java), not of the app.
package gameserver;

import java.io.IOException;

/** World-map requests: moving to the next map at an edge, and another hero's card. */
final class WorldMapJobs {
	private WorldMapJobs() {
	}

	static void registerAll() {
		GameServer.register(6100000, WorldMapJobs::nextMap);
		GameServer.register(4630000, WorldMapJobs::heroCard);
	}

	/**
	 * 6100000: direction (0 right, 1 bottom, 2 left, 3 top), x, y. The hero must stand on an exit
	 * tile of that edge, and a map must lie beyond it; else the passage is blocked (6100002).
	 * The hero enters the next map one tile in from the edge he came through.
	 */
	static byte[] nextMap(Session s, Session.Req r) throws IOException {
		int dir = r.readInt(), x = r.readInt(), y = r.readInt();
		Accounts.Hero h = s.hero;
		World.MapDef m = World.map(h.mapId);
		World.MapDef to = dir >= 0 && dir < 4 && m.neighbours[dir] != null ? World.map(m.neighbours[dir]) : null;
		int tx = x / World.TILE_GP, ty = y / World.TILE_GP;
		boolean[] exits = dir == 0 ? m.exitRight : dir == 1 ? m.exitBottom : dir == 2 ? m.exitLeft : m.exitTop;
		int along = dir == 0 || dir == 2 ? ty : tx;
		boolean onExit = dir >= 0 && dir < 4 && along >= 0 && along < exits.length && exits[along];
		r.note("map", m.id, "direction", dir, "at", x + "," + y, "to", to != null && onExit ? to.id : "blocked");
		if (to == null || !onExit) return new Wire.Out().i(6100002).bytes();
		int nx = dir == 0 ? World.TILE_GP + World.TILE_GP / 2 : dir == 2 ? (to.w - 2) * World.TILE_GP + World.TILE_GP / 2 : Math.min(x, to.w * World.TILE_GP - 1);
		int ny = dir == 1 ? World.TILE_GP + World.TILE_GP / 2 : dir == 3 ? (to.h - 2) * World.TILE_GP + World.TILE_GP / 2 : Math.min(y, to.h * World.TILE_GP - 1);
		h.mapId = to.id;
		h.x = nx;
		h.y = ny;
		Accounts.save();
		Wire.Out o = new Wire.Out().i(6100001);
		s.block(o, ev -> {
			// -67 current map: index, id, ms on map, position, then the done quests and no ways
			byte[] add = HeroMenus.mapAdding(h);
			ev.b(-67).s(to.index).u(to.id).l(0L).i(nx).i(ny).i(add.length).raw(add);
			return 1;
		});
		return o.bytes();
	}

	/** 4630000: the card of another hero on the same map (name, clan, figure, worn items); else "busy" (4630002). */
	static byte[] heroCard(Session s, Session.Req r) throws IOException {
		int id = r.readInt();
		Accounts.Hero me = s.hero;
		String name = null, clan = "";
		int race = 0, gender = 0, level = 1;
		int[] worn = {};
		short[] fig = null;
		for (World.Npc n : World.NPCS)
			if (n.id == id && n.mapId.equals(me.mapId)) {
				name = n.name;
				clan = n.clan;
				race = n.race;
				gender = n.gender;
				level = n.level;
				worn = n.items;
				fig = World.figure(n.race, n.gender, n.items);
			}
		for (Session x : GameServer.SESSIONS) {
			Accounts.Hero h = x.hero;
			if (x == s || h == null || h.id != id || !h.mapId.equals(me.mapId)) continue;
			name = h.name;
			race = h.race;
			gender = h.gender;
			level = h.level;
			worn = h.items.stream().filter(it -> it.worn).mapToInt(it -> it.type).toArray();
			fig = h.figure();
		}
		r.note("id", id, "hero", name);
		if (name == null) return new Wire.Out().i(4630002).bytes();
		Wire.Out o = new Wire.Out().i(4630001).u(name).z(!clan.isEmpty());
		if (!clan.isEmpty()) o.u(clan);
		o.u("");
		World.graphic(o, fig);
		o.z(World.map(me.mapId) == World.MEADOW).b(race).b(gender);
		// worn items by use type (the card's equipment slots)
		Accounts.Item[] byType = new Accounts.Item[Assets.USE_TYPES.length];
		for (int t : worn) byType[World.item(t).useType] = new Accounts.Item(t, t, 1, true);
		o.i(byType.length);
		for (Accounts.Item it : byType) {
			o.z(it != null);
			if (it != null) World.inventoryItem(o, it);
		}
		o.u("Level " + level + ", fights with a sword");
		return o.bytes();
	}
}
