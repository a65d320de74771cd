/*
 * Runs the in-game menu overlay: a top text window that can carry avatar and unit decorations, and
 * a bottom window that hosts one activity at a time (text list, world map, inventory, number
 * entry, keyboard, yes/no or OK). Each show call builds an activity, parks it in the will* fields
 * and calls hideBottomWindow, whose four-state machine decides whether tryActivateBotActivity
 * promotes the pending activity now or finishAnimationYUIComponent promotes it later, once the
 * window has slid out. initWindowsParams splits the free screen height between the two windows and
 * starts their slide animations. functionate advances the activities, a delayed-disable countdown
 * and the queued action events; paint draws only after a functionate pass has completed for the
 * current shared data version; key and pointer input is forwarded to the current activities.
 */
package game.menu;

import com.welvoto.fow.game1.gamemath.gamepoints.GPHelper;
import com.welvoto.fow.game1.gamemath.gamepoints.GPointI;
import com.welvoto.framework.FrameWork;

import core.MystFont;
import core.Mystery;
import core.animation.AnimateProperty;
import core.delegates.FunctorInt;
import core.gprenderer.GPCanvas;
import core.gprenderer.GPSprite;
import core.gui.UIComponent;
import core.gui.UIComponentHandler;
import core.gui.UIConteiner;

import game.commons.Com;
import game.commons.GameCommons;
import game.commons.GameCommonsExtender;
import game.commons.GameEffects;
import game.pipeline.PFter;

import java.io.IOException;
import java.util.Vector;

import legacy.StrategGraphic;

/**
 * Drives the top text window and the bottom activity window. New content is first stored as a
 * pending ("will") activity and swapped in only once a hide animation finishes. While the bottom
 * window is not hidden, this handler registers itself through Com.mainTh.setOverlayPFter. lockObject
 * guards all window and activity state; actionEventsLock guards only the action queue.
 */
public class GUIHandler implements PFter, UIComponentHandler, GameCommonsExtender {
	/**
	 * States of botWindowState only. The bottom window cycles HIDEN, TO_VISIBLE, VISIBLE,
	 * TO_HIDEN, HIDEN. The TO_ states mean a Y slide toward that end is running, and the finish
	 * callback settles them.
	 */
	private static final int WINDOW_STATE_HIDEN = 0;
	private static final int WINDOW_STATE_TO_HIDEN = 1;
	private static final int WINDOW_STATE_VISIBLE = 2;
	private static final int WINDOW_STATE_TO_VISIBLE = 3;

	/**
	 * Codes queued through addActionEvent and dispatched in functionate. The param type depends on
	 * the code: int[2] for the inventory and text-list CHANGED codes, Integer for the inventory,
	 * text-list and number selections and NUMBER_CHANGED, Boolean for TEXT_LIST_BACK_SELECTED,
	 * String for TEXT_CHANGED and TEXT_SELECTED, boolean[2] for YES_NO_SELECTED, and unused for
	 * the rest.
	 */
	public static final int ACTION_EVENT_WORLD_MAP_CHANGED = 0;
	public static final int ACTION_EVENT_WORLD_MAP_SELECTED = 1;
	public static final int ACTION_EVENT_INVENTORY_CHANGED = 2;
	public static final int ACTION_EVENT_INVENTORY_SELECTED = 3;
	public static final int ACTION_EVENT_INVENTORY_BACK_SELECTED = 4;
	public static final int ACTION_EVENT_INVENTORY_LEFT_SOFT_SELECTED = 5;
	public static final int ACTION_EVENT_TEXT_LIST_CHANGED = 6;
	public static final int ACTION_EVENT_TEXT_LIST_SELECTED = 7;
	public static final int ACTION_EVENT_TEXT_LIST_BACK_SELECTED = 8;
	public static final int ACTION_EVENT_NUMBER_CHANGED = 9;
	public static final int ACTION_EVENT_NUMBER_CANCEL = 10;
	public static final int ACTION_EVENT_NUMBER_SELECTED = 11;
	public static final int ACTION_EVENT_TEXT_CHANGED = 12;
	public static final int ACTION_EVENT_TEXT_SELECTED = 13;
	public static final int ACTION_EVENT_TEXT_DECLANE = 14;
	public static final int ACTION_EVENT_YES_NO_SELECTED = 15;
	public static final int ACTION_EVENT_YES_NO_CHANGED = 16;
	public static final int ACTION_EVENT_OK_SELECTED = 17;
	public static final int ACTION_EVENT_OK_CHANGED = 18;

	/**
	 * Two distinct objects that getSoftHeight and getSoftHeightAdditional pass to
	 * softHeightFunctor, so one functor can answer both queries.
	 */
	public static final Object FUNCTOR_CONTEXT_GET_SOFT_HEIGHT = new Object();
	public static final Object FUNCTOR_CONTEXT_GET_SOFT_HEIGHT_ADDITIONAL = new Object();

	/**
	 * Modes for positionateSoftButtons: JUST_MID adds only the middle button, TWO adds left and
	 * right, and ALL adds all three.
	 */
	public static final int POSITIONATE_SOFT_TYPE_JUST_MID = 0;
	public static final int POSITIONATE_SOFT_TYPE_TWO = 1;
	public static final int POSITIONATE_SOFT_TYPE_ALL = 2;
	
	/**
	 * Id of the full-screen background component that initWindowsParams rebuilds. clickUIComponent
	 * turns a click on it into a right-soft press.
	 */
	protected static final int UI_ID_BACKGROUND = 99; 
	
	protected static final int UI_ID_BOTTOM_WINDOW = 100; 
	protected static final int UI_ID_TOP_WINDOW = 101; 
	
	/**
	 * Ids of the soft-button components that positionateSoftButtons creates and that
	 * paintSoftButtons switches on.
	 */
	public static final int UI_LEFT_SOFT = 10; 
	public static final int UI_RIGHT_SOFT = 11; 
	public static final int UI_MID_SOFT = 12; 
	
	protected static final int BOTTOM_SHOW_HEALTH_OFFSET = GPHelper.ptsToGp(8); 
	
	/**
	 * Shared sprites that loadResources fills. addForAtlasing reads them, so it must run after
	 * loadResources.
	 */
	public static GPSprite arrowImage;
	
	public static GPSprite personageBackgroundImage;
	static final int AVATAR_BACKGROUND_VERT_OFFSET = GPHelper.ptsToGp(56);
	static final int AVATAR_BACKGROUN_HORIZ_OFFSET = GPHelper.ptsToGp(37);

	public static GPSprite[] slotImages;

	/**
	 * Slide duration for every window animation. disableBotAfterTime starts from this value and is
	 * decreased by Mystery.FrameTimeI, so both use the same time unit.
	 */
	private static final int WINDOWS_ANIMATIONS_TIME = 140;

	protected static GUIDecorator menuDecorator = GUIDecorator.instance;

	protected boolean animateMenu;
	protected GUIHandlerEvents commonEvents;
	protected MystFont font;
	protected MystFont fontDigit;
	protected int lineSpacing;
	protected int screenDensity;
	protected int screenHeight;
	protected int screenWidth;
	/**
	 * Set only in init. getSoftHeight and getSoftHeightAdditional call it, so they need init to
	 * have run first.
	 */
	private FunctorInt softHeightFunctor;
	protected int textSpacing;
	/**
	 * The isActive value last seen by initVisibiblity, used to detect the moments the overlay
	 * turns on or off.
	 */
	protected boolean wasActive = false;
	/**
	 * Loads the arrow and background sprites plus sixteen slot sprites, whose file names end in
	 * indices 0 to 15. Any failed load ends the method with IOException and leaves the remaining
	 * fields unset.
	 */
	public static void loadResources(int preferDensity) throws IOException {
		arrowImage = GPSprite.createGPSprite("/Data/All/itrfc/arrow_up.png", preferDensity);
		personageBackgroundImage = GPSprite.createGPSprite("/Data/All/personage_background.png", preferDensity);
		slotImages = new GPSprite[16];
		for (int i = 0; i < slotImages.length; i++) {
			slotImages[i] = GPSprite.createGPSprite("/Data/All/itrfc/inv_slot_" + i + ".png", preferDensity);
		}
	}

	/**
	 * Appends the pixel data of the 18 sprites in a fixed order: arrow, background, then slots 0
	 * to 15. The static fields are null before loadResources has run, and this loop would then
	 * fail.
	 */
	public static void addForAtlasing(Vector toCollect) {
		toCollect.addElement(arrowImage.imagePx);
		toCollect.addElement(personageBackgroundImage.imagePx);
		for (int i = 0; i < slotImages.length; i++) {
			toCollect.addElement(slotImages[i].imagePx);
		}
	}

