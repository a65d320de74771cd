/*
 * Shows a vertically scrolling list of text lines inside the handler's bottom window, with up and
 * down arrow components, soft buttons and one of three selection styles. Callers pass data through
 * init and then call activate, which measures each line, picks the starting line and scroll
 * position, and rebuilds the components in recalcParams; forceNewData swaps the data later. Input
 * callbacks (keys, soft buttons, taps, drags, arrow holds) mostly change the chosen index and the
 * target scroll. The per-frame functional method animates the scroll, the selection bar and a
 * back-and-forth scroll of a too-wide chosen line toward those targets. Selection changes,
 * activations and right soft presses are posted as action events 6, 7 and 8 to the current
 * listener and to the common listener, whichever are set.
 */
package game.menu;

import com.welvoto.fow.game1.gamemath.gamepoints.GPHelper;
import com.welvoto.fow.game1.gamemath.gamepoints.GPRectI;

import core.Mystery;
import core.animation.AnimateProperty;
import core.gprenderer.GPCanvas;
import core.gui.UIComponent;
import core.gui.UIComponentHandler;

import game.commons.Com;
import game.commons.GameEffects;
import game.commons.SoundManager;

public class GUIActivityTextList extends GUIBaseActivity implements UIComponentHandler
{
    /**
     * Both cursor styles move a selection bar with vertical keys and activate it with fire; the
     * classic one also labels the left soft button and maps it to fire. The style without cursor
     * activates a line on tap and only shades the line under the pointer while it is pressed.
     */
    public static final int STYLE_CLASSIC_WITH_CURSOR = 0;
    public static final int STYLE_MODERN_WITH_CURSOR = 1;
    public static final int STYLE_MODERN_WITHOUT_CURSOR = 2;
    /**
     * Duration for the selection bar to slide to a newly chosen line and for the list to scroll to
     * targetVertOffset; both jump at once when guiHandler.animateMenu is off.
     */
    private static final int ANIM_TIME_FOR_CHOOSER = 140;    
    private static final int ANIM_TIME_FOR_VERT_SCROLL = 140;
    /**
     * A speed, not a duration, passed to animate for the horizontal back-and-forth of a chosen
     * line wider than the window.
     */
    private static final int ANIM_SPEED_FOR_HORIZ_SCROLL = 250;
    /**
     * While an arrow is held, the list scrolls by one unit for each 7 units of Mystery.FrameTimeI
     * gathered in timeAccumMouseHold.
     */
    private static final int ANIM_TIME_MOUSE_HOLD = 7;    
    private static final int ANIM_TIME_HOLD_START = 600;
    private static final int ANIM_TIME_HOLD = 300;    
    /**
     * Component ids 13 and 14 share the switch statements with the soft buttons 10 to 12 and the
     * list window 100, so they must stay distinct from those.
     */
    private static final int UI_UP_ARROW = 13;
    private static final int UI_DOWN_ARROW = UI_UP_ARROW + 1;    
    /**
     * Left and right inset of text inside the list; a line counts as too wide when it exceeds the
     * content width minus twice this.
     */
    private static final int DRAW_TEXT_HORIZ_PADDING = GPHelper.ptsToGp(2);
    /**
     * How far the up arrow sits above the content top and how far the down arrow hangs below the
     * content bottom.
     */
    private static final int ARROW_OFFSET_FOR_BOT = GPHelper.ptsToGp(8); 
    private static final int SELECTION_COLOR = 0x505050;        
    private static final int DIVIDER_COLOR = 0x181f20;        
    /**
     * Parallel arrays: ids[i] is the value posted in events for texts[i], and linesWidths[i] is
     * its measured width, filled in activate and forceNewData; ids must be at least as long as
     * texts.
     */
    private String[] texts;
    private int[] linesWidths;
    private int[] ids;
    private String rightSoftText;
    /**
     * Index of the chosen line, or -1 when there is none; setChoosedInd keeps it within texts.
     */
    private int choosedInd;    
    /**
     * True while the chosen line scrolls toward its negative end to show its tail, false while it
     * scrolls back to 0.
     */
    private boolean choosedLineHorizOffsetDirection;
    /**
     * Scroll position that vertOffset animates toward; a negative value means the list is shorter
     * than the window and is shifted down to center it.
     */
    private int targetVertOffset;
    private boolean drawArrowUp;
    private boolean drawArrowDown;        
    private AnimateProperty choosedLineHorizOffset = new AnimateProperty();
    private AnimateProperty vertOffset = new AnimateProperty();
    /**
     * Animated top y of the selection bar in list coordinates; -1 means no bar is drawn.
     */
    private AnimateProperty chooserVertOffset = new AnimateProperty();
    /**
     * Line under a pressed pointer in the list window, used only to shade it in the style without
     * cursor; -1 when there is none.
     */
    private int pressedInd = -1;
    private int timeAccumMouseHold;
    private boolean mouseHoldDown;
    private boolean mouseHoldUp;
    private boolean haveAnimSymbols;
    private int currentStyle;
    private int preinitChoosedInd;
    /**
     * Index of a line that gets a green highlight frame; -1 frames the right soft button instead,
     * and the default -2 frames nothing.
     */
    private int hightlightedItemIndex = -2;

