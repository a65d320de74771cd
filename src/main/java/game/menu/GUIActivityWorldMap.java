/*
 * Shows the world map inside the bottom window as a scrollable view, with the player's cell and
 * quest cells marked, and lets the user pan it by dragging, flinging, holding direction keys or
 * pressing edge arrows. init supplies the player cell and quest marks. activate then notifies the
 * event listeners, centres the view on the player through initOffsetByMapCoords and rebuilds the
 * components in recalcParams. All scrolling goes through changeVertOffset and changeHorizOffset,
 * which clamp the shared vertOffset/horizOffset, flag botWindow for redraw and refresh the arrow
 * flags that paintUIComponent and pressUIComponent read. functional runs each frame to blink the
 * markers and to move the view by any fling speed, which slows until it stops.
 */
package game.menu;

import com.welvoto.fow.game1.gamemath.gamepoints.GPHelper;

import core.Mystery;
import core.gprenderer.GPCanvas;
import core.gui.UIComponent;
import core.gui.UIComponentHandler;

import game.commons.GamePlayConstants;
import game.commons.ImagesGlobal;
import game.commons.SoundManager;

public class GUIActivityWorldMap extends GUIBaseActivity implements UIComponentHandler
{
	/**
	 * Scales how fast a fling slows: each frame a velocity grows by velocity * 200 * FrameTimeI /
	 * 100000, and a larger velocity value means slower scrolling (see functional).
	 */
	private final static int FLING_VELOCITY_DECREAS_COOF = 200;
	/**
	 * Fling state for the horizontal axis: velocityX is the time cost of one offset unit, where 0
	 * means no fling and the sign gives the direction. velocityXTimeAccum collects 100 *
	 * FrameTimeI per frame until it pays for whole units.
	 */
	private int velocityX = 0;
	private int velocityXTimeAccum = 0;
	/**
	 * Same pair for the vertical axis, stepped through changeVertOffset.
	 */
	private int velocityY = 0;
	private int velocityYTimeAccum = 0;
	
    /**
     * Component ids for the four scroll arrows; the paint, press and release switches dispatch on
     * these.
     */
    private final static int UI_UP_ARROW = 130;
    private final static int UI_DOWN_ARROW = 131;
    private final static int UI_LEFT_ARROW = 132;
    private final static int UI_RIGHT_ARROW = 133;    

    /**
     * How far each arrow reaches beyond the edge of botWindow's content area, converted with
     * GPHelper.ptsToGp.
     */
    private final static int ARROW_OFFSET_FOR_BOT = GPHelper.ptsToGp(8);    
    
	/**
	 * Set by initArrows only when more map lies beyond that edge; a hidden arrow is neither
	 * painted nor reacts to a press.
	 */
	private boolean drawArrowUp;
	private boolean drawArrowDown;
	private boolean drawArrowLeft;
	private boolean drawArrowRight;

	/**
	 * Player's cell on the map grid; -1 until init supplies real values.
	 */
	private int mapX = -1;
	private int mapY = -1;
	/**
	 * Quest cells, each entry read as {cellX, cellY}; the empty default draws no quest marks.
	 */
	private int[][] questsMarks = new int[][]{};
	
	private int mapImageWidth;
	private int mapImageHeight;
	/**
	 * Map pixel shown at the top-left of botWindow's content; negative when the map is smaller
	 * than the window and fixOffsets has centred it.
	 */
	private int vertOffset;
	private int horizOffset;
	 /**
	  * Accumulates FrameTimeI to time the marker blinking.
	  */
	 private long timeCounter = 0;
	
	/**
	 * True during the part of each blink cycle when the player and quest markers are hidden.
	 */
	private boolean isBlinkPlayerPosition = false;
	
	/**
	 * The same value is passed for all four timing arguments of the base constructor.
	 */
	private static final int ANIM_TIME_MOUSE_HOLD = 7;
	
	public GUIActivityWorldMap(GUIHandler handler, Object mapObject)
	{
		super(handler, ANIM_TIME_MOUSE_HOLD, ANIM_TIME_MOUSE_HOLD, ANIM_TIME_MOUSE_HOLD, ANIM_TIME_MOUSE_HOLD, mapObject);
	}
	
