/*
 * Keeps an ordered list of UIComponents and routes frame updates, painting and pointer events to
 * them. Painting follows list order, so later components are drawn on top; hit tests run in
 * reverse, so the topmost touched component is served first, and propagation stops at one whose
 * translateTouch is false. A gesture is expected as pressPointer, any number of dragPointer calls,
 * then releasPointer. Press records the hit component ids and the start point; moving beyond the
 * touch allowance turns it into a drag that feeds position history; release either clicks, if
 * still within the allowance, or flings with a velocity taken from the last quarter second.
 */
package core.gui;

import com.welvoto.fow.game1.gamemath.gamepoints.GPHelper;
import com.welvoto.framework.FrameWork;

import core.gprenderer.GPCanvas;

import java.util.Enumeration;
import java.util.Vector;

public class UIConteiner {
	
	/**
	 * Maximum samples kept per axis in the fling history; the oldest is dropped beyond this.
	 */
	private static final int BOTTOM_TEXT_LIST_FLING_HISTORY_ACCUM_COUNT = 12;
	/**
	 * Window of 250 ms of recent samples used when computing fling velocity.
	 */
	private static final int BOTTOM_TEXT_LIST_FLING_HISTORY_TIME = 1000 / 4;
	/**
	 * Components in paint order; addComponent keeps their ids unique.
	 */
	private Vector components = new Vector();
	/**
	 * True from a press until release or until a drag leaves the touch allowance; only while it
	 * holds can release count as a click.
	 */
	private boolean wasPress = false;
	private int pressStartX = 0;
	private int pressStartY = 0;
	/**
	 * Integer ids of components hit by the last press; each use resolves them through
	 * getComponent, so removed components are skipped.
	 */
	private Vector pressIds = new Vector();
	/**
	 * Previous drag position; -1 means no reference point, as after a release.
	 */
	private int lastDragX = -1;
	private int lastDragY = -1;
	private boolean wasDrag = false;
	/**
	 * Each element is long[]{position, millis}, one history per axis.
	 */
	private Vector touchFlingPositionsAndTimesX = new Vector();
	private Vector touchFlingPositionsAndTimesY = new Vector();
	/**
	 * Sign of the previous drag delta per axis, used to detect a change of direction.
	 */
	private int touchFlingLastDeltaX = 0;
	private int touchFlingLastDeltaY = 0;
	private int screenDensity = 10;
	
	/**
	 * Advances only components that are both present and enabled.
	 */
	public void functional(int frameTime)
	{
		Enumeration enu = components.elements();
		while(enu.hasMoreElements())
		{
			UIComponent component = (UIComponent)enu.nextElement();
			if(component.present && component.enabled) component.functional(frameTime);
		}
	}
	
	public void paint(GPCanvas g)
	{
		Enumeration enu = components.elements();
		while(enu.hasMoreElements()) {
			UIComponent component = (UIComponent)enu.nextElement();
			if(component.present) component.paint(g);
		}
	}

	/**
	 * Propagates only on change; components added later receive the density in addComponent.
	 */
	public void setScreenDensity(int density)
	{
		if(screenDensity != density)
		{
			screenDensity = density;
			Enumeration enu = components.elements();
			while(enu.hasMoreElements()) {
				UIComponent component = (UIComponent)enu.nextElement();
				component.setScreenDensity(density);
			}
		}
	}

	/**
	 * Leaves press state intact; stale pressIds then resolve to null in getComponent and are
	 * skipped.
	 */
	public void clear()
		{components.removeAllElements();}
	
	public boolean containsPressId(int id)
	{
		for(int i = 0; i < pressIds.size(); i++)
		{
			if(id == ((Integer)pressIds.elementAt(i)).intValue())
				return true;
		}
		return false;
	}

	/**
	 * Replaces any component with the same id; the new one goes last, so it is painted on top and
	 * hit-tested first.
	 */
	public void addComponent(UIComponent component)
	{
		removeComponent(component.id);
		component.setScreenDensity(screenDensity);
		components.addElement(component);
	}

