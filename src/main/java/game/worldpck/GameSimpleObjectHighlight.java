/*
 * Draws a four-corner bracket frame around a point in yellow, green or red. Each corner is a top
 * or bottom sprite drawn with flag 0 on the left and flag 2 on the right, and the paddings push
 * the corners outward from the anchor. update always returns false, so the object never finishes
 * by itself.
 */
package game.worldpck;

import core.gprenderer.GPCanvas;

import game.commons.ImagesGlobal;
import game.drawables.DrawOrderElement;

import legacy.ImageLevelAreaDesc;

public class GameSimpleObjectHighlight extends GameSimpleObject {

	public static final int TYPE_YELLOW = 2;
	public static final int TYPE_GREEN  = 3;
	public static final int TYPE_RED    = 4;
	
	/**
	 * Any type other than green or red draws yellow.
	 */
	private int type = TYPE_YELLOW;

	private int paddingLeft = 0;
	private int paddingRight = 0;
	private int paddingBottom = 0;
	private int paddingTop = 0;

	public GameSimpleObjectHighlight( int rxGp, int ryGp, int sortInd, int paddingLeft, int paddingRight, int paddingBottom, int paddingTop, int type) {
		super(rxGp, ryGp, sortInd);
		this.paddingLeft = paddingLeft;
		this.paddingRight = paddingRight;
		this.paddingBottom = paddingBottom;
		this.paddingTop = paddingTop;
		this.type = type;
	}


	@Override
	public boolean update(int deltaTime) {
		return false;
	}


	@Override
	public void draw(GPCanvas g) {
		ImageLevelAreaDesc spriteT, spriteB;

		switch(type) {
		case TYPE_GREEN:
			spriteT = ImagesGlobal.addingAnimSprites[34];
			spriteB = ImagesGlobal.addingAnimSprites[37];
			break;
		case TYPE_RED:
			spriteT = ImagesGlobal.addingAnimSprites[33];
			spriteB = ImagesGlobal.addingAnimSprites[36];
			break;
		case TYPE_YELLOW:
		default:
			spriteT = ImagesGlobal.addingAnimSprites[35];
			spriteB = ImagesGlobal.addingAnimSprites[38];
			break;
		}

		// getAddingGp(0) and getAddingGp(1) offset each sprite from its anchor; with paddingLeft
		// 10 and an x offset of 4, the left corners start at rxGp - 14, while the right corners
		// are placed frWGp minus that offset left of rxGp, then moved right by paddingRight.
		spriteT.draw(g, rxGp - spriteT.getAddingGp(0) - paddingLeft, ryGp - paddingTop - spriteT.getAddingGp(1), 0);
		spriteT.draw(g, rxGp - (spriteT.frWGp - spriteT.getAddingGp(0)) + paddingRight, ryGp - paddingTop - spriteT.getAddingGp(1), 2);
		spriteB.draw(g, rxGp - spriteB.getAddingGp(0) - paddingLeft, ryGp + paddingBottom - spriteB.getAddingGp(1), 0);
		spriteB.draw(g, rxGp - (spriteB.frWGp - spriteB.getAddingGp(0)) + paddingRight, ryGp + paddingBottom - spriteB.getAddingGp(1), 2);
	}
	
	
	@Override
	public DrawOrderElement newInstance() {
		return null;
	}

	@Override
	public void returnInstance() {
		
	}

}
