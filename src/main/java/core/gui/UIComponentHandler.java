/*
 * Receives the pointer, paint and animation events for one UIComponent; UIConteiner drives the
 * pointer callbacks, passing coordinates already made relative to the component's xContent and
 * yContent. Within one gesture it calls overUIComponent on hover and press, pressUIComponent on
 * press, dragUIComponent with per-move deltas, and on release releaseUIComponent, then
 * flingUIComponent or the click methods, then releasPressedUIComponent.
 */
package core.gui;

import core.gprenderer.GPCanvas;

public interface UIComponentHandler
{
	public boolean isTouchIgnoredUIComponent(UIComponent ui, int x, int y);
	
	public void clickUIComponent(UIComponent ui);

	/**
	 * UIConteiner calls this right after the one-argument form, and only when the release point
	 * still touches the component.
	 */
	public void clickUIComponent(UIComponent ui, int x, int y);
	
	public void pressUIComponent(UIComponent ui, int x, int y);
	
	/**
	 * Called when a drag leaves the touch allowance and again when the pointer is released.
	 */
	public void releasPressedUIComponent(UIComponent ui);
	
	
	public void overUIComponent(UIComponent ui, int x, int y, boolean pressed);
	
	public void paintUIComponent(UIComponent ui, GPCanvas g);
	
	public void paintUIComponentOver(UIComponent ui, GPCanvas g);
	
	
	public void kineticDragUIComponent(UIComponent ui, int vx, int vy);
	
	public void dragUIComponent(UIComponent ui, int dx, int dy, int x, int y);

	
	/**
	 * Velocities are position units per second multiplied by 1000, computed from the last 250 ms
	 * of drag samples.
	 */
	public void flingUIComponent(UIComponent ui, int vx, int vy);
	
	public void releaseUIComponent(UIComponent ui, int x, int y);
	
	
	public void animateYUIComponent(UIComponent ui, int y);
	
	public void finishAnimationYUIComponent(UIComponent ui);
	
	public void animateHeightUIComponent(UIComponent ui, int height);
	
	public void finishAnimationHeightUIComponent(UIComponent ui);
	
	
	public void animateXUIComponent(UIComponent ui, int x);
	
	public void finishAnimationXUIComponent(UIComponent ui);
	
	public void animateWidthUIComponent(UIComponent ui, int width);
	
	public void finishAnimationWidthUIComponent(UIComponent ui);
}
