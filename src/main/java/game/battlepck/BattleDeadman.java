/*
 * Draws a fallen unit as a draw-order element that first plays a death animation and then shows a
 * static corpse image. Each animate call advances dyingTime while drawDying is set, and draw picks
 * the animated or the static path from that flag. A unit built in play can start in the dying
 * state. One restored from a stream always starts dead.
 */
package game.battlepck;

import com.welvoto.fow.game1.gamemath.gamepoints.GPHelper;

import core.gprenderer.GPCanvas;
import core.gprenderer.GPSprite;

import game.commons.ImagesGlobal;
import game.drawables.DrawOrderElement;

import java.io.DataInputStream;
import java.io.IOException;

import legacy.AnimSprite;

public class BattleDeadman extends DrawOrderElement
{
	public boolean drawDying = true;
	public int dyingTime = 0;
	public boolean playersAvatar;
	public byte watchDirection;

	public BattleDeadman(int cx, int cy, boolean playersAvatar, byte watchDirection, boolean drawDying)
	{
		// The y coordinate also serves as the sort key, matching what the stream constructor does
		// with sortInd.
		super(cx, cy, cy);
		this.playersAvatar = playersAvatar;
		this.watchDirection = watchDirection;
		this.drawDying = drawDying;
	}

	public BattleDeadman(DataInputStream dis) throws IOException
	{
		super(0, 0, 0);
		rxGp = dis.readInt();
		ryGp = dis.readInt();
		playersAvatar = dis.readBoolean();
		watchDirection = dis.readByte();
		sortInd = ryGp;
		// Restored corpses skip the death animation and draw the static image at once.
		drawDying = false;
	}

	public BattleDeadman cloneTo()
	{
		BattleDeadman res = new BattleDeadman(rxGp, ryGp, playersAvatar, watchDirection, drawDying);
		// The constructor starts dyingTime at zero, so it is copied separately to keep the clone
		// at the same animation point.
		res.dyingTime = dyingTime;
		return res;
	}

	public AnimSprite getSpriteForDying()
	{
		return playersAvatar?ImagesGlobal.spriteDeathHero:ImagesGlobal.spriteDeathMob;
	}

	public GPSprite getImageForDead()
	{
		return playersAvatar?ImagesGlobal.deadHero:ImagesGlobal.deadMob;
	}

	public void dyingDraw(GPCanvas g, int dx, int dy)
	{
		ImagesGlobal.addingAnimSprites[1].drawCenter(g, dx, dy, 0);
		AnimSprite sprite = getSpriteForDying();
		long time = dyingTime;
		int x = dx-sprite.swHalfGp;
		// Anchors the sprite by its bottom edge and shifts it down 9 points; deadDraw uses the
		// same offset so the corpse lines up with the last dying frame.
		int y = dy-sprite.shGp+GPHelper.ptsToGp(9);
		sprite.draw(g, time, false, x, y, watchDirection==0);
	}

	public void deadDraw(GPCanvas g, int dx, int dy)
	{
		GPSprite img = getImageForDead();
		// transform 2 mirrors the image horizontally
		g.drawRegion(img, 0, 0, img.sizeGp.widthGp, img.sizeGp.heightGp, watchDirection==0 ? 2:0, dx-img.sizeGp.widthGp/2, dy-img.sizeGp.heightGp+GPHelper.ptsToGp(9), 0);
	}

	public void animate(int timeDouble)
	{
		if(drawDying)
		{
			dyingTime += timeDouble;
			// Once the last frame is reached, drawDying stays false, because nothing here sets it
			// back to true.
			if(getSpriteForDying().isLastFrameByTime(dyingTime))
				drawDying = false;
		}
	}

	public void draw(GPCanvas g)
	{
		if(drawDying)
			dyingDraw(g, rxGp, ryGp);
		else
			deadDraw(g, rxGp, ryGp);
	}

	public void returnInstance()
	{
	}

	public DrawOrderElement newInstance()
	{
		return null;
	}
}
