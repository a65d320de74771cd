/*
 * Draw-order entry that draws an animated sprite centered on its point. The constructor sets the
 * sort key ptsToGp(1000) below targY, and set moves the point and sets the key just ptsToGp(1)
 * below the new y.
 */
package game.battlepck.client;

import com.welvoto.fow.game1.gamemath.gamepoints.GPHelper;

import core.gprenderer.GPCanvas;

import game.drawables.DrawOrderElement;

import legacy.AnimSost;
import legacy.AnimSprite;

public class BattleDrawOrder extends DrawOrderElement {
	/**
	 * Animation state handed to the sprite on every draw.
	 */
	public AnimSost aSost = new AnimSost(0);
	public AnimSprite sprite;
	public int targetInd;
	
	public BattleDrawOrder(AnimSprite sprite, int targetind, int targX, int targY) {
		super(targX, targY, targY - GPHelper.ptsToGp(1000));
		this.sprite = sprite;
		this.targetInd = targetind;
	}
	
	public void set(int rxGp, int ryGp) {
		this.rxGp = rxGp;
	    this.ryGp = ryGp;
	    this.sortInd = ryGp - GPHelper.ptsToGp(1);
	}

	@Override
	public void draw(GPCanvas g) {
		// Subtracting the half sizes centers the sprite on rxGp, ryGp.
		sprite.draw(g, aSost, rxGp-sprite.swHalfGp, ryGp-sprite.shHalfGp);
	}
	
	@Override
	public DrawOrderElement newInstance() {
		return null;
	}

	@Override
	public void returnInstance() {
	}
}
