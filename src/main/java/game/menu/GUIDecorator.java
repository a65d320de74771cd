/*
 * Paints the decorations of menu UI components: a fixed set of styles (tooth tabs, snake and claw
 * frames, gray, select and press borders) chosen by each component's decorType. loadResources
 * loads every sprite once and caches its size in static fields. The decorator hooks read only
 * those statics and the component passed in. initPaddings and correctPaddingsFinal size the
 * padding around the content, and fillBackground, paintBordersPhase1 and paintBordersPhase2 draw
 * fills, frames and ornaments. Any decorType outside the constants falls to default branches that
 * add no padding and draw nothing.
 */
package game.menu;

import com.welvoto.fow.game1.gamemath.gamepoints.GPHelper;

import core.gprenderer.GPCanvas;
import core.gprenderer.GPSprite;
import core.gui.UIComponent;
import core.gui.UIComponentDecorator;

import java.io.IOException;
import java.util.Vector;

public class GUIDecorator implements UIComponentDecorator
{
	/**
	 * Values stored in UIComponent.decorType; every switch below dispatches on them, and unknown
	 * values behave like DECOR_TYPE_NONE.
	 */
	public static final int DECOR_TYPE_NONE = 0;
	public static final int DECOR_TYPE_SOFT_LEFT = 1;
	public static final int DECOR_TYPE_SOFT_RIGHT = 2;
	public static final int DECOR_TYPE_SOFT_MID = 3;
	public static final int DECOR_TYPE_TOOTH_BORDER_LEFT = 4;
	public static final int DECOR_TYPE_TOOTH_BORDER_RIGHT = 5;
	public static final int DECOR_TYPE_SNAKE = 6;
	public static final int DECOR_TYPE_CLAW = 7;
	public static final int DECOR_TYPE_GRAY_BORDER = 8;
	public static final int DECOR_TYPE_CLAW_SMALL = 9;
	public static final int DECOR_TYPE_SELECT_BORDER = 10;
	public static final int DECOR_TYPE_PRESS_BORDER = 11;
	public static final int DECOR_TYPE_NONE_WITH_PRESS = 12;
	
	/**
	 * RGB colors passed to GPCanvas.setColorRGB; each has a zero top byte.
	 */
	public static final int BACK_COLOR = 0x00040404;
	public static final int READY_COLOR = 0x00045104;
	public static final int DISABLE_COLOR = 0x00310d0b;
	public static final int PRESS_COLOR = 0x00205920;
	public static final int PRESS_COLOR_2 = 0x00404040;
	public static final int SELECT_COLOR = 0x00454534;
	
	/**
	 * Each sprite's width and height in game-point units are copied into the paired int fields by
	 * loadResources; until it runs the sprites are null and these sizes are 0, so paddings
	 * computed earlier come out as 0.
	 */
	public static GPSprite toothImage;
	public static int toothImageWidth;
	public static int toothImageHeight;
	
	public static GPSprite toothCornerImage;
	public static int toothCornerImageWidth;
	public static int toothCornerImageHeight;
	
	public static GPSprite toothBorderImage;
	public static int toothBorderImageWidth;
	public static int toothBorderImageHeight;
	
	public static GPSprite toothCornerSelectImage;
	public static int toothCornerSelectImageWidth;
	public static int toothCornerSelectImageHeight;
	
	public static GPSprite toothBorderSelectImage;
	public static int toothBorderSelectImageWidth;
	public static int toothBorderSelectImageHeight;
	
	public static GPSprite toothCornerPressImage;
	public static int toothCornerPressImageWidth;
	public static int toothCornerPressImageHeight;
	
	public static GPSprite toothArrowPressImage;
	public static int toothArrowPressImageWidth;
	public static int toothArrowPressImageHeight;
	
	public static GPSprite toothBorderPressImage;
	public static int toothBorderPressImageWidth;
	public static int toothBorderPressImageHeight;
	
	public static GPSprite clawCornerTopImage;
	/**
	 * The SIZE fields start from ptsToGp defaults and loadResources overwrites them with the
	 * loaded sprite sizes, while the OFF fields are never reassigned and keep their defaults.
	 */
	public static int CLAW_CORNER_TOP_OFF_Y = GPHelper.ptsToGp(12);
	public static int CLAW_CORNER_TOP_SIZE_X = GPHelper.ptsToGp(8);
	public static int CLAW_CORNER_TOP_SIZE_Y = GPHelper.ptsToGp(8);
	
