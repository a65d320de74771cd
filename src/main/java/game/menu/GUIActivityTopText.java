/*
 * Shows a scrollable block of wrapped text in the top window, optionally with an avatar graphic, a
 * single unit and a row-wrapped group of units as decorations. recalcParams splits the text at a
 * two-character marker, decides which decoration is drawn between the two text parts and which
 * ones the first text flows around, wraps both texts, then centres or clamps the scroll offset and
 * rebuilds the UI container with the window and two arrow components. The height getters feed
 * layout, scrolling and arrow visibility, so they must match where paintUIComponent places things.
 * Drags, kinetic drags and arrow holds all go through changeVertOffset. The init/hide methods only
 * set fields, so their changes show up only after the next recalcParams.
 */
package game.menu;

import com.welvoto.fow.game1.gamemath.gamepoints.GPHelper;

import core.MystString;
import core.MystText;
import core.gprenderer.GPCanvas;
import core.gui.UIComponent;
import core.gui.UIComponentHandler;

import game.mobs.MobUnitsHelper;

import java.lang.reflect.Array;
import java.util.Vector;

import legacy.StrategAnimGroup;
import legacy.StrategGraphic;

public class GUIActivityTopText extends GUIBaseActivity implements UIComponentHandler {
	
	/**
	 * Component ids of the two scroll arrows, used both when adding them to uiConteiner and in
	 * every handler switch; id 101 in those switches is the component whose paint draws the text
	 * and decorations.
	 */
	private static final int UI_UP_ARROW = 0x000F;
	private static final int UI_DOWN_ARROW = 0x0010;
	
	/**
	 * Indexes into the int[4] that sits at element 0 of each line Vector in decorUnitsByLines.
	 */
	private static final int IDX_LINE_WIDTH = 0;
	private static final int IDX_LINE_HEGHT = 1;
	private static final int IDX_LINE_VERT_OFFSET = 2;
	private static final int IDX_LINE_TOP_PADDING = 3;
	
	private static final int DRAW_DECOR_AVATAR_PADDING = GPHelper.ptsToGp(3);
	private static final int DRAW_TEXT_HORIZ_PADDING = GPHelper.ptsToGp(11);
	private static final int ARROW_OFFSET_FOR_BOT = GPHelper.ptsToGp(8);
	
	private static final int AVATAR_BACKGROUND_HORIZ_PADDING = GPHelper.ptsToGp(26);
	
	private static final int ANIM_TIME_MOUSE_HOLD = 7;
	
	/**
	 * Values of addingTextSplitedForShowType: at most one decoration kind is moved out of the
	 * first text's zone and drawn between the first text and the adding text.
	 */
	private static final int SPLIT_SHOW_TYPE_NONE = 0;
	private static final int SPLIT_SHOW_TYPE_STRATEG = 1;
	private static final int SPLIT_SHOW_TYPE_UNIT = 2;
	private static final int SPLIT_SHOW_TYPE_UNITS = 3;
	
	protected String text;
	
	private boolean drawArrowUp;
	private boolean drawArrowDown;
		
	private MystText textProcessed;
	private MystText textAddingProcessed;
	/**
	 * Set by recalcParams in priority order: units first (whenever the units group is shown), then
	 * the single unit, then the avatar, the last two only when the text has a marker.
	 */
	private int addingTextSplitedForShowType = SPLIT_SHOW_TYPE_NONE;
	
	/**
	 * Areas the first text wraps around, each {top, bottom, width, 0, 0}; the fifth entry is
	 * compared with 1 in paint to centre the decoration horizontally. Null when no decoration sits
	 * in the top zone.
	 */
	private int[][] textZones = null;
	
	/**
	 * Scroll offset subtracted from every y in paint; negative when the content is shorter than
	 * the window, which centres it vertically.
	 */
	protected int vertOffset = 0;
	
	/**
	 * Result of the last paint; functional uses it to request redraws while the font animates.
	 */
	private boolean haveAnimSymbols = false;

	private StrategGraphic decorStrateg = null;
	
	private boolean decorUnitShow = false;
	private int decorUnitHead = -1;
	private int decorUnitBody = -1;
	
	private boolean decorUnitsShow = false;
	/**
	 * Each entry is {head, body}, in that order.
	 */
	private int[][] decorUnitsDesc = null;
	/**
	 * Built by recalcParams: a Vector of lines, each a Vector whose element 0 is the line's int[4]
	 * parameters and whose remaining elements are {head, body} pairs.
	 */
	private Vector decorUnitsByLines = null;

	public GUIActivityTopText(GUIHandler guiHandler, Object context) {
		super(guiHandler, -1, -1, ANIM_TIME_MOUSE_HOLD, ANIM_TIME_MOUSE_HOLD, context);
	}
	
	protected void initDecorAvatar(StrategGraphic stratG) {
		decorStrateg = stratG;
	}
	
	protected void hideDecorAvatar() {
		decorStrateg = null;
	}
	