	/**
	 * Off-screen buffering is on unless safe buffers are disabled or rendering uses OpenGL. init
	 * recomputes this flag, in case the render type is known only later. The ids 100 and 101 route
	 * animation callbacks back to this handler.
	 */
	protected UIComponent botWindow = new UIComponent(null, menuDecorator, UI_ID_BOTTOM_WINDOW, 7, !Com.safeBuffersDisable && FrameWork.getInstance().getCurrentRenderType() != FrameWork.RENDER_TYPE_OPENGL);
	protected UIComponent topWindow = new UIComponent(null, menuDecorator, UI_ID_TOP_WINDOW, 6, !Com.safeBuffersDisable && FrameWork.getInstance().getCurrentRenderType() != FrameWork.RENDER_TYPE_OPENGL);
	protected int botWindowState = WINDOW_STATE_HIDEN;
	/**
	 * -1 while the top window slides up off screen, +1 while it slides in, and 0 at rest. The
	 * Confirm flag becomes true once animateYUIComponent has reported a step in that direction.
	 */
	protected int topWindowAnimateYDirection = 0;
	protected boolean topWindowAnimateYDirectionConfirm = false;
	/**
	 * Snapshot of a confirmed top-window animation that hideTopWindow interrupted, with its
	 * direction and confirm flag in the next two fields. showTopWindow can copy it back to resume
	 * the interrupted slide. Cleared on every showTopWindow call and when a top animation
	 * finishes.
	 */
	protected AnimateProperty topPrevAnimation = null;
	protected int topPrevWindowAnimateYDirection = 0;
	protected boolean topPrevWindowAnimateYDirectionConfirm = false;
	/**
	 * Holds only the full-screen background component, which initWindowsParams clears and re-adds
	 * on every layout.
	 */
	protected UIConteiner innerUIContainer = new UIConteiner();

	protected final Object lockObject = new Object();

	/**
	 * current* is what is displayed and receives input. will* is waiting to be promoted by
	 * tryActivateTopActivity or tryActivateBotActivity, which then clear it.
	 */
	protected GUIActivityTopText currentTopGUIActivity = null;
	protected GUIActivityTopText willTopGUIActivity = null;
	protected GUIBaseActivity currentBottomGUIActivity = null;
	protected GUIBaseActivity willBottomGUIActivity = null;
	protected GUIHandlerEvents currentEventListener = null;
	protected GUIHandlerEvents willEventListener = null;
	/**
	 * Remembered so that makeSnapshot and restoreSnapshot can replay an OK dialog through the same
	 * immediate path.
	 */
	protected boolean isFastOkAnim = false;
	protected final Object actionEventsLock = new Object();
	/**
	 * Each entry is Object[]{handler, Integer action, param}. functionate replaces the whole
	 * Vector with a new one when it drains it.
	 */
	protected Vector actionEvents = new Vector();

	protected int dividerSize = GPHelper.ptsToGp(1);

	/**
	 * -1 means no countdown. Otherwise it is the time left before functionate calls
	 * disableBotWindow. This is used when the current activity has no bottom window, so there is
	 * no Y slide whose finish could trigger the switch.
	 */
	private long disableBotAfterTime = -1L;

	/**
	 * When true, hideAllWindows does nothing and isReplaceable reports false.
	 */
	private boolean lockReplace = false;

	/**
	 * Shared-data version recorded at the end of the last completed functionate. paint draws
	 * nothing until this matches the current version again.
	 */
	private int successFunctionateForDataVersion = 0;

	/**
	 * Must run before any other instance method. The buffer flags are recomputed here, and
	 * animationSecondHandler is pointed at this handler so window animation callbacks reach it.
	 */
	public void init(MystFont font, MystFont fontDigit, boolean animateMenu, int lineSpacing,
					 FunctorInt softHeightFunctor, int textSpacing, int w, int h, int screenDensity,
					 GUIHandlerEvents commonEvents) {
		this.font = font;
		this.fontDigit = fontDigit;
		this.lineSpacing = lineSpacing;
		this.softHeightFunctor = softHeightFunctor;
		this.textSpacing = textSpacing;
		this.commonEvents = commonEvents;
		this.animateMenu = animateMenu;
		this.screenWidth = w;
		this.screenHeight = h;
		this.screenDensity = screenDensity;

		botWindow.setUseBuffer(!Com.safeBuffersDisable && FrameWork.getInstance().getCurrentRenderType() != FrameWork.RENDER_TYPE_OPENGL);
		topWindow.setUseBuffer(!Com.safeBuffersDisable && FrameWork.getInstance().getCurrentRenderType() != FrameWork.RENDER_TYPE_OPENGL);

		botWindow.animationSecondHandler = this;
		topWindow.animationSecondHandler = this;
	}

	/**
	 * Stores the new size and redoes the layout with the X animation off; forceXY follows
	 * justPaint. The activities then get the new values under the lock, and the background
	 * container gets the density.
	 */
	public void onProvideResolution(int w, int h, int density, boolean justPaint) {
		screenWidth = w;
		screenHeight = h;
		screenDensity = density;

		//recalc windows params
		initWindowsParams(true, justPaint, false);

		synchronized (lockObject) {
			if (currentBottomGUIActivity != null) {
				currentBottomGUIActivity.onChangeResolution(w, h, density);
			}
			if (currentTopGUIActivity != null) {
				currentTopGUIActivity.onChangeResolution(w, h, density);
			}
		}

		innerUIContainer.setScreenDensity(density);
	}

	/**
	 * Can be called from any thread because only actionEventsLock is taken. The event is delivered
	 * on the next functionate, after that frame's window updates. The action code is boxed so the
	 * record fits in an Object array.
	 */
	public void addActionEvent(GUIHandlerEvents handler, int action, Object param) {
		synchronized (actionEventsLock) {
			actionEvents.addElement(new Object[]{handler, new Integer(action), param});
		}
	}

	public void setLockReplace(boolean lockReplace) {
		this.lockReplace = lockReplace;
	}

	protected boolean isTopActive() {
		return this.currentTopGUIActivity != null;
	}

	/**
	 * Every state except HIDEN counts as active, including a window that is still sliding in or
	 * out.
	 */
	protected boolean isBottomActive() {
		return this.botWindowState != WINDOW_STATE_HIDEN;
	}

	public boolean isActive() {
		return isBottomActive();
	}

	/**
	 * Compares isActive with wasActive and reacts only to a change. A change to inactive clears
	 * wasActive first and then calls hideAsCurrent. A change to active calls setAsCurrent first
	 * and then records true. Every window change in this class ends with a call here.
	 */
	protected void initVisibiblity() {
		synchronized (lockObject) {
			boolean active = isActive();
			if (!active && this.wasActive) {
				this.wasActive = false;

				hideAsCurrent();
			} else if (active && !this.wasActive) {
				setAsCurrent();

				this.wasActive = active;
			} else {
				this.wasActive = active;
			}
		}
	}

	/**
	 * Tells the current listener and then the common listener. initWindowsParams calls this after
	 * releasing the lock.
	 */
	protected void menuContentChanged() {
		if (this.currentEventListener != null) {
			this.currentEventListener.onMenuContentChanged();
		}
		if (commonEvents != null) {
			commonEvents.onMenuContentChanged();
		}
	}

	/**
	 * Start-of-menu listeners are notified only if setOverlayPFter accepted this handler.
	 */
	protected void setAsCurrent() {
		if (Com.mainTh.setOverlayPFter(this)) {
			if (this.currentEventListener != null) {
				currentEventListener.onStartShowMenus();
			}
			if (commonEvents != null) {
				commonEvents.onStartShowMenus();
			}
		}
	}

	/**
	 * Runs the end-of-menu notifications and wipes all window state only when
	 * setOverlayPFter(null) returns true. Otherwise the windows keep their state.
	 */
	protected void hideAsCurrent() {
		if (Com.mainTh.setOverlayPFter(null)) {
			if (this.currentEventListener != null) {
				currentEventListener.onEndShowMenus();
			}
			if (commonEvents != null) {
				commonEvents.onEndShowMenus();
			}
			clearWholeState();
		}
	}

	/**
	 * Resets both windows, drops both pending activities and the pending listener, and zeroes
	 * every top-window animation tracker, including the saved previous animation.
	 */
	private void clearWholeState() {
		clearTopWindow();
		clearBotWindow();
		this.willTopGUIActivity = null;
		this.willBottomGUIActivity = null;
		this.willEventListener = null;

		this.topWindowAnimateYDirection = 0;
		this.topWindowAnimateYDirectionConfirm = false;
		this.topPrevAnimation = null;
		this.topPrevWindowAnimateYDirection = 0;
		this.topPrevWindowAnimateYDirectionConfirm = false;
	}

	/**
	 * When replacement is locked, nothing is hidden, so an open menu stays in place.
	 */
	public void hideAllWindows() {
		synchronized (lockObject) {
			if (!this.lockReplace) {
				hideTopWindow();
				hideBottomWindow(true);
			}
		}
	}

	/**
	 * With animation, starts a slide of the top window to -height unless it is already heading
	 * there. Without animation, clears it at once. With no current top activity, it only tries to
	 * promote a pending one. It ends with a visibility check.
	 */
	public void hideTopWindow() {
		synchronized (lockObject) {
			if (this.currentTopGUIActivity != null) {
				if (animateMenu) {
					if (topWindow.animateY.needValue != -topWindow.height) {
						// Before the direction is overwritten, a confirmed slide is saved. For
						// example, if a confirmed slide-in (+1) is interrupted here, showTopWindow
						// can later restore that +1 slide instead of letting the hide run.
						if (this.topWindowAnimateYDirectionConfirm && this.topWindowAnimateYDirection != 0) {
							this.topPrevAnimation = new AnimateProperty();
							this.topWindow.animateY.copyTo(this.topPrevAnimation);
							this.topPrevWindowAnimateYDirection = this.topWindowAnimateYDirection;
							this.topPrevWindowAnimateYDirectionConfirm = this.topWindowAnimateYDirectionConfirm;
						}
						this.topWindowAnimateYDirection = -1;
						this.topWindowAnimateYDirectionConfirm = false;
						topWindow.startAnimationY(topWindow.y, -topWindow.height,
								WINDOWS_ANIMATIONS_TIME);
					}
				} else {
					disableTopWindow();
				}
			} else {
				tryActivateTopActivity(false);
			}

			initVisibiblity();
		}
	}

