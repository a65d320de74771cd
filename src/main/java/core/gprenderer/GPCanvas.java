package core.gprenderer;

import com.welvoto.fow.game1.gamemath.MathGame;
import com.welvoto.fow.game1.gamemath.gamepoints.GPHelper;
import com.welvoto.fow.game1.gamemath.gamepoints.GPRectI;
import com.welvoto.fow.game1.gamemath.gamepoints.GPSizeI;
import com.welvoto.fow.game1.gamemath.gamepoints.GPValueI;
import com.welvoto.fow.game1.gamemath.gamepoints.GPointI;
import com.welvoto.framework.FrameWorkSettings;
import com.welvoto.framework.extend.GraphicsEx;

import javax.microedition.lcdui.Graphics;

/**
 Wrapper for official {@link Graphics Graphics} class adapted for GP rendering with scaling feature.
 <p>
 All coordinates passed in GP units are converted to pixels using the current density,
 so the pixel size of a GP value may vary by one pixel depending on the current translation (rounding).
 */
public class GPCanvas {
	
	/**
	 * These values equal the MIDP Graphics anchor constants and are passed through unchanged to
	 * every draw call that takes an anchor.
	 */
	public static final int BASELINE = 64;
	public static final int BOTTOM = 32;
	public static final int HCENTER = 1;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int VCENTER = 2;
	
	/** Graphics realization wrapper */
	private GraphicsEx graphicsEx;
	
	/** Physical surface height in px */
	public int heightPx;
	
	/** GP settings. Density used for GP to px conversion */
	public int density;
	
	/** GP settings. Size of surface that we mapped to int GP units */
	public GPSizeI sizeGp;
	
	/** Physical surface width in px */
	public int widthPx;
	
	/** Indicates that currently used matrix in GraphicsEx active and (or) just changed. So we must present it in X and Y addition values */
	private boolean transformActiveMatrix = false;
	
	/** Current basic stroke width. Controlled only by call {@link #setLineWidth setLineWidth()} */
	private int lineWidthGp;

	{
		//Creation
		stateTranslateGp = new GPointI();
		stateTranslateUseGp = new GPointI();
		stateTranslatePixelAddX = 0;
		stateTranslatePixelAddY = 0;
		// Field initializers run before the constructor, so the translation state exists before
		// init or setGraphics. The default stroke is one point converted to GP.
		lineWidthGp = GPHelper.ptsToGp(1);
	}
	
	
	/** Current clipping region in GP units. Set by {@link #setGraphics setGraphics()} and {@link #setClip setClip()} */
	public GPRectI stateClipRectGp;
	
	/** Current translation in GP units */
	public GPointI stateTranslateGp;
	/*
	Current use translation part in GP units. Auxillary value for allow accurate sequential calls for XY translate that avoids pixel accuracy loose.
	*/
	public GPointI stateTranslateUseGp;
	/** Pixel part of the current translation, added to converted coordinates */
	public int stateTranslatePixelAddX = 0;
	public int stateTranslatePixelAddY = 0;
	
	/**
	 Constructor
	 */
	public GPCanvas() {
	}


	/**
	 Initialization GP mode with specified GP density.
	 @param widthPx pixel size of width
	 @param heightPx pixel size of height
	 @param sizeGp real size of measure area that client maps to GP axis system
	 @param density custom GP density
	 */
	public void init(int widthPx,int heightPx,GPSizeI sizeGp,int density) {
		this.widthPx=widthPx;
		this.heightPx=heightPx;
		this.density=density;
		// A copy is stored, so later changes to the caller's object do not change this canvas.
		this.sizeGp=new GPSizeI(sizeGp.widthGp,sizeGp.heightGp);
		onStateChange();
	}
	
	/**
	 Initialization GP mode with density estimated from the larger side of the surface,
	 limited to 10..100 and adjusted to the densities available on the platform.
	 @param widthPx pixel size of width
	 @param heightPx pixel size of height
	 */
	public void init(int widthPx,int heightPx) {
		this.widthPx=widthPx;
		this.heightPx=heightPx;
		// Get correcting density for usable constraints
		this.density=(int)(MathGame.ceil((Math.max(widthPx,heightPx)*1),450L)*10/1);
		// Clamping happens before the platform lookup, so the lookup always receives a value from
		// 10 to 100.
		if (this.density<10)this.density=10;//Corrector
		if (this.density>100)this.density=100;//Corrector
		
		// Set density as on corrected density to one of densities available on platform (if set)
		this.density=correctDensityForPlatform(this.density);
		
		// The GP size is derived from the pixel size at the final density, so it matches the
		// surface exactly at that density.
		this.sizeGp=new GPSizeI(GPHelper.pxToGp(widthPx,density),GPHelper.pxToGp(heightPx,density));
		onStateChange();
	}
	
