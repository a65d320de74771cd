/*
 * Server event naming a quest by id; apply marks the player's matching taken quest as
 * PvP-finished, and does nothing if the player has no such quest.
 */
package game.quests;

import game.indirectevents.HeroEvent;

import java.io.DataInputStream;

public class QuestHeroEventPvpFinished extends HeroEvent {

	private QuestSingleIdSmall questSingleIdSmall;

	@Override
	public void onAfterDataVersionApply() throws Exception {
		// nothing
	}

	@Override
	public void apply() {
		QuestInPlayer getnQuest = QuestStrateg.instance.findGetnQuest(questSingleIdSmall);
		if (getnQuest != null) {
			getnQuest.isPvpFinished = true;
		}
	}

	@Override
	public void readFromStream(DataInputStream dis) throws Exception {
		questSingleIdSmall = new QuestSingleIdSmall(dis);
	}

}
