/*
 * Spinning lock owned by a context object rather than a count: Lock yields until the lock is free
 * or already held by the same context, and one Free by the owner releases it however many Lock
 * calls came first.
 */
package core;

public class SimpleLock {
    private volatile Object activeContext;
    
    public void Lock(Object context){
        for(;;){
            synchronized(this){
                if(activeContext == context || activeContext == null){
                    activeContext = context;
                    return;
                }
            }
            Thread.yield();
        }
    }
    
    public boolean Free(Object context){
        synchronized(this){
            if(context == activeContext){
                activeContext = null;
                return true;
            }
            return false;
        }
    }
}
