package javax.microedition.lcdui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.melnoren.rpg.LastLimitActivity;

import java.util.Vector;

/**
 * Something the Display can show. The game creates screens early and off the UI thread, so the
 * Android view is built only when the activity first asks for it, on the UI thread.
 */
public abstract class Displayable {

	private static final Handler uiHandler = new Handler(Looper.getMainLooper());

	String title;
	final Vector<Command> commands = new Vector<Command>();
	CommandListener commandListener;
	private View view;

	Displayable() {
	}

	/**
	 * The Android view of this displayable; the same view on every call.
	 */
	public View getHisView() {
		if (view == null) {
			view = createView(LastLimitActivity.instance);
		}
		return view;
	}

	abstract View createView(Context context);

	/**
	 * Called on the UI thread once the view is attached and focused.
	 */
	public void onSetEvent() {
	}

	/**
	 * Size of the game screen (LastLimitActivity.getGameScreenSize).
	 */
	public int getWidth() {
		return LastLimitActivity.instance.getGameScreenSize().width;
	}

	public int getHeight() {
		return LastLimitActivity.instance.getGameScreenSize().height;
	}

	protected void sizeChanged(int w, int h) {
	}

	public void addCommand(Command command) {
		commands.addElement(command);
		commandsChanged();
	}

	public void setCommandListener(CommandListener listener) {
		commandListener = listener;
	}

	public void setTitle(String title) {
		this.title = title;
		titleChanged();
	}

	void commandsChanged() {
	}

	void titleChanged() {
	}

	/**
	 * Runs at once on the UI thread, otherwise posts there.
	 */
	static void runOnUi(Runnable action) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			action.run();
		} else {
			uiHandler.post(action);
		}
	}

	/**
	 * Always posts, so the action runs after the messages already queued (e.g. a setCurrent).
	 */
	static void postToUi(Runnable action) {
		uiHandler.post(action);
	}
}
