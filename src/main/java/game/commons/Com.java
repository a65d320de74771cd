/*
 * Central static hub of the game client: it holds global settings, shared maps, cameras, fonts and
 * resource tables, and it drives startup, connection, resource loading, map loading, login and
 * registration. Startup runs loadMostNecesory and then startMIDlet, which connects through
 * connectToServer and tryPort, fills the static tables with loadCommonData and LoadSomeData from
 * the network or the RecordStore cache, and then moves to login. Every exchange with the game
 * server goes through sendRequest over the single socket opened by tryPort; each frame starts with
 * a four-byte length in the offset encoding that ReadInt decodes. Settings persist through
 * saveConfigData and loadConfigData, which must keep the same field order, while maps are cached
 * per name and version by loadMapStartData. curSaveCode and the resource-store record indices tie
 * these steps together across restarts.
 */
package game.commons;

import Base.FeastOfWar;
import Base.GameSettings;

import com.welvoto.fow.game1.gamemath.gamepoints.GPHelper;
import com.welvoto.fow.game1.gamemath.gamepoints.GPSizeI;
import com.welvoto.framework.FrameWork;

import core.Adler32;
import core.Camera;
import core.MystFont;
import core.Mystery;
import core.gprenderer.GPCanvas;
import core.gprenderer.GPSprite;
import core.graphics.TexturesManager;

import game.activitiessimple.Black;
import game.activitiessimple.Cover;
import game.activitiessimple.TextWrite;
import game.battlepck.BattleUnit;
import game.battlepck.client.BattleTh;
import game.chat.Chat;
import game.hero.InventoryItem;
import game.hero.Skill;
import game.hero.StrategRace;
import game.hero.Strategist;
import game.indirectevents.IndirectEventsParser;
import game.map.Decor;
import game.map.EnemysMap;
import game.map.MapBuffer;
import game.map.Tile;
import game.map.TileMap;
import game.map.Town;
import game.menu.GUIDecorator;
import game.menu.GUIHandler;
import game.menu.ListTypes.OtherBaseMenuList;
import game.menu.MenuGameCustom;
import game.menu.MenuManager;
import game.menu.MenuPlayerDescription;
import game.menu.MenuSupport;
import game.network.IndirectNetworkHandler;
import game.network.NetRequest;
import game.network.NetworkUtils;
import game.pipeline.ClientState;
import game.pipeline.MainTh;
import game.pipeline.PlayerGameState;
import game.quests.QuestStrateg;
import game.strategevents.StrategEventsParser;
import game.util.EnterName;
import game.util.RSManager;
import game.util.StatCollect;
import game.worldpck.Game;
import game.worldpck.GlobalMapTh;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.SocketConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import legacy.AuraType;
import legacy.Body;
import legacy.Head;
import legacy.ImageLevelAreaDesc;
import legacy.StrategAnimGroup;
import legacy.StrategAnimSprite;
import legacy.StrategGraphic;
import legacy.StrategProgramAnim;

public class Com {
    public final static boolean browser=false;
    
    /**
     * Must equal the version the server reports in tryPort, or the connection is rejected as an
     * old protocol; it is also appended to the resource cache store name by
     * getRecordStoreBaseName(true), so changing it makes the client use a different cache store.
     */
    public static final int CLIENT_PROTOCOL_VERSION=55;
    /**
     * Prefix of every cached map store name built in loadMapStartData; stores made under another
     * value are not found by the prefix lookup there.
     */
    public static final String MAPS_PROTOCOL_VERSION="35";
    
    /**
     * Values of the integer returned by the connect script in connectToServer: 0 selects the
     * second port list, 2 stops with the maintenance result, and any other value, an unreadable
     * body or a failed HTTP call uses the main port list.
     */
    public static final int CONNECTION_CONFIGURATION_TO_SECOND_SERVER=0;
    public static final int CONNECTION_CONFIGURATION_TO_MAIN_SERVER=1;
    public static final int CONNECTION_CONFIGURATION_SERVER_MAINTAIN=2;
    
    /**
     * Choices for dumpWorkType, applied in loadMostNecesory: check the record store capacity
     * before caching, always cache, or never cache downloaded resources.
     */
    public static final int DUMP_CHECK=1;
    public static final int DUMP_IGNORE=2;
    public static final int DUMP_NO=3;
    
    public static FeastOfWar midlet;

    public static MainTh mainTh;
    
    public static Display display;
    
    /**
     * Only DIRECT and TOUCH survive loadConfigData; any other stored value, including both
     * joystick modes, is replaced by TOUCH.
     */
    public static final int TOUCH_CONTROL_TYPE_JOYSTICK=0;
    public static final int TOUCH_CONTROL_TYPE_DIRECT=1;
    public static final int TOUCH_CONTROL_TYPE_JOYSTICK_LEFT=2;
    public static final int TOUCH_CONTROL_TYPE_JOYSTICK_RIGHT=3;
    public static final int TOUCH_CONTROL_TYPE_TOUCH=4;
    
    
    public static final boolean withSMS=true;
    
    /**
     * Sent as 1 or 0 in the first handshake message written by tryPort.
     */
    private static boolean isAdminClient=false;
    public static boolean isAndroid = false;
    /**
     * Density the cached resources were built for, read by loadConfigData from the density that
     * saveConfigData stored; validateCacheData compares it with densityForDataLoadsActive, the
     * density every resource request asks for, to decide whether the cache must be rebuilt.
     */
    public static int densityForDataLoadsInCache = 10;
    public static int densityForDataLoadsActive = 10;
        
    
    public static boolean drawCover = true;
    public static boolean safeBuffersDisable = false;
	/**
	 * Detail levels passed as parameters of the resource requests in LoadSomeData and persisted as
	 * single bytes; on load strategsLevel is clamped to the range 0 to 4.
	 */
	public static int animSpritesLevel = 0;
	public static int monstersLevel = 0;
	public static int decorsLevel = 0;
	public static int strategsLevel = 0;
	public static int tilesLevel = 0;
	public static int animationLevel = 0;//0 - animation ON
    public static boolean drawAuras=true;
    public static boolean isEverythingBad=true;
    public static int touchControlType=TOUCH_CONTROL_TYPE_DIRECT;
    public static int menuLineAddingHeight=0;
    public static int softLineAddingHeight=0;
    /**
     * Starts as DUMP_CHECK; loadConfigData overwrites it with the stored byte before
     * loadMostNecesory acts on it.
     */
    public static int dumpWorkType=1;
    /**
     * When true, resource replies are kept as raw bytes and written to the resource store so a
     * later start can replay them instead of downloading; loadMostNecesory sets it from
     * dumpWorkType.
     */
    public static boolean dumping=true;
    /**
     * Set by validateCacheData when the screen density differs from the cached one; loadCommonData
     * then ignores the cache and downloads everything again.
     */
    public static boolean settingsChanged=false;
    public static boolean autoGameEnter=true;
    /**
     * Filled after each successful login and used by the startMIDletContinue methods for automatic
     * login; null means there is no password to log in with automatically.
     */
    public static String autoLoginSavedPassword=null;
    public static String autoLoginSavedNativeAccountId=null;
        
    public static Black BlackTh;
    public static Cover CoverTh;
    public static Game GameTh;
    public static BattleTh battleTh;
    public static TrackBar PrBarTh;
    /**
     * Reply code of the last exchange read by startOnPlayerClick, loginToServer and registerHero.
     */
    public static int PacketID=0;
    /**
     * Filled in tryPort from the 8000011 reply; any value other than CLIENT_PROTOCOL_VERSION
     * closes the socket and yields the old-protocol result.
     */
    public static int serverProtocolVersion = 1;
    /**
     * -1 means no known working port; the value is persisted so the next start tries this port
     * alone before scanning the whole list.
     */
    public static int lastValidPort=-1;
    public static long lastConnectTime=0;

    public static String smsText;
    public static String c_SMS_number="";
    public static String c_ID_text="";
    /**
     * Read from the changeable data block at the end of every map load in loadMapStartData.
     */
    public static int mapPayCoof;
    
    /**
     * Streams of the one game socket, installed by tryPort, used by sendRequest and ReadInt, and
     * closed by closeNet.
     */
    private static InputStream net_pdis;
    private static OutputStream net_os;
    public static SocketConnection socket;
    /**
     * Guards the one-time BlackTh.Set and GlobalMapTh.startThread done by the startMIDletContinue
     * methods; startMIDlet resets it to false.
     */
    static boolean commonWorkProcessActivated=false;
    public static TextWrite textWrite=new TextWrite();
    /**
     * Load progress marker saved with the settings: loadCommonData saves 2 before a network
     * download and 3 when all data is loaded; loadConfigData deletes a resource store when it
     * reads 2, and loadCommonData downloads from the network whenever the value is not 3.
     */
    public static int curSaveCode=0;
    
    public static boolean flgs_ClearScreen;
    public static boolean flgs_GameRuned;
    public static boolean flgs_MidletStart=false;
    
    public static MystFont fontBig;
    public static MystFont fontClan;
    public static MystFont fontDigitGame;
    public static MystFont fontDigitGameRed;
    public static MystFont fontGreen;
    public static MystFont fontRed;
    public static MystFont fontSmall;
    
    /**
     * Resource tables filled by LoadSomeData in the order bodies, decor, tiles, heads, each from
     * its own length-prefixed part.
     */
    public static Body[] Bodys;
    public static Decor[] Decors;
    public static Head[] Heads;
    public static Tile[] Tiles;
    
    /**
     * Set to true after every successful login in loginToServer.
     */
    public static boolean dontFightAndAction=false;
    public static boolean skipGameLoop=false;
    public static boolean battleStop=false;
    
    /**
     * Both maps are reused across map changes; loadMapStartData refills the game map and copies
     * its base state into the battle map before the last static stage.
     */
    public static TileMap currentGameMap=new TileMap(false);
    public static TileMap currentBattleMap=new TileMap(true);
    public static EnemysMap enemysMap=new EnemysMap();
    public static MapBuffer mapBuffer=new MapBuffer();
    /**
     * cameraScreen holds the full screen size; initCameras derives the world and battle camera
     * sizes from it, so it must be sized first.
     */
    public static Camera cameraScreen=new Camera(700, 1000);
    public static Camera cameraWorld=new Camera(700, 1000);
    public static Camera cameraBattle=new Camera(700, 1000);
    
    public static int playersInChat=0;
    public static int playersInClanChat=0;
    public static int playersInGame=0;
    public static boolean cht_Moder=false;
    public static int petOffAcc=0;
    public static int petOffHead=0;
    public static int petOffBody=0;
    
    
    /**
     * Forwards system GUI setup to the chat window and the shared text input helper.
     */
    public static void initSystemGUI() {
		Chat.chatWindow.initSystemGUI();
        textWrite.initSystemGUI();
    }

    public static final int MAX_RES_VALUE=10000;

    /**
     * Indices into Decors of every decoration whose style is zero or more, rebuilt each time
     * LoadSomeData reads the decor part.
     */
    public static int triangleDecors[];

    /**
     * Refreshes quest markers and quest state, but only when no shared-data change is in progress
     * and the hero's map id equals the loaded map's name. With thisThread true the quest paths are
     * computed immediately on the calling thread; otherwise only needCalculateWays is called so
     * the computation happens later.
     */
    public static void onQuestsChanged(boolean thisThread) {
        if (!GameCommons.instance.isSharedCriticalDataChangiesActive()) {
            // A null curMapId or one naming another map skips the whole update, so markers are
            // never built against a map the hero is not on.
            if ((currentGameMap!=null) && (Strategist.instance.curMapId!=null) && Strategist.instance.curMapId.equals(currentGameMap.nameId)) {
                currentGameMap.initQuestersDrawSignes(Strategist.instance, QuestStrateg.instance);
                QuestStrateg.instance.actualizeActiveTutorialGameMenuSequenceQuest();
                QuestStrateg.instance.actualizeUnfinishedPvpQuest();
                if (thisThread) {
                	QuestStrateg.instance.calculateWays(currentGameMap, enemysMap, Strategist.instance);
                } else {
                	QuestStrateg.instance.needCalculateWays();
                }
            }
        }
    }
    
	/**
	 * Hero changes trigger the same refresh as quest changes.
	 */
	public static void onStrategChanged(boolean thisThread) {
		onQuestsChanged(thisThread);
	}

	public static void hideCursor(){
	}

	public static void showCursor(){
	}

    /**
     * Joins the stack frames of the thread, one per line; if reading the stack throws, the
     * exception's text is returned instead of frames.
     */
    public static String getThreadStack(Thread th) {
		String s;

		try {
			StackTraceElement[] st=th.getStackTrace();
			s="";
			for (int i=0; i<st.length; i++) s+=st[i].toString()+"\n";
		} catch (Exception e999) {
			s=e999.toString();
		}

        return s;
    }

    /**
     * For every live thread, appends its name on one line followed by its frames; SendMistace
     * attaches this to every error report.
     */
    public static String getAllThreadsStack() {
        Set<Thread> threads=Thread.getAllStackTraces().keySet();
        Iterator<Thread> iterator=threads.iterator();
        String s;
        String res="";
        Thread th;
        while (iterator.hasNext()) {
            th=iterator.next();
            s=getThreadStack(th);
            res+=th.getName()+"\n"+s;
        }

        return res;
    }

    /**
     * Captures the output of printStackTrace into a string instead of a console stream.
     */
    public static String getStackTrace(Throwable e) {
        StringWriter swGp=new StringWriter();
        PrintWriter pw=new PrintWriter(swGp);
        e.printStackTrace(pw);
        return swGp.getBuffer().toString();
    }

    public static AuraType AurasTypes[];
    /**
     * Reads a count and then that many aura types; draw tells each AuraType whether graphic data
     * follows, so it must match how the part was requested: LoadSomeData passes true only when
     * drawAuras also chose the request carrying graphics.
     */
    public static void loadAuraTypes(DataInputStream dis, boolean draw) throws Exception {
        AurasTypes=new AuraType[dis.readInt()];
        if (draw) {
            for (int i=0; i<AurasTypes.length; i++) AurasTypes[i]=new AuraType(dis, true);
        } else {
            for (int i=0; i<AurasTypes.length; i++) AurasTypes[i]=new AuraType(dis, false);
        }
    }


	/**
	 * Writes header, one int and the current map id, sends, reads and discards the reply code, and
	 * returns the request positioned at the payload. With saveBytes the received bytes are also
	 * kept in savedBytes so the caller can cache them. Strategist.instance.curMapId must be set,
	 * because writeUTF needs a string.
	 */
	public static NetRequest smallReqWithMap(int packId, int add, boolean saveBytes) throws IOException {
		NetRequest request=new NetRequest(saveBytes);
		request.writeHeader(packId);
		request.dos.writeInt(add);
		request.dos.writeUTF(Strategist.instance.curMapId);
		sendRequest(request);
		request.dis.readInt();
		return request;
	}

	/**
	 * Same pattern without the map id: header, one int, send, drop the reply code. The overloads
	 * that follow only append a second int, an int array or an int and a short after the first
	 * int.
	 */
	public static NetRequest smallReq(int packId, int add, boolean saveBytes) throws IOException {
		NetRequest request=new NetRequest(saveBytes);
		request.writeHeader(packId);
		request.dos.writeInt(add);
		sendRequest(request);
		request.dis.readInt();
		return request;
	}

	public static NetRequest smallReq(int packId, int add, int add2, boolean saveBytes) throws IOException {
		NetRequest request=new NetRequest(saveBytes);
		request.writeHeader(packId);
		request.dos.writeInt(add);
		request.dos.writeInt(add2);
		sendRequest(request);
		request.dis.readInt();
		return request;
	}

	/**
	 * Elements of adds are written in order without a length prefix, so the server must infer
	 * their number from packId and add; LoadSomeData passes arrays of one to six detail values
	 * this way.
	 */
	public static NetRequest smallReq(int packId, int add, int[] adds, boolean saveBytes) throws IOException {
		NetRequest request=new NetRequest(saveBytes);
		request.writeHeader(packId);
		request.dos.writeInt(add);
		for (int i=0; i<adds.length; i++) request.dos.writeInt(adds[i]);
		sendRequest(request);
		request.dis.readInt();
		return request;
	}

	public static NetRequest smallReq(int packId, int add, int add2, short add3, boolean saveBytes) throws IOException {
		NetRequest request=new NetRequest(saveBytes);
		request.writeHeader(packId);
		request.dos.writeInt(add);
		request.dos.writeInt(add2);
		request.dos.writeShort(add3);
		sendRequest(request);
		request.dis.readInt();
		return request;
	}

	/**
	 * Device description sent with login and registration: platform, profiles and configuration
	 * joined by "; ", followed by the screen size in pixels such as 240x320.
	 */
	public static String getSendID() {
		return midlet.platform +"; "+ midlet.profiles  +"; "+ midlet.configuration +"; "+ Integer.toString(mainTh.getScreenWidthPx()) +"x"+ Integer.toString(mainTh.getScreenHeightPx());
	}
    
    /**
     * Returns false and sends a non-fatal error report when opening or sending fails; the
     * connection is closed in the finally block whenever it was opened, and a failure while
     * closing is ignored.
     */
    public static boolean sendSMS(String number, String text) {
    	boolean sent=true;
    	MessageConnection conn=null;
		try {
			conn=(MessageConnection)Connector.open("sms://"+number);
			TextMessage msg=conn.newMessage(1);
			msg.setPayloadText(text);
			conn.send(msg);
		} catch (Exception e) {
			SendMistace("Can't send SMS", true, false, e);
			sent=false;
		} finally {
			if (conn!=null) {
				try {
					conn.close();
				} catch (Exception e2) {
				}
			}
		}
		
		return sent;
    }
    
    /**
     * Same as the two-argument form with no delay before the first float text and the trophy.
     */
    public static void loadStrategWithTrophy(NetRequest request) {
    	loadStrategWithTrophy(request, 0);
    }
    
