/*
 * Shows a sixteen-slot inventory panel around a character figure and turns keyboard, pointer and
 * soft-button input into numbered action events for the GUI handler. init stores the slot data and
 * style. activate sets up the windows and calls recalcParams, which derives an even slot size from
 * the bot window's content area and fills slotsPositions with eight slots on a ring and eight in a
 * two-column grid. paintUIComponent draws component 100 from those positions, and
 * getSlotUnderCoord maps pointer coordinates back to slot indices. Selection state lives in
 * curSlotInd, isPress, pressedSlotInd and preventClick, and changes post events 2 to 5 to
 * currentEventListener and commonEvents when they are set.
 */
package game.menu;

import com.welvoto.fow.game1.gamemath.gamepoints.GPHelper;
import com.welvoto.fow.game1.gamemath.gamepoints.GPRectI;
import com.welvoto.fow.game1.gamemath.gamepoints.GPSizeI;
import com.welvoto.framework.FrameWork;

import core.gprenderer.GPCanvas;
import core.gprenderer.GPSprite;
import core.gui.UIComponent;
import core.gui.UIComponentHandler;

import game.commons.GameEffects;
import game.commons.SoundManager;

import legacy.StrategAnimGroup;
import legacy.StrategGraphic;

public class GUIActivityInventory extends GUIBaseActivity implements UIComponentHandler
{

	/**
	 * cos 45° scaled by 1000000, so integer math gives a diagonal offset as COS_45_1000000 *
	 * radius / 1000000; radius 61 gives 43133466 / 1000000 = 43.
	 */
	protected final static long COS_45_1000000 = 707106L;

	/**
	 * Slot count: the keyboard tables and the default per-slot arrays hold this many entries, and
	 * curSlotInd is always clamped into 0..15.
	 */
	protected final static int SLOTS_MAX_COUNT = 16;

	/**
	 * Gap in gp units between neighbouring slots on the ring and in the grid, and between the ring
	 * and the grid.
	 */
	protected static final int SLOTS_MARGIN = GPHelper.ptsToGp(3);

	protected int paddingForBorder;

	/**
	 * Cursor successor of each slot for forward keyboard moves; following it from 0 gives
	 * 0,6,1,5,2,13,3,4,7,9,11,14,8,10,12,15 and back to 0. That walks the ring by increasing y,
	 * smaller x first, then the grid column by column, so all 16 slots form one cycle.
	 */
	protected static final int[] SLOTS_ORDER_NEXT_KEYBOARD = new int[]
			{
					/* 0 -> */ 6,
					/* 1 -> */ 5,
					/* 2 -> */ 13,
					/* 3 -> */ 4,
					/* 4 -> */ 7,
					/* 5 -> */ 2,
					/* 6 -> */ 1,
					/* 7 -> */ 9,
					/* 8 -> */ 10,
					/* 9 -> */ 11,
					/* 10 -> */ 12,
					/* 11 -> */ 14,
					/* 12 -> */ 15,
					/* 13 -> */ 3,
					/* 14 -> */ 8,
					/* 15 -> */ 0
			};


	/**
	 * Exact inverse of SLOTS_ORDER_NEXT_KEYBOARD, so PREV[NEXT[i]] == i for every slot; both
	 * tables must change together to keep a single cycle.
	 */
	protected static final int[] SLOTS_ORDER_PREV_KEYBOARD = new int[]
			{
					/* 0 -> */ 15,
					/* 1 -> */ 6,
					/* 2 -> */ 5,
					/* 3 -> */ 13,
					/* 4 -> */ 3,
					/* 5 -> */ 1,
					/* 6 -> */ 0,
					/* 7 -> */ 4,
					/* 8 -> */ 14,
					/* 9 -> */ 7,
					/* 10 -> */ 8,
					/* 11 -> */ 9,
					/* 12 -> */ 10,
					/* 13 -> */ 2,
					/* 14 -> */ 11,
					/* 15 -> */ 12
			};

	protected static final int HOLD_KEYBOARD_ANIM_TIME = 300;
	
	/**
	 * Classic keeps a cursor slot that is highlighted, moved by keys or hover and activated by
	 * fire or a second tap, and shows counts. Modern draws no cursor: a tap activates a slot at
	 * once and only pressedSlotInd gets the pressed look. Any other value matches neither branch
	 * in the style switches, so backgrounds, keys and taps are skipped.
	 */
	public static final int STYLE_CLASSIC_WITH_CURSOR = 0;
	public static final int STYLE_MODERN_WITHOUT_CURSOR = 2;

	/**
	 * True while fire or a pointer press is held on the cursor slot in classic style; paint then
	 * gives the cursor slot the press look.
	 */
	protected boolean isPress = false;
	protected int curSlotInd = 0;
	/**
	 * Inner fill colours of the press and select looks; the base look has no inner fill.
	 */
	protected final static int COLOR_PRESS_BUTTON_BACK = 0x205920;
	protected final static int COLOR_SELECT_BUTTON_BACK = 0x454534;

	/**
	 * Slot size the shared template sprites were last drawn for; -1 makes the next non-OpenGL
	 * paint redraw them.
	 */
	protected static int curButtonForSlotSize = -1;

	/**
	 * The template sprites are static, so every instance shares them; they only grow to the
	 * largest slot size seen, and paint crops them to slotSize with drawRegion.
	 */
	protected static GPSprite curButtonImage = null;
	
	protected static GPSprite curButtonSelectImage = null;

	protected static GPSprite curButtonPressImage = null;

	/**
	 * Slot held by the pointer in modern style, or -1; set on press, possibly to -1 when no slot
	 * is hit, and cleared by releasPressedUIComponent.
	 */
	protected int pressedSlotInd = -1;