	/**
	 * Clears the current top activity, then promotes any pending one with the height animation
	 * enabled.
	 */
	private void disableTopWindow() {
		synchronized (lockObject) {
			clearTopWindow();
			tryActivateTopActivity(true);

			initVisibiblity();
		}
	}

	private void clearTopWindow() {
		this.currentTopGUIActivity = null;
		topWindow.setHandler(null);
		topWindow.clearAnimationY();
	}

	/**
	 * A pending top text is shown only when a bottom activity is current or pending; otherwise it
	 * is discarded. With animation, the slide in from -height starts only when no Y animation is
	 * running, so a running one is not restarted.
	 */
	private void tryActivateTopActivity(boolean withAnimHeight) {
		synchronized (lockObject) {
			if (this.currentTopGUIActivity == null) {
				if (this.willTopGUIActivity != null) {
					if (currentBottomGUIActivity != null || willBottomGUIActivity != null) {
						willTopGUIActivity.activate(withAnimHeight);
						willTopGUIActivity = null;

                        if (animateMenu) {
                            if (!topWindow.isActiveAnimationY()) {
                                topWindowAnimateYDirection = 1;
                                topWindowAnimateYDirectionConfirm = false;
                                topWindow.startAnimationY(-topWindow.height, topWindow.y,
										WINDOWS_ANIMATIONS_TIME);
                            }
                        }
					} else {
						willTopGUIActivity = null;
					}
				}
			}
		}
	}

	/**
	 * Despite its name, this is the entry point that moves toward the pending bottom activity;
	 * when forceHide is false it often shows the next activity rather than hiding. It ends with a
	 * visibility check.
	 */
	public void hideBottomWindow(boolean forceHide) {
		synchronized (lockObject) {
			if (animateMenu) {
				// A current activity that draws no bottom window has nothing to slide, so the
				// switch is timed by the disableBotAfterTime countdown in functionate.
				if (this.currentBottomGUIActivity != null && !this.currentBottomGUIActivity.isUseBotWindow()) {
					this.botWindowState = WINDOW_STATE_TO_HIDEN;
					this.disableBotAfterTime = WINDOWS_ANIMATIONS_TIME;
				} else {
					switch (botWindowState) {
						case WINDOW_STATE_VISIBLE:
							// With no pending activity the window slides off the bottom. A pending
							// activity that also uses the window is swapped in place. One that
							// does not use the window waits until the slide-out finishes.
							if (this.willBottomGUIActivity == null) {
								this.botWindowState = WINDOW_STATE_TO_HIDEN;
								this.botWindow.startAnimationY(this.botWindow.y, screenHeight,
										WINDOWS_ANIMATIONS_TIME);
							} else {
								if (this.willBottomGUIActivity.isUseBotWindow()) {
									tryActivateBotActivity();
								} else {
									this.botWindowState = WINDOW_STATE_TO_HIDEN;
									this.botWindow.startAnimationY(this.botWindow.y, screenHeight,
											WINDOWS_ANIMATIONS_TIME);
								}
							}
							break;
						// A window still sliding in is reversed only by a forced hide. Otherwise
						// the pending activity waits for finishAnimationYUIComponent, which
						// settles VISIBLE and then promotes it.
						case WINDOW_STATE_TO_VISIBLE:
							if (forceHide) {
								this.botWindowState = WINDOW_STATE_TO_HIDEN;
								this.botWindow.startAnimationY(this.botWindow.y, screenHeight,
										WINDOWS_ANIMATIONS_TIME);
							}
							break;
						// Nothing is on screen, so the pending activity can be promoted at once. A
						// TO_HIDEN window falls through this switch and waits for its finish
						// callback.
						case WINDOW_STATE_HIDEN:
							tryActivateBotActivity();
							break;
					}
				}
			} else {
				// Without animation every change is immediate.
				disableBotWindow();
			}

			initVisibiblity();
		}
	}

	/**
	 * Both listeners hear onDisableMenu with the current and pending contexts, before
	 * clearBotWindow drops the current listener. The pending activity is then promoted and the
	 * overlay visibility is rechecked.
	 */
	private void disableBotWindow() {
		synchronized (lockObject) {
			if (currentEventListener != null) {
				currentEventListener.onDisableMenu(currentBottomGUIActivity != null ? currentBottomGUIActivity.context : null,
						willBottomGUIActivity == null ? null : willBottomGUIActivity.context);
			}
			if (commonEvents != null) {
				commonEvents.onDisableMenu(currentBottomGUIActivity != null ? currentBottomGUIActivity.context : null,
						willBottomGUIActivity != null ? willBottomGUIActivity.context : null);
			}

			clearBotWindow();
			tryActivateBotActivity();

			initVisibiblity();
		}
	}

	private void clearBotWindow() {
		this.botWindowState = WINDOW_STATE_HIDEN;
		this.currentEventListener = null;
		this.currentBottomGUIActivity = null;
		botWindow.setHandler(null);
		// Stops any Y slide by settling the animation at the window's present y.
		this.botWindow.animateY.clearAnimation(this.botWindow.y);
	}

	/**
	 * Acts only in HIDEN or VISIBLE. In the two transit states it does nothing, and
	 * finishAnimationYUIComponent calls it again once the slide ends.
	 */
	private void tryActivateBotActivity() {
		synchronized (lockObject) {
			switch (this.botWindowState) {
				case WINDOW_STATE_HIDEN:
				case WINDOW_STATE_VISIBLE:
					if (this.willBottomGUIActivity != null) {
						if (this.botWindowState == WINDOW_STATE_VISIBLE &&
								this.currentBottomGUIActivity.isUseBotWindow() &&
								!this.willBottomGUIActivity.isUseBotWindow()) {

							// hide bot window, wait for finish animation sccessor callbacks
							hideBottomWindow(false);
						} else {
							// commonEvents receives this onDisableMenu only when a current
							// listener exists.
							if (this.currentEventListener != null) {
								this.currentEventListener.onDisableMenu(currentBottomGUIActivity != null ? currentBottomGUIActivity.context : null,
										willBottomGUIActivity.context);
								if (commonEvents != null) {
									commonEvents.onDisableMenu(currentBottomGUIActivity != null ? currentBottomGUIActivity.context : null,
											willBottomGUIActivity.context);
								}
							}

							this.currentEventListener = this.willEventListener;
							this.currentBottomGUIActivity = this.willBottomGUIActivity;

							// A window-using activity entering from HIDEN gets TO_VISIBLE, so
							// initWindowsParams below slides it up from the screen bottom; without
							// animation it is VISIBLE at once. From VISIBLE the state is kept. An
							// activity without a bottom window is VISIBLE immediately.
							if (this.currentBottomGUIActivity.isUseBotWindow()) {
								switch (this.botWindowState) {
									case WINDOW_STATE_HIDEN:
										if (animateMenu) {
											this.botWindowState = WINDOW_STATE_TO_VISIBLE;
										} else {
											this.botWindowState = WINDOW_STATE_VISIBLE;
										}
										break;
								}
							} else {
								this.botWindowState = WINDOW_STATE_VISIBLE;
							}

							this.currentBottomGUIActivity.activate();
							Com.mainTh.cleareWasPresses();

							// The pending fields are cleared only after the promotion above, so
							// the onDisableMenu calls could still read the pending context.
							clearWillActivity();

							if (this.currentEventListener != null) {
								this.currentEventListener.onEnableMenu();
							}
							if (commonEvents != null) {
								commonEvents.onEnableMenu();
							}

							// Lays out for the new activity. In TO_VISIBLE this starts the
							// slide-in, or finishes the transition at once if no slide is needed.
							initWindowsParams();
						}
					}
					break;
			}
		}
	}

	/**
	 * Bottom-window input is accepted only in VISIBLE and TO_VISIBLE, so an activity that is
	 * sliding out or already gone ignores keys and pointers.
	 */
	private boolean isBotWindowContorollable() {
		return (this.botWindowState != WINDOW_STATE_HIDEN && this.botWindowState != WINDOW_STATE_TO_HIDEN);
	}

	/**
	 * Font height plus spacing above and below; for example, a font height of 20 with lineSpacing
	 * 3 gives 26.
	 */
	protected int getOneLineHeight() {
		return this.font.fontHeightGp + this.lineSpacing * 2;
	}

	/**
	 * Default layout: top-height animation on, positions not forced, X animation allowed.
	 */
	public void initWindowsParams() {
		initWindowsParams(true, false, true);
	}

	public void initWindowsParams(boolean enableTopHeightAnim) {
		initWindowsParams(enableTopHeightAnim, false, true);
	}

