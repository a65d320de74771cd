package game.menu;

import core.delegates.Delegateable;

/**
 * Menu restore delegate
 */
public class MenuSnapshotDelegate implements Delegateable {

	/** Blanc delegated */
	public MenuSnapshotDelegate() {
	}

	/** Just make a snapshot on constructor and recover it on delegate call */
	public MenuSnapshotDelegate(MenuList fromMenuList) {
		// The snapshot is taken now, so later changes to the list are not restored. A null list
		// makes the delegate close menus.
		this.snapshot = fromMenuList != null ? fromMenuList.makeSnapshot() : null;
	}

	/** Just recover on delegate */
	public MenuSnapshotDelegate(MenuListSnapshot snapshot) {
		this.snapshot = snapshot;
	}

	/** Activate delegated alements */
	@Override
	public void onDelegated(Object sender) {
		// With no snapshot, including on any call after the first, the delegate closes all menus.
		if (this.snapshot != null) {
			this.snapshot.restore();
		} else {
			MenuManager.instance.closeMenu();
		}
		// The snapshot is used only once
		this.snapshot = null;
	}

	// ----------------------------------------------------------------
	/** Menu list snapshot to restore */
	public MenuListSnapshot snapshot = null;

}
