// Part of the stand-in for the game's server (see GameServer.java), not of the app.
package gameserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The hero's own menus: learning a skill (1402000), handing in a quest
 * whose goal is done (4141020), the self-rejection of a failed quest (4141010 with auto), the
 * tutorial's menu sequence (4141110), the followed quest (world poll flag 1) and the hero's photos
 * (4640000 list, 4641000 rename, 4642000 delete). Three quests of the elder live here: the tutorial,
 * the first he offers a new hero, and two offered once "The Old Chest" is handed in: a scouting
 * trip to the forest and a potion errand. Kept in memory: quests handed in, the followed quest and
 * the photos.
 */
final class HeroMenus {
	/** Skill points a hero gets for each level. */
	static final int POINTS_PER_LEVEL = 2;
	/** The tutorial's menu sequence: in the main menu LIVE, then Rankings. */
	static final int[] TUTORIAL = { 1, 0 };
	/** Potions the potion errand asks for, more than a new hero carries. */
	static final int POTIONS = 5;
	private static final Map<Integer, Set<String>> DONE = new ConcurrentHashMap<>();
	private static final Map<Integer, String> COMPASS = new ConcurrentHashMap<>();
	private static final Map<Integer, List<String[]>> PHOTOS = new ConcurrentHashMap<>();

	private HeroMenus() {
	}

	static void registerAll() {
		GameServer.register(1402000, HeroMenus::learnSkill);
		GameServer.register(4141020, HeroMenus::handIn);
		GameServer.register(4141110, HeroMenus::tutorialDone);
		GameServer.register(4640000, HeroMenus::photos);
		GameServer.register(4641000, HeroMenus::changePhoto);
		GameServer.register(4642000, HeroMenus::changePhoto);
	}

	static Set<String> done(Accounts.Hero h) {
		return DONE.computeIfAbsent(h.id, k -> new LinkedHashSet<>());
	}

	static int skillPoints(Accounts.Hero h) {
		int spent = 0;
		for (int l : h.skills) spent += l;
		return POINTS_PER_LEVEL * h.level - spent;
	}

	// ---- skills ----

	/** int skill -> 1402001 ; block (-115 points, -109 levels), or 1402002 with no points, too low a level or the skill at its top. */
	static byte[] learnSkill(Session s, Session.Req r) throws IOException {
		int k = r.readInt();
		Accounts.Hero h = s.hero;
		if (k < 0 || k >= h.skills.length) throw new IOException("no skill " + k);
		r.note("skill", k, "level", h.skills[k], "points", skillPoints(h), "heroLevel", h.level);
		if (skillPoints(h) <= 0 || Assets.SKILL_NEED[h.race] + h.skills[k] > h.level || h.skills[k] >= Assets.skillTop(k))
			return new Wire.Out().i(1402002).bytes();
		h.skills[k]++;
		Accounts.save();
		Wire.Out o = new Wire.Out().i(1402001);
		s.block(o, ev -> {
			ev.b(-115).s(skillPoints(h));
			ev.b(-109).b(h.skills.length);
			for (int l : h.skills) ev.s(l);
			return 2;
		});
		return o.bytes();
	}

	// ---- quests ----

	private static final List<String> AFTER_CHEST = java.util.Arrays.asList("q_scout", "q_potions");

	/** Whether the quest may be taken: not handed in before, and the chest first for the two that follow it. */
	static boolean canTake(Accounts.Hero h, String id) {
		return !done(h).contains(id) && (!AFTER_CHEST.contains(id) || done(h).contains("q_chest"));
	}

	/** The goal as the stand-in sees it: the chest opened, the forest reached, the items carried, the tutorial followed, the wolves killed. */
	static boolean goalDone(Accounts.Hero h, String id) {
		Integer progress = MapObjects.held(h).get(id);
		switch (id) {
		case "q_chest":
		case "q_scout":
		case "q_patrol":
		case "q_tutorial":
			return progress != null && progress > 0;
		case "q_pelts":
			return count(h, 9) >= 2;
		case "q_potions":
			return count(h, 8) >= POTIONS;
		case "q_wolves":
			return progress != null && progress >= 3;
		default:
			return false;
		}
	}

	/** A held quest that fails when it is not done as it is checked (the potion errand). */
	static boolean failed(Accounts.Hero h, String id) {
		return id.equals("q_potions") && !goalDone(h, id);
	}

	private static int count(Accounts.Hero h, int type) {
		int n = 0;
		for (Accounts.Item it : h.items) if (it.type == type && !it.worn) n += it.count;
		return n;
	}