	protected void initDecorUnit(int head, int body) {
		decorUnitShow = true;
		decorUnitHead = head;
		decorUnitBody = body;
	}
	
	protected void hideDecorUnit() {
		decorUnitShow = false;
		decorUnitHead = -1;
		decorUnitBody = -1;
	}
	
	protected void initDecorUnits(int[][] units) {
		// A null or empty array hides the group instead of storing it, so drawing code never sees
		// an empty units list.
		if (units == null || units.length <= 0) hideDecorUnits();
		else {
			decorUnitsShow = true;
			decorUnitsDesc = units;
		}
	}
	
	protected void hideDecorUnits() {
		decorUnitsShow = false;
		decorUnitsDesc = null;
		decorUnitsByLines = null;
	}
	
	protected void initText(String text) {
		this.text = text;
	}
	
	public void activate() {activate(true);}
	
	/**
	 * The scroll offset is reset before recalcParams, so reopening always starts at the top (or
	 * centred when the content fits).
	 */
	public void activate(boolean animHeight) {
		
		super.activate();
		guiHandler.currentTopGUIActivity = this;
		drawArrowUp = false;
		drawArrowDown = false;
		vertOffset = 0;
		guiHandler.initWindowsParams(animHeight);
		recalcParams(animHeight);
		guiHandler.initVisibiblity();
	}

	/**
	 * Sums the top zone, the decoration moved below the first text (only one of the three getters
	 * with true can be non-zero), the adding text and the divider line; scroll clamping and arrow
	 * visibility all rely on this total.
	 */
	protected int getContentHeight() {
		
		return 	getTopContentPartHeight() + 
				getDecorUnitsHeight(true) +
				getDecorUnitHeight(true) + 
				getDecorAvatarHeight(true) + 
				getAddingTextHeight() + 
				getDecorDividerHeight();
	}
	
	protected int getTopContentPartHeight() {
	
		// The first text flows around the top-zone decorations, which stack vertically, so the top
		// part is the taller of the text and the stacked decorations.
		return Math.max(
				getDecorUnitHeight(false) + getDecorAvatarHeight(false),
				Math.max(
						getTextHeight(), 
						getDecorAvatarHeight(false)
				)
			);
	}
	
	/**
	 * One text line of space separates the two texts only when no decoration was moved between
	 * them and adding text exists.
	 */
	private int getDecorDividerHeight() {
		
		return (addingTextSplitedForShowType == SPLIT_SHOW_TYPE_NONE) && (textAddingProcessed != null)? getLinesHeight(1, guiHandler): 0;
	}
	
	/**
	 * Returns the avatar height only in the zone it belongs to: with forAddingZone true it needs
	 * the STRATEG split, with false it needs any other split. The height is the larger of the
	 * background's part below its anchor and pad[3], plus the larger of the background's part
	 * above and pad[2], plus padding on both sides.
	 */
	private int getDecorAvatarHeight(boolean forAddingZone) {
		
		int h = 0;
		
		if (
				decorStrateg != null && 
				
				(!forAddingZone || addingTextSplitedForShowType == SPLIT_SHOW_TYPE_STRATEG) &&
				(forAddingZone || addingTextSplitedForShowType != SPLIT_SHOW_TYPE_STRATEG)
		) {
			int[] pad = decorStrateg.getPaddings((byte)0, StrategAnimGroup.ANIMATION_STATE_STAY);
			
			h =	Math.max(
						guiHandler.personageBackgroundImage.sizeGp.heightGp - GUIHandler.AVATAR_BACKGROUND_VERT_OFFSET, 
						pad[3]
				) +
				Math.max(
						GUIHandler.AVATAR_BACKGROUND_VERT_OFFSET,
						pad[2]
				) +
				2 * DRAW_DECOR_AVATAR_PADDING;
		}
		
		return h;
	}
	
	/**
	 * Same zone test as the height; width is the left and right extents, each at least
	 * AVATAR_BACKGROUND_HORIZ_PADDING, plus padding on both sides.
	 */
	private int getDecorAvatarWidth(boolean forAddingZone) {
		
		int w = 0;
		
		if (
				decorStrateg != null && 
				
				(!forAddingZone || addingTextSplitedForShowType == SPLIT_SHOW_TYPE_STRATEG) &&
				(forAddingZone || addingTextSplitedForShowType != SPLIT_SHOW_TYPE_STRATEG)
		) {
			int[] pad = decorStrateg.getPaddings((byte)0, StrategAnimGroup.ANIMATION_STATE_STAY);
			
			w =	Math.max(AVATAR_BACKGROUND_HORIZ_PADDING, pad[0]) + 
				Math.max(AVATAR_BACKGROUND_HORIZ_PADDING, pad[1]) +
				2 * DRAW_DECOR_AVATAR_PADDING;
		}
		
		return w;
	}
	
