/*
 * Static factory that builds the menu list classes from the modern package but returns their base
 * types, so callers depend only on the base classes. Each instantiate method passes its arguments
 * unchanged to a constructor and returns a new object. The createRegMenuListFor methods call
 * static creators on the modern classes. buildStrategDescription and setupStyles forward to static
 * methods of MainBaseMenuList and MenuList.
 */
package game.menu;

import game.menu.ListTypes.AvatarBaseMenuList;
import game.menu.ListTypes.BattleListBaseMenuList;
import game.menu.ListTypes.ChatBaseMenuList;
import game.menu.ListTypes.ClanBaseMenuList;
import game.menu.ListTypes.ClanMemberActionsBaseMenuList;
import game.menu.ListTypes.ClanMembersBaseMenuList;
import game.menu.ListTypes.ItemsBaseMenuList;
import game.menu.ListTypes.MainBaseMenuList;
import game.menu.ListTypes.NeighborsBaseMenuList;
import game.menu.ListTypes.OtherBaseMenuList;
import game.menu.ListTypes.ServicesBaseMenuList;
import game.menu.ListTypes.modern.AvatarMenuList;
import game.menu.ListTypes.modern.BattleListMenuList;
import game.menu.ListTypes.modern.ChatMenuList;
import game.menu.ListTypes.modern.ClanMemberActionsMenuList;
import game.menu.ListTypes.modern.ClanMembersMenuList;
import game.menu.ListTypes.modern.ClanMenuList;
import game.menu.ListTypes.modern.ItemsMenuList;
import game.menu.ListTypes.modern.MainMenuList;
import game.menu.ListTypes.modern.NeighborsMenuList;
import game.menu.ListTypes.modern.OtherMenuList;
import game.menu.ListTypes.modern.ServicesMenuList;

public class MenuGameCustom {
	/**
	 * Arguments pass unchanged to the modern constructor.
	 */
	public static NeighborsBaseMenuList instantiateNeighborsMenuList(
			int id,
			int backId,
			String titleText) {
		
		return new NeighborsMenuList(id, backId, titleText);
	}
	
	public static ChatBaseMenuList instantiateChatMenuList(
		int id,
		int backId,
		String titleText) {
		return new ChatMenuList(id, backId, titleText);
	}

	/**
	 * A no-argument overload sits beside the id/backId/title one; the same pairing appears for
	 * items and main lists.
	 */
	public static OtherBaseMenuList instantiateOtherMenuList() {
		return new OtherMenuList();
	}
	
	public static OtherBaseMenuList instantiateOtherMenuList(
		int id,
		int backId,
		String titleText) {

		return new OtherMenuList(id, backId, titleText);
	}
	
	/**
	 * Calls the modern class's static creator instead of a constructor.
	 */
	public static ClanMemberActionsBaseMenuList createRegMenuListForClanMemberActionsMenu() {
		return ClanMemberActionsMenuList.creatMemberActionsMenuForReg();
	}
	
	public static ClanMemberActionsBaseMenuList instantiateClanMemberActionsMenuList(
		int id,
		int backId,
		String titleText) {

		return new ClanMemberActionsMenuList(id, backId, titleText);
	}	
	
	public static ClanBaseMenuList createRegMenuListForClanMenu() {
		return ClanMenuList.createClanMenuForReg();
	}
	
	/**
	 * Clan, clan-member, battle and avatar lists take a props string array where the others take a
	 * title string.
	 */
	public static ClanBaseMenuList instantiateClanMenuList(
			int id,
			int backId,
			String[] props) {
		
		return new ClanMenuList(id, backId, props);
	}
	
	public static ClanMembersBaseMenuList instantiateClanMembersMenuList(
		int id,
		int backId,
		String[] props) {

		return new ClanMembersMenuList(id, backId, props);
	}

	public static ItemsBaseMenuList instantiateItemsMenuList() {
		return new ItemsMenuList();
	}
	
	public static ItemsBaseMenuList instantiateItemsMenuList(
		int id,
		int backId,
		String titleText) {
		
		return new ItemsMenuList(id, backId, titleText);
	}
	
	public static BattleListBaseMenuList instantiateBattleListMenuList(
		int id,
		int backId,
		String[] props) {

		return new BattleListMenuList(id, backId, props);
	}
	
	/**
	 * One class, MainMenuList, supplies two registration menus, main and world, through separate
	 * static creators.
	 */
	public static MainBaseMenuList createRegMenuListForMainMenu() {
		return MainMenuList.createMainMenuForReg();
	}

	public static MainBaseMenuList createRegMenuListForWorldMenu() {
		return MainMenuList.createWorldMenuForReg();
	}
	
	public static MainBaseMenuList instantiateMainMenuList() {
		return new MainMenuList();
	}
	
	public static MainBaseMenuList instantiateMainMenuList(
		int id,
		int backId,
		String titleText) {

		return new MainMenuList(id, backId, titleText);
	}
	
	public static AvatarBaseMenuList instantiateAvatarMenuList(
		int id,
		int backId,
		String[] props) {

		return new AvatarMenuList(id, backId, props);
	}
	
	public static ServicesBaseMenuList createRegMenuListForServicesMenu() {
		return ServicesMenuList.createForRegAsServicesMenu();
	}
	
	public static ServicesBaseMenuList instantiateServicesMenuList(
		int id,
		int backId,
		String titleText) {

		return new ServicesMenuList(id, backId, titleText);
	}
	
	/**
	 * Calls the base class's modern builder directly, not a modern subclass.
	 */
	public static String buildStrategDescription() {
		return MainBaseMenuList.buildStrategDescriptionModern();
	}
	
	/**
	 * Passes 2 for each of the three default style arguments.
	 */
	public static void setupStyles() {
		MenuList.setupDeafultStyles (
			2, 
			2, 
			2
		);
	}
}