	/**
	 Adjusts density to one of {@link FrameWorkSettings#GP_AVAILABLE_DENSITIES}: an equal value,
	 otherwise the one before the first greater value, otherwise the last one.
	 @param density
	 @return
	 */
	private int correctDensityForPlatform(int density) {
		// A null or empty list leaves the density unchanged.
		if ((FrameWorkSettings.GP_AVAILABLE_DENSITIES!=null)&&(FrameWorkSettings.GP_AVAILABLE_DENSITIES.length>0)) {
			for (int i=0;i<FrameWorkSettings.GP_AVAILABLE_DENSITIES.length;i++){
				int el=FrameWorkSettings.GP_AVAILABLE_DENSITIES[i];
				
				if (el==density){
					return density;	
				}
				if (el>density) {

					// For an ascending list this picks the largest density not above the input, or
					// the first entry when every entry is above it. For example, with {10,20,40},
					// an input of 30 gives 20, an input of 5 gives 10 through Math.max(0,-1), and
					// an input of 50 falls through to the last entry, 40.
					density=FrameWorkSettings.GP_AVAILABLE_DENSITIES[Math.max(0,i-1)];
					return density;
					
				}
			}
			// No greater value found, use the last one
			density= FrameWorkSettings.GP_AVAILABLE_DENSITIES[FrameWorkSettings.GP_AVAILABLE_DENSITIES.length-1];;
			
			return density;

		}
		
		return density;
	}
	
	/**
	 On each update this normally function must be called. 
	 @param graphics
	 graphics context to wrap
	 */
	public void setGraphics(Graphics graphics) {
		// A new wrapper is created on every call, even for a null graphics, so state held by the
		// previous wrapper is not kept.
		graphicsEx = new GraphicsEx(graphics);
		if (graphics!=null) {
			stateClipRectGp = new GPRectI(
					pxToGpX(graphicsEx.getClipX()),
					pxToGpY(graphicsEx.getClipY()),
					pxToGpX(graphicsEx.getClipWidth()),
					pxToGpY(graphicsEx.getClipHeight()));
		}else{
			// With no graphics the clip is null, and the clip getters below then have no rectangle
			// to read.
			stateClipRectGp=null;	
		}
		// Translation from the previous frame must not carry over. The new wrapper also lacks the
		// line width, which onStateChange reapplies.
		resetTransform();
		//set last line width on the new graphics
		onStateChange();
	}
	
	/**
	 Applies state that depends on the GP density to the wrapped graphics.
	 */
	private void onStateChange(){
		// Set line width, since it depends on GP density
		if (graphicsEx!=null) graphicsEx.setLineWidth(gpToPxX(lineWidthGp));
	}
	
	// Conversion
	
	/**
	 Converts px values given for <b>pxDensity</b> to current internal px space.
	 <p>
	 see {@link GPHelper#pxToPx} conversion function.
	 @param px
	 @param pxDensity
	 @return
	 */
	public final int pxToPx(int px,int pxDensity) {
		return GPHelper.pxToPx(px, pxDensity,density);
	}
	
	public int pxToGpX(int px) {
		return GPHelper.pxToGp(px,density);
	  
	}

	public int pxToGpY(int px) {
		return GPHelper.pxToGp(px,density);
	}

	public int gpToPxX(int gp) {
		return GPHelper.gpToPx(gp,density);
	}

	public int gpToPxY(int gp) {
		return GPHelper.gpToPx(gp,density);
	}

	public final GPValueI pxToGpX(int px,GPValueI to) {
		if (to==null)to=new GPValueI();
		to.valueGp=pxToGpX(px);
		return to;
	}

	public final GPValueI pxToGpY(int px,GPValueI to) {
		if (to==null)to=new GPValueI();
		to.valueGp=pxToGpY(px);
		return to;
	}

	public final GPointI pxToGp(int pxX,int pxY,GPointI to) {
		// A null target allocates a new point. Passing an existing one lets it be reused without
		// allocation.
		if (to==null)to=new GPointI();
		to.xGp=pxToGpX(pxX);
		to.yGp=pxToGpX(pxY);
		return to;
	}
	
	// Functional
	
	public final int getBlueComponent() {
		return graphicsEx.getBlueComponent();
	}
	
	/**
	 * A new value object is returned, so callers cannot change the stored clip through it.
	 */
	public final GPValueI getClipHeight() {
		return new GPValueI(stateClipRectGp.heightGp);
	}
	
	public final GPValueI getClipWidth(){
		return new GPValueI(stateClipRectGp.widthGp);
	}
	
	public final GPValueI getClipX(){
		return new GPValueI(stateClipRectGp.xGp);
	}
	
	public final GPValueI getClipY() {
		return new GPValueI(stateClipRectGp.yGp);
	}
	
	public final int getColor() {
		return graphicsEx.getColor();
	}
	
	public final int getGreenComponent() {
		return graphicsEx.getGreenComponent();
	}
	
	public final int getRedComponent() {
		return graphicsEx.getRedComponent();
	}
	
	public final void drawArc(
		int xGp,
		int yGp,
		int widthGp,
		int heightGp,
		int startAngle,
		int arcAngle) {
		// Each size is the converted end point minus the converted start point, not the converted
		// width. Shapes that meet at the same GP coordinate therefore meet at the same pixel, with
		// no gap or overlap from rounding. The same pattern is used by every sized draw call
		// below.
		int srcX=	gpToPxX(stateTranslateUseGp.xGp+xGp);
		int srcY=	gpToPxY(stateTranslateUseGp.yGp+yGp);
		graphicsEx.drawArc(
				stateTranslatePixelAddX+srcX,
				stateTranslatePixelAddY+srcY,
				gpToPxX(widthGp+xGp+stateTranslateUseGp.xGp)-srcX,
				gpToPxY(heightGp+yGp+stateTranslateUseGp.yGp)-srcY,startAngle,arcAngle);
	}
	
