/*
 * Reads a quest-required item from a stream: base item fields via read, then a market flag and a
 * short-prefixed list of map locations, in that fixed order.
 */
package game.quests;

import game.hero.ItemSimple;

import java.io.DataInputStream;

public class QuestSupItemNeed extends ItemSimple
{
	public boolean availableInMarket = false;
	public QuestSupMapWithCoords[] onMaps = new QuestSupMapWithCoords[0];
	
	public QuestSupItemNeed(DataInputStream dis) throws Exception
	{
		readFromStream(dis);
	}
	
	public void readFromStream(DataInputStream dis) throws Exception
	{
		read(dis);
		
		availableInMarket = dis.readBoolean();
		
		// The count is a signed short, so a negative value makes the array allocation throw.
		int s = dis.readShort();
		
		onMaps = new QuestSupMapWithCoords[s];
		
		for(int k1 = 0; k1 < onMaps.length; k1++)
			onMaps[k1] = new QuestSupMapWithCoords(dis);
	}
}
