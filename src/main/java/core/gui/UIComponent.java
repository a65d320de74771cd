/*
 * Lays out, paints and animates a screen element with padding, and tests touches against it.
 * setPosition aligns a box against a given screen size, adds or subtracts the paddings the
 * decorator supplies, and then either jumps to that box or starts size animations toward it. paint
 * has the decorator draw borders around the content that the handler paints, either straight onto
 * the caller's canvas or into a cached offscreen sprite when buffering is on and the render type
 * is not OpenGL. functional is meant to run once per frame: it moves x, y, width and height toward
 * their AnimateProperty targets and advances any fling, reporting each change to the handler and
 * to animationSecondHandler. The static drawBorders helpers tile a border sprite and four corner
 * sprites around a rectangle.
 */
package core.gui;

import com.welvoto.fow.game1.gamemath.gamepoints.GPHelper;
import com.welvoto.fow.game1.gamemath.gamepoints.GPSizeI;
import com.welvoto.framework.FrameWork;

import core.Mystery;
import core.animation.AnimateProperty;
import core.gprenderer.GPCanvas;
import core.gprenderer.GPSprite;
import core.gprenderer.GPTransformSave;

/**
 * The geometry, padding and flag fields are public, and the handler and decorator read and write
 * them directly, as setPosition does with the paddings.
 */
public class UIComponent {

	// --------------------------------------------------
	// states
	// --------------------------------------------------
	public static final int STATE_NONE = 0;
	public static final int STATE_PRESSED = 1;

	// --------------------------------------------------
	// align constants
	// --------------------------------------------------
	public static final int ALIGNE_LEFT_BORDER = 0;
	/**
	 * Alignment codes for setPosition; ALIGNE_MIDDLE is read by both axes, and a code outside an
	 * axis's switch leaves that axis's position unchanged. The CONTENT variants shift by the
	 * padding so that the content edge, not the border, sits at the offset; the SCREEN_TOP
	 * variants measure from the top, putting the bottom edge, or the middle, at vertOffset.
	 */
	public static final int ALIGNE_RIGHT_BORDER = 2;
	public static final int ALIGNE_MIDDLE = 3;
	public static final int ALIGNE_TOP_BORDER = 4;
	public static final int ALIGNE_BOTTOM_BORDER = 5;
	public static final int ALIGNE_LEFT_CONTENT = 6;
	public static final int ALIGNE_RIGHT_CONTENT = 7;
	public static final int ALIGNE_TOP_CONTENT = 8;
	public static final int ALIGNE_BOTTOM_CONTENT = 9;
	public static final int ALIGNE_BOTTOM_BORDER_SCREEN_TOP = 10;
	public static final int ALIGNE_MIDDLE_SCREEN_TOP = 11;

	// dimension type
	public static final int DIMENSION_TYPE_CONTENT = 0; // size based on content,
																			// then finally setPosition
	public static final int DIMENSION_TYPE_CONTEINER = 1; // size based on heightByPosition, widthByPosition

	/**
	 * Paints the content and receives animation, touch-veto and fling callbacks; every use is
	 * null-checked. The decorator is called without a check by setPosition and paint, so it must
	 * be set before either runs.
	 */
	public UIComponentHandler handler;
	public UIComponentDecorator decorator;

	/**
	 * Gets the same animation callbacks as the handler, always just before it, but no painting or
	 * touch calls.
	 */
	public UIComponentHandler animationSecondHandler;

	public int id;

	/**
	 * setDecorType marks a redraw only when the value actually changes.
	 */
	public int decorType;

	/**
	 * Buffering takes effect only while the render type is not OpenGL; in OpenGL mode the buffer
	 * is dropped or never built.
	 */
	public boolean useBuffer;

	/**
	 * Current border box, which the animations move; painting and testHit use these values.
	 */
	public int x, y, width, height;
	/**
	 * Border box last computed by setPosition, which can differ from x and y while a fix flag
	 * holds the old position or a size animation is running.
	 */
	public int xByPosition, yByPosition, widthByPosition, heightByPosition;
	/**
	 * Border box inset by the paddings, recomputed by setPosition and by every animation step so
	 * it follows x, y, width and height.
	 */
	public int xContent, yContent, widthContent, heightContent;
	/**
	 * Content size of the setPosition box, before any size animation catches up.
	 */
	public int widthContentByPosition, heightContentByPosition;
	/**
	 * Filled by decorator.initPaddings at the start of each layout, and possibly adjusted by
	 * decorator.correctPaddingsFinal.
	 */
	public int paddingTop, paddingBottom, paddingLeft, paddingRight;

	public int overBackGroundColor = -1;

	//state
	public int state = STATE_NONE;

	/**
	 * One animator per property: value is the current step and needValue the target; an animation
	 * counts as active while needValue differs from the matching field.
	 */
	public AnimateProperty animateX = new AnimateProperty();
	public AnimateProperty animateY = new AnimateProperty();
	public AnimateProperty animateHeight = new AnimateProperty();
	public AnimateProperty animateWidth = new AnimateProperty();

	/**
	 * Density used to turn the buffer's content size into pixels; changing it rebuilds the buffer.
	 */
	private int screenDensity = 10;

	/**
	 * Offscreen sprite that can be larger than the content, since initBufferGraphics only grows
	 * it; only widthContent by heightContent of it is drawn.
	 */
	public GPSprite bufferImage = null;
	public GPCanvas bufferGraphics = null;
	/**
	 * In buffered mode the handler repaints into the buffer only while this is set; paint clears
	 * it before repainting.
	 */
	public boolean needRedraw = false;

	/**
	 * Along with enabled and present, lets isTouched refuse every touch without changing the
	 * geometry.
	 */
	public boolean ignoreInTouch = false;

	public boolean enabled = true;
	public boolean present = true;
	public boolean translateTouch = false;

	/**
	 * When set, direct painting is clipped to the content box and the caller's clip is restored
	 * afterwards.
	 */
	public boolean useClip = true;

	/**
	 * Inputs of the last layout that was actually applied; with checkSet true, a call whose
	 * compared inputs all match these is skipped. animateWidthTime and the clear flags are not
	 * among the compared inputs.
	 */
	private boolean wasSetPosition = false;

	private int lspScreenWidth;
	private int lspScreenHeight;
	private int lspHorizAlign;
	private int lspHorizOffset;
	private int lspVertAlign;
	private int lspVertOffset;
	private int lspWidthDimensionType;
	private int lspNeedWidth;
	private int lspHeightDimensionType;
	private int lspNeedHeight;
	private boolean lspFixX;
	private boolean lspFixY;
	private long lspAnimateHeightTime;