	public static GPSprite clawCornerImage;
	public static int CLAW_CORNER_OFF_X = GPHelper.ptsToGp(8);
	public static int CLAW_CORNER_OFF_Y = GPHelper.ptsToGp(8);
	public static int CLAW_CORNER_SIZE_X = GPHelper.ptsToGp(8);
	public static int CLAW_CORNER_SIZE_Y = GPHelper.ptsToGp(8);
	
	public static GPSprite clawBorderImage;
	public static int CLAW_BORDER_SIZE_X = GPHelper.ptsToGp(8);
	public static int CLAW_BORDER_SIZE_Y = GPHelper.ptsToGp(12);
	
	public static GPSprite snakeCornerImage;
	public static int SNAKE_CORNER_OFF_X = GPHelper.ptsToGp(8);
	public static int SNAKE_CORNER_OFF_Y = GPHelper.ptsToGp(8);
	public static int SNAKE_CORNER_SIZE_X = GPHelper.ptsToGp(8);
	public static int SNAKE_CORNER_SIZE_Y = GPHelper.ptsToGp(8);
	
	public static GPSprite snakeBorderImage;
	public static int SNAKE_BORDER_SIZE_X = GPHelper.ptsToGp(8);
	public static int SNAKE_BORDER_SIZE_Y = GPHelper.ptsToGp(12); 
	
	/**
	 * For the snake ornaments, an OFF value is how far the sprite is shifted left of or above the
	 * content edge when drawn in paintBordersPhase2.
	 */
	public static GPSprite topSnakeImage;
	public static int SNAKE_TOP_OFF_X = GPHelper.ptsToGp(41);
	public static int SNAKE_TOP_OFF_Y = GPHelper.ptsToGp(13);
	public static int SNAKE_TOP_SIZE_X = GPHelper.ptsToGp(41);
	public static int SNAKE_TOP_SIZE_Y = GPHelper.ptsToGp(13);
	
	public static GPSprite botSnakeImage;
	public static int SNAKE_BOT_OFF_X = GPHelper.ptsToGp(20);
	public static int SNAKE_BOT_OFF_Y = GPHelper.ptsToGp(8);
	public static int SNAKE_BOT_SIZE_X = GPHelper.ptsToGp(20);
	public static int SNAKE_BOT_SIZE_Y = GPHelper.ptsToGp(8);
	
	/**
	 * The class has no instance fields, so this single instance can decorate any number of
	 * components.
	 */
	public static GUIDecorator instance = new GUIDecorator();
	
	/**
	 * Overwritten by loadResources; when false the top and bottom snake sprites are not loaded and
	 * paintBordersPhase2 skips them.
	 */
	private static boolean drawSnakes = true;
	
