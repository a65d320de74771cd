package javax.microedition.lcdui;

import android.graphics.Bitmap;

import java.util.BitSet;

/**
 * Pixels that one or more Images view (an atlas holds many). Whoever replaces the pixels gives a
 * new id and clears bitMask.
 */
public class ImageCommonPart {

	private static int lastId = 0;

	public Bitmap image;
	/** Content id: a new id means new pixels. */
	public int id;
	/** Cached transparency of every pixel (set bit = alpha 0); null until first needed. */
	public BitSet bitMask;
	/** Set for bitmaps a GPU renderer may free once uploaded; the bitmap renderer keeps them. */
	public boolean recycleAfterOGLCreate;
	/** An opaque white texel, for a GPU renderer's solid fills; the bitmap renderer fills directly. */
	public short palleteZoneX;
	public short palleteZoneY;

	public static synchronized int createId() {
		return ++lastId;
	}

	boolean isTransparentPixel(int px, int py) {
		BitSet mask = bitMask;
		int w = image.getWidth();
		if (mask == null) {
			int h = image.getHeight();
			int[] pixels = new int[w * h];
			image.getPixels(pixels, 0, w, 0, 0, w, h);
			mask = new BitSet(pixels.length);
			for (int i = 0; i < pixels.length; i++) {
				if ((pixels[i] >>> 24) == 0) {
					mask.set(i);
				}
			}
			bitMask = mask;
		}
		return mask.get(py * w + px);
	}
}
