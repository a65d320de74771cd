package com.welvoto.framework.extend;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.welvoto.fow.game1.gamemath.matrix.GPTransformation2D;
import com.welvoto.framework.FrameWorkSettings;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing API over a J2ME Graphics, drawn with android.graphics on the Graphics' canvas: ARGB
 * colour, blend colour for images, line width, scaled and rotated image regions and a 2-D
 * transform (GPTransformation2D) applied to every draw. All values are pixels. Built for each
 * frame, also around a null Graphics (then only transform and line width calls come).
 */
public class GraphicsEx {

	// MIDP anchors
	private static final int HCENTER = 1;
	private static final int VCENTER = 2;
	private static final int RIGHT = 8;
	private static final int BOTTOM = 32;
	private static final int BASELINE = 64;

	private static final int OP_TRANSLATE = 0;
	private static final int OP_ROTATE = 1;
	private static final int OP_SCALE = 2;

	/**
	 * One transform call, linked to the calls before it since the last reset. The list is never
	 * changed, so a save only keeps a reference and a restore rebuilds the matrix exactly by
	 * replaying it (GPTransformation2D cannot be copied).
	 */
	static final class TransformOp {
		final int kind;
		final int a;
		final int b;
		final TransformOp previous;
		final int count;

		TransformOp(int kind, int a, int b, TransformOp previous) {
			this.kind = kind;
			this.a = a;
			this.b = b;
			this.previous = previous;
			this.count = previous == null ? 1 : previous.count + 1;
		}
	}

	private final Graphics graphics;
	private final Canvas canvas;

	private int color = 0xff000000;
	private int blendColor = 0xffffffff;
	private int lineWidth = 1;

	/** Matrix in thousandths of a pixel; transformOps == null means identity. */
	private final GPTransformation2D transformation = new GPTransformation2D();
	private TransformOp transformOps = null;
	private Matrix transformMatrix = null;

	// Created on first draw, so building an instance stays cheap.
	private Paint shapePaint;
	private Paint imagePaint;
	private Matrix drawMatrix;
	private float[] values;
	private Rect srcRect;
	private RectF rectF;

	public GraphicsEx(Graphics g) {
		graphics = g;
		canvas = g == null ? null : g.getCanvas();
	}

	// clip (kept by the Graphics, in device pixels)

	public int getClipX() {
		return graphics.getClipX();
	}

	public int getClipY() {
		return graphics.getClipY();
	}

	public int getClipWidth() {
		return graphics.getClipWidth();
	}

	public int getClipHeight() {
		return graphics.getClipHeight();
	}

	/**
	 * Under a transform the clip becomes the bounding box of the transformed rectangle.
	 */
	public void setClip(int x, int y, int w, int h) {
		if (transformOps == null) {
			graphics.setClip(x, y, w, h);
			return;
		}
		RectF r = rectF();
		r.set(x, y, x + w, y + h);
		getTransformMatrix().mapRect(r);
		int left = Math.round(r.left);
		int top = Math.round(r.top);
		graphics.setClip(left, top, Math.round(r.right) - left, Math.round(r.bottom) - top);
	}

	// colours

	public void setLineWidth(int px) {
		lineWidth = px;
	}

	/** Alpha-aware: the top byte is the alpha of later shape and text draws. */
	public void setColor(int argb) {
		color = argb;
	}

	public void setColor(int r, int g, int b, int a) {
		color = ((a & 0xff) << 24) | ((r & 0xff) << 16) | ((g & 0xff) << 8) | (b & 0xff);
	}

	public int getColor() {
		return color;
	}

	public int getRedComponent() {
		return (color >> 16) & 0xff;
	}

	public int getGreenComponent() {
		return (color >> 8) & 0xff;
	}

	public int getBlueComponent() {
		return color & 0xff;
	}

	/**
	 * Every channel (alpha too) of later image draws is multiplied by this colour; 0xffffffff
	 * draws images unchanged.
	 */
	public void setBlendColor(int argb) {
		if (blendColor != argb) {
			blendColor = argb;
			if (imagePaint != null) {
				applyBlend();
			}
		}
	}

	public int getBlendColor() {
		return blendColor;
	}

	// shapes, MIDP semantics: outlines cover x..x+w, fills x..x+w-1

