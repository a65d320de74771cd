/*
 * Recycles ThreadSafeHolder instances: peek takes the most recently returned holder, or builds one
 * when the pool is empty, and fills it; back clears a holder and stores it for reuse.
 */
package core;

import java.util.Vector;

public class ThreadSafeHolderPool {
    private Vector pool = new Vector();
    
    public ThreadSafeHolder peek(){
        return peek(null, null);
    }
    
    public ThreadSafeHolder peek(Object object, Object context){
        ThreadSafeHolder res;
        if(pool.size() == 0){
            res = new ThreadSafeHolder(object, context);
        }else{
            res = (ThreadSafeHolder) pool.elementAt(pool.size()-1);
            pool.removeElementAt(pool.size()-1);
            res.fill(object, context);
        }
        return res;
    }
    
    public void back(ThreadSafeHolder threadSafeHolder){
        threadSafeHolder.clean();
        pool.addElement(threadSafeHolder);
    }
    
}
