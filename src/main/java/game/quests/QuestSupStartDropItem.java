/*
 * Reads an item that drops from a monster: base item fields, monster names, a chance and two
 * indices, then a list of maps with optional world coordinates.
 */
package game.quests;

import game.hero.ItemSimple;

import java.io.DataInputStream;

public class QuestSupStartDropItem extends ItemSimple
{
	public String monsterName, monsterVis;
	public int chance, headInd, bodyInd;
	public String[] maps = new String[0];
	public short[][] mapsWorldCoords = new short[0][];
	
	public QuestSupStartDropItem(DataInputStream dis) throws Exception
	{
		readFromStream(dis);
	}
	
	public void readFromStream(DataInputStream dis) throws Exception
	{
		read(dis);
		
		monsterName = dis.readUTF();
		monsterVis = dis.readUTF();
		chance = dis.readInt();
		headInd = dis.readInt();
		bodyInd = dis.readInt();
		
		maps = new String[dis.readShort()];
		// Sized from maps so both arrays share indices; a map sent without coordinates leaves its
		// entry null.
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
