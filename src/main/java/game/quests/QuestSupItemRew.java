/*
 * Reads a quest reward item (base item fields, then an unweight flag and three ints in fixed
 * order) and builds its display label.
 */
package game.quests;

import game.hero.ItemSimple;

import java.io.DataInputStream;

public class QuestSupItemRew extends ItemSimple
{
	public boolean unweight = false;
	public int chance, maxCount, stackMaxCount;
	
	public QuestSupItemRew(DataInputStream dis) throws Exception
	{
		readFromStream(dis);
	}
	
	public void readFromStream(DataInputStream dis) throws Exception
	{
		read(dis);
		
		unweight = dis.readBoolean();
		chance = dis.readInt();
		maxCount = dis.readInt();
		stackMaxCount = dis.readInt();
	}
	
	public String getNameWithCount()
	{
		// Gives nameVis alone when count and maxCount are both 1, "5xName" when count equals
		// maxCount 5, and otherwise count, a separator character, maxCount, then "x" and the name,
		// e.g. count 2 with maxCount 5.
		return this.count == maxCount && this.count == 1 ? nameVis : ((this.count == maxCount ? String.valueOf(this.count) : this.count + "\u0259" + maxCount)) + "x" + nameVis; 
	};
}