	/**
	 * Total height of all wrapped unit lines: the last line's top offset plus its height. Zero
	 * until recalcParams has built decorUnitsByLines.
	 */
	private int getDecorUnitsHeight(boolean forAddingZone) {
		
		int h = 0;
			
		if (
				decorUnitsShow && decorUnitsByLines != null &&
				
				(!forAddingZone || addingTextSplitedForShowType == SPLIT_SHOW_TYPE_UNITS) &&
				(forAddingZone || addingTextSplitedForShowType != SPLIT_SHOW_TYPE_UNITS)
		) {
			Vector lastLine = (Vector)decorUnitsByLines.elementAt(decorUnitsByLines.size() - 1);
			int[] lineParam = (int[])lastLine.elementAt(0);
			
			h = lineParam[IDX_LINE_HEGHT] + 
				lineParam[IDX_LINE_VERT_OFFSET];
		}
		
		return h;
	}
	
	/**
	 * Mirrors getDecorAvatarHeight for the single unit, with paddings taken from MobUnitsHelper
	 * for its body and head.
	 */
	private int getDecorUnitHeight(boolean forAddingZone) {
		
		int h = 0;
	
		if (
			decorUnitShow && 
			
			(!forAddingZone || addingTextSplitedForShowType == SPLIT_SHOW_TYPE_UNIT) &&
			(forAddingZone || addingTextSplitedForShowType != SPLIT_SHOW_TYPE_UNIT)
		) {
			int[] pad = MobUnitsHelper.getPaddings(decorUnitBody, decorUnitHead, 0);
			
			h =	Math.max(
						guiHandler.personageBackgroundImage.sizeGp.heightGp - GUIHandler.AVATAR_BACKGROUND_VERT_OFFSET, 
						pad[3]
				) +
				Math.max(
						GUIHandler.AVATAR_BACKGROUND_VERT_OFFSET,
						pad[2]
				) +
				2 * DRAW_DECOR_AVATAR_PADDING;
		}
	
		return h;
	}
	
	private int getDecorUnitWidth(boolean forAddingZone) {
		
		int w = 0;
		
		if (
			decorUnitShow && 
			
			(!forAddingZone || addingTextSplitedForShowType == SPLIT_SHOW_TYPE_UNIT) &&
			(forAddingZone || addingTextSplitedForShowType != SPLIT_SHOW_TYPE_UNIT)
		) {
			int[] pad = MobUnitsHelper.getPaddings(decorUnitBody, decorUnitHead, 0);
			
			w =	Math.max(AVATAR_BACKGROUND_HORIZ_PADDING, pad[0]) + 
				Math.max(AVATAR_BACKGROUND_HORIZ_PADDING, pad[1]) +
				2 * DRAW_DECOR_AVATAR_PADDING;
		}
		
		return w;
	}

	private int getTextHeight() {
		
		if (textProcessed == null) return 0;
		
		int linesCount = textProcessed.getRowsCount();
		
		return getLinesHeight(linesCount, guiHandler);
	}
	
	private int getAddingTextHeight() {
		
		if (textAddingProcessed == null) return 0;
		
		int linesCount = textAddingProcessed.getRowsCount();
		
		return getLinesHeight(linesCount, guiHandler);
	}
	
	/**
	 * Lines plus the gaps between them, e.g. 3 lines with font height 20 and spacing 4 give 3*20 +
	 * 2*4 = 68; zero lines give 0.
	 */
	protected static int getLinesHeight(int linesCount, GUIHandler guiHandler) {
		
		return 	linesCount * guiHandler.font.fontHeightGp +
				(linesCount >= 1? linesCount - 1: 0) * guiHandler.textSpacing;
	}
	
	/**
	 * Clamped to at least 1 so a window narrower than the side paddings still gives a positive
	 * wrap width.
	 */
	protected int getWidthForText() {
		
		return Math.max(
				1,
				guiHandler.topWindow.widthContent - 2 * DRAW_TEXT_HORIZ_PADDING
		);
	}
	
	protected void recalcParams() {recalcParams(true);}
	
	/**
	 * Grows textZones by one each call. The first call starts from an empty int[0][0] array.
	 */
	private void addTextZone(int[] zone) { 
		if (textZones == null) {
			int[] dims = {0, 0};
			
			textZones = (int[][])Array.newInstance(int.class, dims);
		}
		
		int[][] old = textZones;
		textZones = new int[old.length + 1][];
		System.arraycopy(old, 0, textZones, 0, old.length);
		
		// stack the new zone below the previous one
		if (textZones.length >= 2) {
			zone[0] += 
					textZones[textZones.length - 2][1];
			
			zone[1] += 
					textZones[textZones.length - 2][1];
		}
		
		textZones[textZones.length - 1] = zone;
	}
	
