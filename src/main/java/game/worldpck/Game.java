/*
 * Drives the world-map screen. Each frame, functionate advances animations and moves the player
 * from joystick, touch or tap-to-walk input. It then checks the player against towns, map-edge
 * exits, other players and enemies, starts fights or map changes from those results, and rebuilds
 * drawOrderList. paint draws that list, the overlays and the heads-up interface, but only while
 * the last complete functionate matched the current shared data version; otherwise it shows the
 * cover screen. Set installs the instance as base handler and rebuilds the UI container through
 * recalcParams, and initUI recomputes mount visibility and layout each frame. UIComponent
 * callbacks route input by component id and by Com.touchControlType: 4 selects the path-following
 * direct controller and other values the analog one.
 */
package game.worldpck;

import Base.GameStyle;

import com.welvoto.fow.game1.gamemath.MathGame;
import com.welvoto.fow.game1.gamemath.gamepoints.GPHelper;
import com.welvoto.fow.game1.gamemath.gamepoints.GPointI;

import core.MystFont;
import core.MystText;
import core.Mystery;
import core.Pair;
import core.gprenderer.GPCanvas;
import core.gprenderer.GPSprite;
import core.gui.UIComponent;
import core.gui.UIComponentHandler;

import game.battlepck.BattleManager;
import game.battlepck.calls.BattleCall;
import game.battlepck.calls.BattleCallsHero;
import game.chat.Chat;
import game.commons.Com;
import game.commons.GameCommons;
import game.commons.GameCommonsExtender;
import game.commons.GameEffects;
import game.commons.GamePlayConstants;
import game.commons.ImagesGlobal;
import game.commons.SoundManager;
import game.commons.StringResources;
import game.drawables.DrawOrderElement;
import game.drawables.DrawOrderElementEnemy;
import game.drawables.DrawOrderElementHitBullet;
import game.drawables.DrawOrderElementOtherStrateg;
import game.drawables.DrawOrderElementStrateg;
import game.drawables.DrawOrderList;
import game.hero.Strategist;
import game.map.Decor;
import game.map.Enemy;
import game.map.EnemysMapListener;
import game.map.Tile;
import game.map.TileMap;
import game.map.Town;
import game.menu.GUIDecorator;
import game.menu.GUIHandler;
import game.menu.ListTypes.NeighborsBaseMenuList;
import game.menu.ListTypes.OtherBaseMenuList;
import game.menu.ListTypes.ServicesBaseMenuList;
import game.menu.ListTypes.TradeMenuList;
import game.menu.MenuGameCustom;
import game.menu.MenuManager;
import game.mobs.MobUnitsHelper;
import game.network.IndirectNetworkHandler;
import game.otherheroes.HeroOnMap;
import game.otherheroes.HeroesOnMapManager;
import game.pipeline.ClientState;
import game.pipeline.PFter;
import game.pvpmatchmaking.PvpMatchMakingManager;
import game.quests.QuestInPlayer;
import game.quests.QuestStrateg;
import game.quests.QuestsOnMap;
import game.trading.PlayersTrade;
import game.trading.TradeSuggestion;

import java.util.Vector;

import legacy.StrategAnimGroup;

/**
 * Acts as pipeline handler, handler for every UIComponent it creates, and GameCommons extender.
 * Most of its state is in public fields, which the controller helper objects and the UI callbacks
 * update directly.
 */
public class Game implements PFter, UIComponentHandler, GameCommonsExtender{

	
	//*****************************************************
	//* Const
	//*****************************************************
	
	private static final int UI_MOUNT_NAME	 			= 10001;
	/**
	 * Component ids, beginning with UI_MOUNT_NAME above, are the keys that paintUIComponent,
	 * clickUIComponent and the other callbacks switch on. They lie far above 10, 11 and 12, which
	 * the same switches treat as the soft buttons that GUIHandler.positionateSoftButtons adds.
	 */
	private static final int UI_MOUNT_LEVEL 			= 10002;
	private static final int UI_MOUNT_GOLD 				= 10003;
	private static final int UI_MOUNT_CRYS 				= 10004;
	private static final int UI_MOUNT_VIP 				= 10005;
	private static final int UI_MOUNT_PROTECTION 		= 10006;
	private static final int UI_MOUNT_LOCATION 			= 10007;
	private static final int UI_MOUNT_PLAYERS_LATENCY 	= 10008;
	private static final int UI_MOUNT_POST_0			= 10010;
	private static final int UI_MOUNT_POST_1 			= 10011;
	private static final int UI_MOUNT_POST_2 			= 10012;
	private static final int UI_MOUNT_POST_3 			= 10013;
	private static final int UI_MOUNT_PARTY				= 10014;
	private static final int UI_MOUNT_MINIMAP 			= 10015;
	private static final int UI_MOUNT_LIFE_BAR			= 10016;
	private static final int UI_OVERLAY	 				= 10017;
	private static final int UI_JOYSTICK	 			= 10019;
	private static final int UI_MOUNT_QUEST_INFO	 	= 10020;
	private static final int UI_MOUNT_TRADE	 			= 10021;
	private static final int UI_MOUNT_DUELS	 			= 10022;
	private static final int UI_AREA_TUTORIAL_MENU		= 10023;
	private static final int UI_MOUNT_PVP_TIMER			= 10024;
	
	// posts blinking
	public static final int POST_BLINK_TOTAL_TIME = 4 * 600;
	/**
	 * Blink timing in ms: an icon hides for POST_BLINK_HIDE_TIME and shows for
	 * POST_BLINK_SHOW_TIME within each 800 ms cycle of the POST_BLINK_TOTAL_TIME countdown, which
	 * paintUIComponent tests.
	 */
	public static final int POST_BLINK_HIDE_TIME = 300;
	public static final int POST_BLINK_SHOW_TIME = 500;
	/**
	 * Integer division: (2400 + 300) / (300 + 500) = 2700 / 800, which truncates to 3 cycles.
	 */
	public static final int POST_BLINK_REPITS_COUNT = ( POST_BLINK_TOTAL_TIME +  POST_BLINK_HIDE_TIME ) / ( POST_BLINK_HIDE_TIME + POST_BLINK_SHOW_TIME );
	
	// trophys
	public static final int TROPHYS_DIST_ORTH = GPHelper.ptsToGp( 3 );
	/**
	 * Per-slot multipliers read by trophysAdd. The first halves the combined text-and-symbol width
	 * and the second halves the small font height, so {-1,-2} moves each pop-up left by half its
	 * width and up by one font line, centring it on the anchor. The eight rows match the eight
	 * reward kinds trophyStart can add.
	 */
	public static final int[][] TROPHYS_OFFSETS = new int[][] { { -1,-2 },{ -1,-2 },{ -1,-2 },{ -1,-2 },{ -1,-2 },{ -1,-2 },{ -1,-2 },{ -1,-2 } };	
	/**
	 * Phase lengths in ms for trophyAnimate: each pop-up flies in over TROPHYS_FLY_TIME, all of
	 * them stay together for TROPHYS_STAY_TIME, and then each flies out over TROPHYS_OUT_TIME.
	 */
	public static final int TROPHYS_STAY_TIME = 1000;
	public static final int TROPHYS_FLY_TIME = 300;
	public static final int TROPHYS_OUT_TIME = 300;

	/**
	 * Sampling period in ms for myPathIterate: one position sample is appended for each full 50 ms
	 * of walking time.
	 */
	public static final int MY_PATH_WALK_DELTA = 50;

	/**
	 * Caps on the duel and trade rows initUI lays out and paintUIComponent draws. The per-row text
	 * width arrays are sized to these caps.
	 */
	private static final int MOUNT_DUELS_SHOW_MAX_COUNT = 3;

	private static final int MOUNT_TRADE_SHOW_MAX_COUNT = 3;

	/**
	 * Static lazy cache of the line count of the pvp timer template. initUI fills it on the first
	 * layout that shows the timer, and -1 means not yet measured. Because it is static, every Game
	 * instance shares it.
	 */
	private static int cachedPvpTimerLinesCount = -1;
		
	
	//*****************************************************
	//* State
	//*****************************************************
	
	// other
	private long fpsLastFixTime;
	/**
	 * Set once a map transition request succeeds. While it is set, paint shows the cover and
	 * functionateFromBackgroundThread skips the loop. It is cleared when
	 * functionateUnderDrawProgress sees that the server map index differs and restarts map
	 * loading.
	 */
	public boolean waitChangeMap = false;
	/**
	 * Records that the cover has already been configured since the world view was last drawn, so
	 * Com.CoverTh.config(0) runs once per switch to the cover, not on every frame.
	 */
	private boolean prevLoadMap = false;
	public boolean sendWhatInBlock = false;
	/**
	 * Milliseconds accumulated toward the next rain roll in functionateAnimations. It only grows
	 * on the map state while no rain is drawn.
	 */
	public int tryRainAccum;
	/**
	 * Screen size handed to recalcParams. It is the reference for every setPosition call in
	 * initUI.
	 */
	public int uiScreenHeight = 0;
	public int uiScreenWidth = 0;	
	/**
	 * Age in ms of Com.lagTimeLast, computed lazily by the latency getters and painters. initUI
	 * resets it to -1 each frame, so all latency texts in one frame use the same value.
	 */
	private long latencyVal = -1;
	/**
	 * Selection shown to the player. Set and most releases reset it, presses and drags fill it,
	 * and functionate turns it into a highlight draw element.
	 */
	public GameSelectionStructure highlights = new GameSelectionStructure();
	
	// posts
	public int post1State = 0;
	public int post2State = 0;
	public int post3State = 0;
	public int post4State = 0;
	/**
	 * Remaining blink time in ms for each post. The postBlink methods start it at
	 * POST_BLINK_TOTAL_TIME, and postAnimate counts it down to zero.
	 */
	public int post1BlinkTime = 0;
	public int post2BlinkTime = 0;
	public int post3BlinkTime = 0;
	public int post4BlinkTime = 0;
	
	// party for awtofight
	public boolean isHavePartyForFastFight = false;	// статус того, что на карте есть тот же игрок для фаст файт
	
	// trophys
	public boolean isDrawTrophys = false;
	public int trophysDelay = 0;
	public int trophysTime = 0;
	public int trophysPhase = 0;
	public int trophysCount = 0;
	public int trophysCurInd = 0;
	/**
	 * Per-slot start and end offsets relative to the player, plus the text, symbol, text width and
	 * sign colour written by trophysAdd. Nine rows leave room for the eight reward kinds;
	 * trophyStart replaces both offset arrays on every call.
	 */
	public int[][] trophysFrom = new int[9][2];
	public int[][] trophysTo = new int[9][2];
	public int trophysTextsWidth [] = new int[9];  
	public String trophysTexts [] = new String[9];
	public String trophysSymbs [] = new String[9];
	public boolean trophysColor [] = new boolean [9];	

	/**
	 * World draw list, rebuilt every functionate and walked by paint. getSelectionsUnderCoord also
	 * hit-tests against it, so taps resolve against the positions last built, not live ones.
	 */
	private DrawOrderList drawOrderList = new DrawOrderList();

	// controll
	public boolean joystickActive = false;
	public boolean drawJoystick = false;
	public int joystickCenterX = 0;
	public int joystickCenterY = 0;
	public int joystickStickX = 0;
	public int joystickStickY = 0;
	public int joystickRadius = GPHelper.ptsToGp( 48 );
	public int joystickDeathZone = GPHelper.ptsToGp( 20 );
	/**
	 * Directions pressed on the player's behalf by auto-move (touch type 1), so
	 * functionateControll can later release exactly the ones it pressed.
	 */
	private boolean fixU = false, fixD = false, fixL = false, fixR = false;
	/**
	 * Auto-move target in screen coordinates, followed while autoMove is set. functionateControll
	 * adds the camera origin to turn it into a world point.
	 */
	private  boolean autoMove = false;
	private  int autoMoveX = 0;
	private  int autoMoveY = 0;
	/**
	 * Set only when a type 1 press on the overlay hit no other player; dragUIComponent updates the
	 * auto-move target only while it is set.
	 */
	private  boolean wasPress = false;
	/**
	 * Keeps the minimap visible in initUI while the direct-control player holds a finger on it.
	 */
	private boolean dragOverMinimap = false;

	/**
	 * Latch for the mode-change handler at the end of functionate: releaseAllEventLaterOn runs
	 * once when this screen stops being the controller and is re-armed when it becomes controller
	 * again.
	 */
	private boolean controllReleasCorrectTimeWasActiveGame = true; 
	

	// functionate objects
	private GameCrossingsWorldData gameCrossingsWorldData = new GameCrossingsWorldData();
	 public GameControllAnalogData gameControllAnalogData = new GameControllAnalogData();
	 public GameControllDirectData gameControllDirectData = new GameControllDirectData();
		
	 // ui objects
	private UIComponent uiOverlay = new UIComponent( this, GUIDecorator.instance, UI_OVERLAY, 0, false, false );
	private UIComponent uiJoystickZone = new UIComponent( this, GUIDecorator.instance, UI_JOYSTICK, 0, false, false );
	private UIComponent uiMountName = new UIComponent( this, GUIDecorator.instance, UI_MOUNT_NAME, 4, false, false );
	private UIComponent uiMountLevel = new UIComponent( this, GUIDecorator.instance, UI_MOUNT_LEVEL, 4, false, false );
	private UIComponent uiMountGold = new UIComponent( this, GUIDecorator.instance, UI_MOUNT_GOLD, 8, false, false );
	private UIComponent uiMountCrys = new UIComponent( this, GUIDecorator.instance, UI_MOUNT_CRYS, 8, false, false );
	private UIComponent uiMountVip = new UIComponent( this, GUIDecorator.instance, UI_MOUNT_VIP, 8, false, false );
	private UIComponent uiMountProtection = new UIComponent( this, GUIDecorator.instance, UI_MOUNT_PROTECTION, 8, false, false );
	private UIComponent uiMountLocation = new UIComponent( this, GUIDecorator.instance, UI_MOUNT_LOCATION, 5, false, false );
	private UIComponent uiMountPlayersLatency = new UIComponent( this, GUIDecorator.instance, UI_MOUNT_PLAYERS_LATENCY, 5, false, false );
	private UIComponent uiMountPost0 = new UIComponent( this, GUIDecorator.instance, UI_MOUNT_POST_0, 0, false, false ); //common
	private UIComponent uiMountPost1 = new UIComponent( this, GUIDecorator.instance, UI_MOUNT_POST_1, 0, false, false ); //privat
	private UIComponent uiMountPost2 = new UIComponent( this, GUIDecorator.instance, UI_MOUNT_POST_2, 0, false, false ); //clan
	private UIComponent uiMountPost3 = new UIComponent( this, GUIDecorator.instance, UI_MOUNT_POST_3, 0, false, false ); //party
	private UIComponent uiMountQuestInfo = new UIComponent( this, GUIDecorator.instance, UI_MOUNT_QUEST_INFO, 0, false, false );
	private UIComponent uiMountParty = new UIComponent( this, GUIDecorator.instance, UI_MOUNT_PARTY, 0, false, false );
	private UIComponent uiMountTrade = new UIComponent( this, GUIDecorator.instance, UI_MOUNT_TRADE, 0, false, false );
	private UIComponent uiMountDuels = new UIComponent( this, GUIDecorator.instance, UI_MOUNT_DUELS, 0, false, false );
	private UIComponent uiMountMiniMap = new UIComponent( this, GUIDecorator.instance, UI_MOUNT_MINIMAP, 8, false, false );
	private UIComponent uiMountLifeBar = new UIComponent( this, GUIDecorator.instance, UI_MOUNT_LIFE_BAR, 8, false, false, true );
	private UIComponent uiAreaTutorialMenu = new UIComponent( this, GUIDecorator.instance, UI_AREA_TUTORIAL_MENU, 0, false, false, false );
	private UIComponent uiMountPvpTimer = new UIComponent( this, GUIDecorator.instance, UI_MOUNT_PVP_TIMER, 0, false, false );	
	
	/**
	 * Soft buttons fetched from the container after positionateSoftButtons, so they stay null
	 * until the first recalcParams. initUI checks for null before toggling them.
	 */
	private UIComponent uiSoftMid = null;
	private UIComponent uiSoftLeft = null;
	private UIComponent uiSoftRight = null;
	/**
	 * Target visibilities from the latest initUI; finishAnimationXUIComponent copies them into
	 * present when a slide ends. When curVisSetn is false, initUI uses each mount's present flag
	 * as its previous visibility instead; Set forces this.
	 */
	private boolean curVisSetn = false;
	private boolean curVisGold = false;
	private boolean curVisCrys = false;
	private boolean curVisVip = false;
	private boolean curVisProtection = false;
	private boolean curVisMiniMap = false;	
	/**
	 * Text widths measured in initUI and reused by paintUIComponent to centre each trade and duel
	 * row.
	 */
	private int[] uiMountTradeTextsWidths = new int[MOUNT_TRADE_SHOW_MAX_COUNT];
	private int[] uiMountDuelsTextsWidths = new int[MOUNT_DUELS_SHOW_MAX_COUNT];
	/**
	 * Bottom edge of the right-hand stack, from location down to the pvp timer, computed at the
	 * end of that stack's layout in initUI.
	 */
	public int uiYEndRight = 0;
	


	//*****************************************************
	//* Constructor
	//*****************************************************

	public Game() {
	}

	
	//*****************************************************
	//* Lifecycle
	//*****************************************************
	
	public void Set( boolean afterBattle, boolean forbideDoubleSet ) {
		// With forbideDoubleSet, nothing happens when this instance is already the base handler;
		// otherwise the whole setup runs again, camera recentre included.
		if ( !forbideDoubleSet || Com.mainTh.getBasePFter() != this ) {
			
			Com.tryCloseMenuWithNecessaryCheck();
			
			// Rebuilds the UI container with this screen's components before the instance becomes
			// the base handler.
			recalcParams( Com.cameraScreen.widthGp, Com.cameraScreen.heightGp, Com.cameraScreen.cameraDensity );
			
			Com.mainTh.setBasePFter( this );
			
			// Re-arms the mode-change release and drops any movement still held, so input from the
			// previous screen does not carry into the world view.
			controllReleasCorrectTimeWasActiveGame = true;
			playerControllDisableAll();
			
			gameControllAnalogData.disableAtackToPlayer();
			
			// With curVisSetn false, the next initUI reads current present flags as previous
			// visibility. Clearing present on protection and vip makes them slide in again if they
			// are still meant to show.
			curVisSetn = false;
			uiMountProtection.present = false;
			uiMountVip.present = false;
			
			highlights.reset();
			
			GameCommons.instance.onActiveCameraChanged( Com.cameraWorld, Com.currentGameMap );
			Com.cameraWorld.reset();
			// After a battle the world camera takes the battle camera's x, and its centre y is
			// shifted so both cameras share a top edge. For example, battle centre y 500 with
			// heights 800 and 600 gives a world centre of 500 - 100 = 400, and both tops sit at
			// 100.
			if ( afterBattle ) {
				// camera continues from the battle camera position
				Com.cameraWorld.centerAt( new GPointI( Com.cameraBattle.getCenter().xGp, Com.cameraBattle.getCenter().yGp - ( Com.cameraBattle.heightGp - Com.cameraWorld.heightGp ) / 2 ), true );
			} else {
				// Otherwise the camera centres on the player's camera point.
				Com.cameraWorld.centerAt( new GPointI( Strategist.instance.getXForCamera(), Strategist.instance.getYForCamera()), true );
			}
			
			GameCommons.instance.mapBufferSetMarkUnblockedTiles( false );	
			
			// Clears any pending single-frame skip, so the first functionate after Set runs the
			// full loop.
			Com.skipGameLoop = false;
			
			Com.mainTh.reset();
			
			initPostsState();
			// Plays the map's own peace music, falling back to the default track when the map has
			// none.
			SoundManager.instance.play( SoundManager.instance.soundPoolAmbient, Com.currentGameMap.soundMusicPeace != null ? Com.currentGameMap.soundMusicPeace : SoundManager.instance.soundMapMusicPeaceDefault, null, false, true );
		}
	}
	
	
	/**
	 * Restores per-session state: input latches, game-running flag, minimap drag, shared commons,
	 * effects and the rain accumulator.
	 */
	public void Reset() {	
		Com.skipGameLoop = false;
				
		resetOnSetHandling();
		Com.flgs_GameRuned = true;
		dragOverMinimap = false;

		GameCommons.instance.clear();
	
		GameEffects.instance.clear();
		tryRainAccum = 0;
	}
	
	
	/**
	 * Resolution changes re-lay out the UI only while this screen is the base handler; a hidden
	 * Game keeps its old layout until the next Set.
	 */
	public void onProvideResolution( int width, int height, int density ) {
		if ( Com.mainTh.getBasePFter() == this ) {
			GameCommons.instance.onActiveCameraChanged( Com.cameraWorld, Com.currentGameMap );
			
			recalcParams( width, height, density );
		}
	}
	
