/*
 * Copies the received party state and party id into Strategist, then shows the accompanying text
 * through showFloatText with the argument 3000.
 */
package game.indirectevents;

import game.commons.GameCommons;
import game.hero.Strategist;

import java.io.DataInputStream;

public class HeroEventPartyState extends HeroEvent {
	private byte partyState;
	private int partyId;
	private String stateInfo;
	
	@Override
	public void readFromStream(DataInputStream dis) throws Exception {
		partyState = dis.readByte();
		partyId = dis.readInt();
		stateInfo = dis.readUTF();
	}

	@Override
	public void apply() throws Exception {
		Strategist.instance.partyState = partyState;
		Strategist.instance.partyId = partyId;
		GameCommons.instance.showFloatText(stateInfo, 3000);
	}

	@Override
	public void onAfterDataVersionApply() throws Exception {
	
	}
}