	/**
	 * Created on the first direct paint and reused by every later one.
	 */
	private GPTransformSave translateSave;

	/**
	 * A fling stops once its velocity is within plus or minus this value.
	 */
	private static final int FLING_VELOCITY_STOP_TRASHHOLD = GPHelper.ptsToGp(10) * 1000;
	/**
	 * Fraction of the velocity removed per time unit, scaled by 1,000,000; at a frame time of 16
	 * the velocity loses 2500 * 16 / 1,000,000 = 4% per frame.
	 */
	private static final int FLING_VELOCITY_DECREAS_COOF = 2500;
	/**
	 * The time accumulators carry leftover time from frame to frame, so a slow fling still moves a
	 * whole step once enough time has built up.
	 */
	private int flingVelocityStartXGpPer1000S = 0;
	private int flingVelocityXGpPer1000S = 0;
	private int flingVelocityXTimeAccum = 0;
	private int flingVelocityStartYGpPer1000S = 0;
	private int flingVelocityYGpPer1000S = 0;
	private int flingVelocityYTimeAccum = 0;

	// --------------------------------------------------
	//
	// initialization
	//
	// --------------------------------------------------

	public UIComponent(UIComponentHandler handler, UIComponentDecorator decorator, int id, int decorType,
                       boolean useBuffer) {
		// No layout runs here, so all geometry stays zero until setPosition is called.
		this.handler = handler;
		this.decorator = decorator;
		this.id = id;
		this.decorType = decorType;
		this.useBuffer = useBuffer;
	}

	/**
	 * Runs a full layout at once with checkSet false, so the decorator must already be usable.
	 */
	public UIComponent(UIComponentHandler handler, UIComponentDecorator decorator, int id, int decorType,
                       boolean useBuffer, int screenWidth, int screenHeight, int horizAlign, int horizOffset,
                       int vertAlign, int vertOffset, int widthDimensionType, int needWidth,
                       int heightDimensionType, int needHeight) {
		this.handler = handler;
		this.decorator = decorator;
		this.id = id;
		this.decorType = decorType;
		this.useBuffer = useBuffer;

		setPosition(screenWidth, screenHeight, horizAlign, horizOffset, vertAlign, vertOffset, widthDimensionType,
				needWidth, heightDimensionType, needHeight);
	}

	/**
	 * Like the first constructor, but it also chooses whether direct painting is clipped.
	 */
	public UIComponent(UIComponentHandler handler, UIComponentDecorator decorator, int id, int decorType,
                       boolean useBuffer, boolean useClip) {
		this.handler = handler;
		this.decorator = decorator;
		this.id = id;
		this.decorType = decorType;
		this.useBuffer = useBuffer;
		this.useClip = useClip;
	}

	public UIComponent(UIComponentHandler handler, UIComponentDecorator decorator, int id, int decorType,
                       boolean useBuffer, boolean useClip, int screenWidth, int screenHeight, int horizAlign,
                       int horizOffset, int vertAlign, int vertOffset, int widthDimensionType, int needWidth,
                       int heightDimensionType, int needHeight) {
		this.handler = handler;
		this.decorator = decorator;
		this.id = id;
		this.decorType = decorType;
		this.useBuffer = useBuffer;
		this.useClip = useClip;

		setPosition(screenWidth, screenHeight, horizAlign, horizOffset, vertAlign, vertOffset, widthDimensionType,
				needWidth, heightDimensionType, needHeight);
	}

	/**
	 * Like the clipping constructor, and it also stores translateTouch.
	 */
	public UIComponent(UIComponentHandler handler, UIComponentDecorator decorator, int id, int decorType,
                       boolean useBuffer, boolean useClip, boolean translateTouch) {
		this.handler = handler;
		this.decorator = decorator;
		this.id = id;
		this.decorType = decorType;
		this.useBuffer = useBuffer;
		this.useClip = useClip;
		this.translateTouch = translateTouch;
	}

	/**
	 * Always marks a redraw, since a new handler may paint different content.
	 */
	public void setHandler(UIComponentHandler handler) {
		this.handler = handler;
		needRedraw = true;
	}

	public void setDecorType(int decorType) {
		if (this.decorType != decorType) {
			this.decorType = decorType;
			needRedraw = true;
		}
	}

	/**
	 * Turning buffering on builds a buffer only when the content has a positive size, and
	 * initBufferGraphics also needs at least 10 on each side; otherwise the buffer comes later,
	 * from setPosition or updateBuffer.
	 */
	public void setUseBuffer(boolean useBuffer) {
		this.useBuffer = useBuffer;
		if (!useBuffer || FrameWork.getInstance().getCurrentRenderType() == FrameWork.RENDER_TYPE_OPENGL) {
			bufferGraphics = null;
			bufferImage = null;
		} else {
			if (widthContent > 0 && heightContent > 0) {
				initBufferGraphics();
			}
			needRedraw = true;
		}
	}

	/**
	 * Because the density no longer matches, initBufferGraphics recreates the sprite at the new
	 * pixel size, and updateBuffer then forces a repaint into it.
	 */
	public void setScreenDensity(int density) {
		if (screenDensity != density) {
			screenDensity = density;
			if (useBuffer && FrameWork.getInstance().getCurrentRenderType() != FrameWork.RENDER_TYPE_OPENGL) {
				initBufferGraphics();
				updateBuffer();
			}
		}
	}

	/**
	 * 
	 * @param screenWidth
	 * @param screenHeight
	 * @param horizAlign
	 *            ALIGNE_LEFT_BORDER, ALIGNE_RIGHT_BORDER, ALIGNE_MIDDLE
	 * @param horizOffset
	 * @param vertAlign
	 *            ALIGNE_TOP_BORDER, ALIGNE_BOTTOM_BORDER, ALIGNE_MIDDLE
	 * @param vertOffset
	 * @param widthDimensionType
	 *            DIMENSION_TYPE_CONTENT, DIMENSION_TYPE_CONTEINER
	 * @param needWidth
	 * @param heightDimensionType
	 *            DIMENSION_TYPE_CONTENT, DIMENSION_TYPE_CONTEINER
	 * @param needHeight
	 */
	public UIComponent setPosition(int screenWidth, int screenHeight, int horizAlign, int horizOffset, int vertAlign,
                                   int vertOffset, int widthDimensionType, int needWidth, int heightDimensionType, int needHeight,
                                   boolean checkSet) {
		// Forwards with no fixed axes, cleared animations and no size animation, keeping the
		// caller's checkSet.
		return setPosition(screenWidth, screenHeight, horizAlign, horizOffset, vertAlign, vertOffset,
				widthDimensionType, needWidth, heightDimensionType, needHeight, false, true, 0, 0, checkSet);
	}

