/*
 * Reads one byte and stores it in the Strategist.instance field chosen by elementId; key -61 also
 * passes the value to Chat as three show flags.
 */
package game.strategevents;

import game.chat.Chat;
import game.hero.Strategist;

public class StrategSendByteEvent extends StrategSendEvent {

    //for fast loading
    public byte content;

    protected StrategSendByteEvent(byte elementId) {
        super(elementId);
    }

    public void readFromStream(java.io.DataInputStream dis) throws java.lang.Exception {
        // The byte is signed, so values range from -128 to 127 and are stored unchanged.
        this.content = dis.readByte();
    }

    public void applyForStrateg() throws java.lang.Exception {
        switch (this.elementId) {
            case -119: {
                Strategist.instance.GP_Race = this.content;
                break;
            }
            case -104: {
                Strategist.instance.GP_Gender = this.content;
                break;
            }
            case -103: {
                Strategist.instance.vipStatus = this.content;
                break;
            }
            case -82: {
                Strategist.instance.partyState = this.content;
                break;
            }
            case -72: {
                Strategist.instance.guiMode = this.content;
                break;
            }
            case -69: {
                Strategist.instance.compassMode = this.content;
                break;
            }
            case -61: {
                Strategist.instance.commonChatShowTypes = this.content;
                // Worked values: content 1 gives true, false, true and content 5 gives false,
                // false, false. The byte is stored before this call, so commonChatShowTypes and
                // the chat flags agree.
                Chat.instance.setShowInCommonFlags(
                    this.content == 0 || this.content == 1,
                    this.content == 0 || this.content == 2,
                    this.content == 0 || this.content == 1 || this.content == 2);
                break;
            }
            // Any other elementId throws IOException before anything is written.
            default: 
                throw new java.io.IOException("unknown elementId in applyToStrategStream in strateg events "+elementId);
        }
    }
}
