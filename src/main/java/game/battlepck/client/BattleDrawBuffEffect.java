/*
 * Buff icon drawn at an offset from a given point and timed in milliseconds. It stays still for
 * the first 1000 ms, then rises by up to animVertOffset until curTime reaches reqTime (1200 by
 * default). animate advances the clock and draw positions the image.
 */
package game.battlepck.client;

import core.gprenderer.GPCanvas;

import legacy.ImageLevelAreaDesc;

public class BattleDrawBuffEffect {
	public static final int TYPE_BUFF = 0;
	
	public int type = TYPE_BUFF;
	public ImageLevelAreaDesc image;
	public int baseYOffset;
	public int baseXOffset;
	public int animVertOffset;
	public int reqTime;
	public int curTime;
	
	
	public BattleDrawBuffEffect(ImageLevelAreaDesc image, int baseXOffset, int baseYOffset) {
		super();
		this.image = image;
		this.baseYOffset = baseYOffset;
		this.baseXOffset = baseXOffset;
		this.animVertOffset = 8;
		this.reqTime = 1200;
		this.curTime = 0;
	}
	
	/**
	 * Copies every field, including curTime, so the copy resumes at the same moment of the
	 * animation.
	 */
	public BattleDrawBuffEffect cloneTo() {
		BattleDrawBuffEffect res = new BattleDrawBuffEffect(null, 0, 0);
		res.image = this.image;
		res.baseYOffset = this.baseYOffset;
		res.baseXOffset = this.baseXOffset;
		res.animVertOffset = this.animVertOffset;
		res.reqTime = this.reqTime;
		res.curTime = this.curTime;
		res.type = this.type;
		return res;
	}
	
	public boolean animate(int time) {
		// Reports done only on the call after the time is used up, so the final frame at curTime
		// == reqTime is still drawn once.
		if (curTime >= reqTime) return true;
		curTime += time;
		if (curTime > reqTime) curTime = reqTime;
		return false;
	}
	
	public void draw(GPCanvas g, int cx, int cy) {
		switch (type) {
		case TYPE_BUFF:
			// Lift after 1000 ms: with the defaults, curTime 1100 gives 8*100/200 = 4. Once
			// curTime passes 1000, reqTime must be above 1000, since the lift divides by reqTime -
			// 1000.
			image.drawWithBase(g, cx + baseXOffset, 
					cy + baseYOffset - (curTime < 1000 ? 0 : (this.animVertOffset * (curTime - 1000) / (reqTime - 1000))), curTime, true, 0);
			break;
		}
	}
}
