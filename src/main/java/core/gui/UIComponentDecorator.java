/*
 * Callbacks a decorator implements to set up and finally correct a UIComponent's paddings, fill
 * its background and paint its borders onto a GPCanvas in two phases.
 */
package core.gui;

import core.gprenderer.GPCanvas;

public interface UIComponentDecorator {
	
	public void initPaddings(UIComponent component);
	
	public void paintBordersPhase1(UIComponent component, GPCanvas g);

	public void paintBordersPhase2(UIComponent component, GPCanvas g);
	
	public void correctPaddingsFinal(UIComponent component);
	
	public void fillBackground(UIComponent component, GPCanvas g);

}
