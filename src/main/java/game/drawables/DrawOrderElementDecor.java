/*
 * Wraps a map Decor as a pooled draw item. getInstance fills a recycled object from the shared
 * factory and derives sortInd from the decor's EncloseCoord plus its shifted y. draw applies map
 * lighting, paints the normal or transparent image, resets the blend colour and can play the
 * decor's environment sound. The visual frame methods report the on-screen box from the image
 * half-width, its height and Offset.
 */
package game.drawables;

import core.gprenderer.GPCanvas;

import game.commons.SoundManager;
import game.map.Decor;
import game.map.TileMap;

public class DrawOrderElementDecor extends DrawOrderElement {
	
	/**
	 * A prototype whose only use is letting the factory call newInstance when its free list is
	 * empty.
	 */
	private static final DrawOrderElementFactory factory = new DrawOrderElementFactory(new DrawOrderElementDecor(-1, -1, -1,  null, false));
	
	private Decor	decor;
	private boolean	drawTransporant;
	private TileMap map;
	private int	addingHeightGp;
	private boolean returnOnReturnInstance;
	private boolean	playSound;
	
	private DrawOrderElementDecor(int rxGp, int ryGp, int sortInd,  Decor decor, boolean drawTransporant) {
		super(rxGp, ryGp, sortInd);
		this.decor = decor;
		this.drawTransporant = drawTransporant;
	}
	
	public void setDrawTransporant(boolean drawTransporant) {
		this.drawTransporant = drawTransporant;
	}
	
	@Override
	public void draw(GPCanvas g) {
		// Lighting is sampled at ryGp + addingHeightGp, the same shifted y that goes into sortInd.
		map.lightingApplyToObjectInCoordinate(g, rxGp, ryGp + addingHeightGp);
		if (drawTransporant) {
			// The transparent image can have fewer frames than the main one, so a current frame
			// outside its range falls back to frame 0.
			decor.imgDescTransporant.
				draw(g,	rxGp - decor.Self.swHalfGp, ryGp - decor.Offset, 
						decor.Self.CurFrameI < decor.imgDescTransporant.numFrames ? decor.Self.CurFrameI : 0, 
						0);
		} else {
			decor.Self.draw(g, 	rxGp - decor.Self.swHalfGp, ryGp - decor.Offset);
		}
		g.setBlendColor(-1);
		if (playSound) {
			SoundManager.instance.
			play(SoundManager.instance.soundPoolWorld,
					decor.soundEnvironment, 
					null,
					false,
					false);
		}
	}

	@Override
	public boolean isHaveVisualFrame() {
		return true;
	}

	@Override
	public int getVisualFrameLeft() {
		return rxGp - decor.Self.swHalfGp;
	}
	
	@Override
	public int getVisualFrameRight() {
		return rxGp + decor.Self.swHalfGp;
	}
	
	@Override
	public int getVisualFrameTop() {
		return ryGp - decor.Offset;
	}
	
	@Override
	public int getVisualFrameBottom() {
		return ryGp + decor.Self.shGp - decor.Offset;
	}
	
	@Override
	public DrawOrderElement newInstance() {
		return new DrawOrderElementDecor(-1, -1, -1,  null, false);
	}
	
	@Override
	public void returnInstance() {
		// Only instances fetched with returnOnReturnInstance set go back to the pool; the rest are
		// left untouched and are never handed out again by getInstance.
		if (returnOnReturnInstance) {
			decor = null;
			factory.returnInstance(this);
		}
	}

	public static DrawOrderElementDecor getInstance(	int rxGp, int ryGp, Decor decor, boolean drawTransporant, 
														TileMap map, int addingHeightGp,
														boolean returnOnReturnInstance, boolean playSound
														) {
		DrawOrderElementDecor res = (DrawOrderElementDecor)factory.getInstance();
		res.rxGp = rxGp;
		res.ryGp = ryGp;
		// Example: EncloseCoord 4, ryGp 100 and addingHeightGp 6 give sortInd 110.
		res.sortInd = decor.EncloseCoord + ryGp + addingHeightGp;
		res.decor = decor;
		res.drawTransporant = drawTransporant;
		res.map = map;
		res.addingHeightGp = addingHeightGp;
		res.returnOnReturnInstance = returnOnReturnInstance;
		res.playSound = playSound;
		return res;
	}
}