	/**
	 * 
	 * @param screenWidth
	 * @param screenHeight
	 * @param horizAlign
	 *            ALIGNE_LEFT_BORDER, ALIGNE_RIGHT_BORDER, ALIGNE_MIDDLE
	 * @param horizOffset
	 * @param vertAlign
	 *            ALIGNE_TOP_BORDER, ALIGNE_BOTTOM_BORDER, ALIGNE_MIDDLE
	 * @param vertOffset
	 * @param widthDimensionType
	 *            DIMENSION_TYPE_CONTENT, DIMENSION_TYPE_CONTEINER
	 * @param needWidth
	 * @param heightDimensionType
	 *            DIMENSION_TYPE_CONTENT, DIMENSION_TYPE_CONTEINER
	 * @param needHeight
	 */
	public UIComponent setPosition(int screenWidth, int screenHeight, int horizAlign, int horizOffset, int vertAlign,
                                   int vertOffset, int widthDimensionType, int needWidth, int heightDimensionType, int needHeight) {
		// Same defaults with checkSet false, so the layout is always recomputed.
		return setPosition(screenWidth, screenHeight, horizAlign, horizOffset, vertAlign, vertOffset,
				widthDimensionType, needWidth, heightDimensionType, needHeight, false, true, 0, 0, false);
	}

	/**
	 * 
	 * @param screenWidth
	 * @param screenHeight
	 * @param horizAlign
	 *            ALIGNE_LEFT_BORDER, ALIGNE_RIGHT_BORDER, ALIGNE_MIDDLE
	 * @param horizOffset
	 * @param vertAlign
	 *            ALIGNE_TOP_BORDER, ALIGNE_BOTTOM_BORDER, ALIGNE_MIDDLE
	 * @param vertOffset
	 * @param widthDimensionType
	 *            DIMENSION_TYPE_CONTENT, DIMENSION_TYPE_CONTEINER
	 * @param needWidth
	 * @param heightDimensionType
	 *            DIMENSION_TYPE_CONTENT, DIMENSION_TYPE_CONTEINER
	 * @param needHeight
	 * @param fixXY
	 * @param clearAnimation
	 */
	public UIComponent setPosition(int screenWidth, int screenHeight, int horizAlign, int horizOffset, int vertAlign,
                                   int vertOffset, int widthDimensionType, int needWidth, int heightDimensionType, int needHeight,
                                   boolean fixXY, boolean clearAnimation, long animateWidthTime, long animateHeightTime) {
		// Always recomputes, since checkSet is false.
		return setPosition(screenWidth, screenHeight, horizAlign, horizOffset, vertAlign, vertOffset,
				widthDimensionType, needWidth, heightDimensionType, needHeight, fixXY, clearAnimation, animateWidthTime,
				animateHeightTime, false);
	}

	public UIComponent setPosition(int screenWidth, int screenHeight, int horizAlign, int horizOffset, int vertAlign,
                                   int vertOffset, int widthDimensionType, int needWidth, int heightDimensionType, int needHeight,
                                   boolean fixXY, boolean clearAnimation, long animateWidthTime, long animateHeightTime, boolean checkSet) {
		// Applies the same fix and clear flags to both axes.
		return setPosition(screenWidth, screenHeight, horizAlign, horizOffset, vertAlign, vertOffset,
				widthDimensionType, needWidth, heightDimensionType, needHeight, fixXY, clearAnimation, fixXY,
				clearAnimation, animateWidthTime, animateHeightTime, checkSet);
	}

