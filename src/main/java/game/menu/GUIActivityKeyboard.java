/*
 * Shows an on-screen keyboard, built from a grid of symbol strings grouped into switchable
 * layouts, and edits a text string with it. Input comes either from directional hold actions and
 * fire, which move a cursor over the grid, or from touches over the grid, which select a cell
 * directly. Releasing the pointer or fire activates the cell. It appends the symbol, deletes the
 * last character, switches layout, or accepts or cancels. Each outcome is reported through the
 * event methods. Neighbouring cells holding equal strings form one wider or taller key: shared
 * sides get no border, cursor moves skip over them, and the label is drawn once across them. The
 * cached per-layout widths and borders are built in activate, so the keyboard must be activated
 * before it is painted or touched.
 */
package game.menu;

import com.welvoto.fow.game1.gamemath.gamepoints.GPHelper;
import com.welvoto.fow.game1.gamemath.gamepoints.GPSizeI;
import com.welvoto.framework.FrameWork;

import core.Mystery;
import core.gprenderer.GPCanvas;
import core.gprenderer.GPSprite;
import core.gui.UIComponent;
import core.gui.UIComponentHandler;

import game.commons.SoundManager;
import game.commons.StringResources;

/**
 * Активность, отображающая клавиатуру.
 * <br><br>Посылаемые события (текущему слушателю и общему):
 * <br>12 - содержимое поля ввода изменено, передаётся строка с текущим содержимым;
 * <br>13 - нажата "Yes", передаётся строка с текущим содержимым;
 * <br>14 - нажата "No", передаётся null.
 */
public class GUIActivityKeyboard extends GUIBaseActivity implements UIComponentHandler {
	/**
	 * Extra margin around the enlarged hold cover on every side, and how far the cover is lifted
	 * above the cell under the finger.
	 */
	protected static final int HOLD_COVER_ADD_PADDING = GPHelper.ptsToGp(3);
	protected static final int HOLD_COVER_ADD_VERT_OFFSET = GPHelper.ptsToGp(11);
 	
	/**
	 * Id of the hold cover component, handled in paintUIComponent alongside id 100 for the key
	 * grid.
	 */
	protected static final int UI_HOLD_COVER_ID = 500;
	
    /**
     * Fill colours for the inner area of selected and pressed keys, drawn inside their border
     * images.
     */
    protected static final int COLOR_SELECT_BUTTON_BACK = 0x454534;
    protected static final int COLOR_PRESS_BUTTON_BACK = 0x205920;
    
	/**
	 * Passed four times to the base activity constructor as its animation durations.
	 */
	protected static final int HOLD_KEYBOARD_ANIM_TIME = 300;
	
	/** Индексы в массиве параметров кнопок, см. getButtonsParams() */
	protected static final int BUTTON_PARAM_CX = 0;
	/**
	 * Each index here matches the array built in getButtonsParams: grid left offset, grid top
	 * offset, one cell's width, one cell's height.
	 */
	protected static final int BUTTON_PARAM_CY = 1;
	protected static final int BUTTON_PARAM_WIDTH = 2;
	protected static final int BUTTON_PARAM_HEIGHT = 3;
	
	/** Клавиатура с всеми доступными символами и курсором */
	public static final int STYLE_CLASSIC_WITH_CURSOR = 0;
			
	/** Клавиатура без курсора, нажатый символ показывается над кнопкой */ 
	public static final int STYLE_MODERN_WITHOUT_CURSOR = 2;

	
    /**
     * Index of the current layout in symbolsStrings; it picks which grid is painted, measured for
     * rows and columns and hit-tested.
     */
    protected int curKeyboardInd = 0;
    /**
     * Column and row of the current cell, set by touch in overUIComponent or by the classic hold
     * actions.
     */
    protected int curSymbX;
    protected int curSymbY;
        
    /**
     * isPress marks a key as being pressed (for the pressed look and for realeasFire in the
     * classic style); isHold marks a finger held over the grid, which shows the hold cover and
     * makes the pointer release activate the cell.
     */
    protected boolean isPress;
    protected boolean isHold;
    
    /**
     * Text being edited; it must be non-null before a key is activated, because delete reads its
     * length and symbols are concatenated onto it.
     */
    protected String currentText;
    /**
     * Border image width, copied in activate; getLinesHeight adds it twice per line.
     */
    protected int paddingForBorder;

	/**
	 * Raised cover drawn over the held key, positioned by initHoldButtonCoverComponent.
	 */
	protected UIComponent holdButtonCoverComponent;
    
    /**
     * три уровня - уровень набора клавиатуры (один уровень - один набор
     * клавиш, например, цифры, буквы, знаки препинания),
     * 
     * два уровня - строка с символами в клавиатуре -
     * элементы массива отдельные символы
     */
    protected String[][][] symbolsStrings = null;
    /** то же, что и символы - границы */
    protected boolean[][][][] symbolsBorders = null;
    /** то же, что и символы - ширины символов */
    protected int[][][] symbolsWidths = null;
    
    /**
     * Grid positions of the special keys, compared against the current column and row in
     * activateCurSymbol; the same position applies in every layout.
     */
    protected int symbolChangeKeyboardX = -1;
    protected int symbolChangeKeyboardY = -1;
    /**
     * Column and row of the delete key.
     */
    protected int symbolDelX = -1;
    protected int symbolDelY = -1;
    
