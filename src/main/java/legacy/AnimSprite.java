package legacy;

import com.welvoto.fow.game1.gamemath.gamepoints.GPHelper;

import core.Mystery;
import core.gprenderer.GPCanvas;
import core.gprenderer.GPSprite;

import java.io.IOException;

/**
 * A strip of equal frames laid out horizontally, described by an ImageLevelAreaDesc. The shared
 * frame (CurFrameI) follows the application clock, so every user of the sprite sees the same
 * frame; per-instance animations keep their own AnimSost or time.
 */
public class AnimSprite
{
	public ImageLevelAreaDesc desc;
	public GPSprite source;
	public int numFrames;
	public int CurFrameI;
	public boolean WasFrame;
	
	public int swGp;
	public int shGp;
	public int swHalfGp;
	public int shHalfGp;
	
	/**
	 * Loads the whole image at imagePath as a strip of frames frameWidthPts wide, separated by
	 * spacePts (sizes in points, i.e. pixels at density 10). Load errors are printed and leave the
	 * sprite empty.
	 */
	public AnimSprite(int frameWidthPts, int spacePts, int frameTimeMs, String imagePath, int density)
	{
		try
		{
			GPSprite img = GPSprite.createGPSprite(imagePath, density);
			ImageLevelAreaDesc d = new ImageLevelAreaDesc(img, imagePath, 0);
			d.frWPx = GPHelper.ptsToPx(frameWidthPts, img.density);
			d.frameWidthAndSpacePx = d.frWPx + GPHelper.ptsToPx(spacePts, img.density);
			d.numFrames = Math.max(1, (d.rwPx + d.frameWidthAndSpacePx - d.frWPx) / d.frameWidthAndSpacePx);
			d.frameTime = frameTimeMs;
			d.frWGp = GPHelper.ptsToGp(frameWidthPts);
			d.centerOffXGp = d.frWGp / 2;
			d.pxDensity = img.density;
			init(d);
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
	
	public AnimSprite(ImageLevelAreaDesc desc)
	{
		init(desc);
	}
	
	private void init(ImageLevelAreaDesc d)
	{
		desc = d;
		source = d.img;
		numFrames = d.numFrames;
		swGp = d.frWGp;
		shGp = d.rhGp;
		swHalfGp = swGp / 2;
		shHalfGp = shGp / 2;
	}
	
	/**
	 * Moves the shared frame to the application clock; WasFrame tells whether it changed.
	 */
	public void NextAnimStep()
	{
		int frame = desc.getFrameIndex(Mystery.applicationGlobalSpentTime, true);
		WasFrame = frame != CurFrameI;
		CurFrameI = frame;
	}
	
	public boolean isWasFrame()
	{
		return WasFrame;
	}
	
	/**
	 * Advances sost by deltaMs without wrapping: it stays on the last frame and sets WasLoop once
	 * that frame's time has passed.
	 */
	public void NextAnimStepNoLoop(AnimSost sost, int deltaMs)
	{
		sost.time += deltaMs;
		while(!sost.WasLoop && sost.time >= desc.frameTime)
		{
			sost.time -= desc.frameTime;
			if(sost.CurFrameI >= numFrames - 1)
				sost.WasLoop = true;
			else
				sost.CurFrameI ++;
		}
	}
	
	public void draw(GPCanvas g, int xGp, int yGp)
	{
		desc.draw(g, xGp, yGp, CurFrameI, 0);
	}
	
	public void draw(GPCanvas g, AnimSost sost, int xGp, int yGp)
	{
		desc.draw(g, xGp, yGp, sost.CurFrameI, 0);
	}
	
	/**
	 * Draws the frame reached after timeMs; mirror flips it horizontally.
	 */
	public void draw(GPCanvas g, long timeMs, boolean loop, int xGp, int yGp, boolean mirror)
	{
		desc.draw(g, xGp, yGp, desc.getFrameIndex(timeMs, loop), mirror ? GPSprite.TRANS_MIRROR : 0);
	}
	
	public boolean isLastFrameByTime(long timeMs)
	{
		return desc.isLastFrame(timeMs);
	}
	
	public boolean isTransporant(int xGp, int yGp, long time, boolean loop, boolean mirror)
	{
		return desc.isTransporant(xGp, yGp, desc.getFrameIndex(time, loop), mirror);
	}
}