	public void removeComponent(int id)
	{
		// Walks backwards so removeElementAt does not skip the following element; every component
		// with the id is removed.
		for(int i = components.size() - 1; i >= 0; i--)
		{
			UIComponent component = (UIComponent)components.elementAt(i);
			if(component.id == id) components.removeElementAt(i);
		}
	}

	public UIComponent getComponent(int id)
	{
		UIComponent component = null;
		
		Enumeration enu = components.elements();
		while(enu.hasMoreElements()) {
			component = (UIComponent)enu.nextElement();
			if(component.id == id) return component;
		}
		
		return null;
	}
	
	/**
	 * Sends hover notifications, then, once the pointer has escaped the touch allowance,
	 * dispatches drag deltas to the pressed components; returns true if any component lies under
	 * the pointer.
	 */
	public boolean dragPointer(int x, int y)
	{
		boolean res = false;
		
		for(int i = components.size() - 1; i >= 0; i--)
		{
			UIComponent component = (UIComponent)components.elementAt(i);

			if(component.isTouched(x, y))
			{		
				if(component.handler != null) 
					component.handler.overUIComponent(component, x - component.xContent, y - component.yContent, false);
				res = true;
				if(component.translateTouch == false) break;
			}
		}
		
		// Converts the framework's pixel touch allowance to the same units as x and y for the
		// current density.
		int luft = GPHelper.pxToGp(FrameWork.getInstance().getAllowedTouchLuft(), screenDensity);

		// Example with luft 4 and a press at (100,100): a move to (103,102) only hovers, while
		// (105,100) cancels the press and starts dragging.
		if(wasPress == false || Math.abs(pressStartX - x) > luft || Math.abs(pressStartY - y) > luft)
		{
			// release when press canceled
			if(wasPress)
			{
				// The first escape ends the press state, so releasPointer will not report a click.
				wasPress = false;
				
				for(int i = 0; i < pressIds.size(); i++)
				{
					int id = ((Integer)pressIds.elementAt(i)).intValue();
					UIComponent component = getComponent(id);
					if(component != null)
					{
						component.state = 0;
						if(component.handler != null) component.handler.releasPressedUIComponent(component);
					}
				}
				
				// Using the press point as reference makes the first delta cover the whole move,
				// e.g. 5 for the move to (105,100).
				lastDragX = pressStartX;
				lastDragY = pressStartY;
			}
			
			// Without a reference point, as on the first move after a release, only the position
			// is stored and nothing is dispatched.
			if(lastDragX >= 0 && lastDragY >= 0)
			{
				wasDrag = true;
				
				int deltaX = x - lastDragX;
				int deltaY = y - lastDragY;
				
				for(int i = 0; i < pressIds.size(); i++)
				{
					int id = ((Integer)pressIds.elementAt(i)).intValue();
					UIComponent component = getComponent(id);
					if(component != null)
					{
						component.stopKineticDrag();
						if(component.handler != null) component.handler.dragUIComponent(component, deltaX, deltaY, x - component.xContent, y - component.yContent);
					}
					
					// A change of direction on an axis clears that axis history, so the fling
					// measures only motion since the turn.
					if((touchFlingLastDeltaX > 0 && deltaX < 0) || (touchFlingLastDeltaX < 0 && deltaX > 0)) { touchFlingPositionsAndTimesX.removeAllElements(); }
					if((touchFlingLastDeltaY > 0 && deltaY < 0) || (touchFlingLastDeltaY < 0 && deltaY > 0)) { touchFlingPositionsAndTimesY.removeAllElements(); }
					
					touchFlingLastDeltaX = deltaX;
					touchFlingLastDeltaY = deltaY;
					touchFlingPositionsAndTimesX.addElement(new long[] { x, System.currentTimeMillis() });
					touchFlingPositionsAndTimesY.addElement(new long[] { y, System.currentTimeMillis() });
					if(touchFlingPositionsAndTimesX.size() > BOTTOM_TEXT_LIST_FLING_HISTORY_ACCUM_COUNT) touchFlingPositionsAndTimesX.removeElementAt(0);
					if(touchFlingPositionsAndTimesY.size() > BOTTOM_TEXT_LIST_FLING_HISTORY_ACCUM_COUNT) touchFlingPositionsAndTimesY.removeElementAt(0);
				}
			}
			lastDragX = x;
			lastDragY = y;
		}
		
		return res;
	}