	/**
	 * Set by hover moves in classic style when the pointer reports a slot other than the cursor;
	 * while true, a press or tap on the cursor slot neither sets isPress nor activates it.
	 */
	protected boolean preventClick = false;

	/**
	 * An empty string means no label, and an empty left text also disables the left soft button in
	 * recalcParams. paint calls length() on all three texts, so none may be null once painting
	 * starts.
	 */
	protected String leftSoftText = "";
	protected String rightSoftText = "";
	protected String midSoftText = "";

	public GUIActivityInventory(GUIHandler guiHandler, Object userObject)
	{
		super(guiHandler, 300, 300, -1, -1, userObject);
	}

	/**
	 * Passed to positionateSoftButtons; when true, the left soft action posts the right soft event
	 * 4 instead of 5.
	 */
	protected boolean justMid = false;

	/**
	 * Stores the slot arrays by reference, so later changes by the caller show on the next paint.
	 * Each array must have at least SLOTS_MAX_COUNT entries because paint reads indices 0..15;
	 * slotsNumbers may be null. The starting cursor is clamped (20 becomes 15, -3 becomes 0), and
	 * no event is posted until activate.
	 */
	protected void init(String[] symbols, int numbers[], boolean[] puttons, int curSlotInd,

						String leftSoftText,
						String rightSoftText,
						String midSoftText,
						boolean justMid,
						StrategGraphic curStrategGraphic,
						int hightlightedItemIndex,
						int style
						)
	{
		this.slotsSymbols = symbols;
		this.slotsNumbers = numbers;
		this.slotPutons = puttons;

		this.curSlotInd = curSlotInd;
		this.leftSoftText = leftSoftText;
		this.rightSoftText = rightSoftText;
		this.midSoftText = midSoftText;
		this.justMid = justMid;

		strategGraphic = curStrategGraphic;

		this.hightlightedItemIndex = hightlightedItemIndex;

		this.currentStyle = style;

		if (
				this.curSlotInd < 0
				)
				this.curSlotInd = 0;
		if (
				this.curSlotInd > SLOTS_MAX_COUNT - 1
				)
				this.curSlotInd = SLOTS_MAX_COUNT - 1;

	}

	
	/**
	 * The forced setCurSlotInd posts event 2 even when the cursor is unchanged, so listeners learn
	 * the starting slot. recalcParams runs after initWindowsParams and reads the bot window's
	 * content size.
	 */
	@Override
	public void activate()
	{
		super.activate();

		paddingForBorder = GUIDecorator.toothBorderImageWidth;


		guiHandler.hideTopWindow();
		
		setCurSlotInd(curSlotInd, true);
		
		guiHandler.initWindowsParams();

		recalcParams();


		guiHandler.initVisibiblity();
	}

	/**
	 * Keyboard and pointer path: plays the select sound on every call, even when the index will
	 * not change, then delegates without force, so an unchanged index posts no event.
	 */
	protected void setCurSlotInd(int ind)
	{
		
		SoundManager.instance.play(
				SoundManager.instance.soundPoolInterface,
				SoundManager.instance.soundInterfaceSelect, null, true, false);

		setCurSlotInd(ind, false);
	}

	/**
	 * ind is clamped into 0..15 before the comparison, so out-of-range requests select the nearest
	 * end slot. Event 2 carries {curSlotInd, currentStyle} and goes to each non-null listener only
	 * when the index changes or force is set, and only then is a redraw requested.
	 */
	protected void setCurSlotInd(int ind, boolean force)
	{
		if (
			ind < 0
		)
			ind = 0;
		if (
			ind > SLOTS_MAX_COUNT - 1
		)
			ind = SLOTS_MAX_COUNT - 1;

		if (
				curSlotInd != ind ||
				force
		)
		{
			curSlotInd = ind;
			
			if (guiHandler.currentEventListener != null)
				guiHandler.addActionEvent(guiHandler.currentEventListener, 2, new int[] {curSlotInd, currentStyle});
			if (guiHandler.commonEvents != null)
				guiHandler.addActionEvent(guiHandler.commonEvents, 2, new int[] {curSlotInd, currentStyle});
	
			
			guiHandler.botWindow.needRedraw = true;

		}
	}

		/**
		 * Largest slot size that fits contentHeight in both layouts. slotSize3 fits four grid rows
		 * with five margins. slotSize1 solves 2*radius + s = h for s, with radius = (M +
		 * s)*1000000/707106, after scaling both sides by 353553/1000000. With h = 400 and M = 3:
		 * slotSize3 = 385/4 = 96, slotSize1 = 138421200/1353553 = 102, so the result is 96.
		 */
		protected int getSlotHeight(int contentHeight)
		{
			int slotSize3 = (contentHeight - SLOTS_MARGIN * 5) / 4;
			int slotSize1 = (int)((353553L * contentHeight - SLOTS_MARGIN * 1000000) / 1353553L);

			return Math.min(slotSize1, slotSize3);
		}

		/**
		 * Solves the full layout width 2*radius + 3*s + 2*M = w (ring, gap and two grid columns)
		 * for s with the same scaling. With w = 600 and M = 3 it gives 207010482/2060659 = 100.
		 */
		protected int getSlotWidth(int contentWidth)
		{
			int slotSize3 = (int)((353553L * contentWidth - 1707106L * SLOTS_MARGIN) / 2060659L);

			return slotSize3;
		}


		/**
		 * Radius (M + slotSize)/cos 45° puts each diagonal slot's centre M + slotSize from both
		 * axes, leaving a gap of M beside the axis slots. The +1 makes up for the truncating
		 * division: slotSize 40 with M = 3 gives 43000000/707106 = 60, then 61.
		 */
		protected int getRadius(int slotSize)
		{
			return (int)(1000000L * (SLOTS_MARGIN + slotSize) / 707106L + 1);
		}

