/*
 * Loads the player's quests straight into QuestStrateg.instance while the stream is read, so
 * applyForStrateg has nothing left to do.
 */
package game.strategevents;

import game.quests.QuestStrateg;

// here quest will be loaded
public class StrategFullQuestsSynchEvent extends StrategSendEvent {

    protected StrategFullQuestsSynchEvent(byte elementId) {
        super(elementId);
    }

    public void readFromStream(java.io.DataInputStream dis) throws java.lang.Exception {
        QuestStrateg.instance.loadFromStreamJustQuests(dis, false);
    }  
    
    public void applyForStrateg() throws java.lang.Exception {
        
    }
}
