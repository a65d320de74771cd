/*
 * Describes one inventory item: identity, count, upgrades, forge and open data, prices, trade
 * rules, spawn stats, stat changes, upgrade chip and an optional ability. read fills all of it in
 * one fixed order, and optional sections are gated by a flag or value read just before them.
 * readAdditional reads the item's look (a mob picture and sprite sets), and transferAdditional
 * copies that look from another item. The menu helpers show the description together with either
 * the mob picture or a hero graphic built from the sprite sets.
 */
package game.hero;

import core.Mystery;

import game.battlepck.BattleParams;
import game.commons.GamePlayConstants;
import game.menu.MenuList;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import legacy.StrategGraphic;

public class InventoryItem
{

   /**
    * These are keys for getUpgradeByKey; no constant uses the value 4.
    */
   public static final byte UPGRADE_SPEED = 0;
   public static final byte UPGRADE_PULL = 1;
   public static final byte UPGRADE_ANSWER = 2;
   public static final byte UPGRADE_FRIEND_INC = 3;
   public static final byte UPGRADE_POISON = 5;
   public static final byte UPGRADE_HIT_DISTANCE = 6;
   public static final byte UPGRADE_HEALTH = 7;
   public int id = -1;
   public long typeId = -1;
   public int count = 1;

   public int state = 0;

   public boolean forgeAvail = false, forgeCan = false;
   public String forgeInfo = null;
   public int forgeNeedCrys = 0;
   public long forgeNeedGold = 0;

   public int durability;
   public int maxDurability;

   /**
    * Maps Byte keys to Integer amounts and is refilled by each read.
    */
   public Hashtable upgrades = new Hashtable();

   public boolean isCanUpgradeCheap = false;

   public String icon;
   public String name;
   public String description;

   public int costGold;
   public int costCrys;
   public boolean isCanSpawn;   
   public int spawnBaseHealth;
   public BattleParams spawnBaseBattleParams;
   public boolean isStable;
   public boolean resell;
   public int crysSell;
   public boolean justInClan;
   public boolean unsoldeable = false;
   public boolean unweight = false;
   public int useType;
   public int maxUpgrade;
   public int upgradeLevel;
   public byte canMutateInd = -1;
   public byte canBeMutatedInd = -1;
   public boolean putonable = true;
   public boolean useable;
   public boolean worksWithoutOn;
   public boolean ignoreInBattle;
   public boolean canUse = true;
   public boolean drawMob = false;
   public int drawMobHead = -1;
   public int drawMobBody = -1;
   public byte openState; // 2 - an openItem follows in the stream; > 0 - openInfo follows
   public String openInfo;
   public ItemSimple openItem = null;
   /**
    * These empty defaults let hasStrategGraphic answer false before anything is read.
    */
   public byte[] setSpritesSlot = new byte[0];
   public short[][] setSpritesSprite = new short[0][0];
   public byte[][] setSpritesOtherSlots = new byte[0][2];
   public int repairCost;
   public byte battleSlot;
   public String spawnDescription;
   public boolean upgradeCheapSpeed,
      upgradeCheapPull,
      upgradeCheapAnswer,
      upgradeCheapFriends,
      upgradeCheapPoison,
      upgradeCheapHitDist,
      upgradeCheapHealth;
   public int changeHitPowerBase;
   public int changeLifeBase;
   public int changeAtackBase;
   public int changeDefenceBase;
   public int changeSpeedWalkGpPer1000Sec;
   public int changeSpeedRunGpPer1000Sec;
   public int upgradeChipItemId = -1;
   public String upgradeChipItemIcon = "";
   public boolean upgradeChipItemOnMarket = false;
   public InventoryAbilityType abilityType;

   public InventoryItem()
   {

   }

   public InventoryItem(DataInputStream dis) throws IOException
   {
      read(dis);
   }

   /**
    * The key must be boxed as a Byte to match the table's keys; a missing key yields 0.
    */
   public int getUpgradeByKey(byte key)
   {
      return !upgrades.containsKey(new Byte(key)) ? 0 : ((Integer) upgrades.get(new Byte(key))).intValue();
   }

   public String getFullName()
   {
      return icon + name;
   }

   public String getNameForMenu()
   {
      return getNameForMenu(count, icon, name);
   }

