/*
 * Hero menu: sets hints for its four items and opens hero info, the skills list, quests or photos
 * by the clicked row index. When opened from the game menu, Back returns -2 instead of the base
 * back id.
 */
package game.menu.ListTypes;

import core.Mystery;

import game.commons.GameCommons;
import game.hero.Strategist;
import game.menu.MenuGameCustom;
import game.menu.MenuList;
import game.menu.MenuSupport;

public class StrategMenuList extends MenuList
{
	public StrategMenuList(int MenuID, int FromMenuID,String Tit)
	{
		super(MenuID, FromMenuID, Tit);		
		hints = Mystery.vectorFromString("Твои качества|Посмотри свои умения|Твои квесты|Фотографии");		
	}

	protected int onGenerateBackIdEvent(int menuId)
	{
		if(GameCommons.instance.isFromGameMenu)
			return -2;
		else
			return super.onGenerateBackIdEvent(menuId);				
	}	

	protected void onListClickEvent(int MenuIDBack, int selectedValueIndex)throws Exception
	{
		// Dispatch is by row index alone, so the order of the hints and titles must match these
		// cases.
		switch (selectedValueIndex){
		case 0:
			MenuGameCustom.instantiateMainMenuList().showHeroMenu();
			break;
		case 1:
			showListMenu(7);
			break;
		case 2:
			OtherBaseMenuList.showQuestsMenu(false);
			break;
		case 3:
			// Stores the hero's own id in MenuSupport before menu 67 opens.
			MenuSupport.instance.tempStartegId = Strategist.instance.id;
			showListMenu(67);
			break;
		}		
	}
}
