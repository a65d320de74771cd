/*
 * Classic battle list, passing its constructor arguments straight to BattleListBaseMenuList.
 */
package game.menu.ListTypes.classic;

import game.menu.ListTypes.BattleListBaseMenuList;

public class BattleListMenuList extends BattleListBaseMenuList
{
	public BattleListMenuList(int MenuId, int FromMenuId, String[] Titls_Descriptions) {
		super(MenuId, FromMenuId, Titls_Descriptions);		
	}

}
