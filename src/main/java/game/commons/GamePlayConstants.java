/*
 * Holds client-wide game settings as mutable static fields, most with built-in defaults that
 * LoadConstants overwrites from one server message. LoadConstants reads that message strictly in
 * sequence, writing into these fields and also into static state owned by other classes: menu help
 * texts, enemy and strategist values, battle settings, tile parameters, the map buffer, sounds and
 * font colour groups. The read order is the whole contract: one value read too many, too few or at
 * the wrong width shifts every later value. Code reading these fields sees the defaults until
 * LoadConstants has run.
 */
package game.commons;

import com.welvoto.fow.game1.gamemath.gamepoints.GPHelper;
import com.welvoto.fow.game1.gamemath.gamepoints.GPSizeI;
import com.welvoto.fow.game1.gamemath.gamepoints.GPValueI;

import core.MystFont;
import core.gprenderer.GPSprite;

import game.battlepck.BattleSettings;
import game.hero.Strategist;
import game.map.Enemy;
import game.map.Tile;
import game.menu.ListTypes.ItemsBaseMenuList;
import game.menu.MenuSupport;
import game.network.NetRequest;

/**
 * Never instantiated by the code shown; all state is static and shared by the whole process.
 */
public class GamePlayConstants {

	/**
	 * The two values questsGuiVersion can take; the server sends the actual one as a short near
	 * the end of LoadConstants.
	 */
	public static final int QUEST_GUI_VERSION_FULL = 1;
	public static final int QUEST_GUI_VERSION_CUTTED = 2;

	/**
	 * Null until LoadConstants runs; its length comes from the int read just before its elements.
	 */
	public static int[] c_items_get_on_count;

	/**
	 * The defaults are 20000 ms and 5000 ms; the last two ints of the server stream replace both.
	 */
	public static int matchMakingNormalPeriodMs = 20 * 1000;
	public static int matchMakingFastPeriodMs = 5 * 1000;

	/**
	 * read from server
	 */
	public static int decriptionMinimalPushToShowPlayerInt = 0;

	/**
	 * read from server
	 */
	public static boolean battleJoinWithYesNo = false;

	/**
	 * read from server
	 */
	public static int clanMembersCountLimit = 0;

	/**
	 * read from server
	 */
	public static int questsGuiVersion = QUEST_GUI_VERSION_CUTTED;


	/**
	 * Replaced by the first boolean read after the map buffer is set up.
	 */
	public static boolean drawLevelAndPowerAboveMobs = true;

	/**
	 * The default has 20 entries, 10 to 200 in steps of 10. The whole array is replaced by a
	 * server array, so its length can differ from 20.
	 */
	public static int[] monstersUpgradePowerInc = new int[]{10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 110, 120, 130, 140, 150, 160, 170, 180, 190, 200};
	public static boolean monstersUpgradeHealth = true;
	public static boolean monstersUpgradeDamage = true;


	/**
	 * its allow upgrade AutoatackRatioDamage
	 */
	public static boolean upgradeAbilityRatioDamageAutoatack = true;

	/**
	 * its allow upgrade AbilityRatioDamage (not autoatack)
	 */
	public static boolean upgradeAbilityRatioDamage = true;

	/**
	 * its allow upgrade damage in ui (AOE and simle atack)
	 */
	public static boolean upgradeAbilityDamage = true;

	/**
	 * The upgrade flags are read as booleans in a block, in an order that differs from their
	 * declaration order here, so match the loader rather than this list when adding one.
	 */
	public static boolean upgradeAbilityHeal = true;

	public static boolean upgradeAbilityRegen = true;

	public static boolean upgradeAbilityAcid = true;

	public static boolean upgradeHealth = true;

	public static boolean upgradeHitPower = true;

	public static boolean upgradeDefenseValue = true;

	public static boolean upgradeAtackValue = true;

	public static boolean upgradeMovement = true;

	public static boolean upgradeCost = true;


	/**
	 * read from server
	 */
	public static int radiusToJoinEnemiesInToBattle = 0;


	/**
	 * read from server
	 */
	public static int c_fast_fight_party_join_for_client_pixels_x = 36;
	public static int c_fast_fight_party_join_for_client_pixels_y = 36;


	/**
	 * read from server
	 */
	public static int c_trading_items_max_count = 5;


	/**
	 * The default is 10 * 60 * 1000 = 600000 ms; the server replaces it with a long.
	 */
	public static long c_trading_expires_time = 10 * 60 * 1000;//10 min


