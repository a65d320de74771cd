/*
 * Keeps the client's one current state and the one before it, and runs side effects on each
 * change: set records the old value and calls onChanged, and revert steps back once. Leaving MAP
 * stops the global map and deactivates the path, entering MAP resets, resumes and activates it,
 * and entering either battle state deactivates chat and exits text writing.
 */
package game.pipeline;

import game.chat.Chat;
import game.commons.Com;

/**
 * клиент имеет состояние, зависимое от которого мобилка занимается
 */
public class ClientState {
	public static ClientState instance = new ClientState();

	private ClientState() {} // единый класс

	private int prevState = -1;
	private int currentState = CLIENT_STATE_START;

	/** так хранится набор состояний */
	public static final int CLIENT_STATE_START = 0;
	public static final int CLIENT_STATE_LOADING_DATA = 1;
	public static final int CLIENT_STATE_LOGIN = 2;
	public static final int CLIENT_STATE_LOADING_MAP = 3;
	public static final int CLIENT_STATE_MAP = 4;
	public static final int CLIENT_STATE_BATTLE = 7;
	public static final int CLIENT_STATE_BATTLE_AFTER = 8;
	public static final int CLIENT_STATE_WATCH_BATTLE = 10;
	public static final int CLIENT_STATE_CLOSE = 11;
	public static final int CLIENT_STATE_LOGIN_AUTO = 12;
	public static final int CLIENT_STATE_AUTH_TRIAL = 13;

	public void onChanged(int prel, int newel) {
		switch (prel) {
		case CLIENT_STATE_MAP:
			if (newel != CLIENT_STATE_MAP) {
				// Both states are passed packed as old*100+new, e.g. MAP (4) to BATTLE (7) gives
				// 407.
				Com.stopGlobalMap(prel * 100 + newel);
				Com.GameTh.myPathDiactivate();
			}
			break;
		}

		switch (newel) {
		case CLIENT_STATE_MAP:
			Com.GameTh.myPathReset();
			Com.resumeGlobalMap();
			Com.GameTh.myPathActivate();
			break;
		case CLIENT_STATE_BATTLE:
		case CLIENT_STATE_BATTLE_AFTER:
			Chat.chatWindow.diactivate();
			Com.textWrite.totalExit();
			break;
		}

	}

	/** изменение стейта */
	public void set(int ses) {
		if (ses != currentState) {
			prevState = currentState;
			currentState = ses;
			onChanged(prevState, currentState);
		}
	}

	/** возврат прошлого состояния, после прошлого */
	public void revert() {
		if (prevState >= 0) {
			set(prevState);
			// Clearing to -1 makes a second revert in a row do nothing, since set has just filled
			// prevState with the state being left.
			prevState = -1;
		}
	}

	public int get() {
		return currentState;
	}

}