	/**
	 * Stores the size, clears the shared UI container, refills it in a fixed order and then adds
	 * the soft buttons. Numbers 12, 10 and 11 fetch the middle, left and right soft buttons, the
	 * same numbers clickUIComponent routes to pressLeftSoft and pressRightSoft.
	 */
	public void recalcParams( int width, int height, int density ) {
		this.uiScreenWidth = width;
		this.uiScreenHeight = height;
		
		GameCommons.instance.uiConteiner.clear();
		GameCommons.instance.uiConteiner.addComponent( uiOverlay );
		GameCommons.instance.uiConteiner.addComponent( uiMountName );
		GameCommons.instance.uiConteiner.addComponent( uiMountLevel );
		GameCommons.instance.uiConteiner.addComponent( uiMountGold );
		GameCommons.instance.uiConteiner.addComponent( uiMountCrys );
		GameCommons.instance.uiConteiner.addComponent( uiMountVip );
		GameCommons.instance.uiConteiner.addComponent( uiMountProtection );
		GameCommons.instance.uiConteiner.addComponent( uiMountLocation );
		GameCommons.instance.uiConteiner.addComponent( uiMountPlayersLatency );
		GameCommons.instance.uiConteiner.addComponent( uiMountPost0 );
		GameCommons.instance.uiConteiner.addComponent( uiMountPost1 );
		GameCommons.instance.uiConteiner.addComponent( uiMountPost2 );
		GameCommons.instance.uiConteiner.addComponent( uiMountPost3 );
		GameCommons.instance.uiConteiner.addComponent( uiMountQuestInfo );
		GameCommons.instance.uiConteiner.addComponent( uiMountPvpTimer );
		GameCommons.instance.uiConteiner.addComponent( uiMountParty );
		GameCommons.instance.uiConteiner.addComponent( uiMountTrade );
		GameCommons.instance.uiConteiner.addComponent( uiMountDuels );
		GameCommons.instance.uiConteiner.addComponent( uiMountMiniMap );
		GameCommons.instance.uiConteiner.addComponent( uiMountLifeBar );
		GameCommons.instance.uiConteiner.addComponent( uiJoystickZone );
		GameCommons.instance.uiConteiner.addComponent( uiAreaTutorialMenu );
		
		GUIHandler.positionateSoftButtons( 2, GameCommons.instance.uiConteiner, this, uiScreenWidth, uiScreenHeight, Com.fontBig, GameCommons.instance.getGuiSoftHeight() );		
		uiSoftMid = GameCommons.instance.uiConteiner.getComponent( 12 );
		uiSoftLeft = GameCommons.instance.uiConteiner.getComponent( 10 );
		uiSoftRight = GameCommons.instance.uiConteiner.getComponent( 11 );
		
		// initUI runs straight away so every mount has a position before the next paint; the
		// minimap is then rebuilt for the new density.
		initUI();			
				
		Com.currentGameMap.initMiniMap( density );		
	}

	
	/**
	 * Drops auto-move, the direction latches and both joystick flags, without touching the
	 * controllers' own move arrays.
	 */
	private void resetOnSetHandling() {
		autoMove = false;
		fixU = false;
		fixD = false;
		fixL = false;
		fixR = false;
		drawJoystick = false;
		joystickActive = false;	
	}
		
	/**
	 * Recomputed every frame from functionateAnimations. Common and private are always enabled,
	 * clan needs clan membership, and party needs partyState other than 2.
	 */
	public void initPostsState() {
		post1State = 1;
		post2State = 1;
		post3State = Strategist.instance.isInClan ? 1 : 0;
		post4State = Strategist.instance.partyState != 2 ? 1 : 0;
				
		if ( Chat.instance.isUnreadnCommon() ) {
			post1State = 2;
		}
		if ( Chat.instance.isUnreadnPrivates() ) {
			post2State = 2;
		}
		if (  Chat.instance.isUnreadnClan() ) {
			// Unread clan or party messages raise the state to 2 only for a post that is already
			// enabled, so a disabled post stays 0.
			if ( post3State == 1 ) {
				post3State = 2;
			}
		}
		if (  Chat.instance.isUnreadnParty() ) {
			if ( post4State == 1 ) {
				post4State = 2;
			}
		}
	}	
	
	/**
	 * The blink restarts only once the previous blink has run out, so a burst of messages does not
	 * stretch it past POST_BLINK_TOTAL_TIME.
	 */
	public void postBlinkCommon() {
		if ( post1BlinkTime <= 0 ) {
			post1BlinkTime = POST_BLINK_TOTAL_TIME;
		}
	}	

	public void postBlinkParty() {
		if ( post4BlinkTime <= 0 ) {
			post4BlinkTime = POST_BLINK_TOTAL_TIME;
		}
	}	
	
	public void postBlinkClan() {
		if ( post3BlinkTime <= 0 ) {
			post3BlinkTime = POST_BLINK_TOTAL_TIME;
		}
	}	
	
	public void postBlinkPrivates() {
		if ( post2BlinkTime <= 0 ) {
			post2BlinkTime = POST_BLINK_TOTAL_TIME;
		}
	}
	
	/**
	 * Counts each running blink down by the frame time and clamps it at zero, because
	 * paintUIComponent treats any positive value as blinking.
	 */
	public void postAnimate() {
		if ( post1BlinkTime > 0 ) {
			post1BlinkTime -= Mystery.FrameTimeI;
			if ( post1BlinkTime < 0 ) {
				post1BlinkTime = 0;
			}
		}
		if ( post2BlinkTime > 0 ) {
			post2BlinkTime -= Mystery.FrameTimeI;
			if ( post2BlinkTime < 0 ) {
				post2BlinkTime = 0;
			}
		}
		if ( post3BlinkTime > 0 ) {
			post3BlinkTime -= Mystery.FrameTimeI;
			if ( post3BlinkTime < 0 ) {
				post3BlinkTime = 0;
			}
		}
		if ( post4BlinkTime > 0 ) {
			post4BlinkTime -= Mystery.FrameTimeI;
			if ( post4BlinkTime < 0 ) {
				post4BlinkTime = 0;
			}
		}
	}
	
	
	/**
	 * Draws nothing until trophysDelay has passed. dx and dy are the player's world position, and
	 * every slot offset is relative to it.
	 */
	public void trophyDraw( GPCanvas g, int dx, int dy ) {
		if ( isDrawTrophys && trophysDelay <= 0 ) {
			switch ( trophysPhase ) {
				case 0: {
					for ( int i = 0; i < trophysCurInd; i++ ) {
						// Slots land from the highest index down: after i landings, slots count-1
						// down to count-i are static and slot count-1-trophysCurInd is in flight.
						final int ind = trophysCount - 1 - i;
						int offX = trophysTo[ ind ][ 0 ];
						int offY = trophysTo[ ind ][ 1 ];
						( trophysColor[ ind ] ? Com.fontGreen : Com.fontRed ).writeText( g, trophysTexts[ ind ], dx + offX, dy + offY );
						Com.fontSmall.writeText( g, trophysSymbs[ ind ], dx + offX + trophysTextsWidth[ ind ], dy + offY );					
					}
					final int ind = trophysCount - 1 - trophysCurInd;
					// Linear interpolation over TROPHYS_FLY_TIME. For example, from y -30 to y -60
					// at trophysTime 150 gives (-30) * 150 / 300 - 30 = -45.
					int offX = ( trophysTo[ ind ][ 0 ] - trophysFrom[ ind ][ 0 ] ) * trophysTime / TROPHYS_FLY_TIME + trophysFrom[ ind ][ 0 ];
					int offY = ( trophysTo[ ind ][ 1 ] - trophysFrom[ ind ][ 1 ] ) * trophysTime / TROPHYS_FLY_TIME + trophysFrom[ ind ][ 1 ];			
					( trophysColor[ ind ] ? Com.fontGreen : Com.fontRed ).writeText( g, trophysTexts[ ind ], dx + offX, dy + offY );
					Com.fontSmall.writeText( g, trophysSymbs[ ind ], dx + offX + trophysTextsWidth[ ind ], dy + offY );					
				} break;
				case 1:
					// Stay phase: every slot is drawn at its resting position.
					for ( int i = 0; i < trophysCount; i++ ) {
						int offX = trophysTo[ i ][ 0 ];
						int offY = trophysTo[ i ][ 1 ];
						( trophysColor[ i ] ? Com.fontGreen : Com.fontRed ).writeText( g, trophysTexts[ i ], dx + offX, dy + offY );
						Com.fontSmall.writeText( g, trophysSymbs[ i ], dx + offX + trophysTextsWidth[ i ], dy + offY );
					}
				break;			
				case 2: {
					// Fly-out goes in the same order, top slot first: slots not yet leaving stay
					// still while slot count-1-trophysCurInd moves up.
					for ( int i = trophysCurInd + 1; i < trophysCount; i++ ) {
						final int ind = trophysCount - 1 - i;
						int offX = trophysTo[ ind ][ 0 ];
						int offY = trophysTo[ ind ][ 1 ];
						( trophysColor[ ind ] ? Com.fontGreen : Com.fontRed ).writeText( g, trophysTexts[ ind ], dx + offX, dy + offY );
						Com.fontSmall.writeText( g, trophysSymbs[ ind ], dx + offX + trophysTextsWidth[ ind ], dy + offY );
					}				
					final int ind = trophysCount - 1 - trophysCurInd;
					int offX = trophysTo[ ind ][ 0 ];
					// The leaving slot rises from its resting y to one camera height above the
					// player, which takes it off screen by the end of TROPHYS_OUT_TIME.
					int offY = ( -Com.cameraWorld.heightGp - trophysTo[ ind ][ 1 ] ) * trophysTime / TROPHYS_OUT_TIME + trophysTo[ ind ][ 1 ];
					( trophysColor[ ind ] ? Com.fontGreen : Com.fontRed ).writeText( g, trophysTexts[ ind ], dx + offX, dy + offY );
					Com.fontSmall.writeText( g, trophysSymbs[ ind ], dx + offX + trophysTextsWidth[ ind ], dy + offY );
				} break;
			}
		}
	}
	
	/**
	 * While trophysDelay is still positive after this frame's decrement, the method returns; the
	 * first frame past the delay starts the clock without carrying over the overshoot.
	 */
	public void trophyAnimate() {
		if ( isDrawTrophys ) {
			if ( trophysDelay > 0 ) {
				trophysDelay -= Mystery.FrameTimeI;
				if ( trophysDelay > 0 ) {
					return;
				}
			}
			trophysTime += Mystery.FrameTimeI;
			switch ( trophysPhase ) {
				case 0:
					if ( trophysTime > TROPHYS_FLY_TIME ) {
						// The modulo carries leftover time into the next pop-up. For example,
						// trophysTime 320 becomes 20, so the next slot starts 20 ms into its
						// flight.
						trophysTime %= TROPHYS_FLY_TIME;
						trophysCurInd++;
						if ( trophysCurInd >= trophysCount ) {
							trophysPhase = 1;
							trophysTime = 0;
							trophysCurInd = 0;
						}
					}				
				break;
				case 1:
					if ( trophysTime > TROPHYS_STAY_TIME ) {
						trophysPhase = 2;
						trophysTime = 0;
					}				
				break;			
				case 2:
					if ( trophysTime > TROPHYS_OUT_TIME ) {
						trophysTime %= TROPHYS_OUT_TIME;
						trophysCurInd++;
						// After the last slot leaves, the machine resets to phase 0 and turns
						// itself off.
						if ( trophysCurInd >= trophysCount ) {
							trophysPhase = 0;
							trophysTime = 0;
							trophysCurInd = 0;
							isDrawTrophys = false;
						}
					}				
				break;
			}
		}
	}
	
	
	/**
	 * Same as the delayed overload with a delay of zero.
	 */
	public void trophyStart( int health, int money, int exp, int items, int fire, int ice, int hero, int pvp ) {
		trophyStart( health, money, exp, items, fire, ice, hero, pvp, 0 );
	}
	
	public void trophyStart( int health, int money, int exp, int items, int fire, int ice, int hero, int pvp, int delay ) {
		// paddings[2] is used as the avatar's extent above its anchor. Pop-ups start at three
		// quarters of it and rest above it, one small-font line plus one point apart per slot.
		int[] paddings = Strategist.instance.avatarGraphic.getBasePaddingsNoAuraSimetric();
		
		trophysFrom = new int[][] { { 0, -paddings[2] * 3 / 4 }, { 0, -paddings[2] * 3/4 }, { 0, -paddings[2] * 3/4 }, { 0, -paddings[2] * 3 / 4 }, { 0, -paddings[2] * 3 / 4 }, { 0, -paddings[2] * 3/4 }, { 0, -paddings[2] * 3/4 }, { 0, -paddings[2] * 3/4 }, { 0, -paddings[2] * 3 / 4 } };
		trophysTo = new int[][] { 
							{ 0, -paddings[2] - TROPHYS_DIST_ORTH },
				 			{ 0, -paddings[2] - TROPHYS_DIST_ORTH - ( Com.fontSmall.fontHeightGp + GPHelper.ptsToGp( 1 ) ) },
				 			{ 0, -paddings[2] - TROPHYS_DIST_ORTH - ( Com.fontSmall.fontHeightGp + GPHelper.ptsToGp( 1 ) ) * 2 }, 
				 			{ 0, -paddings[2] - TROPHYS_DIST_ORTH - ( Com.fontSmall.fontHeightGp + GPHelper.ptsToGp( 1 ) ) * 3 }, 
				 			{ 0, -paddings[2] - TROPHYS_DIST_ORTH - ( Com.fontSmall.fontHeightGp + GPHelper.ptsToGp( 1 ) ) * 4 }, 
				 			{ 0, -paddings[2] - TROPHYS_DIST_ORTH - ( Com.fontSmall.fontHeightGp + GPHelper.ptsToGp( 1 ) ) * 5 }, 
				 			{ 0, -paddings[2] - TROPHYS_DIST_ORTH - ( Com.fontSmall.fontHeightGp + GPHelper.ptsToGp( 1 ) ) * 6 }, 
				 			{ 0, -paddings[2] - TROPHYS_DIST_ORTH - ( Com.fontSmall.fontHeightGp + GPHelper.ptsToGp( 1 ) ) * 7 }, 
				 			{ 0, -paddings[2] - TROPHYS_DIST_ORTH - ( Com.fontSmall.fontHeightGp + GPHelper.ptsToGp( 1 ) ) * 8 } };
	
		// c ends as the number of non-zero values minus one, the top slot. For example, with only
		// exp -3 and money 50 non-zero, c = 1.
		int c = -1;
		if ( health != 0 ) {
			c++;
		}
		if ( money != 0 ) {
			c++;
		}
		if ( exp != 0 ) {
			c++;
		}
		if ( items != 0 ) {
			c++;
		}
		if ( fire != 0 ) {
			c++;
		}
		if ( ice != 0 ) {
			c++;
		}
		if ( hero != 0 ) {
			c++;
		}
		if ( pvp != 0 ) {
			c++;
		}
		
		int count = 0;
		// Slots are filled in call order from c downward, so the first non-zero kind takes the top
		// slot and the last sits closest to the avatar. With exp -3 and money 50, exp goes to slot
		// 1 and money to slot 0.
		count += trophysAdd( health, c- count, "\u0263" );
		count += trophysAdd( exp, c- count, "\u0259" );
		count += trophysAdd( money, c- count, "\u025a" );
		count += trophysAdd( items, c- count, "\u0281" );
		count += trophysAdd( fire, c- count, "\u026e" );
		count += trophysAdd( ice, c- count, "\u026d" );
		count += trophysAdd( hero, c- count, "\u026f" );
		count += trophysAdd( pvp, c- count, "\u026c" );
		
		// With every value zero, nothing is started and any running animation keeps its phase,
		// although its offset arrays were already replaced above.
		if ( count > 0 ) {
			trophysCurInd = 0;
			trophysTime = 0;
			trophysPhase = 0;
			trophysCount = count;
			trophysDelay = delay;
			isDrawTrophys = true;		
		}
	}
	
	/**
	 * Fills one slot and returns 1 for a non-zero value, or returns 0 and writes nothing, which is
	 * how trophyStart advances its slot counter.
	 */
	private int trophysAdd( int value, int count, String symbol ) {
		if ( value != 0 ) {
			trophysColor[ count ] = value > 0;
			// Positive values get an explicit plus sign and the green font; negatives keep their
			// own minus sign and use red. For example, 50 gives "+50" and -3 gives "-3".
			trophysTexts[ count ] = ( value > 0 ? "+" : "" ) + value;
			trophysSymbs[ count ] = symbol;
			int textWidth = Com.fontGreen.getTextWidthGp( trophysTexts[ count ] );
			trophysTextsWidth [ count ] = textWidth;
			// Shifts both ends of the path by the same offset, so the pop-up keeps its shape and
			// is centred on the anchor and lifted by a font line.
			int offX = ( ( Com.fontSmall.getTextWidthGp( trophysSymbs[ count ] ) + textWidth ) * TROPHYS_OFFSETS[ count ][ 0 ] / 2 );
			int offY = Com.fontSmall.fontHeightGp * TROPHYS_OFFSETS[ count ][ 1 ] / 2;
			trophysFrom[ count ][ 0 ] += offX;
			trophysFrom[ count ][ 1 ] += offY;
			trophysTo[ count ][ 0 ] += offX;
			trophysTo[ count ][ 1 ] += offY;	
			return 1;
		} else {
			return 0;
		}
	}
		

	/**
	 * Walk samples for the player's own movement. Every access goes through myPathLock;
	 * myPathAccumTime -1 marks a fresh reset and is treated as 0 on the next iterate.
	 */
	private Vector myPathAccum = new Vector();
	private Vector myPathAppendOnActivation = null;
	private int myPathAccumTime = 0;
	private boolean myPathActive = false;
	private final Object myPathLock = new Object();	
	
	/**
	 * Starts a new sample list and marks the time accumulator as reset. Callers already hold the
	 * lock; the nested synchronized block is allowed because Java monitors are re-entrant.
	 */
	public void myPathReset() {
		synchronized ( myPathLock ) {
			myPathAccum = new Vector();
			myPathAccumTime = -1;	// неактивность
		}
	}
	
	/**
	 * Stores a copy of the path to prepend when tracking next starts. If tracking is already
	 * active, any pending path is dropped instead.
	 */
	public void myPathAppendPathOnActivation( Vector path ) {
		synchronized ( myPathLock ) {
			if ( myPathActive ) {
				myPathAppendOnActivation = null;
			} else {
				myPathAppendOnActivation = new Vector();
				for ( int i = 0; i < path.size(); i++ ) {
					myPathAppendOnActivation.addElement( path.elementAt( i ) );
				}
			}
		}
	}	
	
	/**
	 * Only a transition from inactive does work: the list is reset, the pending prefix is copied
	 * in once and cleared, and sampling starts.
	 */
	public void myPathActivate() {
		synchronized ( myPathLock ) {
			if ( !myPathActive ) {
				myPathReset();
				if ( myPathAppendOnActivation != null ) {
					for ( int i = 0; i < myPathAppendOnActivation.size(); i++ ) {
						myPathAccum.addElement( myPathAppendOnActivation.elementAt( i ) );
					}
					myPathAppendOnActivation = null;
				}
				myPathActive = true;
			}
		}		
	}
	
	/**
	 * Stops sampling and discards whatever was collected and not yet picked.
	 */
	public void myPathDiactivate() {
		synchronized ( myPathLock ) {
			if ( myPathActive ) {
				myPathReset();
				myPathActive = false;
			}
		}		
	}	
	
	/**
	 * Appends one sample per full MY_PATH_WALK_DELTA of accumulated time and keeps the remainder.
	 * For example, starting from 0, a 120 ms chunk adds 2 samples and leaves 20; a following 35 ms
	 * chunk reaches 55, adds 1 and leaves 5.
	 */
	public void myPathIterate( long deltaTime ) {
		synchronized ( myPathLock ) {
			if ( myPathActive ) {
				if (  myPathAccumTime < 0 ) {
			 		myPathAccumTime = 0;
				}
				myPathAccumTime += deltaTime;
				
				final int count = myPathAccumTime / MY_PATH_WALK_DELTA;
				if ( count > 0 ) {
					myPathAccumTime %= MY_PATH_WALK_DELTA;
					for ( int i = 0; i < count; i++ ) {
						myPathAccum.addElement( new GameWalkPathElement( Strategist.instance.cx, Strategist.instance.cy, Strategist.instance.watchDirection ) );
					}
				}
			}
		}
	}
	
	/**
	 * Swaps in an empty list under the lock and hands out the old one with the current map's
	 * server index, so every sample is returned exactly once.
	 */
	public Pair myPathPick() {
		synchronized ( myPathLock ) {
			final Vector tmp = myPathAccum;
			myPathAccum = new Vector();
			return new Pair( new Short( Com.currentGameMap.serverIndex ), tmp );
		}
	}
	
	/****************************************************************************/
	/****************************************************************************/