	public void drawLine(int x1, int y1, int x2, int y2) {
		if (begin()) {
			Paint p = shapePaint(Paint.Style.STROKE);
			p.setStrokeCap(Paint.Cap.SQUARE);
			canvas.drawLine(x1 + 0.5f, y1 + 0.5f, x2 + 0.5f, y2 + 0.5f, p);
			p.setStrokeCap(Paint.Cap.BUTT);
			end();
		}
	}

	public void drawRect(int x, int y, int w, int h) {
		if (begin()) {
			canvas.drawRect(x + 0.5f, y + 0.5f, x + w + 0.5f, y + h + 0.5f, shapePaint(Paint.Style.STROKE));
			end();
		}
	}

	public void fillRect(int x, int y, int w, int h) {
		if (begin()) {
			canvas.drawRect(x, y, x + w, y + h, shapePaint(Paint.Style.FILL));
			end();
		}
	}

	public void drawRoundRect(int x, int y, int w, int h, int arcW, int arcH) {
		if (begin()) {
			RectF r = rectF();
			r.set(x + 0.5f, y + 0.5f, x + w + 0.5f, y + h + 0.5f);
			canvas.drawRoundRect(r, arcW / 2f, arcH / 2f, shapePaint(Paint.Style.STROKE));
			end();
		}
	}

	public void fillRoundRect(int x, int y, int w, int h, int arcW, int arcH) {
		if (begin()) {
			RectF r = rectF();
			r.set(x, y, x + w, y + h);
			canvas.drawRoundRect(r, arcW / 2f, arcH / 2f, shapePaint(Paint.Style.FILL));
			end();
		}
	}

	/**
	 * Angles in degrees, 0 at three o'clock, counter-clockwise (MIDP); Android counts clockwise.
	 */
	public void drawArc(int x, int y, int w, int h, int startAngle, int arcAngle) {
		if (begin()) {
			RectF r = rectF();
			r.set(x + 0.5f, y + 0.5f, x + w + 0.5f, y + h + 0.5f);
			canvas.drawArc(r, -startAngle, -arcAngle, false, shapePaint(Paint.Style.STROKE));
			end();
		}
	}

