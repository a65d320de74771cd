// Part of the stand-in for the game's server (see GameServer.java), not of the app.
package gameserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Adler32;

/**
 * The stand-in's one small world: two maps joined at an edge (a meadow with a town, a forest),
 * items, quests, monsters and other heroes (two who walk, one who stands); plus the writers of the records the
 * client reads about them (map parts of 1200000, the hero's full state, heroes on the map).
 */
public final class World {
	static final int TILE_GP = Assets.TILE * 10; // tile edge in gp

	// ==== items ==============================================================================
	static final class ItemType {
		final int id, useType, cost, slot, hit, life, atack, defence;
		final short group;
		final String name, icon, desc;
		final boolean putonable, useable;

		ItemType(int id, String name, String icon, String desc, int useType, int slot, short group, int cost, boolean putonable,
				boolean useable, int hit, int life, int atack, int defence) {
			this.id = id;
			this.name = name;
			this.icon = icon;
			this.desc = desc;
			this.useType = useType;
			this.slot = slot;
			this.group = group;
			this.cost = cost;
			this.putonable = putonable;
			this.useable = useable;
			this.hit = hit;
			this.life = life;
			this.atack = atack;
			this.defence = defence;
		}
	}

	/** Icons are pairs of the font's icon glyphs (U+0259 on). */
	static String icon(int k) {
		return new String(new char[] { (char) (0x259 + 2 * k), (char) (0x25A + 2 * k) });
	}

	static final ItemType[] ITEMS = {
			new ItemType(1, "Wooden Sword", icon(0), "A practice sword. Damage +3.", 0, Assets.SLOT_WEAPON, Assets.G_SWORD_WOOD, 20, true, false, 3, 0, 1, 0),
			new ItemType(2, "Iron Sword", icon(1), "A real blade. Damage +8.", 0, Assets.SLOT_WEAPON, Assets.G_SWORD_IRON, 120, true, false, 8, 0, 3, 0),
			new ItemType(3, "Leather Cap", icon(2), "Keeps the rain off. Defence +1.", 1, Assets.SLOT_HELMET, Assets.G_CAP, 15, true, false, 0, 5, 0, 1),
			new ItemType(4, "Leather Armor", icon(3), "Stitched hide. Defence +3.", 2, Assets.SLOT_ARMOR, Assets.G_ARMOR, 40, true, false, 0, 15, 0, 3),
			new ItemType(5, "Wooden Shield", icon(4), "Round and light. Defence +2.", 3, Assets.SLOT_SHIELD, Assets.G_SHIELD, 30, true, false, 0, 0, 0, 2),
			new ItemType(6, "Travel Boots", icon(5), "Comfortable boots.", 4, Assets.SLOT_BOOTS, Assets.G_BOOTS, 25, true, false, 0, 5, 0, 1),
			new ItemType(7, "Copper Ring", icon(6), "A plain ring. Health +10.", 5, -1, (short) -1, 50, true, false, 0, 10, 0, 0),
			new ItemType(8, "Healing Potion", icon(7), "Restores 30 health.", 6, -1, (short) -1, 10, false, true, 0, 0, 0, 0),
			new ItemType(9, "Wolf Pelt", icon(8), "Grey fur. The trader buys it.", 7, -1, (short) -1, 5, false, false, 0, 0, 0, 0),
			// what the item menu's actions use (Items.java)
			new ItemType(161, "Iron Shard", icon(10), "Upgrades a weapon, trains a pet.", 14, -1, (short) -1, 8, false, false, 0, 0, 0, 0),
			new ItemType(162, "Rusty Sword", icon(11), "Forge it into an Iron Sword.", 0, Assets.SLOT_WEAPON, Assets.G_SWORD_WOOD, 10, true, false, 2, 0, 0, 0),
			new ItemType(163, "Old Box", icon(12), "Locked. Opens with a Box Key.", 7, -1, (short) -1, 12, false, false, 0, 0, 0, 0),
			new ItemType(164, "Box Key", icon(13), "Opens an Old Box.", 13, -1, (short) -1, 6, false, false, 0, 0, 0, 0),
			new ItemType(165, "Wolf Scroll", icon(14), "Calls a grey wolf to fight with you.", 12, -1, (short) -1, 60, false, false, 0, 0, 0, 0),
			new ItemType(166, "Iron Look", icon(15), "A skin: gives a weapon the look of iron.", 12, Assets.SLOT_WEAPON, Assets.G_SWORD_IRON, 40, false, false, 0, 0, 0, 0),
			new ItemType(167, "Wild Berries", icon(16), "Sweet. The trader buys them.", 7, -1, (short) -1, 4, false, false, 0, 0, 0, 0),
			new ItemType(Market.BOX, "Sealed Box", icon(10), "Locked. A Box Key opens it.", 7, -1, (short) -1, 40, false, false, 0, 0, 0, 0),
			new ItemType(Market.KEY, "Box Key", icon(11), "Opens a Sealed Box.", 13, -1, (short) -1, 30, false, false, 0, 0, 0, 0),
			new ItemType(Market.CASKET, "Iron Casket", icon(12), "Locked. An Iron Key opens it.", 7, -1, (short) -1, 80, false, false, 0, 0, 0, 0),
			new ItemType(Market.IRON_KEY, "Iron Key", icon(13), "Opens an Iron Casket.", 13, -1, (short) -1, 60, false, false, 0, 0, 0, 0), };

