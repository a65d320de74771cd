/*
 * Builds the race-and-gender picker list and acts on the choice. Items and their hints are built
 * side by side, so a focus index picks both the hint text and the race to preview. In service mode
 * there is one item per race in the hero's current gender: picking another race costs crystals,
 * asks for confirmation and then sends a race-change request. Otherwise each race gives two items,
 * one per gender, and a click stores race and gender in Com and moves on to name selection.
 */
package game.menu.ListTypes;

import com.welvoto.framework.FrameWork;

import core.delegates.Delegate;

import game.commons.Com;
import game.commons.GameCommons;
import game.commons.GamePlayConstants;
import game.hero.StrategRace;
import game.hero.Strategist;
import game.menu.MenuGameCustom;
import game.menu.MenuList;
import game.menu.MenuSnapshotDelegate;
import game.menu.MenuSupport;
import game.network.IndirectNetworkHandler;
import game.network.NetRequest;

import java.util.Vector;

public class AvatarBaseMenuList extends MenuList {

	protected AvatarBaseMenuList(int aMenuId, int backMenuId, String[] aTitle) {
		super(aMenuId, backMenuId, aTitle);
	}
	
	protected Vector onGenerateItemsAndSkipsEvent(int aMenuId) {
		Vector res = super.onGenerateItemsAndSkipsEvent(aMenuId);
		// Rebuilt on every generation in step with res, so onGenerateHintEvent can read a hint at
		// the same index as its item.
		hints = new Vector();
		clearSkips();
		if (MenuSupport.instance.isCreateStrategFromServiceMenu) {
			for (int i = 0; i < StrategRace.strategRaces.length; ++i) {
				StrategRace strategRace = StrategRace.strategRaces[i];
				res.addElement(strategRace.names[Strategist.instance.GP_Gender]);
				hints.addElement(strategRace.descriptions[Strategist.instance.GP_Gender]);
				// Races not open to the player stay listed but are marked as skipped, so they
				// cannot be chosen.
				if (strategRace.availableForPlayer) continue;
				addSkip(res.size() - 1);
			}
		}
		else {
			for (int i = 0; i < StrategRace.strategRaces.length; ++i) {
				StrategRace strategRace = StrategRace.strategRaces[i];
				res.addElement(strategRace.names[0]);
				res.addElement(strategRace.names[1]);
				hints.addElement(strategRace.descriptions[0]);
				hints.addElement(strategRace.descriptions[1]);
				if (strategRace.availableForPlayer) continue;
				// Both gender entries of an unavailable race are skipped, at the last two indices
				// just added.
				addSkip(res.size() - 2);
				addSkip(res.size() - 1);
			}
		}
		return res;
	}

	protected void onGenerateHintEvent(int aMenuId, int aItemId) {
		showTopHintText(hints.elementAt(aItemId).toString());
		if (MenuSupport.instance.isCreateStrategFromServiceMenu) {
			showStrateg(StrategRace.strategRaces[aItemId].getStrategGraphic(Strategist.instance.GP_Gender));
		}
		else {
			showStrateg(StrategRace.strategRaces[aItemId / 2].getStrategGraphic(aItemId % 2));
		}
	}

	protected int onGenerateBackIdEvent(int aMenuId) {
		// Service mode always goes back to menu 37. A framework with its own auth system gets -1
		// as the back id. Otherwise the inherited back id is used.
		return MenuSupport.instance.isCreateStrategFromServiceMenu?37:FrameWork.getInstance().hasNativeAuthSystem()?-1:super.onGenerateBackIdEvent(aMenuId);
	}

	protected void onYesNoEnterEvent(int aBackId, boolean isYes) throws Exception {
		switch (aBackId) {
			// Confirmation opened from onListClickEvent. Crystals are checked again here; when
			// they fall short, the purchase offer replaces the request and the break skips the
			// return to menu 37.
			case 108: {
				if (isYes) {
					if (Strategist.instance.GP_Crystals < GamePlayConstants.c_serv_class_cost) {
						ServicesBaseMenuList.suggestBuyCrystals(new Delegate(new MenuSnapshotDelegate(this),0), GamePlayConstants.c_serv_class_cost);
						break;
					}
					else {
						Com.PrBarTh.Set(true);
						NetRequest request = new NetRequest();
						// The request carries the race stored in Com.newg_sprite at click time. A
						// 1457201 reply streams new state and applies it, and 1457202 reports too
						// few crystals. Read errors are only printed, and the progress bar is
						// stopped either way.
						request.writeHeader(1457200);
						request.dos.writeInt(Com.newg_sprite);
						Com.sendRequest(request);
						try {
							int header = request.dis.readInt();
							switch (header) {
								case 1457201: {
									IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
								}
								break;
								case 1457202: {
									GameCommons.instance.showFloatText("Not enough crystals",2000);
								}
								break;
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}
						Com.PrBarTh.Stop();
					}
				}
				// Reached after a "no" or after the request, returning to list 37.
				showListMenu(37);
			}
			break;
		}
	}

	protected void onListClickEvent(int aMenuId, int aFocus) throws Exception {
		int race;
		int pol;
		if (MenuSupport.instance.isCreateStrategFromServiceMenu) {
			race = aFocus;
			pol = Strategist.instance.GP_Gender;
		}
		else {
			// Two items per race, ordered gender 0 then gender 1. For example, focus 5 gives race
			// 2 and gender 1.
			race = aFocus / 2;
			pol = aFocus % 2;
		}
		if (MenuSupport.instance.isCreateStrategFromServiceMenu) {
			// Picking the race the hero already has only shows a message and charges nothing.
			if (race == Strategist.instance.GP_Race) {
				GameCommons.instance.showFloatText("Это твоя раса",4000);
			}
			else {
				// Stored before the confirmation so the yes branch for 108 knows which race to
				// send.
				Com.newg_sprite = race;
				if (Strategist.instance.GP_Crystals < GamePlayConstants.c_serv_class_cost) {
					ServicesBaseMenuList.suggestBuyCrystals(new Delegate(new MenuSnapshotDelegate(this),0), GamePlayConstants.c_serv_class_cost);
				}
				else {
					showYesNoMenu(108,"Цена "+Integer.toString(GamePlayConstants.c_serv_class_cost)+"\u027e\u027f. Сменить расу героя?");
				}
			}
			return;
		}
		Com.newg_sprite = race;
		Com.newg_pol = pol;
		MenuGameCustom.instantiateOtherMenuList().startSelectNameMenu();
	}
}