    /**
     * Column and row of the cancel key.
     */
    protected int symbolNoX = -1;
    protected int symbolNoY = -1;
    /**
     * Each entry is a {column, row} pair; any of them accepts the text, which allows a wide accept
     * key spanning several cells.
     */
    protected int[][] symbolYes;
    
    
    /**
     * Either STYLE_CLASSIC_WITH_CURSOR or STYLE_MODERN_WITHOUT_CURSOR; any other value leaves
     * every style switch below without a matching branch.
     */
    private int currentStyle = STYLE_CLASSIC_WITH_CURSOR;
    
    
    /**
     * Only stores the layouts and special positions; the derived widths and borders are computed
     * later in activate, so the arrays passed here should not be resized afterwards.
     */
    public GUIActivityKeyboard(GUIHandler iHandler, String[][][] i3DStrings, int i3SymbChangeKeyboardX, int i3SymbChangeKeyboardY,
    		int i3SymbDelX, int i3SymbDelY, int[][] i3SymbYes, int i3SymbNoX, int i3SymbNoY, int keyboardStyle, Object iContext) {
        super(iHandler, HOLD_KEYBOARD_ANIM_TIME, HOLD_KEYBOARD_ANIM_TIME, HOLD_KEYBOARD_ANIM_TIME, HOLD_KEYBOARD_ANIM_TIME, iContext);
        // The cover is created once per activity and reused; recalcParams re-adds it to the
        // container after every clear.
        holdButtonCoverComponent = new UIComponent(this, GUIHandler.menuDecorator, UI_HOLD_COVER_ID, 0, false);
        symbolsStrings = i3DStrings;
        symbolChangeKeyboardX = i3SymbChangeKeyboardX;
        symbolChangeKeyboardY = i3SymbChangeKeyboardY;
        symbolDelX = i3SymbDelX;
        symbolDelY = i3SymbDelY;
        
        symbolYes = i3SymbYes;
        symbolNoX = i3SymbNoX;
        symbolNoY = i3SymbNoY;
        
        currentStyle = keyboardStyle;
        
        // Flagged so that touch handling skips the cover, which is drawn on top of the keys while
        // a finger is held.
        holdButtonCoverComponent.ignoreInTouch = true;
    }

    /**
     * Default layout set: the keyboard-switch position is -1,-1, which no in-range cell matches,
     * so these defaults never switch layout; delete is at column 9 row 2, cancel at column 0 row
     * 3.
     */
    public GUIActivityKeyboard(GUIHandler iHandler, int keyboardStyle, Object iContext) {
    	this(iHandler, StringResources.insSymbols, -1, -1, 9, 2, StringResources.KEYBOARD_SPEC_ACTION_APPLY, 0, 3, keyboardStyle, iContext); //ins values are used by default
    }
    
    /**
     * Meant to run before activate, which passes currentText through onFixText and announces it;
     * the start index must be a valid layout index.
     */
    protected void init(String iStartText, int iStartKeyboard) {
    	currentText = iStartText;
        curKeyboardInd = iStartKeyboard;
	}
       
    @Override
    public void activate() {
    	// Builds symbolsWidths and symbolsBorders with the same shape as symbolsStrings for every
    	// layout, not just the current one, so a later layout switch needs no recomputation.
    	super.activate();
    	
    	symbolsWidths = new int[symbolsStrings.length][][];
    	symbolsBorders = new boolean[symbolsStrings.length][][][];
        for (int keyboardInd = 0; keyboardInd < symbolsStrings.length; ++keyboardInd) {
            symbolsWidths[keyboardInd] = new int[symbolsStrings[keyboardInd].length][];
            symbolsBorders[keyboardInd] = new boolean[symbolsStrings[keyboardInd].length][][];
            for (int rowInd = 0; rowInd < symbolsStrings[keyboardInd].length; ++rowInd) {
                symbolsWidths[keyboardInd][rowInd] = new int[symbolsStrings[keyboardInd][rowInd].length];
                symbolsBorders[keyboardInd][rowInd] = new boolean[symbolsStrings[keyboardInd][rowInd].length][];
                for (int colInd = 0; colInd < symbolsStrings[keyboardInd][rowInd].length; ++colInd) {
                    symbolsWidths[keyboardInd][rowInd][colInd] = guiHandler.font.getTextWidthGp(symbolsStrings[keyboardInd][rowInd][colInd]);
                    // Argument order is column then row, matching getBordersForKey(keyboardInd,
                    // ix, iy).
                    symbolsBorders[keyboardInd][rowInd][colInd] = getBordersForKey(keyboardInd, colInd, rowInd);
                }
            }
        }
        // Read by getLinesHeight, so it is set before the window parameters are re-initialised and
        // before recalcParams lays the grid out.
        paddingForBorder = GUIDecorator.toothBorderImageWidth;
        
        // hide top window and reinit windows params
        guiHandler.hideTopWindow();
        guiHandler.initWindowsParams();

    	recalcParams();
    	    	    	
    	// Normalises the start text and emits a change event, so listeners receive the initial
    	// content as soon as the keyboard opens.
    	currentText = onFixText(currentText);
    	onTextChanged(currentText);
    	
    	guiHandler.initVisibiblity();
    }
    
 // RECALC AND RELAYOUT

    protected int getKeyboardTopPadding() { return 0; }
    /**
     * Hooks for subclasses: extra top and bottom space inside the content area, and onFixText,
     * which is applied to the text after every edit and may rewrite it, for example to limit it.
     */
    protected int getKeyboardBotPadding() { return 0; }
    protected String onFixText(String iText) { return iText; }
    // посылаем события
    protected void onTextChanged(String text) {
    	// Every event is queued to the current listener first and then to the common listener; a
    	// null listener is skipped.
    	if (guiHandler.currentEventListener != null) guiHandler.addActionEvent(guiHandler.currentEventListener, 12, text);
    	if (guiHandler.commonEvents != null) guiHandler.addActionEvent(guiHandler.commonEvents, 12, text);
    }
    protected void onTextSelected(String text) {
    	if (guiHandler.currentEventListener != null) guiHandler.addActionEvent(guiHandler.currentEventListener, 13, text);
    	if (guiHandler.commonEvents != null) guiHandler.addActionEvent(guiHandler.commonEvents, 13, text);
    }
    protected void onTextCancel() {
    	if (guiHandler.currentEventListener != null) guiHandler.addActionEvent(guiHandler.currentEventListener, 14, null);
    	if (guiHandler.commonEvents != null) guiHandler.addActionEvent(guiHandler.commonEvents, 14, null);
    }
    
    /**
     * Height of linesCount lines, each one text line plus border padding on both sides; for
     * example a 20-unit line with a padding of 4 gives (20 + 8) * 4 = 112 for four rows.
     */
    protected int getLinesHeight(int linesCount) {
    	return (guiHandler.getOneLineHeight() + paddingForBorder * 2) * linesCount;
    }   	    
    