	static ItemType item(int typeId) {
		for (ItemType t : ITEMS) if (t.id == typeId) return t;
		throw new IllegalArgumentException("no item type " + typeId);
	}

	// ==== maps ===============================================================================
	static final class Town {
		final int cx, cy, decor, type, typeInd, gameId;
		final String idName, name;

		Town(int cx, int cy, int decor, int type, int typeInd, int gameId, String idName, String name) {
			this.cx = cx;
			this.cy = cy;
			this.decor = decor;
			this.type = type;
			this.typeInd = typeInd;
			this.gameId = gameId;
			this.idName = idName;
			this.name = name;
		}
	}

	static final class Monster {
		final String nameId, name;
		final int kind, level, idInMap;
		final int[][] wps; // tile coords

		Monster(String nameId, String name, int kind, int level, int idInMap, int[]... wps) {
			this.nameId = nameId;
			this.name = name;
			this.kind = kind;
			this.level = level;
			this.idInMap = idInMap;
			this.wps = wps;
		}
	}

	static final class MapDef {
		final String id, name;
		final short index;
		final int w, h, worldX, worldY, mapColor;
		final short[][] tiles;
		final List<int[]>[][] decors; // per cell: {xGp, yGp, decor}
		final List<Town> towns = new ArrayList<>();
		final List<Monster> monsters = new ArrayList<>();
		final boolean[] exitRight, exitLeft, exitTop, exitBottom;
		/** the map across each edge (0 right, 1 bottom, 2 left, 3 top), or null */
		final String[] neighbours = new String[4];
		int startX, startY; // gp

		@SuppressWarnings("unchecked")
		MapDef(String id, String name, int index, int w, int h, int worldX, int worldY, int mapColor, int ground) {
			this.id = id;
			this.name = name;
			this.index = (short) index;
			this.w = w;
			this.h = h;
			this.worldX = worldX;
			this.worldY = worldY;
			this.mapColor = mapColor;
			tiles = new short[w][h];
			decors = new List[w][h];
			for (int x = 0; x < w; x++)
				for (int y = 0; y < h; y++) {
					tiles[x][y] = (short) ground;
					decors[x][y] = new ArrayList<>();
				}
			exitRight = new boolean[h];
			exitLeft = new boolean[h];
			exitTop = new boolean[w];
			exitBottom = new boolean[w];
		}

		void fill(int x0, int y0, int x1, int y1, int tile) {
			for (int x = x0; x <= x1; x++)
				for (int y = y0; y <= y1; y++) tiles[x][y] = (short) tile;
		}

