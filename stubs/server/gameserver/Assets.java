// Part of the stand-in for the game's server (see GameServer.java), not of the app.
package gameserver;

import java.awt.BasicStroke;
import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

/**
 * The game data of the load sequence (request 1000000 and its sub-codes): textures, sprite and
 * region descriptions, races, tiles, decor, monster bodies/heads, auras, skills, the world map
 * picture and the constants block. Every region is described in points (pxDensity 10); the
 * textures are rendered at the density the client asks for.
 */
public final class Assets {
	/** Raise when the tables below change, so that clients drop their cached copy. */
	static final int DATA_VERSION = 2;
	/** Tile edge in points (constants: tileRealSizeGp = 10 x this). */
	static final int TILE = 36;

	static final Art.Sheet MISC = new Art.Sheet("sv_misc", 256);
	static final Art.Sheet WORLD = new Art.Sheet("sv_world", 256);
	static final Art.Sheet FONTS = new Art.Sheet("sv_fonts", 264);
	/** 400 pt wide keeps the sheet under 2048 px up to density 50. */
	static final Art.Sheet HEROES = new Art.Sheet("sv_heroes", 400);

	// ---- adding sprites and fonts (995) ----
	static final int ADDING_COUNT = 64;
	static final Art.Region[] ADDING = new Art.Region[ADDING_COUNT];
	static final int SHADOW_SPRITE = 3;
	static final int FONT_COLS = 16, FONT_ROWS = 30, CLAN_COLS = 16, CLAN_ROWS = 35;
	static final Art.Region FONT_SMALL, FONT_CLAN;

	static {
		int[] colors = { 0xE05252, 0x59C3F0, 0x6FCF57, 0xE8C547, 0xB070E0, 0xF0A040, 0x40D0C0, 0xF070B0 };
		for (int i = 0; i < ADDING_COUNT; i++) {
			if (i == 2 || i == SHADOW_SPRITE) {
				ADDING[i] = MISC.add(16, 6, Art.oval(0x66000000));
			} else {
				int c = colors[i % colors.length];
				int shape = (i / colors.length) % 3;
				ADDING[i] = MISC.add(16, 16, (g, w, h) -> {
					g.setColor(new Color(c));
					if (shape == 0) g.fillOval(2, 2, w - 4, h - 4);
					else if (shape == 1) g.fillPolygon(new int[] { w / 2, w - 2, w / 2, 2 }, new int[] { 2, h / 2, h - 2, h / 2 }, 4);
					else g.fillRect(3, 3, w - 6, h - 6);
				});
			}
		}
		FONT_SMALL = FONTS.add(FONT_COLS * 8, FONT_ROWS * 8, Art.fontGrid(FONT_COLS, FONT_ROWS));
		// the client pastes the 1000000/13 clan font here
		FONT_CLAN = FONTS.add(CLAN_COLS * 8, CLAN_ROWS * 8, Art.rect(0x00000000));
	}

	// ---- hero figures (990 last texture = strategGameImages[0]; 991/973 sprites; 974 groups) ----
	static final int FW = 24, FH = 34, BASE_X = 12, BASE_Y = 32;
	static final int STAY = 0, WALK = 1, ATTACK = 2;
	static final int[] STATE_FRAMES = { 2, 4, 3 };
	static final int[] STATE_TIME = { 600, 150, 150 };
	/** Figure slots (StrategGraphic): 0 shadow, 1 body, then equipment in drawing order. */
	static final int SLOT_SHADOW = 0, SLOT_BODY = 1, SLOT_BOOTS = 2, SLOT_ARMOR = 3, SLOT_HELMET = 4, SLOT_SHIELD = 5, SLOT_WEAPON = 6;

	/** One StrategAnimSprite. */
	static final class Sprite {
		final Art.Region r;
		final int frames, time;

		Sprite(Art.Region r, int frames, int time) {
			this.r = r;
			this.frames = frames;
			this.time = time;
		}
	}