	protected void recalcParams(boolean animHeight) {
		
		// Zones and the split type are rebuilt from scratch each call, so repeated calls after
		// resizes don't stack zones.
		textZones = null;
		
		addingTextSplitedForShowType = SPLIT_SHOW_TYPE_NONE;
		
		String textT = text == null? "": text;
		
		// the part after the divider marker is shown below the decorations, and the line break
		// before the marker is dropped
		int ind = textT.indexOf("\u1000\u1001");
		String text1 = textT, text2 = null;
		
		if (ind >= 0) {
			// A line break right before the marker is dropped, so "Hi\n" + marker + "More" gives
			// text1 "Hi" and text2 "More". A marker at index 0 leaves text1 empty.
			text1 = textT.substring(0, ind > 0 && textT.charAt(ind - 1) == '\n' ? ind - 1 : ind);
			text2 = textT.substring(ind + 2);
		}
		
		decorUnitsByLines = null;
		
		// Units always take the slot between the texts, even when there is no marker. They
		// therefore never create a text zone.
		if (decorUnitsShow) {
			addingTextSplitedForShowType = SPLIT_SHOW_TYPE_UNITS;
			
			decorUnitsByLines = new Vector();
		
			// The first line and its parameter array are created before the loop; each following
			// line is opened only when a unit does not fit.
			Vector curLine = new Vector();
			decorUnitsByLines.addElement(curLine);
			int[] lineParam = new int[4];
			curLine.addElement(lineParam);
			int accW = 0, accH = 0;
			int maxTopPadingInLine = 0, maxBottomPadingInLine = 0;
			
			for (int i = 0; i < decorUnitsDesc.length; ++i) {
				int head = decorUnitsDesc[i][0], 
					body = decorUnitsDesc[i][1];
			
				int[] pad = MobUnitsHelper.getPaddings(body, head, 0);
			
				// Only units after the first in a line add the DRAW_DECOR_AVATAR_PADDING gap in
				// front. Top and bottom extents are at least the background image's parts above
				// and below its anchor.
				int widthSelf =	Math.max(AVATAR_BACKGROUND_HORIZ_PADDING, pad[0]) + 
								Math.max(AVATAR_BACKGROUND_HORIZ_PADDING, pad[1]),	
					w = widthSelf + (accW > 0? DRAW_DECOR_AVATAR_PADDING: 0),
					topPadding = Math.max(GUIHandler.AVATAR_BACKGROUND_VERT_OFFSET, pad[2]),
					bottomPadding = Math.max(
							guiHandler.personageBackgroundImage.sizeGp.heightGp - GUIHandler.AVATAR_BACKGROUND_VERT_OFFSET, 
							pad[3]
					);
			
				// Greedy wrap. If widths were 120 with a gap of 10 in a 300-wide window, the line
				// takes 120 and then 130 (total 250), and the third unit (250 + 130 > 300) starts
				// a new line. The accW > 0 test keeps a unit wider than the window on its own line
				// instead of looping into empty lines.
				if (accW + w > guiHandler.topWindow.widthContent && accW > 0) {
					lineParam[IDX_LINE_WIDTH] = accW;
					lineParam[IDX_LINE_HEGHT] = maxTopPadingInLine + maxBottomPadingInLine;
					lineParam[IDX_LINE_VERT_OFFSET] = accH;
					lineParam[IDX_LINE_TOP_PADDING] = maxTopPadingInLine;
					
					accW = 0;
					accH += maxTopPadingInLine + maxBottomPadingInLine;
					maxTopPadingInLine = 0;
					maxBottomPadingInLine = 0;
					// The wrapped unit becomes the first of the new line, so its gap is dropped.
					w = widthSelf;
					curLine = new Vector();
					decorUnitsByLines.addElement(curLine);
					lineParam = new int[4];
					curLine.addElement(lineParam);
				}
				
				accW += w;
				maxTopPadingInLine = Math.max(maxTopPadingInLine, topPadding);
				maxBottomPadingInLine = Math.max(maxBottomPadingInLine, bottomPadding);
				
				curLine.addElement(new int[] {head, body});
			}
			
			// Closes the last line. decorUnitsDesc is non-empty whenever decorUnitsShow is set, so
			// accW is positive here.
			if (accW > 0) {
				lineParam[IDX_LINE_WIDTH] = accW;
				lineParam[IDX_LINE_HEGHT] = maxTopPadingInLine + maxBottomPadingInLine;
				lineParam[IDX_LINE_VERT_OFFSET] = accH;
				lineParam[IDX_LINE_TOP_PADDING] = maxTopPadingInLine;
			}
		}
		
		if (decorUnitShow) {
			// Moves the unit between the texts only if that slot is still free and the text has a
			// marker (even an empty tail counts); otherwise the unit becomes a zone the first text
			// wraps around.
			if (addingTextSplitedForShowType == SPLIT_SHOW_TYPE_NONE && text2 != null) {
				addingTextSplitedForShowType = SPLIT_SHOW_TYPE_UNIT;
			}
			else {
				// The zone is built with the split type already set, so getDecorUnitHeight(false)
				// and getDecorUnitWidth(false) return the real size here.
				addTextZone(new int[] {0, getDecorUnitHeight(false), getDecorUnitWidth(false), 0, 0});
			}
		}
		
		if (decorStrateg != null) {
			if (addingTextSplitedForShowType == SPLIT_SHOW_TYPE_NONE && text2 != null) {
				addingTextSplitedForShowType = SPLIT_SHOW_TYPE_STRATEG;
			}
			else {
				addTextZone(new int[] {0, getDecorAvatarHeight(false), getDecorAvatarWidth(false), 0, 0});
			}
		}

		// textZones must be complete before this call so that the first text wraps around the
		// decorations.
		textProcessed = new MystText();
		MystString mystString = new MystString();
		mystString.Create(text1, guiHandler.font);
		textProcessed.create(mystString, getWidthForText(), guiHandler.textSpacing, guiHandler.font, textZones, 0);	

		textAddingProcessed = null;
		
		// An empty tail after the marker builds no adding text, though it may still have moved a
		// decoration between the texts.
		if (text2 != null && text2.length() > 0) {
			textAddingProcessed = new MystText();
			MystString mystString1 = new MystString();
			mystString1.Create(text2, guiHandler.font);
			textAddingProcessed.create(mystString1, getWidthForText(), guiHandler.textSpacing, guiHandler.font, (int[][])null, 0);
		}

		// Window parameters are refreshed before reading heightContentByPosition for the offset
		// below.
		guiHandler.initWindowsParams(animHeight);
		
		int contentHeight = getContentHeight();
		
		// Content that fits is centred: window 400 and content 100 give vertOffset = -(200 - 50) =
		// -150, so drawing starts 150 lower. Otherwise the old offset is clamped into 0 .. content
		// - window so a shrink does not leave it past the end.
		if (guiHandler.topWindow.heightContentByPosition >= contentHeight) vertOffset = -(guiHandler.topWindow.heightContentByPosition / 2 - contentHeight / 2);
		else {
			if (vertOffset > contentHeight - guiHandler.topWindow.heightContentByPosition) vertOffset = contentHeight - guiHandler.topWindow.heightContentByPosition;
			if (vertOffset < 0) vertOffset = 0;
		}
		
		// The container is rebuilt each time, so the arrow components are added before
		// initArrowsPositions looks them up by id.
		uiConteiner.clear();
		uiConteiner.addComponent(guiHandler.topWindow);
		
		uiConteiner.addComponent(new UIComponent(this, GUIHandler.menuDecorator, UI_UP_ARROW, 0, false, false));
		uiConteiner.addComponent(new UIComponent(this, GUIHandler.menuDecorator, UI_DOWN_ARROW, 0, false, false));
		
		initArrows();
		initArrowsPositions();
		guiHandler.topWindow.setHandler(this);
	}
	