	/**
	 * Takes the smaller of the height- and width-based sizes. Rounding it down to even lets
	 * slotSize / 2 centre exactly, and the floor of 2 keeps slots visible: 96 and 100 give 96, and
	 * 97 would become 96.
	 */
	@Override
	protected void recalcParams()
	{
		int slotSize2 = getSlotHeight(guiHandler.botWindow.heightContent);
		int slotSize3 = getSlotWidth(guiHandler.botWindow.widthContent);

		slotSize = Math.min(slotSize2, slotSize3);

		// Negative odd values give -1 here and are not changed, but the next check raises anything
		// at or below 1 to 2.
		if (
				slotSize % 2 == 1
		)
			slotSize--;


		if (
				slotSize <= 1
		)
			slotSize = 2;

		int radius = getRadius(slotSize);

		// тут считаем смещения для циклической раскладки слотов - это по сути форма слотов
		{
			// The whole layout is 2*radius + 3*slotSize + 2*SLOTS_MARGIN wide and 2*radius +
			// slotSize high; it is centred in the content area, and the ring centre lies radius +
			// slotSize/2 in from its top-left.
			int widthAll = radius * 2 + slotSize + SLOTS_MARGIN * 2 + slotSize * 2;
			int heightAll = radius * 2 + slotSize;

			int startX = guiHandler.botWindow.widthContent / 2 - widthAll / 2;
			int startY = guiHandler.botWindow.heightContent / 2 - heightAll / 2;

			personageCenterX = startX + radius + slotSize / 2;
			personageCenterY = startY + radius + slotSize / 2;

			// Positions are top-left corners of squares centred on the ring: slot 0 at (0,
			// -radius) from the centre, 2 at (+radius, 0), 4 at (0, +radius), 5 at (-radius, 0),
			// and 1, 3, 6 and 13 on the diagonals at radius*cos 45°.
			slotsPositions[0][0] = personageCenterX - slotSize / 2;
			slotsPositions[0][1] = personageCenterY - radius - slotSize / 2;

			slotsPositions[1][0] = (int) (personageCenterX + COS_45_1000000 * radius / 1000000 - slotSize / 2);
			slotsPositions[1][1] = (int) (personageCenterY - COS_45_1000000 * radius / 1000000 - slotSize / 2);

			slotsPositions[2][0] = personageCenterX + radius - slotSize / 2;
			slotsPositions[2][1] = personageCenterY - slotSize / 2;

			slotsPositions[3][0] = (int) (personageCenterX + COS_45_1000000 * radius / 1000000 - slotSize / 2);
			slotsPositions[3][1] = (int) (personageCenterY + COS_45_1000000 * radius / 1000000 - slotSize / 2);

			slotsPositions[4][0] = personageCenterX - slotSize / 2;
			slotsPositions[4][1] = personageCenterY + radius - slotSize / 2;

			slotsPositions[5][0] = personageCenterX - radius - slotSize / 2;
			slotsPositions[5][1] = personageCenterY - slotSize / 2;

			slotsPositions[6][0] = (int) (personageCenterX - COS_45_1000000 * radius / 1000000 - slotSize / 2);
			slotsPositions[6][1] = (int) (personageCenterY - COS_45_1000000 * radius / 1000000 - slotSize / 2);

			// тут считаем смещения для развернутой раскладки слотов - это по сути сетка
			slotsPositions[7][0] = personageCenterX + radius + slotSize / 2 + SLOTS_MARGIN;
			slotsPositions[7][1] = personageCenterY - slotSize - slotSize - SLOTS_MARGIN - SLOTS_MARGIN / 2;

			// Grid columns start one margin past the ring's outer edge, and the second column is
			// one slotSize + M further. Rows 7/8 and 9/10 lie on one side of the centre's y and
			// 11/12 and 14/15 on the other, with gaps of M between rows.
			slotsPositions[8][0] = personageCenterX + radius + slotSize / 2 + SLOTS_MARGIN + slotSize + SLOTS_MARGIN;
			slotsPositions[8][1] = personageCenterY - slotSize - slotSize - SLOTS_MARGIN - SLOTS_MARGIN / 2;

			slotsPositions[9][0] = personageCenterX + radius + slotSize / 2 + SLOTS_MARGIN;
			slotsPositions[9][1] = personageCenterY - slotSize - SLOTS_MARGIN / 2;

			slotsPositions[10][0] = personageCenterX + radius + slotSize / 2 + SLOTS_MARGIN + slotSize + SLOTS_MARGIN;
			slotsPositions[10][1] = personageCenterY - slotSize - SLOTS_MARGIN / 2;

			slotsPositions[11][0] = personageCenterX + radius + slotSize / 2 + SLOTS_MARGIN;
			slotsPositions[11][1] = personageCenterY + SLOTS_MARGIN / 2;

			slotsPositions[12][0] = personageCenterX + radius + slotSize / 2 + SLOTS_MARGIN + slotSize + SLOTS_MARGIN;
			slotsPositions[12][1] = personageCenterY + SLOTS_MARGIN / 2;

			// Slot 13 is the ring's remaining diagonal, listed among the grid entries.
			slotsPositions[13][0] = (int) (personageCenterX - COS_45_1000000 * radius / 1000000 - slotSize / 2);
			slotsPositions[13][1] = (int) (personageCenterY + COS_45_1000000 * radius / 1000000 - slotSize / 2);

			slotsPositions[14][0] = personageCenterX + radius + slotSize / 2 + SLOTS_MARGIN;
			slotsPositions[14][1] = personageCenterY + SLOTS_MARGIN / 2 + slotSize + SLOTS_MARGIN;

			slotsPositions[15][0] = personageCenterX + radius + slotSize / 2 + SLOTS_MARGIN + slotSize + SLOTS_MARGIN;
			slotsPositions[15][1] = personageCenterY + SLOTS_MARGIN / 2 + slotSize + SLOTS_MARGIN;
		}


		// Components are rebuilt on every call: soft buttons first, then the bot window, whose
		// handler is set to this activity.
		uiConteiner.clear();
		GUIHandler.positionateSoftButtons(justMid, uiConteiner, this, guiHandler.screenWidth, guiHandler.screenHeight, guiHandler.font, guiHandler.getSoftHeight());

		// Only an empty, non-null left text disables the left soft button; a null text leaves it
		// enabled.
		if (
				leftSoftText != null
				&&
				leftSoftText.length() == 0
		)
		{
			// left soft button
			uiConteiner.getComponent(10).enabled = false;

		}


		uiConteiner.addComponent(guiHandler.botWindow);

		guiHandler.botWindow.setHandler(this);

	}