	public void paint( GPCanvas g, boolean justPaint ) {
		if ( Mystery.currentTimeMillis - fpsLastFixTime >= 1000 ) {
			fpsLastFixTime = Mystery.currentTimeMillis;
		}		
		// The world is drawn only when no shared critical data change is in progress, no map
		// change is pending, and the last complete functionate ran on the current data version.
		// Any mismatch shows the cover instead.
		if ( !GameCommons.instance.isSharedCriticalDataChangiesActive() && !waitChangeMap && successFunctionateForDataVersion == GameCommons.instance.getSharedCriticalDataChangiesVersion() ) {
			prevLoadMap = false;
			QuestInPlayer compassedQuest = QuestStrateg.instance.getCompassedQuest();
			// The quest compass is used only when bit 2 of compassMode is set and towns and
			// enemies are loaded.
			if ( compassedQuest == null || Com.currentGameMap.towns == null || Com.enemysMap == null || ( Strategist.instance.compassMode & 2 ) == 0 ) {
				compassedQuest = null;
			}
			// Any exception while drawing the world is printed and the frame ends, so a bad object
			// cannot stop the loop.
			try {
				GameCommons.instance.paintInScreenCoord( g, Com.cameraWorld, Com.currentGameMap );
				g.resetTransform();
				
		    	// Switches to world coordinates, so draw elements use map positions directly.
		    	g.translatePxAccurate( -Com.cameraWorld.xGp, -Com.cameraWorld.yGp );		
				
				Strategist.instance.forcePower = Strategist.instance.GP_Level;
				
				if ( drawOrderList.first != null ) {
					DrawOrderElement element = drawOrderList.first;
					do {
						element.draw( g );
						element = element.next;
					} while ( element != null );
				}
			// Map texts are prepared by functionate when the camera begins a long stay and drawn
			// only while it lasts.
			if ( Com.cameraWorld.isActiveLongStay() ) {
				Com.currentGameMap.DrawVisibleTexts( g, Com.fontSmall );
			}
				
				trophyDraw( g, Strategist.instance.cx, Strategist.instance.cy ); // trophys
		
				GameCommons.instance.paintInCameraCoord( g, Com.cameraWorld );
						
					
				// Back to screen coordinates for the UI container, the latency overlay, the
				// compass arrows and the floating joystick, which are drawn on top in that order.
				g.resetTransform();
				
				GameCommons.instance.uiConteiner.paint( g );
				paintLatencyTextOver( g );
				
				drawQuestCompass( g, compassedQuest );
				if ( drawJoystick ) {
					drawJoystick( g, joystickCenterX, joystickCenterY, joystickRadius, joystickStickX, joystickStickY );
				}
				
			} catch( Exception e ) {
				e.printStackTrace();
			}
		} else {
			// Entering the cover after drawn frames configures it once; while waitChangeMap is set
			// the configure step is skipped and the cover is only painted.
			if ( !waitChangeMap && !prevLoadMap ) {
				prevLoadMap = true;
				Com.CoverTh.config( 0 );
			}
			Com.CoverTh.paint( g, justPaint );
		}	
	}
	
	/**
	 * Clears the client-side position of a kill-player target. functionateOtherPlayers refills it
	 * when the player is seen on screen this frame; otherwise drawQuestCompass falls back to the
	 * server position.
	 */
	private void resetQuestCompassToPlayers( QuestInPlayer quest ) {
		if ( quest != null && quest.calcWaysPlayerId >= 0 ) {
			quest.calcWaysPlayerPosXClient = -1;
			quest.calcWaysPlayerPosYClient = -1;
			quest.calcWaysPlayerVisibleClient = false;
		}		
	}
	
	/**
	 * Marks the quest's enemies that are on screen; out-of-range indexes in calcWaysEnemys are
	 * skipped.
	 */
	private void applyQuestCompassToEnemys( QuestInPlayer quest ) {
		if ( quest != null ) {
			for ( int i = 0; i < quest.calcWaysEnemys.length; i++ ) {
				int ind = quest.calcWaysEnemys[ i ];
				if ( ind >= 0 && ind < Com.enemysMap.Enemys.length ) {
					Enemy enemy = Com.enemysMap.Enemys[ ind ];
					if ( Com.cameraWorld.isPointVisible( enemy.cx, enemy.cy ) ) {
						enemy.drawQuestCompas = true;
					}
				}
			}
		}
	}
	
	/**
	 * Draws every compass arrow at screen coordinates; the third drawImage argument is passed
	 * through for each case.
	 */
	private void drawQuestCompass( GPCanvas g, QuestInPlayer quest ) {
		if ( quest != null ) {
			int[] vect = null;
			int i;
			for ( i = 0; i < quest.calcWaysDirects.length; i++ ) {
				int way = quest.calcWaysDirects[ i ];
				switch ( way ) {
					// calcWaysDirects codes 3, 4, 1 and 2 place an arrow at the middle of the
					// left, right, top and bottom screen edges. Other codes draw nothing.
					case 3:	{ g.drawImage( ImagesGlobal.questCompass, 0, Com.cameraWorld.heightGp / 2, 6 ); } break;
					case 4:	{ g.drawImage( ImagesGlobal.questCompass, Com.cameraWorld.widthGp, Com.cameraWorld.heightGp / 2, 10 ); } break;
					case 1:	{ g.drawImage( ImagesGlobal.questCompass, Com.cameraWorld.widthGp / 2, 0, 17 ); } break;
					case 2:	{ g.drawImage( ImagesGlobal.questCompass, Com.cameraWorld.widthGp / 2, Com.cameraWorld.heightGp, 33 ); } break;
				}		
			}
			// The player arrow appears only for a kill-player quest whose target is not visible
			// this frame; client coordinates win when they are 0 or more.
			if ( quest.isNeedToKillPlayer() && !quest.calcWaysPlayerVisibleClient && quest.calcWaysPlayerId >= 0 ) {
				int posX = quest.calcWaysPlayerPosXClient >= 0 ? quest.calcWaysPlayerPosXClient : quest.calcWaysPlayerPosXServer;
				int posY = quest.calcWaysPlayerPosYClient >= 0 ? quest.calcWaysPlayerPosYClient : quest.calcWaysPlayerPosYServer;
				vect = new int[ 3 ];
				if ( Com.cameraWorld.framePoint( posX, posY, vect ) ) {
					g.drawImage( ImagesGlobal.questCompass, vect[0], vect[1], vect[2] );
				}
			}						
			for ( i = 0; i < quest.calcWaysEnemys.length; i++ ) {
				int ind = quest.calcWaysEnemys[ i ];
				if ( ind >= 0 && ind < Com.enemysMap.Enemys.length ) {
					Enemy enemy = Com.enemysMap.Enemys[ ind ];
					if ( enemy.Enable ) {
						int px = enemy.cx;
						int py = enemy.cy;					
						// One three-element buffer is shared by every framePoint call, which fills
						// it with x, y and the drawImage argument.
						if ( vect == null ) {
							vect = new int[ 3 ];
						}
						if ( Com.cameraWorld.framePoint( px, py, vect ) )  {
							g.drawImage( ImagesGlobal.questCompass, vect[0], vect[1], vect[2] );
						}
					}
				}
			}						
			for ( i = 0; i < quest.calcWaysTowns.length; i++ ) {
				int ind = quest.calcWaysTowns[ i ];
				if ( ind >= 0 && ind < Com.currentGameMap.towns.length ) {
					Town town = Com.currentGameMap.towns[ ind ];
					if ( town.state == 0 ) {
						int dy = town.dy;
						// Without under-fit compass placement, the town's y is moved by its safe
						// decor sprite's offset less half the sprite height.
						if ( !town.calcCompasUnderFit && town.SafeSpriteInd > -1 ) {
							Decor d = Com.Decors[ town.SafeSpriteInd ];
							dy -= d.Offset - d.Self.shGp / 2;
						}
						// An under-fit town gets an arrow only when its base point is off screen;
						// other towns always get one, framed at the adjusted y.
						if ( !town.calcCompasUnderFit || !Com.cameraWorld.isPointVisible( town.dx, town.dy )  ) {					
							if ( vect == null ) {
								vect = new int[ 3 ];
							}
							Com.cameraWorld.framePoint( town.dx, dy, vect );
							g.drawImage( ImagesGlobal.questCompass, vect[0], vect[1], vect[2] );
						}
					}
				}
			}
		}
	}	
	
	/**
	 * Draws one ring in the first colour with rings one unit inside and outside it in the second,
	 * then the stick image at the stick position.
	 */
	private void drawJoystick( GPCanvas g, int centerX, int centerY, int radius, int stickX, int stickY ) {
		g.setColorRGB( 0xF3F3E8 );
		g.drawArc( centerX - radius, centerY - radius, radius * 2, radius * 2, 0, 360 );
		g.setColorRGB( 0x1A1A19 );
		g.drawArc( centerX - radius + 1, centerY - radius + 1, radius * 2 - 2, radius * 2 - 2, 0, 360 );
		g.drawArc( centerX - radius - 1, centerY - radius - 1, radius * 2 + 2, radius * 2 + 2, 0, 360 );
		g.drawImage( ImagesGlobal.joystickStick, stickX, stickY, 3 );
	}
	
	
	/***********************************
	 * Каллбек после замены на обработчик
	 */
	public void onSetAssHandlerEvent() {
		// Shows the cursor and clears auto-move, the direction latches and the joystick flags, so
		// nothing stays pressed under the new handler.
		Com.showCursor();
		resetOnSetHandling();
	}
			
	
	/**
	 * Runs before every loop step, even while the cover is shown. Network events are processed
	 * first so map index changes arriving this frame are seen.
	 */
	public void functionateUnderDrawProgress() {
		// проверка загрузилась ли карта ?
		IndirectNetworkHandler.instance.processEventsInMainThreadWithThrow();
		// Map loading restarts when the player's map index is known and the loaded map has no
		// server index or a different one. The second argument is true when a map was already
		// loaded.
		if ( ( Com.currentGameMap.serverIndex < 0 || Com.currentGameMap.serverIndex != Strategist.instance.curMapInd ) && Strategist.instance.curMapInd >= 0 ) {
			waitChangeMap = false;
			Com.startGameMap( false, Com.currentGameMap.serverIndex >= 0 );
		}		
	}
	
	/**
	 * Main animation.
	 */
	public void functionate() {
		// The whole loop is skipped on frames where functionateFromBackgroundThread returns true;
		// the UI container and the map-load check have still run.
		if ( !functionateFromBackgroundThread() ) {
			functionateAnimations();
				
			// Cleared each frame and set again in functionateOtherPlayers only while a party
			// member stands within fast-fight range.
			isHavePartyForFastFight = false;
			QuestInPlayer compassedQuest = QuestStrateg.instance.getCompassedQuest();
			if ( compassedQuest == null || Com.currentGameMap.towns == null || Com.enemysMap == null || ( Strategist.instance.compassMode & 2 ) == 0 ) {
				compassedQuest = null;
			}			
			int compassedPlayerId = -1;
			if ( compassedQuest != null ) {
				compassedPlayerId = compassedQuest.calcWaysPlayerId;
			}
			// The compassed player id is taken before positions are cleared, so
			// functionateOtherPlayers can refill them for that hero.
			resetQuestCompassToPlayers( compassedQuest );
							
			GameCommons.instance.functionateLocal( Com.cameraWorld );
			gameControllDirectData.beginFunctionate();
			// Both controllers always get begin and finish calls, whichever touch type is active.
			gameControllAnalogData.beginFunctionate();
					
			highlights.onBeginFunctionate();
		
			// Movement runs before the crossing checks, so towns, edges and enemies are tested
			// against this frame's position.
			functionateControll();
					
			// Temporary list for the player, pets, other players and close enemies; it is merged
			// into drawOrderList after the decors are filled.
			DrawOrderList mobsList = new DrawOrderList();
			mobsList.addAndSortFromEnd( DrawOrderElementStrateg.getInstance( Strategist.instance.cx, Strategist.instance.cy, Strategist.instance.cy, false ) );
			if ( Strategist.instance.isPetAvailable() ) {
				mobsList.addAndSortFromEnd( DrawOrderElementStrateg.getInstance( Strategist.instance.petUnit.cx, Strategist.instance.petUnit.cy, Strategist.instance.petUnit.cy, true ) );
			}
						
			if ( Com.cameraWorld.isOnActiveLongStay() ) {
				Com.currentGameMap.initVisibleTexts( Com.cameraWorld );
			}
			
			// crossings of the player with map objects
			gameCrossingsWorldData.crossWithEnemy = null;		
			gameCrossingsWorldData.crossWithEnemyInd = -1;
			gameCrossingsWorldData.crossWithStrategForJoin = null;	
			gameCrossingsWorldData.crossWithStrategFromParty = null;	
			gameCrossingsWorldData.crossWithStrategForQuest = null;
			// The third argument is true when the previous frame was outside any town.
			gameCrossingsWorldData.crossWithTownInd = Com.currentGameMap.crossWithTown( Strategist.instance.cx, Strategist.instance.cy, gameCrossingsWorldData.crossWithTownInd == -1 );
			gameCrossingsWorldData.nextMapMoveDirect = -1;
			int tind;
			// Edge exits: 2 left, 0 right, 3 top, 1 bottom. Each needs the player within one tile
			// of that edge, the edge's zone flag, and the per-tile flag for the row or column the
			// player is in, checked in that order.
			if ( Strategist.instance.cx < Tile.size.widthGp && Com.currentGameMap.moveToMapsZones[ 2 ]
					&& ( tind = ( int ) MathGame.floor( Strategist.instance.cy, Tile.size.heightGp ) ) >= 0 && tind < Com.currentGameMap.moveToMapsByTileLeft.length && Com.currentGameMap.moveToMapsByTileLeft[ tind ] ) {
				gameCrossingsWorldData.nextMapMoveDirect = 2;
			} else if ( Strategist.instance.cx > Com.currentGameMap.widthGp - Tile.size.widthGp && Com.currentGameMap.moveToMapsZones[ 0 ]
					&& ( tind = ( int ) MathGame.floor( Strategist.instance.cy, Tile.size.heightGp ) ) >= 0 && tind < Com.currentGameMap.moveToMapsByTileRight.length && Com.currentGameMap.moveToMapsByTileRight[ tind ] ) {
				gameCrossingsWorldData.nextMapMoveDirect = 0;
			} else if ( Strategist.instance.cy < Tile.size.heightGp && Com.currentGameMap.moveToMapsZones[ 3 ]
					&& ( tind = ( int ) MathGame.floor( Strategist.instance.cx, Tile.size.widthGp ) ) >= 0 && tind < Com.currentGameMap.moveToMapsByTileTop.length && Com.currentGameMap.moveToMapsByTileTop[ tind ] ) {
				gameCrossingsWorldData.nextMapMoveDirect = 3;
			} else if ( Strategist.instance.cy > Com.currentGameMap.heightGp - Tile.size.heightGp && Com.currentGameMap.moveToMapsZones[ 1 ] ) {
				tind = ( int ) MathGame.floor( Strategist.instance.cx, Tile.size.widthGp );
				if ( tind >= 0 && tind < Com.currentGameMap.moveToMapsByTileBot.length && Com.currentGameMap.moveToMapsByTileBot[ tind ] ) {
					gameCrossingsWorldData.nextMapMoveDirect = 1;
				}
			}
					
			// check for other players
			functionateOtherPlayers( mobsList, compassedPlayerId, compassedQuest );
						
			// check for enemys
			EnemysMapListener enemysMapListener = null;
			// Touch type 4 feeds enemy events to the direct controller; every other type feeds the
			// analog controller.
			switch ( Com.touchControlType ) {
				case 4:
					enemysMapListener = gameControllDirectData;
				break;
				default:
					enemysMapListener = gameControllAnalogData;
			}
			// Returns the index of an enemy the player crossed, or -1; the selected listener also
			// receives nearby enemies.
			int enemyInd = Com.enemysMap.iterateCloseEnemys( Com.cameraWorld, Strategist.instance, Com.currentGameMap, mobsList, enemysMapListener );
			if ( enemyInd > -1 ) {
				gameCrossingsWorldData.crossWithEnemyInd = enemyInd;
				gameCrossingsWorldData.crossWithEnemy = Com.enemysMap.Enemys[ enemyInd ];
			}
						
			// Lighting is reset before the new draw list is built; the player's light is applied
			// after the fight check.
			Com.currentGameMap.lightingResetToBaked( Com.cameraWorld );
			drawOrderList.clear();
			GameCommons.instance.functionateDraw( drawOrderList );
												
			// добавить обжект для отрисовки таргета
			GameSimpleObjectHighlight gameSimpleObjectHighlight = createHighlightObjectForSelection( highlights, false, false );
			// The current selection becomes a draw element sorted into the world list, so it is
			// depth-ordered with everything else.
			if ( gameSimpleObjectHighlight != null ) {
				drawOrderList.addAndSortFromEnd( gameSimpleObjectHighlight );
			}
					
			//game world input controll
			gameControllDirectData.finishFunctionate( drawOrderList );
			// Controllers finish after the draw list is built, so their own elements can be sorted
			// into it.
			gameControllAnalogData.finishFunctionate( drawOrderList );

			highlights.onEndFunctionate();
					
			// объекты карты
			DrawOrderList tmpList = new DrawOrderList();
			// A separate list holding only the player's element is passed to fillDecorsDrawOrder
			// with the main list; the mobs are merged only after the decors are in.
			tmpList.addAndSortFromEnd( DrawOrderElementStrateg.getInstance( Strategist.instance.cx, Strategist.instance.cy, Strategist.instance.cy, false ) );
			Com.currentGameMap.fillDecorsDrawOrder( Com.cameraWorld, drawOrderList, tmpList, true );	
			drawOrderList.mergeWith( mobsList );
			mobsList.clear();
			
			// The quest target's position is refreshed from the matching hero found this frame,
			// even when that hero is off screen.
			if ( compassedQuest != null && gameCrossingsWorldData.crossWithStrategForQuest != null ) { 
				compassedQuest.calcWaysPlayerPosXClient = gameCrossingsWorldData.crossWithStrategForQuest.cx;
				compassedQuest.calcWaysPlayerPosYClient = gameCrossingsWorldData.crossWithStrategForQuest.cy;				
			}
			applyQuestCompassToEnemys( compassedQuest );
					
			// crossing with an enemy starts a fight or removes a non-fightable one
			if ( gameCrossingsWorldData.crossWithEnemy != null && !Com.dontFightAndAction ) {
				// A non-fightable enemy is removed with an explosion effect, and crossWithEnemy is
				// cleared so the control steps below run normally. A fightable one opens a mob
				// fight by index.
				if ( !gameCrossingsWorldData.crossWithEnemy.fightable ) {
					gameCrossingsWorldData.crossWithEnemy.Enable = false;
					GameEffects.instance.startExplode( gameCrossingsWorldData.crossWithEnemy.cx, gameCrossingsWorldData.crossWithEnemy.cy );
					gameCrossingsWorldData.crossWithEnemy = null;
				} else {
					BattleManager.createFightWithMob( gameCrossingsWorldData.crossWithEnemyInd );
				}
			}
				
			Com.currentGameMap.lightingApplyLightFromChar( Strategist.instance.cx, Strategist.instance.cy );
			
			// after move iteration
			switch ( Com.touchControlType ) {
				// Control handling runs after all crossings are known and only for the active
				// touch type's controller.
				case 4:
					functionateDirectControll();
				break;
				
				default:
					functionateAnalogControll();
			}
	
			// обновление элементов интерфейса
			initUI();
			GameCommons.instance.functionateLater( Com.cameraWorld, Com.currentGameMap );

			// mode changie correct handler -->
			if ( Com.mainTh.isPFterController( this ) ) {
				// While this screen is the controller the latch is re-armed; on the first frame it
				// is not, held input is released once.
				controllReleasCorrectTimeWasActiveGame = true;
			} else {
				if ( controllReleasCorrectTimeWasActiveGame ) {
					releaseAllEventLaterOn();
					controllReleasCorrectTimeWasActiveGame = false;
				}
			}
			// <-- mode changie correct handler
			
			successFunctionateForDataVersion = GameCommons.instance.getSharedCriticalDataChangiesVersion();
		}
	}
	
	/**
	 * Shared critical data version recorded after the last complete functionate. paint draws the
	 * world only while it equals the current version, so skipped or interrupted frames keep the
	 * cover up.
	 */
	private int successFunctionateForDataVersion = 0;

	/**
	 * Trophies, chat posts, rain and pet bobbing advance on every full loop frame, before the
	 * movement step.
	 */
	private void functionateAnimations() {
		trophyAnimate(); // trophys
		initPostsState();
		postAnimate();
				
		// Rain rolls happen only on the map state and while no rain is drawn, once per full
		// cfg_TryRainTime interval.
		if ( ClientState.instance.get() == ClientState.CLIENT_STATE_MAP && !GameEffects.instance.isDrawRain() ) {
			tryRainAccum += Mystery.FrameTimeI;
			if ( Com.currentGameMap.cfg_TryRainTime > 0 ) {
				// The loop catches up after long frames and keeps the remainder. For example, with
				// 10000 ms intervals and 25000 ms accumulated, it makes two rolls and leaves 5000.
				while ( tryRainAccum >= Com.currentGameMap.cfg_TryRainTime ) {
					if ( Mystery.randInt( 100 ) < Com.currentGameMap.cfg_RainChance ) {
						GameEffects.instance.startRain( Com.currentGameMap.cfg_RainWalkTime, Com.currentGameMap.cfg_RainType, Com.cameraWorld );
					}
					tryRainAccum -= Com.currentGameMap.cfg_TryRainTime;
				}
			}
		}
							
		Com.petOffAcc += Mystery.FrameTimeI;
		// Pet offsets toggle every 333 ms: the body lifts and the head shifts on even periods and
		// both return to zero on odd ones.
		final boolean petUp = ( Com.petOffAcc / 333 ) % 2 == 0;
		Com.petOffBody = petUp ? GPHelper.ptsToGp(-2) : 0;
		Com.petOffHead = petUp ? GPHelper.ptsToGp(1) : 0;
	}
	