	/**
	 * Stores the player cell and quest marks and reads the map image size. Call it before
	 * activate, because every clamp, arrow flag and centring step depends on mapImageWidth and
	 * mapImageHeight, which stay 0 otherwise.
	 */
	protected void init(int mapX, int mapY, int[][] questsMarks)
	{
		mapImageWidth = GamePlayConstants.c_world_map_image.sizeGp.widthGp;
		mapImageHeight = GamePlayConstants.c_world_map_image.sizeGp.heightGp;
		
		this.mapX = mapX;
		this.mapY = mapY;
		this.questsMarks = questsMarks;
	}
	
	/**
	 * Resets arrows, flings and offsets and sends action event 0 to the listeners. It then centres
	 * on the player before recalcParams rebuilds the components.
	 */
	@Override
	public void activate()
	{
		super.activate();
		
		guiHandler.hideTopWindow();
		drawArrowUp = false;
		drawArrowDown = false;
		drawArrowLeft = false;
		drawArrowRight = false;

		velocityX = 0;
		velocityY = 0;
		vertOffset = 0;
		horizOffset = 0;
		// ----- events ------
        if (guiHandler.currentEventListener != null)
        {
            // The screen listener and the common listener both get the event, and either may be
            // absent.
            guiHandler.addActionEvent(guiHandler.currentEventListener, 0, null);
        }
        if (guiHandler.commonEvents != null)
        {
            guiHandler.addActionEvent(guiHandler.commonEvents, 0, null);
        }
        // -------------------
		guiHandler.initWindowsParams();
		// Reads botWindow's content size, so it runs after initWindowsParams; recalcParams then
		// clamps again through fixOffsets.
		initOffsetByMapCoords();		
		recalcParams();
		guiHandler.initVisibiblity();
	}
	
	/**
	 * Clears the container and rebuilds it, so this can run again after a resolution change
	 * without duplicating components.
	 */
	@Override
	protected void recalcParams()
	{
		fixOffsets();
		
        uiConteiner.clear();

        // init UI components
        uiConteiner.addComponent(guiHandler.botWindow);

        // The arrow components start unpositioned; initArrowsPositions sets their bounds below.
        uiConteiner.addComponent(new UIComponent(this, GUIHandler.menuDecorator, UI_UP_ARROW, 0, false, false));
        uiConteiner.addComponent(new UIComponent(this, GUIHandler.menuDecorator, UI_DOWN_ARROW, 0, false, false));
        uiConteiner.addComponent(new UIComponent(this, GUIHandler.menuDecorator, UI_LEFT_ARROW, 0, false, false));
        uiConteiner.addComponent(new UIComponent(this, GUIHandler.menuDecorator, UI_RIGHT_ARROW, 0, false, false));
        
		GUIHandler.positionateSoftButtons(true, uiConteiner, this, guiHandler.screenWidth, guiHandler.screenHeight, guiHandler.font, guiHandler.getSoftHeight());

		
		initArrows();
		initArrowsPositions();
		
		// Routes botWindow's UIComponentHandler callbacks to this activity.
		guiHandler.botWindow.setHandler(this);
	}
	
	/**
	 * Scrolls vertically by dOffsetY, clamped to 0..mapImageHeight - heightContent, and leaves the
	 * offset alone when the map fits the window, which fixOffsets has centred. For example, a
	 * 1000-high map in a 400-high window with vertOffset 550 and dOffsetY 100 ends at 600. Redraw
	 * and arrow refresh happen only when the value actually changed.
	 */
	protected void changeVertOffset(int dOffsetY, boolean resetVelocity)
	{
		if(mapImageHeight > guiHandler.botWindow.heightContent)
		{
			//map
			int oldValue = vertOffset;
			vertOffset += dOffsetY;
			
			if(vertOffset < 0)
			{
				vertOffset = 0;
			}
			if(vertOffset > mapImageHeight - guiHandler.botWindow.heightContent)
			{
				vertOffset = mapImageHeight - guiHandler.botWindow.heightContent;
			}
			if(oldValue != vertOffset)
			{
				guiHandler.botWindow.needRedraw = true;
				initArrows();
			}
		}
		// Manual scrolling passes true so an ongoing fling stops; functional passes false to keep
		// it running.
		if(resetVelocity)
		{
			velocityY = 0;
		}
	}