	public final void drawChar(char character,int xGp,int yGp,int anchor){
		graphicsEx.drawChar(character,
				gpToPxX(stateTranslateUseGp.xGp+xGp)+stateTranslatePixelAddX,
				gpToPxY(stateTranslateUseGp.yGp+yGp)+stateTranslatePixelAddY,anchor);
	}
	
	public final void drawChars(char[] data,int offset,int length,int xGp,int yGp, int anchor) {
		graphicsEx.drawChars(data, offset, length,gpToPxX(stateTranslateUseGp.xGp+xGp)+stateTranslatePixelAddX,
				gpToPxY(stateTranslateUseGp.yGp+yGp)+stateTranslatePixelAddY,anchor);
	}
	
	public final void drawImage(GPSprite img,int xGp,int yGp,int anchor){
		int srcX=gpToPxX(stateTranslateUseGp.xGp+xGp);
		int srcY=	gpToPxY(stateTranslateUseGp.yGp+yGp);	
		// The full image is the source. Its on-screen size comes from the sprite's GP size, so the
		// image is scaled to that size.
		graphicsEx.drawRegionEx(img.imagePx,0,0,img.widthRealPx,img.heightRealPx,0,stateTranslatePixelAddX+srcX,stateTranslatePixelAddY+srcY,
				gpToPxX(img.sizeGp.widthGp+xGp+stateTranslateUseGp.xGp)-srcX,
				gpToPxY(img.sizeGp.heightGp+yGp+stateTranslateUseGp.yGp)-srcY,anchor);
	}
	
	public final void drawLine(int x1Gp, int y1Gp, int x2Gp, int y2Gp) {
		graphicsEx.drawLine(gpToPxX(stateTranslateUseGp.xGp+x1Gp)+stateTranslatePixelAddX,
				gpToPxY(stateTranslateUseGp.yGp+y1Gp)+stateTranslatePixelAddY,
				gpToPxX(stateTranslateUseGp.xGp+x2Gp)+stateTranslatePixelAddX,
				gpToPxY(stateTranslateUseGp.yGp+y2Gp)+stateTranslatePixelAddY);
	}
	
	public final void drawRect(int xGp,int yGp,int widthGp,int heightGp){
		int srcX=	gpToPxX(stateTranslateUseGp.xGp+xGp);
		int srcY=	gpToPxY(stateTranslateUseGp.yGp+yGp);
		graphicsEx.drawRect(stateTranslatePixelAddX+srcX,stateTranslatePixelAddY+srcY,
				gpToPxX(widthGp+xGp+stateTranslateUseGp.xGp)-srcX,
				gpToPxY(heightGp+yGp+stateTranslateUseGp.yGp)-srcY);
	}
	
	/*Source and destination in px of srcPxDensity*/
	public final void drawRegionPxPx(GPSprite img, int srcXPx,int srcYPx,int srcWidthPx,int srcHeightPx,int srcPxDensity/*WARNING specify image's px D*/,int transform,
			int destXPx,int destYPx,int anchor) {
		// Source and destination offsets are in pixels at srcPxDensity, while the translation's
		// GP-accurate part is converted separately. The destination size equals the converted
		// source size, so no scaling is applied.
		srcXPx=img.pxToPx(srcXPx,srcPxDensity);
		srcYPx=img.pxToPx(srcYPx,srcPxDensity);
		destXPx=img.pxToPx(destXPx,srcPxDensity)+gpToPxX(stateTranslateUseGp.xGp);
		destYPx=img.pxToPx(destYPx,srcPxDensity)+gpToPxY(stateTranslateUseGp.yGp);
		srcWidthPx=img.pxToPx(srcWidthPx,srcPxDensity);
		srcHeightPx=img.pxToPx(srcHeightPx,srcPxDensity);
		graphicsEx.drawRegionEx(img.imagePx,srcXPx,srcYPx,srcWidthPx,srcHeightPx,transform,destXPx+stateTranslatePixelAddX,destYPx+stateTranslatePixelAddY,srcWidthPx,srcHeightPx,anchor);
	}
	
	/*Source in px of srcPxDensity, destination in screen px*/
	public final void drawRegionPxOrigPx(GPSprite img, int srcXPx, int srcYPx, int srcWidthPx, int srcHeightPx,int srcPxDensity/*WARNING specify image's px D*/,int transform,
			int destXPx, int destYPx, int destWidthPx, int destHeightPx,int anchor) {
		srcXPx=img.pxToPx(srcXPx,srcPxDensity);
		srcYPx=img.pxToPx(srcYPx,srcPxDensity);
		// The destination is already in surface pixels, so only the translation is added. Width
		// and height are used as given.
		destXPx=destXPx+gpToPxX(stateTranslateUseGp.xGp);
		destYPx=destYPx+gpToPxY(stateTranslateUseGp.yGp);
		srcWidthPx=img.pxToPx(srcWidthPx,srcPxDensity);
		srcHeightPx=img.pxToPx(srcHeightPx,srcPxDensity);
		graphicsEx.drawRegionEx(img.imagePx,srcXPx,srcYPx,srcWidthPx,srcHeightPx,transform,destXPx+stateTranslatePixelAddX,destYPx+stateTranslatePixelAddY,destWidthPx,destHeightPx,anchor);
	}
	