    /**
     * Passes ANIM_TIME_HOLD_START and ANIM_TIME_HOLD to the base activity; texts stays null, so
     * init must run before activate or any paint.
     */
    public GUIActivityTextList(GUIHandler guiHandler, Object menuId)
    {
        super(guiHandler, ANIM_TIME_HOLD_START, ANIM_TIME_HOLD, -1, -1, menuId);        
        timeAccumMouseHold = 0;        
        mouseHoldDown = false;
        mouseHoldUp = false;
        haveAnimSymbols = false;
        currentStyle = STYLE_CLASSIC_WITH_CURSOR;
    }           

    /**
     * Only stores the data; nothing is measured or laid out until activate. hightlightState is the
     * line chosen on activation, and a negative value means the first line.
     */
    protected void init(String[] lines, int[] ids, String rightSoft, int hightlightState, int hightlightItemIndex, int style) 
    {
        preinitChoosedInd = hightlightState;
        texts = lines;
        this.ids = ids;
        rightSoftText = rightSoft;
        currentStyle = style;
        hightlightedItemIndex = hightlightItemIndex;
    }

    /**
     * initWindowsParams runs before the target offset is computed, because that computation reads
     * the bottom window's heights. Both offsets are then set directly, so the list opens at its
     * final position instead of animating in.
     */
    @Override
    public void activate() 
    {
        super.activate();
        guiHandler.hideTopWindow();
        drawArrowUp = false;
        drawArrowDown = false;        
        mouseHoldDown = false;
        mouseHoldUp = false;
        vertOffset.value = 0;
        targetVertOffset = 0;
        setChoosedInd(preinitChoosedInd >= 0 ? preinitChoosedInd : (texts.length > 0 ? 0 : -1));
        linesWidths = new int[texts.length];
        for (int i = 0; i < texts.length; i++)
        {
            try
            {
                linesWidths[i] = guiHandler.font.getTextWidthGp(texts[i]);   
            }
            catch (Exception e)
            {
                Com.SendMistace("Error in calc line width in menu", true, false, e);
            }
        }
        guiHandler.initWindowsParams();    
        initTargetVertOffsetByChoosedInd();
        vertOffset.value = targetVertOffset;
        // Puts the bar on the chosen line's top at once, leaving functional nothing to animate.
        if (choosedInd < 0) chooserVertOffset.value = -1;
        else chooserVertOffset.value = getLinesHeightOffset(choosedInd);
        recalcParams();
        guiHandler.initVisibiblity();                
    }        
    
    /**
     * Replaces the lines and ids while the list is shown. The preferred index is clamped, so -5
     * becomes 0 and 9 with 4 lines becomes 3; with an empty list both clamps give -1. The choice
     * is reset, and event 6 posted, only when the index changes, so an unchanged index keeps its
     * horizontal scroll, which initHorizontalScroll pulls back if it passes the new line's
     * overflow.
     */
    public void forceNewData(String[] lines, int[] ids, int preferHightLightInd)
    {
        this.texts = lines;
        this.ids = ids;
        if (preferHightLightInd < 0)
            preferHightLightInd = 0;
        if (preferHightLightInd >= texts.length)
            preferHightLightInd = texts.length - 1;
        if (choosedInd != preferHightLightInd)        
            setChoosedInd(preferHightLightInd);
        linesWidths = new int[this.texts.length];
        for (int i = 0; i < this.texts.length; i++)
        {
            try
            {
                linesWidths[i] = guiHandler.font.getTextWidthGp(this.texts[i]);   
            }
            catch (Exception e)
            {
                Com.SendMistace("Error in calc line width in menu", true, false, e);
            }
        }
        guiHandler.initWindowsParams(false, true, false);
        initHorizontalScroll();
        fitVerticalOffset();
        initArrows();
        initArrowsPositions();
    }
    
    /**
     * Total height of linesCount lines with a divider between each pair and none after the last;
     * with a line height of 40 and dividers of 2, three lines give 120 + 4 = 124, and zero lines
     * give 0.
     */
    protected int getLinesHeight(int linesCount)
    {
        int h = linesCount * guiHandler.getOneLineHeight();
        h += (linesCount > 1) ? (linesCount - 1) * guiHandler.dividerSize : 0; 
        return h;
    }
    
    protected int getLinesHeightOffset(int linesCount)
    {
        return linesCount * (guiHandler.getOneLineHeight() + guiHandler.dividerSize);                 
    }