    @Override
	protected void recalcParams() {
    	// Rebuilds the container from scratch: soft buttons, then the bottom window, then the
    	// cover. It runs on every resolution change, so components are not added twice.
    	uiConteiner.clear();
        GUIHandler.positionateSoftButtons(false, uiConteiner, this, guiHandler.screenWidth, guiHandler.screenHeight, guiHandler.font, guiHandler.getSoftHeight());
        // In the modern style component 10, which paintUIComponent fills with the left soft label,
        // is disabled; its label is also left empty when painting.
        switch (currentStyle) {
		case STYLE_CLASSIC_WITH_CURSOR:		// пустой
			break;
		case STYLE_MODERN_WITHOUT_CURSOR:	// без левой кнопки
			UIComponent leftSoft = uiConteiner.getComponent(10);
	        if (leftSoft != null) leftSoft.enabled = false;
			break;
    	}
        // The bottom window's handler is set to this activity, so its paint and touch callbacks
        // reach paintUIComponent and overUIComponent.
        uiConteiner.addComponent(guiHandler.botWindow);
		uiConteiner.addComponent(holdButtonCoverComponent);

        // positionate cover
		initHoldButtonCoverComponent();
        
        // add self as handler
        guiHandler.botWindow.setHandler(this);
    }
    
    /**
     * Places the cover over the current cell, shifted up by one full button height plus padding
     * and the vertical offset, so it sits above the finger. Its height adds the arrow height minus
     * the border width, making room for the arrow drawn under the cover body.
     */
    protected void initHoldButtonCoverComponent() {
        int[] buttonsParams = getButtonsParams();
        
        holdButtonCoverComponent.setPosition(
        		guiHandler.screenWidth, guiHandler.screenHeight,
        		0, guiHandler.botWindow.xContent + buttonsParams[0] + curSymbX * buttonsParams[2] - HOLD_COVER_ADD_PADDING,
        		4, guiHandler.botWindow.yContent + buttonsParams[1] + curSymbY * buttonsParams[3] - buttonsParams[3] - HOLD_COVER_ADD_PADDING - HOLD_COVER_ADD_VERT_OFFSET,
        		1, buttonsParams[2] + HOLD_COVER_ADD_PADDING * 2,
        		1, GUIDecorator.toothArrowPressImageHeight - GUIDecorator.toothBorderPressImageWidth + buttonsParams[3] + HOLD_COVER_ADD_PADDING * 2);
        // Forces the cover to repaint at its new position; this is called again whenever a touch
        // moves to another cell.
        holdButtonCoverComponent.needRedraw = true;
    }        
    
    /**
     * Splits the content area into equal cells and centres the grid, returning {left, top, cell
     * width, cell height} relative to the content. For example, width 305 with 10 columns gives
     * cells 30 wide and a left offset of (305 - 300) / 2 = 2.
     */
    protected int[] getButtonsParams() {
    	// Clamped to at least 1, so the divisions that follow never yield a zero cell size, even
    	// when the paddings exceed the window height.
    	int availHeight = Math.max(1, guiHandler.botWindow.heightContent - getKeyboardTopPadding() - getKeyboardBotPadding());
    	        
        // calculate buttons sizes and positions
        int buttonWidth = Math.max(1, guiHandler.botWindow.widthContent / getButtonsColumnsCount());
        int buttonHeight = Math.max(1, availHeight / getButtonsRowsCount());
        // Leftover height from the integer division is split evenly above and below the grid,
        // after the top padding.
        int cY = getKeyboardTopPadding() + (availHeight - getButtonsRowsCount() * buttonHeight) / 2;
        int cX = (guiHandler.botWindow.widthContent - getButtonsColumnsCount() * buttonWidth) / 2; 
                
        return new int[]{cX, cY, buttonWidth, buttonHeight};
    }   
    
    @Override
	public void onChangeResolution(int primWidth, int primHeight, int newDensity) {
		// Layout depends on screen size, so everything is rebuilt after the base class has applied
		// the new resolution.
		super.onChangeResolution(primWidth, primHeight, newDensity);		
		recalcParams();		
	}        
    	   
   
    // VIEW ACTIONS
	@Override
	public int getBotWindowAddingOffset() { return 0; }
    @Override
	public int getPreferContentHeight(int availHeight) { // высота по числу строк клавиатуры
    	// Asks for enough height for every keyboard row plus paddings, but never more than what
    	// remains after reserving two text lines for the top window.
    	return Math.min(
    			availHeight - GUIActivityTopText.getLinesHeight(2, guiHandler),
    			getLinesHeight(getButtonsRowsCount()) + getKeyboardTopPadding() + getKeyboardBotPadding());
    }
    @Override
	public int getPreferContentWidth() {
    	// Rounds the usable width down to a multiple of the column count, so every cell gets the
    	// same whole width; for example 305 with 10 columns gives 300.
    	int w = guiHandler.screenWidth - GUIDecorator.CLAW_CORNER_OFF_X * 2;
    	int t = w / getButtonsColumnsCount();
    	return getButtonsColumnsCount() * t;
    }
    
    
    /**
     * Row count of the current layout; the column count is read from its first row, so every row
     * of a layout is expected to have the same length.
     */
    protected int getButtonsRowsCount() {
    	return symbolsStrings[curKeyboardInd].length;
    }
    
    protected int getButtonsColumnsCount() {
    	return symbolsStrings[curKeyboardInd][0].length;
    }

    // pointer
    @Override
	public void realeasPointerAll() {
    	// The activation has to run before both flags are cleared, because realeasFire in the
    	// classic style only acts while isPress is still set.
    	super.realeasPointerAll();
    	
    	if (isHold) {
    		switch (currentStyle) {
        	case STYLE_CLASSIC_WITH_CURSOR:
        		realeasFire();
        		break;
        	case STYLE_MODERN_WITHOUT_CURSOR:
        		activateCurSymbol();
        		break;
        	}
    	}
    	
    	// Both flags are cleared even when no hold was active, so a stale press never survives a
    	// pointer release.
    	isHold = false;
    	isPress = false;
    }
    /**
     * In the classic style the left soft button accepts the text; in the modern style it does
     * nothing, matching its disabled state and empty label.
     */
    @Override
	public void clickLeftSoft() {
    	super.clickLeftSoft();
    	
    	switch (currentStyle) {
    	case STYLE_CLASSIC_WITH_CURSOR:
    		finish();
    		break;
    	case STYLE_MODERN_WITHOUT_CURSOR:
    		break;
    	}
    }
    /**
     * Shared accept path: plays the activation sound and sends the current text as the accept
     * event; the activity itself is not closed here.
     */
    private void finish() {
    	SoundManager.instance.play(SoundManager.instance.soundPoolInterface, SoundManager.instance.soundInterfaceActivate, null, true, false);
    	onTextSelected(currentText);    	
    }
    /**
     * The cancel event is sent only for a deliberate press, not when the click came from the
     * background; the sound plays in both cases.
     */
    @Override
    public void clickRightSoft(boolean byBackgroundClick) {
    	super.clickRightSoft(byBackgroundClick);
    	
    	if (!byBackgroundClick) {
    		onTextCancel();
    	}
    	SoundManager.instance.play(SoundManager.instance.soundPoolInterface, SoundManager.instance.soundInterfaceActivate, null, true, false);
    }
    