	static final List<Sprite> SPRITES = new ArrayList<>();
	/** StrategAnimGroup: walk, stay, attack sprite, program anim. */
	static final List<short[]> GROUPS = new ArrayList<>();

	/** Adds the three frame strips of one figure piece (every frame alike) and its group; returns the group index. */
	static short piece(Art.Painter p) {
		int[] idx = new int[3];
		for (int s = 0; s < 3; s++) {
			int n = STATE_FRAMES[s];
			Art.Region r = HEROES.add(FW * n, FH, Art.strip(n, FW, (g, f, fw, h) -> p.paint(g, fw, h)));
			idx[s] = SPRITES.size();
			SPRITES.add(new Sprite(r, n, STATE_TIME[s]));
		}
		GROUPS.add(new short[] { (short) idx[WALK], (short) idx[STAY], (short) idx[ATTACK], -1 });
		return (short) (GROUPS.size() - 1);
	}

	static final short SHADOW_GROUP = piece((g, w, h) -> {
		g.setColor(new Color(0x55000000, true));
		g.fillOval(4, 29, 16, 5);
	});

	/** A body of the given colour from head to feet; female figures are an oval. */
	static short body(int rgb, boolean female) {
		return piece((g, w, h) -> {
			g.setColor(new Color(rgb));
			if (female) g.fillOval(6, 4, 12, 28);
			else g.fillRect(7, 4, 10, 28);
		});
	}

	static short boots(int rgb) {
		return piece((g, w, h) -> {
			g.setColor(new Color(rgb));
			g.fillRect(7, 29, 10, 3);
		});
	}

	static short armor(int rgb) {
		return piece((g, w, h) -> {
			g.setColor(new Color(rgb));
			g.fillRect(7, 14, 10, 9);
		});
	}

	static short helmet(int rgb) {
		return piece((g, w, h) -> {
			g.setColor(new Color(rgb));
			g.fillArc(7, 3, 10, 9, 0, 180);
		});
	}

	static short shield(int rgb) {
		return piece((g, w, h) -> {
			g.setColor(new Color(rgb));
			g.fillOval(2, 14, 7, 10);
		});
	}

	static short weapon(int rgb) {
		return piece((g, w, h) -> {
			g.setColor(new Color(rgb));
			g.fillRect(17, 8, 2, 12);
		});
	}

	// ---- races (970) ----
	static final class Race {
		final String male, female, desc;
		final int color;
		final boolean available;
		final short bodyMale, bodyFemale;

		Race(String male, String female, String desc, int color, boolean available) {
			this.male = male;
			this.female = female;
			this.desc = desc;
			this.color = color;
			this.available = available;
			bodyMale = body(color, false);
			bodyFemale = body(color, true);
		}
	}

	static final Race[] RACES = {
			new Race("Human", "Human woman", "Sturdy folk of the valley towns.", 0x3B6FD1, true),
			new Race("Elf", "Elf maiden", "Quick hunters of the old forest.", 0x3FA34D, true),
			new Race("Orc", "Orc woman", "Strong warriors of the red hills.", 0xB5523B, true), };

	// ---- equipment graphics (groups used by the items of World) ----
	static final short G_SWORD_WOOD = weapon(0xA0763C), G_SWORD_IRON = weapon(0xD0D4DC), G_CAP = helmet(0x8B5A2B),
			G_ARMOR = armor(0x9C6B3C), G_SHIELD = shield(0x7A5230), G_BOOTS = boots(0x3A2A1A);

	// ---- tiles (967/963) ----
	static final class TileDef {
		final Art.Region tile;
		final Art.Region[] borders = new Art.Region[4];
		final boolean block;
		final int color;

