package game.strategevents;

import game.chat.Chat;
import game.hero.Strategist;

public class StrategFullSynchEvent extends StrategSendEvent{
    //for fast loading
    private Strategist strategist;

    protected StrategFullSynchEvent(byte elementId) {
        super(elementId);
    }

    /**
     * The state is read into a new Strategist, so the live instance is untouched until
     * applyForStrateg copies it over.
     */
    public void readFromStream(java.io.DataInputStream dis) throws java.lang.Exception {
        strategist = new Strategist(0,0,0,0);
        strategist.loadStrategFullFromStream(dis);
    }  
    
    /**
     * The chat flags follow commonChatShowTypes: 0 turns on all three, 1 turns on the first and
     * third, 2 turns on the second and third, and any other value turns all off.
     */
    public void applyForStrateg() throws java.lang.Exception {
        strategist.copyTo(Strategist.instance);

        //update chat shows state
        Chat.instance.setShowInCommonFlags(
                Strategist.instance.commonChatShowTypes == 0 || Strategist.instance.commonChatShowTypes == 1,
                Strategist.instance.commonChatShowTypes == 0 || Strategist.instance.commonChatShowTypes == 2,
                Strategist.instance.commonChatShowTypes == 0 || Strategist.instance.commonChatShowTypes == 1 || Strategist.instance.commonChatShowTypes == 2);
    }

    /**
     * A full sync also resets coordinates when apply() calls onChanged.
     */
    protected boolean isWithCoordReset() {
        return true;
    }
}
