/*
 * Adjusts the battle list menu so that its hint always comes from item 0, and item 0 is marked as
 * skipped after the inherited items are built.
 */
package game.menu.ListTypes.modern;

import game.menu.ListTypes.BattleListBaseMenuList;

import java.util.Vector;

public class BattleListMenuList extends BattleListBaseMenuList
{
    public BattleListMenuList(int _idx, int _back, String[] _items)
    {
        super( _idx, _back, _items);
    }

    protected void onGenerateHintEvent(int _idx, int _item)
    {
        // the hint always follows the first item
        super.onGenerateHintEvent( _idx, 0);
    }

    protected Vector onGenerateItemsAndSkipsEvent(int _idx)
    {
        // Skips are cleared first so that marks from an earlier build do not carry over into this
        // one.
        clearSkips();
        Vector res = super.onGenerateItemsAndSkipsEvent( _idx);
        addSkip( 0);

        return res;
    }

}
