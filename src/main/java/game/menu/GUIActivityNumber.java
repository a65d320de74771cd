/*
 * Numeric entry screen built on the keyboard activity: a single row of digit keys edits
 * currentText, and the result is held to the range passed to init. init must run before
 * recalcParams or painting, since the range and hint feed the info text and the value line. Each
 * edit is normalized by onFixText and posts event 9 with the clamped value. Selecting posts event
 * 11 only when the text parses inside the range; otherwise the text is replaced by the clamped
 * value. Cancel posts event 10, and each event goes to the current listener and to common events
 * when each is non-null.
 */
package game.menu;

import com.welvoto.fow.game1.gamemath.gamepoints.GPHelper;

import core.MystString;
import core.MystText;
import core.Mystery;
import core.gprenderer.GPCanvas;
import core.gui.UIComponent;
import core.gui.UIComponentHandler;

public class GUIActivityNumber extends GUIActivityKeyboard implements UIComponentHandler
{
	private int minValue;
	private int maxValue;
	private String hintText;
	private MystText infoText = new MystText();

	private final static int DRAW_TEXT_HORIZ_PADDING = GPHelper.ptsToGp(2);

	public GUIActivityNumber(GUIHandler guiHandler, Object owner)
	{
		// The layout holds one row of eleven keys: the digits 1 to 9, then 0, then one
		// escaped-string key.
		super(guiHandler, new String[][][]{{{"1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "\u033a\u033b"}}}, -1, -1, 10, 0, new int[0][0], -1, -1, 0, owner);
	}
	
	protected void init(int curVal, int minVal, int maxVal, String hintText)
	{
		this.minValue = minVal;
		this.maxValue = maxVal;
		this.hintText = hintText;
		// The starting value is stored as text without clamping, and no change event is posted
		// here.
		currentText = String.valueOf(curVal);
	}
	
	@Override
	public void activate() 
	{
		super.activate();
	}
	
	@Override
	protected void recalcParams()
	{
		String text = Mystery.stringFormat("от % до %:", new String[]{String.valueOf(minValue), String.valueOf(maxValue)});

		infoText = new MystText();
		
		MystString mystText = new MystString();
		mystText.Create(text, guiHandler.font);
		// Wraps the range label to the drawable width, so its row count depends on the bottom
		// window's content width.
		infoText.create(mystText, getWidthForText(), guiHandler.textSpacing, guiHandler.font);
		
		guiHandler.initWindowsParams();
		
		// infoText is rebuilt before the super call, so any layout reading getKeyboardTopPadding
		// during that call sees the new row count.
		super.recalcParams();		
	}
	
	protected int getWidthForText()
	{
		// Removes padding from both sides and floors the result at 1 so wrapping never gets a zero
		// or negative width.
		return Math.max(1, guiHandler.botWindow.widthContent - DRAW_TEXT_HORIZ_PADDING*2);
	}

	@Override
	protected int[] getButtonsParams()
	{
		return super.getButtonsParams();
	}

	@Override
	public int getBotWindowAddingOffset()
	{
		return guiHandler.getSoftHeight() + GUIHandler.BOTTOM_SHOW_HEALTH_OFFSET;
	}

	@Override
	protected int getKeyboardTopPadding()
	{
		// One row is added for the value line drawn under the label; with 2 rows, font height 20
		// and spacing 4, this gives padding + 72.
		int count = infoText.getRowsCount() + 1;
		return DRAW_TEXT_HORIZ_PADDING + count * (guiHandler.font.fontHeightGp + guiHandler.textSpacing);
	}

	@Override
	public void paintUIComponent(UIComponent uiComponent, GPCanvas g) 
	{
		super.paintUIComponent(uiComponent, g);
		switch (uiComponent.id) 
		{
		case 100:
			{	
				final int textPadding = DRAW_TEXT_HORIZ_PADDING;
				
				infoText.draw(g, textPadding, textPadding, getWidthForText(), getKeyboardTopPadding(), 0, 0, guiHandler.font);
				
				String text = currentText + hintText;
				
				// по центру
				int w = guiHandler.font.getTextWidthGp(text);
				// Centres the value plus hint, e.g. width 200 and text 60 gives x 70, on the row
				// just below the label.
				guiHandler.font.writeText(g, text, (uiComponent.widthContent - w) / 2, infoText.getRowsCount() * (guiHandler.font.fontHeightGp + guiHandler.textSpacing) + DRAW_TEXT_HORIZ_PADDING);
			}
			break;
		}
	}

	@Override
	public boolean isTouchIgnoredUIComponent(UIComponent uiComponent, int x, int y) 
	{
		return false;
	}

	@Override
	protected String onLeftSoftText() 
	{
		// The left soft key shows its normal label only while the text parses inside the range.
		if (isGoodText(currentText))
			return super.onLeftSoftText();
		else
			return "\u0340\u0341В рамки";
	}
	
	@Override
	protected String onFixText(String text)
	{
		// убираем нули спереди (если не ноль и не часть нуля)
		while (text.length() > 1 && text.charAt(0) == '0')
			text = text.substring(1);
		// Leading zeros are stripped but one character is kept, so "007" becomes "7" and "000"
		// becomes "0".
		if (text.length() == 0)
			text = "0";
		
		String s = String.valueOf(maxValue);
		
		// Caps length at one digit more than maxValue's decimal form; with maxValue 99, "1234"
		// becomes "123".
		while (text.length() > 1 + s.length())
			text = text.substring(0, text.length() - 1);
		
		return text;
	}
	
	@Override
	protected void onTextChanged(String text)
	{
		guiHandler.botWindow.needRedraw = true;
		
		// The clamped value is sent, so with range 1 to 50 the text "75" reports 50.
		int val = textToVal(text);
		if (guiHandler.currentEventListener != null)
			guiHandler.addActionEvent(guiHandler.currentEventListener, 9, new Integer(val));
		if (guiHandler.commonEvents != null)
			guiHandler.addActionEvent(guiHandler.commonEvents, 9, new Integer(val));
	}
	
	@Override
	protected void onTextSelected(String text)
	{
		boolean isGood = isGoodText(text);
		if (isGood)
		{
			int val = textToVal(text);
			if (guiHandler.currentEventListener != null)
				guiHandler.addActionEvent(guiHandler.currentEventListener, 11, new Integer(val));
			if (guiHandler.commonEvents != null)
				guiHandler.addActionEvent(guiHandler.commonEvents, 11, new Integer(val));
		}
		else
		{
			// An out-of-range or unparsable selection posts no event 11; the text is reset to the
			// clamped value and reported as a change.
			int val = textToVal(text);
			currentText = String.valueOf(val);
			currentText = onFixText(currentText);
			onTextChanged(currentText);
		}
	
	}

	@Override
	protected void onTextCancel()
	{
		if (guiHandler.currentEventListener != null)
			guiHandler.addActionEvent(guiHandler.currentEventListener, 10, null);
		if (guiHandler.commonEvents != null)
			guiHandler.addActionEvent(guiHandler.commonEvents, 10, null);
	}
	
	private boolean isGoodText(String text)
	{
		int val;
		try
		{
			val = Integer.parseInt(text);
		}
		catch (Exception e)
		{
			// A parse failure, such as text too long for an int, counts as out of range.
			return false;
		}
		return (val >= minValue && val <= maxValue);
	}
	
	private int textToVal(String text)
	{
		int val;
		try
		{
			val = Integer.parseInt(text);
		}
		catch (Exception e)
		{
			// Unparsable text falls back to minValue before clamping.
			val = minValue;
		}
		if (val < minValue)
		{
			val = minValue;
		}
		else if (val > maxValue)
		{
			val = maxValue;
		}
		return val;
	}

	@Override
	public void clickUIComponent(UIComponent uiComponent) 
	{
		super.clickUIComponent(uiComponent);
		
		switch (uiComponent.id) 
		{
		// Components 10 and 11 act as the left and right soft keys after the base class has
		// handled the click.
		case 10:
			clickLeftSoft();
			break;
		case 11:
			clickRightSoft(false);
			break;
		}
	}
}