		void decor(int x, int y, int decor) {
			decors[x][y].add(new int[] { x * TILE_GP + TILE_GP / 2, y * TILE_GP + TILE_GP / 2, decor });
		}
	}

	static final List<MapDef> MAPS = new ArrayList<>();
	static final MapDef MEADOW, FOREST, ARENA;

	static {
		MapDef m = new MapDef("meadow", "Green Meadow", 1, 24, 18, 1, 1, 0x5FA040, Assets.T_GRASS);
		m.fill(0, 9, 23, 10, Assets.T_ROAD);
		m.fill(3, 3, 7, 6, Assets.T_WATER); // the pond: a blocked area
		m.fill(13, 2, 21, 7, Assets.T_FLOOR); // the town square
		m.fill(16, 8, 17, 8, Assets.T_ROAD);
		for (int x = 0; x < 24; x += 3) m.decor(x, 0, Assets.D_TREE);
		for (int x = 1; x < 24; x += 4) m.decor(x, 17, Assets.D_TREE);
		m.decor(0, 4, Assets.D_TREE);
		m.decor(0, 13, Assets.D_TREE);
		m.decor(8, 4, Assets.D_ROCK);
		m.decor(9, 14, Assets.D_ROCK);
		m.decor(14, 2, Assets.D_HOUSE);
		m.decor(21, 2, Assets.D_HOUSE);
		m.towns.add(new Town(12, 8, Assets.D_SIGN, 1, 0, 101, "sign_meadow", "Meadow Town - east road to the Dark Forest"));
		m.towns.add(new Town(15, 4, Assets.D_CHEST, 401, 0, 102, "chest_meadow", "Old Chest"));
		m.towns.add(new Town(17, 4, Assets.D_SELLER, 402, 0, 103, "seller_meadow", "Trader Bram"));
		m.towns.add(new Town(19, 5, Assets.D_QUESTER, 409, 0, 104, "quester_elder", "Elder Rowan"));
		m.towns.add(new Town(21, 13, Assets.D_PORTAL, 404, 0, 105, "portal_meadow", "Portal to the Dark Forest"));
		m.towns.add(new Town(2, 7, Assets.D_PORTAL, 405, 0, 106, "portal_pond", "Portal to the south field"));
		m.towns.add(new Town(22, 15, Assets.D_PORTAL, 404, 0, 107, "portal_arena", "Portal to the Arena"));
		m.monsters.add(new Monster("slime", "Slime", 2, 1, 1, new int[] { 6, 13 }, new int[] { 9, 12 }));
		for (int y = 8; y <= 11; y++) m.exitRight[y] = true;
		m.neighbours[0] = "forest";
		m.startX = 10 * TILE_GP + TILE_GP / 2;
		m.startY = 9 * TILE_GP + TILE_GP / 2;
		MEADOW = m;
		MAPS.add(m);

		m = new MapDef("forest", "Dark Forest", 2, 24, 18, 2, 1, 0x2E6B2A, Assets.T_FOREST);
		m.fill(0, 9, 23, 10, Assets.T_ROAD);
		m.fill(16, 13, 20, 15, Assets.T_WATER);
		int[][] pines = { { 2, 2 }, { 5, 3 }, { 8, 1 }, { 11, 4 }, { 14, 2 }, { 18, 3 }, { 21, 5 }, { 3, 13 }, { 6, 15 }, { 9, 12 },
				{ 12, 14 }, { 22, 12 }, { 1, 6 }, { 20, 16 }, { 13, 7 } };
		for (int[] p : pines) m.decor(p[0], p[1], Assets.D_PINE);
		m.decor(7, 7, Assets.D_ROCK);
		m.monsters.add(new Monster("wolf", "Grey Wolf", 0, 2, 1, new int[] { 6, 5 }, new int[] { 10, 6 }));
		m.monsters.add(new Monster("wolf", "Grey Wolf", 0, 2, 2, new int[] { 15, 5 }, new int[] { 17, 7 }));
		m.monsters.add(new Monster("boar", "Wild Boar", 1, 3, 3, new int[] { 8, 14 }, new int[] { 11, 16 }));
		for (int y = 8; y <= 11; y++) m.exitLeft[y] = true;
		m.neighbours[2] = "meadow";
		// The road goes on east to a mountain pass that this world does not have: that passage is blocked.
		for (int y = 9; y <= 10; y++) m.exitRight[y] = true;
		m.neighbours[0] = "pass";
		m.startX = 2 * TILE_GP + TILE_GP / 2;
		m.startY = 9 * TILE_GP + TILE_GP / 2;
		FOREST = m;
		MAPS.add(m);

		// The arena (its map flag): heroes with a PvP quest wait here to be matched (the HUD counts it down).
		m = new MapDef("arena", "Arena", 3, 24, 18, 1, 2, 0xA08050, Assets.T_FLOOR);
		m.towns.add(new Town(4, 9, Assets.D_PORTAL, 404, 0, 108, "portal_arena_out", "Portal to the Green Meadow"));
		m.startX = 6 * TILE_GP + TILE_GP / 2;
		m.startY = 9 * TILE_GP + TILE_GP / 2;
		ARENA = m;
		MAPS.add(m);
	}

