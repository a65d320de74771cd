/*
 * Declares ModelSprite, a Drawable implementation with no fields or methods.
 */
package core.graphics.models;

public class ModelSprite implements Drawable{
	
}
