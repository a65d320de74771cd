/*
 * Adds one free decor at the received coordinates when the event's map id equals the current map's
 * serverIndex. Events for other maps change nothing.
 */
package game.indirectevents;

import game.commons.Com;
import game.map.TileMapElement;

import java.io.DataInputStream;

public class WorldHeroEventCreateSkeletor extends HeroEvent {

	private int xGp;
	private int yGp;
	private short decorId;
	private int mapId;

	public WorldHeroEventCreateSkeletor() {
	}
	
	@Override
	public void readFromStream(DataInputStream dis) throws Exception {
		mapId = dis.readInt();
		xGp = dis.readInt();
		yGp = dis.readInt();
		// decorId is read as a short and passed to TileMapElement together with a fixed 0 as the
		// fourth argument.
		decorId = dis.readShort();
	}

	@Override
	public void apply() throws Exception {
		if (Com.currentGameMap.serverIndex == mapId)
			Com.currentGameMap.addFreeDecors(new TileMapElement[]{new TileMapElement(xGp, yGp, decorId, 0)});		
	}

	@Override
	public void onAfterDataVersionApply() throws Exception {
	
	}
}
