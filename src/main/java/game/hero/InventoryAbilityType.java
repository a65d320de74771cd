/*
 * Holds an ability's base numbers read from a stream and scales them by an item's upgrade level.
 * The constructor reads, in fixed order, an autoattack flag, ten ints and two optional mob units,
 * each unit preceded by a presence boolean. Every getter passes one base value and a
 * GamePlayConstants switch to getParam, which scales only when the level is positive and the
 * switch is on. The two damage ratio getters choose their switch by whether the ability is an
 * autoattack.
 */
package game.hero;

import core.Mystery;

import game.commons.GamePlayConstants;

import java.io.DataInputStream;
import java.io.IOException;

public class InventoryAbilityType
{
   public boolean isAutoattack;
   public int damageDirtyPowerFixedBase, damageDirtyPowerBaseRatio3PBase;
   public int damageCleanPowerFixedBase, damageCleanPowerBaseRatio3PBase;
   public int healPower0PBase;
   public int regenPowerFixedBase, regenPowerDamageRatio3PBase;
   public int acidPowerFixedBase, acidPowerBaseRatio3PBase, acidPowerDamageRatio3PBase;
   /**
    * Each of these is null when its presence flag in the stream is false.
    */
   public InventoryMobUnit spawnMonsterUnit, transformToMonsterUnit;

   public InventoryAbilityType(DataInputStream dis) throws IOException
   {
      // The read order must match the stream layout field by field.
      isAutoattack = dis.readBoolean();
      damageDirtyPowerFixedBase = dis.readInt();
      damageDirtyPowerBaseRatio3PBase = dis.readInt();
      damageCleanPowerFixedBase = dis.readInt();
      damageCleanPowerBaseRatio3PBase = dis.readInt();
      healPower0PBase = dis.readInt();
      regenPowerFixedBase = dis.readInt();
      regenPowerDamageRatio3PBase = dis.readInt();
      acidPowerFixedBase = dis.readInt();
      acidPowerBaseRatio3PBase = dis.readInt();
      acidPowerDamageRatio3PBase = dis.readInt();
      spawnMonsterUnit = dis.readBoolean() ? new InventoryMobUnit(dis) : null;
      transformToMonsterUnit = dis.readBoolean() ? new InventoryMobUnit(dis) : null;
   }

   public int getDamageDirtyPowerFixed(int upgradeLevel)
   {
      return getParam(damageDirtyPowerFixedBase, upgradeLevel, GamePlayConstants.upgradeAbilityDamage);
   }

   public int getDamageDirtyPowerBaseRatio3P(int upgradeLevel)
   {
      return getParam(damageDirtyPowerBaseRatio3PBase, upgradeLevel, isUpgradeableDamageRatioPart());
   }

   public int getDamageCleanPowerFixed(int upgradeLevel)
   {
      return getParam(damageCleanPowerFixedBase, upgradeLevel, GamePlayConstants.upgradeAbilityDamage);
   }

   public int getDamageCleanPowerBaseRatio3P(int upgradeLevel)
   {
      return getParam(damageCleanPowerBaseRatio3PBase, upgradeLevel, isUpgradeableDamageRatioPart());
   }

   /**
    * Autoattacks use the autoattack switch; all other abilities use the general ratio switch.
    */
   public boolean isUpgradeableDamageRatioPart()
   {
      return (isAutoattack && GamePlayConstants.upgradeAbilityRatioDamageAutoatack) || (!isAutoattack && GamePlayConstants.upgradeAbilityRatioDamage);
   }

   public int getHealPower0P(int upgradeLevel)
   {
      return getParam(healPower0PBase, upgradeLevel, GamePlayConstants.upgradeAbilityHeal);
   }

   public int getRegenPowerFixed(int upgradeLevel)
   {
      return getParam(regenPowerFixedBase, upgradeLevel, GamePlayConstants.upgradeAbilityRegen);
   }

   public int getRegenPowerDamageRatio3P(int upgradeLevel)
   {
      return getParam(regenPowerDamageRatio3PBase, upgradeLevel, GamePlayConstants.upgradeAbilityRegen);
   }

   public int getAcidPowerFixed(int upgradeLevel)
   {
      return getParam(acidPowerFixedBase, upgradeLevel, GamePlayConstants.upgradeAbilityAcid);
   }

   public int getAcidPowerBaseRatio3P(int upgradeLevel)
   {
      return getParam(acidPowerBaseRatio3PBase, upgradeLevel, GamePlayConstants.upgradeAbilityAcid);
   }

   public int getAcidPowerDamageRatio3P(int upgradeLevel)
   {
      return getParam(acidPowerDamageRatio3PBase, upgradeLevel, GamePlayConstants.upgradeAbilityAcid);
   }

   /**
    * The value grows by the percentage found for the level in c_items_upgrade_power_inc. The
    * multiplication is done in long and then truncated: base 250 with an increase of 20 gives 250
    * * 120 / 100 = 300. A level of 0 or less, or a switch that is off, returns the base unchanged.
    */
   private int getParam(int value, int upgradeLevel, boolean canUpgrad)
   {
      return ((upgradeLevel > 0) && canUpgrad) ? (int)((((long)value) * (Mystery.getArrayInRangeVal(GamePlayConstants.c_items_upgrade_power_inc, upgradeLevel) + 100)) / 100L) : value;
   }
}