	/**
	 * Horizontal twin of changeVertOffset, clamped to 0..mapImageWidth - widthContent, resetting
	 * velocityX on request.
	 */
	protected void changeHorizOffset(int dOffsetX, boolean resetVelocity)
	{
		if(mapImageWidth > guiHandler.botWindow.widthContent)
		{
			//map
			int oldValue = horizOffset;
			horizOffset += dOffsetX;
			
			if(horizOffset < 0)
			{
				horizOffset = 0;
			}
			if(horizOffset > mapImageWidth - guiHandler.botWindow.widthContent)
			{
				horizOffset = mapImageWidth - guiHandler.botWindow.widthContent;
			}
			if(oldValue != horizOffset)
			{
				guiHandler.botWindow.needRedraw = true;
				initArrows();
			}
		}
		if(resetVelocity)
		{
			velocityX = 0;
		}
	}
	
	/**
	 * Recomputes all four arrow flags from the current offsets; on an axis where the map fits,
	 * both arrows stay hidden.
	 */
	protected void initArrows()
	{
		drawArrowUp = false;
		drawArrowDown = false;
		drawArrowLeft = false;
		drawArrowRight = false;
		if(mapImageHeight > guiHandler.botWindow.heightContent)
		{
			//map
			if(vertOffset > 0)
			{
				drawArrowUp = true;
			}
			// Down shows only while map pixels remain below the window. With map 1000, window 400
			// and vertOffset 600, 1000 - 600 = 400 is not greater, so only the up arrow shows.
			if(mapImageHeight - vertOffset > guiHandler.botWindow.heightContent)
			{
				drawArrowDown = true;
			}
		}
		
		if(mapImageWidth > guiHandler.botWindow.widthContent)
		{
			//map
			if(horizOffset > 0)
			{
				drawArrowLeft = true;
			}
			if(mapImageWidth - horizOffset > guiHandler.botWindow.widthContent)
			{
				drawArrowRight = true;
			}
		}
	}
	
	/**
	 * Places each arrow component relative to botWindow's content box, skipping any id the
	 * container does not hold.
	 */
	protected void initArrowsPositions()
	{
		// up
		UIComponent uiComp = uiConteiner.getComponent(UI_UP_ARROW);
		if (uiComp != null)
		{
			// The up arrow spans the content width and is one arrow image tall, with its top
			// ARROW_OFFSET_FOR_BOT above the content top.
			uiComp.setPosition(guiHandler.screenWidth, guiHandler.screenHeight, 
				3, 0, 4, guiHandler.botWindow.yContent - ARROW_OFFSET_FOR_BOT, 
				0, guiHandler.botWindow.widthContent, 
				0, GUIHandler.arrowImage.sizeGp.heightGp);
		}

		// down
		uiComp = uiConteiner.getComponent(UI_DOWN_ARROW);
		if (uiComp != null)
		{
			// The down arrow's bottom edge lands ARROW_OFFSET_FOR_BOT below the content bottom:
			// top = yContent + heightContent - arrowHeight + offset.
			uiComp.setPosition(guiHandler.screenWidth, guiHandler.screenHeight, 
				3, 0, 4, guiHandler.botWindow.yContent + guiHandler.botWindow.heightContent - (GUIHandler.arrowImage.sizeGp.heightGp - ARROW_OFFSET_FOR_BOT), 
				0, guiHandler.botWindow.widthContent, 
				0, GUIHandler.arrowImage.sizeGp.heightGp);
		}
		
		// left
		uiComp = uiConteiner.getComponent(UI_LEFT_ARROW);
		if (uiComp != null)
		{
			// The side arrows take the arrow image height as their width and span the content
			// height; their vertical argument is the content middle measured from the screen
			// middle.
			uiComp.setPosition(guiHandler.screenWidth, guiHandler.screenHeight, 
				0, guiHandler.botWindow.xContent - ARROW_OFFSET_FOR_BOT, 3, guiHandler.botWindow.yContent + guiHandler.botWindow.heightContent / 2 - guiHandler.screenHeight / 2, 
				0, GUIHandler.arrowImage.sizeGp.heightGp, 
				0, guiHandler.botWindow.heightContent);
		}
		
		// right
		uiComp = uiConteiner.getComponent(UI_RIGHT_ARROW);
		if (uiComp != null)
		{
			uiComp.setPosition(guiHandler.screenWidth, guiHandler.screenHeight, 
				0, guiHandler.botWindow.xContent + guiHandler.botWindow.widthContent - (GUIHandler.arrowImage.sizeGp.heightGp - ARROW_OFFSET_FOR_BOT), 3, guiHandler.botWindow.yContent + guiHandler.botWindow.heightContent / 2 - guiHandler.screenHeight / 2, 
				0, GUIHandler.arrowImage.sizeGp.heightGp, 
				0, guiHandler.botWindow.heightContent);
		}
	}
	
