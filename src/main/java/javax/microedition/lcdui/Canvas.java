package javax.microedition.lcdui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.melnoren.rpg.LastLimitActivity;
import com.welvoto.support.Size;

/**
 * A game screen. repaint() renders paint(Graphics) into a frame bitmap on the calling thread and
 * the view shows the last finished frame, so frames advance whether or not the window is drawn.
 * The view's size sets LastLimitActivity.realWidth/realHeight; the canvas itself is
 * getGameScreenSize() (the view size divided by the screen scale).
 */
public abstract class Canvas extends Displayable {

	// Key codes for keys that have no J2ME code of their own; getGameAction maps them.
	private static final int KEY_UP = -101;
	private static final int KEY_DOWN = -102;
	private static final int KEY_LEFT = -103;
	private static final int KEY_RIGHT = -104;
	private static final int KEY_FIRE = -105;
	private static final int KEY_SOFT_LEFT = -6;
	private static final int KEY_SOFT_RIGHT = -7;

	// Game actions in the numbering the game uses (not the MIDP values).
	private static final int ACTION_UP = 1;
	private static final int ACTION_DOWN = 2;
	private static final int ACTION_LEFT = 3;
	private static final int ACTION_RIGHT = 4;
	private static final int ACTION_FIRE = 5;

	private final Object renderLock = new Object();
	private final Object frameLock = new Object();
	/** Last finished frame; the view shows it. */
	private Bitmap frame;
	private Graphics frameGraphics;
	/** The bitmap being painted. */
	private Bitmap drawing;
	private Graphics drawingGraphics;

	private final Object sizeLock = new Object();
	private int lastWidth;
	private int lastHeight;

	private CanvasView view;

	protected Canvas() {
		Size size = LastLimitActivity.instance.getGameScreenSize();
		lastWidth = size.width;
		lastHeight = size.height;
	}

	protected abstract void paint(Graphics g);

	/**
	 * Paints a frame now, on the calling thread, and has the view show it.
	 */
	public final void repaint() {
		synchronized (renderLock) {
			Size size = LastLimitActivity.instance.getGameScreenSize();
			if (size.width <= 0 || size.height <= 0) {
				return;
			}
			if (drawing == null || drawing.getWidth() != size.width || drawing.getHeight() != size.height) {
				drawing = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
				drawingGraphics = new Graphics(new android.graphics.Canvas(drawing));
			}
			drawingGraphics.reset();
			paint(drawingGraphics);
			synchronized (frameLock) {
				Bitmap doneBitmap = drawing;
				Graphics doneGraphics = drawingGraphics;
				drawing = frame;
				drawingGraphics = frameGraphics;
				frame = doneBitmap;
				frameGraphics = doneGraphics;
			}
		}
		CanvasView v = view;
		if (v != null) {
			v.postInvalidate();
		}
	}

	@Override
	View createView(Context context) {
		view = new CanvasView(context);
		return view;
	}

	@Override
	public void onSetEvent() {
		getHisView().requestFocus();
		showNotify();
	}