	/**
	 * Does the full layout; every other setPosition overload ends up here.
	 */
	public UIComponent setPosition(int screenWidth, int screenHeight, int horizAlign, int horizOffset, int vertAlign,
                                   int vertOffset, int widthDimensionType, int needWidth, int heightDimensionType, int needHeight,
                                   boolean fixX, boolean clearAnimationX, boolean fixY, boolean clearAnimationY, long animateWidthTime,
                                   long animateHeightTime, boolean checkSet) {

		// Recomputes when no layout has been applied yet, when checkSet is false, or when any
		// cached input differs; otherwise nothing changes and the component is returned unchanged.
		if (!wasSetPosition || !checkSet || lspScreenWidth != screenWidth || lspScreenHeight != screenHeight
				|| lspHorizAlign != horizAlign || lspHorizOffset != horizOffset || lspVertAlign != vertAlign
				|| lspVertOffset != vertOffset || lspWidthDimensionType != widthDimensionType
				|| lspNeedWidth != needWidth || lspHeightDimensionType != heightDimensionType
				|| lspNeedHeight != needHeight || lspFixX != fixX || lspFixY != fixY
				|| lspAnimateHeightTime != animateHeightTime) {
			wasSetPosition = true;
			lspScreenWidth = screenWidth;
			lspScreenHeight = screenHeight;
			lspHorizAlign = horizAlign;
			lspHorizOffset = horizOffset;
			lspVertAlign = vertAlign;
			lspVertOffset = vertOffset;
			lspWidthDimensionType = widthDimensionType;
			lspNeedWidth = needWidth;
			lspHeightDimensionType = heightDimensionType;
			lspNeedHeight = needHeight;
			lspFixX = fixX;
			lspFixY = fixY;
			lspAnimateHeightTime = animateHeightTime;

			// A need below 1 becomes 1, so the box never has zero or negative need before padding.
			int calcWidth = Math.max(1, needWidth);
			int calcHeight = Math.max(1, needHeight);
			int wasWidth = 0;
			int wasHeight = 0;

			// The paddings have to be known before the size is computed, because CONTENT sizing
			// adds them.
			decorator.initPaddings(this);

			// With CONTENT the need is the content size and the paddings are added; with CONTEINER
			// the need is the whole box. For example, need 100 with paddings 8 and 8 gives 116 in
			// CONTENT, but a 100 box with 84 of content in CONTEINER.
			if (widthDimensionType != DIMENSION_TYPE_CONTEINER) {
				calcWidth = paddingLeft + calcWidth + paddingRight;
			}

			if (heightDimensionType != DIMENSION_TYPE_CONTEINER) {
				calcHeight = paddingTop + calcHeight + paddingBottom;
			}

			heightByPosition = calcHeight;
			widthByPosition = calcWidth;

			// The decorator may change the paddings or the byPosition sizes here, so the sizes are
			// read back from the fields.
			decorator.correctPaddingsFinal(this);

			calcHeight = heightByPosition;
			calcWidth = widthByPosition;

			widthContentByPosition = calcWidth - (paddingLeft + paddingRight);
			heightContentByPosition = calcHeight - (paddingTop + paddingBottom);

			// With a time set, width is not changed now: an animation starts from the current
			// width, and is restarted only if the target or the current value has moved. Without a
			// time, width jumps straight to the new value.
			if (animateWidthTime > 0) {
				if (animateWidth.needValue != calcWidth || animateWidth.value != width) {
					animateWidth.initAnimation(width, calcWidth, animateWidthTime);
				}
			} else {
				width = calcWidth;
				animateWidth.clearAnimation(calcWidth);
			}

			if (animateHeightTime > 0) {
				if (animateHeight.needValue != calcHeight || animateHeight.value != height) {
					animateHeight.initAnimation(height, calcHeight, animateHeightTime);
				}
			} else {
				height = calcHeight;
				animateHeight.clearAnimation(calcHeight);
			}

			wasHeight = height;
			wasWidth = width;

			if (wasHeight != height) {
				calcHeight = height;
				animateHeight.clearAnimation(calcHeight);
			}
			if (wasWidth != width) {
				calcWidth = width;
				animateWidth.clearAnimation(calcWidth);
			}

			// Example with a 480-wide screen, a box width of 116 and an offset of 10: RIGHT_BORDER
			// gives 480 - 116 - 10 = 354, and MIDDLE gives (480 - 116) / 2 + 10 = 192. The box
			// width here is the target width, even while width is still animating.
			switch (horizAlign) {
			case UIComponent.ALIGNE_LEFT_BORDER:
				xByPosition = horizOffset;
				break;
			case UIComponent.ALIGNE_RIGHT_BORDER:
				xByPosition = screenWidth - calcWidth - horizOffset;
				break;
			case UIComponent.ALIGNE_MIDDLE:
				xByPosition = (screenWidth - calcWidth) / 2 + horizOffset;
				break;
			case UIComponent.ALIGNE_LEFT_CONTENT:
				xByPosition = horizOffset - paddingLeft;
				break;
			case UIComponent.ALIGNE_RIGHT_CONTENT:
				xByPosition = screenWidth - calcWidth - horizOffset + paddingRight;
				break;
			default:
				break;
			}

			// Example for BOTTOM_BORDER_SCREEN_TOP with vertOffset 200 and a height of 50:
			// yByPosition is 150, so the bottom edge sits at 200. MIDDLE_SCREEN_TOP would give
			// 175.
			switch (vertAlign) {
			case UIComponent.ALIGNE_TOP_BORDER:
				yByPosition = vertOffset;
				break;
			case UIComponent.ALIGNE_BOTTOM_BORDER:
				yByPosition = screenHeight - calcHeight - vertOffset;
				break;
			case UIComponent.ALIGNE_MIDDLE:
				yByPosition = (screenHeight - calcHeight) / 2 + vertOffset;
				break;
			case UIComponent.ALIGNE_TOP_CONTENT:
				yByPosition = vertOffset - paddingTop;
				break;
			case UIComponent.ALIGNE_BOTTOM_CONTENT:
				yByPosition = screenHeight - calcHeight - vertOffset + paddingBottom;
				break;
			case UIComponent.ALIGNE_BOTTOM_BORDER_SCREEN_TOP:
				yByPosition = vertOffset - calcHeight;
				break;
			case UIComponent.ALIGNE_MIDDLE_SCREEN_TOP:
				yByPosition = vertOffset - calcHeight / 2;
				break;
			default:
				break;
			}

			// A fixed axis keeps its current position; only the byPosition target is updated.
			if (!fixX) {
				x = xByPosition;
			}
			if (!fixY) {
				y = yByPosition;
			}

			// Clearing sets the animator to the current position, so any running move on that axis
			// stops. Without clearing, the move carries on toward its old target.
			if (clearAnimationX) {
				animateX.clearAnimation(x);
			}
			if (clearAnimationY) {
				animateY.clearAnimation(y);
			}

			// The content box follows the current width and height, which lag behind the target
			// while a size animation runs.
			xContent = x + paddingLeft;
			yContent = y + paddingTop;

			widthContent = width - paddingLeft - paddingRight;
			heightContent = height - paddingTop - paddingBottom;

			// A new layout may change the content size, so the buffer is checked and a repaint is
			// requested.
			if (useBuffer && FrameWork.getInstance().getCurrentRenderType() != FrameWork.RENDER_TYPE_OPENGL) {

				initBufferGraphics();
				needRedraw = true;

			}
		}

		return this;
	}

	/**
	 * Builds no buffer while either content side is under 10. Otherwise it rebuilds only when the
	 * sprite is too small or its density differs, and sizes it to the larger of the old and needed
	 * sizes: an old 200x50 sprite with 150x80 of content becomes 200x80. The pixel size comes from
	 * GPHelper.gpToPx at the current density.
	 */
	private void initBufferGraphics() {
		if (widthContent >= 10 && heightContent >= 10) {
			if (bufferImage == null || bufferImage.sizeGp.widthGp < widthContent
					|| bufferImage.sizeGp.heightGp < heightContent || bufferImage.density != screenDensity) {
				int w = Math.max(widthContent, bufferImage == null ? 0 : bufferImage.sizeGp.widthGp);
				int h = Math.max(heightContent, bufferImage == null ? 0 : bufferImage.sizeGp.heightGp);

				bufferImage = GPSprite.createGPSprite(GPHelper.gpToPx(w, screenDensity),
						GPHelper.gpToPx(h, screenDensity), new GPSizeI(w, h), screenDensity);
				bufferGraphics = bufferImage.getCanvas();
			}
		}
	}

	/**
	 * Called when the content size changes during an animation; it requests a repaint even when
	 * the content is too small for a buffer.
	 */
	public void updateBuffer() {
		if (useBuffer && FrameWork.getInstance().getCurrentRenderType() != FrameWork.RENDER_TYPE_OPENGL) {
			if (widthContent >= 10 && heightContent >= 10) {
				initBufferGraphics();
			}
			needRedraw = true;
		}
	}

