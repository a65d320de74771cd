/*
 * Callback mapping one object argument to an object result.
 */
package core.delegates;

public interface Functor {
    Object onFunctor(Object par);
}
