/*
 * Records one pending duel call with another player and stamps it with the client clock when it is
 * created; the label blinks its prefix during the call's first 1800 ms.
 */
package game.battlepck.calls;

import core.Mystery;

public class BattleCall {
	public boolean initiator;
	public int withPlayerId;
	public String withPlayerName;
	public long sinceTime;
	
	public BattleCall(boolean initiator, int withPlayerId, String withPlayerName) {
		super();
		this.initiator = initiator;
		this.withPlayerId = withPlayerId;
		this.withPlayerName = withPlayerName;
		this.sinceTime = Mystery.currentTimeMillis;
	}
	
	public String getTitleForFastInfo() {
		// When the age is under 1800 ms and age mod 600 is in 300..599, two spaces replace the
		// two-character prefix: age 350 shows spaces, age 700 shows the prefix, and age 2000
		// always shows it.
		return ((((Mystery.currentTimeMillis - sinceTime) < 1800L) && (((Mystery.currentTimeMillis - sinceTime) % 600L) >= 300L)) ? "  " : "\u0370\u0371")+withPlayerName;
	}
}
