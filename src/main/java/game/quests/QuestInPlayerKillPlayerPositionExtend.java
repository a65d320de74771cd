/*
 * Reads a player id followed by a position block with ways, in that stream order, linking an
 * updated position to a target.
 */
package game.quests;

import java.io.DataInputStream;

public class QuestInPlayerKillPlayerPositionExtend {
	public int playerId;
	public QuestInPlayerKillPlayerPosition needToKillPlayerPos;
	
	public QuestInPlayerKillPlayerPositionExtend(DataInputStream dis) throws Exception {
		readFromStream(dis);
	}
	
	public void readFromStream(DataInputStream dis) throws Exception {
		playerId = dis.readInt();
		needToKillPlayerPos = new QuestInPlayerKillPlayerPosition();
		needToKillPlayerPos.readFromStream(dis);
	}
}
