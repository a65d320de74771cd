package javax.microedition.lcdui;

/**
 * Called on the UI thread when a command button is pressed.
 */
public interface CommandListener {
	void commandAction(Command c, Displayable d);
}