	public void setFullScreenMode(final boolean mode) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				LastLimitActivity.instance.updateFullscreenStatus(mode);
			}
		});
	}

	/**
	 * Delivers sizeChanged when the game screen size differs from the last one delivered (e.g.
	 * after the activity's scale changed).
	 */
	public void notifySizeChanged() {
		Size size = LastLimitActivity.instance.getGameScreenSize();
		synchronized (sizeLock) {
			if (size.width == lastWidth && size.height == lastHeight) {
				return;
			}
			lastWidth = size.width;
			lastHeight = size.height;
		}
		sizeChanged(size.width, size.height);
	}

	/**
	 * 1 = up, 2 = down, 3 = left, 4 = right, 5 = fire, 0 = none.
	 */
	public int getGameAction(int keyCode) {
		switch (keyCode) {
		case KEY_UP:
			return ACTION_UP;
		case KEY_DOWN:
			return ACTION_DOWN;
		case KEY_LEFT:
			return ACTION_LEFT;
		case KEY_RIGHT:
			return ACTION_RIGHT;
		case KEY_FIRE:
			return ACTION_FIRE;
		}
		return 0;
	}

	protected void keyPressed(int keyCode) {
	}

	protected void keyReleased(int keyCode) {
	}

	protected void pointerPressed(int x, int y) {
	}

	protected void pointerDragged(int x, int y) {
	}

	protected void pointerReleased(int x, int y) {
	}

	/** Mouse moves with no button down. */
	protected void pointerMoved(int x, int y) {
	}

	/** Mouse wheel: positive turns down (towards the user). */
	protected void wheelRotate(int num) {
	}

	protected void showNotify() {
	}

	protected void hideNotify() {
	}

	/**
	 * J2ME key code of an Android key: digits and '*' '#' as their characters, soft keys -6/-7
	 * (menu is the left one, back the right one), arrows and fire as codes that getGameAction
	 * knows. 0 = not a game key.
	 */
	private static int toJ2meKey(int keyCode) {
		if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
			return '0' + keyCode - KeyEvent.KEYCODE_0;
		}
		switch (keyCode) {
		case KeyEvent.KEYCODE_STAR:
			return '*';
		case KeyEvent.KEYCODE_POUND:
			return '#';
		case KeyEvent.KEYCODE_DPAD_UP:
			return KEY_UP;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return KEY_DOWN;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return KEY_LEFT;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return KEY_RIGHT;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			return KEY_FIRE;
		case KeyEvent.KEYCODE_SOFT_LEFT:
		case KeyEvent.KEYCODE_MENU:
			return KEY_SOFT_LEFT;
		case KeyEvent.KEYCODE_SOFT_RIGHT:
		case KeyEvent.KEYCODE_BACK:
			return KEY_SOFT_RIGHT;
		}
		return 0;
	}

	private class CanvasView extends View {

		CanvasView(Context context) {
			super(context);
			setFocusable(true);
			setFocusableInTouchMode(true);
			setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}

		/**
		 * A zero size means another view (a screen, the browser) took the room; the game keeps its
		 * size meanwhile.
		 */
		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			if (w > 0 && h > 0) {
				LastLimitActivity activity = LastLimitActivity.instance;
				activity.realWidth = w;
				activity.realHeight = h;
				activity.fixCurScaleModificatorFinal(this, Canvas.this);
				notifySizeChanged();
			}
		}

		@Override
		protected void onDraw(android.graphics.Canvas c) {
			synchronized (frameLock) {
				if (frame == null) {
					c.drawColor(Color.BLACK);
				} else {
					float scale = LastLimitActivity.instance.getScreenScale();
					c.save();
					c.scale(scale, scale);
					c.drawBitmap(frame, 0, 0, null);
					c.restore();
				}
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (!isEnabled()) {
				return false;
			}
			float scale = LastLimitActivity.instance.getScreenScale();
			int x = (int)(event.getX() / scale);
			int y = (int)(event.getY() / scale);
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				pointerPressed(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				pointerDragged(x, y);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				pointerReleased(x, y);
				break;
			}
			return true;
		}

		@Override
		public boolean onGenericMotionEvent(MotionEvent event) {
			float scale = LastLimitActivity.instance.getScreenScale();
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_HOVER_MOVE:
				pointerMoved((int)(event.getX() / scale), (int)(event.getY() / scale));
				return true;
			case MotionEvent.ACTION_SCROLL:
				float vScroll = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
				if (vScroll != 0) {
					wheelRotate(vScroll > 0 ? -1 : 1);
				}
				return true;
			}
			return super.onGenericMotionEvent(event);
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			int code = toJ2meKey(keyCode);
			if (code == 0) {
				return super.onKeyDown(keyCode, event);
			}
			if (event.getRepeatCount() == 0) {
				keyPressed(code);
			}
			return true;
		}

		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event) {
			int code = toJ2meKey(keyCode);
			if (code == 0) {
				return super.onKeyUp(keyCode, event);
			}
			keyReleased(code);
			return true;
		}
	}
}