	/*Source in px of srcPxDensity, destination in GP*/
	public final void drawRegionPx(GPSprite img, int srcXPx,int srcYPx,int srcWidthPx,int srcHeightPx,int srcPxDensity/*WARNING specify image's px D*/,int transform,
			int destXGp,int destYGp,int anchor) {
		int srcX=img.pxToPx(srcXPx,srcPxDensity);
		int srcY=img.pxToPx(srcYPx,srcPxDensity);
		int destX=gpToPxX(stateTranslateUseGp.xGp+destXGp);
		int destY=gpToPxY(stateTranslateUseGp.yGp+destYGp);
		graphicsEx.drawRegionEx(img.imagePx,
				srcX,srcY,img.pxToPx(srcWidthPx+srcXPx,srcPxDensity)-srcX,
				img.pxToPx(srcHeightPx+srcYPx,srcPxDensity)-srcY,transform,destX+stateTranslatePixelAddX,destY+stateTranslatePixelAddY,
				gpToPxX(GPHelper.pxToGp(srcWidthPx,srcPxDensity)+destXGp+stateTranslateUseGp.xGp)-destX,
				gpToPxY(GPHelper.pxToGp(srcHeightPx,srcPxDensity)+destYGp+stateTranslateUseGp.yGp)-destY,anchor);
	}
	
	/*Source in px of srcPxDensity, destination in GP*/
	public final void drawRegionPx(GPSprite img, int srcXPx, int srcYPx, int srcWidthPx, int srcHeightPx,int srcPxDensity/*WARNING specify image's px D*/,int transform,
			int destXGp, int destYGp, int destWidthGp, int destHeightGp,int anchor) {
		int srcX=img.pxToPx(srcXPx,srcPxDensity);
		int srcY=img.pxToPx(srcYPx,srcPxDensity);
		int destX=gpToPxX(stateTranslateUseGp.xGp+destXGp);
		int destY=gpToPxY(stateTranslateUseGp.yGp+destYGp);
		graphicsEx.drawRegionEx(img.imagePx,srcX,srcY,img.pxToPx(srcWidthPx+srcXPx,srcPxDensity)-srcX,
				img.pxToPx(srcHeightPx+srcYPx,srcPxDensity)-srcY, transform,destX+stateTranslatePixelAddX,destY+stateTranslatePixelAddY,
				gpToPxX(destWidthGp+destXGp+stateTranslateUseGp.xGp)-destX,gpToPxY(destHeightGp+destYGp+stateTranslateUseGp.yGp)-destY,anchor);
	}
	
	/*Source in px of srcPxDensity, destination in GP*/
	public final void drawRegionRotationPx(GPSprite img,int srcXPx,int srcYPx,int srcWidthPx,int srcHeightPx,int srcPivotXPx,int srcPivotYPx,
			int srcPxDensity/*IMPORTANT for xPx,yPx*/,int transform,int destXGp,int destYGp,int rotation3P) {
		int srcX=img.pxToPx(srcXPx,srcPxDensity);
		int srcY=img.pxToPx(srcYPx,srcPxDensity);
		int destX=gpToPxX(stateTranslateUseGp.xGp+destXGp);
		int destY=gpToPxY(stateTranslateUseGp.yGp+destYGp);
		graphicsEx.drawRegionEx(img.imagePx,srcX,srcY,img.pxToPx(srcWidthPx+srcXPx,srcPxDensity)-srcX,
			img.pxToPx(srcHeightPx+srcYPx,srcPxDensity)-srcY,
			img.pxToPx(srcPivotXPx,srcPxDensity),img.pxToPx(srcPivotYPx,srcPxDensity),
			transform, destX+stateTranslatePixelAddX,destY+stateTranslatePixelAddY,
			gpToPxX(GPHelper.pxToGp(srcWidthPx,srcPxDensity)+
					destXGp+
					stateTranslateUseGp.xGp)-destX,
			gpToPxY(GPHelper.pxToGp(srcHeightPx,srcPxDensity)+destYGp+stateTranslateUseGp.yGp)-destY,rotation3P);
	}

	public final void drawRegionRotationPx(GPSprite img,int srcXPx,int srcYPx,int srcWidthPx,int srcHeightPx,int srcPivotXPx,int srcPivotYPx,
			int srcPxDensity/*WARNING specify image's px D*/,int transform,int destXGp,int destYGp,int destWidthGp,int destHeightGp,int rotation3P) {
		int srcX=img.pxToPx(srcXPx,srcPxDensity);
		int srcY=img.pxToPx(srcYPx,srcPxDensity);
		int destX=gpToPxX(stateTranslateUseGp.xGp+destXGp);
		int destY=gpToPxY(stateTranslateUseGp.yGp+destYGp);
		graphicsEx.drawRegionEx(img.imagePx,srcX,srcY,img.pxToPx(srcWidthPx+srcXPx,srcPxDensity)-srcX,
			img.pxToPx(srcHeightPx+srcYPx,srcPxDensity)-srcY,
			img.pxToPx(srcPivotXPx,srcPxDensity),img.pxToPx(srcPivotYPx,srcPxDensity),
			transform,destX+stateTranslatePixelAddX,destY+stateTranslatePixelAddY,
			gpToPxX(destWidthGp+destXGp+stateTranslateUseGp.xGp)-destX,
			gpToPxY(destHeightGp+destYGp+stateTranslateUseGp.yGp)-destY,rotation3P);
	}
	
