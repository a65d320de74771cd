/*
 * Drives the clan-member menus: the actions list for the member selected in
 * MenuSupport.instance.otherPlayerIdCurrent (menu 55) and the rank toggle list (menu 57).
 * actualizeFriendInfo fills the static fields from a server reply, and the item and hint builders
 * then read them. Clicks open number-entry or yes/no dialogs, and their callbacks send the network
 * requests and return to menu 55 or move to another menu. A treasury transfer takes three steps in
 * order: number entry 125 stores the amount in goldCountToClaner, yes/no 126 confirms it, and then
 * the request is sent.
 */
package game.menu.ListTypes;

import com.welvoto.fow.game1.gamemath.MathGame;

import core.Mystery;
import core.delegates.Delegate;

import game.commons.Com;
import game.commons.GamePlayConstants;
import game.hero.Strategist;
import game.menu.MenuList;
import game.menu.MenuManager;
import game.menu.MenuSnapshotDelegate;
import game.menu.MenuSupport;
import game.network.NetRequest;

import java.util.Vector;

public class ClanMemberActionsBaseMenuList extends MenuList
{
    /**
     * These statics describe the selected member, not the local player, and only
     * actualizeFriendInfo overwrites them. They are separate from the same-named fields in
     * ClanBaseMenuList, which this class reads when it checks the viewer's own leader flag and
     * rank.
     */
    public static int clanRank = 0;
    /**
     * The three stat strings start empty, so the hints show their "none" text until a refresh has
     * succeeded.
     */
    public static String clanTrespasses = "";
    public static String clanPvPFights = "";
    public static String clanPvEFights = "";
    public static boolean isClanLeader = false;
    public static boolean isClanGeneral = false;
    public static boolean isClanStudent = false;
    public static boolean isClanRecruiter = false;
    public static boolean isClanHerald = false;
    public static boolean isClanTreasurer = false;
    public static boolean isClanInquirer = false;
    public static boolean isClanPathfinder = false;


    protected ClanMemberActionsBaseMenuList(
        int menuID, int backMenuID, String items)
    {
        super(menuID, backMenuID, items);
    }


    @Override
    protected Vector onGenerateItemsAndSkipsEvent(int menuID)
    {
        Vector items;

        switch (menuID)
        {
            case 55:
                // Member info is refreshed before the base list is built so that hints and rank
                // labels describe the selected member.
                // A failed refresh closes the menu, and no list is shown.
                items = actualizeFriendInfo() ? super.onGenerateItemsAndSkipsEvent(menuID) : LIST_IGNORE;
                break;

            // The seven labels follow the rank index order used by onListClickEvent's ranks array
            // and sent by sendRequestSetPlayerRank, with General at index 0. Reordering them here
            // would toggle the wrong rank.
            case 57: {
                items = new Vector();

                // Skips from a previous build are cleared first, so a non-leader's skip of item 0
                // does not carry over to a later build for a leader.
                clearSkips();
                // only the clan leader may change the general rank
                if (!ClanBaseMenuList.isClanLeader)
                {
                    addSkip(0);
                }

                // Each label reads "remove" when the member already holds the rank and "grant"
                // otherwise, which matches the add flag computed on click.
                items.addElement(isClanGeneral ? "Отнять Генерала" : "Сделать Генералом");
                items.addElement(isClanStudent ? "Отнять Курсанта" : "Сделать Курсантом");
                items.addElement(isClanRecruiter ? "Отнять Вербовщика" : "Сделать Вербовщиком");
                items.addElement(isClanHerald ? "Отнять Герольда" : "Сделать Герольдом");
                items.addElement(isClanTreasurer ? "Отнять Казначея" : "Сделать Казначеем");
                items.addElement(isClanInquirer ? "Отнять Дознавателя" : "Сделать Дознавателем");
                items.addElement(isClanPathfinder ? "Отнять Следопыта" : "Сделать Следопытом");
                break; }

            default:
                items = super.onGenerateItemsAndSkipsEvent(menuID);
                break;
        }

        return items;
    }


