/*
 * Animated label of colored text followed by up to two images, centered horizontally on a point.
 * Over 1400 ms, draw slides it from fromYOffset to toYOffset in 300 ms, holds it for 700 ms, then
 * moves it by minus one screen height in 400 ms. animate advances curTime. The value draw returns
 * tells the caller how far to shift the next label in a stack, and it is returned once per effect.
 */
package game.battlepck.client;

import core.Camera;
import core.MystFont;
import core.gprenderer.GPCanvas;

import game.battlepck.BattleUnit;

import legacy.ImageLevelAreaDesc;

public class BattleDrawHeartEffect {
	public static final byte COLOR_RED = 0;
	public static final byte COLOR_GREEN = 1;
	public static final byte COLOR_YELLOW = 2;

	private static final int ANIM_TIME_PHASE_0 = 300;
	private static final int ANIM_TIME_PHASE_1 = 700;
	private static final int ANIM_TIME_PHASE_2 = 400;
	
	/**
	 * 300 + 700 + 400 = 1400 ms in total.
	 */
	private static final int ANIM_TIME_TOTAL = ANIM_TIME_PHASE_0+ANIM_TIME_PHASE_1+ANIM_TIME_PHASE_2;

	/**
	 * Set on the first draw that returns the stack offset, so that offset is handed out only once.
	 */
	private boolean wasOffsetReport = false;
	public int curTime = 0;
	public byte color;
	public String text;
	public ImageLevelAreaDesc postfix1Image;
	public ImageLevelAreaDesc postfix2Image;
	public int fromYOffset;
	public int toYOffset;
	
	/**
	 * Chosen only when the constructor calculates; cloneTo copies it because the copy skips that
	 * calculation.
	 */
	private MystFont colorFont;
	/**
	 * X offsets from the center for the text, the first image and the second image; widths 40, 10
	 * and 10 give -30, 10 and 20.
	 */
	public int calcXOffset0;
	public int calcXOffset1;
	public int calcXOffset2;
	/**
	 * Height of the tallest part present, used as the stacking step; it is 0 when the text and
	 * both images are null.
	 */
	public int calcMaxHeight;
	
	private BattleDrawHeartEffect(byte color, String text, ImageLevelAreaDesc postfix1Image,
			ImageLevelAreaDesc postfix2Image, int fromYOffset, int toYOffset, boolean calculate) {
		this.color = color;
		this.text = text;
		this.postfix1Image = postfix1Image;
		this.postfix2Image = postfix2Image;
		this.fromYOffset = fromYOffset;
		this.toYOffset = toYOffset;
		this.wasOffsetReport = false;
		
		// cloneTo passes false and copies the computed values instead of measuring them again.
		if (calculate) {
			//рассчитываем ширину, отцентованную по центру
			switch (color) {
				case COLOR_GREEN:
					colorFont = BattleUnit.dGFont;
					break;
				case COLOR_RED:
					colorFont = BattleUnit.dRFont;
					break;
				case COLOR_YELLOW:
					colorFont = BattleUnit.mFont;
					break;
				// An unknown color byte falls back to the yellow font.
				default:
					colorFont = BattleUnit.mFont;
					break;
			}
			
			int textWidth = text == null ? 0 : colorFont.getTextWidthGp(text);
			
			int img1Width = this.postfix1Image == null ? 0 : this.postfix1Image.frWGp;
					
			int img2Width = this.postfix2Image == null ? 0 : this.postfix2Image.frWGp;
			
			// Integer division rounds toward zero, so a total width of 61 starts at -30.
			calcXOffset0 = -(textWidth+img1Width+img2Width)/2;
			calcXOffset1 = calcXOffset0+textWidth;
			calcXOffset2 = calcXOffset1+img1Width;
			
			calcMaxHeight = 0;
			if (text != null) calcMaxHeight = Math.max(calcMaxHeight, colorFont.fontHeightGp);
			if (this.postfix1Image != null) calcMaxHeight = Math.max(calcMaxHeight, this.postfix1Image.rhGp);
			if (this.postfix2Image != null) calcMaxHeight = Math.max(calcMaxHeight, this.postfix2Image.rhGp);
		}
	}
	
