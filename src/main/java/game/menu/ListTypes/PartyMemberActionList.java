/*
 * Offers three actions on the party member chosen in the party list, whose id sits in
 * MenuSupport.instance.otherPlayerIdCurrent: expel, hand over leadership and leave the squad. A
 * click only opens a yes/no dialog; the answer arrives in onYesNoEnterEvent, which sends the
 * matching server request and then moves to another menu.
 */
package game.menu.ListTypes;

import game.commons.Com;
import game.commons.GameCommons;
import game.hero.Strategist;
import game.menu.MenuList;
import game.menu.MenuSupport;
import game.network.NetRequest;

import java.util.Vector;

public class PartyMemberActionList extends MenuList {
    public PartyMemberActionList (int id, int backMenu,
                                         String menuTextList)
    {
        super(id, backMenu, menuTextList);
    }



    protected void onGenerateHintEvent(int menuId, int itemIndex)
    {
        switch (itemIndex)
        {
            case 0:
                this.showTopHintText("Expel Player");
                break;

            case 1:
                this.showTopHintText("Change Squad Leader");
                break;

            case 2:
                this.showTopHintText("Leave the Squad");
                break;
        }
    }


    protected Vector onGenerateItemsAndSkipsEvent(int menuId)
    {
        // Skips are rebuilt on every generation. The expel and leader items stay only when
        // partyState is 1 and the selected member is not the player himself; otherwise only the
        // leave item remains selectable.
        this.clearSkips();
      if (Strategist.instance.partyState != 1 ||
              MenuSupport.instance.otherPlayerIdCurrent == Strategist.instance.id)
      {
          this.addSkip(0);
          this.addSkip(1);
      }
       return super.onGenerateItemsAndSkipsEvent(menuId);
    }


    protected void onYesNoEnterEvent(int backIndex, boolean res)
        throws Exception
    {
        int mid = MenuSupport.instance.otherPlayerIdCurrent;
        switch (backIndex)
        {

            // Expel and leave share one request; leave just sends the player's own id instead of
            // the selected member's.
            case 0x92:
            case 0x94:
                if (backIndex == 0x94)
                {
                    mid = Strategist.instance.id;
                }

                if (res)
                {
                    Com.PrBarTh.Set(true);
                    NetRequest request = new NetRequest();
                    try
                    {
                        request.writeHeader(7920000);
                        request.dos.writeInt(mid);

                        Com.sendRequest(request);

                        int pack = request.dis.readInt();
                        // When the removed id is the player's own, local party state becomes 2 and
                        // partyId becomes -1, so the client no longer holds a party id.
                        if (pack == 7920001)
                        {
                            if (mid == Strategist.instance.id)
                            {
                                Strategist.instance.partyState = 2;
                                Strategist.instance.partyId = -1;
                            }

                        } else if (pack == 7920002)
                            GameCommons.instance.showFloatText("\u041f\u0440\u043e\u0432\u0430\u043b!", 3000);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    Com.PrBarTh.Stop();
                   // After a confirmed request the menu goes to 0x24 whatever the reply or
                   // exception; a declined dialog returns to 0x57.
                   this.showListMenu(0x24);
                } else this.showListMenu(0x57);
                break;

            case 0x93:
                // Leadership is requested only for another member; choosing yourself or answering
                // no just returns to 0x57. Only reply 7930002 produces a message.
                if (res && mid != Strategist.instance.id)
                {
                    Com.PrBarTh.Set(true);
                    NetRequest request = new NetRequest();
                    try
                    {
                        request.writeHeader(7930000);
                        request.dos.writeInt(mid);

                        Com.sendRequest(request);

                        if (request.dis.readInt() == 7930002)
                            GameCommons.instance.showFloatText("\u041f\u0440\u043e\u0432\u0430\u043b!", 3000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    Com.PrBarTh.Stop();
                   this.showListMenu(0x57);
                } else this.showListMenu(0x57);
                break;
        }
    }


    protected void onListClickEvent(int menuId, int itemIndex) throws Exception
    {
        switch (itemIndex)
        {
            case 0:
                this.showYesNoMenu(0x92,
                        "Expel Player?");
                break;


            case 1:
                this.showYesNoMenu(0x93,
                        "Change Squad Leader?");
                break;


            case 2:
                this.showYesNoMenu(0x94,
                        "Leave the Squad?");
                break;
        }
    }
}
