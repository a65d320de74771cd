/*
 * Draws a full-screen loading display while Com.mainTh.isDrawProgress is set: smoke sprites
 * alternating over ImagesGlobal.loadingSnake, an optional percentage, and an optional text box
 * near the top. Set turns the display on and can start MainRep; Stop turns it off and restores the
 * main thread's normal state. SetWithNestedCheck and StopWithNestedCheck pair up so only the call
 * that actually set the display stops it. The setters, Set and paint all synchronize on this
 * object, and text painting is routed back through paintUIComponent, while the other handler
 * callbacks do nothing.
 */
package game.commons;

import com.welvoto.fow.game1.gamemath.gamepoints.GPHelper;

import core.MystString;
import core.MystText;
import core.Mystery;
import core.gprenderer.GPCanvas;
import core.gprenderer.GPSprite;
import core.gui.UIComponent;
import core.gui.UIComponentHandler;

import game.menu.GUIDecorator;
import game.pipeline.MainRep;

public class TrackBar implements UIComponentHandler {

	/**
	 * The text box is drawn only when this is true and Com.fontBig is non-null.
	 */
	private boolean	drawText	= false;
	private String	printText	= "";
	/**
	 * Cache key for printTextProcessed; the layout is rebuilt only when printText no longer equals
	 * it.
	 */
	private String	textForPrintTextProcessed = "";
	private MystText printTextProcessed = null;
	/**
	 * Milliseconds accumulated by paint since the last Set. It drives both the 400 ms show delay
	 * and the animation phase.
	 */
	private long	timeAccum	= 0l;
	private long	lastFrameTime;

	/**
	 * -1 hides the percentage; Set resets it to -1.
	 */
	private int		progress;
	/**
	 * Only TYPE_ROUND draws the animation; any other value draws just the text box.
	 */
	private int		type;
	private UIComponent textComponent = null;

	public TrackBar() {
		textComponent = new UIComponent(this, GUIDecorator.instance, UI_TEXT, 7, false);
	}
	
	public void setProgress(int val) {
		synchronized (this) {
			progress = val;
		}
	}

	/**
	 * Ignored while Com.fontBig is null. Otherwise it also switches text drawing on.
	 */
	public void setText(String text) {
		if (Com.fontBig != null) {
			synchronized (this) {
				drawText = true;
				printText = text;
			}
		}
	}

	/**
	 * The flag is cleared under the lock and after MainRep.Stop. The main thread's post-load hook,
	 * the FPS reset and the event and action release follow.
	 */
	public void Stop() {
		MainRep.Stop();

		synchronized (this) {
			Com.mainTh.isDrawProgress = false;
		}
		Com.mainTh.onAfterHardLoad();

		Mystery.initFPS();
		Mystery.normalizeFPS();

		Com.mainTh.callReleasAllEvent();
		Com.mainTh.stopAllActions();
	}

	public void Set(boolean RunAddThread, boolean autoAdd, int timeForAdd, boolean withText, String text) {
		Set(RunAddThread, autoAdd, timeForAdd, withText, text, TYPE_ROUND);
	}
	
	public static final int TYPE_ROUND = 0;
	public static final int TYPE_TOP = 1;
	
	/**
	 * Pending events are released before locking, and the timers and progress are reset on every
	 * call. Only the call that finds the flag clear sets it and, if RunAddThread, starts MainRep;
	 * a nested Set just updates the text and type.
	 */
	public void Set(boolean RunAddThread, boolean autoAdd, int timeForAdd, boolean withText, String text, int type) {
		Com.mainTh.callReleasAllEvent();

		synchronized (this) {
			drawText = withText;
			printText = text;

			timeAccum = 0l;
			progress = -1;
			lastFrameTime = System.currentTimeMillis();

			this.type = type;
			if (!Com.mainTh.isDrawProgress) {
				Com.mainTh.isDrawProgress = true;
				if (RunAddThread) {
					MainRep.Run(autoAdd, timeForAdd);
				}
			}
		}
	}

	public void Set(boolean RunAddThread, boolean autoAdd, int timeForAdd) {
		Set(RunAddThread, autoAdd, timeForAdd, false, "");
	}

	public void Set(boolean RunAddThread) {
		Set(RunAddThread, false, 0, false, "");
	}