		TileDef(int rgb, boolean block) {
			this.color = rgb;
			this.block = block;
			tile = WORLD.add(TILE, TILE, Art.tile(rgb));
			for (int i = 0; i < 4; i++) borders[i] = WORLD.add(TILE, 8, Art.rect(new Color(rgb).darker().getRGB() & 0xFFFFFF));
		}
	}

	static final int T_DARK = 0, T_GRASS = 1, T_ROAD = 2, T_WATER = 3, T_FLOOR = 4, T_FOREST = 5;
	static final TileDef[] TILES = { new TileDef(0x101010, true), new TileDef(0x5FA040, false), new TileDef(0xC8A86A, false),
			new TileDef(0x3070C0, true), new TileDef(0x9A9A9A, false), new TileDef(0x3D7A30, false) };

	// ---- decor (969/962); towns draw their object through a decor too ----
	static final class DecorDef {
		final Art.Region r;
		final boolean block;
		final int color, offsetGp;

		DecorDef(int w, int h, int rgb, int shape, boolean block) {
			r = WORLD.add(w, h, Art.object(rgb, shape));
			this.block = block;
			this.color = rgb;
			offsetGp = (h - 6) * 10;
		}
	}

	static final int D_TREE = 0, D_ROCK = 1, D_SIGN = 2, D_CHEST = 3, D_SELLER = 4, D_QUESTER = 5, D_PORTAL = 6, D_HOUSE = 7, D_PINE = 8;
	static final DecorDef[] DECORS = { new DecorDef(30, 44, 0x2E8B3A, 0, true), new DecorDef(28, 22, 0x808080, 1, true),
			new DecorDef(24, 28, 0xC09050, 3, false), new DecorDef(22, 20, 0xB8860B, 1, false),
			new DecorDef(34, 36, 0xD04040, 2, false), new DecorDef(18, 32, 0x8040C0, 5, false),
			new DecorDef(32, 32, 0x40C0F0, 4, false), new DecorDef(40, 44, 0xA0522D, 2, true),
			new DecorDef(26, 48, 0x1F5E2A, 0, true) };

	// ---- monsters: bodies (992/961) and heads (993/964) ----
	static final class MonsterArt {
		final Art.Region body, head;

		MonsterArt(int rgb, int headRgb) {
			body = WORLD.add(24, 16, Art.rect(rgb));
			head = WORLD.add(12, 12, Art.oval(0xFF000000 | headRgb));
		}
	}

	static final MonsterArt[] MONSTERS = { new MonsterArt(0x8A8A8A, 0x6E6E6E), new MonsterArt(0x7B4A2A, 0x5C3317),
			new MonsterArt(0x70D060, 0x50B040) };

	// ---- server anim sprites and auras (994/965/966) ----
	static final Art.Region AURA_RING = WORLD.add(60, 12, Art.strip(2, 30, (g, f, fw, h) -> {
		g.setColor(new Color(f == 0 ? 0xA0FFE060 : 0xA0FFB020, true));
		g.setStroke(new BasicStroke(2f));
		g.drawOval(1, 1, fw - 2, h - 2);
	}));

	private Assets() {
	}

	// ==== writers ============================================================================

	/** ImageLevelAreaDesc of a region (frames side by side), anchor in gp. */
	static void area(Wire.Out o, Art.Region r, int frames, int frameTime, int... addingGp) throws IOException {
		o.u(r.tex).s(r.x).s(r.y).s(r.w).s(r.h).s(r.w / frames).s(10).s(frames).i(frameTime);
		o.s(addingGp.length);
		for (int a : addingGp) o.i(a);
	}

	/** Texture pack reply body (after the leading int): [pack 0: count] n x texture. */
	static void texturePack(Wire.Out o, int pack, int density, Art.Sheet... sheets) throws IOException {
		if (pack == 0) o.i(1);
		o.i(sheets.length);
		for (Art.Sheet s : sheets) o.u(s.name).png(s.png(density), density);
	}