    /**
     * Fetches the clan roles and stats of the player in MenuSupport.instance.otherPlayerIdCurrent
     * into the static fields above, blocking behind the progress bar. Returns false, with the menu
     * closed, when they were not read in full.
     */
    public static boolean actualizeFriendInfo()
    {
        boolean read = false;
        // The progress bar is started before the request is built and stopped after the try/catch,
        // so every path through the method stops it.
        Com.PrBarTh.Set(true);
        NetRequest request = new NetRequest();
        try
        {
            // clan member info request
            request.dos.writeInt(4490030);
            // The request is the op code followed by the target player id, and the reply is read
            // back from the same NetRequest's input stream.
            request.dos.writeInt(MenuSupport.instance.otherPlayerIdCurrent);
            Com.sendRequest(request);

            // Any reply code other than the expected one leaves all fields at their previous
            // values.
            if (request.dis.readInt() == 4490031)
            {
                // The reads run in a fixed order: the leader flag, seven rank flags, a short rank
                // and three UTF strings. They consume the stream one after another, so adding or
                // reordering a field here must match the reply layout exactly.
                isClanLeader = request.dis.readBoolean();

                isClanGeneral = request.dis.readBoolean();
                isClanStudent = request.dis.readBoolean();
                isClanRecruiter = request.dis.readBoolean();
                isClanHerald = request.dis.readBoolean();
                isClanTreasurer = request.dis.readBoolean();
                isClanInquirer = request.dis.readBoolean();
                isClanPathfinder = request.dis.readBoolean();
                // The short is widened to int on assignment.
                clanRank = request.dis.readShort();
                clanTrespasses = request.dis.readUTF();
                clanPvPFights = request.dis.readUTF();
                clanPvEFights = request.dis.readUTF();
                read = true;
            }
            else
            {
                MenuManager.instance.closeMenu();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            MenuManager.instance.closeMenu();
        }
        // This runs after any caught Exception too, so the progress bar stops even when the reply
        // is cut short. In that case the fields can hold a mix of old and new values, so the menu
        // is closed as well.
        Com.PrBarTh.Stop();
        return read;
    }


    /**
     * The hint for menu 55 is chosen by item index and built from the statics last filled by
     * actualizeFriendInfo. Indices without a case show no hint.
     */
    @Override
    protected void onGenerateHintEvent(int menuID, int itemIndex)
    {
        switch (menuID)
        {
            case 55:
                switch (itemIndex)
                {
                    case 0:
                        showTopHintText("Переместиться к другу. Цена " + GamePlayConstants.c_clan_teleport_cost + "\u027e\u027f");
                        break;

                    case 1:
                        // The daily percentage limit is mentioned only when the viewer is not the
                        // leader and their own rank in ClanBaseMenuList is above 10. Otherwise the
                        // unrestricted text is shown.
                        if (!ClanBaseMenuList.isClanLeader && ClanBaseMenuList.clanRank > 10)
                        {
                            showTopHintText(Mystery.stringFormat(
                                "Дать любую сумму из казны этому соклановцу, но не больше $% в день от казны в сумме на все переводы",
                                '$', new String[] {Integer.toString(GamePlayConstants.c_clan_treasure_max_percents_per_day)}));
                        }
                        else
                        {
                            showTopHintText("Дать любую сумму из казны этому соклановцу");
                        }
                        break;

                    case 2:
                        showTopHintText("Обменяйся золотом и вещами");
                        break;

                    case 3:
                        showTopHintText("Исключи его из клана");
                        break;

                    case 4:
                        showTopHintText("Забрать или дать звание");
                        break;

                    case 5:
                        // An empty string selects the "none" text, and the stat is appended after
                        // a newline otherwise.
                        if (clanTrespasses.length() > 0)
                        {
                            showTopHintText("Совершенные переходы:\n" + clanTrespasses);
                        }
                        else
                        {
                            showTopHintText("Переходов не было");
                        }
                        break;

                    case 6:
                        if (clanPvEFights.length() > 0)
                        {
                            showTopHintText("Совершенные бои:\n" + clanPvEFights);
                        }
                        else
                        {
                            showTopHintText("Боев не было");
                        }
                        break;

                    case 7:
                        if (clanPvPFights.length() > 0)
                        {
                            showTopHintText("Совершенные бои:\n" + clanPvPFights);
                        }
                        else
                        {
                            showTopHintText("Боев не было");
                        }
                        break;

                    case 8:
                        showTopHintText("Отдать ему власть над кланом, ты перестанешь быть лидером");
                        break;

                    case 9:
                        showTopHintText("It is you");
                        break;
                }
                break;

            case 57:
                showTopHintText("Назначь или отними звание");
                break;

            default:
                super.onGenerateHintEvent(menuID, itemIndex);
                break;
        }
    }


    /**
     * Handles the answers to the confirmations opened from menu 55. A "no" answer always leads
     * back to menu 55.
     */
    @Override
    protected void onYesNoEnterEvent(int backIndex, boolean value) throws Exception
    {
        switch (backIndex)
        {
            case 126:
                if (value)
                {
                    // This branch runs only on "yes". It sends the amount stored earlier by
                    // onNumberEnterEvent, not a value passed in here.
                    Com.PrBarTh.Set(true);
                    NetRequest request = new NetRequest();
                    try
                    {
                        // transfer gold from the clan treasury to the member
                        request.dos.writeInt(4490040);
                        request.dos.writeInt(MenuSupport.instance.otherPlayerIdCurrent);
                        request.dos.writeInt(goldCountToClaner);
                        Com.sendRequest(request);

                        if (request.dis.readInt() == 4490041)
                        {
                            int count = request.dis.readInt();
                            // On success the reply carries the amount actually transferred and the
                            // new treasury total, and the total replaces ClanBaseMenuList's cached
                            // value.
                            ClanBaseMenuList.clanTreasure = request.dis.readInt();

                            showFloatMessage(Mystery.processTemplate("Переведено %\u027c\u027d", count));
                        }
                        else
                        {
                            showFloatMessage("Запрещено");
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    Com.PrBarTh.Stop();
                }
                // Menu 55 is shown again whatever the answer or outcome, even after a caught
                // exception.
                showListMenu(55);
                break;

            case 127:
            case 128:
                // Teleport (127) and kick (128) are carried out by Com.ProcessClanActions with the
                // dialog id. Only a "yes" that succeeds leaves for menu 51, and
                // isMembersForClanRequest is reset first.
                if (value && Com.ProcessClanActions(backIndex))
                {
                    MenuSupport.instance.isMembersForClanRequest = false;
                    showListMenu(51);
                }
                else
                {
                    showListMenu(55);
                }
                break;

            case 129:
                // Handing over leadership (129) leaves for menu 48 on success.
                if (value && Com.ProcessClanActions(backIndex))
                {
                    showListMenu(48);
                }
                else
                {
                    showListMenu(55);
                }
                break;
        }
    }


    @Override
    public void onNumberEnterEvent(int backIndex, int value)
    {
        switch (backIndex)
        {
            case 125:
                // The entered value is kept in a field because the yes/no dialog returns only its
                // id and the answer.
                goldCountToClaner = value;
                showYesNoMenu(126, Mystery.stringFormat(
                    "Перевести соклановцу $\u027c\u027d из казны клана?", '$', new String[] {String.valueOf(goldCountToClaner)}));
                break;
        }
    }


    @Override
    protected void onNumberCancelEvent(int backIndex)
    {
        switch (backIndex)
        {
            // Cancelling the amount entry returns to the member menu without sending anything.
            case 125:
                showListMenu(55);
                break;
        }
    }


    /**
     * Holds the gold amount between number entry 125 and confirmation 126. It is per instance,
     * unlike the static member data.
     */
    private int goldCountToClaner = 0;


    @Override
    protected void onListClickEvent(int menuID, int itemIndex) throws Exception
    {
        switch (menuID)
        {
            case 55:
                switch (itemIndex)
                {
                    case 0:  //Teleport to
                        // When crystals fall short, the purchase offer gets a delegate built
                        // around a snapshot of this menu instead of opening the teleport
                        // confirmation.
                        if (Strategist.instance.GP_Crystals < GamePlayConstants.c_clan_teleport_cost)
                        {
                            ServicesBaseMenuList.suggestBuyCrystals(
                                new Delegate(
                                    new MenuSnapshotDelegate(this),
                                    0),
                                GamePlayConstants.c_clan_teleport_cost);
                        }
                        else
                        {
                            showYesNoMenu(127,
                                "Переместиться к другу. Цена " + GamePlayConstants.c_clan_teleport_cost + "\u027e\u027f");
                        }
                        break;

                    case 1:  //Give
                        {
                            // gold that must stay in the treasury to pay the members for the minimum number of days
                            int needGoldForDays = (int)MathGame.ceil((long)GamePlayConstants.c_clan_min_days_gold_left_in_treasury * ClanBaseMenuList.clanMembersCount * GamePlayConstants.c_clan_one_member_cost, 1000L);
                            // An empty treasury is reported before any reserve check.
                            if (ClanBaseMenuList.clanTreasure > 0)
                            {
                                // The "minimal" message depends on the reserve check only when
                                // Com.serverProtocolVersion is at least 11. Below that, the amount
                                // entry opens even when the treasury does not exceed the reserve.
                                if (ClanBaseMenuList.clanTreasure <= needGoldForDays && Com.serverProtocolVersion >= 11)
                                {
                                    showFloatMessage("Казна минимальна");
                                }
                                else
                                {
                                    // The allowed range runs from 1 to the treasury minus the
                                    // reserve. For example, a treasury of 5000 with a reserve of
                                    // 1200 gives 1 to 3800.
                                    showNumberEnter(125,
                                        1, ClanBaseMenuList.clanTreasure - needGoldForDays, "\u027c\u027d", "Сколько золота из казны дать соклановцу");
                                }
                            }
                            else
                            {
                                showFloatMessage("Казна пуста!");
                            }
                        } break;

                    case 2:
                        // The trade is started with 55 passed as the menu to come back to.
                        TradeMenuList.instance.tradeMenuStartNew(-1, MenuSupport.instance.otherPlayerIdCurrent, 55);
                        break;

                    case 3:
                        showYesNoMenu(128,
                            "Выгнать из клана?");
                        break;

                    case 4:
                        showListMenu(57);
                        break;

                    case 8:
                        showYesNoMenu(129,
                            "Ты действительно хочешь отдать власть над своим кланом другому игроку???");
                        break;

                    case 9:
                        showListMenu(51);
                        break;
                }
                break;

            case 57:  //Ranks
                // The add flag is set when the member lacks the rank and the clicked item index is
                // the rank index. The info is refreshed afterwards so the toggled labels show the
                // new state.
                boolean[] ranks = {isClanGeneral, isClanStudent, isClanRecruiter, isClanHerald,
                    isClanTreasurer, isClanInquirer, isClanPathfinder};
                // The index is used both to read the current flag and as the rank index sent. For
                // example, clicking item 3 while isClanHerald is false sends add=true with index
                // 3.
                sendRequestSetPlayerRank(MenuSupport.instance.otherPlayerIdCurrent, !ranks[itemIndex], itemIndex);
                // If the refresh fails, actualizeFriendInfo has already closed the menu, so the
                // list is not reopened.
                if (actualizeFriendInfo())
                    showListMenu(57);
                break;
        }
    }


    /**
     * Sends one rank change and reports only success or refusal. It does not touch the static rank
     * flags, so callers must call actualizeFriendInfo afterwards to see the new state.
     */
    protected void sendRequestSetPlayerRank(int playerId, boolean add, int index)
    {
        Com.PrBarTh.Set(true);
        NetRequest request = new NetRequest();
        try
        {
            // set player rank request
            request.dos.writeInt(4490010);
            request.dos.writeInt(playerId);
            request.dos.writeInt(index);
            // The request layout is the op code, player id, rank index and add flag, in that
            // order.
            request.dos.writeBoolean(add);
            Com.sendRequest(request);

            // Any other reply code shows the refusal message. An exception is only printed, and no
            // message is shown.
            if (request.dis.readInt() == 4490011)
            {
                showFloatMessage("Success");
            }
            else
            {
                showFloatMessage("Запрещено");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        Com.PrBarTh.Stop();
    }
}
