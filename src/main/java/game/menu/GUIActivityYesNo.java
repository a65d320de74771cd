/*
 * Shows a yes/no prompt made only of two soft buttons, with component ids 10 on the left and 11 on
 * the right. activate hides the top window, posts event 16 to each listener that is set, and then
 * lays out the soft buttons through recalcParams. A tap on either button, the left soft key or a
 * fire release ends in clickLeftSoft or clickRightSoft. These post event 15 with the pair {isYes,
 * byBackgroundClick} and play the activate sound. paintUIComponent draws the labels, custom or
 * default, and highlights one button according to hightlightedItemIndex.
 */
package game.menu;

import core.gprenderer.GPCanvas;
import core.gui.UIComponent;
import core.gui.UIComponentHandler;

import game.commons.SoundManager;

public class GUIActivityYesNo extends GUIBaseActivity implements UIComponentHandler{

	/**
	 * Custom labels. A null label makes paintUIComponent use the built-in text. An empty string
	 * draws that button with an empty label and no prefix.
	 */
	private String specYes = null ,specNo = null;

	/**
	 * Picks the highlighted button: 0 highlights id 10 (left), and 1 or -1 highlights id 11
	 * (right). The default -2 matches neither case, so nothing is highlighted.
	 */
	private int hightlightedItemIndex = -2;
	
	/**
	 * Both labels stay null, so the default texts are drawn.
	 */
	public GUIActivityYesNo(GUIHandler guiHandler, Object context) {
		super(guiHandler, context);
	}
	
	public GUIActivityYesNo(GUIHandler guiHandler, String specYes, String specNo,	Object context) {
		super(guiHandler, context);
		
		this.specYes = specYes;
		this.specNo = specNo;
	}
	
	/**
	 * Only stores the index; the next paint of each button reads it.
	 */
	protected void init(int hightlightedItemIndex) {
		this.hightlightedItemIndex = hightlightedItemIndex;
	}

	@Override
	public void activate() {
		super.activate();

		// The top window is hidden before listeners hear event 16 and before the window parameters
		// are reset.
		guiHandler.hideTopWindow();

		// The current listener is notified before the common one; either is skipped when null.
		if(guiHandler.currentEventListener != null)
			guiHandler.addActionEvent(guiHandler.currentEventListener, 16, null);

		if(guiHandler.commonEvents != null)
			guiHandler.addActionEvent(guiHandler.commonEvents, 16, null);

		guiHandler.initWindowsParams();

		// The soft buttons are laid out after initWindowsParams and before initVisibiblity.
		recalcParams();

		guiHandler.initVisibiblity();
	}
	
	@Override
	protected void recalcParams() {
		// Clearing first lets repeated calls, such as after a resolution change, rebuild the
		// layout without keeping the old buttons.
		uiConteiner.clear();

		GUIHandler.positionateSoftButtons(false, uiConteiner, this, guiHandler.screenWidth, guiHandler.screenHeight, guiHandler.font, guiHandler.getSoftHeight());

		guiHandler.botWindow.setHandler(this);
	}
	
	@Override
	public void onChangeResolution(int w, int h, int density) {
		// super updates the container's density before the buttons are rebuilt for the new size.
		super.onChangeResolution(w, h, density);
		
		recalcParams();
	}
	
	@Override
	public int getPreferContentHeight(int availHeight) {
		return 0;
	}
	
	@Override
	public boolean isUseBotWindow() {
		// Overrides the base default of true.
		return false;
	}
	
	@Override
	public void clickLeftSoft() {
		super.clickLeftSoft();

		// {true, false} means yes, not caused by a background click. The left key never reports a
		// background click.
		if(guiHandler.currentEventListener != null)
			guiHandler.addActionEvent(guiHandler.currentEventListener, 15, new boolean[]{true, false});

		if(guiHandler.commonEvents != null)
			guiHandler.addActionEvent(guiHandler.commonEvents, 15, new boolean[]{true, false});

		SoundManager.instance.play(SoundManager.instance.soundPoolInterface, SoundManager.instance.soundInterfaceActivate, null, true, false);
	}

	@Override
	public void realeasFire() {
		super.realeasFire();
		// Releasing fire answers yes, with the same events and sound as the left soft key.
		clickLeftSoft();
	}

	@Override
	public void clickRightSoft(boolean byBackgroundClick) {
		super.clickRightSoft(byBackgroundClick);

		// {false, byBackgroundClick} means no, and it passes on whether a background click caused
		// the dismissal.
		if(guiHandler.currentEventListener != null)
			guiHandler.addActionEvent(guiHandler.currentEventListener, 15, new boolean[]{false, byBackgroundClick});

		if(guiHandler.commonEvents != null)
			guiHandler.addActionEvent(guiHandler.commonEvents, 15, new boolean[]{false, byBackgroundClick});

		SoundManager.instance.play(SoundManager.instance.soundPoolInterface, SoundManager.instance.soundInterfaceActivate, null, true, false);
	}

