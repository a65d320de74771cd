package javax.microedition.lcdui;

/**
 * A screen command, shown as a button labelled with its text. Type and priority do not change
 * the button, so they are not kept.
 */
public class Command {
	public static final int SCREEN = 1;
	public static final int BACK = 2;

	final String label;

	public Command(String label, int commandType, int priority) {
		this.label = label;
	}
}
