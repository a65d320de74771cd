/*
 * Reads a player id from a stream. On apply it drops that player's duel call from the shared list
 * and can show a notice that uses the removed call's player name.
 */
package game.battlepck.calls;

import core.Mystery;

import game.commons.GameCommons;
import game.indirectevents.HeroEvent;

import java.io.DataInputStream;

public class HeroEventRemoveBattleCall extends HeroEvent {
	private boolean withNotify;
	private int withPlayerId;
	
	@Override
	public void readFromStream(DataInputStream dis) throws Exception {
		// The stream order is the notify flag, then the player id as an int.
		withNotify = dis.readBoolean();
		withPlayerId = dis.readInt();
	}

	@Override
	public void onAfterDataVersionApply() throws Exception {
		
	}
	
	@Override
	public void apply() throws Exception {
		BattleCall bc = BattleCallsHero.instance.removeBattleCall(withPlayerId);
		// The notice needs the name from the removed call, so nothing is shown when no call with
		// that id was stored.
		if (withNotify && (bc != null)) {
			GameCommons.instance.showFloatText(Mystery.stringFormat("Дуэль отклонена\n%", bc.withPlayerName));
		}
	}

}
