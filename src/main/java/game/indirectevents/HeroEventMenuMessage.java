/*
 * Opens an OK menu with a server-sent message, then passes the received time unchanged to
 * ignoreClickDeltaTime on the same menu.
 */
package game.indirectevents;

import game.menu.ListTypes.OtherBaseMenuList;
import game.menu.MenuGameCustom;

import java.io.DataInputStream;

public class HeroEventMenuMessage extends HeroEvent {
	private String message;
	private int time;

	@Override
	public void readFromStream(DataInputStream dis) throws Exception {
		message = dis.readUTF();
		time = dis.readInt();
	}

	@Override
	public void apply() throws Exception {
		// A fresh menu list is built for each event.
		OtherBaseMenuList otherMenuList = MenuGameCustom.instantiateOtherMenuList();
		otherMenuList.showOKMenu(175, message);
		otherMenuList.ignoreClickDeltaTime(time);
	}

	@Override
	public void onAfterDataVersionApply() throws Exception {
	
	}
}
