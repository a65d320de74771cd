/*
 * Customizes the item menus: inventory lists, item actions, pet upgrades and another player's
 * inventory. Item action list 11 hides item 6, and pet upgrade list 97 hides each upgrade whose
 * base stat is zero. Forging goes through yes/no prompt 263: onDelegated(6) shows it with the
 * item's forgeInfo. A yes answer calls the base onDelegated(6), and a no answer returns to list
 * 11. Pet upgrade text is built from per-level cost, chance and increment tables in
 * GamePlayConstants, indexed by the item's current upgrade level.
 */
package game.menu.ListTypes.modern;

import com.welvoto.fow.game1.gamemath.gamepoints.GPHelper;

import core.Mystery;

import game.commons.GamePlayConstants;
import game.hero.InventoryItem;
import game.hero.Strategist;
import game.menu.ListTypes.ItemsBaseMenuList;
import game.menu.MenuGameCustom;
import game.menu.MenuSupport;

import java.util.Vector;

public class ItemsMenuList extends ItemsBaseMenuList
{
	public ItemsMenuList()
	{
	}

	public ItemsMenuList(int _idx, int _back, String list)
	{
		super(_idx, _back, list);
	}

	protected Vector onGenerateItemsAndSkipsEvent(int _idx)
	{
		switch(_idx)
		{
			case 11:
				Vector res = super.onGenerateItemsAndSkipsEvent(_idx);
				addSkip(6);
				return res;
			case 97:
				res = super.onGenerateItemsAndSkipsEvent(_idx);

				// The item is looked up by _curItemId, so that id must be set before list 97 is
				// built.
				InventoryItem item = Strategist.instance.findItemById(_curItemId);

				// hide the upgrades the pet has no base value for
				if(item.spawnBaseBattleParams.speedRunGpPer1000Sec[0] == 0 || GamePlayConstants.c_items_pet_speed_inc.length <= 1)
					addSkip(0);
				// Skip indices match the upgrade keys of getInfoTextForPetUpgrade; key 4 is never
				// skipped here.
				if(item.spawnBaseBattleParams.pullPowerPix == 0 || GamePlayConstants.c_items_pet_speed_inc.length <= 1)
					addSkip(1);
				if(item.spawnBaseBattleParams.kickbackPowerPerc == 0)
					addSkip(2);
				if(item.spawnBaseBattleParams.damageIncForNearFriendsPerc == 0)
					addSkip(3);
				if(item.spawnBaseBattleParams.hitPower0P == 0)
					addSkip(5);
				if(item.spawnBaseBattleParams.hitDistanceGp == 0)
					addSkip(6);
				if(item.spawnBaseHealth == 0)
					addSkip(7);
				return res;
			default:
				return super.onGenerateItemsAndSkipsEvent(_idx);
		}
	}

	protected void onInventoryChangedEvent(int _idx, int _item)
	{
		switch (_idx)
		{
			case 5:
				showTopHintText(MenuGameCustom.buildStrategDescription());
				break;
			// For the other player's items view, the hint and graphic come from
			// otherPlayerMenuPlayer instead of the local strategist.
			case 74:
				showTopHintText(MenuSupport.instance.otherPlayerMenuPlayer.aboutMe);
				showStrateg(MenuSupport.instance.otherPlayerMenuPlayer.strategGraphic);
				break;
			default:
				super.onInventoryChangedEvent(_idx, _item);
		}
	}

	protected void onListClickEvent(int _idx, int _item) throws Exception
	{
		switch (_idx)
		{
			case 10:
				showItemActionsForIndexInItemsByTypeMenu(_item, true);
				break;
			default:
				super.onListClickEvent(_idx, _item);
		}
	}

	protected void onInventorySelectEvent(int _idx, int _item)
	{
		switch (_idx)
		{
			case 74:
				// itemsTypesBySlot maps the clicked row to a slot in otherPlayerMenuItemsCont; an
				// empty slot (null item, or a null or empty name) does nothing, and otherwise the
				// item opens OK menu 257.
				InventoryItem inventoryItem = MenuSupport.instance.otherPlayerMenuItemsCont[itemsTypesBySlot[_item]];
				if (inventoryItem != null && inventoryItem.name != null && inventoryItem.name.length() > 0)
					inventoryItem.showOKMenu(this, 257, null);
				break;
			default:
				super.onInventorySelectEvent(_idx, _item);
		}
	}