    /**
     * Snapshots the hero's counters, applies the server's event stream from request, then reports
     * each change as new value minus old one through BattleTh's res_ fields and the trophy
     * display. Float texts for a level up, heroism start or end and protection change are shown in
     * that order; only the first text shown uses delayTime, later ones use 0 so they do not wait
     * again.
     */
    public static void loadStrategWithTrophy(NetRequest request, int delayTime) {
        int
            level=Strategist.instance.GP_Level, 
            fireLevel=Strategist.instance.GP_FireLevel, 
            iceLevel=Strategist.instance.GP_IceLevel, 
            heroLevel=Strategist.instance.GP_HeroLevel, 
            money=Strategist.instance.GP_Money, 
            prisoners=Strategist.instance.GP_Prisoners, 
            exp=Strategist.instance.GP_Exp, 
            life=Strategist.instance.GP_Life
        ;

        byte vipStatus=Strategist.instance.vipStatus;
        boolean protectionStatus=Strategist.instance.protectionStatus;

        // Counts item units rather than inventory slots, so a stack growing from 2 to 5 adds 3 to
        // res_WinItem.
        int itemsBefore=0;
        for (int i=0; i<Strategist.instance.items.size(); i++) itemsBefore+=((InventoryItem)Strategist.instance.items.elementAt(i)).count;

        
		boolean wasFloatText=false;
                
		// Applies every state change the server sent; all comparisons below are against the
		// snapshot taken above.
		IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);

        if (level!=Strategist.instance.GP_Level) {
        	// On a level up the experience baseline becomes 0, so res_WinExps reports the whole
        	// new experience value instead of a negative difference: 900 before and 50 after a
        	// level up gives 50, not -850.
        	exp=0;
        	
        	GameCommons.instance.showFloatText("LEVEL UP!\n\u02e6\u02e7\u02e6\u02e7\u02e6\u02e7", 3000, wasFloatText?0:delayTime);
        	
        	wasFloatText=true;
        }
        
        // A new status of zero or more is shown as heroism active, a negative one as heroism
        // ended.
        if (vipStatus!=Strategist.instance.vipStatus) {
        	if (Strategist.instance.vipStatus>=0) {
        		GameCommons.instance.showFloatText("Героизм\nдействует", 3000, wasFloatText?0:delayTime);
        	} else {
        		GameCommons.instance.showFloatText("Героизм\nзакончился", 3000, wasFloatText?0:delayTime);
        	}
        	wasFloatText=true;
        }
        
        if (protectionStatus!=Strategist.instance.protectionStatus) {
        	if (Strategist.instance.protectionStatus) {
        		GameCommons.instance.showFloatText("Ты теперь\nв безопасности!", 3000, wasFloatText?0:delayTime);
        	} else {
        		GameCommons.instance.showFloatText("Ты больше не\nв безопасности!", 3000, wasFloatText?0:delayTime);
        	}
        }

        // Clears the previous battle result before the new differences are written, so fields not
        // set here start from the cleared state.
        BattleTh.resultBattleClear();
        BattleTh.res_ChangeFire =Strategist.instance.GP_FireLevel      - fireLevel;
        BattleTh.res_ChangeIce  =Strategist.instance.GP_IceLevel       - iceLevel;
        BattleTh.res_ChangeHero =Strategist.instance.GP_HeroLevel      - heroLevel;
        BattleTh.res_WinMoney   =Strategist.instance.GP_Money          - money;
        BattleTh.res_WinPrisons =Strategist.instance.GP_Prisoners      - prisoners;
        BattleTh.res_WinExps    =Strategist.instance.GP_Exp            - exp;
        BattleTh.res_ChangeLife = Strategist.instance.GP_Life          - life;

        int itemsAfter=0;
        for (int i=0; i<Strategist.instance.items.size(); i++) itemsAfter+=((InventoryItem)Strategist.instance.items.elementAt(i)).count;
        BattleTh.res_WinItem = itemsAfter-itemsBefore;