	/**
	 * Centres the view on the player's cell: the cell's map pixel is zero position + cell * step,
	 * and the offset puts that pixel mid-content before fixOffsets clamps it. For example, zero x
	 * 20, step 40 and mapX 5 give 220, so a 300-wide window yields horizOffset 70. Pending flings
	 * are cleared.
	 */
	protected void initOffsetByMapCoords()
	{
		int xFish = GamePlayConstants.c_world_map_zero_pos_x + mapX * GamePlayConstants.c_world_map_step_x;
		int yFish = GamePlayConstants.c_world_map_zero_pos_y + mapY * GamePlayConstants.c_world_map_step_y;
		
		vertOffset = yFish - guiHandler.botWindow.heightContent / 2;
		horizOffset = xFish - guiHandler.botWindow.widthContent / 2;
		
		fixOffsets();
		velocityX = 0;
		velocityY = 0;
	}
	
	/**
	 * Brings the offsets into range. Where the window is at least as big as the map, the offset
	 * becomes -(window - map) / 2 so the map is drawn centred; otherwise it is clamped to 0..map -
	 * window.
	 */
	private void fixOffsets()
	{
		//-----------ver-----------
		if(guiHandler.botWindow.heightContent >= mapImageHeight)
		{
			// A window 300 high over a 200-high map gives diff 100 and vertOffset -50, so the map
			// is drawn 50 down from the content top.
			int diff = guiHandler.botWindow.heightContent - mapImageHeight;
			vertOffset = - diff / 2;
		}
		else
		{
			if(vertOffset < 0) vertOffset = 0;
			if(mapImageHeight - vertOffset < guiHandler.botWindow.heightContent) vertOffset = mapImageHeight - guiHandler.botWindow.heightContent;
		}
		//-----------hor-----------
		if(guiHandler.botWindow.widthContent >= mapImageWidth)
		{
			int diff = guiHandler.botWindow.widthContent - mapImageWidth;
			horizOffset = - diff / 2;
		}
		else
		{
			if(horizOffset < 0) horizOffset = 0;
			if(mapImageWidth - horizOffset < guiHandler.botWindow.widthContent) horizOffset = mapImageWidth - guiHandler.botWindow.widthContent;
		}
	}
    
	/**
	 * Window sizes follow the resolution, so the components and offsets are rebuilt.
	 */
	@Override
	public void onChangeResolution(int width, int height, int px)
	{
		super.onChangeResolution(width, height, px);
		recalcParams();
	}
	
	/**
	 * Asks for two thirds of the available height but no more than the map: maxHeight 900 with a
	 * 500-high map gives 500.
	 */
	@Override
    public int getPreferContentHeight(int maxHeight)
    {
    	return Math.min(maxHeight * 2 / 3, mapImageHeight);
    }
    
