/*
 * A set of menu callbacks that all do nothing by default, so subclasses override only what they
 * need. guiHandlerEventsGetSoftPrefix returns "", and GUIActivityYesNo adds that result in front
 * of non-empty soft-button labels.
 */
package game.menu;

public class GUIHandlerEvents {
	/**
	 * GUIActivityYesNo asks with softId 10 for the left label and 11 for the right.
	 */
	public String guiHandlerEventsGetSoftPrefix(int softId) {return "";}
	public void functionate()	{}
	public void onWorldMapChanged()	{}
	public void onWorldMapSelected() {}
	public void onInventoryChanged(int slotInd, int inventoryStyle)	{}
	public void onInventorySelected(int slotInd) {}
	public void onInventoryBackSelected()										{}
	public void onInventoryLeftSoftSelected()										{}

	public void onTextListChanged(int textId, int textListStyle)	{}
	public void onTextListSelected(int textId) {}
	public void onTextListBackSelected(boolean byBackgroundClick)										{}

	public void onNumberChanged(int value)	{}
	public void onNumberCancel(){}
	public void onNumberSelected(int value){}
	
	public void onTextChanged(String text)	{}
	public void onTextSelected(String text)	{}
	public void onTextDeclane()	{}
	
	public void onYesNoSelected(boolean yes, boolean byBackgroundClick)	{}
	public void onYesNoChanged() {}
	
	public void onOKSelected()	{}
	public void onOKChanged()	{}
	
	public void onEnableMenu() {}
	public void onDisableMenu(Object contextForCloseableMenu, Object contextForWillMenu) {}
	public void onStartShowMenus() {}
	public void onEndShowMenus() {}
	
	public void onMenuContentChanged() {}
}