	@Override
	public void onChangeResolution(int width, int height, int density)
	{
		super.onChangeResolution(width, height, density);

		recalcParams();
	}

	/**
	 * Sizes the ring for two thirds of the offered height and the preferred width, with the same
	 * even rounding as recalcParams but without the floor at 2, and returns the ring height
	 * 2*radius + slotSize. E.g. height 600 becomes 400; if the width also allows 96, then with M =
	 * 3 the radius is 141 and the result is 2*141 + 96 = 378.
	 */
	@Override
	public int getPreferContentHeight(int height)
	{
		height = height * 2 / 3;

		int slotSize2 = getSlotHeight(height);

		int width = getPreferContentWidth();

		int slotSize3 = getSlotWidth(width);

		int internalSlotSize = Math.min(slotSize2, slotSize3);
		if (
			internalSlotSize % 2 == 1
		)
			internalSlotSize--;

		int radius = getRadius(internalSlotSize);

		return (radius * 2 + internalSlotSize);
	}

	/**
	 * -1 until recalcParams runs; paint skips the slot panel while it is negative.
	 */
	protected int slotSize = -1;

	protected StrategGraphic strategGraphic = null;

	protected String[] slotsSymbols = new String[SLOTS_MAX_COUNT];

	protected int[] slotsNumbers = new int[SLOTS_MAX_COUNT];

	protected boolean[] slotPutons = new boolean[SLOTS_MAX_COUNT];

	/**
	 * Top-left corner of each slot square, filled by recalcParams and read by paint and
	 * getSlotUnderCoord.
	 */
	protected int[][] slotsPositions = new int[SLOTS_MAX_COUNT][2];


	/**
	 * Ring centre; the character figure is drawn relative to it.
	 */
	protected int personageCenterX = -1;
	protected int personageCenterY = -1;

	/**
	 * Clears only the classic press flag; pressedSlotInd is cleared by releasPressedUIComponent.
	 */
	@Override
	public void realeasPointerAll()
	{
		super.realeasPointerAll();

		isPress = false;
	}


	/**
	 * With justMid the left soft action runs clickRightSoft, posting event 4 and playing its
	 * sound; otherwise event 5 is posted. The activate sound then plays in both cases.
	 */
	@Override
	public void clickLeftSoft()
	{
		super.clickLeftSoft();

		if (justMid)
			clickRightSoft(false);
		else
		{

			if (guiHandler.currentEventListener != null)
				guiHandler.addActionEvent(guiHandler.currentEventListener, 5, null);
			if (guiHandler.commonEvents != null)
				guiHandler.addActionEvent(guiHandler.commonEvents, 5, null);

		}

		SoundManager.instance.play(SoundManager.instance.soundPoolInterface,
				SoundManager.instance.soundInterfaceActivate, null, true, false);
	}

	/**
	 * Posts event 4 with no payload to each non-null listener.
	 */
	@Override
	public void clickRightSoft(boolean byDoublePress)
	{
		super.clickRightSoft(byDoublePress);

		if (guiHandler.currentEventListener != null)
			guiHandler.addActionEvent(guiHandler.currentEventListener, 4, null);
		if (guiHandler.commonEvents != null)
			guiHandler.addActionEvent(guiHandler.commonEvents, 4, null);

		SoundManager.instance.play(SoundManager.instance.soundPoolInterface,
				SoundManager.instance.soundInterfaceActivate, null, true, false);
	}

	/**
	 * Releasing fire activates the cursor slot only in classic style; in modern style it just
	 * clears isPress.
	 */
	@Override
	public void realeasFire()
	{
		super.realeasFire();

		isPress = false;

		switch (currentStyle)
		{
			case STYLE_CLASSIC_WITH_CURSOR:
			{
				activateSelection(false, -1);
			}
			break;
		}

	}

	/**
	 * hasParam false means the cursor slot is used, so the -1 from realeasFire is only a
	 * placeholder. Event 3 carries the slot as an Integer and is posted, with the activate sound,
	 * only for slot >= 0; the redraw request happens either way.
	 */
	private void activateSelection(boolean hasParam, int slot)
	{
		if (!hasParam)
			slot = curSlotInd;

		guiHandler.botWindow.needRedraw = true;

			
		if (slot >= 0)
		{
			if (guiHandler.currentEventListener != null)
				guiHandler.addActionEvent(guiHandler.currentEventListener, 3,
						new Integer(slot));
			if (guiHandler.commonEvents != null)
				guiHandler.addActionEvent(guiHandler.commonEvents, 3,
						new Integer(slot));

			
			SoundManager.instance.play(SoundManager.instance.soundPoolInterface,
					SoundManager.instance.soundInterfaceActivate, null, true, false);

		}
	}


