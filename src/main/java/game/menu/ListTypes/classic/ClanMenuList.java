/*
 * Classic clan menu (48) with fixed titles and hints, which always hides item 3 during item
 * generation.
 */
package game.menu.ListTypes.classic;

import core.Mystery;

import game.menu.ListTypes.ClanBaseMenuList;

import java.util.Vector;

public class ClanMenuList extends ClanBaseMenuList
{
	/**
	 * Builds menu 48, reached from 36, with eleven titles.
	 */
	public static ClanBaseMenuList createClanMenuForReg(){
		return new ClanMenuList(48, 36, "Create New|Change Description|Change Insignia|Change Conditions|Clan Members|Clan Requests|Казна|Пополнить казну|События|Leave Clan|Top Clans");
	}
	
	/**
	 * This constructor sets no hints of its own.
	 */
	public ClanMenuList(int MenuId, int FromMenuId, String[] Titls_Descriptions) {
		super(MenuId, FromMenuId, Titls_Descriptions);		
	}
	
	public ClanMenuList(int MenuId, int FromMenuId, String TitlsAndDescriptions) {
		super(MenuId, FromMenuId, TitlsAndDescriptions);
		
		switch(MenuId)
		{
		// The hint order follows the titles in createClanMenuForReg.
		case 48:	
			hints = Mystery.vectorFromString("Create your own clan to play with friends! Price |Change Description|Установи клану новую иконку.\n"+
					"Обязательно: png файл 8 на 8 пикселей!\nОна изменится завтра.|Установи условия приёма в клан|Для действий, выбери героя из списка|Кто просится в твой клан.|Казна|Переведи часть своего золота в общую казну клана|События|Уйти из клана навсегда|Посмотри список всех кланов Предела");			
			break;		
		}
	}
	
	@SuppressWarnings("unchecked")
	protected Vector onGenerateItemsAndSkipsEvent(int menuID3)
	{		
		Vector hlpItems;		
		switch(menuID3)
		{
		case 48:
			hlpItems = super.onGenerateItemsAndSkipsEvent(menuID3);
			// Skips the fourth title, "Change Conditions", on every generation of menu 48.
			addSkip(3);
			break;
		default:
			hlpItems = super.onGenerateItemsAndSkipsEvent(menuID3);
			break;			
		}
		return hlpItems;
	}
}
