/*
 * Drives a set of list-based option and hero screens. It builds the rows of menu 71 with the
 * current settings, and it answers clicks, text entry and yes/no confirmations. It also builds two
 * text summaries of the hero. Each on...Event method switches on a menu id and either passes ids
 * it does not know to MenuList or ignores them. A settings change either flips a local config
 * value and saves it, or sends a NetRequest with the progress bar shown and applies the returned
 * state; both paths then redraw menu 71 so its rows show the new values. A password change takes
 * two steps that share the newPass field: text entry 131 validates the password and stores it, and
 * yes/no 133 sends it.
 */
package game.menu.ListTypes;

import com.welvoto.fow.game1.gamemath.MathGame;
import com.welvoto.fow.game1.gamemath.gamepoints.GPHelper;
import com.welvoto.framework.FrameWork;

import core.Mystery;

import game.commons.Com;
import game.commons.GameCommons;
import game.commons.GamePlayConstants;
import game.commons.SoundManager;
import game.commons.StringResources;
import game.hero.Skill;
import game.hero.Strategist;
import game.map.Tile;
import game.menu.MenuGameCustom;
import game.menu.MenuList;
import game.menu.MenuManager;
import game.menu.MenuSupport;
import game.network.IndirectNetworkHandler;
import game.network.NetRequest;
import game.quests.QuestInPlayer;
import game.quests.QuestStrateg;

import java.util.Vector;

/**
 * The menu ids handled here are 36, 71, 72 and 96, plus the dialogs 65 and 130 to 135. Hints,
 * items and back ids for any other id come from MenuList. The click, OK, yes/no, text-enter and
 * world-map handlers do nothing for any other id.
 */
public class MainBaseMenuList extends MenuList
{
    /**
     * Holds a password that passed the checks in text entry 131 until yes/no 133 sends it. It is
     * empty until the first valid entry.
     */
    private String newPass = "";

    protected MainBaseMenuList(int id, int backId, String name)
    {
        super(id, backId, name);
    }

    protected MainBaseMenuList()
    {
        // Delegates with id 202, back id -2 and an empty name.
        this(202, -2, "");
    }

    protected void onGenerateHintEvent(int menuID, int elementNumber)
    {
        // Only menu 71 has its own hints. The element number is the row index, the same index that
        // onGenerateItemsAndSkipsEvent patches.
        switch (menuID)
        {
            case 71:
            {
                switch (elementNumber)
                {
                    case 0:
                    	showTopHintText("Прочти помощь по игре");
                        break;
                    case 1:
                    	{
	                    	// Built when the hint is shown, so the traffic counters and session
	                    	// length are current. The email line appears only when an account
	                    	// email is known. The session length is the time since
	                    	// Com.lastConnectTime.
	                    	String info = 
	                    			(Strategist.accountEmail != null ? Mystery.stringFormat("Почта привязки:\n%\n", Strategist.accountEmail) : "") +
	                    			"Аватарка:\nhttp://game.example/\navatars/get.php?id=" + Strategist.instance.id + "\n" +
		                    		"Трафик за текущий сеанс\n" +
		                    		"Принято " + Com.getBytes + " байт\n" +
		                    		"Передано " + Com.sentBytes + " байт\n" +
		                    		"Длительность сеанса \n" + Mystery.milisecondsToTime(Mystery.currentTimeMillis - Com.lastConnectTime);
                    		showTopHintText(info);
                    	}
                        break;
                    case 2:
                    	showTopHintText("Задай текст о себе, видный всем игрокам");
                        break;
                    case 3:
                    	showTopHintText("Выбери, чтобы включить или выключить зыуки");
                        break;
                    case 4:
                    	showTopHintText("Выбери, чтобы включить или выключить музыку");
                        break;
                    case 5:
                    	showTopHintText("Выбери, чтобы сменить размер шрифта в чате");
                        break;
                    case 6:
                    	showTopHintText("Выбери режим показа миникарты, золота, счетчиков, и т.п.");
                        break;
                    case 7:
                    	showTopHintText("Выбери режим показа компаса");
                        break;
                    case 8:
                    	showTopHintText("Выбери, что показывать в потоке общего чата");
                        break;
                    case 9:
                    	showTopHintText("Выбери, показывать миникарту или нет");
                        break;
                    case 10:
                    	showTopHintText("Выбери, чтобы отклонять предложения о торговле");
                        break;
                    case 11:
                    	showTopHintText("Выбери, чтобы отказываться от вызовов на бой на тех картах, где это разрешено");
                        break;
                    case 12:
                    	showTopHintText("Выбери, чтобы отказываться от всех приглашений в отряд");
                        break;
                    case 13:
                    	showTopHintText("Выбери, чтобы чинить надетые вещи после гибели");
                        break;
                    case 14:
                        showTopHintText("Выбери, чтобы входить в игру без ввода пароля");
                        break;
                    case 15:
                        showTopHintText("Смени свой пароль");
                        break;
                    // Rows 16 and 17 share this warning. Which of the two is visible depends on
                    // the skips set for menu 71.
                    case 16:
                        showTopHintText("Покинуть игру? После выхода в опасной зоне, твой герой находится в игре ещё 60 секунд, и может быть атакован без тебя другими героями. Опасные зоны помечены красным на карте мира (МЕНЮ-Мир-Карта)");
                        break;
                    case 17:
                        showTopHintText("Покинуть игру? После выхода в опасной зоне, твой герой находится в игре ещё 60 секунд, и может быть атакован без тебя другими героями. Опасные зоны помечены красным на карте мира (МЕНЮ-Мир-Карта)");
                        break;

                    default:
                        break;
                }
                break;
            }

            default:
                super.onGenerateHintEvent(menuID, elementNumber);
                break;
        }
    }