	/**
	 * Only marks the press; activation waits for realeasFire, which the classic tap path calls
	 * right after this.
	 */
	@Override
	public void pressFire()
	{
		super.pressFire();

		isPress = true;

		guiHandler.botWindow.needRedraw = true;

	}
	
	
	/**
	 * In classic style, steps the cursor |dir| times through the keyboard tables, forward for
	 * positive dir and backward for negative. Each step goes through setCurSlotInd(int), so it
	 * plays the select sound and posts event 2. From slot 0, dir 2 visits 6 then 1, and dir -1
	 * goes to 15.
	 */
	@Override
	public void vertHoldAction(int dir)
	{
		super.vertHoldAction(dir);
			switch (currentStyle)
			{
				case STYLE_CLASSIC_WITH_CURSOR:
				{
					if (dir != 0)
					{
						while (
							dir > 0
						)
						{
							dir--;
							setCurSlotInd(SLOTS_ORDER_NEXT_KEYBOARD[curSlotInd]);
						}
						while (
							dir < 0
						)
						{
							dir++;
							setCurSlotInd(SLOTS_ORDER_PREV_KEYBOARD[curSlotInd]);
						}
						
						guiHandler.botWindow.needRedraw = true;

					}
				}
				break;
			}

	}

	@Override
	public void functional(boolean isStrongAnimation)
	{
		super.functional(isStrongAnimation);
	}

	@Override
	public void paintUIComponentOver(UIComponent uiComponent, GPCanvas g)
	{
	}


	/**
	 * No touch point is ignored for any component.
	 */
	@Override
	public boolean isTouchIgnoredUIComponent(UIComponent uiComponent, int x, int y)
	{
		return false;

	}


	/**
	 * A slot index 0..15 gets a green frame drawn after all slots are painted; other values frame
	 * no slot.
	 */
	private int hightlightedItemIndex = -2;