	/**
	 * Runs only when the hero list belongs to the current map; otherwise other players are neither
	 * moved, drawn nor tested for crossings.
	 */
	private void functionateOtherPlayers( DrawOrderList mobsList, int compassedPlayerId, QuestInPlayer compassedQuest ) {
		if ( HeroesOnMapManager.instance.forMapInd ==  Com.currentGameMap.serverIndex ) {
			int i;
			HeroOnMap heroOnMap;
			for ( i = 0; i < HeroesOnMapManager.instance.heroes.size(); i++ ) {
				heroOnMap = ( HeroOnMap ) HeroesOnMapManager.instance.heroes.elementAt( i );
				// Each hero advances by the frame time before any position test, so all checks
				// below see this frame's position.
				heroOnMap.iterate( ( int ) Mystery.FrameTimeI );
				
				heroOnMap.addHighlighFlags = 0;				
				if ( heroOnMap.id == compassedPlayerId ) {
					// Bit 2 marks the compassed quest's target player; bit 4 below marks a party
					// member in fast-fight range.
					heroOnMap.addHighlighFlags |= 2;
				}
				if ( heroOnMap.id == highlights.selectedOtherStrategId ) {
					highlights.selectedOtherStrategObj = heroOnMap;
				}
				// проверяем стоит ли по близости тот же игрок для фаст файт
				if ( heroOnMap.partyId >= 0 && heroOnMap.partyId == Strategist.instance.partyId ) {
					// The range is a box, not a circle: both axis distances must fit within the
					// fast-fight limits.
					if (	Math.abs( heroOnMap.cx - Strategist.instance.cx ) <= GamePlayConstants.c_fast_fight_party_join_for_client_pixels_x && 
							Math.abs( heroOnMap.cy - Strategist.instance.cy ) <= GamePlayConstants.c_fast_fight_party_join_for_client_pixels_y  ) 
					{
						heroOnMap.addHighlighFlags |= 4;
						isHavePartyForFastFight = true;
					}
				}
				
				// ... петы
				if ( heroOnMap.isPetAvailable() ) {
					// A pet with no path yet is placed at the base offset from its owner, with a
					// random facing; the new point becomes the follower's start.
					int[] lastPoint = heroOnMap.petFolower.getLastPoint();
					if ( lastPoint == null ) {
						heroOnMap.petDirection = ( Mystery.randInt( 2 ) == 0 ? 1 : 0 );
						heroOnMap.petUnit.resetPosition( heroOnMap.cx + GamePlayConstants.c_pet_off_base_x, heroOnMap.cy + GamePlayConstants.c_pet_off_base_y );
						heroOnMap.petFolower.setPathPointAndReset( heroOnMap.petUnit.cx, heroOnMap.petUnit.cy );
						lastPoint = heroOnMap.petFolower.getLastPoint();					
					}
					int dx = heroOnMap.cx - lastPoint[ 0 ];
					int dy = heroOnMap.cy - lastPoint[ 1 ];
					int dist = dx * dx + dy * dy;
					// A new path point is added only when the owner has moved farther from the
					// last point than the segment length; the comparison is done on squared values
					// to avoid a square root.
					if ( dist > GamePlayConstants.c_pet_folow_pieces_len_sqr ) {
						heroOnMap.petFolower.addPathPoint( heroOnMap.cx, heroOnMap.cy );
					}				
					heroOnMap.petFolower.folow( heroOnMap.petUnit, Mystery.FrameTimeI, heroOnMap.walkSpeedGpPer1000Sec, null );
					heroOnMap.petDirection = MathGame.direction8DTo2D( heroOnMap.petUnit.moveLastDirection8D, heroOnMap.petDirection );				
				}
											
				// вычисление блока на данной позиции
				int tx = ( int ) MathGame.floor( heroOnMap.cx, Tile.size.widthGp );
				int ty = ( int ) MathGame.floor( heroOnMap.cy, Tile.size.heightGp );
				// A hero standing on a blocked tile is not added to the draw list, and neither are
				// its bush animation or its pet; crossings below still apply.
				boolean isBlocked = Com.currentGameMap.getBlockTl( tx, ty );
				if ( !isBlocked ) {				
					// The hero's list index is stored in the element; getSelectionsUnderCoord
					// later uses it to fetch the hero from HeroesOnMapManager.
					DrawOrderElementOtherStrateg drawOrderElementOtherStrateg = DrawOrderElementOtherStrateg.getInstance( heroOnMap.cx, heroOnMap.cy, heroOnMap.cy, i, false );
					mobsList.addAndSortFromEnd( drawOrderElementOtherStrateg );
					DrawOrderElementHitBullet drawOrderElementOtherStrategAniBush = drawOrderElementOtherStrateg.createAniBush();
					if ( drawOrderElementOtherStrategAniBush != null ) {
						mobsList.addAndSortFromEnd( drawOrderElementOtherStrategAniBush );
					}
					if ( heroOnMap.isPetAvailable() ) {
						mobsList.addAndSortFromEnd( DrawOrderElementOtherStrateg.getInstance( heroOnMap.petUnit.cx, heroOnMap.petUnit.cy, heroOnMap.petUnit.cy, i, true ) );
					}				
				}
								
				// check for other players close best strateg
				switch ( heroOnMap.swords ) {
					// Only heroes in the open swords state can be joined. The first one within 24
					// points on both axes becomes the join candidate.
					case HeroOnMap.SWORDS_STATE_OPEN:
						if ( gameCrossingsWorldData.crossWithStrategForJoin == null && Math.abs( heroOnMap.cx - Strategist.instance.cx  ) <= GPHelper.ptsToGp( 24 ) &&
							Math.abs( heroOnMap.cy - Strategist.instance.cy  ) <= GPHelper.ptsToGp( 24 ) 
						) {				
							gameCrossingsWorldData.crossWithStrategForJoin = heroOnMap;							
						}
						// The first such party member within the party fight tile range, on both
						// axes, becomes the party candidate, unless partyState is 2.
						if ( gameCrossingsWorldData.crossWithStrategFromParty == null && Strategist.instance.partyState != 2 && heroOnMap.partyId == Strategist.instance.partyId &&
							Math.abs( heroOnMap.cx - Strategist.instance.cx ) <= GamePlayConstants.c_party_fight_tiles * Tile.size.widthGp &&
							Math.abs( heroOnMap.cy - Strategist.instance.cy ) <= GamePlayConstants.c_party_fight_tiles * Tile.size.heightGp
						) {
							gameCrossingsWorldData.crossWithStrategFromParty = heroOnMap;
						}
					break;
				}
			
				// игрок для квеста
				if ( heroOnMap.id == compassedPlayerId ) {
					gameCrossingsWorldData.crossWithStrategForQuest = heroOnMap;				
				}
								
				// A quest target seen on screen stores its client position and is marked visible,
				// which suppresses its compass arrow this frame.
				if ( heroOnMap.id == compassedPlayerId && compassedQuest != null && Com.cameraWorld.isPointVisible( heroOnMap.cx, heroOnMap.cy ) ) {
					compassedQuest.calcWaysPlayerPosXClient = heroOnMap.cx;
					compassedQuest.calcWaysPlayerPosYClient = heroOnMap.cy;
					compassedQuest.calcWaysPlayerVisibleClient = true;						
				}
				
				gameControllDirectData.processStrategOnMap( heroOnMap );
				gameControllAnalogData.processStrategOnMap( heroOnMap );
			}
		}		
	}	
	

	/**
	 * Does nothing while fights and actions are blocked or an enemy crossing is pending for this
	 * frame.
	 */
	private void functionateAnalogControll() {
		if ( !Com.dontFightAndAction && gameCrossingsWorldData.crossWithEnemy == null ) {
			// select controller
			if ( gameCrossingsWorldData.nextMapMoveDirect != -1 ) {
				// checkMoveToNextMap is a latch: it is re-armed only when the player is outside
				// every exit zone. A transition is tried once per entry into a zone and the method
				// returns whether or not it succeeds.
				if ( gameControllAnalogData.checkMoveToNextMap ) {
					gameControllAnalogData.checkMoveToNextMap = false;
					if ( Com.tryMoveToNextMap( gameCrossingsWorldData.nextMapMoveDirect ) ) {
						waitChangeMap = true;
					}
					return;
				}
			} else {
				gameControllAnalogData.checkMoveToNextMap = true;
			}
			// Town handling comes first; attacks and joins are checked only when there is no town,
			// or the town was not handled.
			if ( !MenuManager.instance.isMenuVisible() && !Com.mainTh.stopPaint ) {
				if ( gameCrossingsWorldData.crossWithTownInd < 0 || !GameMapObjectsController.instance.analisMapObject( gameCrossingsWorldData.crossWithTownInd, false ) ) {
					// A marked player with availAtack set is attacked only when in weapon range,
					// after which both the target and the movement are cleared.
					if ( gameControllAnalogData.activeForAtackPlayerId >= 0 && gameControllAnalogData.activeForAtackPlayerObj != null && gameControllAnalogData.activeForAtackPlayerObj.availAtack ) {
						if ( isTargetInWeaponRange( gameControllAnalogData.activeForAtackPlayerObj.cx, gameControllAnalogData.activeForAtackPlayerObj.cy ) ) {
							BattleManager.createFightWithPlayer( gameControllAnalogData.activeForAtackPlayerId );
							gameControllAnalogData.disableAtackToPlayer();
							gameControllAnalogData.disableControll();
						}
					}
					// Joining and party fights are each throttled to one request per 6000 ms, and
					// party fights also wait while hero data is stale.
					if ( gameCrossingsWorldData.crossWithStrategForJoin != null && Mystery.currentTimeMillis - gameControllAnalogData.lastActivateOtherPlayers >= 6000 ) {
						// join fight
						BattleManager.showBattleInfoByPlayer( gameCrossingsWorldData.crossWithStrategForJoin.id );
						gameControllAnalogData.lastActivateOtherPlayers = Mystery.currentTimeMillis;
					} else if ( gameCrossingsWorldData.crossWithStrategFromParty != null && Mystery.currentTimeMillis - gameControllAnalogData.lastCheckPartyJoinTime >= 6000 && !HeroesOnMapManager.instance.isOldHeroesTilNextLoad() ) {
						// party fight
						BattleManager.createFightJoinToPlayer( gameCrossingsWorldData.crossWithStrategFromParty.id );									
						gameControllAnalogData.lastCheckPartyJoinTime = Mystery.currentTimeMillis;
					}
				}
			}
		}		
	}			
					
	/**
	 * Acts on the tap-to-walk target once the player reaches it. Each branch that starts an action
	 * disables control, and most return so nothing else fires in the same frame.
	 */
	private void functionateDirectControll() {
		if ( !Com.dontFightAndAction ) {
			// при столкновении с врагом управление отключается
			if ( gameCrossingsWorldData.crossWithEnemy != null ) {
				// An enemy crossing this frame overrides any target: the walk is stopped and the
				// fight started above takes over.
				gameControllDirectData.disableControll();
			} else if ( !MenuManager.instance.isMenuVisible() && !Com.mainTh.stopPaint ) {
				// проверка на выполнение команды таргета по нападанию или ходьбе к мобу
				if ( gameControllDirectData.moveTarget != null ) {
					// A tapped enemy is attacked as soon as it comes within weapon range, before
					// the player reaches its tile.
					if ( gameControllDirectData.moveTarget.selectedEnemyInd >= 0 ) {
						Enemy enemy = Com.enemysMap.Enemys[ gameControllDirectData.moveTarget.selectedEnemyInd ]; 
						if ( isTargetInWeaponRange( enemy.cx, enemy.cy ) ) {
							BattleManager.createFightWithMob( gameControllDirectData.moveTarget.selectedEnemyInd  );
							gameControllDirectData.disableControll();
							return;
						}
					}
				}
				// обработка городов
				if ( gameCrossingsWorldData.crossWithTownInd >= 0 ) {
					// Towns with hidden activation are handled by simply walking into them,
					// without a tapped target.
					Town town = Com.currentGameMap.towns[ gameCrossingsWorldData.crossWithTownInd ];
					if ( ( town.isHiddenActivation() ) && GameMapObjectsController.instance.analisMapObject( gameCrossingsWorldData.crossWithTownInd, false ) ) {
						gameControllDirectData.disableControll();
						return;
					}
				}
				// The map-edge target is used only when the player stands on the tapped tile and
				// the exit detected there matches the tapped direction.
				if ( gameControllDirectData.moveTarget != null ) {
					if ( gameControllDirectData.moveTarget.selectedMapMove >= 0 ) {
						// назначение на переход между зонами
						if ( gameCrossingsWorldData.nextMapMoveDirect == gameControllDirectData.moveTarget.selectedMapMove &&
							MathGame.floor( Strategist.instance.cx, Tile.size.widthGp ) == gameControllDirectData.moveTarget.selectedMapMoveX &&
							MathGame.floor( Strategist.instance.cy, Tile.size.heightGp ) == gameControllDirectData.moveTarget.selectedMapMoveY )
						{
							gameControllDirectData.disableControll();
							if ( Com.tryMoveToNextMap( gameCrossingsWorldData.nextMapMoveDirect ) ) {
								waitChangeMap = true;
								return;
							}
						}
					} else if ( gameControllDirectData.moveTarget.selectedTown >= 0 ) {
						// назначение на перход в здание
						Town town = Com.currentGameMap.towns[ gameControllDirectData.moveTarget.selectedTown ];
						// A tapped town is entered when the player's 1 by 1 box overlaps it.
						// Control is dropped first, so even an unhandled town ends the walk.
						if ( town.isCrossWith( Strategist.instance.cx, Strategist.instance.cy, 1, 1 ) ) {
							int townind = gameControllDirectData.moveTarget.selectedTown;
							gameControllDirectData.disableControll();
							if ( GameMapObjectsController.instance.analisMapObject( townind, false ) ) {
								return;
							}
						}
					} else if ( gameControllDirectData.moveTarget.selectedOtherStrategId >= 0 && gameControllDirectData.moveTarget.selectedOtherStrategObj != null ) {
						// назначение на атаку или взаимодействие с игроком
						if ( isTargetInWeaponRange( gameControllDirectData.moveTarget.selectedOtherStrategObj.cx, gameControllDirectData.moveTarget.selectedOtherStrategObj.cy ) ) {
							// In weapon range, a peaceful tap joins the other player's fight, an
							// aggressive tap attacks when availAtack is set, and otherwise only
							// the path walk stops.
							if ( gameControllDirectData.moveTargetPeacefull ) {
								BattleManager.createFightJoinToPlayer( gameControllDirectData.moveTarget.selectedOtherStrategObj.id );
								gameControllDirectData.disableControll();
							} else if ( gameControllDirectData.moveTarget.selectedOtherStrategObj.availAtack ) {
								BattleManager.createFightWithPlayer( gameControllDirectData.moveTarget.selectedOtherStrategObj.id );
								gameControllDirectData.disableControll();
							} else {
								gameControllDirectData.disablePathWalk();
							}
						}
					}
				}
				
				// Party fights are joined automatically in direct mode too, throttled to once per
				// 6000 ms and blocked while hero data is stale.
				if ( gameCrossingsWorldData.crossWithStrategFromParty != null ) {
					if ( Mystery.currentTimeMillis - gameControllDirectData.lastCheckPartyJoinTime >= 6000 ) {
						if ( !HeroesOnMapManager.instance.isOldHeroesTilNextLoad() ) {
							BattleManager.createFightJoinToPlayer( gameCrossingsWorldData.crossWithStrategFromParty.id );									
							gameControllDirectData.lastCheckPartyJoinTime = Mystery.currentTimeMillis;
							gameControllDirectData.disableControll();
						}
					}				
				}				
			}
		} 	
	}	
	

	/**	
	 * проверка на досягаемость цели для оружия
	 */
	private boolean isTargetInWeaponRange( int targetX, int targetY ) {
		// направление
		int dx = Strategist.instance.cx - targetX;
		int dy = Strategist.instance.cy - targetY;		
		// Cheap straight-line check first, then a path check: the path length may exceed the
		// attack distance by at most one tile diagonal. For example, with a distance of 100 and a
		// diagonal of 45, a path of 140 passes and 150 fails.
		if ( dx * dx + dy * dy <= Strategist.instance.autoAtackDistanceCached * Strategist.instance.autoAtackDistanceCached ) {
			int pathLen = Com.currentGameMap.getPathLengthInPixelsWithTilesPrecision( Strategist.instance.cx, Strategist.instance.cy, targetX, targetY, true ); 
			if ( pathLen >= 0 && pathLen - Strategist.instance.autoAtackDistanceCached <= Tile.diagonal.valueGp ) {
				return true;
			}								
		}
		return false;
	}
	
	
	/**
	 * игровой контроль	
	 */
	private void functionateControll() {
		switch ( Com.touchControlType ) {
			// аналоговые контроллеры:
			case 0:
			case 2:
			case 3:
				// For the analog types, movement is rebuilt every frame from the stick after
				// disableControll, so releasing the stick stops the player next frame.
				gameControllAnalogData.disableControll();
				if ( drawJoystick || joystickActive ) {
					int dx = joystickStickX - joystickCenterX;
					int dy = joystickStickY - joystickCenterY;
					int dl = dx * dx + dy * dy;
					if ( dl > joystickDeathZone * joystickDeathZone ) {
						// An axis is pressed when its squared offset exceeds a quarter of the
						// squared length, meaning more than half the length, about 30 degrees off
						// the other axis. For example, dx 30 and dy 10 give 900 > 250 and 100 <
						// 250, so right only; dx 30 and dy -30 press up and right.
						int cor = dl / 4;
						if ( dy * dy > cor ) {
							if ( dy < 0 ) {
								gameControllAnalogData.playerActiveMoves[ 7 ] = true;
							} else {
								gameControllAnalogData.playerActiveMoves[ 3 ] = true;
							}
						}
						if ( dx * dx > cor ) {
							if ( dx < 0 ) {
								gameControllAnalogData.playerActiveMoves[ 5 ] = true;
							} else {
								gameControllAnalogData.playerActiveMoves[ 1 ] = true;
							}
						}
					}
				}
			break;
			
			case 1:
				// Auto-move ends as soon as the client leaves the map state or a menu opens.
				if ( ( ClientState.instance.get() != ClientState.CLIENT_STATE_MAP || MenuManager.instance.isMenuVisible() ) && autoMove ) {
					autoMove = false;
				}
				if ( !autoMove ) {	
					if ( fixU ) {
						fixU = false;
						releasUp();
					}
					if ( fixD ) {
						fixD = false;
						releasDown();
					}
					if ( fixL ) {
						fixL = false;
						releasLeft();
					}
					if ( fixR ) {
						fixR = false;
						releasRight();
					}							
				}
				// The directions are recomputed from scratch each frame, and only the ones held
				// last frame and not this frame are released, so held keys are not released and
				// pressed again.
				if ( autoMove ) {
					boolean sU = fixU;
					boolean sD = fixD;
					boolean sL = fixL;
					boolean sR = fixR;
					fixU = false;
					fixD = false;
					fixL = false;
					fixR = false;
					// The target is stored in screen coordinates, so adding the camera origin
					// gives the world point compared with the player.
					int dx = Com.cameraWorld.xGp + autoMoveX - Strategist.instance.cx;
					int dy = Com.cameraWorld.yGp + autoMoveY - Strategist.instance.cy;
					int cor =  ( dx * dx + dy * dy ) / 4;
					if ( dy * dy > cor ) {
						if ( dy < 0 ) {
							pressUp();
							fixU = true;
						} else {
							pressDown();
							fixD = true;
						}
					}
					if ( dx * dx > cor ) {
						if ( dx < 0 ) {
							pressLeft();
							fixL = true;
						} else {
							pressRight();
							fixR = true;
						}
					}
					if ( sU != fixU ) {
						if ( sU ) {
							releasUp();
						}
					}
					if ( sD != fixD ) {
						if ( sD ) {
							releasDown();
						}
					}
					if ( sL != fixL ) {
						if ( sL ) {
							releasLeft();
						}
					}
					if ( sR != fixR ) {
						if ( sR ) {
							releasRight();
						}
					}
				}
			break;
		}
		
		// Frame time is split into steps of at most 50 ms so movement and sampling stay
		// fine-grained. For example, 120 ms runs 50, 50 and 20; exactly 100 runs 50 and 50; 0 runs
		// a single step of 0.
		long workTime, saveWorkTime;
		long timeLeftAcc = Mystery.FrameTimeI;
		while ( timeLeftAcc >= 0 ) {
			if ( timeLeftAcc > 50 ) {
				workTime = 50;
				timeLeftAcc-= 50;
			} else {
				workTime = timeLeftAcc;
				timeLeftAcc = -1;
			}
			// The step length is saved before movement, so myPathIterate records the same duration
			// the movement used.
			saveWorkTime = workTime;
			switch ( Com.touchControlType ) {
				case 4:
					// When the path follower cannot go on, control stops and the path-finding keys
					// are logged; an exception while building the log line is only printed.
					if ( !gameControllDirectData.pathFolower.folow( Strategist.instance, workTime, Strategist.instance.avatarWalkSpeedGpPer1000, Com.currentGameMap ) ) {
						gameControllDirectData.disableControll();
						try {
							System.out.println( "WARNING Can't achive animateMovement target: on " + Com.currentGameMap.nameId + " " + gameControllDirectData.curPathFindingKeys[ 0 ][ 0 ] + "x" + gameControllDirectData.curPathFindingKeys[ 0 ][ 1 ] + "->" + gameControllDirectData.curPathFindingKeys[ 1 ][ 0 ] + "x" + gameControllDirectData.curPathFindingKeys[ 1 ][ 1 ] );
						} catch ( Exception e ) {
							e.printStackTrace();
						}																			
					}
				break;
				
				default:
					// The analog controller folds its pressed directions into one result before
					// each movement step.
					gameControllAnalogData.initMoveDirectionResult();
					Strategist.instance.animateMovement( workTime, Strategist.instance.avatarWalkSpeedGpPer1000, Com.currentGameMap, gameControllAnalogData.playerActiveMoveDirectResult, false, -1, -1 );
			}
			
			// my walk for send
			myPathIterate( saveWorkTime );
		}
			
		// The player's animation advances after all movement steps; its triggers then choose the
		// step sound, and the map's own sounds win over the defaults.
		Strategist.instance.animate( Com.currentGameMap );
		// trigger sound
		Vector activatedTriggers = Strategist.instance.getActivatedTriggers();
		if ( activatedTriggers != null ) {
			for ( int i = 0; i < activatedTriggers.size(); i++ ) {
				String trigger = ( String ) activatedTriggers.elementAt( i );
				if ( trigger.equals( "step_man" ) ) {
					SoundManager.instance.play( SoundManager.instance.soundPoolEffects, Com.currentGameMap.soundWalk != null ? Com.currentGameMap.soundWalk : SoundManager.instance.soundMapWalkDefault, null, false, false );
				} else if ( trigger.equals( "step_horse" ) ) {
					SoundManager.instance.play( SoundManager.instance.soundPoolEffects, Com.currentGameMap.soundWalkHorse != null ? Com.currentGameMap.soundWalkHorse : SoundManager.instance.soundMapWalkHorseDefault, null, false, false );
				}
			}
		}
			
		// The direct controller moves the camera itself; every other type smoothly follows the
		// player's camera point.
		switch ( Com.touchControlType ) {
			case 4:
				gameControllDirectData.updateWorldCamera();
			break;
			
			default:
				Com.cameraWorld.smoothMoveTo( new GPointI( Strategist.instance.getXForCamera(), Strategist.instance.getYForCamera() ), true, 1 );
		}

		// Whenever the player ends the frame on a blocked tile, Com.sendWhatInBlock is called.
		if ( Com.currentGameMap.getBlockTl( ( int ) MathGame.floor( Strategist.instance.cx, Tile.size.widthGp ), ( int ) MathGame.floor( Strategist.instance.cy, Tile.size.heightGp )  ) ) {
			Com.sendWhatInBlock();
		}
		
	}
			
