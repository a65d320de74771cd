/*
 * Reads one map name with an optional world coordinate pair and a short-prefixed list of point
 * pairs, each short widened to int.
 */
package game.quests;

import java.io.DataInputStream;
import java.io.IOException;

public class QuestSupMapWithCoords
{
	public String map;
	public short[] mapWorldCoord = null;
	public int[][] coords = new int[0][2];
	
	public QuestSupMapWithCoords(DataInputStream dis) throws Exception
	{
		loadForStream(dis);
	}	
	
	public void loadForStream(DataInputStream dis) throws IOException
	{
		map = dis.readUTF();
		// The flag tells whether two shorts follow; when false mapWorldCoord is left null, so
		// readers must check it.
		boolean h = dis.readBoolean();
		if(h)
			mapWorldCoord = new short[]{dis.readShort(), dis.readShort()};
		else
			mapWorldCoord = null;
		
		coords = new int[dis.readShort()][];
		
		for(int k = 0; k < coords.length; k++)
			coords[k] = new int[] {dis.readShort(), dis.readShort()};
	}
}
