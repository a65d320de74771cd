/*
 * Applies party members' town uses on the current map and adds the decors they created.
 */
package game.indirectevents;

import game.commons.Com;
import game.map.Town;
import game.quests.QuestStrateg;

import java.io.DataInputStream;

public class HeroEventPartyUseTowns extends HeroEvent {
	private int[] townsList;
	private int[][] creatingDecsList;
	
	@Override
	public void readFromStream(DataInputStream dis) throws Exception {
		// Counts and values are shorts widened to int. Each decor entry is a triple of shorts
		// passed on to addDecors.
		int c = dis.readShort();
		townsList = new int[c];
		for(int i = 0; i < c; i++){
			townsList[i] = dis.readShort();
		}
		c = dis.readShort();
		creatingDecsList = new int[c][];
		for(int i = 0; i < c; i++){
			creatingDecsList[i] = new int[3];
			creatingDecsList[i][0] = dis.readShort();
			creatingDecsList[i][1] = dis.readShort();
			creatingDecsList[i][2] = dis.readShort();
		}
	}

	@Override
	public void apply() throws Exception {
		for(int i = 0; i < townsList.length; i++){
			int ind = townsList[i];
			// Indices outside the current map's towns are skipped instead of failing.
			if (ind < 0 || ind >= Com.currentGameMap.towns.length)
				continue;
			Town town = Com.currentGameMap.towns[ind];
			// Only a town of type 406 in state 0 changes. It moves to state 1 and is reported to
			// the quest tracker once, because a repeated event finds state 1.
			if ((town.type == 406) && (town.state == 0)){
				town.state = 1;
				QuestStrateg.instance.tryAddDecoratorUse(Com.currentGameMap.nameId, (short) ind, town.typeIdName);
			}
		}
		Com.currentGameMap.addDecors(creatingDecsList, true);
	}

	@Override
	public void onAfterDataVersionApply() throws Exception {
	
	}
}
