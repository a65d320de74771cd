/*
 * Declares EmptyDrawable, a Drawable implementation adding no fields or methods.
 */
package core.graphics.models;

public class EmptyDrawable implements Drawable {

}
