/*
 * Declares Model, a Drawable implementation with no fields or methods.
 */
package core.graphics.models;

public class Model implements Drawable {

}
