/*
 * Fills a MobUnitsOwner from the stream and, on apply, replaces the strategist's mobUnitsOwner
 * with that same object, whatever the elementId.
 */
package game.strategevents;

import game.hero.Strategist;
import game.mobs.MobUnitsOwner;

import java.io.DataInputStream;

public class StrategSendStrategMobUnitsOwnerEvent extends StrategSendEvent {

    /**
     * Created with the event, so readFromStream always has an object to fill.
     */
    public MobUnitsOwner mobUnitsOwner = new MobUnitsOwner();

    protected StrategSendStrategMobUnitsOwnerEvent(byte elementId) {
            super(elementId);
    }

    public void readFromStream(DataInputStream dis) throws Exception {
           mobUnitsOwner.readFromStream(dis);
    }

    public void applyForStrateg() throws Exception {
            Strategist.instance.mobUnitsOwner = mobUnitsOwner;
    }

}
