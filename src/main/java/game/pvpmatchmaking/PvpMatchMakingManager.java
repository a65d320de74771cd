/*
 * Stores the next match-making time for each mode and works out how long a player must still wait,
 * given how long they have already spent on the map.
 */
package game.pvpmatchmaking;

import com.welvoto.fow.game1.gamemath.MathGame;

import core.Mystery;

import game.commons.GamePlayConstants;

public class PvpMatchMakingManager {

	private static long nextMatchMakingTimeNormal;
	private static long nextMatchMakingTimeFast;

	public static void setNextMatchMakingTime(long nextMatchMakingTime,
			boolean isFast) {
		if (isFast) {
			nextMatchMakingTimeFast = nextMatchMakingTime;
		} else {
			nextMatchMakingTimeNormal = nextMatchMakingTime;
		}
	}

	public static long getTimeLeftTillMatchMakingForPlayerMs(
			boolean isInParty, boolean isFastMatchmaking,
			long timeSpentOnMap) {

		int periodMs;
		if (isFastMatchmaking) {
			periodMs = GamePlayConstants.matchMakingFastPeriodMs;
		} else {
			periodMs = GamePlayConstants.matchMakingNormalPeriodMs;
		}

		long needSpentTimeOnMap;
		if (isInParty) {
			// A player in a party needs two periods on the map, a solo player needs one.
			needSpentTimeOnMap = periodMs * 2;
		} else {
			needSpentTimeOnMap = periodMs;
		}

		long nextMatchMakingTime;
		if (isFastMatchmaking) {
			nextMatchMakingTime = nextMatchMakingTimeFast;
		} else {
			nextMatchMakingTime = nextMatchMakingTimeNormal;
		}

		long reqSpentMoreTime = Math.max(0, needSpentTimeOnMap
				- timeSpentOnMap);
		long timeLeft = Math.max(0, nextMatchMakingTime
				- Mystery.currentTimeMillis);

		// When the map time still required is at least the time left to the next round, extra time
		// is added in multiples of the normal period, even in fast mode.
		if (reqSpentMoreTime >= timeLeft) {
			timeLeft += MathGame.ceil(reqSpentMoreTime - timeLeft,
					GamePlayConstants.matchMakingNormalPeriodMs)
					* GamePlayConstants.matchMakingNormalPeriodMs;
		}

		return timeLeft;
	}

}
