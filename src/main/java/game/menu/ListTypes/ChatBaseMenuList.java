/*
 * Drives the chat-related menu lists: a chat hub (58), a player picker for private chat or
 * punishment (59), the ignore and unignore lists (90, 91) and the friend lists (216, 217, 218).
 * Building a list's items fetches players from the server with a NetRequest and stores them in the
 * shared MenuSupport.instance.otherPlayers. Rows are built with a header at index 0, so hint and
 * click handlers map row i to otherPlayers[i - 1]; list 218 has no header and maps row i to
 * otherPlayers[i]. Clicks open other lists, name prompts or yes/no dialogs, and those callbacks
 * call a setRelation overload and then reopen a list. The static fields menu59Ind, curPlayer and
 * needUpdateFriendsList carry state from a click to the later callback or list rebuild.
 */
package game.menu.ListTypes;

import core.Mystery;

import game.chat.Chat;
import game.commons.Com;
import game.commons.GameCommons;
import game.hero.Strategist;
import game.menu.MenuList;
import game.menu.MenuPlayerDescription;
import game.menu.MenuSupport;
import game.network.NetRequest;

import java.util.Vector;

/**
 * Overrides MenuList's event hooks for the chat list ids; each hook sends any other id or back id
 * to the base class, except the yes/no hook, whose default case handles every back id not listed.
 */
public class ChatBaseMenuList extends MenuList {
    //---------------------------------------------------------------------------
    public static boolean needUpdateFriendsList = true;
    
    //---------------------------------------------------------------------------
    protected ChatBaseMenuList(int menuListID, int backID, String list) {
        super(menuListID, backID, list); 
    }
    //---------------------------------------------------------------------------
    @Override
    protected void onGenerateHintEvent(int MenuListID, int index) { 
        // Each case decides which kind of row the index is, using the same layout that
        // onGenerateItemsAndSkipsEvent built for that list.
        switch (MenuListID) {
            case 59: {
                hideStrateg();
                
                // The name-entry row comes after the header and every player, so with 3 players it
                // is index 4; it exists only when menu59Ind is 0, which matches the item builder.
                if (index == MenuSupport.instance.otherPlayers.length + 1 && menu59Ind == 0) {
                    showTopHintText("Введи имя того, с кем ты хочешь начать общение в привате.");
                } else
                if (index == 0) {
                    if (menu59Ind == 0) {
                        showTopHintText("Для привата, выбери героя из списка");
                    } else {
                        showTopHintText("Для наказания, выбери героя из списка");
                    }
                } else {
                    // Entries with id -1 are listed by bare name and get only the text hint, with
                    // no strategist graphic.
                    if (MenuSupport.instance.otherPlayers[index - 1].id == -1) {
                        showTopHintText(MenuSupport.instance.otherPlayers[index - 1].aboutMe);
                    } else {
                        showTopHintText(MenuSupport.instance.otherPlayers[index - 1].aboutMe);
                        showStrateg(MenuSupport.instance.otherPlayers[index - 1].strategGraphic);
                    }
                }
            } break;
            case 90: {
                hideStrateg();
                
                // List 90 ends with two extra rows, name entry then the ignored list. With 2
                // players the list has 5 rows, so name entry is index 3 and the ignored list is
                // index 4.
                if (index == getCurrentMenuListsCount() - 2) {
                    showTopHintText("Введи имя того, кого ты хочешь игнорировать");
                } else 
                if (index == 0) {
                    showTopHintText("Для игнорирования, выбери героя из списка");
                } else 
                if (index == getCurrentMenuListsCount() - 1) {
                    showTopHintText("Выбери, чтобы увидеть список заигнорированных");
                } else {
                    showTopHintText(MenuSupport.instance.otherPlayers[index - 1].aboutMe);
                    showStrateg(MenuSupport.instance.otherPlayers[index - 1].strategGraphic);
                }
            } break;
            case 91: {
                hideStrateg();
                
                if (index == 0) {
                    showTopHintText("Для того, чтобы убрать из игнорируемых, выбери героя из списка");
                } else {
                    showTopHintText(MenuSupport.instance.otherPlayers[index - 1].aboutMe);
                    showStrateg(MenuSupport.instance.otherPlayers[index - 1].strategGraphic);
                }
            } break;
            case 216: {
                hideStrateg();
                
                // formFriendsList puts "add" second to last and "remove" last, so these two
                // indices are checked before any player row.
                if (index == getCurrentMenuListsCount() - 1) {
                    showTopHintText("Выбери, чтобы убрать желаемого героя из списка друзей");
                } else 
                if (index == getCurrentMenuListsCount() - 2) {
                    showTopHintText("Выбери, чтобы добавить желаемого героя в список друзей");
                } else
                if (index == 0) {
                    // The header hint shows the friend count, taken from the length of
                    // otherPlayers.
                    showTopHintText(Mystery.stringFormat("У тебя в друзьях % героев", new String[] { String.valueOf(MenuSupport.instance.otherPlayers.length) }));
                } else {
                    showTopHintText(MenuSupport.instance.otherPlayers[index - 1].aboutMe);
                    showStrateg(MenuSupport.instance.otherPlayers[index - 1].strategGraphic);
                }
            } break;
            case 217: {
                hideStrateg();
                
                // List 217 has a single extra row after the players: name entry.
                if (index == getCurrentMenuListsCount() - 1) {
                    showTopHintText("Введи имя того, кого ты хочешь добавить в список друзей");
                } else 
                if (index == 0) {
                    showTopHintText("Для добавления в друзья, выбери героя из списка");
                } else {
                    showTopHintText(MenuSupport.instance.otherPlayers[index - 1].aboutMe);
                    showStrateg(MenuSupport.instance.otherPlayers[index - 1].strategGraphic);
                }
            } break;
            case 218: {  
                hideStrateg();
                
                // List 218 has no header row. The bound check stops an index past the players from
                // being used to read otherPlayers.
                if (index < MenuSupport.instance.otherPlayers.length) {
                    showTopHintText(MenuSupport.instance.otherPlayers[index].aboutMe);
                    showStrateg(MenuSupport.instance.otherPlayers[index].strategGraphic);
                }
            } break;
            default:
                super.onGenerateHintEvent(MenuListID, index);
        }
    }