   public static String getNameForMenu(int count, String icon, String name)
   {
      // A count of 1 gives icon plus name; a count of 3 gives "3x" followed by icon and name.
      return count == 1 ? icon + name : count + "x" + icon + name;
   }

   /**
    * Crystals are converted at c_serv_gold_add gold each: 10 gold plus 2 crystals at a rate of 50,
    * times a count of 3, gives (10 + 100) * 3 = 330.
    */
   public long getFullCost(long count)
   {
      return (costGold + costCrys * GamePlayConstants.c_serv_gold_add) * count;
   }

   /**
    * The fields must be read in exactly the stream's order. Some arrive narrower than their field,
    * such as typeId as an int and count as a short, and are widened.
    */
   public void read(DataInputStream dis) throws IOException
   {
      id = dis.readInt();
      typeId = dis.readInt();
      this.count = dis.readShort();

      state = dis.readByte();

      durability = dis.readInt();
      upgradeLevel = dis.readInt();
      canUse = dis.readBoolean();

      // This local count shadows the field, which is why the item count above is assigned through
      // this.count.
      byte count = dis.readByte();
      // Clearing first stops a reused item from keeping upgrades from an earlier read.
      upgrades.clear();
      for (int i3 = 0; i3 < count; i3++)
      {
         upgrades.put(new Byte(dis.readByte()), new Integer(dis.readInt()));
      }
      isCanUpgradeCheap = dis.readBoolean();

      openState = dis.readByte();
      if (openState == 2)
      {
         openItem = ItemSimple.readInstance(dis);
      }
      // An openState of 2 reads both openItem and openInfo; 1 reads only openInfo.
      if (openState > 0)
      {
         openInfo = dis.readUTF();
      }
      forgeAvail = dis.readBoolean();
      if (forgeAvail)
      {
         // The forge fields are present in the stream only when forgeAvail is true.
         forgeInfo = dis.readUTF();
         forgeNeedCrys = dis.readInt();
         forgeNeedGold = dis.readLong();
         forgeCan = dis.readBoolean();
      }
      maxUpgrade = dis.readInt();
      icon = dis.readUTF();
      name = dis.readUTF();
      description = dis.readUTF();
      // The extra look data sits in the middle of the record, between description and useType.
      readAdditional(dis);
      useType = dis.readByte();
      costGold = dis.readInt();
      crysSell = dis.readInt();
      costCrys = dis.readInt();
      resell = dis.readBoolean();
      justInClan = dis.readBoolean();
      unsoldeable = dis.readBoolean();
      unweight = dis.readBoolean();
      repairCost = dis.readInt();
      maxDurability = dis.readInt();
      useable = dis.readBoolean();
      worksWithoutOn = dis.readBoolean();
      ignoreInBattle = dis.readBoolean();
      putonable = dis.readBoolean();
      canMutateInd = dis.readByte();
      canBeMutatedInd = dis.readByte();
      isStable = dis.readBoolean();
      battleSlot = dis.readByte();

      isCanSpawn = dis.readBoolean();
      // The spawn section, including battle params and base health, is present only for spawnable
      // items.
      if (isCanSpawn)
      {
         spawnDescription = dis.readUTF();
         upgradeCheapSpeed = dis.readBoolean();
         upgradeCheapPull = dis.readBoolean();
         upgradeCheapAnswer = dis.readBoolean();
         upgradeCheapFriends = dis.readBoolean();
         upgradeCheapPoison = dis.readBoolean();
         upgradeCheapHitDist = dis.readBoolean();
         upgradeCheapHealth = dis.readBoolean();

         spawnBaseBattleParams = new BattleParams(dis);
         spawnBaseHealth = dis.readInt();
      }

      changeHitPowerBase = dis.readInt();
      changeLifeBase = dis.readInt();
      changeAtackBase = dis.readInt();
      changeDefenceBase = dis.readInt();
      changeSpeedWalkGpPer1000Sec = dis.readInt();
      changeSpeedRunGpPer1000Sec = dis.readInt();
      upgradeChipItemId = dis.readInt();
      // A negative chip id means there is no chip, and the icon and market flag are reset so that
      // earlier values are not kept.
      if (upgradeChipItemId >= 0)
      {
         upgradeChipItemIcon = dis.readUTF();
         upgradeChipItemOnMarket = dis.readBoolean();
      }
      else
      {
         upgradeChipItemIcon = "";
         upgradeChipItemOnMarket = false;
      }
      // The ability is optional and preceded by a presence boolean.
      abilityType = dis.readBoolean() ? new InventoryAbilityType(dis) : null;
   }

