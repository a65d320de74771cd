/*
 * Reads the clan state sent during a full sync and, once readFromStream has filled clanIcon,
 * writes it to Strategist.instance.
 */
package game.strategevents;

import game.hero.Strategist;

public class StrategClanFullSynchEvent extends StrategSendEvent {

    //for loading
    private String clanIcon = null;

    protected StrategClanFullSynchEvent(byte elementId) {
        super(elementId);
    }

    public void readFromStream(java.io.DataInputStream dis) throws java.lang.Exception {
        boolean isInClan = dis.readBoolean();
        // The icon string is sent only when this flag is true, so clanIcon stays null for a player
        // with no clan.
        if(isInClan) {
            clanIcon = dis.readUTF();
        }
    }  
    
    public void applyForStrateg() throws java.lang.Exception {
        if(clanIcon == null) {//not in clan
            Strategist.instance.isInClan = false;
            Strategist.instance.clanIcon = "";
        } else {
            Strategist.instance.isInClan = true;
            Strategist.instance.clanIcon = clanIcon;
        }
    }
}
