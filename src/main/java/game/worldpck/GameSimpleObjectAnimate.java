/*
 * Plays a sprite animation once at a fixed world spot, such as the ground marker after a tap.
 */
package game.worldpck;

import core.gprenderer.GPCanvas;

import game.drawables.DrawOrderElement;

import legacy.AnimSprite;

public class GameSimpleObjectAnimate extends GameSimpleObject {

	/**
	 * Elapsed playback time, used both to pick the drawn frame and to detect the end.
	 */
	private int accTime = 0;

	private AnimSprite sprite = null;

	public GameSimpleObjectAnimate(int rxGp, int ryGp, int sortInd, AnimSprite sprite) {
		super(rxGp, ryGp, sortInd);
		this.sprite = sprite;
	}

	@Override
	public boolean update(int deltaTime) {
		boolean finished = false;

		// accTime stops growing once the last frame is reached, so that frame stays drawn while
		// finished is reported.
		if(sprite.isLastFrameByTime(accTime)) {
			finished = true;
		}
		else {
			accTime += deltaTime;
		}

		return finished;
	}

	@Override
	public void draw(GPCanvas g) {
		sprite.draw(g, accTime, false, rxGp, ryGp, false);
	}

	@Override
	public DrawOrderElement newInstance() {
		return new GameSimpleObjectAnimate(-1, -1, -1, null);
	}

	@Override
	public void returnInstance() {

	}

}