	/** 1000000/13: payment flags and the clan font (square 8-pt cells in reading order). */
	static void paymentsAndClanFont(Wire.Out o, int density) throws IOException {
		o.z(true).z(true); // Xsolla and NextPay web payments
		o.i(4).z(false).z(false).z(true).z(false); // custom payments by platform: Android (2)
		o.i(4).z(false).z(false).z(true).z(false); // native payments (Google Play) by platform: Android
		o.png(Art.image(CLAN_COLS * 8, CLAN_ROWS * 8, density, Art.clanFont(CLAN_COLS, CLAN_ROWS)), density);
	}

	static final String[][] SKILLS = { { "Strength", "Hit power", "%" }, { "Agility", "Attack speed", "%" },
			{ "Vitality", "Health", " hp" } };

	/** Hero level each race needs for a skill's first level (one more for each level after). */
	static final int[] SKILL_NEED = { 1, 2, 3, 5, 8 };

	/** A skill's top level: Vitality has one. */
	static int skillTop(int skill) {
		return skill == 2 ? 1 : 5;
	}

	/** 1000000/1 body: phases count, then the skill table. */
	static void skills(Wire.Out o) throws IOException {
		o.i(1);
		o.ints(0, 1, 2, 3, 4, 5);
		o.i(SKILLS.length);
		for (int i = 0; i < SKILLS.length; i++) {
			String[] s = SKILLS[i];
			o.u(s[0]).u(s[1] + " grows with every level").u(s[1] + " now: ").u(s[1] + " next: ").u(s[2]);
			o.ints(SKILL_NEED);
			o.i(i).i(1);
			o.ints(java.util.Arrays.copyOf(new int[] { 0, 5, 10, 15, 20, 25 }, skillTop(i) + 1));
		}
	}

	static void races(Wire.Out o) throws IOException {
		o.i(RACES.length);
		for (Race r : RACES) {
			o.u(r.male).u(r.female).i(0).i(0).i(1200).u(r.desc).u(r.desc).z(r.available);
			o.b(2);
			o.b(SLOT_SHADOW).b(1).s(SHADOW_GROUP).s(SHADOW_GROUP);
			o.b(SLOT_BODY).b(1).s(r.bodyMale).s(r.bodyFemale);
		}
	}

	/** StrategAnimSprite table (991 with image index, 973 the same). */
	static void sprites(Wire.Out o) throws IOException {
		o.s(SPRITES.size());
		for (Sprite s : SPRITES) {
			o.s(0).b(s.frames).s(s.time).s(BASE_X).s(BASE_Y).s(s.r.x).s(s.r.y).s(s.r.w).s(s.r.h).s(FW).i(10);
			o.z(false);
		}
	}

	static void groups(Wire.Out o) throws IOException {
		o.s(GROUPS.size());
		for (short[] g : GROUPS) o.s(g[0]).s(g[1]).s(g[2]).s(g[3]);
	}

	/** 995/996: adding sprites, then (render type 2) the small and clan font regions. */
	static void addingSprites(Wire.Out o, boolean fonts) throws IOException {
		o.i(ADDING_COUNT);
		for (Art.Region r : ADDING) area(o, r, 1, 1000, r.w * 5, r.h * 5);
		if (fonts) {
			area(o, FONT_SMALL, 1, 1000, 0, 0);
			area(o, FONT_CLAN, 1, 1000, 0, 0);
		}
	}

	static void bodies(Wire.Out o) throws IOException {
		o.i(MONSTERS.length);
		for (MonsterArt m : MONSTERS) {
			area(o, m.body, 1, 1000, 120, 160);
			o.i(-120).i(-160).i(-120).i(-160).s(SHADOW_SPRITE).z(true).i(0);
		}
	}

	static void heads(Wire.Out o) throws IOException {
		o.i(MONSTERS.length);
		for (MonsterArt m : MONSTERS) {
			area(o, m.head, 1, 1000, 60, 60);
			o.i(-60).i(-40);
		}
	}

