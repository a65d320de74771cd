/*
 * Carries no payload: readFromStream consumes nothing, and apply only shows a fixed floating text.
 */
package game.indirectevents;

import game.commons.GameCommons;

import java.io.DataInputStream;

public class HeroEventToSold extends HeroEvent {

	@Override
	public void readFromStream(DataInputStream dis) throws Exception {}

	@Override
	public void apply() throws Exception {
		GameCommons.instance.showFloatText("Ушло в событие");
	}

	@Override
	public void onAfterDataVersionApply() throws Exception {
	
	}
}
