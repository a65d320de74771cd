/*
 * Classic chat menu, which adds a fixed set of six hints for menu 58 on top of ChatBaseMenuList.
 */
package game.menu.ListTypes.classic;

import core.Mystery;

import game.menu.ListTypes.ChatBaseMenuList;

public class ChatMenuList extends ChatBaseMenuList{

	public ChatMenuList(int MenuId, int FromMenuId, String TitlsAndDescriptions) {
		super(MenuId, FromMenuId, TitlsAndDescriptions);

		// Other menu ids keep whatever hints the base constructor set.
		switch (MenuId) {
		case 58:			
			hints = Mystery.vectorFromString(
			"Чат локации. Запрещены: мат, грубость, оскорбления, реклама других проектов. Бан за: куплю, продажу, обмен, передачу героев; сделки за реальные деньги.|"+
			"Общайся со своим кланом|"+
			"Общайся со своим отрядом|"+
			"Приватные сообщения|"+
			"Просмотри список твоих друзей, добавь новых или удали старых|"+
			"Добавить игрока в игнорируемые или убрать из игнорируемых");
			break;		
		}
	}
}
