/*
 * Lists the player's party members fetched from the server and opens action menu 0x58 for the
 * picked one. Rows map one-to-one onto MenuSupport.instance.otherPlayers, with no header row, so
 * the hint and click handlers use itemIndex directly.
 */
package game.menu.ListTypes;

import game.commons.Com;
import game.commons.GameCommons;
import game.menu.MenuList;
import game.menu.MenuPlayerDescription;
import game.menu.MenuSupport;
import game.network.NetRequest;

import java.util.Vector;

public class PartyMembersMenuList extends MenuList {
    public PartyMembersMenuList (int id, int backMenu, String[] list)
    {
        super(id, backMenu, list);
    }


    protected void onGenerateHintEvent (int menuId, int itemIndex)
    {
        this.showTopHintText(MenuSupport.instance.
                otherPlayers[itemIndex].aboutMe);
        this.showStrateg(MenuSupport.instance.
                otherPlayers[itemIndex].strategGraphic);

    }


    protected Vector onGenerateItemsAndSkipsEvent (int menuId)
    {
      Vector v = super.onGenerateItemsAndSkipsEvent(menuId);
         Com.PrBarTh.Set(true);
         NetRequest request = new NetRequest();

           try
         {
             request.writeHeader(7940000);

             Com.sendRequest(request);
             // Reply 7940001 carries a count, then that many descriptions. Any other reply adds no
             // rows and leaves otherPlayers as it was.
             if (request.dis.readInt() == 7940001)
             {
                 MenuSupport.instance.otherPlayers =
                         new MenuPlayerDescription[request.dis.readInt()];

                 for (int i = 0; i < MenuSupport.
                         instance.otherPlayers.length; i++)
                     MenuSupport.instance.otherPlayers[i] =
                             new MenuPlayerDescription(request.dis);

                 // Each row is the level in parentheses followed by the name; a level 12 member
                 // named Rook reads "(12)Rook".
                 for (int i = 0; i < MenuSupport.
                         instance.otherPlayers.length; i++)
                     v.addElement("(" + Integer.toString(MenuSupport.
                             instance.otherPlayers[i].level) +
                             ")" + MenuSupport.instance.otherPlayers[i].name);

             }
         } catch (Exception e)
         {
             e.printStackTrace();
         }

        Com.PrBarTh.Stop();

        return (v);
    }


    protected int onGenerateBackIdEvent (int menuId)
    {
        // Returns -2 when the menu was opened from the game menu; otherwise it uses the base back
        // target.
        if (GameCommons.instance.isFromGameMenu)
            return -2;

        return super.onGenerateBackIdEvent(menuId);
    }


    protected void onListClickEvent(int menuId, int itemIndex)
            throws Exception
    {

        // The chosen id is stored for PartyMemberActionList, which reads otherPlayerIdCurrent for
        // its skips and requests.
        MenuSupport.instance.otherPlayerIdCurrent =
                MenuSupport.instance.otherPlayers[itemIndex].id;
        this.showListMenu(0x58);
    }
}
