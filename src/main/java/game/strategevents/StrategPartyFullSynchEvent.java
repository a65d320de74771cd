/*
 * Reads the party state, the party id and the member list from a full sync and hands all three to
 * Strategist.instance.applyPartyInfo in one call, then tells Chat that its header data changed.
 */
package game.strategevents;

import game.chat.Chat;
import game.hero.Strategist;

public class StrategPartyFullSynchEvent extends StrategSendEvent {

    //for loading
    private byte sentPartyState;
    private int sentPartyId;
    private StrategEventSupportPartyElement[] partyElements;

    protected StrategPartyFullSynchEvent(byte elementId) {
        super(elementId);
    }

    public void readFromStream(java.io.DataInputStream dis) throws java.lang.Exception {
        this.sentPartyState = dis.readByte();
        this.sentPartyId = dis.readInt();
        // The member count is a signed byte, so at most 127 members fit and a negative count
        // throws NegativeArraySizeException.
        byte partyMembersSize =  dis.readByte();
        this.partyElements = new StrategEventSupportPartyElement[partyMembersSize];

        for(int i = 0; i < partyMembersSize; i++) {
            // Java evaluates arguments left to right, so on the wire each member is a name string
            // followed by two ints.
            this.partyElements[i] = new StrategEventSupportPartyElement(dis.readUTF(), dis.readInt(), dis.readInt());
        }    
    }  
    
    public void applyForStrateg() throws java.lang.Exception {
        Strategist.instance.applyPartyInfo(this.sentPartyState, this.sentPartyId, this.partyElements);

        //update chat header
        Chat.instance.onHeaderDependentDataChanged();
    }
}
