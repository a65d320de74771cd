/*
 * Strategist parses and stores the party info during readFromStream, so apply has nothing left to
 * do.
 */
package game.indirectevents;

import game.hero.Strategist;

import java.io.DataInputStream;

public class HeroEventPartyInfo extends HeroEvent {
	@Override
	public void readFromStream(DataInputStream dis) throws Exception {
		Strategist.instance.loadPartyInfo(dis);
	}

	@Override
	public void apply() throws Exception {
	}

	@Override
	public void onAfterDataVersionApply() throws Exception {
	
	}
	

}
