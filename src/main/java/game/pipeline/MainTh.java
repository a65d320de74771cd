/*
 * Runs the game loop on its own thread and connects it to the display. Input callbacks turn
 * pointer and key events into int arrays queued under actionsLock. Each pass of inLoopForIOS syncs
 * the render size in fixBeforeRender, then functional drains that queue into the top handler
 * (overlay before base) and ticks both handlers. The pass then paints into an off-screen buffer,
 * asks the platform to repaint, and waits up to a second for paint to show it. Handlers are
 * swapped under pfterLock, and other threads can queue delegates that functional runs on the loop
 * thread before each tick.
 */
package game.pipeline;

import com.welvoto.fow.game1.gamemath.gamepoints.GPHelper;
import com.welvoto.fow.game1.gamemath.gamepoints.GPSizeI;
import com.welvoto.fow.game1.gamemath.gamepoints.GPointI;
import com.welvoto.framework.FrameWork;

import core.Mystery;
import core.ThreadSafeHolder;
import core.ThreadSafeHolderPool;
import core.Threader;
import core.delegates.Delegate;
import core.delegates.DelegatePool;
import core.delegates.Delegateable;
import core.gprenderer.GPCanvas;
import core.gprenderer.GPSprite;

import game.battlepck.client.BattleTh;
import game.commons.Com;
import game.commons.GameCommons;
import game.map.EnemysMap;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen canvas and game thread in one object. getWidth and getHeight are blocked, so callers must
 * choose between the real window size and the render size, which setForceScreenSize can fix or
 * clamp.
 */
public class MainTh extends Threader implements Delegateable {

	/**
	 * Drawn by paint over a black strip at the top-left corner whenever it is non-empty and
	 * painting is not stopped.
	 */
	public static String text = "";

	// Кнопки
	private static final int ACTION_RELEAS_POINTER = 1;
	/**
	 * Each code is the first element of a queued int[]. Pointer events carry Gp x and y after it,
	 * wheel events the rotation amount, and key events nothing more. Press codes stay below 20 and
	 * double as indexes into wasPressesKeys.
	 */
	private static final int ACTION_DRAG_POINTER = 2;
	private static final int ACTION_PRESS_POINTER = 3;
	private static final int ACTION_WHEEL_ROT = 4;
	private static final int ACTION_MOVE_POINTER = 5;
	private static final int ACTION_PRESS_KEY_STAR = 6;
	private static final int ACTION_PRESS_KEY_SHARP = 7;
	private static final int ACTION_PRESS_KEY_1 = 8;
	private static final int ACTION_PRESS_KEY_3 = 9;
	private static final int ACTION_PRESS_KEY_7 = 10;
	private static final int ACTION_PRESS_KEY_9 = 11;
	private static final int ACTION_PRESS_KEY_0 = 12;
	private static final int ACTION_PRESS_LEFT_SOFT = 13;
	private static final int ACTION_PRESS_RIGHT_SOFT = 14;
	private static final int ACTION_PRESS_UP = 15;
	private static final int ACTION_PRESS_DOWN = 16;
	private static final int ACTION_PRESS_LEFT = 17;
	private static final int ACTION_PRESS_RIGHT = 18;
	private static final int ACTION_PRESS_FIRE = 19;

	/**
	 * Release codes are never used as indexes into wasPressesKeys; keyReleased resets the flag of
	 * the matching press code instead.
	 */
	private static final int ACTION_RELEASE_KEY_STAR = 20;
	private static final int ACTION_RELEASE_KEY_SHARP = 21;
	private static final int ACTION_RELEASE_KEY_1 = 22;
	private static final int ACTION_RELEASE_KEY_3 = 23;
	private static final int ACTION_RELEASE_KEY_7 = 24;
	private static final int ACTION_RELEASE_KEY_9 = 25;
	private static final int ACTION_RELEASE_KEY_0 = 26;
	private static final int ACTION_RELEASE_LEFT_SOFT = 27;
	private static final int ACTION_RELEASE_RIGHT_SOFT = 28;
	private static final int ACTION_RELEASE_UP = 29;
	private static final int ACTION_RELEASE_DOWN = 30;
	private static final int ACTION_RELEASE_LEFT = 31;
	private static final int ACTION_RELEASE_RIGHT = 32;
	private static final int ACTION_RELEASE_FIRE = 33;

	// Буффер контекста экрана
	private GPCanvas bufferCanvasGp;
	/**
	 * Off-screen image that paintInner draws into and paint blits. fixBeforeRender builds it only
	 * when the render type is not OpenGL and Com.isEverythingBad is false, and keeps it null
	 * otherwise.
	 */
	private Image bufferImage;
	private int bufferWidthPx;
	private int bufferHeightPx;
	private Graphics bufferGraphics;
	private GPSprite bufferSpriteGp;

	// Контекст для рисования
	private GPCanvas canvasWork;

	// Flag для нажатия кнопок
	private boolean wasPointerPressed;
	/**
	 * Per press action code, whether a press was queued and its release not yet seen. keyPressed
	 * uses it to tell a first press from repeats, and keyReleased uses it to drop releases whose
	 * press was cleared.
	 */
	private boolean wasPressesKeys[] = new boolean[34];

	// Locker для события перерисовки
	private final Object paintLock = new Object();
	/**
	 * Guards actionsQueue, wasPressesKeys and wasPointerPressed. Input callbacks append under it,
	 * and functional swaps out the whole vector under it.
	 */
	private final Object actionsLock = new Object();

	/**
	 * Pending input events in arrival order, each an int[] starting with an action code.
	 */
	private Vector actionsQueue = new Vector();

