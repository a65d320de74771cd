/*
 * Runs the client side of one battle, whether it is played live or replayed from a recorded
 * stream. The static methods enter the battle from a server reply or that stream, fetch the
 * outcome from the server when it ends, and hand control back to the world map. The instance is
 * installed as the base screen and ticks the battle each frame. It turns keys, pointer moves and
 * UI-component callbacks into move, attack and ability orders, and lays out and paints the HUD.
 * Input handlers mostly write shared fields (cursorWorldPosition, cursorType, cursorSate,
 * currentChoosedUnit, pressedSlot, overSlot) that the next functionate() reads, so with keys or a
 * mouse a click on the field is turned into an order only on the following frame. Static fields
 * such as the res_ group, realBattle and workBattle carry state from startBattle through
 * finishBattle to appleBattleRes.
 */
package game.battlepck.client;

import Base.GameStyle;

import com.welvoto.fow.game1.ai.pathfinding.PathFolowerInterface;
import com.welvoto.fow.game1.ai.pathfinding.PathfindingFactory;
import com.welvoto.fow.game1.gamemath.MathGame;
import com.welvoto.fow.game1.gamemath.gamepoints.GPHelper;
import com.welvoto.fow.game1.gamemath.gamepoints.GPRectI;
import com.welvoto.fow.game1.gamemath.gamepoints.GPointI;
import com.welvoto.framework.FrameWork;
import com.welvoto.framework.sound.Sound;

import core.MystString;
import core.MystText;
import core.Mystery;
import core.delegates.Delegateable;
import core.gprenderer.GPCanvas;
import core.gprenderer.GPSprite;
import core.gui.UIComponent;
import core.gui.UIComponentHandler;

import game.battlepck.Battle;
import game.battlepck.BattleAbilityHolderForSlot;
import game.battlepck.BattleAbilitySticker;
import game.battlepck.BattleAbilityType;
import game.battlepck.BattleManager;
import game.battlepck.BattleMember;
import game.battlepck.BattleOrder;
import game.battlepck.BattleQuantumEvent;
import game.battlepck.BattleSettings;
import game.battlepck.BattleUnit;
import game.chat.Chat;
import game.chat.ChatMessage;
import game.commons.Com;
import game.commons.GameCommons;
import game.commons.GameCommonsExtender;
import game.commons.GameEffects;
import game.commons.GamePlayConstants;
import game.commons.ImagesGlobal;
import game.commons.SoundManager;
import game.drawables.DrawOrderElement;
import game.drawables.DrawOrderList;
import game.hero.Strategist;
import game.map.Decor;
import game.map.Tile;
import game.menu.GUIDecorator;
import game.menu.MenuGameCustom;
import game.menu.MenuManager;
import game.mobs.BattleInfo;
import game.network.IndirectNetworkHandler;
import game.network.NetRequest;
import game.pipeline.ClientState;
import game.pipeline.PFter;
import game.quests.QuestInPlayer;
import game.quests.QuestStrateg;
import game.worldpck.GameMapObjectsController;
import game.worldpck.GameWalkPathElement;
import game.worldpck.GlobalMapTh;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Vector;

import legacy.AnimSprite;

/**
 * Client-side battle screen. It is installed as the base PFter in Set() and handles the battle UI
 * components. functionate() rebuilds the draw list, targeting state and UI layout every frame, and
 * paint() only draws what the last completed functionate() produced. The static members start a
 * battle, finish it and load its results from the server. Input follows two schemes: touch mode
 * (Com.touchControlType 4) works with raw presses on the overlay, and every other mode drives an
 * on-screen cursor.
 */
public class BattleTh implements PFter, UIComponentHandler, GameCommonsExtender
{
    /**
     * Indices into cursorMoveDirections. cursorAnimateMove checks all four each frame, so with
     * left and right both held their deltas cancel out.
     */
    public static final int CURSOR_LEFT = 0;
    public static final int CURSOR_RIGHT = 1;
    public static final int CURSOR_UP = 2;
    public static final int CURSOR_DOWN = 3;
    /**
     * Values of cursorSate. It is reset to MENU at every functionate(), then either set by
     * analizeCursorStateByType or switched to one of the camera-edge values below. It picks the
     * cursor image in paint() and the action cursorWorldActivate performs.
     */
    public static final int CURSOR_STATE_MENU = 0;
    public static final int CURSOR_STATE_ATACK = 1;
    public static final int CURSOR_STATE_WALK = 2;
    public static final int CURSOR_STATE_RAGE = 3;
    public static final int CURSOR_STATE_BOTTLE = 4;
    /**
     * Values of cursorType, the input mode chosen through setCursor. cursorWorldActivate always
     * ends by returning to ATACK_WALK, and the two BOTTLE values mean an ability slot is waiting
     * for a target. These numbers are a separate space from cursorSate, so BOTTLE sharing 10 with
     * CAMERA_LEFT_TOP causes no clash.
     */
    public static final int CURSOR_TYPE_ATACK_WALK = 1;
    public static final int CURSOR_TYPE_MENU = 2;
    public static final int CURSOR_TYPE_WALK = 3;
    public static final int CURSOR_TYPE_ATACK = 4;
    public static final int CURSOR_TYPE_BOTTLE = 10;
    public static final int CURSOR_TYPE_BOTTLE_GROUND = 11;
    /**
     * cursorSate values set only while the on-screen cursor lies within
     * CURSOR_MOVE_CAMERA_BORDER_BIG of a screen edge and camera drag is allowed. When an edge
     * state is set, getCursorImage returns null and paint() draws a directional arrow instead.
     */
    public static final int CURSOR_STATE_CAMERA_LEFT = 6;
    public static final int CURSOR_STATE_CAMERA_RIGHT = 7;
    public static final int CURSOR_STATE_CAMERA_TOP = 8;
    public static final int CURSOR_STATE_CAMERA_BOTTOM = 9;
    public static final int CURSOR_STATE_CAMERA_LEFT_TOP = 10;
    public static final int CURSOR_STATE_CAMERA_RIGHT_TOP = 11;
    public static final int CURSOR_STATE_CAMERA_LEFT_BOTTOM = 12;
    public static final int CURSOR_STATE_CAMERA_RIGHT_BOTTOM = 13;
    /**
     * Tags passed to cameraBattle.smoothMoveTo. folowCamera compares the active tag with
     * SMOOTH_CONTEXT_PLAYER to tell whether a running smooth move already follows the avatar.
     */
    private static final int SMOOTH_CONTEXT_PLAYER = 1;
    private static final int SMOOTH_CONTEXT_ENEMY = 2;
    /**
     * Animation states of the top text window. initUI moves between them when topTextDraw changes,
     * and finishAnimationYUIComponent completes the TO_ states once the Y animation ends.
     */
    private static final int STATE_HIDEN = 0;
    private static final int STATE_VISIBLE = 1;
    private static final int STATE_TO_HIDEN = 2;
    private static final int STATE_TO_VISIBLE = 3;
    /**
     * Ids of the HUD components. The handlers treat any id >= UI_SLOTS_BASE as an ability slot, so
     * every other id here must stay below 11000.
     */
    private static final int UI_MOUNT_LATENCY = 10001;
    private static final int UI_TOP_WINDOW = 10002;
    private static final int UI_HEALTH_BAR_MY = 10003;
    private static final int UI_HEALTH_BAR_ENEMY = 10004;
    private static final int UI_OVERLAY = 10006;
    private static final int UI_CHAT_ICON = 10007;
    private static final int UI_CHAT_TEXT = 10005;
    private static final int UI_RUN_ICON = 10009;
    private static final int UI_FRIENDS_ICONS = 10010;
    private static final int UI_ENEMYS_ICONS = 10011;
    private static final int UI_BUFFS_TEXT = 10012;
    private static final int UI_PLAYBACK_SPEED = 10013;
    private static final int UI_MOUNT_TIMER = 10008;
    /**
     * Slot ids run from UI_SLOTS_BASE (the attack slot) to UI_SLOTS_BASE + 4. Slot k >= 1 shows
     * the avatar's ability holder in slot k - 1.
     */
    private static final int UI_SLOTS_BASE = 11000;
    private static final int UI_AREA_TUTORIAL_MENU = 10023;
    /**
     * Playback multipliers for replays. They are indexed by
     * watchBattlePlaybackSpeedMulitplayerIndex modulo the length, so the index keeps growing with
     * each click and wraps: index 5 gives 5 % 4 = 1, which is x2.
     */
    private static final int[] PLAYBACK_SPPEDS_MULTIPLAYERS = { 1, 2, 3, 4 };
    public static final String[] HOT_KEYS = new String[] { "1", "3", "7", "9" };
    /**
     * Both values act as time divisors, not distances. functionate moves the camera by accumulated
     * frame milliseconds / CAMERA_SPEED gp units, and cursorAnimateMove does the same for the
     * cursor with CURSOR_SPEED. A larger value therefore means slower movement.
     */
    public final static int CAMERA_SPEED = GPHelper.ptsToGp(12);
    public final static int CURSOR_SPEED = GPHelper.ptsToGp(7);
    /**
     * Width of the screen-edge band, in screen gp, that pans the camera when the on-screen cursor
     * enters it.
     */
    public final static int CURSOR_MOVE_CAMERA_BORDER_BIG = GPHelper.ptsToGp(16);
    /**
     * Progress marker written at each stage of cursorWorldActivate. Because it is public and
     * static, it shows the last stage reached.
     */
    public static int pressFireStep = 0;
    /**
     * Shared list of BattleDrawOrder markers. addDrawOrder appends them under a lock on this
     * vector. animateDrawOrders advances each one every frame and drops it after its animation has
     * looped once. startBattle's game-thread task empties it.
     */
    private static final Vector ordersArray = new Vector();
    /**
     * hisInd of the unit the cursor currently points at, or -1. functionate resets it every frame
     * before the cursor analysis sets it again, and cursorWorldActivate and analizTopWindowInfo
     * read it.
     */
    public static int currentChoosedUnit = -1;
    /**
     * False while a recorded battle is replayed from viewBattleDIS. It switches the camera from
     * following the avatar to free dragging, and the run icon to a close-replay button.
     */
    public static boolean realBattle = true;

    /**
     * Screen size in gp last passed to recalcParams. All HUD layout in initUI and the text widths
     * are taken from these values.
     */
    public int uiScreenHeight = 0;
    public int uiScreenWidth = 0;

    /**
     * Recorded battle stream used when a battle is replayed. startBattle reads the battle start
     * packet from it, and finishBattle closes it and sets it to null.
     */
    public static DataInputStream viewBattleDIS = null;
    /**
     * Read-ahead state for the replay stream. startBattle resets all of it at each battle start.
     */
    public static int viewBattleLastAddedEventsTillTick = 0;
    public static int viewBattleNextReadnQuantumEventTick = -1;
    public static BattleQuantumEvent viewBattleNextReadnQuantumEvent = null;
    public static int viewBattleNextPacketSize = -1;
    public static int viewBattleNextPacketId = -1;
    public static int viewBattleNextPacketTickInd = -1;
    public static int viewBattleWillEndTick = -1;
    public static boolean viewBattleWillEndTickApplyed = false;

    /**
     * Per-battle info. startBattle reads element 0's begin sound only if the array is non-empty,
     * while finishRealBattle reads element 0's WinAutro text without a length check.
     */
    public static BattleInfo[] CurBattleInfs = { new BattleInfo() };

    /**
     * Ability slot index (0-based) waiting for a target while cursorType is a BOTTLE type, or -1
     * after resetState.
     */
    private int choosedBottle;

    /**
     * Each component passes this screen as its handler, so its paint and input callbacks come back
     * into the UIComponentHandler methods below, where they are told apart by id.
     */
    private UIComponent uiOverlay = new UIComponent(this, GUIDecorator.instance, UI_OVERLAY, 0, false, false);
    private UIComponent uiMountLatency = new UIComponent(this, GUIDecorator.instance, UI_MOUNT_LATENCY, 5, false, false, true);
    private UIComponent uiMountTimer = new UIComponent(this, GUIDecorator.instance, UI_MOUNT_TIMER, 4, false, false, true);
    /**
     * Five slot components with ids UI_SLOTS_BASE + 0..4. Index 0 is the attack button and index k
     * shows ability slot k - 1.
     */
    private UIComponent[] uiSlots = new UIComponent[] { new UIComponent(this, GUIDecorator.instance, UI_SLOTS_BASE + 0, 8, false), new UIComponent(this, GUIDecorator.instance, UI_SLOTS_BASE + 1, 8, false), new UIComponent(this, GUIDecorator.instance, UI_SLOTS_BASE + 2, 8, false), new UIComponent(this, GUIDecorator.instance, UI_SLOTS_BASE + 3, 8, false), new UIComponent(this, GUIDecorator.instance, UI_SLOTS_BASE + 4, 8, false) };
    private UIComponent uiTopWindow = new UIComponent(this, GUIDecorator.instance, UI_TOP_WINDOW, 8, false, false, true);
    private UIComponent uiHealthBarMy = new UIComponent(this, GUIDecorator.instance, UI_HEALTH_BAR_MY, 8, false, false, true);
    private UIComponent uiHealthBarEnemy = new UIComponent(this, GUIDecorator.instance, UI_HEALTH_BAR_ENEMY, 8, false, false, true);
    private UIComponent uiChatIcon = new UIComponent(this, GUIDecorator.instance, UI_CHAT_ICON, 0, false, false);
    private UIComponent uiChatText = new UIComponent(this, GUIDecorator.instance, UI_CHAT_TEXT, 0, false, false);
    private UIComponent uiRunIcon = new UIComponent(this, GUIDecorator.instance, UI_RUN_ICON, 0, false, false, false);
    private UIComponent uiFriendsIcons = new UIComponent(this, GUIDecorator.instance, UI_FRIENDS_ICONS, 0, false, false, true);
    private UIComponent uiEnemysIcons = new UIComponent(this, GUIDecorator.instance, UI_ENEMYS_ICONS, 0, false, false, true);
    private UIComponent uiBuffsText = new UIComponent(this, GUIDecorator.instance, UI_BUFFS_TEXT, 0, false, false, true);
    private UIComponent uiPlaybackSpeed = new UIComponent(this, GUIDecorator.instance, UI_PLAYBACK_SPEED, 0, false, false, true);
    private UIComponent uiAreaTutorialMenu = new UIComponent(this, GUIDecorator.instance, UI_AREA_TUTORIAL_MENU, 0, false, false, false);
    /**
     * Screen-space rectangle the tutorial shade leaves uncovered. isTouchIgnoredUIComponent lets
     * touches inside it pass through the shade, and initUI recomputes it every frame.
     */
    private GPRectI uiAreaTutorialSensRect = new GPRectI();
    /**
     * Hint shown as float text when the tutorial shade is clicked outside its open rectangle.
     */
    private String uiAreaTutorialMissClickText = "";

    /**
     * Health values for the two HUD bars. The max is set to -1 when there is no unit to show, and
     * initUI uses uiHealthMyMax > 0 to decide whether the player's bar is shown.
     */
    private long uiHealthMyVal;
    private long uiHealthMyMax;
    private long uiHealthEnemyVal;
    private long uiHealthEnemyMax;
    /**
     * Latency shown in the HUD, in ms. initUI computes it each frame, and 8000 or more switches
     * the HUD to red digits plus an extra symbol.
     */
    private long uiLatencyVal;

    /**
     * Frame draw list. functionate clears and refills it, and paint() walks it from first to last.
     * paint() checks successFunctionateForDataVersion so it never draws a half-built list.
     */
    private DrawOrderList drawOrderList = new DrawOrderList();
    private int topWindowState = STATE_HIDEN;
    /**
     * Reused each time the buffs text is painted, to avoid allocating a new buffer per frame.
     */
    private StringBuffer stringBufferForBuffsText = new StringBuffer();

    /**
     * Top text state. topTextCurrent holds the raw string, topTextMyst its layout for the current
     * screen width, and topTextDraw whether it should show.
     */
    private boolean topTextDraw = false;
    private String topTextCurrent = "";
    private MystText topTextMyst = new MystText();

    /**
     * Chat line state. chatTextCountdown holds the ms left before hideChatText, and showChatText
     * restarts it at 3000.
     */
    private boolean chatTextDraw = false;
    private String chatTextCurrent = "";
    private MystText chatTextMyst = new MystText();
    private long chatTextCountdown = 0;

    /**
     * BattleSkillCircle range and blast previews. They are rebuilt from scratch in each
     * functionate(), then merged into drawOrderList.
     */
    private Vector skillCircles = new Vector();

    /**
     * Pooled BattleOffscreenIcon objects filled by iterateGraphicUnits. At the start of each
     * functionate() they go back to the pool with cleaning. In replays, clickUIComponent tests
     * clicks against their bounds.
     */
    private Vector offscreenIcons = new Vector();

    /**
     * Shared critical-data version recorded at the end of a completed functionate(). paint() draws
     * nothing unless the current version still equals it.
     */
    private int successFunctionateForDataVersion = 0;
    /**
     * uiSlots index held down by key or touch, or -1. initUI gives it the pressed decor.
     */
    private int pressedSlot = -1;
    /**
     * uiSlots index the pointer or a held key is over, with -1 or -2 for none. overSlotStartTime
     * restarts only when the value changes, so the previews in createSkillsCircles appear after
     * 200 ms of hovering the same slot.
     */
    private int overSlot = -1;
    private long overSlotStartTime = -1;

    /**
     * Touch-mode press on the battlefield overlay: whether a finger is down, since when, and where
     * in screen gp.
     */
    private boolean activePressInTouch = false;
    private long activePressInTouchSinceTime = 0;
    private int activePressInTouchCoordX = -1;
    private int activePressInTouchCoordY = -1;
    /**
     * Leftover ms carried between frames so that camera panning speed does not depend on frame
     * rate.
     */
    private long cameraMoveAccumTime = 0;

    /**
     * Position of the drawn cursor in screen gp, kept inside the screen by fixCursor.
     */
    private int[] cursorPosition = new int[2];
    /**
     * World gp position under the pointer while it is over the overlay, or null. Null means there
     * is no battlefield target, so neither analysis nor activation runs.
     */
    private int[] cursorWorldPosition = null;
    private long cursorMoveAccumTime = 0;
    /**
     * Direction keys currently held, indexed by the CURSOR_ direction constants.
     */
    private boolean[] cursorMoveDirections = new boolean[4];
    private int cursorType = CURSOR_TYPE_ATACK_WALK;
    private int cursorSate = CURSOR_STATE_MENU;

    /**
     * Targets allowed for the ability waiting in choosedBottle, copied from its BattleAbilityType
     * by chooseBottle.
     */
    private boolean chooseModeEnemys;
    private boolean chooseModeFriends;
    private boolean chooseModeGround;
    private boolean chooseModeSelf;

    /**
     * Time at which functionate first saw the battle as ended, or -1. finishBattle is called once
     * 1500 ms have passed since that time.
     */
    private long endBattleWatchSinceTime = -1;
    /**
     * Replay speed click counter. It is used modulo the multiplier table, and Set() resets it to 0
     * (x1).
     */
    private int watchBattlePlaybackSpeedMulitplayerIndex = 0;

    /**
     * Tutorial state rebuilt in initUI. highlitedSlot is the slot to point the player at.
     * highlightEnemyRequired and highlightEnemyIndex mark the enemy to point at while a tutorial
     * ground ability waits for a target.
     */
    private UIComponent highlitedSlot = null;
    private boolean highlightEnemyRequired = false;
    private int highlightEnemyIndex = -1;

    /**
     * Avatar camera point from the last folowCamera call. A new smooth move starts only when this
     * point changes or another smooth context took over.
     */
    private int cameraFolowPrevCoordX = -1;
    private int cameraFolowPrevCoordY = -1;

    /**
     * One-shot camera centre set by Set(). The next functionate applies it if the battle has a
     * player avatar, then clears it in either case.
     */
    private GPointI centerBattleAt = null;

    /**
     * One-shot flag that makes the first paint after Set() clear the screen to near-black.
     */
    private boolean fillBackground = false;

    /**
     * Battle outcome fields filled from the server reply in initBattleRes. finishRealBattle and
     * appleBattleRes read them after the battle.
     */
    public static int res_ExitReason;
    public static boolean res_FastFinish;
    public static QuestInPlayer[] res_GiveQuests;
    public static int res_LostHighs;
    public static int res_LostLegion;
    public static int res_WinMoney;
    public static int res_WinExps;
    public static int res_WinItem;
    public static int res_ChangeHero;
    public static int res_ChangeLife;
    public static int res_WinPrisons;
    public static int res_WinHunger;
    public static int res_ChangePvpPoints;
    public static int res_ChangeIce;
    public static int res_ChangeFire;
    public static String res_TrophyText;
    public static boolean res_SetPosition;
    public static int res_SetPositionX;
    public static int res_SetPositionY;
    public static int res_SetPositionWatchDirection;
    public static int res_TimerTime;
    /**
     * workBattle gates functionate and paint. startBattle's game-thread task sets it after Set()
     * has run, and sets btl_Active around the same point.
     */
    public static boolean btl_Active = false;
    public static boolean workBattle = false;
    /**
     * Outcome sounds sent with the battle result. They may be null, in which case the map's sound
     * and then the SoundManager default are used.
     */
    public static Sound soundBattleFinishWin;
    public static Sound soundBattleFinishFail;
    /**
     * Lazy caches. The decor array is filled once from BattleSettings, and the fixed part of the
     * slot height once from the fonts.
     */
    private static Decor[] restricteZoneBorderDecorsCache;
    private static int slotHeightFixedCached;
    private static boolean isSlotHeightCached;

    /**
     * Zeroes six reward fields. Money, PvP points and the other res_ fields keep the values of the
     * last initBattleRes.
     */
    public static void resultBattleClear()
    {
        res_WinItem = 0;
        res_WinExps = 0;
        res_ChangeFire = 0;
        res_ChangeIce = 0;
        res_ChangeHero = 0;
        res_ChangeLife = 0;
    }

