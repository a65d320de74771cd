/*
 * Keeps returned objects on a singly linked stack built from each object's own next link, so the
 * pool allocates no collection. peekPooleableObject pops the top object, or asks the subclass
 * factory when the stack is empty. returnPooleableObject marks, cleans and pushes the object. When
 * the pool is disabled it stores nothing: every peek creates a new object and returns are ignored.
 */
package core.pool;

import java.util.Vector;

public abstract class ObjectsPool {

	private PooleableObject topObject = null;
	private final boolean enabled;

	public ObjectsPool() {
		enabled = true;
	}

	public ObjectsPool(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public PooleableObject peekPooleableObject() {
		final PooleableObject tmp;
		if (!enabled) {
			tmp = createPooleableObject();
		} else if (topObject == null) {
			tmp = createPooleableObject();
			tmp.setPooleableObjectInPool(false);
		} else {
			tmp = topObject;
			tmp.setPooleableObjectInPool(false);
			// The popped object keeps its old next link, which is overwritten when the object is
			// returned.
			topObject = topObject.getNextPooleableObject();
		}
		return tmp;
	}

	public void returnPooleableObject(PooleableObject obj) {
		if (enabled) {
			// The flag rejects a second return of the same object, which would otherwise link it
			// into the stack twice.
			if (obj.isPooleableObjectInPool()) {
				throw new RuntimeException("PooleableObject allready mark in Pool");
			} else {
				obj.setPooleableObjectInPool(true);
				obj.cleanPooleableObject();
				obj.setNextPooleableObject(topObject);
				topObject = obj;
			}
		}
	}

	public void returnPooleableObjects(Vector objs) {
		if (enabled) {
			for (int i = 0; i < objs.size(); i++) {
				returnPooleableObject((PooleableObject) objs.elementAt(i));
			}
		}
	}

	public void returnPooleableObjectsWithClean(Vector objs) {
		if (objs.size() != 0) {
			if (!enabled) {
				objs.removeAllElements();
			} else {
				for (int i = 0; i < objs.size(); i++) {
					returnPooleableObject((PooleableObject) objs.elementAt(i));
				}
				objs.removeAllElements();
			}
		}
	}

	public abstract PooleableObject createPooleableObject();

}