	/**
	 * Lays out both windows. The vertical budget is handed first to the bottom window, and what
	 * the bottom content leaves goes to the top window. The caller's lock, if any, is re-entered.
	 */
	public void initWindowsParams(boolean enableTopHeightAnim, boolean forceXY, boolean withAnimX) {
		synchronized (lockObject) {
			this.innerUIContainer.clear();
			// Full-screen background that catches clicks outside both windows.
			this.innerUIContainer.addComponent(new UIComponent(this, menuDecorator,
					UI_ID_BACKGROUND, 0, false, false,
					screenWidth, screenHeight, 0, 0, 4, 0, 0, screenWidth, 0,
					screenHeight));

			// The budget starts as the screen height minus the top safe-area padding and the
			// bottom activity's own offset. Decoration margins are then removed: two claw-corner
			// offsets when a bottom window is drawn, and the snake margins above and below when
			// the top window is shown.
			int availHeight = screenHeight - Com.mainTh.getSafeAreaPaddingTopGp() - (this.currentBottomGUIActivity == null ? 0 : this.currentBottomGUIActivity.getBotWindowAddingOffset());
			if (isBottomActive() && isTopActive()) {
				if (this.currentBottomGUIActivity != null && this.currentBottomGUIActivity.isUseBotWindow()) {
					availHeight -= GUIDecorator.CLAW_CORNER_OFF_Y;
					availHeight -= GUIDecorator.CLAW_CORNER_OFF_Y;
				}
				availHeight -= GUIDecorator.SNAKE_TOP_OFF_Y;
				availHeight -= GUIDecorator.SNAKE_BOT_SIZE_Y - GUIDecorator.SNAKE_BOT_OFF_Y;
			} else if (isBottomActive()) {
				if (this.currentBottomGUIActivity != null && this.currentBottomGUIActivity.isUseBotWindow()) {
					availHeight -= GUIDecorator.CLAW_CORNER_OFF_Y;
					availHeight -= GUIDecorator.CLAW_CORNER_OFF_Y;
				}
			} else if (isTopActive()) {
				availHeight -= GUIDecorator.SNAKE_TOP_OFF_Y;
				availHeight -= GUIDecorator.SNAKE_BOT_SIZE_Y - GUIDecorator.SNAKE_BOT_OFF_Y;
			}

			if (isBottomActive() && this.currentBottomGUIActivity != null && this.currentBottomGUIActivity.isUseBotWindow()) {
				int height = this.currentBottomGUIActivity.getPreferContentHeight(availHeight);
				boolean wasAnimX = this.botWindow.isActiveAnimationX();
				boolean wasAnimY = this.botWindow.isActiveAnimationY();
				// Snaps X instead of animating when the caller disabled X animation, when the menu
				// is not animated, or when the window is just starting to slide in without a
				// running X animation. In that last case the window appears at its final X and
				// only slides vertically.
				boolean forceByX = (!withAnimX || !this.animateMenu || (this.botWindowState == WINDOW_STATE_TO_VISIBLE && !wasAnimX));
				this.botWindow.setPosition(screenWidth, screenHeight, 3, 0, 5, this.currentBottomGUIActivity.getBotWindowAddingOffset(),
						0, this.currentBottomGUIActivity.getPreferContentWidth(), 0, height, !forceByX, forceByX, this.animateMenu,
						!this.animateMenu, forceByX ? 0L : WINDOWS_ANIMATIONS_TIME, this.animateMenu ? WINDOWS_ANIMATIONS_TIME : 0L,
						false);

				// Restarts the X slide when none is running or the running one still targets an
				// old position.
				if (this.animateMenu &&
						(!this.botWindow.isActiveAnimationX() ||
								this.botWindow.animateX.needValue != this.botWindow.xByPosition)) {
					this.botWindow.clearAnimationX();
					this.botWindow.startAnimationX(this.botWindow.x, this.botWindow.xByPosition, WINDOWS_ANIMATIONS_TIME);
				}
				if (this.animateMenu) {
					switch (botWindowState) {
						// In the hidden states the Y target is screenHeight, below the screen. A
						// new slide starts only if the window is not already there or heading
						// there.
						case WINDOW_STATE_TO_HIDEN:
						case WINDOW_STATE_HIDEN:
							if ((!wasAnimY && this.botWindow.y != screenHeight) ||
									(wasAnimY && this.botWindow.animateY.needValue != screenHeight)) {
								this.botWindow.clearAnimationY();
								this.botWindow.startAnimationY(this.botWindow.y, screenHeight, WINDOWS_ANIMATIONS_TIME);
							}
							break;
						// In the visible states the target is yByPosition. A fresh TO_VISIBLE with
						// no Y animation starts from screenHeight, so the window rises from below
						// the screen.
						case WINDOW_STATE_TO_VISIBLE:
						case WINDOW_STATE_VISIBLE:
							if ((!wasAnimY && this.botWindow.y != this.botWindow.yByPosition) ||
									(wasAnimY && this.botWindow.animateY.needValue != this.botWindow.yByPosition)) {
								this.botWindow.clearAnimationY();
								this.botWindow.startAnimationY(this.botWindowState == WINDOW_STATE_TO_VISIBLE && !wasAnimY ? screenHeight : this.botWindow.y, this.botWindow.yByPosition, WINDOWS_ANIMATIONS_TIME);
							}
							break;
					}
				}
			}

			// The top window receives only the height the bottom content leaves.
			if (isBottomActive() && this.currentBottomGUIActivity != null && this.currentBottomGUIActivity.isUseBotWindow()) {
				availHeight -= this.botWindow.heightContentByPosition;
			}

			if (isTopActive() && this.currentTopGUIActivity != null) {
				int prefHeight = this.currentTopGUIActivity.getPreferContentHeight(availHeight);
				// Clamped between the decoration minimum and the budget. For example, with a
				// budget of 300 and a minimum of 80, a preferred height of 50 gives 80 and one of
				// 400 gives 300.
				int height = Math.min(availHeight, Math.max(prefHeight, GUIDecorator.SNAKE_TOP_SIZE_Y
						- GUIDecorator.SNAKE_TOP_OFF_Y + GUIDecorator.SNAKE_BOT_OFF_Y));
				// Top position animates while a Y slide is running or a direction is set, unless
				// forceXY is set, and snaps otherwise. Its height animates only when the menu is
				// animated and enableTopHeightAnim is true.
				this.topWindow.setPosition(screenWidth, screenHeight, 3, 0, 4, Com.mainTh.getSafeAreaPaddingTopGp(),
						0, this.currentTopGUIActivity.getPreferContentWidth(), 0, height, (this.topWindow.isActiveAnimationY() || this.topWindowAnimateYDirection != 0) && !forceXY,
						!this.topWindow.isActiveAnimationY() && this.topWindowAnimateYDirection == 0, 0L, this.animateMenu &&
								enableTopHeightAnim ? (long) WINDOWS_ANIMATIONS_TIME : 0L);
			}
		}

		menuContentChanged();

		// check for finished animation
		synchronized (lockObject) {
			// If the window was already at its target, setPosition left no Y animation, so no
			// finish callback would arrive. It is called directly here so TO_VISIBLE still becomes
			// VISIBLE and any pending activity is promoted.
			if (isBottomActive() && this.animateMenu && this.botWindowState == WINDOW_STATE_TO_VISIBLE &&
					!this.botWindow.isActiveAnimationY()) {
				finishAnimationYUIComponent(this.botWindow);
			}
		}
	}

	/**
	 * Updates the data in place only when the current bottom activity is a text list; it returns
	 * false otherwise. A pending text list is not touched.
	 */
	public boolean forceDataBottomWindowTextList(String[] texts, int[] textsIds,
										   int choosedIndex) {
		synchronized (lockObject) {
			boolean res = false;
			if (this.currentBottomGUIActivity instanceof GUIActivityTextList) {
				((GUIActivityTextList) this.currentBottomGUIActivity).forceNewData(texts, textsIds,
						choosedIndex);
				res = true;
			}
			return res;
		}
	}

	/**
	 * Same sequence as the other show methods: start hiding the top window, build and init the
	 * activity, make it pending with its listener, then let hideBottomWindow(false) decide when it
	 * replaces the current one.
	 */
	public void showBottomWindowTextList(String[] texts, int[] textsIds, String rightSoftText,
								   int choosedIndex, int hightlightItemIndex, int activityTextListStyle,
								   GUIHandlerEvents eventListener, Object context) {
		synchronized (lockObject) {
			hideTopWindow();

			GUIActivityTextList activityTextList = new GUIActivityTextList(this, context);
			activityTextList.init(texts, textsIds, rightSoftText, choosedIndex, hightlightItemIndex, activityTextListStyle);
			setWillActivity(eventListener, activityTextList);

			hideBottomWindow(false);
		}
	}

	public void showBottomWindowWorldMap(int mapX, int mapY, int[][] questsMarks,
								   GUIHandlerEvents eventListener, Object context) {
		synchronized (lockObject) {
			hideTopWindow();

			GUIActivityWorldMap activityWorldMap = new GUIActivityWorldMap(this, context);
			activityWorldMap.init(mapX, mapY, questsMarks);
			setWillActivity(eventListener, activityWorldMap);

			hideBottomWindow(false);
		}
	}

