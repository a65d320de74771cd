/*
 * Copies a full enemy snapshot onto the matching enemy of the current map and accepts its respawn.
 */
package game.indirectevents;

import game.commons.Com;
import game.map.Enemy;

import java.io.DataInputStream;

public class HeroEventRespawnEnemy extends HeroEvent {
	private String mapName;
	private int enemyInd;
	private Enemy enemy;
	
	@Override
	public void readFromStream(DataInputStream dis) throws Exception {
		mapName = dis.readUTF();
		enemyInd = dis.readInt();
		// The snapshot is read even when the map differs, so the stream is consumed the same way
		// in every case.
		enemy = new Enemy();
		enemy.readFromStream(dis, false, false);
	}

	@Override
	public void apply() throws Exception {
		if (Com.currentGameMap.nameId.equals(mapName)){
			Enemy enemy = Com.enemysMap.Enemys[enemyInd];
			enemy.applyFrom(this.enemy);	
			enemy.acceptRespaun();
		}
	}

	@Override
	public void onAfterDataVersionApply() throws Exception {
	
	}
}
