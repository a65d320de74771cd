/*
 * Holds animation sprite descriptions read from a stream into a static table, each pointing at a
 * region of a GPSprite split into frames. readOther converts sizes to game points from the stored
 * density. It then rescales the pixel fields to the image's density and sets pxDensity to match.
 * The isTransporant overloads map a game-point offset to a pixel in the chosen frame and ask the
 * image whether it is transparent.
 */
package legacy;

import com.welvoto.fow.game1.gamemath.MathGame;
import com.welvoto.fow.game1.gamemath.gamepoints.GPHelper;

import core.gprenderer.GPSprite;

import game.commons.Com;

import java.io.DataInputStream;
import java.io.IOException;

public class StrategAnimSprite
{
	public static StrategAnimSprite[] strategAnimSprites;
	
	public GPSprite image;
	
	public byte numFrames;
	public short animTime;
	
	public short baseXPx;
	public short baseYPx;
	
	public short srcXPx;
	public short srcYPx;
	public short srcWidthPx;
	public short srcHeightPx;
	
	public short frameWidthPx;
	public short frameWidthAndSpacePx;
	public short frameHeightPx;
	
	public int baseXGp;
	public int baseYGp;
	
	public int frameWidthGp;
	public int frameHeightGp;
	
	/**
	 * One entry per frame, null where that frame has none; the whole array is null when the stream
	 * flags no triggers.
	 */
	public String[] triggers = null;

	public int pxDensity;
	
	/**
	 * Same as the frame overload, with the frame taken from MathGame.getFrameNum over numFrames
	 * and animTime; points outside the frame, and any exception, report transparent.
	 */
	public boolean isTransporant(int xGp, int yGp, long time, boolean loop, boolean isMirror)
	{
		int xPx = GPHelper.gpToPx(xGp, pxDensity);
		int yPx = GPHelper.gpToPx(yGp, pxDensity);

		if(xPx < 0 || yPx < 0  || xPx >= frameWidthPx || yPx >= frameHeightPx)
			return true;
		try
		{
			int frame = MathGame.getFrameNum(time, loop, numFrames, animTime);
			return image.isTransparentPx(srcXPx + frameWidthAndSpacePx * frame + (isMirror ? frameWidthPx - 1 - xPx : xPx), srcYPx + yPx, pxDensity);
		} catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return true;
	}
	
	public boolean isTransporant(int xGp, int yGp, int frame, boolean isMirror)
	{
		int xPx = GPHelper.gpToPx(xGp, pxDensity);
		int yPx = GPHelper.gpToPx(yGp, pxDensity);

		if(xPx < 0 || yPx < 0  || xPx >= frameWidthPx || yPx >= frameHeightPx)
			return true;
		try
		{
			return image.isTransparentPx(srcXPx + frameWidthAndSpacePx * frame + (isMirror ? frameWidthPx - 1 - xPx : xPx), srcYPx + yPx, pxDensity);
		} catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return true;
	}

	
	public void readFromNet(DataInputStream is, GPSprite[] legacyGPSprites) throws IOException
	{
		// The image is chosen by a short index into the given array.
		image = legacyGPSprites[is.readShort()];
		readOther(is);
	}
	
	public void readFromNet(DataInputStream is, GPSprite image) throws IOException
	{
		this.image = image;

		readOther(is);
	}
	/**
	 * Layout is a byte frame count, a short animation time, shorts for the base point, region and
	 * frame width (0 or less splits evenly), an int density, then a flag and per-frame optional
	 * trigger strings.
	 */
	private void readOther(DataInputStream is) throws IOException
	{
		short tmpFrameWidthPx;
		
		numFrames = is.readByte();
		animTime = is.readShort();
		
		baseXPx = is.readShort();
		baseYPx = is.readShort();
		
		srcXPx = is.readShort();
		srcYPx = is.readShort();
		
		srcWidthPx = is.readShort();
		srcHeightPx = is.readShort();
		
		tmpFrameWidthPx = is.readShort();
		
		pxDensity = is.readInt();
		
		if(is.readBoolean())
		{
			triggers = new String[numFrames];
			for(int i = 0; i < triggers.length; i ++)
			{
				triggers[i] = is.readBoolean() ? is.readUTF() : null;
			}
		} else
			triggers = null;
		
		// Game-point values use the stored pixels and density, so they must be computed before the
		// rescaling below overwrites them.
		baseXGp = GPHelper.pxToGp(baseXPx, pxDensity);
		baseYGp = GPHelper.pxToGp(baseYPx, pxDensity);
		
		frameWidthGp = GPHelper.pxToGp(tmpFrameWidthPx <= 0 ? (short)(srcWidthPx / numFrames) : tmpFrameWidthPx, pxDensity);
		frameHeightGp = GPHelper.pxToGp(srcHeightPx, pxDensity);
		
		baseXPx = (short)GPHelper.pxToPx(baseXPx, pxDensity, image.density);
		baseYPx = (short)GPHelper.pxToPx(baseYPx, pxDensity, image.density);
		
		srcXPx = (short)GPHelper.pxToPx(srcXPx, pxDensity, image.density);
		srcYPx = (short)GPHelper.pxToPx(srcYPx, pxDensity, image.density);
		srcWidthPx = (short)GPHelper.pxToPx(srcWidthPx, pxDensity, image.density);
		srcHeightPx = (short)GPHelper.pxToPx(srcHeightPx, pxDensity, image.density);
		tmpFrameWidthPx = (short)GPHelper.pxToPx(tmpFrameWidthPx, pxDensity, image.density);
		
		pxDensity = image.density;
		
		frameWidthPx = tmpFrameWidthPx <= 0 ? (short)(srcWidthPx / numFrames) : tmpFrameWidthPx;
		frameHeightPx = srcHeightPx;

		// Spacing spreads leftover width over the gaps: width 100 with 3 frames of 30 gives 5, for
		// a stride of 35. Results are cast to short.
		short frameSpacePx = (short)(tmpFrameWidthPx > 0 && numFrames >= 2 ? (srcWidthPx - numFrames * tmpFrameWidthPx) / (numFrames - 1) : 0);

		frameWidthAndSpacePx = (short)(frameWidthPx + frameSpacePx);
	}
	
	public static void loadAllFromStream(DataInputStream is, GPSprite[] legacyGPSprites) throws IOException
	{
		strategAnimSprites = new StrategAnimSprite[is.readShort()];
		for(int i = 0; i < strategAnimSprites.length; i ++)
		{
			Com.PrBarTh.setText("Описание спрайта " + (i + 1) + "/" + strategAnimSprites.length);
	
			StrategAnimSprite spr = new StrategAnimSprite();
			// The slot is filled before reading, so if a read throws, the static table is already
			// replaced and later slots stay null.
			strategAnimSprites[i] = spr;
			spr.readFromNet(is, legacyGPSprites);
		}
	}
	public static void loadAllFromStream(DataInputStream is, GPSprite image) throws IOException
	{
		strategAnimSprites = new StrategAnimSprite[is.readShort()];
		for(int i = 0; i < strategAnimSprites.length; i ++)
		{
			Com.PrBarTh.setText("Описание спрайта " + (i + 1) + "/" + strategAnimSprites.length);
	
			StrategAnimSprite spr = new StrategAnimSprite();
			strategAnimSprites[i] = spr;
			spr.readFromNet(is, image);
		}
	}
};