	public void showBottomWindowInventory(String[] slotsSymbols, int[] slotsNumbers, boolean[] slotPutons, int curSlot,
									String leftSoftText, String rightSoftText, String midSoftText, boolean justMid, StrategGraphic strategGraphic,
									int hightlightedItemIndex, int activityInventoryStyle, GUIHandlerEvents eventListener,
									Object context) {
		synchronized (lockObject) {
			hideTopWindow();

			GUIActivityInventory activityInventory = new GUIActivityInventory(this, context);
			activityInventory.init(slotsSymbols, slotsNumbers, slotPutons, curSlot, leftSoftText, rightSoftText, midSoftText,
					justMid, strategGraphic, hightlightedItemIndex, activityInventoryStyle);
			setWillActivity(eventListener, activityInventory);

			hideBottomWindow(false);
		}
	}

	public void showBottomWindowNumberEnter(int curVal, int minVal, int maxVal, String hintText,
										 GUIHandlerEvents eventListener, Object context) {
		synchronized (lockObject) {
			hideTopWindow();

			GUIActivityNumber activityNumber = new GUIActivityNumber(this, context);
			activityNumber.init(curVal, minVal, maxVal, hintText);
			setWillActivity(eventListener, activityNumber);

			hideBottomWindow(false);
		}
	}

	/**
	 * Starts on keyboard 0.
	 */
	public void showBottomWindowTextEnter(String startText, int activityKeyboard, GUIHandlerEvents eventListener, Object context) {
		showBottomWindowTextEnter(startText, 0, activityKeyboard, eventListener, context);
	}

	public void showBottomWindowTextEnter(String startText, int startKeyboard, int activityKeyboardStyle, GUIHandlerEvents eventListener, Object context) {
		synchronized (lockObject) {
			hideTopWindow();

			GUIActivityKeyboard activityKeyboard = new GUIActivityKeyboard(this, activityKeyboardStyle, context);
			activityKeyboard.init(startText, startKeyboard);
			setWillActivity(eventListener, activityKeyboard);

			hideBottomWindow(false);
		}
	}

	public void showBottomWindowYesNo(GUIHandlerEvents eventListener, int hightlightedItemIndex, Object context) {
		synchronized (lockObject) {
			hideTopWindow();

			GUIActivityYesNo activityYesNo = new GUIActivityYesNo(this, context);
			activityYesNo.init(hightlightedItemIndex);
			setWillActivity(eventListener, activityYesNo);

			hideBottomWindow(false);
		}
	}

	public void showBottomWindowYesNo(GUIHandlerEvents eventListener, String specYes, String specNo, int hightlightedItemIndex, Object context) {
		synchronized (lockObject) {
			hideTopWindow();

			GUIActivityYesNo activityYesNo = new GUIActivityYesNo(this, specYes, specNo, context);
			activityYesNo.init(hightlightedItemIndex);
			setWillActivity(eventListener, activityYesNo);

			hideBottomWindow(false);
		}
	}

	public void showBottomWindowOK(GUIHandlerEvents eventListener, int hightlightedItemIndex, Object context) {
		showBottomWindowOK(eventListener, hightlightedItemIndex, false, context);
	}

	public void showBottomWindowOK(GUIHandlerEvents eventListener, int hightlightedItemIndex,
								   boolean fastAnim, Object context) {
		synchronized (lockObject) {
			isFastOkAnim = fastAnim;

			// The fast path skips both slides: the top window is cleared and the bottom window
			// disabled right away, so the OK activity becomes current within this call.
			if (fastAnim) {
				disableTopWindow();

				GUIActivityOK activityOK = new GUIActivityOK(this, context);
				activityOK.init(hightlightedItemIndex);
				setWillActivity(eventListener, activityOK);

				disableBotWindow();
			} else {
				hideTopWindow();

				GUIActivityOK activityOK = new GUIActivityOK(this, context);
				activityOK.init(hightlightedItemIndex);
				setWillActivity(eventListener, activityOK);

				hideBottomWindow(false);
			}
		}
	}

	/**
	 * Replacing a pending activity tells the listener of the one being dropped. commonEvents is
	 * told even when nothing was pending, with null as the old context.
	 */
	private void setWillActivity(GUIHandlerEvents eventListener, GUIBaseActivity activity) {
		if (this.willEventListener != null) {
			this.willEventListener.onDisableMenu(this.willBottomGUIActivity != null ? this.willBottomGUIActivity.context : null,
					activity == null ? null : activity.context);
		}
		if (commonEvents != null) {
			commonEvents.onDisableMenu(this.willBottomGUIActivity != null ? this.willBottomGUIActivity.context : null,
					activity != null ? activity.context : null);
		}

		this.willEventListener = eventListener;
		this.willBottomGUIActivity = activity;
	}

	private void clearWillActivity() {
		this.willEventListener = null;
		this.willBottomGUIActivity = null;
	}

	/**
	 * Captures only the current bottom activity, its listener and the fast flag. A pending
	 * activity and the top window are not included.
	 */
	public GUIHandlerSnapshot makeSnapshot() {
		synchronized (lockObject) {
			return new GUIHandlerSnapshot(this.currentEventListener, this.currentBottomGUIActivity,
					this.isFastOkAnim);
		}
	}

	/**
	 * Reinstalls the saved activity object itself, without creating a new one. The fast path
	 * applies only to an OK activity saved with fastAnim; every other activity goes through the
	 * animated path.
	 */
	public void restoreSnapshot(GUIHandlerSnapshot snapshot) {
		synchronized (lockObject) {
			if (snapshot.bottomActivity instanceof GUIActivityOK && snapshot.fastAnim) {
				disableTopWindow();
				setWillActivity(snapshot.eventListener, snapshot.bottomActivity);
				disableBotWindow();
			} else {
				hideTopWindow();
				setWillActivity(snapshot.eventListener, snapshot.bottomActivity);
				hideBottomWindow(false);
			}
		}
	}

	/**
	 * Resets every top-window decoration after setting the text.
	 */
	public void showTopWindow(String text) {
		synchronized (lockObject) {
			showTopWindow(text, true);
		}
	}

	public void showTopWindow(String text, boolean resetAdditioanlDecor) {
		synchronized (lockObject) {
			// When no top slide is running, a pending activity is created and promoted, or the
			// current activity's text is replaced in place.
			if (!(this.topWindowAnimateYDirection != 0 && this.currentTopGUIActivity != null)) {
				if (this.currentTopGUIActivity == null) {
					setWillTopActivity(text);
					tryActivateTopActivity(false);
				} else {
					resetCurrentTopActivity(text);
				}
			} else {
				// The window is sliding out. If that slide is confirmed, the text only waits as
				// pending, and the finish callback promotes it.
				if (this.topWindowAnimateYDirection < 0) {
					if (this.topWindowAnimateYDirectionConfirm) {
						setWillTopActivity(text);
					} else {
						// An unconfirmed hide with no saved slide is cut short: the window is
						// cleared and the new text promoted at once.
						if (this.topPrevAnimation == null) {
							setWillTopActivity(text);
							disableTopWindow();
							this.topWindow.forceAnimationY();
						} else {
							// An unconfirmed hide that interrupted a confirmed slide restores that
							// slide. The text goes into the current activity if the slide was an
							// entry, and into a pending one otherwise.
							if (this.topPrevWindowAnimateYDirection > 0) {
								resetCurrentTopActivity(text);
							} else {
								setWillTopActivity(text);
							}
							this.topPrevAnimation.copyTo(this.topWindow.animateY);
							this.topWindowAnimateYDirection = this.topPrevWindowAnimateYDirection;
							this.topWindowAnimateYDirectionConfirm = this.topPrevWindowAnimateYDirectionConfirm;
						}
					}
				} else if (this.topWindowAnimateYDirection > 0) {
					// The window is already sliding in, so only its text changes.
					resetCurrentTopActivity(text);
				}
			}
			// Any saved slide is dropped, whichever branch ran.
			this.topPrevAnimation = null;

			initVisibiblity();

			if (resetAdditioanlDecor) {
				hideTopWindowDecorAll();
			}
		}
	}

	/**
	 * Reuses the current activity with a new text, so its window stays where it is.
	 */
	private void resetCurrentTopActivity(String text) {
		synchronized (lockObject) {
			if (this.currentTopGUIActivity != null) {
				this.currentTopGUIActivity.initText(text);
				this.currentTopGUIActivity.activate();
			}
		}
	}

	/**
	 * Replaces any earlier pending top text. The activity has no context.
	 */
	private void setWillTopActivity(String text) {
		synchronized (lockObject) {
			GUIActivityTopText activityTopText = new GUIActivityTopText(this, null);
			activityTopText.initText(text);
			this.willTopGUIActivity = activityTopText;
		}
	}

	/**
	 * This and the other decor methods change the pending top activity when there is one, so the
	 * decor shows when it appears. Otherwise they change the current one and recalculate its
	 * layout. The visibility check runs after the lock is released.
	 */
	public void showTopWindowDecorAvatar(StrategGraphic decorStrateg) {
		synchronized (lockObject) {
			if (this.willTopGUIActivity != null) {
				this.willTopGUIActivity.initDecorAvatar(decorStrateg);
			} else if (this.currentTopGUIActivity != null) {
				this.currentTopGUIActivity.initDecorAvatar(decorStrateg);
				this.currentTopGUIActivity.recalcParams();
			}
		}
		initVisibiblity();
	}

