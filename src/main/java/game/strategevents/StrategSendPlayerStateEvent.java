package game.strategevents;

import game.pipeline.PlayerGameState;

import java.io.DataInputStream;

//фиктивное событие: состояние игрока применяется после применения версии данных
public class StrategSendPlayerStateEvent extends StrategSendEvent {

    public byte content;


    protected StrategSendPlayerStateEvent(byte elementId) {
            super(elementId);
    }

    public void readFromStream(DataInputStream dis) throws Exception {
            content = dis.readByte();
    }

    public void applyForStrateg() throws Exception {
        //никакого влияния сразу на strateg это не оказывает
    }

    @Override
    public int applyPriority() {
        return 2;
    }
    
    /**
     * Sets PlayerGameState from the byte kept by readFromStream; applyForStrateg leaves Strategist
     * untouched.
     */
    public void onAfterDataVersionApply() throws Exception {
        PlayerGameState.instance.set(content);
    }

}
