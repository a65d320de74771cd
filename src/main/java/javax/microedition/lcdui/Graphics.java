package javax.microedition.lcdui;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.welvoto.framework.FrameWorkSettings;

/**
 * MIDP drawing over an android.graphics.Canvas (a Canvas view's frame or a mutable Image).
 * GraphicsEx draws on the same surface through getCanvas() and keeps the clip here.
 */
public class Graphics {
	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;
	public static final int BASELINE = 64;

	/**
	 * Per MIDP transform (Sprite.TRANS_* 0..7): the matrix terms a, b, d, e that map a region
	 * point (u, v) to (a*u + b*v, d*u + e*v) before the offsets that bring it back to >= 0.
	 * Transforms 4..7 swap width and height.
	 */
	private static final int[][] TRANSFORM_TERMS = {
		{ 1, 0, 0, 1 },		// NONE
		{ 1, 0, 0, -1 },	// MIRROR_ROT180
		{ -1, 0, 0, 1 },	// MIRROR
		{ -1, 0, 0, -1 },	// ROT180
		{ 0, 1, 1, 0 },		// MIRROR_ROT270
		{ 0, -1, 1, 0 },	// ROT90
		{ 0, 1, -1, 0 },	// ROT270
		{ 0, -1, -1, 0 },	// MIRROR_ROT90
	};

	private final android.graphics.Canvas canvas;
	private final Paint paint = new Paint();
	private final Paint imagePaint = new Paint();
	private final Rect srcRect = new Rect();
	private final Rect dstRect = new Rect();
	private final Matrix matrix = new Matrix();
	private final float[] matrixValues = new float[9];
	private int baseSave;
	private int clipX, clipY, clipWidth, clipHeight;

	Graphics(android.graphics.Canvas canvas) {
		this.canvas = canvas;
		paint.setAntiAlias(true);
		paint.setTextSize(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM).getTextSize());
		imagePaint.setFilterBitmap(FrameWorkSettings.USE_LINEAR_INTERPOLATION);
		baseSave = canvas.save();
		reset();
	}

	/**
	 * The state paint() starts with: clip over the whole surface, black.
	 */
	void reset() {
		setClip(0, 0, canvas.getWidth(), canvas.getHeight());
		setColor(0);
	}

	/** The surface drawn on. setClip restores it to this Graphics' base save level. */
	public android.graphics.Canvas getCanvas() {
		return canvas;
	}

	/**
	 * 0xRRGGBB; the top byte is ignored, the colour is always opaque.
	 */
	public void setColor(int rgb) {
		paint.setColor(0xFF000000 | rgb);
	}

	public void setClip(int x, int y, int width, int height) {
		canvas.restoreToCount(baseSave);
		baseSave = canvas.save();
		canvas.clipRect(x, y, x + width, y + height);
		clipX = x;
		clipY = y;
		clipWidth = width;
		clipHeight = height;
	}

	public int getClipX() {
		return clipX;
	}

	public int getClipY() {
		return clipY;
	}

	public int getClipWidth() {
		return clipWidth;
	}

	public int getClipHeight() {
		return clipHeight;
	}

	public void fillRect(int x, int y, int width, int height) {
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(x, y, x + width, y + height, paint);
	}

	public void drawString(String str, int x, int y, int anchor) {
		paint.setStyle(Paint.Style.FILL);
		float left = x;
		if ((anchor & HCENTER) != 0) {
			left -= paint.measureText(str) / 2;
		} else if ((anchor & RIGHT) != 0) {
			left -= paint.measureText(str);
		}
		Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
		int baseline;
		if ((anchor & BASELINE) != 0) {
			baseline = y;
		} else if ((anchor & BOTTOM) != 0) {
			baseline = y - metrics.descent;
		} else {
			baseline = y - metrics.ascent;
		}
		canvas.drawText(str, left, baseline, paint);
	}

	public void drawImage(Image img, int x, int y, int anchor) {
		drawRegion(img, 0, 0, img.width, img.height, 0, x, y, anchor);
	}

	/**
	 * Region coordinates are relative to the image (its place in a shared atlas is added here).
	 * The anchor applies to the transformed region.
	 */
	public void drawRegion(Image src, int xSrc, int ySrc, int width, int height, int transform, int xDst, int yDst, int anchor) {
		boolean swap = transform >= 4;
		int dstWidth = swap ? height : width;
		int dstHeight = swap ? width : height;
		if ((anchor & HCENTER) != 0) {
			xDst -= dstWidth / 2;
		} else if ((anchor & RIGHT) != 0) {
			xDst -= dstWidth;
		}
		if ((anchor & VCENTER) != 0) {
			yDst -= dstHeight / 2;
		} else if ((anchor & BOTTOM) != 0) {
			yDst -= dstHeight;
		}
		srcRect.set(src.x + xSrc, src.y + ySrc, src.x + xSrc + width, src.y + ySrc + height);
		if (transform == 0) {
			dstRect.set(xDst, yDst, xDst + width, yDst + height);
			canvas.drawBitmap(src.commonPart.image, srcRect, dstRect, imagePaint);
			return;
		}
		int[] t = TRANSFORM_TERMS[transform];
		matrixValues[0] = t[0];
		matrixValues[1] = t[1];
		matrixValues[2] = xDst + (t[0] < 0 ? width : 0) + (t[1] < 0 ? height : 0);
		matrixValues[3] = t[2];
		matrixValues[4] = t[3];
		matrixValues[5] = yDst + (t[2] < 0 ? width : 0) + (t[3] < 0 ? height : 0);
		matrixValues[6] = 0;
		matrixValues[7] = 0;
		matrixValues[8] = 1;
		matrix.setValues(matrixValues);
		dstRect.set(0, 0, width, height);
		canvas.save();
		canvas.concat(matrix);
		canvas.drawBitmap(src.commonPart.image, srcRect, dstRect, imagePaint);
		canvas.restore();
	}
}
