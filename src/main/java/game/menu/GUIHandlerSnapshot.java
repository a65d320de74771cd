/*
 * Stores an event listener, a bottom activity and a fast-animation flag as given; it has no logic,
 * and MenuListSnapshot carries one.
 */
package game.menu;

public class GUIHandlerSnapshot {
	public GUIHandlerEvents eventListener = null;
	public GUIBaseActivity bottomActivity = null;
	
	public boolean fastAnim = false;

	public GUIHandlerSnapshot(GUIHandlerEvents eventListener, GUIBaseActivity bottomActivity, boolean fastAnim) {
		this.eventListener  = eventListener;
		this.bottomActivity = bottomActivity;

		this.fastAnim = fastAnim;
	}

	
}