	/** The world poll: on the forest map the forest quests have reached their place; flag 1 brings the followed quest. */
	static void polled(Accounts.Hero h, World.MapDef m) {
		if (m != World.FOREST) return;
		Map<String, Integer> held = MapObjects.held(h);
		for (String q : new String[] { "q_scout", "q_patrol" }) held.computeIfPresent(q, (k, v) -> 1);
	}

	static void follow(Accounts.Hero h, String quest, StringBuilder note) {
		note.append(" follow=").append(quest);
		if (quest == null) COMPASS.remove(h.id);
		else COMPASS.put(h.id, quest);
	}

	/** The end of the held quests' list: the followed quest, if the hero still holds it. */
	static void followed(Wire.Out o, Accounts.Hero h) throws IOException {
		String q = COMPASS.get(h.id);
		boolean has = q != null && MapObjects.held(h).containsKey(q);
		o.z(has);
		if (has) o.u(q).u(World.MEADOW.id);
	}

	/** loadFromStreamJustDone: short n ; {UTF key ; QuestDone (id, map, not expiring)} x n */
	static void doneQuests(Wire.Out o, Accounts.Hero h) throws IOException {
		o.s(done(h).size());
		for (String q : done(h)) o.u(q).u(q).u(World.MEADOW.id).z(false);
	}

	/** What the current-map event (-67) carries: the done quests, and no ways. */
	static byte[] mapAdding(Accounts.Hero h) throws IOException {
		Wire.Out o = new Wire.Out();
		doneQuests(o, h);
		return o.s(0).bytes();
	}

	/** {gold, exp} the quest gives (as its record says). */
	static int[] reward(String id) {
		return id.equals("q_wolves") ? new int[] { 50, 100 } : id.equals("q_scout") ? new int[] { 20, 60 } : new int[] { 30, 60 };
	}

	/** UTF quest -> 4141021 ; UTF info ; bool expires ; block (gold, exp, level, items taken), or 4140004 when the goal is not done. */
	static byte[] handIn(Session s, Session.Req r) throws IOException {
		String id = r.readUTF();
		Accounts.Hero h = s.hero;
		boolean ok = MapObjects.held(h).containsKey(id) && goalDone(h, id);
		r.note("quest", id, "done", ok);
		if (!ok) return new Wire.Out().i(4140004).bytes();
		MapObjects.held(h).remove(id);
		done(h).add(id);
		int[] rew = reward(id);
		h.money += rew[0];
		h.exp += rew[1];
		while (h.exp >= h.level * 100) h.level++;
		int type = id.equals("q_pelts") ? 9 : id.equals("q_potions") ? 8 : 0, need = type == 9 ? 2 : POTIONS;
		List<int[]> taken = new ArrayList<>(); // {index, count left}, from the last stack back
		for (int i = h.items.size() - 1; i >= 0 && type > 0 && need > 0; i--) {
			Accounts.Item it = h.items.get(i);
			if (it.type != type || it.worn) continue;
			int n = Math.min(need, it.count);
			need -= n;
			it.count -= n;
			taken.add(new int[] { i, it.count });
			if (it.count == 0) h.items.remove(i);
		}
		Accounts.save();
		r.note("gold", h.money, "exp", h.exp, "level", h.level);
		Wire.Out o = new Wire.Out().i(4141021).u("Quest done!\n+" + rew[0] + " gold, +" + rew[1] + " exp").z(false);
		s.block(o, ev -> {
			for (int[] t : taken) {
				if (t[1] == 0) ev.b(-121).s(1).b(0).s(t[0]);
				else ev.b(111).s(t[0]).s(t[1]);
			}
			ev.b(-117).i(h.money).b(-116).i(h.exp).b(-118).s(h.level).b(-110).i(h.level * 100).b(-115).s(skillPoints(h));
			return taken.size() + 5;
		});
		return o.bytes();
	}

	/** UTF quest -> 4141111 ; block (the trophy: 10 gold), for the tutorial quest the hero holds. */
	static byte[] tutorialDone(Session s, Session.Req r) throws IOException {
		String id = r.readUTF();
		Accounts.Hero h = s.hero;
		Map<String, Integer> held = MapObjects.held(h);
		r.note("quest", id, "held", held.containsKey(id));
		if (!id.equals("q_tutorial") || !held.containsKey(id) || held.get(id) > 0) return new Wire.Out().i(4141112).bytes();
		held.put(id, 1);
		h.money += 10;
		Accounts.save();
		Wire.Out o = new Wire.Out().i(4141111);
		s.block(o, ev -> {
			ev.b(-117).i(h.money);
			return 1;
		});
		return o.bytes();
	}

