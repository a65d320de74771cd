/*
 * Decodes one chat entry from a binary stream into public fields and builds a word-wrapped
 * small-font text block of the message. It also reports which participant of a two-party channel
 * is the other one.
 */
package game.chat;

import com.welvoto.fow.game1.gamemath.gamepoints.GPHelper;

import core.MystString;
import core.MystText;
import core.Mystery;

import game.commons.Com;

import java.io.DataInputStream;
import java.io.IOException;

public class ChatMessage {
    
    public static final int TYPE_COMMON = 0;

    public static final int TYPE_CLAN = 1;
    public static final int TYPE_PRIVATE = 2;
    public static final int TYPE_PARTY = 3;

    /**
     * Fields are read in a fixed order that must match the writer: time, id, name, race and gender
     * bytes, level, message, then channel type and both ids. A short stream throws IOException.
     */
    public ChatMessage(DataInputStream dis) throws IOException {
        time = dis.readLong();
        playerId = dis.readInt();
        playerName = dis.readUTF();
        playerRace = dis.readByte();
        playerGender = dis.readByte();
        playerLevel = dis.readInt();
        
        message = dis.readUTF();
        
        channelType = dis.readInt();
        channelId1 = dis.readInt();
        channelId2 = dis.readInt();
        
        MystString ms = new MystString();
        ms.Create(message, Com.fontSmall);
        
        headText = new MystText();
        headText.create(ms, GPHelper.ptsToGp(110), 2, (char) 0, 1, Com.fontSmall);
    }
    
    /**
     * Taken from Mystery.currentTimeMillis before the constructor body runs, so it records local
     * creation time, separate from the streamed time.
     */
    public long creationTime = Mystery.currentTimeMillis;

    public long time;

    public int playerId;
    public String playerName;
    public int playerRace;
    public int playerGender;
    public int playerLevel;
    
    public String message;

    public int channelType;
    public int channelId1;
    public int channelId2;

    public MystText headText;
    
    /**
     * Example: ids 5 and 9 with forPlayerId 5 give 9. Any forPlayerId other than channelId1,
     * including 9, gives channelId1.
     */
    public int getPrivateOponentId(int forPlayerId) {
        if (channelId1 == forPlayerId) return channelId2;
        return channelId1;
    }
    
}