	/**
	 * Screen width minus the decorator corner margin on both sides, capped at the map width.
	 */
	@Override
    public int getPreferContentWidth()
    {
    	return Math.min(guiHandler.screenWidth - GUIDecorator.CLAW_CORNER_OFF_X * 2, mapImageWidth);
    }
	
    
    /**
     * Per-frame update that drives the blink and advances any fling on each axis.
     */
    @Override
    public void functional(boolean process)
    {
    	super.functional(process);
    	
		timeCounter += Mystery.FrameTimeI;
		// blink the player position
		boolean needBlink = timeCounter % 1200 > 700;
		// Markers hide when timeCounter % 1200 is above 700, i.e. for 500 of every 1200 units; the
		// window is redrawn only when the state flips, not every frame.
		if(isBlinkPlayerPosition != needBlink)
		{
			isBlinkPlayerPosition = needBlink;
			guiHandler.botWindow.needRedraw = true;
		}


    	// The accumulator earns 100 * FrameTimeI per frame and each full velocityX spent moves the
    	// view one unit, so a larger magnitude scrolls slower. With velocityX 400 and FrameTimeI
    	// 16, accum 1600 moves 4 units and leaves 0. A negative velocity passes the test every
    	// frame and yields a negative quotient, moving the other way, while % keeps the remainder
    	// non-negative.
    	if(velocityX != 0)
    	{
    		velocityXTimeAccum += 100 * Mystery.FrameTimeI;
    		if(velocityXTimeAccum >= velocityX)
    		{
    			int deltaX = velocityXTimeAccum / velocityX;
    			velocityXTimeAccum %= velocityX;
    			changeHorizOffset(deltaX, false);
    			guiHandler.botWindow.needRedraw = true;
    		}
    		// The velocity grows away from zero each frame, which slows the scroll: 400 + 400 *
    		// 200 * 16 / 100000 = 412. Once its magnitude reaches 5000 the fling ends.
    		velocityX += velocityX * FLING_VELOCITY_DECREAS_COOF * Mystery.FrameTimeI / 100000;
        
    		if(Math.abs(velocityX) >= 5000)
    		{
    			velocityX = 0;
    		}
        
    	}
    	// Same stepping for the vertical axis, through changeVertOffset.
    	if(velocityY != 0)
    	{
    		velocityYTimeAccum += 100 * Mystery.FrameTimeI;
    		if(velocityYTimeAccum >= velocityY)
    		{
    			int deltaY = velocityYTimeAccum / velocityY;
    			velocityYTimeAccum %= velocityY;
    			changeVertOffset(deltaY, false);
    			guiHandler.botWindow.needRedraw = true;
    		}
    		velocityY += velocityY * FLING_VELOCITY_DECREAS_COOF * Mystery.FrameTimeI / 100000;
        
    		if(Math.abs(velocityY) >= 5000)
    		{
    			velocityY = 0;
    		}
    	}
    }
    
	//-------------ABSTRACT METHODS-------------
	@Override
	public void realeasPointerAll()
	{
		super.realeasPointerAll();
	}
	
	/**
	 * The left soft key sends action event 1 to both listeners and plays the interface activate
	 * sound, as pressFire and the right soft key also do.
	 */
	@Override
	public void clickLeftSoft()
	{
		super.clickLeftSoft();
		
	    // ----- events ------
        if (guiHandler.currentEventListener != null)
        {
            guiHandler.addActionEvent(guiHandler.currentEventListener, 1, null);
        }
        if (guiHandler.commonEvents != null)
        {
            guiHandler.addActionEvent(guiHandler.commonEvents, 1, null);
        }
        // -------------------
		SoundManager.instance.play(SoundManager.instance.soundPoolInterface, SoundManager.instance.soundInterfaceActivate, null, true, false);
	}
	
	@Override
	public void clickRightSoft(boolean byTouch)
	{
		super.clickRightSoft(byTouch);
		
	    // ----- events ------
        if (guiHandler.currentEventListener != null)
        {
            guiHandler.addActionEvent(guiHandler.currentEventListener, 1, null);
        }
        if (guiHandler.commonEvents != null)
        {
            guiHandler.addActionEvent(guiHandler.commonEvents, 1, null);
        }
        // -------------------
		SoundManager.instance.play(SoundManager.instance.soundPoolInterface, SoundManager.instance.soundInterfaceActivate, null, true, false);
	}
	