	/**
	 * Hovers, resets any earlier press, starts a fresh gesture at (x,y) and marks every touched
	 * component as pressed; returns true if any was hit.
	 */
	public boolean pressPointer(int x, int y)
	{
		for(int i = components.size() - 1; i >= 0; i--)
		{
			UIComponent component = (UIComponent)components.elementAt(i);
			
			if(component.isTouched(x, y))
			{		
				if(component.handler != null) 
					component.handler.overUIComponent(component, x - component.xContent, y - component.yContent, true);
				if(component.translateTouch == false) break;
			}
		}
	
		
		// Clears the pressed state left by a press that never received its release.
		if(pressIds.size() > 0)
		{
			for(int i = 0; i < pressIds.size(); i++)
			{
				int id = ((Integer)pressIds.elementAt(i)).intValue();
				UIComponent component = getComponent(id);
				if(component != null)
				{
					component.state = 0;
				}
			}
			pressIds.removeAllElements();
		}
		
		wasDrag = false;
		wasPress = true;
		pressStartX = x;
		pressStartY = y;
		pressIds.removeAllElements();

		touchFlingLastDeltaX = 0;
		touchFlingLastDeltaY = 0;
		
		// Seeds each history with the press point, so a quick drag and release still has a
		// baseline sample.
		touchFlingPositionsAndTimesX.removeAllElements();
		touchFlingPositionsAndTimesY.removeAllElements();
		long time = System.currentTimeMillis();
		touchFlingPositionsAndTimesX.addElement(new long[] { x, time });
		touchFlingPositionsAndTimesY.addElement(new long[] { y, time });
		
		boolean res = false; 
		
		for(int i = components.size() - 1; i >= 0; i--)
		{
			UIComponent component = (UIComponent)components.elementAt(i);
			
			if(component.isTouched(x, y))
			{
				// State 1 marks the component pressed; stopKineticDrag halts any motion still
				// running from an earlier fling.
				component.state = 1;
				pressIds.addElement(new Integer(component.id));
				component.stopKineticDrag();
				if(component.handler != null) component.handler.pressUIComponent(component, x - component.xContent, y - component.yContent);
				res = true;
				if(component.translateTouch == false) break;
			}
		}
		
		return res;
	}
	
