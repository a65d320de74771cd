/*
 * Reads the static table of animation groups. Each group links three StrategAnimSprite entries
 * (walk, stay, attack) and an optional StrategProgramAnim by index into their static tables, so
 * those tables must be loaded first.
 */
package legacy;

import game.commons.Com;

import java.io.DataInputStream;
import java.io.IOException;

public class StrategAnimGroup
{
	public static StrategAnimGroup[] strategAnimGroups;
	
	public StrategAnimSprite[] animations;
	public StrategProgramAnim useAnim = null;
	
	public static byte ANIMATION_STATE_STAY = 0;
	public static byte ANIMATION_STATE_WALK = 1;
	public static byte ANIMATION_STATE_ATACK = 2;
	
	/**
	 * Stream order is walk, stay, attack, then the program animation, each a short index where a
	 * negative value means none; the array slots follow the state constants.
	 */
	public void readFromNet(DataInputStream is) throws IOException
	{
		short animNum;
		
		animations = new StrategAnimSprite[3];
		
		animNum = is.readShort();
		animations[ANIMATION_STATE_WALK] = animNum < 0 ? null : StrategAnimSprite.strategAnimSprites[animNum];
	
		animNum = is.readShort();
		animations[ANIMATION_STATE_STAY] = animNum < 0 ? null : StrategAnimSprite.strategAnimSprites[animNum];
		
		animNum = is.readShort();
		animations[ANIMATION_STATE_ATACK] = animNum < 0 ? null : StrategAnimSprite.strategAnimSprites[animNum];
	
		animNum = is.readShort();
		useAnim = animNum < 0 ? null : StrategProgramAnim.strategProgramAnims[animNum];
	}
	
	public static void loadAllFromStream(DataInputStream is) throws IOException
	{
		strategAnimGroups = new StrategAnimGroup[is.readShort()];
		for(int i = 0; i < strategAnimGroups.length; i ++)
		{
			Com.PrBarTh.setText("Спрайт в игре " + (i + 1) + "/" + strategAnimGroups.length);
			
			StrategAnimGroup newGroup = new StrategAnimGroup();
			newGroup.readFromNet(is);
			strategAnimGroups[i] = newGroup;
		}
	}

}
