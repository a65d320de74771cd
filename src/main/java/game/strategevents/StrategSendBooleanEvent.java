/*
 * Reads one boolean and writes it to the Strategist.instance flag that elementId selects.
 */
package game.strategevents;

import game.hero.Strategist;

public class StrategSendBooleanEvent extends StrategSendEvent {

    //for fast loading
    public boolean content;

    protected StrategSendBooleanEvent(byte elementId) {
        super(elementId);
    }

    /**
     * Reads one byte, where any nonzero value counts as true.
     */
    public void readFromStream(java.io.DataInputStream dis) throws java.lang.Exception {
        this.content = dis.readBoolean();
    }

    public void applyForStrateg() throws java.lang.Exception {
        // The cases use the same elementId values that StrategEventsParser routes here, and the
        // value is stored as read without comparing it to the old one.
        switch (this.elementId) {
            case -101: {
                Strategist.instance.protectionStatus = content;
                break;
            }
            case -86: {
                Strategist.instance.hasMaster = content;
                break;
            }
            case -80: {
                Strategist.instance.isModer = content;
                break;
            }
            case -76: {
                Strategist.instance.isAutoCancelTrade = content;
                break;
            }
            case -75: {
                Strategist.instance.isAutoCancelFights = content;
                break;
            }
            case -74: {
                Strategist.instance.isAutoCancelParty = content;
                break;
            }
            case -71: {
                Strategist.instance.guiDrawMiniMap = content;
                break;
            }
            case -62: {
                Strategist.instance.isAutoFixItems = content;
                break;
            }
            // A key with no case throws IOException, and because apply calls applyForStrateg
            // first, Strategist.instance.onChanged is then skipped for this event.
            default: 
                throw new java.io.IOException("unknown elementId in applyToStrategStream in strateg events "+elementId);
        }
    }
}
