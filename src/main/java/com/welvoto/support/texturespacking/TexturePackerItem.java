package com.welvoto.support.texturespacking;

/**
 * Anything TexturesPacker can place: it only needs the size in pixels.
 */
public interface TexturePackerItem {
	int getWidth();

	int getHeight();
}