    protected int onGenerateBackIdEvent(int menuId)
    {
        // When the menus were opened from the game, every menu returns back id -2 instead of the
        // parent's value.
        if (GameCommons.instance.isFromGameMenu)
        {
            return -2;
        }
        return super.onGenerateBackIdEvent(menuId);
    }

    protected Vector onGenerateItemsAndSkipsEvent(int menuId)
    {
        Vector vec = null;

        switch (menuId)
        {
            case 71:
            {
                // The parent supplies the base row labels, and the steps below add a prefix or
                // suffix to them in place. The row indices used here must therefore match the
                // order the parent returns.
                vec = super.onGenerateItemsAndSkipsEvent(menuId);

                int indFont;
                // Maps the chat font size to an index into FONTS_NAMES_IN_OPTIONS: size 8 gives 0,
                // size 0 gives 1, and any other size gives 2.
                if (Com.chatFontSize == 8)
                    indFont = 0;
                else if (Com.chatFontSize == 0)
                    indFont = 1;
                else
                    indFont = 2;

                int indCompass = -1;

                // Reorders compass modes for display. Mode 3 comes first (index 0), modes 1 and 2
                // keep their own index, and any other mode gives 3.
                if (Strategist.instance.compassMode == 3)
                    indCompass = 0;
                else if (Strategist.instance.compassMode == 1)
                    indCompass = 1;
                else if (Strategist.instance.compassMode == 2)
                    indCompass = 2;
                else
                    indCompass = 3;

                // checkbox glyphs: checked / unchecked
                vec.setElementAt((SoundManager.instance.isConfigSoundsEnabled() ? "\u0292\u0293" : "\u0294\u0295") + (String) vec.elementAt(3), 3);
                vec.setElementAt((SoundManager.instance.isConfigMusicEnabled() ? "\u0292\u0293" : "\u0294\u0295") + (String) vec.elementAt(4), 4);

                // Choice rows get ": " and the name of the current choice appended. For example,
                // with chatFontSize 8, row 5 gets FONTS_NAMES_IN_OPTIONS[0].
                vec.setElementAt((String) vec.elementAt(5) + ": " + StringResources.FONTS_NAMES_IN_OPTIONS[indFont], 5);
                // guiMode and commonChatShowTypes are used directly as array indices, so their
                // values must lie inside the name arrays.
                vec.setElementAt((String) vec.elementAt(6) + ": " + StringResources.GUI_MODES_NAMES_IN_OPTIONS[Strategist.instance.guiMode], 6);
                vec.setElementAt((String) vec.elementAt(7) + ": " + StringResources.COMPASS_MODES_IN_OPTIONS[indCompass], 7);
                vec.setElementAt((String) vec.elementAt(8) + ": " + StringResources.CHAT_MODES_IN_OPTIONS[Strategist.instance.commonChatShowTypes], 8);

                // Rows 9 to 14 are toggles whose checkbox prefix follows the local flag. The click
                // handler for rows 9 to 13 does not set these flags itself; it sends a request and
                // applies the reply.
                vec.setElementAt((Strategist.instance.guiDrawMiniMap ? "\u0292\u0293" : "\u0294\u0295") + (String) vec.elementAt(9), 9);
                vec.setElementAt((Strategist.instance.isAutoCancelTrade ? "\u0292\u0293" : "\u0294\u0295") + (String) vec.elementAt(10), 10);
                vec.setElementAt((Strategist.instance.isAutoCancelFights ? "\u0292\u0293" : "\u0294\u0295") + (String) vec.elementAt(11), 11);
                vec.setElementAt((Strategist.instance.isAutoCancelParty ? "\u0292\u0293" : "\u0294\u0295") + (String) vec.elementAt(12), 12);
                vec.setElementAt((Strategist.instance.isAutoFixItems ? "\u0292\u0293" : "\u0294\u0295") + (String) vec.elementAt(13), 13);

                vec.setElementAt((Com.autoGameEnter ? "\u0292\u0293" : "\u0294\u0295") + (String) vec.elementAt(14), 14);

                // Skips are rebuilt from nothing each time, so hidden rows follow only the current
                // checks below.
                clearSkips();

                // Without a sound system, the sound and music rows are hidden.
                if (!SoundManager.instance.isSoundSystemAvailable())
                {
                    addSkip(3);
                    addSkip(4);
                }
                
                // With native auth, rows 14 to 16 (auto-login, password and exit) are hidden, and
                // row 17 stays only if the app may quit. Without native auth, only row 17 is
                // hidden. So at most one of rows 16 and 17 is ever shown.
                if(FrameWork.getInstance().hasNativeAuthSystem())
                {
                	addSkip(14);
                	addSkip(15);
                	addSkip(16);
                	
                	if(!FrameWork.getInstance().canQuitApplication())
                	{
                		addSkip(17);
                	}
                }
                else
                {
                	addSkip(17);
                }

                break;
            }

            default:
                vec = super.onGenerateItemsAndSkipsEvent(menuId);
                break;
        }

        return vec;
    }