	/**
	 * Loads all decoration sprites at the requested density and records their sizes; it must run
	 * before addForAtlasing or any painting, since those dereference the sprites.
	 */
	public static void loadResources(boolean drawSnakes, int preferDensity) throws IOException
	{
		// Stored before loading so that the flag paintBordersPhase2 checks matches which snake
		// sprites get loaded below.
		GUIDecorator.drawSnakes = drawSnakes;
		
		// Any createGPSprite call may throw IOException, which propagates at once and leaves the
		// sprites after the failing one unassigned.
		toothImage = GPSprite.createGPSprite("/Data/All/itrfc/tooth.png", preferDensity);
		toothImageWidth = toothImage.sizeGp.widthGp;
		toothImageHeight = toothImage.sizeGp.heightGp;
		
		toothCornerImage = GPSprite.createGPSprite("/Data/All/itrfc/tooth_corner.png", preferDensity);
		toothCornerImageWidth = toothCornerImage.sizeGp.widthGp;
		toothCornerImageHeight = toothCornerImage.sizeGp.heightGp;
		
		toothBorderImage = GPSprite.createGPSprite("/Data/All/itrfc/tooth_border.png", preferDensity);
		toothBorderImageWidth = toothBorderImage.sizeGp.widthGp;
		toothBorderImageHeight = toothBorderImage.sizeGp.heightGp;
		
		toothCornerSelectImage = GPSprite.createGPSprite("/Data/All/itrfc/tooth_corner_select.png", preferDensity);
		toothCornerSelectImageWidth = toothCornerSelectImage.sizeGp.widthGp;
		toothCornerSelectImageHeight = toothCornerSelectImage.sizeGp.heightGp;
		
		toothBorderSelectImage = GPSprite.createGPSprite("/Data/All/itrfc/tooth_border_select.png", preferDensity);
		toothBorderSelectImageWidth = toothBorderSelectImage.sizeGp.widthGp;
		toothBorderSelectImageHeight = toothBorderSelectImage.sizeGp.heightGp;
		
		toothCornerPressImage = GPSprite.createGPSprite("/Data/All/itrfc/tooth_corner_press.png", preferDensity);
		toothCornerPressImageWidth = toothCornerPressImage.sizeGp.widthGp;
		toothCornerPressImageHeight = toothCornerPressImage.sizeGp.heightGp;
		
		toothArrowPressImage = GPSprite.createGPSprite("/Data/All/itrfc/tooth_arrow_press.png", preferDensity);
		toothArrowPressImageWidth = toothArrowPressImage.sizeGp.widthGp;
		toothArrowPressImageHeight = toothArrowPressImage.sizeGp.heightGp;
		
		toothBorderPressImage = GPSprite.createGPSprite("/Data/All/itrfc/tooth_border_press.png", preferDensity);
		toothBorderPressImageWidth = toothBorderPressImage.sizeGp.widthGp;
		toothBorderPressImageHeight = toothBorderPressImage.sizeGp.heightGp;
		
		// CLAW
		clawCornerTopImage = GPSprite.createGPSprite("/Data/All/itrfc/window_claw_corner_top.png", preferDensity);
		// Only the size is replaced; CLAW_CORNER_TOP_OFF_Y keeps its point-based default.
		CLAW_CORNER_TOP_SIZE_X = clawCornerTopImage.sizeGp.widthGp;
		CLAW_CORNER_TOP_SIZE_Y = clawCornerTopImage.sizeGp.heightGp;
		
		clawCornerImage = GPSprite.createGPSprite("/Data/All/itrfc/window_claw_corner.png", preferDensity);
		CLAW_CORNER_SIZE_X = clawCornerImage.sizeGp.widthGp;
		CLAW_CORNER_SIZE_Y = clawCornerImage.sizeGp.heightGp;
		
		clawBorderImage = GPSprite.createGPSprite("/Data/All/itrfc/window_claw_border.png", preferDensity);
		CLAW_BORDER_SIZE_X = clawBorderImage.sizeGp.widthGp;
		CLAW_BORDER_SIZE_Y = clawBorderImage.sizeGp.heightGp;
		
		// SNAKE
		snakeCornerImage = GPSprite.createGPSprite("/Data/All/itrfc/window_snake_corner.png", preferDensity);
		SNAKE_CORNER_SIZE_X = snakeCornerImage.sizeGp.widthGp;
		SNAKE_CORNER_SIZE_Y = snakeCornerImage.sizeGp.heightGp;
		
		snakeBorderImage = GPSprite.createGPSprite("/Data/All/itrfc/window_snake_border.png", preferDensity);
		SNAKE_BORDER_SIZE_X = snakeBorderImage.sizeGp.widthGp;
		SNAKE_BORDER_SIZE_Y = snakeBorderImage.sizeGp.heightGp;
		
		// If skipped, topSnakeImage and botSnakeImage keep their earlier values (null on a first
		// load) and their SIZE fields keep the defaults.
		if (drawSnakes)
		{
			topSnakeImage = GPSprite.createGPSprite("/Data/All/itrfc/window_snake_top.png", preferDensity);
			SNAKE_TOP_SIZE_X = topSnakeImage.sizeGp.widthGp;
			SNAKE_TOP_SIZE_Y = topSnakeImage.sizeGp.heightGp;
			
			botSnakeImage = GPSprite.createGPSprite("/Data/All/itrfc/window_snake_bottom.png", preferDensity);
			SNAKE_BOT_SIZE_X = botSnakeImage.sizeGp.widthGp;
			SNAKE_BOT_SIZE_Y = botSnakeImage.sizeGp.heightGp;
		}
	}
	
