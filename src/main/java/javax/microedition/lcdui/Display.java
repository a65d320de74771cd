package javax.microedition.lcdui;

import android.os.Message;
import android.view.View;

import com.melnoren.rpg.LastLimitActivity;
import com.melnoren.rpg.R;

import javax.microedition.midlet.MIDlet;

/**
 * Switches what the activity shows. It also publishes the size of the game area: the game starts
 * only once LastLimitActivity.realWidth/realHeight are set, and no Canvas exists before that.
 */
public class Display {

	private static Display display;
	private static LastLimitActivity displayActivity;

	private Displayable current;

	private Display(final LastLimitActivity activity) {
		activity.findViewById(R.id.mainLayout).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				if (right - left > 0 && bottom - top > 0) {
					activity.realWidth = right - left;
					activity.realHeight = bottom - top;
				}
			}
		});
	}

	/**
	 * Called on the UI thread after the activity's content view is set.
	 */
	public static Display getDisplay(MIDlet midlet) {
		if (display == null || displayActivity != LastLimitActivity.instance) {
			displayActivity = LastLimitActivity.instance;
			display = new Display(displayActivity);
		}
		return display;
	}

	/**
	 * Any thread. The activity swaps the views on the UI thread and then calls onSetEvent.
	 */
	public void setCurrent(Displayable next) {
		Displayable previous = current;
		current = next;
		if (previous != next && previous instanceof Canvas) {
			((Canvas)previous).hideNotify();
		}
		Message msg = Message.obtain();
		msg.obj = next;
		LastLimitActivity.instance.setCurrentViewHandler.sendMessage(msg);
	}

	/**
	 * Shows the item's form if needed and focuses the item (a text field also gets the keyboard).
	 */
	public void setCurrentItem(final Item item) {
		if (item.owner != null && item.owner != current) {
			setCurrent(item.owner);
		}
		Displayable.postToUi(new Runnable() {
			@Override
			public void run() {
				item.focus();
			}
		});
	}
}