	/**
	 * Forwards with all four sides drawn.
	 */
	public static void drawBordersInner(GPCanvas g, int x, int y, int width, int height, GPSprite cornerImage,
			GPSprite borderImage, int cornerSizeX, int cornerSizeY, int cornerOffX, int cornerOffY, int borderSizeX,
			int borderSizeY) {
		drawBordersInner(g, x, y, width, height, cornerImage, borderImage, cornerSizeX, cornerSizeY, cornerOffX,
				cornerOffY, borderSizeX, borderSizeY, true, true, true, true);
	}

	/**
	 * Forwards with no background fill.
	 */
	public static void drawBordersInner(GPCanvas g, int x, int y, int width, int height, GPSprite cornerImage,
			GPSprite borderImage, int cornerSizeX, int cornerSizeY, int cornerOffX, int cornerOffY, int borderSizeX,
			int borderSizeY, boolean left, boolean right, boolean top, boolean bot) {
		drawBordersInner(g, x, y, width, height, cornerImage, borderImage, cornerSizeX, cornerSizeY, cornerOffX,
				cornerOffY, borderSizeX, borderSizeY, left, right, top, bot, -1);
	}

	/**
	 * Treats the rectangle as the outer bounds and shrinks it inward on each enabled side,
	 * horizontally by max(cornerOffX, borderSizeX) and vertically by max(cornerOffY, borderSizeX),
	 * so that drawBorders, which paints outside its rectangle, stays inside the given one. With
	 * width 100, cornerOffX 6 and borderSizeX 4, the inner box starts 6 in and is 88 wide; sizes
	 * are floored at 0.
	 */
	public static void drawBordersInner(GPCanvas g, int x, int y, int width, int height, GPSprite cornerImage,
			GPSprite borderImage, int cornerSizeX, int cornerSizeY, int cornerOffX, int cornerOffY, int borderSizeX,
			int borderSizeY, boolean left, boolean right, boolean top, boolean bot, int backgroundColor) {
		drawBorders(g, x + (left ? Math.max(cornerOffX, borderSizeX) : 0),
				y + (top ? Math.max(cornerOffY, borderSizeX) : 0),
				Math.max(0, width - (right ? Math.max(cornerOffX, borderSizeX) : 0)
						- (left ? Math.max(cornerOffX, borderSizeX) : 0)),
				Math.max(0,
						height - (bot ? Math.max(cornerOffY, borderSizeX) : 0)
								- (top ? Math.max(cornerOffY, borderSizeX) : 0)),
				cornerImage, cornerImage, borderImage, cornerSizeX, cornerSizeX, cornerSizeY, cornerSizeY, cornerOffX,
				cornerOffY, cornerOffY, borderSizeX, borderSizeY, left, right, top, bot, backgroundColor);
	}

	/**
	 * Uses one corner sprite for top and bottom, draws every side and fills no background.
	 */
	public static void drawBorders(GPCanvas g, int x, int y, int width, int height, GPSprite cornerImage,
			GPSprite borderImage, int cornerSizeX, int cornerSizeY, int cornerOffX, int cornerOffY, int borderSizeX,
			int borderSizeY) {
		drawBorders(g, x, y, width, height, cornerImage, borderImage, cornerSizeX, cornerSizeY, cornerOffX, cornerOffY,
				borderSizeX, borderSizeY, true, true, true, true);
	}

	/**
	 * Draws every side and fills no background.
	 */
	public static void drawBorders(GPCanvas g, int x, int y, int width, int height, GPSprite cornerImageTop,
			GPSprite cornerImageBot, GPSprite borderImage, int cornerTopSizeX, int cornerBotSizeX, int cornerTopSizeY,
			int cornerBotSizeY, int cornerOffX, int cornerTopOffY, int cornerBotOffY, int borderSizeX, int borderSizeY) {
		drawBorders(g, x, y, width, height, cornerImageTop, cornerImageBot, borderImage, cornerTopSizeX, cornerBotSizeX,
				cornerTopSizeY, cornerBotSizeY, cornerOffX, cornerTopOffY, cornerBotOffY, borderSizeX, borderSizeY, true,
				true, true, true);
	}

	/**
	 * Uses one corner sprite for top and bottom and fills no background.
	 */
	public static void drawBorders(GPCanvas g, int x, int y, int width, int height, GPSprite cornerImage,
			GPSprite borderImage, int cornerSizeX, int cornerSizeY, int cornerOffX, int cornerOffY, int borderSizeX,
			int borderSizeY, boolean left, boolean right, boolean top, boolean bot) {
		drawBorders(g, x, y, width, height, cornerImage, cornerImage, borderImage, cornerSizeX, cornerSizeX,
				cornerSizeY, cornerSizeY, cornerOffX, cornerOffY, cornerOffY, borderSizeX, borderSizeY, left, right, top,
				bot, -1);
	}

	/**
	 * Fills no background.
	 */
	public static void drawBorders(GPCanvas g, int x, int y, int width, int height, GPSprite cornerImageTop,
			GPSprite cornerImageBot, GPSprite borderImage, int cornerTopSizeX, int cornerBotSizeX, int cornerTopSizeY,
			int cornerBotSizeY, int cornerOffX, int cornerTopOffY, int cornerBotOffY, int borderSizeX, int borderSizeY,
			boolean left, boolean right, boolean top, boolean bot) {
		drawBorders(g, x, y, width, height, cornerImageTop, cornerImageBot, borderImage, cornerTopSizeX, cornerBotSizeX,
				cornerTopSizeY, cornerBotSizeY, cornerOffX, cornerTopOffY, cornerBotOffY, borderSizeX, borderSizeY, left,
				right, top, bot, -1);
	}

