package javax.microedition.lcdui;

import android.graphics.Typeface;

/**
 * System font. The MIDP size constants map to text sizes (px in Graphics, sp in views).
 */
public class Font {
	public static final int FACE_SYSTEM = 0;
	public static final int STYLE_PLAIN = 0;
	public static final int SIZE_MEDIUM = 0;
	public static final int SIZE_SMALL = 8;
	public static final int SIZE_LARGE = 16;

	private final int style;
	private final int size;

	private Font(int style, int size) {
		this.style = style;
		this.size = size;
	}

	public static Font getFont(int face, int style, int size) {
		return new Font(style, size);
	}

	float getTextSize() {
		if (size == SIZE_SMALL) {
			return 12;
		}
		return size == SIZE_LARGE ? 20 : 16;
	}

	/**
	 * MIDP STYLE_BOLD (1) and STYLE_ITALIC (2) have the values of Typeface.BOLD and ITALIC.
	 */
	Typeface getTypeface() {
		return Typeface.defaultFromStyle(style & 3);
	}
}
