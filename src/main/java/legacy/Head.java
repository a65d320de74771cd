package legacy;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Monster head part, loaded from the server. The image faces left; the other side is drawn
 * mirrored.
 * Stream layout: ImageLevelAreaDesc imgDescLeft; int LDXO; int LDYO (GP, from the body's head point).
 */
public class Head
{
	public ImageLevelAreaDesc imgDescLeft;
	public int LDXO;
	public int LDYO;
	
	public Head(DataInputStream ds) throws IOException
	{
		imgDescLeft = new ImageLevelAreaDesc(ds);
		LDXO = ds.readInt();
		LDYO = ds.readInt();
	}
}