	/**
	 * Draws the edges just outside the rectangle: the left strip ends at x, the right one starts
	 * at x + width, the top one ends at y and the bottom one starts at y + height. The corners go
	 * on last so that they cover the ends of the strips.
	 */
	public static void drawBorders(GPCanvas g, int x, int y, int width, int height, GPSprite cornerImageTop,
			GPSprite cornerImageBot, GPSprite borderImage, int cornerTopSizeX, int cornerBotSizeX, int cornerTopSizeY,
			int cornerBotSizeY, int cornerOffX, int cornerTopOffY, int cornerBotOffY, int borderSizeX, int borderSizeY,
			boolean left, boolean right, boolean top, boolean bot, int backgroundColor) {

		int i = 0, cx, cy, deltaX, deltaY, countW, countH;

		// A negative color, such as the -1 the shorter overloads pass, means no fill.
		if (backgroundColor >= 0) {
			g.setColorRGB(backgroundColor);
			g.fillRect(x, y, width, height);
		}

		// Whole tiles first, then the remainder as a shorter piece: a height of 50 with
		// borderSizeY 16 gives 3 tiles and a final piece 2 tall.
		countH = height / borderSizeY;
		cy = y;
		for (i = 0; i < countH; i++) {
			if (left) {
				g.drawRegion(borderImage, 0, 0, borderSizeX, borderSizeY, 0, x - borderSizeX, cy,
						0);
			}
			if (right) {
				g.drawRegion(borderImage, 0, 0, borderSizeX, borderSizeY, 2, x + width, cy, 0);
			}
			cy += borderSizeY;

		}

		deltaY = height - countH * borderSizeY;

		if (deltaY > 0) {
			if (left) {
				g.drawRegion(borderImage, 0, 0, borderSizeX, deltaY, 0, x - borderSizeX, cy, 0);
			}
			if (right) {
				g.drawRegion(borderImage, 0, 0, borderSizeX, deltaY, 2, x + width, cy, 0);
			}
		}

		// The top and bottom edges use the same borderSizeX by borderSizeY region of the sprite,
		// drawn with a different transform argument, and also advance by borderSizeY per tile.
		countW = width / borderSizeY;
		cx = x;
		for (i = 0; i < countW; i++) {
			if (top) {
				g.drawRegion(borderImage, 0, 0, borderSizeX, borderSizeY, 5, cx, y
						- borderSizeX, 0);
			}
			if (bot) {
				g.drawRegion(borderImage, 0, 0, borderSizeX, borderSizeY, 6, cx, y + height, 0);
			}
			cx += borderSizeY;
		}

		deltaX = width - countW * borderSizeY;

		if (deltaX > 0) {
			if (top) {
				g.drawRegion(borderImage, 0, 0, borderSizeX, deltaX, 5, cx, y - borderSizeX, 0);
			}
			if (bot) {
				g.drawRegion(borderImage, 0, 0, borderSizeX, deltaX, 6, cx, y + height, 0);
			}
		}

		// The corner offsets let each corner overhang the rectangle; the right-hand corners are
		// placed at x + width - (size - offset), so their overhang mirrors the left ones.
		if (left && top) {
			g.drawRegion(cornerImageTop, 0, 0, cornerTopSizeX, cornerTopSizeY, 0, x - cornerOffX,
					y - cornerTopOffY, 0);
		}
		if (right && top) {
			g.drawRegion(cornerImageTop, 0, 0, cornerTopSizeX, cornerTopSizeY, 2, x + width
					- (cornerTopSizeX - cornerOffX), y - cornerTopOffY, 0);
		}
		if (right && bot) {
			g.drawRegion(cornerImageBot, 0, 0, cornerBotSizeX, cornerBotSizeY, 3, x + width
					- (cornerBotSizeX - cornerOffX), y + height - (cornerBotSizeY - cornerBotOffY), 0);
		}
		if (left && bot) {
			g.drawRegion(cornerImageBot, 0, 0, cornerBotSizeX, cornerBotSizeY, 1,
					x - cornerOffX, y + height - (cornerBotSizeY - cornerBotOffY), 0);
		}

	}

	// --------------------------------------------------
	//
	// drawing
	//
	// --------------------------------------------------

	public void paint(GPCanvas g) {
		// Order is border phase 1, content, buffer blit, the handler's over-paint and border phase
		// 2, so the phase 2 borders land above everything else.
		decorator.paintBordersPhase1(this, g);
		// The handler repaints on every frame when drawing directly, but in buffered mode only
		// when needRedraw is set.
		if (handler != null
				&& (needRedraw || !useBuffer || FrameWork.getInstance().getCurrentRenderType() == FrameWork.RENDER_TYPE_OPENGL)) {
			// bufferGraphics is also null when buffering is on but the content is too small for a
			// buffer, in which case the direct path is used.
			if (bufferGraphics == null) {
				int saveClipX = 0;
				int saveClipY = 0;
				int saveClipW = 0;
				int saveClipH = 0;
				if (useClip) {
					// The caller's clip is read as values here so that it can be put back after
					// the content clip replaces it.
					saveClipX = g.getClipX().valueGp;
					saveClipY = g.getClipY().valueGp;
					saveClipW = g.getClipWidth().valueGp;
					saveClipH = g.getClipHeight().valueGp;
				}
				if (translateSave == null) {
					translateSave = new GPTransformSave();
				}
				g.saveTransform(translateSave);

				// The clip and the content are placed in the caller's space, like the borders and
				// the buffered content, so a translation the caller applied moves them too.
				if (useClip) {
					g.setClip(x + paddingLeft, y + paddingTop, width - paddingLeft - paddingRight,
							height - paddingTop - paddingBottom);
				}
				// Moves the origin so that the handler and the background draw at content
				// coordinate 0,0.
				g.translateGpAccurate(x + paddingLeft, y + paddingTop);
				decorator.fillBackground(this, g);
				handler.paintUIComponent(this, g);
				// The saved clip was read in absolute coordinates, so it is set back with the
				// transform reset, before the caller's transform is restored.
				if (useClip) {
					g.resetTransform();
					g.setClip(saveClipX, saveClipY, saveClipW, saveClipH);
				}
				g.restoreTransform(translateSave);
			} else {
				// The flag is cleared before painting, and the buffer's clip is reset only when
				// the content size no longer matches it.
				needRedraw = false;
				if (bufferGraphics.getClipWidth().valueGp != widthContent
						|| bufferGraphics.getClipHeight().valueGp != heightContent) {
					bufferGraphics.setClip(0, 0, widthContent, heightContent);
				}
				decorator.fillBackground(this, bufferGraphics);
				handler.paintUIComponent(this, bufferGraphics);
			}
		}

		// The buffer is drawn on every paint, even when nothing was repainted, using only the
		// content-sized corner of a sprite that may be larger.
		if (bufferGraphics != null) {
			g.drawRegion(bufferImage, 0, 0, widthContent, heightContent, 0, x + paddingLeft, y
					+ paddingTop, 0);
		}

		// Over-paint always goes onto the caller's canvas, never into the buffer, so it is redrawn
		// on every frame.
		if (handler != null) {
			handler.paintUIComponentOver(this, g);
		}
		decorator.paintBordersPhase2(this, g);
	}

