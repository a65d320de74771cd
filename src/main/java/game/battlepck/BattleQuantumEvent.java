/*
 * Groups the battle events of one step and applies them to a Battle one phase at a time, in array
 * order.
 */
package game.battlepck;

public class BattleQuantumEvent {

    public final BattleEvent[] battleEvents;

    public BattleQuantumEvent(BattleEvent[] battleEvents) {
        this.battleEvents = battleEvents;
    }

    /**
     * Deep copy: each event is cloned through its own cloneTo, so the copy shares no event objects
     * with this one.
     */
    public BattleQuantumEvent cloneTo() throws Exception {
        BattleEvent[] tmp = new BattleEvent[battleEvents.length];
        for (int i = 0; i < tmp.length; i++) {
            tmp[i] = battleEvents[i].cloneTo();
        }
        return new BattleQuantumEvent(tmp);
    }

    public void applyEvents(Battle battle, int phase) {
        for (int i = 0; i < battleEvents.length; i++) {
            BattleEvent battleEvent = battleEvents[i];
            if (battleEvent.getEventPhase() == phase) {
                battle.applyEvent(battleEvent);
            }
        }
    }
}