	@Override
	public void paintUIComponent(UIComponent uiComponent, GPCanvas g)
	{


		switch (uiComponent.id)
		{


			case 100:

				// Nothing is drawn before recalcParams has set a size.
				if (
						slotSize < 0
				)
					return;


				GPRectI hightlightedCellRect = null;

				// Without OpenGL, the three slot looks are drawn once into the shared sprites and
				// copied per slot; with OpenGL they are drawn straight onto g for every slot each
				// paint.
				if (FrameWork.getInstance().getCurrentRenderType() != FrameWork.RENDER_TYPE_OPENGL)
				{
					// готовим шаблоны слота
					if (
							curButtonImage == null
							|| curButtonImage.sizeGp.widthGp < slotSize
									|| curButtonImage.sizeGp.heightGp < slotSize
					)
					{
						// Each side grows to the larger of the old sprite and the new slot size
						// and never shrinks; resetting curButtonForSlotSize makes the new, empty
						// sprites get drawn below.
						int widthMax = Math.max(
								curButtonImage == null ? 0 : curButtonImage.sizeGp.widthGp,
									slotSize
							);
						int heightMax = Math.max(
								curButtonImage == null ? 0 : curButtonImage.sizeGp.heightGp,
									slotSize);


						curButtonImage = GPSprite.createGPSprite(new GPSizeI(widthMax, heightMax), g.density);
						curButtonSelectImage = GPSprite.createGPSprite(new GPSizeI(widthMax, heightMax), g.density);
						curButtonPressImage = GPSprite.createGPSprite(new GPSizeI(widthMax, heightMax), g.density);

						curButtonForSlotSize = -1;
					}

					// The draw methods paint a square of the current slotSize, so the templates
					// must be redrawn whenever it changes.
					if (
							curButtonForSlotSize != slotSize
					)
					{
						curButtonForSlotSize = slotSize;

						drawBaseButton(
								curButtonImage.getCanvas(),
								0, 0);

						drawSelectButton(curButtonSelectImage.getCanvas(),
								0, 0);

						drawPressButton(curButtonPressImage.getCanvas(),
								0, 0);

					}
				}


				// отрисовка плашечек и контента слотов
				if (
						strategGraphic != null
				)
				{

					int[] paddings = strategGraphic.getPaddings(
							(byte) 0, StrategAnimGroup.ANIMATION_STATE_STAY);


					// legY = centre + paddings[2] - (paddings[2] + paddings[3]) / 2; paddings of
					// 10 and 30 give centre - 10. The background is drawn first so the figure lies
					// over it.
					int legX = personageCenterX;
					int legY = personageCenterY + paddings[2] - (paddings[2] + paddings[3]) / 2;

					g.drawImage(GUIHandler.personageBackgroundImage,
							legX - GUIHandler.AVATAR_BACKGROUN_HORIZ_OFFSET,
							legY - GUIHandler.AVATAR_BACKGROUND_VERT_OFFSET, 0);
					strategGraphic.draw(g, legX, legY, (byte) 0, StrategAnimGroup.ANIMATION_STATE_STAY, 0L, false);

				}

				// Each slot is painted in layers: background by style, then symbol or placeholder
				// icon, then the classic-style count.
				for (int i = 0; i < SLOTS_MAX_COUNT; i++)
				{
					int[] pos = slotsPositions[i];

					//
					// фон слота
					//
					switch (currentStyle)
					{
						// Classic: the cursor slot gets the press look while isPress and the
						// select look otherwise; every other slot gets the base look.
						case STYLE_CLASSIC_WITH_CURSOR:
						{
							if (FrameWork.getInstance().getCurrentRenderType() != FrameWork.RENDER_TYPE_OPENGL)
								g.drawRegion(
										curSlotInd == i ?
												(
													isPress ?
														curButtonPressImage
														:
														curButtonSelectImage
												)
												:
												curButtonImage,
										0, 0, slotSize, slotSize, 0, pos[0], pos[1], 0);
							else
							{
								drawButton(g,
										curSlotInd == i ?
												(
														isPress ?
																2
																:
																1
												)
												:
												0,
										pos[0], pos[1]);
							}
						}
						break;

						// Modern: only the slot held by the pointer differs from the base look.
						case STYLE_MODERN_WITHOUT_CURSOR:
						{
							// тут нет подсветки
							if (
									pressedSlotInd == i
							)
							{
								if (FrameWork.getInstance().getCurrentRenderType() != FrameWork.RENDER_TYPE_OPENGL)
									g.drawRegion(
											curButtonPressImage,
											0, 0, slotSize, slotSize, 0, pos[0], pos[1], 0);
								else
								{
									drawButton(g,
											pressedSlotInd == i ?
													2
													:
													0,
											pos[0], pos[1]);
								}
							}
							else
							{
								if (FrameWork.getInstance().getCurrentRenderType() != FrameWork.RENDER_TYPE_OPENGL)
									g.drawRegion(
											curButtonImage,
											0, 0, slotSize, slotSize, 0, pos[0], pos[1], 0);
								else
								{
									drawButton(g,
											0,
											pos[0], pos[1]);
								}
							}
						}
						break;
					}

					// Only the rectangle is recorded here; drawing the frame after the loop keeps
					// later slots from covering it.
					if (
							i == hightlightedItemIndex
					)
					{
						hightlightedCellRect = new GPRectI(pos[0], pos[1], slotSize, slotSize);
					}

					//
					// иконки слота
					//
					String symb = slotsSymbols[i];

					// Classic style hides the symbol of a slot whose slotPutons entry is false, so
					// the placeholder image is shown; modern style shows any non-null symbol.
					switch (currentStyle)
					{
						case STYLE_CLASSIC_WITH_CURSOR:
						{
							if (
									!slotPutons[i]
							)
								symb = null;
						}
						break;
					}

					// A null symbol draws GUIHandler.slotImages[i] centred in the slot, so that
					// array needs an image for every index; otherwise the text is centred from the
					// font's width and height.
					if (
							symb == null
					)
					{
						GPSprite img = GUIHandler.slotImages[i];


						g.drawImage(img,
								pos[0] + slotSize  / 2 - img.sizeGp.widthGp / 2,
								pos[1] + slotSize  / 2 - img.sizeGp.heightGp / 2,
								0);

					}
					else
					{
						int textWidth = guiHandler.font.getTextWidthGp(symb);
						guiHandler.font.writeText(g, symb,
								pos[0] + slotSize  / 2 - textWidth / 2,
								pos[1] + slotSize  / 2 - guiHandler.font.fontHeightGp / 2);

					}


					//
					// рисуем количество итемов в слоте
					//
					switch (currentStyle)
					{
						// Counts appear only in classic style and only when slotsNumbers is set: a
						// positive count sits bottom-right 1 pt inside the slot, -1 shows a dash,
						// and 0 or other negatives show nothing.
						case STYLE_CLASSIC_WITH_CURSOR:
						{
							if (
									slotsNumbers != null
							)
							{
								int numb = slotsNumbers[i];
								if (
										numb > 0
								)
								{
									int textWidth = guiHandler.fontDigit.getTextWidthGp(String.valueOf(numb));
									guiHandler.fontDigit.writeText(g, String.valueOf(numb),
											pos[0] + slotSize - textWidth - GPHelper.ptsToGp(1),
											pos[1] + slotSize - guiHandler.fontDigit.fontHeightGp - GPHelper.ptsToGp(1)
									);
								}
								else
								if (
										numb == -1
								)
								{
									int textWidth = guiHandler.fontDigit.getTextWidthGp("-");
									guiHandler.fontDigit.writeText(g, "-",
											pos[0] + slotSize - textWidth - GPHelper.ptsToGp(1),
											pos[1] + slotSize - guiHandler.fontDigit.fontHeightGp - GPHelper.ptsToGp(1)
									);
								}


							}
						}
						break;
					}
				}

				// At most one slot index matches, so at most one frame is drawn.
				if (
						hightlightedCellRect != null
				)
					GameEffects.instance.drawHightlightFrame(g,
					hightlightedCellRect.xGp,
							hightlightedCellRect.yGp,
							hightlightedCellRect.widthGp,
							hightlightedCellRect.heightGp,
							GameEffects.HIGHTLIGHT_FRAME_TYPE_GREEN,
							true,
							true
					)
					;



				break;

			default:

				// Soft prefixes come from currentEventListener whenever a soft text is non-empty and a
				// listener is set.
				// The last argument highlights the right soft button (id 11) when
				// hightlightedItemIndex is -1. The default of -2 highlights nothing.
				GUIHandler.paintSoftButtons(uiComponent, g,
						leftSoftText.length() > 0 ?
							(
								(guiHandler.currentEventListener != null ? guiHandler.currentEventListener.guiHandlerEventsGetSoftPrefix(10) : "")
									+ leftSoftText
							)
							:
								""
						,
						rightSoftText.length() > 0 ?

							(
								(guiHandler.currentEventListener != null ? guiHandler.currentEventListener.guiHandlerEventsGetSoftPrefix(11) : "")
									+ rightSoftText
							)
							:
								""
						,
						midSoftText.length() > 0 ?
							(
								(guiHandler.currentEventListener != null ? guiHandler.currentEventListener.guiHandlerEventsGetSoftPrefix(12) : "")
									+ midSoftText
							)
							:
								""
						,
						guiHandler.font,
						guiHandler.getSoftHeightAdditional(),
						hightlightedItemIndex == -1 && uiComponent.id == 11

						)
				;
				break;

		}
	}

