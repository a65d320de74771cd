package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.welvoto.framework.FrameWork;
import com.welvoto.support.texturespacking.TexturePackerItem;

import java.io.IOException;
import java.io.InputStream;

/**
 * An image over an Android Bitmap: the rectangle x, y, width, height of commonPart.image. Loaded
 * images may be moved onto a shared atlas bitmap (makeAtlased); mutable ones keep their own.
 */
public class Image implements TexturePackerItem {

	/** Larger images stay out of atlases. */
	private static final int MAX_ATLAS_SIDE = 512;

	public ImageCommonPart commonPart;
	public int x;
	public int y;
	public int width;
	public int height;
	/** Set when the pixels were replaced. */
	public boolean wasUpdate;

	private final boolean mutable;
	private boolean atlased;

	private Image(Bitmap bitmap, boolean mutable) {
		commonPart = new ImageCommonPart();
		commonPart.image = bitmap;
		commonPart.id = ImageCommonPart.createId();
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		this.mutable = mutable;
	}

	/**
	 * Mutable, white as MIDP says.
	 */
	public static Image createImage(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		return new Image(bitmap, true);
	}

	/**
	 * Mutable and transparent.
	 */
	public static Image createImageByBitmap(int width, int height) {
		return new Image(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888), true);
	}

	/**
	 * An asset path such as "/Data/All/x.png".
	 */
	public static Image createImage(String name) throws IOException {
		InputStream in = FrameWork.getResourceAsStream(name);
		if (in == null) {
			throw new IOException("No image " + name);
		}
		try {
			return createImage(in);
		} finally {
			in.close();
		}
	}

	public static Image createImage(InputStream stream) throws IOException {
		Bitmap bitmap = BitmapFactory.decodeStream(stream);
		if (bitmap == null) {
			throw new IOException("Can't decode image");
		}
		return new Image(bitmap, false);
	}

	public static Image createImage(byte[] data, int offset, int length) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, offset, length);
		if (bitmap == null) {
			throw new IllegalArgumentException("Can't decode image");
		}
		return new Image(bitmap, false);
	}

	/**
	 * A new Graphics over the pixels (mutable images only).
	 */
	public Graphics getGraphics() {
		return new Graphics(new android.graphics.Canvas(commonPart.image));
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getHeight() {
		return height;
	}

	public boolean isAtlassiable() {
		return !mutable && !atlased && width <= MAX_ATLAS_SIDE && height <= MAX_ATLAS_SIDE;
	}

	/**
	 * From now on this image is the width x height rectangle at (x, y) of the atlas.
	 */
	public void makeAtlased(ImageCommonPart atlas, int x, int y) {
		commonPart = atlas;
		this.x = x;
		this.y = y;
		atlased = true;
		wasUpdate = true;
	}

	/**
	 * True where the pixel (image coordinates) has alpha 0, and outside the image. Mutable images
	 * change under Graphics, so they are read directly instead of through the cached mask.
	 */
	public boolean isTransporant(int px, int py) {
		if (px < 0 || py < 0 || px >= width || py >= height) {
			return true;
		}
		if (mutable) {
			return Color.alpha(commonPart.image.getPixel(x + px, y + py)) == 0;
		}
		return commonPart.isTransparentPixel(x + px, y + py);
	}
}