	/**
	 * @return true - установка состоялась; false, если трек бар уже был установлен ранее
	 */
	public boolean SetWithNestedCheck(boolean RunAddThread) {
		// True means no display was active, so this call sets it and its caller should pass true
		// to StopWithNestedCheck. False leaves Stop to the outer caller.
		boolean ret;
		synchronized (this) {
			if (!Com.mainTh.isDrawProgress) {
				ret = true;
			} else {
				ret = false;
			}
		}
		if (ret) {
			Set(RunAddThread, false, 0, false, "");
		}
		return ret;
	}

	public void StopWithNestedCheck(boolean nestedSetResult) {
		if (nestedSetResult) {
			Stop();
		}
	}
	
	/**
	 * Length of one animation phase in ms; eight phases make a 960 ms cycle.
	 */
	public static final int ANIMATION_SMOKE_SPEED = 120;

	public void paint(GPCanvas g) {
		synchronized (this) {
			long time = System.currentTimeMillis();
			long deltaTime = time - lastFrameTime;
			lastFrameTime = time;

			if (drawText && Com.fontBig != null) {
				// Layout is rebuilt when it is missing or the text has changed, wrapped to
				// getForTextPrefWidth.
				if (printTextProcessed == null || !textForPrintTextProcessed.equals(printText)) {
					textForPrintTextProcessed = printText;
 					MystString ms = new MystString();
					ms.Create(printText, Com.fontBig);
					printTextProcessed = new MystText();
					printTextProcessed.create(ms, getForTextPrefWidth(), GPHelper.ptsToGp(1), Com.fontBig);
				}
				

				// Height is at least two lines of fontBig plus one, or the wrapped text height if
				// that is larger. Width is at least the preferred width.
				int th = Math.max(Com.fontBig.fontHeightGp * 2 + 1, printTextProcessed.getMaxHeightGp(Com.fontBig));
				int tw = Math.max(getForTextPrefWidth(), printTextProcessed.getMaxWidth() );
				textComponent.setPosition(Com.cameraScreen.widthGp, Com.cameraScreen.heightGp, 3, 0, 4, Com.mainTh.getSafeAreaPaddingTopGp(), 0, TEXT_PADDING * 2 + tw, 0, th, true);
				textComponent.paint(g);
			}

			timeAccum += deltaTime;
			// The animation appears only after 400 ms have accumulated, unless text or a progress
			// value is already set.
			if (timeAccum >= 400 || drawText || progress >= 0) {
				switch (type) {
				case TYPE_ROUND: {
					// Phase example: timeAccum 500 gives left 500 and index 4. That is even, so
					// loadingSmoke0 is used, and 4 / 2 = 2 selects transform 3.
					int left = (int) (timeAccum % (ANIMATION_SMOKE_SPEED * 8));

					//смоки чередуются и поворачиваются на 90 градусов каждые две фазы
					int smokeIndex = left / ANIMATION_SMOKE_SPEED;
					GPSprite loadingSmoke = ((smokeIndex % 2) == 0) ? ImagesGlobal.loadingSmoke0 : ImagesGlobal.loadingSmoke1;
					smokeIndex = smokeIndex / 2;
					int loadingSmokeTransform = 0;
					int loadingSmokeWidthGp = loadingSmoke.sizeGp.widthGp;
					int loadingSmokeHeightGp = loadingSmoke.sizeGp.heightGp;
					// Cases 1 and 3 swap width and height so the transformed sprite is still
					// centred.
					switch (smokeIndex) {
					case 0:
						loadingSmokeTransform = 0;
						loadingSmokeWidthGp = loadingSmoke.sizeGp.widthGp;
						loadingSmokeHeightGp = loadingSmoke.sizeGp.heightGp;
						break;
					case 1:
						loadingSmokeTransform = 5;
						loadingSmokeWidthGp = loadingSmoke.sizeGp.heightGp;
						loadingSmokeHeightGp = loadingSmoke.sizeGp.widthGp;
						break;
					case 2:
						loadingSmokeTransform = 3;
						loadingSmokeWidthGp = loadingSmoke.sizeGp.widthGp;
						loadingSmokeHeightGp = loadingSmoke.sizeGp.heightGp;
						break;
					case 3:
						loadingSmokeTransform = 6;
						loadingSmokeWidthGp = loadingSmoke.sizeGp.heightGp;
						loadingSmokeHeightGp = loadingSmoke.sizeGp.widthGp;
						break;
					default:

					}

					// Both images are raised by half the snake height, and the percentage uses the
					// same offset.
					int smokeOffsetY = - ImagesGlobal.loadingSnake.sizeGp.heightGp / 2;
					g.drawRegion(loadingSmoke, 0, 0, loadingSmoke.sizeGp.widthGp, loadingSmoke.sizeGp.heightGp, loadingSmokeTransform, Com.cameraScreen.widthGp / 2 - loadingSmokeWidthGp / 2,
							Com.cameraScreen.heightGp / 2 - loadingSmokeHeightGp / 2 + smokeOffsetY, 0);

					g.drawImage(ImagesGlobal.loadingSnake, Com.cameraScreen.widthGp / 2 - ImagesGlobal.loadingSnake.sizeGp.widthGp / 2, Com.cameraScreen.heightGp / 2
							- ImagesGlobal.loadingSnake.sizeGp.heightGp / 2 + smokeOffsetY, 0);

					if (progress >= 0 && Com.fontDigitGame != null) {
						String t = progress + "%";
						int w = Com.fontDigitGame.getTextWidthGp(t);
						Com.fontDigitGame.writeText(g, t, Com.cameraScreen.widthGp / 2 - w / 2, Com.cameraScreen.heightGp / 2 - Com.fontDigitGame.fontHeightGp / 2 + smokeOffsetY);
					}
				}
					break;
				default:
					break;
				}
			}

		}
	}
	
