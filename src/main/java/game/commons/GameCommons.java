/*
 * Shared singleton that paints the tile map and runs per-frame animation of fonts, tiles, decors,
 * auras and effects. It also owns two screen overlays: a seconds countdown and a queue of floating
 * text messages. The work is split across per-frame callbacks: functionateLocal advances
 * animations and opens pending share or rate menus, functionalGlobal ages the front float text and
 * ticks the countdown, functionateDraw updates simple world objects into the draw list, and the
 * three paint methods render the map, world effects and overlays. Timer fields are guarded by
 * timerLock, the float queue by lockFloatText, simple objects by their vector, and map buffer
 * rebuilds by sharedCriticalDataChangiesLock. The overlays draw and tick only after init.
 */
package game.commons;

import com.welvoto.fow.game1.gamemath.gamepoints.GPHelper;
import com.welvoto.fow.game1.gamemath.gamepoints.GPValueI;
import com.welvoto.fow.game1.gamemath.gamepoints.GPointI;

import core.Camera;
import core.MystFont;
import core.MystString;
import core.MystText;
import core.Mystery;
import core.delegates.FunctorInt;
import core.gprenderer.GPCanvas;
import core.gprenderer.GPTransformSave;
import core.gui.UIComponent;
import core.gui.UIComponentHandler;
import core.gui.UIConteiner;

import game.battlepck.client.BattleTh;
import game.drawables.DrawOrderList;
import game.hero.Strategist;
import game.map.MapBuffer;
import game.map.Tile;
import game.map.TileMap;
import game.menu.GUIDecorator;
import game.menu.GUIHandler;
import game.menu.MenuManager;
import game.pipeline.PFter;
import game.worldpck.GameSimpleObject;

import java.util.Vector;

