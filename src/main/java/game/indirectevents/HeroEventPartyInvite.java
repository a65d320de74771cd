/*
 * Offers the player a yes/no menu about joining the squad led by the received leader name, with
 * background clicks disabled on that menu.
 */
package game.indirectevents;

import game.menu.ListTypes.OtherBaseMenuList;
import game.menu.MenuGameCustom;

import java.io.DataInputStream;

public class HeroEventPartyInvite extends HeroEvent {
	private String leaderName;

	@Override
	public void readFromStream(DataInputStream dis) throws Exception {
		leaderName = dis.readUTF();
		
	}

	@Override
	public void apply() throws Exception {
		OtherBaseMenuList menuList = MenuGameCustom.instantiateOtherMenuList();
		menuList.showYesNoMenu(166, "Join the Squad of " + leaderName + "?");
		menuList.disableBackgroundClick();		
	}

	@Override
	public void onAfterDataVersionApply() throws Exception {
	
	}
}
