/*
 * Keeps the client's active battle and a pending replacement behind one lock, buffers the player's
 * battle orders behind a second lock, and sends the network requests that start, join or watch a
 * battle. Event-routing methods deliver to the replacement battle when one is pending, otherwise
 * to the current one, until processReplaceBattle promotes the replacement. Orders queued by
 * addOrder are drained together by pullAccumOrders, which spaces bottle orders out in time. The
 * request methods show the progress bar, send a request and branch on the integer reply code. The
 * two that enter a battle reset order state with onEnterBattleClean before BattleTh.startBattle.
 */
package game.battlepck;

import com.welvoto.fow.game1.gamemath.MathGame;

import core.Mystery;

import game.battlepck.client.BattleTh;
import game.commons.Com;
import game.commons.GameCommons;
import game.commons.GamePlayConstants;
import game.hero.Strategist;
import game.map.Enemy;
import game.map.TileMap;
import game.menu.ListTypes.BattleMenuList;
import game.menu.MenuManager;
import game.mobs.BattleInfo;
import game.network.IndirectNetworkHandler;
import game.network.NetRequest;
import game.pipeline.ClientState;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class BattleManager
{
    /**
     * Guards currentBattle and replaceBattle; callers copy the chosen battle out under this lock
     * and call into it only after releasing it.
     */
    private static final Object globalLock = new Object();
    private static Battle currentBattle = null;
    /**
     * A battle waiting to take over from currentBattle; while it is non-null it receives incoming
     * events, and processReplaceBattle swaps it in.
     */
    private static Battle replaceBattle = null;
    /**
     * Orders of every type except ORDER_BOTTLE, kept in arrival order until pulled.
     */
    private static Vector accumOrders = new Vector();
    /**
     * Only the newest bottle order is held; a later one overwrites an unsent one.
     */
    private static BattleOrder accumSecondOrder = null;
    private static final Object ordersLock = new Object();
    /**
     * Time at which pullAccumOrders last released a bottle order, used to space them apart.
     */
    private static long lastApplySecondTime = 0;

    /**
     * Public undone-action state; within this class it is only reset, in onEnterBattleClean.
     */
    public static int drawUndoneActionServerImageIndex = -1;
    public static boolean hasUnDoneAct = false;
    public static int hasUnDoneActSendNum = 0;
    public static int unDoneActTarget = -1;

    /**
     * Clears both order buffers, the bottle timer and the undone-action fields; it runs before
     * BattleTh.startBattle so no order from an earlier battle is sent into the new one.
     */
    public static void onEnterBattleClean()
    {
        accumOrders.removeAllElements();
        accumSecondOrder = null;
        lastApplySecondTime = 0;
        drawUndoneActionServerImageIndex = -1;
        hasUnDoneAct = false;
        hasUnDoneActSendNum = 0;
        unDoneActTarget = -1;
    }

    /**
     * Drains all buffered orders into a new array and appends the held bottle order last, but only
     * if c_battle_time_between_actions_temporal has passed since the previous one. Example: with
     * an interval of 500 and a last send at 1000, a call at 1300 returns only the regular orders
     * and keeps the bottle; a call at 1500 adds it and records 1500. With nothing due, the array
     * is empty.
     */
    public static BattleOrder[] pullAccumOrders()
    {
        synchronized(ordersLock)
        {
            boolean sendSecond = false;
            if(accumSecondOrder != null)
            {
                long time = Mystery.currentTimeMillis;
                if(time - lastApplySecondTime >= BattleSettings.c_battle_time_between_actions_temporal)
                {
                    lastApplySecondTime = time;
                    sendSecond = true;
                }
            }
            // The size is fixed before copying, so when the bottle order is due, i ends at
            // accumOrders.size() and the bottle fills the extra last slot.
            BattleOrder[] res = new BattleOrder[(sendSecond ? 1 : 0) + accumOrders.size()];
            int i = 0;
            for(Enumeration enu = accumOrders.elements(); enu.hasMoreElements(); i++)
            {
                BattleOrder order = (BattleOrder)enu.nextElement();
                res[i] = order;
            }
            if(sendSecond)
            {
                res[i] = accumSecondOrder;
                accumSecondOrder = null;
            }
            // Regular orders are cleared on every pull; a held-back bottle order stays for a later
            // call.
            accumOrders.removeAllElements();
            return res;
        }
    }

    /**
     * A new bottle order replaces any unsent one instead of queueing, so only the newest bottle
     * reaches pullAccumOrders; every other type queues.
     */
    public static void addOrder(BattleOrder order)
    {
        synchronized(ordersLock)
        {
            switch(order.orderType)
            {
            case BattleOrder.ORDER_BOTTLE:
                accumSecondOrder = order;
                break;
            default:
                accumOrders.addElement(order);
            }
        }
    }

    public static void setReplaceBattle(Battle replaceBattle)
    {
        synchronized(globalLock)
        {
            BattleManager.replaceBattle = replaceBattle;
        }
    }

    /**
     * Prefers the pending replacement, so events that arrive before processReplaceBattle runs go
     * to the battle about to become active.
     */
    public static void addEventsWithSpeedCorrectionToActualBattle(Vector events)
    {
        Battle toBattle;
        synchronized(globalLock)
        {
            if(replaceBattle != null)
                toBattle = replaceBattle;
            else
                toBattle = currentBattle;
        }
        if(toBattle != null)
        {
            // Runs after globalLock is released, so the lock is not held while the battle handles
            // the events.
            toBattle.addEventsWithSpeedCorrection(events);
        }
    }

    public static void addEventsWithoutSpeedCorrectionToActualBattle(Vector events)
    {
        Battle toBattle;
        synchronized(globalLock)
        {
            if(replaceBattle != null)
                toBattle = replaceBattle;
            else
                toBattle = currentBattle;
        }
        if(toBattle != null)
        {
            toBattle.addEventsWithoutSpeedCorrection(events);
        }
    }

    /**
     * Queues a one-element list holding null into the same battle the event-routing methods pick.
     */
    public static void addBattleFinishEventToActualBattle()
    {
        Battle toBattle;
        synchronized(globalLock)
        {
            if(replaceBattle != null)
                toBattle = replaceBattle;
            else
                toBattle = currentBattle;
        }
        if(toBattle != null)
        {
            Vector v = new Vector();
            v.addElement(null); //finish event
            toBattle.addEventsWithoutSpeedCorrection(v);
        }
    }

    /**
     * Marks the battle that would receive events, the pending one if any, as ended; the manager's
     * own references are left unchanged.
     */
    public static void exitFromCurrentWatchedBattle()
    {
        Battle toBattle;
        synchronized(globalLock)
        {
            if(replaceBattle != null)
                toBattle = replaceBattle;
            else
                toBattle = currentBattle;
        }
        if(toBattle != null)
        {
            toBattle.setWasEnd();
        }
    }

    /**
     * Promotes a pending replacement: it is given the current battle's lastTickTime, told it will
     * become active, made current, and the pending slot is cleared. It does nothing when no
     * replacement is pending.
     */
    public static void processReplaceBattle()
    {
        synchronized(globalLock)
        {
            if(replaceBattle != null)
            {
                replaceBattle.setsAfterThisBattleIncomeActualFromPreviousBattle(currentBattle.lastTickTime);
                replaceBattle.onWillBecomeActive();
                currentBattle = replaceBattle;
                replaceBattle = null;
            }
        }
    }

    /**
     * These accessors read the current battle through the lock and return null, or an empty array
     * for the array getters, when there is no current battle.
     */
    public static TileMap getCurrentBattleMap()
    {
        Battle battle = getCurrentBattle();
        return battle == null ? null : battle.getCurrentMap();
    }

    public static Battle getCurrentBattle()
    {
        synchronized(globalLock)
        {
            return currentBattle;
        }
    }

    /**
     * Installs a battle directly and drops any pending replacement, so a later
     * processReplaceBattle cannot override it; onWillBecomeActive is skipped for null.
     */
    public static void setCurrentBattle(Battle currentBattle)
    {
        synchronized(globalLock)
        {
            if(currentBattle != null)
                currentBattle.onWillBecomeActive();
            BattleManager.currentBattle = currentBattle;        
            replaceBattle = null;
        }
    }

    public static BattleUnit getCurrentBattlePlayerAvatar()
    {
        Battle battle = getCurrentBattle();
        return battle == null ? null : battle.getPlayerAvatar();
    }

    public static BattleMember getCurrentBattlePlayerMember()
    {
        Battle battle = getCurrentBattle();
        return battle == null ? null : battle.getPlayerMember();
    }

    public static BattleUnit getCurrentBattleUnit(int unitInd)
    {
        Battle battle = getCurrentBattle();
        return battle == null ? null : battle.getUnit(unitInd);
    }

    public static BattleUnit[] getCurrentBattleUnits()
    {
        Battle battle = getCurrentBattle();
        return battle == null ? new BattleUnit[0] : battle.getUnitsArray();
    }

    public static BattleUnit[] getPlayerUnits()
    {
        Battle battle = getCurrentBattle();
        return battle == null ? new BattleUnit[0] : battle.getPlayerUnitsArray();
    }

    /**
     * Asks the server for a recorded battle by logId. On the success reply it hands the input
     * stream to BattleTh.viewBattleDIS and starts the battle with watch mode set to true. Any
     * other reply shows a float text, and an IOException prints its trace; both then put the
     * client state back to the map.
     */
    public static void startWatchBattle(String logId)
    {
        Com.PrBarTh.Set(true);
        // The watch state is set before the request, so the failure path at the end must set it
        // back.
        ClientState.instance.set(ClientState.CLIENT_STATE_WATCH_BATTLE);
        NetRequest request = new NetRequest();
        try
        {
            request.writeHeader(4620000);
            request.dos.writeUTF(logId);
            Com.sendRequest(request);
            int PacketID = request.dis.readInt();
            if(PacketID == 4620001)
            {
                // One int of the reply is read and discarded before the stream is handed over, so
                // the battle reader starts at the next field.
                request.dis.readInt();
                BattleTh.viewBattleDIS = request.dis;
                GameCommons.instance.stopTimer();
                MenuManager.instance.closeMenu();
                BattleManager.onEnterBattleClean();
                BattleTh.startBattle(request, true);
                Com.PrBarTh.Stop();
                return;
            }
            else
            {
                // Reply 4620003 carries its own message text; any other code shows a fixed message
                // for 5000 ms.
                if(PacketID == 4620003)
                    GameCommons.instance.showFloatText(request.dis.readUTF());
                else
                    GameCommons.instance.showFloatText("Запись боя отсутствует", 5000);
            }
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        ClientState.instance.set(ClientState.CLIENT_STATE_MAP);
        Com.PrBarTh.Stop();
    }

    /**
     * Sends a fight request against playerId with the hero's cx and cy, then maps each reply code
     * to a float text. Only 1392001 applies the rest of the reply through IndirectNetworkHandler,
     * and 1392006 ends the session and returns to the login state. Codes not listed do nothing.
     */
    public static void createFightWithPlayer(int playerId)
    {
        Com.PrBarTh.Set(true);
        try
        {
            NetRequest request = new NetRequest();
            request.writeHeader(1392000);
            request.dos.writeInt(playerId);
            request.dos.writeInt(Strategist.instance.cx);
            request.dos.writeInt(Strategist.instance.cy);
            Com.sendRequest(request);
            int packetID = request.dis.readInt();
            switch(packetID)
            {
            case 1392009:
                GameCommons.instance.showFloatText("Запрос на дуэль\nуже отправлен");
                break;
            case 1392008:
                GameCommons.instance.showFloatText("Отправлен запрос\nна дуэль");
                break;
            case 1392001:
                IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
                break;
            case 1392005:
                GameCommons.instance.showFloatText("Hero is busy", 3000);
                break;
            case 1392004:
                GameCommons.instance.showFloatText("Мирная зона", 3000);
                break;
            case 1392003:
                GameCommons.instance.showFloatText("Автоотказ от боя!", 3000);
                break;
            case 1392006:
                Com.PrBarTh.Stop();
                GameCommons.instance.showFloatText("Нарушена целостность", 4000);
                Com.makeNewGameExit();
                ClientState.instance.set(ClientState.CLIENT_STATE_LOGIN);
                break;
            }
        }
        catch(Exception e)
        {
            // Any exception, not only an IOException, is reported through SendMistace, and the
            // finally block stops the progress bar on every path.
            Com.SendMistace("Error in createFightWithPlayer", true, true, e);
        }
        finally
        {
            Com.PrBarTh.Stop();
        }
    }

    public static void createFightWithMob(int ind)
    {
        Com.PrBarTh.Set(true);
        try
        {
            Enemy enemy = Com.enemysMap.Enemys[ind];
            Vector addList = null;
            // Extra enemies are gathered only when the target has a group (groupId >= 0) or a join
            // radius is set.
            if(enemy.groupId >= 0 || GamePlayConstants.radiusToJoinEnemiesInToBattle > 0)
            {
                // The radius is squared once for the circle test; for example, a radius of 3 is
                // passed as 9.
                int sqrRadius = GamePlayConstants.radiusToJoinEnemiesInToBattle * GamePlayConstants.radiusToJoinEnemiesInToBattle;
                for(int i = 0; i < Com.enemysMap.Enemys.length; i++)
                {
                    Enemy el = Com.enemysMap.Enemys[i];
                    // An enemy joins if it is not the target, is fightable, and either shares the
                    // target's non-negative groupId or lies within the radius around the target's
                    // cx and cy.
                    if(el != enemy && el.isFightiable() && ((enemy.groupId >= 0 && el.groupId == enemy.groupId) || (GamePlayConstants.radiusToJoinEnemiesInToBattle > 0 && MathGame.isPointInCirclePrepeared(enemy.cx, enemy.cy, el.cx, el.cy, sqrRadius))))
                    {
                        if(addList == null)
                            addList = new Vector();
                        addList.addElement(el);
                    }
                }
            }
            int enX = enemy.cx;
            int enY = enemy.cy;
            NetRequest request = new NetRequest();
            request.writeHeader(1391000);
            // The count includes the target, so one target with two joiners writes 3. The target
            // is sent by its index into Com.enemysMap.Enemys, while joiners are sent by idInMap.
            request.dos.writeInt(addList == null ? 1 : addList.size() + 1);
            request.dos.writeInt(ind);
            request.dos.writeInt(enX);
            request.dos.writeInt(enY);
            if(addList != null)
            {
                for(int j = 0; j < addList.size(); j++)
                {
                    Enemy el = (Enemy)addList.elementAt(j);
                    request.dos.writeInt(el.idInMap);
                    request.dos.writeInt(el.cx);
                    request.dos.writeInt(el.cy);
                }
            }
            // The hero's position comes after all joiner triples, closing the request body.
            request.dos.writeInt(Strategist.instance.cx);
            request.dos.writeInt(Strategist.instance.cy);
            Com.sendRequest(request);
            int packetID = request.dis.readInt();
            switch(packetID)
            {
            case 1391006:
                Com.PrBarTh.Stop();
                GameCommons.instance.showFloatText("Нарушена целостность", 4000);
                Com.makeNewGameExit();
                ClientState.instance.set(ClientState.CLIENT_STATE_LOGIN);
                break;
            case 1391001:
                IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
                break;
            }
        }
        catch(Exception e)
        {
            Com.SendMistace("Error in createFightWithMob", true, true, e);
        }
        finally
        {
            Com.PrBarTh.Stop();
        }
    }

    /**
     * Same request shape as createFightWithPlayer under its own header; it handles only the apply
     * reply and the session-exit reply.
     */
    public static void createFightJoinToPlayer(int otherPlayerId) //придти на помощь к другому игроку
    {
        Com.PrBarTh.Set(true);
        try
        {
            NetRequest request = new NetRequest();
            request.writeHeader(1321000);
            request.dos.writeInt(otherPlayerId);
            request.dos.writeInt(Strategist.instance.cx);
            request.dos.writeInt(Strategist.instance.cy);
            Com.sendRequest(request);
            int packetID = request.dis.readInt();
            switch(packetID)
            {
            case 1321001:
                IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
                break;
            case 1321006:
                Com.PrBarTh.Stop();
                GameCommons.instance.showFloatText("Нарушена целостность", 4000);
                Com.makeNewGameExit();
                ClientState.instance.set(ClientState.CLIENT_STATE_LOGIN);
                break;
            }
        }
        catch(Exception e)
        {
            Com.SendMistace("Error in createFightJoinToPlayer", true, true, e);
        }
        finally
        {
            Com.PrBarTh.Stop();
        }
    }

    /**
     * Requests this client's battle. On reply 1390001 it reads a counted list of BattleInfo into
     * BattleTh.CurBattleInfs, clears order state, and starts the battle with watch mode off.
     */
    public static void appearBattle()
    {
        Com.PrBarTh.Set(true);
        // The battle state is set first; on any other reply or an exception, ClientState.revert
        // restores the previous state.
        ClientState.instance.set(ClientState.CLIENT_STATE_BATTLE);
        NetRequest request = new NetRequest();
        GameCommons.instance.stopTimer();
        try
        {
            request.dos.writeInt(1390000);
            Com.sendRequest(request);
            if(request.dis.readInt() == 1390001)
            {
                MenuManager.instance.closeMenu();
                Com.cameraWorld.resetSmooth();
                BattleTh.CurBattleInfs = new BattleInfo[request.dis.readInt()];
                for(int i = 0; i < BattleTh.CurBattleInfs.length; i++)
                {
                    BattleTh.CurBattleInfs[i] = new BattleInfo();
                    BattleTh.CurBattleInfs[i].readFromStream(request.dis);
                }
                BattleManager.onEnterBattleClean();
                BattleTh.startBattle(request, false);
                Com.PrBarTh.Stop();
                return;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        ClientState.instance.revert();
        Com.PrBarTh.Stop();
    }

    /**
     * Reads the battles the other player is in and opens a yes/no menu listing each atackInfo. The
     * menu is given otherPlayerId and the infos.
     */
    public static void showBattleInfoByPlayer(int otherPlayerId)
    {
        Com.PrBarTh.Set(true);
        try
        {
            NetRequest request = new NetRequest();
            request.writeHeader(1323000);
            request.dos.writeInt(otherPlayerId);
            Com.sendRequest(request);
            // The reply code goes into the shared Com.PacketID rather than a local.
            Com.PacketID = request.dis.readInt();
            if(Com.PacketID == 1323001)
            {
                BattleInfo[] battleInfos = new BattleInfo[request.dis.readInt()];
                for(int i = 0; i < battleInfos.length; i++)
                {
                    battleInfos[i] = new BattleInfo();
                    battleInfos[i].readFromStream(request.dis);
                }

                StringBuffer hint = new StringBuffer("Сражаться?");
                // With more than one info, each is listed on its own line under a different
                // heading; otherwise battleInfos[0] is shown alone.
                if(battleInfos.length > 1)
                {
                    hint.append("\nПротивники:");
                    for(int i = 0; i < battleInfos.length; i++)
                    {
                        BattleInfo battleInfo = battleInfos[i];
                        hint.append("\n").append(battleInfo.atackInfo);
                    }
                }
                else
                {
                    hint.append("\nПротивник:\n").append(battleInfos[0].atackInfo);
                }
                BattleMenuList menuList = new BattleMenuList(246, -1, "");
                menuList.isJoinBattlePlayerId = otherPlayerId;
                menuList.isJoinBattleInfos = battleInfos;
                menuList.showYesNoMenu(246, hint.toString());
            }
            else
                GameCommons.instance.showFloatText("Состояние изменилось\nпопробуйте еще раз", 4000);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            Com.PrBarTh.Stop();
        }
    }

}
