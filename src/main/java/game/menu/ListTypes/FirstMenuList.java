/*
 * Start menu. On platforms with a native auth system, it skips its own list and goes straight to
 * avatar selection. Otherwise it shows four options with matching hints. The options set
 * MenuSupport.instance.newGameMode (1, 0 or 2) before moving on to list 2 or the name menu, or
 * they ask to quit.
 */
package game.menu.ListTypes;

import com.welvoto.framework.FrameWork;

import core.Mystery;

import game.menu.MenuGameCustom;
import game.menu.MenuList;
import game.menu.MenuSupport;

import java.util.Vector;

public class FirstMenuList extends MenuList
{

	public FirstMenuList(int anId, int aBackId, String aList)
	{
		super(anId, aBackId, aList);
		
		// Hints are split on '|' and matched to items by position, so their order must follow the
		// list rows.
		hints = Mystery.vectorFromString("Выбери и начни новую игру"
				+"|Продолжи игру с места последнего выхода"
				+"|Выбери для получения пароля на почту"
				+"|Выйти из игры");
		
	}
	
	@Override
	protected Vector onGenerateItemsAndSkipsEvent(int anId)
	{
		// LIST_IGNORE is returned in place of items when the menu jumps straight to avatar
		// selection.
		Vector itemsAndSkips = LIST_IGNORE;

		if (FrameWork.getInstance().hasNativeAuthSystem())
		{
			showSelectAvatar();
		}
		else
		{
			itemsAndSkips = super.onGenerateItemsAndSkipsEvent(anId);
		}

		return itemsAndSkips;
	}

	@Override
	protected void onListClickEvent(int quest_anId, int index) throws Exception
	{
		// Only the index selects the action; quest_anId is not used.
		switch (index)
		{
			case 0:
			{
				showSelectAvatar();
			}
			break;
								
			case 1:
			{
				MenuSupport.instance.newGameMode = 0;
				MenuGameCustom.instantiateOtherMenuList().startSelectNameMenu();
			}
			break;
				
			case 2:
			{
				MenuSupport.instance.newGameMode = 2;
				MenuGameCustom.instantiateOtherMenuList().startSelectNameMenu();
			}
			break;
			
			case 3:
			{
				MenuGameCustom.instantiateOtherMenuList().showYesNoMenu(169, "Quit game?");
			}
			break;
			
		}
	}

	private void showSelectAvatar()
	{
		// Mode 1 and the cleared service-menu flag are set before list 2 opens, so they are in
		// place when list 2 is shown.
		MenuSupport.instance.newGameMode = 1;
		MenuSupport.instance.isCreateStrategFromServiceMenu = false;
		showListMenu(2);
	}
}
