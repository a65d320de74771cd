/*
 * Reads an avatar graphic followed by an auto-attack ability type and installs both on the
 * strategist, then calls fixCalculatable; elementId is not checked.
 */
package game.strategevents;

import game.battlepck.BattleAbilityType;
import game.hero.Strategist;

import java.io.DataInputStream;

import legacy.StrategGraphic;

public class StrategSendStrategGraphicsEvent extends StrategSendEvent {

    public StrategGraphic content;
    public BattleAbilityType battleAbilityType;

    protected StrategSendStrategGraphicsEvent(byte elementId) {
            super(elementId);
    }

    public void readFromStream(DataInputStream dis) throws Exception {
            content = new StrategGraphic();
            content.readFromNet(dis);

            // Must follow content.readFromNet, since both consume the same stream in this order.
            battleAbilityType = new BattleAbilityType(dis);
    }

    public void applyForStrateg() throws Exception {
            Strategist.instance.avatarGraphic = content;
            Strategist.instance.autoAtackAbility = battleAbilityType;
            // Runs only after both fields are assigned.
            Strategist.instance.fixCalculatable();
    }
}