    /**
     * Rebuilds the component list from scratch in a fixed order: the list window, then both
     * arrows, which must exist before initArrowsPositions looks them up, then the soft buttons,
     * whose first argument is true when the right soft text is empty.
     */
    protected void recalcParams()
    {
        initHorizontalScroll();
        fitVerticalOffset();
        uiConteiner.clear();
        uiConteiner.addComponent(guiHandler.botWindow);
        uiConteiner.addComponent(new UIComponent(this, GUIHandler.menuDecorator, UI_UP_ARROW, 0, false, false));        
        uiConteiner.addComponent(new UIComponent(this, GUIHandler.menuDecorator, UI_DOWN_ARROW, 0, false, false));                
        initArrows();
        initArrowsPositions();        
        GUIHandler.positionateSoftButtons(rightSoftText.length() <= 0, uiConteiner, this, guiHandler.screenWidth, guiHandler.screenHeight, 
                                                        guiHandler.font, guiHandler.getSoftHeight());
        switch (currentStyle)
        {
            case STYLE_MODERN_WITH_CURSOR:
            case STYLE_MODERN_WITHOUT_CURSOR:
                // The if block only opens a scope for the local; both modern styles disable the
                // left soft button after it has been positioned.
                if (true) 
                {
                    // left soft button
                    UIComponent uiComponent = uiConteiner.getComponent(10);
                    if (uiComponent != null)
                        uiComponent.enabled = false;
                }
                break;
        }
        // Routes the list window's paint and input callbacks to this activity.
        guiHandler.botWindow.setHandler(this);
    }
    
    private void initHorizontalScroll()
    {
        if (choosedInd >= 0)
        {
            int d = getAvailWidth() - DRAW_TEXT_HORIZ_PADDING * 2;
            if (linesWidths[choosedInd] > d)
            {
                if (choosedLineHorizOffset.value < -(linesWidths[choosedInd] - d))
                {
                    choosedLineHorizOffset.value = -(linesWidths[choosedInd] - d);
                    choosedLineHorizOffsetDirection = false;
                }
            }            
        }
    }    
    
    /**
     * When all lines fit, a negative offset centers them; for example, a window of 200 and lines
     * of 124 give -38. Otherwise only a target outside 0 to h minus the window height is clamped,
     * and the animated value jumps with it.
     */
    private void fitVerticalOffset()
    {
        int h = getLinesHeight(texts.length);
        if (guiHandler.botWindow.heightContent >= h)
        {
            targetVertOffset = - ((guiHandler.botWindow.heightContent - h) / 2);
            vertOffset.value = targetVertOffset;
        }
        else
        {
            if (targetVertOffset > h - guiHandler.botWindow.heightContent)
            {
                targetVertOffset = h - guiHandler.botWindow.heightContent;
                vertOffset.value = targetVertOffset;
            }
            if (targetVertOffset < 0)
            {
                targetVertOffset = 0;
                vertOffset.value = targetVertOffset;
            }
        }
    }
    
    /**
     * Scrolls immediately by delta for drags, flings and arrow holds, and does nothing while the
     * list fits the window. The target follows the value so functional does not pull the list
     * back, and the redraw and arrow update happen only when clamping leaves some movement.
     */
    protected void changeVertOffset(int delta)
    {
        int h = this.getLinesHeight(texts.length);
        if (h > guiHandler.botWindow.heightContent)
        {
            int was = vertOffset.value;
            vertOffset.value += delta;
            if (vertOffset.value < 0) vertOffset.value = 0;
            if (vertOffset.value > h - guiHandler.botWindow.heightContent)
                vertOffset.value = h - guiHandler.botWindow.heightContent;
            targetVertOffset = vertOffset.value;
            if (was != vertOffset.value)
            {
                guiHandler.botWindow.needRedraw = true;
                initArrows();
            }
        }
    }
    
    /**
     * The up arrow shows when content is hidden above, and the down arrow when the bottom of the
     * lines lies past the window bottom; neither shows when everything fits.
     */
    protected void initArrows()
    {
        int h = getLinesHeight(texts.length);
        drawArrowUp = false;
        drawArrowDown = false;        
        if (h > guiHandler.botWindow.heightContent)
        {
            if (vertOffset.value > 0)
                drawArrowUp = true;                        
            if (h - vertOffset.value > guiHandler.botWindow.heightContent)
                drawArrowDown = true;
        }        
    }