	/*Source in px of srcPxDensity, destination in screen px*/
	public final void drawRegionRotationPxOrigPx(GPSprite img,int srcXPx,int srcYPx,int srcWidthPx,int srcHeightPx,int srcPivotXPx, int srcPivotYPx,
			int srcPxDensity/*WARNING specify image's px D*/,int transform,int destXPx,int destYPx,int destWidthPx,int destHeightPx,int rotation3P) {
		int srcX=img.pxToPx(srcXPx,srcPxDensity);
		int srcY=img.pxToPx(srcYPx,srcPxDensity);
		destXPx=destXPx+gpToPxX(stateTranslateUseGp.xGp);
		destYPx=destYPx+gpToPxY(stateTranslateUseGp.yGp);
		graphicsEx.drawRegionEx(img.imagePx,srcX,srcY,img.pxToPx(srcWidthPx+srcXPx,srcPxDensity)-srcX,
			img.pxToPx(srcHeightPx+srcYPx,srcPxDensity)-srcY,img.pxToPx(srcPivotXPx,srcPxDensity),img.pxToPx(srcPivotYPx,srcPxDensity),transform,
			destXPx+stateTranslatePixelAddX,destYPx+stateTranslatePixelAddY, destWidthPx,destHeightPx,rotation3P);
	}

	/*Source and destination in GP*/
	public final void drawRegion(GPSprite img,int srcXGp,int srcYGp,int srcWidthGp,int srcHeightGp,int transform,int destXGp,int destYGp,int anchor) {
		// Source coordinates use the sprite's own conversion, because the image may have a
		// different density from the canvas.
		int srcXPx=img.gpToPxX(srcXGp);
		int srcYPx=img.gpToPxX(srcYGp);
		int destX=gpToPxX(stateTranslateUseGp.xGp+destXGp);
		int destY=gpToPxY(stateTranslateUseGp.yGp+destYGp);
		graphicsEx.drawRegionEx(img.imagePx,srcXPx,srcYPx,img.gpToPxX(srcWidthGp+srcXGp)-srcXPx,img.gpToPxY(srcHeightGp+srcYGp)-srcYPx,transform,destX+stateTranslatePixelAddX,destY+stateTranslatePixelAddY,
				gpToPxX(srcWidthGp+destXGp+stateTranslateUseGp.xGp)-destX,gpToPxY(srcHeightGp+destYGp+stateTranslateUseGp.yGp)-destY,anchor);
	}
	
	public final void drawRegion(GPSprite img,int srcXGp,int srcYGp,int srcWidthGp,int srcHeightGp,int transform,int destXGp,int destYGp,int destWidthGp,int destHeightGp,int anchor) {
		int srcXPx=img.gpToPxX(srcXGp);
		int srcYPx=img.gpToPxX(srcYGp);
		int destX=gpToPxX(stateTranslateUseGp.xGp+destXGp);
		int destY=gpToPxY(stateTranslateUseGp.yGp+destYGp);
		graphicsEx.drawRegionEx(img.imagePx,srcXPx,srcYPx,
				img.gpToPxX(srcWidthGp+srcXGp)-srcXPx,img.gpToPxY(srcHeightGp+srcYGp)-srcYPx,transform,destX+stateTranslatePixelAddX,
				destY+stateTranslatePixelAddY,
				gpToPxX(destWidthGp+destXGp+stateTranslateUseGp.xGp)-destX,gpToPxY(destHeightGp+destYGp+stateTranslateUseGp.yGp)-destY,anchor);
	}
	
	/*Source and destination in GP*/
	public final void drawRegionRotation(GPSprite img,int srcXGp,int srcYGp,int srcWidthGp,int srcHeightGp,int srcPivotXGp,int srcPivotYGp,int transform,int destXGp,int destYGp,int rotation3P){
		int srcXPx=img.gpToPxX(srcXGp);
		int srcYPx=img.gpToPxX(srcYGp);
		int destX=gpToPxX(stateTranslateUseGp.xGp+destXGp);
		int destY=gpToPxY(stateTranslateUseGp.yGp+destYGp);
		graphicsEx.drawRegionEx(img.imagePx,srcXPx,srcYPx,img.gpToPxX(srcWidthGp+srcXGp)-srcXPx,img.gpToPxY(srcHeightGp+srcYGp)-srcYPx,
			img.gpToPxX(srcPivotXGp),img.gpToPxY(srcPivotYGp),
			transform, destX+stateTranslatePixelAddX,destY+stateTranslatePixelAddY,
			gpToPxX(srcWidthGp+destXGp+stateTranslateUseGp.xGp)-destX,gpToPxY(srcHeightGp+destYGp+stateTranslateUseGp.yGp)-destY,rotation3P);
	}
	
