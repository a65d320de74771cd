// Part of the stand-in for the game's server (see GameServer.java), not of the app.
package gameserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered heroes, kept in a text file (system property gameserver.heroes, default
 * target/server/heroes.txt under the working directory) so that a hero registered in one run
 * logs in on the next. One hero per line, tab-separated; items as type:count:worn; then, where
 * present, the items' state (Items), skill levels, bag slots, premium type and end, e-mail, squad
 * invitations refused, clan and clan rank. After them a line for each stand-in hero: id, name, clan
 * and clan rank (Clans).
 */
public final class Accounts {
	static final class Item {
		final int id, type;
		int count;
		boolean worn;
		/** durability, upgrade level, the skin's type it looks like (0: its own), pet stats' levels (Items) */
		int dur, level, image;
		final int[] pet = new int[8];

		Item(int id, int type, int count, boolean worn) {
			this.id = id;
			this.type = type;
			this.count = count;
			this.worn = worn;
			dur = Items.maxDur(type);
		}
	}

	static final class Hero {
		int id, race, gender, level = 1, exp, money = 100, crystals = 10, x, y, hurt, bag, vip = -1;
		long vipUntil;
		boolean petOut;
		int[] skills = new int[Assets.SKILLS.length];
		String name, password, mapId, email = "", clan = "";
		/** Refuses squad invitations (option 2 of 1458000, Social). */
		boolean declineSquad;
		/** 0 leader, 10 co-leader, 20 elder, 30 member (Clans) */
		int clanRank;
		final List<Item> items = new ArrayList<>();

		short[] figure() {
			List<Integer> worn = new ArrayList<>();
			for (Item it : items) if (it.worn) worn.add(it.image > 0 ? it.image : it.type);
			return World.figure(race, gender, worn.stream().mapToInt(Integer::intValue).toArray());
		}

		void addItem(int type, int count, boolean worn) {
			int id = 1;
			for (Item it : items) id = Math.max(id, it.id + 1);
			items.add(new Item(id, type, count, worn));
		}
	}

	/** Hero name lengths (sent to the client with the constants). */
	static final int NAME_MIN = 3, NAME_MAX = 16;

	private static final Map<String, Hero> HEROES = new LinkedHashMap<>();
	private static Path file;

	private Accounts() {
	}

	static synchronized void load() {
		file = Paths.get(System.getProperty("gameserver.heroes", "target/server/heroes.txt"));
		HEROES.clear();
		if (!Files.exists(file)) return;
		try {
			for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
				String[] f = line.split("\t", -1);
				if (f.length == 4) Clans.load(f);
				if (f.length < 13) continue;
				Hero h = new Hero();
				h.id = Integer.parseInt(f[0]);
				h.name = f[1];
				h.password = f[2];
				h.race = Integer.parseInt(f[3]);
				h.gender = Integer.parseInt(f[4]);
				h.mapId = f[5];
				h.x = Integer.parseInt(f[6]);
				h.y = Integer.parseInt(f[7]);
				h.level = Integer.parseInt(f[8]);
				h.exp = Integer.parseInt(f[9]);
				h.money = Integer.parseInt(f[10]);
				h.crystals = Integer.parseInt(f[11]);
				for (String s : f[12].split(",")) {
					if (s.isEmpty()) continue;
					String[] p = s.split(":");
					h.addItem(Integer.parseInt(p[0]), Integer.parseInt(p[1]), p[2].equals("1"));
				}
				if (f.length > 13) Items.load(h, f[13]);
				String[] skills = f.length > 14 && !f[14].isEmpty() ? f[14].split(",") : new String[0];
				for (int i = 0; i < Math.min(skills.length, h.skills.length); i++) h.skills[i] = Integer.parseInt(skills[i]);
				if (f.length > 17) {
					h.bag = Integer.parseInt(f[15]);
					h.vip = Integer.parseInt(f[16]);
					h.vipUntil = Long.parseLong(f[17]);
				}
				if (f.length > 18) h.email = f[18];
				if (f.length > 19) h.declineSquad = f[19].equals("1");
				if (f.length > 21) {
					h.clan = f[20];
					h.clanRank = Integer.parseInt(f[21]);
				}
				if (World.map(h.mapId) == null) h.mapId = World.MEADOW.id;
				HEROES.put(key(h.name), h);
			}
		} catch (IOException | RuntimeException e) {
			GameServer.log("heroes file " + file + " unreadable: " + e);
		}
	}

	static synchronized void save() {
		StringBuilder sb = new StringBuilder();
		for (Hero h : HEROES.values()) {
			StringBuilder items = new StringBuilder();
			for (Item it : h.items) items.append(items.length() > 0 ? "," : "").append(it.type).append(':').append(it.count).append(':').append(it.worn ? 1 : 0);
			sb.append(h.id).append('\t').append(h.name).append('\t').append(h.password).append('\t').append(h.race).append('\t').append(h.gender)
					.append('\t').append(h.mapId).append('\t').append(h.x).append('\t').append(h.y).append('\t').append(h.level).append('\t')
					.append(h.exp).append('\t').append(h.money).append('\t').append(h.crystals).append('\t').append(items).append('\t').append(Items.save(h)).append('\t')
					.append(java.util.Arrays.toString(h.skills).replaceAll("[\\[\\] ]", "")).append('\t')
					.append(h.bag).append('\t').append(h.vip).append('\t').append(h.vipUntil).append('\t').append(h.email).append('\t').append(h.declineSquad ? 1 : 0).append('\t')
					.append(h.clan).append('\t').append(h.clanRank).append('\n');
		}
		Clans.save(sb);
		try {
			if (file.getParent() != null) Files.createDirectories(file.getParent());
			Files.write(file, sb.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			GameServer.log("heroes file " + file + " not written: " + e);
		}
	}

	private static String key(String name) {
		return name.trim().toLowerCase();
	}

	static synchronized List<Hero> all() {
		return new ArrayList<>(HEROES.values());
	}

	static synchronized Hero find(String name) {
		return HEROES.get(key(name));
	}

	static synchronized Hero byId(int id) {
		for (Hero h : HEROES.values()) if (h.id == id) return h;
		return null;
	}

	/** A free variant of a taken name, offered back with code 1100012; it keeps within NAME_MAX. */
	static synchronized String suggest(String name) {
		for (int i = 2;; i++) {
			String n = name.substring(0, Math.min(name.length(), NAME_MAX - String.valueOf(i).length())) + i;
			if (!HEROES.containsKey(key(n))) return n;
		}
	}

	/** Registers a new hero on the meadow with starting gear; null if the name is taken. */
	static synchronized Hero register(String name, String password, int race, int gender) {
		if (HEROES.containsKey(key(name))) return null;
		Hero h = new Hero();
		h.id = 1000;
		for (Hero o : HEROES.values()) h.id = Math.max(h.id, o.id + 1);
		h.name = name.trim();
		h.password = password;
		h.race = Math.max(0, Math.min(Assets.RACES.length - 1, race));
		h.gender = gender == 1 ? 1 : 0;
		h.level = Integer.getInteger("gameserver.startLevel", 1);
		h.crystals = Integer.getInteger("gameserver.startCrystals", 10);
		h.mapId = World.MEADOW.id;
		h.x = World.MEADOW.startX;
		h.y = World.MEADOW.startY;
		h.addItem(1, 1, true);
		h.addItem(4, 1, true);
		h.addItem(3, 1, false);
		h.addItem(8, 3, false);
		Items.start(h);
		h.addItem(Market.BOX, 1, false);
		HEROES.put(key(h.name), h);
		save();
		return h;
	}
}
