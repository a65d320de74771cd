/*
 * Reads a BattleParams from the stream and stores it by key: -97 goes to
 * avatarBattleParamsWithItems and -96 to avatarBattleParamsWithoutItems.
 */
package game.strategevents;

import game.battlepck.BattleParams;
import game.hero.Strategist;

public class StrategSendBattleParamsEvent extends StrategSendEvent{

    //for fast loading
    public BattleParams battleParams;

    protected StrategSendBattleParamsEvent(byte elementId) {
        super(elementId);
    }

    public void readFromStream(java.io.DataInputStream dis) throws java.lang.Exception {
        this.battleParams = new BattleParams(dis);
    }  
    
    public void applyForStrateg() throws java.lang.Exception {
        switch(this.elementId) {
            case -97: {
                Strategist.instance.avatarBattleParamsWithItems = battleParams;
                break;
            }
            case -96: {
                Strategist.instance.avatarBattleParamsWithoutItems = battleParams;
                break;
            }
        }
        
        // Runs for every key, including one with no case, which leaves both fields unchanged.
        Strategist.instance.fixCalculatable();
    }
}
