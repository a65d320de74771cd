/*
 * Base class for menu screens. It holds a UI container, the shared GUIHandler and an opaque
 * context, and gives held direction keys auto-repeat. A press method fires one step at once and
 * marks the key as held. functional, called once per frame, adds Mystery.FrameTimeI to an
 * accumulator and turns the elapsed time into calls to vertHoldAction or horizHoldAction. The
 * release methods, releasAll and activate clear the held flags. The other methods are empty or
 * default hooks for subclasses.
 */
package game.menu;

import com.welvoto.fow.game1.gamemath.gamepoints.GPHelper;

import core.Mystery;
import core.gui.UIConteiner;

public class GUIBaseActivity {
	/**
	 * Width bounds in game points, used only by getPreferContentWidth.
	 */
	private static final int MAX_SIZE_WIDTH = GPHelper.ptsToGp(240);
	private static final int MIN_SIZE_WIDTH = GPHelper.ptsToGp(188);

	public UIConteiner uiConteiner = new UIConteiner ();
	
	private int timeAccumHoldVert = 0;
	private boolean holdDown = false;
	private boolean holdUp = false;
	private int holdVertStartTime = -1;
	/**
	 * -1 turns repeat off. Only the first constructor sets these. With the second constructor
	 * every press method does nothing, not even the first step.
	 */
	private int holdVertRepeatTime = -1;
	
	private int timeAccumHoldHoriz = 0;
	private boolean holdLeft = false;
	private boolean holdRight = false;
	private int holdHorizStartTime = -1;
	private int holdHorizRepeatTime = -1;
	
	/**
	 * Stored as given and not read in this class.
	 */
	protected Object context = null;
	
	protected GUIHandler guiHandler;
	
	public GUIBaseActivity(GUIHandler guiHandler, int holdVertStartTime, int holdVertRepeatTime, int holdHorizStartTime, int holdHorizRepeatTime, Object context) {
		this.holdVertStartTime = holdVertStartTime;
		this.holdVertRepeatTime = holdVertRepeatTime;
		
		this.holdHorizStartTime = holdHorizStartTime;
		this.holdHorizRepeatTime = holdHorizRepeatTime;
		
		this.guiHandler = guiHandler;
		this.context = context;
		uiConteiner.setScreenDensity(guiHandler.screenDensity);
	}
	
	public GUIBaseActivity(GUIHandler guiHandler, Object context) {
		this.guiHandler = guiHandler;
		this.context = context;
		uiConteiner.setScreenDensity(guiHandler.screenDensity);
	}
	
	/**
	 * Clears the held flags but not the accumulators; the next press resets those.
	 */
	public void activate(){
		holdDown = false;
		holdLeft = false;
		holdRight = false;
		holdUp = false;
	}
	
	protected void recalcParams() {
	}

	public void onChangeResolution(int w, int h, int density) {
		uiConteiner.setScreenDensity(density);
	}
	
	public boolean isUseBotWindow() {
		return true;
	}
	
	public int getBotWindowAddingOffset() {
		return guiHandler.getSoftHeight() + GUIHandler.BOTTOM_SHOW_HEALTH_OFFSET;
	}
	
	public int getPreferContentHeight(int availHeight) {
		return 0;
	}
	
	public int getPreferContentWidth() {
		// Screen width minus the snake offset on both sides, clamped to MAX. If that is below MIN,
		// it becomes MIN, but never more than the width left after both borders, so on very narrow
		// screens it can stay below MIN.
		int w = guiHandler.screenWidth - GUIDecorator.SNAKE_TOP_OFF_X*2;
		
		if(w > MAX_SIZE_WIDTH)
			w = MAX_SIZE_WIDTH;
		
		if(w < MIN_SIZE_WIDTH)
			w = Math.min(MIN_SIZE_WIDTH, guiHandler.screenWidth - GUIDecorator.SNAKE_BORDER_SIZE_X*2);
		
		return w;
	}
	
	public void functional(boolean wasFontAnimation){
		if(holdVertRepeatTime >= 1 && (holdDown || holdUp)) {
			// to down or to up
			timeAccumHoldVert += Mystery.FrameTimeI;
			
			if(timeAccumHoldVert >= holdVertRepeatTime) {
				// Example: repeat 100 and accumulated 250 give count 2 and leave 50. A long frame
				// therefore yields several steps in one call, and the leftover time is kept.
				int count = timeAccumHoldVert / holdVertRepeatTime;
				timeAccumHoldVert = timeAccumHoldVert % holdVertRepeatTime;

				// If both up and down are held, both calls run, up first, with opposite deltas.
				if(holdUp) {
					vertHoldAction(-count);
				}
				
				if(holdDown) {
					vertHoldAction(count);
				}
			}
		}
		
		// right or left
		if(holdHorizRepeatTime >= 1 && (holdLeft || holdRight)) {
			timeAccumHoldHoriz += Mystery.FrameTimeI;
			
			if(timeAccumHoldHoriz >= holdHorizRepeatTime) {
				int count = timeAccumHoldHoriz / holdHorizRepeatTime;
				timeAccumHoldHoriz = timeAccumHoldHoriz % holdHorizRepeatTime;
				
				if(holdLeft) {
					horizHoldAction(-count);
				}
				
				if(holdRight) {
					horizHoldAction(count);
				}
			}
		}
	}
	
	public void realeasPointerAll() {
	}

	public void clickLeftSoft() {
	}

	public void clickRightSoft(boolean byBackgroundClick) {
	}
	
	public void pressUp(){
		// The !holdUp check ignores further presses while the key is held.
		if((holdVertRepeatTime >= 1) && !holdUp) {
			holdUp = true;
			// Starting at repeat minus start delays the first repeat until the start time has
			// passed. Example: start 400 and repeat 100 begin at -300 and reach 100 after 400 of
			// frame time.
			timeAccumHoldVert = holdVertRepeatTime - holdVertStartTime;
			vertHoldAction(-1);
		}
	}
	public void pressDown(){
		if(holdVertRepeatTime >= 1 && !holdDown) {
			holdDown = true;
			timeAccumHoldVert = holdVertRepeatTime - holdVertStartTime;
			vertHoldAction(1);
		}
	}
	public void pressLeft(){
		if(holdHorizRepeatTime >= 1 && !holdLeft ) {
			holdLeft = true;
			timeAccumHoldHoriz = holdHorizRepeatTime - holdHorizStartTime;
			horizHoldAction(-1);
		}
	}
	public void pressRight(){
		if(holdHorizRepeatTime >= 1 && !holdRight) {
			holdRight = true;
			timeAccumHoldHoriz = holdHorizRepeatTime - holdHorizStartTime;
			horizHoldAction(1);
		}
	}
	public void pressFire(){
	}
	public void realeasFire(){
	}
	
	/**
	 * Clears only the held flag; the accumulator is left as it is.
	 */
	public void releasUpAll() {
		holdUp = false;
	}
	public void releasDownAll() {
		holdDown = false;
	}
	public void releasRightAll() {
		holdRight = false;
	}
	public void releasLeftAll() {
		holdLeft = false;
	}
	
	public void horizHoldAction(int delta) {
	}
	
	public void vertHoldAction(int delta) {
	}
	
	public void releasAll(){
		holdLeft = false;
		holdRight = false;
		holdUp = false;
		holdDown = false;
	}
}