	static void decors(Wire.Out o) throws IOException {
		o.i(DECORS.length);
		for (DecorDef d : DECORS) {
			o.i(-1).i(0).z(d.block).z(false).i(d.color);
			area(o, d.r, 1, 1000, d.offsetGp, 0);
			o.z(false).noSound().noSound().noSound();
			o.z(false).i(0).b(0).b(0).writeFloat(0f);
		}
	}

	static void tiles(Wire.Out o) throws IOException {
		o.i(TILES.length);
		for (TileDef t : TILES) {
			area(o, t.tile, 1, 1000, 0, 0);
			for (Art.Region b : t.borders) area(o, b, 1, 1000, 0, 0);
			o.z(t.block).i(t.color).i(0);
		}
	}

	static final String[] AURAS = { "Glow" };

	/** 994 / 965 (with pictures) or 966 (auras only). */
	static void creatures(Wire.Out o, boolean draw) throws IOException {
		if (draw) {
			o.i(1);
			area(o, AURA_RING, 2, 300, 150, 60);
		}
		o.i(AURAS.length);
		for (String a : AURAS) o.u(a).s(0).i(60);
	}

	/** World map picture: one cell per map, 60 pt apart (the client places the hero by cell). */
	static final int WM_STEP = 60;

	static void worldMap(Wire.Out o, int density) throws IOException {
		o.i(WM_STEP * 5).i(WM_STEP * 5).i(WM_STEP * 10).i(WM_STEP * 10);
		o.png(Art.image(WM_STEP * 4, WM_STEP * 3, density, (g, w, h) -> {
			g.setColor(new Color(0x2A4A6A));
			g.fillRect(0, 0, w, h);
			for (World.MapDef m : World.MAPS) {
				g.setColor(new Color(m.mapColor));
				g.fillRoundRect(m.worldX * WM_STEP + 4, m.worldY * WM_STEP + 4, WM_STEP - 8, WM_STEP - 8, 10, 10);
			}
		}), density);
	}

	/**
	 * Item use types, one per slot of the inventory (the client always draws its 16 slots); the
	 * stand-in's items use the first 8.
	 */
	static final String[] USE_TYPES = { "Weapon: %0", "Helmet: %0", "Armor: %0", "Shield: %0", "Boots: %0", "Ring: %0",
			"Potions: %0", "Things: %0", "Amulet: %0", "Gloves: %0", "Belt: %0", "Cloak: %0", "Scrolls: %0", "Keys: %0", "Gems: %0",
			"Quest items: %0" };

	/** What an item sold to the seller fetches, in % of its price (c_trade_to_gos_cost_procent). */
	static final int SELL_PERCENT = 50;