    /**
     * Places both arrows relative to the current content rectangle, so it is rerun whenever the
     * list window moves or resizes.
     */
    protected void initArrowsPositions()
    {            
        UIComponent uiComponent = uiConteiner.getComponent(UI_UP_ARROW);
        if (uiComponent != null)
            uiComponent.setPosition(guiHandler.screenWidth, guiHandler.screenHeight, 
                                        3, 0, 4, 
                                            guiHandler.botWindow.yContent - ARROW_OFFSET_FOR_BOT, 
                                                0, guiHandler.botWindow.widthContent, 0, GUIHandler.arrowImage.sizeGp.heightGp);
        uiComponent = uiConteiner.getComponent(UI_DOWN_ARROW);
        if (uiComponent != null)
            uiComponent.setPosition(guiHandler.screenWidth, guiHandler.screenHeight, 
                                        3, 0, 4, 
                                            guiHandler.botWindow.yContent + guiHandler.botWindow.heightContent - 
                                                    (GUIHandler.arrowImage.sizeGp.heightGp - ARROW_OFFSET_FOR_BOT), 
                                                0, guiHandler.botWindow.widthContent, 0, GUIHandler.arrowImage.sizeGp.heightGp);            
    }
    
    protected int getAvailWidth()
    {
        return guiHandler.botWindow.widthContent;
    }
    
    /**
     * Clamps the index to the last line above and to -1 below or for an empty list. It restarts
     * the horizontal scroll from 0, moving toward the line's tail, and posts event 6 with the
     * line's id and the style to each listener that is set.
     */
    protected void setChoosedInd(int choosedInd)
    {
        if (choosedInd >= texts.length)
            choosedInd = texts.length - 1;        
        this.choosedInd = choosedInd < 0 ? -1 : choosedInd;
        if (texts.length <= 0)
            this.choosedInd = -1;
        this.choosedLineHorizOffset.value = 0;
        this.choosedLineHorizOffsetDirection = true;
        if (this.choosedInd >= 0)
        {
            if (this.guiHandler.currentEventListener != null)
                this.guiHandler.addActionEvent(this.guiHandler.currentEventListener, 6, 
                    new int[] {this.ids[this.choosedInd], this.currentStyle});
            if (this.guiHandler.commonEvents != null)
                this.guiHandler.addActionEvent(this.guiHandler.commonEvents, 6, 
                    new int[] {this.ids[this.choosedInd], this.currentStyle});
        }
    }
    
    protected void initTargetVertOffsetByChoosedInd()
    {
        int hLine = guiHandler.getOneLineHeight();
        int h = getLinesHeight(texts.length);        
        if (guiHandler.botWindow.heightContentByPosition >= h)
        {
            targetVertOffset = - ((guiHandler.botWindow.heightContentByPosition - h) / 2);
        }
        else
        {
            if (choosedInd < 0) return;
            int y1 = getLinesHeightOffset(choosedInd);
            int y2 = y1 + hLine;
            if (y1 - getLinesHeightOffset(1) < vertOffset.value)
                targetVertOffset = Math.max(0, y1 - getLinesHeightOffset(1));
            if (y2 + getLinesHeightOffset(1) > vertOffset.value + guiHandler.botWindow.heightContentByPosition)
            {
                if (guiHandler.botWindow.heightContentByPosition > hLine)
                {
                    targetVertOffset = Math.min(h - guiHandler.botWindow.heightContentByPosition, 
                                                        y2 + getLinesHeightOffset(1) - guiHandler.botWindow.heightContentByPosition);
                }
            }
        }
        // Any running kinetic drag of the list window is stopped once the target is set; the early
        // return above skips this when nothing is chosen.
        guiHandler.botWindow.stopKineticDrag();
    }
    
    /**
     * Used for user input: plays the select sound, then chooses the line and scrolls it into view,
     * while setChoosedInd alone neither plays a sound nor scrolls.
     */
    protected void switchChoosedInd(int ind)
    {
        SoundManager.instance.play(SoundManager.instance.soundPoolInterface, 
                SoundManager.instance.soundInterfaceSelect, null, true, false);
        setChoosedInd(ind);
        initTargetVertOffsetByChoosedInd();
    }
    
    @Override
    public void onChangeResolution(int windowWidth, int windowHeight, int dpi)
    {        
        super.onChangeResolution(windowWidth, windowHeight, dpi);
                    
        recalcParams();
    }    

    /**
     * Asks for at most six lines and at most two thirds of existingHeight: with 900 and ten lines
     * of 40 plus dividers of 2 it returns min(600, 250) = 250.
     */
    @Override
    public int getPreferContentHeight(int existingHeight)
    {
        return Math.min(existingHeight * 2 / 3, getLinesHeight(Math.min(6, texts.length)));
    }