	static MapDef map(String id) {
		for (MapDef m : MAPS) if (m.id.equals(id)) return m;
		return null;
	}

	static MapDef map(int index) {
		for (MapDef m : MAPS) if (m.index == index) return m;
		return null;
	}

	// ==== other heroes (walk back and forth along their routes) ==============================
	static final class Npc {
		final int id, race, gender, level;
		final String name, mapId;
		String clan; // changes as the hero joins or leaves a clan (Clans)
		final int[][] route; // tile coords, walked in a loop
		final int speed = 900; // gp per second
		final int[] items;

		Npc(int id, String name, String clan, int race, int gender, int level, String mapId, int[] items, int[]... route) {
			this.id = id;
			this.name = name;
			this.clan = clan;
			this.race = race;
			this.gender = gender;
			this.level = level;
			this.mapId = mapId;
			this.items = items;
			this.route = route;
		}

		/** {x, y, direction} at the given time. */
		int[] position(long now) {
			int n = route.length;
			long[] len = new long[n];
			long total = 0;
			for (int i = 0; i < n; i++) {
				int[] a = route[i], b = route[(i + 1) % n];
				len[i] = (long) (Math.hypot(b[0] - a[0], b[1] - a[1]) * TILE_GP);
				total += len[i];
			}
			if (total == 0) return new int[] { route[0][0] * TILE_GP + TILE_GP / 2, route[0][1] * TILE_GP + TILE_GP / 2, 0 }; // one who stands
			long d = (now * speed / 1000) % total;
			for (int i = 0; i < n; i++) {
				if (d < len[i]) {
					int[] a = route[i], b = route[(i + 1) % n];
					int x = (int) (a[0] * TILE_GP + TILE_GP / 2 + (b[0] - a[0]) * TILE_GP * d / len[i]);
					int y = (int) (a[1] * TILE_GP + TILE_GP / 2 + (b[1] - a[1]) * TILE_GP * d / len[i]);
					return new int[] { x, y, b[0] < a[0] ? 1 : 0 };
				}
				d -= len[i];
			}
			return new int[] { route[0][0] * TILE_GP + TILE_GP / 2, route[0][1] * TILE_GP + TILE_GP / 2, 0 };
		}
	}

	static final Npc[] NPCS = { new Npc(900001, "Kell", "Rangers", 1, 0, 4, "meadow", new int[] { 2, 4, 6 }, new int[] { 2, 11 }, new int[] { 11, 11 }, new int[] { 11, 15 }, new int[] { 2, 15 }),
			new Npc(900002, "Mira", "", 0, 1, 3, "forest", new int[] { 1, 3, 5 }, new int[] { 3, 10 }, new int[] { 19, 10 }),
			new Npc(900003, "Tora", "Rangers", 2, 1, 5, "meadow", new int[] { 2, 3, 4, 5 }, new int[] { 13, 10 }),
			new Npc(900004, "Brann", "", 1, 0, 2, "forest", new int[] { 2, 4 }, new int[] { 1, 12 }) };