	/**
	 * Scrolls only when the content is taller than the window, so a centred (negative) offset is
	 * never changed. The result is clamped to 0 .. content - window, and the redraw flag and
	 * arrows are updated only if the offset actually moved.
	 */
	protected void changeVertOffset(int delta) {
		
		int contentHeight = getContentHeight();
		
		if (contentHeight > guiHandler.topWindow.heightContentByPosition) {
		
			int oldOffset = vertOffset;
			
			vertOffset += delta;
			
			if (vertOffset < 0) vertOffset = 0;
			if (vertOffset > contentHeight - guiHandler.topWindow.heightContentByPosition) vertOffset = contentHeight - guiHandler.topWindow.heightContentByPosition;
			
			if (oldOffset != vertOffset) {
				guiHandler.topWindow.needRedraw = true;
				initArrows();
			}
		}
	}
	
	/**
	 * Up shows when scrolled past the top; down shows when content remains below the visible
	 * height.
	 */
	protected void initArrows() {
		
		int contentHeight = getContentHeight();
		
		drawArrowUp = false; drawArrowDown = false;
		
		if (contentHeight > guiHandler.topWindow.heightContentByPosition) {
			if (vertOffset > 0) drawArrowUp = true;
			if (contentHeight - vertOffset > guiHandler.topWindow.heightContentByPosition) drawArrowDown = true;
			
		}
	}
	
	protected void initArrowsPositions() {
		
		UIComponent arrowUpC = uiConteiner.getComponent(UI_UP_ARROW);
		
		if (arrowUpC != null) {			
			// The up arrow is placed ARROW_OFFSET_FOR_BOT above the content top; the down arrow
			// below overlaps the content bottom by the image height less that offset.
			arrowUpC.setPosition(
							guiHandler.screenWidth, guiHandler.screenHeight, 
							3, 0, 
							4, guiHandler.topWindow.yContent - ARROW_OFFSET_FOR_BOT, 
							0, 
							guiHandler.topWindow.widthContent, 
							0, GUIHandler.arrowImage.sizeGp.heightGp
			);
		}
		
		UIComponent arrowDownC = uiConteiner.getComponent(UI_DOWN_ARROW);
		
		if (arrowDownC != null) {
			arrowDownC.setPosition(
							guiHandler.screenWidth, guiHandler.screenHeight, 
							3, 0, 
							4, 
							guiHandler.topWindow.yContent + 
							guiHandler.topWindow.heightContent - 
							(GUIHandler.arrowImage.sizeGp.heightGp - ARROW_OFFSET_FOR_BOT), 
							0, 
							guiHandler.topWindow.widthContent, 
							0, GUIHandler.arrowImage.sizeGp.heightGp
			);
		}
	}
	