    /**
     * Fire release only enters a symbol in the classic style, and only after a matching pressFire;
     * the modern style enters symbols on pointer release instead.
     */
    @Override
    public void realeasFire() {
    	super.realeasFire();
    	
    	switch (currentStyle) {
    	case STYLE_CLASSIC_WITH_CURSOR:
    	    	// isPress is cleared before activation, so a repeated release without a new press
    	    	// does nothing.
    	    	if (isPress) {
    	    		isPress = false;
    	    		activateCurSymbol();
    	    	}
    		break;
    	case STYLE_MODERN_WITHOUT_CURSOR:
    		break;
    	}
    }
    
    /**
     * The checks for the special keys are independent ifs. A cell listed for several roles
     * triggers each of them, and wasSpec stops any special cell from also typing its label.
     */
    private void activateCurSymbol() {        
        guiHandler.botWindow.needRedraw = true;        
        boolean wasSpec = false;
        
        if (curSymbX == symbolChangeKeyboardX && curSymbY == symbolChangeKeyboardY) {
            wasSpec = true;
            
            // change keyboard
            curKeyboardInd = Mystery.fixValToRange(curKeyboardInd + 1, symbolsStrings.length);
            // Layout index is advanced by one and bounded by the layout count through
            // Mystery.fixValToRange.
            guiHandler.botWindow.needRedraw = true;
            SoundManager.instance.play(SoundManager.instance.soundPoolInterface, SoundManager.instance.soundInterfaceActivate, null, true, false);
        }
        
        // NO
        if (curSymbX == symbolNoX && curSymbY == symbolNoY) {
            // Cancel goes through clickRightSoft(false), so it sends the cancel event and plays
            // the sound there.
            wasSpec = true;
            
            // no - selected
            clickRightSoft(false);
        }
        
        // YES
        boolean isYesSymb = false;
        // Linear scan over the accept positions; the first match is enough.
        for (int i = 0; i < symbolYes.length; ++i) {
        	int[] pos = symbolYes[i];
        	if (curSymbX == pos[0] && curSymbY == pos[1]) {
        		isYesSymb = true;
        		break;
        	} 
        }
        if (isYesSymb) {
            wasSpec = true;
            finish();
        }
        
        // DELETE
        if (curSymbX == symbolDelX && curSymbY == symbolDelY) {
            // Delete always plays its sound, but on empty text nothing is removed and no change
            // event is sent.
            wasSpec = true;
            
            // delete sym
            if (currentText.length() >= 1) {
                // Drops the last char, then the fix hook runs before the change event, so
                // listeners see the rewritten text.
                currentText = currentText.substring(0, currentText.length() - 1);
                currentText = onFixText(currentText);
            	onTextChanged(currentText); 
            }
            SoundManager.instance.play(SoundManager.instance.soundPoolInterface, SoundManager.instance.soundInterfaceActivate, null, true, false);
        }
        
        // symbol
        if (!wasSpec) {
            // The label is taken from the current layout at the cursor and appended whole, so a
            // multi-character label adds all its characters.
            String symb = symbolsStrings[curKeyboardInd][curSymbY][curSymbX];
            currentText = currentText + symb;
            
        	currentText = onFixText(currentText);
        	onTextChanged(currentText);        	     
        	
            SoundManager.instance.play(SoundManager.instance.soundPoolInterface, SoundManager.instance.soundInterfaceActivate, null, true, false);
        } 
    }

    
    
    /**
     * Only the classic style tracks fire presses; setting isPress switches the current key to its
     * pressed look until realeasFire.
     */
    @Override
    public void pressFire() {
    	super.pressFire();
    	
    	switch (currentStyle) {
    	case STYLE_CLASSIC_WITH_CURSOR:
    		isPress = true;
    		guiHandler.botWindow.needRedraw = true;
    		break;
    	case STYLE_MODERN_WITHOUT_CURSOR:
    		break;
    	}
    }
    @Override
    public void horizHoldAction(int udlr) {
    	super.horizHoldAction(udlr);
    	
    	// Zero means no movement; the early return avoids the sound and the redraw.
    	if (udlr == 0) {
    		return;
    	}
    	
    	switch (currentStyle) {
    	case STYLE_CLASSIC_WITH_CURSOR:
    		{
	            SoundManager.instance.play(SoundManager.instance.soundPoolInterface, SoundManager.instance.soundInterfaceSelect, null, true, false);
	            // Remembers the label being left, so the loop below can step past the other cells
	            // of the same wide key.
	            String curSymb = symbolsStrings[curKeyboardInd][curSymbY][curSymbX];
	        	int buttonsColumnsCount = getButtonsColumnsCount();
	        	// Steps by udlr and bounds the column to the row width through
	        	// Mystery.fixValToRange.
	        	curSymbX = Mystery.fixValToRange(curSymbX + udlr, buttonsColumnsCount);
	        	// skip cells of the same (wide) button
	        	int c = 0; 
	        	// Keeps stepping by one in the same direction while the cell still shows the old
	        	// label. The counter stops after columns + 1 steps, so a row filled with a single
	        	// label cannot loop forever.
	        	while (symbolsStrings[curKeyboardInd][curSymbY][curSymbX].equals(curSymb) && c <= buttonsColumnsCount) {
	        		curSymbX = Mystery.fixValToRange((udlr > 0 ? 1 : -1) + curSymbX, buttonsColumnsCount);
	        		++c;
	        	}
	            guiHandler.botWindow.needRedraw = true;    		
    		}
    		break;
    	case STYLE_MODERN_WITHOUT_CURSOR:
    		break;
    	}
    }    
    /**
     * Vertical twin of horizHoldAction: it moves the row and skips the cells of a tall key.
     */
    @Override
    public void vertHoldAction(int lrud) {
    	super.vertHoldAction(lrud);

    	if (lrud == 0) {
    		return;
    	}
    	
    	switch (currentStyle) {
    	case STYLE_CLASSIC_WITH_CURSOR:
    		{
	            SoundManager.instance.play(SoundManager.instance.soundPoolInterface, SoundManager.instance.soundInterfaceSelect, null, true, false);
	            String curSymb = symbolsStrings[curKeyboardInd][curSymbY][curSymbX];
	            int buttonsRowsCount = getButtonsRowsCount();
	        	// Steps by lrud and bounds the row to the row count through Mystery.fixValToRange.
	        	curSymbY = Mystery.fixValToRange(curSymbY + lrud, buttonsRowsCount);
	        	// skip cells of the same (tall) button
	        	int c = 0;
	        	// Skips cells that still show the label being left; the counter caps the steps at
	        	// rows + 1.
	        	while (symbolsStrings[curKeyboardInd][curSymbY][curSymbX].equals(curSymb) && c <= buttonsRowsCount) {
	        		curSymbY = Mystery.fixValToRange((lrud > 0 ? 1 : -1) + curSymbY, buttonsRowsCount);
	        		++c;
	        	}
	            guiHandler.botWindow.needRedraw = true;
    		}
    		break;
    	case STYLE_MODERN_WITHOUT_CURSOR:
    		break;
    	}    	
    }

    
    @Override
	public boolean isTouchIgnoredUIComponent(UIComponent iComponent, int touchX, int touchY) { return false; }
    
        
    /**
     * Static, so the cached button sprites and the size they were drawn for are shared by every
     * keyboard instance.
     */
    protected static int curButtonForWidth = -1;
    protected static int curButtonForHeight = -1;
            