	/** The clan's icon on the map (the clan font's icon glyphs, as item icons); none without a clan. */
	static String clanIcon(String clan) {
		return clan.isEmpty() ? "" : icon(9);
	}

	private World() {
	}

	// ==== records ============================================================================

	/** The figure a race/gender wearing the given item types shows (the client's createStrategGraphics). */
	static short[] figure(int race, int gender, int[] wornTypes) {
		short[] s = new short[17];
		java.util.Arrays.fill(s, (short) -1);
		Assets.Race r = Assets.RACES[race];
		s[Assets.SLOT_SHADOW] = Assets.SHADOW_GROUP;
		s[Assets.SLOT_BODY] = gender == 0 ? r.bodyMale : r.bodyFemale;
		for (int t : wornTypes) {
			ItemType it = item(t);
			if (it.slot >= 0) s[it.slot] = it.group;
		}
		return s;
	}

	static void graphic(Wire.Out o, short[] sprites) throws IOException {
		o.b(-1);
		for (short v : sprites) o.s(v);
	}

	/** BattleParams, 19 ints. */
	static void battleParams(Wire.Out o, int hit, int atack, int defence) throws IOException {
		o.i(2400).i(2400).i(1200).i(1200).i(1000).i(500).i(0).i(0).i(hit).i(0).i(0).i(atack).i(defence).i(0).i(0).i(0).i(0).i(0).i(0);
	}

	/** A melee auto-attack (BattleAbilityType) with no bullets, spawns or transforms. */
	static void melee(Wire.Out o, int id, String name) throws IOException {
		o.i(id).u("").i(1).u(name).u(name + ": a plain hit").i(0);
		o.i(0xFF3070F0).i(0xFFF0C030).i(1).b(0);
		o.i(-1).i(-1).i(-1).i(0).i(0);
		o.i(0).i(2).i(400).i(200);
		o.z(false).z(true);
		o.i(0xFFFF0000).i(0xFF00FF00).i(0x40FF0000).i(0x4000FF00).i(0x40FF0000).i(0x4000FF00).i(0x20FFFFFF);
		o.i(0).i(0).i(0).z(false).i(0).i(0);
		o.b(0); // no additional charges
		o.z(false);
		o.i(0).i(0).i(0).i(1000); // blast radius, distance
		o.z(false);
		o.z(true).z(false).z(false);
		o.z(true).z(false).z(false).z(false);
		o.i(0).i(0).i(0).i(0);
		o.i(0).i(0).i(0).i(1000); // clean / dirty damage
		o.i(0).i(0).i(0).i(0);
		o.i(0).i(0);
		o.z(false).z(true).z(true).z(true).z(true);
		o.i(0).i(0).i(0);
		o.z(false).z(false).z(false).z(false);
		o.b(0);
		o.i(-1);
		o.z(false);
		o.i(0).i(0).i(0).i(0).i(0).i(0);
		o.i(0).i(0).i(0).i(0).i(0).i(0).i(0).i(0).i(0).i(0);
		o.z(false).z(false).z(false);
		o.b(0);
		o.i(0);
		o.z(false);
		o.i(1).i(0);
		o.i(0xFFFF0000).i(0xFF00FF00).i(0x20FFFFFF);
		o.i(0).i(0);
		o.i(-1).i(-1).i(-1).i(-1);
		o.noSound().noSound().noSound().noSound().noSound();
	}

	/** InventoryItem as the client reads it. */
	static void inventoryItem(Wire.Out o, Accounts.Item it) throws IOException {
		Items.write(o, it, null);
	}