	/**
	 * LoadConstants does not touch the world map fields, so they keep these initial values unless
	 * other code assigns them.
	 */
	public static boolean c_world_map_cur_pos_is = true;
	public static int c_world_map_cur_pos_x = 0;
	public static int c_world_map_cur_pos_y = 0;
	public static String c_world_map_cur_loc_info = "";
	public static int c_world_map_zero_pos_x = 137;
	public static int c_world_map_zero_pos_y = 46;
	public static int c_world_map_step_x = 11;
	public static int c_world_map_step_y = 11;

	public static GPSprite c_world_map_image = null;


	public static String toDownloadURL = "";

	/**
	 * read from server
	 */
	public static String c_battle_reject_item_name = "";

	public static boolean c_paymentsCustom2PayEnabled = false;
	public static boolean c_paymentsCustomNextPayEnabled = false;

	/**
	 * Four flags each, all false by default; LoadConstants does not fill them.
	 */
	public static boolean[] c_paymentsCustomByPlatformEnabled = new boolean[4];
	public static boolean[] c_paymentsNativeByPlatformEnabled = new boolean[4];
	

	public static int c_quests_max_count = 5;

	public static String c_share_vk_image_url = "";

	public static int c_maps_cach_data_version = 0;

	public static int c_name_min_len = 3;
	public static int c_name_max_len = 15;
	public static int c_pass_min_len = 3;
	public static int c_pass_max_len = 15;

	public static int c_serv_SMS_add = 15;
	/**
	 * A display string rather than a number; read with readUTF.
	 */
	public static String c_serv_SMS_cost = "3 у.е.";
	public static int c_serv_skills = 30;
	public static int c_serv_gold_add = 300;
	/**
	 * Pairs by index with the spend array on the next line; the defaults pair 1 with 100, 9 with
	 * 1000 and 89 with 10000. Each array is loaded separately, so the pairing holds only if the
	 * server sends both with equal lengths.
	 */
	public static int c_service_crys_to_gold_exchange_give_gold[] = new int[]{100, 1000, 10000};
	public static int c_service_crys_to_gold_exchange_spend_crys[] = new int[]{1, 9, 89};
	public static int c_serv_class_cost = 15;

	public static int c_serv_rename_cost = 1;
	public static int c_serv_changepass_cost = 1;


	//----- player limiations ----------------------------------------------------

	public static int c_player_block_timeout = 1;

	//----- Clan related ----------------------------------------------------
	public static int c_clan_max_description_len = 200;
	public static int c_clan_create_lvl = 1;
	public static int c_clan_join_lvl = 1;
	public static int c_clan_create_cost = 25;
	public static int c_clan_join_cost = 3;
	public static int c_trade_offer_tax_clan = 12;
	public static int c_clan_teleport_cost = 5;
	public static int c_clan_give_cost = 1;
	public static int c_clan_give_add = 4;
	public static int c_clan_one_member_cost = 300;
	public static int c_clan_min_days_gold_left_in_treasury = 7;
	/**
	 * its % per day - how much gold can be spent by one player from clan treasure per day
	 */
	public static int c_clan_treasure_max_percents_per_day = 10;

	//=======  Jugglers items limits
	public static int c_serv_jug_cost = 30;

	//==========================================================================================

	public static long clanLastCheckArenaTime = (long) 0;

	public static int c_aspect_dif_val = 15;
	public static int c_strateg_max_choose = 3;
	/**
	 * The three timers are in seconds: 60, 300 and 20 by default.
	 */
	public static int c_timerAgree = 1 * 60;//sec
	public static int c_timerBattle = 5 * 60;//sec
	public static int c_timerArrgh = 20;//sec

	public static int c_enemy_levels_dif_weak = -10;
	public static int c_enemy_levels_dif_strong = 10;
	public static int c_enemy_power_switch_color = -5;
	public static int c_max_bag_size = 50;
	public static int c_battle_add_for_oppose_elements = 100;
	public static String c_come_text = "";

	public static int c_trade_to_gos_cost_procent = 10;//%
	public static int c_trade_offer_timeout_client = 20000;
	public static int c_trade_offer_tax = 25;//%


	/**
	 * money
	 */
	public static int c_market_place_cost_percent = 10;

	/**
	 * its % of market price
	 */
	public static int c_market_min_cost_percent = 1;
	public static int c_market_max_cost_percent = 1000;





	/**
	 * its time from client was in focus to server send pause
	 */
	public static long c_battle_max_ping_for_pause = 7000;


	//----------------------------------------

	public static int c_trading_after_change_time_protection = 3000;

	/**
	 * Converted from points to game points with GPHelper at class initialisation.
	 */
	public static int c_pet_folow_pieces_len = GPHelper.ptsToGp(8);
	/**
	 * Squared once at class initialisation from the value above; it is not recomputed if that
	 * length is later changed.
	 */
	public static int c_pet_folow_pieces_len_sqr = c_pet_folow_pieces_len * c_pet_folow_pieces_len;
	public static int c_pet_folow_pieces_buffer = 4;
	public static int c_pet_off_base_x = GPHelper.ptsToGp(5);
	public static int c_pet_off_base_y = GPHelper.ptsToGp(-5);

