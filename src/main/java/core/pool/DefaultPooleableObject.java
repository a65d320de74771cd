/*
 * Base for pooled objects: it stores the free-stack link and the in-pool flag, so subclasses only
 * supply cleanPooleableObject.
 */
package core.pool;

public abstract class DefaultPooleableObject implements PooleableObject {

	private PooleableObject next = null;
	private boolean inPool = false;

	public void setPooleableObjectInPool(boolean inPool) {
		this.inPool = inPool;
	}

	public boolean isPooleableObjectInPool() {
		return inPool;
	}

	public void setNextPooleableObject(PooleableObject next) {
		this.next = next;
	}

	public PooleableObject getNextPooleableObject() {
		return next;
	}

}