	public void onChangeResolution(int w, int h, int density) {
		super.onChangeResolution(w, h, density);
		recalcParams();
	}
	
	/**
	 * Ignores availHeight and always asks for the full content height.
	 */
	public int getPreferContentHeight(int availHeight) {
		
		return getContentHeight();
	}
	
	public void functional(boolean wasFontAnimation) {
		super.functional(wasFontAnimation);
		
		// Redraws only when the menu animates and the last paint drew animated symbols.
		if (guiHandler.animateMenu) {
			if (wasFontAnimation && 
			    haveAnimSymbols) guiHandler.topWindow.needRedraw = true;
		}
	}
	
	/**
	 * Releases both hold directions as well, so an arrow hold cannot keep scrolling after all
	 * pointers are released.
	 */
	public void realeasPointerAll() {
		
		super.realeasPointerAll();
		
		releasRightAll();
		releasLeftAll();
	}
	
	/**
	 * The redraw flag is set even when changeVertOffset left the offset unchanged.
	 */
	public void horizHoldAction(int delta) {
		super.horizHoldAction(delta);		
		changeVertOffset(delta);	
		guiHandler.topWindow.needRedraw = true;
	}

	public void paintUIComponentOver(UIComponent uiComponent, GPCanvas g) {

	}

	public boolean isTouchIgnoredUIComponent(UIComponent uiComponent,  int x, int y) {
		return false;
	}

	public void paintUIComponent(UIComponent uiComponent, GPCanvas g) {
		
		switch (uiComponent.id) {			
			// Arrows are drawn only while scrolling that way is possible, centred horizontally in
			// their component.
			case UI_UP_ARROW:
				if (drawArrowUp) {
					g.drawImage(
									GUIHandler.arrowImage, 
									uiComponent.widthContent / 2 - GUIHandler.arrowImage.sizeGp.widthGp / 2, 
									0, 
									0
					);
				}
			break;
			case UI_DOWN_ARROW:
				if (drawArrowDown) {
					g.drawRegion(
							GUIHandler.arrowImage, 
							0, 
							0, 
							GUIHandler.arrowImage.sizeGp.widthGp, 
							GUIHandler.arrowImage.sizeGp.heightGp, 
							1, 
							uiComponent.widthContent / 2 - GUIHandler.arrowImage.sizeGp.widthGp / 2, 
							0, 
							0
					);	
				}
			break;
			case 101:
				
				// offset tracks the y of the zone below the first text and starts under the top
				// part.
				// addingOffset starts under a top-zone unit, which takes the first zone.
				int addingOffset = getDecorUnitHeight(false), offset = getTopContentPartHeight();
				
				// Units are drawn in two passes, all backgrounds and then all units, so every
				// background lies below every unit.
				if (decorUnitsShow && decorUnitsByLines != null && addingTextSplitedForShowType == SPLIT_SHOW_TYPE_UNITS) {
				
					drawUnitsLines(uiComponent, g, offset, 0);
					drawUnitsLines(uiComponent, g, offset, 1);
					
					int[] lineParam = (int[])((Vector)decorUnitsByLines.elementAt(decorUnitsByLines.size() - 1)).elementAt(0);
					offset += lineParam[IDX_LINE_HEGHT] + 
							  lineParam[IDX_LINE_VERT_OFFSET];
				}
				
				if (decorStrateg != null) {
					
					int[] pad = decorStrateg.getPaddings((byte)0, StrategAnimGroup.ANIMATION_STATE_STAY);
					
					int x0 = -1;
					int y0 = -1;
					
					// In the top zone the avatar sits below a top-zone unit (addingOffset), at the
					// left inside the text padding or centred when the first zone's flag is 1.
					// Between the texts it is centred at offset.
					if (addingTextSplitedForShowType != SPLIT_SHOW_TYPE_STRATEG) {
						boolean textInCenter = false;
						
						// textZones is non-null here because a top-zone avatar always adds a zone
						// in recalcParams.
						if (textZones.length > 0 && textZones[0][4] == 1) textInCenter = true;
					
						if (textInCenter) x0 = uiComponent.widthContent / 2;
						else		  	  x0 = DRAW_TEXT_HORIZ_PADDING + 
											   DRAW_DECOR_AVATAR_PADDING + 
											   Math.max(
													AVATAR_BACKGROUND_HORIZ_PADDING, 
													pad[0]
											   );	
						
						y0 = Math.max(
								GUIHandler.AVATAR_BACKGROUND_VERT_OFFSET,
								pad[2]
							 ) +
							 DRAW_DECOR_AVATAR_PADDING - 
							 vertOffset + 
							 addingOffset;
						
						// Updated here but reset before the unit is drawn below.
						addingOffset += getDecorAvatarHeight(false);
					} 
					else {
						x0 = uiComponent.widthContent / 2;
						
						y0 = Math.max(
								GUIHandler.AVATAR_BACKGROUND_VERT_OFFSET,
								pad[2]
							 ) +
							 offset +
							 DRAW_DECOR_AVATAR_PADDING -
			     			 vertOffset;
						
						// Uses the true-zone height so offset moves exactly as much as
						// getContentHeight counts.
						offset += getDecorAvatarHeight(true);
					}
					
					g.drawImage(
							guiHandler.personageBackgroundImage, 
							x0 - GUIHandler.AVATAR_BACKGROUN_HORIZ_OFFSET, 
							y0 - GUIHandler.AVATAR_BACKGROUND_VERT_OFFSET, 
							0
					);
					
					decorStrateg.draw(
							g, 
							x0, 
							y0, 
							(byte)0, 
							StrategAnimGroup.ANIMATION_STATE_STAY, 
							0L, 
							true
					);
				}
				
				if (decorUnitShow) {
					int[] pad; pad = MobUnitsHelper.getPaddings(decorUnitBody, decorUnitHead, 0);
					// the top-zone unit sits in the first zone, above the avatar
					addingOffset = 0;
					
					int x0 = -1;
					int y0 = -1;
					
					if (addingTextSplitedForShowType != SPLIT_SHOW_TYPE_UNIT) {
						boolean textInCenter = false;
						
						if (textZones.length > 0 && textZones[0][4] == 1) textInCenter = true;
					
						if (textInCenter) x0 = uiComponent.widthContent / 2;
						else		  	  x0 = DRAW_TEXT_HORIZ_PADDING + 
											   DRAW_DECOR_AVATAR_PADDING + 
											   Math.max(
													AVATAR_BACKGROUND_HORIZ_PADDING, 
													pad[0]
											   );	
						
						y0 = Math.max(
								GUIHandler.AVATAR_BACKGROUND_VERT_OFFSET,
								pad[2]
							 ) +
							 DRAW_DECOR_AVATAR_PADDING - 
							 vertOffset + 
							 addingOffset;
						
					} else {
						x0 = uiComponent.widthContent / 2;
						
						y0 = Math.max(
								GUIHandler.AVATAR_BACKGROUND_VERT_OFFSET,
								pad[2]
							 ) +
							 offset +
							 DRAW_DECOR_AVATAR_PADDING -
			     			 vertOffset;
						
						offset += getDecorUnitHeight(true);
					}					
					
					drawUnit(g, x0, y0, decorUnitBody, decorUnitHead);
				}
				
				offset += getDecorDividerHeight();
				
				// Both texts are drawn with a -vertOffset shift; the first uses the text zones for
				// wrapping, the second is shifted further by offset and has no zones.
				haveAnimSymbols = 
					textProcessed.draw(
								g, 
								0, 
								0, 
								uiComponent.widthContent,
								uiComponent.heightContent, 
								-vertOffset, 
								0, 
								guiHandler.font,
								textZones, 
								0
					);
				
				if (textAddingProcessed != null) {
						
					if (
						textAddingProcessed.draw(
									g, 
									0, 
									0, 
									uiComponent.widthContent,
									uiComponent.heightContent, 
									-vertOffset + offset, 
									0, 
									guiHandler.font,
									(int[][])null, 
									0
						)
					) haveAnimSymbols = true;
				}
			break;
		}
	}
	