    @Override
    public void functional(boolean animateFont)
    {
        super.functional(animateFont);        
        if (mouseHoldDown || mouseHoldUp)
        {
            // A press preloads 7, so a following frame of 33 makes 40, scrolls by count 5 and
            // carries 5 to the next frame.
            timeAccumMouseHold += Mystery.FrameTimeI;
            if (timeAccumMouseHold >= ANIM_TIME_MOUSE_HOLD)
            {
                int count = timeAccumMouseHold / ANIM_TIME_MOUSE_HOLD;
                timeAccumMouseHold %= ANIM_TIME_MOUSE_HOLD;
                if (mouseHoldDown)
                    changeVertOffset(count);
                if (mouseHoldUp)
                    changeVertOffset(-count);
                guiHandler.botWindow.needRedraw = true;
            }
        }
        // The bar's target is the chosen line's top, or -1 when nothing is chosen, which hides the
        // bar; the second argument makes it jump when menu animation is off.
        int needChoosedOffset;
        if (choosedInd >= 0)
            needChoosedOffset = getLinesHeightOffset(choosedInd);
        else needChoosedOffset = -1;
        if (chooserVertOffset.animateFixTime(needChoosedOffset, !guiHandler.animateMenu, ANIM_TIME_FOR_CHOOSER))                
            guiHandler.botWindow.needRedraw = true;
        if (vertOffset.animateFixTime(targetVertOffset, !guiHandler.animateMenu, ANIM_TIME_FOR_VERT_SCROLL))
        {
            guiHandler.botWindow.needRedraw = true;
            initArrows();
        }
        // A chosen line wider than the padded width moves back and forth: one 500 wide in 400 goes
        // from 0 to -100, flips direction, returns to 0, flips again, and redraws each frame.
        int availWidth = getAvailWidth() - DRAW_TEXT_HORIZ_PADDING * 2;
        if (choosedInd >= 0)
        {
            // horiz scroll
            if (linesWidths[choosedInd] > availWidth)
            {
                choosedLineHorizOffset.animate(choosedLineHorizOffsetDirection ? 
                            -(linesWidths[choosedInd] - availWidth) : 0, false, ANIM_SPEED_FOR_HORIZ_SCROLL);
                if (choosedLineHorizOffset.value == 
                            (choosedLineHorizOffsetDirection ? -(linesWidths[choosedInd] - availWidth) : 0))
                    choosedLineHorizOffsetDirection = !choosedLineHorizOffsetDirection ? true: false;
                guiHandler.botWindow.needRedraw = true;
            }
        }
        // The top window is redrawn each frame while the last list paint had some writeText call
        // return true.
        if (this.guiHandler.animateMenu && animateFont && haveAnimSymbols)
            guiHandler.topWindow.needRedraw = true;
    }       
    
    /**
     * Any pointer release ends arrow-hold scrolling; the snap to a line edge is done in
     * releasPressedUIComponent.
     */
    @Override
    public void realeasPointerAll()
    {
        super.realeasPointerAll();
        mouseHoldDown = false;
        mouseHoldUp = false;
    }
    
    /**
     * Only the classic style maps the left soft button to a fire press and release through
     * guiHandler.
     */
    @Override
    public void clickLeftSoft()
    {
        super.clickLeftSoft();
        switch (currentStyle)
        {
            case STYLE_CLASSIC_WITH_CURSOR:
                guiHandler.pressFire();
                guiHandler.releasFire();
                break;
        }
    }

    /**
     * Posts event 8 with onlyMarking boxed as a Boolean, then plays the activate sound even when
     * no listener is set.
     */
    @Override
    public void clickRightSoft(boolean onlyMarking)
    {
        super.clickRightSoft(onlyMarking);
        if (this.guiHandler.currentEventListener != null)
            guiHandler.addActionEvent(guiHandler.currentEventListener, 8, 
                onlyMarking ? new Boolean(true) : new Boolean(false));
        if (this.guiHandler.commonEvents != null)
            guiHandler.addActionEvent(guiHandler.commonEvents, 8, 
                onlyMarking ? new Boolean(true) : new Boolean(false));
        SoundManager.instance.play(SoundManager.instance.soundPoolInterface, 
                SoundManager.instance.soundInterfaceActivate, null, true, false);
    }
    
    /**
     * Moves the cursor by delta with wrap-around. The remainder keeps the dividend's sign, so with
     * 5 lines, index 0 and delta -1 gives -1, corrected to 4, and index 4 plus 1 gives 0. The
     * style without cursor ignores this.
     */
    @Override
    public void vertHoldAction(int delta)
    {
        super.vertHoldAction(delta);
        switch (currentStyle)
        {
            case STYLE_CLASSIC_WITH_CURSOR:
            case STYLE_MODERN_WITH_CURSOR:
                if (texts.length > 0)
                {
                    this.choosedInd += delta;
                    this.choosedInd %= texts.length;
                    if (choosedInd < 0) choosedInd += texts.length;
                    switchChoosedInd(choosedInd);
                }
                break;
        }
    }
    
    /**
     * Fire activates the chosen line only in the cursor styles.
     */
    @Override
    public void pressFire()
    {
        super.pressFire();
        switch (currentStyle)
        {
            case STYLE_CLASSIC_WITH_CURSOR:
            case STYLE_MODERN_WITH_CURSOR:
                activateSelection(false, -1);
                break;
        }
    }
    
