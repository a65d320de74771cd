/*
 * Server event carrying the time left until the next match-making round; apply adds it to the
 * client clock and stores the result in the fast or normal slot.
 */
package game.pvpmatchmaking;

import core.Mystery;

import game.indirectevents.HeroEvent;

import java.io.DataInputStream;

public class PvpMatchMakingEventNextMatchDelta extends HeroEvent {

	private long timeLeft;
	private boolean isFast;

	@Override
	public void onAfterDataVersionApply() throws Exception {
		// nothing
	}

	@Override
	public void apply() {
		PvpMatchMakingManager.setNextMatchMakingTime(
				Mystery.currentTimeMillis + timeLeft, isFast);
	}

	@Override
	public void readFromStream(DataInputStream dis) throws Exception {
		timeLeft = dis.readLong();
		isFast = dis.readBoolean();
	}

}