    /**
     * Off-screen images of a normal, selected and pressed button, used only outside the OpenGL
     * render type; they are drawn cropped to the current cell size.
     */
    protected static GPSprite curButtonImage = null;
    protected static GPSprite curButtonSelectImage = null;
    protected static GPSprite curButtonPressImage = null;
            
    /**
     * Paints the three kinds of component handled here: the soft-button bar (any id not listed),
     * the key grid (id 100) and the hold cover.
     */
    @Override
    public void paintUIComponent(UIComponent iComponent, GPCanvas g) {
        // Cell sizes are recomputed on every paint from the current window content size and
        // layout.
        int[] buttonsParams = getButtonsParams();
    	
    	int buttonWidth = buttonsParams[2];
        int buttonHeight = buttonsParams[3];
                
        // Any id other than 100 and the cover id falls into default and is painted as the
        // soft-button bar.
        switch (iComponent.id) {
        default:
        	// bot soft            
            String left = "";
            String right = "";
           
            switch (currentStyle) {
        	case STYLE_MODERN_WITHOUT_CURSOR:
        		// только правая
        		left = "";
        		right = "\u0372\u0373\u0374\u0375\u0376";
        		break;
        	default:
                left = onLeftSoftText();
                right = "\u0294\u0295No";
        		break;
            }
            
            // paint bot soft
            GUIHandler.paintSoftButtons(iComponent, g,
            		left.length() > 0 ? (guiHandler.currentEventListener != null ? guiHandler.currentEventListener.guiHandlerEventsGetSoftPrefix(10) : "") + left : "",
            		(guiHandler.currentEventListener != null ? guiHandler.currentEventListener.guiHandlerEventsGetSoftPrefix(11) : "") + right,
            		"",
            		guiHandler.font, guiHandler.getSoftHeightAdditional(), false);
                 
            break;
        // Key grid. Outside OpenGL the sprites only ever grow: when a cell no longer fits, all
        // three are recreated at the larger of the old and new sizes.
        case 100:
            // create images of 3 types of button
            if (FrameWork.getInstance().getCurrentRenderType() != FrameWork.RENDER_TYPE_OPENGL) {
	            if (curButtonImage == null || curButtonImage.sizeGp.widthGp < buttonWidth || curButtonImage.sizeGp.heightGp < buttonHeight) {
	            	// Taking the max with the old size means alternating between two layouts never
	            	// reallocates; for example, a 40x30 sprite and a 35x32 cell give 40x32.
	            	int useWidth = Math.max(curButtonImage == null ? 0 : curButtonImage.sizeGp.widthGp, buttonWidth);
	    			int useHeight = Math.max(curButtonImage == null ? 0 : curButtonImage.sizeGp.heightGp, buttonHeight);
	                curButtonImage = GPSprite.createGPSprite(new GPSizeI(useWidth, useHeight), g.density);
	                curButtonSelectImage = GPSprite.createGPSprite(new GPSizeI(useWidth, useHeight), g.density);
	                curButtonPressImage = GPSprite.createGPSprite(new GPSizeI(useWidth, useHeight), g.density);
	                
	                // Resetting the remembered size after a reallocation forces the fresh, empty
	                // sprites to be drawn below.
	                curButtonForWidth = -1;
	                curButtonForHeight = -1;
	            }
	            // redraw cached images if button size changed
	            if (curButtonForWidth != buttonWidth || curButtonForHeight != buttonHeight) {
	                // Sprites are redrawn only when the cell size changes, not on every frame.
	                curButtonForWidth = buttonWidth;
	                curButtonForHeight = buttonHeight;
	                
	                drawBaseButton(buttonWidth, buttonHeight, curButtonImage.getCanvas(), 0, 0);
	                drawSelectButton(buttonWidth, buttonHeight, curButtonSelectImage.getCanvas(), 0, 0);
	                drawPressButton(buttonWidth, buttonHeight, curButtonPressImage.getCanvas(), 0, 0);
	            }
            }

            //draw buttons
            
            // init current symb
            String curSymb = symbolsStrings[curKeyboardInd][curSymbY][curSymbX];

            // Walks the grid row by row and cell by cell, advancing cX and cY by one cell each
            // step from the grid offsets.
            int cY = buttonsParams[1];
            int yL = symbolsStrings[curKeyboardInd].length;
            for (int iy = 0; iy < yL; ++iy) {
                // paint line of symbols
                int cX = buttonsParams[0];
                int xL = symbolsStrings[curKeyboardInd][iy].length;      
                for (int ix = 0; ix < xL; ++ix) {
                    String symb = symbolsStrings[curKeyboardInd][iy][ix];
                    boolean[] borders = symbolsBorders[curKeyboardInd][iy][ix];
                    
                    // paint button    
                    
                    boolean drawAsPressedOrSelected = true;
                    
                    // calculate select
                    switch (currentStyle) {
                	// Classic style highlights every cell whose label equals the current one, so
                	// all cells of a wide key light up together.
                	case STYLE_CLASSIC_WITH_CURSOR:
                		drawAsPressedOrSelected = symb.equals(curSymb);
                		break;
                	// Modern style highlights only the pressed key; while nothing is pressed the
                	// whole grid is drawn plain.
                	case STYLE_MODERN_WITHOUT_CURSOR:
                		// только текущая нажатая кнопка
                		if (!symb.equals(curSymb) || !isPress) {
                			drawAsPressedOrSelected = false;                						
                		}
                		break;
                    }                    
                    
                    if (drawAsPressedOrSelected) {
                        // A cell with all four borders is a single-cell key, drawn from the cached
                        // sprite or drawn directly under OpenGL. Cells of a merged key are drawn
                        // with their shared sides left open.
                        if (borders[0] && borders[1] && borders[2] && borders[3]) {
                            // paint button - single button drawer with save border
                            if (FrameWork.getInstance().getCurrentRenderType() != FrameWork.RENDER_TYPE_OPENGL) {
                                // The sprite may be larger than the cell, so only the top-left
                                // region of cell size is copied.
                                g.drawRegion(
                                		isPress ? curButtonPressImage : curButtonSelectImage,
                                		0, 0, buttonWidth, buttonHeight, 0, cX, cY, 0);
                            } else {
                                drawButton(isPress ? BUTTON_STATE_PRESSED : BUTTON_STATE_SELECTED, buttonWidth, buttonHeight, g, cX, cY);
                            }                                                        
                        } else {
                            // paint button - variable button size
                            if (isPress) {
                                // The pressed and selected looks for merged-key cells use the
                                // matching border images and fill colours, with the four border
                                // flags deciding which sides are drawn.
                                UIComponent.drawBordersInner(g, cX, cY, buttonWidth, buttonHeight,
                            		GUIDecorator.toothCornerPressImage,
                            		GUIDecorator.toothBorderPressImage,
                            		GUIDecorator.toothCornerPressImageWidth,
                            		GUIDecorator.toothCornerPressImageHeight,
                            		GUIDecorator.toothBorderPressImageWidth,
                            		GUIDecorator.toothBorderPressImageWidth,
                            		GUIDecorator.toothBorderPressImageWidth,
                            		GUIDecorator.toothBorderPressImageHeight,
                            		borders[0], borders[1], borders[2], borders[3], COLOR_PRESS_BUTTON_BACK);
                            } else {
                                UIComponent.drawBordersInner(g, cX, cY, buttonWidth, buttonHeight,
                                		GUIDecorator.toothCornerSelectImage,
                                		GUIDecorator.toothBorderSelectImage,
                                		GUIDecorator.toothCornerSelectImageWidth,
                                		GUIDecorator.toothCornerSelectImageHeight,
                                		GUIDecorator.toothBorderSelectImageWidth,
                                		GUIDecorator.toothBorderSelectImageWidth,
                                		GUIDecorator.toothBorderSelectImageWidth,
                                		GUIDecorator.toothBorderSelectImageHeight,
                                		borders[0], borders[1], borders[2], borders[3], COLOR_SELECT_BUTTON_BACK);
                            }            
                        }
                    } else {
                        // paint button - base button drawer with save border
                        if (borders[0] && borders[1] && borders[2] && borders[3]) {
                            if (FrameWork.getInstance().getCurrentRenderType() != FrameWork.RENDER_TYPE_OPENGL) {
                                // Same cached-sprite path as above, for a key that is neither
                                // selected nor pressed.
                                g.drawRegion(curButtonImage, 0, 0, buttonWidth, buttonHeight, 0, cX, cY, 0);
                            } else {
                                drawButton(BUTTON_STATE_NORMAL, buttonWidth, buttonHeight, g, cX, cY);
                            }
                        } else {
                            // paint button - variable button size
                            UIComponent.drawBordersInner(g, cX, cY, buttonWidth, buttonHeight,
	                    			GUIDecorator.toothCornerImage,
	                    			GUIDecorator.toothBorderImage,
	                    			GUIDecorator.toothCornerImageWidth,
	                    			GUIDecorator.toothCornerImageHeight,
	                    			GUIDecorator.toothBorderImageWidth,
	                    			GUIDecorator.toothBorderImageWidth,
	                    			GUIDecorator.toothBorderImageWidth,
	                    			GUIDecorator.toothBorderImageHeight,
	                    			borders[0], borders[1], borders[2], borders[3], 0x040404);
                        }
                    }                    
                     
                    // paint symb
                    if (borders[1] && borders[3]) {
                        // calc back border
                        int accExtWidth = 0;
                        
                        while (!(symbolsBorders[curKeyboardInd][iy][ix - accExtWidth][0])) ++accExtWidth;
                        
                        // The label is drawn only from the bottom-right cell of a key; accExtWidth
                        // and accExtHeight count the cells back to the key's left edge and top
                        // edge.
                        int accExtHeight = 0;
                        while (!(symbolsBorders[curKeyboardInd][iy - accExtHeight][ix][2])) ++accExtHeight;
                        
                        // Centres over the whole merged key. For example, a key three cells wide
                        // of width w starts at cX - 2w, and (w - tw - 2w) / 2 + cX equals cX - 2w
                        // + (3w - tw) / 2.
                        int textWidth = symbolsWidths[curKeyboardInd][iy][ix];
                        // write to full button start
                        guiHandler.font.writeText(g,
                            		symb,
                        			(buttonWidth - textWidth - accExtWidth * buttonWidth) / 2 + cX,
                        			(buttonHeight - guiHandler.font.fontHeightGp - accExtHeight * buttonHeight) / 2 + cY);
                    }
                    
                    // next
                    cX += buttonWidth;
                }
                
                // next
                cY += buttonHeight;
            }
            
            break;
        // The cover is drawn only while a finger holds a key. Its body leaves room at the bottom
        // for the arrow, which is centred horizontally at the bottom of the component.
        case UI_HOLD_COVER_ID:
        	// The label is looked up at the cursor, which overUIComponent keeps in step with the
        	// cover position.
        	if (isHold) {
                String symb = symbolsStrings[curKeyboardInd][curSymbY][curSymbX];
                boolean[] borders = symbolsBorders[curKeyboardInd][curSymbY][curSymbX];

        		// paint main cover
                UIComponent.drawBordersInner(g,
                		0, 0,
                		iComponent.width, iComponent.height - (GUIDecorator.toothArrowPressImageHeight - GUIDecorator.toothBorderPressImageWidth),
                		GUIDecorator.toothCornerPressImage,
            			GUIDecorator.toothBorderPressImage,
            			GUIDecorator.toothCornerPressImageWidth,
            			GUIDecorator.toothCornerPressImageHeight,
            			GUIDecorator.toothBorderPressImageWidth,
            			GUIDecorator.toothBorderPressImageWidth,
            			GUIDecorator.toothBorderPressImageWidth,
            			GUIDecorator.toothBorderPressImageHeight,
            			true, true, true, true, COLOR_PRESS_BUTTON_BACK);
                // paint arrow cover
                g.drawImage(GUIDecorator.toothArrowPressImage,
            			iComponent.width / 2 - GUIDecorator.toothArrowPressImageWidth / 2,
            			iComponent.height - GUIDecorator.toothArrowPressImageHeight, 0);
                // paint symbol
                int textWidth = symbolsWidths[curKeyboardInd][curSymbY][curSymbX];
                // The label is centred across the cover content and vertically within a
                // button-height band offset by the cover padding.
                guiHandler.font.writeText(g,
            		symb,
        			(iComponent.widthContent - textWidth) / 2,
        			(buttonHeight - guiHandler.font.fontHeightGp) / 2 + HOLD_COVER_ADD_PADDING);
        	}
            break;
        }
    }

