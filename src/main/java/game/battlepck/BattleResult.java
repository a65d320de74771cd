/*
 * Carries the outcome of a battle: an exit reason taken from the constants below, plus rewards and
 * changes. Unset fields stay at Java defaults.
 */
package game.battlepck;

public class BattleResult {

	public static final int	EXIT_REASON_NONE				= 0;
	public static final int	EXIT_REASON_SURRENDER			= 1;
	public static final int	EXIT_REASON_STEPBACK			= 2;
	public static final int	EXIT_REASON_LOSE				= 3;
	public static final int	EXIT_REASON_WIN					= 4;
	public static final int	EXIT_REASON_TIMEOUT				= 5;
	public static final int	EXIT_REASON_DRAW				= 6;

	/**
	 * Stays EXIT_REASON_NONE until a reason is assigned.
	 */
	public int	exitReason 		= EXIT_REASON_NONE;
	public int	money			;
	public int	exps			;
	public String trophyText			;
	public int changeHero;
	public int changeFire;
	public int changeIce;
	public int prisons;
	public int frendlyLevel;
	public int enemyLevel;

}
