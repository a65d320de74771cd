/*
 * Resets one enemy on the current map to a given position and starts its respawn, ignoring events
 * for other maps.
 */
package game.indirectevents;

import game.commons.Com;

import java.io.DataInputStream;

public class HeroEventPrerespawnEnemy extends HeroEvent {
	private String mapName;
	private int enemyInd, coordX, coordY;
	
	@Override
	public void readFromStream(DataInputStream dis) throws Exception {
		mapName = dis.readUTF();
		enemyInd = dis.readInt();
		coordX = dis.readInt();
		coordY = dis.readInt();
	}

	@Override
	public void apply() throws Exception {
		if (Com.currentGameMap.nameId.equals(mapName)){
			// Enable, Atacking and the coordinates are set before reinitParams receives the same
			// coordinates and beginRespaun runs.
			Com.enemysMap.Enemys[enemyInd].Enable = true;
			Com.enemysMap.Enemys[enemyInd].Atacking = false;
			Com.enemysMap.Enemys[enemyInd].cx = coordX;
			Com.enemysMap.Enemys[enemyInd].cy = coordY;
			Com.enemysMap.Enemys[enemyInd].reinitParams(coordX, coordY);
			Com.enemysMap.Enemys[enemyInd].beginRespaun();
		}
	}

	@Override
	public void onAfterDataVersionApply() throws Exception {
	
	}
}
