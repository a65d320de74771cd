/*
 * Customizes menu 63, which shows another player taken from
 * MenuSupport.instance.otherPlayerMenuPlayer. It clears the skips, lets the base class build the
 * items, and then hides fixed positions plus the clan entry when that player has no clan. The hint
 * shows that player's aboutMe text and strategGraphic. Other menu ids pass to
 * NeighborsBaseMenuList unchanged.
 */
package game.menu.ListTypes.modern;

import game.menu.ListTypes.NeighborsBaseMenuList;
import game.menu.MenuSupport;

import java.util.Vector;

public class NeighborsMenuList extends NeighborsBaseMenuList {
    public NeighborsMenuList(int _menuval,int _LeftBackEnterButtonOptions,String _listString){
        super(_menuval,_LeftBackEnterButtonOptions,_listString);
    }
    @Override
    protected Vector onGenerateItemsAndSkipsEvent(int _curMenuId) {
        Vector ret;
        switch(_curMenuId){
            case 63:
                // Skips are cleared first so a hidden position from an earlier build, such as item
                // 2, doesn't carry over to the next player shown.
                this.clearSkips();
                ret=super.onGenerateItemsAndSkipsEvent(_curMenuId);
                this.addSkip(0);
                this.addSkip(4);
                this.addSkip(5);
                this.addSkip(6);
                this.addSkip(7);
                // Item 2 is hidden only when the player has no clan name, so items 1 and 3 always
                // remain and item 2 appears for clan members.
                if(MenuSupport.instance.otherPlayerMenuPlayer.inClanName==null){
                    this.addSkip(2);
                }
            break;
            default:
                ret=super.onGenerateItemsAndSkipsEvent(_curMenuId);
        }
        return ret;
    }
    @Override
    protected void onGenerateHintEvent(int _curMenuId, int selId) {
        switch(_curMenuId){
            case 63:
                this.showTopHintText(MenuSupport.instance.otherPlayerMenuPlayer.aboutMe);
                this.showStrateg(MenuSupport.instance.otherPlayerMenuPlayer.strategGraphic);
            break;
            default:
                super.onGenerateHintEvent(_curMenuId,selId);
        }
    }
}