	public static int c_master_avail_max_lvl = 10;


	public static int c_photo_max_size = 250000;


	public static int c_battle_action_random_min = 500;
	public static int c_battle_action_random_max = 1500;
	/**
	 * 1500 - 500 = 1000 at class initialisation; LoadConstants recomputes it after reading both
	 * bounds.
	 */
	public static int c_battle_action_random_add = c_battle_action_random_max - c_battle_action_random_min;


	public static int c_photo_max_number_for_player = 20;

	/**
	 * 24 * 60 * 60 = 86400 is computed as an int, then multiplied as a long by 1000L, giving
	 * 86400000 ms without int overflow.
	 */
	public static long c_protection_time_for_one_pay = (long) (24 * 60 * 60) * 1000L;//one day
	/**
	 * 30 * 60 * 1000 = 1800000 ms by default; the server sends this as a long.
	 */
	public static long c_vip_time_for_one_pay = (long) (30 * 60) * 1000L;// 'x' minutes

	public static int c_vip_cost[] = new int[]{10};
	/**
	 * The three VIP coefficient arrays start empty and hold strings, not numbers, once loaded.
	 */
	public static String c_vip_exp_coof[] = new String[0];
	public static String c_vip_money_coof[] = new String[0];
	public static String c_vip_drop_coof[] = new String[0];


	public static int c_protection_cost = 12;
	public static int c_inventory_cost = 20;

	/**
	 * money
	 */
	public static int c_gender_choo_cost = 50;

	/**
	 * in tiles
	 */
	public static int c_party_fight_tiles = 5;

	/**
	 * money
	 */
	public static int c_items_upgrade_cost_money[] = new int[]{1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000};
	/**
	 * Empty until the server array read near the end of LoadConstants replaces it.
	 */
	public static int c_item_types_sprites_gen_order[] = new int[0];


	/**
	 * chance in %
	 */
	public static int c_items_upgrade_chance[] = new int[]{99, 85, 65, 28, 24, 20, 18, 15, 12, 9, 9, 9, 6, 3, 1, 1, 1, 1};

	/**
	 * chips
	 */
	public static int c_items_upgrade_cost_chip[] = new int[]{5};

	/**
	 * its couff from 100%
	 */
	public static int c_items_upgrade_power_inc[] = new int[]{10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 110, 120, 130, 140, 150, 160, 170, 180, 190, 200};


	/**
	 * in percents
	 */
	public static int c_items_pet_chance_success[] = new int[]{50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50
	};

	/**
	 * chips
	 */
	public static int c_items_pet_cost_chip[] = new int[]{5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5};
	/**
	 * money
	 */
	public static int c_items_pet_cost_money[] = new int[]{1000};


	/*==================================  Pet sekls data =================================*/

	/**
	 * its a compare data
	 */
	public static int c_items_pet_speed_inc[] = new int[]{10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 110, 120, 130, 140, 150, 160, 170, 180, 190, 200};
	/**
	 * chips
	 */
	public static int c_items_pet_speed_chip_item_id = 738;
	/**
	 * All seven pet chip market flags default to false and are read in one block of booleans.
	 */
	public static boolean c_items_pet_speed_chip_item_on_market = false;
	/**
	 * Each pet symbol string starts empty and is read with readUTF right after its chip item id.
	 */
	public static String c_items_pet_speed_chip_item_symb = "";


	/**
	 * Every pet skill starts with the same 20-step default table and the same chip item id; the
	 * server replaces each one separately.
	 */
	public static int c_items_pet_pull_inc[] = new int[]{10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 110, 120, 130, 140, 150, 160, 170, 180, 190, 200};

	/**
	 * chips
	 */
	public static int c_items_pet_pull_chip_item_id = 738;
	public static boolean c_items_pet_pull_chip_item_on_market = false;
	public static String c_items_pet_pull_chip_item_symb = "";


	public static int c_items_pet_friends_inc[] = new int[]{10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 110, 120, 130, 140, 150, 160, 170, 180, 190, 200};
	/**
	 * chips
	 */
	public static int c_items_pet_friends_chip_item_id = 738;
	public static boolean c_items_pet_friends_chip_item_on_market = false;
	public static String c_items_pet_friends_chip_item_symb = "";

	public static int c_items_pet_answer_inc[] = new int[]{10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 110, 120, 130, 140, 150, 160, 170, 180, 190, 200};
	/**
	 * chips
	 */
	public static int c_items_pet_answer_chip_item_id = 738;
	public static boolean c_items_pet_answer_chip_item_on_market = false;
	public static String c_items_pet_answer_chip_item_symb = "";