    public void onTextChanged(String currentLine)
    {
        super.onTextChanged(currentLine);

        // Only the new-password prompt (131) reacts here, after the parent has handled the change.
        switch (curMenuId)
        {
            case 131:
            {
                // mask all but the last typed character of the new password
                if (currentLine.length() >= 1)
                {
                    String t = "";
                    for (int i = 0; i < currentLine.length() - 1; i++)
                    {
                        t += "*";
                    }
                    t += currentLine.charAt(currentLine.length() - 1);
                    // Typing "abc" shows "**c". An empty line leaves the top window as it was.
                    MenuManager.instance.guiHandler.showTopWindow(t);
                }
                break;
            }


            default:
                break;
        }

    }

    protected void onListClickEvent(int menuId, int item) throws Exception
    {
        switch (menuId)
        {
            case 36:
            {
                switch (item)
                {
                    case 0://Compass
                    	// Row 0 opens the world map with back item 96. Where it returns to is
                    	// decided in onWorlMapMenuEvent.
                    	showWorldMapMenu(false);
                        break;
                    case 1:
                    	showListMenu(245);
                        break;
                    case 2:
                    	NeighborsBaseMenuList.showDuelsMenu();
                        break;
                    case 3:
                    	showListMenu(70);
                        break;
                    case 4:
                    	showListMenu(94);
                        break;
                    case 5:
                    	showListMenu(48);
                        break;
                    case 6:
                    	showListMenu(87);
                        break;
                    case 7:
                    	showListMenu(100);
                        break;
                    case 8:
                    	showListMenu(64);
                        break;

                    default:
                        break;
                }
                break;
            }

            case 71:
            {
                switch (item)
                {
                    case 0:
                    	showListMenu(19);
                        break;
                    case 2:
                    	// Opens entry 130 filled with the current about-me text. Case 130 of
                    	// onTextEnterEvent stores and sends the result.
                    	showTextEnterSystem(130, "Напиши текст о себе", Strategist.instance.GP_AboutMe, 512);
                        break;
                    case 3:
                    	// Sound and music are local settings: the value is flipped, the config is
                    	// saved, and menu 71 is redrawn so its checkbox prefix is rebuilt.
                    	SoundManager.instance.setConfigSoundsEnabled(!SoundManager.instance.isConfigSoundsEnabled());
                        Com.saveConfigData();
                        showListMenuInner(71, true);
                        break;
                    case 4:
                    	SoundManager.instance.setConfigMusicEnabled(!SoundManager.instance.isConfigMusicEnabled());
                        Com.saveConfigData();
                        showListMenuInner(71, true);
                        break;
                    case 5:
                    	showListMenu(61);
                        break;
                    case 6:
                    	showListMenu(206);
                        break;
                    case 7:
                    	showListMenu(236);
                        break;
                    case 8:
                    	showListMenu(209);
                        break;
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    {
                        // Rows 9 to 13 are server-side options. The progress bar stays up while
                        // the request blocks. Stop comes after the try, so it still runs when the
                        // request throws.
                        Com.PrBarTh.Set(true);
                        NetRequest request = new NetRequest();
                        try
                        {
                            request.writeHeader(1458000);
                            // wasVal holds the current flag. The request body is an option code
                            // followed by the requested value, the inverse of wasVal. For example,
                            // row 10 with isAutoCancelTrade true writes 0 and then 0, asking to
                            // turn that option off.
                            boolean wasVal = false;

                            switch (item)
                            {
                                case 9:
                                    wasVal = Strategist.instance.guiDrawMiniMap;
                                    request.dos.writeInt(5);
                                    break;
                                case 10:
                                    wasVal = Strategist.instance.isAutoCancelTrade;
                                    request.dos.writeInt(0);
                                    break;
                                case 11:
                                    wasVal = Strategist.instance.isAutoCancelFights;
                                    request.dos.writeInt(1);
                                    break;
                                case 12:
                                    wasVal = Strategist.instance.isAutoCancelParty;
                                    request.dos.writeInt(2);
                                    break;
                                case 13:
                                    wasVal = Strategist.instance.isAutoFixItems;
                                    request.dos.writeInt(7);
                                    break;

                                default:
                                    break;
                            }

                            request.dos.writeInt(wasVal ? 0 : 1);

                            Com.sendRequest(request);

                            // Only reply code 1458001 brings state to apply. With any other code
                            // the local flags are unchanged, so the redraw below shows the old
                            // value.
                            int result = request.dis.readInt();
                            if (result == 1458001)
                            {
                                IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
                            }

                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        Com.PrBarTh.Stop();

                        showListMenuInner(71, true);
                        break;
                    }

                    case 14:
                        // Auto-login is local: it is flipped and then saved under Com.curSaveCode,
                        // while sound and music use the save call without an argument.
                        Com.autoGameEnter = !Com.autoGameEnter;
                        Com.saveConfigData(Com.curSaveCode);
                        showListMenuInner(71, true);
                        break;
                    case 15:
                        // The prompt states the length bounds from GamePlayConstants. Case 131 of
                        // onTextEnterEvent checks the same bounds.
                        showTextEnter(131, "Введи новый пароль (обязательно " + GamePlayConstants.c_pass_min_len + "\u0259" + GamePlayConstants.c_pass_max_len + " символов, буквы и цифры)", "");
                        break;

                    case 16:
                        // Rows 16 and 17 each ask for confirmation first: 134 leads to
                        // Com.startExitGame and 135 to Com.startExitNowGame.
                        showYesNoMenu(134, "Are you sure?");
                        break;
                    case 17:
                        showYesNoMenu(135, "Are you sure?");
                        break;

                    default:
                        break;
                }
                break;
            }

            default:
                break;
        }
    }

    protected void onOKMenuEvent(int menuId)
    {
        switch (menuId)
        {
            case 72:
            {
                // Menu 72 is the hero summary from showHeroMenu. OK closes the menus when they
                // came from the game and otherwise opens menu 4.
                if (GameCommons.instance.isFromGameMenu)
                    closeMenu();
                else
                    showListMenu(4);

                break;
            }

            default:
                break;
        }
    }

    protected void onYesNoEnterEvent(int menuId, boolean answer)
    {
        switch (menuId)
        {
            case 134:
            {
                // Answering no on either exit dialog returns to the options menu 71.
                if (answer)
                    Com.startExitGame();
                else
                    showListMenu(71);

                break;
            }

            case 135:
            {
                if (answer)
                    Com.startExitNowGame();
                else
                    showListMenu(71);

                break;
            }

            case 133:
            {
                if (answer)
                {
                    // Sends newPass with header 4670000. Only reply 4670001 counts as success; any
                    // other reply shows a failure message and returns to menu 71.
                    Com.PrBarTh.Set(true);
                    try
                    {
                        NetRequest request = new NetRequest();
                        request.writeHeader(4670000);
                        request.dos.writeUTF(newPass);

                        Com.sendRequest(request);

                        int result = request.dis.readInt();
                        if (result == 4670001)
                        {
                            IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);

                            // On success, the new password replaces both the login password and
                            // the auto-login password, and the config is saved so the next session
                            // uses it.
                            Com.newg_password = newPass;
                            Com.autoLoginSavedPassword = newPass;
                            Com.saveConfigData(Com.curSaveCode);

                            // The confirmation includes the account email when one is known.
                            if (Strategist.accountEmail != null)
                            	GameCommons.instance.showFloatText(Mystery.stringFormat("Password was changed\nand emailed\n%", Strategist.accountEmail), 4000);
                            else
                            	GameCommons.instance.showFloatText("Password was changed", 4000);

                            // A success reply leads back to menu 71 after the message.
                            showListMenu(71);
                        }
                        else
                        {
                            GameCommons.instance.showFloatText("Password was not changed", 4000);
                            showListMenu(71);
                        }
                    }
                    catch (Exception e)
                    {
                        // If the request throws, the trace is printed and this branch opens no
                        // menu.
                        e.printStackTrace();
                    }
                    Com.PrBarTh.Stop();
                }
                else
                    showListMenu(71);

                break;
            }

            default:
                break;
        }
    }

