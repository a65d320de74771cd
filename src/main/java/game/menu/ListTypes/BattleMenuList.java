/*
 * Handles the close, OK and yes/no events of a battle menu. OK with back id 6 runs the "yes" path
 * of the join prompt 246. That path joins the player in isJoinBattlePlayerId, through the direct
 * control data when touchControlType is 4 and through BattleManager otherwise, then closes the
 * menu. Closing with back id 6 records the current time as the last activation of other players.
 */
package game.menu.ListTypes;

import core.Mystery;

import game.battlepck.BattleManager;
import game.commons.Com;
import game.menu.MenuList;
import game.mobs.BattleInfo;

public class BattleMenuList extends MenuList {

	public BattleMenuList(int aMenuId, int backMenuId, String aTitle) {
		super(aMenuId, backMenuId, aTitle);
	}

	protected void onCloseMenuEvent(int aBackId) {
		switch (aBackId) {
			case 6:
				Com.GameTh.gameControllAnalogData.lastActivateOtherPlayers = Mystery.currentTimeMillis;
				break;
		}
	}

	protected void onYesNoEnterEvent(int aBackId, boolean isYes) throws Exception {
		switch (aBackId){
			case 246:
				if (isYes) {
					switch (Com.touchControlType) {
						case 4:
							Com.GameTh.gameControllDirectData.activateJoinToPlayer(isJoinBattlePlayerId);
							break;
						default:
							BattleManager.createFightJoinToPlayer(isJoinBattlePlayerId);
							break;
					}
				}
				closeMenu();
				break;
		}
	}

	/**
	 * Player the join prompt acts on, starting at -1.
	 */
	public int isJoinBattlePlayerId = -1;
	public BattleInfo[] isJoinBattleInfos = null;

	protected void onOKMenuEvent(int aBackId) {
		switch (aBackId) {
			case 6:
				try {
					// A failed join is reported through Com.SendMistace rather than thrown.
					onYesNoEnterEvent(246,true);
				} catch (Exception e) {
					Com.SendMistace("Error on OK to battle query",true,true,e);
				}
				break;
		}
	}
}