	// type 0 draws the backgrounds, type 1 draws the units
	private void drawUnitsLines(UIComponent uiComponent, GPCanvas g, int addingOffset, int type) {

		for (int lineIndex = 0; lineIndex < decorUnitsByLines.size(); ++lineIndex) {
			Vector line = (Vector)decorUnitsByLines.elementAt(lineIndex);
	
			int[] lineParam = (int[])line.elementAt(0);
			// Each line is centred horizontally; y0 is the anchor line, the line's top offset plus
			// its tallest top extent, so units of different heights share one baseline.
			int x0 = (uiComponent.widthContent - lineParam[IDX_LINE_WIDTH]) / 2;
			int y0 = -vertOffset + addingOffset + lineParam[IDX_LINE_VERT_OFFSET] + lineParam[IDX_LINE_TOP_PADDING];
			
			// Starts at 1 because element 0 holds the line's parameters rather than a unit.
			for (int i = 1; i < line.size(); ++i) {
				lineParam = (int[])line.elementAt(i);
				
				int[] params = lineParam;
				
					int[] pad = MobUnitsHelper.getPaddings(params[1], params[0], 0);
					
					// The anchor x is the left extent past the unit's slot start, matching the
					// widths summed in recalcParams.
					int legX = x0 + Math.max(AVATAR_BACKGROUND_HORIZ_PADDING, pad[0]);				
					
					switch (type) {
					case 0:
						g.drawImage(
								guiHandler.personageBackgroundImage, 
								legX - GUIHandler.AVATAR_BACKGROUN_HORIZ_OFFSET,
								y0 - GUIHandler.AVATAR_BACKGROUND_VERT_OFFSET, 0
						);
						
						break;
					case 1:
						MobUnitsHelper.draw(
								g, 
								legX, 
								y0, 
								params[1], 
								params[0], 
								0, 
								0,
								0
						);							
						
						break;
					}
					
					// Advances by the unit's width plus the gap; the gap after the last unit is
					// never used.
					x0 +=	Math.max(AVATAR_BACKGROUND_HORIZ_PADDING, pad[0]) + 
							Math.max(AVATAR_BACKGROUND_HORIZ_PADDING, pad[1]) +
							DRAW_DECOR_AVATAR_PADDING;					
				
			}
		}
	}
	
