/*
 * Declares read-only integer parameters of a battle ability's environment, one getter per value.
 * Only the first getter takes an argument, and the interface has no method that changes state.
 */
package game.battlepck;

public interface BattleAbilityTypeEnvironmentProvider
{
	/**
	 * The only getter that takes a parameter; which ids are valid is left to each implementation.
	 */
	int getBattleAbilityTypeEnvironmentProviderGpEffect(int id);
	int getBattleAbilityTypeEnvironmentProviderHitsPer1000Sec();
	int getBattleAbilityTypeEnvironmentProviderHitDistanceGp();
	int getBattleAbilityTypeEnvironmentProviderPushPowerGp();
	int getBattleAbilityTypeEnvironmentProviderPullPowerGp();
	int getBattleAbilityTypeEnvironmentProviderChangeRangePercent3P();
	int getBattleAbilityTypeEnvironmentProviderChangeDamagePercent3P();
	int getBattleAbilityTypeEnvironmentProviderDamageIncForNearFriendsPerc();
	int getBattleAbilityTypeEnvironmentProviderDamageDecForNearEnemysPerc();
	int getBattleAbilityTypeEnvironmentProviderFriendsCount();
	int getBattleAbilityTypeEnvironmentProviderEnemiesCount();
	int getBattleAbilityTypeEnvironmentProviderPoisonPower0P();
	int getBattleAbilityTypeEnvironmentProviderHitPower0P();
}
