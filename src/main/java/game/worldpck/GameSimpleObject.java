/*
 * Base for short-lived world drawables; update takes a time step and returns a flag, which the
 * animated subclass sets when its animation is done.
 */
package game.worldpck;

import game.drawables.DrawOrderElement;

public abstract class GameSimpleObject extends DrawOrderElement {

	public GameSimpleObject(int rxGp, int ryGp, int sortInd) {
		super(rxGp, ryGp, sortInd);
	}

	public abstract boolean update(int deltaTime);

}