	/**
	 * Maps a look code to its painter: 0 base, 1 select, 2 press; any other code draws nothing.
	 */
	private void drawButton(GPCanvas g, int i, int x, int y)
	{
		switch (i)
		{
			case 0:
				drawBaseButton(g, x, y);
				break;
			case 1:
				drawSelectButton(g, x, y);
				break;

			case 2:
				drawPressButton(g, x, y);
				break;
		}

	}

	/**
	 * Paints a slotSize square at (x, y): a near-black fill, an inner fill inset by the press
	 * border width and kept at least 1 wide, then the press border and corner images. The same
	 * code draws into a cached sprite at (0, 0) or straight onto the screen.
	 */
	private void drawPressButton(GPCanvas g, int x, int y)
	{
		g.setColorRGB(0x040404);
		g.fillRect(x, y,
				slotSize, slotSize
		);

		g.setColorRGB(COLOR_PRESS_BUTTON_BACK);
		g.fillRect(x + GUIDecorator.toothBorderPressImageWidth, y + GUIDecorator.toothBorderPressImageWidth,
				Math.max(1, slotSize - GUIDecorator.toothBorderPressImageWidth * 2),
				Math.max(1, slotSize - GUIDecorator.toothBorderPressImageWidth * 2)
		);

		UIComponent.drawBordersInner(g, x, y,
				slotSize, slotSize,
				GUIDecorator.toothCornerPressImage, GUIDecorator.toothBorderPressImage,
				GUIDecorator.toothCornerPressImageWidth, GUIDecorator.toothCornerPressImageHeight,
				GUIDecorator.toothBorderPressImageWidth, GUIDecorator.toothBorderPressImageWidth, GUIDecorator.toothBorderPressImageWidth, GUIDecorator.toothBorderPressImageHeight
		);


	}

	/**
	 * Same layout as drawPressButton, with the select colour and select border images.
	 */
	private void drawSelectButton(GPCanvas g, int x, int y)
	{

		g.setColorRGB(0x040404);
					g.fillRect(x, y,
				slotSize, slotSize
			);

		g.setColorRGB(COLOR_SELECT_BUTTON_BACK);
		g.fillRect(x + GUIDecorator.toothBorderSelectImageWidth, y + GUIDecorator.toothBorderSelectImageWidth,
				Math.max(1, slotSize - GUIDecorator.toothBorderSelectImageWidth * 2),
				Math.max(1, slotSize - GUIDecorator.toothBorderSelectImageWidth * 2)
		);

		UIComponent.drawBordersInner(g, x, y,
				slotSize, slotSize,
				GUIDecorator.toothCornerSelectImage, GUIDecorator.toothBorderSelectImage,
				GUIDecorator.toothCornerSelectImageWidth, GUIDecorator.toothCornerSelectImageHeight,
				GUIDecorator.toothBorderSelectImageWidth, GUIDecorator.toothBorderSelectImageWidth, GUIDecorator.toothBorderSelectImageWidth, GUIDecorator.toothBorderSelectImageHeight
		);


	}

	/**
	 * The base look has no inner colour fill, only the near-black square and the plain border
	 * images.
	 */
	private void drawBaseButton(GPCanvas g, int x, int y)
	{
		g.setColorRGB(0x040404);
		g.fillRect(x, y,
				slotSize, slotSize
			);

		UIComponent.drawBordersInner(g, x, y,
				slotSize, slotSize,
				GUIDecorator.toothCornerImage, GUIDecorator.toothBorderImage,
				GUIDecorator.toothCornerImageWidth, GUIDecorator.toothCornerImageHeight,
				GUIDecorator.toothBorderImageWidth, GUIDecorator.toothBorderImageWidth, GUIDecorator.toothBorderImageWidth, GUIDecorator.toothBorderImageHeight
		);


	}


	/**
	 * Soft buttons by id: 10 runs the left action, and 11 and 12 both run the right action. Slot
	 * taps are handled by the overload that takes coordinates.
	 */
	@Override
	public void clickUIComponent(UIComponent uiComponent)

	{
		switch (uiComponent.id)
		{
			case 100:
				break;
			case 10:

				clickLeftSoft();
				break;
			case 11:

				clickRightSoft(false);
				break;
			case 12:
				clickRightSoft(false);
				break;
			default:
				break;

		}

	}

	/**
	 * No component reacts to drags.
	 */
	@Override
	public void dragUIComponent(UIComponent uiComponent, int x, int y, int sx, int sy)
	{
		switch (uiComponent.id)
		{

			default:
				break;

		}
	}

	@Override
	public void kineticDragUIComponent(UIComponent uiComponent, int x, int y)
	{
	}

	/**
	 * Classic: a press shows the pressed look only when it lands on the cursor slot while
	 * preventClick is clear, and a press anywhere else clears isPress. Modern: records the slot
	 * under the pointer, -1 when none.
	 */
	@Override
	public void pressUIComponent(UIComponent uiComponent, int x, int y)
	{
		switch (uiComponent.id)
		{


			case 100:

				switch (currentStyle)
				{
					case STYLE_CLASSIC_WITH_CURSOR:
					{
						// получаем номер под курсором
						int slot = getSlotUnderCoord(x, y);

						isPress = false;

						if (
								slot >= 0
						)
						{


							if (
									!preventClick
											&&
											slot == curSlotInd
							)
							{
								{
									isPress = true;
								}
							}
						}
					}
					break;
					case STYLE_MODERN_WITHOUT_CURSOR:
					{
						// получаем номер под курсором
						int slot = getSlotUnderCoord(x, y);
						pressedSlotInd = slot;
					}
				}
				break;
			default:
				break;


		}
	}

