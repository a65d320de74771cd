/*
 * Reads an optional white-pixel setting from a stream: a boolean flag and, when it is true, two
 * ints passed to the framework for the image or the sprite's image.
 */
package game.network;

import com.welvoto.framework.FrameWork;

import core.gprenderer.GPSprite;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class NetworkUtils 
{
	public static void readWhitePixel(DataInputStream dis,GPSprite sprite) throws IOException
	{
		readWhitePixel(dis,sprite.imagePx);
	}
	
	public static void readWhitePixel(DataInputStream dis,Image image) throws IOException
	{
		if(dis.readBoolean())
		{			
			// Java evaluates arguments left to right, so the first int read becomes the first
			// argument.
			FrameWork.getInstance().setWhitePixelForImage(image, dis.readInt(), dis.readInt());
		}				
	}
}
