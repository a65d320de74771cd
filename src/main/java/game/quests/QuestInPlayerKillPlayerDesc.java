/*
 * Reads the description of the player who must be killed. An id of 0 or more is followed by level,
 * name, online flag and graphics; a negative id reads nothing more and resets the other fields,
 * with name set to null.
 */
package game.quests;

import java.io.DataInputStream;
import java.io.IOException;

import legacy.StrategGraphic;

public class QuestInPlayerKillPlayerDesc {
	public int needToKillPlayerId = -1;
	public int needToKillPlayerLevel = 1;
	public boolean needToKillPlayerOnline = false;
	///Графика игрока
	public StrategGraphic needToKillPlayerGraphics = null;
	public String needToKillPlayerName = "";
	
	public void readFromStream(DataInputStream dis) throws IOException {
		needToKillPlayerId = dis.readInt();
		if(needToKillPlayerId>=0){
			needToKillPlayerLevel = dis.readInt();
			needToKillPlayerName = dis.readUTF();
			needToKillPlayerOnline = dis.readBoolean();
			needToKillPlayerGraphics = new StrategGraphic(dis);
		}
		else
		{
			needToKillPlayerGraphics = null;
			needToKillPlayerLevel = 1;
			needToKillPlayerName = null;
			needToKillPlayerOnline = false;
		}
	}
}
