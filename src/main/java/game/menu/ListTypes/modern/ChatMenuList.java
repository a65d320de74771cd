/*
 * For chat list index 58, loads the hints from the "Chat" string and skips items 0, 3, 4 and 5
 * after the inherited build; other indices behave as inherited.
 */
package game.menu.ListTypes.modern;

import core.Mystery;

import game.menu.ListTypes.ChatBaseMenuList;

import java.util.Vector;

public class ChatMenuList extends ChatBaseMenuList
{
public ChatMenuList(int _idx, int _back, String list)
{
	super(_idx, _back, list);
	switch (_idx)
	{
		case 58:
			hints = Mystery.vectorFromString("Chat");
			break;
	}
}

protected Vector onGenerateItemsAndSkipsEvent(int _idx)
{
	switch (_idx)
	{
		case 58:
			clearSkips();
			Vector res = super.onGenerateItemsAndSkipsEvent(_idx);
			addSkip(0);
			addSkip(3);
			addSkip(4);
			addSkip(5);
			return res;
	}
	return super.onGenerateItemsAndSkipsEvent(_idx);
}
}
