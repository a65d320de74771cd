/*
 * Pooled draw item for a static ImageLevelAreaDesc, drawn horizontally centred with its bottom at
 * rxGp, ryGp. getInstance fills a recycled instance from the shared factory, and returnInstance
 * hands it back.
 */
package game.drawables;

import core.gprenderer.GPCanvas;

import legacy.ImageLevelAreaDesc;

public class DrawOrderElementImage extends DrawOrderElement {
	
	private static final DrawOrderElementFactory factory = new DrawOrderElementFactory(new DrawOrderElementImage(-1, -1, -1,  null));
	public ImageLevelAreaDesc image;
	
	private DrawOrderElementImage(int rx, int ry, int sortInd,  ImageLevelAreaDesc image) {
		super(rx, ry, sortInd);
		this.image = image;
	}

	@Override
	public void draw(GPCanvas g) {
		// Frame 0 is always passed, so only the image's first frame is drawn here.
		image.drawHCenterBottom(g, rxGp, ryGp, 0);
	}

	@Override
	public DrawOrderElement newInstance() {
		return new DrawOrderElementImage(-1, -1, -1,  null);
	}
	
	@Override
	public void returnInstance() {
		factory.returnInstance(this);
	}

	public static DrawOrderElementImage getInstance(int rxGp, int ryGp, int sortInd, ImageLevelAreaDesc image) {
		DrawOrderElementImage res = (DrawOrderElementImage)factory.getInstance();
		res.rxGp = rxGp;
		res.ryGp = ryGp;
		res.sortInd = sortInd;
		res.image = image;
		return res;
	}
}
