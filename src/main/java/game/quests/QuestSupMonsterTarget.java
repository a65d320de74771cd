/*
 * Reads a monster-kill target: two names, a required count, two int indices, then a short-prefixed
 * list of maps, each followed by an optional world coordinate pair.
 */
package game.quests;

import java.io.DataInputStream;

public class QuestSupMonsterTarget
{
	public String monsterName, monsterVis;
	public short count;
	public int headInd, bodyInd;
	public String[] maps = new String[0];
	public short[][] mapsWorldCoords = new short[0][];
	
	public QuestSupMonsterTarget(DataInputStream dis) throws Exception
	{
		readFromStream(dis);
	}
	
	public void readFromStream(DataInputStream dis) throws Exception
	{
		monsterName = dis.readUTF();
		monsterVis = dis.readUTF();
		count = dis.readShort();
		
		headInd = dis.readInt();
		bodyInd = dis.readInt();
		
		maps = new String[dis.readShort()];
		// Parallel to maps by index; an entry stays null where the stream flagged no coordinates
		// for that map.
		mapsWorldCoords = new short[maps.length][];
		
		for(short k = 0; k < maps.length; k++)
		{
			maps[k] = dis.readUTF();
			
			boolean h = dis.readBoolean();
			if(h)
				mapsWorldCoords[k] = new short[]{dis.readShort(), dis.readShort()};
			else
				mapsWorldCoords[k] = null;
		}
	}
}
