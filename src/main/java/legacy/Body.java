package legacy;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Monster body part, loaded from the server.
 * Stream layout: ImageLevelAreaDesc imgDesc; int offX; int offY; int HDX0; int HDY0 (all GP);
 * short shadowInd; boolean jumping; int verticalOffset (GP).
 */
public class Body
{
	public ImageLevelAreaDesc imgDesc;
	// body draw offset from the unit anchor
	public int offX;
	public int offY;
	// head attach point, relative to the unit anchor
	public int HDX0;
	public int HDY0;
	// index into ImagesGlobal.addingAnimSprites
	public int shadowInd;
	// the body follows the unit's bounce
	public boolean jumping;
	public int verticalOffset;
	
	public Body(DataInputStream ds) throws IOException
	{
		imgDesc = new ImageLevelAreaDesc(ds);
		offX = ds.readInt();
		offY = ds.readInt();
		HDX0 = ds.readInt();
		HDY0 = ds.readInt();
		shadowInd = ds.readShort();
		jumping = ds.readBoolean();
		verticalOffset = ds.readInt();
	}
}
