/*
 * Declares Drawable, a method-less interface that several model classes here implement.
 */
package core.graphics.models;

public interface Drawable {
	
}