    /**
     * Fetches the battle's aftermath from the server, applies kills and quest changes, then
     * switches to the map and starts the trophy display. With afterFastFinishBattle true it is
     * already running inside finishRealBattle's game-thread task, so it shows no progress bar and
     * runs the final step inline. Otherwise that step is queued on the game thread.
     */
    public static void appleBattleRes(boolean afterFastFinishBattle)
    {
        // The battle-end timer started by finishRealBattle is stopped before the map comes back.
        GameCommons.instance.stopTimer();

        if (!afterFastFinishBattle)
        {
            Com.PrBarTh.Set(true);
        }

        // The reply is read from request.dis straight after sendRequest returns, so the reads
        // below must follow the server's field order exactly.
        final NetRequest request = new NetRequest();
        request.writeHeader(1600000);
        Com.sendRequest(request);

        // Empty arrays make the kill loops below do nothing when the reply is an unknown packet or
        // reading fails before the counts.
        int[] enemyTypes = new int[]
        { };
        int[] enemyInds = new int[]
        { };

        // Level captured before loadStrategWithTrophy can change it. The final step compares the
        // two values to show the level-up text.
        final int wasLvl = Strategist.instance.GP_Level;

        try
        {
            int pack = request.dis.readInt();
            // Reply 1600001 carries the enemy list, the strategist with trophy, a new position and
            // an optional facing. Replies 1600002 and 1600003 carry only the enemy list and the
            // strategist. Any other reply leaves the arrays empty.
            if (pack == 1600001)
            {
                //enemysCount
                enemyTypes = new int[request.dis.readInt()];
                // enemyTypes and enemyInds are parallel arrays: entry i is the type and index of
                // one enemy from the battle.
                enemyInds = new int[enemyTypes.length];
                for (int i = 0; i < enemyTypes.length; i++)
                {
                    enemyTypes[i] = request.dis.readInt();
                    enemyInds[i] = request.dis.readInt();
                }

                Com.loadStrategWithTrophy(request);

                // Java evaluates arguments left to right, so the first int read is resetPosition's
                // first argument and the second int its second.
                Strategist.instance.resetPosition(request.dis.readInt(), request.dis.readInt());

                // A leading boolean tells whether a facing value follows in the stream.
                if (request.dis.readBoolean())
                {
                    Strategist.instance.watchDirection = (byte) request.dis.readInt();
                }

                // Resets the world camera's smoothing right after the strategist has been moved.
                Com.cameraWorld.resetSmooth();
            }
            else
                if (pack == 1600002 || pack == 1600003)
                {
                    //enemysCount
                    enemyTypes = new int[request.dis.readInt()];
                    enemyInds = new int[enemyTypes.length];
                    for (int i = 0; i < enemyTypes.length; i++)
                    {
                        enemyTypes[i] = request.dis.readInt();
                        enemyInds[i] = request.dis.readInt();
                    }

                    Com.loadStrategWithTrophy(request);
                }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Reason 4 is the outcome finishRealBattle plays the win sound for. Type 3 entries destroy
        // a map object, type 1 entries disable an enemy on the map (with a death effect and a
        // quest kill), and type 2 entries count a killed player for quests.
        if (res_ExitReason == 4)
        {
            for (int i = 0; i < enemyTypes.length; i++)
            {
                final int enemyType = enemyTypes[i];
                final int enemyInd = enemyInds[i];

                if (enemyType == 3)
                {
                    GameMapObjectsController.destroyMapObject(enemyInd);
                }
                else
                    if (enemyType == 1)
                    {
                        Com.enemysMap.Enemys[enemyInd].Enable = false;

                        GameEffects.instance.startDeadMob(Com.enemysMap.Enemys[enemyInd].cx,
                                Com.enemysMap.Enemys[enemyInd].cy);

                        QuestStrateg.instance.tryAddKilledMonster(Com.enemysMap.Enemys[enemyInd].nameId,
                                Com.currentGameMap.nameId);
                    }
                    else
                        if (enemyType == 2)
                        {
                            QuestStrateg.instance.tryAddKilledPlayer(enemyInd);
                        }
            }
        }
        else
            if (res_ExitReason != 6 && res_ExitReason != 2)
            {
                for (int i = 0; i < enemyTypes.length; i++)
                {
                    final int enemyType = enemyTypes[i];
                    final int enemyInd = enemyInds[i];

                    if (enemyType == 2)
                    {
                        QuestStrateg.instance.tryRemoveQuestForKillPlayer(enemyInd);
                    }
                }
            }

        // Quests given by the battle are appended in order, and the last one becomes the compassed
        // quest. With no quests nothing changes and onQuestsChanged is not called.
        QuestInPlayer lastQuest = null;
        if (res_GiveQuests != null)
        {
            for (int i = 0; i < res_GiveQuests.length; i++)
            {
                QuestStrateg.instance.quests.addElement(res_GiveQuests[i]);
                lastQuest = res_GiveQuests[i];
            }
        }

        if (lastQuest != null)
        {
            Com.onQuestsChanged(true);

            QuestStrateg.instance.changeCompassedQuest(lastQuest);
        }

        if (!afterFastFinishBattle)
        {
            Com.PrBarTh.Stop();
        }

        // Final step: back to the map client state, clear the current battle, show the level-up
        // text if the level changed, and start the trophy display from the res_ values.
        // res_GiveQuests is cleared so the same quests cannot be appended twice.
        Delegateable delegateable = new Delegateable()
        {
            public void onDelegated(Object context)
            {
                MenuManager.instance.closeMenu();
                Com.GameTh.Set(true, true);
                ClientState.instance.set(ClientState.CLIENT_STATE_MAP);

                BattleManager.setCurrentBattle(null);

                if (wasLvl != Strategist.instance.GP_Level)
                {
                    GameCommons.instance.showFloatText("LEVEL UP!\n\u02e6\u02e7\u02e6\u02e7\u02e6\u02e7", 5000);
                }

                Com.GameTh.trophyStart(res_ChangeLife, res_WinMoney, res_WinExps, res_WinItem, res_ChangeFire,
                        res_ChangeIce, res_ChangeHero, res_ChangePvpPoints);

                res_GiveQuests = null;
            }
        };
        // The inline path is only taken when the caller is already on the game thread, as
        // finishRealBattle's task is.
        if (afterFastFinishBattle)
        {
            delegateable.onDelegated(null);
        }
        else
        {
            Com.mainTh.executeInGameThread(delegateable, null);
        }
    }

    /**
     * Sends request 1500000 and, on reply 1500001, reads the whole outcome into the res_ fields in
     * the fixed order the stream uses. Another reply id leaves every field as it was, and any read
     * error goes to SendMistace. res_ChangeLife is not part of the reply, so it is zeroed here.
     */
    public static void initBattleRes()
    {
        NetRequest request = new NetRequest();
        request.writeHeader(1500000);
        try
        {
            request.dos.writeBoolean(false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        Com.sendRequest(request);
        try
        {
            if (request.dis.readInt() == 1500001)
            {
                res_FastFinish = request.dis.readBoolean();
                res_ExitReason = request.dis.readInt();

                res_LostHighs = request.dis.readInt();
                res_LostLegion = request.dis.readInt();
                res_WinExps = request.dis.readInt();
                res_WinHunger = request.dis.readInt();
                res_WinMoney = request.dis.readInt();
                res_ChangePvpPoints = request.dis.readInt();
                res_WinPrisons = request.dis.readInt();
                res_ChangeFire = request.dis.readInt();
                res_ChangeIce = request.dis.readInt();
                res_ChangeHero = request.dis.readInt();
                res_TrophyText = request.dis.readUTF();

                res_SetPosition = request.dis.readBoolean();
                res_SetPositionX = request.dis.readInt();
                res_SetPositionY = request.dis.readInt();
                res_SetPositionWatchDirection = request.dis.readInt();
                res_TimerTime = request.dis.readInt();
                // A count is followed by that many QuestInPlayer records, each parsed from the
                // same stream.
                res_GiveQuests = new QuestInPlayer[request.dis.readInt()];
                for (int i = 0; i < res_GiveQuests.length; i++)
                {
                    res_GiveQuests[i] = new QuestInPlayer(request.dis);
                }
                // finishRealBattle falls back to the map's and then the default sounds when these
                // come back null.
                soundBattleFinishWin = SoundManager.instance.readSoundById(request.dis);
                soundBattleFinishFail = SoundManager.instance.readSoundById(request.dis);

                res_ChangeLife = 0;
            }
        }
        catch (Exception e)
        {
            Com.SendMistace("Can't initBattleRes " + e.toString(), true, true, e);
        }
    }

    /**
     * Live battles go through the server-result path. Replays have no result: on the game thread
     * the stream is closed and the client returns straight to the map with GameTh.Set(false,
     * false).
     */
    public static void finishBattle()
    {
        if (realBattle)
        {
            finishRealBattle();
        }
        else
        {
            Com.mainTh.executeInGameThread(new Delegateable()
            {
                public void onDelegated(Object context)
                {
                    GameCommons.instance.redrawMapBuffer();

                    try
                    {
                        // If viewBattleDIS is already null, close() throws a NullPointerException,
                        // which this catch also takes, and the field is nulled regardless.
                        viewBattleDIS.close();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    viewBattleDIS = null;

                    GameCommons.instance.stopTimer();
                    MenuManager.instance.closeMenu();
                    Com.GameTh.Set(false, false);
                    ClientState.instance.set(ClientState.CLIENT_STATE_MAP);
                    BattleManager.setCurrentBattle(null);
                }

            }, null);
        }
    }

    /**
     * Loads the result synchronously on the calling thread, then moves everything else to the game
     * thread. That task repositions the strategist, switches to the after-battle map state, plays
     * the outcome sound, and either shows the result menu or applies the result at once for a fast
     * finish.
     */
    public static void finishRealBattle()
    {
        initBattleRes();

        Com.mainTh.executeInGameThread(new Delegateable()
        {
            public void onDelegated(Object context)
            {
                // On a win (reason 4) the route from the current position to the server's position
                // is pre-walked. Each iteration of the do-while advances the strategist 100 ms at
                // its walk speed and records the new position, so GameTh can replay the route as a
                // path. Because the loop is a do-while, at least one step is recorded even when no
                // path is found.
                if (res_SetPosition)
                {
                    if (res_ExitReason == 4)
                    {
                        Vector appendPath = new Vector();

                        appendPath.addElement(new GameWalkPathElement(Strategist.instance.cx, Strategist.instance.cy,
                                Strategist.instance.watchDirection));

                        PathFolowerInterface pathFolower = PathfindingFactory.createPathFolower();

                        pathFolower.buildPath(Com.currentGameMap.pathfindingGrid, Strategist.instance.cx,
                                Strategist.instance.cy, res_SetPositionX, res_SetPositionY, Strategist.instance.cdW,
                                Strategist.instance.cdH, Tile.size.widthGp, Tile.size.heightGp);

                        do
                        {
                            pathFolower.folow(Strategist.instance, 100L, Strategist.instance.avatarWalkSpeedGpPer1000,
                                    Com.currentGameMap);
                            appendPath.addElement(new GameWalkPathElement(Strategist.instance.cx,
                                    Strategist.instance.cy, Strategist.instance.watchDirection));
                        }
                        while (!pathFolower.isMovePathAbsent());

                        Com.GameTh.myPathAppendPathOnActivation(appendPath);
                    }

                    // The real position is set after the simulated walk, so the strategist ends
                    // exactly on the server's spot whatever the path follower reached.
                    Strategist.instance.resetPosition(res_SetPositionX, res_SetPositionY);
                    Strategist.instance.watchDirection = (byte) res_SetPositionWatchDirection;
                }

                Com.GameTh.Set(true, false);
                ClientState.instance.set(ClientState.CLIENT_STATE_BATTLE_AFTER);

                GameCommons.instance.redrawMapBuffer();

                // Reasons 1 and 3 play the fail sound and 4 the win sound, each taken from the
                // battle's own sound, else the map's, else the SoundManager default. Any other
                // reason plays nothing.
                switch (res_ExitReason)
                {
                    case 1:
                    case 3:
                        SoundManager.instance.play(SoundManager.instance.soundPoolEffects,
                                soundBattleFinishFail != null ? soundBattleFinishFail
                                        : Com.currentGameMap.soundBattleFinishFail != null
                                                ? Com.currentGameMap.soundBattleFinishFail
                                                : SoundManager.instance.soundBattleFinishFail, null, true, false);
                        break;

                    case 4:
                        SoundManager.instance.play(SoundManager.instance.soundPoolEffects,
                                soundBattleFinishWin != null ? soundBattleFinishWin
                                        : Com.currentGameMap.soundBattleFinishWin != null
                                                ? Com.currentGameMap.soundBattleFinishWin
                                                : SoundManager.instance.soundBattleFinishWin, null, true, false);
                        break;
                }

                // Without a fast finish, a timer of res_TimerTime starts and an OK menu shows the
                // outcome. appleBattleRes presumably runs later through that menu flow, which is
                // not visible here. With a fast finish, appleBattleRes(true) runs immediately
                // inside this task.
                if (!res_FastFinish)
                {
                    GameCommons.instance.startTimer(res_TimerTime, 4);

                    // The win text appends CurBattleInfs[0].WinAutro, read without a length check,
                    // so CurBattleInfs must not be empty here.
                    if (res_ExitReason == 4)
                    {
                        GameEffects.instance.startSkullsFall();

                        MenuGameCustom.instantiateOtherMenuList().showOKMenu(24,
                                "Ярость и Удача!\n" + CurBattleInfs[0].WinAutro + res_TrophyText);
                    }
                    else
                        if (res_ExitReason == 2)
                        {
                            MenuGameCustom.instantiateOtherMenuList().showOKMenu(25,
                                    "Отступление\nТы удачно отступил из боя" + (res_TrophyText.length() > 0
                                            ? "\n" + res_TrophyText : ""));
                        }
                        else
                            if (res_ExitReason == 6)
                            {
                                MenuGameCustom.instantiateOtherMenuList().showOKMenu(25,
                                        "Ничья\nНикто не выирал и не проиграл" + (res_TrophyText.length() > 0
                                                ? "\n" + res_TrophyText : ""));
                            }
                            else
                            {
                                MenuGameCustom.instantiateOtherMenuList().showOKMenu(25,
                                        "Проклятье...\nDefeat" + (res_TrophyText.length() > 0
                                                ? "\n" + res_TrophyText : ""));
                            }
                }
                else
                {
                    appleBattleRes(true);
                }

                // Stamps the clan arena check time with the current frame time at the end of every
                // finished live battle.
                GamePlayConstants.clanLastCheckArenaTime = Mystery.currentTimeMillis;
            }
        }, null);
    }

    /**
     * Picks the unit drawn at a world point. Dead units are skipped. A unit counts when the point
     * lies in its padding box (paddings 0 and 1 extend left and right of cx, 2 and 3 above and
     * below cy) and either lies near its base or hits an opaque pixel. Among hits, a unit replaces
     * the current pick only when its cy is strictly larger, so two overlapping units at cy 100 and
     * 140 yield the one at 140, and on equal cy the earlier array entry stays.
     */
    private int getUnitUnderCoordDraw(int cX, int cY)
    {
        BattleUnit[] units = BattleManager.getCurrentBattleUnits();
        BattleUnit res = null;
        for (int i = 0; i < units.length; i++)
        {
            BattleUnit unit = units[i];
            if (unit.Dead)
            {
                continue;
            }
            if (res != null)
            {
                if (res.cy >= unit.cy)
                {
                    continue;
                }
            }
            int[] paddings = unit.getPaddings();
            if (cX < unit.cx - paddings[0] || cX >= unit.cx + paddings[1] || cY < unit.cy - paddings[2]
                    || cY >= unit.cy + paddings[3])
            {
                continue;
            }

            if (cX >= unit.cx - Tile.size2_6.widthGp && cX <= unit.cx + Tile.size2_6.widthGp
                    && cY >= unit.cy - Tile.size2_3.heightGp && cY <= unit.cy)
            {
                // the area near the unit's base always counts as a hit
            }
            else
                if (unit.isPixelTransporant(cX - unit.cx, cY - unit.cy))
                {
                    continue;
                }

            res = unit;
        }

        return res == null ? -1 : res.hisInd;
    }

    /**
     * Despite its name, no hit test is done: it returns the hisInd of the nearest living unit on
     * the chosen sides, anywhere on the field. Squared distances are compared, and the strict <
     * keeps the earlier unit on ties. It returns -1 with no battle, no player member or no
     * candidate.
     */
    private int getClosestUnitUnderCoordDraw(int cX, int cY, boolean chooEnemys, boolean chooFriends)
    {
        if (BattleManager.getCurrentBattle() == null)
        {
            return -1;
        }

        if (BattleManager.getCurrentBattle().getPlayerMember() == null)
        {
            return -1;
        }

        BattleMember playerMember = BattleManager.getCurrentBattle().getPlayerMember();
        int res = -1;
        long sDist = Long.MAX_VALUE;

        BattleUnit[] units = BattleManager.getCurrentBattleUnits();
        for (int i = 0; i < units.length; i++)
        {
            BattleUnit unit = units[i];
            if ((unit.side == playerMember.side && chooFriends)
                    || (unit.side != playerMember.side && chooEnemys))
            {
                if (!unit.Dead)
                {
                    long dist = (unit.cx - cX) * (unit.cx - cX) + (unit.cy - cY) * (unit.cy - cY);
                    if (dist < sDist)
                    {
                        sDist = dist;
                        res = unit.hisInd;
                    }
                }
            }
        }

        return res;
    }

    /**
     * Enters a battle. For a live battle the Battle is built from the server reply in request.dis;
     * for a replay it is built from viewBattleDIS once the recorded packets before the start
     * packet are skipped. If construction fails, the client returns to the map and any replay
     * stream is closed. Otherwise the start sound plays for live battles, and the screen switch
     * runs later on the game thread.
     */
    public static void startBattle(NetRequest request, boolean viewBattle)
    {
        ClientState.instance.set(viewBattle ? ClientState.CLIENT_STATE_WATCH_BATTLE : ClientState.CLIENT_STATE_BATTLE);
        // Waits for the previous battle's network thread before the new battle's state is reset,
        // which keeps it from working on the new Battle.
        BattleNetTh.waitOldDone();
        Com.skipGameLoop = true;
        Com.GameTh.isDrawTrophys = false;
        // Clears the end-watch time so the new battle is not finished by a timestamp left from the
        // previous one.
        Com.battleTh.endBattleWatchSinceTime = -1;
        realBattle = true;

        DataInputStream cDIS = request.dis;

        viewBattleNextReadnQuantumEvent = null;
        viewBattleNextPacketSize = -1;
        viewBattleNextPacketId = -1;
        viewBattleLastAddedEventsTillTick = 0;
        viewBattleWillEndTick = -1;
        viewBattleWillEndTickApplyed = false;

        if (viewBattle)
        {
            realBattle = false;
            cDIS = viewBattleDIS;

            // skip recorded packets up to the battle start packet
            try
            {
                // Each recorded packet is an int length, an int id and length - 4 body bytes, so
                // the length includes the id. A packet with length 12 and id 900 has 8 body bytes
                // skipped. Packet 1500 itself is left with only its length and id consumed, so
                // Battle reads its body next.
                int packetId;
                do
                {
                    int len = cDIS.readInt();
                    packetId = cDIS.readInt();
                    if (packetId != 1500)
                    {
                        cDIS.skip(len - 4);
                    }
                }
                while (packetId != 1500);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        try
        {
            BattleManager.setCurrentBattle(new Battle(Com.currentBattleMap, getDecorForRestrictZoneBorder(),
                    BattleSettings.oneTickTime, cDIS, new Object()));
        }
        catch (Exception e)
        {
            Com.SendMistace("Error in startBattle in new Battle() real", true, true, e);
            ClientState.instance.set(ClientState.CLIENT_STATE_MAP);
            if (!realBattle && viewBattleDIS != null)
            {
                try
                {
                    viewBattleDIS.close();
                }
                catch (Exception ce)
                {
                    ce.printStackTrace();
                }
                viewBattleDIS = null;
            }
            return;
        }

        Com.PrBarTh.Stop();

        if (realBattle)
        {
            // The start sound falls back from the battle's own sound to the map's, then to the
            // default. Replays start silently.
            Sound battleSoundBegin = CurBattleInfs.length == 0 ? null : CurBattleInfs[0].soundBattleBegin;

            SoundManager.instance.play(SoundManager.instance.soundPoolEffects,
                    battleSoundBegin != null ? battleSoundBegin
                            : Com.currentBattleMap.soundBattleBegin != null ? Com.currentBattleMap.soundBattleBegin
                                    : SoundManager.instance.soundBattleBegin, null, true, false);
        }

        Com.mainTh.executeInGameThread(new Delegateable()
        {
            public void onDelegated(Object context)
            {
                // Set() installs this screen as the base PFter and lays out the HUD before
                // workBattle, which gates functionate and paint, is raised.
                Com.battleTh.Set();
                ordersArray.removeAllElements();
                workBattle = true;
                GameEffects.instance.stopRain();
                btl_Active = false;
                Com.battleStop = false;
                GameCommons.instance.redrawMapBuffer();
                GameCommons.instance.stopTimer();
                MenuManager.instance.closeMenu();
                btl_Active = true;
                // Starts the new battle's network thread only after the old one has finished.
                BattleNetTh.runNewWithWaitOldDone();
                Mystery.initFPS();
            }
        }, null);
    }

    /**
     * The latency, timer, top window and enemy bar components are flagged ignoreInTouch. None of
     * them has a case in clickUIComponent.
     */
    public BattleTh()
    {
        uiMountLatency.ignoreInTouch = true;
        uiMountTimer.ignoreInTouch = true;
        uiTopWindow.ignoreInTouch = true;
        uiHealthBarEnemy.ignoreInTouch = true;
    }

    /**
     * The fixed part, from the big font height, two GUI line spacings and 2 pt, is computed on the
     * first call and cached for the rest of the process. The bottom safe-area padding is added
     * fresh on every call.
     */
    public static int getSlotHeight()
    {
        if (!isSlotHeightCached)
        {
            slotHeightFixedCached = (Com.fontBig.fontHeightGp + GameCommons.instance.guiLineSpacing * 2
                    + GPHelper.ptsToGp(2));
            isSlotHeightCached = true;
        }

        return slotHeightFixedCached + getSlotHeightAdditional();
    }

    /**
     * Space that slots reserve at their bottom for the device's safe area. Slot icons and text are
     * centred in the content height minus this value.
     */
    public static int getSlotHeightAdditional()
    {
        return Com.mainTh.getSafeAreaPaddingBottomGp();
    }

    /**
     * Installs this screen for the current battle. It pauses the world map thread, sets the camera
     * limits and the first camera position, rebuilds the HUD container, resets input state and
     * starts the battle music. startBattle calls it on the game thread before workBattle is set.
     */
    public void Set()
    {
        GlobalMapTh.gmTh.pauseAndWait(8800001);

        MenuManager.instance.closeMenu();

        // With c_world_map_cur_pos_is the camera may go one tile past each map edge; otherwise it
        // is held inside the map.
        if (GamePlayConstants.c_world_map_cur_pos_is)
        {
            Com.cameraBattle.setLimit(-Tile.size.widthGp, -Tile.size.heightGp, Com.currentBattleMap.widthGp
                    + Tile.size.widthGp * 2, Com.currentBattleMap.heightGp + Tile.size.heightGp * 2);
        }
        else
            Com.cameraBattle.setLimit(0, 0, Com.currentBattleMap.widthGp, Com.currentBattleMap.heightGp);

        if (realBattle)
        {
            // Keeps the top edge of the view where the world camera had it. With a world view 800
            // high and a battle view 600 high, the centre moves up by (800 - 600) / 2 = 100, so
            // both views have the same top edge.
            centerCameraOnPoint(Com.cameraWorld.getCenter().xGp, Com.cameraWorld.getCenter().yGp
                    - (Com.cameraWorld.heightGp - Com.cameraBattle.heightGp) / 2);
        }
        else
        {
            // In replays the camera starts on the recorded player's avatar if there is one.
            // Without an avatar, the camera keeps its current position.
            BattleUnit currentBattlePlayerAvatar = BattleManager.getCurrentBattlePlayerAvatar();
            if (currentBattlePlayerAvatar != null)
            {
                centerCameraOnPoint(currentBattlePlayerAvatar.getXForCamera(),
                        currentBattlePlayerAvatar.getYForCamera());
            }
        }

        // The top window is drawn through an offscreen buffer only when buffers are not disabled
        // and the renderer is not OpenGL.
        uiTopWindow.setUseBuffer(!Com.safeBuffersDisable
                && FrameWork.getInstance().getCurrentRenderType() != FrameWork.RENDER_TYPE_OPENGL);

        recalcParams(Com.cameraScreen.widthGp, Com.cameraScreen.heightGp);

        hideTopText();

        // The main loop is reset before this screen becomes its base PFter, so no state from the
        // previous screen carries over.
        Com.mainTh.reset();

        Com.mainTh.setBasePFter(this);

        // The returned message is ignored, so a chat message pending from before the battle is not
        // shown as battle chat.
        Chat.instance.pullForBattleMessage();

        GameCommons.instance.onActiveCameraChanged(Com.cameraBattle, Com.currentBattleMap);

        // Outside touch control the battle draws its own cursor in paint(), so the platform cursor
        // is hidden. onSetAssHandlerEvent repeats this choice.
        if (Com.touchControlType != Com.TOUCH_CONTROL_TYPE_TOUCH)
        {
            Com.hideCursor();
        }
        else
        {
            Com.showCursor();
        }

        resetState();

        // Replays always start at x1, and applyPlaybackSpeedMultiplayer also sets the battle sound
        // override for that speed.
        watchBattlePlaybackSpeedMulitplayerIndex = 0;
        applyPlaybackSpeedMultiplayer();

        // The camera centre chosen above is re-applied by the first functionate once the battle
        // has an avatar, since the camera may have been moved before then.
        centerBattleAt = new GPointI(Com.cameraBattle.getCenter());

        fillBackground = true;

        // resetState leaves cursorType at WALK, so this call sees a change and refreshes the map's
        // unblocked-tile marks for the default mode.
        setCursor(CURSOR_TYPE_ATACK_WALK);

        SoundManager.instance.play(SoundManager.instance.soundPoolAmbient,
                Com.currentGameMap.soundMusicBattle != null
                        ? Com.currentGameMap.soundMusicBattle : SoundManager.instance.soundMapMusicBattleDefault,
                null, false, true);
    }

    /**
     * Clears every per-battle input flag, puts the cursor in the middle of the screen, and turns
     * off the ground-target tile marks. The cursor starts at WALK.
     */
    private void resetState()
    {
        wasPressRSoft = false;
        activateCursorAfterAnalize = false;
        wasPress = false;
        firstFunc = true;
        cameraFolowPrevCoordX = -1;
        cameraFolowPrevCoordY = -1;
        wasPress1 = false;
        wasPress3 = false;
        wasPress7 = false;
        wasPress9 = false;
        wasPressLeftSoft = false;
        choosedBottle = -1;
        pressedSlot = -1;
        overSlot = -1;
        cursorWorldPosition = null;
        cursorPosition[0] = Com.cameraScreen.widthGp / 2;
        cursorPosition[1] = Com.cameraScreen.heightGp / 2;
        cursorMoveAccumTime = 0;
        for (int i = 0; i < cursorMoveDirections.length; i++)
        {
            cursorMoveDirections[i] = false;
        }

        cursorType = CURSOR_TYPE_WALK;
        GameCommons.instance.mapBufferSetMarkUnblockedTiles(false);
        currentChoosedUnit = -1;
    }

    /**
     * While the tutorial shade points at an enemy, the camera slides to that enemy. Otherwise it
     * follows the player's avatar, and a new smooth move starts only when the avatar's camera
     * point has moved or a smooth move under another tag is running. Without that check the move
     * would restart every frame.
     */
    private void folowCamera()
    {
        if (highlightEnemyRequired && highlightEnemyIndex >= 0 && uiAreaTutorialMenu.present)
        {
            BattleUnit battleUnit = BattleManager.getCurrentBattleUnit(highlightEnemyIndex);
            if (battleUnit != null)
            {
                Com.cameraBattle.smoothMoveTo(new GPointI(battleUnit.cx, battleUnit.cy), true, SMOOTH_CONTEXT_ENEMY);
            }
        }
        else
        {
            BattleUnit playerAvatar = BattleManager.getCurrentBattlePlayerAvatar();
            if (playerAvatar != null)
            {
                int tCX = playerAvatar.getXForCamera();
                int tCY = playerAvatar.getYForCamera();

                if (cameraFolowPrevCoordX != tCX || cameraFolowPrevCoordY != tCY
                        || Com.cameraBattle.getActiveSmoothContext() != SMOOTH_CONTEXT_PLAYER)
                {
                    Com.cameraBattle.smoothMoveTo(new GPointI(tCX, tCY), true, SMOOTH_CONTEXT_PLAYER);
                }

                cameraFolowPrevCoordX = tCX;
                cameraFolowPrevCoordY = tCY;
            }
        }
    }

    /**
     * Runs even while loading draws: it handles queued network events, and if the strategist's map
     * index differs from the loaded map, it starts loading that map.
     */
    public void functionateUnderDrawProgress()
    {
        IndirectNetworkHandler.instance.processEventsInMainThreadWithThrow();

        if ((Com.currentGameMap.serverIndex < 0 || Com.currentGameMap.serverIndex != Strategist.instance.curMapInd)
                && Strategist.instance.curMapInd >= 0)
        {
            Com.startGameMap(true, Com.currentGameMap.serverIndex >= 0);
        }
    }

    /**
     * Progress marker set at stages of functionate. Because it is public and static, it shows how
     * far the last frame got.
     */
    public static int funcStep = 0;

    /**
     * Per-frame battle update. The order matters: pooled icons and circles are cleared, chat and
     * UI are ticked, the battle is advanced, the cursor is analysed against the new unit
     * positions, the draw list is built, the HUD is laid out, and finally the data version is
     * recorded for paint(). While workBattle is false it only handles network events and logs the
     * skip.
     */
    public void functionate()
    {
        functionateUnderDrawProgress();

        if (workBattle)
        {
            // Offscreen icons and skill circles only live for one frame; iterateGraphicUnits and
            // createSkillsCircles refill them below.
            BattleOffscreenIcon.OBJECTS_POOL.returnPooleableObjectsWithClean(offscreenIcons);
            skillCircles.removeAllElements();

            // Battle chat is built as an optional [gender, race, level] tag, shown only when all
            // three are non-negative, then name>>text. The Unicode male and female signs U+2642
            // and U+2640 are then replaced with glyph pairs of the game font.
            ChatMessage message = Chat.instance.pullForBattleMessage();
            if (message != null)
            {
                String msg = "";
                if (message.playerGender >= 0 && message.playerRace >= 0 && message.playerLevel >= 0)
                {
                    msg = msg + "["
                            + GamePlayConstants.c_chat_sex_symb[message.playerGender]
                            + GamePlayConstants.c_chat_class_symb[message.playerRace]
                            + message.playerLevel
                            + "]";
                }

                msg = msg + message.playerName + ">>" + message.message;

                msg = Mystery.stringFormat(msg, (char) 0x2642, new String[]
                { "\u033e\u033f" });

                msg = Mystery.stringFormat(msg, (char) 0x2640, new String[]
                { "\u033c\u033d" });

                showChatText(msg);
            }

            GameCommons.instance.uiConteiner.functional((int) Mystery.FrameTimeI);

            // Lighting goes back to the baked values every frame; the avatar's light is added
            // again near the end of functionate.
            Com.currentBattleMap.lightingResetToBaked(Com.cameraBattle);

            drawOrderList.clear();

            GameCommons.instance.functionateDraw(drawOrderList);

            funcStep = 100;

            Battle currentBattle = BattleManager.getCurrentBattle();
            if (currentBattle != null)
            {
                // Once the battle reports its end, finishBattle is called from 1500 ms after the
                // end was first seen, so the last frames of the battle stay on screen.
                if (currentBattle.isWasEnd())
                {
                    if (endBattleWatchSinceTime < 0)
                    {
                        endBattleWatchSinceTime = Mystery.currentTimeMillis;
                    }

                    if (Mystery.currentTimeMillis - endBattleWatchSinceTime >= 1500)
                    {
                        finishBattle();
                    }
                }
            }

            // The chat line counts down by frame time and hides itself when the countdown reaches
            // 0.
            if (chatTextDraw)
            {
                chatTextCountdown -= Mystery.FrameTimeI;
                if (chatTextCountdown <= 0)
                {
                    hideChatText();
                }
            }

            funcStep = 400;
            GameCommons.instance.functionateLocal(Com.cameraBattle);
            funcStep = 500;

            funcStep = 600;

            switch (Com.touchControlType)
            {
                case 4:
                    break;

                default:
                    // Only the key-driven on-screen cursor moves here; touch mode has no cursor to
                    // move.
                    cursorAnimateMove(Mystery.FrameTimeI);
                    break;
            }

            funcStep = 700;

            funcStep = 800;
            // An exception from the order markers is swallowed, so a broken marker cannot stop the
            // frame.
            try
            {
                animateDrawOrders(getBattleMultTime(), drawOrderList);
            }
            catch (Exception e)
            {
            }
            funcStep = 900;
            // The battle may be replaced before it is processed, which is why getCurrentBattle is
            // asked again rather than reused from above.
            BattleManager.processReplaceBattle();

            if (BattleManager.getCurrentBattle() != null)
            {
                BattleManager.getCurrentBattle().processBattle();
            }

            // Cursor state and chosen unit start from scratch each frame, so a target that died or
            // moved is never kept.
            cursorSate = CURSOR_STATE_MENU;
            currentChoosedUnit = -1;

            switch (Com.touchControlType)
            {
                case 4:
                    // In touch mode the field is analysed only while a finger is down, using where
                    // it was last pressed or dragged.
                    if (activePressInTouch)
                    {
                        cursorWorldPosition = cursorToRealCoord(activePressInTouchCoordX, activePressInTouchCoordY);

                        analizeCursorStateByType();
                    }
                    break;
                default:

                    // Camera panning uses the same remainder scheme as the cursor. With a divisor
                    // of 20 and 33 ms frames, the first frame pans 1 gp and keeps 13 ms, and the
                    // next has 46 ms, pans 2 gp and keeps 6 ms.
                    cameraMoveAccumTime += Mystery.FrameTimeI;
                    int deltaCamera = (int) (cameraMoveAccumTime / CAMERA_SPEED);
                    cameraMoveAccumTime %= CAMERA_SPEED;

                    if (deltaCamera > 0)
                    {
                        if (isAllowCameraDrag())
                        {
                            int borderTest = CURSOR_MOVE_CAMERA_BORDER_BIG;

                            // The edge tests run left, right, top, bottom, so a top or bottom hit
                            // after a side hit becomes the matching corner state. Panning happens
                            // only where camera drag is allowed, which means replays.
                            if (cursorPosition[0] <= borderTest)
                            {
                                Com.cameraBattle
                                        .setCorner(Com.cameraBattle.xGp - deltaCamera, Com.cameraBattle.yGp);
                                cursorSate = CURSOR_STATE_CAMERA_LEFT;
                            }
                            if (cursorPosition[0] >= Com.cameraScreen.widthGp - borderTest)
                            {
                                Com.cameraBattle
                                        .setCorner(Com.cameraBattle.xGp + deltaCamera, Com.cameraBattle.yGp);
                                cursorSate = CURSOR_STATE_CAMERA_RIGHT;
                            }
                            if (cursorPosition[1] <= borderTest)
                            {
                                Com.cameraBattle
                                        .setCorner(Com.cameraBattle.xGp, Com.cameraBattle.yGp - deltaCamera);
                                cursorSate = cursorSate == CURSOR_STATE_CAMERA_RIGHT
                                        ? CURSOR_STATE_CAMERA_RIGHT_TOP
                                        : cursorSate == CURSOR_STATE_CAMERA_LEFT ? CURSOR_STATE_CAMERA_LEFT_TOP
                                                : CURSOR_STATE_CAMERA_TOP;
                            }
                            if (cursorPosition[1] >= Com.cameraScreen.heightGp - borderTest)
                            {
                                Com.cameraBattle
                                        .setCorner(Com.cameraBattle.xGp, Com.cameraBattle.yGp + deltaCamera);
                                cursorSate = cursorSate == CURSOR_STATE_CAMERA_RIGHT
                                        ? CURSOR_STATE_CAMERA_RIGHT_BOTTOM
                                        : cursorSate == CURSOR_STATE_CAMERA_LEFT ? CURSOR_STATE_CAMERA_LEFT_BOTTOM
                                                : CURSOR_STATE_CAMERA_BOTTOM;
                            }
                        }
                    }

                    // The battlefield is analysed only when the pointer is over the overlay and no
                    // edge state was set this frame.
                    if (cursorWorldPosition != null)
                    {
                        if (cursorSate == CURSOR_STATE_MENU)
                        {
                            analizeCursorStateByType();
                        }
                    }
                    break;
            }

            // centerBattleAt is cleared even when the battle has no avatar yet, so it is applied
            // at most once.
            if (centerBattleAt != null)
            {
                if (BattleManager.getCurrentBattle() != null)
                {
                    Battle battle = BattleManager.getCurrentBattle();
                    BattleUnit avatarUnit = battle.getPlayerAvatar();

                    if (avatarUnit != null)
                    {
                        centerCameraOnPoint(centerBattleAt.xGp, centerBattleAt.yGp);
                    }
                }
                centerBattleAt = null;
            }

            funcStep = 3000;
            // Circles are created after the cursor analysis so that bottle-mode previews follow
            // this frame's chosen unit; ability bullets add their own draw elements to the same
            // vector.
            createSkillsCircles();
            BattleManager.getCurrentBattle().createDrawElementsForAbilitiesBullets(skillCircles);

            analizTopWindowInfo();

            // Stops waiting for an ability order's confirmation when its target has died or after
            // 3 sends, and hides the marker drawn above the head.
            if (BattleManager.hasUnDoneAct)
            {
                BattleUnit unit = BattleManager.getCurrentBattle().getUnit(BattleManager.unDoneActTarget);
                if (unit != null)
                {
                    if (unit.Dead)
                    {
                        BattleManager.drawUndoneActionServerImageIndex = -1;
                        BattleManager.hasUnDoneAct = false;
                    }
                }
                if (BattleManager.hasUnDoneActSendNum >= 3)
                {
                    BattleManager.drawUndoneActionServerImageIndex = -1;
                    BattleManager.hasUnDoneAct = false;
                }
            }

            funcStep = 1000;
            DrawOrderList unitsDrawOrderList = new DrawOrderList();
            if (BattleManager.getCurrentBattle() != null)
            {
                boolean highlightSelf = false;
                boolean highlightFriends = false;
                boolean highlightEnemys = false;

                // Unit highlighting follows the cursor mode: all enemies in attack mode, and in
                // bottle mode exactly the sides the waiting ability may target.
                switch (cursorType)
                {
                    case CURSOR_TYPE_ATACK:
                        highlightEnemys = true;
                        break;

                    case CURSOR_TYPE_BOTTLE:
                        highlightSelf = chooseModeSelf;
                        highlightFriends = chooseModeFriends;
                        highlightEnemys = chooseModeEnemys;
                        break;

                    default:
                        break;
                }

                BattleManager
                        .getCurrentBattle()
                        .iterateGraphicUnits(Com.cameraBattle, skillCircles, unitsDrawOrderList, highlightSelf,
                                highlightFriends, highlightEnemys, offscreenIcons);
            }

            // Units and decors are sorted together so that decors overlap units correctly, then
            // the combined list is merged into the frame list.
            Com.currentBattleMap.fillDecorsDrawOrder(Com.cameraBattle, drawOrderList, unitsDrawOrderList, false);
            drawOrderList.mergeWith(unitsDrawOrderList);
            unitsDrawOrderList.clear();

            addSkillCirclesToDraw();

            switch (Com.touchControlType)
            {
                case 4:
                    break;
                default:
                    // A click on the field with keys or a mouse only sets
                    // activateCursorAfterAnalize in releaseUIComponent. The order is issued here,
                    // after this frame's cursor analysis, so it acts on the current target.
                    if (activateCursorAfterAnalize)
                    {
                        cursorWorldActivate();
                    }
                    activateCursorAfterAnalize = false;
                    break;
            }

            // HUD layout runs after the battle update so that health bars, slot states and the
            // tutorial rectangle show this frame's values.
            initUI();

            if (isAllowCameraFolow())
            {
                folowCamera();
            }

            // A single pointer drag on the first frame lets the UI container learn the initial
            // cursor position.
            if (firstFunc)
            {
                firstFunc = false;
                dragCursor();
            }

            GameCommons.instance.functionateLater(Com.cameraBattle, Com.currentBattleMap);

            BattleUnit playerAvatar = BattleManager.getCurrentBattlePlayerAvatar();
            if (playerAvatar != null)
            {
                Com.currentBattleMap.lightingApplyLightFromChar(playerAvatar.cx, playerAvatar.cy);
            }

            // Recorded last: paint() draws only when this equals the current shared version, which
            // means this frame's lists are complete.
            successFunctionateForDataVersion = GameCommons.instance.getSharedCriticalDataChangiesVersion();
        }
        else
        {
            System.out.println("BattletTh::functionate skiped !workBattle");
        }
    }

    /**
     * Sets cursorSate and currentChoosedUnit from the cursor mode; cursorWorldPosition must not be
     * null. In ATACK_WALK the unit exactly under the pointer is chosen, and only in the legacy
     * battle style does an enemy there switch the state to attack. ATACK picks the nearest living
     * enemy anywhere. The BOTTLE modes pick the nearest unit of the allowed sides, and
     * self-targeting is searched as part of the friendly side.
     */
    private void analizeCursorStateByType()
    {
        switch (cursorType)
        {
            case CURSOR_TYPE_ATACK_WALK:
            {
                cursorSate = CURSOR_STATE_WALK;
                int unitInd = getUnitUnderCoordDraw(cursorWorldPosition[0], cursorWorldPosition[1]);
                if (BattleSettings.battleStyle == Battle.BATTLE_STYLE_LEGACY && unitInd > -1)
                {
                    BattleUnit unit = BattleManager.getCurrentBattle().getUnit(unitInd);
                    if (unit != null && unit.side != BattleManager.getCurrentBattle().getPlayerMember().side)
                    {
                        cursorSate = CURSOR_STATE_ATACK;
                    }
                }
                currentChoosedUnit = unitInd;
            }
                break;

            case CURSOR_TYPE_WALK:
                cursorSate = CURSOR_STATE_WALK;
                break;

            case CURSOR_TYPE_ATACK:
                cursorSate = CURSOR_STATE_ATACK;
                currentChoosedUnit = getClosestUnitUnderCoordDraw(cursorWorldPosition[0], cursorWorldPosition[1],
                        true, false);
                break;

            case CURSOR_TYPE_BOTTLE:
            case CURSOR_TYPE_BOTTLE_GROUND:
                cursorSate = CURSOR_STATE_BOTTLE;
                currentChoosedUnit = getClosestUnitUnderCoordDraw(cursorWorldPosition[0], cursorWorldPosition[1],
                        chooseModeEnemys, chooseModeFriends || chooseModeSelf);
                break;
        }
    }

    private boolean wasPressLeftSoft = false;

    /**
     * Toggles attack mode. Entering it also slides the camera to the avatar so its surroundings
     * are in view.
     */
    private void tryActivateAtack()
    {
        if (cursorType == CURSOR_TYPE_ATACK)
        {
            setCursor(CURSOR_TYPE_ATACK_WALK);
        }
        else
        {
            setCursor(CURSOR_TYPE_ATACK);
            BattleUnit currentBattlePlayerAvatar = BattleManager.getCurrentBattlePlayerAvatar();
            if (currentBattlePlayerAvatar != null)
            {
                centerCameraOnPointSmooth(currentBattlePlayerAvatar.cx, currentBattlePlayerAvatar.cy);
            }
        }
    }

    /**
     * Rebuilds the top text and the enemy health values each frame. Hovering a slot gives a hint
     * or the ability's description. A chosen unit gives its attack and defence as integer
     * percentages of the avatar's: an attack of 30 against 20 shows 150%. Without an avatar the
     * unit is compared with itself and shows 100%. With no chosen unit, the enemy values come from
     * the avatar's AI target.
     */
    private void analizTopWindowInfo()
    {
        // Hiding first means the text disappears on any frame where nothing below shows it.
        hideTopText();

        boolean wasShow = false;
        String prefixText = "";

        switch (cursorType)
        {
            case CURSOR_TYPE_ATACK:
            case CURSOR_TYPE_BOTTLE:
            case CURSOR_TYPE_BOTTLE_GROUND:
                prefixText = "Укажи цель\n";
                break;
        }

        // -1 marks that no enemy health is known this frame.
        uiHealthEnemyMax = -1;
        if (overSlot >= 0)
        {
            if (overSlot == 0)
            {
                showTopText(prefixText + "Выбери цель атаки");
                wasShow = true;
            }
            else
            {
                BattleUnit playerAvatar = BattleManager.getCurrentBattle().getPlayerAvatar();
                BattleAbilityHolderForSlot bottle = playerAvatar.abilitiesOwner
                        .getBottleBySlot((byte) (overSlot - 1));
                if (bottle != null)
                {
                    BattleAbilityType t = playerAvatar.getBattleAbilityTypeActual(bottle);
                    showTopText(prefixText + t.description);
                    wasShow = true;
                }
                else
                {
                    showTopText(prefixText + "Пустой слот");
                    wasShow = true;
                }
            }
        }

        if (currentChoosedUnit >= 0)
        {
            BattleUnit punit = getPlayerAvatarUnit();

            BattleUnit unit = BattleManager.getCurrentBattle().getUnit(currentChoosedUnit);
            if (unit != null)
            {
                uiHealthEnemyVal = unit.CurCount;
                uiHealthEnemyMax = unit.getMaxHealthReal();

                if (punit == null)
                {
                    punit = unit;
                }

                showTopText(prefixText + "ɮɯ"
                        + (unit.environmentMould.battleParams.atackValue * 100 / punit.environmentMould.battleParams.atackValue)
                        + "% ɰɱ"
                        + (unit.environmentMould.battleParams.defenseValue * 100 / punit.environmentMould.battleParams.defenseValue)
                        + "%" + " (" + unit.Level + ")" + unit.Name);

                // Returns early so the generic targeting prompt below does not replace the unit
                // line.
                return;
            }
        }
        else
        {
            BattleUnit punit = getPlayerAvatarUnit();
            if (punit != null)
            {
                BattleUnit unit = BattleManager.getCurrentBattle().getUnit(punit.ai_targetAtackUnit);
                if (unit != null)
                {
                    uiHealthEnemyVal = unit.CurCount;
                    uiHealthEnemyMax = unit.getMaxHealthReal();
                }
            }
        }

        // In any targeting mode with nothing else shown, the prompt alone is displayed.
        if (!wasShow)
        {
            switch (cursorType)
            {
                case CURSOR_TYPE_ATACK:
                case CURSOR_TYPE_BOTTLE:
                case CURSOR_TYPE_BOTTLE_GROUND:
                    showTopText("Укажи цель");
                    break;
            }
        }
    }

    /**
     * Draws the last complete frame. It skips while shared data is being changed or changed since
     * functionate, and when there is no battle or player member. Layers go from the screen-space
     * background, through camera-translated draw list, bullets and effects, to the HUD, offscreen
     * icons and the cursor. The cursor is drawn only outside touch mode.
     */
    public void paint(GPCanvas g, boolean justPaint)
    {
        if (workBattle)
        {
            if (GameCommons.instance.isSharedCriticalDataChangiesActive()
                    || successFunctionateForDataVersion != GameCommons.instance.getSharedCriticalDataChangiesVersion())
            {
                System.out.println("BattletTh::paint skiped isSharedCriticalDataChangiesActive");
                return;
            }

            if (fillBackground)
            {
                // Fills the screen once after Set(), so the first frame does not show what the
                // previous screen left behind.
                g.setColorRGB(0x040404);
                g.fillRect(0, 0, Com.cameraScreen.widthGp, Com.cameraScreen.heightGp);
            }
            fillBackground = false;

            GameCommons.instance.paintInScreenCoord(g, Com.cameraBattle, Com.currentBattleMap);

            if (BattleManager.getCurrentBattle() == null)
            {
                System.out.println("BattletTh::paint skiped BattleManager.getCurrentBattle() == null");
                return;
            }

            if (BattleManager.getCurrentBattle().getPlayerMember() == null)
            {
                System.out.println("BattletTh::paint skiped BattleManager.getCurrentBattle().getPlayerMember() == null");
                return;
            }

            g.resetTransform();
            // The draw list is in world gp, so the canvas is shifted by the camera corner for this
            // part only.
            g.translatePxAccurate(-Com.cameraBattle.xGp, -Com.cameraBattle.yGp);

            if (drawOrderList.first != null)
            {
                DrawOrderElement element = drawOrderList.first;
                do
                {
                    element.draw(g);
                    element = element.next;
                }
                while (element != null);
            }

            BattleManager.getCurrentBattle().drawAbilitiesBullets(g);

            GameCommons.instance.paintInCameraCoord(g, Com.cameraBattle);

            g.resetTransform();

            GameCommons.instance.uiConteiner.paint(g);

            for (int i = 0; i < offscreenIcons.size(); i++)
            {
                BattleOffscreenIcon offscreenIcon = (BattleOffscreenIcon) offscreenIcons.elementAt(i);
                g.drawImage(offscreenIcon.getImage(), offscreenIcon.getScreenX(), offscreenIcon.getScreenY(),
                        offscreenIcon.getAnchor());
            }

            GPSprite cursorImage;
            switch (Com.touchControlType)
            {
                case 4:
                    break;
                default:
                    // States with their own image draw it at the cursor point. The camera-edge
                    // states have no image and draw a side or corner arrow, rotated by the
                    // transform, with offsets that pull it back by its size on the right and
                    // bottom so it stays next to the cursor point on screen.
                    cursorImage = getCursorImage();
                    if (cursorImage != null)
                    {
                        g.drawImage(cursorImage, cursorPosition[0], cursorPosition[1], 0);
                    }
                    else
                    {
                        int transform = 0;
                        int offX = 0;
                        int offY = 0;

                        switch (cursorSate)
                        {
                            case CURSOR_STATE_CAMERA_LEFT:
                                cursorImage = ImagesGlobal.Cursors[9];
                                transform = 6;
                                offY = -cursorImage.sizeGp.widthGp / 2;
                                break;

                            case CURSOR_STATE_CAMERA_RIGHT:
                                cursorImage = ImagesGlobal.Cursors[9];
                                transform = 5;
                                offX = -cursorImage.sizeGp.heightGp;
                                offY = -cursorImage.sizeGp.widthGp / 2;
                                break;

                            case CURSOR_STATE_CAMERA_TOP:
                                cursorImage = ImagesGlobal.Cursors[9];
                                transform = 0;
                                offX = -cursorImage.sizeGp.widthGp / 2;
                                break;

                            case CURSOR_STATE_CAMERA_BOTTOM:
                                cursorImage = ImagesGlobal.Cursors[9];
                                transform = 3;
                                offX = -cursorImage.sizeGp.widthGp / 2;
                                offY = -cursorImage.sizeGp.heightGp;
                                break;

                            case CURSOR_STATE_CAMERA_LEFT_TOP:
                                cursorImage = ImagesGlobal.Cursors[10];
                                transform = 6;
                                break;

                            case CURSOR_STATE_CAMERA_RIGHT_TOP:
                                cursorImage = ImagesGlobal.Cursors[10];
                                transform = 0;
                                offX = -cursorImage.sizeGp.widthGp;
                                break;

                            case CURSOR_STATE_CAMERA_LEFT_BOTTOM:
                                cursorImage = ImagesGlobal.Cursors[10];
                                transform = 3;
                                offY = -cursorImage.sizeGp.heightGp;
                                break;

                            case CURSOR_STATE_CAMERA_RIGHT_BOTTOM:
                                cursorImage = ImagesGlobal.Cursors[10];
                                transform = 5;
                                offX = -cursorImage.sizeGp.heightGp;
                                offY = -cursorImage.sizeGp.widthGp;
                                break;
                        }

                        if (cursorImage != null)
                        {
                            g.drawRegion(cursorImage, 0, 0, cursorImage.sizeGp.widthGp, cursorImage.sizeGp.heightGp,
                                    transform, cursorPosition[0] + offX, cursorPosition[1] + offY, 0);
                        }
                    }
                    break;
            }
        }
        else
        {
            System.out.println("BattletTh::paint skiped !workBattle");
        }
    }

    private void centerCameraOnPoint(int px, int py)
    {
        Com.cameraBattle.centerAt(new GPointI(px, py), true);
    }

    private void centerCameraOnPointSmooth(int px, int py)
    {
        Com.cameraBattle.smoothMoveTo(new GPointI(px, py), true, SMOOTH_CONTEXT_PLAYER);
    }

    /**
     * Frame time for order markers, doubled while the battle has speed-up quanta pending: a 33 ms
     * frame counts as 66 ms.
     */
    public int getBattleMultTime()
    {
        long l = Mystery.FrameTimeI;
        return (int) ((BattleManager.getCurrentBattle()
                .getSpeedUpForQuantsCount() > 0 ? Mystery.FrameTimeI : 0) + l);
    }

    public void onSetAssHandlerEvent()
    {
        if (Com.touchControlType != Com.TOUCH_CONTROL_TYPE_TOUCH)
        {
            Com.hideCursor();
        }
        else
        {
            Com.showCursor();
        }
    }

    private BattleUnit getPlayerAvatarUnit()
    {
        return BattleManager.getCurrentBattlePlayerAvatar();
    }

    public boolean isReplaceable()
    {
        return true;
    }

    public void onAfterHardLoad()
    {
    }

    /**
     * Ignored unless this screen is the active base PFter.
     */
    public void onProvideResolution(int screenWidth, int screenHeight)
    {
        if (Com.mainTh.getBasePFter() == this)
        {
            GameCommons.instance.onActiveCameraChanged(Com.cameraBattle, Com.currentBattleMap);
            recalcParams(screenWidth, screenHeight);
            fixCursor();
        }
    }

    /**
     * Stores the new screen size, re-lays the top and chat texts for it, and refills the UI
     * container before laying out. The text layouts go first because initUI sizes the top window
     * and chat line from them.
     */
    public void recalcParams(int screenWidth, int screenHeight)
    {
        uiScreenWidth = screenWidth;
        uiScreenHeight = screenHeight;

        initTopText();
        initChatText();

        GameCommons.instance.uiConteiner.clear();

        GameCommons.instance.uiConteiner.addComponent(uiOverlay);
        GameCommons.instance.uiConteiner.addComponent(uiMountLatency);
        GameCommons.instance.uiConteiner.addComponent(uiMountTimer);
        GameCommons.instance.uiConteiner.addComponent(uiChatText);
        GameCommons.instance.uiConteiner.addComponent(uiChatIcon);
        GameCommons.instance.uiConteiner.addComponent(uiRunIcon);
        GameCommons.instance.uiConteiner.addComponent(uiFriendsIcons);
        GameCommons.instance.uiConteiner.addComponent(uiEnemysIcons);
        GameCommons.instance.uiConteiner.addComponent(uiBuffsText);
        GameCommons.instance.uiConteiner.addComponent(uiPlaybackSpeed);
        GameCommons.instance.uiConteiner.addComponent(uiHealthBarMy);
        GameCommons.instance.uiConteiner.addComponent(uiHealthBarEnemy);
        GameCommons.instance.uiConteiner.addComponent(uiTopWindow);
        for (int i = 0; i < uiSlots.length; i++)
        {
            GameCommons.instance.uiConteiner.addComponent(uiSlots[i]);
        }

        GameCommons.instance.uiConteiner.addComponent(uiAreaTutorialMenu);

        initUI();
    }

    /**
     * Progress marker for tryChooseBottle; it is included in its error report.
     */
    private int bChooPhase = 0;

    /**
     * Acts on an ability slot. An empty or blocked slot gives float text. A ready slot is either
     * cast at once or puts the cursor into target mode. The checks reject an exhausted count (-1
     * means unlimited, so it passes), a stopped slot, no uses left or too little charge. Messages
     * are chosen with charge first, then block, and "No more items" covers the rest.
     * shooBottlePhase and shooBottlePhaseInfo only feed the error report in tryChooseBottle.
     */
    public void chooseBottle(int slotInd)
    {
        shooBottlePhase = 10;
        if (BattleManager.getCurrentBattle() == null)
        {
            return;
        }

        shooBottlePhase = 20;
        BattleUnit playerAvatar = BattleManager.getCurrentBattle().getPlayerAvatar();
        if (playerAvatar != null)
        {
            shooBottlePhase = 30;
            BattleAbilityHolderForSlot bottle = playerAvatar.abilitiesOwner.getBottleBySlot((byte) slotInd);
            if (bottle != null)
            {
                shooBottlePhaseInfo = "bottle is " + bottle.getBaseBattleAbilityType().id + " " + (int) bottle.slotInd;

                boolean isStoped = playerAvatar.abilitySlotStoped(bottle.slotInd);
                shooBottlePhase = 40;

                if ((bottle.count <= 0 && bottle.count != -1)
                        || isStoped || playerAvatar.abilitiesOwner.leftUsesCount == 0
                        || !playerAvatar.calcAbilityIsEnoughCharge(bottle))
                {
                    shooBottlePhase = 210;
                    if (!playerAvatar.calcAbilityIsEnoughCharge(bottle))
                    {
                        GameCommons.instance.showFloatText("Not ready", 2000);
                    }
                    else
                    {
                        if (isStoped)
                        {
                            GameCommons.instance.showFloatText("Прием заблокирован", 2000);
                        }
                        else
                        {
                            GameCommons.instance.showFloatText("No more items", 2000);
                        }
                    }
                    shooBottlePhase = 220;
                }
                else
                {
                    int ind;

                    BattleAbilityType battleAbilityType = playerAvatar.getBattleAbilityTypeActual(bottle);
                    // Ground abilities use -4, which matches none of the cases below except target
                    // mode, so they always wait for a point on the field.
                    if (battleAbilityType.targetOnGround)
                    {
                        shooBottlePhase = 45;
                        ind = -4;
                    }
                    else
                    {
                        shooBottlePhase = 50;
                        ind = getFastTargetIndexForAbility(battleAbilityType);
                    }

                    shooBottlePhase = 120;
                    // -3 (no side the ability could target) and -2 (no living target) cancel back
                    // to the default cursor without an order.
                    if (ind == -3 || ind == -2)
                    {
                        shooBottlePhase = 130;
                        MenuManager.instance.closeMenu();

                        Com.battleTh.setCursor(CURSOR_TYPE_ATACK_WALK);

                        shooBottlePhase = 140;
                    }
                    else
                    {
                        // A single resolved target is ordered at once. -1, several possible
                        // targets, leads to target mode with the ability's side flags.
                        if (ind >= 0)
                        {
                            shooBottlePhase = 150;
                            startBattleOrder(ind, slotInd, -1, -1);

                            MenuManager.instance.closeMenu();

                            Com.battleTh.setCursor(CURSOR_TYPE_ATACK_WALK);

                            shooBottlePhase = 160;
                        }
                        else
                        {
                            shooBottlePhase = 170;

                            chooseModeEnemys = battleAbilityType.targetOnEnemys;
                            chooseModeFriends = battleAbilityType.targetOnFriends;
                            chooseModeSelf = battleAbilityType.targetOnSelf;
                            chooseModeGround = battleAbilityType.targetOnGround;

                            shooBottlePhase = 180;
                            choosedBottle = slotInd;

                            if (battleAbilityType.targetOnGround)
                            {
                                Com.battleTh.setCursor(CURSOR_TYPE_BOTTLE_GROUND);
                            }
                            else
                            {
                                Com.battleTh.setCursor(CURSOR_TYPE_BOTTLE);
                            }

                            shooBottlePhase = 190;
                        }
                    }

                    shooBottlePhase = 200;
                }

                shooBottlePhase = 230;
            }
        }
    }

    /**
     * Returns a unit index only when the choice is forced, -1 when the player must pick, -2 when
     * no living target exists, and -3 when the ability targets no side. Any enemy or friend found
     * turns into -1, so only a self-only ability resolves to a unit. Example: a self-or-enemy
     * ability with no enemies alive gets the avatar from the friend search and -2 from the enemy
     * search, and the avatar stays the result; with an enemy alive the enemy search gives -1 and
     * the result becomes -1.
     */
    private int getFastTargetIndexForAbility(BattleAbilityType battleAbilityType)
    {
        int frindInd = -3;
        if (battleAbilityType.targetOnFriends || battleAbilityType.targetOnSelf)
        {
            frindInd = getIndOneLiveFriend(battleAbilityType.targetOnFriends, battleAbilityType.targetOnSelf);
            if (battleAbilityType.targetOnFriends)
            {
                if (frindInd >= 0)
                {
                    frindInd = -1;
                }
            }
        }

        int enemyInd = -3;
        if (battleAbilityType.targetOnEnemys)
        {
            enemyInd = getIndOneLiveEnemy();
            if (enemyInd >= 0)
            {
                enemyInd = -1;
            }
        }

        int res = frindInd;
        if (enemyInd != -3)
        {
            if (res == -3)
            {
                res = enemyInd;
            }
            else
            {
                if (enemyInd == -2 && res == -2)
                {
                    res = -2;
                }
                else
                {
                    if (res == -2)
                    {
                        res = enemyInd;
                    }
                    else
                    {
                        if (enemyInd != -2)
                        {
                            res = -1;
                        }
                    }
                }
            }
        }
        return res;
    }

    /**
     * Queues an order marker animation at a point or on a target. The sprite depends on whether
     * the order is the player's and on move (-1 target) versus attack. The lock lets other threads
     * add while the game thread animates.
     */
    public static void addDrawOrder(boolean forMyUnit, int tragetInd, int targetX, int targetY)
    {
        AnimSprite sprite;
        if (forMyUnit)
        {
            if (tragetInd == -1)
            {
                sprite = ImagesGlobal.spriteMoveFriendly;
            }
            else
            {
                sprite = ImagesGlobal.spriteAtackFriendly;
            }
        }
        else
        {
            if (tragetInd == -1)
            {
                sprite = ImagesGlobal.spriteMoveHostile;
            }
            else
            {
                sprite = ImagesGlobal.spriteAtackHostile;
            }
        }

        synchronized (ordersArray)
        {
            ordersArray.addElement(new BattleDrawOrder(sprite, tragetInd, targetX, targetY));
        }
    }

    /**
     * Steps each marker's animation and removes it once it has looped. Iterating backwards keeps
     * removeElementAt from skipping the next element. Markers with a target follow that unit's
     * current position, and survivors are inserted into the frame's draw list with sorting from
     * its end.
     */
    public static void animateDrawOrders(int doubleTime, DrawOrderList drawOrderList)
    {
        BattleDrawOrder pr;

        for (int i = ordersArray.size() - 1; i >= 0; i--)
        {
            pr = ((BattleDrawOrder) ordersArray.elementAt(i));
            pr.sprite.NextAnimStepNoLoop(pr.aSost, doubleTime);
            if (pr.aSost.WasLoop)
            {
                ordersArray.removeElementAt(i);
            }
            else
            {
                if (pr.targetInd >= 0)
                {
                    BattleUnit un = BattleManager.getCurrentBattleUnit(pr.targetInd);
                    if (un != null)
                    {
                        pr.set(un.cx, un.cy);
                    }
                }

                drawOrderList.addAndSortFromEnd(pr);
            }
        }
    }

    /**
     * Draws the extra symbols on the mount components. The latency symbol is empty below 8000 ms.
     */
    public void paintUIComponentOver(UIComponent uiComponent, GPCanvas g)
    {
        switch (uiComponent.id)
        {
            case UI_MOUNT_LATENCY:
                GameCommons.paintSymbolOnMount(g, uiComponent, getMountLatencyAddText(),
                        GameCommons.UI_TEXT_PADDING_HORIZ, false);
                break;

            case UI_MOUNT_TIMER:
                GameCommons.paintSymbolOnMount(g, uiComponent, "ˤ˥",
                        GameCommons.UI_TEXT_PADDING_HORIZ, false);
                break;

            case UI_HEALTH_BAR_MY:
                GameCommons.paintComplexSymbolOnMount(uiComponent, g, String.valueOf(uiHealthMyVal), "ʎʏ");
                break;

            case UI_HEALTH_BAR_ENEMY:
                GameCommons.paintComplexSymbolOnMount(uiHealthBarEnemy, g, String.valueOf(uiHealthEnemyVal), "ʎʏ");
                break;
        }
    }

    /**
     * Lets touches inside the open rectangle of the tutorial shade reach what lies beneath.
     * Anywhere else the shade takes the touch, and its click shows uiAreaTutorialMissClickText.
     */
    public boolean isTouchIgnoredUIComponent(UIComponent uiComponent, int x, int y)
    {
        switch (uiComponent.id)
        {
            case UI_AREA_TUTORIAL_MENU:
                return uiAreaTutorialSensRect.testHit(x, y);
        }

        return false;
    }

    /**
     * Paints each HUD component's content by id. Requires a current battle. The slots show the
     * attack icon or the ability's icon, a charge bar, the count and the charges left. Other
     * components draw latency, texts, health bars, side icons, buffs, replay speed and the
     * tutorial shade.
     */
    public void paintUIComponent(UIComponent uiComponent, GPCanvas g)
    {
        BattleMember playerMember = BattleManager.getCurrentBattle().getPlayerMember();
        BattleUnit playerAvatar = BattleManager.getCurrentBattle().getPlayerAvatar();

        if (uiComponent.id >= UI_SLOTS_BASE)
        {
            int slotHeightAdditional = getSlotHeightAdditional();
            if (uiComponent.id == UI_SLOTS_BASE + 0)
            {
                g.drawImage(ImagesGlobal.iconAtack,
                        (uiComponent.widthContent - ImagesGlobal.iconAtack.sizeGp.widthGp) / 2,
                        (uiComponent.heightContent - slotHeightAdditional - ImagesGlobal.iconAtack.sizeGp.heightGp)
                                / 2, 0);
            }
            else
                if (uiComponent.id <= UI_SLOTS_BASE + uiSlots.length - 1)
                {
                    if (playerAvatar != null)
                    {
                        int indSlot = uiComponent.id - (UI_SLOTS_BASE + 1);

                        BattleAbilityHolderForSlot bottle = playerAvatar.abilitiesOwner
                                .getBottleBySlot((byte) indSlot);
                        if (bottle != null)
                        {
                            int fullMaxCharge = playerAvatar.calcAbilityFullMaxCharge(bottle);

                            BattleAbilityType abilityTypeActual = playerAvatar.getBattleAbilityTypeActual(bottle);
                            // The charge bar rises from the bottom in proportion to charge: 30 of
                            // 120 in an 80 gp content area fills 30 * 80 / 120 = 20 gp, plus the
                            // safe-area padding below it. It is coloured for the next ability
                            // tier, or grey when that tier has no colour.
                            if (bottle.chargeAccumulated < fullMaxCharge)
                            {
                                BattleAbilityType abilityTypeNext = playerAvatar
                                        .getBattleAbilityTypeNext(bottle);

                                g.setColorRGB(
                                        abilityTypeNext.colorOfProgressBar >= 0
                                                ? abilityTypeNext.colorOfProgressBar : 0x3B3B3B);
                                int cdHeight = bottle.chargeAccumulated * (uiComponent.heightContent - slotHeightAdditional)
                                        / fullMaxCharge;
                                g.fillRect(0, uiComponent.heightContent - slotHeightAdditional - cdHeight,
                                        uiComponent.widthContent, cdHeight + slotHeightAdditional);
                            }

                            if (abilityTypeActual.iconImageInd >= 0)
                            {
                                ImagesGlobal.addingAnimSprites[abilityTypeActual.iconImageInd].drawCenter(g,
                                        uiComponent.widthContent / 2,
                                        (uiComponent.heightContent - slotHeightAdditional) / 2, 0);
                            }
                            else
                            {
                                String symb = abilityTypeActual.iconText;
                                int w = Com.fontBig.getTextWidthGp(symb);
                                Com.fontBig.writeText(g, symb, (uiComponent.widthContent - w) / 2,
                                        (uiComponent.heightContent - slotHeightAdditional - Com.fontBig.fontHeightGp)
                                                / 2);
                            }

                            int prevHeight = uiComponent.heightContent - slotHeightAdditional;
                            // The item count is drawn bottom right when it is 0 or more, so
                            // unlimited (-1) shows none. The charges left in a multi-charge holder
                            // are stacked one line above it.
                            if (bottle.count >= 0)
                            {
                                String txt = String.valueOf(bottle.count);
                                int width = Com.fontBig.getTextWidthGp(txt);
                                Com.fontDigitGame.writeText(g, txt, uiComponent.widthContent - width,
                                        prevHeight - Com.fontDigitGame.fontHeightGp);
                                prevHeight -= (Com.fontDigitGame.fontHeightGp + GPHelper.ptsToGp(1));
                            }

                            if (bottle.getBaseBattleAbilityType().chargesInHolder > 1)
                            {
                                String txt = String.valueOf(bottle.chargesLeft);
                                int width = Com.fontBig.getTextWidthGp(txt);
                                Com.fontDigitGame.writeText(g, txt, uiComponent.widthContent - width,
                                        prevHeight - Com.fontDigitGame.fontHeightGp);
                            }
                        }
                    }
                }
        }
        else
        {
            switch (uiComponent.id)
            {
                case UI_MOUNT_LATENCY:
                    if (uiLatencyVal >= 8000)
                    {
                        Com.fontDigitGameRed.writeText(g, String.valueOf(uiLatencyVal),
                                GameCommons.UI_TEXT_PADDING_HORIZ, 0);
                    }
                    else
                    {
                        Com.fontDigitGame.writeText(g, String.valueOf(uiLatencyVal),
                                GameCommons.UI_TEXT_PADDING_HORIZ, 0);
                    }
                    break;

                case UI_TOP_WINDOW:
                    topTextMyst
                            .draw(
                                    g,
                                    GameCommons.UI_TEXT_PADDING_HORIZ,
                                    GameCommons.UI_TEXT_PADDING_HORIZ,
                                    uiComponent.widthContent - GameCommons.UI_TEXT_PADDING_HORIZ * 2,
                                    uiComponent.heightContent - GameCommons.UI_TEXT_PADDING_HORIZ * 2, 0, 0,
                                    Com.fontBig);
                    break;

                case UI_CHAT_TEXT:
                    chatTextMyst.draw(g, 0, 0, uiComponent.widthContent, uiComponent.heightContent, 0, 1, Com.fontBig);
                    break;

                case UI_CHAT_ICON:
                    g.drawImage(ImagesGlobal.uiSideArrow, 0, 0, 0);
                    g.drawImage(ImagesGlobal.iconChatParty,
                            (uiComponent.width - ImagesGlobal.iconChatParty.sizeGp.widthGp) / 2,
                            (uiComponent.height - ImagesGlobal.iconChatParty.sizeGp.heightGp) / 2, 0);
                    break;

                case UI_HEALTH_BAR_MY:
                    Com.drawLifeBar(g, GPHelper.ptsToGp(1), GPHelper.ptsToGp(1),
                            uiComponent.widthContent - GPHelper.ptsToGp(2),
                            uiComponent.heightContent - GPHelper.ptsToGp(2), uiHealthMyVal, uiHealthMyMax);
                    break;

                case UI_HEALTH_BAR_ENEMY:
                    Com.drawLifeBar(g, GPHelper.ptsToGp(1), GPHelper.ptsToGp(1),
                            uiComponent.widthContent - GPHelper.ptsToGp(2),
                            uiComponent.heightContent - GPHelper.ptsToGp(2), uiHealthEnemyVal, uiHealthEnemyMax);
                    break;

                // Replays show the close button. Live battles show step-back or surrender,
                // depending on whether the player member may step back.
                case UI_RUN_ICON:
                {
                    if (!realBattle)
                    {
                        g.drawImage(ImagesGlobal.buttonCloseBattle,
                                (uiComponent.widthContent - ImagesGlobal.buttonCloseBattle.sizeGp.widthGp) / 2,
                                (uiComponent.heightContent - ImagesGlobal.buttonCloseBattle.sizeGp.heightGp) / 2, 0);
                    }
                    else
                    {
                        if (playerAvatar != null)
                        {
                            if (playerMember != null)
                            {
                                if (playerMember.isAllowStepBack())
                                {
                                    g.drawImage(ImagesGlobal.iconStepBack,
                                            (uiComponent.widthContent - ImagesGlobal.iconStepBack.sizeGp.widthGp) / 2,
                                            (uiComponent.heightContent - ImagesGlobal.iconStepBack.sizeGp.heightGp)
                                                    / 2, 0);
                                }
                                else
                                {
                                    g.drawImage(ImagesGlobal.iconSurrender,
                                            (uiComponent.widthContent - ImagesGlobal.iconSurrender.sizeGp.widthGp)
                                                    / 2,
                                            (uiComponent.heightContent - ImagesGlobal.iconSurrender.sizeGp.heightGp)
                                                    / 2, 0);
                                }
                            }
                        }
                    }
                }
                    break;

                case UI_FRIENDS_ICONS:
                {
                    if (playerAvatar != null)
                    {
                        int px;
                        int drawCount;
                        int addCount;

                        px = 0;

                        // Up to 3 allies are drawn as separate icons. More than 3 draw one icon
                        // followed by the full count, so 5 allies show one icon and x5.
                        if (playerAvatar.environmentMould.friendsCount > 3)
                        {
                            drawCount = 1;
                            addCount = playerAvatar.environmentMould.friendsCount;
                        }
                        else
                        {
                            drawCount = playerAvatar.environmentMould.friendsCount;
                            addCount = 0;
                        }

                        for (int i = 0; i < drawCount; i++)
                        {
                            g.drawImage(ImagesGlobal.iconBattleFriends, px, 0, 0);
                            px += ImagesGlobal.iconBattleFriends.sizeGp.widthGp + GPHelper.ptsToGp(1);
                        }

                        if (addCount > 0)
                        {
                            Com.fontGreen.writeText(g, "x" + addCount, px,
                                    (uiComponent.heightContent - Com.fontGreen.fontHeightGp) / 2);
                        }
                    }
                }
                    break;

                case UI_ENEMYS_ICONS:
                {
                    if (playerAvatar != null)
                    {
                        int px;
                        int drawCount;
                        int addCount;

                        px = 0;

                        if (playerAvatar.environmentMould.enemiesCount > 3)
                        {
                            drawCount = 1;
                            addCount = playerAvatar.environmentMould.enemiesCount;
                        }
                        else
                        {
                            drawCount = playerAvatar.environmentMould.enemiesCount;
                            addCount = 0;
                        }

                        for (int i = 0; i < drawCount; i++)
                        {
                            g.drawImage(ImagesGlobal.iconBattleEnemys, px, 0, 0);
                            px += ImagesGlobal.iconBattleEnemys.sizeGp.widthGp + GPHelper.ptsToGp(1);
                        }

                        if (addCount > 0)
                        {
                            Com.fontRed.writeText(g, "x" + addCount, px,
                                    (uiComponent.heightContent - Com.fontRed.fontHeightGp) / 2);
                        }
                    }
                }
                    break;

                // Lists the avatar's bonuses one per line: auto-attack damage gained from nearby
                // friends and lost to nearby enemies, each scaled by the number of providers, then
                // each stuck ability with its remaining time clamped at 0.
                case UI_BUFFS_TEXT:
                    if (playerAvatar != null)
                    {
                        stringBufferForBuffsText.setLength(0);

                        BattleAbilityType autoAtackAbility = playerAvatar.getAutoAtackAbility();
                        long damageIncForNearFriends = autoAtackAbility
                                .getDamageIncForNearFriends(playerAvatar.environmentMould);
                        if (damageIncForNearFriends != 0
                                && playerAvatar.environmentMould
                                        .getBattleAbilityTypeEnvironmentProviderFriendsCount() != 0)
                        {
                            if (stringBufferForBuffsText.length() > 0)
                            {
                                stringBufferForBuffsText.append("\n");
                            }

                            stringBufferForBuffsText.append(Mystery.stringFormat("ͬͭ $% DMG", '$', new String[]
                            { Mystery.floatToString(
                                    damageIncForNearFriends * playerAvatar.environmentMould
                                            .getBattleAbilityTypeEnvironmentProviderFriendsCount(), 1000, true) }));
                        }

                        long damageDecForNearEnemies = autoAtackAbility
                                .getDamageDecForNearEnemies(playerAvatar.environmentMould);
                        if (damageDecForNearEnemies != 0
                                && playerAvatar.environmentMould
                                        .getBattleAbilityTypeEnvironmentProviderEnemiesCount() != 0)
                        {
                            if (stringBufferForBuffsText.length() > 0)
                            {
                                stringBufferForBuffsText.append("\n");
                            }

                            stringBufferForBuffsText.append(Mystery.stringFormat("ͮͯ $% DMG", '$', new String[]
                            { Mystery.floatToString(-damageDecForNearEnemies * playerAvatar.environmentMould
                                    .getBattleAbilityTypeEnvironmentProviderEnemiesCount(), 1000, true) }));
                        }

                        BattleAbilitySticker abilitySticker;
                        for (int i = 0; i < playerAvatar.stickedAbilities.size(); i++)
                        {
                            abilitySticker = (BattleAbilitySticker) playerAvatar.stickedAbilities.elementAt(i);

                            int timeLeft = Math.max(0, playerAvatar.calcAbilityStickedTime(abilitySticker)
                                    - abilitySticker.stickedTime);

                            if (stringBufferForBuffsText.length() > 0)
                            {
                                stringBufferForBuffsText.append("\n");
                            }

                            stringBufferForBuffsText.append(Mystery.stringFormat("$ $sec", '$', new String[]
                            { abilitySticker.battleAbilityType.iconText, Mystery
                                    .floatToStringFixedSignsCount(MathGame.ceil(timeLeft, 100L), 10) }));
                        }

                        if (stringBufferForBuffsText.length() > 0)
                        {
                            Com.fontBig.writeText(g, stringBufferForBuffsText.toString(), 0, 0);
                        }
                    }
                    break;

                case UI_PLAYBACK_SPEED:
                {
                    // Replay speed uses the same modulo lookup as applyPlaybackSpeedMultiplayer,
                    // so the label always matches the applied speed.
                    String speedText = "x"
                            + PLAYBACK_SPPEDS_MULTIPLAYERS[watchBattlePlaybackSpeedMulitplayerIndex
                                    % PLAYBACK_SPPEDS_MULTIPLAYERS.length];
                    Com.fontBig.writeText(g, speedText, uiComponent.width - Com.fontBig.getTextWidthGp(speedText), 0);
                }
                    break;

                case UI_AREA_TUTORIAL_MENU:
                {
                    // Shades everything except the open rectangle: full-height strips left and
                    // right of it, and strips of its width above and below, all clamped to
                    // non-negative sizes in the component's content coordinates. A frame is then
                    // drawn around the opening.
                    g.setColorARGB(GameStyle.TUTORIAL_FADE_COLOR);
                    g.fillRect(0, 0, Math.max(0, uiAreaTutorialSensRect.getLeft() - uiComponent.xContent),
                            uiComponent.heightContent);
                    g.fillRect(uiAreaTutorialSensRect.getRight() - uiComponent.xContent, 0,
                            Math.max(0, uiComponent.getRightContent() - uiAreaTutorialSensRect.getRight()),
                            uiComponent.heightContent);
                    g.fillRect(uiAreaTutorialSensRect.getLeft() - uiComponent.xContent, 0,
                            uiAreaTutorialSensRect.widthGp,
                            Math.max(0, uiAreaTutorialSensRect.getTop() - uiComponent.yContent));
                    g.fillRect(uiAreaTutorialSensRect.getLeft() - uiComponent.xContent,
                            uiAreaTutorialSensRect.getBottom() - uiComponent.yContent,
                            uiAreaTutorialSensRect.widthGp,
                            Math.max(0, uiComponent.getBottomContent() - uiAreaTutorialSensRect.getBottom()));

                    g.setColorARGB(0xffffffff);
                    GameEffects.instance.drawHightlightFrame(g, uiAreaTutorialSensRect.getLeft() - uiComponent.xContent,
                            uiAreaTutorialSensRect.getTop() - uiComponent.yContent, uiAreaTutorialSensRect.widthGp,
                            uiAreaTutorialSensRect.heightGp, GameEffects.HIGHTLIGHT_FRAME_TYPE_GREEN, true,
                            true);
                    break;
                }
            }
        }
    }

    /**
     * Seconds left as integer division of the remaining ms: a 60 s limit with 42 500 ms elapsed
     * gives 17 500 / 1000 = 17. Without a battle, the full limit is shown.
     */
    public String getTimerText()
    {
        Battle battle = BattleManager.getCurrentBattle();
        long l = battle == null ? 0 : battle.getBattleTime();

        return String.valueOf((GamePlayConstants.c_timerBattle * 1000 - l) / 1000);
    }

    public String getMountLatencyText()
    {
        return String.valueOf(uiLatencyVal);
    }

    public String getMountLatencyAddText()
    {
        return uiLatencyVal >= 8000 ? "\u0282\u0283" : "";
    }

    /**
     * A press on the overlay in touch mode records where and when the finger went down. Every
     * overlay press sets the world target under it, and a press on a slot marks it as pressed.
     */
    public void pressUIComponent(UIComponent uiComponent, int x, int y)
    {
        switch (uiComponent.id)
        {
            case UI_OVERLAY:

                switch (Com.touchControlType)
                {
                    case 4:
                        activePressInTouch = true;
                        activePressInTouchSinceTime = Mystery.currentTimeMillis;
                        activePressInTouchCoordX = x;
                        activePressInTouchCoordY = y;
                        break;

                    default:
                        break;
                }
                cursorWorldPosition = cursorToRealCoord(x, y);
                break;

            case UI_HEALTH_BAR_MY:
                break;
        }

        if (uiComponent.id >= UI_SLOTS_BASE)
        {
            pressedSlot = uiComponent.id - UI_SLOTS_BASE;
        }
    }

    /**
     * Only replays in touch mode react: the camera moves against the drag, so the view follows the
     * finger.
     */
    public void kineticDragUIComponent(UIComponent uiComponent, int dx, int dy)
    {
        switch (uiComponent.id)
        {
            case UI_OVERLAY:
                switch (Com.touchControlType)
                {
                    case 4:
                        if (isAllowCameraDrag())
                        {
                            Com.cameraBattle.centerAt(new GPointI(Com.cameraBattle.getCenter().xGp - dx,
                                    Com.cameraBattle.getCenter().yGp - dy), false);
                        }
                }
                break;
        }
    }

    /**
     * Free camera drag and edge panning exist only in replays; live battles keep the camera on the
     * avatar.
     */
    private boolean isAllowCameraDrag()
    {
        return !realBattle;
    }

    /**
     * Live battles always follow. Replays follow only while the tutorial shade points at an enemy.
     */
    private boolean isAllowCameraFolow()
    {
        return realBattle
                || highlightEnemyRequired && highlightEnemyIndex >= 0 && uiAreaTutorialMenu.present;
    }

    public void dragUIComponent(UIComponent uiComponent, int dx, int dy, int x, int y)
    {
        switch (uiComponent.id)
        {
            // On the overlay in touch mode a replay drags the camera and drops the world target,
            // while a live battle treats the drag as moving the finger's target. Dragging over
            // another component in a live battle cancels the touch press.
            case UI_OVERLAY:

                switch (Com.touchControlType)
                {
                    case 4:
                        if (isAllowCameraDrag())
                        {
                            Com.cameraBattle.centerAt(new GPointI(Com.cameraBattle.getCenter().xGp - dx,
                                    Com.cameraBattle.getCenter().yGp - dy), false);

                            cursorWorldPosition = null;
                        }
                        else
                        {
                            activePressInTouch = true;
                            activePressInTouchCoordX = x;
                            activePressInTouchCoordY = y;
                            cursorWorldPosition = cursorToRealCoord(x, y);
                        }
                        break;

                    default:
                        break;
                }
                break;

            default:

                switch (Com.touchControlType)
                {
                    case 4:
                        if (!isAllowCameraDrag())
                        {
                            activePressInTouch = false;
                            cursorWorldPosition = null;
                        }
                        break;

                    default:
                        break;
                }

                break;
        }
    }

    /**
     * In a replay, touch release always ends the press. A released slot stops being drawn pressed
     * only if it was the pressed one.
     */
    public void releasPressedUIComponent(UIComponent uiComponent)
    {
        switch (Com.touchControlType)
        {
            case 4:
                if (isAllowCameraDrag())
                {
                    activePressInTouch = false;
                    cursorWorldPosition = null;
                }
                break;

            default:
                break;
        }

        if (uiComponent.id >= UI_SLOTS_BASE)
        {
            if (pressedSlot == uiComponent.id - UI_SLOTS_BASE)
            {
                pressedSlot = -1;
            }
        }
    }

    public void flingUIComponent(UIComponent uiComponent, int velX, int velY)
    {
    }

    public void animateHeightUIComponent(UIComponent uiComponent, int delta)
    {
    }

    public void finishAnimationHeightUIComponent(UIComponent uiComponent)
    {
    }

    public void animateWidthUIComponent(UIComponent uiComponent, int delta)
    {
    }

    public void finishAnimationWidthUIComponent(UIComponent uiComponent)
    {
    }

    public void animateXUIComponent(UIComponent uiComponent, int delta)
    {
    }

    public void finishAnimationXUIComponent(UIComponent uiComponent)
    {
    }

    public void animateYUIComponent(UIComponent uiComponent, int delta)
    {
    }

    /**
     * When the top window's Y animation ends, its TO_ state settles into the matching final state.
     */
    public void finishAnimationYUIComponent(UIComponent uiComponent)
    {
        switch (uiComponent.id)
        {
            case UI_TOP_WINDOW:
                switch (topWindowState)
                {
                    case STATE_TO_HIDEN:
                        topWindowState = STATE_HIDEN;
                        break;
                    case STATE_TO_VISIBLE:
                        topWindowState = STATE_VISIBLE;
                        break;
                }
                break;
        }
    }

    /**
     * Ground-target tile marks are switched only when the mode actually changes, on for
     * BOTTLE_GROUND and off otherwise.
     */
    private void setCursor(int setType)
    {
        if (cursorType != setType)
        {
            GameCommons.instance.mapBufferSetMarkUnblockedTiles(setType == CURSOR_TYPE_BOTTLE_GROUND);
        }
        cursorType = setType;
        if (Com.touchControlType != Com.TOUCH_CONTROL_TYPE_TOUCH)
        {
            Com.hideCursor();
        }
    }

    /**
     * Keeps the cursor inside the screen, at most 1 pt short of the right and bottom edges.
     */
    private void fixCursor()
    {
        if (cursorPosition[0] < 0)
        {
            cursorPosition[0] = 0;
        }
        if (cursorPosition[0] > Com.cameraScreen.widthGp - GPHelper.ptsToGp(1))
        {
            cursorPosition[0] = Com.cameraScreen.widthGp - GPHelper.ptsToGp(1);
        }
        if (cursorPosition[1] < 0)
        {
            cursorPosition[1] = 0;
        }
        if (cursorPosition[1] > Com.cameraScreen.heightGp - GPHelper.ptsToGp(1))
        {
            cursorPosition[1] = Com.cameraScreen.heightGp - GPHelper.ptsToGp(1);
        }
    }

    private void setCursorPosition(int x, int y)
    {
        cursorPosition[0] = x;
        cursorPosition[1] = y;
        fixCursor();
    }

    /**
     * Returns null for the camera-edge states, which makes paint() draw an arrow instead.
     */
    private GPSprite getCursorImage()
    {
        switch (cursorSate)
        {
            case CURSOR_STATE_MENU:
                return ImagesGlobal.Cursors[0];

            case CURSOR_STATE_ATACK:
                return ImagesGlobal.Cursors[2];

            case CURSOR_STATE_WALK:
                return ImagesGlobal.Cursors[3];

            case CURSOR_STATE_RAGE:
                return ImagesGlobal.Cursors[7];

            case CURSOR_STATE_BOTTLE:
                return ImagesGlobal.Cursors[8];
        }

        return null;
    }

    /**
     * A fire key press is sent to the UI container at the cursor. wasPress is set only when
     * pressPointer returns false.
     */
    private void pressCursor()
    {
        int x = cursorPosition[0];
        int y = cursorPosition[1];

        if (!GameCommons.instance.uiConteiner.pressPointer(x, y))
        {
            wasPress = true;
        }
    }

    private boolean wasPress = false;

    /**
     * Releasing always goes to the UI container and clears wasPress. For the overlay, the
     * container presumably reaches releaseUIComponent, which queues the field action.
     */
    private void releaseCursor()
    {
        int x = cursorPosition[0];
        int y = cursorPosition[1];

        GameCommons.instance.uiConteiner.releasPointer(x, y);

        wasPress = false;
    }

    private boolean wasPress1 = false;
    private boolean wasPress3 = false;
    private boolean wasPress7 = false;
    private boolean wasPress9 = false;

    /**
     * Feeds the cursor position to the UI container as a pointer drag, so hover and drag callbacks
     * follow the key-driven cursor.
     */
    private void dragCursor()
    {
        int x = cursorPosition[0];
        int y = cursorPosition[1];

        GameCommons.instance.uiConteiner.dragPointer(x, y);
    }

    /**
     * Moves the cursor for held direction keys at one gp per CURSOR_SPEED ms, with the remainder
     * kept for the next frame. With a divisor of 10, 25 ms moves 2 gp and keeps 5 ms. The UI
     * container is told only when the clamped position actually changed.
     */
    private void cursorAnimateMove(long time)
    {
        cursorMoveAccumTime += time;
        int delta = (int) (cursorMoveAccumTime / CURSOR_SPEED);
        cursorMoveAccumTime %= CURSOR_SPEED;

        if (delta > 0)
        {
            int wx = cursorPosition[0];
            int wy = cursorPosition[1];
            for (int i = 0; i < cursorMoveDirections.length; i++)
            {
                if (cursorMoveDirections[i])
                {
                    switch (i)
                    {
                        case CURSOR_LEFT:
                            cursorPosition[0] -= delta;
                            break;

                        case CURSOR_RIGHT:
                            cursorPosition[0] += delta;
                            break;

                        case CURSOR_UP:
                            cursorPosition[1] -= delta;
                            break;

                        case CURSOR_DOWN:
                            cursorPosition[1] += delta;
                            break;
                    }
                }
            }

            fixCursor();

            if (wx != cursorPosition[0] || wy != cursorPosition[1])
            {
                dragCursor();
            }
        }
    }

    /**
     * Performs the field action for the state captured at entry: an attack order on the chosen
     * unit, a move order to the pointer, or the waiting ability. An ability needs an allowed
     * target and enough charge. Self means the avatar, while friends means other members on its
     * side or the player's own non-avatar units. Ground abilities aim at the chosen unit's
     * position, or at the pointer when no unit is chosen. Every activation returns the cursor to
     * the default mode, even when nothing was ordered.
     */
    private void cursorWorldActivate()
    {
        pressFireStep = 100;

        final int saveCursorSate = cursorSate;

        if (cursorWorldPosition != null)
        {
            SoundManager.instance.play(SoundManager.instance.soundPoolInterface,
                    SoundManager.instance.soundBattleTap, null, true, false);

            pressFireStep = 300;

            switch (saveCursorSate)
            {
                case CURSOR_STATE_ATACK:
                    if (currentChoosedUnit >= 0)
                    {
                        pressFireStep = 580;
                        BattleUnit avatar = getPlayerAvatarUnit();
                        // The order names the avatar's hisInd as actor and the chosen unit as
                        // target; the remaining arguments are fixed constants.
                        if (avatar != null && !avatar.Dead)
                        {
                            pressFireStep = 590;
                            BattleManager
                                    .addOrder(new BattleOrder(avatar.hisInd, currentChoosedUnit, 1, 1,
                                            (byte) 0, 0, 0));
                            pressFireStep = 5100;
                        }
                    }
                    break;

                case CURSOR_STATE_WALK:
                    startMoveOrder(cursorWorldPosition[0], cursorWorldPosition[1]);
                    break;

                case CURSOR_STATE_BOTTLE:
                {
                    boolean apply = false;
                    int groundX = -1;
                    int groundY = -1;

                    if (currentChoosedUnit >= 0)
                    {
                        BattleUnit curUnit = BattleManager.getCurrentBattleUnit(currentChoosedUnit);
                        BattleMember playerMember = BattleManager.getCurrentBattle() == null ? null
                                : BattleManager.getCurrentBattle().getPlayerMember();
                        BattleUnit playerAvatar = BattleManager.getCurrentBattlePlayerAvatar();

                        if (curUnit != null && playerMember != null && playerAvatar != null)
                        {
                            if (chooseModeEnemys && curUnit.side != playerMember.side)
                            {
                                apply = true;
                            }
                            else
                                if (chooseModeSelf && curUnit.hisBattleMemberId == playerMember.id
                                        && curUnit.playersAvatar)
                                {
                                    apply = true;
                                }
                                else
                                    if (chooseModeFriends
                                            && ((curUnit.side == playerMember.side
                                                    && curUnit.hisBattleMemberId != playerMember.id)
                                                    || (curUnit.hisBattleMemberId == playerMember.id
                                                            && !curUnit.playersAvatar)))
                                    {
                                        apply = true;
                                    }

                            if (apply && !playerAvatar.calcAbilityIsEnoughCharge(
                                    playerAvatar.abilitiesOwner.getBottleBySlot((byte) choosedBottle)))
                            {
                                apply = false;
                            }

                            if (apply && chooseModeGround)
                            {
                                groundX = curUnit.cx;
                                groundY = curUnit.cy;
                            }
                        }
                    }
                    else
                        if (chooseModeGround)
                        {
                            apply = true;
                            groundX = cursorWorldPosition[0];
                            groundY = cursorWorldPosition[1];
                        }

                    if (apply)
                    {
                        startBattleOrder(currentChoosedUnit, choosedBottle, groundX, groundY);
                    }
                }
                    break;
            }

            setCursor(CURSOR_TYPE_ATACK_WALK);
            pressFireStep = 1100;
        }
    }

    private int shooBottlePhase = 0;
    private String shooBottlePhaseInfo = "";

    /**
     * The fire key acts as a pointer press at the on-screen cursor.
     */
    public void pressFire()
    {
        pressCursor();
    }

    /**
     * Direction keys only set held flags; cursorAnimateMove applies them each frame.
     */
    public void pressDown()
    {
        cursorMoveDirections[CURSOR_DOWN] = true;
    }

    public void pressLeft()
    {
        cursorMoveDirections[CURSOR_LEFT] = true;
    }

    public void pressRight()
    {
        cursorMoveDirections[CURSOR_RIGHT] = true;
    }

    public void pressUp()
    {
        cursorMoveDirections[CURSOR_UP] = true;
    }

    /**
     * Returns a unit's hisInd when exactly one living unit on the player's side matches, -2 when
     * none does and -1 when several do. Since && binds tighter than ||, a unit matches as self
     * when it is the player's avatar, or as a friend when it is not, so friends includes the
     * player's own non-avatar units.
     */
    public int getIndOneLiveFriend(boolean friends, boolean self)
    {
        int ind = 0;
        int num = 0;
        BattleUnit[] units = BattleManager.getCurrentBattleUnits();
        int frSide = BattleManager.getCurrentBattle().getPlayerMember().side;
        int playerId = BattleManager.getCurrentBattle().getPlayerMember().id;
        BattleUnit u;
        for (int i = 0; i < units.length; i++)
        {
            u = units[i];

            if (u.side == frSide && !u.Dead)
            {
                if (self && u.hisBattleMemberId == playerId && u.playersAvatar || friends
                        && (u.hisBattleMemberId != playerId || !u.playersAvatar))
                {
                    ind = u.hisInd;
                    num++;
                }
            }
        }

        if (num != 1)
        {
            if (num == 0)
            {
                ind = -2;
            }
            else
            {
                ind = -1;
            }
        }

        return ind;
    }

    /**
     * Counts living units on the side ENEMY_SIDE_FAST maps the player's side to, and returns the
     * same -2 / -1 / index codes as getIndOneLiveFriend.
     */
    public int getIndOneLiveEnemy()
    {
        int ind = 0;
        int num = 0;
        BattleUnit[] units = BattleManager.getCurrentBattleUnits();
        int enSide = Battle.ENEMY_SIDE_FAST[BattleManager.getCurrentBattle().getPlayerMember().side];
        BattleUnit u;
        for (int i = 0; i < units.length; i++)
        {
            u = units[i];

            if (u.side == enSide && !u.Dead)
            {
                ind = u.hisInd;
                num++;
            }
        }

        if (num != 1)
        {
            if (num == 0)
            {
                ind = -2;
            }
            else
            {
                ind = -1;
            }
        }

        return ind;
    }

    /**
     * Issues an ability order for each living avatar among the player's units, unless an earlier
     * ability order is still awaiting confirmation, in which case it is dropped. It also sets the
     * pending-action fields that functionate later clears when the target dies or after 3 sends.
     */
    private void startBattleOrder(int targInd, int bushInd, int groundX, int groundY)
    {
        if (!BattleManager.hasUnDoneAct)
        {
            BattleUnit[] units = BattleManager.getPlayerUnits();
            BattleUnit u;

            for (int i = 0; i < units.length; i++)
            {
                u = units[i];

                if (u.playersAvatar && !u.Dead)
                {
                    BattleManager.hasUnDoneAct = true;
                    BattleManager.hasUnDoneActSendNum = 0;
                    BattleManager.unDoneActTarget = targInd;

                    BattleAbilityHolderForSlot slot = u.abilitiesOwner.getBottleBySlot((byte) bushInd);
                    BattleAbilityType battleAbilityType = u.getBattleAbilityTypeActual(slot);

                    BattleManager.drawUndoneActionServerImageIndex = battleAbilityType.undoneAboveHeadImageInd;
                    BattleManager.addOrder(new BattleOrder(u.hisInd, targInd, groundX, groundY,
                            (byte) 2, bushInd, 0));
                }
            }
        }
    }

    /**
     * Orders every living avatar among the player's units to walk to the world point, with -1 as
     * the target.
     */
    private void startMoveOrder(int toX, int toY)
    {
        BattleUnit[] units = BattleManager.getPlayerUnits();
        BattleUnit u;
        for (int i = 0; i < units.length; i++)
        {
            u = units[i];

            if (u.playersAvatar && !u.Dead)
            {
                BattleManager.addOrder(new BattleOrder(u.hisInd, -1, toX, toY, (byte) 0, 0, 0));
            }
        }
    }

    public void releasDown()
    {
        cursorMoveDirections[CURSOR_DOWN] = false;
    }

    public void releasFire()
    {
        releaseCursor();
    }

    public void releasLeft()
    {
        cursorMoveDirections[CURSOR_LEFT] = false;
    }

    public void releasRight()
    {
        cursorMoveDirections[CURSOR_RIGHT] = false;
    }

    public void releasUp()
    {
        cursorMoveDirections[CURSOR_UP] = false;
    }

    private boolean wasPressRSoft = false;

    /**
     * Selecting the slot that is already waiting for a target cancels target mode. Otherwise
     * chooseBottle runs for a non-empty slot. Any exception is reported with both progress markers
     * and the last bottle info.
     */
    private void tryChooseBottle(int ind)
    {
        try
        {
            bChooPhase = 10;
            if (BattleManager.getCurrentBattle() != null)
            {
                bChooPhase = 20;
                if (BattleManager.getCurrentBattle().getPlayerMember() != null)
                {
                    bChooPhase = 30;

                    bChooPhase = 40;

                    if ((cursorType == CURSOR_TYPE_BOTTLE || cursorType == CURSOR_TYPE_BOTTLE_GROUND)
                            && choosedBottle == ind)
                    {
                        bChooPhase = 50;
                        setCursor(CURSOR_TYPE_ATACK_WALK);
                    }
                    else
                    {
                        BattleUnit playerAvatar = BattleManager.getCurrentBattle().getPlayerAvatar();
                        if (playerAvatar != null)
                        {
                            bChooPhase = 60;
                            BattleAbilityHolderForSlot bottle = playerAvatar.abilitiesOwner
                                    .getBottleBySlot((byte) ind);

                            bChooPhase = 70;
                            if (bottle != null)
                            {
                                bChooPhase = 90;
                                chooseBottle(ind);
                                bChooPhase = 100;
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            Com.SendMistace("Error in choose bottle " + shooBottlePhase + " -- " + bChooPhase + " -- "
                    + shooBottlePhaseInfo, true, true, e);
        }
    }

    /**
     * The left soft key stands for the attack slot: pressing marks slot 0 and starts its range
     * preview, and releasing toggles attack mode.
     */
    public void pressLeftSoft()
    {
        pressedSlot = 0;
        wasPressLeftSoft = true;
        trySetOverSlotValue(0);
    }

    public void releasLeftSoft()
    {
        if (pressedSlot == 0)
        {
            pressedSlot = -1;
        }
        trySetOverSlotValue(-1);

        if (wasPressLeftSoft)
        {
            wasPressLeftSoft = false;
            tryActivateAtack();

            SoundManager.instance.play(SoundManager.instance.soundPoolInterface,
                    SoundManager.instance.soundInterfaceActivate, null, true, false);
        }
    }

    /**
     * The right soft key acts on the rage ability slot. Its uiSlots index is one higher because
     * slot 0 is the attack button.
     */
    public void pressRightSoft()
    {
        wasPressRSoft = true;

        pressedSlot = BattleSettings.abilityRageSlotInd + 1;
        trySetOverSlotValue(BattleSettings.abilityRageSlotInd + 1);
    }

    public void releasRightSoft()
    {
        if (pressedSlot == BattleSettings.abilityRageSlotInd + 1)
        {
            pressedSlot = -1;
        }
        trySetOverSlotValue(-1);

        if (wasPressRSoft)
        {
            wasPressRSoft = false;
            tryChooseBottle(BattleSettings.abilityRageSlotInd);

            SoundManager.instance.play(SoundManager.instance.soundPoolInterface,
                    SoundManager.instance.soundInterfaceActivate, null, true, false);
        }
    }

    public void pressSharp()
    {
        tryChooseBottle(BattleSettings.abilityRageSlotInd);
    }

    /**
     * Number keys 1, 3, 7 and 9 stand for uiSlots 1 to 4, which are ability slots 0 to 3. The
     * press shows the slot and its preview, and the release selects it.
     */
    public void press1()
    {
        wasPress1 = true;
        pressedSlot = 1;

        trySetOverSlotValue(1);
    }

    public void press3()
    {
        wasPress3 = true;
        pressedSlot = 2;

        trySetOverSlotValue(2);
    }

    public void press7()
    {
        wasPress7 = true;
        pressedSlot = 3;

        trySetOverSlotValue(3);
    }

    public void press9()
    {
        wasPress9 = true;
        pressedSlot = 4;

        trySetOverSlotValue(4);
    }

    /**
     * Opens battle chat unless the battle has ended or partyState is 2, the same state in which
     * initUI hides the chat icon.
     */
    public void press0()
    {
        Battle currentBattle = BattleManager.getCurrentBattle();
        if ((currentBattle == null || !currentBattle.isWasEnd()) && Strategist.instance.partyState != 2)
        {
            Chat.instance.startBattleChat();
        }
    }

    public void releasStar()
    {
    }

    public void releasSharp()
    {
    }

    /**
     * Acts only if this key's press was seen, so a release after releaseAllEvent does nothing.
     */
    public void releas1()
    {
        if (pressedSlot == 1)
        {
            pressedSlot = -1;
        }
        trySetOverSlotValue(-1);

        if (wasPress1)
        {
            wasPress1 = false;

            tryChooseBottle(0);
        }
    }

    public void releas3()
    {
        if (pressedSlot == 2)
        {
            pressedSlot = -1;
        }
        trySetOverSlotValue(-1);

        if (wasPress3)
        {
            wasPress3 = false;

            tryChooseBottle(1);
        }
    }

    public void releas7()
    {
        if (pressedSlot == 3)
        {
            pressedSlot = -1;
        }
        trySetOverSlotValue(-1);

        if (wasPress7)
        {
            wasPress7 = false;

            tryChooseBottle(2);
        }
    }

    public void releas9()
    {
        if (pressedSlot == 4)
        {
            pressedSlot = -1;
        }
        trySetOverSlotValue(-1);

        if (wasPress9)
        {
            wasPress9 = false;

            tryChooseBottle(3);
        }
    }

    public void releas0()
    {
    }

    /**
     * Clears every held key and direction, so no pending release can fire an action after focus
     * returns.
     */
    public void releaseAllEvent()
    {
        wasPress = false;
        wasPress1 = false;
        wasPress3 = false;
        wasPress7 = false;
        wasPress9 = false;
        wasPressLeftSoft = false;
        for (int i = 0; i < cursorMoveDirections.length; i++)
        {
            cursorMoveDirections[i] = false;
        }
        wasPressRSoft = false;
    }

    /**
     * Screen gp to world gp is a plain shift by the camera corner; no scaling is applied.
     */
    private int[] cursorToRealCoord(int cursorX, int cursorY)
    {
        return new int[]
        { Com.cameraBattle.xGp + cursorX, Com.cameraBattle.yGp + cursorY };
    }

    /**
     * The start time restarts only when the hovered slot changes, so holding over one slot keeps
     * its 200 ms delay running.
     */
    private void trySetOverSlotValue(int setSlotIndex)
    {
        if (overSlot != setSlotIndex)
        {
            overSlot = setSlotIndex;
            overSlotStartTime = Mystery.currentTimeMillis;
        }
    }

    /**
     * Builds range and blast previews. A slot hovered for 200 ms shows the auto-attack range for
     * slot 0, or for an ability its blast at the forced target and its range around the avatar. An
     * ability being executed shows its blast at its target or ground point. The cursor mode then
     * adds the modern-style auto-attack ring, or, in bottle mode, the blast at the chosen unit or
     * pointer and the ability's range.
     */
    private void createSkillsCircles()
    {
        BattleUnit playerAvatar;

        if (overSlot >= 0)
        {
            if (Mystery.currentTimeMillis - overSlotStartTime >= 200L)
            {
                playerAvatar = BattleManager.getCurrentBattlePlayerAvatar();
                if (playerAvatar != null)
                {
                    if (overSlot == 0)
                    {
                        BattleSkillCircle skillCircle = BattleSkillCircle.getInstance(0, playerAvatar.cx,
                                playerAvatar.cy,
                                (int) playerAvatar.getAutoAtackAbilityDistance(),
                                playerAvatar.hisInd, playerAvatar.side, true, false, false);
                        skillCircle.reorderToBackground();
                        skillCircles.addElement(skillCircle);
                    }
                    else
                    {
                        BattleAbilityHolderForSlot bottle = playerAvatar.abilitiesOwner
                                .getBottleBySlot((byte) (overSlot - 1));
                        BattleAbilityType battleAbilityType = bottle == null ? null
                                : playerAvatar.getBattleAbilityTypeActual(bottle);

                        int abilityRadius = bottle == null ? 0 : Battle.calcBattleAbilityBlastRadius(battleAbilityType,
                                playerAvatar.environmentMould);
                        int abilityDistance = bottle == null ? 0 : playerAvatar.calcAbilityDistance(battleAbilityType);

                        if (bottle != null)
                        {
                            if (abilityRadius > 0)
                            {
                                // A hover preview can show the blast only when the target is
                                // forced. When several targets are possible, only the range ring
                                // appears.
                                int targetIndexForBottle = getFastTargetIndexForAbility(battleAbilityType);
                                if (targetIndexForBottle >= 0)
                                {
                                    BattleUnit unit = BattleManager.getCurrentBattleUnit(targetIndexForBottle);
                                    if (unit != null)
                                    {
                                        BattleSkillCircle skillCircle = BattleSkillCircle.getInstance(
                                                battleAbilityType.targetOnSelf || battleAbilityType.targetOnFriends
                                                        ? 1 : 0,
                                                unit.cx, unit.cy, abilityRadius,
                                                playerAvatar.hisInd, playerAvatar.side,
                                                battleAbilityType.applyEffectToEnemys,
                                                battleAbilityType.applyEffectToFriends,
                                                battleAbilityType.applyEffectToSelf);
                                        if (battleAbilityType.drawEffectZoneColorFriendly != 0
                                                || battleAbilityType.drawEffectZoneFillColorFriendly != 0)
                                        {
                                            skillCircle.setSpecialColorSmart(
                                                    battleAbilityType.drawEffectZoneColorFriendly,
                                                    battleAbilityType.drawEffectZoneFillColorFriendly);
                                        }
                                        skillCircle.reorderToBackground();
                                        skillCircles.addElement(skillCircle);
                                    }
                                }
                            }

                            if (abilityDistance > 0)
                            {
                                BattleSkillCircle skillCircle = BattleSkillCircle.getInstance(2,
                                        playerAvatar.cx, playerAvatar.cy, abilityDistance,
                                        playerAvatar.hisInd, playerAvatar.side, false, false,
                                        false);
                                if (battleAbilityType.drawDistanceZoneColor != 0
                                        || battleAbilityType.drawDistanceZoneFillColor != 0)
                                {
                                    skillCircle.setSpecialColorSmart(battleAbilityType.drawDistanceZoneColor,
                                            battleAbilityType.drawDistanceZoneFillColor);
                                }
                                skillCircle.reorderToBackground();
                                skillCircles.addElement(skillCircle);
                            }
                        }
                    }
                }
            }
        }

        playerAvatar = BattleManager.getCurrentBattlePlayerAvatar();
        if (playerAvatar != null)
        {
            if (playerAvatar.executableAbility != null)
            {

                BattleAbilityHolderForSlot abilityHolderForSlot = playerAvatar.abilitiesOwner
                        .getBottleBySlot((byte) playerAvatar.executableAbility.abilitySlotInd);
                BattleAbilityType battleAbilityType = playerAvatar
                        .getBattleAbilityTypeActual(abilityHolderForSlot);

                int abilityRadius = Battle.calcBattleAbilityBlastRadius(battleAbilityType,
                        playerAvatar.environmentMould);
                if (abilityRadius > 0 && (battleAbilityType.drawEffectZoneColorFriendly != 0
                        || battleAbilityType.drawEffectZoneFillColorFriendly != 0))
                {
                    int groundX = playerAvatar.executableAbility.groundX;
                    int groundY = playerAvatar.executableAbility.groundY;

                    // A living target overrides the stored ground point, so the blast preview
                    // moves with the unit.
                    if (playerAvatar.executableAbility.targetInd >= 0)
                    {
                        BattleUnit targetUnit = BattleManager
                                .getCurrentBattleUnit(playerAvatar.executableAbility.targetInd);
                        if (targetUnit != null)
                        {
                            groundX = targetUnit.cx;
                            groundY = targetUnit.cy;
                        }
                    }

                    BattleSkillCircle skillCircle = BattleSkillCircle.getInstance(
                            battleAbilityType.targetOnSelf || battleAbilityType.targetOnFriends ? 1 : 0, groundX,
                            groundY, abilityRadius, playerAvatar.hisInd, playerAvatar.side,
                            battleAbilityType.applyEffectToEnemys,
                            battleAbilityType.applyEffectToFriends, battleAbilityType.applyEffectToSelf);
                    skillCircle.setSpecialColorSmart(battleAbilityType.drawEffectZoneColorFriendly,
                            battleAbilityType.drawEffectZoneFillColorFriendly);
                    skillCircle.reorderToBackground();
                    skillCircles.addElement(skillCircle);
                }
            }

            switch (cursorType)
            {
                case CURSOR_TYPE_ATACK_WALK:

                    if (BattleSettings.battleStyle == Battle.BATTLE_STYLE_MODERN)
                    {

                        BattleAbilityType autoAtackAbility = playerAvatar.getAutoAtackAbility();
                        if (autoAtackAbility.drawDistanceZoneColor != 0
                                || autoAtackAbility.drawDistanceZoneFillColor != 0)
                        {
                            BattleSkillCircle skillCircle = BattleSkillCircle.getInstance(2, playerAvatar.cx,
                                    playerAvatar.cy, (int) playerAvatar.getAutoAtackAbilityDistance(),
                                    playerAvatar.hisInd, playerAvatar.side, false, false, false);
                            skillCircle.setSpecialColorSmart(autoAtackAbility.drawDistanceZoneColor,
                                    autoAtackAbility.drawDistanceZoneFillColor);
                            skillCircle.reorderToBackground();
                            skillCircles.addElement(skillCircle);
                        }
                    }
                    break;

                case CURSOR_TYPE_BOTTLE:
                case CURSOR_TYPE_BOTTLE_GROUND:
                    BattleAbilityHolderForSlot bottle = playerAvatar.abilitiesOwner
                            .getBottleBySlot((byte) choosedBottle);
                    if (bottle != null)
                    {
                        BattleAbilityType battleAbilityType = playerAvatar.getBattleAbilityTypeActual(bottle);
                        int abilityRadius = Battle.calcBattleAbilityBlastRadius(battleAbilityType,
                                playerAvatar.environmentMould);
                        int abilityDistance = playerAvatar.calcAbilityDistance(battleAbilityType);

                        if (abilityRadius > 0)
                        {
                            // With touch control the blast preview waits until the finger has been
                            // down for 200 ms; other control types show it at once.
                            if (Com.touchControlType != Com.TOUCH_CONTROL_TYPE_TOUCH || activePressInTouch
                                    && Mystery.currentTimeMillis - activePressInTouchSinceTime >= 200L)
                            {
                                if (currentChoosedUnit >= 0)
                                {
                                    BattleUnit unit = BattleManager.getCurrentBattleUnit(currentChoosedUnit);
                                    if (unit != null)
                                    {
                                        if (battleAbilityType.drawEffectZoneColorFriendly != 0
                                                || battleAbilityType.drawEffectZoneFillColorFriendly != 0)
                                        {
                                            BattleSkillCircle skillCircle = BattleSkillCircle.getInstance(
                                                    battleAbilityType.targetOnSelf
                                                            || battleAbilityType.targetOnFriends ? 1 : 0,
                                                    unit.cx, unit.cy, abilityRadius, playerAvatar.hisInd,
                                                    playerAvatar.side,
                                                    battleAbilityType.applyEffectToEnemys,
                                                    battleAbilityType.applyEffectToFriends,
                                                    battleAbilityType.applyEffectToSelf);
                                            skillCircle.setSpecialColorSmart(
                                                    battleAbilityType.drawEffectZoneColorFriendly,
                                                    battleAbilityType.drawEffectZoneFillColorFriendly);
                                            skillCircle.reorderToBackground();
                                            skillCircles.addElement(skillCircle);
                                        }
                                    }
                                }
                                else
                                    if (cursorType == CURSOR_TYPE_BOTTLE_GROUND && cursorWorldPosition != null)
                                    {
                                        if (battleAbilityType.drawEffectZoneColorFriendly != 0
                                                || battleAbilityType.drawEffectZoneFillColorFriendly != 0)
                                        {
                                            BattleSkillCircle skillCircle = BattleSkillCircle.getInstance(
                                                    battleAbilityType.targetOnSelf
                                                            || battleAbilityType.targetOnFriends ? 1 : 0,
                                                    cursorWorldPosition[0], cursorWorldPosition[1], abilityRadius,
                                                    playerAvatar.hisInd, playerAvatar.side,
                                                    battleAbilityType.applyEffectToEnemys,
                                                    battleAbilityType.applyEffectToFriends,
                                                    battleAbilityType.applyEffectToSelf);
                                            skillCircle.setSpecialColorSmart(
                                                    battleAbilityType.drawEffectZoneColorFriendly,
                                                    battleAbilityType.drawEffectZoneFillColorFriendly);
                                            skillCircle.reorderToBackground();
                                            skillCircles.addElement(skillCircle);
                                        }
                                    }
                            }
                        }

                        if (abilityDistance > 0)
                        {
                            playerAvatar = BattleManager.getCurrentBattlePlayerAvatar();
                            if (playerAvatar != null)
                            {
                                if (battleAbilityType.drawDistanceZoneColor != 0
                                        || battleAbilityType.drawDistanceZoneFillColor != 0)
                                {
                                    BattleSkillCircle skillCircle = BattleSkillCircle.getInstance(2,
                                            playerAvatar.cx, playerAvatar.cy, abilityDistance, playerAvatar.hisInd,
                                            playerAvatar.side, false, false, false);
                                    skillCircle.setSpecialColorSmart(battleAbilityType.drawDistanceZoneColor,
                                            battleAbilityType.drawDistanceZoneFillColor);
                                    skillCircle.reorderToBackground();
                                    skillCircles.addElement(skillCircle);
                                }
                            }
                        }
                    }
                    break;

                default:
            }
        }
    }

    /**
     * Circles go in from the start of the draw list so that they sort behind units at the same
     * depth.
     */
    private void addSkillCirclesToDraw()
    {
        for (int i = 0; i < skillCircles.size(); i++)
        {
            BattleSkillCircle circle = (BattleSkillCircle) skillCircles.elementAt(i);
            drawOrderList.addAndSortFromBegining(circle);
        }
    }

    /**
     * Lays the top text out for the screen width minus 20 pt and asks the top window to redraw.
     */
    private void initTopText()
    {
        if (topTextDraw)
        {
            MystString s = new MystString();
            s.Create(topTextCurrent, Com.fontBig);

            topTextMyst.create(s, uiScreenWidth - GPHelper.ptsToGp(20), GPHelper.ptsToGp(1), Com.fontBig);

            uiTopWindow.needRedraw = true;
        }
    }

    private void hideTopText()
    {
        topTextDraw = false;
    }

    /**
     * Unchanged text only refreshes the visibility flag; a new text is stored and laid out again.
     * An empty string hides the window.
     */
    private void showTopText(String text)
    {
        if (topTextCurrent.length() == text.length() && topTextCurrent.equals(text))
        {
            topTextDraw = topTextCurrent.length() > 0;
        }
        else
        {
            topTextCurrent = text;
            topTextDraw = topTextCurrent.length() > 0;

            initTopText();
        }
    }

    /**
     * Lays the chat line out for the screen width minus 60 pt.
     */
    private void initChatText()
    {
        if (chatTextDraw)
        {
            MystString s = new MystString();
            s.Create(chatTextCurrent, Com.fontBig);

            chatTextMyst.create(s, uiScreenWidth - GPHelper.ptsToGp(60), 2, '\u0259', GPHelper.ptsToGp(1),
                    Com.fontBig);
        }
    }

    private void hideChatText()
    {
        chatTextDraw = false;
    }

    /**
     * Every message restarts the 3000 ms countdown, even when its text is unchanged.
     */
    private void showChatText(String text)
    {
        chatTextCountdown = 3000;
        if (chatTextCurrent.length() == text.length() && chatTextCurrent.equals(text))
        {
            chatTextDraw = chatTextCurrent.length() > 0;
        }
        else
        {
            chatTextCurrent = text;
            chatTextDraw = chatTextCurrent.length() > 0;

            initChatText();
        }
    }

    /**
     * activateCursorAfterAnalize carries a field click from releaseUIComponent into the next
     * functionate. firstFunc triggers one cursor drag on the first frame after resetState.
     */
    private boolean activateCursorAfterAnalize = false;
    private boolean firstFunc = false;

    /**
     * Touch mode passes drags straight to the UI container. Otherwise the pointer moves the drawn
     * cursor, which then drags.
     */
    public void dragPointer(GPointI coordGp)
    {
        switch (Com.touchControlType)
        {
            case 4:
                GameCommons.instance.uiConteiner.dragPointer(coordGp.xGp, coordGp.yGp);
                break;

            default:
                setCursorPosition(coordGp.xGp, coordGp.yGp);
                dragCursor();
                break;
        }
    }

    /**
     * wasPress is set in every mode so that releasPointer accepts the matching release.
     */
    public void pressPointer(GPointI coordGp)
    {
        wasPress = true;
        switch (Com.touchControlType)
        {
            case 4:
                if (GameCommons.instance.uiConteiner.pressPointer(coordGp.xGp, coordGp.yGp))
                {
                }
                break;

            default:
                setCursorPosition(coordGp.xGp, coordGp.yGp);
                pressCursor();
                break;
        }
    }

    /**
     * Only a release that follows a seen press is handled. In touch mode the hover slot is set to
     * -2, which no slot index matches, so slot previews stop.
     */
    public void releasPointer(GPointI coordGp)
    {
        if (wasPress)
        {
            wasPress = false;

            switch (Com.touchControlType)
            {
                case 4:
                    GameCommons.instance.uiConteiner.releasPointer(coordGp.xGp, coordGp.yGp);
                    trySetOverSlotValue(-2);
                    break;

                default:
                    setCursorPosition(coordGp.xGp, coordGp.yGp);
                    releaseCursor();
                    break;
            }

        }
    }

    public void movePointer(GPointI coordGp)
    {
        switch (Com.touchControlType)
        {
            case 4:
                break;
            default:
                setCursorPosition(coordGp.xGp, coordGp.yGp);
                dragCursor();
        }
    }

    public void wheelRot(int num)
    {
    }

    /**
     * Centres the camera on the first avatar among the player's units and puts the cursor on it,
     * converted to screen coordinates.
     */
    public void pressStar()
    {
        if (BattleManager.getCurrentBattle() == null)
        {
            return;
        }

        BattleUnit[] units = BattleManager.getPlayerUnits();
        BattleUnit u;
        for (int i = 0; i < units.length; i++)
        {
            u = units[i];
            if (u.playersAvatar)
            {
                centerCameraOnPoint(u.cx, u.cy);
                setCursorPosition(u.cx - Com.cameraBattle.xGp, u.cy - Com.cameraBattle.yGp);
                dragCursor();
                break;
            }
        }
    }

    /**
     * Refreshes HUD values and lays out every component for this frame. It sets the player's
     * health, finds tutorial highlights, computes latency, steps the top window's state, sets
     * which components are present, and positions the right column, left column, slot row, health
     * bar and side icons. Finally it sets slot colours and enabled state from the avatar's
     * abilities.
     */
    public void initUI()
    {
        uiHealthMyMax = -1;

        BattleUnit avatarUnit = getPlayerAvatarUnit();
        if (avatarUnit != null)
        {
            uiHealthMyVal = avatarUnit.CurCount;
            uiHealthMyMax = avatarUnit.getMaxHealthReal();
        }

        BattleMember playerMember = BattleManager.getCurrentBattlePlayerMember();

        highlitedSlot = null;

        // In the default mode, the tutorial highlight goes to a ready slot listed by an enemy
        // member. The break leaves only that member's list, so a later enemy member with a ready
        // slot replaces an earlier one.
        if (playerMember != null && avatarUnit != null && cursorType == CURSOR_TYPE_ATACK_WALK)
        {
            int enemySide = Battle.ENEMY_SIDE_FAST[playerMember.side];

            Enumeration members = BattleManager.getCurrentBattle().iterateMembers();
            BattleMember member;
            while (members.hasMoreElements())
            {
                member = (BattleMember) members.nextElement();
                if (member.side == enemySide)
                {
                    for (int i = 0; i < member.tutorialAbilitiesSlotsInds.length; i++)
                    {
                        int slotsInd = member.tutorialAbilitiesSlotsInds[i];
                        BattleAbilityHolderForSlot bottle = avatarUnit.abilitiesOwner
                                .getBottleBySlot((byte) slotsInd);
                        if (bottle != null)
                        {
                            if (avatarUnit.calcAbilityIsEnoughCharge(bottle))
                            {
                                highlitedSlot = GameCommons.instance.uiConteiner
                                        .getComponent(UI_SLOTS_BASE + 1 + slotsInd);
                                break;
                            }
                        }
                    }
                }
            }
        }

        highlightEnemyRequired = false;

        // While a ground ability waits, the enemy is highlighted if the chosen slot is one of an
        // enemy member's tutorial slots.
        if (cursorType == CURSOR_TYPE_BOTTLE_GROUND && playerMember != null)
        {
            int enemySide = Battle.ENEMY_SIDE_FAST[playerMember.side];

            Enumeration members = BattleManager.getCurrentBattle().iterateMembers();
            BattleMember member;
            while (members.hasMoreElements())
            {
                member = (BattleMember) members.nextElement();
                if (member.side == enemySide)
                {
                    for (int i = 0; i < member.tutorialAbilitiesSlotsInds.length; i++)
                    {
                        if (member.tutorialAbilitiesSlotsInds[i] == choosedBottle)
                        {
                            highlightEnemyRequired = true;
                            break;
                        }
                    }

                    if (highlightEnemyRequired)
                    {
                        break;
                    }
                }
            }
        }

        // The highlighted enemy is kept while it lives and replaced by the avatar's closest enemy,
        // or -1, once it dies.
        if (highlightEnemyRequired && avatarUnit != null)
        {
            BattleUnit battleUnit = BattleManager.getCurrentBattleUnit(highlightEnemyIndex);

            if (battleUnit == null || battleUnit.Dead)
            {
                BattleUnit closestEnemy = BattleManager.getCurrentBattle().getClosestEnemy(avatarUnit, -1L);
                highlightEnemyIndex = closestEnemy == null ? -1 : closestEnemy.hisInd;
            }
        }
        else
        {
            highlightEnemyIndex = -1;
        }

        // Latency is the time since the last lag stamp. Below 8000 ms the stored lag value is
        // shown instead, so only a stall of 8 s or more shows the elapsed time.
        uiLatencyVal = Mystery.currentTimeMillis - Com.lagTimeLast;

        if (uiLatencyVal < 8000L)
        {
            uiLatencyVal = Com.lagShowTime;
        }

        // With GUI animation the window moves into a TO_ state and finishAnimationYUIComponent
        // completes it; without animation it jumps to the final state. The previous state is kept
        // to restart the Y animation below.
        final int topWindowPrevState = topWindowState;
        if (topTextDraw)
        {
            if (GameCommons.instance.guiAnimate)
            {
                switch (topWindowState)
                {
                    case STATE_HIDEN:
                    case STATE_TO_HIDEN:
                        topWindowState = STATE_TO_VISIBLE;
                        break;
                }
            }
            else
            {
                topWindowState = STATE_VISIBLE;
            }
        }
        else
        {
            if (GameCommons.instance.guiAnimate)
            {
                switch (topWindowState)
                {
                    case STATE_VISIBLE:
                    case STATE_TO_VISIBLE:
                        topWindowState = STATE_TO_HIDEN;
                        break;
                }
            }
            else
            {
                topWindowState = STATE_HIDEN;
            }
        }

        // The run icon appears in replays and in any live battle not made by PvP matchmaking.
        uiRunIcon.present = !realBattle || !BattleManager.getCurrentBattle().byPvpMatchMaking;
        uiFriendsIcons.present = false;
        uiEnemysIcons.present = false;
        uiBuffsText.present = playerMember != null && avatarUnit != null;
        uiPlaybackSpeed.present = !realBattle;
        uiAreaTutorialMenu.present = false;

        // The tutorial opening matches the highlighted slot. Otherwise it matches the highlighted
        // enemy's padding box, converted from world to screen coordinates.
        if (highlitedSlot != null)
        {
            uiAreaTutorialMenu.present = true;
            uiAreaTutorialMissClickText = "Tap the skill below";

            uiAreaTutorialSensRect.setCorner(highlitedSlot.xContent, highlitedSlot.yContent);
            uiAreaTutorialSensRect.setSize(highlitedSlot.widthContent, highlitedSlot.heightContent);
        }
        else
            if (highlightEnemyRequired && highlightEnemyIndex >= 0)
            {
                uiAreaTutorialMenu.present = true;
                uiAreaTutorialMissClickText = "Tap the target";

                BattleUnit battleUnit = BattleManager.getCurrentBattleUnit(highlightEnemyIndex);
                int[] paddings = battleUnit.getPaddings();

                uiAreaTutorialSensRect.setCorner(battleUnit.cx - paddings[0] - Com.cameraBattle.xGp, battleUnit.cy
                        - paddings[2] - Com.cameraBattle.yGp);
                uiAreaTutorialSensRect.setSize(paddings[0] + paddings[1], paddings[2] + paddings[3]);
            }

        uiChatIcon.present = Strategist.instance.partyState != 2;
        uiChatText.present = chatTextDraw;
        uiTopWindow.present = false;
        uiHealthBarEnemy.present = false;
        uiHealthBarMy.present = uiHealthMyMax > 0;
        uiMountLatency.present = true;
        uiMountTimer.present = true;

        if (uiAreaTutorialMenu.present)
        {
            uiAreaTutorialMenu.setPosition(uiScreenWidth, uiScreenHeight, 6, 0, 8, 0, 0, uiScreenWidth, 0,
                    uiScreenHeight, true);
        }

        uiOverlay.setPosition(uiScreenWidth, uiScreenHeight, 0, 0, 4, 0, 0, Com.cameraBattle.widthGp, 0,
                Com.cameraBattle.heightGp, true);

        int latencyW = Com.fontDigitGame.getTextWidthGp(getMountLatencyText());
        int latencyWA = Com.fontBig.getTextWidthGp(getMountLatencyAddText());

        // The right column stacks latency, then the run icon, then the replay speed. Each is
        // placed below the one before it through prevComponent.
        UIComponent prevComponent = uiMountLatency.setPosition(uiScreenWidth, uiScreenHeight, 2, 0, 8,
                GameCommons.UI_MARGINS_CONTENT + Com.mainTh.getSafeAreaPaddingTopGp(), 0,
                (latencyWA > 0 ? GameCommons.UI_TEXT_PADDING_HORIZ : 0) + latencyW
                        + GameCommons.UI_TEXT_PADDING_HORIZ * 2 + latencyWA, 0, Com.fontDigitGame.fontHeightGp, true);

        if (uiRunIcon.present)
        {
            prevComponent = uiRunIcon.setPosition(uiScreenWidth, uiScreenHeight, 2, 0, 8,
                    prevComponent.y + prevComponent.height + GameCommons.UI_MARGINS_CONTENT, 0, GPHelper.ptsToGp(35),
                    0, GPHelper.ptsToGp(30), true);
        }

        if (uiPlaybackSpeed.present)
        {
            prevComponent = uiPlaybackSpeed.setPosition(uiScreenWidth, uiScreenHeight, 2,
                    GameCommons.UI_MARGINS_CONTENT * 2, 8,
                    prevComponent.getBottomByPosition() + GameCommons.UI_MARGINS_CONTENT, 0, GPHelper.ptsToGp(35), 0,
                    GPHelper.ptsToGp(35), true);
        }

        int leftTopLayoutLastComponentBottom = 0;

        int timerW = Com.fontDigitGame.getTextWidthGp(getTimerText());
        int timerWA = Com.fontBig.getTextWidthGp("ˤ˥");

        // The left column stacks the timer, the chat icon and the chat line, tracking the lowest
        // bottom so far.
        leftTopLayoutLastComponentBottom = Math.max(
                leftTopLayoutLastComponentBottom,
                uiMountTimer.setPosition(uiScreenWidth, uiScreenHeight, 0, 0, 8,
                        GameCommons.UI_MARGINS_CONTENT + Com.mainTh.getSafeAreaPaddingTopGp(), 0,
                        GameCommons.UI_TEXT_PADDING_HORIZ + timerW + GameCommons.UI_TEXT_PADDING_HORIZ * 2
                                + timerWA, 0, Com.fontDigitGame.fontHeightGp, true).getBottomByPosition());

        if (uiChatIcon.present)
        {
            leftTopLayoutLastComponentBottom = Math.max(
                    leftTopLayoutLastComponentBottom,
                    uiChatIcon.setPosition(uiScreenWidth, uiScreenHeight, 0, 0, 8,
                            leftTopLayoutLastComponentBottom + GameCommons.UI_MARGINS_CONTENT, 0,
                            GPHelper.ptsToGp(35), 0, GPHelper.ptsToGp(25), true).getBottomByPosition());
        }

        if (uiChatText.present)
        {
            leftTopLayoutLastComponentBottom = Math.max(
                    leftTopLayoutLastComponentBottom,
                    uiChatText.setPosition(uiScreenWidth, uiScreenHeight, 6,
                            (uiChatIcon.present ? uiChatIcon.xByPosition + uiChatIcon.widthContentByPosition : 0)
                                    + GPHelper.ptsToGp(10), 8,
                            GameCommons.UI_MARGINS_CONTENT + leftTopLayoutLastComponentBottom
                                    + GPHelper.ptsToGp(3), 0,
                            chatTextMyst.getMaxWidth(), 0, chatTextMyst.getMaxHeightGp(Com.fontBig), true)
                            .getBottomByPosition());
        }

        // The modern style has no attack button, so four slots share the width. Slot width is the
        // integer share, and the leftover is split as a starting offset: 1030 gp over 4 slots
        // gives 257 each and starts at (1030 - 1028) / 2 = 1.
        int useSlotsCount = uiSlots.length;
        int useSlotsOffset = 0;

        if (BattleSettings.battleStyle == Battle.BATTLE_STYLE_MODERN)
        {
            useSlotsCount = uiSlots.length - 1;
            useSlotsOffset = 1;
        }

        int slotW = uiScreenWidth / useSlotsCount;

        int slotH = getSlotHeight();
        int cx = (uiScreenWidth - slotW * useSlotsCount) / 2;
        int cy = 0;

        for (int i = useSlotsOffset; i < uiSlots.length; i++)
        {
            prevComponent = uiSlots[i]
                    .setPosition(uiScreenWidth, uiScreenHeight, 0, cx, 9, cy, 1, slotW, 0, slotH, true);

            uiSlots[i].overBackGroundColor = 0x310D0B;
            uiSlots[i].setDecorType(8);

            cx += slotW;
        }

        if (uiHealthBarMy.present)
        {
            // prevComponent is the last slot here, so the bar's vertical offset is the distance
            // from the slot row's top to the screen bottom plus a border.
            uiHealthBarMy.setPosition(uiScreenWidth, uiScreenHeight, 3, 0, 5,
                    uiScreenHeight - prevComponent.y + GameCommons.UI_MARGINS_BORDER, 0,
                    GameCommons.LIFE_BAR_WIDTH + GPHelper.ptsToGp(2), 0,
                    GameCommons.LIFE_BAR_HEIGHT + GPHelper.ptsToGp(2), true);
        }

        if (uiFriendsIcons.present && avatarUnit != null)
        {
            int setW = 0;
            int drawCount;
            int addCount;

            if (avatarUnit.environmentMould.friendsCount > 3)
            {
                drawCount = 1;
                addCount = avatarUnit.environmentMould.friendsCount;
            }
            else
            {
                drawCount = avatarUnit.environmentMould.friendsCount;
                addCount = 0;
            }

            // Width is icon plus 1 pt per icon, minus the trailing 1 pt, plus 1 pt and the count
            // text when a count is shown: 2 icons of width w give 2w + 1 pt.
            setW += (ImagesGlobal.iconBattleFriends.sizeGp.widthGp + GPHelper.ptsToGp(1)) * drawCount;
            if (setW > 0)
            {
                setW -= GPHelper.ptsToGp(1);
            }

            if (addCount > 0)
            {
                setW += GPHelper.ptsToGp(1) + Com.fontGreen.getTextWidthGp("x" + addCount);
            }

            uiFriendsIcons.setPosition(uiScreenWidth, uiScreenHeight, 0, uiHealthBarMy.xByPosition - setW
                    - GPHelper.ptsToGp(1), 4, uiHealthBarMy.yByPosition
                    + (uiHealthBarMy.height - ImagesGlobal.iconBattleFriends.sizeGp.heightGp) / 2, 0, setW, 0,
                    ImagesGlobal.iconBattleFriends.sizeGp.heightGp, true);
        }

        if (uiEnemysIcons.present && avatarUnit != null)
        {
            int setW = 0;
            int drawCount;
            int addCount;

            if (avatarUnit.environmentMould.enemiesCount > 3)
            {
                drawCount = 1;
                addCount = avatarUnit.environmentMould.enemiesCount;
            }
            else
            {
                drawCount = avatarUnit.environmentMould.enemiesCount;
                addCount = 0;
            }

            setW += (ImagesGlobal.iconBattleEnemys.sizeGp.widthGp + GPHelper.ptsToGp(1)) * drawCount;
            if (setW > 0)
            {
                setW -= GPHelper.ptsToGp(1);
            }

            if (addCount > 0)
            {
                setW += GPHelper.ptsToGp(1) + Com.fontRed.getTextWidthGp("x" + addCount);
            }

            uiEnemysIcons.setPosition(uiScreenWidth, uiScreenHeight, 0, uiHealthBarMy.xByPosition
                    + uiHealthBarMy.width + GPHelper.ptsToGp(1), 4, uiHealthBarMy.yByPosition
                    + (uiHealthBarMy.height - ImagesGlobal.iconBattleEnemys.sizeGp.heightGp) / 2, 0, setW, 0,
                    ImagesGlobal.iconBattleEnemys.sizeGp.heightGp, true);
        }

        if (uiBuffsText.present)
        {
            Math.max(
                    leftTopLayoutLastComponentBottom,
                    uiBuffsText.setPosition(uiScreenWidth, uiScreenHeight, 0, GPHelper.ptsToGp(2), 4,
                            uiMountTimer.yByPosition + uiMountTimer.heightByPosition + GameCommons.UI_MARGINS_CONTENT, 0,
                            GPHelper.ptsToGp(10), 0, GPHelper.ptsToGp(10), true).getBottomByPosition());
        }

        prevComponent = null;
        // prevComponent is cleared so the enemy bar takes its vertical place from the top window
        // only when that window was laid out this frame.
        if (uiTopWindow.present)
        {
            prevComponent = uiTopWindow.setPosition(uiScreenWidth, uiScreenHeight, 3, 0, 8,
                    GameCommons.UI_MARGINS_CONTENT + Com.mainTh.getSafeAreaPaddingTopGp(), 0,
                    topTextMyst.getMaxWidth() + GameCommons.UI_TEXT_PADDING_HORIZ * 2, 0,
                    topTextMyst.getMaxHeightGp(Com.fontBig) + GameCommons.UI_TEXT_PADDING_HORIZ * 2, false, true,
                    topWindowState == STATE_TO_VISIBLE || topWindowState == STATE_TO_HIDEN,
                    topWindowState == STATE_TO_VISIBLE || topWindowState == STATE_TO_HIDEN, 0L, 140L, true);

            if (GameCommons.instance.guiAnimate)
            {
                switch (topWindowState)
                {
                    case STATE_TO_VISIBLE:
                        // When the window is already sliding in and its target Y changed, the
                        // slide restarts from the current Y with only the remaining part of the
                        // 140 ms. A fresh change of state starts a full 140 ms slide.
                        if (topWindowPrevState == STATE_TO_VISIBLE)
                        {
                            if (uiTopWindow.animateY.needValue != uiTopWindow.yByPosition)
                            {
                                uiTopWindow.clearAnimationY();
                                uiTopWindow.startAnimationY(uiTopWindow.y, uiTopWindow.yByPosition,
                                        Math.max(0L, 140L - uiTopWindow.animateY.accumTime));
                            }
                        }
                        else
                        {
                            if (topWindowPrevState != topWindowState)
                            {
                                uiTopWindow.clearAnimationY();
                                uiTopWindow.startAnimationY(uiTopWindow.y, uiTopWindow.yByPosition, 140L);
                            }
                        }
                        break;

                    case STATE_TO_HIDEN:
                        // The same restart rule applies to hiding, where the target is one window
                        // height above the top.
                        if (topWindowPrevState == STATE_TO_HIDEN)
                        {
                            if (uiTopWindow.animateY.needValue != -uiTopWindow.height)
                            {
                                uiTopWindow.clearAnimationY();
                                uiTopWindow.startAnimationY(uiTopWindow.y, -uiTopWindow.height,
                                        Math.max(0L, 140L - uiTopWindow.animateY.accumTime));
                            }
                        }
                        else
                        {
                            if (topWindowPrevState != topWindowState)
                            {
                                uiTopWindow.clearAnimationY();
                                uiTopWindow.startAnimationY(uiTopWindow.y, -uiTopWindow.height, 140L);
                            }
                        }
                        break;
                }
            }
        }

        if (uiHealthBarEnemy.present)
        {
            uiHealthBarEnemy.setPosition(uiScreenWidth, uiScreenHeight, 3, 0, 4,
                    prevComponent == null ? GameCommons.UI_MARGINS_CONTENT + Com.mainTh.getSafeAreaPaddingTopGp()
                            : prevComponent.y + prevComponent.height + GameCommons.UI_MARGINS_BORDER, 0,
                    GameCommons.LIFE_BAR_WIDTH + GPHelper.ptsToGp(2), 0,
                    GameCommons.LIFE_BAR_HEIGHT + GPHelper.ptsToGp(2), true);
        }

        // In the legacy style slot 0 shows the attack-mode decor while attack mode is on; the
        // modern style hides it.
        if (BattleSettings.battleStyle == Battle.BATTLE_STYLE_LEGACY)
        {
            if (cursorType == CURSOR_TYPE_ATACK)
            {
                uiSlots[0].overBackGroundColor = -1;
                uiSlots[0].setDecorType(10);
            }
            else
            {
                uiSlots[0].overBackGroundColor = 0x045104;
                uiSlots[0].setDecorType(8);
            }
        }
        else
        {
            uiSlots[0].present = false;
        }

        // Slot looks: an empty slot gets the empty decor and is disabled. A filled slot gets the
        // full-charge colour once charged. The slot waiting for a target gets the selected decor.
        // Passive abilities and a dead avatar disable slots. The && binds tighter than ||, so Dead
        // alone disables every slot.
        if (playerMember != null && avatarUnit != null)
        {
            BattleAbilityHolderForSlot bottle;
            BattleAbilityType battleAbilityType;
            int indSlot;
            int type;

            for (int i = 1; i < uiSlots.length; i++)
            {
                indSlot = i - 1;
                bottle = avatarUnit.abilitiesOwner.getBottleBySlot((byte) indSlot);
                battleAbilityType = bottle == null ? null : avatarUnit.getBattleAbilityTypeActual(bottle);

                uiSlots[i].enabled = bottle != null;

                type = 0;
                if (bottle != null)
                {
                    if ((cursorType == CURSOR_TYPE_BOTTLE || cursorType == CURSOR_TYPE_BOTTLE_GROUND)
                            && choosedBottle == indSlot)
                    {
                        type = 2;
                    }
                    else
                    {
                        type = 1;
                    }
                }

                switch (type)
                {
                    case 0:
                        uiSlots[i].overBackGroundColor = 0x310D0B;
                        uiSlots[i].setDecorType(8);
                        break;

                    case 1:
                        uiSlots[i].overBackGroundColor = -1;

                        if (bottle.chargeAccumulated >= avatarUnit.calcAbilityFullMaxCharge(bottle))
                        {
                            uiSlots[i].overBackGroundColor = battleAbilityType.colorOfFullCharge >= 0
                                    ? battleAbilityType.colorOfFullCharge : 0x045104;
                        }
                        uiSlots[i].setDecorType(8);
                        break;

                    case 2:
                        uiSlots[i].overBackGroundColor = -1;
                        uiSlots[i].setDecorType(10);
                        break;
                }

                if (battleAbilityType != null && battleAbilityType.passiveUsageByPlayerAvatar || avatarUnit.Dead)
                {
                    uiSlots[i].enabled = false;
                }
            }

            // The held slot's decor is applied last, so it wins over the state-based decor set
            // above.
            if (pressedSlot >= 0)
            {
                uiSlots[pressedSlot].setDecorType(11);
            }
        }
    }

    /**
     * Float text goes 2 pt from the left and 2 pt above the player's health bar, or above the slot
     * row when the bar is hidden.
     */
    public void getFloatScreenSpace(int[] result)
    {
        result[0] = GPHelper.ptsToGp(2);
        result[1] = (uiHealthBarMy.present ? uiHealthBarMy.yByPosition
                : Com.cameraScreen.heightGp + 0 - (getSlotHeight() + GPHelper.ptsToGp(2))) - GPHelper.ptsToGp(2);
    }

    /**
     * Releasing on the overlay in touch mode acts at once in a live battle. With keys or a mouse
     * it only queues the action for the next functionate, after the cursor analysis. Releasing
     * over another component in a live touch battle cancels the press.
     */
    public void releaseUIComponent(UIComponent uiComponent, int x, int y)
    {
        switch (uiComponent.id)
        {
            case UI_OVERLAY:

                switch (Com.touchControlType)
                {
                    case 4:
                        if (!isAllowCameraDrag())
                        {
                            cursorWorldPosition = cursorToRealCoord(x, y);
                            analizeCursorStateByType();
                            cursorWorldActivate();
                            cursorWorldPosition = null;
                        }
                        break;

                    default:
                        activateCursorAfterAnalize = true;
                        break;
                }

                break;

            default:
                switch (Com.touchControlType)
                {
                    case 4:
                        if (!isAllowCameraDrag())
                        {
                            activePressInTouch = false;
                            cursorWorldPosition = null;
                        }
                        break;
                }
        }
    }

    /**
     * Hovering the overlay outside touch mode updates the world target, and hovering anything else
     * clears it. Slots update the hover index, which restarts the preview delay.
     */
    public void overUIComponent(UIComponent uiComponent, int x, int y, boolean first)
    {
        switch (uiComponent.id)
        {
            case UI_OVERLAY:

                switch (Com.touchControlType)
                {
                    case 4:
                        break;
                    default:
                        cursorWorldPosition = cursorToRealCoord(x, y);
                }

                break;

            default:
                cursorWorldPosition = null;
                break;
        }

        if (uiComponent.id >= UI_SLOTS_BASE)
        {
            trySetOverSlotValue(uiComponent.id - UI_SLOTS_BASE);
        }
        else
        {
            trySetOverSlotValue(-1);
        }
    }

    /**
     * Only replays act on overlay clicks. An offscreen icon under the click slides the camera to
     * its unit; otherwise the click is analysed and activated at that point. Clicks elsewhere end
     * any touch press.
     */
    public void clickUIComponent(UIComponent uiComponent, int x, int y)
    {
        switch (uiComponent.id)
        {
            case UI_OVERLAY:

                if (isAllowCameraDrag())
                {
                    BattleOffscreenIcon offIcon;
                    for (int i = offscreenIcons.size() - 1; i >= 0; i--)
                    {
                        offIcon = (BattleOffscreenIcon) offscreenIcons.elementAt(i);
                        if (x >= offIcon.left && x < offIcon.right && y >= offIcon.top && y < offIcon.bottom)
                        {
                            centerCameraOnPointSmooth(offIcon.unitX, offIcon.unitY);
                            return;
                        }
                    }

                    cursorWorldPosition = cursorToRealCoord(x, y);
                    analizeCursorStateByType();
                    cursorWorldActivate();
                    cursorWorldPosition = null;
                }

                break;

            default:
                activePressInTouch = false;
                cursorWorldPosition = null;
                break;
        }
    }

    /**
     * Slot clicks toggle attack (legacy style only) or select an ability with a sound. The run
     * icon asks whether to leave the replay, or, in a live battle, confirms a step-back (with
     * different wording for stepBackType 3) or surrender. The chat icon and chat line open chat,
     * and the replay speed button cycles the speed.
     */
    public void clickUIComponent(UIComponent uiComponent)
    {
        if (uiComponent.id >= UI_SLOTS_BASE)
        {
            if (uiComponent.id == UI_SLOTS_BASE + 0)
            {
                if (BattleSettings.battleStyle == Battle.BATTLE_STYLE_LEGACY)
                {
                    tryActivateAtack();
                }
            }
            else
                if (uiComponent.id <= UI_SLOTS_BASE + uiSlots.length - 1)
                {
                    tryChooseBottle(uiComponent.id - (UI_SLOTS_BASE + 1));

                    SoundManager.instance.play(SoundManager.instance.soundPoolInterface,
                            SoundManager.instance.soundInterfaceActivate, null, true, false);
                }
        }

        switch (uiComponent.id)
        {
            case UI_RUN_ICON:
            {
                if (!realBattle)
                {
                    MenuGameCustom.instantiateOtherMenuList()
                            .showYesNoMenu(165, "Leave replay?");
                    SoundManager.instance.play(SoundManager.instance.soundPoolInterface,
                            SoundManager.instance.soundInterfaceActivate, null, true, false);

                }
                else
                {
                    Battle currentBattle = BattleManager.getCurrentBattle();
                    if (currentBattle != null)
                    {
                        BattleMember playerMember = currentBattle.getPlayerMember();
                        if (playerMember != null)
                        {
                            if (playerMember.isAllowStepBack())
                            {
                                if (playerMember.stepBackType == 3)
                                {
                                    MenuGameCustom
                                            .instantiateOtherMenuList()
                                            .showYesNoMenu(
                                                    249,
                                                    "Отступить из боя и потратить 1x\u034e\u034fЗнак мира?\n(ничего не будет потеряно)");
                                }
                                else
                                {
                                    MenuGameCustom
                                            .instantiateOtherMenuList()
                                            .showYesNoMenu(249,
                                                    "Отступить из боя?\n(ничего не будет потеряно)");
                                }
                            }
                            else
                            {
                                MenuGameCustom.instantiateOtherMenuList().showYesNoMenu(
                                        204, "Give up?");
                            }

                            SoundManager.instance.play(SoundManager.instance.soundPoolInterface,
                                    SoundManager.instance.soundInterfaceActivate, null, true, false);
                        }
                    }
                }
            }
                break;

            case UI_CHAT_ICON:
            case UI_CHAT_TEXT:
                press0();
                SoundManager.instance.play(SoundManager.instance.soundPoolInterface,
                        SoundManager.instance.soundInterfaceActivate, null, true, false);
                break;

            case UI_PLAYBACK_SPEED:
            {
                // The counter keeps growing; its modulo picks the multiplier in
                // applyPlaybackSpeedMultiplayer and in the painted label.
                watchBattlePlaybackSpeedMulitplayerIndex++;

                Battle currentBattle = BattleManager.getCurrentBattle();
                if (currentBattle != null)
                {
                    applyPlaybackSpeedMultiplayer();
                    SoundManager.instance.play(SoundManager.instance.soundPoolInterface,
                            SoundManager.instance.soundInterfaceActivate, null, true, false);
                }
            }
                break;

            case 10:
                pressLeftSoft();
                releasLeftSoft();
                break;

            case 11:
                pressRightSoft();
                releasRightSoft();
                break;

            // A click that the shade catches outside its opening shows the tutorial hint.
            case UI_AREA_TUTORIAL_MENU:
                GameCommons.instance.showFloatText(uiAreaTutorialMissClickText);
                break;
        }
    }

    /**
     * Applies the selected replay speed to the battle. Above x1 the battle sound pool is forced
     * off through the override, and at x1 the override is removed by passing null.
     */
    private void applyPlaybackSpeedMultiplayer()
    {
        int playbackSpeedMultiplayer = PLAYBACK_SPPEDS_MULTIPLAYERS[watchBattlePlaybackSpeedMulitplayerIndex
                % PLAYBACK_SPPEDS_MULTIPLAYERS.length];

        Battle currentBattle = BattleManager.getCurrentBattle();
        if (currentBattle != null)
        {
            currentBattle.setPlyabackSpeedMultiplayer(playbackSpeedMultiplayer);
        }

        SoundManager.instance
                .setOverrideSoundPoolBattleEnabled(playbackSpeedMultiplayer == 1 ? null : Boolean.FALSE);
    }

    /**
     * Built on the first call from the decor indices in BattleSettings and kept for the rest of
     * the process, so later changes to those indices are not picked up.
     */
    static Decor[] getDecorForRestrictZoneBorder()
    {
        if (restricteZoneBorderDecorsCache == null)
        {
            restricteZoneBorderDecorsCache = new Decor[BattleSettings.restrictMoveZoneBorderDecors.length];

            int decorInd;
            for (int i = 0; i < BattleSettings.restrictMoveZoneBorderDecors.length; i++)
            {
                decorInd = BattleSettings.restrictMoveZoneBorderDecors[i];
                restricteZoneBorderDecorsCache[i] = Com.Decors[decorInd];
            }
        }

        return restricteZoneBorderDecorsCache;
    }
}