	/**
	 * Appends each loaded sprite's pixel image to toCollect in a fixed order; all but the two
	 * snake ornaments are dereferenced unchecked, so calling this before loadResources throws
	 * NullPointerException.
	 */
	public static void addForAtlasing(Vector toCollect)
	{
		toCollect.addElement(toothImage.imagePx);
		toCollect.addElement(toothCornerImage.imagePx);
		toCollect.addElement(toothBorderImage.imagePx);
		toCollect.addElement(toothCornerSelectImage.imagePx);
		toCollect.addElement(toothBorderSelectImage.imagePx);
		
		toCollect.addElement(toothCornerPressImage.imagePx);
		toCollect.addElement(toothArrowPressImage.imagePx);
		toCollect.addElement(toothBorderPressImage.imagePx);
		
		toCollect.addElement(clawCornerTopImage.imagePx);
		toCollect.addElement(clawCornerImage.imagePx);
		toCollect.addElement(clawBorderImage.imagePx);
		
		toCollect.addElement(snakeCornerImage.imagePx);
		toCollect.addElement(snakeBorderImage.imagePx);
		// snake ornaments are only loaded when drawSnakes is set
		if (topSnakeImage != null)
		{
			toCollect.addElement(topSnakeImage.imagePx);
		}
		if (botSnakeImage != null)
		{
			toCollect.addElement(botSnakeImage.imagePx);
		}
	}
	
	/**
	 * Sets all four paddings from the decor type, using loaded sprite sizes; a border image's
	 * width stands for its thickness on every side it pads.
	 */
	@Override
	public void initPaddings(UIComponent c)
	{
		switch (c.decorType)
		{
			// The tooth sprite's width pads the side where the tooth is drawn, and bottom padding
			// is 0 because paintBordersPhase2 anchors the tooth to the component's bottom edge.
			case DECOR_TYPE_SOFT_LEFT:
				c.paddingLeft = toothImageWidth;
				c.paddingRight = toothBorderImageWidth;
				c.paddingTop = toothBorderImageWidth;
				c.paddingBottom = 0;
				break;
			case DECOR_TYPE_SOFT_RIGHT:
				c.paddingLeft = toothBorderImageWidth;
				c.paddingRight = toothImageWidth;
				c.paddingTop = toothBorderImageWidth;
				c.paddingBottom = 0;
				break;
				
			case DECOR_TYPE_SNAKE:
			{
				// Each side takes the largest overhang among the pieces drawn there; for example,
				// with top offset 41, bottom offset 20 and border width 8, left and right padding
				// become 41.
				int maxUpY = Math.max(SNAKE_TOP_OFF_Y, SNAKE_BORDER_SIZE_X);
				int maxLowY = Math.max(SNAKE_BOT_OFF_Y, SNAKE_BORDER_SIZE_X);
				c.paddingLeft = Math.max(SNAKE_TOP_OFF_X, Math.max(SNAKE_BOT_OFF_X, SNAKE_BORDER_SIZE_X));
				c.paddingRight = Math.max(SNAKE_TOP_OFF_X, Math.max(SNAKE_BOT_OFF_X, SNAKE_BORDER_SIZE_X));
				c.paddingTop = maxUpY;
				c.paddingBottom = maxLowY;
			}
			break;
			case DECOR_TYPE_CLAW:
				c.paddingLeft = CLAW_CORNER_OFF_X;
				c.paddingRight = CLAW_CORNER_OFF_X;
				c.paddingTop = CLAW_CORNER_OFF_Y;
				c.paddingBottom = CLAW_CORNER_OFF_Y;
				break;
			case DECOR_TYPE_GRAY_BORDER:
				c.paddingLeft = toothBorderImageWidth;
				c.paddingRight = toothBorderImageWidth;
				c.paddingTop = toothBorderImageWidth;
				c.paddingBottom = toothBorderImageWidth;
				break;
			// Differs from DECOR_TYPE_CLAW only in using the top-corner offset for the top
			// padding.
			case DECOR_TYPE_CLAW_SMALL:
				c.paddingLeft = CLAW_CORNER_OFF_X;
				c.paddingRight = CLAW_CORNER_OFF_X;
				c.paddingTop = CLAW_CORNER_TOP_OFF_Y;
				c.paddingBottom = CLAW_CORNER_OFF_Y;
				break;
			case DECOR_TYPE_SOFT_MID:
				c.paddingLeft = toothImageWidth;
				c.paddingRight = toothImageWidth;
				c.paddingTop = toothBorderImageWidth;
				c.paddingBottom = 0;
				break;
			case DECOR_TYPE_TOOTH_BORDER_LEFT:
				c.paddingLeft = toothImageWidth;
				c.paddingRight = toothBorderImageWidth;
				c.paddingTop = toothBorderImageWidth;
				c.paddingBottom = toothBorderImageWidth;
				break;
			case DECOR_TYPE_TOOTH_BORDER_RIGHT:
				c.paddingLeft = toothBorderImageWidth;
				c.paddingRight = toothImageWidth;
				c.paddingTop = toothBorderImageWidth;
				c.paddingBottom = toothBorderImageWidth;
				break;
				
			case DECOR_TYPE_SELECT_BORDER:
				c.paddingLeft = toothBorderSelectImageWidth;
				c.paddingRight = toothBorderSelectImageWidth;
				c.paddingTop = toothBorderSelectImageWidth;
				c.paddingBottom = toothBorderSelectImageWidth;
				break;
			
			case DECOR_TYPE_PRESS_BORDER:
				c.paddingLeft = toothBorderPressImageWidth;
				c.paddingRight = toothBorderPressImageWidth;
				c.paddingTop = toothBorderPressImageWidth;
				c.paddingBottom = toothBorderPressImageWidth;
				break;
			// Explicitly zeroes the paddings so a component whose type changed keeps no padding
			// from a previous style.
			case DECOR_TYPE_NONE:
			case DECOR_TYPE_NONE_WITH_PRESS:
			default:
				c.paddingLeft = 0;
				c.paddingRight = 0;
				c.paddingTop = 0;
				c.paddingBottom = 0;
				break;
		}
	}
	