	// Флаг остановки рисования
	public boolean stopFunctionate = false;
	/**
	 * While set, queued events are dropped instead of dispatched, nothing is painted, the repaint
	 * wait is skipped, and isPFterController returns false.
	 */
	public boolean stopPaint = false;
	/**
	 * While true, functional skips queued delegates and input and calls
	 * functionateUnderDrawProgress instead of functionate. The loop also stops rendering the scene
	 * itself.
	 */
	public boolean isDrawProgress = false;
	/**
	 * Replaced handlers wait in the prev fields until the next functional pass, which calls
	 * releaseAllEvent on them outside pfterLock.
	 */
	private final Object pfterLock = new Object();
	private boolean isFinalPFter = false;
	private PFter curBasePFter = null;
	private PFter curOverlayPFter = null;
	private PFter prevBasePFter = null;
	private PFter prevOverlayPFter = null;
	private PFter prevKeyHandler = null;
	private boolean skipActions = false;
	private boolean wasPaintError = false;
	/**
	 * fpsAccumVal counts functional passes in the current one-second window; fpsLastVal holds the
	 * count of the last finished window.
	 */
	private int fpsLastVal = 0;
	private int fpsAccumVal = 0;
	private long fpsLastTick = 0;
	/**
	 * Set by paint and cleared before each repaint request, so the loop can wait until the
	 * platform has actually painted.
	 */
	private boolean wasPaint = false;
	private long wasPaintStartTime = -1;

	/**
	 * Stored by paintInner when drawing must be deferred to paint, which then draws with these
	 * flags.
	 */
	private boolean willInnerPaintProgressBar = false;
	private boolean willInnerPaintScene = false;

	private final Object canvasActualManipulationsLock = new Object();
	/**
	 * Requested render size, changed from any thread by sizeChanged and setForceScreenSize. The
	 * loop copies it into canvasWork in fixBeforeRender, so one pass always draws at one size.
	 */
	private GPCanvas canvasActual = new GPCanvas();
	/**
	 * Zero means not forced or no limit. A positive forced size wins over the min and max limits.
	 */
	private int forceScreenWidthPx = 0;
	private int forceScreenHeightPx = 0;
	private int forceScreenMaxWidthPx = 0;
	private int forceScreenMaxHeightPx = 0;
	private int forceScreenMinWidthPx = 0;
	private int forceScreenMinHeightPx = 0;
	/**
	 * Makes the next fixBeforeRender rebuild canvasWork and send the resolution notice even when
	 * the size is unchanged.
	 */
	private boolean forceCanvasChangeNotify = false;

	// Флаг рисования в потоке отрисовки
	private volatile boolean paintInPaintThreadActive = false;
	
	/**
	 * Delegates queued by both executeInGameThread methods and run at the start of the next
	 * functional pass. This vector and both pools are guarded by inGameThreadLock.
	 */
	private final Vector delegateablesInGameThreadBefore = new Vector();
	private final DelegatePool delegatePool = new DelegatePool();
	private final ThreadSafeHolderPool threadSafeHolderPool = new ThreadSafeHolderPool();
	private final Object inGameThreadLock = new Object();

	/**
	 * The render size starts from the window size and any forced values, with no forced notice.
	 * The first fixBeforeRender still reacts, because canvasWork is null then.
	 */
	public MainTh() {
		setFullScreenMode(true);
		reset();
		initCanvasActual(super.getWidth(), super.getHeight(), false);
	}

	public void reset() {
		stopPaint = false;

		Com.showCursor();
	}

	/**
	 * A real window change always forces a resolution notice on the next pass, even if clamping
	 * leaves the render size the same.
	 */
	protected void sizeChanged(int w, int h) {
		super.sizeChanged(w, h);
		initCanvasActual(w, h, true);
	}

	/**
	 * Рисует ли в данный момента главный поток
	 */
	public boolean isPaintInPaintThreadActive() {
		return paintInPaintThreadActive;
	}

	/**
	 * Фиксированный размер точки для текущего разрешения
	 */
	public int getScreenDensity() {
		return canvasActual.density;
	}

	/**
	 * Текущая ширина окна приложения, Px
	 */
	public int getRealScreenWidthPx() {
		return super.getWidth();
	}

    /**
     * Текущаяя высота окна приложения, Px
     */
    public int getRealScreenHeightPx() {
        return super.getHeight();
    }

	/** запрещенный метод, используйте getRealScreenWidthPx() */
	public int getWidth() {
		// Throws so no caller mixes window size and render size; use getRealScreenWidthPx or
		// getScreenWidthPx instead.
		throw new RuntimeException("Use getRealScreenWidthPx instead");
	}
	
	/** запрещенный метод, используйте getRealScreenHeightPx() */
	public int getHeight() {
		throw new RuntimeException("Use getRealScreenHeightPx instead");
	}
	
	public int getForceScreenWidthPx() {
		return forceScreenWidthPx;
	}

	public int getForceScreenHeightPx() {
		return forceScreenHeightPx;
	}

	public int getForceScreenMaxWidthPx() {
		return forceScreenMaxWidthPx;
	}

	public int getForceScreenMaxHeightPx() {
		return forceScreenMaxHeightPx;
	}

	public int getForceScreenMinWidthPx() {
		return forceScreenMinWidthPx;
	}

	public int getForceScreenMinHeightPx() {
		return forceScreenMinHeightPx;
	}

	/**
	 * Sets the forced size and both limits together and recomputes the render size from the
	 * current window. Pass 0 for any value that should stay unforced or unlimited.
	 */
	public void setForceScreenSize(int widthPx, int heightPx, int widthMinPx, int heightMinPx, int widthMaxPx, int heightMaxPx) {
		synchronized (canvasActualManipulationsLock) {
			MainTh.this.forceScreenWidthPx = widthPx;
			MainTh.this.forceScreenHeightPx = heightPx;
			MainTh.this.forceScreenMinWidthPx = widthMinPx;
			MainTh.this.forceScreenMaxWidthPx = widthMaxPx;
			MainTh.this.forceScreenMinHeightPx = heightMinPx;
			MainTh.this.forceScreenMaxHeightPx = heightMaxPx;
			initCanvasActual(super.getWidth(), super.getHeight(), false);
		}
	}