	/*---------------------------------------------------------------------------------
	 * UIComponentHandler
	 *---------------------------------------------------------------------------------*/
	@Override
	public void paintUIComponentOver(UIComponent uiComponent, GPCanvas g) {
	}
	@Override
	public boolean isTouchIgnoredUIComponent(UIComponent uiComponent, int x, int y) {
		return false;
	}

	@Override
	public void paintUIComponent(UIComponent uiComponent, GPCanvas g) {
		boolean height_offset_buttons_highlight = false;
		// Example: with index -1, component 11 gets true and component 10 gets false. Any other id
		// stays false.
		switch(uiComponent.id) {
		case 10:
			height_offset_buttons_highlight = hightlightedItemIndex == 0 ? true : false;
			break;
		case 11:
			height_offset_buttons_highlight = hightlightedItemIndex == 1 || hightlightedItemIndex == -1 ? true : false;
			break;
		}

		String buttonText;
		
		// buttonText is reused for both labels, so LeftText and RightText must be captured before
		// it changes.
		if(specYes == null)
			buttonText = "\u0292\u0293Yes";
		else buttonText = specYes;
		String LeftText = buttonText;
		
		if(specNo == null)
			buttonText = "\u0294\u0295No";
		else buttonText = specNo;
		String RightText = buttonText;
		
		// Each non-empty label gets the current listener's prefix for its soft id, or no prefix
		// when no current listener is set. An empty label is passed as "" without a prefix.
		GUIHandler.paintSoftButtons	(
			uiComponent, g,
			LeftText.length() > 0 ?
					((guiHandler.currentEventListener != null ? guiHandler.currentEventListener.guiHandlerEventsGetSoftPrefix(10) : "")+ LeftText) 
					: "",
			RightText.length() > 0 ? 
					((guiHandler.currentEventListener != null ? guiHandler.currentEventListener.guiHandlerEventsGetSoftPrefix(11) : "")+ RightText)
					: "",
			"",
			guiHandler.font,
			guiHandler.getSoftHeightAdditional(),
			height_offset_buttons_highlight
		);
	}

	@Override
	public void clickUIComponent(UIComponent uiComponent) {
		// The select sound plays here, and clickLeftSoft or clickRightSoft then play the activate
		// sound, so a tap plays both.
		SoundManager.instance.play(SoundManager.instance.soundPoolInterface, SoundManager.instance.soundInterfaceSelect, null, true, false);

		// Ids other than 10 and 11 produce only the sound.
		switch(uiComponent.id){
		case 10:
			clickLeftSoft();
			break;
		case 11:
			clickRightSoft(false);
			break;
		}	
	}
	
	/**
	 * The drag, press, release, fling, hover and animation callbacks from here on do nothing. The
	 * dialog answers only the one-argument click.
	 */
	@Override
	public void dragUIComponent(UIComponent uiComponent, int dx, int dy, int x, int y) {
	}

	@Override
	public void kineticDragUIComponent(UIComponent uiComponent, int dx, int dy) {
	}
	
	@Override
	public void pressUIComponent(UIComponent uiComponent, int x, int y) {
	}

	@Override
	public void releaseUIComponent(UIComponent uiComponent, int x, int y) {
	}

	@Override
	public void releasPressedUIComponent(UIComponent uiComponent) {
	}
	
	@Override
	public void flingUIComponent(UIComponent uiComponent, int velX, int velY) {
	}

	/**
	 * The click variant that takes coordinates does nothing.
	 */
	@Override
	public void clickUIComponent(UIComponent uiComponent, int x, int y) {
		
	}

	@Override
	public void animateYUIComponent(UIComponent uiContainer, int delta) {
	}

	@Override
	public void finishAnimationYUIComponent(UIComponent uiContainer) {
	}
	
	
	@Override
	public void finishAnimationHeightUIComponent(UIComponent uiContainer) {
	}

	@Override
	public void animateWidthUIComponent(UIComponent uiContainer, int delta) {
	}


	@Override
	public void finishAnimationWidthUIComponent(UIComponent uiContainer) {
	}

	@Override
	public void animateXUIComponent(UIComponent uiContainer, int delta) {
		
	}
	@Override
	public void finishAnimationXUIComponent(UIComponent uiContainer) {
		
	}

	@Override
	public void overUIComponent(UIComponent uiComponent, int x, int y, boolean draging) {
	}

	@Override
	public void animateHeightUIComponent(UIComponent uiContainer, int delta) {
		
	}


	
}
