package game.quests;

import core.Mystery;

import java.io.DataInputStream;

/**
 * выполненный квест
 */
public class QuestDone extends QuestSingleIdSmall {

	/** с возможностью перегачивать заданный промежуток времени */
	private boolean expirable = false;
	/** время когда появится, передается ПРИВЕДЕННОЕ */
	private long expiresAt = 0;

	/** только для конструцирования */
	public QuestDone(String questId, boolean expirable, long expiresLeftTime) {
		super(questId);
		this.expirable = expirable;
		// Relative time left is turned into an absolute client time.
		this.expiresAt = Mystery.currentTimeMillis + expiresLeftTime;
	}
	
	public QuestDone(DataInputStream dis) throws Exception {
		readFromStream(dis);
	}
	
	public void readFromStream(DataInputStream dis) throws Exception {
		super.readFromStream(dis);
		expirable = dis.readBoolean();
		if (expirable) {
			// Expiry time is only sent for expirable quests; otherwise expiresAt keeps 0.
			expiresAt = Mystery.currentTimeMillis + dis.readLong();
		}
	}	

	/** просрочен ли квест, ведь он должен его перепройси */
	public boolean isExpired() {
		// A quest that is not expirable never expires.
		return expirable && Mystery.currentTimeMillis >= expiresAt;
	}

}