   /**
    * Reads an optional mob head and body, then sprite sets (a count byte, then for each set a slot
    * byte, a length byte and that many shorts), then pairs of other slots. A negative count byte
    * makes the array allocation throw NegativeArraySizeException.
    */
   public void readAdditional(DataInputStream dis) throws IOException
   {
      drawMob = dis.readBoolean();
      if (drawMob)
      {
         drawMobHead = dis.readInt();
         drawMobBody = dis.readInt();
      }
      byte c = dis.readByte();
      setSpritesSlot = new byte[c];
      setSpritesSprite = new short[c][];
      for (int i2 = 0; i2 < c; i2++)
      {
         setSpritesSlot[i2] = dis.readByte();
         setSpritesSprite[i2] = new short[dis.readByte()];
         for (int i = 0; i < setSpritesSprite[i2].length; i++)
         {
            setSpritesSprite[i2][i] = dis.readShort();
         }
      }
      setSpritesOtherSlots = new byte[dis.readByte()][];
      for (int i = 0; i < setSpritesOtherSlots.length; i++)
      {
         setSpritesOtherSlots[i] = new byte[2];
         setSpritesOtherSlots[i][0] = dis.readByte();
         setSpritesOtherSlots[i][1] = dis.readByte();
      }
   }

   /**
    * The arrays are shared by reference, so both items see any later change to their elements.
    */
   public void transferAdditional(InventoryItem from)
   {
      drawMob = from.drawMob;
      drawMobHead = from.drawMobHead;
      drawMobBody = from.drawMobBody;
      setSpritesSlot = from.setSpritesSlot;
      setSpritesSprite = from.setSpritesSprite;
      setSpritesOtherSlots = from.setSpritesOtherSlots;
   }

   /**
    * A hero graphic exists only when at least one sprite set was read.
    */
   public boolean hasStrategGraphic()
   {
      return setSpritesSlot.length > 0;
   }

   public StrategGraphic createStrategGraphic()
   {
      // Strategist.instance builds the graphic from this item's sprite sets on every call.
      return Strategist.instance.createStrategGraphics(true, this);
   }
   
   public void showInMenu(MenuList menuList, boolean forFutureMenu, String extendedDescription)
   {
      // extendedDescription is a format pattern whose single argument is the description; null
      // shows the description as it is.
      menuList.showTopHintText(extendedDescription==null?description:Mystery.stringFormat(extendedDescription, new String[]{description}), forFutureMenu);
      if(drawMob)
      {
         menuList.showMonster(drawMobHead, drawMobBody, forFutureMenu);
      }
      if(hasStrategGraphic())
      {
         menuList.showStrateg(createStrategGraphic(), forFutureMenu);
      }
   }
   
   public void showOKMenu(MenuList menuList, int menuId, String extendedDescription)
   {
      // The graphic is built only when hasStrategGraphic is true, and the last two arguments are
      // fixed at false and null.
      menuList.showOKMenu(menuId,
              (extendedDescription==null?description:Mystery.stringFormat(extendedDescription, new String[]{description})),
              (hasStrategGraphic()),
              (hasStrategGraphic()?createStrategGraphic():null),
              drawMob, drawMobHead, drawMobBody, 
              false, null);
   }

   public void showYesNoMenu(MenuList menuList, int menuId, String extendedDescription)
   {
      menuList.showYesNoMenu(menuId,
              (extendedDescription==null?description:Mystery.stringFormat(extendedDescription, new String[]{description})),
              (hasStrategGraphic()),
              (hasStrategGraphic()?createStrategGraphic():null),
              drawMob, drawMobHead, drawMobBody, 
              false, null);
   }
   
   /**
    * Tradeable only if not marked unsellable, resellable and stable; clan-only items also need the
    * same clan.
    */
   public boolean isSoldeableToPlayerTrade(boolean inSameClan)
   {
      return !unsoldeable && resell && isStable && (!justInClan || inSameClan);
   }
}
