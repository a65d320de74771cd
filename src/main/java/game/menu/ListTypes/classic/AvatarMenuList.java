/*
 * Classic avatar list, passing its constructor arguments straight to AvatarBaseMenuList.
 */
package game.menu.ListTypes.classic;

import game.menu.ListTypes.AvatarBaseMenuList;

public class AvatarMenuList extends AvatarBaseMenuList
{
	public AvatarMenuList(int MenuId, int FromMenuId, String[] Titls_Descriptions) {
		super(MenuId, FromMenuId, Titls_Descriptions);		
	}

}