	// --------------------------------------------------
	//
	// touch
	//
	// --------------------------------------------------

	public boolean testHit(int cx, int cy) {
		// Half-open bounds: with x = 10 and width = 20, points 10 through 29 hit and 30 does not.
		return cx >= x && cx < x + width && cy >= y && cy < y + height;
	}

	public boolean testHitContent(int cx, int cy) {
		// Same half-open rule, applied to the content box inside the paddings.
		return cx >= xContent && cx < xContent + widthContent && cy >= yContent && cy < yContent + heightContent;
	}

	public boolean isTouched(int cx, int cy) {
		// Hits only the content box, never the paddings, and the handler can still refuse a hit.
		return present && enabled && !ignoreInTouch && testHitContent(cx, cy)
				&& (handler == null || !handler.isTouchIgnoredUIComponent(this, cx, cy));
	}

	/**
	 * Resets both time accumulators so that leftover time from an earlier fling does not carry
	 * into this one.
	 */
	public void stratKineticDrag(int velXGpPer1000S, int velYGpPer1000S) {
		flingVelocityStartXGpPer1000S = velXGpPer1000S;
		flingVelocityXGpPer1000S = velXGpPer1000S;
		flingVelocityXTimeAccum = 0;

		flingVelocityStartYGpPer1000S = velYGpPer1000S;
		flingVelocityYGpPer1000S = velYGpPer1000S;
		flingVelocityYTimeAccum = 0;
	}

	/**
	 * Zero velocity is what functional checks, so the fling stops on the next frame.
	 */
	public void stopKineticDrag() {
		flingVelocityXGpPer1000S = 0;
		flingVelocityYGpPer1000S = 0;
	}

	// --------------------------------------------------
	//
	// functional
	//
	// --------------------------------------------------

	public void functional(int frameTime) {

		// Each active property takes one step and then reports its new value; y goes first, then
		// x, width and height.
		if (isActiveAnimationY()) {
			animateY.animateFixTime(false);
			checkAnimationY();
		}

		if (isActiveAnimationX()) {
			animateX.animateFixTime(false);
			checkAnimationX();
		}

		if (isActiveAnimationWidth()) {
			animateWidth.animateFixTime(false);
			checkAnimationWidth();
		}

		if (isActiveAnimationHeight()) {
			animateHeight.animateFixTime(false);
			checkAnimationHeight();
		}

		int flingXDelta = 0;
		if (flingVelocityXGpPer1000S != 0) {
			// Time builds up until it is worth whole steps, and only the time those steps used is
			// removed. At velocity 50,000 and frame time 16: 16 time units give 0 steps; at 32
			// time units there is 1 step, and 1,000,000 / 50,000 = 20 is removed, leaving 12.
			// Negative velocities give negative steps and take off the same amount of time.
			flingVelocityXTimeAccum += Mystery.FrameTimeI;
			long countSteps = (long)flingVelocityXGpPer1000S * flingVelocityXTimeAccum / 1000000;
			flingVelocityXTimeAccum -= 1000000 * countSteps / flingVelocityXGpPer1000S;
			flingXDelta = (int)countSteps;
			// Example at frame time 16: 50,000 drops by 50,000 * 2500 * 16 / 1,000,000 = 2000, to
			// 48,000.
			flingVelocityXGpPer1000S -= flingVelocityXGpPer1000S * (long)FLING_VELOCITY_DECREAS_COOF * Mystery.FrameTimeI / 1000000;
			if (flingVelocityXGpPer1000S >= -FLING_VELOCITY_STOP_TRASHHOLD &&
					flingVelocityXGpPer1000S <= FLING_VELOCITY_STOP_TRASHHOLD) {
				flingVelocityXGpPer1000S = 0;
			}
		}

		int flingYDelta = 0;
		if (flingVelocityYGpPer1000S != 0) {
			// Same accumulation and decay as the x axis.
			flingVelocityYTimeAccum += Mystery.FrameTimeI;
			long countSteps = (long)flingVelocityYGpPer1000S * flingVelocityYTimeAccum / 1000000;
			flingVelocityYTimeAccum -= 1000000 * countSteps / flingVelocityYGpPer1000S;
			flingYDelta = (int)countSteps;
			flingVelocityYGpPer1000S -= flingVelocityYGpPer1000S * (long)FLING_VELOCITY_DECREAS_COOF * Mystery.FrameTimeI / 1000000;
			if (flingVelocityYGpPer1000S >= -FLING_VELOCITY_STOP_TRASHHOLD &&
					flingVelocityYGpPer1000S <= FLING_VELOCITY_STOP_TRASHHOLD) {
				flingVelocityYGpPer1000S = 0;
			}
		}

		// The handler hears about a fling only in frames where it moved at least one whole step.
		if ((flingXDelta != 0 || flingYDelta != 0) && handler != null) {
			handler.kineticDragUIComponent(this, flingXDelta, flingYDelta);
		}
	}

	/**
	 * y
	 */
	public boolean isActiveAnimationY() {
		// Becomes false once the animator's target matches y, so clearAnimationY stops a move by
		// moving the target to y.
		return animateY.needValue != y;
	}

	public void startAnimationY(int fromY, int toY, long time) {
		startAnimationY(fromY, toY, time, 0);
	}

	/**
	 * forceProgress is in ten-thousandths of the path, so the move starts partway along it with
	 * only the remaining time. From 0 to 200 with forceProgress 2500 and time 400, it starts at 50
	 * and runs for 300; the time is at least 1. If the start point is already the target, only the
	 * finish callbacks fire. Because y jumps here, handlers are told with a delta of 0.
	 */
	public void startAnimationY(int fromY, int toY, long time, long forceProgress) {
		int i = (int) ((toY - fromY) * forceProgress / 10000 + fromY);
		long l = (10000 - forceProgress) * time / 10000;
		if (l <= 0) {
			l = 1;
		}
		if (i == toY) {
			finishAnimationY();
		} else {
			y = i;
			yContent = y + paddingTop;
			animateY.initAnimation(i, toY, l);
			if (animationSecondHandler != null) {
				animationSecondHandler.animateYUIComponent(this, 0);
			}
			if (handler != null) {
				handler.animateYUIComponent(this, 0);
			}
		}
	}

