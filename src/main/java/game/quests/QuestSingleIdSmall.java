/*
 * Holds a quest id and an in-map id. Both are read from the stream, but saveToStreamId writes only
 * questId, and equalsById compares questId alone, so inMapId plays no part in matching.
 */
package game.quests;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class QuestSingleIdSmall {
	public String questId = "";
	public String inMapId = "";
	
	public QuestSingleIdSmall(){}
	
	public QuestSingleIdSmall(DataInputStream dis) throws Exception {
		readFromStream(dis);
	}

	public QuestSingleIdSmall(String _questId) {
		questId = _questId;
	}

	public void readFromStream(DataInputStream dis) throws Exception {
		questId = dis.readUTF();
		inMapId = dis.readUTF();
	}
	
	public void saveToStreamId(DataOutputStream dos) throws Exception {
		dos.writeUTF(questId);
	}

	public boolean equalsById(QuestSingleIdSmall obj) {
		return questId.equals(obj.questId);
	}
}
