package legacy;

import core.gprenderer.GPCanvas;

import game.commons.ImagesGlobal;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Hero aura, loaded from the server. The picture is a sprite of ImagesGlobal.animServerSprites,
 * centred on the unit anchor horizontally, its top topOffsetGp above the anchor.
 * Stream layout: UTF name; short sprite (-1 = no picture); int topOffsetGp (GP).
 * The layout is the same whether or not auras are drawn.
 */
public class AuraType
{
	public String name;
	public int sprite;
	public int topOffsetGp;
	public boolean drawable;
	
	public AuraType(DataInputStream ds, boolean draw) throws IOException
	{
		name = ds.readUTF();
		sprite = ds.readShort();
		topOffsetGp = ds.readInt();
		drawable = draw && sprite >= 0;
	}
	
	public int getTopOffset()
	{
		return topOffsetGp;
	}
	
	public void animate()
	{
		if(drawable)
			ImagesGlobal.animServerSprites[sprite].NextAnimStep();
	}
	
	public void draw(GPCanvas g, int cx, int cy)
	{
		if(drawable)
		{
			AnimSprite spr = ImagesGlobal.animServerSprites[sprite];
			spr.draw(g, cx - spr.swHalfGp, cy - topOffsetGp);
		}
	}
}