    //---------------------------------------------------------------------------
    @Override
    protected Vector onGenerateItemsAndSkipsEvent(int MenuListID) {
        Vector items;
        switch (MenuListID) {
            case 58: {
                // Skips are reset and then set from the hero state before the base class builds
                // the items: row 1 is skipped when the hero is not in a clan, and row 2 when
                // partyState is 2.
                clearSkips();
                
                if (Strategist.instance.isInClan == false) { addSkip(1); }
                if (Strategist.instance.partyState == 2) { addSkip(2); }

                items = super.onGenerateItemsAndSkipsEvent(MenuListID);
            } break;
            case 59: {
                items = new Vector();

                // The progress indicator runs for the blocking request. Exceptions are caught
                // inside the try, so Stop is always reached.
                Com.PrBarTh.Set(true);
                NetRequest request = new NetRequest();
                try {
                    request.writeHeader(4520000);
                    // menu59Ind is sent so the server returns the list for the mode whose header
                    // is chosen below.
                    request.dos.writeInt(menu59Ind);
                    Com.sendRequest(request);
                    int pack = request.dis.readInt();
                    // Any reply code other than the expected one yields a single fallback row.
                    if (pack == 4520001) {
                        if (menu59Ind == 0) {
                            items.addElement("Приваты:");
                        } else {
                            items.addElement("Молчанка:");
                        }
                        
                        // The reply gives a count and then that many player records, each followed
                        // by a boolean flag. The new array replaces the shared otherPlayers that
                        // the hint and click handlers index.
                        MenuSupport.instance.otherPlayers = new MenuPlayerDescription[request.dis.readInt()];
                        for (int i = 0; i < MenuSupport.instance.otherPlayers.length; ++i) {
                            MenuSupport.instance.otherPlayers[i] = new MenuPlayerDescription(request.dis);
                            MenuSupport.instance.otherPlayers[i].withNew = request.dis.readBoolean();
                            // Flagged entries get a fixed prefix string. Entries with id -1 show
                            // their bare name instead of toLevelNameText.
                            items.addElement(((MenuSupport.instance.otherPlayers[i].withNew) ? "\u0284\u0285" : "") + ((MenuSupport.instance.otherPlayers[i].id == -1) ? MenuSupport.instance.otherPlayers[i].name : MenuSupport.instance.otherPlayers[i].toLevelNameText()));
                        }
                        
                        if (menu59Ind == 0) {
                            items.addElement("Введи имя");
                        }
                    } else {
                        items.addElement("No one near");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Com.PrBarTh.Stop();
            } break;
            case 90: {
                items = new Vector();

                Com.PrBarTh.Set(true);
                NetRequest request = new NetRequest();
                try {
                    // The ids of recent chat writers are sent, count first, so the server can
                    // return their descriptions.
                    int[] players = Chat.instance.getLastWriters();

                    request.writeHeader(4540000);
                    request.dos.writeInt(players.length);
                    for (int i = 0; i < players.length; ++i) {
                        request.dos.writeInt(players[i]);
                    }
                    Com.sendRequest(request);
                    int pack = request.dis.readInt();
                    if (pack == 4540001) {
                        items.addElement("Пишущие в чат:");
                        MenuSupport.instance.otherPlayers = new MenuPlayerDescription[request.dis.readInt()];
                        for (int i = 0; i < MenuSupport.instance.otherPlayers.length; ++i) {
                            MenuSupport.instance.otherPlayers[i] = new MenuPlayerDescription(request.dis);
                            items.addElement(MenuSupport.instance.otherPlayers[i].toLevelNameText());
                        }
                        // These two trailing rows are the ones the hint and click handlers find at
                        // count - 2 and count - 1.
                        items.addElement("Введи имя");
                        items.addElement("Твои игноры");
                    } else {
                        items.addElement("Ошибка");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Com.PrBarTh.Stop();
            } break;
            case 91: {
                items = new Vector();

                Com.PrBarTh.Set(true);
                NetRequest request = new NetRequest();
                try {
                    // The request has only a header and no payload.
                    request.writeHeader(4560000);
                    Com.sendRequest(request);
                    int pack = request.dis.readInt();
                    if (pack == 4560001) {
                        items.addElement("Игнорируемые:");
                        MenuSupport.instance.otherPlayers = new MenuPlayerDescription[request.dis.readInt()];
                        for (int i = 0; i < MenuSupport.instance.otherPlayers.length; ++i) {
                            MenuSupport.instance.otherPlayers[i] = new MenuPlayerDescription(request.dis);
                            items.addElement(MenuSupport.instance.otherPlayers[i].toLevelNameText());
                        }
                    } else {
                        items.addElement("Ошибка");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Com.PrBarTh.Stop();
            } break;
            case 216:
            case 218: {
                items = new Vector();

                // The server is asked again only when the flag is set; otherwise the rows come
                // from the otherPlayers already held.
                if (needUpdateFriendsList) {
                    Com.PrBarTh.Set(true);

                    NetRequest request = new NetRequest();
                    try {
                        request.writeHeader(4570000);
                        Com.sendRequest(request);
                        if (request.dis.readInt() == 4570001) {
                            MenuSupport.instance.otherPlayers = new MenuPlayerDescription[request.dis.readInt()];
                            for (int i = 0; i < MenuSupport.instance.otherPlayers.length; ++i) {
                                MenuSupport.instance.otherPlayers[i] = new MenuPlayerDescription(request.dis);
                            }

                            // One fetched friend list feeds both layouts: 216 with a header and
                            // action rows, 218 with players only.
                            switch (MenuListID) {
                                case 216: {
                                    formFriendsList(items);
                                } break;
                                case 218: {
                                    items = formRemoveFriendsList(items);
                                } break;
                            }
                        } else {
                            // On a bad reply, an empty array leaves the friend count at 0 and
                            // stops old entries from being indexed.
                            MenuSupport.instance.otherPlayers = new MenuPlayerDescription[0];
                            items.addElement("Ошибка");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Com.PrBarTh.Stop();
                } else {
                    switch (MenuListID) {
                        case 216: {
                            formFriendsList(items);
                        } break;
                        case 218: {
                            items = formRemoveFriendsList(items);
                        } break;
                    }
                }
            } break; 
            // Sends the same recent-writers request as list 90, but the list ends with only the
            // name-entry row.
            case 217: {
                items = new Vector();

                Com.PrBarTh.Set(true);
                NetRequest request = new NetRequest();
                try {
                    int[] players = Chat.instance.getLastWriters();

                    request.writeHeader(4540000);
                    request.dos.writeInt(players.length);
                    for (int i = 0; i < players.length; ++i) {
                        request.dos.writeInt(players[i]);
                    }
                    Com.sendRequest(request);
                    int pack = request.dis.readInt();
                    if (pack == 4540001) {
                        items.addElement("Пишущие в чат:");
                        MenuSupport.instance.otherPlayers = new MenuPlayerDescription[request.dis.readInt()];
                        for (int i = 0; i < MenuSupport.instance.otherPlayers.length; ++i) {
                            MenuSupport.instance.otherPlayers[i] = new MenuPlayerDescription(request.dis);
                            items.addElement(MenuSupport.instance.otherPlayers[i].toLevelNameText());
                        }
                        items.addElement("Введи имя");
                    } else {
                        items.addElement("Ошибка");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Com.PrBarTh.Stop();
            } break;
            default:
                items = super.onGenerateItemsAndSkipsEvent(MenuListID);
        }
        // If a request throws, items holds whatever rows were added before the exception.
        return items;
    }
    //-------------------------------------------------------------------------
    private void formFriendsList(Vector items) {
        items.addElement("Твои друзья:");
        for (int i = 0; i < MenuSupport.instance.otherPlayers.length; ++i) {
            items.addElement(MenuSupport.instance.otherPlayers[i].toLevelNameText());
        }
        items.addElement("Добавить в друзья");
        items.addElement("Убрать из друзей");
        if (MenuSupport.instance.otherPlayers.length <= 0) {
            addSkip(items.size() - 1);
        }
    }
    //-------------------------------------------------------------------------
    private Vector formRemoveFriendsList(Vector items) {
        for (int i = 0; i < MenuSupport.instance.otherPlayers.length; ++i) {
            items.addElement(MenuSupport.instance.otherPlayers[i].toLevelNameText());
        }
        if (MenuSupport.instance.otherPlayers.length <= 0) {
            items.addElement("...");
            showListMenu(216);
            items = LIST_IGNORE;
        }
        return items;
    }
    //---------------------------------------------------------------------------
    @Override
    protected void onYesNoEnterEvent(int backID, boolean res) {
        // The default case covers any back id not listed below. On yes it posts a fixed text with
        // an int of 1, and in every case it returns to list 58.
        switch (backID) {
            default: {
                if (res) {
                    Com.PrBarTh.Set(true);

                    NetRequest request = new NetRequest();
                    try {
                        request.writeHeader(1459000);
                        request.dos.writeUTF("Бардак в чате!");
                        request.dos.writeInt(1);
                        Com.sendRequest(request);

                        // The notice is shown once the send returns; the reply is not read.
                        showFloatMessage("Message sent");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Com.PrBarTh.Stop();
                }
                showListMenu(58);
            } break;
            case 112: {
                if (res) {
                    // curPlayer was set when the row in list 91 was clicked. State 0 is sent by
                    // player id.
                    setRelation(curPlayer.id, 0);
                }
                showListMenu(91);
            } break;
            case 111: {
                if (res) {
                    setRelation(curPlayer.id, 2);
                }
                showListMenu(90);
            } break;
            case 219: {
                if (res) {
                    // The flag is set so the friend lists fetch again and show the removal.
                    needUpdateFriendsList = true;
                    setRelation(curPlayer.id, 0);
                }
                showListMenu(218);
            } break;
            case 221: {
                if (res) {
                    needUpdateFriendsList = true;
                    setRelation(curPlayer.id, 1);
                }
                showListMenu(217);
            } break;
        }
    }
    //-------------------------------------------------------------------------
    @Override
    protected int onGenerateBackIdEvent(int MenuListID) {
        int backId;
        // When opened from the game menu, lists 58 and 59 return -2 instead of the base class back
        // id.
        if ((MenuListID == 58 || MenuListID == 59) && GameCommons.instance.isFromGameMenu) {
            backId = -2;
        } else {
            backId = super.onGenerateBackIdEvent(MenuListID);
        }
        return backId;
    }
    //---------------------------------------------------------------------------
    private static int menu59Ind = 0;
    @Override
    protected void onListClickEvent(int MenuListID, int index) {
        switch (MenuListID) {
            case 58: {
                switch (index) {
                    case 0:
                    case 1: {
                        if (index == 0) {
                            // Below level 2 a notice is shown, and the break leaves the switch, so
                            // common chat is not started.
                            if (Strategist.instance.GP_Level < 2) {
                                showFloatMessage("Needs level 2");
                                break;
                            }
                            Chat.instance.startCommonChat();
                        }
                        // Rows 0 and 1 share one case block; the index decides between common chat
                        // and clan chat.
                        if (index == 1) { Chat.instance.startClanChat(); }
                    } break;
                    case 2: {
                        Chat.instance.startPartyChat();
                    } break;
                    case 3: {
                        menu59Ind = 0;
                        showListMenu(59);
                    } break;
                    case 4: {
                        needUpdateFriendsList = true;
                        showListMenu(216);
                    } break;
                    case 5: {
                        showListMenu(90);
                    } break;
                }
            } break;
            case 59: {
                // The name-entry row is checked before the player rows. Its index minus 1 equals
                // the array length, so it would be out of range as a player index.
                if (index == MenuSupport.instance.otherPlayers.length + 1 && menu59Ind == 0) { 
                    showTextEnter(110, "Напиши имя", ""); 
                } else 
                if (index > 0) {
                    if (menu59Ind == 0) {
                        Chat.instance.startPrivateChat(MenuSupport.instance.otherPlayers[index - 1].id, false);
                    } else {
                        // In the nonzero mode, the chosen player's id is stored in
                        // otherPlayerIdCurrent before list 60 opens.
                        MenuSupport.instance.otherPlayerIdCurrent = MenuSupport.instance.otherPlayers[index - 1].id;
                        showListMenu(60);
                    }
                }
            } break;
            case 90: {
                // The trailing rows are tested first, so only header and player indices reach the
                // otherPlayers lookup.
                if (index == getCurrentMenuListsCount() - 1) {
                    showListMenu(91);
                } else 
                if (index == getCurrentMenuListsCount() - 2) {
                    showTextEnter(109, "Введи имя того, кого ты хочешь игнорировать", "");
                } else 
                if (index > 0) {
                    // The player is stored in curPlayer because the yes/no callback for 111 only
                    // gets a back id and must read the id from there.
                    curPlayer = MenuSupport.instance.otherPlayers[index - 1];
                    showYesNoMenu(111, "Добавить игрока " + MenuSupport.instance.otherPlayers[index - 1].name + " в список игнорируемых?");
                }
            } break;
            case 91: {
                if (index > 0) {
                    curPlayer = MenuSupport.instance.otherPlayers[index - 1];
                    showYesNoMenu(112, "Убрать игрока " + MenuSupport.instance.otherPlayers[index - 1].name + " из списка игнорируемых?");
                }
            } break;
            case 216: {
                if (index == getCurrentMenuListsCount() - 1) {
                    showListMenu(218);
                } else 
                if (index == getCurrentMenuListsCount() - 2) {
                    // The flag is set so that, after list 217, the friend lists are fetched again.
                    needUpdateFriendsList = true;
                    showListMenu(217); 
                } else 
                if (index > 0) {
                    curPlayer = MenuSupport.instance.otherPlayers[index - 1];
                    Chat.instance.startPrivateChat(curPlayer.id, false);
                }
            } break;
            case 217: {
                if (index == getCurrentMenuListsCount() - 1) {
                    showTextEnter(220, "Введи имя того, кого ты хочешь доавить с список друзей", "");
                } else 
                if (index > 0) {
                    curPlayer = MenuSupport.instance.otherPlayers[index - 1];
                    showYesNoMenu(221, Mystery.stringFormat("Добавить % в список друзей?", new String[] { curPlayer.name }));
                }
            } break;
            case 218: {
                // Without a header row, the index is used directly, so the bound check covers the
                // whole list.
                if (index < MenuSupport.instance.otherPlayers.length) {
                    curPlayer = MenuSupport.instance.otherPlayers[index];
                    showYesNoMenu(219, Mystery.stringFormat("Уверен что хочешь удалить % из списка друзей?", new String[] { curPlayer.name }));
                }
            } break;
        }
    }
    //---------------------------------------------------------------------------
    private static MenuPlayerDescription curPlayer;
    @Override
    protected void onTextEnterEvent(int backID, boolean res, String text) {
        switch (backID) {
            case 110: {
                if (res) {
                    // A false result from the name-based private chat shows a notice for 3 * 1000
                    // ms. Cancel returns to list 58; success reopens no list.
                    if (!Chat.instance.startPrivateChat(text, false)) {
                        GameCommons.instance.showFloatText("Игрок не найден", 3 * 1000);
                    }
                } else {
                    showListMenu(58);
                }
            } break;
            case 109: {
                if (res) {
                    // Name prompts call the name-based overload: prompt 109 from the ignore list
                    // sends state 2, and prompt 220 from the add-friend list sends state 1.
                    setRelation(text, 2);
                }
                showListMenu(90);
            } break;
            case 220: {
                if (res) {
                    setRelation(text, 1);
                }
                showListMenu(217);
            } break;
        }
    }
    //-------------------------------------------------------------------------
    private void setRelation(String playerName, int setState) {
        Com.PrBarTh.Set(true);
        NetRequest request = new NetRequest();
        try {
            request.writeHeader(4550000);
            request.dos.writeInt(setState);
            request.dos.writeUTF(playerName);
            Com.sendRequest(request);
            if (request.dis.readInt() == 4550001) {
                GameCommons.instance.showFloatText("Success");
            } else {
                GameCommons.instance.showFloatText("Провал!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            GameCommons.instance.showFloatText("Провал!");
        }
        Com.PrBarTh.Stop();
    }
    //-------------------------------------------------------------------------
    private void setRelation(int playerId, int setState) {
        Com.PrBarTh.Set(true);
        NetRequest request = new NetRequest();
        try {
            request.writeHeader(4551000);
            request.dos.writeInt(setState);
            request.dos.writeInt(playerId);
            Com.sendRequest(request);
            if (request.dis.readInt() == 4551001) {
                GameCommons.instance.showFloatText("Success");
            } else {
                GameCommons.instance.showFloatText("Провал!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            GameCommons.instance.showFloatText("Провал!");
        }
        Com.PrBarTh.Stop();
    }
}
