/*
 * Builds the menus that act on other heroes: a server-fetched list of nearby heroes (menu 0x46),
 * an action list for one chosen hero (0x3f) and a list of pending duels (250). The lists fill the
 * shared MenuSupport.instance.otherPlayers array, and hint and click handlers index into it, so a
 * list must be generated before its rows are hovered or clicked. Duel choices go through yes/no
 * dialogs, and the chosen duel is parked in static fields because onYesNoEnterEvent only receives
 * the dialog id and the answer. Each server call runs a NetRequest between Com.PrBarTh.Set(true)
 * and Stop().
 */
package game.menu.ListTypes;

import core.MystFont;
import core.Mystery;

import game.battlepck.calls.BattleCallsHero;
import game.chat.Chat;
import game.commons.Com;
import game.commons.GameCommons;
import game.hero.Strategist;
import game.menu.MenuGameCustom;
import game.menu.MenuList;
import game.menu.MenuManager;
import game.menu.MenuPlayerDescription;
import game.menu.MenuSupport;
import game.network.IndirectNetworkHandler;
import game.network.NetRequest;
import game.trading.PlayersTrade;

import java.util.Vector;

public class NeighborsBaseMenuList extends MenuList {
    /**
     * Duel picked in showOneDuelAction and read back by onYesNoEnterEvent and removeDuel; being
     * static, one pending choice is shared by every instance.
     */
    private static int duelsPlayerId;
    private static String duelsPlayerName;
    /**
     * True when the duel was picked from the duels list, which decides whether removal or a
     * declined removal returns to that list or closes the menu.
     */
    private static boolean duelsPlayerWithOther;


    protected NeighborsBaseMenuList (int id, int backMenu,
                                     String menuTextList)
    {
        super(id, backMenu, menuTextList);

        // Only menu 0x3f replaces its hints, with seven '|'-separated entries, as many as click
        // items 1 to 7 in onListClickEvent.
        switch (id)
        {
            case 0x3f:
                this.hints = Mystery.vectorFromString(
                        "\u041f\u043e\u0441\u043c\u043e\u0442\u0440\u0438 \u0432\u043e\u043e\u0440\u0443\u0436\u0435\u043d\u0438\u0435 \u0433\u0435\u0440\u043e\u044f|Clan Info|\u041f\u0440\u0438\u0433\u043b\u0430\u0441\u0438 \u0432 \u043e\u0442\u0440\u044f\u0434|\u041d\u0430\u043f\u0430\u0434\u0438 \u043d\u0430 \u044d\u0442\u043e\u0433\u043e \u0433\u0435\u0440\u043e\u044f|\u041f\u0440\u0438\u0432\u0430\u0442\u043d\u043e\u0435 \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435|\u041e\u0431\u043c\u0435\u043d\u044f\u0439\u0441\u044f \u0437\u043e\u043b\u043e\u0442\u043e\u043c \u0438 \u0432\u0435\u0449\u0430\u043c\u0438|\u041f\u043e\u0441\u043c\u043e\u0442\u0440\u0438 \u0435\u0433\u043e \u0444\u043e\u0442\u043e\u0433\u0440\u0430\u0444\u0438\u0438");
                break;
        }
    }


