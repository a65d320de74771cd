/*
 * Describes one rectangle of a sprite image, optionally split into evenly spaced animation frames,
 * and draws it at game-point positions with various anchoring. One constructor wraps a whole
 * sprite as a single frame. The other reads the region, frame layout, timing and base offsets from
 * a stream and rescales pixels to the image's density. Draws pick a frame by adding
 * frameWidthAndSpacePx times the frame index to rxPx, then subtract an anchor offset. Time-based
 * frame choice is handed to MathGame.
 */
package legacy;

import com.welvoto.fow.game1.gamemath.MathGame;
import com.welvoto.fow.game1.gamemath.gamepoints.GPHelper;

import core.gprenderer.GPCanvas;
import core.gprenderer.GPSprite;
import core.graphics.TexturesManager;

import java.io.DataInputStream;
import java.io.IOException;

public class ImageLevelAreaDesc
{
	public String imgName;
	public GPSprite img;
	
	public int frWPx;
	public int rxPx;
	public int ryPx;
	public int rwPx;
	public int rhPx;
	public int frameWidthAndSpacePx;
	public int numFrames;
	public int frameTime;
	public int frWGp;
	public int rhGp;
	public int centerOffXGp;
	public int centerOffYGp;
	/**
	 * Base offset in game points, x then y; drawWithBase subtracts it so the given point lands on
	 * that base.
	 */
	public int[] addingGp;
	
	public int pxDensity;
	