	public final void drawRegionRotation(GPSprite img,int srcXGp,int srcYGp,int srcWidthGp,int srcHeightGp,int srcPivotXGp,int srcPivotYGp,int transform,int destXGp,int destYGp,int destWidthGp,int destHeightGp,int rotation3P) {
		int srcXPx=img.gpToPxX(srcXGp);
		int srcYPx=img.gpToPxX(srcYGp);
		int destX=gpToPxX(stateTranslateUseGp.xGp+destXGp);
		int destY=gpToPxY(stateTranslateUseGp.yGp+destYGp);
		graphicsEx.drawRegionEx(img.imagePx,srcXPx,srcYPx,img.gpToPxX(srcWidthGp+srcXGp)-srcXPx,img.gpToPxY(srcHeightGp+srcYGp)-srcYPx,
			img.gpToPxX(srcPivotXGp),img.gpToPxY(srcPivotYGp),
			transform,destX+stateTranslatePixelAddX,destY+stateTranslatePixelAddY,
			gpToPxX(destWidthGp+destXGp+stateTranslateUseGp.xGp)-destX,gpToPxY(destHeightGp+destYGp+stateTranslateUseGp.yGp)-destY,rotation3P);
	}

	public final void setBlendColor(int ARGB){
		graphicsEx.setBlendColor(ARGB);
	}
	
	public final int getBlendColor(){
		return graphicsEx.getBlendColor();
	}
	
	public final void drawRoundRect(int xGp,int yGp,int widthGp,int heightGp,int arcWidthGp,int arcHeightGp){
		// Arc sizes are dimensions, not positions, so they are converted directly without the
		// end-minus-start rule.
		int destX= gpToPxX(stateTranslateUseGp.xGp+xGp);
		int destY=	gpToPxY(stateTranslateUseGp.yGp+yGp);
		graphicsEx.drawRoundRect(stateTranslatePixelAddX+destX,stateTranslatePixelAddY+destY,
				gpToPxX(widthGp+xGp+stateTranslateUseGp.xGp)-destX,
				gpToPxY(heightGp+yGp+stateTranslateUseGp.yGp)-destY,
				gpToPxX(arcWidthGp),gpToPxY(arcHeightGp));
	}
	
	public final void drawString(String str,int xGp,int yGp,int anchor){
		graphicsEx.drawString(str,gpToPxX(stateTranslateUseGp.xGp+xGp)+stateTranslatePixelAddX,
				gpToPxY(stateTranslateUseGp.yGp+yGp)+stateTranslatePixelAddY,anchor);
	}	
	
	public final void drawSubstring(String str,int offset,int len,int xGp,int yGp, int anchor){ 
		graphicsEx.drawSubstring(str,offset,len,gpToPxX(stateTranslateUseGp.xGp+xGp)+stateTranslatePixelAddX,
				gpToPxY(stateTranslateUseGp.yGp+yGp)+stateTranslatePixelAddY,anchor);
	}
	
	public final void fillArc(int xGp,int yGp,int widthGp,int heightGp,int startAngle,int arcAngle){
		int destX=	gpToPxX(stateTranslateUseGp.xGp+xGp);
		int destY=	gpToPxY(stateTranslateUseGp.yGp+yGp);
		graphicsEx.fillArc(stateTranslatePixelAddX+destX,stateTranslatePixelAddY+destY,gpToPxX(widthGp+xGp+stateTranslateUseGp.xGp)-destX,
				gpToPxY(heightGp+yGp+stateTranslateUseGp.yGp)-destY,startAngle,arcAngle);
	}
	
	public final void fillRect(int xGp,int yGp,int widthGp,int heightGp){
		int destX= gpToPxX(stateTranslateUseGp.xGp+xGp);
		int destY=	gpToPxY(stateTranslateUseGp.yGp+yGp);
		graphicsEx.fillRect(stateTranslatePixelAddX+destX,stateTranslatePixelAddY+destY,
				gpToPxX(widthGp+xGp+stateTranslateUseGp.xGp)-destX,
				gpToPxY(heightGp+yGp+stateTranslateUseGp.yGp)-destY);
	}
	
	public final void fillRoundRect(int xGp,int yGp,int widthGp,int heightGp,int arcWidthGp,int arcHeightGp){
		int destX=gpToPxX(stateTranslateUseGp.xGp+xGp);
		int destY=	gpToPxY(stateTranslateUseGp.yGp+yGp);
		graphicsEx.fillRoundRect(stateTranslatePixelAddX+destX,stateTranslatePixelAddY+destY,
				gpToPxX(widthGp+xGp+stateTranslateUseGp.xGp)-destX,
				gpToPxY(heightGp+yGp+stateTranslateUseGp.yGp)-destY,
				gpToPxX(arcWidthGp),gpToPxY(arcHeightGp));
	}
	
	public final void fillTriangle(int x1Gp,int y1Gp,int x2Gp,int y2Gp,int x3Gp,int y3Gp){
		graphicsEx.fillTriangle(gpToPxX(stateTranslateUseGp.xGp+x1Gp)+stateTranslatePixelAddX,
				gpToPxY(stateTranslateUseGp.yGp+y1Gp)+stateTranslatePixelAddY,
				gpToPxX(stateTranslateUseGp.xGp+x2Gp)+stateTranslatePixelAddX,
				gpToPxY(stateTranslateUseGp.yGp+y2Gp)+stateTranslatePixelAddY,
				gpToPxX(stateTranslateUseGp.xGp+x3Gp)+stateTranslatePixelAddX,
				gpToPxY(stateTranslateUseGp.yGp+y3Gp)+stateTranslatePixelAddY);
	}
	