    // canvas
    private final static int BUTTON_STATE_NORMAL = 0;
    /**
     * States accepted by drawButton, which draws directly on the target canvas in the OpenGL path.
     */
    private final static int BUTTON_STATE_SELECTED = 1;
    private final static int BUTTON_STATE_PRESSED = 2;
    
    /**
     * Dispatches to the matching draw method; an unknown state draws nothing.
     */
    private void drawButton(int buttonState, int buttonWidth, int buttonHeight, GPCanvas graphics, int posX, int posY) {
        switch (buttonState) {
        case BUTTON_STATE_NORMAL:
            drawBaseButton(buttonWidth, buttonHeight, graphics, posX, posY);
            break;
        case BUTTON_STATE_SELECTED:
            drawSelectButton(buttonWidth, buttonHeight, graphics, posX, posY);
            break;
        case BUTTON_STATE_PRESSED:
            drawPressButton(buttonWidth, buttonHeight, graphics, posX, posY);
            break;
        }
    }
    
    /**
     * Clears the cell to the dark base colour, fills the inside less one border width on each side
     * with the pressed colour (at least 1 unit), then draws the full pressed border.
     */
    private void drawPressButton(int buttonWidth, int buttonHeight, GPCanvas graphics, final int cX,final int cY) {
    	// clean data
        graphics.setColorRGB(0x040404);
        graphics.fillRect(cX, cY, buttonWidth, buttonHeight);
    	
        // paint back and border
        graphics.setColorRGB(COLOR_PRESS_BUTTON_BACK);
        // Math.max keeps the fill at least 1 unit wide and high when a cell is narrower than twice
        // the border.
        graphics.fillRect(cX + GUIDecorator.toothBorderPressImageWidth, cY +  GUIDecorator.toothBorderPressImageWidth, Math.max(1, buttonWidth - 2 * GUIDecorator.toothBorderPressImageWidth), Math.max(1, buttonHeight - 2 * GUIDecorator.toothBorderPressImageWidth));                    
        UIComponent.drawBordersInner(graphics, cX, cY, buttonWidth, buttonHeight,
        		GUIDecorator.toothCornerPressImage,
        		GUIDecorator.toothBorderPressImage,
        		GUIDecorator.toothCornerPressImageWidth,
        		GUIDecorator.toothCornerPressImageHeight,
        		GUIDecorator.toothBorderPressImageWidth,
        		GUIDecorator.toothBorderPressImageWidth,
        		GUIDecorator.toothBorderPressImageWidth,
        		GUIDecorator.toothBorderPressImageHeight);
    }
    