	public void onOKMenuEvent(int _idx)
	{
		switch (_idx)
		{
			case 257:
				// Closing OK menu 257 returns to the other player's item list.
				showOtherItemsMenu();
				break;
			default:
				super.onOKMenuEvent(_idx);
		}
	}

	protected void onGenerateHintEvent(int _idx, int _item)
	{
		switch (_idx)
		{
			case 10:
				// The slot's info text is formatted with that slot's item count as its only
				// argument.
				showTopHintText(Mystery.stringFormat(infosBySlot[itemsByTypeMenuForSlotIndex], new String[]{ String.valueOf( bySlotCount[itemsByTypeMenuForSlotIndex])}));
				break;
			case 11:
			case 97:
			case 207:
				// Lists 11, 97 and 207 all show the currently selected item as the hint.
				Strategist.instance.findItemById(_curItemId).showInMenu(this, false, null);
				break;
			default:
				super.onGenerateHintEvent(_idx, _item);
		}
	}

	protected boolean tryShowIsUpgradePetMenu(int upgradeKeyIndex)
	{
		boolean tryShowIsUpgradePetMenu;
		// When petsUpCans marks the key as not upgradable, the base handling is skipped: an OK
		// menu with back index 97 shows the requirements text, and true is returned as if the
		// upgrade were handled.
		if(petsUpCans[upgradeKeyIndex])
			tryShowIsUpgradePetMenu = super.tryShowIsUpgradePetMenu(upgradeKeyIndex);
		else
		{
			showOKMenuWithBackMenu(97, getInfoTextForPetUpgrade((byte)upgradeKeyIndex, Strategist.instance.findItemById(_curItemId)));
			tryShowIsUpgradePetMenu = true;
		}
		return tryShowIsUpgradePetMenu;
	}

	protected boolean onIsIgnoreYesNoForForgeItem()
	{
		// Returns true so the inherited forge check treats its yes/no step as ignored;
		// confirmation comes from prompt 263 instead.
		return true;
	}

	protected void onYesNoEnterEvent(int _idx, boolean _result)
	{
		switch (_idx)
		{
			case 263:
				if (_result)
					super.onDelegated(6);
				else
					showListMenu(11);
				break;
			default:
				super.onYesNoEnterEvent(_idx, _result);
		}
	}

	public void onDelegated(int _idx)
	{
		switch (_idx)
		{
			case 6:
				showYesNoMenu(263, Strategist.instance.findItemById(_curItemId).forgeInfo);
				break;
			default:
				super.onDelegated( _idx);
		}
	}

	protected boolean onIsFixAllAvailable()
	{
		return false;
	}