	/** MenuPlayerDescription: name, about, level, figure, id. */
	static void playerDescription(Wire.Out o, Accounts.Hero h) throws IOException {
		o.u(h.name).u("").i(h.level);
		graphic(o, h.figure());
		o.i(h.id);
	}

	static int sum(Accounts.Hero h, java.util.function.ToIntFunction<ItemType> f) {
		int s = 0;
		for (Accounts.Item it : h.items) if (it.worn) s += f.applyAsInt(item(it.type)) * (100 + Items.bonus(it)) / 100;
		return s;
	}

	/** Strateg event -126: the hero's full state. */
	static void fullHero(Wire.Out o, Accounts.Hero h) throws IOException {
		MapDef m = map(h.mapId);
		o.i(h.id).u(h.name).b(h.race).s(h.level).i(h.money).i(h.exp).s(HeroMenus.skillPoints(h));
		o.i(h.x).i(h.y).s(m.index).u(m.id).l(0L).u("").i(h.crystals);
		graphic(o, h.figure());
		melee(o, 1, "Strike");
		o.b(1).i(h.level * 100);
		o.b(Assets.SKILLS.length);
		for (int i = 0; i < Assets.SKILLS.length; i++) o.s(h.skills[i]);
		Items.mobs(o, h);
		o.i(0).i(0).i(0).b(h.gender).b(Shop.vipType(h)).l(Shop.vipLeft(h)).z(false).l(0L).i(h.bag);
		o.s(h.items.size());
		for (Accounts.Item it : h.items) Items.write(o, it, h);
		o.i(0);
		int life = 100 + sum(h, t -> t.life);
		o.i(life);
		battleParams(o, 10 + sum(h, t -> t.hit), 5 + sum(h, t -> t.atack), 5 + sum(h, t -> t.defence));
		o.i(life - h.hurt);
		battleParams(o, 10, 5, 5);
		o.i(1200 * 1000); // walk speed in gp per 1000 s (1200 gp a second)
		o.i(0).i(0).z(false).i(life - h.hurt).i(1).z(false);
		o.b(Assets.SKILLS.length);
		for (int i = 0; i < Assets.SKILLS.length; i++) o.s(0);
		o.z(false).z(false).z(h.declineSquad).z(false); // refuses trades, fights, squad invitations; auto-repair
		o.b(0).b(1).z(true).b(3); // guiMode 1: the HUD mounts (gold, crystals, premium) and the minimap (top right, with the quest givers' marks) show while the camera stays still; compass mode 3, the client's default: the followed quest's text and signs
		MapObjects.heldQuests(o, h);
		HeroMenus.doneQuests(o, h);
	}

	/** HeroOnMap full record of another hero: the clan is its icon, drawn before the name with the clan font. */
	static void heroOnMap(Wire.Out o, String name, String clanIcon, int[] pos, int level, short[] figure, int squad) throws IOException {
		o.u(name).u(clanIcon).i(pos[0]).i(pos[1]).b(pos[2]).s(level).i(900 * 1000).s(-1).s(-1);
		melee(o, 1, "Strike");
		graphic(o, figure);
		o.i(squad);
	}

	// ---- map parts (1200000) ----

