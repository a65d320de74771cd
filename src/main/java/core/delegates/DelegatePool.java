/*
 * Recycles Delegate objects: peek pops the most recently returned one or makes a new one.
 */
package core.delegates;

import java.util.Vector;

public class DelegatePool {

    private Vector pool;

    public DelegatePool() {

        pool = new Vector();
    }

    public Delegate peek(Delegateable delegateable, Object context) {

        Delegate res;
        if (pool.size() == 0) {
            res = new Delegate(delegateable, context);
        } else {
            res = (Delegate) pool.elementAt(pool.size() - 1);
            pool.removeElementAt(pool.size() - 1);
            res.fill(delegateable, context);
        }
        return res;
    }

    /**
     * Clears before pooling, so a returned delegate must not be executed or kept.
     */
    public void back(Delegate delegate) {

        delegate.clean();
        pool.addElement(delegate);
    }
}
