/*
 * Reads one int and writes it to the Strategist.instance field that elementId selects; each of the
 * seventeen keys StrategEventsParser routes here has a case.
 */
package game.strategevents;

import game.hero.Strategist;

public class StrategSendIntEvent extends StrategSendEvent {

    //for fast loading
    public int content;

    protected StrategSendIntEvent(byte elementId) {
        super(elementId);
    }

    public void readFromStream(java.io.DataInputStream dis) throws java.lang.Exception {
        // Reads four bytes in DataInputStream's big-endian order and keeps the value unchanged,
        // including negative values.
        this.content = dis.readInt();
    }

    public void applyForStrateg() throws java.lang.Exception {
        // The cases are not in key order, with -70 after -87 and -85 after -81; this has no effect
        // because every case breaks.
        switch (this.elementId) {
            case -117: {
                Strategist.instance.GP_Money = this.content;
                break;
            }
            case -116: {
                Strategist.instance.GP_Exp = this.content;
                break;
            }
            case -113: {
                Strategist.instance.GP_Crystals = this.content;
                break;
            }
            case -110: {
                Strategist.instance.GP_NextLevelExp = this.content;
                break;
            }
            case -107: {
                Strategist.instance.GP_FireLevel = this.content;
                break;
            }
            case -106: {
                Strategist.instance.GP_IceLevel = this.content;
                break;
            }
            case -105: {
                Strategist.instance.GP_HeroLevel = this.content;
                break;
            }
            case -99: {
                // The value is written as sent, with no check against the current number of items.
                Strategist.instance.buyedBagSize = this.content;
                break;
            }
            // -98 and -94 write two separate fields, avatarLife and avatarLifeCur, so one key
            // never updates the other.
            case -98: {
                Strategist.instance.avatarLife = this.content;
                break;
            }
            case -94: {
                Strategist.instance.avatarLifeCur = this.content;
                break;
            }
            case -88: {
                Strategist.instance.avatarWalkSpeedGpPer1000 = this.content;
                break;
            }
            case -87: {
                Strategist.instance.maxIceLvl = this.content;
                break;
            }
            case -70: {
                Strategist.instance.maxFireLvl = this.content;
                break;
            }
            case -84: {
                Strategist.instance.avatarRegeneration = this.content;
                break;
            }
            case -81: {
                // A plain int copy, while the party full sync event sets its data through
                // applyPartyInfo instead.
                Strategist.instance.partyId = this.content;
                break;
            }
            case -85: {
                Strategist.instance.GP_Life = this.content;
                break;
            }
            case -78: {
                Strategist.instance.pvpPointsCount = this.content;
                break;
            }
            // An unmatched key throws IOException, which also stops apply before onChanged.
            default: 
                throw new java.io.IOException("unknown elementId in applyToStrategStream in strateg events "+elementId);
        }
    }
}