	public ImageLevelAreaDesc(GPSprite img, String imgName, int anchor)
	{
		this.imgName = imgName;
		this.img = img;
		pxDensity = img.density;
		frWPx = img.widthRealPx;
		rxPx = 0;
		ryPx = 0;
		rwPx = img.widthRealPx;
		rhPx = img.heightRealPx;
		frameWidthAndSpacePx = frWPx;
		numFrames = 1;
		frameTime = Integer.MAX_VALUE;
		frWGp = img.sizeGp.widthGp;
		rhGp = img.sizeGp.heightGp;
		centerOffXGp = frWGp / 2;
		centerOffYGp = rhGp / 2;
		
		addingGp = new int[2];
		
		// anchor bits: 4 left, 8 right, 1 horizontal center
		if((anchor & 4) > 0)
			addingGp[0] = 0;
		// Later checks overwrite earlier ones, so center beats right and right beats left, and the
		// same holds for y; with no bit set the offset stays 0. Example: anchor 1|0x20 gives
		// {centerOffXGp, rhGp}.
		if((anchor & 8) > 0)
			addingGp[0] = frWGp;
		if((anchor & 1) > 0)
			addingGp[0] = centerOffXGp;
		
		// anchor bits: 0x10 top, 0x20 bottom, 2 vertical center
		if((anchor & 0x10) > 0)
			addingGp[1] = 0;
		if((anchor & 0x20) > 0)
			addingGp[1] = rhGp;
		if((anchor & 2) > 0)
			addingGp[1] = centerOffYGp;
	}
	/**
	 * Stream order is UTF image name, four region shorts, frame width (0 or less splits the region
	 * evenly), density, frame count, then an int frame time; base offsets come last.
	 */
	public ImageLevelAreaDesc(DataInputStream is) throws IOException
	{
		imgName = is.readUTF();
		img = TexturesManager.getImage(imgName);
		rxPx = is.readShort();
		ryPx = is.readShort();
		rwPx = is.readShort();
		rhPx = is.readShort();
		
		int tmpFrameWidthPx = is.readShort();
		pxDensity = is.readShort();
		numFrames = is.readShort();
		frameTime = is.readInt();
		
		frWPx = GPHelper.pxToPx(tmpFrameWidthPx <= 0 ? rwPx / numFrames : tmpFrameWidthPx, pxDensity, img.density);
		frWGp = GPHelper.pxToGp(tmpFrameWidthPx <= 0 ? rwPx / numFrames : tmpFrameWidthPx, pxDensity);
		rhGp = GPHelper.pxToGp(rhPx, pxDensity);
		
		centerOffXGp = frWGp / 2;
		centerOffYGp = rhGp / 2;
		
		// Leftover region width is shared between the gaps: rwPx 100 with 3 frames of 30 gives
		// (100 - 90) / 2 = 5, so with matching densities frame 2 starts at rxPx + 70. It is zero
		// without an explicit width or with one frame.
		int frameSpacePx = (tmpFrameWidthPx > 0 && numFrames >= 2) ? (rwPx - numFrames * tmpFrameWidthPx) / (numFrames - 1) : 0;
		
		// These must run after the game-point and spacing math above, which needs the stored
		// values; pxDensity then becomes img.density.
		rxPx = GPHelper.pxToPx(rxPx, pxDensity, img.density);
		ryPx = GPHelper.pxToPx(ryPx, pxDensity, img.density);
		rwPx = GPHelper.pxToPx(rwPx, pxDensity, img.density);
		rhPx = GPHelper.pxToPx(rhPx, pxDensity, img.density);
		
		frameSpacePx = GPHelper.pxToPx(frameSpacePx, pxDensity, img.density);
		
		pxDensity = img.density;

		// Checked on the rescaled rectangle; a region past the image edge fails the load with an
		// IOException.
		if(rxPx + rwPx > img.widthRealPx)
			throw new IOException(imgName + " image is wrong width params rx = " + rxPx + " rw = " + rwPx + " img.widthRealPx = " + img.widthRealPx);
		if(ryPx + rhPx > img.heightRealPx)
			throw new IOException(imgName + " image is wrong height params ry = " + ryPx + " rh = " + rhPx + " img.heightRealPx = " + img.heightRealPx);

		frameWidthAndSpacePx = frWPx + frameSpacePx;
		
		addingGp = new int[is.readShort()];
		for(int i = 0; i < addingGp.length; i ++)
		{
			addingGp[i] = is.readInt();
		}
	}
	public void drawWithBase(GPCanvas canvas, int xGp, int yGp, int time, boolean loop, int transform)
	{
		if(transform == 0)
			canvas.drawRegionPx(img, rxPx + frameWidthAndSpacePx * getFrameIndex(time, loop), ryPx, frWPx, rhPx, pxDensity, transform, xGp - addingGp[0], yGp - addingGp[1], 0);
		else
		{
			int addX, addY;

			// Cases 1 to 3 add back the frame height, width or both, converted by
			// canvas.pxToGpX/Y. Cases 4 to 7 swap axes, pairing rhPx with x and frWPx with y and
			// trading the two addingGp entries. Other values use the plain offsets.
			switch(transform)
			{
			case 1:
				addX = - addingGp[0];
				addY = - canvas.pxToGpY(rhPx) + addingGp[1];
				break;
			case 2:
				addX = - canvas.pxToGpX(frWPx) + addingGp[0];
				addY = - addingGp[1];
				break;
			case 3:
				addX = - canvas.pxToGpX(frWPx) + addingGp[0];
				addY = - canvas.pxToGpY(rhPx) + addingGp[1];
				break;
			case 4:
				addX = - canvas.pxToGpX(rhPx) + addingGp[1];
				addY = - canvas.pxToGpY(frWPx) + addingGp[0];
				break;
			case 5:
				addX = - canvas.pxToGpX(rhPx) + addingGp[1];
				addY = - addingGp[0];
				break;
			case 6:
				addX = - addingGp[1];
				addY = - canvas.pxToGpY(frWPx) + addingGp[0];
				break;
			case 7:
				addX = - addingGp[1];
				addY = - addingGp[0];
				break;
			default:
				addX = - addingGp[0];
				addY = - addingGp[1];
			}

			canvas.drawRegionPx(img, rxPx + frameWidthAndSpacePx * getFrameIndex(time, loop), ryPx, frWPx, rhPx, pxDensity, transform, xGp + addX, yGp + addY, 0);
		}
	}
	