	public BattleDrawHeartEffect(byte color, String text, ImageLevelAreaDesc postfix1Image,
			ImageLevelAreaDesc postfix2Image, int fromYOffset, int toYOffset) {
		this(color, text, postfix1Image, postfix2Image, fromYOffset, toYOffset, true);
	}
	
	public BattleDrawHeartEffect cloneTo() {
		BattleDrawHeartEffect res = new BattleDrawHeartEffect(this.color, this.text, this.postfix1Image, this.postfix2Image, 
				this.fromYOffset, this.toYOffset, false);
		res.curTime = this.curTime;
		res.calcXOffset0 = this.calcXOffset0;
		res.calcXOffset1 = this.calcXOffset1;
		res.calcXOffset2 = this.calcXOffset2;
		res.colorFont = this.colorFont;
		res.calcMaxHeight = this.calcMaxHeight;
		res.wasOffsetReport = this.wasOffsetReport;
		return res;
	}
	
	public boolean animate(int time) {
		// The same rule as the buff effect: done is returned only on the call after the clock is
		// clamped at 1400.
		if (curTime >= ANIM_TIME_TOTAL) return true;
		curTime += time;
		if (curTime > ANIM_TIME_TOTAL) curTime = ANIM_TIME_TOTAL;
		return false;
	}
	
	/**
	 * Возвращает координату, на которую следует опустить следующий эффект (при стопке)
	 */
	public int draw(Camera screenCamera, GPCanvas g, int cx, int cy) {
		int res = 0;
		long tTime = this.curTime;
		// This starting value survives only if curTime lies past 1400 ms, which animate's clamp
		// never reaches.
		int dy = -screenCamera.heightGp;
		
		if (tTime <= BattleDrawHeartEffect.ANIM_TIME_PHASE_0) {
			// Linear slide: a move from 0 to -60 gives dy = -30 at tTime 150.
			dy = (int)((toYOffset - fromYOffset)*tTime/BattleDrawHeartEffect.ANIM_TIME_PHASE_0)+fromYOffset;
			// The offset is reported once the label is within its own height of the rest position;
			// with height 20 and toYOffset -60, that happens when dy reaches -40.
			if (!this.wasOffsetReport && (Math.abs(toYOffset-dy) <= this.calcMaxHeight)) {
				res = -this.calcMaxHeight;
				this.wasOffsetReport = true;
			}
		} else {
			tTime = tTime-BattleDrawHeartEffect.ANIM_TIME_PHASE_0;
			if (tTime <= BattleDrawHeartEffect.ANIM_TIME_PHASE_1) {
				dy = toYOffset;
				// Catches frames that jumped past the slide phase before the offset was reported.
				if (!this.wasOffsetReport) {
					res = -this.calcMaxHeight;
					this.wasOffsetReport = true;
				}
			} else {
				tTime = tTime-BattleDrawHeartEffect.ANIM_TIME_PHASE_1;
				if (tTime <= BattleDrawHeartEffect.ANIM_TIME_PHASE_2) {
					// With a screen height of 480, tTime 200 puts dy at toYOffset - 240.
					dy = -(int)(screenCamera.heightGp*tTime/BattleDrawHeartEffect.ANIM_TIME_PHASE_2)+toYOffset;
					if (!this.wasOffsetReport) {
						res = -this.calcMaxHeight;
						this.wasOffsetReport = true;
					}
				}
			}
		}
		
		// The text's y is cy+dy minus the font height, while the images receive cy+dy directly and
		// use curTime as their frame time.
		if (text != null) colorFont.writeText(g, text, calcXOffset0+cx, cy+dy-colorFont.fontHeightGp);
		if (postfix1Image != null) postfix1Image.drawWithBase(g, cx+calcXOffset1, cy+dy, curTime, true, 0);
		if (postfix2Image != null) postfix2Image.drawWithBase(g, cx+calcXOffset2, cy+dy, curTime, true, 0);
		
		return res;
	}
}