    /**
     * forced chooses between the tapped index and the current choice; a negative index posts
     * nothing and plays no sound. Event 7 carries the line's id, not its index.
     */
    private void activateSelection(boolean forced, int choosedIndForced)
    {
        if (!forced)
            choosedIndForced = this.choosedInd;
        if (choosedIndForced >= 0)
        {
            if (this.guiHandler.currentEventListener != null)
                guiHandler.addActionEvent(guiHandler.currentEventListener, 7, 
                    new Integer(ids[choosedIndForced]));
            if (this.guiHandler.commonEvents != null)
                guiHandler.addActionEvent(guiHandler.commonEvents, 7, 
                    new Integer(ids[choosedIndForced]));
            SoundManager.instance.play(SoundManager.instance.soundPoolInterface, 
                    SoundManager.instance.soundInterfaceActivate, null, true, false);
        }        
    }
    
    @Override
    public void paintUIComponentOver(UIComponent UIComponent, GPCanvas g) 
    {
    }

    @Override
    public boolean isTouchIgnoredUIComponent(UIComponent UIComponent, int x, int y) 
    {
        return false;
    }

    @Override
    public void paintUIComponent(UIComponent UIComponent, GPCanvas g)
    {
        switch (UIComponent.id)
        {
            case UI_UP_ARROW:
                // Each arrow is drawn only while its flag is set, centered across the component
                // width.
                if (drawArrowUp)
                    g.drawImage(GUIHandler.arrowImage, (UIComponent.widthContent - GUIHandler.arrowImage.sizeGp.widthGp) / 2, 0, 0);
                break;
            case UI_DOWN_ARROW:
                // arrow image drawn flipped
                if (drawArrowDown)
                    g.drawRegion(GUIHandler.arrowImage, 0, 0, GUIHandler.arrowImage.sizeGp.widthGp, GUIHandler.arrowImage.sizeGp.heightGp,
                            1, 
                                (UIComponent.widthContent - GUIHandler.arrowImage.sizeGp.widthGp) / 2, 0, 0);
                break;
            case 100: // list window
                if (true)
                {   
                    GPRectI hightlightedRect = null;
                    int availWidth = getAvailWidth();
                    int oneLineSpace = guiHandler.getOneLineHeight();
                    int oneLineSpaceWithDivider = getLinesHeightOffset(1);
                    int indS = Math.max(0, vertOffset.value / oneLineSpaceWithDivider);
                    int indE = Math.min(texts.length - 1, (vertOffset.value + guiHandler.botWindow.heightContent) / oneLineSpaceWithDivider);
                    int availWidth2 = availWidth - DRAW_TEXT_HORIZ_PADDING * 2;
                    int yBase = -vertOffset.value + indS * oneLineSpaceWithDivider;                    
                    // draw dividers
                    if (guiHandler.dividerSize > 0)
                        for (int y = yBase, i = indS; i <= indE; i++, y += oneLineSpaceWithDivider)
                        {
                            // No divider is drawn after the last line of the list.
                            if (i < texts.length - 1)
                            {
                                g.setColorRGB(DIVIDER_COLOR);
                                g.fillRect(0, y + oneLineSpace, availWidth, guiHandler.dividerSize);
                            }
                        }
                    // draw selection
                    switch (currentStyle)
                    {
                        case STYLE_CLASSIC_WITH_CURSOR:
                        case STYLE_MODERN_WITH_CURSOR:
                            // The cursor styles draw the bar at its animated position, so it
                            // slides between lines; the style without cursor shades the pressed
                            // line instead.
                            if (chooserVertOffset.value >= 0)
                            {
                                g.setColorRGB(SELECTION_COLOR);
                                g.fillRect(0, chooserVertOffset.value - vertOffset.value, availWidth, oneLineSpace);
                            }
                            break;
                        case STYLE_MODERN_WITHOUT_CURSOR:
                            if (pressedInd >= 0)
                            {
                                g.setColorRGB(SELECTION_COLOR);
                                g.fillRect(0, (pressedInd) * oneLineSpaceWithDivider - vertOffset.value, 
                                    availWidth, oneLineSpace);
                            }
                            break;
                    }
                    boolean haveAnimN = false;
                    for (int y = yBase, lineW, i = indS; i <= indE; i++, y += oneLineSpaceWithDivider) 
                    {       
                        lineW = linesWidths[i];
                        boolean animForChoosed = false;
                        switch (currentStyle)
                        {
                            case STYLE_CLASSIC_WITH_CURSOR:
                            case STYLE_MODERN_WITH_CURSOR:
                                animForChoosed = true;
                                break;
                        }
                        // Only the chosen line in a cursor style uses the horizontal scroll
                        // offset. Lines that fit are centered in the padded width, and other
                        // too-wide lines start at the left padding and use the writeText overload
                        // that also takes availWidth and a character.
                        if (i == choosedInd && animForChoosed)
                        {
                            if (guiHandler.font.writeText(g, texts[i], 
                                    DRAW_TEXT_HORIZ_PADDING 
                                    + (lineW > availWidth2 ? choosedLineHorizOffset.value : 
                                        ((availWidth2 - lineW) / 2)),
                                    y + guiHandler.lineSpacing))
                                haveAnimN = true;                                
                        }
                        else
                        {
                            if (guiHandler.font.writeText(g, texts[i], 
                                    DRAW_TEXT_HORIZ_PADDING 
                                    + (lineW > availWidth2 ? 0 : ((availWidth2 - lineW) / 2)),
                                    y + guiHandler.lineSpacing, availWidth, '\u0259'))
                                haveAnimN = true;                                                                
                        }
                        // The frame rectangle is only recorded here and drawn after the loop, so
                        // it covers the text; a highlighted line outside indS to indE gets no
                        // frame.
                        if (i == hightlightedItemIndex)
                        {
                            hightlightedRect = new GPRectI(0, y, UIComponent.widthContent, oneLineSpace);
                        }
                    }
                    if (hightlightedRect != null)
                        GameEffects.instance.drawHightlightFrame(g, hightlightedRect.xGp, hightlightedRect.yGp,
                                hightlightedRect.widthGp, hightlightedRect.heightGp, 
                            GameEffects.HIGHTLIGHT_FRAME_TYPE_GREEN, true, true);
                    // Drives functional's decision to keep redrawing the top window.
                    haveAnimSymbols = haveAnimN;
                }
                break;
            // Any other component id goes to the soft button painter. Each label gets the
            // listener's prefix for id 10 or 11 when a listener is set, only the classic style has
            // a left label, and the last argument frames the right soft button when
            // hightlightedItemIndex is -1.
            default:
                String sRight = rightSoftText;
                String sLeft;
                switch (currentStyle)
                {
                    case STYLE_CLASSIC_WITH_CURSOR:
                        sLeft = "Next";
                        break;
                    default:
                        sLeft = "";
                }                 
                // 10 - left soft button, 11 - right soft button
                GUIHandler.paintSoftButtons(UIComponent, g, 
                        sLeft.length() > 0 ? (this.guiHandler.currentEventListener != null ? this.guiHandler.currentEventListener.guiHandlerEventsGetSoftPrefix(10) : "") + sLeft : "", 
                        sRight.length() > 0 ? (this.guiHandler.currentEventListener != null ? this.guiHandler.currentEventListener.guiHandlerEventsGetSoftPrefix(11) : "") + sRight : "",
                        sLeft.length() > 0 ? (this.guiHandler.currentEventListener != null ? this.guiHandler.currentEventListener.guiHandlerEventsGetSoftPrefix(10) : "") + sLeft : "",
                        guiHandler.font, guiHandler.getSoftHeightAdditional(), 
                        (hightlightedItemIndex == -1) && UIComponent.id == 11);
                break;
        }            
    }