        // Starts the trophy display on the game thread with the same delayTime used for the first
        // float text.
        GameTh.trophyStart(0, BattleTh.res_WinMoney, BattleTh.res_WinExps, BattleTh.res_WinItem, BattleTh.res_ChangeFire, BattleTh.res_ChangeIce, BattleTh.res_ChangeHero, 0, delayTime);
    }




    /**
     * Asks the server for another player's profile. On reply 4630001 it fills MenuSupport's
     * other-player fields in exactly the order the server writes them and opens menu 63; on any
     * other reply it shows that the hero is busy. Exceptions from the exchange propagate to the
     * caller.
     */
    public static void startOnPlayerClick(int id, int backMod) throws Exception {
        PrBarTh.Set(true);

        NetRequest request=new NetRequest();
        request.writeHeader(4630000);
        request.dos.writeInt(id);
        sendRequest(request);
        PacketID=request.dis.readInt();

        if (PacketID==4630001) {
            MenuSupport.instance.otherPlayerMenuBack =backMod;
            MenuSupport.instance.otherPlayerMenuPlayer.id=id;
            MenuSupport.instance.otherPlayerMenuPlayer.name =request.dis.readUTF();

            // A presence flag precedes the optional clan name; false leaves inClanName null.
            MenuSupport.instance.otherPlayerMenuPlayer.inClanName=request.dis.readBoolean() ? request.dis.readUTF() : null;

            MenuSupport.instance.otherPlayerMenuPlayer.aboutMe=request.dis.readUTF();
            MenuSupport.instance.otherPlayerMenuPlayer.strategGraphic =new StrategGraphic(request.dis);

            MenuSupport.instance.otherPlayerMenuPeace =request.dis.readBoolean();

            MenuSupport.instance.otherPlayerMenuPlayer.race =request.dis.readByte();
            MenuSupport.instance.otherPlayerMenuPlayer.gender =request.dis.readByte();

            // Item slots arrive as a count and then, for each slot, a presence flag and the item,
            // so empty slots stay null in the array.
            int pr=request.dis.readInt();
            MenuSupport.instance.otherPlayerMenuItemsCont = new InventoryItem[pr];
            for (int i=0; i<pr; i++) MenuSupport.instance.otherPlayerMenuItemsCont[i]=request.dis.readBoolean() ? new InventoryItem(request.dis) : null;

            MenuSupport.instance.otherPlayerMenuAtackInfo=request.dis.readUTF();

            MenuManager.instance.showMenu(63);
        } else {
            GameCommons.instance.showFloatText("Hero is busy", 4000);
        }

        PrBarTh.Stop();
    }


    /**
     * Switches to the login state before asking the server to end the session; reply 1408001
     * completes the logout, any other reply restores the previous client state, and exceptions are
     * swallowed.
     */
    public static void startExitGame() {
        try {
            PrBarTh.Set(true);
            ClientState.instance.set(ClientState.CLIENT_STATE_LOGIN);
            NetRequest request=new NetRequest();
            request.writeHeader(1408000);
            sendRequest(request);
            PrBarTh.Stop();

            if (request.dis.readInt()==1408001) {
                makeNewGameExit();
            } else {
                ClientState.instance.revert();
            }
        } catch (Exception e)
        {
        }
    }

    /**
     * Local part of a logout: login state, black screen, framework told the user is logged out,
     * and menu 1 shown.
     */
    public static void makeNewGameExit() {
    	ClientState.instance.set(ClientState.CLIENT_STATE_LOGIN);

    	BlackTh.Set();
		FrameWork.getInstance().userUnlogined();
		MenuManager.instance.showMenu(1);
    }

    /**
     * Same exchange as startExitGame but aiming at the close state and finishing with
     * makeExitNowGame.
     */
    public static void startExitNowGame() {
        try {
            PrBarTh.Set(true);
            ClientState.instance.set(ClientState.CLIENT_STATE_CLOSE);
            NetRequest request=new NetRequest();
            request.writeHeader(1408000);
            sendRequest(request);
            PrBarTh.Stop();

            if (request.dis.readInt()==1408001) {
                makeExitNowGame();
            } else {
                ClientState.instance.revert();
            }
        } catch (Exception e2) {
        }
    }

    /**
     * Marks the client closed, logs the user out of the framework and puts the cover screen in
     * mode 3.
     */
    public static void makeExitNowGame() {
        ClientState.instance.set(ClientState.CLIENT_STATE_CLOSE);

		FrameWork.getInstance().userUnlogined();
        
        CoverTh.Set(3);
    }
    
    /**
     * Returns the hero bound to the platform account, or null when the reply code is not 1100071,
     * the reply lists zero heroes, or anything throws; the progress bar is hidden in the finally
     * block in every case.
     */
    public static MenuPlayerDescription getHeroByNativeAuthData(String nativeAccountId, String nativeToken) {
		MenuPlayerDescription res=null;
    	PrBarTh.Set(true);
    	try {
    		NetRequest request=new NetRequest();
    		request.writeHeader(1100070);
    		request.dos.writeUTF(nativeAccountId);
    		request.dos.writeUTF(nativeToken);
    		sendRequest(request);
    		if (request.dis.readInt()==1100071) {
        		int count=request.dis.readInt();    		
        		if (count>0) {
        			res=new MenuPlayerDescription(request.dis);
        		}
    		} else res=null;
    	} catch (Exception e) {
    		res=null;
    	} finally {
            PrBarTh.Stop();
    	}
    	
        return res;
    }
    
    /**
     * Same lookup by hero name with request 4631000 and reply 4631001, returning null on any other
     * reply, zero results or an error.
     */
    public static MenuPlayerDescription getHeroByName(String name) {
		MenuPlayerDescription res=null;
    	PrBarTh.Set(true);
    	try {
    		NetRequest request=new NetRequest();
    		request.writeHeader(4631000);
    		request.dos.writeUTF(name);
    		sendRequest(request);
    		if (request.dis.readInt()==4631001) {
        		int count=request.dis.readInt();    		
        		if (count>0) {
        			res=new MenuPlayerDescription(request.dis);
        		}
    		} else res=null;
    	} catch (Exception e) {
    		res=null;
    	} finally {
            PrBarTh.Stop();
    	}
    	
        return res;
    }
    
    /**
     * Returns the account name and password bound to the platform account as a two-element array
     * on reply 1100081, or null otherwise; startMIDletContinueWithCurrentNativeAuthData stores
     * them for automatic login.
     */
    public static String[] getAccountAuthDataByNativeAuthData(String nativeAccountId, String nativeToken) {
		String[] res=null;
    	PrBarTh.Set(true);
    	try {
    		NetRequest request=new NetRequest();
    		request.writeHeader(1100080);
    		request.dos.writeUTF(nativeAccountId);
    		request.dos.writeUTF(nativeToken);
    		sendRequest(request);
    		if (request.dis.readInt()==1100081) {
    			res=new String[] {request.dis.readUTF(), request.dis.readUTF()};
    		}
    	} catch (Exception e) {
    		res=null;
    	} finally {
            PrBarTh.Stop();
    	}
    	
        return res;
    }
    
    /**
     * Runs loginToServer behind the progress bar; a network exception shows the fatal screen and
     * returns at once. On success the name is remembered and the settings saved; on failure
     * lastCantLoginCode, set by loginToServer, selects the message and the next menu.
     */
    public static void loginFromMenu(String withText, String accountName, String accountPassword, boolean rejoinToCurrentNativeAuthData) {
        Com.privMessHas=false;

        boolean loginToServer;

        try {
            PrBarTh.Set(true);
            if (withText!=null) PrBarTh.setText(withText);

            loginToServer=loginToServer(accountName, accountPassword, rejoinToCurrentNativeAuthData);
        } catch (Exception e999) {
        	showFatalScreen("Ошибка связи. Перезапустите приложение и повторите попытку.");
            return;
        } finally {
            PrBarTh.Stop();			
        }

        if (loginToServer) {
            addEnterName(Com.newg_name);
            saveConfigData(curSaveCode);
        } else {
            // Codes match the NOLOGIN_STATE_ constants; a code not listed here shows nothing and
            // leaves the current screen as it is.
            switch (Com.lastCantLoginCode) {
                case 2: {
                    GameCommons.instance.showFloatText("Wrong name");
                    MenuManager.instance.showMenu(1);
                    break;
                }
                case 3: {
                	GameCommons.instance.showFloatText("Incorrect password");
                	
                	// With a platform login system the user goes back to choosing a hero,
                	// otherwise to entering the password again.
                	if (FrameWork.getInstance().hasNativeAuthSystem()) {
                    	MenuGameCustom.instantiateOtherMenuList().startSelectNameMenu();
                	} else					
                		MenuGameCustom.instantiateOtherMenuList().startSelectPassword();
                    break;
                }
                case 4: {
                    GameCommons.instance.showFloatText(Com.loginInfo, 5000);
                    MenuManager.instance.showMenu(1);
                    break;
                }
                case 9: {
                    GameCommons.instance.showFloatText("Персонаж уже привязан к другому пользователю");
                    MenuManager.instance.showMenu(1);
                    break;
                }
                case 7: {
                	OtherBaseMenuList menuList=MenuGameCustom.instantiateOtherMenuList();
                	// lastLoginEmail is null when the server had no address for the hero, so the
                	// user is asked for one; otherwise the message names the address the
                	// activation mail was sent to.
                	if (Com.lastLoginEmail==null) {
                    	menuList.showTextEnter(210, "Герою нужна привязка к почте (email) для дальнейшей игры. Укажите вашу почту, затем проверьте ее: загляните в папку ВХОДЯЩИЕ или СПАМ, получите письмо от игры, и перейдите по ссылке из письма.", "", 1);
                	} else {
                    	menuList.showTextEnter(210, Mystery.stringReplace("На почту % уже было выслано письмо для активации. Загляните в почтовую папку СПАМ. Если письма нет и там, то вы можете указать другую почту, или ввести тот же самый адрес для повторной отправки письма со ссылкой.", '%', Com.lastLoginEmail), "", 1);                    	
                	}
                    break;
                }
                case 8: {
                    // Splits the remaining ban time, given in milliseconds, into days, hours,
                    // minutes and seconds, and prints from the largest non-zero unit down.
                    // Example: 93784000 ms is 93784 s, giving 4 s; 1563 min gives 3 min; 26 h
                    // gives 2 h and 1 day, shown as 1 day 2 h 3 min 4 s.
                    long time=lastLoginLaterTime/1000L;
                    int sec=(int)(time%60L);
                    time/=60L;
                    int min=(int)(time%60L);
                    time/=60L;
                    int hour=(int)(time%24L);
                    int day=(int)(time/24);

                    String s="email героя забанен на\n";
                    if (day>0) s+=Mystery.stringFormat("% дн % ч % м % с", new String[]{String.valueOf(day), String.valueOf(hour), String.valueOf(min), String.valueOf(sec)});
                    else if (hour>0) s+=Mystery.stringFormat("% ч % м % с", new String[]{String.valueOf(hour), String.valueOf(min), String.valueOf(sec)});
                    else if (min>0) s+=Mystery.stringFormat("% м % с", new String[]{String.valueOf(min), String.valueOf(sec)});
                    else s+=Mystery.stringFormat("% с", new String[]{String.valueOf(sec)});

                    GameCommons.instance.showFloatText(s);
                    MenuManager.instance.showMenu(1);
                    break;
                }
            }
        }
    }

    /**
     * Pauses the global map thread and waits for it when that thread exists; resumeGlobalMap
     * restarts it without waiting.
     */
    public static void stopGlobalMap(int enterCode) {
        if (GlobalMapTh.gmTh!=null) GlobalMapTh.gmTh.pauseAndWait(enterCode);
    }

    public static void resumeGlobalMap() {
        if (GlobalMapTh.gmTh!=null) GlobalMapTh.gmTh.resumeNoWait();
    }

    /**
     * Draws without the black background.
     */
    public static void drawLifeBar(GPCanvas g, int sX, int sY, int dW, int dH, long curProg, long maxProg) {
    	drawLifeBar(g, sX, sY, dW, dH, curProg, maxProg, false);
    }    
    
    /**
     * Draws a bar whose color runs from red through yellow to green as the fill grows and whose
     * width is at least one point. max is forced to at least 1 and the current value clamped to
     * 0..max, so a zero or negative maximum cannot divide by zero and overfull values draw a full
     * bar.
     */
    public static void drawLifeBar(GPCanvas g, int sX, int sY, int dW, int dH, long curProg, long maxProg, boolean backdraw) {
		int G, R;
		if (backdraw) {
			g.setColorRGB(0);
			g.fillRect(sX, sY, dW, dH);
		}
        long max, max1;
        max=Math.max(1L, maxProg);
        max1=Math.max(0L, Math.min(curProg, max));
        // Above half, green stays 255 and red falls to 0 at full; at or below half, red stays 255
        // and green rises from 0. With max 100: current 75 gives red 255-191=64 and green 255;
        // current 25 gives red 255 and green 255*25*2/100=127.
        if (max1>max/2L) {
            G=255;
            R=Math.max(0, (int)(-max1*255L/max+255L));
            if (R<0) R=0;
        } else {
            R=255;
            G=Math.max(0, (int)(255L*max1*2L/max));
            if (G>255) G=255;
        }

        g.setColor(R, G, 0);
        // The width is one point plus the remaining width scaled by the ratio, so a ratio of one
        // half fills one point plus half of the rest.
        g.fillRect(sX, sY, Math.max(0,(int)(GPHelper.ptsToGp(1)+(dW-GPHelper.ptsToGp(1))*max1/max)), dH);
    }

	private static boolean firstStartGameMap=true;
	
    /**
     * Loads the hero's current map: fetches the map header, decides whether the record store holds
     * a valid copy of this map version, then reads the static parts from cache or network and
     * finally the always-fresh parts. The whole load runs with the shared-data-change flag active,
     * which makes onQuestsChanged skip its work until the flag is cleared. Returns false after a
     * fatal error report if anything throws.
     */
    public static boolean loadMapStartData() {
    	try {		
    		boolean saveBytes=false;
    		
			GameCommons.instance.sharedCriticalDataChangiesActivate();
			
	        // Part 1 of request 1200000 carries the header: map name, server index, version and
	        // checksum, read in that order.
	        NetRequest request=Com.smallReqWithMap(1200000, 1, false);
	
	        String mapName = request.dis.readUTF();
	        short mapIndex = request.dis.readShort();
	        int mapVersion = request.dis.readInt();
	        long mapCRC32 = request.dis.readLong();
	
			BattleTh.resultBattleClear();
	
			
			boolean cachMaps=true;
			// DUMP_NO disables map caching; every part is then read straight from the network and
			// nothing is written.
			if (dumpWorkType==DUMP_NO) cachMaps=false;
			
			boolean dumpMapToCach=false;
			String dumpMapName="";
			            
			boolean isMapCached=false;
			String chachMapRecordName="";
				
			if (cachMaps) {
				String cachedMapName=mapName;

				//найти карту в кэше
				Adler32 coder=new Adler32();
				// Store names are maps protocol version, "@", the Adler-32 of the map name, "@",
				// map version; the prefix lookup below finds every cached version of this map.
				coder.update(cachedMapName.getBytes());
				cachedMapName=MAPS_PROTOCOL_VERSION+"@"+String.valueOf(coder.getValue());
				
				String[] cachedMap=RSManager.getStoragesByPrefix(cachedMapName);		

				
				// Keeps the store whose trailing number equals the server's version and deletes
				// every other version of the map.
				if (cachedMap!=null && cachedMap.length>0) {
					int cachedVersion;
					for (int i=0; i<cachedMap.length; i++) {
						cachedVersion=Integer.parseInt(cachedMap[i].substring(cachedMap[i].lastIndexOf('@')+1));
						if (cachedVersion==mapVersion) {
							isMapCached=true;
							chachMapRecordName=cachedMap[i];
						} else {//удаляем, подготовка к записи актуальной версии
							RSManager.deleteStorageByName(cachedMap[i], true);
						}
					}
				}
				
				// Record 6 holds the cache format version; a missing record or a value different
				// from GamePlayConstants.c_maps_cach_data_version deletes the store and falls back
				// to the network.
				if (isMapCached) {
					//проверяем целостность
					byte[] tmpData=RSManager.getDataFromStorage(chachMapRecordName, 6);
					if (tmpData==null) {
						isMapCached=false;
						RSManager.deleteStorageByName(chachMapRecordName, true);
					} else {
						DataInputStream dis=new DataInputStream(new ByteArrayInputStream(tmpData));
						int savedMapsDataVersion=dis.readInt();
						dis.close();
						if (savedMapsDataVersion!=GamePlayConstants.c_maps_cach_data_version) {
							isMapCached=false;
							RSManager.deleteStorageByName(chachMapRecordName, true);
						}
					}
				}
				
				long cachMapCode=0;
				
				// Record 4 must exist; then an Adler-32 is computed over records 0, 1 and 3, each
				// without its first four bytes, the reply code that loadMapPart also skips when
				// replaying. Any missing record deletes the store.
				if (isMapCached) {					
					if (RSManager.getDataFromStorage(chachMapRecordName, 4)==null) {
						isMapCached=false;
						RSManager.deleteStorageByName(chachMapRecordName, true);												
					} else {
						Adler32 coder2=new Adler32();
						byte[] mapData;
					
						mapData=RSManager.getDataFromStorage(chachMapRecordName, 0);
						if (mapData==null) {
							isMapCached=false;
							RSManager.deleteStorageByName(chachMapRecordName, true);
						} else {
							coder2.update(mapData, 4, mapData.length-4);						

							mapData=RSManager.getDataFromStorage(chachMapRecordName, 1);
							if (mapData==null) {
								isMapCached=false;
								RSManager.deleteStorageByName(chachMapRecordName, true);
							} else {
								coder2.update(mapData, 4, mapData.length-4);
		
								mapData=RSManager.getDataFromStorage(chachMapRecordName, 3);
								if (mapData==null) {
									isMapCached=false;
									RSManager.deleteStorageByName(chachMapRecordName, true);
								} else {
									coder2.update(mapData, 4, mapData.length-4);
		
									cachMapCode=coder2.getValue();
								}
							}
						}
					}
				}

				if (isMapCached) {
					// A checksum that differs from the server's value makes the map download
					// again.
					if (cachMapCode!=mapCRC32) isMapCached=false;
				}
								
				// On a miss a store is created under the versioned name; only when creation
				// succeeds are replies kept (saveBytes) and written to it (dumpMapToCach).
				dumpMapName=cachedMapName+"@"+mapVersion;
				if (isMapCached) {//работаем с кэшем
					saveBytes=false;
				} else {//коды не совпадают, надо обновляться
					saveBytes=dumpMapToCach=RSManager.createStorage(dumpMapName, 200000);
				}
			}

			long safe=0;
			
			// Server parts 2 to 6 go to records 0 to 4 and loading stages 1 to 5, and server part
			// 18 to record 5 and stage 18; the stages read into currentGameMap in this order, each
			// building on the ones before.
			safe=loadMapPart(saveBytes, dumpMapToCach, dumpMapName, isMapCached, chachMapRecordName, safe, 2, 0, 1);
			safe=loadMapPart(saveBytes, dumpMapToCach, dumpMapName, isMapCached, chachMapRecordName, safe, 3, 1, 2);
			safe=loadMapPart(saveBytes, dumpMapToCach, dumpMapName, isMapCached, chachMapRecordName, safe, 4, 2, 3);
			safe=loadMapPart(saveBytes, dumpMapToCach, dumpMapName, isMapCached, chachMapRecordName, safe, 5, 3, 4);
			safe=loadMapPart(saveBytes, dumpMapToCach, dumpMapName, isMapCached, chachMapRecordName, safe, 6, 4, 5);
			// The battle map takes its base state from the game map after stages 1 to 5 and before
			// stage 18.
			currentBattleMap.applyVirginFromMap(currentGameMap, true);
			safe=loadMapPart(saveBytes, dumpMapToCach, dumpMapName, isMapCached, chachMapRecordName, safe, 18, 5, 18);

			// The format version record is written only after all parts, so a download interrupted
			// earlier leaves record 6 missing and the next load deletes that partial copy.
			if (dumpMapToCach) {
				ByteArrayOutputStream byteArrayOutputStream=new ByteArrayOutputStream();
				DataOutputStream dos=new DataOutputStream(byteArrayOutputStream);															
				dos.writeInt(GamePlayConstants.c_maps_cach_data_version);
				dos.flush();
				byte[] data=byteArrayOutputStream.toByteArray();
				dos.close();
	
				RSManager.addStorageWithData(dumpMapName, data, 6);
			}

			// With a cached map, server part 8 is still fetched and read as stage 7; it is not
			// taken from or written to the cache.
			if (isMapCached) {
				NetRequest request1;
				for (int i=8; i<=8; i++) {
					request1=Com.smallReqWithMap(1200000, i, false);
					currentGameMap.readFromStream(request1, request1.dis, fontSmall, i-1);
				}
			}
			
			//запрашиваем изменяемые и локальные данные
			request=Com.smallReqWithMap(1200000, 19, false);
			// Part 19 carries the changeable and local data, read as stages 16 and then 6,
			// followed by payment, text and world-map position fields that must be read in exactly
			// this order.
			currentGameMap.readFromStream(request, request.dis, fontSmall, 16);
			currentGameMap.readFromStream(request, request.dis, fontSmall, 6);
			
			//игровой декор на бэт карту
			for (int i=0; i<currentGameMap.towns.length; i++) {
				Town town=currentGameMap.towns[i];
				// Towns of type 406 hold an AddingDecorCreator whose decor is also placed on the
				// battle map.
				if (town.type==406) {
					currentBattleMap.addDecors(((Town.AddingDecorCreator)town.additional).creatingDecs, false);
				}
			}
            
            mapPayCoof = request.dis.readInt();
            
            smsText = request.dis.readUTF();
            c_ID_text = request.dis.readUTF();
            c_SMS_number = request.dis.readUTF();

            GamePlayConstants.c_come_text = request.dis.readUTF(); 
            
            // World-map position of this map; when c_world_map_cur_pos_is is true, startGameMap
            // widens the camera limits by one tile on each side.
            GamePlayConstants.c_world_map_cur_pos_is = request.dis.readBoolean();
            GamePlayConstants.c_world_map_cur_pos_x = request.dis.readInt();
            GamePlayConstants.c_world_map_cur_pos_y = request.dis.readInt();
            GamePlayConstants.c_world_map_cur_loc_info = request.dis.readUTF();
            
            currentGameMap.initAfterLoad();
            
            if (currentGameMap.home) {
            	Strategist.instance.stableAllItems();
            }
            
            // Name and index are set after initAfterLoad; onQuestsChanged later matches curMapId
            // against nameId, so they must be set before the flag is cleared.
            currentGameMap.nameId=mapName;
            currentGameMap.serverIndex = mapIndex;

            currentBattleMap.nameId=mapName;
            currentBattleMap.serverIndex = mapIndex;

            currentGameMap.lightingRebake();
            currentBattleMap.lightingRebake();
    	} catch (Exception e) {
			GameCommons.instance.sharedCriticalDataChangiesDeactivate();    		
			SendMistace("Кеш неисправен. Удалите игру и поставьте заново. Нажмите НЕТ при вопросе о сохранении старых данных приложения, или сотрите папку temp. Подробнее: www.game.example/support/", true, true, e);
    		return false;		
    	}
		
		GameCommons.instance.sharedCriticalDataChangiesDeactivate();
		
		// Quest markers and paths are rebuilt on this thread now that the flag is cleared, because
		// onQuestsChanged does nothing while it is active.
		onStrategChanged(true);
		

		
		return true;
    }

    /**
     * Reads one map part either from the network as part serverPartInd of request 1200000 or from
     * record recordStorePartImd of the cached store, skipping the reply code at the start of the
     * cached bytes, then passes the stream to currentGameMap as stage mapLoadEtapInd. With
     * dumpMapToCach the raw reply is written to the same record index. Returns safe plus the
     * length of the cached record read.
     */
    private static long loadMapPart(boolean saveBytes, boolean dumpMapToCach, String dumpMapName, boolean mapCached, String chachMapRecordName, long safe, int serverPartInd, int recordStorePartImd, int mapLoadEtapInd) throws Exception {
        NetRequest request=new NetRequest();
	    if (!mapCached) {
	
	        //устанавливаем поток получения данных
	        request=Com.smallReqWithMap(1200000, serverPartInd, saveBytes);
	    } else {
	    	byte[] tmp;
	    	tmp=RSManager.getDataFromStorage(chachMapRecordName, recordStorePartImd);
	    	safe+=tmp.length;
	    	request.dis=new DataInputStream(new ByteArrayInputStream(tmp));
            request.dis.readInt();
	    }
	
	    //загружаем данные
	    currentGameMap.readFromStream(request, request.dis, fontSmall, mapLoadEtapInd);
	    if (dumpMapToCach) {
	        RSManager.addStorageWithData(dumpMapName, request.savedBytes, recordStorePartImd);
	        // The raw copy is dropped once stored, so it does not stay attached to the request.
	        request.savedBytes=null;
	    }
	    return safe;
	}



    /**
     * Sends request 4100000 at most once per map load and reads no reply payload; startGameMap
     * resets the flag for each new map.
     */
    public static void sendWhatInBlock() {
        if (!GameTh.sendWhatInBlock) {
            GameTh.sendWhatInBlock=true;

            PrBarTh.Set(true);
            NetRequest request=new NetRequest();
            request.writeHeader(4100000);
            sendRequest(request);
            PrBarTh.Stop();
        }
    }

    /**
     * In justLoading mode only the map is loaded, the camera limited and the map buffer redrawn,
     * then the previous client state restored. Otherwise lag counters, the map buffer, menus and
     * the game and main threads are also reset, the client switches to the map state and finished
     * quests are checked.
     */
    public static void startGameMap(boolean justLoading, boolean byMapChangeEvent) {
    	if (justLoading) {
            PrBarTh.Set(true);
    		ClientState.instance.set(ClientState.CLIENT_STATE_LOADING_MAP);
            
            try {
            	if (!loadMapStartData()) return;
            } catch(Exception e999) {
            	e999.printStackTrace();
            	return;
            }
    		
    		PrBarTh.setProgress(100);

            // With a world-map position the camera may move one tile past every edge: for a
            // 1000-wide map and 50-wide tiles the range starts at -50 and spans 1100.
            if (GamePlayConstants.c_world_map_cur_pos_is) {
                Com.cameraWorld.setLimit(-Tile.size.widthGp, -Tile.size.heightGp, currentGameMap.widthGp+Tile.size.widthGp*2, currentGameMap.heightGp+Tile.size.heightGp*2);
            } else {
                Com.cameraWorld.setLimit(0, 0, currentGameMap.widthGp, currentGameMap.heightGp);
            }

			GameCommons.instance.redrawMapBuffer();
    		//включение карты
    		ClientState.instance.revert();

            PrBarTh.Stop();
    	} else {
            PrBarTh.Set(true);
            ClientState.instance.set(ClientState.CLIENT_STATE_LOADING_MAP);


            GameTh.sendWhatInBlock=false;
            lagShowTime=100;
            lagShowTimeLastSecTime=Mystery.currentTimeMillis;
            lagShowTimeCurMax=0;
            lagTime=0;
            lagTimeLast=Mystery.currentTimeMillis;
            
            try {
            	if (!loadMapStartData()) return;
            } catch(Exception e999) {
            	e999.printStackTrace();
            	return;
            }
    		
    		PrBarTh.setProgress(100);
    		

            if (GamePlayConstants.c_world_map_cur_pos_is) {
                cameraWorld.setLimit(-Tile.size.widthGp, -Tile.size.heightGp, currentGameMap.widthGp+Tile.size.widthGp*2, currentGameMap.heightGp+Tile.size.heightGp*2);
            } else {
                cameraWorld.setLimit(0, 0, currentGameMap.widthGp, currentGameMap.heightGp);
            }

            mapBuffer.Reset();

			// Menus 185 and 195 stay open across the map change; 185 is also the dialog used below
			// to report quest rewards.
			tryCloseMenuWithNecessaryCheck();


            GameTh.Reset();
            mainTh.reset();
            MenuSupport.instance.curActiveTownInd=-1;
            GameTh.waitChangeMap=false;
            GamePlayConstants.clanLastCheckArenaTime=Mystery.currentTimeMillis;
            Com.GameTh.Set(false, false);

    		ClientState.instance.set(ClientState.CLIENT_STATE_MAP);

            try {
                // Quests are auto-rejected only when a map change event caused this load; turning
                // in finished quests is checked on every full load. res[0] holds a status and
                // res[1] the message: a dialog for CANT_GIVE_REWARD and SUCCESS, a float text for
                // SUCCESS_FLOAT.
                if (byMapChangeEvent) {
                	QuestStrateg.instance.checkGetnQuestsForAutoReject(currentGameMap, null, Strategist.instance);
                }

                String[] res=QuestStrateg.instance.checkGetnQuestsForDone(currentGameMap, null, Strategist.instance, false);
                if (res[0]=="CANT_GIVE_REWARD" || res[0]=="SUCCESS") MenuGameCustom.instantiateOtherMenuList().showOKMenu(185, res[1]);
                if (res[0]=="SUCCESS_FLOAT") GameCommons.instance.showFloatText(res[1]);
            } catch (Exception e999) {
            	e999.printStackTrace();
            	GameCommons.instance.showFloatText("Ошибка при попытке сдать квест на карте");
            }

            PrBarTh.Stop();
    	}
    }

    /**
     * Records the time since the previous call and tracks the longest interval; every 5 seconds
     * that peak becomes lagShowTime and tracking restarts. Example: intervals of 40, 250 and 60 ms
     * within one window make lagShowTime 250 when the window closes.
     */
    public static void fixLag() {
		long now=Mystery.currentTimeMillis;
		lagTime=now-lagTimeLast;
		lagTimeLast=now;
		if (lagTime>lagShowTimeCurMax) lagShowTimeCurMax=lagTime;
		if (now-lagShowTimeLastSecTime>=5000L) {
	        lagShowTimeLastSecTime=now;
	        lagShowTime=lagShowTimeCurMax;
	        lagShowTimeCurMax=0;
		}
    }
    
    /**
     * Caps the displayed count so any number above 9 shows as 9+.
     */
    public static String getPlayersInGameFix() {
    	return playersInGame>9?"9+":String.valueOf(playersInGame);
    }

    /**
     * Saves the settings, which include the screen size, resizes the screen camera, derives the
     * world and battle cameras from it, and passes the new size to the game, battle, menu and
     * common GUI code.
     */
    public static void onProvideResolution(GPSizeI screenSize, int screenDensity, boolean justPaint) {		
		saveConfigData(curSaveCode);
    	
		cameraScreen.setSize(screenSize.widthGp, screenSize.heightGp, screenDensity);
        initCameras();
        
        
        flgs_ClearScreen=true;
        if (GameTh!=null) GameTh.onProvideResolution(cameraScreen.widthGp, cameraScreen.heightGp, screenDensity);
        if (battleTh!=null) battleTh.onProvideResolution(cameraScreen.widthGp, cameraScreen.heightGp);
		MenuManager.instance.onProvideResolution(cameraScreen.widthGp, cameraScreen.heightGp, screenDensity, justPaint);
        GameCommons.instance.onProvideResolution();
    }

    public static int chatFontSize;
    /**
     * The new chat font size is persisted immediately.
     */
    public static void changeFontSize(int fs) {
        chatFontSize=fs;
        saveConfigData(curSaveCode);
    }

    public static Vector enteredNames=new Vector();
    /**
     * Keeps one entry per name: an existing name only gets its date refreshed, a new name is
     * appended; the list is saved and later sent with every login request.
     */
    public static void addEnterName(String name) {
        boolean needAdd=true;
        for (int i=0; i<enteredNames.size(); i++) {
            if (((EnterName)enteredNames.elementAt(i)).name.equals(name)) {
                ((EnterName)enteredNames.elementAt(i)).date=System.currentTimeMillis();
                needAdd=false;
                break;
            }
        }

        if (needAdd) enteredNames.addElement(new EnterName(name));

        saveConfigData(curSaveCode);
    }


    /**
     * Saves with the current save code and render type.
     */
    public static void saveConfigData() {
    	saveConfigData(curSaveCode);
    }

    public static void saveConfigData(int saveCode) {
    	saveConfigData(saveCode, FrameWork.getInstance().getCurrentRenderType());
    }
    
    /**
     * Writes all settings as record 1 of the main data store, replacing it when present. The order
     * of fields is the format loadConfigData reads and the leading 30025 is its version, so a new
     * field must be appended at the end, the version raised and a matching version check added to
     * the loader. Errors are only printed.
     */
    public static void saveConfigData(int saveCode, int renderType) {
        try {
            curSaveCode=saveCode;

            RecordStore RS=innerOpenRecordStore(getRecordStoreBaseName(false)+"_main_data", true);

            ByteArrayOutputStream ba=new ByteArrayOutputStream();
            DataOutputStream da=new DataOutputStream(ba);

            da.writeInt(30025);
            da.writeInt(lastValidPort);
            // Screen size is written for the record only; the loader skips both values.
            da.writeInt(mainTh.getScreenWidthPx());
            da.writeInt(mainTh.getScreenHeightPx());
            da.writeInt(chatFontSize);
            da.writeUTF(newg_name);

            da.writeInt(saveCode);
            // A constant true that loadConfigData reads and discards.
            da.writeBoolean(true);
            da.writeBoolean(autoGameEnter);
            if (autoLoginSavedPassword!=null) {
                da.writeBoolean(true);
                da.writeUTF(autoLoginSavedPassword);
            } else {
                da.writeBoolean(false);
            }
            if (autoLoginSavedNativeAccountId!=null) {
                da.writeBoolean(true);
                da.writeUTF(autoLoginSavedNativeAccountId);
            } else {
                da.writeBoolean(false);
            }
            da.writeByte(strategsLevel);
            da.writeByte(monstersLevel);
            da.writeByte(decorsLevel);
            da.writeByte(tilesLevel);
            da.writeByte(animSpritesLevel);
            da.writeByte(dumpWorkType);
            da.writeBoolean(safeBuffersDisable);
            da.writeBoolean(drawCover);
            da.writeByte(animationLevel);//animation
            // The loader reads and discards this value and takes the menu line height from the
            // framework instead.
            da.writeInt(menuLineAddingHeight);


            da.writeInt(enteredNames.size());
            for (int i=0; i<enteredNames.size(); i++) {
                da.writeUTF(((EnterName)enteredNames.elementAt(i)).name );
                da.writeLong(((EnterName)enteredNames.elementAt(i)).date);
            }

            da.writeInt(softLineAddingHeight);
            da.writeBoolean(drawAuras);
            da.writeBoolean(isEverythingBad);
            da.writeInt(touchControlType);
			da.writeByte(renderType);
			// The active density is stored; loadConfigData reads it into
			// densityForDataLoadsInCache, which is how the next start knows which density its
			// cache was built for.
			da.writeInt(densityForDataLoadsActive);
			
			//аудио настройки
			da.writeBoolean(SoundManager.instance.isConfigSoundsEnabled());
			da.writeBoolean(SoundManager.instance.isConfigMusicEnabled());
            
            da.flush();
            byte[] res=ba.toByteArray();

            // With no deletions in this store record ids run from 1, so one or more records means
            // record 1 exists and is overwritten in place.
            if (RS.getNumRecords()>=1) {
                RS.setRecord(1, res, 0, res.length);
            } else {
                RS.addRecord(res, 0, res.length);
            }
            da.close();
            ba.close();
            
            Com.innerCloseRecordStore(RS);
        } catch (Exception e999) {
            e999.printStackTrace();
        }
    }
    
    /**
     * With dependsOnProtocolVersion the client protocol version is appended, giving one store per
     * protocol version.
     */
    public static String getRecordStoreBaseName(boolean dependsOnProtocolVersion) {
        return "NewFOWOL xen"+(dependsOnProtocolVersion?"_"+Com.CLIENT_PROTOCOL_VERSION:"");
    }
    
    /**
     * Name of the resource store, formed from the base name plus a fixed suffix.
     */
    public static String getRecordStoreForNetResourcesName(boolean dependsOnProtocolVersion) {
    	return getRecordStoreBaseName(dependsOnProtocolVersion)+"_net_data_3";
    }
	
    /**
     * Sets defaults, then reads record 1 of the settings store in saveConfigData's order, using
     * the stored format version to skip fields older formats lack. It then removes duplicate
     * names, clamps strategsLevel and saves again, which rewrites the record in the current
     * format. An empty or missing record just writes the defaults; an exception leaves the values
     * read up to that point.
     */
    public static void loadConfigData() {
        menuLineAddingHeight=FrameWork.getInstance().getPrefAddingMenuHeight();
    	softLineAddingHeight=FrameWork.getInstance().getPrefAddingSoftHeight();
    	
        animationLevel=0;
        touchControlType=TOUCH_CONTROL_TYPE_DIRECT;
        touchControlType=TOUCH_CONTROL_TYPE_TOUCH;
        drawAuras=true;
        isEverythingBad=false;

        RecordStore RS=null;
        try {
        	RS=innerOpenRecordStore(getRecordStoreBaseName(false)+"_main_data", true);
            StatCollect.fixMesure("loadConfigData openRecordStore");
            // Default save code when no settings record exists; a stored code replaces it below.
            curSaveCode=1;
            if (RS.getNumRecords()>=1) {
                StatCollect.fixMesure("loadConfigData getNumRecords");
                byte[] res=RS.getRecord(1);
                StatCollect.fixMesure("loadConfigData getRecord");
                final int l=res.length;

                if (l>0) {
                    ByteArrayInputStream ba=new ByteArrayInputStream(res);
                    DataInputStream da=new DataInputStream(ba);
                    int ver;
                    ver=da.readInt();
                    autoGameEnter=true;
                    autoLoginSavedPassword=null;
                    
                    drawCover=true;

                    StatCollect.fixMesure("loadConfigData read ver "+ver);
                    
                    lastValidPort=da.readInt();

                    da.readInt();//width
                    da.readInt();//height

                    chatFontSize=da.readInt();
                    newg_name=da.readUTF();

                    int last_load_code=da.readInt();
                    curSaveCode=last_load_code;
                    // Skips the constant boolean written by saveConfigData.
                    da.readBoolean();
                    autoGameEnter=da.readBoolean();
                    if (da.readBoolean()) {
                        autoLoginSavedPassword=da.readUTF();
                    } else {
                        autoLoginSavedPassword=null;
                    }

                    // Fields added in later formats are read only when ver is high enough: a
                    // record of format 30019 yields soft line height and auras but keeps the
                    // defaults for every newer field.
                    if (ver>=30024) {
                        if (da.readBoolean()) {
	                        autoLoginSavedNativeAccountId=da.readUTF();
	                    } else {
	                        autoLoginSavedNativeAccountId=null;
	                    }
                    } else {
                        autoLoginSavedNativeAccountId=null;
                    }

                    strategsLevel=da.readByte();
                    monstersLevel=da.readByte();
                    decorsLevel=da.readByte();
                    tilesLevel=da.readByte();
                    animSpritesLevel=da.readByte();
                    dumpWorkType=da.readByte();
                    safeBuffersDisable=da.readBoolean();
                    drawCover=da.readBoolean();
                    // Formats before 30018 already wrote this byte but not as the animation level,
                    // so it is read and discarded.
                    if (ver>=30018) animationLevel=da.readByte(); else da.readByte();
                    // The stored menu line height is ignored; the framework preference set at the
                    // top is kept.
                    da.readInt();


                    StatCollect.fixMesure("loadConfigData read base data");
                    int pr=da.readInt();
                    for (int i=0; i<pr; i++) enteredNames.addElement(new EnterName(da.readUTF(), da.readLong()));
                    
                    if (ver>=30019) {
                        softLineAddingHeight=da.readInt();
                        drawAuras=da.readBoolean();
                    }
                    if (ver>=30020) {
                        isEverythingBad=da.readBoolean();
                    }
                    if (ver>=30021) {
                        touchControlType=da.readInt();
                    }
                    if (ver>=30022) {
                        FrameWork.getInstance().setCurrentRenderType(da.readByte());
                    }
                    if (ver>=30023) {
                        // Read into the cached density, not the active one; validateCacheData
                        // compares the two.
                        densityForDataLoadsInCache=da.readInt();                        
                    }
                    if (ver>=30025) {
                        SoundManager.instance.setConfigSoundsEnabled(da.readBoolean());                        
                        SoundManager.instance.setConfigMusicEnabled(da.readBoolean());                        
                    } else {
                    	SoundManager.instance.setConfigSoundsEnabled(true);
                        SoundManager.instance.setConfigMusicEnabled(true);
                    }

                    StatCollect.fixMesure("loadConfigData read names");
                    da.close();
                    ba.close();
                    StatCollect.fixMesure("loadConfigData removeAll");

                    // Removes later duplicates and keeps the first occurrence of each name; the
                    // index steps back after a removal so the element shifted into place is
                    // checked. Example: a, b, a becomes a, b.
                    for (int i=0; i<enteredNames.size(); i++) {
                        for (int i1=0; i1<i; i1++) {
                            if (((EnterName)enteredNames.elementAt(i)).name.equals(((EnterName)enteredNames.elementAt(i1)).name)) {
                                enteredNames.removeElementAt(i);
                                i--;
                                break;
                            }
                        }
                    }

                    if (strategsLevel<0) strategsLevel=0;
                    if (strategsLevel>4) strategsLevel=4;

                    StatCollect.fixMesure("loadConfigData proc names");
                    Com.innerCloseRecordStore(RS);
                    StatCollect.fixMesure("loadConfigData closeRecordStore");
                    saveConfigData(curSaveCode);
                    StatCollect.fixMesure("loadConfigData saveConfigData");
                } else {
                    Com.innerCloseRecordStore(RS);
                    saveConfigData(curSaveCode);
                }
            } else {
                Com.innerCloseRecordStore(RS);
                saveConfigData(curSaveCode);
            }

            // A saved code of 2 means the last network download started but did not reach
            // loadCommonData's final save, so the store named by
            // getRecordStoreForNetResourcesName(false) is deleted.
            if (curSaveCode==2) {
                try {
                	RecordStore.deleteRecordStore(getRecordStoreForNetResourcesName(false));
                } catch (RecordStoreException e999) {
                	e999.printStackTrace();
                }
            }

        } catch (Exception e999) {
            e999.printStackTrace();
            if (RS!=null) {
                try {
                    Com.innerCloseRecordStore(RS);
                } catch (Exception e888) {
                }
            }
        }
        StatCollect.fixMesure("loadConfigData exit");

        // Only the two touch modes are accepted; anything else falls back to TOUCH.
        if (touchControlType!=TOUCH_CONTROL_TYPE_TOUCH && touchControlType!=TOUCH_CONTROL_TYPE_DIRECT) touchControlType=TOUCH_CONTROL_TYPE_TOUCH;
    }

    /**
     * Handle of the resource store, reopened and closed by each call of the two methods below.
     */
    public static RecordStore connRS;

    public static RecordStore innerOpenRecordStore(String rName, boolean create) throws RecordStoreException {
        return RecordStore.openRecordStore(rName, create);
    }

    public static void innerCloseRecordStore(RecordStore rs) throws RecordStoreException {
        rs.closeRecordStore();
    }


    /**
     * Opens record rs_ind of the protocol-specific resource store and returns a stream positioned
     * after its first int, the reply code that smallReq consumed when the same bytes came from the
     * network. Returns null when the store has fewer than rs_ind records. The store is closed
     * before the stream is returned.
     */
    public static DataInputStream connectToRSForNetResources(int rs_ind) throws Exception {
    	
    	connRS=innerOpenRecordStore(getRecordStoreForNetResourcesName(true), true);
        
        DataInputStream stream;
        if (connRS.getNumRecords()>=rs_ind) {
            InputStream is=connRS.getRecordInputStream(rs_ind);
            stream=new DataInputStream(is);
            stream.readInt();

            innerCloseRecordStore(connRS);
        } else {
            innerCloseRecordStore(connRS);
            stream=null;
        }

        return stream;
    }

    /**
     * Overwrites record rs_ind when it exists, otherwise appends. addRecord takes the next free
     * id, so an append lands at rs_ind only when records are written in increasing order without
     * gaps, which the loaders keep by advancing curStore by exactly one per part.
     */
    public static void dumpToRSForNetResources(int rs_ind, byte[] bts) throws Exception {
    	connRS=innerOpenRecordStore(getRecordStoreForNetResourcesName(true), true);
		if (connRS.getNumRecords()>=rs_ind) {
		    connRS.setRecord(rs_ind, bts, 0, bts.length);
		} else {
		    connRS.addRecord(bts, 0 , bts.length);
		}

		innerCloseRecordStore(connRS);
    }

    /**
     * Reads nested arrays where each level is a count followed by its elements; loadInt1 turns 3,
     * 10, 20, 30 into {10, 20, 30}, and loadInt3 applies the same rule two levels deeper.
     */
    public static int[][][] loadInt3(NetRequest request) throws Exception {
        int[][][] res=new int[request.dis.readInt()][][];
        for (int i=0; i<res.length; i++) res[i]=loadInt2(request);
        return res;
    }

    private static int[][] loadInt2(NetRequest request) throws Exception {
        int[][] res=new int[request.dis.readInt()][];
        for (int i=0; i<res.length; i++) res[i]=loadInt1(request);
        return res;
    }

    public static int[] loadInt1(NetRequest request) throws Exception {
        int[] res=new int[request.dis.readInt()];
        for (int i=0; i<res.length; i++) res[i]=request.dis.readInt();
        return res;
    }

    /**
     * A count followed by that many UTF strings.
     */
    public static String[] loadString1(NetRequest request) throws Exception {
        String[] res=new String[request.dis.readInt()];
        for (int i=0; i<res.length; i++) res[i]=request.dis.readUTF();
        return res;
    }
    
    /**
     * Loads the game resources part by part, either from the network or by replaying the resource
     * store when byDump is true, and fills the static tables, fonts, aura types, world map and
     * constants. curStore starts at 3 and advances by one per part (TexturesManager.loadCach and
     * prepareFull return the next index), so both paths must take exactly the same parts in the
     * same order under the same render type, or bytes are parsed into the wrong tables.
     */
    public static void LoadSomeData(boolean byDump) throws Exception
    {    	    	
    	System.out.println("FeastOfWar INFO LoadSomeData Start");
        NetRequest request=new NetRequest();        
        
        // Records 1 and 2 are used by loadCommonData for identification and skills.
        int curStore=3;
        
        System.out.println("FeastOfWar INFO LoadSomeData 1");                
        // In blitting mode the sprite images arrive in strategGameImagesPhasesCount separate
        // parts, each with its own record.
        if (FrameWork.getInstance().getCurrentRenderType()==FrameWork.RENDER_TYPE_BLITTING) {
        	System.out.println("FeastOfWar INFO LoadSomeData 1.1");        
                
        	for (short i=0; i<ImagesGlobal.strategGameImagesPhasesCount; i++) {
	            PrBarTh.setText(((byDump)?("[Кэш]"):("[Сеть]"))+("Игровые спрайты")+" "+(i+1)+"/"+(ImagesGlobal.strategGameImagesPhasesCount));
	            if (byDump) {
	                if (dumping) request.dis=connectToRSForNetResources(curStore);
	            } else {
	                // Request 971 takes the strateg level, the phase index and the density.
	                request=smallReq(1000000, 971, new int[]{strategsLevel, i, densityForDataLoadsActive}, dumping);
	                if (dumping) {
	                    dumpToRSForNetResources(curStore, request.savedBytes);
	                    request.savedBytes=null;
	                }
	                
	            }
	
	            ImagesGlobal.loadStrategGameImages(request.dis, i);
	            request.dis.close();
	            curStore++;
        	}
        } else {
        	System.out.println("FeastOfWar INFO LoadSomeData 1.2");        
            
        	// In OpenGL mode the sprite images come as one texture set through TexturesManager,
        	// and the last loaded image becomes the sprite image.
        	curStore=TexturesManager.loadCach(
        			"Игровые спрайты",
        			"Игровые спрайты",
        			curStore, 
        			new int[]{decorsLevel, monstersLevel, drawAuras?0:1, strategsLevel},
        			densityForDataLoadsActive,
        			byDump,
        			dumping,
        			990
        	);
            ImagesGlobal.setStrategGameImage(TexturesManager.getImage(TexturesManager.getLastName()));
            
        }
        System.out.println("FeastOfWar INFO LoadSomeData 2");        
        
        //SounMannager подготовитель
        curStore=SoundManager.instance.prepareFull(curStore, byDump, dumping);       
        
        System.out.println("FeastOfWar INFO LoadSomeData 3");        
        
        //рассы
        PrBarTh.setText(((byDump)?("[Кэш]"):("[Сеть]"))+"Описание рас");
        if (byDump) {
            if (dumping) request.dis=connectToRSForNetResources(curStore);
        } else {
        	request=smallReq(1000000, 970, dumping);
            if (dumping) {
                dumpToRSForNetResources(curStore, request.savedBytes);
                request.savedBytes=null;
            }
        }
        PrBarTh.setText("Расы получены");

        
        
        // Race descriptions come before animation and sprite descriptions, which follow in their
        // own records.
        StrategRace.loadAllFromStream(request.dis);        
        request.dis.close();
        curStore++;
        
        System.out.println("FeastOfWar INFO LoadSomeData 4");        
        
        PrBarTh.setText(((byDump)?("[Кэш]"):("[Сеть]"))+"Описание программных анимации");
        if (byDump) {
            if (dumping) request.dis=connectToRSForNetResources(curStore);
        } else {
        	request=smallReq(1000000, 972, dumping);
            if (dumping) {
                dumpToRSForNetResources(curStore, request.savedBytes);
                request.savedBytes=null;
            }
        }
        
        StrategProgramAnim.loadAllFromStream(request.dis);    
        request.dis.close();
        curStore++;
        
        System.out.println("FeastOfWar INFO LoadSomeData 5");        
        
        PrBarTh.setText(((byDump)?("[Кэш]"):("[Сеть]"))+"Описание спрайтов");
        if (byDump) {
            if (dumping) request.dis=connectToRSForNetResources(curStore);
        } else {
        	// Request codes and parameters differ by render type; the render type is saved with
        	// the settings, so the cache is replayed under the same type that built it.
        	if (FrameWork.getInstance().getCurrentRenderType()==FrameWork.RENDER_TYPE_OPENGL) {
        		request=smallReq(1000000, 991, new int[]{decorsLevel, monstersLevel, drawAuras?0:1, strategsLevel, densityForDataLoadsActive}, dumping);
        	} else {
        		request=smallReq(1000000, 973, strategsLevel, dumping);
        	}
            if (dumping) {
                dumpToRSForNetResources(curStore, request.savedBytes);
                request.savedBytes=null;
            }
        }
        
        // Sprite descriptions are resolved against the sprite images loaded earlier in this
        // method.
        StrategAnimSprite.loadAllFromStream(request.dis, ImagesGlobal.strategGameImages);    
        request.dis.close();
        curStore++;
        
        System.out.println("FeastOfWar INFO LoadSomeData 6");        
        
        PrBarTh.setText(((byDump)?("[Кэш]"):("[Сеть]"))+"Описание спрайтов в игре");
        if (byDump) {
            if (dumping) request.dis=connectToRSForNetResources(curStore);
        } else {
        	request=smallReq(1000000, 974, strategsLevel, dumping);
            if (dumping) {
                dumpToRSForNetResources(curStore, request.savedBytes);
                request.savedBytes=null;
            }
        }
        
        StrategAnimGroup.loadAllFromStream(request.dis);        
        request.dis.close();
        curStore++;
        
        System.out.println("FeastOfWar INFO LoadSomeData 7");        
        
        // OpenGL loads land and decor textures as one set, while blitting loads bodies, decor,
        // land, heads and effects as five sets, so the two modes use different numbers of records.
        if (FrameWork.getInstance().getCurrentRenderType()==FrameWork.RENDER_TYPE_OPENGL) {
        	System.out.println("FeastOfWar INFO LoadSomeData 7.1");        
            
            curStore=TexturesManager.loadCach(
            		"Графика\nземель",
            		"Графика\nземли",
            		curStore, 
            		new int[]{tilesLevel, decorsLevel},
            		densityForDataLoadsActive,
            		byDump,
            		dumping,
            		968
            );
        } else {
        	System.out.println("FeastOfWar INFO LoadSomeData 7.2"); 
            
            //"Графика\nтел"
            curStore=TexturesManager.loadCach(
            		"Графика\nтел",
            		"Графика\nтела",
            		curStore, 
            		new int[]{monstersLevel},
            		densityForDataLoadsActive,
            		byDump,
            		dumping,
            		910
            );
            
            System.out.println("FeastOfWar INFO LoadSomeData 7.3"); 
            
            //"Графика\nдекора"
            curStore=TexturesManager.loadCach(
            		"Графика\nдекора",
            		"Графика\nдекора",
            		curStore, 
            		new int[]{decorsLevel},
            		densityForDataLoadsActive,
            		byDump,
            		dumping,
            		920
            );
            
            System.out.println("FeastOfWar INFO LoadSomeData 7.4"); 
            
            //"Графика\nземли"
            curStore=TexturesManager.loadCach(
            		"Графика\nземель",
            		"Графика\nземли",
            		curStore, 
            		new int[]{tilesLevel},
            		densityForDataLoadsActive,
            		byDump,
            		dumping,
            		930
            );
            
            System.out.println("FeastOfWar INFO LoadSomeData 7.5"); 
            
            //"Графика\nголов"
            curStore=TexturesManager.loadCach(
            		"Графика\nголов",
            		"Графика\nголовы",
            		curStore, 
            		new int[]{monstersLevel},
            		densityForDataLoadsActive,
            		byDump,
            		dumping,
            		940
            );
            
            System.out.println("FeastOfWar INFO LoadSomeData 7.6"); 
            
            //Графика\nэффектов
            curStore=TexturesManager.loadCach(
            		"Графика\nэффектов",
            		"Графика\nэффекта",
            		curStore, 
            		new int[]{0},
            		densityForDataLoadsActive,
            		byDump,
            		dumping,
            		950
            );
        }
        
        System.out.println("FeastOfWar INFO LoadSomeData 8");                
        
        if (FrameWork.getInstance().getCurrentRenderType()==FrameWork.RENDER_TYPE_BLITTING) {
        	//"Дополнительные спрайты"
        	curStore=TexturesManager.loadCach(
        			"Дополнительные спрайты",
        			"Дополнительные спрайты",
        			curStore, 
        			new int[]{},
        			densityForDataLoadsActive,
        			byDump,
        			dumping,
        			997
        	);
        }
        
        PrBarTh.setText(((byDump)?("[Кэш]"):("[Сеть]"))+"Дополнительные спрайты");
        if (byDump) {
            if (dumping) request.dis=connectToRSForNetResources(curStore);
        } else {
        	if (FrameWork.getInstance().getCurrentRenderType()==FrameWork.RENDER_TYPE_OPENGL) {
        		request=smallReq(1000000, 995, new int[]{tilesLevel, decorsLevel, monstersLevel, drawAuras?0:1, strategsLevel, densityForDataLoadsActive}, dumping);
        	} else {
        		request=smallReq(1000000, 996, dumping);
        	}
            if (dumping) {
                dumpToRSForNetResources(curStore, request.savedBytes);
                request.savedBytes=null;
            }
        }
        
        // This part holds the extra animated sprites and, in OpenGL mode, two font area
        // descriptions read right after them.
        ImagesGlobal.loadAddingAnimSprites(request.dis);        
        
        
        if (FrameWork.getInstance().getCurrentRenderType()==FrameWork.RENDER_TYPE_OPENGL) {
            ImageLevelAreaDesc smallFontImageDesc=new ImageLevelAreaDesc(request.dis);
            ImageLevelAreaDesc clanFontImageDesc=new ImageLevelAreaDesc(request.dis);
        	
            Com.fontSmall=new MystFont(
            		smallFontImageDesc.img, smallFontImageDesc.rxPx, smallFontImageDesc.ryPx, smallFontImageDesc.rwPx, smallFontImageDesc.rhPx,
            		GPHelper.pxToPx(8, 10, smallFontImageDesc.pxDensity),
            		GPHelper.pxToPx(8, 10, smallFontImageDesc.pxDensity),
            		GPHelper.ptsToPx(0, smallFontImageDesc.pxDensity),
            		GPHelper.ptsToPx(0, smallFontImageDesc.pxDensity),
            		GPHelper.ptsToPx(0, smallFontImageDesc.pxDensity),
            		smallFontImageDesc.pxDensity,
            		null,
            		"/Data/All/FontAnim/", 200, 2
            );
            
            // The old clan font's image is copied into the new atlas area before fontClan is
            // replaced, so the fontClan created in loadCommonData must already exist here.
            FrameWork.getInstance().replaceInImage(clanFontImageDesc.img.imagePx, fontClan.src.imagePx, clanFontImageDesc.rxPx, clanFontImageDesc.ryPx, clanFontImageDesc.img.density, fontClan.src.density);
            Com.fontClan=new MystFont(
            	clanFontImageDesc.img, clanFontImageDesc.rxPx, clanFontImageDesc.ryPx, clanFontImageDesc.rwPx, clanFontImageDesc.rhPx,
        		GPHelper.pxToPx(8, 10, clanFontImageDesc.pxDensity),
        		GPHelper.ptsToPx(0, clanFontImageDesc.pxDensity),
        		GPHelper.ptsToPx(0, clanFontImageDesc.pxDensity),
        		GPHelper.ptsToPx(0, clanFontImageDesc.pxDensity),
        		clanFontImageDesc.pxDensity
            );
        }
        
        request.dis.close();
        curStore++;  
        
        System.out.println("FeastOfWar INFO LoadSomeData 9");        
        
        PrBarTh.setText(((byDump)?("[Кэш]"):("[Сеть]"))+"Получение\nтел");
        if (byDump) {
            if (dumping) request.dis=connectToRSForNetResources(curStore);
        } else {
        	if (FrameWork.getInstance().getCurrentRenderType()==FrameWork.RENDER_TYPE_OPENGL) {
        		request=smallReq(1000000, 992, new int[]{decorsLevel, monstersLevel, drawAuras?0:1, strategsLevel, densityForDataLoadsActive}, dumping);
        	} else {
        		request=smallReq(1000000, 961, monstersLevel, dumping);
        	}
            if (dumping) {
                dumpToRSForNetResources(curStore, request.savedBytes);
                request.savedBytes=null;
            }
        }
        PrBarTh.setText("Тела\nполучены");
        Bodys=new Body[request.dis.readInt()];
        for (int i=0; i<Bodys.length; i++) {
            PrBarTh.setText("Тело\n"+i+"/"+Bodys.length);
            Bodys[i]=new Body(request.dis);
        }
        request.dis.close();
        curStore++;   
        
        System.out.println("FeastOfWar INFO LoadSomeData 10");        

        
        
        PrBarTh.setText(((byDump)?("[Кэш]"):("[Сеть]"))+"Получение\nдекора");
        if (byDump) {
            if (dumping) request.dis=connectToRSForNetResources(curStore);
        } else {
        	if (FrameWork.getInstance().getCurrentRenderType()==FrameWork.RENDER_TYPE_OPENGL) {
        		request=smallReq(1000000, 969, new int[]{tilesLevel, decorsLevel, monstersLevel, drawAuras?0:1, strategsLevel, densityForDataLoadsActive}, dumping);        		
        	} else {
        		request=smallReq(1000000, 962, decorsLevel, dumping);
        	}
            if (dumping) {
                dumpToRSForNetResources(curStore, request.savedBytes);
                request.savedBytes=null;
            }
        }
        PrBarTh.setText("Декор\nполучен");
        // Extents of the largest decoration: left and right both use the half width, top uses the
        // offset and bottom the height below the offset.
        decorMaxLeft=decorMaxRight=decorMaxTop=decorMaxBottom=0;

        Vector tempV=new Vector();
        Decors=new Decor[request.dis.readInt()];
        for (int i=0; i<Decors.length; i++) {
            PrBarTh.setText("Декорация\n"+i+"/"+Decors.length);
            Decors[i]=new Decor(request.dis);
            Decor decor=Decors[i];
            if (decor.Self.swHalfGp>decorMaxLeft) decorMaxLeft=decor.Self.swHalfGp;
            if (decor.Self.swHalfGp>decorMaxRight) decorMaxRight=decor.Self.swHalfGp;
            if (decor.Offset>decorMaxTop) decorMaxTop=decor.Offset;
            if (decor.Self.shGp-decor.Offset >decorMaxBottom) decorMaxBottom=decor.Self.shGp-decor.Offset ;
            // Decor with a style of zero or more is collected for triangleDecors.
            if (decor.style>=0) tempV.addElement(new Integer(i));
        }

        triangleDecors=new int[tempV.size()];
        for (int i=0; i<tempV.size(); i++) triangleDecors[i]=((Integer)tempV.elementAt(i)).intValue();

        curStore++;   
        
        System.out.println("FeastOfWar INFO LoadSomeData 11");        
        
        PrBarTh.setText(((byDump)?("[Кэш]"):("[Сеть]"))+"Получение\nземель");
        if (byDump) {
            if (dumping) request.dis=connectToRSForNetResources(curStore);
        } else {
        	// OpenGL asks for part 967 with tile level, decor level and density; blitting asks for
        	// part 963 with the tile level only.
        	request=smallReq(1000000, (FrameWork.getInstance().getCurrentRenderType()==FrameWork.RENDER_TYPE_OPENGL)?967:963, (FrameWork.getInstance().getCurrentRenderType()==FrameWork.RENDER_TYPE_OPENGL)?new int[]{tilesLevel, decorsLevel, densityForDataLoadsActive}:new int[]{tilesLevel}, dumping);
            if (dumping) {
                dumpToRSForNetResources(curStore, request.savedBytes);
                request.savedBytes=null;
            }
            
            
        }
        PrBarTh.setText("Земли\nполучены");
        Tiles=new Tile[request.dis.readInt()];

        for (int i=0; i<Tiles.length; i++) {
            PrBarTh.setText("Земля\n"+i+"/"+Tiles.length);
            Tiles[i]=new Tile(request.dis, i);
        }
        request.dis.close();
        curStore++;   
        
        System.out.println("FeastOfWar INFO LoadSomeData 12");        

        
        PrBarTh.setText(((byDump)?("[Кэш]"):("[Сеть]"))+"Получение\nголов");
        if (byDump) {
            if (dumping) request.dis=connectToRSForNetResources(curStore);
        } else {
        	if (FrameWork.getInstance().getCurrentRenderType()==FrameWork.RENDER_TYPE_OPENGL) {
        		request=smallReq(1000000, 993, new int[]{decorsLevel, monstersLevel, drawAuras?0:1, strategsLevel, densityForDataLoadsActive}, dumping);
        	} else {
        		request=smallReq(1000000, 964, monstersLevel, dumping);
        	}
        	
            if (dumping) {
                dumpToRSForNetResources(curStore, request.savedBytes);
                request.savedBytes=null;
            }
        }
        PrBarTh.setText("Головы\nполучены");
        Heads=new Head[request.dis.readInt()];
        for (int i=0; i<Heads.length; i++) {
            PrBarTh.setText("Голова\n"+i+"/"+Heads.length);
            Heads[i]=new Head(request.dis);
        }
        request.dis.close();
        curStore++;
        
        System.out.println("FeastOfWar INFO LoadSomeData 13");        
        
        PrBarTh.setText(((byDump)?("[Кэш]"):("[Сеть]"))+"Получение\nсуществ");
        if (byDump) {
            if (dumping) request.dis=connectToRSForNetResources(curStore);
        } else {
        	if (FrameWork.getInstance().getCurrentRenderType()==FrameWork.RENDER_TYPE_OPENGL) {
        		// With auras the part holds animated sprites followed by aura types with graphics;
        		// without, only aura types without graphics, and part 966 serves that case under
        		// both render types.
        		request=smallReq(1000000, drawAuras?994:966, drawAuras?new int[]{decorsLevel, monstersLevel, drawAuras?0:1, strategsLevel, densityForDataLoadsActive}:new int[]{animSpritesLevel}, dumping);
        	} else request=smallReq(1000000, drawAuras?965:966, animSpritesLevel, dumping);
            if (dumping) {
                dumpToRSForNetResources(curStore, request.savedBytes);
                request.savedBytes=null;
            }
        }

        PrBarTh.setText("Существа\nполучены");
        if (drawAuras) {
            ImagesGlobal.loadAnimSprites(request.dis);
            loadAuraTypes(request.dis, true);
        } else {
            loadAuraTypes(request.dis, false);
        }

        request.dis.close(); 
        curStore++;   
        
        System.out.println("FeastOfWar INFO LoadSomeData 14");        

        
        PrBarTh.setText(((byDump)?("[Кэш]"):("[Сеть]"))+"Получение\nкарты мира");
        if (byDump) {
            if (dumping) request.dis=connectToRSForNetResources(curStore);
        } else {
        	request=smallReq(1000000, 71, densityForDataLoadsActive, dumping);
            if (dumping) {
                dumpToRSForNetResources(curStore, request.savedBytes);
                request.savedBytes=null;
            }
        }
        
        PrBarTh.setText("Карта получена");
        // World map geometry and image: origin, step, the image bytes with their density, and a
        // white-pixel record for the created sprite.
        GamePlayConstants.c_world_map_zero_pos_x = request.dis.readInt();
        GamePlayConstants.c_world_map_zero_pos_y = request.dis.readInt();
        GamePlayConstants.c_world_map_step_x = request.dis.readInt();
        GamePlayConstants.c_world_map_step_y = request.dis.readInt();
        byte [] arr = new byte[request.dis.readInt()];
        request.dis.read(arr);
        int density = request.dis.readInt();
        GamePlayConstants.c_world_map_image = GPSprite.createGPSprite(arr, 0, arr.length, density);
        NetworkUtils.readWhitePixel(request.dis, GamePlayConstants.c_world_map_image);
        request.dis.close();
        
        curStore++;  
        
        System.out.println("FeastOfWar INFO LoadSomeData 15");        

        
        PrBarTh.setText(((byDump)?("[Кэш]"):("[Сеть]"))+"Получение\nпараметров");
        if (byDump) {
            if (dumping) request.dis=connectToRSForNetResources(curStore);
        } else {
            // The parameters request is built directly: header, part 3, the client id string and a
            // false flag, then the reply code is dropped like smallReq does.
            request=new NetRequest(dumping);
            request.writeHeader(1000000);
            request.dos.writeInt(3);
            request.dos.writeUTF("xen");
            request.dos.writeBoolean(false);

            sendRequest(request);
            request.dis.readInt();

            if (dumping) {
                dumpToRSForNetResources(curStore, request.savedBytes);
                request.savedBytes=null;
            }
        }
        
        System.out.println("FeastOfWar INFO LoadSomeData 16");        
    
        PrBarTh.setText(((byDump)?("[Кэш]"):("[Сеть]"))+"Загрузка\nпараметров");
        // Constants are parsed from whichever stream was selected, network reply or cached record.
        GamePlayConstants.LoadConstants(request);
        request.dis.close();
    }

    /**
     * When the density the cache holds differs from the screen's, records the active density and
     * sets settingsChanged, which makes loadCommonData download everything again; the config saves
     * there persist the new density.
     */
    public static void validateCacheData() {
    	if (densityForDataLoadsInCache!=densityForDataLoadsActive) {
    		densityForDataLoadsInCache=densityForDataLoadsActive;
    		settingsChanged=true;
    	}
    }
    
    /**
     * Decides between network and cache, then loads skills and every other resource. With caching
     * on, the server's data id and protocol version are compared with record 1, and a match allows
     * the cache unless curSaveCode is not 3 or the settings changed. Settings are saved with code
     * 2 before a network download and with code 3 at the end, so an unfinished download is noticed
     * by loadConfigData on the next start.
     */
    public static void loadCommonData() throws Exception {
        boolean loadFromNet = true;
        NetRequest request;
        
    	System.out.println("FeastOfWar INFO LoadCommonData 1");
    	
        PrBarTh.setText("[Сеть]\rИдентификация"); Chat.instance.initLastWriters();
        if (dumping) {

            int saveDataID, savedProtocolVersion;
            // A missing record 1 leaves -1 for both values, marking that no identification was
            // saved.
            DataInputStream dis = connectToRSForNetResources(1);
            if (dis!=null) {
                saveDataID=dis.readInt();
                savedProtocolVersion=dis.readInt();
                dis.close();
            } else {
                saveDataID=-1;
                savedProtocolVersion=-1;
            }

            request=Com.smallReq(1000000, 10, true);
            int id = request.dis.readInt();
            int serverProtocolVersion = request.dis.readInt();           
            // The map cache format version from this reply is the value loadMapStartData checks
            // against record 6 of each cached map.
            GamePlayConstants.c_maps_cach_data_version = request.dis.readInt(); 
            if (id==saveDataID && savedProtocolVersion==serverProtocolVersion) loadFromNet=false;

            // Record 1 is rewritten with the newest identification on every start with caching on.
            dumpToRSForNetResources(1, request.savedBytes);
        }
        
        System.out.println("FeastOfWar INFO LoadCommonData 2");

        
        PrBarTh.setText("[Сеть]Время"); {
        request=new NetRequest(false);
        request.writeHeader(8000020);
        Com.sendRequest(request);
        if (request.dis.readInt()==8000021) {
        	long serverTime=request.dis.readLong();
        	// Client clock minus server clock in milliseconds, used by the chat; a client 1000 ms
        	// ahead gives +1000.
        	long deltaTime=new Date().getTime()-serverTime;
        	Chat.instance.setDeltaTimeClientServer(deltaTime);
        }
        }
        
        System.out.println("FeastOfWar INFO LoadCommonData 3");        
        

        PrBarTh.setText("[Сеть]Шрифты");
        request=Com.smallReq(1000000, 13, densityForDataLoadsActive, false);
        
        GamePlayConstants.c_paymentsCustom2PayEnabled=request.dis.readBoolean();
        GamePlayConstants.c_paymentsCustomNextPayEnabled=request.dis.readBoolean();
        
        GamePlayConstants.c_paymentsCustomByPlatformEnabled=new boolean[request.dis.readInt()];
        for (int i=0; i<GamePlayConstants.c_paymentsCustomByPlatformEnabled.length; i++) GamePlayConstants.c_paymentsCustomByPlatformEnabled[i]=request.dis.readBoolean();
        
        GamePlayConstants.c_paymentsNativeByPlatformEnabled=new boolean[request.dis.readInt()];
        for (int i=0; i<GamePlayConstants.c_paymentsNativeByPlatformEnabled.length; i++) GamePlayConstants.c_paymentsNativeByPlatformEnabled[i]=request.dis.readBoolean();

        
        // fontClan is created here before LoadSomeData, which in OpenGL mode copies its image and
        // replaces it.
        Com.fontClan=new MystFont(request.dis, 8, 0, 0, 0);
        
        if (Com.curSaveCode!=3) loadFromNet=true;
        if (Com.settingsChanged) loadFromNet=true;
        
        System.out.println("FeastOfWar INFO LoadCommonData 4");
        
        //ре-сейв в стейт 2
        if (loadFromNet) {
            Com.saveConfigData(2);
        }

        PrBarTh.setProgress(70);
        
        //шкала остальных данных
        if (loadFromNet) {
            boolean saveBytes=false;
            if (dumping) saveBytes=true;
            
            System.out.println("FeastOfWar INFO LoadCommonData 5.1"); 
            
            //начало.получение навыков
        	NetRequest request1=new NetRequest(saveBytes);
            PrBarTh.setText("[Сеть]Получение\nнавыков");
            // Skills are part 1 with the strateg level as a byte; the reply starts with the sprite
            // phase count, which the blitting loop in LoadSomeData needs.
            request1.writeHeader(1000000);
            request1.dos.writeInt(1);
            request1.dos.writeByte(strategsLevel);
            Com.sendRequest(request1);
            request1.dis.readInt();
            if (dumping) {
                // Skills are always record 2, just after the identification record.
                dumpToRSForNetResources(2, request1.savedBytes);
                request1.savedBytes=null;
            }
            PrBarTh.setText("Навыки\nполучены");
            
            System.out.println("FeastOfWar INFO LoadCommonData 5.2"); 
            ImagesGlobal.strategGameImagesPhasesCount=request1.dis.readInt();
            Skill.LoadSkills(request1);            
            PrBarTh.setProgress(85);
            
            System.out.println("FeastOfWar INFO LoadCommonData 5.3"); 
            //из сети
            LoadSomeData(false);
            PrBarTh.setProgress(95);
        } else {
            
        	System.out.println("FeastOfWar INFO LoadCommonData 6.1"); 
        	//из кэша
        	NetRequest request1=new NetRequest();
            PrBarTh.setText("[Кэш]Получение\nнавыков");
            request1.dis=connectToRSForNetResources(2);
            
            System.out.println("FeastOfWar INFO LoadCommonData 6.2"); 
            ImagesGlobal.strategGameImagesPhasesCount=request1.dis.readInt();
            Skill.LoadSkills(request1);
            request1.dis.close();
            
            System.out.println("FeastOfWar INFO LoadCommonData 6.3"); 

            LoadSomeData(true);            
            // After a cache load, part 11 is requested and its payload is not read.
            Com.smallReq(1000000, 11, false);            
        }

        System.out.println("FeastOfWar INFO LoadCommonData PreFinish");
        
        PrBarTh.setText("Данные\nполучены");
        
        //ре-сейв в стейт 3
        Com.saveConfigData(3);
        
        System.out.println("FeastOfWar INFO LoadCommonData Finish");
    }
    
    
    
    /**
     * The world camera is the screen minus the soft-key GUI height; the battle camera subtracts a
     * slot height only once fontBig exists, so a 320-high screen with a 40-high slot gives 280.
     */
    public static void initCameras() {
        cameraWorld.setSize(cameraScreen.widthGp, cameraScreen.heightGp-GameCommons.instance.getGuiSoftHeight(), cameraScreen.cameraDensity);
        cameraBattle.setSize(cameraScreen.widthGp, cameraScreen.heightGp+0-((fontBig!=null)?(BattleTh.getSlotHeight()+0):0), cameraScreen.cameraDensity);
    }
    
    public static void applyGlobalSettings() {
        // Animation level 0 turns GUI animation on; any other value turns it off.
        GameCommons.instance.guiAnimate=(Com.animationLevel==0)?true:false;
    }
    
    /**
     * First startup step, done before any network use: creates menus and screens, reads settings,
     * decides whether resources are cached, sizes the screen camera, loads bundled fonts and GUI
     * resources and initializes the menu system. fontBig must be loaded before initCameras at the
     * end, because the battle camera depends on it.
     */
    public static void loadMostNecesory() throws Exception {    

    	MenuManager.create();
        BlackTh=new Black();
        CoverTh=new Cover();        
                        
        chatFontSize=8;

        mainTh.setForceScreenSize(0, 0, 128, 128, 10000, 10000);
		cameraScreen.setSize(mainTh.getScreenSizeGp().widthGp, mainTh.getScreenSizeGp().heightGp, mainTh.getScreenDensity());
		
        loadConfigData();                
        RecordStore RS;

        RS=innerOpenRecordStore(Com.getRecordStoreBaseName(false), true);
        switch (dumpWorkType) {
            case DUMP_CHECK: {
                // DUMP_CHECK turns caching off when the store's size plus available space is under
                // 512000 bytes; the other two cases force caching on or off.
                if (RS.getSize()+RS.getSizeAvailable()<512000) dumping=false;
                break;
            }
            case DUMP_IGNORE: {
                dumping=true;
                break;
            }
            case DUMP_NO: {
                dumping=false;
                break;
            }
        }
        innerCloseRecordStore(RS);

        
        if (cameraScreen.widthGp>=mainTh.getScreenSizeGp().widthGp && cameraScreen.heightGp<mainTh.getScreenSizeGp().heightGp) {
            
        }
        
        applyGlobalSettings();
        
        //context screen size
        cameraScreen.setSize(mainTh.getScreenSizeGp().widthGp, mainTh.getScreenSizeGp().heightGp, mainTh.getScreenDensity());
		// Every later resource request asks for this screen density.
		densityForDataLoadsActive=mainTh.getScreenDensity();
        
		//SoundManangaer окружение
		SoundManager.instance.prepareFast();
		
        //fonts
        CoverTh.loadData();
        fontSmall=new MystFont("/Data/All/Font2.png", densityForDataLoadsActive, "/Data/All/FontAnim/", 8, 8, 0, 0, 0, false, 200, 2);
        // isEverythingBad reuses the small font as the big font instead of loading a separate
        // image.
        if (isEverythingBad) { 
            fontBig=new MystFont(fontSmall, StringResources.FONT_ACCORDINGS);
        } else {
        	fontBig=new MystFont("/Data/All/font_big.png", densityForDataLoadsActive, "/Data/All/font_anim_big/", 8, 16, 0, 0, 0, false, 200, 2);
        }

                
        fontDigitGame=new MystFont("/Data/All/font_digit_game.png", densityForDataLoadsActive, null, 8, 10, 0, 0, 0, new int[]{
        	16, 17, 18, 19, 20, 21, 22, 23, 24, 25,
        	13, 11, 26,
        	5, 14, 146, 
        	143, 0,
        	76,
        	86,        	        	
		}, 200, 0);
        

        fontDigitGameRed=new MystFont("/Data/All/font_digit_game_red.png", densityForDataLoadsActive, null, 8, 10, 0, 0, 0, new int[]{
         	16, 17, 18, 19, 20, 21, 22, 23, 24, 25,
        	13, 11, 26,
        	5, 14, 146,
            143,0,
            88,67, 86, 66, 76
		}, 200, 0);
               
        GUIHandler.loadResources(densityForDataLoadsActive);        
        GUIDecorator.loadResources(drawCover, densityForDataLoadsActive);

        // Line spacing is the menu line height setting plus 2 points.
        GameCommons.instance.guiLineSpacing=GPHelper.ptsToGp(menuLineAddingHeight+2);

        
        MenuManager.instance.init(fontBig, fontDigitGame, GameCommons.instance.guiAnimate, GPHelper.ptsToGp(menuLineAddingHeight+2), GameCommons.instance, GPHelper.ptsToGp(1), Com.cameraScreen.widthGp, Com.cameraScreen.heightGp, mainTh.getScreenDensity());
        GameCommons.instance.guiFont=fontBig;

        initCameras();
    }
    
    
	/**
	 * Adds fonts and GUI images to the atlas list; fontRed and fontGreen must already exist, which
	 * startMIDlet ensures before calling makeAtlas.
	 */
	public static Vector addForAtlasing0(Vector vect) {
		fontBig.addForAtlasing(vect);
		fontDigitGame.addForAtlasing(vect);
		fontDigitGameRed.addForAtlasing(vect);
		fontRed.addForAtlasing(vect);
		fontGreen.addForAtlasing(vect);
		
		GUIHandler.addForAtlasing(vect);
		GUIDecorator.addForAtlasing(vect);
		
		return vect;
	}
	
	public static Vector addForAtlasing1(Vector vect) {
		vect=ImagesGlobal.addForAtlasing(vect);
		
		return vect;
	}    
	
	/**
	 * Collects fonts and GUI images first, then the global images, and builds one atlas from them.
	 */
	public static void makeAtlas() {
		Vector images=new Vector();
		
		images=addForAtlasing0(images);
		images=addForAtlasing1(images);
		
		FrameWork.getInstance().makeAtlasImagesWithPallette(images, true);
	}
      
    /**
     * Shared four-byte buffer of ReadInt, which sendRequest calls while holding sendLock.
     */
    public static byte rint[]=new byte[4];
    /**
     * Reads one int from the socket: four bytes, least significant first, each sent as its
     * unsigned value minus 128. Returns -1 when the stream ends or no byte arrives for 120
     * seconds, and also after a fatal error report on an exception. Example: bytes -84, -127,
     * -128, -128 become 44, 1, 0, 0, giving 44 + 1*256 = 300.
     */
    public static int ReadInt() {
    	int py=0, u;
        int b0, b1, b2, b3;
        int i=-1;
        try {
            long startRep=System.currentTimeMillis();
            while (py<4) {
                // Partial reads are accumulated; the 120-second limit restarts whenever at least
                // one byte arrives.
                u=net_pdis.read(rint, py, 4-py);
                if (u==-1) return i;
                if (u>0) {
                    startRep=System.currentTimeMillis();
                    py+=u;
                } else {
                    if (System.currentTimeMillis()-startRep>=120000L) return i;
                }
                Thread.yield();
            }

            b0=rint[0]+128;
            b1=rint[1]+128;
            b2=rint[2]+128;
            b3=rint[3]+128;
            i = b0<<0 | b1<<8 | b2<<16 | b3<<24;
        } catch (Exception e) {
            SendMistace("ERROR in read int is "+e.toString(), true, true, e);
        }

        return i;
    }

    public static long sentBytes=0L;
    public static long getBytes=0L;
    public static long lastSendRequestTime=System.currentTimeMillis();
    /**
     * True while a sendRequest call is in progress, with lastSendRequestTime updated at both start
     * and end.
     */
    public static boolean isActiveRequest=false;
    public static boolean sendRequest(NetRequest request) {
    	return sendRequest(request, true);
    }
    
    /**
     * Serializes socket use, so one request's send and reply read never interleave with another
     * thread's.
     */
    private static final Object sendLock=new Object();
    /**
     * Sends the request buffer as one frame and, with fullRead, reads the whole reply into the
     * request. The first four bytes of the buffer are overwritten with the payload length in
     * ReadInt's encoding, so an 8-byte buffer announces 4. A reply length below 1 or above
     * 4097152, end of stream, or 120 seconds without data marks the request failed and shows the
     * fatal screen. Without fullRead the length is read but the body stays in the socket.
     */
    public static boolean sendRequest(NetRequest request, boolean fullRead) {
        lastSendRequestTime=System.currentTimeMillis();
        isActiveRequest=true;

        try {
            request.done=true;
            // pr doubles as a failure stage in the error report: -10000 before sending, -11000
            // while sending, -12000 on timeout, -13000 at end of stream; otherwise it holds the
            // reply length.
            int pr=-10000;

            try {
            	synchronized (sendLock) {
            		sentBytes+=request.net_bdos.size();
	
		            byte[] pb1=request.net_bdos.toByteArray();
		            request.net_bdos.reset();
		            int sz=pb1.length - 4;
		            pb1[0]=(byte)( + ((sz>>0 )&0xFF) - 128);
		            pb1[1]=(byte)( + ((sz>>8 )&0xFF) - 128);
		            pb1[2]=(byte)( + ((sz>>16)&0xFF) - 128);
		            pb1[3]=(byte)( + ((sz>>24)&0xFF) - 128);
		
		    pr=-11000;
		            net_os.write(pb1);
		            net_os.flush();

		            // The outgoing buffers are closed and set to null, so a request can be sent
		            // only once.
		            request.net_bdos.close();
		            request.dos.close();
		            request.net_bdos=null;
		            request.dos=null;

		            pr=ReadInt();
		
		    if (pr<1) {
		    	request.done=false;
		    } else {
		    	if (pr>4097152) {request.done=false;} else
		    	if (fullRead) {
		    		getBytes+=pr+4;
		    		
		            byte[] pb=new byte[pr];
		            int py=0, u;
		            long startRep=System.currentTimeMillis();
		            while (py<pr) {
		                u=net_pdis.read(pb, py, pr-py);
		                if (u==-1) {pr=-13000; request.done=false; break;}
		                if (u>0) {
		                    startRep=System.currentTimeMillis();
		                    py+=u;
		                } else {
		                    if (System.currentTimeMillis()-startRep>=120000L) {pr=-12000; request.done=false; break;}
		                }
		                Thread.yield();
		            }
		            
		            // The reply bytes are handed to the request only when the whole body arrived.
		            if (request.done) request.incomeBytes(pb, true);
		    	}
		    }
            	}

            } catch (Exception e999) {
                System.out.println("SendRequest error");
                request.done=false;
                SendMistace("ERROR in SendRequest is "+e999.toString(), true, false, e999);
            }

            if (!request.done) {
                System.out.println("SendRequest error");
                SendMistace("BAD in SendRequest is "+pr+" ", true, false, null);
                showFatalScreen("Connection lost. Please restart your game.");
            }
        } finally {
        	// Runs in the finally block, so the active flag is cleared even after an exception.
        	lastSendRequestTime=System.currentTimeMillis();
            isActiveRequest=false;
        }

        return request.done;
    }

    /**
     * Stops the timer and progress bar, closes and locks menus, locks the black screen against
     * replacement and shows menu 172 with the text; when painting has already stopped, the text
     * input and chat window are shut down first.
     */
    public static void showFatalScreen(String text) {
        GameCommons.instance.stopTimer();
        
        PrBarTh.Stop();
        if (mainTh.stopPaint) {
            textWrite.totalExit();
            Chat.chatWindow.diactivate();
        }
        MenuManager.instance.closeMenu();
        MenuManager.instance.lockMenu();
        if (BlackTh!=null) BlackTh.setLockReplace(true);
        mainTh.reset();

        mainTh.setBasePFter(BlackTh);
        MenuGameCustom.instantiateOtherMenuList().showOKMenuFast(172, text);
    }

    public static final boolean logBattleActions=false;

    /**
     * Builds a report of the message, the exception's stack and every thread's stack and prints
     * it. With sendNet the report is sent over a new socket connection as a length-prefixed UTF
     * block using the same byte encoding as sendRequest; errors while reporting are only printed.
     * With fatal the fatal screen follows.
     */
    public static void SendMistace(String s, boolean sendNet, boolean fatal, Exception e) {
        try {
            String add=s;
            if (e!=null) add=add+"\nStack trace:\n"+getStackTrace(e);
            add+="\n== ALL THREADS ==\n";
            
            add+=getAllThreadsStack();

            System.out.println("Browser "+add);
            if (e!=null) e.printStackTrace();

            if (sendNet) {
                System.out.println(s);
                
                ByteArrayOutputStream byteArrayOutputStream=new ByteArrayOutputStream();
                DataOutputStream os=new DataOutputStream(byteArrayOutputStream);
                os.writeUTF(newg_name + " || xen55 || "+s+add);
                os.flush();
                byte[] arr=byteArrayOutputStream.toByteArray();
                
                SocketConnection s1=(SocketConnection)Connector.open("socket://server.game.example:54014");
                OutputStream osi=null;
                try {
                osi=s1.openDataOutputStream();
                osi.write((byte) ( + ((arr.length>>0 )&0xFF) - 128));
                osi.write((byte) ( + ((arr.length>>8 )&0xFF) - 128));
                osi.write((byte) ( + ((arr.length>>16)&0xFF) - 128));
                osi.write((byte) ( + ((arr.length>>24)&0xFF) - 128));
                osi.write(arr);
                osi.flush();
                
                os.close();
                } finally {
                    try {
                        if (osi!=null) osi.close();
                    } finally {
                        s1.close();
                    }
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        
        if (fatal) showFatalScreen(s);
    }
    
    
    /**
     * Lag counters maintained by fixLag and reset by startGameMap before a full map load.
     */
    public static long lagTimeLast=0, lagTime=0, lagShowTime=100, lagShowTimeLastSecTime=0, lagShowTimeCurMax=0;
    public static int newg_sprite = 0;
    /**
     * Current account name: set on login, saved with the settings, and cleared by registerHero
     * when login after registration fails.
     */
    public static String newg_name = "";
    public static int newg_pol = 0;
    public static String newg_password = "";
    public static String newg_contact = "";
    public static String nativeAuthDataCurrentAccountId=null;
    public static String nativeAuthDataCurrentToken=null;
    
    public static String masterPlayer="";
    public static String masterCompany="";
    public static boolean afterFatalLoadClient=false;
    public static String toOtherClientURL="";

	public static void printStackTrace(String method_name) {
	}

	public static int decorMaxLeft, decorMaxRight, decorMaxTop, decorMaxBottom;
    /**
     * Closes the open menu unless its id is 185 or 195; with no current menu list the close is
     * still called.
     */
    public static void tryCloseMenuWithNecessaryCheck() {
        boolean close=true;
        if (MenuManager.instance.getCurMenuList()!=null) {
            switch (MenuManager.instance.getCurMenuList().getCurMenuId()) {
                case 185:
                case 195: {
                    close=false;
                    break;
                }
            }
        }

        if (close) {
            MenuManager.instance.closeMenu();
        }
    }    
    
    /**
     * Asks to leave the map in direction direct from the hero's cell; reply 6100001 applies the
     * server's events and returns true, 6100002 shows that the passage is blocked, and any other
     * reply or error returns false.
     */
    public static boolean tryMoveToNextMap(int direct) {
    	boolean res=false;
    	PrBarTh.Set(true);
        try {
            NetRequest request=new NetRequest();
            request.writeHeader(6100000);
			request.dos.writeInt(direct);
            request.dos.writeInt(Strategist.instance.cx);
            request.dos.writeInt(Strategist.instance.cy);
            sendRequest(request);
            try {
                int PacketID=request.dis.readInt();
                if (PacketID==6100001) {
                	IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
                	res=true;
                } else if (PacketID==6100002) {
                    GameCommons.instance.showFloatText("Проход заблокирован");
                }
            } catch (Exception e999) {
                e999.printStackTrace();
            }
        } catch (IOException e999) {
            e999.printStackTrace();
        }
        PrBarTh.Stop();
        

        
    	return res;
    }

    /**
     * Extra failure data filled by loginToServer for codes 8, 7 and 4 respectively, read by
     * loginFromMenu.
     */
    public static long lastLoginLaterTime=0;
    public static String lastLoginEmail=null;
    public static int lastCantLoginCode=0;
    public static final int NOLOGIN_STATE_NO_NAME=2;
    public static final int NOLOGIN_STATE_WRONG_PASSWORD=3;
    public static final int NOLOGIN_STATE_BANNED=4;
    public static final int NOLOGIN_STATE_NEED_EMAIL=7;
    public static final int NOLOGIN_STATE_BAN_EMAIL=8;    
    public static final int NOLOGIN_STATE_ACCOUNT_JOINED_TO_ANOTHER_NATIVE_ACC=9;

    public static boolean privMessHas=false;
    
    public static final int CONNECT_TO_SERVER_RESULT_SUCCESS=0;
    public static final int CONNECT_TO_SERVER_RESULT_FAIL=1;
    public static final int CONNECT_TO_SERVER_RESULT_MAINTAIN=2;
    public static final int CONNECT_TO_SERVER_RESULT_OLD_PROTOCOL=3;
    public static final int CONNECT_TO_SERVER_RESULT_NEED_RESTART=4;
    /**
     * First asks an HTTP script which server configuration to use, then connects to a port of that
     * configuration. A stored lastValidPort in the list is tried alone; if it is absent or fails,
     * every port is tried in order and the first result other than FAIL stores that port and is
     * reported as NEED_RESTART, even when that attempt succeeded. Example: ports A, B, C with B
     * stored: B working gives SUCCESS; B failing and C answering gives NEED_RESTART with C saved.
     */
    public static int connectToServer() {
    	boolean needResearch=false;
    	int connectionConfig = Com.CONNECTION_CONFIGURATION_TO_MAIN_SERVER;
    	int res=CONNECT_TO_SERVER_RESULT_FAIL;
    	
        try {    		
    		HttpConnection httpConn=null;
    		InputStream is=null;
          try {
	                // The https address is used when the framework allows only https; the client
	                // id and protocol version travel in the query string.
	                httpConn=(HttpConnection)Connector.open(FrameWork.getInstance().isHttpsOnly()?"https://secure.game.example/game_ww2_production/scripts/fow_connect_main.php?client_version_id=xen"+"&client_protocol_version="+CLIENT_PROTOCOL_VERSION:"http://server.game.example/game_ww2_production/scripts/fow_connect_main.php?client_version_id=xen"+"&client_protocol_version="+CLIENT_PROTOCOL_VERSION);
	                if (httpConn.getResponseCode()==HttpConnection.HTTP_OK) {
		                StringBuffer sb=new StringBuffer();
		                int chr;
		                is=httpConn.openDataInputStream();
		                // Reads the whole body byte by byte as characters; it must be a decimal
		                // integer, anything else falls back to the main configuration.
		                while (true) {
		                	chr=is.read();
		                	if (chr!=-1) {
		                		sb.append((char)chr);
		                	} else {
		                		break;
		                	}
		                }
		                
		                try {
		                	connectionConfig=Integer.parseInt(sb.toString());
		                } catch (Exception e999) {
		                	connectionConfig = Com.CONNECTION_CONFIGURATION_TO_MAIN_SERVER;
		                }
	                } else {
	                	connectionConfig = Com.CONNECTION_CONFIGURATION_TO_MAIN_SERVER;
	                }
          } catch (Exception e999) {
        	  e999.printStackTrace();
          } finally {
  	          try {
  	        	  if (is!=null) is.close();
  	        	  if (httpConn!=null) httpConn.close();
  	          } catch (Exception e999) {
  		          // A failure while closing the HTTP objects ends the attempt with FAIL before any
  		          // socket is tried.
  		          return CONNECT_TO_SERVER_RESULT_FAIL;
  	          }
          }
    		
            if (connectionConfig == Com.CONNECTION_CONFIGURATION_SERVER_MAINTAIN) return CONNECT_TO_SERVER_RESULT_MAINTAIN;

            int usePorts[];

            if (connectionConfig != Com.CONNECTION_CONFIGURATION_TO_SECOND_SERVER) {
                usePorts = GameSettings.c_net_ports_main;
            } else {
                usePorts = GameSettings.c_net_ports_second;
            }
            
            // With no stored port, the first port of the list becomes the candidate tried alone.
            if (lastValidPort==-1) lastValidPort=usePorts[0];

            if (lastValidPort==-1) {
                needResearch=true;
            } else {
                boolean containsLastPortInUsePorts=false;
                for (int i=0; i<usePorts.length; i++) {
                    int port=usePorts[i];
                    if (lastValidPort==port) {
                        containsLastPortInUsePorts=true;
                        break;
                    }
                }

                if (containsLastPortInUsePorts) {
                    res = tryPort(lastValidPort);
                    if (res == CONNECT_TO_SERVER_RESULT_FAIL) {
                        lastValidPort=-1;
                        needResearch=true;
                    }
                } else {
                    needResearch=true;
                }
            }

            if (needResearch) {
                for (int i=0; i<usePorts.length; i++) {
                	res=tryPort(usePorts[i]);
                	
                	if (res!=CONNECT_TO_SERVER_RESULT_FAIL) {
                        lastValidPort=usePorts[i];
                        saveConfigData(curSaveCode);

                        res=CONNECT_TO_SERVER_RESULT_NEED_RESTART;
                        break;
                    }                
                }
                
                // Only a scan in which every port failed shows the fatal screen here.
                if (res==CONNECT_TO_SERVER_RESULT_FAIL) {
                	showFatalScreen("Не удалось выполнить соединение");
                }
            }
        } catch (Exception e999) {

        }
        
        return res;
    }


    /**
     * Closes output stream, input stream and socket separately, ignoring each failure so the later
     * ones still close.
     */
    private static void closeNet() {
        try { if (net_os!=null) net_os.close(); } catch (Exception e) { }
        try { if (net_pdis!=null) net_pdis.close(); } catch (Exception e) { }
        try { if (socket!=null) socket.close(); } catch (Exception e) { }
    }

    /**
     * Opens the socket in a SocketProbe thread and polls once a second for up to 60 seconds until
     * it connects or the probe ends. On a connection the global streams are installed and the
     * handshake sent: reply 1 means SUCCESS, anything else OLD_PROTOCOL. After SUCCESS the server
     * protocol version is fetched and a mismatch closes the socket. An exception closes the
     * connection only while the result is still FAIL.
     */
    public static int tryPort(int portnumber) {
    	int res=CONNECT_TO_SERVER_RESULT_FAIL;
    	boolean opened=false;
    	
        try {
            PrBarTh.setText("Соединение\nна порт "+portnumber);
            
            SocketProbe c = new SocketProbe(portnumber);
            Thread t = new Thread(c);
            long beginTime=System.currentTimeMillis();
            t.start();
            while (
            	System.currentTimeMillis()-beginTime<60000L && 
            	!c.RES && 
            	c.active
            ) {
            	Thread.sleep(1000L);
            }
            if (!c.RES) {
                res=CONNECT_TO_SERVER_RESULT_FAIL;
            }
            else {
                socket=c.conn;
                opened=true;
                net_os=socket.openOutputStream();
                net_pdis = socket.openInputStream();
            	
            	
                    NetRequest request=new NetRequest();
                    request.dos.writeInt(8000040);
                    request.dos.writeInt(isAdminClient?1:0);
					request.dos.writeUTF("xen");
                    request.dos.writeUTF("midlet.someZ89IL()");
                    
                    sendRequest(request);
    				if (request.dis.readInt()==1) {
    					res=CONNECT_TO_SERVER_RESULT_SUCCESS;
    				} else {
    					res=CONNECT_TO_SERVER_RESULT_OLD_PROTOCOL;
    				}
    				
    				// Time of the last completed handshake, recorded whatever its result.
    				lastConnectTime=System.currentTimeMillis();
    				
    				if (res==CONNECT_TO_SERVER_RESULT_SUCCESS) {
	                    NetRequest request1=new NetRequest();
	                    request1.dos.writeInt(8000010);
	                    sendRequest(request1);

	                    if (request1.dis.readInt()==8000011) {
	                        serverProtocolVersion=request1.dis.readInt();
	                    }
	                    
	                    if (!isAcceptableServerProtocolVersion(serverProtocolVersion)) {
	                    	res=CONNECT_TO_SERVER_RESULT_OLD_PROTOCOL;
	                    	try {
	                    		socket.close();
	                    	} catch (Exception e12) {
		                        e12.printStackTrace();
	                    	}
	                    }
    				}
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (opened && res==CONNECT_TO_SERVER_RESULT_FAIL) closeNet();
        }
        
        return res;
    }

    private static boolean isAcceptableServerProtocolVersion(int protocolVersion) {
    	return protocolVersion==CLIENT_PROTOCOL_VERSION;
    }    
    
    /**
     * Main startup after loadMostNecesory: registers the network event parsers, creates the map
     * buffer, loads bundled images, fonts and animations, reads application properties, connects,
     * and on success loads all server data before moving to login. A failed connection ends on a
     * fatal screen chosen by the result code. A full record store deletes every record store of
     * the application before asking for a restart.
     */
    public static void startMIDlet() {
    	commonWorkProcessActivated=false;
    	
    	IndirectNetworkHandler.instance.clearParsers();
    	IndirectNetworkHandler.instance.addParser(new StrategEventsParser());
    	IndirectNetworkHandler.instance.addParser(new IndirectEventsParser());
    	mapBuffer.Create(cameraWorld, Tiles, mainTh.getScreenDensity());

        ImagesGlobal.loadBaseImages();

        PrBarTh=new TrackBar();
        PrBarTh.Set(true);
        ClientState.instance.set(ClientState.CLIENT_STATE_LOADING_DATA);
        PrBarTh.setProgress(10);

        try {
            
            PrBarTh.setProgress(20);
            PrBarTh.setText("Шрифт"); fontRed=new MystFont("/Data/All/DigitRed.png", densityForDataLoadsActive, null, 8, 8, 0, 0, 0, true, 200, 0);
            fontGreen=new MystFont("/Data/All/DigitGreen.png", densityForDataLoadsActive, null, 8, 8, 0, 0, 0, true, 200, 0);
            
            BattleUnit.mFont=fontSmall;
            BattleUnit.dGFont=fontGreen;
            BattleUnit.dRFont=fontRed;
            
            PrBarTh.setProgress(30);
            PrBarTh.setText("Рисунки\nиз клиента");
            ImagesGlobal.loadCommonImages();
            PrBarTh.setProgress(40);
            PrBarTh.setText("Анимации\nиз клиента");            
            
            ImagesGlobal.loadAnimSprites();
            
            // OpenGL mode packs the bundled fonts, GUI and global images into an atlas once they
            // are loaded.
            if (FrameWork.getInstance().getCurrentRenderType()==FrameWork.RENDER_TYPE_OPENGL) {
            	makeAtlas();
            }
            
            PrBarTh.setProgress(50);
            PrBarTh.setText("Получение\nid");
            
            try {
                // Missing or unreadable application properties become empty strings; masterPlayer
                // and masterCompany are later sent with registration.
                masterPlayer = midlet.getAppProperty("Master-Player");
                if (masterPlayer == null) masterPlayer = "";
            } catch (Exception e999) {
                masterPlayer = "";
            }
            
            try {
                masterCompany = midlet.getAppProperty("Master-Company");
                if (masterCompany == null) masterCompany = "";
            } catch (Exception e999) {
                masterCompany = "";
            }            

            try {
                GamePlayConstants.toDownloadURL = midlet.getAppProperty("Download-Url");
                if (GamePlayConstants.toDownloadURL == null) GamePlayConstants.toDownloadURL = "";
            } catch (Exception e999) {
                GamePlayConstants.toDownloadURL = "";
            }        
                      
            try {
                toOtherClientURL = midlet.getAppProperty("FireIce-Client") ;
                if (toOtherClientURL == null) toOtherClientURL = "";
            } catch (Exception e999) {
            	toOtherClientURL = "";
            }

            PrBarTh.setProgress(60);
            PrBarTh.setText("Установка\nсоединения");
            int isConn = connectToServer();
            // Game creation and data loading happen only after a successful connection; the client
            // state is set to close on every other result.
            flgs_GameRuned = false;

            if (isConn == Com.CONNECT_TO_SERVER_RESULT_SUCCESS) {
                
                GameCommons.instance.init();
                
                GameTh=new Game();
                
                battleTh=new BattleTh();

                PrBarTh.setText("Данные с сервера");
                validateCacheData();
                loadCommonData();
                Strategist.instance.init(Strategist.cd_wi, Strategist.cd_hi);
            }

            PrBarTh.setProgress(100);
            PrBarTh.Stop();

            if (isConn != Com.CONNECT_TO_SERVER_RESULT_SUCCESS) {
            	ClientState.instance.set(ClientState.CLIENT_STATE_CLOSE);
            	
                switch (isConn) {
	                case CONNECT_TO_SERVER_RESULT_MAINTAIN: {
	                    showFatalScreen("Внимание!\nВедутся технические работы.\nПриносим наши извинения, пожалуйста, возвращайтесь через 15 минут.\nПодробности на\nwww.game.example");
	                    break;
	                }
	                case CONNECT_TO_SERVER_RESULT_OLD_PROTOCOL: {
                    	afterFatalLoadClient=true;
	                    showFatalScreen("Файл игры устарел. Нажмите \"ок\" для получения новой версии игры, или скачайте её на\nwww.game.example\nЕсли установка проходит неудачно, то нужно удалить старую версию игры.");
	                    break;
	                }
	                case CONNECT_TO_SERVER_RESULT_NEED_RESTART: {
	                    showFatalScreen("Сканирование открытых портов провайдера завершено. Пожалуйста, перезапустите приложение для оптимальной работы.");
	                    break;
	                }
	                default: {
	                    showFatalScreen("Нет соединения с сервером. Подробности на \nwww.game.example");
	                    break;
	                }
                }
            } else {
            	// Without a platform login system, autoGameEnter with a saved name and password
            	// logs in at once, otherwise the login menu is shown; with one, the platform's
            	// auth data is requested and the auth-trial state set.
            	if (!FrameWork.getInstance().hasNativeAuthSystem()) {
            		if (autoGameEnter && autoLoginSavedPassword!=null && newg_name!=null) {
            			startMIDletContinueWithAutoLogin(false);
            		} else {
            			startMIDletContinueWithMenu();            			
            		}
            	} else {
                    ClientState.instance.set(ClientState.CLIENT_STATE_AUTH_TRIAL);
            		FrameWork.getInstance().getNativeAuthData(midlet);
            	}
            }
        } catch (RecordStoreFullException e999) {
            String[] list = RecordStore.listRecordStores();
            for (int i = 0; i < list.length; i++) {
                try {
                    RecordStore.deleteRecordStore(list[i]);
                } catch (Exception e) {
                }
            }

            SendMistace("Restart the game", false, true, e999);
        } catch (Exception e999) {
            SendMistace("Exception in StartMIDlet " + e999.toString(), true, true, e999);
        }
    }
    
    /**
     * Chooses how to continue after the platform login: without a platform account it behaves like
     * the non-platform start; a saved platform id equal to the current one logs in automatically;
     * otherwise the server is asked which hero belongs to the platform account.
     */
    public static void startMIDletAfterNativeAuthData(String nativeAccountId, String nativeToken) {
    	nativeAuthDataCurrentAccountId=nativeAccountId;
    	nativeAuthDataCurrentToken=nativeToken;
    	
    	if (nativeAccountId==null) {
    		if (autoLoginSavedPassword!=null && newg_name!=null) {
    			startMIDletContinueWithAutoLogin(false);
    		} else {
    			startMIDletContinueWithMenu();            			
    		}
    	} else {		
        	if (autoLoginSavedNativeAccountId!=null && autoLoginSavedNativeAccountId.equals(nativeAccountId)) {
        		startMIDletContinueWithAutoLogin(false);
        	} else {
        		// When the saved platform id and saved password are both set or both missing, a
        		// hero bound to the platform account is used if one exists, else the menu appears.
        		// When exactly one is saved, no bound hero means logging in by password and
        		// binding it, and a bound hero plus a hero under the saved name lets the user
        		// choose.
        		if ((autoLoginSavedNativeAccountId==null)==(autoLoginSavedPassword==null)) {
        			MenuPlayerDescription heroByNativeAuthData=getHeroByNativeAuthData(nativeAccountId, nativeToken);    			
        			if (heroByNativeAuthData==null) {
        				startMIDletContinueWithMenu();
        			} else {
        				startMIDletContinueWithCurrentNativeAuthData();
        			}
        		} else {
        			MenuPlayerDescription heroByNativeAuthData=getHeroByNativeAuthData(nativeAccountId, nativeToken);    			
        			if (heroByNativeAuthData==null) {
        				startMIDletContinueWithAutoLogin(true);
        			} else {
        				MenuPlayerDescription heroByName=getHeroByName(newg_name);
        				if (heroByName==null) {
            				startMIDletContinueWithCurrentNativeAuthData();
        				} else {
        					startMIDletContinueWithChooseHeroMenu(heroByNativeAuthData, heroByName);        							
        				}
        			}
        		}
        	}
    	}
    }
    
    /**
     * Sets the auto-login state, starts the background screen and global map thread once, and logs
     * in with the saved name and password.
     */
    public static void startMIDletContinueWithAutoLogin(boolean rejoinToCurrentNativeAuthData) {
    	ClientState.instance.set(ClientState.CLIENT_STATE_LOGIN_AUTO);
		newg_password=autoLoginSavedPassword;
		if (!commonWorkProcessActivated) {
			commonWorkProcessActivated=true;
			BlackTh.Set();
			GlobalMapTh.startThread();
		} 
		
        loginFromMenu("Авто-вход", newg_name, autoLoginSavedPassword, rejoinToCurrentNativeAuthData);
    }
    
    /**
     * Sets the login state, starts the background screen and global map thread once, and shows
     * menu 1.
     */
    public static void startMIDletContinueWithMenu() {
    	ClientState.instance.set(ClientState.CLIENT_STATE_LOGIN);
		if (!commonWorkProcessActivated) {
			commonWorkProcessActivated=true;
			BlackTh.Set();
			GlobalMapTh.startThread();
		} 
		
    	MenuManager.instance.showMenu(1);
    }
    
    /**
     * Fetches the name and password bound to the platform account; on success they are saved and
     * used for automatic login, on failure the login menu is shown.
     */
    public static void startMIDletContinueWithCurrentNativeAuthData() {
		String[] authData=getAccountAuthDataByNativeAuthData(nativeAuthDataCurrentAccountId, nativeAuthDataCurrentToken);
		if (authData==null) {
			startMIDletContinueWithMenu();            			
		} else {
			newg_name=authData[0];
			autoLoginSavedPassword=authData[1];
			
			saveConfigData();
			
			startMIDletContinueWithAutoLogin(false);
		}    	
    }
    
    public static void startMIDletContinueWithChooseHeroMenu(MenuPlayerDescription heroByNativeAuthData, MenuPlayerDescription heroByName) {
        MenuGameCustom.instantiateOtherMenuList().chooseBetweenHeroes(heroByNativeAuthData, heroByName);        
    }

    /**
     * registerHero results: 1 success, 2 name taken, 3 invalid contact, 4 too many registrations,
     * 5 continue with the platform account; any other value, including 0 after an error, shows the
     * fatal screen.
     */
    public static void tryRegistration(boolean autogenPassword) {
        int result=registerHero(autogenPassword);
        if (1==result) {
            addEnterName(Com.newg_name);
            saveConfigData(curSaveCode);
        } else {
            if (result == 2) {
                MenuGameCustom.instantiateOtherMenuList().startSelectNameMenu();
                GameCommons.instance.showFloatText("Name already exists");
            } else if (result == 3) {
                MenuGameCustom.instantiateOtherMenuList().showTextEnter(177, "Enter your email", Com.newg_contact);
                GameCommons.instance.showFloatText("Контактная информация неверна!");
            } else if (result == 4) {
            	MenuGameCustom.instantiateOtherMenuList().startSelectNameMenu();
                GameCommons.instance.showFloatText("Превышена частота регистраций, попробуйте через час.");
            } else if (result == 5) {
            	MenuManager.instance.closeMenu();
            	startMIDletContinueWithCurrentNativeAuthData();
            } else {
                showFatalScreen("Connection error. Please restart your game.");
            }
        }
    }
    
    /**
     * Removes both record stores that getBannedDevicePlayerId reads, ignoring failures.
     */
    public static void removeDeviceBan() {
    	try { RecordStore.deleteRecordStore("banned_player_id"); } catch (Exception e888) { }
    	try { RecordStore.deleteRecordStore("rqWPBnn_98"); } catch (Exception e888) { }
    }
    
    /**
     * Reads the first long of record 1 from the first of two stores that opens, checking
     * rqWPBnn_98 before banned_player_id; returns -1 when neither opens, the store is empty or
     * reading fails.
     */
    public static long getBannedDevicePlayerId() {
    	long l=-1L;
    	RecordStore recordStore=null;
    	
    	try {
    		recordStore=RecordStore.openRecordStore("rqWPBnn_98", false);
    	} catch (Exception e888) { }
    	
    	if (recordStore==null) {
	    	try {
	    		recordStore=RecordStore.openRecordStore("banned_player_id", false);
	    	} catch (Exception e888) { }    	
    	}
    	
		try {
    		if (recordStore==null) return l;
    		if (recordStore.getNumRecords()<1) {
				l=-1L;
				recordStore.closeRecordStore();
			} else {
				byte[] arr=recordStore.getRecord(1);
				
				recordStore.closeRecordStore();
				
				ByteArrayInputStream bais=new ByteArrayInputStream(arr);
				DataInputStream dis=new DataInputStream(bais);
				
				l=dis.readLong();
				dis.close();
				bais.close();
			}
		} catch (Exception e999) {
			e999.printStackTrace();
			try {
				recordStore.closeRecordStore();
			} catch (Exception e888) { }
		}
    	    	
    	return l;
    }

    /**
     * Sends name, password, optional platform binding, device data, the banned device id, the data
     * versions and all remembered names. On reply 1100001 the credentials are stored, the settings
     * saved, the device ban record removed when the server asks and a ban exists, and the server's
     * event stream applied. Any other reply fills lastCantLoginCode and the extra field its code
     * carries.
     */
    public static boolean loginToServer(String accountName, String accountPassword, boolean rejoinToCurrentNativeAuthData) throws Exception {
    	boolean loggedIn=false;
    	
        IndirectNetworkHandler.instance.resetData();
        PlayerGameState.instance.reset();
        
        NetRequest request=new NetRequest();
        request.writeHeader(1100040);
        request.dos.writeUTF(accountName); 
        request.dos.writeUTF(accountPassword);
        
        if (rejoinToCurrentNativeAuthData) {
            request.dos.writeBoolean(true);
            request.dos.writeUTF(nativeAuthDataCurrentAccountId); 
            request.dos.writeUTF(nativeAuthDataCurrentToken); 
        } else {
            request.dos.writeBoolean(false);
        }
		
        
        request.dos.writeUTF(getSendID());
        request.dos.writeUTF(FrameWork.getInstance().getPlatformName());
        // -1 when no ban record exists; the server may answer by asking to clear it.
        final long banDevice = getBannedDevicePlayerId();
        request.dos.writeLong(banDevice);
        request.dos.writeUTF("xen");
        request.dos.writeByte(IndirectNetworkHandler.instance.getCurDataBigVersion());
        request.dos.writeInt(IndirectNetworkHandler.instance.getCurDataVersion());
        request.dos.writeInt(enteredNames.size());
        for (int i=0; i<enteredNames.size(); i++) {
            EnterName el=(EnterName)enteredNames.elementAt(i);
            request.dos.writeUTF(el.name);
            request.dos.writeLong(el.date);
        }
        sendRequest(request);

        PacketID=request.dis.readInt();
        if (PacketID==1100001) {
            newg_name =  accountName;
            autoLoginSavedPassword = accountPassword;
            
            autoLoginSavedNativeAccountId = request.dis.readBoolean() ? request.dis.readUTF() : null;
            
            saveConfigData(curSaveCode);
            
            // The ban record is removed only when the server asks and a ban id was actually sent.
            final boolean removeDeviceBan=request.dis.readBoolean();
            if (removeDeviceBan && banDevice>=0) {
            	removeDeviceBan();
            }
            
            if (request.dis.readBoolean()) {
            	Strategist.accountEmail = request.dis.readUTF();
            } else {
            	Strategist.accountEmail = null;
            }
            request.dis.readInt();
            dontFightAndAction = true;
            
            FrameWork.getInstance().userLogined(newg_name);

            GlobalMapTh.gmTh.onClientLogined();
            IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
            
            loggedIn=true;            
        } else {
            // Only codes 4, 7 and 8 carry an extra field: a ban message, an optional email, or the
            // remaining ban time in milliseconds.
            lastCantLoginCode=request.dis.readInt();

            if (Com.lastCantLoginCode==NOLOGIN_STATE_BANNED) {
                loginInfo=request.dis.readUTF();
            }

            if (Com.lastCantLoginCode==NOLOGIN_STATE_NEED_EMAIL) {
                if (request.dis.readBoolean()) {
                    Com.lastLoginEmail=request.dis.readUTF();
                } else {
                    Com.lastLoginEmail=null;
                }
            }

            if (Com.lastCantLoginCode==NOLOGIN_STATE_BAN_EMAIL) {
                Com.lastLoginLaterTime=request.dis.readLong();
            }
        }
        
        return loggedIn;
    }


    /**
     * Sends the registration data and maps the reply code to a result: 1100011 to 1 after a
     * successful login or 2 with the name cleared after a failed one, 1100012 to 2 with the
     * returned name, 1100013 to 3, 1100014 to 4, 1100015 to 5, and any other code to 0. An
     * exception shows the fatal screen and returns 0.
     */
    public static int registerHero(boolean autogenPassword) {
        privMessHas=false;
        int b = 0;

        try {
            PrBarTh.Set(true);
            NetRequest request=new NetRequest();

            request.writeHeader(1100050);
            request.dos.writeUTF(newg_name);
            
            // A true flag asks the server to generate the password; false is followed by the
            // chosen password.
            if (autogenPassword) {
                request.dos.writeBoolean(true);
            } else {
                request.dos.writeBoolean(false);
                request.dos.writeUTF(newg_password);
            }
            if (nativeAuthDataCurrentAccountId!=null) {
                request.dos.writeBoolean(true);
                request.dos.writeUTF(nativeAuthDataCurrentAccountId);
                request.dos.writeUTF(nativeAuthDataCurrentToken);
            } else {
                request.dos.writeBoolean(false);
            }
            request.dos.writeInt(newg_pol);
            request.dos.writeInt(newg_sprite);
            request.dos.writeUTF(getSendID());
            request.dos.writeUTF("xen");
            request.dos.writeUTF(newg_contact);
            request.dos.writeUTF(masterPlayer);
            request.dos.writeUTF(masterCompany);

            sendRequest(request);

            PacketID=request.dis.readInt();
            if (PacketID==1100011) {
                if (request.dis.readBoolean()) {
            		newg_password=request.dis.readUTF();
                }
                
                // Registration logs in at once with the name and the password, which the server
                // may have just generated.
                if (Com.loginToServer(Com.newg_name, Com.newg_password, false)) {
                    b = 1;
                } else {
                    newg_name = "";
                    b = 2;
                }
            } else if (PacketID==1100012) {
                newg_name = request.dis.readUTF();
                b = 2;
            } else if (PacketID==1100013) {
                b = 3;
            } else if (PacketID==1100014) {
                b = 4;
            } else if (PacketID==1100015) {
                b = 5;
            }

        } catch (Exception e999) {
            showFatalScreen("Ошибка связи. Перезапустите приложение и повторите попытку.");
        }
        
        PrBarTh.Stop();
        return b;
    }
    
    public static String loginInfo="";

    /**
     * Maps a clan menu index to a request code, adding the selected player's id for actions on
     * another player, and returns true when the reply code is the request code plus 1, after
     * applying the server's events. An unlisted index sends 994450000. The progress bar is hidden
     * in the finally block.
     */
    public static boolean ProcessClanActions(int backIndex) {
        NetRequest request=new NetRequest();
        int code=994450000;
        boolean withFriend=false;
        try {
            switch (backIndex) {
                case 105: code = 4480000; break;
                case 116: code = 4450000; break;
                case 108: code = 4402000; withFriend=true; break;
                case 127: code = 4404000; withFriend=true; break;
                case 128: code = 4405000; withFriend=true; break;
                case 129: code=4490000; withFriend=true; break;
                case 110: code=4490010; withFriend=true; break;
            }

            try {
                request.writeHeader(code);
                if (withFriend) request.dos.writeInt(MenuSupport.instance.otherPlayerIdCurrent);
                Com.sendRequest(request);

                int p=request.dis.readInt();

                if (p==code+1) {
					IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
                    return true;
                }
            } catch (Exception e999) {
                e999.printStackTrace();
            }
        } finally {
            PrBarTh.Stop();
        }

        return false;
    }

    // opens the game server socket in a separate thread so the caller can wait with a timeout
    static class SocketProbe implements Runnable {
        /**
         * RES becomes true only after the socket opened and its options were set; active turns
         * false when run ends either way, so tryPort stops waiting early after a failed open.
         */
        private int _port;
        public volatile boolean RES;
        public volatile boolean active;
        public volatile SocketConnection conn;

        SocketProbe(int port) {
            _port=port;
            RES=false;
            active=true;
        }

        @Override
        public void run() {
            active=true;
            try {
                // Connects to the game host on the given port; an IOException only prints and
                // leaves RES false.
                SocketConnection sc=(SocketConnection)Connector.open("socket://server.game.example:"+Integer.toString(_port));
                sc.setSocketOption((byte)0, 0);
                sc.setSocketOption((byte)2, 1);
                conn=sc;
                RES=true;
            } catch (IOException e) {
                e.printStackTrace();
            }
            active=false;
        }
    }
}
