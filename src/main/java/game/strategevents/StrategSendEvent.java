/*
 * Base for every strateg event: subclasses fill their fields in readFromStream and write them in
 * applyForStrateg, and apply runs that and then Strategist.instance.onChanged.
 */
package game.strategevents;

import game.hero.Strategist;
import game.network.IndirectNetworkHandler;

public abstract class StrategSendEvent implements IndirectNetworkHandler.Event {

    public byte elementId;

    protected StrategSendEvent(byte elementId) {
        this.elementId = elementId;
    }

    public abstract void readFromStream(java.io.DataInputStream dis) throws java.lang.Exception;

    public final void apply() throws java.lang.Exception {
        applyForStrateg();
        // Runs only after applyForStrateg returns and is skipped when it throws; a subclass sets
        // the second argument by overriding isWithCoordReset.
        Strategist.instance.onChanged(true,isWithCoordReset());
    }

    public abstract void applyForStrateg() throws java.lang.Exception;

    public int applyPriority() {
        return 1;
    }

    public void onAfterDataVersionApply() throws java.lang.Exception {

    }

    protected boolean isWithCoordReset() {
        return false;
    }
}
