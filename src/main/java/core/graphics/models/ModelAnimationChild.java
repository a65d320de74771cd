/*
 * Declares ModelAnimationChild, a Drawable implementation with no fields or methods.
 */
package core.graphics.models;

public class ModelAnimationChild implements Drawable {

}
