/*
 * Mutable pair of an object and a context reused through ThreadSafeHolderPool; fill and clean set
 * both fields, and only object is volatile.
 */
package core;

public class ThreadSafeHolder{
    public Object context;
    public volatile Object object;
    
    public ThreadSafeHolder() {
    }
    
    public ThreadSafeHolder(Object object, Object context) {
        fill(object, context);
    }
    
    void fill(Object object, Object context){
        this.object = object;
        this.context = context;
    }
    
    void clean(){
        this.object = null;
        this.context = null;
    }
    
}
