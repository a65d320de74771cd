/*
 * Free list of recycled draw items linked through next. getInstance pops the head, or asks the
 * prototype for a new object when the list is empty, and returnInstance pushes an item onto the
 * head.
 */
package game.drawables;

public class DrawOrderElementFactory {
	private DrawOrderElement first = null;
	private DrawOrderElement factory;
	public DrawOrderElementFactory(DrawOrderElement factory) {
		this.factory = factory;
	}
	
	public DrawOrderElement getInstance() {
		DrawOrderElement res;
		if (first == null) {
			res = factory.newInstance();
		} else {
			res = first;
			first = res.next;
			res.next = null;
			res.prev = null;
		}
		return res;
	}
	
	public void returnInstance(DrawOrderElement el) {
		el.prev = null;
		el.next = first;
		first = el;
	}

}