    /**
     * Same steps as drawPressButton, but with the select border images and the select colour.
     */
    private void drawSelectButton(int buttonWidth, int buttonHeight, GPCanvas graphics, final int cX,final int cY) {
    	// clean data
        graphics.setColorRGB(0x040404);
        graphics.fillRect(cX, cY, buttonWidth, buttonHeight);
    	
        // paint back and border
        graphics.setColorRGB(COLOR_SELECT_BUTTON_BACK);
        graphics.fillRect(cX + GUIDecorator.toothBorderSelectImageWidth, cY +  GUIDecorator.toothBorderSelectImageWidth, Math.max(1, buttonWidth - 2 * GUIDecorator.toothBorderSelectImageWidth), Math.max(1, buttonHeight - 2 * GUIDecorator.toothBorderSelectImageWidth));                    
        UIComponent.drawBordersInner(graphics, cX, cY, buttonWidth, buttonHeight,
        		GUIDecorator.toothCornerSelectImage,
        		GUIDecorator.toothBorderSelectImage,
        		GUIDecorator.toothCornerSelectImageWidth,
        		GUIDecorator.toothCornerSelectImageHeight,
        		GUIDecorator.toothBorderSelectImageWidth,
        		GUIDecorator.toothBorderSelectImageWidth,
        		GUIDecorator.toothBorderSelectImageWidth,
        		GUIDecorator.toothBorderSelectImageHeight);
    }