	/**
	 * Jumps to the target and reports the move and the finish in one call.
	 */
	public void forceAnimationY() {
		if (isActiveAnimationY()) {
			animateY.value = animateY.needValue;
			checkAnimationY();
		}
	}

	private void checkAnimationY() {
		// Handlers get the change since the last step, and the finish callbacks follow once the
		// target is reached.
		int wasY = y;
		y = animateY.value;
		yContent = y + paddingTop;
		if (animationSecondHandler != null) {
			animationSecondHandler.animateYUIComponent(this, y - wasY);
		}
		if (handler != null) {
			handler.animateYUIComponent(this, y - wasY);
		}
		if (animateY.value == animateY.needValue) {
			finishAnimationY();
		}
	}

	private void finishAnimationY() {
		if (animationSecondHandler != null) {
			animationSecondHandler.finishAnimationYUIComponent(this);
		}
		if (handler != null) {
			handler.finishAnimationYUIComponent(this);
		}
	}

	/**
	 * Stops any move at the current y without firing the finish callbacks.
	 */
	public void clearAnimationY() {
		animateY.clearAnimation(y);
	}

	/**
	 * x
	 */

	public boolean isActiveAnimationX() {
		return animateX.needValue != x;
	}

	public void startAnimationX(int fromX, int toX, long time) {
		startAnimationX(fromX, toX, time, 0);
	}

	/**
	 * Mirrors startAnimationY on the x axis, keeping xContent in step using paddingLeft.
	 */
	public void startAnimationX(int fromX, int toX, long time, long forceProgress) {
		int i = (int) ((toX - fromX) * forceProgress / 10000 + fromX);
		long l = (10000 - forceProgress) * time / 10000;
		if (l <= 0) {
			l = 1;
		}
		if (i == toX) {
			finishAnimationX();
		} else {
			x = i;
			xContent = x + paddingLeft;
			animateX.initAnimation(i, toX, l);
			if (animationSecondHandler != null) {
				animationSecondHandler.animateXUIComponent(this, 0);
			}
			if (handler != null) {
				handler.animateXUIComponent(this, 0);
			}
		}
	}

	/**
	 * Jumps x to its target and reports the move and the finish at once.
	 */
	public void forceAnimationX() {
		if (isActiveAnimationX()) {
			animateX.value = animateX.needValue;
			checkAnimationX();
		}
	}

	private void checkAnimationX() {
		// Mirrors checkAnimationY for x.
		int wasX = x;
		x = animateX.value;
		xContent = x + paddingLeft;
		if (animationSecondHandler != null) {
			animationSecondHandler.animateXUIComponent(this, x - wasX);
		}
		if (handler != null) {
			handler.animateXUIComponent(this, x - wasX);
		}
		if (animateX.value == animateX.needValue) {
			finishAnimationX();
		}
	}

	/**
	 * Only the finish callbacks run here; x is not changed.
	 */
	private void finishAnimationX() {
		if (animationSecondHandler != null) {
			animationSecondHandler.finishAnimationXUIComponent(this);
		}
		if (handler != null) {
			handler.finishAnimationXUIComponent(this);
		}
	}

	/**
	 * Stops any move at the current x without the finish callbacks.
	 */
	public void clearAnimationX() {
		animateX.clearAnimation(x);
	}

	/**
	 * height
	 */

	public boolean isActiveAnimationHeight() {
		// Height animations are started by setPosition with a positive animateHeightTime and
		// advanced by functional.
		return animateHeight.needValue != height;
	}

	private void checkAnimationHeight() {
		int wasHeight = height;
		// The content height follows each step, and the buffer is checked only when the height
		// really changed.
		height = animateHeight.value;
		heightContent = height - paddingTop - paddingBottom;
		if (height != wasHeight) {
			updateBuffer();
		}
		if (animationSecondHandler != null) {
			animationSecondHandler.animateHeightUIComponent(this, height - wasHeight);
		}
		if (handler != null) {
			handler.animateHeightUIComponent(this, height - wasHeight);
		}
		if (animateHeight.value == animateHeight.needValue) {
			finishAnimationHeight();
		}
	}

	private void finishAnimationHeight() {
		if (animationSecondHandler != null) {
			animationSecondHandler.finishAnimationHeightUIComponent(this);
		}
		if (handler != null) {
			handler.finishAnimationHeightUIComponent(this);
		}
	}

	/**
	 * width
	 */
	public boolean isActiveAnimationWidth() {
		// Width animations are started by setPosition with a positive animateWidthTime.
		return animateWidth.needValue != width;
	}

	private void checkAnimationWidth() {
		int wasWidth = width;
		// Mirrors checkAnimationHeight for the width.
		width = animateWidth.value;
		widthContent = width - paddingLeft - paddingRight;
		if (width != wasWidth) {
			updateBuffer();
		}
		if (animationSecondHandler != null) {
			animationSecondHandler.animateWidthUIComponent(this, width - wasWidth);
		}
		if (handler != null) {
			handler.animateWidthUIComponent(this, width - wasWidth);
		}
		if (animateWidth.value == animateWidth.needValue) {
			finishAnimationWidth();
		}
	}

	private void finishAnimationWidth() {
		if (animationSecondHandler != null) {
			animationSecondHandler.finishAnimationWidthUIComponent(this);
		}
		if (handler != null) {
			handler.finishAnimationWidthUIComponent(this);
		}
	}

	/**
	 * borders
	 */

	public int getTopByPosition() {
		// Edges of the box setPosition computed, which is the layout target rather than where the
		// component is currently drawn.
		return yByPosition;
	}

	public int getBottomByPosition() {
		return yByPosition + heightByPosition;
	}

	public int getRightByPosition() {
		return xByPosition + widthByPosition;
	}

	public int getLeftByPosition() {
		return xByPosition;
	}

	/**
	 * Edges of the current border box, which move during animations.
	 */
	public int getTop() {
		return y;
	}

	public int getBottom() {
		return y + height;
	}

	public int getRight() {
		return x + width;
	}

	public int getLeft() {
		return x;
	}

	/**
	 * Edges of the current content box inside the paddings.
	 */
	public int getTopContent() {
		return yContent;
	}

	public int getBottomContent() {
		return yContent + heightContent;
	}

	public int getRightContent() {
		return xContent + widthContent;
	}

	public int getLeftContent() {
		return xContent;
	}
}