	public final void setClip(int xGp,int yGp,int widthGp,int heightGp){
		//Stored in gp
		stateClipRectGp=new GPRectI(xGp,yGp,widthGp,heightGp);
		// the stored clip uses the full translation, not stateTranslateUseGp
		stateClipRectGp.translate(stateTranslateGp);
		
		GPRectI pxClip=new GPRectI(
				xGp,
				yGp,
				widthGp,
				heightGp
				);
		pxClip.translate(stateTranslateUseGp);
		
		// from gp to px
		int destX=gpToPxX(pxClip.xGp);
		int destY=gpToPxY(pxClip.yGp);
		pxClip.widthGp=gpToPxY(pxClip.widthGp+pxClip.xGp)-destX;
		pxClip.heightGp=gpToPxY(pxClip.heightGp+pxClip.yGp)-destY;
		pxClip.xGp=stateTranslatePixelAddX+destX;
		pxClip.yGp=stateTranslatePixelAddY+destY;

		graphicsEx.setClip(pxClip.xGp,pxClip.yGp,pxClip.widthGp,pxClip.heightGp);
	}
	
	public final void setColorRGB(int RGB){
		// The OR forces the top byte to 0xff, so any alpha in the argument is ignored.
		graphicsEx.setColor(0xff000000|RGB);//fully opaque
	}
	
	public final void setColorARGB(int ARGB){
		graphicsEx.setColor(ARGB);
	}
	
	public final void setColor(int red,int green,int blue){
		// Alpha defaults to 255, fully opaque.
		graphicsEx.setColor(red,green,blue,255);
	}
	
	public final void setColor(int red,int green,int blue,int alpha){
		graphicsEx.setColor(red,green,blue,alpha);
	}

	//SAVERETORE
	public final GPTransformSave saveTransform(GPTransformSave transfromSave){
		// A null argument allocates a new save object. Passing an existing one lets it be reused
		// without allocation.
		if (transfromSave==null)transfromSave=new GPTransformSave();
		//save translate values
		transfromSave.stateTranslateXGp=stateTranslateGp.xGp;
		transfromSave.stateTranslateYGp=stateTranslateGp.yGp;
		transfromSave.stateTranslateUseXGp=stateTranslateUseGp.xGp;
		transfromSave.stateTranslateUseYGp=stateTranslateUseGp.yGp;
		transfromSave.stateTranslatePixelAddX=stateTranslatePixelAddX;
		transfromSave.stateTranslatePixelAddY=stateTranslatePixelAddY;
		transfromSave.transformActiveMatrix=transformActiveMatrix;
		// The GraphicsEx matrix is saved alongside the local parts. Restoring only one of them
		// would leave the two translations out of step.
		transfromSave.graphicsExTransformSave=graphicsEx.saveTransform(transfromSave.graphicsExTransformSave);
		return transfromSave;
	}
	
	public final void restoreTransform(GPTransformSave transfromSave){
		// A null save object makes this call do nothing.
		if (transfromSave!=null){
			//restore translate values
			stateTranslateGp.xGp=transfromSave.stateTranslateXGp;
			stateTranslateGp.yGp=transfromSave.stateTranslateYGp;
			stateTranslateUseGp.xGp=transfromSave.stateTranslateUseXGp;
			stateTranslateUseGp.yGp=transfromSave.stateTranslateUseYGp;
			stateTranslatePixelAddX=transfromSave.stateTranslatePixelAddX;
			stateTranslatePixelAddY=transfromSave.stateTranslatePixelAddY;
			transformActiveMatrix=transfromSave.transformActiveMatrix;
			transformActiveMatrix=transfromSave.transformActiveMatrix;
			graphicsEx.restoreTransform(transfromSave.graphicsExTransformSave);
		}
	}
	
	/**
	 Sets the translation from a part that is pixel accurate and a part that is GP accurate.
	 @param offsetPxAccurate
	 part of the offset that is converted to pixels on its own
	 @param offsetGpAccurate
	 part of the offset that is added to GP coordinates before conversion
	 */
	public final void translateSetGpPxAccurate(GPointI offsetPxAccurate,GPointI offsetGpAccurate){
		//Current state coords
		stateTranslateGp.set(offsetGpAccurate);
		// The full translation is always the GP-accurate part plus the pixel-accurate part. Only
		// the GP-accurate part is added to coordinates before conversion. The pixel-accurate part
		// is converted once and added after conversion.
		stateTranslateGp.offset(offsetPxAccurate.xGp,offsetPxAccurate.yGp);
		//Current offset coords
		stateTranslateUseGp.xGp=offsetGpAccurate.xGp;
		stateTranslateUseGp.yGp=offsetGpAccurate.yGp;
		//Current px display coords
		stateTranslatePixelAddX=gpToPxX(offsetPxAccurate.xGp);
		stateTranslatePixelAddY=gpToPxY(offsetPxAccurate.yGp);
		// Once a matrix operation has run, every later translation is pushed straight into the
		// GraphicsEx matrix, so the local translation state stays zero.
		if (transformActiveMatrix)consumeCurrentTranslate();
	}
	
