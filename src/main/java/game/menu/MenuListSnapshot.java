/*
 * Holds a MenuList's navigation, list, text-entry and title state together with a
 * GUIHandlerSnapshot, so that restore can hand everything back to menuList.restoreSnapshot. The
 * constructor runs skipList and hints through Mystery.cloneVector. Every other object, including
 * the units array and the avatar graphic, is kept as the same reference that was passed in.
 */
package game.menu;

import core.Mystery;

import java.util.Vector;

import legacy.StrategGraphic;

public class MenuListSnapshot {
	public GUIHandlerSnapshot guiHandlerSnapshot = null;
	
	public MenuList menuList = null;
	public int curEnterState = -1;
	public int curMenuId = -1;
	public Vector skipList = null;
	public int backId = -1;
	/**
	 * A boxed Integer, so null can mean there is no override, separate from backId.
	 */
	public Integer overrideBackId = null;
	public Vector hints = null;

	public int curListLengthWithoutSkips = 0 , 
	curListArraySkipedCount = 0;
	
	// Для TEXT_ENTER
	
	public String textEnterTitleText = null;
	
	/**
	 * -1 is the default when no hold time is set.
	 */
	public long clickHoldTimeTill = -1;
	public boolean allowBackgroundClick = true;
	
	
	// Для Title
	public String nextTitleText = null;
	public boolean nextTitleShowMob = false;
	public int nextTitleShowMobHead = -1, nextTitleShowMobBody = -1;
	public boolean nextTitleShowMobs = false;
	public int[][] nextTitleShowMobsUnits = null;
	public boolean nextTitleShowAvatar = false;
	public StrategGraphic nextTitleShowAvatarGraphic = null;
	
	/**
	 * Defaults to -2, different from the -1 defaults of the other ids.
	 */
	public int curInnerInfoBackId = -2;
	
	public MenuListSnapshot(GUIHandlerSnapshot guiHandlerSnapshot, MenuList menuList, int curEnterState, int curMenuId,
			Vector skipList, int backId, Integer overrideBackId, Vector hints, int curListLengthWithoutSkips, 
			int curListArraySkipedCount, String textEnterTitleText, long clickHoldTimeTill, boolean allowBackgroundClick,
			
			String nextTitleText, boolean nextTitleShowMob, int nextTitleShowMobHead, int nextTitleShowMobBody, 
			boolean nextTitleShowMobs, int[][] nextTitleShowMobsUnits,
			boolean nextTitleShowAvatar, StrategGraphic nextTitleShowAvatarGraphic,
			int curInnerInfoBackId) {
		this.guiHandlerSnapshot = guiHandlerSnapshot;
		
		this.menuList = menuList;
		this.curEnterState = curEnterState;
		this.curMenuId = curMenuId;
		this.skipList = Mystery.cloneVector(skipList);
		this.backId = backId;
		this.overrideBackId = overrideBackId;
		this.hints = Mystery.cloneVector(hints);

		this.curListLengthWithoutSkips = curListLengthWithoutSkips;
		this.curListArraySkipedCount = curListArraySkipedCount;
		
		this.textEnterTitleText = textEnterTitleText;
		this.clickHoldTimeTill = clickHoldTimeTill;
		this.allowBackgroundClick = allowBackgroundClick;

		this.nextTitleText = nextTitleText;
		this.nextTitleShowMob = nextTitleShowMob;
		this.nextTitleShowMobHead = nextTitleShowMobHead;
		this.nextTitleShowMobBody = nextTitleShowMobBody;
		this.nextTitleShowMobs = nextTitleShowMobs;
		this.nextTitleShowMobsUnits = nextTitleShowMobsUnits;
		this.nextTitleShowAvatar = nextTitleShowAvatar;
		this.nextTitleShowAvatarGraphic = nextTitleShowAvatarGraphic;
		
		this.curInnerInfoBackId = curInnerInfoBackId;
	}
	
	/**
	 * menuList must be non-null; the menu list reads the state back from this snapshot.
	 */
	public void restore() {
		menuList.restoreSnapshot(this);
	}

}
