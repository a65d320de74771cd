package game.menu;

import core.delegates.Delegateable;

/**
 * Menu switch delegate
 */
public class MenuShowListDelegate implements Delegateable {

	/** Delegated */
	public MenuShowListDelegate(int menuId) {
		this.menuId = menuId;
	}

	/** Activate delegated alements */
	@Override
	public void onDelegated(Object sender) {
		// A negative id closes all menus instead of showing one.
		if (this.menuId >= 0) {
			MenuManager.instance.showMenu(this.menuId);
		} else {
			MenuManager.instance.closeMenu();
		}
	}

	// ----------------------------------------------------------------
	/** Menu id to open */
	public int menuId;

}