	/**
	 Adds an offset and converts the whole translation to a pixel offset.
	 @param offsetXGp
	 @param offsetYGp
	 */
	
	public final void translatePxAccurate(int offsetXGp,int offsetYGp){
		//Current state coords
		stateTranslateGp.offset(offsetXGp,offsetYGp);
		//Current offset coords
		stateTranslateUseGp.xGp=0;
		stateTranslateUseGp.yGp=0;
		//Current px display coords
		stateTranslatePixelAddX=gpToPxX(stateTranslateGp.xGp);
		stateTranslatePixelAddY=gpToPxY(stateTranslateGp.yGp);
		if (transformActiveMatrix)consumeCurrentTranslate();
	}

	/**
	 use when client needs accurate as GP space
	 @param offsetXGp
	 @param offsetYGp
	 */
	public final void translateGpAccurate(int offsetXGp,int offsetYGp){
		// current GP view
		stateTranslateGp.offset(offsetXGp,offsetYGp);
		// current GP view use, for add to is gp value in draw call
		stateTranslateUseGp.xGp=stateTranslateGp.xGp;
		stateTranslateUseGp.yGp=stateTranslateGp.yGp;
		// current display in pixels addition
		stateTranslatePixelAddX=0;
		stateTranslatePixelAddY=0;
		if (transformActiveMatrix)consumeCurrentTranslate();
	}

	
	/**
	 Moves the current translation into the GraphicsEx matrix and clears the local translation state.
	 */
	private void consumeCurrentTranslate() {
		// Setting the flag here means any matrix operation, including rotate, scale and
		// translatePxPxAccurate3P, switches later translate calls to the matrix path until
		// resetTransform.
		transformActiveMatrix=true;
		// The pixel position of the GP origin is the pixel addition plus the converted GP-accurate
		// part. That whole offset moves into the matrix, after which the local parts must be
		// cleared or the offset would apply twice.
		graphicsEx.translate(stateTranslatePixelAddX+gpToPxX(stateTranslateUseGp.xGp),stateTranslatePixelAddY+gpToPxY(stateTranslateUseGp.yGp));
		stateTranslateGp.xGp=0;
		stateTranslateGp.yGp=0;
		//Current offset coords
		stateTranslateUseGp.xGp=0;
		stateTranslateUseGp.yGp=0;
		stateTranslatePixelAddX=0;
		stateTranslatePixelAddY=0;
	}
	
	/**
	 Wrapped framework graphics
	 @return
	 */
	public GraphicsEx getGraphics(){
		return graphicsEx;
	}

	/**
	 Set user defined base stroke width in GP unit
	 @param widthGp
	 */
	public void setLineWidth(int widthGp) {
		// The width is kept in GP so onStateChange can reapply it after a density or graphics
		// change. Unlike onStateChange, this call needs setGraphics to have run first.
		lineWidthGp = widthGp;
		graphicsEx.setLineWidth(gpToPxX(lineWidthGp));
		
	}
	
	/**
	 Translates the graphics matrix by an offset given in thousandths of a pixel of <b>pxDensity</b>.
	 <p>
	 see {@link GPHelper#pxToPx} conversion function.
	 @param offsetXPx3P
	 @param offsetYPx3P
	 @param pxDensity
	 */
	public final void translatePxPxAccurate3P(int offsetXPx3P,int offsetYPx3P,int pxDensity) {
		// offsets are in thousandths of a pixel
		consumeCurrentTranslate();
		// The offsets are consumed into the matrix first, so this offset composes after the
		// existing translation. The converted value is divided by 1000, truncating toward zero, so
		// 2999 gives 2 and -2999 gives -2.
		graphicsEx.translate(pxToPx(offsetXPx3P,pxDensity)/1000,pxToPx(offsetYPx3P,pxDensity)/1000);
	}
	
	public void rotate(int angleDegrees3P){
		// The pending translation must enter the matrix before the rotation, so the rotation
		// happens around the translated origin rather than having the local offset added
		// afterwards.
		consumeCurrentTranslate();//move pending translation into the matrix first
		graphicsEx.rotate(angleDegrees3P);
	}
	
	
	public void scale(int scaleX3P,int scaleY3P){
		// As with rotate, the pending translation is consumed first so it is not scaled by this
		// call.
		consumeCurrentTranslate();//move pending translation into the matrix first
		graphicsEx.scale(scaleX3P,scaleY3P);
	}

	/**
	 Clears the translation state and resets the GraphicsEx transformation.
	 */
	public void resetTransform(){
		// Clearing the flag makes later translate calls stay local again until the next rotate,
		// scale or translatePxPxAccurate3P.
		transformActiveMatrix=false;
		stateTranslateGp.xGp=0;
		stateTranslateGp.yGp=0;
		//Current offset coords
		stateTranslateUseGp.xGp=0;
		stateTranslateUseGp.yGp=0;
		stateTranslatePixelAddX=0;
		stateTranslatePixelAddY=0;
		//Внутренний полноценный сброс
		graphicsEx.resetTransform();
	}


}