    /**
     * Id 12 is handled like the left soft button; taps on the list itself arrive through the
     * overload with coordinates.
     */
    @Override
    public void clickUIComponent(UIComponent uIComponent) 
    {
        switch (uIComponent.id)
        {  
            case 10: // left soft button
                clickLeftSoft();
                break;
            case 11: // right soft button
                clickRightSoft(false);
                break;
            case 12:
                clickLeftSoft();            
                break;
        }
    }

    /**
     * Dragging by y moves the content with the pointer: a positive y lowers the offset and shows
     * earlier lines.
     */
    @Override
    public void dragUIComponent(UIComponent uIComponent, int x, int y, int startX, int startY) 
    {
        switch (uIComponent.id)
        {
            case 100:
                if (y != 0)                
                    changeVertOffset(-y);
                break;
        }
    }

    /**
     * Pressing a visible arrow starts hold scrolling, with the accumulator preloaded by one full
     * step so the next frame scrolls at once; a press in the list records the line for the pressed
     * shading.
     */
    @Override
    public void pressUIComponent(UIComponent uIComponent, int x, int y) 
    {
        switch (uIComponent.id)
        {
            case UI_UP_ARROW:
                if (drawArrowUp && !mouseHoldUp)
                {
                    mouseHoldUp = true;
                    timeAccumMouseHold = ANIM_TIME_MOUSE_HOLD;
                }
                break;
            case UI_DOWN_ARROW:
                if (drawArrowDown && !mouseHoldDown)
                {
                    mouseHoldDown = true;
                    timeAccumMouseHold = ANIM_TIME_MOUSE_HOLD;
                }
                break;
            case 100:
                pressedInd = getCheckedLineIndByClick(y);
                break;
        }      
    }

    @Override
    public void releaseUIComponent(UIComponent uIComponent, int x, int y) 
    {    
    }

