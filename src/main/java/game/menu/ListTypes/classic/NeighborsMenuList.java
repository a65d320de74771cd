/*
 * Changes only how the neighbours list with id 63 is built, by hiding entry 2. All other ids and
 * behaviour come from the base class.
 */
package game.menu.ListTypes.classic;

import game.menu.ListTypes.NeighborsBaseMenuList;

import java.util.Vector;

public class NeighborsMenuList extends NeighborsBaseMenuList {
    public NeighborsMenuList(int id, int backMenu, String list) {
        super(id, backMenu, list);
    }

    @Override
    protected Vector onGenerateItemsAndSkipsEvent(int menuId) {
        switch (menuId) {
            case 63:
                clearSkips();
                Vector towns = super.onGenerateItemsAndSkipsEvent(menuId);
                // Unlike MainMenuList, the skip is added after the base has built the entries,
                // once clearSkips has run.
                addSkip(2);
                return towns;
            default:
                return super.onGenerateItemsAndSkipsEvent(menuId);
        }
    }
}