	/**
	 * Draws the background first so the unit appears on top, both anchored at (x0, legY).
	 */
	private void drawUnit(GPCanvas g, int x0, int legY, int body, int head) {
	
		g.drawImage(
				guiHandler.personageBackgroundImage, 
				x0 - GUIHandler.AVATAR_BACKGROUN_HORIZ_OFFSET, 
				legY - GUIHandler.AVATAR_BACKGROUND_VERT_OFFSET, 
				0
		);
		
		MobUnitsHelper.draw(
							g, 
							x0, 
							legY, 
							body,
							head,
							0, 
							0, 
							0
		);
	}

	public void clickUIComponent(UIComponent uiComponent) {
		
	}

	public void kineticDragUIComponent(UIComponent uiComponent, int dx, int dy) {
		
		switch (uiComponent.id) {	
			case UI_UP_ARROW:
				break;
			
			case UI_DOWN_ARROW:
				break;
				
			case 101:
				if (dy != 0) {
					// Dragging down (positive dy) lowers the offset and reveals earlier content.
					changeVertOffset(-dy);
					guiHandler.topWindow.needRedraw = true;
				}
			break;
		}
	}

	public void dragUIComponent(UIComponent uiComponent, int dx, int dy, int x, int y) {
	
		switch (uiComponent.id) {	
			case UI_UP_ARROW:
				break;
			
			case UI_DOWN_ARROW:
				break;
				
			case 101:
				// Unlike kineticDragUIComponent, no redraw is forced here; changeVertOffset sets
				// the flag only when the offset changes.
				if (dy != 0) changeVertOffset(-dy);
			break;
		}
	}

	public void pressUIComponent(UIComponent uiComponent,  int x, int y) {
		
		switch (uiComponent.id) {			
			case UI_UP_ARROW:
				// A press on a hidden arrow is ignored, so no hold starts in a direction that
				// cannot scroll.
				if (drawArrowUp) pressLeft();
				break;
				
			case UI_DOWN_ARROW:
				if (drawArrowDown) pressRight();
				break;
				
			case 101:
				break;
		}
	}

	public void releaseUIComponent(UIComponent uiComponent, int x, int y) {
		
	}

	public void releasPressedUIComponent(UIComponent uiComponent) {
		
		switch (uiComponent.id) {		
			case UI_UP_ARROW:
				if (drawArrowUp) releasLeftAll();
				break;
				
			case UI_DOWN_ARROW:
				if (drawArrowDown) releasRightAll();
				break;
				
			case 101:
				break;
		}
	}

	public void flingUIComponent(UIComponent uiComponent, int velX, int velY) {
		
	}

	/**
	 * Moving the window only shifts the arrows; text layout does not depend on position.
	 */
	public void animateYUIComponent(UIComponent uiComponent, int delta) {

		switch (uiComponent.id) {
			case 101:
				initArrowsPositions();
			break;
		}
	}

	public void finishAnimationYUIComponent(UIComponent uiComponent) {
		
		switch (uiComponent.id) {
		case 101:
			// Window parameters are refreshed before positioning, because the arrow positions read
			// topWindow's content y and height.
			guiHandler.initWindowsParams();
			initArrowsPositions();
		break;
		}
	}

	public void clickUIComponent(UIComponent uiComponent, int x, int y) {
		
	}

	/**
	 * A height or width change alters wrapping and centring, so the full layout is redone for
	 * every non-zero step.
	 */
	public void animateHeightUIComponent(UIComponent uiComponent, int delta) {
		
		switch (uiComponent.id) {
		case 101:
			if (delta != 0) recalcParams();
		break;
		}
	}

	public void finishAnimationHeightUIComponent(UIComponent uiComponent) {
				
	}

	public void animateWidthUIComponent(UIComponent uiComponent, int delta) {
		
		switch (uiComponent.id) {
		case 101:
			if (delta != 0) recalcParams();
		break;
		}
	}

	public void finishAnimationWidthUIComponent(UIComponent uiComponent) {
		
	}

	public void animateXUIComponent(UIComponent uiComponent, int delta) {
		
		switch (uiComponent.id) {
		case 101:
			initArrowsPositions();
		break;
		}
	}

	public void finishAnimationXUIComponent(UIComponent uiComponent)  {
		
	}

	public void overUIComponent(UIComponent uiComponent, int x, int y, boolean first) {
		
		
	}
	
	

}