	/**
	 * Changes only the forced size and leaves the min and max limits as they were.
	 */
	public void setForceScreenSize(int widthPx, int heightPx) {
		synchronized (canvasActualManipulationsLock) {
            MainTh.this.forceScreenWidthPx = widthPx;
			MainTh.this.forceScreenHeightPx = heightPx;
			initCanvasActual(super.getWidth(), super.getHeight(), false);
		}
	}

	/**
	 * Текущая ширина контекста рендеринга, Px
	 */
	public int getScreenWidthPx() {
		return canvasActual.widthPx;
	}
	
	/**
	 * Текущая высота контекста рендеринга, Px
	 */
	public int getScreenHeightPx() {
		return canvasActual.heightPx;
	}
	
	/**
	 * Текущий размер контекста рендеринга, Gp
	 */
	public GPSizeI getScreenSizeGp() {
		return canvasActual.sizeGp;
	}

    /**
     * Converts the framework's safe-area inset from pixels to Gp at the current density; the other
     * three sides work the same way.
     */
    public int getSafeAreaPaddingTopGp() {
        return GPHelper.pxToGp(FrameWork.getInstance().getSafeAreaPaddingTopPx(), this.getScreenDensity());
    }

    public int getSafeAreaPaddingBottomGp() {
        return GPHelper.pxToGp(FrameWork.getInstance().getSafeAreaPaddingBottomPx(), this.getScreenDensity());
    }

    public int getSafeAreaPaddingLeftGp() {
        return GPHelper.pxToGp(FrameWork.getInstance().getSafeAreaPaddingLeftPx(), this.getScreenDensity());
    }

    public int getSafeAreaPaddingRightGp() {
        return GPHelper.pxToGp(FrameWork.getInstance().getSafeAreaPaddingRightPx(), this.getScreenDensity());
    }
	
	public GPSprite getBufferSpriteGp() {
		return bufferSpriteGp;
	}
	
	public GPCanvas getBufferCanvasGp() {
		return bufferCanvasGp;
	}

	/**
	 * Each axis is computed on its own: a forced value is used as is, otherwise the window size is
	 * clamped to the positive limits. Example: with no forced width, min 320 and max 1280, a 200
	 * px window gives 320, 1500 px gives 1280, and 800 px stays 800.
	 */
	private void initCanvasActual(int widthPx, int heightPx, boolean forceNotify) {
		synchronized (canvasActualManipulationsLock) {
			if(forceNotify) {
				forceCanvasChangeNotify = true;
			}
			
			int setWidth;
			if (MainTh.this.forceScreenWidthPx > 0) {
				setWidth = MainTh.this.forceScreenWidthPx;
			} else {
				setWidth = widthPx;
				if (forceScreenMinWidthPx > 0 && setWidth < forceScreenMinWidthPx) setWidth = forceScreenMinWidthPx;
				if (forceScreenMaxWidthPx > 0 && setWidth > forceScreenMaxWidthPx) setWidth = forceScreenMaxWidthPx;
			}

			int setHeight;
			if (MainTh.this.forceScreenHeightPx > 0) {
				setHeight = MainTh.this.forceScreenHeightPx;
			} else {
				setHeight = heightPx;
				if (forceScreenMinHeightPx > 0 && setHeight < forceScreenMinHeightPx) setHeight = forceScreenMinHeightPx;
				if (forceScreenMaxHeightPx > 0 && setHeight > forceScreenMaxHeightPx) setHeight = forceScreenMaxHeightPx;
			}

			this.canvasActual.init(setWidth, setHeight);
		}
	}

	/**
	 * Drops queued events by replacing the vector. It also sets skipActions, so a dispatch loop
	 * already running in functional stops after the current event.
	 */
	public void clearActions() {
		synchronized (actionsLock) {
			actionsQueue = new Vector();
		}
		skipActions = true;
	}

	public PFter getBasePFter() {
		synchronized (pfterLock) {
			return curBasePFter;
		}
	}

	/**
	 * Overlay takes priority; the top handler is the one that receives input.
	 */
	public PFter getTopPFter() {
		synchronized (pfterLock) {
			return curOverlayPFter != null ? curOverlayPFter : curBasePFter;
		}
	}