	/**
	 * After layout, makes tooth-style components at least as tall as the tooth sprite; for
	 * example, heightByPosition 20 and toothImageHeight 32 give delta 12, so paddingTop grows by
	 * 12 and heightByPosition becomes 32.
	 */
	@Override
	public void correctPaddingsFinal(UIComponent c)
	{
		switch (c.decorType)
		{
			// the tooth image must fit into the component height
			case DECOR_TYPE_SOFT_LEFT:
			case DECOR_TYPE_SOFT_RIGHT:
			case DECOR_TYPE_SOFT_MID:
			case DECOR_TYPE_TOOTH_BORDER_LEFT:
			case DECOR_TYPE_TOOTH_BORDER_RIGHT:
			{
				// Taller components are left unchanged, so calling this again has no further
				// effect.
				if (c.heightByPosition < toothImageHeight)
				{
					int delta = toothImageHeight - c.heightByPosition;
					
					c.paddingTop += delta;
					c.heightByPosition = toothImageHeight;
				}
				
				break;
			}
			
			default:
				break;
		}
	}
	
	/**
	 * Fills the content-sized rectangle at the canvas origin for the styles that have a solid
	 * background; tooth styles paint theirs in paintBordersPhase1 instead.
	 */
	@Override
	public void fillBackground(UIComponent c, GPCanvas g)
	{
		switch (c.decorType)
		{
			case DECOR_TYPE_SOFT_LEFT:
			case DECOR_TYPE_SOFT_RIGHT:
			case DECOR_TYPE_SOFT_MID:
			case DECOR_TYPE_TOOTH_BORDER_LEFT:
			case DECOR_TYPE_TOOTH_BORDER_RIGHT:
			case DECOR_TYPE_NONE:
				break;
				
			case DECOR_TYPE_SNAKE:
			case DECOR_TYPE_CLAW:
			case DECOR_TYPE_CLAW_SMALL:
				// A non-negative overBackGroundColor overrides the style's default, so -1 falls
				// back to BACK_COLOR.
				g.setColorRGB(c.overBackGroundColor >= 0 ? c.overBackGroundColor : BACK_COLOR);
				g.fillRect(0, 0, c.widthContent, c.heightContent);
				break;
			
			// Uses the same color rule as the tooth styles in paintBordersPhase1, so a pressed
			// gray border also turns PRESS_COLOR_2.
			case DECOR_TYPE_GRAY_BORDER:
				g.setColorRGB(getColorForComplexBackgroundWithPress(c));
				g.fillRect(0, 0, c.widthContent, c.heightContent);
				break;
			
			case DECOR_TYPE_SELECT_BORDER:
				g.setColorRGB(c.overBackGroundColor >= 0 ? c.overBackGroundColor : SELECT_COLOR);
				g.fillRect(0, 0, c.widthContent, c.heightContent);
				break;
			
			case DECOR_TYPE_PRESS_BORDER:
				g.setColorRGB(c.overBackGroundColor >= 0 ? c.overBackGroundColor : PRESS_COLOR);
				g.fillRect(0, 0, c.widthContent, c.heightContent);
				break;
			
			// Draws nothing unless pressed, leaving the component transparent otherwise.
			case DECOR_TYPE_NONE_WITH_PRESS:
				// state 1 is the pressed state
				if (c.state == 1)
				{
					g.setColorRGB(PRESS_COLOR_2);
					g.fillRect(0, 0, c.widthContent, c.heightContent);
				}
				break;
				
			default:
				break;
		}
	}
	
