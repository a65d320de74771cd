/*
 * Callback receiving the context stored in a Delegate when it executes.
 */
package core.delegates;

public interface Delegateable {

    void onDelegated(Object context);
}