	@Override
	public void releaseUIComponent(UIComponent uiComponent, int x, int y)
	{
		switch (uiComponent.id)
		{
			case 100:
				break;
			default:
				break;
		}
	}

	/**
	 * Clears both press states for the slot panel, ending the pressed look whichever style is
	 * active.
	 */
	@Override
	public void releasPressedUIComponent(UIComponent uiComponent)
	{
		switch (uiComponent.id)
		{
			case 100:

				isPress = false;

				pressedSlotInd = -1;

				break;
			default:
				break;
		}

	}


	@Override
	public void flingUIComponent(UIComponent uiComponent, int dx, int dy)
	{
		switch (uiComponent.id)
		{
			case 100:

				break;
			default:
				break;
		}
	}


	/**
	 * Set by init and classic until then; read by every style switch and sent along with event 2.
	 */
	private int currentStyle = STYLE_CLASSIC_WITH_CURSOR;

	/**
	 * Classic: a tap on another slot moves the cursor there, and a tap on the cursor slot
	 * activates it through pressFire and realeasFire unless preventClick is set. Modern: any tap
	 * on a slot posts event 3 for it at once. Taps outside every slot do nothing.
	 */
	@Override
	public void clickUIComponent(UIComponent uiComponent, int x, int y)
	{
		switch (uiComponent.id)
		{
			case 100:
				{
					// получаем номер под курсором
					int slot = getSlotUnderCoord(x, y);

					switch (currentStyle)
					{
						case STYLE_CLASSIC_WITH_CURSOR:
						{
							// устанавливаем текущий
							if (
									slot >= 0
							)
							{
								if (
										slot == curSlotInd
								)
								{
									if (
											!preventClick
									)
									{
										// действие
										pressFire();
										realeasFire();
									}
								}
								else
								{
									setCurSlotInd(slot);
								}
							}

						}
						break;
						case STYLE_MODERN_WITHOUT_CURSOR:
						{
							if (
									slot >= 0
							)
							{
								activateSelection(true, slot);

							}

						}
						break;
					}

				}
				break;

		}
	}

	/**
	 * This and the following animation callbacks, up to animateHeightUIComponent, do nothing for
	 * any id.
	 */
	@Override
	public void animateYUIComponent(UIComponent uiComponent, int dh)
	{
		switch (uiComponent.id)
		{
			default:
				break;
		}
	}

	@Override
	public void finishAnimationYUIComponent(UIComponent uiComponent)
	{
		switch (uiComponent.id)
		{
			default:
				break;
		}
	}

	@Override
	public void finishAnimationHeightUIComponent(UIComponent uiComponent)
	{
		switch (uiComponent.id)
		{
			default:
				break;
		}
	}

	@Override
	public void animateWidthUIComponent(UIComponent uiComponent, int dw)
	{
		switch (uiComponent.id)
		{
			default:
				break;
		}
	}

	@Override
	public void finishAnimationWidthUIComponent(UIComponent uiComponent)
	{
		switch (uiComponent.id)
		{
			default:
				break;
		}
	}

	@Override
	public void animateXUIComponent(UIComponent uiComponent, int dh)
	{
		switch (uiComponent.id)
		{
			default:
				break;
		}
	}

	@Override
	public void finishAnimationXUIComponent(UIComponent uiComponent)
	{
		switch (uiComponent.id)
		{
			default:
				break;
		}
	}

	@Override
	public void animateHeightUIComponent(UIComponent uiComponent, int dh)
	{

		switch (uiComponent.id)
		{

			default:
				break;
		}
	}


	/**
	 * Classic-only hover that drags the cursor along; a non-move report is ignored while the panel
	 * is pressed. On moves preventClick is computed before the cursor changes: moving from cursor
	 * 3 onto slot 5 sets it true and moves the cursor to 5, and a later move still inside 5 clears
	 * it. Moving off every slot (slot -1) sets it true and leaves the cursor in place.
	 */
	@Override
	public void overUIComponent(UIComponent uiComponent, int mx, int my, boolean byMove)
	{
		switch (uiComponent.id)
		{

			
			case 100:

				switch (currentStyle)
				{
					case STYLE_CLASSIC_WITH_CURSOR:
					{
						if (
								uiConteiner.containsPressId(uiComponent.id)
										&&
										!byMove
						)
							return;


						// получаем номер под курсором
						int slot = getSlotUnderCoord(mx, my);

						if (
							byMove
						)
							preventClick = slot != curSlotInd;

						// устанавливаем текущий
						if (
								slot >= 0
						)
						{
							setCurSlotInd(slot);
						}

					}
					break;
				}

				break;
			default:
				break;
		}
	}

	/**
	 * Returns the first slot whose square contains the point, with half-open bounds so x = pos +
	 * slotSize is outside, or -1 in the gaps and outside the layout.
	 */
	protected int getSlotUnderCoord(int mx, int my)
	{
		int slot = -1;
		
		for (int i = 0; i < slotsPositions.length; i++)
		{
			int[] pos = slotsPositions[i];

			if (
					mx >= pos[0]
					&&
					mx < pos[0] + slotSize
					&&
					my >= pos[1]
					&&
					my < pos[1] + slotSize
			)
			{
				slot = i;
				break;
			}

		}
		return slot;
	}

	/**
	 * Clears the classic press flag as realeasPointerAll does; pressedSlotInd is left as it is.
	 */
	@Override
	public void releasAll()
	{
		super.releasAll();

		isPress = false;
	}


}