	/**
	 * Key-hold scrolling passes keyMask straight through as the offset delta and stops any fling.
	 */
	@Override
	public void vertHoldAction(int keyMask)
	{
		super.vertHoldAction(keyMask);

		changeVertOffset(keyMask, true);
		
	}
	@Override
	public void horizHoldAction(int keyMask)
	{
		super.horizHoldAction(keyMask);

		changeHorizOffset(keyMask, true);
		
	}
	
	@Override
	public void pressFire()
	{
		super.pressFire();

	    // ----- events ------
        if (guiHandler.currentEventListener != null)
        {
            guiHandler.addActionEvent(guiHandler.currentEventListener, 1, null);
        }
        if (guiHandler.commonEvents != null)
        {
            guiHandler.addActionEvent(guiHandler.commonEvents, 1, null);
        }
        // -------------------
		SoundManager.instance.play(SoundManager.instance.soundPoolInterface, SoundManager.instance.soundInterfaceActivate, null, true, false);
	}
	
	//-------------UIComponentHandler INTERFACE METHODS-------------
    @Override
    public void paintUIComponentOver(UIComponent view, GPCanvas g)
    {

    }

    /**
     * No touch point is ignored, so every touch reaches the components.
     */
    @Override
    public boolean isTouchIgnoredUIComponent(UIComponent view, int x, int y)
    {
        return false;
    }
    
    /**
     * Paints by component id: each arrow only when its flag is set, id 100 as the map with
     * markers, and any other id as the soft buttons.
     */
    @Override
    public void paintUIComponent(UIComponent view, GPCanvas g)
    {
        switch (view.id)
        {
        // Up draws the image as is, centred across the component width; the other arrows draw the
        // same image through drawRegion with a transform argument.
        case UI_UP_ARROW:
        	if(drawArrowUp)
        	{
        		g.drawImage(GUIHandler.arrowImage, 
        				view.widthContent / 2 - GUIHandler.arrowImage.sizeGp.widthGp / 2, 
        				0, 
        				0);
        	}
        	break;
        case UI_DOWN_ARROW:
        	if(drawArrowDown)
        	{
        		g.drawRegion(GUIHandler.arrowImage, 
        				0, 
        				0, 
        				GUIHandler.arrowImage.sizeGp.widthGp, GUIHandler.arrowImage.sizeGp.heightGp,
        				1,
        				view.widthContent / 2 - GUIHandler.arrowImage.sizeGp.widthGp / 2, 
        				0, 
        				0);
        	}
        	break;
        case UI_LEFT_ARROW:
        	if(drawArrowLeft)
        	{
        		g.drawRegion(GUIHandler.arrowImage, 
        				0, 
        				0, 
        				GUIHandler.arrowImage.sizeGp.widthGp, GUIHandler.arrowImage.sizeGp.heightGp,
        				6,
        				0,
        				view.heightContent / 2 - GUIHandler.arrowImage.sizeGp.widthGp / 2, 
        				0);
        	}
        	break;
        case UI_RIGHT_ARROW:
        	if(drawArrowRight)
        	{
        		g.drawRegion(GUIHandler.arrowImage, 
        				0, 
        				0, 
        				GUIHandler.arrowImage.sizeGp.widthGp, GUIHandler.arrowImage.sizeGp.heightGp,
        				5,
        				0,
        				view.heightContent / 2 - GUIHandler.arrowImage.sizeGp.widthGp / 2, 
        				0);
        	}
        	break;
        // The map is drawn shifted by the offsets, so map pixel (horizOffset, vertOffset) lands at
        // the content origin; a negative offset moves the map inward to centre it.
        case 100:
        	int xContWorld = -horizOffset;
            int yContWorld = -vertOffset;
            
        	g.drawImage(
        			GamePlayConstants.c_world_map_image, 
        			xContWorld, 
        			yContWorld, 
        			0);
        	// Player and quest markers share the blink phase and disappear together.
        	if(!isBlinkPlayerPosition)
        	{
        		// Same cell-to-pixel formula as initOffsetByMapCoords, shifted by the map's draw
        		// position; the marker is centred on that point.
        		int xFish = GamePlayConstants.c_world_map_zero_pos_x + xContWorld + mapX * GamePlayConstants.c_world_map_step_x;
        		int yFish = GamePlayConstants.c_world_map_zero_pos_y + yContWorld + mapY * GamePlayConstants.c_world_map_step_y;
        		
        		g.drawImage(
        				ImagesGlobal.worldMapPlayerPosition, 
        				xFish - ImagesGlobal.worldMapPlayerPosition.sizeGp.widthGp / 2, 
        				yFish - ImagesGlobal.worldMapPlayerPosition.sizeGp.heightGp / 2, 
        				0);
        		
        		// Each quest mark needs at least two entries, x cell then y cell, and is centred
        		// on its cell like the player marker.
        		for(int i = 0; i < questsMarks.length; i++)
        		{
        			int[] questMark = questsMarks[i];
        			xFish = GamePlayConstants.c_world_map_zero_pos_x + xContWorld + questMark[0] * GamePlayConstants.c_world_map_step_x;
        			yFish = GamePlayConstants.c_world_map_zero_pos_y + yContWorld + questMark[1] * GamePlayConstants.c_world_map_step_y;
        			g.drawImage(
        					ImagesGlobal.worldMapQuest, 
        					xFish - ImagesGlobal.worldMapQuest.sizeGp.widthGp / 2, 
        					yFish - ImagesGlobal.worldMapQuest.sizeGp.heightGp / 2, 
        					0);
        		}
        	}
        	break;
        // The soft button label takes the current listener's prefix for id 12, or nothing when
        // there is no listener, followed by a fixed suffix.
        default:
            GUIHandler.paintSoftButtons(view, g, "", "", (guiHandler.currentEventListener != null ? guiHandler.currentEventListener.guiHandlerEventsGetSoftPrefix(12) : "") + "\u0292\u0293Ok", guiHandler.font, guiHandler.getSoftHeightAdditional(), false);
            break;
        }
    }

