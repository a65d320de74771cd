/*
 * Pooled icon for a unit position: tryCreate asks the camera to frame the point and keeps the icon
 * only when framePoint succeeds, and setImage then derives its bounds from the stored point,
 * anchor and sprite size.
 */
package game.battlepck.client;

import core.Camera;
import core.gprenderer.GPCanvas;
import core.gprenderer.GPSprite;
import core.pool.DefaultPooleableObject;
import core.pool.ObjectsPool;
import core.pool.PooleableObject;

public class BattleOffscreenIcon extends DefaultPooleableObject {
	public static final ObjectsPool OBJECTS_POOL = new ObjectsPool() {
		public PooleableObject createPooleableObject() {
			return new BattleOffscreenIcon();
		}
	}; 

	public int unitX;
	public int unitY;

	public int getScreenX() {
		return screenX;
	}

	public int getScreenY() {
		return screenY;
	}

	public int getAnchor() {
		return anchor;
	}
	
	public GPSprite getImage() {
		return image;
	}

	/**
	 * Must follow tryCreate, which sets screenX, screenY and anchor. E.g. screenX 100, width 40
	 * and anchor bit 8 give left 60, right 100; with bit 1 instead, left 80, right 120.
	 */
	public void setImage(GPSprite image) {
		this.image = image;
		
		int width = image.sizeGp.widthGp;
		int height = image.sizeGp.heightGp;

		// Shift the bounds according to the anchor bits
		left = screenX;
		top = screenY;
		if ((anchor & 8)>0)
			left = screenX - width;
		else if ((anchor & 1)>0)
			left = screenX - width/2; 
		if ((anchor & 0x20)>0)
			top = screenY - height;
		else if ((anchor & 2)>0)
			top = screenY - height/2;			
	
		right = left+width;
		bottom = top+height;
	}

	/**
	 * Reused buffer that framePoint fills with screen x, screen y and anchor.
	 */
	private int arr[] = new int[3];
	public int left;
	public int top;
	public int right;
	public int bottom;
	private int screenX;
	private int screenY;
	private int anchor;

	private GPSprite image;

	public void draw(GPCanvas g) {
		g.drawImage(image, screenX, screenY, anchor);
	}

	/**
	 * Only the sprite is dropped; the other fields are overwritten by the next tryCreate.
	 */
	public void cleanPooleableObject() {
		image = null;
	}

	/**
	 * Returns null, and puts the icon back in the pool, when framePoint returns false.
	 */
	public static BattleOffscreenIcon tryCreate(Camera cam, int unitX, int unitY) {
		BattleOffscreenIcon icon = (BattleOffscreenIcon) OBJECTS_POOL.peekPooleableObject();
		if (cam.framePoint(unitX, unitY, icon.arr)) {
			icon.unitX = unitX;
			icon.unitY = unitY;
			icon.screenX = icon.arr[0];
			icon.screenY = icon.arr[1];
			icon.anchor = icon.arr[2];
		} else {
			OBJECTS_POOL.returnPooleableObject(icon);
			icon = null;
		}

		return icon;
	}
}
