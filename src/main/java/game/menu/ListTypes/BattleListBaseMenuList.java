/*
 * Lists battles the server offers for watching. Each time the items are built, it sends a request,
 * keeps the returned players in MenuSupport.instance.otherPlayers and shows a header row followed
 * by one row per battle. Row i (i ≥ 1) maps to otherPlayers[i-1], which gives both the hint and
 * the log id a click uses to start watching.
 */
package game.menu.ListTypes;

import game.battlepck.BattleManager;
import game.commons.Com;
import game.menu.MenuList;
import game.menu.MenuPlayerDescription;
import game.menu.MenuSupport;
import game.network.NetRequest;

import java.util.Vector;

import legacy.StrategGraphic;

public class BattleListBaseMenuList extends MenuList {

	protected BattleListBaseMenuList(int aMenuId, int backMenuId, String[] aTitle) {
		super(aMenuId, backMenuId, aTitle);
	}

	protected void onGenerateHintEvent(int aMenuId, int aFocus) {
		hideStrateg();
		// Focus 0 is the header row, so player rows are offset by one.
		if (aFocus == 0) {
			showTopHintText("Battle TV");
		}
		else {
			showTopHintText(MenuSupport.instance.otherPlayers[aFocus-1].aboutMe);
			showStrateg(MenuSupport.instance.otherPlayers[aFocus-1].strategGraphic);
		}
	}

	protected Vector onGenerateItemsAndSkipsEvent(int aMenuId) {
		Vector v = super.onGenerateItemsAndSkipsEvent(aMenuId);
		Com.PrBarTh.Set(true);
		NetRequest request = new NetRequest();
		try {
			request.writeHeader(4623000);
			Com.sendRequest(request);
			int header = request.dis.readInt();
			switch (header) {
				case 4623001:
				case 4624001:
					// Reply layout: a count, then for each player two UTF strings, a
					// StrategGraphic read from the stream, an int id, a UTF time and a UTF log id.
					// The reads must follow that order exactly.
					MenuPlayerDescription[] players = new MenuPlayerDescription[request.dis.readInt()];
					int i;
					for (i=0;i<players.length;++i) {
						players[i] = new MenuPlayerDescription(request.dis.readUTF(),request.dis.readUTF(),0,new StrategGraphic(request.dis));
						players[i].id = request.dis.readInt();
						players[i].time = request.dis.readUTF();
						players[i].logId = request.dis.readUTF();
					}
					MenuSupport.instance.otherPlayers = players;
					v.addElement("Бои:");
					for (i=0;i<MenuSupport.instance.otherPlayers.length;++i) {
						v.addElement(MenuSupport.instance.otherPlayers[i].name +" "+MenuSupport.instance.otherPlayers[i].time);
					}
					break;
				// Any other header yields a single item and leaves otherPlayers unchanged.
				default:
					v.addElement("\u0372\u0373\u0374\u0375\u0376");
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The error row is added only when nothing was listed yet, so the list never comes
			// back empty.
			if (v.size() == 0) {
				v.addElement("Ошибка сети");
			}
		}
		Com.PrBarTh.Stop();
		return v;
	}

	protected void onListClickEvent(int aMenuId, int aFocus) throws Exception {
		// Clicking the header row does nothing.
		if (aFocus > 0) {
			BattleManager.startWatchBattle(MenuSupport.instance.otherPlayers[aFocus - 1].logId);
		}
	}
}
