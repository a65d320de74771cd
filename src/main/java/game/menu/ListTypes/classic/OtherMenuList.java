/*
 * Adds no behaviour of its own. Both constructors only forward to the matching base constructors.
 */
package game.menu.ListTypes.classic;

import game.menu.ListTypes.OtherBaseMenuList;

public class OtherMenuList extends OtherBaseMenuList {
    public OtherMenuList() {
        super();
    }

    public OtherMenuList(int id, int backMenu, String list) {
        super(id, backMenu, list);
    }
}
