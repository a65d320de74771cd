/*
 * Turns an event key from the network stream into an empty strateg event of the class that can
 * read that key's payload. The object keeps the key as elementId, and a class shared by several
 * keys later switches on it to choose the Strategist or item field it writes. Nothing is read from
 * the stream here, and a key with no case gives null.
 */
package game.strategevents;

import game.network.IndirectNetworkHandler;

import java.io.DataInputStream;

public class StrategEventsParser implements IndirectNetworkHandler.EventsStreamParser {
    //maps an event key to the strateg event type that reads it
    public IndirectNetworkHandler.Event pars(byte key, DataInputStream dis) throws Exception {
        StrategSendEvent res = null;
        // Keys are grouped by payload layout, one class per layout. Adding a key needs a case here
        // and a matching case in that class's applyForStrateg, whose default throws IOException.
        switch (key) {
            case -126:
                res = new StrategFullSynchEvent(key);
                break;
            case -122:
            case -118:
            case -115:
                res = new StrategSendShortEvent(key);
                break;
            case -121:
                res = new StrategSendDifInItemsEvent(key);
                break;
            case -120:
            case -114:
                res = new StrategSendStringEvent(key);
                break;
            // Each key in this group is matched again in StrategSendByteEvent.applyForStrateg,
            // which writes the byte to one Strategist field per key.
            case -119:
            case -104:
            case -103:
            case -82:
            case -72:
            case -69:
            case -61:
                res = new StrategSendByteEvent(key);
                break;
            // Seventeen keys share the int event, and its applyForStrateg has a case for each of
            // them.
            case -117:
            case -116:
            case -113:
            case -110:
            case -107:
            case -106:
            case -105:
            case -99:
            case -98:
            case -94:
            case -88:
            case -87:
            case -85:
            case -84:
            case -81:
            case -78:
            case -70:
                res = new StrategSendIntEvent(key);
                break;
            case -112:
                res = new StrategSendStrategGraphicsEvent(key);
                break;
            case -109:
            case -79:
                res = new StrategSendShortArrayEvent(key);
                break;
            case -108:
                res = new StrategSendStrategMobUnitsOwnerEvent(key);
                break;
            case -102:
            case -100:
                res = new StrategSendLongEvent(key);
                break;
            case -101:
            case -86:
            case -80:
            case -76:
            case -75:
            case -74:
            case -73:
            case -71:
            case -62:
                res = new StrategSendBooleanEvent(key);
                break;
            // Both keys build the same event; -97 or -96 then decides which Strategist field
            // receives the parsed BattleParams.
            case -97:
            case -96:
                res = new StrategSendBattleParamsEvent(key);
                break;
            case -83:
                res = new StrategSendStringNullEvent(key);
                break;
            case -77:
                res = new StrategSendPartyContentEvent(key);
                break;
            case -68:
                res = new StrategSendDifInTradesEvent(key);
                break;
            case -67:
                res = new StrategSendCurMapEvent(key);
                break;
            case -66:
                res = new StrategSendPlayerStateEvent(key);
                break;
            case -65:
                res = new StrategTradesFullSynchEvent(key);
                break;
            case -64:
                res = new StrategPartyFullSynchEvent(key);
                break;
            case -63:
                res = new StrategClanFullSynchEvent(key);
                break;
            case -60:
                res = new StrategFullQuestsSynchEvent(key);
                break;
            // StrategSendItemShortEvent, StrategSendItemBooleanEvent,
            // StrategSendItemAdditionalDataEvent and StrategSendItemAboutOpenEvent each read a
            // short item index first and their value after it.
            case 111:
                res = new StrategSendItemShortEvent(key);
                break;
            case 112:
            case 113:
            case 114:
            case 115:
            case 116:
            case 117:
            case 118:
            case 119:
            case 122:
            case 124:
            case 125:
                res = new StrategSendItemBooleanEvent(key);
                break;
            case 120:
                res = new StrategSendItemAdditionalDataEvent(key);
                break;
            case 121:
                res = new StrategSendItemStringEvent(key);
                break;
            case 123:
                res = new StrategSendItemAboutOpenEvent(key);
                break;
            // A null result means no event class matched the key and nothing was read from dis.
            default:
                res = null;
                break;
        }
        return res;
    }
}