    /**
     * Only component 12 reacts to a click, forwarding to clickLeftSoft.
     */
    @Override
    public void clickUIComponent(UIComponent view)
    {
        switch (view.id)
        {
        case 12:
            clickLeftSoft();
            break;
        }
    }

    @Override
    public void clickUIComponent(UIComponent view, int x, int y)
    {
  
    }

    @Override
    public void kineticDragUIComponent(UIComponent view, int velX, int velY)
    {
    }

    /**
     * Dragging the map moves the offsets against the finger: dragging right by 10 lowers
     * horizOffset by 10 and reveals more of the left side. Each moved axis also cancels its fling.
     */
    @Override
    public void dragUIComponent(UIComponent view, int dx, int dy, int x, int y)
    {
        switch (view.id)
        {
        case 100:
        	if(dx != 0)
        	{
            	changeHorizOffset(-dx, true);
        	}
        	if(dy != 0)
        	{
            	changeVertOffset(-dy, true);
        	}
            break;
        }
    }

    /**
     * An arrow press starts the base class's directional press only while that arrow is shown;
     * touching the map halts any fling.
     */
    @Override
    public void pressUIComponent(UIComponent view, int x, int y)
    {
        switch (view.id)
        {
        case UI_UP_ARROW:
        	if(drawArrowUp)
        		pressUp();
        	break;
        case UI_DOWN_ARROW:
        	if(drawArrowDown)
        		pressDown();
        	break;
        case UI_LEFT_ARROW:
        	if(drawArrowLeft)
        		pressLeft();
        	break;
        case UI_RIGHT_ARROW:
        	if(drawArrowRight)
        		pressRight();
        	break;
        case 100:
        	velocityX = 0;
        	velocityY = 0;
        	break;
        }
    }

    @Override
    public void releaseUIComponent(UIComponent view, int x, int y)
    {
    }

