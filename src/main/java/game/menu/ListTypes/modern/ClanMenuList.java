/*
 * Configures the clan menu (index 48) and the top clans list (index 80). Index 48 hides items 6 to
 * 8 after the inherited build and routes item 0 to selectCreateNewClan(true). Its hint comes from
 * the base hint for item 1 when the player is in a clan, and from a fixed text otherwise. Index 80
 * gets a fixed title and skips item 0.
 */
package game.menu.ListTypes.modern;

import game.hero.Strategist;
import game.menu.ListTypes.ClanBaseMenuList;

import java.util.Vector;

public class ClanMenuList extends ClanBaseMenuList
{
    public static ClanBaseMenuList createClanMenuForReg()
    {
        // Builds the root clan menu with back index 0; the pipe-separated string yields eleven
        // items, indexed 0 to 10, and items 6 to 8 are the ones later skipped.
        return new ClanMenuList(48, 0, "Create New|Change Description|Change Insignia|Change Conditions|Clan Members|Clan Requests|Казна|Пополнить казну|События|Leave Clan|Top Clans");
    }

    public ClanMenuList(int _idx, int _back, String list)
    {
        super(_idx, _back, list);
    }
    public ClanMenuList(int _idx, int _back, String[] _items)
    {
        super(_idx, _back, _items);
    }
    protected void onGenerateHintEvent(int _idx, int _item)
    {
        switch (_idx)
        {
            case 48:
                // The hint depends on Strategist.instance.isInClan, and the item being hovered is
                // ignored for index 48.
                if(Strategist.instance.isInClan)
                    super.onGenerateHintEvent(_idx, 1);
                else
                    showTopHintText("\u028e\u028fCLAN");
                break;
            case 80:
                showTopHintText("Top Clans");
                break;
            default:
                super.onGenerateHintEvent(_idx, _item);
        }
    }

    protected Vector onGenerateItemsAndSkipsEvent(int _idx)
    {
        switch (_idx)
        {
            case 48:
                clearSkips();
                Vector res = super.onGenerateItemsAndSkipsEvent( _idx);
                addSkip(6);
                addSkip(7);
                addSkip(8);
                return res;
            case 80:
                clearSkips();
                // Here the skip is added before the inherited build, unlike index 48, where skips
                // follow the build.
                addSkip(0);
                res = super.onGenerateItemsAndSkipsEvent( _idx);
                return res;
            default:
                return super.onGenerateItemsAndSkipsEvent( _idx);
        }
    }

    protected void onListClickEvent(int _idx, int _item) throws Exception
    {
        switch (_idx)
        {
            case 48:
                switch (_item)
                {
                    case 0:
                        selectCreateNewClan(true);
                        // Returns right after handling, so item 0 never reaches the base click
                        // handler.
                        return;
                    default:
                        super.onListClickEvent(_idx, _item);
                        return;
                }
            default:
                super.onListClickEvent(_idx, _item);
        }
    }
}