    /**
     * For menu 0x3f, item 0 shows the chosen hero's description and picture, and item 4 shows the
     * attack prompt followed by otherPlayerMenuAtackInfo. Every other item goes to the base
     * handler one index lower.
     */
    protected void onGenerateHintEvent (int menuId, int itemIndex)
    {
        switch (menuId)
        {
            case 0x3f:
                if (itemIndex == 0)
                {
                    this.showTopHintText(MenuSupport.instance
                            .otherPlayerMenuPlayer.aboutMe);
                    this.showStrateg(MenuSupport.instance.
                            otherPlayerMenuPlayer.strategGraphic);
                } else if (itemIndex == 4)
                {
                    this.showTopHintText("\u041d\u0430\u043f\u0430\u0434\u0438 \u043d\u0430 \u044d\u0442\u043e\u0433\u043e \u0433\u0435\u0440\u043e\u044f:\r" +
                            MenuSupport.instance.otherPlayerMenuAtackInfo);
                } else
                    super.onGenerateHintEvent(menuId, itemIndex - 1);
                break;
            case 0x46:
                // A picture left from a previously hovered hero is cleared first, so the header
                // row shows text only.
                this.hideStrateg();
                if (itemIndex == 0)
                    this.showTopHintText("\u0412\u044b\u0431\u0435\u0440\u0438 \u0433\u0435\u0440\u043e\u044f \u0438\u0437 \u0441\u043f\u0438\u0441\u043a\u0430");
                else
                {
                    // Row 0 is the header added in onGenerateItemsAndSkipsEvent, so row n
                    // describes otherPlayers[n - 1].
                    this.showTopHintText(MenuSupport.instance.
                            otherPlayers[itemIndex - 1].aboutMe);
                    this.showStrateg(MenuSupport.instance.
                            otherPlayers[itemIndex - 1].strategGraphic);
                }
                break;

            case 250:
                // Same layout for the duels list: a header first, then the duels loaded by
                // showDuelsMenu.
                this.hideStrateg();

                if (itemIndex == 0)
                    this.showTopHintText("\u0412\u044b\u0431\u0435\u0440\u0438 \u0434\u0443\u044d\u043b\u044c \u0438\u0437 \u0441\u043f\u0438\u0441\u043a\u0430");
                 else
                {
                    this.showTopHintText(MenuSupport.instance.
                            otherPlayers[itemIndex - 1].aboutMe);
                    this.showStrateg(MenuSupport.instance.
                            otherPlayers[itemIndex - 1].strategGraphic);
                }
                break;

            default:
                break;
        }
    }


    /**
     * For 0x46 this queries the server and refills otherPlayers; for 250 it only reads the array
     * that showDuelsMenu already loaded.
     */
    protected Vector onGenerateItemsAndSkipsEvent (int menuId)
    {
        Vector v = super.onGenerateItemsAndSkipsEvent(menuId);
        switch (menuId)
        {
            case 0x3f:
               v = super.onGenerateItemsAndSkipsEvent(menuId);
                break;

            case 0x46:
               // The progress indicator covers the blocking request; Stop() below runs after any
               // Exception as well, because the catch takes them all.
               Com.PrBarTh.Set(true);
               NetRequest request = new NetRequest();
               try
               {
                   request.writeHeader(5500000);
                   Com.sendRequest(request);
                   int pack = request.dis.readInt();
                   // Two reply codes are accepted as a player list; any other code yields one
                   // placeholder row and clears otherPlayers.
                   if (pack != 5500001 && pack != 1458101)
                   {
                       v.addElement("No one near");
                       MenuSupport.instance.otherPlayers = null;
                   } else
                   {
                       // Reply layout is a count followed by that many MenuPlayerDescription
                       // records, read in sequence from the same stream.
                       MenuSupport.instance.otherPlayers =
                               new MenuPlayerDescription[request.dis.readInt()];
                       for (int i = 0; i < MenuSupport.instance.otherPlayers.length; i++)
                       {
                           MenuSupport.instance.otherPlayers[i] =
                                   new MenuPlayerDescription(request.dis);
                       }

                       // An empty list still gets its header row, plus a floating notice.
                       if (MenuSupport.instance.otherPlayers.length == 0)
                           this.showFloatMessage("No one near");
                     switch (menuId)
                     {
                         case 0x46:
                             v.addElement("\u0421\u043e\u0441\u0435\u0434\u0438:");
                             break;

                         default:
                             v.addElement("\u0413\u0435\u0440\u043e\u0438 \u0440\u044f\u0434\u043e\u043c:");
                             break;
                     }

                       for (int i = 0; i < MenuSupport.instance.otherPlayers.length; i++)
                       {
                           MenuPlayerDescription player =
                                   MenuSupport.instance.otherPlayers[i];
                           String addText = "";

                           // In the neighbours list a row gets one two-character prefix when a
                           // trade with that hero exists and another when he has a battle call.
                           // The two checks are independent, so a hero with both gets four
                           // characters before his level and name.
                           if (menuId == 0x46){
                           PlayersTrade trade
                                   = Strategist.instance.tradeFindWithPlayerId(player.id);
                           if (trade != null)
                               addText += "\u036a\u036b";
                               if (BattleCallsHero.instance.
                                       containsBattleCall(player.id))
                                   addText += "\u0370\u0371";
                           }
                           v.addElement(addText +
                                   player.toLevelNameText());
                       }
                   }
               } catch (Exception e)
               {
                   // After a failed read the array is cleared and holds no players until the list
                   // is rebuilt.
                   e.printStackTrace();
                   MenuSupport.instance.otherPlayers = null;
                   this.showFloatMessage("Fail");
               }
               Com.PrBarTh.Stop();
                break;

            case 250:
                // No request here; showDuelsMenu always leaves a non-null array before it opens
                // this menu.
                v.addElement("\u0414\u0443\u044d\u043b\u0438:");
                for (int i = 0; i < MenuSupport.instance.otherPlayers.length; i++)
                {
                    MenuPlayerDescription player =   MenuSupport.instance.otherPlayers[i];
                    // Duels whose withNew is false get the "re" color code; clicking them raises
                    // prompt 252, where yes attacks.
                    if (!player.withNew)
                    v.addElement(MystFont.colorizeText(player.toLevelNameText(), "re"));
                     else
                    v.addElement(player.toLevelNameText());
                }
                break;
        }

        return (v);
    }


