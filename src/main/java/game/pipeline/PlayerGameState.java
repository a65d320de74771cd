/*
 * Tracks what the player is doing (start, map, battle, after battle) and reacts to transitions.
 * set stores the old state and calls onChanged, revert steps back once, and reset returns to START
 * and resets the hero battle calls. A move from START into map, battle or after-battle also starts
 * the game map, and entering battle or after-battle then opens or finishes the battle.
 */
package game.pipeline;

import game.battlepck.BattleManager;
import game.battlepck.calls.BattleCallsHero;
import game.battlepck.client.BattleTh;
import game.commons.Com;
import game.otherheroes.HeroesOnMapManager;

/**
 * Что в целом делает игрок
 */
public class PlayerGameState {
	public static PlayerGameState instance = new PlayerGameState();

	private PlayerGameState() {
		reset();
	} // единый класс

	public void reset() {
		state = PLAYER_STATE_START;
		// -2 marks no previous state; revert accepts only values >= 0, so START (-1) can never be
		// reverted to.
		prevState = -2;
		BattleCallsHero.instance.reset();
	}

	private int prevState;
	private int state;

	/** так хранится набор состояний */
	public static final int PLAYER_STATE_START = -1;
	/** на мапе находится */
	public static final int PLAYER_STATE_MAP = 0;
	/** в бою трудится */
	public static final int PLAYER_STATE_BATTLE = 1;
	/** только что отбоился */
	public static final int PLAYER_STATE_AFTER_BATTLE = 2;

	public static void onChanged(int prel, int newel) {
		switch (newel) {
		case PLAYER_STATE_MAP:
			HeroesOnMapManager.instance.markHeroesAsOldTilNextLoad();
		}

		if (newel == PLAYER_STATE_BATTLE && prel != PLAYER_STATE_BATTLE) {
			if (prel == PLAYER_STATE_START) {
				Com.startGameMap(false, false);
			}
			BattleManager.appearBattle();
		}

		if (newel == PLAYER_STATE_MAP && prel == PLAYER_STATE_START) {
			Com.startGameMap(false, false);
		}

		if (newel == PLAYER_STATE_AFTER_BATTLE) {
			if (prel == PLAYER_STATE_START) {
				Com.startGameMap(false, false);
			}

			BattleTh.finishRealBattle();
		}
	}

	/** изменение стейта */
	public void set(int ses) {
		if (ses != state) {
			prevState = state;
			state = ses;
			onChanged(prevState, state);
		}
	}

	/** возврат прошлого состояния, после прошлого */
	public void revert() {
		if (prevState >= 0) {
			set(prevState);
			prevState = -2;
		}
	}

}
