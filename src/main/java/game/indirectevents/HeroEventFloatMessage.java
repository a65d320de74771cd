/*
 * Reads one UTF string and shows it as floating text on apply, keeping no other state.
 */
package game.indirectevents;

import game.commons.GameCommons;

import java.io.DataInputStream;

public class HeroEventFloatMessage extends HeroEvent {
	private String message;

	@Override
	public void readFromStream(DataInputStream dis) throws Exception {
		message = dis.readUTF();
	}

	@Override
	public void apply() throws Exception {
		GameCommons.instance.showFloatText(message);
	}

	@Override
	public void onAfterDataVersionApply() throws Exception {
	
	}
}