    @Override
    public void releasPressedUIComponent(UIComponent uIComponent) 
    {
        switch (uIComponent.id)
        {
            case UI_UP_ARROW:
                if (drawArrowUp)
                {
                    int h = getLinesHeight(texts.length);                    
                    if (h > guiHandler.botWindow.heightContent && mouseHoldUp)
                    {
                        int ind = vertOffset.value / getLinesHeightOffset(1);
                        targetVertOffset = getLinesHeightOffset(ind);
                    }
                }
                break;
            case UI_DOWN_ARROW:
                if (drawArrowDown)
                {
                    int h = getLinesHeight(texts.length);
                    if (h > guiHandler.botWindow.heightContent && mouseHoldDown)
                    {
                        int ind = (vertOffset.value + guiHandler.botWindow.heightContent) / getLinesHeightOffset(1);                        
                        targetVertOffset = getLinesHeight(ind + 1) - guiHandler.botWindow.heightContent;
                    }
                }
                break;
            case 100:
                // Clears the pressed shading.
                pressedInd = -1;
                break;
        }
    }

    @Override
    public void flingUIComponent(UIComponent uIComponent, int velocityX, int velocityY) 
    {
    }
    
    /**
     * Velocity is applied like a drag step, and a redraw is requested even when clamping stops the
     * move.
     */
    @Override
    public void kineticDragUIComponent(UIComponent uIComponent, int velX, int velY) 
    {
        switch (uIComponent.id)
        {
            case 100:
                if (velY != 0)
                {
                    changeVertOffset(-velY);
                    guiHandler.botWindow.needRedraw = true;
                }
                break;
        }        
    }

    /**
     * In cursor styles a tap on the chosen line activates it through a simulated fire press, and a
     * tap on any other line only chooses it; the style without cursor activates the tapped line
     * directly. Taps on dividers or empty space do nothing.
     */
    @Override
    public void clickUIComponent(UIComponent uIComponent, int x, int y) 
    {
        switch (uIComponent.id)
        {
            case 100:
                int ind = getCheckedLineIndByClick(y);
                if (ind >= 0)
                {
                    switch (currentStyle)
                    {
                        case STYLE_CLASSIC_WITH_CURSOR:
                        case STYLE_MODERN_WITH_CURSOR:
                            if (ind == choosedInd)
                            {
                                guiHandler.pressFire();
                                guiHandler.releasFire();
                            }
                            else
                                switchChoosedInd(ind);  
                            break;
                        case STYLE_MODERN_WITHOUT_CURSOR:
                            activateSelection(true, ind);
                            break;
                    }                    
                }
                break;
        }
    }
    
    /**
     * The arrows are placed from the list window's content rectangle, so each step of its move or
     * resize repositions them.
     */
    @Override
    public void animateYUIComponent(UIComponent uIComponent, int delta) 
    {
        switch (uIComponent.id)
        {
            case 100:
                initArrowsPositions();
                break;
        }
    }

    /**
     * At the end of a vertical move the window parameters are refreshed before the arrows are
     * placed from them.
     */
    @Override
    public void finishAnimationYUIComponent(UIComponent uIComponent) 
    {
        switch (uIComponent.id)
        {
            case 100:
                guiHandler.initWindowsParams();
                initArrowsPositions();
                break;
        }
    }

    @Override
    public void finishAnimationHeightUIComponent(UIComponent uIComponent) 
    {
    }
    
    @Override
    public void animateWidthUIComponent(UIComponent uIComponent, int delta) 
    {
        switch (uIComponent.id)
        {
            case 100:
                initArrowsPositions();
                break;
        }
    }

    @Override
    public void finishAnimationWidthUIComponent(UIComponent uIComponent) 
    {
    }    

    @Override
    public void animateXUIComponent(UIComponent uIComponent, int delta) 
    {
        switch (uIComponent.id)
        {
            case 100:
                initArrowsPositions();
                break;
        }
    }

    @Override
    public void finishAnimationXUIComponent(UIComponent uIComponent) 
    {
    }
    
    @Override
    public void animateHeightUIComponent(UIComponent uIComponent, int delta) 
    {
        switch (uIComponent.id)
        {
            case 100:
                initArrowsPositions();
                break;
        }
    }

    @Override
    public void overUIComponent(UIComponent uIComponent, int prevX, int prevY, boolean finished) 
    {
    }
    
    /**
     * Also ends arrow-hold scrolling.
     */
    @Override
    public void releasAll()
    {
        super.releasAll();
        mouseHoldDown = false;
        mouseHoldUp = false;        
    }
    
    private int getCheckedLineIndByClick(int y)
    {
        y += vertOffset.value;
        int ind = y / getLinesHeightOffset(1);
        int h = getLinesHeight(ind + 1);
        if (y < 0 || y > h || ind < 0 || ind >= texts.length)
            ind = -1;
        return ind;        
    }
}