	// returns true when the game loop iteration must be skipped
	private boolean functionateFromBackgroundThread() {
		// Returns true when the rest of the loop must be skipped. The map-load check and the UI
		// container tick run either way, so menus and loading keep working.
		boolean result = true;
		functionateUnderDrawProgress();
		GameCommons.instance.uiConteiner.functional( ( int ) Mystery.FrameTimeI );

		// A set skipGameLoop costs exactly one frame, because it is cleared here; an unavailable
		// loop skips without clearing anything.
		if ( !Com.skipGameLoop && GameCommons.instance.isGameLoopAvailable() ) {
			HeroesOnMapManager.instance.applyHeroes();
			
			// QuestStrateg functionate -->
			if ( waitChangeMap ) {
				// Heroes are still applied while waiting for a map change, but quest routes are
				// not computed and the frame is skipped.
				System.out.println( "Game::functionateFromBackgroundThread skiped waitChangeMap" );
			} else {
				QuestStrateg.instance.tryCalculateWays( Com.currentGameMap, Com.enemysMap, Strategist.instance );
				QuestStrateg.instance.processUpdateKillPlayers( Strategist.instance );				
				result = false;
			}
			// <-- QuestStrateg functionate
		} else {
			Com.skipGameLoop = false;
			System.out.println( "Game::functionateFromBackgroundThread skiped Com.skipGameLoop" );			
		}
		
		return result;
	}
	
	
	// видимость и позиционирование элементов интерфейса
	public void initUI() {
		// Takes the party info reference under its lock and then reads the array without the lock.
		String[][] partyInfo;
		synchronized ( Strategist.instance.partyInfoLock ) {
			partyInfo = Strategist.instance.partyInfo;
		}	

		// Each mount's previous visibility comes from the last frame, or, right after Set, from
		// its present flag. The changes between them drive the slide animations at the end.
		final boolean prevVisSetn = curVisSetn;
		curVisSetn = true;
		boolean prevVisGold = curVisGold;
		boolean prevVisCrys = curVisCrys;
		boolean prevVisVip = curVisVip;
		boolean prevVisProtection = curVisProtection;
		boolean prevVisMiniMap = curVisMiniMap;
		if ( !prevVisSetn ) {
			prevVisGold = uiMountGold.present;
			prevVisCrys = uiMountCrys.present;
			prevVisVip = uiMountVip.present;
			prevVisProtection = uiMountProtection.present;
			prevVisMiniMap = uiMountMiniMap.present;
		}

		// позиционирование
		
		// посты софт клавиш
		switch ( Com.touchControlType ) {
			// Direct control always shows only the middle soft button; the analog types switch to
			// left and right when an enemy can be attacked.
			case 4:
				if ( uiSoftMid != null ) {
					uiSoftMid.present = true;
				}
				if ( uiSoftLeft != null ) {
					uiSoftLeft.present = false;
				}
				if ( uiSoftRight != null ) {
					uiSoftRight.present = false;
				}					
				break;
			default:	
				if ( gameControllAnalogData.closestEnemyForAtack < 0 ) {
					if ( uiSoftMid != null ) {
						uiSoftMid.present = true;
					}
					if ( uiSoftLeft != null ) {
						uiSoftLeft.present = false;
					}
					if ( uiSoftRight != null ) {
						uiSoftRight.present = false;
					}					
				} else {
					if ( uiSoftMid != null ) {
						uiSoftMid.present = false;
					}
					if ( uiSoftLeft != null ) {
						uiSoftLeft.present = true;
					}
					if ( uiSoftRight != null ) {
						uiSoftRight.present = true;
					}					
				}			
				break;
			}		
		
		uiMountName.present = true;
		uiMountLevel.present = true;
		// Gold and crystals show during a long camera stay or in visible GUI mode, and never in
		// invisible mode; vip and protection also need their status.
		curVisGold = ( Com.cameraWorld.isActiveLongStay() || Strategist.instance.guiMode == Strategist.GUI_MODE_VISIBLE ) && Strategist.instance.guiMode != Strategist.GUI_MODE_INVISIBLE;
		curVisCrys = ( Com.cameraWorld.isActiveLongStay() || Strategist.instance.guiMode == Strategist.GUI_MODE_VISIBLE ) && Strategist.instance.guiMode != Strategist.GUI_MODE_INVISIBLE;
		curVisVip = Strategist.instance.vipStatus >= 0 && ( Com.cameraWorld.isActiveLongStay() || Strategist.instance.guiMode == Strategist.GUI_MODE_VISIBLE ) && Strategist.instance.guiMode != Strategist.GUI_MODE_INVISIBLE;
		curVisProtection = Strategist.instance.protectionStatus && ( Com.cameraWorld.isActiveLongStay() || Strategist.instance.guiMode == Strategist.GUI_MODE_VISIBLE  ) && Strategist.instance.guiMode != Strategist.GUI_MODE_INVISIBLE;
		uiMountLocation.present = true;
		uiMountPlayersLatency.present = true;
		// Of the chat posts, only clan and party are laid out and drawn.
		uiMountPost0.present = false;
		uiMountPost1.present = false;
		uiMountPost2.present = true;
		uiMountPost3.present = true;
		uiMountParty.present = partyInfo.length > 0;

		uiMountTrade.present = Strategist.instance.tradesCount() > 0;
		uiMountDuels.present = BattleCallsHero.instance.getCallsCount() > 0;
		
		// quest info
		uiMountQuestInfo.present = ( Strategist.instance.compassMode & 1 ) != 0 && QuestStrateg.instance.isHaveCompassedQuestPreviewText();		
		
		// The minimap follows the same rule, with two extra conditions: a direct-control drag over
		// it keeps it visible, and the player's guiDrawMiniMap setting must allow it.
		curVisMiniMap = ( Com.cameraWorld.isActiveLongStay() || Strategist.instance.guiMode == Strategist.GUI_MODE_VISIBLE || dragOverMinimap ) && Strategist.instance.guiDrawMiniMap && Strategist.instance.guiMode != Strategist.GUI_MODE_INVISIBLE;
		uiMountLifeBar.present = true;
		// The pvp timer shows only on arena maps with an unfinished pvp quest active; the tutorial
		// area shows whenever a tutorial menu quest is active and no menu is open.
		uiMountPvpTimer.present = QuestStrateg.instance.getActiveUnfinishedPvpQuest() != null  && Com.currentGameMap.isArena;
		
		uiAreaTutorialMenu.present = QuestStrateg.instance.getActiveTutorialGameMenuSequenceQuest() != null && !MenuManager.instance.isMenuVisible();

		// формирование текстовки и рендеринг-данных
		latencyVal = -1;
		// The location mount gets one background for home maps, another for battle-rejecting
		// non-peaceful maps and a third for other non-peaceful maps; peaceful non-home maps keep
		// 0xFFFFFFFF.
		uiMountLocation.overBackGroundColor = 0xFFFFFFFF;
		if ( Com.currentGameMap.home ) {
			uiMountLocation.overBackGroundColor = 0x0A7007;
		} else if ( !Com.currentGameMap.peacefull ) {
			if ( Com.currentGameMap.battleReject ) {
				uiMountLocation.overBackGroundColor = 0x797979;
			} else {
				uiMountLocation.overBackGroundColor = 0x950101;
			}
		}
		final int clanW = Com.fontClan.getTextWidthGp( Strategist.instance.clanIcon );
		final int nameW = Com.fontBig.getTextWidthGp( Strategist.instance.GP_Name );
		
		uiAreaTutorialMenu.setPosition( uiScreenWidth, uiScreenHeight, 6, 0, 8, 0, 0, uiScreenWidth, 0, uiScreenHeight, true );
		uiOverlay.setPosition( uiScreenWidth, uiScreenHeight, 0, 0, 4, 0, 0, Com.cameraWorld.widthGp, 0, Com.cameraWorld.heightGp, true );

		switch ( Com.touchControlType ) {
			// Types 2 and 3 show the fixed joystick zone in a bottom corner chosen by whether the
			// type is TOUCH_CONTROL_TYPE_JOYSTICK_LEFT. The joystick centre is the middle of its
			// content, so stick coordinates are local to the zone.
			case 2:
			case 3:
				uiJoystickZone.present = !MenuManager.instance.isMenuVisible();
				uiJoystickZone.setPosition( uiScreenWidth, uiScreenHeight, Com.touchControlType == Com.TOUCH_CONTROL_TYPE_JOYSTICK_LEFT ? 0 : 2, ( ImagesGlobal.joystickStick.sizeGp.widthGp / 2 ), 5, GameCommons.instance.getGuiSoftHeight() + GameCommons.UI_MARGINS_CONTENT + ( ImagesGlobal.joystickStick.sizeGp.heightGp / 2 ), 0, ( joystickRadius * 2 + GPHelper.ptsToGp( 2 ) ), 0, ( joystickRadius * 2 + GPHelper.ptsToGp( 2 ) ), true );
				joystickCenterX = uiJoystickZone.widthContentByPosition / 2;
				joystickCenterY = uiJoystickZone.heightContentByPosition / 2;
			break;
			 
			default:			
				uiJoystickZone.present = false;
		}
		
		// lt
		UIComponent prevComponent = uiMountName.setPosition( uiScreenWidth, uiScreenHeight, 0, 0, 8, GameCommons.UI_MARGINS_CONTENT + Com.mainTh.getSafeAreaPaddingTopGp(), 0, clanW + nameW + GameCommons.UI_TEXT_PADDING_HORIZ*2, 0, Com.fontBig.fontHeightGp, true );
		// The left stack is built top-down: each mount's y is the previous mount's y plus its
		// height plus the content margin, and its width comes from its current text.
		prevComponent = uiMountLevel.setPosition( uiScreenWidth, uiScreenHeight, 0, 0, 8, prevComponent.y + prevComponent.height + GameCommons.UI_MARGINS_CONTENT, 0, Com.fontDigitGame.getTextWidthGp( getMountLevelText() ) + GameCommons.UI_TEXT_PADDING_HORIZ*2, 0, Com.fontDigitGame.fontHeightGp + GameCommons.UI_TEXT_PADDING_VERT*2, true );
		prevComponent = uiMountGold.setPosition( uiScreenWidth, uiScreenHeight, 0, 0, 8, prevComponent.y + prevComponent.height + GameCommons.UI_MARGINS_CONTENT, 0, Com.fontDigitGame.getTextWidthGp( getMountGoldText() ) + GameCommons.UI_TEXT_PADDING_HORIZ*2 + Com.fontBig.getTextWidthGp( "\u027c\u027d" ), 0, Com.fontDigitGame.fontHeightGp + GameCommons.UI_TEXT_PADDING_VERT*2, true );
		prevComponent = uiMountCrys.setPosition( uiScreenWidth, uiScreenHeight, 0, 0, 8, prevComponent.y + prevComponent.height + GameCommons.UI_MARGINS_CONTENT, 0, Com.fontDigitGame.getTextWidthGp( getMountCrysText() ) + GameCommons.UI_TEXT_PADDING_HORIZ*2 + Com.fontBig.getTextWidthGp( "\u027e\u027f" ), 0, Com.fontDigitGame.fontHeightGp + GameCommons.UI_TEXT_PADDING_VERT*2, true );
		// Vip and protection are laid out only while shown or about to show, so a hidden mount
		// takes no space in the stack.
		if ( uiMountVip.present || curVisVip ) {
			prevComponent = uiMountVip.setPosition( uiScreenWidth, uiScreenHeight, 0, 0, 8, prevComponent.y + prevComponent.height + GameCommons.UI_MARGINS_CONTENT , 0, Com.fontDigitGame.getTextWidthGp( getMountVipText() ) + GameCommons.UI_TEXT_PADDING_HORIZ*2 + Com.fontBig.getTextWidthGp( "\u02e6\u02e7" ), 0, Com.fontDigitGame.fontHeightGp + GameCommons.UI_TEXT_PADDING_VERT*2, true );
		}
		if ( uiMountProtection.present || curVisProtection ) {
			prevComponent = uiMountProtection.setPosition( uiScreenWidth, uiScreenHeight, 0, 0, 8, prevComponent.y + prevComponent.height + GameCommons.UI_MARGINS_CONTENT , 0, Com.fontDigitGame.getTextWidthGp( getMountProtectionText() ) + GameCommons.UI_TEXT_PADDING_HORIZ*2 + Com.fontBig.getTextWidthGp( "\u030e\u030f" ), 0, Com.fontDigitGame.fontHeightGp + GameCommons.UI_TEXT_PADDING_VERT*2, true );
		}
		
		// lm
		int minWebHeight = GPHelper.ptsToGp( 25 );
		int minWebIconSize = GPHelper.ptsToGp( 35 );
		// A placeholder component holds only the starting y, minimap height above the soft
		// buttons, for the first post. Each laid-out post then becomes the reference for the next.
		UIComponent webPrevComponent = new UIComponent( null, null, 0, 0, false );
		webPrevComponent.y = uiScreenHeight - GameCommons.instance.getGuiSoftHeight() - minWebHeight;
		if ( uiMountPost0.present ) {
			webPrevComponent = uiMountPost0.setPosition( uiScreenWidth, uiScreenHeight, 0, 0, 5, uiScreenHeight - webPrevComponent.y, 0, minWebIconSize, 0, minWebHeight, true );
		}
		if ( uiMountPost1.present ) {
			webPrevComponent = uiMountPost1.setPosition( uiScreenWidth, uiScreenHeight, 0, 0, 5, uiScreenHeight - webPrevComponent.y, 0, minWebIconSize, 0, minWebHeight, true );
		}
		if ( uiMountPost2.present ) {
			webPrevComponent = uiMountPost2.setPosition( uiScreenWidth, uiScreenHeight, 0, 0, 5, uiScreenHeight - webPrevComponent.y, 0, minWebIconSize, 0, minWebHeight, true );
		}
		if ( uiMountPost3.present ) {
			webPrevComponent = uiMountPost3.setPosition( uiScreenWidth, uiScreenHeight, 0, 0, 5, uiScreenHeight - webPrevComponent.y, 0, minWebIconSize, 0, minWebHeight, true );
		}		
		
		// rt
		prevComponent = uiMountLocation.setPosition( uiScreenWidth, uiScreenHeight, 2, 0, 8, GameCommons.UI_MARGINS_CONTENT + Com.mainTh.getSafeAreaPaddingTopGp(), 0, Com.fontBig.getTextWidthGp( getMountLocationText() ) + GameCommons.UI_TEXT_PADDING_HORIZ*2, 0, Com.fontBig.fontHeightGp, true );
		// The players-and-latency mount is sized for the player count, the players icon, the
		// latency number and the optional latency suffix, plus a 2 point gap and padding.
		String s = Com.getPlayersInGameFix();
		int playersW = Com.fontDigitGame.getTextWidthGp( s );
		String s2 = getMountLatencyText();
		int latencyW = Com.fontDigitGame.getTextWidthGp( s2 );
		String sA = getMountLatencyAddText();
		final int latencyWA = Com.fontBig.getTextWidthGp( sA );
		prevComponent = uiMountPlayersLatency.setPosition( uiScreenWidth, uiScreenHeight, 2, 0, 8, prevComponent.y + prevComponent.height + GameCommons.UI_MARGINS_CONTENT, 0, playersW + latencyW + GPHelper.ptsToGp( 2 ) + GameCommons.UI_TEXT_PADDING_HORIZ*2 + ImagesGlobal.playersIcon.sizeGp.widthGp + latencyWA, 0, Com.fontDigitGame.fontHeightGp + GameCommons.UI_TEXT_PADDING_VERT*2, true );
		// Like vip, the minimap takes space only while shown or about to show; its size is the
		// map's tile count times MINIMAP_SCALE.
		if ( uiMountMiniMap.present || curVisMiniMap ) {
			prevComponent = uiMountMiniMap.setPosition( uiScreenWidth, uiScreenHeight, 2, 0, 8, prevComponent.y + prevComponent.height + GameCommons.UI_MARGINS_CONTENT, 0, Com.currentGameMap.widthTl * TileMap.MINIMAP_SCALE, 0, Com.currentGameMap.heightTl * TileMap.MINIMAP_SCALE, true );
		}
		
		// quest info
		if ( uiMountQuestInfo.present ) {
			// The quest info height counts one line per text line, one for the name and one more
			// when a timer is running; its width is capped at eight small-font characters.
			prevComponent = uiMountQuestInfo.setPosition( uiScreenWidth, uiScreenHeight, 2, 0, 8, prevComponent.y + prevComponent.height + GameCommons.UI_MARGINS_CONTENT, 0, Math.min( QuestStrateg.instance.compassQuestInfoMaxWidth, Com.fontSmall.fontWidthGp * 8 ) + GameCommons.UI_MARGINS_CONTENT, 0, Mystery.getHeightForElementsWithSpacing( ( QuestStrateg.instance.compassQuestInfoTextsWidth == null ? 0 : QuestStrateg.instance.compassQuestInfoTextsWidth.length ) + 1 + ( QuestStrateg.instance.getCompassedQuestTimerInfo() >= 0 ? 1 : 0 ), Com.fontSmall.fontHeightGp, GPHelper.ptsToGp( 1 ) ), true );
		}
		
		// pvp timer
		if ( uiMountPvpTimer.present ) {
			if ( cachedPvpTimerLinesCount < 0 ) {
				cachedPvpTimerLinesCount = MystText.getLinesCount( "Matching\n%sec..." );
			}
			prevComponent = uiMountPvpTimer.setPosition( uiScreenWidth, uiScreenHeight, 2, 0, 8, prevComponent.y + prevComponent.height + GameCommons.UI_MARGINS_CONTENT, 0, GPHelper.ptsToGp( 100 ), 0, Mystery.getHeightForElementsWithSpacing( cachedPvpTimerLinesCount, Com.fontSmall.fontHeightGp, GPHelper.ptsToGp( 1 ) ), true );			
		}
		// Records the bottom of whichever mount was laid out last in the right stack.
		uiYEndRight = prevComponent.yByPosition + prevComponent.paddingBottom + prevComponent.paddingTop + prevComponent.heightContentByPosition;
				
		// lb
		prevComponent = uiMountLifeBar.setPosition( uiScreenWidth, uiScreenHeight, 3, 0, 5, uiScreenHeight - uiSoftMid.y + GameCommons.UI_MARGINS_BORDER, 0, GameCommons.LIFE_BAR_WIDTH + GPHelper.ptsToGp( 2 ), 0, GameCommons.LIFE_BAR_HEIGHT + GPHelper.ptsToGp( 2 ), true );
				
		// lb upper
		if ( uiMountParty.present ) {
			// Each party member gets a 25 point row, and the width is that of the widest text in
			// column 0.
			int h = partyInfo.length * GPHelper.ptsToGp( 25 );
			int w = 0;
			for ( int i = 0; i < partyInfo.length; i++ ) {
				w = Math.max( w, Com.fontBig.getTextWidthGp( partyInfo[ i ][ 0 ] ) );
			}
			uiMountParty.setPosition( uiScreenWidth, uiScreenHeight, 2, GameCommons.UI_TEXT_PADDING_HORIZ, 5, GameCommons.instance.getGuiSoftHeight() +  GPHelper.ptsToGp( 25 ), 0, w, 0, h, true );
		}
		if ( uiMountDuels.present ) {
			// At most MOUNT_DUELS_SHOW_MAX_COUNT rows are sized; each row's width is kept for
			// centring. Duels sit at the y of the mount laid out just before them.
			final int callsCount = Math.min( MOUNT_DUELS_SHOW_MAX_COUNT, BattleCallsHero.instance.getCallsCount() );
			int h = callsCount * ( Com.fontBig.fontHeightGp + GPHelper.ptsToGp( 1 ) );
			int w = 0;
			Vector calls = BattleCallsHero.instance.getCalls();
			for ( int i = 0; i < callsCount; i++ ) {
				BattleCall call = ( BattleCall ) calls.elementAt( i );
				int textWidth = Com.fontBig.getTextWidthGp( call.getTitleForFastInfo() );
				w = Math.max( w, textWidth );
				uiMountDuelsTextsWidths[ i ] = textWidth; 
			}
			prevComponent = uiMountDuels.setPosition( uiScreenWidth, uiScreenHeight, 3, 0, 10, prevComponent.yByPosition, 0, w, 0, h, true );
		}
		
		// Trades are sized like duels, from each trade's suggestion as seen from the player, and
		// placed at the y of the last mount laid out.
		if ( uiMountTrade.present ) {
			final int tradesCount = Math.min( MOUNT_TRADE_SHOW_MAX_COUNT, Strategist.instance.tradesCount() );			
			int h = tradesCount * ( Com.fontBig.fontHeightGp + GPHelper.ptsToGp( 1 ) );
			int w = 0;
			for ( int i = 0; i < tradesCount; i++ ) {
				PlayersTrade trade = ( PlayersTrade ) Strategist.instance.trades.elementAt( i );
				TradeSuggestion invertSuggestion = trade.findInvertSuggestion( Strategist.instance.id );				
				int textWidth = Com.fontBig.getTextWidthGp( invertSuggestion.getTitleForFastInfo() );
				w = Math.max( w, textWidth );
				uiMountTradeTextsWidths[ i ] = textWidth; 
			}
			uiMountTrade.setPosition( uiScreenWidth, uiScreenHeight, 3, 0, 10, prevComponent.yByPosition, 0, w, 0, h, true );
		}
		// анимация
		tryAnimateMountLeft( uiMountGold, curVisGold, prevVisGold );
		// Animations start after layout, so slides use the xByPosition just computed.
		tryAnimateMountLeft( uiMountCrys, curVisCrys, prevVisCrys );
		tryAnimateMountLeft( uiMountVip, curVisVip, prevVisVip );
		tryAnimateMountLeft( uiMountProtection, curVisProtection, prevVisProtection );
		tryAnimateMountRight( uiMountMiniMap, curVisMiniMap, prevVisMiniMap );
	}
		
