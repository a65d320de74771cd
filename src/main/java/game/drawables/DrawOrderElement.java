/*
 * Base class for pooled draw items, ordered by sortInd and then by rxGp. The next and prev fields
 * link items into lists, and the factory free lists use next. Subclasses draw themselves and
 * handle pooling through newInstance and returnInstance.
 */
package game.drawables;

import core.gprenderer.GPCanvas;

public abstract class DrawOrderElement {
	
	public int	rxGp;
	public int	ryGp;
	public int	sortInd;
	public DrawOrderElement next = null;
	public DrawOrderElement prev = null;
	
	public DrawOrderElement(int rxGp, int ryGp, int sortInd) {
		setup(rxGp, ryGp, sortInd);
	}
	
	protected DrawOrderElement setup(int rxGp, int ryGp, int sortInd) {
		this.rxGp = rxGp;
		this.ryGp = ryGp;
		this.sortInd = sortInd;
		return this;
	}
	
	/**
	 * Ties on sortInd are broken by rxGp: with equal sortInd 10, an item at rxGp 5 is greater than
	 * one at rxGp 3, and items equal in both return false in either direction.
	 */
	public boolean isGreater(DrawOrderElement compWith) {
		return (sortInd > compWith.sortInd)||(sortInd == compWith.sortInd && rxGp > compWith.rxGp);
	}
	
	public boolean isHaveVisualFrame() {
		return false;
	}
	public int getVisualFrameLeft() {return rxGp;}
	public int getVisualFrameRight() {return rxGp;}
	public int getVisualFrameTop() {return ryGp;}
	public int getVisualFrameBottom() {return ryGp;}
	
	public abstract void draw(GPCanvas g);
	public abstract DrawOrderElement newInstance();
	public abstract void returnInstance();
}
