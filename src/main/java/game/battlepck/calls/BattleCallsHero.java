/*
 * Holds the hero's duel calls in one shared singleton list with the newest call first.
 * addBattleCall keeps at most one call per player id, and the two HeroEvent classes fill and empty
 * the list through this instance.
 */
package game.battlepck.calls;

import java.util.Vector;

public class BattleCallsHero {
	public static final BattleCallsHero instance = new BattleCallsHero();
	
	private final Vector calls = new Vector();
	
	private BattleCallsHero() {
	}
	
	public void reset() {
		calls.removeAllElements();
	}
	
	public boolean containsBattleCall(int withPlayerId) {
		for (int i = 0; i < calls.size(); i++) {
			if (((BattleCall)calls.elementAt(i)).withPlayerId == withPlayerId) return true;
		}
		return false;
	}
	
	/**
	 * Returns the live Vector rather than a copy, so any change a caller makes alters the stored
	 * calls.
	 */
	public Vector getCalls() {
		return calls;
	}
	
	public int getCallsCount() {
		return calls.size();
	}
	
	public void addBattleCall(BattleCall bc) {
		for (int i = 0; i < calls.size(); i++) {
			if (((BattleCall)calls.elementAt(i)).withPlayerId == bc.withPlayerId) {
				// The i-- steps back so that the element shifted into slot i by the removal is
				// checked as well.
				calls.removeElementAt(i--);
			}
		}
		// Index 0 keeps the most recent call at the front of the list.
		calls.insertElementAt(bc, 0);
	}

	/**
	 * Removes every call with this id and returns the last one removed, or null when no call
	 * matched.
	 */
	public BattleCall removeBattleCall(int versusPlayerId) {
		BattleCall res = null;
		for (int i = 0; i < calls.size(); i++) {
			if (((BattleCall)calls.elementAt(i)).withPlayerId == versusPlayerId) {
				res = (BattleCall)calls.elementAt(i);
				calls.removeElementAt(i--);
			}
		}
		return res;
	}
}
