package com.welvoto.support.texturespacking;

/**
 * Where one item was placed in the atlas.
 */
public class TexturePackedRes<T> {
	private final T tag;
	private final int x;
	private final int y;

	TexturePackedRes(T tag, int x, int y) {
		this.tag = tag;
		this.x = x;
		this.y = y;
	}

	public T getTag() {
		return tag;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
