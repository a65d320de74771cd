package game.menu.ListTypes.classic;

import game.menu.ListTypes.ClanMembersBaseMenuList;

/**
 * Adds nothing to ClanMembersBaseMenuList.
 */
public class ClanMembersMenuList extends ClanMembersBaseMenuList
{	
	public ClanMembersMenuList(int MenuId, int FromMenuId, String[] Titls_Descriptions) {
		super(MenuId, FromMenuId, Titls_Descriptions);		
	}	
}