	/** The records of this file's quests; false for the others. */
	static boolean quest(Wire.Out o, String id) throws IOException {
		switch (id) {
		case "q_scout":
			quest(o, id, "Scout the Forest", "Walk into the Dark Forest and come back to the meadow.", 0, "q_chest", false, null);
			return true;
		case "q_potions":
			quest(o, id, "Potions for the Elder", "Carry " + POTIONS + " healing potions here before you leave the meadow.", 8, "q_chest", true, null);
			return true;
		case "q_tutorial":
			quest(o, id, "First Steps", "Open the main menu (Menu), then LIVE and Rankings.", 0, "", false, TUTORIAL);
			return true;
		default:
			return false;
		}
	}

	/** QuestSingle handed in on the meadow's map load (onMapDone), as World.quest writes one. */
	private static void quest(Wire.Out o, String id, String name, String desc, int needItem, String after, boolean rejectOnTry, int[] tutorial)
			throws IOException {
		o.u(id).u(World.MEADOW.id);
		o.i(0).i(0).i(0).i(0).i(0).i(0).i(1).i(100).b(0).b(0);
		o.u(name).u(desc).i(-1).z(false); // no time limit
		o.s(0).z(true).s(0).z(false).s(0).s(0);
		o.i(0).i(0).z(false);
		if (needItem > 0) o.s(1).l(needItem).i(POTIONS).u(World.item(needItem).name).z(false).s(0);
		else o.s(0);
		o.s(0).s(0);
		int[] rew = reward(id);
		o.i(0).i(rew[0]).i(rew[1]).i(rew[0]).i(rew[1]);
		o.s(0);
		o.s(-1).z(false).l(0L).b(-1).l(0L).i(0);
		o.s(0).s(0);
		World.questFlags(o);
		o.z(rejectOnTry).z(true).z(true).u("").u(after);
		o.z(tutorial != null);
		if (tutorial != null) o.ints(tutorial);
		o.b(0);
	}

	// ---- photos ----

	/** A hero's photos, {id, name}; a hero starts with the portrait taken when he came into the world. */
	private static List<String[]> photos(int heroId, String name) {
		return PHOTOS.computeIfAbsent(heroId, k -> new ArrayList<>(java.util.Collections.singletonList(new String[] { "1", name + " at the meadow" })));
	}

	/** HTTP "GET /photos/ID/N.png": a plain placeholder picture of the hero's photo N, or null if he has none such. */
	static byte[] photo(String get) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("GET /photos/(\\d+)/(\\d+)\\.png ").matcher(get);
		List<String[]> list = m.lookingAt() ? PHOTOS.get(Integer.valueOf(m.group(1))) : null;
		if (list == null || list.stream().noneMatch(p -> p[0].equals(m.group(2)))) return null;
		return Art.image(32, 24, 10, Art.rect(0x8899AA));
	}

	/** int heroId -> 4640001 ; int n ; {int id ; UTF name ; UTF url} x n */
	static byte[] photos(Session s, Session.Req r) throws IOException {
		int heroId = r.readInt();
		String name = null;
		Accounts.Hero h = s.hero;
		if (h.id == heroId) name = h.name;
		for (World.Npc n : World.NPCS) if (n.id == heroId) name = n.name;
		if (name == null) return new Wire.Out().i(4640002).bytes();
		List<String[]> list = photos(heroId, name);
		r.note("hero", name, "photos", list.size());
		Wire.Out o = new Wire.Out().i(4640001).i(list.size());
		for (String[] p : list) o.i(Integer.parseInt(p[0])).u(p[1]).u("http://server.game.example/photos/" + heroId + "/" + p[0] + ".png");
		return o.bytes();
	}

	/** 4641000 int id ; UTF name -> 4641001, or 4642000 int id -> 4642001: the hero's own photo. */
	static byte[] changePhoto(Session s, Session.Req r) throws IOException {
		int id = r.readInt();
		String name = r.code == 4641000 ? r.readUTF() : null;
		List<String[]> list = photos(s.hero.id, s.hero.name);
		r.note("photo", id, "name", name);
		for (String[] p : list) {
			if (Integer.parseInt(p[0]) != id) continue;
			if (name == null) list.remove(p);
			else p[1] = name.trim();
			r.note("photos", list.size());
			return new Wire.Out().i(r.code + 1).bytes();
		}
		return new Wire.Out().i(r.code + 2).bytes();
	}
}