	static byte[] part(MapDef m, int part) throws IOException {
		Wire.Out o = new Wire.Out();
		o.i(1200001);
		switch (part) {
		case 2:
			o.i(0).i(0).i(0).i(0).z(true).i(0);
			o.i(0).i(0);
			o.z(m.neighbours[0] != null).z(m.neighbours[1] != null).z(m.neighbours[2] != null).z(m.neighbours[3] != null);
			for (int i = 0; i < 7; i++) o.noSound();
			o.z(false).i(0).i(0).i(0).b(0).b(0);
			o.z(false).i(0).i(0).i(0).b(0).b(0);
			break;
		case 3:
			o.i(m.w).i(m.h);
			o.i(m.w);
			for (int x = 0; x < m.w; x++) {
				o.i(m.h);
				for (int y = 0; y < m.h; y++) o.s(m.tiles[x][y]);
			}
			o.i(m.w);
			for (int x = 0; x < m.w; x++) {
				o.i(m.h);
				for (int y = 0; y < m.h; y++) o.s(-1);
			}
			break;
		case 4:
			for (int k = 0; k < 2; k++) {
				o.i(m.w);
				for (int x = 0; x < m.w; x++) {
					o.i(m.h);
					for (int y = 0; y < m.h; y++) o.i(2).s(-1).s(-1);
				}
			}
			break;
		case 5:
			for (int x = 0; x < m.w; x++)
				for (int y = 0; y < m.h; y++) {
					o.s(m.decors[x][y].size());
					for (int[] d : m.decors[x][y]) o.i(d[0]).i(d[1]).i(d[2]).i(0);
				}
			o.i(m.towns.size());
			for (Town t : m.towns) {
				o.s(t.cx).s(t.cy).s(t.decor).s(-1).s(0).s(1).i(t.gameId).s(t.type).s(t.typeInd).u(t.idName).s(0).u(t.name).u("");
				if (t.type == 1 || t.type == 402) o.z(false).s(0);
				else if (t.type == 404 || t.type == 405) o.z(false);
				else if (t.type == 406) o.i(0);
			}
			break;
		case 6:
			o.i(m.monsters.size());
			for (Monster e : m.monsters) {
				o.u(e.nameId).u(e.name).u(e.nameId);
				o.i(e.wps.length);
				for (int[] w : e.wps) o.i(w[0] * TILE_GP + TILE_GP / 2).i(w[1] * TILE_GP + TILE_GP / 2).i(2000).i(0).z(false).u("").z(false);
				o.z(true).i(0).i(e.kind).i(e.kind).i(400).i(600).i(0).i(e.idInMap).s(e.level).z(true).i(30000);
				o.z(true);
				melee(o, 100 + e.kind, "Bite");
				o.i(-1);
			}
			break;
		case 8:
			o.i(m.monsters.size());
			for (Monster e : m.monsters) o.z(!Battles.killed(m.id, m.monsters.indexOf(e))).i(0).z(true).i(e.wps[0][0] * TILE_GP + TILE_GP / 2).i(e.wps[0][1] * TILE_GP + TILE_GP / 2);
			break;
		case 18:
			questers(o, m);
			for (boolean b : m.exitTop) o.z(b);
			for (boolean b : m.exitBottom) o.z(b);
			for (boolean b : m.exitLeft) o.z(b);
			for (boolean b : m.exitRight) o.z(b);
			break;
		default:
			throw new IOException("no map part " + part);
		}
		return o.bytes();
	}

	/** Map part 1: name, index, version and the Adler32 the client checks its cache against (parts 2, 3, 5). */
	static byte[] header(MapDef m) throws IOException {
		Adler32 a = new Adler32();
		for (int p : new int[] { 2, 3, 5 }) {
			byte[] b = part(m, p);
			a.update(b, 4, b.length - 4);
		}
		long crc = a.getValue();
		return new Wire.Out().i(1200001).u(m.id).s(m.index).i((int) (crc & 0x7FFFFFFF)).l(crc).bytes();
	}

	/** Part 19: town states, modified/free decor, flags, texts and the world-map position. */
	static byte[] dynamic(MapDef m) throws IOException {
		Wire.Out o = new Wire.Out().i(1200001);
		o.i(m.towns.size());
		for (int i = 0; i < m.towns.size(); i++) o.i(0);
		o.i(0).s(0);
		o.u(m.name).z(m == MEADOW).z(false).z(false).z(m == ARENA).z(false); // peaceful, home, battles refused, arena, fast matching
		o.i(100).u("").u("").u("").u("Welcome to " + m.name);
		o.z(true).i(m.worldX).i(m.worldY).u(m.name);
		return o.bytes();
	}