	// Background and border frames of the decorated component
	@Override
	public void paintBordersPhase1(UIComponent c, GPCanvas g)
	{
		// Tooth styles draw in component coordinates inset by the padding, while frame styles draw
		// around the content rectangle.
		switch (c.decorType)
		{
			case DECOR_TYPE_SOFT_LEFT:
			case DECOR_TYPE_SOFT_RIGHT:
			case DECOR_TYPE_SOFT_MID:
			{
				// The tooth side gets 3 extra units of inset; for example, with
				// toothBorderImageWidth 6, SOFT_LEFT gives lp 9 and rp 6, and SOFT_MID gives 9 on
				// both sides.
				int lp = toothBorderImageWidth + (c.decorType == DECOR_TYPE_SOFT_LEFT || c.decorType == DECOR_TYPE_SOFT_MID ? 3 : 0);
				int rp = toothBorderImageWidth + (c.decorType == DECOR_TYPE_SOFT_RIGHT || c.decorType == DECOR_TYPE_SOFT_MID ? 3 : 0);
				
				g.setColorRGB(getColorForComplexBackgroundWithPress(c));
				// The fill spans the whole component width, under the tooth, and one unit more
				// than the bordered height.
				g.fillRect(c.x, c.y + c.paddingTop, c.width, c.height - c.paddingTop - c.paddingBottom + 1);
				
				// The border is drawn inside the inset, so the tooth drawn later in
				// paintBordersPhase2 sits over the left or right strip the inset leaves free.
				UIComponent.drawBorders(g, c.x + lp, c.y + c.paddingTop, c.width - lp - rp, c.height - c.paddingTop - c.paddingBottom, toothCornerImage, toothBorderImage, toothCornerImageWidth, toothCornerImageHeight, toothBorderImageWidth, toothBorderImageWidth, toothBorderImageWidth, toothBorderImageHeight, true, true, true, false);
				
				break;
			}
			
			case DECOR_TYPE_TOOTH_BORDER_LEFT:
			case DECOR_TYPE_TOOTH_BORDER_RIGHT:
			{
				int lp = toothBorderImageWidth + (c.decorType == DECOR_TYPE_TOOTH_BORDER_LEFT ? 3 : 0);
				int rp = toothBorderImageWidth + (c.decorType == DECOR_TYPE_TOOTH_BORDER_RIGHT ? 3 : 0);
				
				g.setColorRGB(getColorForComplexBackgroundWithPress(c));
				// Unlike the SOFT styles, the fill covers only the inset box the border encloses.
				g.fillRect(c.x + lp, c.y + c.paddingTop, c.width - lp - rp, c.height - c.paddingTop - c.paddingBottom);
				
				UIComponent.drawBorders(g, c.x + lp, c.y + c.paddingTop, c.width - lp - rp, c.height - c.paddingTop - c.paddingBottom, toothCornerImage, toothBorderImage, toothCornerImageWidth, toothCornerImageHeight, toothBorderImageWidth, toothBorderImageWidth, toothBorderImageWidth, toothBorderImageHeight);
				
				break;
			}
			
			case DECOR_TYPE_SNAKE:
				UIComponent.drawBorders(g, c.xContent, c.yContent, c.widthContent, c.heightContent, snakeCornerImage, snakeBorderImage, SNAKE_CORNER_SIZE_X, SNAKE_CORNER_SIZE_Y, SNAKE_CORNER_OFF_X, SNAKE_CORNER_OFF_Y, SNAKE_BORDER_SIZE_X, SNAKE_BORDER_SIZE_Y);
				break;
			
			case DECOR_TYPE_CLAW:
				UIComponent.drawBorders(g, c.xContent, c.yContent, c.widthContent, c.heightContent, clawCornerImage, clawBorderImage, CLAW_CORNER_SIZE_X, CLAW_CORNER_SIZE_Y, CLAW_CORNER_OFF_X, CLAW_CORNER_OFF_Y, CLAW_BORDER_SIZE_X, CLAW_BORDER_SIZE_Y);
				break;
			
			case DECOR_TYPE_GRAY_BORDER:
				UIComponent.drawBorders(g, c.xContent, c.yContent, c.widthContent, c.heightContent, toothCornerImage, toothBorderImage, toothCornerImageWidth, toothCornerImageHeight, toothBorderImageWidth, toothBorderImageWidth, toothBorderImageWidth, toothBorderImageHeight);
				break;
			
			case DECOR_TYPE_CLAW_SMALL:
				// Uses a separate top-corner sprite and top offset, matching the
				// CLAW_CORNER_TOP_OFF_Y top padding set in initPaddings.
				UIComponent.drawBorders(g, c.xContent, c.yContent, c.widthContent, c.heightContent, clawCornerTopImage, clawCornerImage, clawBorderImage, CLAW_CORNER_TOP_SIZE_X, CLAW_CORNER_SIZE_X, CLAW_CORNER_TOP_SIZE_Y, CLAW_CORNER_SIZE_Y, CLAW_CORNER_OFF_X, CLAW_CORNER_TOP_OFF_Y, CLAW_CORNER_OFF_Y, CLAW_BORDER_SIZE_X, CLAW_BORDER_SIZE_Y);
				break;
			
			case DECOR_TYPE_SELECT_BORDER:
				UIComponent.drawBorders(g, c.xContent, c.yContent, c.widthContent, c.heightContent, toothCornerSelectImage, toothBorderSelectImage, toothCornerSelectImageWidth, toothCornerSelectImageHeight, toothBorderSelectImageWidth, toothBorderSelectImageWidth, toothBorderSelectImageWidth, toothBorderSelectImageHeight);
				break;
			
			case DECOR_TYPE_PRESS_BORDER:
				UIComponent.drawBorders(g, c.xContent, c.yContent, c.widthContent, c.heightContent, toothCornerPressImage, toothBorderPressImage, toothCornerPressImageWidth, toothCornerPressImageHeight, toothBorderPressImageWidth, toothBorderPressImageWidth, toothBorderPressImageWidth, toothBorderPressImageHeight);
				break;
				
			case DECOR_TYPE_NONE:
			case DECOR_TYPE_NONE_WITH_PRESS:
			default:
				break;
		}
	}
	
