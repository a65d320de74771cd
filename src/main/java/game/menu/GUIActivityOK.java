/*
 * Single-button confirmation screen that uses no bottom window and asks for no content height.
 * activate hides the top window, posts event 18 to announce it is shown, then rebuilds the window
 * parameters, the soft-button layout and visibility in that order. The left soft key, the right
 * soft key, a fire release and a click on component 12 each end in clickLeftSoft, which plays the
 * interface sound and posts event 17. init only sets the highlight index, which decides whether
 * the button is drawn highlighted. The remaining handler callbacks do nothing.
 */
package game.menu;

import core.gprenderer.GPCanvas;
import core.gui.UIComponent;
import core.gui.UIComponentHandler;

import game.commons.SoundManager;

public class GUIActivityOK extends GUIBaseActivity implements UIComponentHandler
{
	/**
	 * Starts at -2, below the -1 threshold that paintUIComponent checks, so the button is
	 * unhighlighted until init sets a higher index.
	 */
	private int hightlightedItemIndex = -2;
	
	public GUIActivityOK(GUIHandler guiHandler, Object context) 
	{
		super(guiHandler, context);		
	}
	
	protected void init(int hightlightedItemIndex)
	{
		this.hightlightedItemIndex = hightlightedItemIndex;
	}
	
	@Override
	public void activate() 
	{
		super.activate();
		
		guiHandler.hideTopWindow();
		
		// отсылаем сообщение о том что мы показались
		if (guiHandler.currentEventListener != null)
			guiHandler.addActionEvent(guiHandler.currentEventListener, 18, null);
		if (guiHandler.commonEvents != null)
			guiHandler.addActionEvent(guiHandler.commonEvents, 18, null);
				
		// Window parameters are set before recalcParams lays out the soft buttons, and visibility
		// is applied only after that layout.
		guiHandler.initWindowsParams();
		
		recalcParams();
		
		guiHandler.initVisibiblity();
	}
	
	@Override
	protected void recalcParams() 
	{
		// Clearing first means each call, including one after a resolution change, starts from an
		// empty container instead of adding a second set of buttons.
		uiConteiner.clear();
		
		GUIHandler.positionateSoftButtons(true, uiConteiner, this, guiHandler.screenWidth, guiHandler.screenHeight, guiHandler.font, guiHandler.getSoftHeight());
		
		// Routes the bottom window's painting and input callbacks to this activity.
		guiHandler.botWindow.setHandler(this);
	}
	
	@Override
	public void onChangeResolution(int width, int height, int density)
	{
		super.onChangeResolution(width, height, density);
		// Lays the soft buttons out again with the new screen width and height.
		recalcParams();
	}
	
	@Override
	public int getPreferContentHeight(int availHeight) 
	{
		return 0;
	}

	@Override
	public boolean isUseBotWindow() 
	{
		return false;
	}

	@Override
	public void clickLeftSoft() 
	{
		super.clickLeftSoft();		
		
		SoundManager.instance.play(SoundManager.instance.soundPoolInterface, SoundManager.instance.soundInterfaceActivate, null, true, false);
						
		// отсылаем сообщение про выбор действия
		if (guiHandler.currentEventListener != null)
			guiHandler.addActionEvent(guiHandler.currentEventListener, 17, null);
		if (guiHandler.commonEvents != null)
			guiHandler.addActionEvent(guiHandler.commonEvents, 17, null);
	}

	@Override
	public void clickRightSoft(boolean isLongClick) 
	{
		super.clickRightSoft(isLongClick);
		// The right soft key confirms as well, after the base class has handled its own behaviour.
		clickLeftSoft();
	}	
	
	@Override
	public void realeasFire()
	{
		super.realeasFire();
		// Releasing fire also confirms through the same path.
		clickLeftSoft();		
	}

	@Override
	public void paintUIComponentOver(UIComponent uiComponent, GPCanvas g)
	{
	}

	@Override
	public boolean isTouchIgnoredUIComponent(UIComponent uiComponent, int x, int y)
	{
		return false;
	}	

	@Override
	public void paintUIComponent(UIComponent uiComponent, GPCanvas g)
	{
		int id = uiComponent.id;
		
		// The prefix is taken from the current listener for id 12; a missing listener or a null
		// result gives an empty prefix.
		String val = guiHandler.currentEventListener == null ? "" : guiHandler.currentEventListener.guiHandlerEventsGetSoftPrefix(12);
		if (val == null)
			val = "";
		
		// Only the third label is filled; the last flag is true once hightlightedItemIndex is -1
		// or greater.
		GUIHandler.paintSoftButtons(uiComponent, g, "", "", val + "\u0292\u0293Ok", guiHandler.font, guiHandler.getSoftHeightAdditional(), hightlightedItemIndex >= -1);
	}

	@Override
	public void dragUIComponent(UIComponent uiComponent, int dx, int dy, int x, int y)
	{
	}

	@Override
	public void kineticDragUIComponent(UIComponent component, int dxAll, int dyAll)
	{
	}

	@Override
	public void pressUIComponent(UIComponent uiComponent, int x, int y)
	{
	}
	
	@Override
	public void releaseUIComponent(UIComponent uiComponent, int x, int y)
	{

	}

	@Override
	public void releasPressedUIComponent(UIComponent uiComponent)
	{
		
	}

	@Override
	public void clickUIComponent(UIComponent uiComponent)
	{
		// Only component 12 reacts; it confirms just as the left soft key does.
		switch (uiComponent.id)
		{
		case 12:
			clickLeftSoft();
			break;
		}
	}

	@Override
	public void flingUIComponent(UIComponent component, int deltaX, int deltaY)
	{
	}

	@Override
	public void clickUIComponent(UIComponent uiComponent, int x, int y)
	{
	}

	@Override
	public void animateYUIComponent(UIComponent uiComponent, int animValue)
	{
	}

	@Override
	public void finishAnimationYUIComponent(UIComponent uiComponent)
	{
	}

	@Override
	public void finishAnimationHeightUIComponent(UIComponent uiComponent)
	{
	}

	@Override
	public void animateWidthUIComponent(UIComponent uiComponent, int animValue)
	{
	}

	@Override
	public void finishAnimationWidthUIComponent(UIComponent uiComponent)
	{
	}

	@Override
	public void animateXUIComponent(UIComponent uiComponent, int animValue)
	{

	}

	@Override
	public void finishAnimationXUIComponent(UIComponent uiComponent)
	{
	}

	@Override
	public void animateHeightUIComponent(UIComponent uiComponent,
			int animValue)
	{
	}

	@Override
	public void overUIComponent(UIComponent component, int x, int y, boolean isOver) 
	{

	}
}
