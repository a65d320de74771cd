/*
 * Holds a monster unit's base health and hit power, read from a stream as two ints, and scales
 * each by upgrade level using GamePlayConstants.monstersUpgradePowerInc when the matching monster
 * switch is on.
 */
package game.hero;

import core.Mystery;

import game.commons.GamePlayConstants;

import java.io.DataInputStream;
import java.io.IOException;

public class InventoryMobUnit
{
   public int curHPBase;
   public int hitPower0PBase;

   public InventoryMobUnit(DataInputStream dis) throws IOException
   {
      curHPBase = dis.readInt();
      hitPower0PBase = dis.readInt();
   }

   public int getCurHP(int upgradeLevel)
   {
      return getParam(curHPBase, upgradeLevel, GamePlayConstants.monstersUpgradeHealth);
   }

   public int getHitPower0P(int upgradeLevel)
   {
      return getParam(hitPower0PBase, upgradeLevel, GamePlayConstants.monstersUpgradeDamage);
   }

   /**
    * Uses the same rule as the ability scaling but with the monster table: base HP 1000 with an
    * increase of 10 at the level gives 1100.
    */
   private int getParam(int value, int upgradeLevel, boolean canUpgrad)
   {
      return ((upgradeLevel > 0) && canUpgrad) ? (int)((((long)value) * (Mystery.getArrayInRangeVal(GamePlayConstants.monstersUpgradePowerInc, upgradeLevel) + 100)) / 100L) : value;
   }
}