	public void fillArc(int x, int y, int w, int h, int startAngle, int arcAngle) {
		if (begin()) {
			RectF r = rectF();
			r.set(x, y, x + w, y + h);
			canvas.drawArc(r, -startAngle, -arcAngle, true, shapePaint(Paint.Style.FILL));
			end();
		}
	}

	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
		if (begin()) {
			Path path = new Path();
			path.moveTo(x1, y1);
			path.lineTo(x2, y2);
			path.lineTo(x3, y3);
			path.close();
			canvas.drawPath(path, shapePaint(Paint.Style.FILL));
			end();
		}
	}

	// text (system font)

	public void drawChar(char character, int x, int y, int anchor) {
		drawText(String.valueOf(character), x, y, anchor);
	}

	public void drawChars(char[] data, int offset, int length, int x, int y, int anchor) {
		drawText(new String(data, offset, length), x, y, anchor);
	}

	public void drawString(String str, int x, int y, int anchor) {
		drawText(str, x, y, anchor);
	}

	public void drawSubstring(String str, int offset, int len, int x, int y, int anchor) {
		drawText(str.substring(offset, offset + len), x, y, anchor);
	}

	private void drawText(String text, int x, int y, int anchor) {
		if (begin()) {
			Paint p = shapePaint(Paint.Style.FILL);
			Paint.FontMetrics fm = p.getFontMetrics();
			float tx = x;
			if ((anchor & HCENTER) != 0) {
				tx -= p.measureText(text) / 2;
			} else if ((anchor & RIGHT) != 0) {
				tx -= p.measureText(text);
			}
			float ty;
			if ((anchor & BASELINE) != 0) {
				ty = y;
			} else if ((anchor & BOTTOM) != 0) {
				ty = y - fm.descent;
			} else if ((anchor & VCENTER) != 0) {
				ty = y - (fm.ascent + fm.descent) / 2;
			} else {
				ty = y - fm.ascent;
			}
			canvas.drawText(text, tx, ty, p);
			end();
		}
	}

	// images

	/**
	 * drawRegion (MIDP transform and anchor) with the region scaled to dstW x dstH; for the
	 * transforms that turn the region a quarter, the drawn box is dstH wide and dstW high.
	 */
	public void drawRegionEx(Image img, int srcX, int srcY, int srcW, int srcH, int transform, int dstX, int dstY, int dstW, int dstH, int anchor) {
		if (srcW <= 0 || srcH <= 0 || !begin()) {
			return;
		}
		Matrix m = regionMatrix(transform, dstW, dstH);
		boolean swapped = transform >= 4;
		int boxW = swapped ? dstH : dstW;
		int boxH = swapped ? dstW : dstH;
		int x = dstX;
		int y = dstY;
		if ((anchor & HCENTER) != 0) {
			x -= boxW / 2;
		} else if ((anchor & RIGHT) != 0) {
			x -= boxW;
		}
		if ((anchor & VCENTER) != 0) {
			y -= boxH / 2;
		} else if ((anchor & BOTTOM) != 0) {
			y -= boxH;
		}
		m.postTranslate(x, y);
		drawRegion(img, srcX, srcY, srcW, srcH, dstW, dstH, m);
		end();
	}

	/**
	 * As above with the box's top-left at (dstX, dstY), then turned clockwise by rotation3P / 1000
	 * degrees about the pivot, given in source pixels from the region's top-left.
	 */
	public void drawRegionEx(Image img, int srcX, int srcY, int srcW, int srcH, int pivotX, int pivotY, int transform, int dstX, int dstY, int dstW, int dstH, int rotation3P) {
		if (srcW <= 0 || srcH <= 0 || !begin()) {
			return;
		}
		Matrix m = regionMatrix(transform, dstW, dstH);
		if (rotation3P != 0) {
			float[] pivot = {pivotX * dstW / (float) srcW, pivotY * dstH / (float) srcH};
			m.mapPoints(pivot);
			m.postRotate(rotation3P / 1000f, pivot[0], pivot[1]);
		}
		m.postTranslate(dstX, dstY);
		drawRegion(img, srcX, srcY, srcW, srcH, dstW, dstH, m);
		end();
	}

	/**
	 * Maps the scaled region (0..w, 0..h) to its box at (0, 0) under a MIDP Sprite transform.
	 */
	private Matrix regionMatrix(int transform, int w, int h) {
		if (drawMatrix == null) {
			drawMatrix = new Matrix();
			values = new float[9];
		}
		float[] v = values;
		// x' = v[0]*u + v[1]*v + v[2], y' = v[3]*u + v[4]*v + v[5]
		v[0] = 0; v[1] = 0; v[2] = 0; v[3] = 0; v[4] = 0; v[5] = 0;
		v[6] = 0; v[7] = 0; v[8] = 1;
		switch (transform) {
			case 1: // MIRROR_ROT180
				v[0] = 1; v[4] = -1; v[5] = h;
				break;
			case 2: // MIRROR
				v[0] = -1; v[2] = w; v[4] = 1;
				break;
			case 3: // ROT180
				v[0] = -1; v[2] = w; v[4] = -1; v[5] = h;
				break;
			case 4: // MIRROR_ROT270
				v[1] = 1; v[3] = 1;
				break;
			case 5: // ROT90
				v[1] = -1; v[2] = h; v[3] = 1;
				break;
			case 6: // ROT270
				v[1] = 1; v[3] = -1; v[5] = w;
				break;
			case 7: // MIRROR_ROT90
				v[1] = -1; v[2] = h; v[3] = -1; v[5] = w;
				break;
			default: // NONE
				v[0] = 1; v[4] = 1;
				break;
		}
		drawMatrix.setValues(v);
		return drawMatrix;
	}

	private void drawRegion(Image img, int srcX, int srcY, int srcW, int srcH, int dstW, int dstH, Matrix m) {
		Bitmap bitmap = img.commonPart.image;
		if (srcRect == null) {
			srcRect = new Rect();
		}
		srcRect.set(img.x + srcX, img.y + srcY, img.x + srcX + srcW, img.y + srcY + srcH);
		RectF dst = rectF();
		dst.set(0, 0, dstW, dstH);
		canvas.concat(m);
		canvas.drawBitmap(bitmap, srcRect, dst, imagePaint());
	}

	// transform

	public GraphicsExTransformSave saveTransform(GraphicsExTransformSave reuseOrNull) {
		GraphicsExTransformSave save = reuseOrNull == null ? new GraphicsExTransformSave() : reuseOrNull;
		save.transformOps = transformOps;
		return save;
	}

	public void restoreTransform(GraphicsExTransformSave save) {
		if (save.transformOps == transformOps) {
			return;
		}
		transformation.identity();
		transformOps = save.transformOps;
		transformMatrix = null;
		if (transformOps != null) {
			TransformOp[] ops = new TransformOp[transformOps.count];
			for (TransformOp op = transformOps; op != null; op = op.previous) {
				ops[op.count - 1] = op;
			}
			for (TransformOp op : ops) {
				apply(op);
			}
		}
	}

	public void translate(int dxPx, int dyPx) {
		if (dxPx != 0 || dyPx != 0) {
			push(OP_TRANSLATE, dxPx * 1000, dyPx * 1000);
		}
	}

	/** Clockwise on screen, in thousandths of a degree. */
	public void rotate(int angleDegrees3P) {
		if (angleDegrees3P != 0) {
			push(OP_ROTATE, angleDegrees3P, 0);
		}
	}

	/** Scale factors in thousandths. */
	public void scale(int scaleX3P, int scaleY3P) {
		if (scaleX3P != 1000 || scaleY3P != 1000) {
			push(OP_SCALE, scaleX3P, scaleY3P);
		}
	}

	public void resetTransform() {
		transformation.identity();
		transformOps = null;
		transformMatrix = null;
	}

	private void push(int kind, int a, int b) {
		transformOps = new TransformOp(kind, a, b, transformOps);
		transformMatrix = null;
		apply(transformOps);
	}

	private void apply(TransformOp op) {
		switch (op.kind) {
			case OP_TRANSLATE:
				transformation.translate(op.a, op.b);
				break;
			case OP_ROTATE:
				transformation.rotate(op.a);
				break;
			default:
				transformation.scale(op.a, op.b);
				break;
		}
	}

	/** The current GPTransformation2D as an Android matrix in pixels. */
	private Matrix getTransformMatrix() {
		if (transformMatrix == null) {
			int e = transformation.transformX3P(0, 0);
			int f = transformation.transformY3P(0, 0);
			transformMatrix = new Matrix();
			transformMatrix.setValues(new float[]{
					(transformation.transformX3P(1000, 0) - e) / 1000f, (transformation.transformX3P(0, 1000) - e) / 1000f, e / 1000f,
					(transformation.transformY3P(1000, 0) - f) / 1000f, (transformation.transformY3P(0, 1000) - f) / 1000f, f / 1000f,
					0, 0, 1});
		}
		return transformMatrix;
	}

	// drawing state

	/**
	 * Saves the canvas and sets the clip and transform for one draw; false with no Graphics.
	 */
	private boolean begin() {
		if (canvas == null) {
			return false;
		}
		canvas.save();
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		canvas.clipRect(clipX, clipY, clipX + graphics.getClipWidth(), clipY + graphics.getClipHeight());
		if (transformOps != null) {
			canvas.concat(getTransformMatrix());
		}
		return true;
	}

	private void end() {
		canvas.restore();
	}

	private Paint shapePaint(Paint.Style style) {
		if (shapePaint == null) {
			shapePaint = new Paint();
		}
		shapePaint.setStyle(style);
		shapePaint.setColor(color);
		shapePaint.setStrokeWidth(lineWidth);
		return shapePaint;
	}

	private Paint imagePaint() {
		if (imagePaint == null) {
			imagePaint = new Paint();
			imagePaint.setFilterBitmap(FrameWorkSettings.USE_LINEAR_INTERPOLATION);
			applyBlend();
		}
		return imagePaint;
	}

	private void applyBlend() {
		if (blendColor == 0xffffffff) {
			imagePaint.setColorFilter(null);
		} else {
			ColorMatrix cm = new ColorMatrix();
			cm.setScale(((blendColor >> 16) & 0xff) / 255f, ((blendColor >> 8) & 0xff) / 255f, (blendColor & 0xff) / 255f, ((blendColor >>> 24) & 0xff) / 255f);
			imagePaint.setColorFilter(new ColorMatrixColorFilter(cm));
		}
	}

	private RectF rectF() {
		if (rectF == null) {
			rectF = new RectF();
		}
		return rectF;
	}
}