	/**
	 * With GUI animation on, a visibility change keeps the mount present and slides it between
	 * off-screen left and its position in 140 ms; finishAnimationXUIComponent applies the final
	 * visibility. Without animation, the flag is set at once.
	 */
	private void tryAnimateMountLeft( UIComponent uiMount, boolean curVis, boolean prevVis ) {
		if ( GameCommons.instance.guiAnimate ) {
			if ( curVis != prevVis ) {
				uiMount.present = true;
				if ( curVis ) {
					uiMount.startAnimationX( -uiMount.width, uiMount.xByPosition, 140 );
				} else {
					uiMount.startAnimationX( uiMount.xByPosition, -uiMount.width, 140 );
				}
			}	
		} else {
			uiMount.present = curVis;
		}
	}
	
	/**
	 * The same as the left version, but the mount slides from or to the right screen edge.
	 */
	private void tryAnimateMountRight( UIComponent uiMount, boolean curVis, boolean prevVis ) {
		if ( GameCommons.instance.guiAnimate ) {
			if ( curVis != prevVis ) {
				uiMount.present = true;
				if ( curVis ) {
					uiMount.startAnimationX( uiScreenWidth, uiMount.xByPosition, 140 );
				} else {
					uiMount.startAnimationX( uiMount.xByPosition, uiScreenWidth, 140 );
				}
			}	
		} else {
			uiMount.present = curVis;
		}
	}	

	/**
	 * Progress is computed in hundredths of a percent, in long to avoid overflow. For example,
	 * level 7 with exp 1234 of 5000 gives part 2468 and "7lvl 24.68%"; part 2405 pads to "24.05%".
	 */
	public String getMountLevelText() {
		long part = ( (long) Strategist.instance.GP_Exp * 10000 / Strategist.instance.GP_NextLevelExp );
		return "" + Strategist.instance.GP_Level + "lvl " + Long.toString( part / 100 ) + "." + Mystery.fillString( String.valueOf( part % 100 ) , '0', 2 ) + "%";		
	}
	
	private String getMountCrysText() {
		return String.valueOf( Strategist.instance.GP_Crystals );
	}
	
	private String getMountGoldText() {
		return String.valueOf( Strategist.instance.GP_Money );
	}	
	
	/**
	 * The remaining milliseconds become minutes and seconds, each padded to two digits; minutes
	 * are not capped at 59. For example, 125000 gives "02:05" and 10800000 gives "180:00".
	 */
	public String getMountVipText() {
		long d = Strategist.instance.vipStatusEndTime / 1000;
		int s = ( int ) ( d % 60 );
		int m = ( int ) ( d / 60 );
		return ( m < 10 ? "0" + m : "" + m ) + ":" + ( s < 10 ? "0" + s : "" + s );
	}
	
	public String getMountProtectionText() {
		long d = Strategist.instance.protectionStatusEndTime / 1000;
		int s = ( int ) ( d % 60 );
		int m = ( int ) ( d / 60 );
		return ( m < 10 ? "0" + m : "" + m ) + ":" + ( s < 10 ? "0" + s : "" + s );
	}	
	
	/**
	 * Passes a limit of 16 and a special symbol to MystFont.substringSpecialString; the result is
	 * both measured by initUI and drawn here.
	 */
	public String getMountLocationText() {
		return MystFont.substringSpecialString( 16, Com.currentGameMap.nameLiteral, "\u0259" );
	}	
	
	/**
	 * When Com.lagTimeLast is 8000 ms old or more, its age is shown; otherwise Com.lagShowTime is.
	 * The suffix getter and the painters apply the same threshold.
	 */
	public String getMountLatencyText() {
		if ( latencyVal < 0 ) {
			latencyVal = Mystery.currentTimeMillis - Com.lagTimeLast;
		}
		if ( latencyVal >= 8000 ) {
			return String.valueOf( latencyVal );
		} else {
			return String.valueOf( Com.lagShowTime );
		}
	}
	
	public String getMountLatencyAddText() {
		if ( latencyVal < 0 ) {
			latencyVal = Mystery.currentTimeMillis - Com.lagTimeLast;
		}
		if ( latencyVal >= 8000 ) {
			return "\u0282\u0283";
		} else {
			return "";
		}		
	}
	
	/**
	 * Draws the same value as getMountLatencyText, in the red digit font past the threshold, after
	 * the offset the caller passes.
	 */
	public void paintLatencyText( GPCanvas g, int offset ) {
		if ( latencyVal < 0 ) {
			latencyVal = Mystery.currentTimeMillis - Com.lagTimeLast;
		}
		if ( latencyVal >= 8000 ) {
			String s = String.valueOf( latencyVal );
			Com.fontDigitGameRed.writeText( g, s, GameCommons.UI_TEXT_PADDING_HORIZ + offset, 0 );
		} else {
			String s = String.valueOf( Com.lagShowTime );
			Com.fontDigitGame.writeText( g, s, GameCommons.UI_TEXT_PADDING_HORIZ + offset, 0 );
		}		
	}
	
	/**
	 * Past the threshold, the suffix symbols are drawn right-aligned and vertically centred in the
	 * latency mount's content, over the component.
	 */
	public void paintLatencyTextOver( GPCanvas g ) {
		if ( uiMountPlayersLatency.present ) {
			if ( latencyVal < 0 ) {
				latencyVal = Mystery.currentTimeMillis - Com.lagTimeLast;
			}
			if ( latencyVal >= 8000 ) {
				final int w = Com.fontBig.getTextWidthGp( "\u0282\u0283" );
				final int y = uiMountPlayersLatency.yContent + ( uiMountPlayersLatency.heightContent - Com.fontBig.fontHeightGp ) / 2;
				final int x = uiMountPlayersLatency.xContent + uiMountPlayersLatency.widthContent - w;
				Com.fontBig.writeText( g, "\u0282\u0283", x, y );
			}
		}
	}
	
	
	public void paintSymbolOnMount( GPCanvas g, UIComponent uiComponent, String symbol ) {
		GameCommons.paintSymbolOnMount( g, uiComponent, symbol, GameCommons.UI_TEXT_PADDING_HORIZ, false );
	}
	
	

	/**********************************************
	 *  Каллбеки UI 
	 * */
	public void paintUIComponentOver( UIComponent uiComponent, GPCanvas g ) {
		// Symbols for the resource mounts are drawn over the component; quest info draws its own
		// right-aligned text block.
		switch ( uiComponent.id ) {
			case UI_MOUNT_GOLD:	{ paintSymbolOnMount( g, uiMountGold, "\u027c\u027d" ); } break;
			case UI_MOUNT_CRYS:	{ paintSymbolOnMount( g, uiMountCrys, "\u027e\u027f" ); } break;
			case UI_MOUNT_VIP:	{ paintSymbolOnMount( g, uiMountVip, "\u02e6\u02e7" ); } break;
			case UI_MOUNT_PROTECTION:	{ paintSymbolOnMount( g, uiMountProtection, "\u030e\u030f" ); } break;
			case UI_MOUNT_QUEST_INFO:	{
				if ( QuestStrateg.instance.isHaveCompassedQuestPreviewText() ) {
					// A background rectangle, exactly as wide as the widest quest line plus
					// margin, is drawn only while the component is in state 1.
					if ( uiComponent.state == 1 ) {
						g.setColorRGB( 0x404040 );
						g.fillRect( uiComponent.xContent + uiComponent.widthContent - GameCommons.UI_MARGINS_CONTENT - QuestStrateg.instance.compassQuestInfoMaxWidth, uiComponent.yContent, QuestStrateg.instance.compassQuestInfoMaxWidth + GameCommons.UI_MARGINS_CONTENT, uiComponent.heightContent );
					}
					int startTextY = 0;
					// Each line is right-aligned by subtracting its precomputed width from the
					// content's right edge less the margin.
					Com.fontSmall.writeText( g, QuestStrateg.instance.compassQuestInfoName, uiComponent.xContent + uiComponent.widthContent - GameCommons.UI_MARGINS_CONTENT - QuestStrateg.instance.compassQuestInfoNameWidth, startTextY + uiComponent.yContent, StringResources.FONT_ACCORDINGS );
					startTextY += Com.fontSmall.fontHeightGp + GPHelper.ptsToGp( 1 );
					// A negative timer value means there is no timer line, so the text lines move
					// up by one row.
					int time = QuestStrateg.instance.getCompassedQuestTimerInfo();
					if ( time >= 0 ) {
						String text = "\u035d" + time;
						Com.fontSmall.writeText( g, text, uiComponent.xContent + uiComponent.widthContent - GameCommons.UI_MARGINS_CONTENT - Com.fontSmall.getTextWidthGp( text ), startTextY + uiComponent.yContent, StringResources.FONT_ACCORDINGS );
						startTextY += Com.fontSmall.fontHeightGp + GPHelper.ptsToGp( 1 );						
					}
					for ( int i = 0; i < QuestStrateg.instance.compassQuestInfoText.length; i++ ) {
						Com.fontSmall.writeText( g, QuestStrateg.instance.compassQuestInfoText[ i ], uiComponent.xContent + uiComponent.widthContent - GameCommons.UI_MARGINS_CONTENT - QuestStrateg.instance.compassQuestInfoTextsWidth[ i ], startTextY + uiComponent.yContent, StringResources.FONT_ACCORDINGS );
						startTextY += Com.fontSmall.fontHeightGp + GPHelper.ptsToGp( 1 );
					}
				}
			} break;
		}
	}

	/**
	 * No touch is ever ignored by this handler.
	 */
	public boolean isTouchIgnoredUIComponent( UIComponent uiComponent, int x, int y ) {
		return false;
	}

