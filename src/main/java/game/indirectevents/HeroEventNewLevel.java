/*
 * Reads two flags and may open a rating or sharing menu on apply.
 */
package game.indirectevents;

import com.welvoto.framework.FrameWork;

import game.commons.GameCommons;

import java.io.DataInputStream;

public class HeroEventNewLevel extends HeroEvent {
	private boolean sugestRate, isRateGame;

	@Override
	public void readFromStream(DataInputStream dis) throws Exception {
		sugestRate = dis.readBoolean();
		isRateGame = dis.readBoolean();
	}

	@Override
	public void apply() throws Exception {
		// The rate menu opens when sugestRate is set, a rating system is present and isRateGame is
		// false. Any other case with sugestRate set opens the share menu.
		if (sugestRate) {
			if (FrameWork.getInstance().hasRatingSystem() && !isRateGame)
				GameCommons.instance.startRateMenu();
			else
				GameCommons.instance.startShareMenu();
		}
	}

	@Override
	public void onAfterDataVersionApply() throws Exception {
	
	}
}
