/*
 * Mutable pair of a width and a height, stored as given.
 */
package com.welvoto.support;

public class Size {
	public int width;
	public int height;

	public Size(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
