/*
 * Pooled draw item for one enemy, addressed by its index into Com.enemysMap.Enemys. draw lights
 * the enemy's spot, then delegates to the enemy's own draw with the camera's long-stay state, then
 * resets the blend colour.
 */
package game.drawables;

import core.gprenderer.GPCanvas;

import game.commons.Com;

public class DrawOrderElementEnemy extends DrawOrderElement {
	
	private static final DrawOrderElementFactory factory = new DrawOrderElementFactory(new DrawOrderElementEnemy(-1, -1, -1, (short)-1));

	public short ind;
	
	private DrawOrderElementEnemy(int rxGp, int ryGp, int sortInd, short ind) {
		super(rxGp, ryGp, sortInd);
		this.ind = ind;
	}

	@Override
	public void draw(GPCanvas g) {
		Com.currentGameMap.lightingApplyToObjectInCoordinate(g, rxGp, ryGp);
		Com.enemysMap.Enemys[ind].draw(g, Com.cameraWorld.isActiveLongStay());
		// Resetting the blend colour to -1 stops the lighting applied above from affecting
		// whatever is drawn next.
		g.setBlendColor(-1);
	}

	@Override
	public DrawOrderElement newInstance() {
		return new DrawOrderElementEnemy(-1, -1, -1, (short)-1);
	}
	
	@Override
	public void returnInstance() {
		factory.returnInstance(this);
	}

	public static DrawOrderElementEnemy getInstance(int rxGp, int ryGp, int sortInd, short ind) {
		DrawOrderElementEnemy res = (DrawOrderElementEnemy)factory.getInstance();
		res.rxGp = rxGp;
		res.ryGp = ryGp;
		res.sortInd = sortInd;
		res.ind = ind;
		return res;
	}
}