    /**
     * Releases run whatever the flags say, so a hold that began while an arrow showed still ends
     * after the arrow is hidden.
     */
    @Override
    public void releasPressedUIComponent(UIComponent view)
    {
        switch (view.id)
        {
        case UI_UP_ARROW:
        	releasUpAll();
        	break;
        case UI_DOWN_ARROW:
        	releasDownAll();
        	break;
        case UI_LEFT_ARROW:
        	releasLeftAll();
        	break;
        case UI_RIGHT_ARROW:
        	releasRightAll();
        	break;
        }
    }

    /**
     * A fling seeds the per-axis velocity, negated to match the inverted drag direction, and
     * restarts its accumulator; a zero component stops that axis.
     */
    @Override
    public void flingUIComponent(UIComponent view, int velX, int velY)
    {
        switch (view.id)
        {
        case 100:
        	// if touch and release on same place then velX or velY == 0 
        	if(velX != 0)
        	{
	        	velocityX = -velX;
	        	velocityXTimeAccum = 0;
        	}
        	else
        	{
	        	velocityX = 0;
	        	velocityXTimeAccum = 0;
        	}
        	if(velY != 0)
        	{
	        	velocityY = -velY;
	        	velocityYTimeAccum = 0;
        	}
        	else
        	{
	        	velocityY = 0;
	        	velocityYTimeAccum = 0;
        	}
            break;
        }
    }

    /**
     * While the map component moves vertically the arrows follow it; the arrow components
     * themselves need no work.
     */
    @Override
    public void animateYUIComponent(UIComponent view, int delta)
    {
        switch (view.id)
        {
        case UI_UP_ARROW:
        case UI_DOWN_ARROW:
        case UI_LEFT_ARROW:
        case UI_RIGHT_ARROW:
        	break;
        case 100:
        	initArrowsPositions();
        	break;
        }
    }

    @Override
    public void finishAnimationYUIComponent(UIComponent view)
    {
        switch (view.id)
        {
        case UI_UP_ARROW:
        case UI_DOWN_ARROW:
        case UI_LEFT_ARROW:
        case UI_RIGHT_ARROW:
        	break;
        // At the end of the vertical animation the window parameters are recomputed before the
        // arrows are placed, so the arrows match the final box.
        case 100:
    		guiHandler.initWindowsParams();
        	initArrowsPositions();
        	break;
        }
    }

    @Override
    public void finishAnimationHeightUIComponent(UIComponent view)
    {
    }

    /**
     * Width changes of the map component re-place the arrows, skipping zero deltas.
     */
    @Override
    public void animateWidthUIComponent(UIComponent view, int delta)
    {
        switch (view.id)
        {
        case UI_UP_ARROW:
        case UI_DOWN_ARROW:
        case UI_LEFT_ARROW:
        case UI_RIGHT_ARROW:
        	break;
        case 100:
        	if(delta != 0)
        	{
        		initArrowsPositions();
        	}
        	break;
        }
    }

    @Override
    public void finishAnimationWidthUIComponent(UIComponent view)
    {
    }

    /**
     * Horizontal movement of the map component re-places the arrows, as in the vertical case.
     */
    @Override
    public void animateXUIComponent(UIComponent view, int delta)
    {
        switch (view.id)
        {
        case UI_UP_ARROW:
        case UI_DOWN_ARROW:
        case UI_LEFT_ARROW:
        case UI_RIGHT_ARROW:
        	break;
        case 100:
        	initArrowsPositions();
        	break;
        }
    }

    @Override
    public void finishAnimationXUIComponent(UIComponent view)
    {
    }

    @Override
    public void animateHeightUIComponent(UIComponent view, int delta)
    {
        switch (view.id)
        {
        case UI_UP_ARROW:
        case UI_DOWN_ARROW:
        case UI_LEFT_ARROW:
        case UI_RIGHT_ARROW:
        	break;
        case 100:
        	if(delta != 0)
        	{
        		initArrowsPositions();
        	}
        	break;
        }
    }
    
	@Override
	public void overUIComponent(UIComponent view, int x, int y, boolean pressed)
	{
	}
	
}