	public void paintUIComponent( UIComponent uiComponent, GPCanvas g ) {
		// Draws each component's content in local coordinates; any id not listed falls to the soft
		// button painter.
		switch ( uiComponent.id ) {
			case UI_MOUNT_NAME:	{
				final int clanW = Com.fontClan.getTextWidthGp( Strategist.instance.clanIcon ); 
				// The clan icon is vertically centred in the content, and the name starts right
				// after its width.
				Com.fontClan.writeText( g, Strategist.instance.clanIcon, GameCommons.UI_TEXT_PADDING_HORIZ, ( uiComponent.heightContent - Com.fontClan.fontHeightGp ) / 2 );
				Com.fontBig.writeText( g, Strategist.instance.GP_Name, GameCommons.UI_TEXT_PADDING_HORIZ + clanW, 0 );
			} break;
			case UI_MOUNT_LEVEL: 	{
				Com.fontDigitGame.writeText( g, getMountLevelText(), GameCommons.UI_TEXT_PADDING_HORIZ, GameCommons.UI_TEXT_PADDING_VERT );
			} break;
			case UI_MOUNT_GOLD: 	{
				Com.fontDigitGame.writeText( g, getMountGoldText(), GameCommons.UI_TEXT_PADDING_HORIZ, GameCommons.UI_TEXT_PADDING_VERT );
			} break;
			case UI_MOUNT_CRYS: 	{
				Com.fontDigitGame.writeText( g, getMountCrysText(), GameCommons.UI_TEXT_PADDING_HORIZ, GameCommons.UI_TEXT_PADDING_VERT );
			} break;
			case UI_MOUNT_VIP: 	{
				Com.fontDigitGame.writeText( g, getMountVipText(), GameCommons.UI_TEXT_PADDING_HORIZ, GameCommons.UI_TEXT_PADDING_VERT );
			} break;			
			case UI_MOUNT_PROTECTION: 	{
				Com.fontDigitGame.writeText( g, getMountProtectionText(), GameCommons.UI_TEXT_PADDING_HORIZ, GameCommons.UI_TEXT_PADDING_VERT );
			} break;				
			case UI_MOUNT_LOCATION: {
				Com.fontBig.writeText( g, getMountLocationText(), GameCommons.UI_TEXT_PADDING_HORIZ, 0 );
			} break;
			case UI_MOUNT_PLAYERS_LATENCY: 	{
				String s = Com.getPlayersInGameFix();
				int w = Com.fontDigitGame.getTextWidthGp( s );
				Com.fontDigitGame.writeText( g, s, GameCommons.UI_TEXT_PADDING_HORIZ, GameCommons.UI_TEXT_PADDING_VERT );
				// The players icon follows the count after a 1 point gap, and the latency number
				// follows the icon after another.
				g.drawImage( ImagesGlobal.playersIcon, GPHelper.ptsToGp( 1 ) + w + GameCommons.UI_TEXT_PADDING_HORIZ, ( uiComponent.heightContent - ImagesGlobal.playersIcon.sizeGp.heightGp ) / 2, 0 );
				paintLatencyText( g, GPHelper.ptsToGp( 1 ) + w + GameCommons.UI_TEXT_PADDING_HORIZ + ImagesGlobal.playersIcon.sizeGp.widthGp + GPHelper.ptsToGp( 1 ) );
			} break;
			// Disabled posts show the disabled icon. Enabled ones show the selected variant when
			// the state is 2, and nothing during the hidden part of a blink.
			case UI_MOUNT_POST_0:	{
				// общий
				g.drawImage( ImagesGlobal.uiSideArrow, 0, 0, 0 );
				if ( post1State <= 0 ) {
					g.drawImage( ImagesGlobal.iconChatDisable, ( uiComponent.width - ImagesGlobal.iconChatDisable.sizeGp.widthGp ) / 2, ( uiComponent.height - ImagesGlobal.iconChatDisable.sizeGp.heightGp ) / 2, 0 );			
				} else {					
					// The icon is hidden while the remaining time modulo 800 is under 300. A fresh
					// 2400 ms blink therefore hides for one frame at 2400, shows 2399..1900, hides
					// 1899..1600, shows 1599..1100, hides 1099..800, shows 799..300 and hides
					// 299..1.
					if ( post1BlinkTime > 0 && ( ( post1BlinkTime ) % ( POST_BLINK_SHOW_TIME + POST_BLINK_HIDE_TIME ) ) < POST_BLINK_HIDE_TIME ) {
					} else {
						final GPSprite image = post1State == 2 ? ImagesGlobal.iconChatCommonSelect : ImagesGlobal.iconChatCommon;
						g.drawImage( image, ( uiComponent.width - image.sizeGp.widthGp ) / 2, ( uiComponent.height - image.sizeGp.heightGp ) / 2, 0 );						
					}
				}
			} break;
			case UI_MOUNT_POST_1:	{
				// приват
				g.drawImage( ImagesGlobal.uiSideArrow, 0, 0, 0 );
				if ( post2State <= 0 ) {
					g.drawImage( ImagesGlobal.iconChatDisable, ( uiComponent.width - ImagesGlobal.iconChatDisable.sizeGp.widthGp ) / 2, ( uiComponent.height - ImagesGlobal.iconChatDisable.sizeGp.heightGp ) / 2, 0 );			
				} else {					
					g.drawImage( ImagesGlobal.uiSideArrow, 0, 0, 0 );
					if ( post2BlinkTime > 0 && ( ( post2BlinkTime ) % ( POST_BLINK_SHOW_TIME + POST_BLINK_HIDE_TIME ) ) < POST_BLINK_HIDE_TIME ) {
					} else {
						final GPSprite image = post2State == 2 ? ImagesGlobal.iconChatPrivateSelect : ImagesGlobal.iconChatPrivate;
						g.drawImage( image, ( uiComponent.width - image.sizeGp.widthGp ) / 2, ( uiComponent.height - image.sizeGp.heightGp ) / 2, 0 );						
					}
				}
			} break;
			case UI_MOUNT_POST_2:	{
				// клановый
				g.drawImage( ImagesGlobal.uiSideArrow, 0, 0, 0 );
				if ( post3State <= 0 ) {
					g.drawImage( ImagesGlobal.iconChatDisable, ( uiComponent.width - ImagesGlobal.iconChatDisable.sizeGp.widthGp ) / 2, ( uiComponent.height - ImagesGlobal.iconChatDisable.sizeGp.heightGp ) / 2, 0 );			
				} else {					
					if ( post3BlinkTime > 0 && ( ( post3BlinkTime ) % ( POST_BLINK_SHOW_TIME + POST_BLINK_HIDE_TIME ) ) < POST_BLINK_HIDE_TIME ) {
					} else {
						final GPSprite image = post3State == 2 ? ImagesGlobal.iconChatClanSelect : ImagesGlobal.iconChatClan;
						g.drawImage( image, ( uiComponent.width - image.sizeGp.widthGp ) / 2, ( uiComponent.height - image.sizeGp.heightGp ) / 2, 0 );						
					}
				}
			} break;
			case UI_MOUNT_POST_3:	{
				// пати
				g.drawImage( ImagesGlobal.uiSideArrow, 0, 0, 0 );
				if ( post4State <= 0 ) {
					g.drawImage( ImagesGlobal.iconChatDisable, ( uiComponent.width - ImagesGlobal.iconChatDisable.sizeGp.widthGp ) / 2, ( uiComponent.height - ImagesGlobal.iconChatDisable.sizeGp.heightGp ) / 2, 0 );			
				} else {					
					if ( post4BlinkTime > 0 && ( ( post4BlinkTime ) % ( POST_BLINK_SHOW_TIME + POST_BLINK_HIDE_TIME ) ) < POST_BLINK_HIDE_TIME ) {
					} else {
						final GPSprite image = post4State == 2 ? ImagesGlobal.iconChatPartySelect : ImagesGlobal.iconChatParty;
						g.drawImage( image, ( uiComponent.width - image.sizeGp.widthGp ) / 2, ( uiComponent.height - image.sizeGp.heightGp ) / 2, 0 );						
					}
				}
			} break;
			// The party info is taken under its lock, the same way initUI does, so painting and
			// layout see the same array reference.
			case UI_MOUNT_PARTY: {
				int y = 0;
				String[][] partyInfo;
				synchronized ( Strategist.instance.partyInfoLock ) {
					partyInfo = Strategist.instance.partyInfo; 
				}
				for ( int i = 0; i < partyInfo.length; i++ ) {
					// Rows are 25 points apart; column 0 is drawn as text, and columns 1 and 2 are
					// parsed as integers for the life bar beneath it.
					final int ty = y + GPHelper.ptsToGp( 12 ) - Com.fontBig.fontHeightGp / 2;
					// текст
					Com.fontBig.writeText( g, partyInfo[ i ][ 0 ], 0, ty );
					// жиза
					Com.drawLifeBar( g, GPHelper.ptsToGp( 2 ), ty + Com.fontBig.fontHeightGp + GPHelper.ptsToGp( 1 ), GPHelper.ptsToGp( 40 ), GPHelper.ptsToGp( 2 ), Integer.parseInt( partyInfo[ i ][ 1 ] ), Integer.parseInt( partyInfo[ i ][ 2 ] ), true );				
					y += GPHelper.ptsToGp( 25 );
				}		
			} break;			

			// The background is validated before it is drawn; enemies, other players, the player
			// and quest signs are then drawn in tile units scaled by MINIMAP_SCALE.
			case UI_MOUNT_MINIMAP:	{
				Com.currentGameMap.validateMiniMap();
				g.drawImage( Com.currentGameMap.miniMapBack, 0, 0, 0 );
				for ( int idx = 0; idx < Com.enemysMap.Enemys.length; idx++ ) {
					Enemy tEnemy = Com.enemysMap.Enemys[ idx ];
					if ( tEnemy.Enable ) {
						// Coordinates use integer division by the tile size, so each enemy fills
						// the minimap cell of its tile.
						int plMinX = tEnemy.cx / Tile.size.widthGp * TileMap.MINIMAP_SCALE;
						int plMinY = tEnemy.cy / Tile.size.heightGp * TileMap.MINIMAP_SCALE;
						if ( tEnemy.level == 0 ) {
							g.setColorRGB( 0x287621 );					
						} else {
							int useColor = 0xB50F13;
							// Level-0 enemies have their own colour. Others use a default that
							// changes when they are at least c_enemy_levels_dif_strong levels
							// above the player or c_enemy_levels_dif_weak levels below.
							final int lvlDelta = tEnemy.level - Strategist.instance.GP_Level;
							if ( lvlDelta >= 0 && lvlDelta >= GamePlayConstants.c_enemy_levels_dif_strong ) {
								useColor = 0x962DFF;
							}
							if ( lvlDelta < 0 && -lvlDelta >= GamePlayConstants.c_enemy_levels_dif_weak ) {
								useColor = 0xDFB304;
							}
							g.setColorRGB( useColor );
						}
						g.fillRect( plMinX, plMinY, TileMap.MINIMAP_SCALE, TileMap.MINIMAP_SCALE );
					}
				}
				int idx;
				g.setColorRGB( 0x8AC4 );

				// Other players are drawn only when the hero list belongs to this map, and only
				// when their x is 0 or more.
				final int heroesSize = HeroesOnMapManager.instance.forMapInd == Com.currentGameMap.serverIndex ? HeroesOnMapManager.instance.heroes.size() : 0; 
				for ( idx = 0; idx < heroesSize; idx++ ) {
					HeroOnMap hero = ( HeroOnMap ) HeroesOnMapManager.instance.heroes.elementAt( idx );
					if ( hero.cx >= 0 ) {
						g.fillRect( hero.cx / Tile.size.widthGp * TileMap.MINIMAP_SCALE, hero.cy / Tile.size.heightGp * TileMap.MINIMAP_SCALE, TileMap.MINIMAP_SCALE, TileMap.MINIMAP_SCALE );
					}
				}
				// The player's cell gets a square of 2 * MINIMAP_SCALE + 1 with a cross through
				// its centre, drawn last so it is on top.
				int plMinX = Strategist.instance.cx / Tile.size.widthGp * TileMap.MINIMAP_SCALE;
				int plMinY = Strategist.instance.cy / Tile.size.heightGp * TileMap.MINIMAP_SCALE;
				g.setColorRGB( 0xFFED00 );
				g.fillRect( plMinX - TileMap.MINIMAP_SCALE, plMinY - TileMap.MINIMAP_SCALE, TileMap.MINIMAP_SCALE * 2 + 1, TileMap.MINIMAP_SCALE * 2 + 1 );
				g.setColorRGB( 0xFF0000 );
				g.drawLine( plMinX, plMinY - TileMap.MINIMAP_SCALE, plMinX, plMinY + TileMap.MINIMAP_SCALE );
				g.drawLine( plMinX - TileMap.MINIMAP_SCALE, plMinY, plMinX + TileMap.MINIMAP_SCALE, plMinY );

				// bounce offset for the quest signs
				long xFunc = Mystery.currentTimeMillis % 2700 - 1900; 
				// A 2700 ms cycle. The offset is 0 for the first 1900 ms, then -1 for 100 ms, -2
				// for 200, -1 for 100, 0 for 200 and -1 for the last 200, giving two hops per
				// cycle.
				final int add;
				if ( xFunc < 0 ) {
					add = 0;	
				} else {
					xFunc -= 100;
					if ( xFunc < 0 ) {
						add = -1;
					} else {
						xFunc -= 200;
						if ( xFunc < 0 ) {
							add = -2;
						} else {
							xFunc -= 100;
							if ( xFunc < 0 ) {
								add = -1;
							} else {
								xFunc -= 200;
								if ( xFunc < 0 ) {
									add = 0;
								} else {
									xFunc -= 200;
									if ( xFunc < 0 ) {
										add = -1;
									} else {
										add = 0;
									}
								}
							}
						}
					}
				}
				// Only sign types 4 and 2 are drawn, at the centre of the quester's town cell;
				// only type 4 bounces.
				for ( int i = 0; i < Com.currentGameMap.questers.length; i++ ) {
					QuestsOnMap quester = Com.currentGameMap.questers[ i ];
					if ( quester.drawSignType == 4 || quester.drawSignType == 2 ) {
						Town town = Com.currentGameMap.towns[ quester.hisTownInd ];
						int sx = town.cx * TileMap.MINIMAP_SCALE + TileMap.MINIMAP_SCALE / 2;
						int sy = town.cy * TileMap.MINIMAP_SCALE + TileMap.MINIMAP_SCALE / 2;
						g.drawImage( quester.drawSignType == 4 ? ImagesGlobal.questMinimapHave : ImagesGlobal.questMinimapDone, sx, sy + ( quester.drawSignType == 4 ? add : 0 ), 3 );
					}
				}				
			} break;
			
			case UI_MOUNT_LIFE_BAR:	{
				Com.drawLifeBar( g, GPHelper.ptsToGp( 1 ), GPHelper.ptsToGp( 1 ), GameCommons.LIFE_BAR_WIDTH, GameCommons.LIFE_BAR_HEIGHT, Strategist.instance.GP_Life, Strategist.instance.avatarLife );
			} break;				
			// While the zone is not touched, the stick is drawn at the centre.
			case UI_JOYSTICK: {
				drawJoystick( g, joystickCenterX, joystickCenterY, joystickRadius, joystickActive ? joystickStickX : joystickCenterX, joystickActive ? joystickStickY : joystickCenterY  );
			} break;

			
			// Rows are centred with the widths from initUI; a trade where either side has accepted
			// gets a background bar. Exceptions are printed so a changed trade list cannot break
			// painting.
			case UI_MOUNT_TRADE: {
				try {
					final int tradesCount = Math.min( MOUNT_TRADE_SHOW_MAX_COUNT, Strategist.instance.tradesCount() );
					int y0 = 0;
					for ( int i = 0; i < tradesCount; i++ ) {
						PlayersTrade trade = ( PlayersTrade ) Strategist.instance.trades.elementAt( i );	
						if ( trade.suggestion1.isAccept || trade.suggestion2.isAccept ) {
							g.setColorRGB( 0x287621 );
							g.fillRect( 0, y0, uiComponent.widthContent, Com.fontBig.fontHeightGp );
						}
						TradeSuggestion suggestion = trade.findInvertSuggestion( Strategist.instance.id );
						Com.fontBig.writeText( g, suggestion.getTitleForFastInfo(), ( uiComponent.widthContent - uiMountTradeTextsWidths[ i ] ) / 2, y0 );
						y0 += Com.fontBig.fontHeightGp + GPHelper.ptsToGp( 1 );
					}				
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			} break;
			case UI_MOUNT_DUELS: {
				try {
					final int callsCount = Math.min( MOUNT_DUELS_SHOW_MAX_COUNT, BattleCallsHero.instance.getCallsCount() );
					Vector calls = BattleCallsHero.instance.getCalls();
					int y0 = 0;
					for ( int i = 0; i < callsCount; i++ ) {
						BattleCall call = ( BattleCall ) calls.elementAt( i );	
						// Duels the player did not start get a background bar behind their title.
						if ( !call.initiator ) {
							g.setColorRGB( 0xB50F13 );
							g.fillRect( 0, y0, uiComponent.widthContent, Com.fontBig.fontHeightGp );
						}
						Com.fontBig.writeText( g, call.getTitleForFastInfo(), ( uiComponent.widthContent - uiMountDuelsTextsWidths[ i ] ) / 2, y0 );
						y0 += Com.fontBig.fontHeightGp + GPHelper.ptsToGp( 1 );
					}				
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			} break;			
			// Fills the whole area with the tutorial fade colour, then restores 0xFFFFFFFF for
			// later drawing.
			case UI_AREA_TUTORIAL_MENU:	{				
				g.setColorARGB( GameStyle.TUTORIAL_FADE_COLOR );
				g.fillRect( 0, 0, uiComponent.widthContent, uiComponent.heightContent );
				g.setColorARGB( 0xFFFFFFFF );
			} break;
			case UI_MOUNT_PVP_TIMER:	{
				long matchMakingTime = PvpMatchMakingManager.getTimeLeftTillMatchMakingForPlayerMs( Strategist.instance.partyId >= 0, Com.currentGameMap.isFastMatchmaking, System.currentTimeMillis() - Strategist.instance.curMapSinceTime );
				// Remaining ms round up to whole seconds. For example, 12300 ms shows 13 and 12000
				// shows 12.
				String timerText = Mystery.stringFormat( "Matching\n%sec...", String.valueOf( MathGame.ceil( matchMakingTime, 1000L ) ) );
				Com.fontSmall.writeText( g, timerText, uiComponent.widthContent - GameCommons.UI_MARGINS_CONTENT - Com.fontSmall.getTextWidthGp( timerText ), 0, null );
			} break;
			
			// Any other id is treated as a soft button and drawn with these labels; the last
			// argument tells the painter whether the tutorial area is shown.
			default:
				GUIHandler.paintSoftButtons( uiComponent, g, "Menu", "\u041d\u0430\u043f\u0430\u0441\u0442\u044c", "Menu", Com.fontBig, GameCommons.instance.getGuiSoftHeightAdditional(), uiAreaTutorialMenu.present );
			break;
		}
	}

	public void clickUIComponent( UIComponent uiComponent ) {
		switch ( uiComponent.id ) {
			// Numbers 10 and 12 are the left and middle soft buttons, both routed to
			// pressLeftSoft; 11, the right one, attacks.
			case 10: // fall throw
			case 12:
				pressLeftSoft();
			break;
			case 11: 
				pressRightSoft();
			break;
			case UI_MOUNT_NAME: // fall throw
			case UI_MOUNT_LEVEL: {
				GameCommons.instance.isFromGameMenu = true;
				MenuGameCustom.instantiateMainMenuList().showHeroMenu();
				SoundManager.instance.play( SoundManager.instance.soundPoolInterface, SoundManager.instance.soundInterfaceActivate, null, true, false );
			} break;
			// With no crystals, gold opens the crystal purchase suggestion; otherwise it opens the
			// services list's crystal exchange.
			case UI_MOUNT_GOLD: {
				if ( Strategist.instance.GP_Crystals <= 0 ) {
					ServicesBaseMenuList.suggestBuyCrystals( null, null, 1 );
				} else {
					MenuGameCustom.instantiateServicesMenuList( 106, -2, "" + 1 + "|" + 1 ).showCountChangeCrystals( true );
				}
				SoundManager.instance.play( SoundManager.instance.soundPoolInterface, SoundManager.instance.soundInterfaceActivate, null, true, false );
			} break;
			case UI_MOUNT_CRYS: {
				GameCommons.instance.isFromGameMenu = true;
				MenuManager.instance.showMenu( 37 );
				SoundManager.instance.play( SoundManager.instance.soundPoolInterface, SoundManager.instance.soundInterfaceActivate, null, true, false );
			} break;
			case UI_MOUNT_VIP: {
				GameCommons.instance.isFromGameMenu = true;
				MenuManager.instance.showMenu( 92 );
				SoundManager.instance.play( SoundManager.instance.soundPoolInterface, SoundManager.instance.soundInterfaceActivate, null, true, false );
			} break;			
			case UI_MOUNT_LOCATION: {
				MenuGameCustom.instantiateMainMenuList().showWorldMapMenu( true );
				SoundManager.instance.play( SoundManager.instance.soundPoolInterface, SoundManager.instance.soundInterfaceActivate, null, true, false );
			} break;
			case UI_MOUNT_PARTY: {
				GameCommons.instance.isFromGameMenu = true;
				MenuManager.instance.showMenu( 87 );
				SoundManager.instance.play( SoundManager.instance.soundPoolInterface, SoundManager.instance.soundInterfaceActivate, null, true, false );
			} break;				
			// Posts react only while enabled. The common post goes through pressSharp, so its
			// level check applies.
			case UI_MOUNT_POST_0:	{
				// общий
				if ( post1State > 0 ) {
					pressSharp();
				}
			} break;
			case UI_MOUNT_POST_2:	{
				// клановый
				if ( post3State > 0 ) {
					GameCommons.instance.isFromGameMenu = true;
					Chat.instance.startClanChat();
					SoundManager.instance.play( SoundManager.instance.soundPoolInterface, SoundManager.instance.soundInterfaceActivate, null, true, false );
				}
			} break;
			case UI_MOUNT_POST_3:	{
				// пати
				if ( post4State > 0 ) {
					GameCommons.instance.isFromGameMenu = true;
					Chat.instance.startPartyChat();
					SoundManager.instance.play( SoundManager.instance.soundPoolInterface, SoundManager.instance.soundInterfaceActivate, null, true, false );
				}
			} break;
			case UI_MOUNT_POST_1:	{
				// приват
				if ( post2State > 0 ) {
					GameCommons.instance.isFromGameMenu = true;
					MenuManager.instance.showMenu( 59 );
					SoundManager.instance.play( SoundManager.instance.soundPoolInterface, SoundManager.instance.soundInterfaceActivate, null, true, false );
				}
			} break;
			// In direct mode the minimap does not open the world map; touches there are handled by
			// press and release instead.
			case UI_MOUNT_MINIMAP	:{
				switch ( Com.touchControlType ) {
					case 4:
					break;
					
					default:
						MenuGameCustom.instantiateMainMenuList().showWorldMapMenu( true );
						SoundManager.instance.play( SoundManager.instance.soundPoolInterface, SoundManager.instance.soundInterfaceActivate, null, true, false );
				}
			} break;
			case UI_MOUNT_QUEST_INFO:	{
				GameCommons.instance.isFromGameMenu = true;
				MenuManager.instance.showMenu( 199 );
				SoundManager.instance.play( SoundManager.instance.soundPoolInterface, SoundManager.instance.soundInterfaceActivate, null, true, false );
			} break;	
			// A single trade opens that trade directly; several open the list menu. Exceptions are
			// printed so a changed list cannot end input handling.
			case UI_MOUNT_TRADE: {
				try {
					if ( Strategist.instance.tradesCount() > 0 ) {
						if ( Strategist.instance.tradesCount() == 1 ) {
							final PlayersTrade trade = ( PlayersTrade ) Strategist.instance.trades.elementAt( 0 );
							TradeMenuList.instance.tradeMenuStartNew( trade.id, -1, -2 );
						} else {
							GameCommons.instance.isFromGameMenu = true;
							MenuManager.instance.showMenu( 245 );
						}
						SoundManager.instance.play( SoundManager.instance.soundPoolInterface, SoundManager.instance.soundInterfaceActivate, null, true, false );
					}
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			} break;
			// A single duel opens its action menu for that opponent; several open the duels menu.
			case UI_MOUNT_DUELS: {
				try {
					if ( BattleCallsHero.instance.getCallsCount() > 0 ) {
						if ( BattleCallsHero.instance.getCallsCount() == 1 ) {
							final BattleCall call = ( BattleCall ) BattleCallsHero.instance.getCalls().elementAt( 0 );
							GameCommons.instance.isFromGameMenu = true;
							MenuGameCustom.instantiateNeighborsMenuList( -1, -1, "" ).showOneDuelAction( call.withPlayerId, call.withPlayerName, call.initiator, false );
						} else {
							GameCommons.instance.isFromGameMenu = true;
							NeighborsBaseMenuList.showDuelsMenu();
						}
						SoundManager.instance.play( SoundManager.instance.soundPoolInterface, SoundManager.instance.soundInterfaceActivate, null, true, false );
					}
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			} break;			
		}
	}	

	/**
	 * playerActiveMoves indexes are 1 right, 3 down, 5 left and 7 up; touch type 4 ignores them
	 * because it moves by path following.
	 */
	public void pressDown( ) {
		switch ( Com.touchControlType ) {
			case 4:
			break;
			
			default:
				gameControllAnalogData.playerActiveMoves[3] = true;
		}
	}

	public void pressLeft( ) {
		switch ( Com.touchControlType ) {
			case 4:
			break;
			
			default:
				gameControllAnalogData.playerActiveMoves[5] = true;
		}
	}

	public void pressRight( ) {
		switch ( Com.touchControlType ) {
		case 4:
			break;
			
			default:
				gameControllAnalogData.playerActiveMoves[1] = true;
		}
	}

	public void pressUp( ) {
		switch ( Com.touchControlType ) {
			case 4:
			break;
			
			default:
				gameControllAnalogData.playerActiveMoves[7] = true;
		}
	}
	
	/**
	 * In direct mode the main menu opens at once; other modes open it only while the player is
	 * standing, also clearing any marked attack target.
	 */
	public void pressFire( ) {
		switch ( Com.touchControlType ) {
			case 4:
				playerControllDisableAll();
				GameCommons.instance.isFromGameMenu = false;
				MenuManager.instance.showMenu( 0 );
			break;
			
			default:
				if ( Strategist.instance.isStaing() ) {
					playerControllDisableAll();
					gameControllAnalogData.disableAtackToPlayer();
					GameCommons.instance.isFromGameMenu = false;
					MenuManager.instance.showMenu( 0 );
				}
		}
	}
	
	/**
	 * Releases clear the same indexes the press methods set; type 4 ignores them.
	 */
	public void releasDown( ) {
		switch ( Com.touchControlType ) {
			case 4:
			break;
			
		default:
			gameControllAnalogData.playerActiveMoves[3] = false;
		}
	}

	public void releasLeft( ) {
		switch ( Com.touchControlType ) {
			case 4:
			break;
			
		default:
			gameControllAnalogData.playerActiveMoves[5] = false;
		}
	}

	public void releasRight( ) {
		switch ( Com.touchControlType ) {
			case 4:
			break;
			
		default:
			gameControllAnalogData.playerActiveMoves[1] = false;
		}
	}
	
	public void releasUp( ) {
		switch ( Com.touchControlType ) {
			case 4:
			break;
			
		default:
			gameControllAnalogData.playerActiveMoves[7] = false;
		}	
	}

	public void releasFire( ) { }

	
	/*************************************************/
	/*************************************************/
	
	public void pressLeftSoft() {
		// Plays the interface sound along with the menu; the standing-only rule for non-direct
		// modes matches pressFire.
		switch ( Com.touchControlType ) {
			case 4:
				playerControllDisableAll();
				GameCommons.instance.isFromGameMenu = false;
				MenuManager.instance.showMenu( 0 );
				SoundManager.instance.play( SoundManager.instance.soundPoolInterface, SoundManager.instance.soundInterfaceActivate, null, true, false );
			break;
			
			default:
				if ( Strategist.instance.isStaing() ) {
					playerControllDisableAll();
					gameControllAnalogData.disableAtackToPlayer();
					GameCommons.instance.isFromGameMenu = false;
					MenuManager.instance.showMenu( 0 );
					SoundManager.instance.play( SoundManager.instance.soundPoolInterface, SoundManager.instance.soundInterfaceActivate, null, true, false );
				}
		}
	}

	
	/**
	 * Attacks the closest enemy the analog controller found, or acts like the left soft button
	 * when there is none.
	 */
	public void pressRightSoft() {
		// нажатие на софт атакует ближайшую цель, если она в досягаемости
		if ( gameControllAnalogData.closestEnemyForAtack >= 0 ) {
			int enX = Com.enemysMap.Enemys[ gameControllAnalogData.closestEnemyForAtack ].cx;
			int enY = Com.enemysMap.Enemys[ gameControllAnalogData.closestEnemyForAtack ].cy;
			// Only the path length is checked here, within attack distance plus one tile diagonal;
			// a path of -1 counts as out of reach and shows a float text. The sound plays either
			// way.
			int pathLen = Com.currentGameMap.getPathLengthInPixelsWithTilesPrecision( Strategist.instance.cx, Strategist.instance.cy, enX, enY, true ); 
			if ( pathLen >= 0 && pathLen - Strategist.instance.autoAtackDistanceCached <= Tile.diagonal.valueGp ) {
				BattleManager.createFightWithMob( gameControllAnalogData.closestEnemyForAtack );
			} else {
				GameCommons.instance.showFloatText( "\u0414\u0430\u043b\u0435\u043a\u043e, \u043f\u043e\u0434\u043e\u0439\u0434\u0438\u0442\u0435 \u0431\u043b\u0438\u0436\u0435", 3000 );
			}
			SoundManager.instance.play( SoundManager.instance.soundPoolInterface, SoundManager.instance.soundInterfaceActivate, null, true, false );
		} else {
			pressLeftSoft();
		}
	}

	public void pressStar() {
		GameCommons.instance.isFromGameMenu = true;
		MenuManager.instance.showMenu( 37 );
	}

	/**
	 * Common chat needs level 2; the sound plays even when the level check fails.
	 */
	public void pressSharp() {
		SoundManager.instance.play( SoundManager.instance.soundPoolInterface, SoundManager.instance.soundInterfaceActivate, null, true, false );
		if ( Strategist.instance.GP_Level < 2 ) {
			GameCommons.instance.showFloatText( "Needs level 2", 3000 );
		} else {
			GameCommons.instance.isFromGameMenu = true;
			Chat.instance.startCommonChat();
		}
	}

	public void press1() {
		GameCommons.instance.isFromGameMenu = true;
		MenuManager.instance.showMenu( 70 );
	}

	public void press3() {
		OtherBaseMenuList.showQuestsMenu( true );
	}
	
	public void press7(){
		MenuGameCustom.instantiateItemsMenuList().showMyItemsMenu( true, true );
	}

	public void press9() {
		GameCommons.instance.isFromGameMenu = true;
		MenuManager.instance.showMenu( 4 );
	}

	public void press0() {
		GameCommons.instance.isFromGameMenu = true;
		MenuManager.instance.showMenu( 58 );
	}

	public void releasStar() { }

	public void releasSharp() { }

	public void releas1() { }

	public void releas3() { }

	public void releas7() { }

	public void releas9() { }

	public void releas0() { }

	/**
	 * Called once when the screen loses controller status; only direct control has state to
	 * release here.
	 */
	private void releaseAllEventLaterOn() {
		switch ( Com.touchControlType ) {
			case 4:
				playerControllDisableAll();
			break;
			
			default:
		}		
	}
	
	/**
	 * For non-direct modes, drops all movement and ends auto-move and both joysticks; direct
	 * control keeps its path.
	 */
	public void releaseAllEvent() {
		switch ( Com.touchControlType ) {
			case 4:
			break;
			default:
				playerControllDisableAll();
				autoMove = false;
				drawJoystick = false;	
				joystickActive = false;
		}
	}
	
	/**
	 * Disables both controllers whatever the active touch type, so switching types never leaves
	 * movement held.
	 */
	public void playerControllDisableAll() {
		gameControllAnalogData.disableControll();
		gameControllDirectData.disableControll();
	}	
		
	
	
	
	public boolean isReplaceable() {
		return true;
	}

	public void onAfterHardLoad() { }

	public void wheelRot( int num ) { }

	public void movePointer( GPointI coordGp ) { }

	/**
	 * Pointer input goes to the UI container, which calls back into the component handlers.
	 */
	public void pressPointer( GPointI coordGp ) {
		if ( GameCommons.instance.uiConteiner.pressPointer( coordGp.xGp, coordGp.yGp ) ) {
		}
	}
	
	public void dragPointer( GPointI coordGp ) {
		GameCommons.instance.uiConteiner.dragPointer( coordGp.xGp, coordGp.yGp );
	}

	public void releasLeftSoft() {
	}

	public void releasRightSoft() {
	}

	/**
	 * After the container has handled the release, any joystick and auto-move state ends for the
	 * non-direct types, and movement stops if a joystick was in use.
	 */
	public void releasPointer( GPointI coordGp ) {
		GameCommons.instance.uiConteiner.releasPointer( coordGp.xGp, coordGp.yGp );
		
		switch ( Com.touchControlType ) {
			
			case 0:
			case 1:
			case 2:
			case 3:
				if ( drawJoystick || joystickActive ) {
					drawJoystick = false;
					joystickActive = false;
					playerControllDisableAll();
				}
				wasPress = false;
				autoMove = false;
			break;
		}
	}

	/**
	 * Taps on the overlay in non-direct modes open the tapped other player's actions.
	 */
	public void clickUIComponent( UIComponent uiComponent, int x, int y ) {		
		switch ( uiComponent.id ) {
			case UI_OVERLAY: {
				switch ( Com.touchControlType ) {
					case 0:
					case 1:
					case 2:
					case 3:
						checkClickOnPlayer( x, y );
					break;
				}
			} break;						
		}
	}

	
	private boolean checkClickOnPlayer( int x, int y ) {
		boolean clicked = false;
		
		// Adds the camera origin to turn the overlay-local tap into a world point before
		// hit-testing.
		int chooID = getSelectionsUnderCoord( Com.cameraWorld.xGp + x, Com.cameraWorld.yGp + y ).selectedOtherStrategId;
		if ( chooID > -1 ) {
			try {					
				Com.startOnPlayerClick( chooID, 0 );
			} catch (Exception e) {
				e.printStackTrace();
			}
			clicked = true;
		}
		
		return clicked;
	}
	

	
	/**
	 * Walks the draw list in order. A later matching element overwrites an earlier one of the same
	 * kind, so the one drawn last wins. Town, map exit and clamped tile are always filled.
	 */
	public GameSelectionStructure getSelectionsUnderCoord( int clickX, int clickY ) {
		GameSelectionStructure res = new GameSelectionStructure();
		
		if ( drawOrderList.first != null ) {
			DrawOrderElement element = drawOrderList.first;
			do {
				if ( element instanceof DrawOrderElementOtherStrateg ) {
					if ( HeroesOnMapManager.instance.forMapInd == Com.currentGameMap.serverIndex ) {
						// The element's stored index looks up the hero in HeroesOnMapManager, and
						// only while that list belongs to the current map.
						final int pr = ((DrawOrderElementOtherStrateg)element).ind;
						final int pX = element.rxGp;
						final int pY = element.ryGp;
						final HeroOnMap psom = ( HeroOnMap ) HeroesOnMapManager.instance.heroes.elementAt( pr );
						int[] basePaddingsNoAura = psom.strategGraphic.getBasePaddingsNoAura( psom.watchDirection );
						// A hero is hit when the point is strictly inside its no-aura bounds and
						// its sprite pixel there is not transparent.
						if ( clickX > pX - basePaddingsNoAura[ 0 ] && clickX < basePaddingsNoAura[ 1 ] + pX && clickY > pY - basePaddingsNoAura[ 2 ] && clickY < basePaddingsNoAura[ 3 ] + pY && !psom.strategGraphic.isPixelTransporant( clickX - pX, clickY - pY, psom.watchDirection, psom.animationState, psom.animationTime, true, false, 0, false ) ) {
							res.selectedOtherStrategId = psom.id;
							res.selectedOtherStrategObj = psom;
						}
					}
				} else if ( element instanceof DrawOrderElementEnemy ) {
					final int pr = ((DrawOrderElementEnemy)element).ind;
					final int pX = element.rxGp;
					final int pY = element.ryGp;
					final Enemy enemy = Com.enemysMap.Enemys[ pr ];
					// Only fightable enemies can be selected, and the bounds test includes the
					// edges.
					if ( enemy.isFightiable() ) {
						final int[] paddings = MobUnitsHelper.getPaddings( enemy.BodyInd, enemy.HeadInd, enemy.direction );
						if ( clickX >= pX - paddings[0] && clickX <= paddings[1] + pX && clickY >= pY - paddings[2] && clickY <= paddings[3] + pY ) {
							// расширяем зону клика
							if ( ( clickX >= pX - Tile.size2_6.widthGp && clickX <= Tile.size2_6.widthGp + pX && clickY >= pY - Tile.size2_3.heightGp && clickY <= pY ) || !MobUnitsHelper.isPixelTransporant( clickX - pX, clickY - pY, enemy.BodyInd, enemy.HeadInd, enemy.direction, 0, 0, false ) ) {
								res.selectedEnemyInd = pr;
							}
						}
					}
				} else if ( element instanceof DrawOrderElementStrateg ) {
					final int pX = element.rxGp;
					final int pY = element.ryGp;
					final int[] paddings = Strategist.instance.avatarGraphic.getBasePaddingsNoAura( Strategist.instance.watchDirection );
					if ( clickX >= pX - paddings[0] && clickX <= paddings[1] + pX && clickY >= pY - paddings[2] && clickY <= paddings[3] + pY ) {
						// расширяем зону клика
						if ( ( clickX >= pX - Tile.size2_6.widthGp && clickX <= Tile.size2_6.widthGp + pX && clickY >= pY - Tile.size2_3.heightGp && clickY <= pY ) || !Strategist.instance.avatarGraphic.isPixelTransporant( clickX - pX, clickY - pY, Strategist.instance.watchDirection, Strategist.instance.isMoving() ? StrategAnimGroup.ANIMATION_STATE_WALK : StrategAnimGroup.ANIMATION_STATE_STAY, Strategist.instance.animationTime, true, false, 0, false ) ) {
							//элемент текущего стратега
							res.selectStrateg = true;
						}
					}					
				}
				
				element = element.next;
			} while ( element != null );
		}
		
		res.selectedTown = Com.currentGameMap.findTownUnderCoord( clickX, clickY, true );
		res.selectedMapMove = Com.currentGameMap.findMapMoveUnderCoord( clickX, clickY );
		// Tile coordinates are clamped to the map. For example, x -5 floors to tile -1 and becomes
		// 0.
		res.selectedMapMoveX = Math.min( Math.max( 0, ( int ) MathGame.floor( clickX, Tile.size.widthGp ) ), Com.currentGameMap.widthTl - 1 );
		res.selectedMapMoveY = Math.min( Math.max( 0, ( int ) MathGame.floor( clickY, Tile.size.heightGp ) ), Com.currentGameMap.heightTl - 1 );				
		
		return res;
	}
	
	// --------------------------------------------------- //
	// --------------------------------------------------- //	
	
	public static GameSimpleObjectHighlight createHighlightObjectForSelection( GameSelectionStructure selectionStructure, boolean targeting, boolean agressive ) {
		// Priority is town, then map exit, then enemy, then other player; a negative addPadding
		// shrinks each box by 2 points. Returns null when nothing is selected.
		GameSimpleObjectHighlight highlight;
		final int addPadding = GPHelper.ptsToGp( -2 );
		
		if ( selectionStructure.selectedTown != -1 && selectionStructure.selectedTown < Com.currentGameMap.towns.length ) {
			Town town = Com.currentGameMap.towns[ selectionStructure.selectedTown ];
			int[] paddings = town.getPaddings( Com.currentGameMap );
			// Padding indexes 3 and 2 are passed in swapped order compared with 0 and 1; the same
			// holds for enemies.
			highlight = new GameSimpleObjectHighlight( town.dx, town.dy + town.addingHeight, Com.currentGameMap.heightGp + Tile.size.heightGp, paddings[ 0 ] + addPadding, paddings[ 1 ] + addPadding, paddings[ 3 ] + addPadding, paddings[ 2 ] + addPadding, targeting ? 3 : 2 );
		} else if ( selectionStructure.selectedMapMove != -1 ) {
			highlight = new GameSimpleObjectHighlight( selectionStructure.selectedMapMoveX * Tile.size.widthGp + Tile.sizeHalf.widthGp, selectionStructure.selectedMapMoveY * Tile.size.heightGp + Tile.sizeHalf.heightGp, Com.currentGameMap.heightGp + Tile.size.heightGp, Tile.sizeHalf.widthGp + addPadding, Tile.sizeHalf.widthGp + addPadding, Tile.sizeHalf.heightGp + addPadding, Tile.sizeHalf.heightGp + addPadding, targeting ? 3 : 2 );
		} else {
			if ( selectionStructure.selectedEnemyInd != -1 && selectionStructure.selectedEnemyInd < Com.enemysMap.Enemys.length ) {
				Enemy enemy = Com.enemysMap.Enemys[ selectionStructure.selectedEnemyInd ];
				if ( enemy != null ) {
					int[] paddings = MobUnitsHelper.getPaddings( enemy.BodyInd, enemy.HeadInd, enemy.direction );
					return new GameSimpleObjectHighlight( enemy.cx, enemy.cy, Com.currentGameMap.heightGp + Tile.size.heightGp, paddings[ 0 ] + addPadding, paddings[ 1 ] + addPadding, paddings[ 3 ] + addPadding, paddings[ 2 ] + addPadding, targeting ? 4 : 2 );
				}
			}
			// Other players build their own highlight; the style is 0 when not targeting, 1 when
			// targeting aggressively and 2 otherwise.
			highlight = selectionStructure.selectedOtherStrategObj == null ? null : selectionStructure.selectedOtherStrategObj.createGameSimpleObjectHighlight( ( targeting ? ( agressive ? 1 : 2 ) : 0 ), Com.currentGameMap );
		}
		return highlight;
	}

	
	// --------------------------------------------------- //
	// --------------------------------------------------- //
	
	public void overUIComponent( UIComponent uiComponent, int x, int y, boolean first ) {
		// Hovering over the minimap in direct mode stops the current walk.
		switch ( uiComponent.id ) {
			case UI_MOUNT_MINIMAP:	{
				switch ( Com.touchControlType ) {
					case 4:
						gameControllDirectData.disableControll();
					break;
					
					default:
				}
			} break;			
			// While the zone is touched, the stick follows the finger and is clamped to the
			// radius.
			case UI_JOYSTICK: {			
				joystickActive = true;
				joystickStickX = x;	
				joystickStickY = y;
	    		tryFixJoystick();
			} break;
		}						
	}
	
	/**
	 * Pulls the stick back onto the circle when it is outside, keeping its direction. For example,
	 * with radius R and offset (60, 80), the length is 100 and the stick moves to (60R/100,
	 * 80R/100).
	 */
	private void tryFixJoystick() {
		// фикс стика в зоне
		int dx = joystickStickX - joystickCenterX;
		int dy = joystickStickY - joystickCenterY;
		int dl = dx * dx + dy * dy;
		int dlJoy = joystickRadius * joystickRadius;
		if ( dl > dlJoy ) {
			dl = ( int ) MathGame.sqrtNewton( dl );
			dlJoy = joystickRadius;
			dx = dx * dlJoy / dl;
			dy = dy * dlJoy / dl;
			joystickStickX = joystickCenterX + dx;
			joystickStickY = joystickCenterY + dy;		    			
		}		
	}	

	/**
	 * A drag on the overlay moves the floating joystick in type 0, moves the auto-move target in
	 * type 1, and updates the live tap selection in type 4.
	 */
	public void dragUIComponent( UIComponent uiComponent, int dx, int dy, int x, int y ) {
		switch ( uiComponent.id ) {
			case UI_OVERLAY:	{
				switch ( Com.touchControlType ) {
					case 0:
			    		if ( !drawJoystick ) {
			    			drawJoystick = true;
			    		}
			    		setJoystickStickFloat( x, y );
					break;
	
					case 1:
						if ( wasPress ) {
							autoMove = true;
							autoMoveX = x;
							autoMoveY = y;
						}
					break;
					
					case 4:
						gameControllDirectData.selections = getSelectionsUnderCoord( Com.cameraWorld.xGp + x, Com.cameraWorld.yGp + y );
						gameControllDirectData.fillSelectionBySelection( highlights, gameControllDirectData.selections );					
					break;
				}
			} break;
			case UI_JOYSTICK: {			
				joystickActive = true;
				joystickStickX = x;	
				joystickStickY = y;
	    		tryFixJoystick();
			} break;
		}
	}

	/**
	 * In direct mode, kinetic scrolling of the overlay stops while the player is moving.
	 */
	public void kineticDragUIComponent( UIComponent uiComponent, int dx, int dy ) {
		switch ( uiComponent.id ) {
			case UI_OVERLAY:	{			
				switch ( Com.touchControlType ) {
					case 4:
						if ( !Strategist.instance.isStaing() ) {
							uiComponent.stopKineticDrag();
						}
					break;
				}
				
			} break;
		}
	}
	
	/**
	 * When the finger goes beyond the radius, the centre moves toward it by the fraction (dl -
	 * r*r) / dl of the offset, in long arithmetic to avoid overflow. For example, with centre 0,
	 * stick 100 and r 50, the centre moves to 75.
	 */
	private void setJoystickStickFloat( int x, int y ) {
    	// установка стика на позицию
		joystickStickX = x;
		joystickStickY = y;
		
	    // кора для зоны джойстика
	    int dl = ( joystickStickX - joystickCenterX ) * ( joystickStickX - joystickCenterX ) + ( joystickStickY - joystickCenterY ) * ( joystickStickY - joystickCenterY );
	    int dlJoy = joystickRadius * joystickRadius;
	    if ( dl > dlJoy ) {	// паредвижка центра
	    	joystickCenterX = ( int ) ( joystickCenterX + (long) ( joystickStickX - joystickCenterX ) * ( dl - dlJoy ) / dl );
	    	joystickCenterY = ( int ) ( joystickCenterY + (long) ( joystickStickY - joystickCenterY ) * ( dl - dlJoy ) / dl );			    
	    }
	}
	
	/**
	 * Pressing the overlay selects the other player under the finger. In type 0 it also anchors
	 * the floating joystick there; in type 1 it starts auto-move only when no player was hit.
	 */
	public void pressUIComponent( UIComponent uiComponent, int x, int y ) {
		switch ( uiComponent.id ) {
			case UI_MOUNT_MINIMAP:	{			
				switch ( Com.touchControlType ) {
					case 4:
						dragOverMinimap = true;
					break;
				}
			} break;
			case UI_OVERLAY:	{			
				switch ( Com.touchControlType ) {
					case 0:
						highlights.reset();
						highlights.selectedOtherStrategId = getSelectionsUnderCoord( Com.cameraWorld.xGp + x, Com.cameraWorld.yGp + y ).selectedOtherStrategId;
						joystickCenterX = x;
						joystickCenterY = y;
					break;
					case 1:
						highlights.reset();
						highlights.selectedOtherStrategId = getSelectionsUnderCoord( Com.cameraWorld.xGp + x, Com.cameraWorld.yGp + y ).selectedOtherStrategId;
						if ( highlights.selectedOtherStrategId < 0 ) {
							wasPress = true;
							autoMove = true;
							autoMoveX = x;
							autoMoveY = y;
						}
					break;
					
					case 4:
						gameControllDirectData.selections = getSelectionsUnderCoord( Com.cameraWorld.xGp + x, Com.cameraWorld.yGp + y );
						gameControllDirectData.fillSelectionBySelection( highlights, gameControllDirectData.selections );
					break;
				}
			} break;
		}
	}

	/**
	 * In direct mode, releasing on the overlay commits the selection and starts the walk to that
	 * world point; every other release clears the highlight.
	 */
	public void releaseUIComponent( UIComponent uiComponent, int x, int y ) {
		switch ( uiComponent.id ) {
			case UI_MOUNT_MINIMAP:	{			
				switch ( Com.touchControlType ) {
					case 4:
						dragOverMinimap = false;
					break;
					
				}
				highlights.reset();
			} break;
			case UI_OVERLAY:	{			
				switch ( Com.touchControlType ) {
					case 4:
						gameControllDirectData.selections = getSelectionsUnderCoord( Com.cameraWorld.xGp + x, Com.cameraWorld.yGp + y );
						gameControllDirectData.fillSelectionBySelection( highlights, gameControllDirectData.selections );
						gameControllDirectData.activateControll( Com.cameraWorld.xGp + x, Com.cameraWorld.yGp + y );
						highlights.reset();
					break;
					
					default:
						highlights.reset();
				}

			} break;
		default:
			highlights.reset();
		}		
	}

	/**
	 * Outside direct mode, losing the overlay press clears the highlight and the stored direct
	 * selections.
	 */
	public void releasPressedUIComponent( UIComponent uiComponent ) {
		switch ( uiComponent.id ) {
			case UI_OVERLAY:	{		
				switch ( Com.touchControlType ) {
					case 4:
					break;
					
					default:
						highlights.reset();
						gameControllDirectData.selections = null;
				}
			} break;		}		
	}

	/**
	 * A fling clears the highlight in every mode and, in direct mode, the stored selections too.
	 */
	public void flingUIComponent( UIComponent uiComponent, int velX, int velY ) {
		switch ( uiComponent.id ) {
			case UI_OVERLAY:	{		
				switch ( Com.touchControlType ) {
					case 4:
						highlights.reset();
						gameControllDirectData.selections = null;						
					break;
					
					default:			
						highlights.reset();				
				}
			} break;
		}
	}

	/**
	 * Y, height and width slides need no handling; only the X slide end is handled, in
	 * finishAnimationXUIComponent.
	 */
	public void animateYUIComponent( UIComponent uiComponent, int delta ) {	}

	public void animateHeightUIComponent( UIComponent uiComponent, int delta ) { }

	public void finishAnimationYUIComponent( UIComponent uiComponent ) { }

	public void finishAnimationHeightUIComponent( UIComponent uiComponent ) { }
	
	public void animateWidthUIComponent( UIComponent uiComponent, int delta ) { }
	
	public void finishAnimationWidthUIComponent( UIComponent uiComponent ) { }
	
	public void animateXUIComponent( UIComponent uiComponent, int delta ) { }	

	/**
	 * Ends a mount's slide by applying its target visibility, which hides a mount that just slid
	 * out.
	 */
	public void finishAnimationXUIComponent( UIComponent uiComponent ) {
		switch ( uiComponent.id ) {
			case UI_MOUNT_CRYS: {
				uiMountCrys.present = curVisCrys;
			} break;
			case UI_MOUNT_GOLD: {
				uiMountGold.present = curVisGold;
			} break;
			case UI_MOUNT_PROTECTION: {
				uiMountProtection.present = curVisProtection;
			} break;
			case UI_MOUNT_VIP: {
				uiMountVip.present = curVisVip;
			} break;
			case UI_MOUNT_MINIMAP: {
				uiMountMiniMap.present = curVisMiniMap;
			} break;						
		}
	}
	
	/**
	 * Floating text may use the space from 2 points down to 2 points above the life bar, or above
	 * the soft buttons when the life bar is hidden.
	 */
	public void getFloatScreenSpace( int[] result ) {
		result[ 0 ] = GPHelper.ptsToGp( 2 );
		result[ 1 ] = ( uiMountLifeBar.present ? uiMountLifeBar.yByPosition : Com.cameraScreen.heightGp - GameCommons.instance.getGuiSoftHeight() ) - GPHelper.ptsToGp( 2 );
	}	
	
}
