/*
 * Reads a byte-counted list of mob units from a stream into mobs, clearing the previous contents
 * first.
 */
package game.mobs;

import java.io.DataInputStream;
import java.util.Vector;

public class MobUnitsOwner
{
	public Vector mobs=new Vector();
	
	public void readFromStream(DataInputStream dis) throws Exception
	{
		mobs.removeAllElements();
		// Signed byte count, so a negative value leaves the list empty.
		int count=dis.readByte();
		for(int a=0;a<count;a++)
		{
			MobUnit mobUnit=new MobUnit();
			mobUnit.readFromStream(dis);
			mobs.addElement(mobUnit);
		}		
	}
}