	public void hideTopWindowDecorAvatar() {
		synchronized (lockObject) {
			if (this.willTopGUIActivity != null) {
				this.willTopGUIActivity.hideDecorAvatar();
			} else if (this.currentTopGUIActivity != null) {
				this.currentTopGUIActivity.hideDecorAvatar();
				this.currentTopGUIActivity.recalcParams();
			}
		}
		initVisibiblity();
	}

	public void showTopWindowDecorUnit(int head, int body) {
		synchronized (lockObject) {
			if (this.willTopGUIActivity != null) {
				this.willTopGUIActivity.initDecorUnit(head, body);
			} else if (this.currentTopGUIActivity != null) {
				this.currentTopGUIActivity.initDecorUnit(head, body);
				this.currentTopGUIActivity.recalcParams();
			}
		}
		initVisibiblity();
	}

	public void hideTopWindowDecorUnit() {
		synchronized (lockObject) {
			if (this.willTopGUIActivity != null) {
				this.willTopGUIActivity.hideDecorUnit();
			} else if (this.currentTopGUIActivity != null) {
				this.currentTopGUIActivity.hideDecorUnit();
				this.currentTopGUIActivity.recalcParams();
			}
		}
		initVisibiblity();
	}

	public void showTopWindowDecorUnits(int[][] units) {
		synchronized (lockObject) {
			if (this.willTopGUIActivity != null) {
				this.willTopGUIActivity.initDecorUnits(units);
			} else if (this.currentTopGUIActivity != null) {
				this.currentTopGUIActivity.initDecorUnits(units);
				this.currentTopGUIActivity.recalcParams();
			}
		}
		initVisibiblity();
	}

	public void hideTopWindowDecorUnits() {
		synchronized (lockObject) {
			if (this.willTopGUIActivity != null) {
				this.willTopGUIActivity.hideDecorUnits();
			} else if (this.currentTopGUIActivity != null) {
				this.currentTopGUIActivity.hideDecorUnits();
				this.currentTopGUIActivity.recalcParams();
			}
		}
		initVisibiblity();
	}

	/**
	 * Three separate locked steps, so another thread can run between them.
	 */
	public void hideTopWindowDecorAll() {
		hideTopWindowDecorAvatar();
		hideTopWindowDecorUnit();
		hideTopWindowDecorUnits();
	}

	/**
	 * Skips the frame while shared data is being changed, or until a functionate has completed
	 * since the version last changed. Drawing order is background, top window, bottom window, so
	 * the bottom window paints last. The background is drawn outside the lock.
	 */
	public void paint(GPCanvas g, boolean justPaint) {
		if (GameCommons.instance.isSharedCriticalDataChangiesActive() ||
				this.successFunctionateForDataVersion != GameCommons.instance.getSharedCriticalDataChangiesVersion()) {
			return;
		}
		this.innerUIContainer.paint(g);
		synchronized (this.lockObject) {
			if (this.currentTopGUIActivity != null) {
				this.currentTopGUIActivity.uiConteiner.paint(g);
			}
			if (this.currentBottomGUIActivity != null) {
				this.currentBottomGUIActivity.uiConteiner.paint(g);
			}
		}
	}

	@Override
	public void onSetAssHandlerEvent() {
		Com.showCursor();
	}

	public void functionateUnderDrawProgress() {

	}

	public void functionate() {
		// Read before the lock is taken, so every activity gets the same value this frame.
		boolean wasFontAnim = this.font.wasAnimationStep();

		synchronized (this.lockObject) {
			// Example: from 140 with a frame time of 33, the value goes 107, 74, 41, 8 and then
			// -25, so disableBotWindow runs on the fifth call.
			if (this.disableBotAfterTime >= 0L) {
				this.disableBotAfterTime -= Mystery.FrameTimeI;
				if (this.disableBotAfterTime < 0L) {
					this.disableBotAfterTime = -1L;
					disableBotWindow();
				}
			}

			// Each activity's container advances before the activity itself. The null check is
			// repeated because the first call could change the current activity.
			if (this.currentTopGUIActivity != null) {
				this.currentTopGUIActivity.uiConteiner.functional((int) Mystery.FrameTimeI);
			}
			if (this.currentTopGUIActivity != null) {
				this.currentTopGUIActivity.functional(wasFontAnim);
			}

			if (this.currentBottomGUIActivity != null) {
				this.currentBottomGUIActivity.uiConteiner.functional((int) Mystery.FrameTimeI);
			}
			if (this.currentBottomGUIActivity != null) {
				this.currentBottomGUIActivity.functional(wasFontAnim);
			}

			if (this.currentEventListener != null) {
				this.currentEventListener.functionate();
			}

			this.innerUIContainer.functional((int) Mystery.FrameTimeI);
		}

		// The queue is swapped under its own lock, and handlers run with neither lock held. A
		// handler can therefore call addActionEvent or a show method; events it queues are
		// delivered on the next call.
		Vector tempActs = null;
		synchronized (this.actionEventsLock) {
			if (this.actionEvents.size() > 0) {
				tempActs = this.actionEvents;
				this.actionEvents = new Vector();
			}
		}

		if (tempActs != null) {
			int l = tempActs.size();
			for (int i = 0; i < l; i++) {
				Object[] arr = (Object[]) tempActs.elementAt(i);
				GUIHandlerEvents handler = (GUIHandlerEvents) arr[0];
				int action = ((Integer) arr[1]).intValue();
				Object param = arr[2];

				switch (action) {
					case GUIHandler.ACTION_EVENT_WORLD_MAP_CHANGED:
						handler.onWorldMapChanged();
						break;
					case GUIHandler.ACTION_EVENT_WORLD_MAP_SELECTED:
						handler.onWorldMapSelected();
						break;
					case GUIHandler.ACTION_EVENT_INVENTORY_CHANGED:
						handler.onInventoryChanged(((int[]) param)[0], ((int[]) param)[1]);
						break;
					case GUIHandler.ACTION_EVENT_INVENTORY_SELECTED:
						handler.onInventorySelected(((Integer) param).intValue());
						break;
					case GUIHandler.ACTION_EVENT_INVENTORY_BACK_SELECTED:
						handler.onInventoryBackSelected();
						break;
					case GUIHandler.ACTION_EVENT_INVENTORY_LEFT_SOFT_SELECTED:
						handler.onInventoryLeftSoftSelected();
						break;
					case GUIHandler.ACTION_EVENT_TEXT_LIST_CHANGED:
						handler.onTextListChanged(((int[]) param)[0], ((int[]) param)[1]);
						break;
					case GUIHandler.ACTION_EVENT_TEXT_LIST_SELECTED:
						handler.onTextListSelected(((Integer) param).intValue());
						break;
					case GUIHandler.ACTION_EVENT_TEXT_LIST_BACK_SELECTED:
						// Passed as the boxed Boolean.
						handler.onTextListBackSelected((Boolean) param);
						break;
					case GUIHandler.ACTION_EVENT_NUMBER_CHANGED:
						handler.onNumberChanged(((Integer) param).intValue());
						break;
					case GUIHandler.ACTION_EVENT_NUMBER_CANCEL:
						handler.onNumberCancel();
						break;
					case GUIHandler.ACTION_EVENT_NUMBER_SELECTED:
						handler.onNumberSelected(((Integer) param).intValue());
						break;
					case GUIHandler.ACTION_EVENT_TEXT_CHANGED:
						handler.onTextChanged((String) param);
						break;
					case GUIHandler.ACTION_EVENT_TEXT_SELECTED:
						handler.onTextSelected((String) param);
						break;
					case GUIHandler.ACTION_EVENT_TEXT_DECLANE:
						handler.onTextDeclane();
						break;
					case GUIHandler.ACTION_EVENT_YES_NO_SELECTED:
						handler.onYesNoSelected(((boolean[]) param)[0], ((boolean[]) param)[1]);
						break;
					case GUIHandler.ACTION_EVENT_YES_NO_CHANGED:
						handler.onYesNoChanged();
						break;
					case GUIHandler.ACTION_EVENT_OK_SELECTED:
						handler.onOKSelected();
						break;
					case GUIHandler.ACTION_EVENT_OK_CHANGED:
						handler.onOKChanged();
						break;
				}
			}
		}

		// Recorded last, so paint resumes only after a complete pass, including event dispatch,
		// for this version.
		this.successFunctionateForDataVersion = GameCommons.instance.getSharedCriticalDataChangiesVersion();
	}

	/**
	 * Releases held input on both activities. The bottom one is released even when it is not
	 * controllable.
	 */
	public void releaseAllEvent() {
		synchronized (this.lockObject) {
			if (this.currentBottomGUIActivity != null) {
				this.currentBottomGUIActivity.releasAll();
			}
			if (this.currentTopGUIActivity != null) {
				this.currentTopGUIActivity.releasAll();
			}
		}
	}

	@Override
	public boolean isReplaceable() {
		return !this.lockReplace;
	}

	@Override
	public void onAfterHardLoad() {
	}

