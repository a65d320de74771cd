/*
 * Reads a named requirement with a count and the maps where it applies, each map with an optional
 * world coordinate pair.
 */
package game.quests;

import java.io.DataInputStream;

public class QuestSupTextIdsNeed 
{
	public String name;
	public short count;
	public String[] maps = new String[0];
	public short[][] mapsWorldCoords = new short[0][];
	
	public QuestSupTextIdsNeed(DataInputStream dis) throws Exception
	{
		readFromStream(dis);
	}
	
	public void readFromStream(DataInputStream dis) throws Exception
	{
		name = dis.readUTF();
		count = dis.readShort();
		
		maps = new String[dis.readShort()];
		// Indexed like maps, holding null where the boolean flag read before a pair was false.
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
