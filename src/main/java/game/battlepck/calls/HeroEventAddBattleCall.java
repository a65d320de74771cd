/*
 * Reads a duel call from a stream. On apply it stores the call in the shared list, where it
 * replaces any call with the same player id, and it shows a floating notice if the event asks for
 * one.
 */
package game.battlepck.calls;

import core.Mystery;

import game.commons.GameCommons;
import game.indirectevents.HeroEvent;

import java.io.DataInputStream;

public class HeroEventAddBattleCall extends HeroEvent {
	private boolean withNotify;
	private boolean initiator;
	private int withPlayerId;
	private String withPlayerName;
	
	@Override
	public void readFromStream(DataInputStream dis) throws Exception {
		// The reads must follow the stream order: the notify flag, the initiator flag, the player
		// id as an int, then the name as modified UTF.
		withNotify = dis.readBoolean();
		initiator = dis.readBoolean();
		withPlayerId = dis.readInt();
		withPlayerName = dis.readUTF();
	}

	@Override
	public void onAfterDataVersionApply() throws Exception {
		
	}
	
	@Override
	public void apply() throws Exception {
		// sinceTime is taken from the clock when the event is applied, not when it was read.
		BattleCallsHero.instance.addBattleCall(new BattleCall(initiator, withPlayerId, withPlayerName));
		if (withNotify) {
			GameCommons.instance.showFloatText(Mystery.stringFormat("Предложение дуэли\n%", withPlayerName));
		}
	}

}
