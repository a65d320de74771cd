/*
 * Subclasses the avatar list menu so that list index 2 uses text list style 1, and every other
 * index keeps its inherited style.
 */
package game.menu.ListTypes.modern;

import game.menu.ListTypes.AvatarBaseMenuList;

public class AvatarMenuList extends AvatarBaseMenuList
{
public AvatarMenuList(int _idx, int _back, String[] _items)
{
	super(_idx, _back, _items);
}

protected int onGetTextListStyle(int _idx)
{
	switch (_idx)
	{
	case 2:
		return 1;
	default:
		return super.onGetTextListStyle( _idx);
	}
}

}
