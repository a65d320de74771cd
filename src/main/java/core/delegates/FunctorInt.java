/*
 * Callback mapping one object argument to an int result.
 */
package core.delegates;

public interface FunctorInt {
    int onFunctorInt(Object par);
}
