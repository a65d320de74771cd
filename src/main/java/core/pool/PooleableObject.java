/*
 * Contract for objects that an ObjectsPool can chain into its free stack and reset on return.
 */
package core.pool;

public interface PooleableObject {

	void setPooleableObjectInPool(boolean inPool);

	boolean isPooleableObjectInPool();

	void setNextPooleableObject(PooleableObject val);

	PooleableObject getNextPooleableObject();

	void cleanPooleableObject();

}