	/**
	 * True only for the top handler, and never while painting or functioning is stopped.
	 */
	public boolean isPFterController(PFter pfter) {
		boolean result = false;
		if(pfter != null && !stopPaint && !stopFunctionate) {
			synchronized (pfterLock) {
				if (pfter == curOverlayPFter) {
					result = true;
				} else if (pfter == curBasePFter && curOverlayPFter == null) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Refuses the swap and returns false if isFinalPFter is set, if the current base is not
	 * replaceable, or if the same handler is passed again. Only the first base displaced since the
	 * last functional pass is kept in prevBasePFter, and that one gets releaseAllEvent there.
	 * Press flags are cleared only when no overlay hides the base, because otherwise the input
	 * target does not change.
	 */
	public boolean setBasePFter(PFter basePFter) {
		boolean result = false;
		synchronized (pfterLock) {
			if (isFinalPFter || (curBasePFter != null && !curBasePFter.isReplaceable()) || basePFter == curBasePFter) {
			} else {
				skipActions = true;
				if (curBasePFter != null && prevBasePFter == null) {
					prevBasePFter = curBasePFter;
				}
				curBasePFter = basePFter;
				if (curOverlayPFter == null) {
					cleareWasPresses();
				}
				result = true;
			}
		}
		return result;
	}

	/**
	 * Same rules as setBasePFter, checked against the current overlay. Passing null removes a
	 * replaceable overlay and hands input back to the base. The current base is also recorded as
	 * previous, so the next pass releases it too. Press flags are always cleared, because a
	 * successful call always changes the top handler.
	 */
	public boolean setOverlayPFter(PFter overlayPFter) {
		boolean result = false;
		synchronized (pfterLock) {
			if ((isFinalPFter || (curOverlayPFter != null && !curOverlayPFter.isReplaceable())) || overlayPFter == curOverlayPFter) {
			} else {
				skipActions = true;
				if (curBasePFter != null && prevBasePFter == null) {
					prevBasePFter = curBasePFter;
				}
				if (curOverlayPFter != null && prevOverlayPFter == null) {
					prevOverlayPFter = curOverlayPFter;
				}
				curOverlayPFter = overlayPFter;
				cleareWasPresses();
				result = true;
			}
		}
		return result;
	}
	

	/**
	 * Empties the queue in place. Unlike clearActions, it does not stop a batch that functional
	 * has already taken.
	 */
	public void stopAllActions() {
		synchronized (actionsLock) {
			actionsQueue.removeAllElements();
		}
	}

	/**
	 * Copies both handlers under pfterLock and calls releaseAllEvent outside it, so handler code
	 * never runs while the lock is held.
	 */
	public void callReleasAllEvent() {
		PFter useCurBasePFter = null;
		PFter useCurOverlayPFter = null;
		synchronized (pfterLock) {
			if (curBasePFter != null) {
				useCurBasePFter = curBasePFter;
			}
			if (curOverlayPFter != null) {
				useCurOverlayPFter = curOverlayPFter;
			}
		}
		if (useCurBasePFter != null) {
			useCurBasePFter.releaseAllEvent();
		}
		if (useCurOverlayPFter != null) {
			useCurOverlayPFter.releaseAllEvent();
		}
	}

	/**
	 * One game tick on the loop thread: run queued delegates, snapshot handlers and events,
	 * release replaced handlers, count the pass, dispatch events and tick both handlers. Errors
	 * after the delegate step are reported through Com.SendMistace and the loop continues. An
	 * exception from a delegate is not caught here and reaches run.
	 */
	public void functional() {
		// Checked first without the lock, so a pass with no delegates skips locking. It is checked
		// again inside, since another thread may change the vector in between.
		if (!isDrawProgress && delegateablesInGameThreadBefore.size()>0) {
			Vector useDelegateables = null;
			synchronized (inGameThreadLock) {
				if (delegateablesInGameThreadBefore.size()>0) {
					int i;
					// Delegates are copied out and the vector emptied under the lock, then run
					// outside it. A delegate can therefore queue more work without blocking, and
					// that work runs on the next pass.
					useDelegateables = new Vector(delegateablesInGameThreadBefore.size());
					for(i = 0; i < delegateablesInGameThreadBefore.size(); i++) {
						useDelegateables.addElement(delegateablesInGameThreadBefore.elementAt(i));
					}
					delegateablesInGameThreadBefore.removeAllElements();
				}	
			}
			if (useDelegateables != null) {
				int i;
				for(i = 0; i < useDelegateables.size(); i++) {
					((Delegate)useDelegateables.elementAt(i)).execute();
				}
				// Returned under inGameThreadLock because enqueuing threads take delegates from
				// the same pool.
				synchronized (inGameThreadLock) {
					for(i = 0; i < useDelegateables.size(); i++) {
						delegatePool.back((Delegate)useDelegateables.elementAt(i));
					}
				}
			}
		}
		PFter basePFter;
		PFter overlayPFter;
		PFter prevBase;
		PFter prevOverlay;
		// Previous handlers are read and cleared in one locked step, so each one is released
		// exactly once.
		synchronized (pfterLock) {
			basePFter = curBasePFter;
			overlayPFter = curOverlayPFter;
			prevBase = prevBasePFter;
			prevOverlay = prevOverlayPFter;
			prevBasePFter = null;
			prevOverlayPFter = null;
		}

		Vector tempActions;
		// A fresh vector is swapped in, so input threads can keep appending while this batch is
		// dispatched.
		synchronized (actionsLock) {
			tempActions = actionsQueue;
			actionsQueue = new Vector();
		}
		try {
			if (prevBase != null) {
				prevBase.releaseAllEvent();
			}

			if (prevOverlay != null) {
				prevOverlay.releaseAllEvent();
			}

			long time = System.currentTimeMillis();
			// Example: after 30 passes, the first pass at least 1000 ms after fpsLastTick sets
			// fpsLastVal to 30 and starts a new count.
			if ((time - fpsLastTick) >= 1000) {
				fpsLastTick = time;
				fpsLastVal = fpsAccumVal;
				fpsAccumVal = 0;
			}
			fpsAccumVal++;

			if (!isDrawProgress) {
				PFter curKey = null;
				if (overlayPFter != null) {
					curKey = overlayPFter;
				} else if (basePFter != null) {
					curKey = basePFter;
				}

				// onSetAssHandlerEvent runs once, on the first pass after a different handler
				// becomes the top one.
				if (prevKeyHandler != curKey && curKey != null) {
					curKey.onSetAssHandlerEvent();
				}
				prevKeyHandler = curKey;

				if (curKey != null) {
					// While painting is stopped, the batch already taken is thrown away, not kept
					// for later.
					if (!stopPaint) {
						skipActions = false;
						// skipActions is set by setBasePFter, setOverlayPFter and clearActions, possibly
						// from inside a handler call made in this loop. It ends the batch at once,
						// so the rest of the events are dropped rather than delivered to the new
						// handler.
						for (int i = 0; i < tempActions.size() && !skipActions; i++) {
							int[] event = (int[]) tempActions.elementAt(i);

							switch (event[0]) {
							case ACTION_PRESS_POINTER:
								curKey.pressPointer(new GPointI(event[1], event[2]));
								break;
							case ACTION_DRAG_POINTER:
								curKey.dragPointer(new GPointI(event[1], event[2]));
								break;
							case ACTION_RELEAS_POINTER:
								curKey.releasPointer(new GPointI(event[1], event[2]));
								break;
							case ACTION_MOVE_POINTER:
								curKey.movePointer(new GPointI(event[1], event[2]));
								break;
							case ACTION_WHEEL_ROT:
								curKey.wheelRot(event[1]);
								break;
							case ACTION_PRESS_KEY_STAR:
								curKey.pressStar();
								break;
							case ACTION_PRESS_KEY_SHARP:
								curKey.pressSharp();
								break;
							case ACTION_PRESS_KEY_1:
								curKey.press1();
								break;
							case ACTION_PRESS_KEY_3:
								curKey.press3();
								break;
							case ACTION_PRESS_KEY_7:
								curKey.press7();
								break;
							case ACTION_PRESS_KEY_9:
								curKey.press9();
								break;
							case ACTION_PRESS_KEY_0:
								curKey.press0();
								break;
							case ACTION_PRESS_LEFT_SOFT:
								curKey.pressLeftSoft();
								break;
							case ACTION_PRESS_RIGHT_SOFT:
								curKey.pressRightSoft();
								break;
							case ACTION_PRESS_UP:
								curKey.pressUp();
								break;
							case ACTION_PRESS_DOWN:
								curKey.pressDown();
								break;
							case ACTION_PRESS_LEFT:
								curKey.pressLeft();
								break;
							case ACTION_PRESS_RIGHT:
								curKey.pressRight();
								break;
							case ACTION_PRESS_FIRE:
								curKey.pressFire();
								break;

							case ACTION_RELEASE_KEY_STAR:
								curKey.releasStar();
								break;
							case ACTION_RELEASE_KEY_SHARP:
								curKey.releasSharp();
								break;
							case ACTION_RELEASE_KEY_1:
								curKey.releas1();
								break;
							case ACTION_RELEASE_KEY_3:
								curKey.releas3();
								break;
							case ACTION_RELEASE_KEY_7:
								curKey.releas7();
								break;
							case ACTION_RELEASE_KEY_9:
								curKey.releas9();
								break;
							case ACTION_RELEASE_KEY_0:
								curKey.releas0();
								break;
							case ACTION_RELEASE_LEFT_SOFT:
								curKey.releasLeftSoft();
								break;
							case ACTION_RELEASE_RIGHT_SOFT:
								curKey.releasRightSoft();
								break;
							case ACTION_RELEASE_UP:
								curKey.releasUp();
								break;
							case ACTION_RELEASE_DOWN:
								curKey.releasDown();
								break;
							case ACTION_RELEASE_LEFT:
								curKey.releasLeft();
								break;
							case ACTION_RELEASE_RIGHT:
								curKey.releasRight();
								break;
							case ACTION_RELEASE_FIRE:
								curKey.releasFire();
								break;
							}
						}
					}
				}

				// Both handlers tick even when the overlay holds input: base first, then overlay,
				// then the global update.
				if (basePFter != null) {
					basePFter.functionate();
				}
				if (overlayPFter != null) {
					overlayPFter.functionate();
				}
				GameCommons.instance.functionalGlobal();
			} else {
				if (basePFter != null) {
					basePFter.functionateUnderDrawProgress();
				}
				if (overlayPFter != null) {
					overlayPFter.functionateUnderDrawProgress();
				}
			}
		} catch (Exception e) {
			Com.SendMistace("Error in Functional all", true, false, e);
			Com.SendMistace("Error in Functional " + BattleTh.pressFireStep + " " + BattleTh.funcStep + e.toString()
					+ getCurrentSost() + " " + EnemysMap.closeEnsPhase, true, true, e);
		}
	}

	/**
	 * Draws the scene and/or progress bar into canvasWork. With OpenGL or Com.isEverythingBad,
	 * drawing must happen inside paint, so a call without overGraphics only records what to draw
	 * and returns. Otherwise it draws into the off-screen buffer. Drawing holds paintLock and then
	 * sharedCriticalDataChangiesLock, so shared game data cannot change mid-frame.
	 */
	private void paintInner(boolean withProgressBar, boolean withScene, Graphics overGraphics) {
		if (Com.isEverythingBad || FrameWork.getInstance().getCurrentRenderType() == FrameWork.RENDER_TYPE_OPENGL) {
			if (overGraphics == null) {
				// отложить отрисовку до вызова paint с внешним контекстом
				willInnerPaintProgressBar = withProgressBar;
				willInnerPaintScene = withScene;
				return;
			}
		}
		
		// Runs even when painting is stopped or no canvas exists yet.
		FrameWork.getInstance().commitAtlases();
		
		if (stopPaint) {
		} else if (canvasWork != null) {
			Graphics useGraphics;
			// Uses the off-screen buffer when buffering is active or no external Graphics was
			// given; otherwise draws straight into the Graphics passed from paint. A null result
			// skips drawing.
			if (bufferGraphics != null && (!Com.isEverythingBad && FrameWork.getInstance().getCurrentRenderType() != FrameWork.RENDER_TYPE_OPENGL) || overGraphics == null) {
				useGraphics = bufferGraphics;
			} else {
				useGraphics = overGraphics;
			}
            PFter basePFter;
            PFter overlayPFter;
            synchronized (pfterLock) {
				basePFter = curBasePFter;
				overlayPFter = curOverlayPFter;
			}

            if (useGraphics != null) {
				try {
					// paint calls this method while already holding paintLock; Java monitors are
					// re-entrant, so that does not block.
					synchronized (paintLock) {
						synchronized (GameCommons.instance.sharedCriticalDataChangiesLock) {
							canvasWork.setGraphics(useGraphics);
							canvasWork.resetTransform();

							// Each frame starts from the full render area, whatever clip earlier
							// drawing left.
							useGraphics.setClip(0, 0, canvasWork.widthPx, canvasWork.heightPx);

							if (withScene) {
								// Read once, so the paint calls and the error handling agree even
								// if isDrawProgress changes mid-frame. Errors while the progress
								// screen is shown are swallowed.
								boolean drawProgress = isDrawProgress;
								try {
									if (basePFter != null) {
										basePFter.paint(canvasWork, drawProgress);
									}
									if (overlayPFter != null) {
										overlayPFter.paint(canvasWork, drawProgress);
									}
									GameCommons.instance.paintGlobal(canvasWork);
								} catch (Exception e) {
									if (!drawProgress) {
										throw e;
									}
								}
							}

							if (withProgressBar) {
								Com.PrBarTh.paint(canvasWork);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Only the first paint error is sent, since nothing here resets wasPaintError;
					// later errors are only printed.
					if (!wasPaintError) {
						Com.SendMistace("Error in MainTh paintAll2 all", true, false, e);
						Com.SendMistace("Error in MainTh paintAll2 is " + withProgressBar + " " + withScene
								+ " " + e.toString() + getCurrentSost(), true, false, e);
					}
					wasPaintError = true;
				}
			}
		}
	}

	/**
	 * Draws the progress bar over the scene from the calling thread. If the size changed,
	 * justPaint true is passed on to Com.onProvideResolution.
	 */
	public void paintProgress() {
		Mystery.initFPS();
		fixBeforeRender(true);
		paintInner(true, true, null);
	}

	/**
	 * Platform paint callback. With an off-screen buffer it only blits the last frame. In OpenGL
	 * or isEverythingBad mode it runs the deferred paintInner with this Graphics and sets
	 * paintInPaintThreadActive while doing so. Setting wasPaint ends the loop's wait in
	 * inLoopForIOS.
	 */
	public void paint(Graphics gr) {
		synchronized (paintLock) {
			if (canvasWork != null) {
				if (bufferImage != null && (!Com.isEverythingBad && FrameWork.getInstance().getCurrentRenderType() != FrameWork.RENDER_TYPE_OPENGL)) {
					gr.drawImage(bufferImage, 0, 0, 0);
				} else {
					paintInPaintThreadActive = true;
					paintInner(willInnerPaintProgressBar, willInnerPaintScene, gr);
					paintInPaintThreadActive = false;
				}
			}
			if (stopPaint) {

			} else {
				if (!text.equals("")){
					gr.setColor(0x00000000);
					
					gr.fillRect(0, 0, 200, 16);
					
					gr.setColor(0xffffff);
					gr.drawString(text, 0, 0, 0);
				}
			} 
			wasPaint = true;
		}
	}

	public void onAfterHardLoad() {
		PFter basePFter;
		PFter overlayPFter;
		synchronized (pfterLock) {
			basePFter = curBasePFter;
			overlayPFter = curOverlayPFter;
		}
		if (basePFter != null) {
			basePFter.onAfterHardLoad();
		}
		if (overlayPFter != null) {
			overlayPFter.onAfterHardLoad();
		}
	}

	/**
	 * Reads the handlers without pfterLock; here it only adds detail to error messages.
	 */
	public String getCurrentSost() {
		String result = "";
		if (curBasePFter != null) {
			result += "curPFter1 = " + curBasePFter.getClass().toString() + "; ";
		}
		if (curOverlayPFter != null) {
			result += "curPFter2 = " + curOverlayPFter.getClass().toString() + "; ";
		}
		return result;
	}

	/**
	 * Loop thread body. It runs passes while isActive holds; an exception escaping a pass is
	 * reported and ends the loop.
	 */
	public void run() {
		FrameWork.makeThreadBackgroundInRun();
		
		Mystery.initFPS();

		try {
			while (isActive) {
				inLoopForIOS();
			}
		} catch (Exception e) {
			Com.SendMistace("Error in MainTh is " + e.toString(), true, true, e);
		}
	}

	/**
	 * Steps run in a fixed order: sync the render size before anything reads it, tick, render into
	 * the buffer unless a progress screen is up, then request a repaint. It then spins until paint
	 * runs, painting or functioning stops, or 1000 ms pass. With blitting, each wait step and the
	 * end of the pass sleep 5 ms.
	 */
	private void inLoopForIOS() {
		fixBeforeRender(false);
		Mystery.initFPS();
		functional();
		
		if(!stopFunctionate) {
			if(!isDrawProgress) {
				paintInner(false, true, null);
			}
			
			if(!stopPaint) {
				wasPaint = false;
				wasPaintStartTime = System.currentTimeMillis();
				repaint();
				while (!wasPaint && !stopPaint && !stopFunctionate && System.currentTimeMillis() - wasPaintStartTime < 1000l) {
					Thread.yield();
					try {
						if (FrameWork.getInstance().getCurrentRenderType() == FrameWork.RENDER_TYPE_BLITTING) {
							Thread.sleep(5l);
						}
					} catch (InterruptedException e) {
					}
				}
			}
			
			try {
				if (FrameWork.getInstance().getCurrentRenderType() == FrameWork.RENDER_TYPE_BLITTING) {
					Thread.sleep(5l);
				}
			} catch (InterruptedException e) {
			}
			
			Thread.yield();
		}
	}

	/**
	 * Copies canvasActual's size into canvasWork under the lock when they differ or a notice is
	 * forced. Then the buffer is matched to it: rebuilt at the new size and filled dark when
	 * buffering is used, dropped entirely when it is not. Resolution listeners are told only after
	 * both steps, so they see the new buffer.
	 */
	private void fixBeforeRender(boolean justPaint) {
		boolean changed = false;

		synchronized (canvasActualManipulationsLock) {
			if (canvasWork == null || canvasWork.widthPx != canvasActual.widthPx || canvasWork.heightPx != canvasActual.heightPx || forceCanvasChangeNotify) {
				forceCanvasChangeNotify = false;
				if (canvasWork == null) {
					canvasWork = new GPCanvas();
				}
				canvasWork.init(canvasActual.widthPx, canvasActual.heightPx);
				changed = true;
			}
		}

		boolean needBuffer = true;
		if (FrameWork.getInstance().getCurrentRenderType() == FrameWork.RENDER_TYPE_OPENGL) {
			needBuffer = false;
		} else if (Com.isEverythingBad) {
			needBuffer = false;
		}

		if (needBuffer) {
			if (bufferImage == null || bufferWidthPx != canvasWork.widthPx || bufferHeightPx != canvasWork.heightPx) {
				bufferWidthPx = canvasWork.widthPx;
				bufferHeightPx = canvasWork.heightPx;
				bufferSpriteGp = GPSprite.createGPSprite(bufferWidthPx, bufferHeightPx, canvasWork.sizeGp, canvasWork.density);
				bufferCanvasGp = bufferSpriteGp.getCanvas();
				bufferImage = bufferSpriteGp.imagePx;
				bufferGraphics = bufferImage.getGraphics();
				bufferGraphics.setColor(0x040404);
				bufferGraphics.setClip(0, 0, bufferWidthPx, bufferHeightPx);
				bufferGraphics.fillRect(0, 0, bufferWidthPx, bufferHeightPx);
			}
		} else if (bufferImage != null) {
			bufferGraphics = null;
			bufferImage = null;
			bufferWidthPx = 0;
			bufferHeightPx = 0;
			bufferSpriteGp = null;
			bufferCanvasGp = null;
		}

		if (changed) {
			Com.onProvideResolution(canvasWork.sizeGp, canvasWork.density, justPaint);
			FrameWork.getInstance().appResolution(canvasWork.widthPx, canvasWork.heightPx);
		}
	}

	public void wheelRotate(int num) {
		GameCommons.instance.closeFloatTextByClick();
		synchronized (actionsLock) {
			actionsQueue.addElement(new int[] { ACTION_WHEEL_ROT, num });
		}
	}

	/**
	 * Coordinates become Gp at enqueue time, using canvasActual under its lock, so they match the
	 * size in effect when the event arrived.
	 */
	public void pointerMoved(int x, int y) {
		synchronized (actionsLock) {
			GPointI point;
			synchronized (canvasActualManipulationsLock) {
				point = canvasActual.pxToGp(x, y, null);
			}
			actionsQueue.addElement(new int[] { ACTION_MOVE_POINTER, point.xGp, point.yGp });
		}
	}

	public void pointerPressed(int x, int y) {
		// Float text closes immediately on the input thread, before the press is dispatched.
		GameCommons.instance.closeFloatTextByClick();
		synchronized (actionsLock) {
			wasPointerPressed = true;
			GPointI point;
			synchronized (canvasActualManipulationsLock) {
				point = canvasActual.pxToGp(x, y, null);
			}
			actionsQueue.addElement(new int[] { ACTION_PRESS_POINTER, point.xGp, point.yGp });
		}
	}

	/**
	 * Drags and releases with no preceding press are dropped, for example after cleareWasPresses
	 * on a handler swap, so a new handler never sees half a gesture.
	 */
	public void pointerDragged(int x, int y) {
		synchronized (actionsLock) {
			if (wasPointerPressed) {
				GPointI point;
				synchronized (canvasActualManipulationsLock) {
					point = canvasActual.pxToGp(x, y, null);
				}
				actionsQueue.addElement(new int[] { ACTION_DRAG_POINTER, point.xGp, point.yGp });
			}
		}
	}

	public void pointerReleased(int x, int y) {
		synchronized (actionsLock) {
			if (wasPointerPressed) {
				GPointI point;
				synchronized (canvasActualManipulationsLock) {
					point = canvasActual.pxToGp(x, y, null);
				}
				actionsQueue.addElement(new int[] { ACTION_RELEAS_POINTER, point.xGp, point.yGp });
			}
			wasPointerPressed = false;
		}
	}

	/**
	 * Every press is queued, repeats included, but float text closes only on the first press since
	 * the last release or flag reset.
	 */
	public void keyPressed(int keyCode) {
		int actionCode = getPressActionCode(keyCode);
		if (actionCode >= 0) {
			boolean firstPress;
			synchronized (actionsLock) {
				addSimpleAction(actionCode);
				firstPress = !wasPressesKeys[actionCode];
				wasPressesKeys[actionCode] = true;
			}
			if(firstPress) {
				GameCommons.instance.closeFloatTextByClick();
			}
		}
	}

	/**
	 * Game action values 1 to 5 map first. Otherwise the listed negative codes give the soft keys,
	 * then keypad codes 48 to 57, 35 and 42 are checked; 50, 56, 52, 54 and 53 act as the
	 * directions and fire. Unknown keys return -1, which callers ignore.
	 */
	private int getPressActionCode(int keyCode) {
		int actionCode = -1;
		switch (getGameAction(keyCode)) {
		case 1:
			actionCode = ACTION_PRESS_UP;
			break;
		case 2:
			actionCode = ACTION_PRESS_DOWN;
			break;
		case 3:
			actionCode = ACTION_PRESS_LEFT;
			break;
		case 4:
			actionCode = ACTION_PRESS_RIGHT;
			break;
		case 5:
			actionCode = ACTION_PRESS_FIRE;
			break;
		default:
			if (keyCode == -6 || keyCode == -21 || keyCode == -1) {
				actionCode = ACTION_PRESS_LEFT_SOFT;
			}
			if (keyCode == -7 || keyCode == -22 || keyCode == -4) {
				actionCode = ACTION_PRESS_RIGHT_SOFT;
			}
			switch (keyCode) {
			case 48:
				actionCode = ACTION_PRESS_KEY_0;
				break;
			case 49:
				actionCode = ACTION_PRESS_KEY_1;
				break;
			case 50:
				actionCode = ACTION_PRESS_UP;
				break;
			case 56:
				actionCode = ACTION_PRESS_DOWN;
				break;
			case 52:
				actionCode = ACTION_PRESS_LEFT;
				break;
			case 54:
				actionCode = ACTION_PRESS_RIGHT;
				break;
			case 53:
				actionCode = ACTION_PRESS_FIRE;
				break;
			case 51:
				actionCode = ACTION_PRESS_KEY_3;
				break;
			case 55:
				actionCode = ACTION_PRESS_KEY_7;
				break;
			case 57:
				actionCode = ACTION_PRESS_KEY_9;
				break;
			case 35:
				actionCode = ACTION_PRESS_KEY_SHARP;
				break;
			case 42:
				actionCode = ACTION_PRESS_KEY_STAR;
				break;
			}
			break;
		}
		return actionCode;
	}

	/**
	 * A release is queued only if its press is still flagged, so releases whose press was cleared
	 * by a handler swap are dropped. The flag is then reset for the next press.
	 */
	public void keyReleased(int keyCode) {
		int actionCode = getReleaseActionCode(keyCode);
		if (actionCode >= 0) {
			int pressCode = getPressActionCode(keyCode);
			synchronized (actionsLock) {
				if(pressCode < 0 || wasPressesKeys[pressCode]) {
					addSimpleAction(actionCode);
				}
				
				if(pressCode >= 0) {
					wasPressesKeys[pressCode] = false;
				}
			}
		}
	}

	/**
	 * Mirror of getPressActionCode using release codes. Both must cover the same keys, because
	 * keyReleased calls both for one key.
	 */
	private int getReleaseActionCode(int keyCode) {
		int actionCode = -1;
		switch (getGameAction(keyCode)) {
		case 1:
			actionCode = ACTION_RELEASE_UP;
			break;
		case 2:
			actionCode = ACTION_RELEASE_DOWN;
			break;
		case 3:
			actionCode = ACTION_RELEASE_LEFT;
			break;
		case 4:
			actionCode = ACTION_RELEASE_RIGHT;
			break;
		case 5:
			actionCode = ACTION_RELEASE_FIRE;
			break;
		default:
			if (keyCode == -6 || keyCode == -21 || keyCode == -1) {
				actionCode = ACTION_RELEASE_LEFT_SOFT;
			}
			if (keyCode == -7 || keyCode == -22 || keyCode == -4) {
				actionCode = ACTION_RELEASE_RIGHT_SOFT;
			}
			switch (keyCode) {
			case 48:
				actionCode = ACTION_RELEASE_KEY_0;
				break;
			case 49:
				actionCode = ACTION_RELEASE_KEY_1;
				break;
			case 50:
				actionCode = ACTION_RELEASE_UP;
				break;
			case 56:
				actionCode = ACTION_RELEASE_DOWN;
				break;
			case 52:
				actionCode = ACTION_RELEASE_LEFT;
				break;
			case 54:
				actionCode = ACTION_RELEASE_RIGHT;
				break;
			case 53:
				actionCode = ACTION_RELEASE_FIRE;
				break;
			case 51:
				actionCode = ACTION_RELEASE_KEY_3;
				break;
			case 55:
				actionCode = ACTION_RELEASE_KEY_7;
				break;
			case 57:
				actionCode = ACTION_RELEASE_KEY_9;
				break;
			case 35:
				actionCode = ACTION_RELEASE_KEY_SHARP;
				break;
			case 42:
				actionCode = ACTION_RELEASE_KEY_STAR;
				break;
			}
			break;
		}
		return actionCode;
	}

	private void addSimpleAction(int simpleAction) {
		synchronized (actionsLock) {
			actionsQueue.addElement(new int[] { simpleAction });
		}
	}
	
	/**
	 * Queues work for the next functional pass and returns at once. The delegate comes from
	 * delegatePool and is returned there after it runs.
	 */
	public void executeInGameThread(Delegateable execDelegate, Object context) {
		synchronized(inGameThreadLock) {
			delegateablesInGameThreadBefore.addElement(delegatePool.peek(execDelegate, context));
		}
	}
	
	/**
	 * Puts the caller's delegate in a pooled holder and queues a delegate for this object with the
	 * holder as context. It then yields until onDelegated clears the holder's object. It must not
	 * be called on the loop thread, because only functional running there can end the wait.
	 */
	public void executeInGameThreadAndWait(Delegateable execDelegate, Object context) {
		ThreadSafeHolder isDone;
		synchronized(inGameThreadLock) {
			isDone = threadSafeHolderPool.peek(execDelegate, delegatePool.peek(execDelegate, context));
			delegateablesInGameThreadBefore.addElement(delegatePool.peek(this, isDone));
		}
		while (isDone.object != null) {
			Thread.yield();
		}
	}
	
	/**
	 * Runs the wrapped delegate on the loop thread, then clears object, which frees the waiting
	 * caller. The holder and wrapped delegate go back to their pools under inGameThreadLock.
	 */
	public void onDelegated(Object object) {
		((Delegate) ((ThreadSafeHolder) object).context).execute();
		((ThreadSafeHolder) object).object = null;
		synchronized(inGameThreadLock) {
			delegatePool.back(((Delegate)((ThreadSafeHolder) object).context));
			threadSafeHolderPool.back((ThreadSafeHolder) object);
		}
	}

	/**
	 * Forgets all pressed keys and the pointer press, so matching releases and drags are no longer
	 * queued.
	 */
	public void cleareWasPresses() {
		synchronized (actionsLock) {
			for(int i=0; i < wasPressesKeys.length; i++) {
				wasPressesKeys[i] = false;
			}
			wasPointerPressed = false;
		}
	}
	

	/**
	 * Stops painting and input dispatch through Com.mainTh and tells both handlers to release
	 * everything they hold.
	 */
	public void onOutFromCurrentDisplay() {
		Com.mainTh.stopPaint = true;
		callReleasAllEvent();
	}

	/**
	 * Resumes painting and calls onSetAssHandlerEvent on the top handler directly. prevKeyHandler
	 * is unchanged here, so functional would not call it again.
	 */
	public void onInToCurrentDisplay() {
		Com.mainTh.stopPaint = false;
		PFter basePFter;
		PFter overlayPFter;
		synchronized (pfterLock) {
			basePFter = curBasePFter;
			overlayPFter = curOverlayPFter;
		}
		PFter curKey = null;
		if (overlayPFter != null) {
			curKey = overlayPFter;
		} else if (basePFter != null) {
			curKey = basePFter;
		}
		if (curKey != null) {
			curKey.onSetAssHandlerEvent();
		}
	}

	/**
	 * Both visibility changes make both handlers release all held input.
	 */
	protected void showNotify() {
		callReleasAllEvent();
	}

	protected void hideNotify() {
		callReleasAllEvent();
	}

}
