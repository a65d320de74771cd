/*
 * Disables enemies killed by party members and plays a death effect at their position, but only
 * for entries on the map currently loaded.
 */
package game.indirectevents;

import game.commons.Com;
import game.commons.GameEffects;

import java.io.DataInputStream;

public class HeroEventPartyKillMobs extends HeroEvent {
	private String[] maps;
	private int[] inds;
	
	@Override
	public void readFromStream(DataInputStream dis) throws Exception {
		// maps and inds are parallel arrays: entry i names a map and an enemy index on it.
		int c = dis.readInt();
		maps = new String[c];
		inds = new int[c];
		for(int i = 0; i < c; i++){
			maps[i] = dis.readUTF();
			inds[i] = dis.readInt();
		}
	}

	@Override
	public void apply() throws Exception {
		for(int i = 0; i < maps.length; i++){
			int mobId = inds[i];
			if (Com.currentGameMap.nameId.equals(maps[i])){
				Com.enemysMap.Enemys[mobId].Enable = false;
				GameEffects.instance.startDeadMob(
						Com.enemysMap.Enemys[mobId].cx,
						Com.enemysMap.Enemys[mobId].cy);
			}
		}
	}

	@Override
	public void onAfterDataVersionApply() throws Exception {
	
	}
}