	public static int c_items_pet_poison_inc[] = new int[]{10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 110, 120, 130, 140, 150, 160, 170, 180, 190, 200};
	/**
	 * chips
	 */
	public static int c_items_pet_poison_chip_item_id = 738;
	public static boolean c_items_pet_poison_chip_item_on_market = false;
	public static String c_items_pet_poison_chip_item_symb = "";


	public static int c_items_pet_hit_dist_inc[] = new int[]{10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 110, 120, 130, 140, 150, 160, 170, 180, 190, 200};
	/**
	 * chips
	 */
	public static int c_items_pet_hit_dist_chip_item_id = 738;
	public static boolean c_items_pet_hit_dist_chip_item_on_market = false;
	public static String c_items_pet_hit_dist_chip_item_symb = "";

	public static int c_items_pet_health_inc[] = new int[]{10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 110, 120, 130, 140, 150, 160, 170, 180, 190, 200};
	/**
	 * chips
	 */
	public static int c_items_pet_health_chip_item_id = 738;
	public static boolean c_items_pet_health_chip_item_on_market = false;
	public static String c_items_pet_health_chip_item_symb = "";


	/**
	 * its read from server !!
	 */
	public static String[] c_chat_channels_names_new = new String[]{"Общий", "Клан", "Приват", "Отряд"};
	/**
	 * Defaults only; replaced by a short-counted list of strings from the server.
	 */
	public static String[] c_chat_sex_symb = new String[]{"\u0270", "\u0271"};
	/**
	 * Defaults only; replaced the same way as the two arrays above.
	 */
	public static String[] c_chat_class_symb = new String[]{"Л", "В", "Р", "М", "Ш", "О"};


