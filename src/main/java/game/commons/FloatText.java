/*
 * Holds one queued floating message. Its timings are fixed at construction, while spendTime and
 * clicked are advanced by GameCommons while the message is at the front of the queue.
 */
package game.commons;

import core.MystText;

public class FloatText {

	public FloatText(MystText text, int showTime, int clickProtectionTime, int clickHoldTime, int delay) {
		this.text = text;
		this.showTime = showTime;
		this.clickProtectionTime = clickProtectionTime;
		this.clickHoldTime = clickHoldTime;
		this.delay = delay;
	}
	
	public final MystText text;
	public final int showTime;
	public final int clickProtectionTime;
	public final int clickHoldTime;
	public final int delay;
	
	public int spendTime = 0;

	public boolean clicked = false;
	
}