	private static final int			UI_TEXT					= 9;
	private static final int			TEXT_PADDING			= GPHelper.ptsToGp(2);

	/**
	 * Capped at 176 pts, and otherwise at the screen width minus a 10 pt margin and the padding on
	 * both sides.
	 */
	private int getForTextPrefWidth() {
		return Math.min(GPHelper.ptsToGp(176), Com.cameraScreen.widthGp - GPHelper.ptsToGp(10) - TEXT_PADDING * 2);
	}

	/**
	 * These handler callbacks are intentionally empty, since the text box only paints and takes no
	 * input or animation.
	 */
	@Override
	public void clickUIComponent(UIComponent uiComponent) {

	}

	@Override
	public void clickUIComponent(UIComponent uiComponent, int tapX, int tapY) {

	}

	@Override
	public void paintUIComponent(UIComponent uiComponent, GPCanvas g) {
		switch (uiComponent.id) {
		case UI_TEXT:
			// Vertically centres the text in the component. printTextProcessed is non-null here
			// because paint builds it before calling textComponent.paint.
			int y = (uiComponent.heightContent - printTextProcessed.getMaxHeightGp(Com.fontBig))/2;
			printTextProcessed.draw(g, TEXT_PADDING, y,  textComponent.widthContent - TEXT_PADDING * 2, textComponent.heightContent, 0, 0, Com.fontBig);
			break;
		default:
		}
	}

	@Override
	public void pressUIComponent(UIComponent uiComponent, int tapX, int tapY) {

	}

	@Override
	public void releaseUIComponent(UIComponent uiComponent, int tapX, int tapY) {

	}

	@Override
	public void overUIComponent(UIComponent uiComponent, int tapX, int tapY, boolean first) {

	}

	@Override
	public void releasPressedUIComponent(UIComponent uiComponent) {

	}

	/**
	 * Touches are never reported as ignored for this component.
	 */
	@Override
	public boolean isTouchIgnoredUIComponent(UIComponent uiComponent, int x, int y) {
		return false;
	}

	@Override
	public void paintUIComponentOver(UIComponent uiComponent, GPCanvas g) {

	}

	@Override
	public void flingUIComponent(UIComponent uiComponent, int xVelocity, int yVelocity) {

	}

	@Override
	public void dragUIComponent(UIComponent uiComponent, int dxScr, int dyScr, int x, int y) {

	}

	@Override
	public void kineticDragUIComponent(UIComponent uiComponent, int dxScr, int dyScr) {

	}

	@Override
	public void animateHeightUIComponent(UIComponent uiComponent, int delta) {

	}

	@Override
	public void finishAnimationHeightUIComponent(UIComponent uiComponent) {

	}

	@Override
	public void animateWidthUIComponent(UIComponent uiComponent, int delta) {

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
	public void animateYUIComponent(UIComponent uiComponent, int delta) {

	}

	@Override
	public void finishAnimationYUIComponent(UIComponent uiComponent) {

	}
}