	/**
	 * Notifies touched components, ends the pressed state, then either flings after a drag or
	 * clicks when the pointer stayed within the allowance.
	 */
	public void releasPointer(int x, int y)
	{
		for(int i = components.size() - 1; i >= 0; i--)
		{
			UIComponent component = (UIComponent)components.elementAt(i);
			
			if(component.isTouched(x, y))
			{
				if(component.handler != null)
				{
					component.handler.releaseUIComponent(component, x - component.xContent, y - component.yContent);
				}
				if(component.translateTouch == false) break;
			}
		}
		
		for(int i = 0; i < pressIds.size(); i++)
		{
			int id = ((Integer)pressIds.elementAt(i)).intValue();
			UIComponent component = getComponent(id);
			if(component != null )
			{
				component.state = 0;
			}
		}
		
		// Takes the pressed ids for the remaining steps and leaves an empty list for the next
		// gesture.
		Vector tempIds = pressIds;
		pressIds = new Vector();
		
		// A fling needs both a drag and at least one pressed component.
		if(wasDrag && tempIds.size() > 0)
		{
			int velX = 0;
			int velY = 0;

			long time = System.currentTimeMillis();
			// The release point becomes the newest sample in both histories.
			touchFlingPositionsAndTimesX.addElement(new long[] { x, time });
			touchFlingPositionsAndTimesY.addElement(new long[] { y, time });
			
			{
				long[] last = null;
	
				// Scans from newest to oldest and keeps the oldest sample no older than 250 ms,
				// stopping at the first older one.
				for(int i = touchFlingPositionsAndTimesX.size() - 1; i >= 0; i--)
				{
					long[] arr = (long[])touchFlingPositionsAndTimesX.elementAt(i);
					if(arr[1] < time - BOTTOM_TEXT_LIST_FLING_HISTORY_TIME) break;
					last = arr;
				}
				
				if(last != null)
				{
					// t is the distance moved. Example: 50 units over 100 ms gives 1000000*50/100
					// = 500000, that is 500 units per second times 1000; if only the release
					// sample falls in the window, t is 0 and velX stays 0.
					long t = x - last[0];
					long dt = time - last[1];
					if(t != 0 && dt != 0) velX = (int)((1000000 * t) / dt);
				}
			}
			
			{
				long[] last = null;
	
				for(int i = touchFlingPositionsAndTimesY.size() - 1; i >= 0; i--)
				{
					long[] arr = (long[])touchFlingPositionsAndTimesY.elementAt(i);
					if(arr[1] < time - BOTTOM_TEXT_LIST_FLING_HISTORY_TIME) break;
					last = arr;
				}
				
				if(last != null)
				{
					long t = y - last[0];
					long dt = time - last[1];
					if(t != 0 && dt != 0) velY = (int)((1000000 * t) / dt);
				}
			}
						
			// Components receive a kinetic drag and a fling callback only when some axis moved.
			if(velX != 0 || velY != 0)
			{
				for(int i = 0; i < tempIds.size(); i++)
				{
					int id = ((Integer)tempIds.elementAt(i)).intValue();
					UIComponent component = getComponent(id);
					if(component != null)
					{
						component.stratKineticDrag(velX, velY);
						if(component.handler != null) component.handler.flingUIComponent(component, velX, velY);
					}
				}
			}
		}
		
		// Clears the drag reference so the next hover move does not count as a drag.
		lastDragX = -1;
		lastDragY = -1;
		wasDrag = false;
		
		// click (if mouse moved just a bit (pixel or two) then its considered a click as well)
		if(wasPress)
		{
			wasPress = false;
			int luft = GPHelper.pxToGp(FrameWork.getInstance().getAllowedTouchLuft(), screenDensity);
			// Even at release the pointer must lie within the allowance of the press point on both
			// axes to count as a click.
			if(Math.abs(pressStartX - x) <= luft && Math.abs(pressStartY - y) <= luft)
			{
				for(int i = 0; i < tempIds.size(); i++)
				{
					int id = ((Integer)tempIds.elementAt(i)).intValue();
					UIComponent component = getComponent(id);
					if(component != null)
					{
						// Only present, enabled components with a handler get clicks; the
						// coordinate form also needs the release point on the component.
						if(component.handler != null && component.present && component.enabled) 
						{
							component.handler.clickUIComponent(component);
							if(component.isTouched(x, y))
							{
								component.handler.clickUIComponent(component, x - component.xContent, y - component.yContent);
							}
						}
					}
					
					// Every pressed component with a handler is told the press ended, whether or
					// not it was clicked.
					if(component != null && component.handler != null) component.handler.releasPressedUIComponent(component);
				}
			}
			else
			{
				// Reached when the release point lies beyond the allowance but no earlier drag
				// call had cancelled the press.
				for(int i = 0; i < tempIds.size(); i++)
				{
					int id = ((Integer)tempIds.elementAt(i)).intValue();
					UIComponent component = getComponent(id);
					
					if(component != null && component.handler != null) component.handler.releasPressedUIComponent(component);
				}
			}
		}
	}
}
