package game.quests;

import java.io.DataInputStream;
import java.io.IOException;

public class QuestInPlayerKillPlayerPosition {
	///Координаты игрока на момент последнего обновления
	public short posX = -1;
	public short posY = -1;
	///Пути к игроку на момент последнего обновления
	public int[] ways = new int[0];
	
	///Требуется карта ввиду переходов
	public short[] mapWorldCoord = null;

	/**
	 * The ways use the same encoding as QuestInPlayer.readWaysToMap.
	 */
	public void readFromStream(DataInputStream dis) throws IOException {
		posX = dis.readShort();
		posY = dis.readShort();
		ways = QuestInPlayer.readWaysToMap(dis);
		// A true flag is followed by the map's two coordinates; false clears any earlier value.
		if(dis.readBoolean()){
			mapWorldCoord = new short[]{dis.readShort(),dis.readShort()}; 
		} else {
			mapWorldCoord = null;
		}
	}
}