	/**
	 * A pressed state wins over any override color, and an override wins over BACK_COLOR; for
	 * example, state 1 with override 0x123456 still yields PRESS_COLOR_2.
	 */
	private int getColorForComplexBackgroundWithPress(UIComponent c)
	{
		// state 1 is the pressed state
		return c.state == 1 ? PRESS_COLOR_2 : c.overBackGroundColor >= 0 ? c.overBackGroundColor : BACK_COLOR;
	}
	
	// Tooth images and snake ornaments drawn over the borders
	@Override
	public void paintBordersPhase2(UIComponent c, GPCanvas g)
	{
		// transform 0 draws as is, 2 mirrors horizontally; anchor 0 is top-left
		switch (c.decorType)
		{
			// Draws the tooth sprite bottom-aligned at each tooth side; for example, c.y 100,
			// c.height 40 and toothImageHeight 32 put its top at 108.
			case DECOR_TYPE_SOFT_LEFT:
			case DECOR_TYPE_TOOTH_BORDER_LEFT:
				g.drawImage(toothImage, c.x, c.y + c.height - toothImageHeight, 0);
				break;
			
			case DECOR_TYPE_SOFT_RIGHT:
			case DECOR_TYPE_TOOTH_BORDER_RIGHT:
				
				// Mirrored and placed so its right edge lines up with the component's right edge.
				g.drawRegion(toothImage, 0, 0, toothImageWidth, toothImageHeight, 2, c.x + c.width - toothImageWidth, c.y + c.height - toothImageHeight, 0);
				
				break;
			
			case DECOR_TYPE_SOFT_MID:
				g.drawImage(toothImage, c.x, c.y + c.height - toothImageHeight, 0);
				g.drawRegion(toothImage, 0, 0, toothImageWidth, toothImageHeight, 2, c.x + c.width - toothImageWidth, c.y + c.height - toothImageHeight, 0);
				break;
			
			case DECOR_TYPE_SNAKE:
				
				// The snake sprites are null when drawSnakes is false, so this check is what keeps
				// them from being drawn.
				if (drawSnakes)
				{
					// SNAKE_TOP_SIZE_Y - SNAKE_TOP_OFF_Y is how far the top ornament reaches below
					// the content top; for example, size 30 and offset 13 give 17, so it is drawn
					// only when heightContent is at least 17.
					if (SNAKE_TOP_SIZE_Y - SNAKE_TOP_OFF_Y <= c.heightContent)
					{
						g.drawRegion(topSnakeImage, 0, 0, SNAKE_TOP_SIZE_X, SNAKE_TOP_SIZE_Y, 0, c.xContent - SNAKE_TOP_OFF_X, c.yContent - SNAKE_TOP_OFF_Y, 0);
						// The mirrored copy starts SIZE_X - OFF_X inside the right edge, so it
						// overhangs that edge by OFF_X, as the left copy does on its side; size 50
						// and offset 41 put it 9 units inside the edge.
						g.drawRegion(topSnakeImage, 0, 0, SNAKE_TOP_SIZE_X, SNAKE_TOP_SIZE_Y, 2, c.xContent + c.widthContent - (SNAKE_TOP_SIZE_X - SNAKE_TOP_OFF_X), c.yContent - SNAKE_TOP_OFF_Y, 0);
					}
					
					// The bottom pair needs room below the top ornament; with 17 taken by the top
					// and a bottom offset of 8, heightContent 40 leaves 23, so it is drawn, while
					// 20 leaves 3 and skips it.
					if (c.heightContent - (SNAKE_TOP_SIZE_Y - SNAKE_TOP_OFF_Y) >= SNAKE_BOT_OFF_Y)
					{
						g.drawRegion(botSnakeImage, 0, 0, SNAKE_BOT_SIZE_X, SNAKE_BOT_SIZE_Y, 0, c.xContent - SNAKE_BOT_OFF_X, c.yContent + c.heightContent - SNAKE_BOT_OFF_Y, 0);
						g.drawRegion(botSnakeImage, 0, 0, SNAKE_BOT_SIZE_X, SNAKE_BOT_SIZE_Y, 2, c.xContent + c.widthContent - (SNAKE_BOT_SIZE_X - SNAKE_BOT_OFF_X), c.yContent + c.heightContent - SNAKE_BOT_OFF_Y, 0);
					}
				}
				
				break;
			
			case DECOR_TYPE_CLAW:
			case DECOR_TYPE_NONE:
			case DECOR_TYPE_GRAY_BORDER:
			case DECOR_TYPE_CLAW_SMALL:
			case DECOR_TYPE_SELECT_BORDER:
			case DECOR_TYPE_PRESS_BORDER:
			case DECOR_TYPE_NONE_WITH_PRESS:
			default:
				break;
		}
	}
}
