/*
 * Builds and drives the action list for another clan member, which is index 55 with back index 51.
 * Skips hide the rank actions the viewer may not use, based on the leader flag and rank in
 * ClanBaseMenuList and on clanRank. Clicks send a rank-change request for the player whose id is
 * in MenuSupport, then show the list again. Items 4 and 5 are forwarded to the base handler as
 * items 8 and 3.
 */
package game.menu.ListTypes.modern;

import game.hero.Strategist;
import game.menu.ListTypes.ClanBaseMenuList;
import game.menu.ListTypes.ClanMemberActionsBaseMenuList;
import game.menu.MenuSupport;

import java.util.Vector;

public class ClanMemberActionsMenuList extends ClanMemberActionsBaseMenuList
{
    /**
     * Factory for the member-actions menu; the pipe-separated string gives six items, indexed 0 to
     * 5, which match the cases in the click handler.
     */
    public static ClanMemberActionsBaseMenuList creatMemberActionsMenuForReg()
    {
        return new ClanMemberActionsMenuList(55, 51, "Declare Co-leader|Revoke Co-leader|Declare Elder|Revoke Elder|Give Leadership|Expel Player");
    }

    public ClanMemberActionsMenuList(int _idx, int _back, String list)
    {
        super( _idx, _back, list);
    }

    protected void onGenerateHintEvent(int _idx, int _item)
    {
        switch (_idx)
        {
            case 55:
                // The hint and the strategist graphic come from the entry at
                // otherPlayerIndexCurrent, so that index must point to a filled slot before the
                // list is shown.
                showTopHintText(MenuSupport.instance.otherPlayers[MenuSupport.instance.otherPlayerIndexCurrent].aboutMe);
                showStrateg(MenuSupport.instance.otherPlayers[MenuSupport.instance.otherPlayerIndexCurrent].strategGraphic);
                break;
            default:
                super.onGenerateHintEvent(_idx, _item);
        }
    }

    protected Vector onGenerateItemsAndSkipsEvent(int _idx)
    {
        switch (_idx)
        {
            case 55:
                Vector res = super.onGenerateItemsAndSkipsEvent( _idx);
                // Skips are cleared after the inherited build, so any skips the base class set for
                // index 55 are dropped before the rules below apply.
                clearSkips();
                if (!ClanBaseMenuList.isClanLeader)
                {
                    addSkip(0);
                    addSkip(1);
                }
                else
                {
                    // A leader has only one of items 0 and 1 hidden: with clanRank 10, item 0 is
                    // hidden and item 1 stays.
                    addSkip(clanRank == 10 ? 0 : 1);
                }
                if (ClanBaseMenuList.isClanLeader || ClanBaseMenuList.clanRank <= 10)
                {
                    // Viewers who pass this test have only one of items 2 and 3 hidden, chosen by
                    // whether clanRank is 20; all others lose both items.
                    addSkip(clanRank == 20 ? 2 : 3);
                }
                else
                {
                    addSkip(2);
                    addSkip(3);
                }
                if (!ClanBaseMenuList.isClanLeader)
                {
                    addSkip(4);
                }
                // Later assignments override earlier ones, so the own-id check and the
                // isClanLeader check win over the leader and rank checks; item 5 is hidden
                // whenever the flag ends false.
                boolean specialHideonCondition = false;
                if(ClanBaseMenuList.isClanLeader)
                    specialHideonCondition = true;
                if(ClanBaseMenuList.clanRank < clanRank)
                    specialHideonCondition = true;
                if(MenuSupport.instance.otherPlayerIdCurrent == Strategist.instance.id)
                    specialHideonCondition = false;
                if(isClanLeader)
                    specialHideonCondition = false;
                if(!specialHideonCondition)
                    addSkip(5);
                return res;
            default:
                return super.onGenerateItemsAndSkipsEvent( _idx);
        }
    }

    protected void onListClickEvent(int _idx, int _item) throws Exception {
        switch (_idx)
        {
            case 55:
                switch (_item) {

                    case 0:
                        // Each rank action sends its request for the current target and then calls
                        // showListMenu(55), which rebuilds the list and its skips.
                        sendRequestSetPlayerRank(MenuSupport.instance.otherPlayerIdCurrent, true, 10);
                        showListMenu(55);
                        break;
                    case 1:
                        sendRequestSetPlayerRank(MenuSupport.instance.otherPlayerIdCurrent, true, 30);
                        showListMenu(55);
                        break;
                    case 2:
                        sendRequestSetPlayerRank(MenuSupport.instance.otherPlayerIdCurrent, true, 20);
                        showListMenu(55);
                        break;
                    case 3:
                        sendRequestSetPlayerRank(MenuSupport.instance.otherPlayerIdCurrent, true, 30);
                        showListMenu(55);
                        break;
                    // The shown item 4 maps to base item 8, so the base class numbers this list
                    // differently from the six items built here.
                    case 4:
                        //delegate forwarding
                        super.onListClickEvent(_idx, 8);
                        break;
                    case 5:
                        //delegate forwarding
                        super.onListClickEvent(_idx, 3);
                        break;
                }
                break;
            default:
                super.onListClickEvent(_idx, _item);
        }
    }
}