	/**
	 * Reads the settings message from nReq.dis in a fixed sequence of readInt, readUTF, readLong,
	 * readShort, readByte and readBoolean calls. Each variable-length list is read as a count
	 * followed by that many elements. Any change must be mirrored on the writing side in the same
	 * position and width.
	 */
	public static void LoadConstants(NetRequest nReq) {
		try {


			// The int array read here is not kept; the call only advances the stream past it.
			Com.loadInt1(nReq);

			// A single count sizes all three help arrays: texts, menu entries and hints are read
			// as three back-to-back groups with no count of their own. For example, a count of 2
			// is followed by 6 UTF strings. A negative count throws and ends up in the catch
			// below.
			MenuSupport.instance.helpTexts = new String[nReq.dis.readInt()];
			for (int i = 0; i < MenuSupport.instance.helpTexts.length; i++) {
				MenuSupport.instance.helpTexts[i] = nReq.dis.readUTF();
			}

			// Sized from helpTexts.length rather than from a new count, so the server must send
			// exactly as many menu entries as texts.
			MenuSupport.instance.helpMenuList = new String[MenuSupport.instance.helpTexts.length];
			for (int i = 0; i < MenuSupport.instance.helpTexts.length; i++) {
				MenuSupport.instance.helpMenuList[i] = nReq.dis.readUTF();
			}
			// Also sized from helpTexts.length, so the server must send the same number of hints.
			MenuSupport.instance.helpHintsList = new String[MenuSupport.instance.helpTexts.length];
			for (int i = 0; i < MenuSupport.instance.helpTexts.length; i++) {
				MenuSupport.instance.helpHintsList[i] = nReq.dis.readUTF();
			}

			// Enemy and Strategist values are static fields of those classes and are written
			// directly here.
			Enemy.c_AwaySensRadCoof = nReq.dis.readInt();
			Enemy.c_StartBattleDist = nReq.dis.readInt();
			Enemy.c_StartInteresDist = nReq.dis.readInt();
			Enemy.c_MovPatterns = Com.loadInt3(nReq);

			Strategist.cd_wi = nReq.dis.readInt();
			Strategist.cd_hi = nReq.dis.readInt();

			// The service prices come before the two exchange arrays, which are followed by the
			// SMS cost string.
			c_serv_SMS_add = nReq.dis.readInt();
			c_serv_skills = nReq.dis.readInt();
			c_serv_gold_add = nReq.dis.readInt();
			// Each exchange array is read as its own counted list via Com.loadInt1.
			c_service_crys_to_gold_exchange_give_gold = Com.loadInt1(nReq);

			c_service_crys_to_gold_exchange_spend_crys = Com.loadInt1(nReq);

			c_serv_SMS_cost = nReq.dis.readUTF();

			c_enemy_levels_dif_weak = nReq.dis.readInt();
			c_enemy_levels_dif_strong = nReq.dis.readInt();

			c_serv_jug_cost = nReq.dis.readInt();
			c_strateg_max_choose = nReq.dis.readInt();

			c_aspect_dif_val = nReq.dis.readInt();

			// skipped value
			nReq.dis.readInt();

			c_max_bag_size = nReq.dis.readInt();
			c_battle_add_for_oppose_elements = nReq.dis.readInt();

			c_trade_offer_timeout_client = nReq.dis.readInt();
			c_trade_offer_tax = nReq.dis.readInt();

			c_serv_class_cost = nReq.dis.readInt();

			c_clan_create_lvl = nReq.dis.readInt();
			c_clan_join_lvl = nReq.dis.readInt();
			c_clan_create_cost = nReq.dis.readInt();
			c_clan_join_cost = nReq.dis.readInt();
			c_trade_offer_tax_clan = nReq.dis.readInt();
			c_clan_teleport_cost = nReq.dis.readInt();
			c_clan_give_cost = nReq.dis.readInt();
			c_clan_give_add = nReq.dis.readInt();
			c_clan_one_member_cost = nReq.dis.readInt();
			c_clan_min_days_gold_left_in_treasury = nReq.dis.readInt();

			c_name_min_len = nReq.dis.readInt();
			c_name_max_len = nReq.dis.readInt();
			c_pass_min_len = nReq.dis.readInt();
			c_pass_max_len = nReq.dis.readInt();


			c_trade_to_gos_cost_procent = nReq.dis.readInt();

			c_timerBattle = nReq.dis.readInt();

			// Reads the count first, then that many ints into a new array.
			c_items_get_on_count = new int[nReq.dis.readInt()];
			for (int i = 0; i < c_items_get_on_count.length; i++) {
				c_items_get_on_count[i] = nReq.dis.readInt();
			}

			// Java evaluates arguments left to right, so the int array is read from the stream
			// before the string array; swapping the arguments would change which data goes where.
			ItemsBaseMenuList.setItemsTypesBySlot(Com.loadInt1(nReq), Com.loadString1(nReq));

			c_serv_rename_cost = nReq.dis.readInt();
			c_serv_changepass_cost = nReq.dis.readInt();

			c_player_block_timeout = nReq.dis.readInt();

			c_master_avail_max_lvl = nReq.dis.readInt();

			c_photo_max_size = nReq.dis.readInt();


			c_photo_max_number_for_player = nReq.dis.readInt();

			c_battle_action_random_min = nReq.dis.readInt();
			c_battle_action_random_max = nReq.dis.readInt();
			// Recomputed here because both bounds may have changed; for example, min 400 and max
			// 1200 give 800. It is not checked for being negative.
			c_battle_action_random_add = c_battle_action_random_max - c_battle_action_random_min;

			// Another count-prefixed int list; the casts to int have no effect.
			c_vip_cost = new int[nReq.dis.readInt()];
			for (int i = 0; i < c_vip_cost.length; i++) {
				c_vip_cost[i] = (int) nReq.dis.readInt();
			}

			c_protection_cost = (int) nReq.dis.readInt();
			c_inventory_cost = (int) nReq.dis.readInt();

			// The VIP time is read before the protection time, the reverse of the field
			// declaration order; both are 8-byte longs.
			c_vip_time_for_one_pay = (long) nReq.dis.readLong();
			c_protection_time_for_one_pay = (long) nReq.dis.readLong();

			// Reads a count of colour groups. Each group is a UTF key followed by three ints,
			// which fill the array in stream order because array initialisers evaluate left to
			// right.
			int pr = nReq.dis.readInt();
			for (int i = 0; i < pr; i++) {
				String key = nReq.dis.readUTF();
				int[] value = new int[]{nReq.dis.readInt(), nReq.dis.readInt(), nReq.dis.readInt()};
				MystFont.COLOR_GROUPS.put(key, value);
			}

			// skipped value
			nReq.dis.readInt();

			// Comes after the unused int skipped on the line above.
			c_gender_choo_cost = (int) nReq.dis.readInt();

			// skipped list of strings
			pr = nReq.dis.readInt();
			// Reuses pr as the count of a string list that is read and discarded, so the stream
			// stays aligned.
			for (int i = 0; i < pr; i++) {
				nReq.dis.readUTF();
			}

			c_party_fight_tiles = nReq.dis.readInt();

			// The success chances, chip costs and money costs are each whole replacement arrays
			// whose lengths the server decides.
			c_items_pet_chance_success = Com.loadInt1(nReq);
			c_items_pet_cost_chip = Com.loadInt1(nReq);
			c_items_pet_cost_money = Com.loadInt1(nReq);

			// Each pet skill is read as a triple: the increment array, the chip item id and the
			// symbol string. The seven skills come in the order speed, pull, friends, answer,
			// poison, hit distance, health.
			c_items_pet_speed_inc = Com.loadInt1(nReq);
			c_items_pet_speed_chip_item_id = nReq.dis.readInt();
			c_items_pet_speed_chip_item_symb = nReq.dis.readUTF();

			c_items_pet_pull_inc = Com.loadInt1(nReq);
			c_items_pet_pull_chip_item_id = nReq.dis.readInt();
			c_items_pet_pull_chip_item_symb = nReq.dis.readUTF();

			c_items_pet_friends_inc = Com.loadInt1(nReq);
			c_items_pet_friends_chip_item_id = nReq.dis.readInt();
			c_items_pet_friends_chip_item_symb = nReq.dis.readUTF();

			c_items_pet_answer_inc = Com.loadInt1(nReq);
			c_items_pet_answer_chip_item_id = nReq.dis.readInt();
			c_items_pet_answer_chip_item_symb = nReq.dis.readUTF();

			c_items_pet_poison_inc = Com.loadInt1(nReq);
			c_items_pet_poison_chip_item_id = nReq.dis.readInt();
			c_items_pet_poison_chip_item_symb = nReq.dis.readUTF();

			c_items_pet_hit_dist_inc = Com.loadInt1(nReq);
			c_items_pet_hit_dist_chip_item_id = nReq.dis.readInt();
			c_items_pet_hit_dist_chip_item_symb = nReq.dis.readUTF();

			c_items_pet_health_inc = Com.loadInt1(nReq);
			c_items_pet_health_chip_item_id = nReq.dis.readInt();
			c_items_pet_health_chip_item_symb = nReq.dis.readUTF();

			// The order here is chip cost, money cost, chance, power increase, which differs from
			// the order of the field declarations.
			c_items_upgrade_cost_chip = Com.loadInt1(nReq);
			c_items_upgrade_cost_money = Com.loadInt1(nReq);
			c_items_upgrade_chance = Com.loadInt1(nReq);
			c_items_upgrade_power_inc = Com.loadInt1(nReq);


			// Each VIP coefficient array is preceded by its own int count and filled with UTF
			// strings.
			c_vip_exp_coof = new String[nReq.dis.readInt()];
			for (int i = 0; i < c_vip_exp_coof.length; i++) {
				c_vip_exp_coof[i] = nReq.dis.readUTF();
			}
			c_vip_money_coof = new String[nReq.dis.readInt()];
			for (int i = 0; i < c_vip_money_coof.length; i++) {
				c_vip_money_coof[i] = nReq.dis.readUTF();
			}
			c_vip_drop_coof = new String[nReq.dis.readInt()];
			for (int i = 0; i < c_vip_drop_coof.length; i++) {
				c_vip_drop_coof[i] = nReq.dis.readUTF();
			}


			// These go to BattleSettings' own random bounds, separate from this class's bounds
			// read earlier; no derived range is computed for them here.
			BattleSettings.c_battle_action_random_min = nReq.dis.readInt();
			BattleSettings.c_battle_action_random_max = nReq.dis.readInt();
			BattleSettings.c_battle_add_power_legioner_vs_higher = nReq.dis.readInt();

			// skipped value
			nReq.dis.readInt();
			// Comes after the unused int skipped on the line above.
			BattleSettings.c_fix_ai_refresh_time = nReq.dis.readInt();
			BattleSettings.c_battle_InertSpeed3PMsPerGp = nReq.dis.readInt();
			// A new two-element array is built on every load, and both ints are read in index
			// order.
			BattleSettings.c_btl_fieldSize = new int[2];
			BattleSettings.c_btl_fieldSize[0] = nReq.dis.readInt();
			BattleSettings.c_btl_fieldSize[1] = nReq.dis.readInt();
			// Built the same way: two ints read in index order into a new array.
			BattleSettings.c_battle_field_margins = new int[2];
			BattleSettings.c_battle_field_margins[0] = nReq.dis.readInt();
			BattleSettings.c_battle_field_margins[1] = nReq.dis.readInt();


			BattleSettings.c_ClosetsDist = nReq.dis.readInt();

			BattleSettings.c_DyingTime = nReq.dis.readInt();
			BattleSettings.c_AcidTime = nReq.dis.readInt();
			BattleSettings.c_RegenTime = nReq.dis.readInt();

			BattleSettings.c_battle_min_time_between_hits = nReq.dis.readInt();

			// Read in the order H, W, HW, HH.
			BattleSettings.CD_H = nReq.dis.readInt();
			BattleSettings.CD_W = nReq.dis.readInt();
			BattleSettings.CD_HW = nReq.dis.readInt();
			BattleSettings.CD_HH = nReq.dis.readInt();

			BattleSettings.c_battle_time_between_actions_temporal = nReq.dis.readInt();//ms between actions

			// Comes after the battle timing values, far from the other timers read earlier.
			c_timerAgree = nReq.dis.readInt();//sec before refuse battle


			// A percentage per day.
			c_clan_treasure_max_percents_per_day = nReq.dis.readInt();

			// Read in the order min, max, place cost, unlike the declaration order.
			c_market_min_cost_percent = (int) nReq.dis.readInt();
			c_market_max_cost_percent = (int) nReq.dis.readInt();
			c_market_place_cost_percent = (int) nReq.dis.readInt();

			c_battle_reject_item_name = nReq.dis.readUTF();

			// A long, 8 bytes, unlike the surrounding ints.
			c_battle_max_ping_for_pause = nReq.dis.readLong();

			c_enemy_power_switch_color = nReq.dis.readInt();

			c_clan_max_description_len = nReq.dis.readInt();

			// Read in the order speed, pull, answer, friends, which differs from the skill order
			// used for the data triples above.
			c_items_pet_speed_chip_item_on_market = nReq.dis.readBoolean();
			c_items_pet_pull_chip_item_on_market = nReq.dis.readBoolean();
			c_items_pet_answer_chip_item_on_market = nReq.dis.readBoolean();
			c_items_pet_friends_chip_item_on_market = nReq.dis.readBoolean();
			c_items_pet_poison_chip_item_on_market = nReq.dis.readBoolean();
			c_items_pet_hit_dist_chip_item_on_market = nReq.dis.readBoolean();
			c_items_pet_health_chip_item_on_market = nReq.dis.readBoolean();

			// Read with readUTF.
			c_share_vk_image_url = nReq.dis.readUTF();
			c_quests_max_count = nReq.dis.readInt();
			// The trading expiry is a long between two ints.
			c_trading_expires_time = nReq.dis.readLong();
			c_trading_items_max_count = nReq.dis.readInt();
			c_trading_after_change_time_protection = nReq.dis.readInt();


			// The three chat lists use a 2-byte short count, unlike the int counts elsewhere;
			// reading an int here would misalign everything after it.
			c_chat_channels_names_new = new String[nReq.dis.readShort()];
			for (int i = 0; i < c_chat_channels_names_new.length; i++) {
				c_chat_channels_names_new[i] = nReq.dis.readUTF();
			}

			// Also uses a short count.
			c_chat_sex_symb = new String[nReq.dis.readShort()];
			for (int i = 0; i < c_chat_sex_symb.length; i++) {
				c_chat_sex_symb[i] = nReq.dis.readUTF();
			}

			// Also uses a short count.
			c_chat_class_symb = new String[nReq.dis.readShort()];
			for (int i = 0; i < c_chat_class_symb.length; i++) {
				c_chat_class_symb[i] = nReq.dis.readUTF();
			}

			// Four battle timing values come before the fast-fight pixel radii and the join
			// radius.
			BattleSettings.c_step_back_allow_time = nReq.dis.readInt();
			BattleSettings.c_unit_atack_start_cooldown_part_1000 = nReq.dis.readInt();
			BattleSettings.c_unit_death_time_before_remove = nReq.dis.readInt();
			BattleSettings.c_unit_jump_height = nReq.dis.readInt();
			c_fast_fight_party_join_for_client_pixels_x = nReq.dis.readInt();
			c_fast_fight_party_join_for_client_pixels_y = nReq.dis.readInt();
			radiusToJoinEnemiesInToBattle = nReq.dis.readInt();


			// One boolean, then three ints for the aggro thresholds.
			BattleSettings.agroPriorityToNPCs= nReq.dis.readBoolean();
			BattleSettings.agroPriorityToNPCsIfHittenWithTargetByPlayerThenRetargetIfTargetIsNotInRangeFractionByAtackDistanceAndTargetIsPlayer = nReq.dis.readInt();
			BattleSettings.agroPriorityToNPCsIfHittenWithTargetByNPCThenRetargetIfTargetIsNotInRangeFractionByAtackDistanceAndTargetIsNPC = nReq.dis.readInt();
			BattleSettings.agroPriorityToNPCsIfNoTargetThenSelectOnlyNPCsInRangeFractionByAtackDistance = nReq.dis.readInt();


			// Four ints for the movement and hit limits.
			BattleSettings.battleParamsMaxWalkSpeedGpPer1000Sec = nReq.dis.readInt();
			BattleSettings.battleParamsMaxRunSpeedGpPer1000Sec = nReq.dis.readInt();
			BattleSettings.battleParamsMaxHitsPer1000Sec = nReq.dis.readInt();
			BattleSettings.battleParamsMinHitDistanceGp= nReq.dis.readInt();
			
			
			// The three ints are read left to right: the first becomes the GPValueI, and the next
			// two become the GPSizeI arguments in order.
			Tile.setTileParams(new GPValueI(nReq.dis.readInt()), new GPSizeI(nReq.dis.readInt(), nReq.dis.readInt()));


			// The map buffer is set up from a single int.
			Com.mapBuffer.setup(nReq.dis.readInt());
			
			

			drawLevelAndPowerAboveMobs = nReq.dis.readBoolean();
			// Read as one byte, not an int.
			BattleSettings.battleStyle = nReq.dis.readByte();
			BattleSettings.minimalLimitationOfTimeoutValueForTimedActionsMs = nReq.dis.readInt();
			BattleSettings.abilityAutoAtackSlotInd = nReq.dis.readInt();
			BattleSettings.abilityRageSlotInd = nReq.dis.readInt();
			BattleSettings.oneTickTime = nReq.dis.readInt();
			// Twelve upgrade flags are read in this exact order, followed by the two monster flags
			// and the monster power array.
			upgradeHealth = nReq.dis.readBoolean();
			upgradeHitPower = nReq.dis.readBoolean();
			upgradeDefenseValue = nReq.dis.readBoolean();
			upgradeAtackValue = nReq.dis.readBoolean();
			upgradeMovement = nReq.dis.readBoolean();
			upgradeCost = nReq.dis.readBoolean();
			upgradeAbilityDamage = nReq.dis.readBoolean();
			upgradeAbilityHeal = nReq.dis.readBoolean();
			upgradeAbilityRegen = nReq.dis.readBoolean();
			upgradeAbilityAcid = nReq.dis.readBoolean();
			upgradeAbilityRatioDamageAutoatack = nReq.dis.readBoolean();
			upgradeAbilityRatioDamage = nReq.dis.readBoolean();
			monstersUpgradeHealth = nReq.dis.readBoolean();
			monstersUpgradeDamage = nReq.dis.readBoolean();
			monstersUpgradePowerInc = Com.loadInt1(nReq);


			// The restricted zone decor ids are read as a count-prefixed int array.
			BattleSettings.restrictMoveZoneBorderDecors = Com.loadInt1(nReq);


			// Each call is given the raw stream, so SoundManager.readSoundById decides how many
			// bytes each sound takes. The eight defaults are read in the fixed order shown.
			SoundManager.instance.soundMapMusicPeaceDefault = SoundManager.instance.readSoundById(nReq.dis);
			SoundManager.instance.soundMapMusicBattleDefault = SoundManager.instance.readSoundById(nReq.dis);
			SoundManager.instance.soundMapWalkDefault = SoundManager.instance.readSoundById(nReq.dis);
			SoundManager.instance.soundMapWalkHorseDefault = SoundManager.instance.readSoundById(nReq.dis);
			SoundManager.instance.soundBattleFinishFail = SoundManager.instance.readSoundById(nReq.dis);
			SoundManager.instance.soundBattleFinishWin = SoundManager.instance.readSoundById(nReq.dis);
			SoundManager.instance.soundBattleBegin = SoundManager.instance.readSoundById(nReq.dis);
			SoundManager.instance.soundPurchaseDefault = SoundManager.instance.readSoundById(nReq.dis);

			// Two ints for the bouncing settings.
			BattleSettings.bouncingSenseMaxPartValue = nReq.dis.readInt();
			BattleSettings.bouncingOneStepPower = nReq.dis.readInt();

			// The offsets are read as a count-prefixed int array.
			BattleSettings.moveToEnemyTargetPointOffsetsFromCenterByAtackDistancePart3P = Com.loadInt1(nReq);

			// Read as shorts and widened to int.
			questsGuiVersion = nReq.dis.readShort();
			clanMembersCountLimit = nReq.dis.readShort();
			battleJoinWithYesNo = nReq.dis.readBoolean();

			// Comes after the boolean that controls joining battles.
			decriptionMinimalPushToShowPlayerInt = nReq.dis.readInt();
			
			// Replaces the empty default with a server array.
			c_item_types_sprites_gen_order = Com.loadInt1(nReq);
			

			// The last two values in the message.
			matchMakingNormalPeriodMs = nReq.dis.readInt();
			matchMakingFastPeriodMs = nReq.dis.readInt();


		} catch (Exception ex) {
			// Any failure, including a stream that ends early or a negative array size, ends up
			// here. Fields assigned before the failure keep their new values and the rest keep
			// their old ones, so the settings can be left partly loaded. The exception and a
			// message are handed to Com.SendMistace.
			Com.SendMistace("Can't load constants", false, true, ex);
		}
	}
}
