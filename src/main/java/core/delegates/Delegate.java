/*
 * Binds a Delegateable to a context object so execute later passes that context to onDelegated;
 * fill and clean let DelegatePool reuse instances.
 */
package core.delegates;

public class Delegate {

    private Object context;
    private Delegateable delegateable;

    public Delegate(Delegateable delegateable, int context) {
        // Boxes the int context.
        this(delegateable, new Integer(context));
    }

    public Delegate(Delegateable delegateable, Object context) {
        this.fill(delegateable, context);
    }

    void fill(Delegateable delegateable, Object context) {

        this.delegateable = delegateable;
        this.context = context;
    }

    void clean() {

        this.delegateable = null;
        this.context = null;
    }

    public void execute() {

        delegateable.onDelegated(context);
    }
}