	/** 1000000/3: the constants block, in GamePlayConstants.LoadConstants order. */
	static void constants(Wire.Out o) throws IOException {
		o.ints();
		String[] help = { "Welcome to the stand-in world. Walk by tapping the ground.", "Tap a town object to use it." };
		o.i(help.length);
		for (String h : help) o.u(h);
		for (String h : help) o.u("Help");
		for (String h : help) o.u("");
		o.i(3).i(3600).i(1800); // enemy sense / battle / interest distances
		o.i(1).i(1).ints(0, 0); // c_MovPatterns: one pattern of one step
		o.i(200).i(120); // hero collision box
		o.i(0).i(1).i(100);
		o.ints(Shop.PACK_GOLD).ints(Shop.PACK_CRYS);
		o.u("");
		o.i(3).i(3).i(0).i(1).i(0);
		o.i(0);
		o.i(40).i(0).i(60).i(Trade.TAX).i(Shop.RACE_COST);
		o.i(5).i(3).i(100).i(10).i(2);
		o.i(0).i(0).i(0).i(0).i(30);
		o.i(Accounts.NAME_MIN).i(Accounts.NAME_MAX).i(4).i(16); // name and password lengths
		o.i(SELL_PERCENT).i(30); // what the seller pays, % of the price; battle timer
		o.ints(1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0); // items worn at once, by use type
		int[] slotTypes = new int[USE_TYPES.length];
		for (int i = 0; i < slotTypes.length; i++) slotTypes[i] = i;
		o.ints(slotTypes).strs(USE_TYPES);
		o.i(10).i(10).i(60).i(5).i(100000).i(5).i(0).i(100);
		o.ints(Shop.VIP_COST);
		o.i(10).i(Shop.SLOT_COST).l(Shop.VIP_MS).l(86400000L);
		o.i(3).u("gd").i(255).i(215).i(0).u("rd").i(230).i(60).i(60).u("re").i(240).i(90).i(70); // "re": the duel list's calls from others
		o.i(0).i(Shop.BODY_COST).strs().i(3);
		o.ints(Items.PET_CHANCE).ints(Items.PET_CHIP).ints(Items.PET_GOLD);
		for (int k = 0; k < 7; k++) o.ints(Items.PET_INC).i(Items.SHARD).u(World.item(Items.SHARD).icon);
		o.ints(Items.UP_CHIP).ints(Items.UP_GOLD).ints(Items.UP_CHANCE).ints(Items.UP_INC);
		o.strs("2").strs("2").strs("1"); // premium: exp, gold and drop factors
		o.i(900).i(1100).i(10).i(0); // damage random, per mille
		o.i(500).i(30).i(7200).i(5400).i(200).i(200);
		o.i(60).i(1000).i(1000).i(1000).i(300);
		o.i(120).i(80).i(40).i(60).i(500);
		o.i(30).i(10).i(Market.MIN_PERCENT).i(Market.MAX_PERCENT).i(Market.FEE_PERCENT);
		o.u("").l(5000L).i(3).i(500);
		for (int k = 0; k < 7; k++) o.z(false);
		o.u("").i(10).l(Trade.EXPIRES_MS).i(Trade.MAX_ITEMS).i(Trade.GUARD_MS);
		o.s(4).u("Common").u("Clan").u("Private").u("Squad"); // chat channel names by type
		o.s(2).u("m").u("f");
		o.s(RACES.length);
		for (Race r : RACES) o.u(r.male.substring(0, 1));
		o.i(Battles.STEP_BACK_MS).i(300).i(1500).i(30); // step-back window
		o.i(100).i(100).i(720);
		o.z(false).i(500).i(500).i(500);
		o.i(-1).i(-1).i(-1).i(-1); // no caps on battle speeds, hit rate, reach
		o.i(TILE * 10).i(TILE * 10).i(TILE * 10);
		o.i(T_DARK);
		o.z(true).b(1).i(500).i(Battles.SLOT_AUTO).i(Battles.SLOT_RAGE).i(Battles.TICK); // battle style, slots, tick
		o.z(true).z(true).z(true).z(true); // an upgrade raises health, damage, defence and attack (World.sum)
		for (int k = 0; k < 10; k++) o.z(false); // not movement, cost, abilities or summoned monsters
		o.ints().ints();
		for (int k = 0; k < 8; k++) o.noSound();
		o.i(500).i(50).ints(500);
		o.s(1).s(30).z(true).i(0);
		o.ints(5, 7, 6, 1, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0); // sprite generation order by use type
		o.i(60000).i(20000);
	}

	/** The data id of 1000000/10: changes whenever the served tables change. */
	static int dataId() {
		try {
			CRC32 crc = new CRC32();
			Wire.Out o = new Wire.Out();
			o.i(DATA_VERSION);
			skills(o);
			races(o);
			sprites(o);
			groups(o);
			addingSprites(o, true);
			bodies(o);
			decors(o);
			tiles(o);
			heads(o);
			creatures(o, true);
			constants(o);
			crc.update(o.bytes());
			return (int) crc.getValue() & 0x7FFFFFFF;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