public class GameCommons implements 
        UIComponentHandler,
        FunctorInt
{

    public final static int ANIMATION_SHOW_TIME = 140;
	
	/**
	 * Default clickHoldTime for the shorter showFloatText overloads. Once clicked, the front text
	 * is dropped when its spendTime reaches delay plus this value.
	 */
	private static final int FLOAT_LAST_TIME = 230;
	
	public final static int DISCONNECT_TIME = 8000;
	
    /**
     * Ids given to the two overlay components and matched in paintUIComponent to choose what each
     * one paints.
     */
    private static final int UI_FLOAT = 81;
    private static final int UI_TIMER = 82;
    
    /**
     * Eagerly created singleton; the field initialisers below run as part of this construction.
     */
    public final static GameCommons instance = new GameCommons();
    
    public MystFont guiFont;
    public int guiLineSpacing;
    
    /**
     * Inset added on each side of the float text and before the timer symbol, so measured widths
     * add it twice.
     */
    private final static int TEXT_PADDING = GPHelper.ptsToGp(2);

    public final static int LIFE_BAR_WIDTH = GPHelper.ptsToGp(125);
    public final static int LIFE_BAR_HEIGHT = GPHelper.ptsToGp(8);
    
    public final static int UI_MARGINS_CONTENT = GPHelper.ptsToGp(4);
    public final static int UI_MARGINS_BORDER = GPHelper.ptsToGp(2);
    public final static int UI_TEXT_PADDING_HORIZ = GPHelper.ptsToGp(1);
    public final static int UI_TEXT_PADDING_VERT = GPHelper.ptsToGp(0);
    
    private UIComponent floatComponent = new UIComponent(
            this,
            GUIDecorator.instance, UI_FLOAT, 
            7, false);
    private UIComponent timerComponent = new UIComponent(
            this,
            GUIDecorator.instance, UI_TIMER, 
            8, false,false);

    private final Object timerLock = new Object();
    private final Object lockFloatText = new Object();

    /**
     * timerCurTime is the remaining count in whole seconds, timerTimerAccum is the frame time
     * gathered toward the next second, and timerTimerMode picks the action run when the count runs
     * out.
     */
    private boolean timerEnable;
    private int timerCurTime;
    private int timerTimerAccum;
    private int timerTimerMode;
    
    private int guiSoftHeightFixedCached;
    private boolean isGuiSoftHeightCached;
    
    public boolean guiAnimate = true;

    public UIConteiner uiConteiner = new UIConteiner();
    
    /**
     * FIFO of FloatText. Only element 0 is aged, laid out and painted; the rest wait their turn.
     */
    private Vector floatTexts = new Vector();
    
    /**
     * Deferred requests: the start methods only set these flags, and functionateLocal opens the
     * menu later, once no menu is visible.
     */
    private boolean showRateMenu = false;
    private boolean showShareMenu = false;
    
    /**
     * When set, the next buffered paint does a full ReDrawAll and clears the flag. It starts true
     * so the first paint fills the buffer.
     */
    private boolean redrawMapBuffer = true;   
    
    /**
     * Until init runs, paintGlobal and functionalGlobal do nothing, so the timer and float text
     * neither draw nor age.
     */
    private boolean wasInit = false;
    
    public boolean isFromGameMenu = false;
    
    // Data changes
        
    private volatile int sharedCriticalDataChangiesCount = 0;
    /**
     * The count is the nesting depth of open critical changes. The version grows by one on each
     * close, so a reader can compare two versions to learn whether a change finished in between.
     */
    private volatile int sharedCriticalDataChangiesVersion = 0;
    
    public final Object sharedCriticalDataChangiesLock = new Object();
    
    // Initialization functions
    
    public void init() {
        wasInit = true;
    }
    
    /**
     * Resets the timer flag, forces a full map redraw and drops all simple objects; queued float
     * texts are kept.
     */
    public void clear() {
        timerEnable = false;
        redrawMapBuffer = true;
        
        synchronized (simpleObjects) {
            simpleObjects.removeAllElements();
        }
    }
    
    // Access and processing map and tiles functions
    
    public int getSharedCriticalDataChangiesVersion() {
        return sharedCriticalDataChangiesVersion;
    }
    
    /**
     * Must be paired with sharedCriticalDataChangiesDeactivate: two activates and one deactivate
     * leave the count at 1, so isGameLoopAvailable stays false.
     */
    public void sharedCriticalDataChangiesActivate() {
        sharedCriticalDataChangiesCount++;
    }
    
    public void sharedCriticalDataChangiesDeactivate() {
        sharedCriticalDataChangiesVersion++;
        sharedCriticalDataChangiesCount--;
    }
    
    public boolean isSharedCriticalDataChangiesActive() {
        return sharedCriticalDataChangiesCount > 0;
    }
    
    /**
     * Both map indices must be non-negative and equal: 3 and 3 pass, while -1 and -1 fail despite
     * matching.
     */
    public boolean isGameLoopAvailable() {
        
        return     !isSharedCriticalDataChangiesActive()
                && Com.currentGameMap.serverIndex >= 0
                && Strategist.instance.curMapInd >= 0
                && Com.currentGameMap.serverIndex == Strategist.instance.curMapInd;
    }
    
    // Other objects
    
    private final Vector simpleObjects = new Vector();
    
    /**
     * Locks on the vector itself, the same monitor that functionateDraw and clear use.
     */
    public void addGameSimpleObject(GameSimpleObject gameSimpleObject) {
        synchronized (simpleObjects) {
            simpleObjects.addElement(gameSimpleObject);
        }
    }
    
    // Callbacks
    
    public void onProvideResolution() {
        // A new resolution changes screen size and density, so both overlays are laid out again.
        uiConteiner.setScreenDensity(Com.mainTh.getScreenDensity());
        
        repositionateFloatText();
        initTimer();
    }
    
    /**
     * Acts only while the game runs. The rebuild happens under sharedCriticalDataChangiesLock, and
     * Reset plus the redraw flag follow whatever Create returns.
     */
    public void onActiveCameraChanged(Camera activeCamera, TileMap map) {
        if (Com.flgs_GameRuned) {
            synchronized (instance.sharedCriticalDataChangiesLock) {
                if (Com.mapBuffer.Create(activeCamera, Com.Tiles, Com.mainTh.getScreenDensity())) {
                }
                Com.mapBuffer.Reset();
                redrawMapBuffer = true;
            }
        }
    }
    
    // Internal UI functions

    public static void paintSymbolOnMount(GPCanvas g, UIComponent uiComponent, String symbol, int textHorizPadding, boolean left) {
        // Vertically centres one line of the big font in the content box; for example, yContent
        // 100, heightContent 40 and font height 20 give y 110. Left places the symbol after the
        // padding; otherwise its right edge sits one padding inside the right edge. Nothing is
        // drawn when the component is not present.
        if (uiComponent.present) {
            int y = uiComponent.yContent + (uiComponent.heightContent - Com.fontBig.fontHeightGp) / 2; 
            
            int x;
            if (left) x = uiComponent.xContent + textHorizPadding;
            else {
                int w = Com.fontBig.getTextWidthGp(symbol);
                x = uiComponent.xContent + uiComponent.widthContent - w - textHorizPadding;
            }
            
            Com.fontBig.writeText(g, symbol, x, y);
        }
    }
    
    /**
     * Centres s1 (digit font) and s2 (big font) as one run, each centred vertically by its own
     * font height. For example, widthContent 100, w1 30 and w2 20 give x = xContent + 25, with s2
     * starting at x + 30.
     */
    public static void paintComplexSymbolOnMount(UIComponent uiComponent, GPCanvas g, String s1, String s2) {
    	if (uiComponent.present) {
            int w1 = Com.fontDigitGame.getTextWidthGp(s1);
            int w2 = Com.fontBig.getTextWidthGp(s2);
            int y1 = uiComponent.yContent + (uiComponent.heightContent - Com.fontDigitGame.fontHeightGp) / 2;
            int y2 = uiComponent.yContent + (uiComponent.heightContent - Com.fontBig.fontHeightGp) / 2;
            int x = uiComponent.xContent + (uiComponent.widthContent - (w1 + w2)) / 2;
            Com.fontDigitGame.writeText(g, s1, x, y1);
            Com.fontBig.writeText(g, s2, x+w1, y2);
        }
    }
    
    // Notifications
    
    public void startShareMenu() {
        showShareMenu = true;
    }
    
    public void startRateMenu() {
        showRateMenu = true;
    }
    
    // UI functions
    
    public void startTimer(int set, int mode) {
        // set is the starting count in seconds and mode the action on expiry. The accumulator
        // restarts at 0, so the first decrement comes one full second later. initTimer re-enters
        // timerLock, which Java monitors allow.
        synchronized (timerLock) {
            timerCurTime = set;
            timerTimerMode = mode;
            timerTimerAccum = 0;
            timerEnable = true;
            
            initTimer();
        }
    }
    
    private void timerDraw(GPCanvas g) {
        synchronized (timerLock) {
            if (timerEnable) {
            	timerComponent.paint(g);
            	paintSymbolOnMount(g, timerComponent, "\u02e4\u02e5", TEXT_PADDING, true);
            }
        }
    }
    
    /**
     * Width is the digit width of the current count plus the symbol width and double padding. It
     * is computed only here, reached from startTimer and onProvideResolution, so a start of 120
     * keeps a three-digit width while counting down.
     */
    private void initTimer() {
        synchronized (timerLock) {
            if (timerEnable) {
                String s = String.valueOf(timerCurTime);
                timerComponent.setPosition(Com.cameraScreen.widthGp, Com.cameraScreen.heightGp, 3, 0, 4, 0, 0,
                        Com.fontDigitGame.getTextWidthGp(s) + TEXT_PADDING * 2 + Com.fontBig.getTextWidthGp("\u02e4\u02e5"), 0, Com.fontDigitGame.fontHeightGp);	
            }
        }
    }
    
    public void stopTimer() {
        synchronized (timerLock) {
            timerEnable = false;
        }
    }
    
    /**
     * Paints only the front text, and only once its delay has elapsed, so a delayed message is
     * invisible at first.
     */
    private void floatTextDraw(GPCanvas g) {
        synchronized (lockFloatText) {
            if (floatTexts.size() != 0) {
                FloatText floatText = (FloatText) floatTexts.elementAt(0);
                
                if (floatText.spendTime >= floatText.delay) {
                    floatComponent.paint(g);
                }
            }
        }
    }
    
    /**
     * Ages the front text by this frame's time and removes it at delay + showTime, or earlier at
     * delay + clickHoldTime once clicked. For example, with delay 0, showTime 3000 and
     * clickHoldTime 230, an unclicked text goes at 3000 and a clicked one at 230, or on the next
     * frame if already past that. The next text is then laid out.
     */
    private void floatTextAnimate() {
        synchronized (lockFloatText) {
            if (floatTexts.size() != 0) {
                FloatText floatText = (FloatText) floatTexts.elementAt(0);
                floatText.spendTime += Mystery.FrameTimeI;
                
                if (floatText.spendTime >= floatText.delay + floatText.showTime
                        || (floatText.clicked && floatText.spendTime >= floatText.delay + floatText.clickHoldTime)) {
                    floatTexts.removeElementAt(0);
                    initFloatText();
                }
            }
        }
    }
    
    /**
     * A click counts only after delay + clickProtectionTime; the default protection of 0 accepts
     * any click once the text is visible.
     */
    public void closeFloatTextByClick() {
        synchronized (lockFloatText) {
            if (floatTexts.size() != 0) {
                FloatText floatText = (FloatText) floatTexts.elementAt(0);               
                if (floatText.spendTime >= floatText.delay + floatText.clickProtectionTime) {
                    floatText.clicked = true;
                }
            }
        }
    }
    
    /**
     * Default show time of 3000, in the same units as the frame time added in floatTextAnimate.
     */
    public void showFloatText(String text) {
    	showFloatText(text, 3000);
    }

    public void showFloatText(String text, int textTime) {
        showFloatText(text, textTime, 0, FLOAT_LAST_TIME, 0);
    }
    
    public void showFloatText(String text, int textTime, int delay) {
        showFloatText(text, textTime, 0, FLOAT_LAST_TIME, delay);
    }
    
    public void showFloatText(String text, int showTime, int clickProtectionTime, int clickHoldTime, int delay) {
        // Null or empty text is ignored, so nothing is queued.
        if (text == null || text.length() == 0) return;
        
        MystText mt = new MystText();
        
        MystString ms = new MystString();
        ms.Create(text, Com.fontBig);
        // Wrap width is 200 points, narrowed to screen width minus 30 points on small screens; for
        // example, a 180-point screen gives 150.
        mt.create(
                ms, 
                Math.min(GPHelper.ptsToGp(200), Com.cameraScreen.widthGp - GPHelper.ptsToGp(30)),
                GPHelper.ptsToGp(1), Com.fontBig);
        
        synchronized (lockFloatText) {
            // Text is measured outside the lock; only the queue change and layout need it.
            // initFloatText sizes the front element, so a message queued behind another leaves the
            // shown layout unchanged.
            floatTexts.addElement(new FloatText(mt, showTime, clickProtectionTime, clickHoldTime, delay));
            initFloatText();
        }
    }
    
    /**
     * Sizes floatComponent for the front text. When the top pipeline stage implements
     * GameCommonsExtender, it fills space: if space[1] - space[0] fits the height, setPosition
     * gets 10 and space[1], otherwise 11 and the midpoint. For example, with space {100, 180},
     * height 50 gives 10 at 180 and height 90 gives 11 at 140. Any other top stage gets the fixed
     * value 3.
     */
    private void initFloatText() {
        synchronized (lockFloatText) {
            if (floatTexts.size() != 0) {
                FloatText floatText = (FloatText) floatTexts.elementAt(0);

                int needHeight = floatText.text.getMaxHeightGp(Com.fontBig);
                
                PFter topPFter = Com.mainTh.getTopPFter();
                if (topPFter != null && topPFter instanceof GameCommonsExtender) {
	                int []space = new int[2];
	                ((GameCommonsExtender)topPFter).getFloatScreenSpace(space);
	                
	                floatComponent.setPosition(Com.cameraScreen.widthGp, Com.cameraScreen.heightGp, 3, 0,
	                        (space[1] - space[0]) >= needHeight ? 10 : 11,
	                        (space[1] - space[0]) >= needHeight ? space[1] : (space[0] + space[1]) / 2, 0,
	                        floatText.text.getMaxWidth() + TEXT_PADDING * 2, 0, needHeight);
                } else {
                	floatComponent.setPosition(Com.cameraScreen.widthGp, Com.cameraScreen.heightGp, 3, 0, 3, 0, 0,
                              floatText.text.getMaxWidth() + TEXT_PADDING * 2, 0, needHeight);
                }
            }
        }
    }
    
    /**
     * Uses the same placement rules as initFloatText, but reuses the sizes the component already
     * holds instead of measuring text, so it needs no queued message.
     */
    public void repositionateFloatText() {
        synchronized (lockFloatText) {
                
            PFter topPFter = Com.mainTh.getTopPFter();
            if (topPFter != null && topPFter instanceof GameCommonsExtender) {
	            int []space = new int[2];
	            ((GameCommonsExtender)topPFter).getFloatScreenSpace(space);
                            
	            floatComponent.setPosition(Com.cameraScreen.widthGp, Com.cameraScreen.heightGp, 3, 0,
                    (space[1] - space[0]) >= floatComponent.heightByPosition ? 10 : 11,
                    (space[1] - space[0]) >= floatComponent.heightByPosition ? space[1] : (space[0] + space[1]) / 2, 0,
                    floatComponent.widthContentByPosition, 0, floatComponent.heightContentByPosition);
	        } else {            
                floatComponent.setPosition(Com.cameraScreen.widthGp, Com.cameraScreen.heightGp, 3, 0, 3, 0, 0,
                    floatComponent.widthContentByPosition, 0, floatComponent.heightContentByPosition);
	        }
        }
    }
        
    // Map and tiles functions
    
    public void redrawMapBuffer() {
        redrawMapBuffer = true;
    }
    
    /**
     * Changing tile marking alters the buffered image, so a full redraw is requested.
     */
    public void mapBufferSetMarkUnblockedTiles(boolean isMark) {
        Com.mapBuffer.setMarkUnblockedTiles(isMark);
        redrawMapBuffer();
    }
    
    // Paint functions
    
    public void paintInScreenCoord(GPCanvas g, Camera activeCamera, TileMap map) {
        
        // Lets the map buffer rebuild itself first if the camera or map requires it.
        Com.mapBuffer.redrawIfNeeded(activeCamera, map, Com.Tiles);
        
        boolean tilesChanged = false;
        // Buffered path: animated tiles and decors are redrawn into the buffer between
        // SetRDs(false) and SetRDs(true). A full redraw follows if anything changed or was
        // requested, and then the buffer image is drawn in world coordinates.
        if (MapBuffer.isAllowedMapBuffer()) {
            Com.mapBuffer.SetRDs(false);
            
            // Clearing WasFrame means each new animation frame is redrawn into the buffer once,
            // not on every paint.
            for (int i = 0, count = Com.Tiles.length; i < count; i++) {
                // Update animated tiles
                if (Com.Tiles[i].Self.numFrames > 1 && Com.Tiles[i].Self.WasFrame) {
                    tilesChanged = true;
                    Com.Tiles[i].Self.WasFrame = false;
                    Com.mapBuffer.redrawTiles(i, map);
                }
            }
            
            for (int i = 0, count = Com.triangleDecors.length; i < count; i++) {
                // triangleDecors holds indices into Decors, not decor objects.
                int ind = Com.triangleDecors[i];
                // Update animated decors
                if (Com.Decors[ind].Self.numFrames > 1 && Com.Decors[ind].Self.WasFrame) {
                    tilesChanged = true;
                    Com.Decors[ind].Self.WasFrame = false;
                    Com.mapBuffer.RedrawTriTiles(ind, map);
                }
            }

            if (tilesChanged) {
                // Any changed tile also triggers a full redraw, on top of the per-tile redraws
                // above.
                Com.mapBuffer.ReDrawAll(map, Com.Tiles);
            }

            Com.mapBuffer.SetRDs(true);            
            
            if (redrawMapBuffer) {
                redrawMapBuffer = false;
                Com.mapBuffer.ReDrawAll(map, Com.Tiles);
            }
            
            // The clip is saved and restored so that later painting in this frame is not confined
            // to the camera rectangle.
            GPValueI saveClipX = g.getClipX();
            GPValueI saveClipY = g.getClipY();
            GPValueI saveClipW = g.getClipWidth();
            GPValueI saveClipH = g.getClipHeight();
            
            g.setClip(0, 0, activeCamera.widthGp, activeCamera.heightGp);
            
            Com.mapBuffer.TryRedraw(activeCamera, map, Com.Tiles);
            
            GPTransformSave translateSave = g.saveTransform(new GPTransformSave());
            
            g.translateSetGpPxAccurate(
                    new GPointI(-activeCamera.xGp, -activeCamera.yGp),
                    new GPointI(0, 0));
            
            // Buffer origin in world units is the start tile times the tile size; for example, sX
            // 4 with a 32-unit tile gives 128. The translation by minus the camera position then
            // turns it into a screen position.
            int ox = Com.mapBuffer.sX * Tile.size.widthGp;
            int oy = Com.mapBuffer.sY * Tile.size.heightGp;
            
            g.drawImage(Com.mapBuffer.fsrc, ox, oy, 0);
            
            g.restoreTransform(translateSave);
            
            g.setClip(saveClipX.valueGp, saveClipY.valueGp,
                    saveClipW.valueGp, saveClipH.valueGp);
            
        } else {
            // Unbuffered path: tiles between the start and end tile indices are drawn straight to
            // the canvas on each paint.
            Com.mapBuffer.initCoords(activeCamera, map);
            
            GPTransformSave translateSave = g.saveTransform(new GPTransformSave());
            g.translateSetGpPxAccurate(
                    new GPointI(-activeCamera.xGp, -activeCamera.yGp),
                    new GPointI(Com.mapBuffer.sX * Tile.size.widthGp, Com.mapBuffer.sY * Tile.size.heightGp));
            
            // A drawing failure is only printed, so the transform below is still restored.
            try {
                Com.mapBuffer.Draw(g, map, Com.Tiles,
                        Com.mapBuffer.sX, Com.mapBuffer.sY,
                        Com.mapBuffer.eX, Com.mapBuffer.eY);
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            g.restoreTransform(translateSave);
        }
        
    }
        
    public void paintInCameraCoord(GPCanvas g, Camera activeCamera) {
        
        GameEffects.instance.drawAllInWorldCoord(g, activeCamera);
        
    }
    
    /**
     * Draw order is the timer, then float text, then screen-space effects.
     */
    public void paintGlobal(GPCanvas g) {
        
        if (wasInit) {
        
        	timerDraw(g);
            
            floatTextDraw(g);
            
            GameEffects.instance.drawAllInScreenCoord(g);
            
        }//if wasInit
        
    }
    
    // Calculation functions
    
    public void functionateDraw(DrawOrderList drawOrderList) {
        synchronized (simpleObjects) {
            // Walks backwards so removeElementAt(i) shifts only elements already visited. An
            // object whose update returns true is removed from the list but still added to this
            // frame's draw order.
            for (int i = simpleObjects.size() - 1; i >= 0; i--) {
                GameSimpleObject el = (GameSimpleObject) simpleObjects.elementAt(i);
                
                if (el.update((int) Mystery.FrameTimeI)) {
                    simpleObjects.removeElementAt(i);
                }
                
                drawOrderList.addAndSortFromEnd(el);
            }
        }
    }
    
    public void functionateLater(Camera activeCamera, TileMap map) {
        
        activeCamera.animate();
        
    }

    /**
     * Each pending menu opens only when no menu is visible. Share is checked before rate, and the
     * rate check reads visibility again after that.
     */
    public void functionateLocal(Camera activeCamera) {
        
        // Notifications
        
        if (showShareMenu && !MenuManager.instance.isMenuVisible()) {
            showShareMenu = false;
            
            MenuManager.instance.showMenu(227);
            MenuManager.instance.getMenuListById(227).disableBackgroundClick();
            GameEffects.instance.startSkullsFall();
        }
        
        if (showRateMenu && !MenuManager.instance.isMenuVisible()) {
            showRateMenu = false;
            
            MenuManager.instance.showMenu(226);
            MenuManager.instance.getMenuListById(226).disableBackgroundClick();
            GameEffects.instance.startSkullsFall();
        }

        // Update animated data
        
        Com.fontSmall.animate();
        if (Com.fontBig != null) Com.fontBig.animate();

        // Advancing tile frames here sets up the WasFrame checks in paintInScreenCoord.
        for (int i = 0; i < Com.Tiles.length; i++)
            if (Com.Tiles[i].Self.numFrames > 1) Com.Tiles[i].Self.NextAnimStep();
        for (int i = 0; i < Com.Decors.length; i++)
            if (Com.Decors[i].Anim) Com.Decors[i].Self.NextAnimStep();                 
        GameEffects.instance.animateAll(activeCamera);                               
        for (int i = 0; i < Com.AurasTypes.length; i++)
            Com.AurasTypes[i].animate();
        
    }
    
    public void functionalGlobal() {
        
        if (wasInit) {
        	
        	try {
        		// Errors from float text ageing are printed and do not stop the timer step.
        		floatTextAnimate();
        	} catch (Exception e) { e.printStackTrace(); }

            // Timer
            int resMode = -1;
            // Frame time accumulates, and each full 1000 takes one off the count; for example,
            // 2500 at once removes two and keeps 500. The count shows 0 for a full second before
            // dropping below, so a start of 3 fires after 4 seconds of accumulated time. The loop
            // then ends because timerEnable is false.
            try {
            synchronized (timerLock) {
                // MenuManager.instance must exist, since the expiry actions call into it.
                if (timerEnable && MenuManager.instance != null) {
                    timerTimerAccum += Mystery.FrameTimeI;
                    
                    while (timerTimerAccum >= 1000 && timerEnable) {
                        --timerCurTime;
                        
                        if (timerCurTime < 0) {
                            timerCurTime = 0;
                            timerEnable = false;
                            
                            resMode = timerTimerMode;
                        }
                        
                        timerTimerAccum -= 1000;
                    }
                }
            }
            
            // Action to run when the timer expires
            if (resMode >= 0) {
                // The action runs after timerLock is released. Modes 4, 5 and 6 activate list
                // entries 0, 2 and 1; mode 8 logs in with the stored new-game name and password;
                // other modes do nothing.
                switch (resMode) {
                
                case 4:
                    MenuManager.instance.activateListEl(0);
                    break;
                    
                case 5:
                    MenuManager.instance.activateListEl(2);
                    break;
                    
                case 6:
                    MenuManager.instance.activateListEl(1);
                    break;
                    
                case 8:
                    Com.loginFromMenu(null, Com.newg_name, Com.newg_password, false);
                    break;                    
                }
            }
            
            } catch (Exception e) { e.printStackTrace(); }
            
        }//if wasInit
        
    }

	@Override
	public void paintUIComponent(UIComponent uiComponent, GPCanvas g) {
		// UI_FLOAT draws the front text once its delay has passed. UI_TIMER writes the count after
		// the padding and symbol width, the space the symbol from timerDraw occupies.
		switch (uiComponent.id) {
		
		case UI_FLOAT:
			if (floatTexts.size() != 0) {
                FloatText floatText = (FloatText) floatTexts.elementAt(0);
                
                if (floatText.spendTime >= floatText.delay) {
                	floatText.text.draw(g, TEXT_PADDING, 0, uiComponent.widthContent, uiComponent.heightContent, 0, 0, Com.fontBig);
                }
			}
			break;
			
		case UI_TIMER:
			if (timerEnable) {
				int w = Com.fontBig.getTextWidthGp("\u02e4\u02e5");
                Com.fontDigitGame.writeText(g, String.valueOf(timerCurTime), TEXT_PADDING + w, 0);
            }
			break;
		}
	}

	/**
	 * The remaining handler callbacks do nothing; neither overlay reacts to clicks, drags or
	 * animation.
	 */
	@Override
	public void clickUIComponent(UIComponent uiComponent) {
	}

	@Override
	public void clickUIComponent(UIComponent uiComponent, int x, int y) {
	}

	@Override
	public void pressUIComponent(UIComponent uiComponent, int x, int y) {
	}

	@Override
	public void releaseUIComponent(UIComponent uiComponent, int x, int y) {
	}

	@Override
	public void finishAnimationHeightUIComponent(UIComponent uiComponent) {
	}

	@Override
	public void finishAnimationWidthUIComponent(UIComponent uiComponent) {
	}

	@Override
	public void paintUIComponentOver(UIComponent uiComponent, GPCanvas g) {
	}

	@Override
	public void overUIComponent(UIComponent uiComponent, int x, int y,
			boolean first) {
	}

	@Override
	public void dragUIComponent(UIComponent uiComponent, int dx, int dy, int x,
			int y) {
	}

	@Override
	public void kineticDragUIComponent(UIComponent uiComponent, int dx,
			int dy) {
	}

	@Override
	public void flingUIComponent(UIComponent uiComponent, int velX, int velY) {
	}

	@Override
	public boolean isTouchIgnoredUIComponent(UIComponent uiComponent, int x, int y) {
		// Touches are never ignored.
		return false;
	}
    
	@Override
    public void releasPressedUIComponent(UIComponent uiComponent) {
	}
    
	@Override
    public void animateHeightUIComponent(UIComponent uiComponent, int delta) {
	}
    
	@Override
    public void animateWidthUIComponent(UIComponent uiComponent, int delta) {
	}
	
	@Override
	public void animateXUIComponent(UIComponent uiComponent, int delta) {
	}

	@Override
	public void finishAnimationXUIComponent(UIComponent uiComponent) {
	}

	@Override
	public void animateYUIComponent(UIComponent uiComponent, int delta) {
	}

	@Override
	public void finishAnimationYUIComponent(UIComponent uiComponent) {
	}
	
	public int getGuiSoftHeight() {
		// the same as slot height
		return BattleTh.getSlotHeight();
	}

    public int getGuiSoftHeightAdditional () {
    	// the same as slot height additional
    	return BattleTh.getSlotHeightAdditional();
	}

    // Functor
    
	@Override
	public int onFunctorInt(Object context) {	
		// Contexts are matched by reference; any other context yields 0.
		if (context == GUIHandler.FUNCTOR_CONTEXT_GET_SOFT_HEIGHT) return getGuiSoftHeight();
		else if (context == GUIHandler.FUNCTOR_CONTEXT_GET_SOFT_HEIGHT_ADDITIONAL) return getGuiSoftHeightAdditional();

		return 0;
	}
    
}