    /**
     * Returns -2 instead of the base back target when the neighbours list was opened from the game
     * menu, or when the single-hero menu has otherPlayerMenuBack equal to 0.
     */
    protected int onGenerateBackIdEvent (int menuId)
    {
        return (menuId == 0x46 && GameCommons.instance.
                isFromGameMenu) || (menuId == 0x3f &&
                MenuSupport.instance.otherPlayerMenuBack == 0) ? -2 :
                super.onGenerateBackIdEvent(menuId);
    }


    protected void onListClickEvent (int menuId, int itemIndex) throws Exception
    {
        switch (menuId)
        {
            case 0x46:
                // Row 0 is the header; row n opens hero otherPlayers[n - 1].
                if (itemIndex > 0)
                {
                    Com.startOnPlayerClick(MenuSupport.instance.otherPlayers
                            [itemIndex - 1].id,1);
                }
                break;

            case 0x3f:
                switch (itemIndex)
                {
                    case 1:
                        MenuGameCustom.instantiateItemsMenuList().
                                showOtherItemsMenu();
                        break;

                    case 2:
                        MenuSupport.instance.curSelectedClanName =
                                MenuSupport.instance.otherPlayerMenuPlayer.inClanName;

                      this.showListMenu(0x51, new Integer(menuId));

                        break;


                    // Sends an invitation for the chosen hero. Reply 7900001 is success, 7900004
                    // and 7900003 each get their own message, and any other code shows Fail. An
                    // exception only prints its trace, with no message.
                    case 3:
                    Com.PrBarTh.Set(true);
                    NetRequest request = new NetRequest();
                    try
                    {
                        request.writeHeader(7900000);
                        request.dos.writeInt(MenuSupport.instance.
                                otherPlayerMenuPlayer.id);
                        Com.sendRequest(request);

                        int pack = request.dis.readInt();
                        if (pack == 7900001)
                            GameCommons.instance.showFloatText("Success", 3000);
                        else if (pack == 7900004)
                            GameCommons.instance.showFloatText("\u0427\u0430\u0441\u0442\u044b\u0435 \u043f\u0440\u0438\u0433\u043b\u0430\u0448\u0435\u043d\u0438\u044f, \u043f\u043e\u043f\u0440\u043e\u0431\u0443\u0439\u0442\u0435 \u043f\u043e\u0437\u0436\u0435", 3000);
                        else if (pack == 7900003)
                            GameCommons.instance.showFloatText("\u0410\u0432\u0442\u043e\u043e\u0442\u043a\u0430\u0437\n\u043e\u0442 \u043f\u0440\u0438\u0433\u043b\u0430\u0448\u0435\u043d\u0438\u044f", 3000);
                        else
                            GameCommons.instance.showFloatText("Fail", 3000);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    Com.PrBarTh.Stop();
                        break;



                    // In a peaceful zone the attack dialog is never opened; otherwise its answer
                    // arrives in onYesNoEnterEvent under id 0x90.
                    case 4:
                        if (MenuSupport.instance.otherPlayerMenuPeace)
                            this.showFloatMessage("Peaceful zone");
                        else
                      this.showYesNoMenu(0x90, "Attack?");
                        break;

                    case 5:
                        Chat.instance.startPrivateChat(MenuSupport.
                                instance.otherPlayerMenuPlayer.id, false);
                        break;

                    case 6:
                       TradeMenuList.instance.tradeMenuStartNew(-1,
                               MenuSupport.instance.otherPlayerMenuPlayer.id,
                               0x3f);
                        break;

                    // Menu 0x34 is opened without arguments, so the hero id travels through
                    // MenuSupport.tempStartegId.
                    case 7:
                        MenuSupport.instance.tempStartegId =
                                MenuSupport.instance.otherPlayerMenuPlayer.id;
                        this.showListMenu(0x34);
                        break;
                }
                break;

            case 250:
                // Row 0 is the header. withNew picks which prompt showOneDuelAction raises, and
                // true records that the choice came from this list.
                if (itemIndex > 0)
                {
                    MenuPlayerDescription otherPlayer =
                            MenuSupport.instance.otherPlayers[itemIndex - 1];
                    this.showOneDuelAction(otherPlayer.id, otherPlayer.name,
                            otherPlayer.withNew, true);
                }
                break;
        }
    }


    protected void onYesNoEnterEvent (int backIndex, boolean res)
            throws Exception
    {
        switch (backIndex)
        {
            case 0x90:
                this.atackTargetPlayer(res, 0x3f,
                        MenuSupport.instance.otherPlayerMenuPlayer.id);
                break;

            // A declined removal goes back to the duels list only when the duel was picked there;
            // otherwise the menu closes.
            case 251:
                if (res)
                    this.removeDuel(duelsPlayerId, duelsPlayerWithOther);
                 else if (duelsPlayerWithOther)
                    this.showListMenu(250);
                 else
                    this.closeMenu();
                break;

            // For the start-duel prompt, yes attacks the stored hero and closes the menu, while no
            // removes the duel instead.
            case 252:
                if (res)
                    this.atackTargetPlayer(true, 250, duelsPlayerId);
                 else
                  this.removeDuel(duelsPlayerId, duelsPlayerWithOther);
                break;
        }
    }


    /**
     * The request carries the static duelsPlayerId, which is the same value every caller here
     * passes as playerId.
     */
    private void removeDuel (int playerId, boolean wasOtherPlayers)
    {
        Com.PrBarTh.Set(true);
        NetRequest request = new NetRequest();
        try
        {
            request.writeHeader(1393000);
            request.dos.writeInt(duelsPlayerId);

            Com.sendRequest(request);

            if (request.dis.readInt() == 1393001)
            {
                // On success the reply carries further data, which IndirectNetworkHandler reads
                // and applies before the local list is changed.
                IndirectNetworkHandler.instance.loadFromStreamAndApply(
                        request.dis);

                 int duelIndInOtherPlayers = -1;

                // Only a duel shown from the duels list is searched for there; the first entry
                // with a matching id is the one removed.
                if (wasOtherPlayers)
                {
                    for (int i = 0; i < MenuSupport.
                            instance.otherPlayers.length; i++)
                    {
                        if (MenuSupport.instance.otherPlayers[i].id == playerId)
                        {
                            duelIndInOtherPlayers = i;
                            break;
                        }
                    }
                }

                if (duelIndInOtherPlayers >= 0)
                {
                    // Builds an array one shorter, without the found entry. With 4 entries and
                    // index 1, element 0 is copied, then elements 2 and 3 move to slots 1 and 2.
                    // At the last index the second copy has nothing to move and is skipped.
                    MenuPlayerDescription[] tmp = new MenuPlayerDescription[
                        MenuSupport.instance.otherPlayers.length - 1];

                    System.arraycopy(MenuSupport.instance.otherPlayers,
                            0, tmp, 0, duelIndInOtherPlayers);

                    if (tmp.length - duelIndInOtherPlayers > 0)
                        System.arraycopy(MenuSupport.instance.otherPlayers,
                        duelIndInOtherPlayers + 1, tmp, duelIndInOtherPlayers,
                                tmp.length - duelIndInOtherPlayers);

                   MenuSupport.instance.otherPlayers = tmp;
                }

               }

            // Navigation runs for any reply code: with entries left the duels list is rebuilt, an
            // emptied list goes to menu 0x24, and a duel not picked from the list just closes the
            // menu.
            if (wasOtherPlayers)
            {
                if (MenuSupport.instance.otherPlayers.length > 0)
                    this.showListMenu(250);
                 else
                    this.showListMenu(0x24);
            } else
             this.closeMenu();

        } catch (Exception e)
        {
            // An exception skips navigation, but the progress indicator is still stopped below.
            e.printStackTrace();
        }

        Com.PrBarTh.Stop();
    }


    /**
     * Yes hands the hero id to the active controller and closes the menu; no returns to backMenu.
     * Control type 4 uses the direct controller, and every other type uses the analog one and also
     * shows a floating prompt.
     */
    private void atackTargetPlayer (boolean res, int backMenu, int playerId)
    {
        if (res)
        {
            switch (Com.touchControlType)
            {
                case 4:
                    Com.GameTh.gameControllDirectData.
                            activateAtackToPlayer(playerId);
                    break;

                default:
                    Com.GameTh.gameControllAnalogData.
                            activateAtackToPlayer(playerId);
                    this.showFloatMessage(
                            "\u041a\u043e\u0441\u043d\u0438\u0441\u044c \u0432\u0440\u0430\u0433\u0430!");
                    break;
            }
           this.closeMenu();
        } else
         this.showListMenu(backMenu);
    }


    /**
     * Reply 1394001 carries a count, then for each duel a MenuPlayerDescription followed by one
     * boolean stored as withNew. Any other reply, or an exception, leaves an empty array, so menu
     * 250 always has a non-null array to iterate.
     */
    public static void showDuelsMenu ()
    {
        Com.PrBarTh.Set(true);


        NetRequest request = new NetRequest();

        try
        {
            request.writeHeader(1394000);

            Com.sendRequest(request);

            if (request.dis.readInt() == 1394001)
            {
                MenuSupport.instance.otherPlayers =
                        new MenuPlayerDescription[request.dis.readInt()];
                for (int i = 0; i < MenuSupport.instance.otherPlayers.length;
                     i++)
                {
                    MenuSupport.instance.otherPlayers[i] =
                            new MenuPlayerDescription(request.dis);
                   MenuSupport.instance.otherPlayers[i].withNew =
                           request.dis.readBoolean();
                }
            } else
                MenuSupport.instance.otherPlayers = new MenuPlayerDescription[0];
        } catch (Exception e)
        {
            e.printStackTrace();
            MenuSupport.instance.otherPlayers = new MenuPlayerDescription[0];
        }

        Com.PrBarTh.Stop();

        MenuManager.instance.showMenu(250);;
    }


    /**
     * The duel is stored in static fields because the answer comes back later through
     * onYesNoEnterEvent with only the dialog id. When initiator is true, prompt 0xfb (251) offers
     * removal; when it is false, 0xfc (252) offers to start the duel, and declining removes it.
     */
    public void showOneDuelAction (int playerId, String playerName, boolean initiator, boolean isShowFromMenu)
    {
        duelsPlayerId = playerId;
        duelsPlayerName = playerName;
        duelsPlayerWithOther = isShowFromMenu;
        if (initiator)
            this.showYesNoMenu(0xfb,
                                Mystery.stringFormat("\u0423\u0431\u0440\u0430\u0442\u044c \u043f\u0440\u0435\u0434\u043b\u043e\u0436\u0435\u043d\u0438\u0435 \u0434\u0443\u044d\u043b\u0438\n%", duelsPlayerName));
         else
        this.showYesNoMenu(0xfc,Mystery.
                stringFormat("\u041d\u0430\u0447\u0430\u0442\u044c \u0434\u0443\u044d\u043b\u044c \u0441 \n%", duelsPlayerName));
    }
}
