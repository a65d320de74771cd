/*
 * Declares ModelAnimation, a Drawable implementation with no fields or methods.
 */
package core.graphics.models;

public class ModelAnimation implements Drawable {

}
