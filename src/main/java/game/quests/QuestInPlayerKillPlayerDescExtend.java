/*
 * Reads a short quest id followed by a kill-player description, in that order, so the target can
 * be matched to a quest by its id.
 */
package game.quests;

import java.io.DataInputStream;

public class QuestInPlayerKillPlayerDescExtend {
	///Квест
	public QuestSingleIdSmall idSmall;
	///Требуется убить игрока
	public QuestInPlayerKillPlayerDesc needToKillPlayer;
	
	public QuestInPlayerKillPlayerDescExtend(DataInputStream dis) throws Exception {
		readFromStream(dis);
	}

	public void readFromStream(DataInputStream dis) throws Exception {
		idSmall = new QuestSingleIdSmall(dis);
		needToKillPlayer = new QuestInPlayerKillPlayerDesc();
		needToKillPlayer.readFromStream(dis);
	}
}