    protected void onTextEnterEvent(int menuId, boolean canseled, String text)
    {
        switch (menuId)
        {
            case 130:
            {
                // Here canseled true means the text was accepted. The text is stored locally
                // before the request, so the local about-me text changes even if sending fails.
                // Every outcome returns to menu 71.
                if (canseled)
                {
                    Strategist.instance.GP_AboutMe = text;
                    Com.PrBarTh.Set(true);
                    NetRequest request = new NetRequest();
                    try
                    {
                        request.writeHeader(1452000);
                        request.dos.writeUTF(text);
                        Com.sendRequest(request);
                        int resCode = request.dis.readInt();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    Com.PrBarTh.Stop();
                }

                showListMenu(71);
                break;
            }
            case 131:
            {
                if (canseled)
                {
                    // The checks run in order: no spaces, a length between min and max inclusive,
                    // and not letters only as judged by MenuSupport. A failing check shows a
                    // message and breaks out of the switch without opening another menu.
                    if (text.indexOf(" ") >= 0)
                    {
                    	GameCommons.instance.showFloatText("Нельзя использовать пробел в пароле");
                        break;
                    }

                    if (text.length() < GamePlayConstants.c_pass_min_len || text.length() > GamePlayConstants.c_pass_max_len)
                    {
                    	GameCommons.instance.showFloatText("Incorrect password length");
                        break;
                    }

                    if (MenuSupport.isPasswordHaveJustLetters(text))
                    {
                    	GameCommons.instance.showFloatText("Нужны буквы и символы!");
                        break;
                    }

                    // Only a password that passed every check is kept, and it waits for
                    // confirmation in yes/no 133.
                    newPass = text;
                    showYesNoMenu(133, "Сменить пароль?");

                }
                else
                    showListMenu(71);
                break;
            }

            case 132:
            {

                if (canseled)
                {
                    boolean ok = true;

                    // Empty text sends nothing. In either case the flow returns to menu 71 after
                    // the request.
                    if (text.equals(""))
                        ok = false;

                    int spa;
                    spa = 1459000;

                    if (ok)
                    {
                        Com.PrBarTh.Set(true);
                        NetRequest request = new NetRequest();
                        try
                        {
                            // The body is the text followed by an int 0.
                            request.writeHeader(spa);
                            request.dos.writeUTF(text);
                            request.dos.writeInt(0);

                            Com.sendRequest(request);

                            int resCode = request.dis.readInt();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        Com.PrBarTh.Stop();
                    }
                }
                showListMenu(71);
                break;
            }

            case 65:
            {
                if (canseled)
                {
                    // On accept, the text is stored both as the battle-list search string and as
                    // the admin text before menu 64 opens. Cancelling returns to menu 36.
                    MenuSupport.instance.moderBattlesListSaveSearchString = text;
                    MenuSupport.instance.adminSaveText = text;
                    showListMenu(64);
                }
                else
                    showListMenu(36);
                break;
            }

            default:
                break;
        }
    }



    protected void onWorlMapMenuEvent(int backItemID)
    {
        switch (backItemID)
        {
            case 96:
            {
                // Going back from the world map (96) closes the menus when they were opened from
                // the game, and otherwise returns to menu 36.
                if (GameCommons.instance.isFromGameMenu)
                    closeMenu();
                else
                    showListMenu(36);
                break;
            }

            default:
                break;
        }
    }

    public void showWorldMapMenu(boolean isFromGame)
    {
        // Only the quest chosen for the compass adds marks. Each row of its calcWaysToMaps gives
        // its first two values as an int pair, so {{3,5,9}} becomes {{3,5}}; each row must
        // therefore hold at least two values. With no such quest, an empty mark array is passed.
        QuestInPlayer quest = QuestStrateg.instance.getCompassedQuest();
        int questsMarks[][];
        if (quest != null)
        {
            short[][] shorts = quest.calcWaysToMaps;
            questsMarks = new int[shorts.length][];
            for (int i = 0; i < shorts.length; i++)
            {
                questsMarks[i] = new int[]{shorts[i][0], shorts[i][1]};
            }
        }
        else
        {
            questsMarks = new int[0][];
        }
        showWorldMapMenu(96, GamePlayConstants.c_world_map_cur_loc_info, questsMarks);
    }

    public void showHeroMenu()
    {
        // The text comes from MenuGameCustom. OK on this dialog is handled as menu 72.
        String desc = MenuGameCustom.buildStrategDescription();
        showOKMenu(72, desc);
    }

    public static String buildStrategDescriptionClassic()
    {
        // Name and level, then experience against the next-level threshold, then money and
        // crystals. Each number is followed by a glyph pair.
        String desc = Strategist.instance.GP_Name + " " + Mystery.stringFormat("Lvl%", Integer.toString(Strategist.instance.GP_Level)) +
                Integer.toString(Strategist.instance.GP_Exp) + "\u027a\u027b " +
                "из" + " " + Integer.toString(Strategist.instance.GP_NextLevelExp) + "\u027a\u027b" + "\n" +
                Integer.toString(Strategist.instance.GP_Money) + "\u027c\u027d" + " " +
                Strategist.instance.GP_Crystals + "\u027e\u027f"
                ;

        // vipStatusEndTime is formatted as a duration in milliseconds, split into whole hours and
        // the remaining minutes. For example, 5,400,000 ms is 90 minutes and shows as 1ч 30м.
        // Seconds are dropped.
        if (Strategist.instance.vipStatus >= 0)
        {
            long mins = (Strategist.instance.vipStatusEndTime / 1000 / 60) % 60;
            long hour = (Strategist.instance.vipStatusEndTime / 1000 / 60) / 60;
            desc += "\n" + "\u02e6\u02e7" + "Герой еще " + hour + "ч " + mins + "м";
        }

        if (Strategist.instance.protectionStatus)
        {
            // Same hour and minute split, applied to the protection time.
            long mins = (Strategist.instance.protectionStatusEndTime / 1000 / 60) % 60;
            long hour = (Strategist.instance.protectionStatusEndTime / 1000 / 60) / 60;
            desc += "\n"
                    + "\u030e\u030f" + "Безопасность еще " + hour + "ч " + mins + "м";
        }

        String skillLevels = "";
        // Lists each skill with a positive total level. The first starts a new line and the rest
        // follow after commas, for example "(2)A, (1)B".
        for (int i = 0; i < Skill.MaxSkills; i++)
        {
            if (Strategist.instance.GP_TotalSkillsLevels[i] > 0)
            {
                skillLevels += (skillLevels.length() == 0 ? "\n" : ", ") + "(" + Strategist.instance.GP_TotalSkillsLevels[i] + ")" + Skill.skills[i].Name;
            }
        }


        desc += "\n\n";
        // The hit range is hitPower0P scaled by the minimum and maximum random factors per 1000,
        // followed by the hit interval that MathGame converts to ms. Next come current and maximum
        // life, run speed divided by the tile width in GP, and attack and defense.
        desc +=
                Strategist.instance.avatarBattleParamsWithItems.hitPower0P * GamePlayConstants.c_battle_action_random_min / 1000 + "\u0259" + (Strategist.instance.avatarBattleParamsWithItems.hitPower0P * GamePlayConstants.c_battle_action_random_max / 1000) + "\u0272\u0273 " + "в " + Mystery.floatToString(MathGame.speedPer1000SecToMs(Strategist.instance.avatarBattleParamsWithItems.hitsPer1000Sec), 1000) + " " + "сек" + "\n" +
                        Strategist.instance.GP_Life + "\u028e\u028f" + " " + "из" + " " + Strategist.instance.avatarLife + "\u028e\u028f" + "\n" +
                        Mystery.floatToString(Strategist.instance.avatarBattleParamsWithItems.speedRunGpPer1000Sec[0] / Tile.size.widthGp, 1000) + "\u0268\u0269" + " " + Strategist.instance.avatarBattleParamsWithItems.atackValue + "\u026e\u026f " + Strategist.instance.avatarBattleParamsWithItems.defenseValue + "\u0270\u0271" + "\n" +
                        skillLevels;

        return desc;
    }

    public static String buildStrategDescriptionModern()
    {
        // Total damage is clean plus dirty damage. These 3P values are shown after integer
        // division by 1000, so 12500 shows as 12.
        long damageFull3P = Strategist.instance.autoAtackAbility.getDamagePowerClean3P(Strategist.instance) +
                            Strategist.instance.autoAtackAbility.getDamagePowerDirty3P(Strategist.instance);

        long poison3P = Strategist.instance.autoAtackAbility.getAcidPower(Strategist.instance);

        // The max charge is used as the hit cooldown in ms. When it is zero, both hit speed and
        // DPS are hidden, which also keeps the DPS line from dividing by zero.
        int hitCooldownMs = Strategist.instance.autoAtackAbility.getMaxCharge(Strategist.instance);

        int pushPower = Strategist.instance.autoAtackAbility.getPushPower(Strategist.instance);
        int pullPower = Strategist.instance.autoAtackAbility.getPullPower(Strategist.instance);

        // Each chance adds effect levels to the item value: dodge adds 100 per level of effect 15,
        // while crit and block add 10 per level of effects 14 and 16.
        int dodgeChancePerc3P = Strategist.instance.avatarBattleParamsWithItems.dodgeChancePerc3P + Strategist.instance.GP_Effects[15] * 100;// + buffs
        int kritChancePerc3P = Strategist.instance.avatarBattleParamsWithItems.kritChancePerc3P + Strategist.instance.GP_Effects[14] * 10;// + buffs
        int blockChancePerc3P = Strategist.instance.avatarBattleParamsWithItems.blockChancePerc3P + Strategist.instance.GP_Effects[16] * 10;// + buffs

        long damageIncForNearFriends = Strategist.instance.autoAtackAbility.getDamageIncForNearFriends(Strategist.instance);
        long damageDecForNearEnemies = Strategist.instance.autoAtackAbility.getDamageDecForNearEnemies(Strategist.instance);

        StringBuffer res = new StringBuffer(); 
        
        	// The experience percent is GP_Exp * 100000L / GP_NextLevelExp, a percent scaled by
        	// 1000 and computed in long so the product cannot overflow an int. For example, 250 of
        	// 1000 gives 25000.
        	res.append(Strategist.instance.GP_Name)
        	.append('\n')
        	.append(Mystery.stringFormat("Lvl%", Integer.toString(Strategist.instance.GP_Level)))
        	.append(' ')
        	.append("\u027a\u027b")
        	.append(Mystery.floatToString(Strategist.instance.GP_Exp * 100000L / Strategist.instance.GP_NextLevelExp, 1000)).append('%')
        	.append('\n')
        	.append("\u02ec\u02ed").append(Strategist.instance.pvpPointsCount)//PvP
        	.append(' ')
        	.append("\u029a\u029b").append(Strategist.instance.getItemsWeight()).append('/').append(Strategist.instance.getMaxInventorySize())
        	.append('\n')
        	.append("---");


        if (damageFull3P != 0)
        {
            res.append('\n').append(Mystery.stringFormat("Damage %", String.valueOf(damageFull3P / 1000L)));
        }

        // DPS is 1000 * damage / cooldown. For example, a damage of 50000 with a 2000 ms cooldown
        // gives 25000, which is 25 per second at the same 1000 scale as the hit speed.
        if (hitCooldownMs != 0)
        {
            res.append('\n').append(Mystery.stringFormat("Hit Speed %sec", Mystery.floatToString(hitCooldownMs, 1000)));
            res.append('\n').append(Mystery.stringFormat("DPS %", Mystery.floatToString((1000L * damageFull3P / hitCooldownMs), 1000)));
        }

        if (poison3P != 0)
        {
            res.append('\n').append(Mystery.stringFormat("Burn %", String.valueOf(poison3P / 1000L)));
        }

        {
            // Range, movement and health are always listed. GP distances and speeds are converted
            // with GPHelper.gpToPts.
            res.append('\n').append(Mystery.stringFormat("Range %", String.valueOf(GPHelper.gpToPts(Strategist.instance.autoAtackAbility.getDistanceGp(Strategist.instance)))));
        }

        {
            res.append('\n').append(Mystery.stringFormat("Movement %", Mystery.floatToString(GPHelper.gpToPts(Strategist.instance.avatarBattleParamsWithItems.speedRunGpPer1000Sec[0]), 1000)));
        }

        // Push and pull appear only when their magnitude reaches the configured display minimum.
        if (pushPower != 0 && Math.abs(pushPower) >= GamePlayConstants.decriptionMinimalPushToShowPlayerInt)
        {
            res.append('\n').append(Mystery.stringFormat("Push %", String.valueOf(GPHelper.gpToPts(pushPower))));
        }

        if (pullPower != 0 && Math.abs(pullPower) >= GamePlayConstants.decriptionMinimalPushToShowPlayerInt)
        {
            res.append('\n').append(Mystery.stringFormat("Pull %", String.valueOf(GPHelper.gpToPts(pullPower))));
        }

        {
            res.append('\n').append(Mystery.stringFormat("Health %", String.valueOf(Strategist.instance.avatarLife)));
        }

        if (dodgeChancePerc3P != 0)
        {
            res.append('\n').append(Mystery.stringFormat("Dodge Missiles $%", Mystery.floatToString(dodgeChancePerc3P, 1000), '$'));
        }

        if (blockChancePerc3P != 0)
        {
            res.append('\n').append(Mystery.stringFormat("Magic Barier $%", Mystery.floatToString(blockChancePerc3P, 1000), '$'));
        }

        // skills

        for (int i = 0; i < Skill.skills.length; i++)
        {
        	// Skills 14, 15 and 16 are never listed here, and neither is any skill at level zero.
        	// Each listed skill shows its nowInfo text followed by the value from
        	// SkillsMenuList.getEffectValueForSkill(i, 0).
        	if(i == 14)
        	{
        		continue;
        	}
        	
        	if(i == 15)
        	{
        		continue;
        	}
        	
            if (i == 16)
            {
                continue;
            }

            if (Strategist.instance.GP_TotalSkillsLevels[i] == 0)
            {
                continue;
            }

            Skill skill = Skill.skills[i];

            res.append('\n').append(skill.nowInfo).append(SkillsMenuList.getEffectValueForSkill(i, 0));
        }

        if (damageIncForNearFriends != 0)
        {
            res.append('\n').append(Mystery.stringFormat("Ally Bonus $%", Mystery.floatToString(damageIncForNearFriends, 1000), '$'));
        }

        if (damageDecForNearEnemies != 0)
        {
            // The enemy reduction is negated before it is displayed.
            res.append('\n').append(Mystery.stringFormat("Enemy Bonus $%", Mystery.floatToString(-damageDecForNearEnemies, 1000), '$'));
        }

        if (kritChancePerc3P != 0)
        {
            res.append('\n').append(Mystery.stringFormat("Critical Chance $%", Mystery.floatToString(kritChancePerc3P, 1000), '$'));
        }

        // Kickback is printed as a plain integer, without the 1000 scaling used for the other
        // chances.
        if (Strategist.instance.avatarBattleParamsWithItems.kickbackPowerPerc != 0)
        {
            res.append('\n').append(Mystery.stringFormat("Kickback $%", String.valueOf(Strategist.instance.avatarBattleParamsWithItems.kickbackPowerPerc), '$'));
        }

        return res.toString();
    }
}