	// ---- quests ----
	static void questers(Wire.Out o, MapDef m) throws IOException {
		int n = 0;
		for (Town t : m.towns) if (t.type == 409) n++;
		o.s(n);
		for (Town t : m.towns) {
			if (t.type != 409) continue;
			o.u(t.idName).u("Greetings, traveller. The forest wolves grow bold.").u("Well done!").b(2).s(0).z(false).z(false);
			o.noSound().noSound().noSound().noSound();
			o.u(t.name);
			o.s(QUESTS.length);
			for (String q : QUESTS) quest(o, q);
			o.i(0).l(0L);
		}
	}

	/** The elder's quests (all offered at once): the PvP quest from level 3, the tutorial, open the chest, kill wolves, bring pelts, one more from level 3, and two that follow the chest (HeroMenus). */
	static final String[] QUESTS = { "q_arena", "q_tutorial", "q_chest", "q_wolves", "q_pelts", "q_patrol", "q_scout", "q_potions" };

	static void quest(Wire.Out o, String id) throws IOException {
		if (HeroMenus.quest(o, id)) return;
		switch (id) {
		case "q_chest":
			quest(o, id, MEADOW.id, "The Old Chest", "Open the old chest in the town square.", false, 0, "chest_meadow");
			break;
		case "q_wolves":
			quest(o, id, MEADOW.id, "Wolf Hunt", "Kill 3 grey wolves in the Dark Forest.", true, 0, null);
			break;
		case "q_pelts":
			quest(o, id, MEADOW.id, "Pelts for the Trader", "Bring 2 wolf pelts.", false, 9, null);
			break;
		case "q_arena":
			quest(o, id, MEADOW.id, "Arena Trial", "Fight another hero in the Arena (from level 3).", false, 0, null);
			break;
		default:
			quest(o, id, MEADOW.id, "Forest Patrol", "Walk the forest road (from level 3).", false, 0, null);
		}
	}

	/** Level the quest asks for (the client offers it only from there). */
	static int questMinLevel(String id) {
		return "q_patrol".equals(id) || "q_arena".equals(id) ? 3 : 1;
	}

	/** QuestSingle: a kill quest (wolves), a bring-items quest (needItem type) and/or an open-the-chest quest. */
	static void quest(Wire.Out o, String id, String mapId, String name, String desc, boolean kill, int needItem, String chest)
			throws IOException {
		o.u(id).u(mapId);
		o.i(0).i(0).i(0).i(0).i(0).i(0).i(questMinLevel(id)).i(100).b(0).b(0);
		o.u(name).u(desc).i(-1).z(false); // no time limit
		o.s(0).z(false).s(0).z(false).s(0);
		if (kill) {
			o.s(1).u("wolf").u("Grey Wolf").s(3).i(0).i(0).s(1).u(FOREST.id).z(false);
		} else o.s(0);
		o.i(0).i(0).z(false);
		if (needItem > 0) {
			ItemType t = item(needItem);
			o.s(1).l(t.id).i(2).u(t.name).z(false).s(0);
		} else o.s(0);
		o.s(0).s(0);
		o.i(0).i(kill ? 50 : 30).i(kill ? 100 : 60).i(kill ? 50 : 30).i(kill ? 100 : 60);
		o.s(0);
		o.s(-1).z(false).l(0L).b(-1).l(0L).i(0);
		if (chest != null) o.s(1).u(chest).s(1).s(1).u(mapId).z(false);
		else o.s(0);
		o.s(0);
		questFlags(o);
		o.z(false).z(true).z(true).u("").u("");
		o.z(false);
		o.b(id.equals("q_arena") ? 2 : 0); // PvP type: none, or basic
	}

	/** The run of a QuestSingle's fields that this world's quests all leave alike (HeroMenus' quests too). */
	static void questFlags(Wire.Out o) throws IOException {
		o.z(false);
		o.s(-1).z(false).u("");
		o.z(false).u("").u("");
		o.z(true).z(true).z(true).z(false).z(true).z(false).z(true).z(false);
		o.noSound().noSound();
		o.z(false);
	}
}