	/**
	 * Each unit of num becomes a press-release pair. Positive values go down and negative values
	 * go up; for example, -2 gives two up presses.
	 */
	public void wheelRot(int num) {
		while (num > 0) {
			num--;

			pressDown();
			releasDown();
		}
		while (num < 0) {
			num++;

			pressUp();
			releasUp();
		}
	}

	public void movePointer(GPointI coordGp) {
	}

	/**
	 * Priority order: the bottom activity (only when controllable), then the top activity, then
	 * the background. Each gets the press only when the earlier ones returned false, because of
	 * short-circuit evaluation.
	 */
	public void pressPointer(GPointI coordGp) {
		synchronized (this.lockObject) {
			if (!(this.currentBottomGUIActivity != null && isBotWindowContorollable() &&
					this.currentBottomGUIActivity.uiConteiner.pressPointer(coordGp.xGp, coordGp.yGp)) &&
					!(this.currentTopGUIActivity != null && this.currentTopGUIActivity.uiConteiner
							.pressPointer(coordGp.xGp, coordGp.yGp))) {
				this.innerUIContainer.pressPointer(coordGp.xGp, coordGp.yGp);
			}
		}
	}

	/**
	 * Unlike presses, drags reach all three containers, and none can block another.
	 */
	public void dragPointer(GPointI coordGp) {
		synchronized (this.lockObject) {
			if (this.currentBottomGUIActivity != null && isBotWindowContorollable()) {
				this.currentBottomGUIActivity.uiConteiner.dragPointer(coordGp.xGp, coordGp.yGp);
			}
			if (this.currentTopGUIActivity != null) {
				this.currentTopGUIActivity.uiConteiner.dragPointer(coordGp.xGp, coordGp.yGp);
			}
			this.innerUIContainer.dragPointer(coordGp.xGp, coordGp.yGp);
		}
	}

	/**
	 * Every container gets the release first. Then each activity's realeasPointerAll runs, with
	 * the same controllability rule for the bottom one.
	 */
	public void releasPointer(GPointI coordGp) {
		synchronized (this.lockObject) {
			if (this.currentBottomGUIActivity != null && isBotWindowContorollable()) {
				this.currentBottomGUIActivity.uiConteiner.releasPointer(coordGp.xGp, coordGp.yGp);
			}
			if (this.currentTopGUIActivity != null) {
				this.currentTopGUIActivity.uiConteiner.releasPointer(coordGp.xGp, coordGp.yGp);
			}
			this.innerUIContainer.releasPointer(coordGp.xGp, coordGp.yGp);
			if (this.currentBottomGUIActivity != null && isBotWindowContorollable()) {
				this.currentBottomGUIActivity.realeasPointerAll();
			}
			if (this.currentTopGUIActivity != null) {
				this.currentTopGUIActivity.realeasPointerAll();
			}
		}
	}

	/**
	 * Soft keys and arrows reach the bottom activity only while controllable. The top activity
	 * always gets them when present, so both can react to one press.
	 */
	public void pressLeftSoft() {
		synchronized (this.lockObject) {
			if (this.currentBottomGUIActivity != null && isBotWindowContorollable()) {
				this.currentBottomGUIActivity.clickLeftSoft();
			}
			if (this.currentTopGUIActivity != null) {
				this.currentTopGUIActivity.clickLeftSoft();
			}
		}
	}

	public void pressRightSoft() {
		pressRightSoft(false);
	}

	/**
	 * byBackgroundClick is true only for clicks on the background component.
	 */
	public void pressRightSoft(boolean byBackgroundClick) {
		synchronized (this.lockObject) {
			if (this.currentBottomGUIActivity != null && isBotWindowContorollable()) {
				this.currentBottomGUIActivity.clickRightSoft(byBackgroundClick);
			}
			if (this.currentTopGUIActivity != null) {
				this.currentTopGUIActivity.clickRightSoft(byBackgroundClick);
			}
		}
	}

	@Override
	public void releasLeftSoft() {

	}

	@Override
	public void releasRightSoft() {

	}

	@Override
	public void pressStar() {

	}

	@Override
	public void pressSharp() {

	}

	@Override
	public void press1() {

	}

	@Override
	public void press3() {

	}

	@Override
	public void press7() {

	}

	@Override
	public void press9() {

	}

	@Override
	public void press0() {

	}

	@Override
	public void releasStar() {

	}

	@Override
	public void releasSharp() {

	}

	@Override
	public void releas1() {

	}

	@Override
	public void releas3() {

	}

	@Override
	public void releas7() {

	}

	@Override
	public void releas9() {

	}

	@Override
	public void releas0() {

	}

	public void pressLeft() {
		synchronized (this.lockObject) {
			if (this.currentBottomGUIActivity != null && isBotWindowContorollable()) {
				this.currentBottomGUIActivity.pressLeft();
			}
			if (this.currentTopGUIActivity != null) {
				this.currentTopGUIActivity.pressLeft();
			}
		}
	}

	public void pressRight() {
		synchronized (this.lockObject) {
			if (this.currentBottomGUIActivity != null && isBotWindowContorollable()) {
				this.currentBottomGUIActivity.pressRight();
			}
			if (this.currentTopGUIActivity != null) {
				this.currentTopGUIActivity.pressRight();
			}
		}
	}

	public void pressUp() {
		synchronized (this.lockObject) {
			if (this.currentBottomGUIActivity != null && isBotWindowContorollable()) {
				this.currentBottomGUIActivity.pressUp();
			}
			if (this.currentTopGUIActivity != null) {
				this.currentTopGUIActivity.pressUp();
			}
		}
	}

	public void pressDown() {
		synchronized (this.lockObject) {
			if (this.currentBottomGUIActivity != null && isBotWindowContorollable()) {
				this.currentBottomGUIActivity.pressDown();
			}
			if (this.currentTopGUIActivity != null) {
				this.currentTopGUIActivity.pressDown();
			}
		}
	}

	public void pressFire() {
		synchronized (this.lockObject) {
			if (this.currentBottomGUIActivity != null && isBotWindowContorollable()) {
				this.currentBottomGUIActivity.pressFire();
			}
			if (this.currentTopGUIActivity != null) {
				this.currentTopGUIActivity.pressFire();
			}
		}
	}

	public void releasLeft() {
		synchronized (this.lockObject) {
			if (this.currentBottomGUIActivity != null && isBotWindowContorollable()) {
				this.currentBottomGUIActivity.releasLeftAll();
			}
			if (this.currentTopGUIActivity != null) {
				this.currentTopGUIActivity.releasLeftAll();
			}
		}
	}

	public void releasRight() {
		synchronized (this.lockObject) {
			if (this.currentBottomGUIActivity != null && isBotWindowContorollable()) {
				this.currentBottomGUIActivity.releasRightAll();
			}
			if (this.currentTopGUIActivity != null) {
				this.currentTopGUIActivity.releasRightAll();
			}
		}
	}

	public void releasUp() {
		synchronized (this.lockObject) {
			if (this.currentBottomGUIActivity != null && isBotWindowContorollable()) {
				this.currentBottomGUIActivity.releasUpAll();
			}
			if (this.currentTopGUIActivity != null) {
				this.currentTopGUIActivity.releasUpAll();
			}
		}
	}

	public void releasDown() {
		synchronized (this.lockObject) {
			if (this.currentBottomGUIActivity != null && isBotWindowContorollable()) {
				this.currentBottomGUIActivity.releasDownAll();
			}
			if (this.currentTopGUIActivity != null) {
				this.currentTopGUIActivity.releasDownAll();
			}
		}
	}

	public void releasFire() {
		synchronized (this.lockObject) {
			if (this.currentBottomGUIActivity != null && isBotWindowContorollable()) {
				this.currentBottomGUIActivity.realeasFire();
			}
			if (this.currentTopGUIActivity != null) {
				this.currentTopGUIActivity.realeasFire();
			}
		}
	}

	@Override
	public void paintUIComponentOver(UIComponent uiComponent, GPCanvas g) {

	}

	@Override
	public boolean isTouchIgnoredUIComponent(UIComponent uiComponent, int x, int y) {
		return false;
	}

	@Override
	public void paintUIComponent(UIComponent uiComponent, GPCanvas g) {

	}

	/**
	 * A background click acts as a right-soft press with the background flag set.
	 */
	@Override
	public void clickUIComponent(UIComponent uiComponent) {
		switch (uiComponent.id) {
			case UI_ID_BACKGROUND:
				pressRightSoft(true);
				releasRightSoft();
				break;
			}
	}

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

	@Override
	public void clickUIComponent(UIComponent uiComponent, int x, int y) {

	}

	/**
	 * Confirms the top-window direction once a reported step agrees with it: a negative delta for
	 * -1, a positive one for +1, or zero for 0. Runs without taking lockObject.
	 */
	@Override
	public void animateYUIComponent(UIComponent uiComponent, int delta) {
		switch (uiComponent.id) {
			case UI_ID_TOP_WINDOW:
				if (!this.topWindowAnimateYDirectionConfirm) {
					if (this.topWindowAnimateYDirection < 0 && delta < 0) {
						this.topWindowAnimateYDirectionConfirm = true;
					}
					if (this.topWindowAnimateYDirection > 0 && delta > 0) {
						this.topWindowAnimateYDirectionConfirm = true;
					}
					if (this.topWindowAnimateYDirection == 0 && delta == 0) {
						this.topWindowAnimateYDirectionConfirm = true;
					}
				}
				break;
		}
	}