    /**
     * Base key: dark fill and the normal border, with no separate inner colour.
     */
    private void drawBaseButton(int buttonWidth, int buttonHeight, GPCanvas graphics, final int cX,final int cY) {
    	// clean data
        graphics.setColorRGB(0x040404);
        graphics.fillRect(cX, cY, buttonWidth, buttonHeight);
    	
        // paint border
        UIComponent.drawBordersInner(graphics, cX, cY, buttonWidth, buttonHeight,
        		GUIDecorator.toothCornerImage,
        		GUIDecorator.toothBorderImage,
        		GUIDecorator.toothCornerImageWidth,
        		GUIDecorator.toothCornerImageHeight,
        		GUIDecorator.toothBorderImageWidth,
        		GUIDecorator.toothBorderImageWidth,
        		GUIDecorator.toothBorderImageWidth,
        		GUIDecorator.toothBorderImageHeight);
    }
    
    /**
     * Left soft label for the classic style; subclasses can override it.
     */
    protected String onLeftSoftText() {
    	return "\u0292\u0293Yes";
    }

    
    // borders are drawn only where the neighbour cell holds another symbol
    protected boolean[] getBordersForKey(int keyboardInd, int ix, int iy) {
        // Each side gets a border unless the neighbour on that side holds an equal string. The
        // grid edges always count as bordered. For example, in the row a, sp, sp, sp, b, the
        // middle sp has no left or right border and the last sp has only a right border.
        String compSymb = symbolsStrings[keyboardInd][iy][ix];
        
        // check left
        boolean leftBord, rightBord, topBord, bottomBord;
        // The ix > 0 test guards the left neighbour; the right and bottom checks below test their
        // bounds first and stop before indexing past the end.
        if (ix > 0 && symbolsStrings[keyboardInd][iy][ix - 1].equals(compSymb)) leftBord = false;
        else leftBord = true;
        
        // check right
        if (!(ix < (symbolsStrings[keyboardInd][iy].length - 1)) || !symbolsStrings[keyboardInd][iy][ix + 1].equals(compSymb)) rightBord = true;
        else rightBord = false;
        
        // check top
        if (iy > 0 && symbolsStrings[keyboardInd][iy - 1][ix].equals(compSymb)) topBord = false;
        else topBord = true;
        
        // check bottom
        if (!(iy < (symbolsStrings[keyboardInd].length - 1)) || !symbolsStrings[keyboardInd][iy + 1][ix].equals(compSymb)) bottomBord = true;
        else bottomBord = false;
        
        // Order is left, right, top, bottom; paintUIComponent reads the indexes in this order.
        return new boolean[]{leftBord, rightBord, topBord, bottomBord};
    }

    @Override
	public void clickUIComponent(UIComponent iComponent) { }
    /**
     * Touch over the key grid (id 100): it picks the cell under the finger and starts a hold;
     * other ids are ignored.
     */
    @Override
	public void overUIComponent(UIComponent iComponent, int touchX, int touchY, boolean moving) {
    	switch (iComponent.id) {
            case 100:
            	
                int[] buttonsParams = getButtonsParams();
                
            	// Flags are reset first, so a touch in the grid margins or outside the cells
            	// cancels the hold and nothing is typed on release.
            	isHold = false;
            	isPress = false;
            	// Hit test against the exact area of the cells, excluding the centring margins
            	// around the grid.
            	if (touchX >= buttonsParams[0] && touchY >= buttonsParams[1]
            	        && touchX < buttonsParams[0] + buttonsParams[2] * getButtonsColumnsCount()
            	        && touchY < buttonsParams[1] + buttonsParams[3] * getButtonsRowsCount()) {
            		isHold = true;
            		isPress = true;

            		// calculate position on kb
            		int sx = (touchX - buttonsParams[0]) / buttonsParams[2];
            		// Cell index by integer division; for example, with a left offset of 2 and
            		// cells 30 wide, touchX 65 gives (65 - 2) / 30 = 2.
            		int sy = (touchY - buttonsParams[1]) / buttonsParams[3];
            		
                	// if changed symbol - sound it
                    if (curSymbX != sx ||
                            curSymbY != sy) {
                        SoundManager.instance.play(SoundManager.instance.soundPoolInterface, SoundManager.instance.soundInterfaceSelect, null, true, false);
                    }
            		// The select sound plays only when the finger moves to another cell, not on
            		// every move event.
            		curSymbX = sx;
            		curSymbY = sy;
            		
                    // The cover is moved over the new cell at once, so it follows the finger.
                    initHoldButtonCoverComponent();            		
            	}
                
	            // The grid is redrawn after every touch, inside or outside, so highlights match
	            // the reset or updated flags.
	            guiHandler.botWindow.needRedraw = true;
	            break;
    	}
    }
    @Override
	public void clickUIComponent(UIComponent iComponent, int touchX, int touchY) { }
    @Override
	public void pressUIComponent(UIComponent iComponent, int touchX, int touchY) { }
    @Override
	public void releaseUIComponent(UIComponent iComponent, int touchX, int touchY) { }
    @Override
	public void releasPressedUIComponent(UIComponent iComponent) { }
    @Override
	public void flingUIComponent(UIComponent iComponent, int velX, int velY) { }
    @Override
	public void dragUIComponent(UIComponent iComponent, int x, int y, int x0, int y0) { }
    @Override
	public void kineticDragUIComponent(UIComponent iComponent, int x, int y) { }

    @Override
	public void paintUIComponentOver(UIComponent iComponent, GPCanvas graphics) { }

    @Override
	public void animateYUIComponent(UIComponent iComponent, int y) { }
    @Override
	public void finishAnimationYUIComponent(UIComponent iComponent) { }
    @Override
	public void animateHeightUIComponent(UIComponent iComponent, int height) { }
    @Override
	public void finishAnimationHeightUIComponent(UIComponent iComponent) { }
    
    @Override
	public void animateXUIComponent(UIComponent iComponent, int x) { }
    @Override
	public void finishAnimationXUIComponent(UIComponent iComponent) { }
    @Override
	public void animateWidthUIComponent(UIComponent iComponent, int width) { }
    @Override
	public void finishAnimationWidthUIComponent(UIComponent iComponent) { }
    /**
     * Releases all input and clears both flags without activating anything, unlike
     * realeasPointerAll.
     */
    @Override
	public void releasAll() {
    	super.releasAll();
    	isHold = false;
    	isPress = false;
    }
    
}