	protected String getInfoTextForPetUpgrade(int upgradeKey, InventoryItem inventoryItem)
	{
		// These defaults cover key 4 and unknown keys: upLvl stays 0 and there is no stat line, so
		// the text shows only the level-0 cost and chance.
		String cheapSymb = "";
		int upLvl = 0;
		String textAdd = "";
		switch (upgradeKey)
		{
			case 0:
				cheapSymb = GamePlayConstants.c_items_pet_speed_chip_item_symb;
				upLvl = inventoryItem.getUpgradeByKey((byte) 0);
				// Speed is converted with gpToPts and shown with divider 1000; every other key
				// uses divider 1.
				textAdd = getSpawnParameterUpgradeInfo(GPHelper.gpToPts(inventoryItem.spawnBaseBattleParams.speedRunGpPer1000Sec[0]),
						1000,
						upLvl,
						GamePlayConstants.c_items_pet_speed_inc,
						"Movement\n$ >> $",
						"Movement\n$");
				break;
			case 1:
				cheapSymb = GamePlayConstants.c_items_pet_pull_chip_item_symb;
				upLvl = inventoryItem.getUpgradeByKey((byte) 1);
				textAdd = getSpawnParameterUpgradeInfo(GPHelper.gpToPts(inventoryItem.spawnBaseBattleParams.pullPowerPix),
						1,
						upLvl,
						GamePlayConstants.c_items_pet_pull_inc,
						"Pull\n$ >> $",
						"Pull\n$");
				break;
			case 2:
				cheapSymb = GamePlayConstants.c_items_pet_answer_chip_item_symb;
				upLvl = inventoryItem.getUpgradeByKey((byte) 2);
				textAdd = getSpawnParameterUpgradeInfo(inventoryItem.spawnBaseBattleParams.kickbackPowerPerc,
						1,
						upLvl,
						GamePlayConstants.c_items_pet_answer_inc,
						"Kickback\n$% >> $%",
						"Kickback\n$%");
				break;
			case 3:
				cheapSymb = GamePlayConstants.c_items_pet_friends_chip_item_symb;
				upLvl = inventoryItem.getUpgradeByKey((byte) 3);
				textAdd = getSpawnParameterUpgradeInfo(inventoryItem.spawnBaseBattleParams.damageIncForNearFriendsPerc,
						1,
						upLvl,
						GamePlayConstants.c_items_pet_friends_inc,
						"Ally Bonus\n$% >> $%",
						"Ally Bonus\n$%");
				break;
			case 4:
				cheapSymb = "";
				upLvl = 0;
				textAdd = "";
				break;
			case 5:
				cheapSymb = GamePlayConstants.c_items_pet_poison_chip_item_symb;
				upLvl = inventoryItem.getUpgradeByKey((byte) 5);
				textAdd = getSpawnParameterUpgradeInfo(inventoryItem.spawnBaseBattleParams.hitPower0P,
						1,
						upLvl,
						GamePlayConstants.c_items_pet_poison_inc,
						"Burn\n$ >> $",
						"Burn\n$");
				break;
			case 6:
				cheapSymb = GamePlayConstants.c_items_pet_hit_dist_chip_item_symb;
				upLvl = inventoryItem.getUpgradeByKey((byte) 6);
				textAdd = getSpawnParameterUpgradeInfo(GPHelper.gpToPts(inventoryItem.spawnBaseBattleParams.hitDistanceGp),
						1,
						upLvl,
						GamePlayConstants.c_items_pet_hit_dist_inc,
						"Range\n$ >> $",
						"Range\n$");
				break;
			case 7:
				cheapSymb = GamePlayConstants.c_items_pet_health_chip_item_symb;
				upLvl = inventoryItem.getUpgradeByKey((byte) 7);
				textAdd = getSpawnParameterUpgradeInfo(inventoryItem.spawnBaseHealth,
						1,
						upLvl,
						GamePlayConstants.c_items_pet_health_inc,
						"Health\n$ >> $",
						"Health\n$");
				break;
		}
		// Cost, chance and money all use getArrayInRangeVal at upLvl. The chance line is left out
		// when the chance equals 100, and the stat line is left out when textAdd is empty.
		return "Requires"
				+"\n"+Mystery.getArrayInRangeVal( GamePlayConstants.c_items_pet_cost_chip, upLvl)+cheapSymb+" "+Mystery.getArrayInRangeVal( GamePlayConstants.c_items_pet_cost_money, upLvl)+"\u027c\u027d"
				+""+(Mystery.getArrayInRangeVal(GamePlayConstants.c_items_pet_chance_success, upLvl) == 100 ? "" : "\nШанс успеха "+Mystery.getArrayInRangeVal( GamePlayConstants.c_items_pet_chance_success, upLvl)+"%")
				+""+(textAdd.length() > 0 ? "\n"+textAdd : "");
	}

	private String getSpawnParameterUpgradeInfo(int parameterBaseValue, int parameterDivider, int upLvl, int[] parameterIncArray, String infoPattern, String infoMaxPattern)
	{
		// The max pattern is used once upLvl reaches the last increment index: with 5 increments,
		// levels 0 to 3 show current >> next and level 4 shows one value. Each value is (increment
		// + 100) * base / 100 in integer math; for example, base 200 with increment 25 gives
		// 125*200/100 = 250, which is then passed with the divider to floatToString.
		String textAdd = Mystery.stringFormat(upLvl < parameterIncArray.length-1 ? infoPattern : infoMaxPattern,
				'$',
				new String[]{
						Mystery.floatToString( (Mystery.getArrayInRangeVal(parameterIncArray, upLvl)+100)*parameterBaseValue/100, parameterDivider),
						Mystery.floatToString( (Mystery.getArrayInRangeVal(parameterIncArray, upLvl+1)+100)*parameterBaseValue/100, parameterDivider)});
		return textAdd;
	}
}