	/**
	 * Top window: resets the direction to 0, confirmed, and drops any saved slide. A finished
	 * slide-in promotes a waiting pending text, and a finished slide-out clears the window and
	 * promotes any pending text.
	 */
	@Override
	public void finishAnimationYUIComponent(UIComponent uiComponent) {
		synchronized (this.lockObject) {
			switch (uiComponent.id) {
				case UI_ID_TOP_WINDOW:
					this.topPrevAnimation = null;
					int was = this.topWindowAnimateYDirection;
					this.topWindowAnimateYDirection = 0;
					this.topWindowAnimateYDirectionConfirm = true;
					if (was > 0) {
						if (this.willTopGUIActivity != null) {
							disableTopWindow();

							this.topWindow.forceAnimationY();
						}
					} else if (was < 0) {
						disableTopWindow();
					}
					break;

				// A finished slide-out disables the window, which notifies the listeners and
				// promotes the pending activity.
				case UI_ID_BOTTOM_WINDOW:
					switch (this.botWindowState) {
						case WINDOW_STATE_TO_HIDEN:
						case WINDOW_STATE_HIDEN:
							disableBotWindow();
							break;
						case WINDOW_STATE_TO_VISIBLE:
						case WINDOW_STATE_VISIBLE:
							// A finished slide-in settles VISIBLE. A pending activity queued
							// during the slide is then promoted, which may start a slide-out if it
							// draws no window.
							this.botWindowState = WINDOW_STATE_VISIBLE;

							if (this.willBottomGUIActivity != null) {
								tryActivateBotActivity();
							}
							break;
					}
					break;
			}
		}
	}

	/**
	 * Recalculates the bottom activity's layout on every non-zero height step, so its content
	 * follows the resizing window.
	 */
	@Override
	public void animateHeightUIComponent(UIComponent uiComponent, int delta) {
		synchronized (this.lockObject) {
			switch (uiComponent.id) {
				case UI_ID_BOTTOM_WINDOW:
					if (this.currentBottomGUIActivity != null && delta != 0) {
						this.currentBottomGUIActivity.recalcParams();
					}
					break;
			}
		}
	}

	@Override
	public void finishAnimationHeightUIComponent(UIComponent uiComponent) {

	}

	@Override
	public void animateWidthUIComponent(UIComponent uiComponent, int delta) {
		synchronized (this.lockObject) {
			switch (uiComponent.id) {
				case UI_ID_BOTTOM_WINDOW:
					if (this.currentBottomGUIActivity != null && delta != 0) {
						this.currentBottomGUIActivity.recalcParams();
					}
					break;
			}
		}
	}

	@Override
	public void finishAnimationWidthUIComponent(UIComponent uiComponent) {

	}

	@Override
	public void animateXUIComponent(UIComponent uiComponent, int delta) {

	}

	@Override
	public void finishAnimationXUIComponent(UIComponent uiComponent) {

	}

	@Override
	public void overUIComponent(UIComponent uiComponent, int x, int y, boolean first) {
		
	}

	/**
	 * true maps to the middle button alone, and false maps to left and right.
	 */
	public static void positionateSoftButtons(boolean justMid, UIConteiner uiConteiner, UIComponentHandler componentHandler, int screenWidth, int screenHeight, MystFont font, int softHeight) {
		positionateSoftButtons(justMid ? POSITIONATE_SOFT_TYPE_JUST_MID : POSITIONATE_SOFT_TYPE_TWO, uiConteiner, componentHandler, screenWidth, screenHeight, font, softHeight);
	}

	/**
	 * The middle button gets the full screen width, while the left and right buttons each get
	 * half. All of them are softHeight tall.
	 */
	public static void positionateSoftButtons(int positionateType, UIConteiner uiConteiner, UIComponentHandler componentHandler, int screenWidth, int screenHeight, MystFont font, int softHeight) {
		if (positionateType == POSITIONATE_SOFT_TYPE_JUST_MID ||
				positionateType == POSITIONATE_SOFT_TYPE_ALL) {
			uiConteiner.addComponent(new UIComponent(componentHandler, menuDecorator, UI_MID_SOFT, 3, false, false, screenWidth,
					screenHeight, 3, 0, 5, 0, 1,
					screenWidth, 0, softHeight));
		}
		if (positionateType == POSITIONATE_SOFT_TYPE_TWO ||
				positionateType == POSITIONATE_SOFT_TYPE_ALL) {
			uiConteiner.addComponent(new UIComponent(componentHandler, menuDecorator, UI_LEFT_SOFT, 1, false, false, screenWidth,
					screenHeight, 0, 0, 5, 0, 1,
					screenWidth / 2, 0, softHeight));

			uiConteiner.addComponent(new UIComponent(componentHandler, menuDecorator, UI_RIGHT_SOFT, 2, false, false, screenWidth,
					screenHeight, 2, 0, 5, 0, 1,
					screenWidth / 2, 0, softHeight));
		}
	}

	/**
	 * Centres the label in the content width minus 4 pt, with a 2 pt left margin. For example,
	 * with wc 90 and a text 60 wide, x is ptsToGp(2) + 15. A label wider than wc is drawn from the
	 * margin with a width limit of wc. Vertically the label is centred in the height left after
	 * additionalHeight.
	 */
	public static void paintSoftButtons(UIComponent uiComponent, GPCanvas g, String left, String right, String mid, MystFont font,
									int additionalHeight, boolean hightlighted) {
		switch (uiComponent.id) {
			case UI_LEFT_SOFT:
			case UI_RIGHT_SOFT:
				String text = "";
				int textWidth = 0;
				switch (uiComponent.id) {
					case UI_LEFT_SOFT:
						text = left;
						textWidth = font.getTextWidthGp(text);
						break;
					case UI_RIGHT_SOFT:
						text = right;
						textWidth = font.getTextWidthGp(text);
						break;
				}
				int wc = uiComponent.widthContent - GPHelper.ptsToGp(4);
				if (wc >= textWidth) {
					font.writeText(
							g,
							text,
							GPHelper.ptsToGp(2) + (wc - textWidth) / 2,
							(uiComponent.heightContent -
									additionalHeight -
									font.fontHeightGp) / 2);
				} else {
					font.writeText(
							g,
							text,
							GPHelper.ptsToGp(2),
							(uiComponent.heightContent -
									additionalHeight -
									font.fontHeightGp) / 2, wc, '\u0259');
				}
				if (hightlighted) {
					GameEffects.instance.drawHightlightFrame(g, 0, 0, uiComponent.widthContent, uiComponent.heightContent, GameEffects.HIGHTLIGHT_FRAME_TYPE_GREEN,
							true, true);
				}
				break;
			// The middle button uses the same centring and width limit as the left and right
			// buttons, with the mid text.
			case UI_MID_SOFT:
				textWidth = font.getTextWidthGp(mid);
				wc = uiComponent.widthContent - GPHelper.ptsToGp(4);
				if (wc >= textWidth) {
					font.writeText(
							g,
							mid,
							GPHelper.ptsToGp(2) + (wc - textWidth) / 2,
							(uiComponent.heightContent -
									additionalHeight -
									font.fontHeightGp) / 2);
				} else {
					font.writeText(
							g,
							mid,
							GPHelper.ptsToGp(2),
							(uiComponent.heightContent
									- additionalHeight -
									font.fontHeightGp) / 2, wc, '\u0259');
				}
				if (hightlighted) {
					GameEffects.instance.drawHightlightFrame(g, 0, 0, uiComponent.widthContent, uiComponent.heightContent, GameEffects.HIGHTLIGHT_FRAME_TYPE_GREEN,
							true, true);
				}
				break;
		}
	}

	/**
	 * Font height plus spacing above and below; for example, 20 and 4 give 28.
	 */
	public static int getSoftkeyHeight(MystFont font, int softSpacing) {
		return font.fontHeightGp + softSpacing * 2;
	}

	/**
	 * Writes into result[0] the top y and into result[1] the bottom y of the space left free
	 * between the windows, with a 2 pt margin. result needs at least two elements.
	 */
	public void getFloatScreenSpace(int[] result) {
		if (isTopActive()) {
			result[0] = this.topWindow.yByPosition + this.topWindow.heightByPosition + GPHelper.ptsToGp(2);
		} else {
			result[0] = GPHelper.ptsToGp(2);
		}
		if (isBottomActive() && this.currentBottomGUIActivity != null && this.currentBottomGUIActivity.isUseBotWindow()) {
			result[1] = this.botWindow.yByPosition - GPHelper.ptsToGp(2);
		} else {
			// Without a drawn bottom window, the lower limit is the camera screen height minus the
			// soft-button height, with the same 2 pt margin.
			result[1] = Com.cameraScreen.heightGp - getSoftHeight() - GPHelper.ptsToGp(2);
		}
	}

	int getSoftHeight() {
		return this.softHeightFunctor.onFunctorInt(FUNCTOR_CONTEXT_GET_SOFT_HEIGHT);
	}

	int getSoftHeightAdditional() {
		return this.softHeightFunctor
				.onFunctorInt(FUNCTOR_CONTEXT_GET_SOFT_HEIGHT_ADDITIONAL);
	}
}
