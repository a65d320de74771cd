/*
 * For list index 51, skips item 0 and sets the top hint from MenuSupport's isMembersForClanRequest
 * flag, showing either requests or members. For index 81, skips item 1. Other indices keep the
 * inherited behavior.
 */
package game.menu.ListTypes.modern;

import game.menu.ListTypes.ClanMembersBaseMenuList;
import game.menu.MenuSupport;

import java.util.Vector;

public class ClanMembersMenuList extends ClanMembersBaseMenuList
{
    public ClanMembersMenuList(int _idx, int _back, String[] _items)
    {
        super(_idx, _back, _items);
    }

    protected Vector onGenerateItemsAndSkipsEvent(int _idx)
    {
        switch (_idx)
        {
            case 51:
                // Skips are cleared before the inherited build so that earlier marks are gone; the
                // new skip is added after the build.
                clearSkips();
                Vector res = super.onGenerateItemsAndSkipsEvent( _idx );
                addSkip( 0 );
                return res;
            case 81:
                clearSkips();
                res = super.onGenerateItemsAndSkipsEvent( _idx );
                addSkip( 1 );
                return res;
            default:
                return super.onGenerateItemsAndSkipsEvent( _idx );
        }
    }

    protected void onGenerateHintEvent(int _idx, int _item)
    {
        switch (_idx)
        {
            case 51:
                if (MenuSupport.instance.isMembersForClanRequest)
                {
                    showTopHintText("Clan Requests");
                }
                else
                {
                    showTopHintText("Clan Members");
                }
                break;
            default:
                super.onGenerateHintEvent(_idx, _item);
        }
    }
}