	public void draw(GPCanvas canvas, int xGp, int yGp, int frameNum, int transform)
	{
		canvas.drawRegionPx(img, rxPx + frameWidthAndSpacePx * frameNum, ryPx, frWPx, rhPx, pxDensity, transform, xGp, yGp, 0);
	}
	public void draw(GPCanvas canvas, int xGp, int yGp, int transform)
	{
		canvas.drawRegionPx(img, rxPx, ryPx, frWPx, rhPx, pxDensity, transform, xGp, yGp, 0);
	}
	
	public void drawCenter(GPCanvas canvas, int xGp, int yGp, int frameNum, int transform)
	{
		canvas.drawRegionPx(img, rxPx + frameWidthAndSpacePx * frameNum, ryPx, frWPx, rhPx, pxDensity, transform, xGp - centerOffXGp, yGp - centerOffYGp, 0);
	}
	public void drawCenter(GPCanvas canvas, int xGp, int yGp, int transform)
	{
		canvas.drawRegionPx(img, rxPx, ryPx, frWPx, rhPx, pxDensity, transform, xGp - centerOffXGp, yGp - centerOffYGp, 0);
	}
	public void drawCenterJitCorrection(GPCanvas canvas, int xGp, int yGp, int transform)
	{
		// Like drawCenter without a frame, but the half-size offsets pass through
		// GPHelper.gpJitCorrection first.
		canvas.drawRegionPx(img, rxPx, ryPx, frWPx, rhPx, pxDensity, transform, xGp - GPHelper.gpJitCorrection(centerOffXGp), yGp - GPHelper.gpJitCorrection(centerOffYGp), 0);
	}

	public void drawVCenterLeft(GPCanvas canvas, int xGp, int yGp, int transform)
	{
		canvas.drawRegionPx(img, rxPx, ryPx, frWPx, rhPx, pxDensity, transform, xGp, yGp - centerOffYGp, 0);
	}
	public void drawVCenterRight(GPCanvas canvas, int xGp, int yGp, int transform)
	{
		canvas.drawRegionPx(img, rxPx, ryPx, frWPx, rhPx, pxDensity, transform, xGp - frWGp, yGp - centerOffYGp, 0);
	}
	public void drawHCenterBottom(GPCanvas canvas, int xGp, int yGp, int transform)
	{
		canvas.drawRegionPx(img, rxPx, ryPx, frWPx, rhPx, pxDensity, transform, xGp - centerOffXGp, yGp - rhGp, 0);
	}
	public void drawHCenterTop(GPCanvas canvas, int xGp, int yGp, int transform)
	{
		canvas.drawRegionPx(img, rxPx, ryPx, frWPx, rhPx, pxDensity, transform, xGp - centerOffXGp, yGp, 0);
	}

	public int getAddingGp(int ind)
	{
		// Returns 0 past the end, e.g. ind 2 on the two-entry array from the sprite constructor.
		return addingGp.length - 1 >= ind ? addingGp[ind] : 0;
	}
	
	/**
	 * Points outside the frame count as transparent. With isMirror, a 30-pixel frame maps xPx 0 to
	 * column 29. Exceptions are printed and also give true.
	 */
	public boolean isTransporant(int xGp, int yGp, int frameNum, boolean isMirror)
	{
		int xPx = GPHelper.gpToPx(xGp, pxDensity);
		int yPx = GPHelper.gpToPx(yGp, pxDensity);

		if(xPx < 0 || yPx < 0  || xPx >= frWPx || yPx >= rhPx)
			return true;
		try
		{
			return img.isTransparentPx(rxPx + frameWidthAndSpacePx * frameNum + (isMirror ? frWPx - 1 - xPx : xPx), ryPx + yPx, pxDensity);
		} catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return true;
	}
	public boolean isLastFrame(long time)
	{
		return MathGame.isLastFrame(time, numFrames, frameTime);
	}
	public short getFrameIndex(long time, boolean loop)
	{
		return MathGame.getFrameNum(time, loop, numFrames, frameTime);
	}
}
