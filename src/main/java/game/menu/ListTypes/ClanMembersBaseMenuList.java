/*
 * Builds and handles two server-loaded player lists. List 51 shows either clan join requests or
 * friends, depending on MenuSupport.instance.isMembersForClanRequest. List 81 shows a selected
 * clan's info and members behind a "send request" row. Item generation fills the shared
 * MenuSupport.instance.otherPlayers array, which the hint and click handlers then index with an
 * offset equal to the header rows above the players: 1 for list 51 and 2 for list 81. In list 81,
 * clicking row 0 checks level and crystals, then opens yes/no 113, whose answer sends the join
 * request and reloads list 81.
 */
package game.menu.ListTypes;

import core.Mystery;
import core.delegates.Delegate;

import game.commons.Com;
import game.commons.GamePlayConstants;
import game.hero.Strategist;
import game.menu.MenuGameCustom;
import game.menu.MenuList;
import game.menu.MenuManager;
import game.menu.MenuPlayerDescription;
import game.menu.MenuSnapshotDelegate;
import game.menu.MenuSupport;
import game.network.IndirectNetworkHandler;
import game.network.NetRequest;

import java.util.Vector;

public class ClanMembersBaseMenuList extends MenuList
{
	protected ClanMembersBaseMenuList(int anId, int aBackId, String[] aList)
	{
		super(anId, aBackId, aList);
	}

	@Override
	protected Vector onGenerateItemsAndSkipsEvent(int anId)
	{
		// Base items come first; the rows loaded from the network are appended after them.
		Vector items = super.onGenerateItemsAndSkipsEvent(anId);

		switch (anId)
		{
			case 51:
			{
				// загрузка
				Com.PrBarTh.Set(true);
				{
					NetRequest r = new NetRequest();
					try
					{
						// The same flag later decides whether a limit boolean is read from the
						// reply, so the header choice and the parsing must stay in step.
						if (MenuSupport.instance.isMembersForClanRequest)
						{
							r.writeHeader(4470000);
						}
						else
						{
							r.writeHeader(4440000);
						}
						Com.sendRequest(r);
						// The reply is read from the same request object after sendRequest
						// returns, so sending must happen before any dis read.
						int serverAns = r.dis.readInt();
						if (serverAns == 4440001 || serverAns == 4470001)
						{
							if (MenuSupport.instance.isMembersForClanRequest)
							{
								// Only the join-request reply carries this boolean, and it sits
								// before the player count, so the read order must match the reply
								// layout.
								MenuSupport.instance.clanRequestMembersLimit = r.dis.readBoolean();
							}
							// запоминаем поцев
							MenuSupport.instance.otherPlayers = new MenuPlayerDescription[r.dis.readInt()];
							for (int i = 0; i < MenuSupport.instance.otherPlayers.length; i++)
								MenuSupport.instance.otherPlayers[i] = new MenuPlayerDescription(r.dis);

							// заносим в список
							if (MenuSupport.instance.isMembersForClanRequest)
								items.addElement("Заявки:");
							else
								items.addElement("Друзья:");
							for (int i = 0; i < MenuSupport.instance.otherPlayers.length; i++)
								items.addElement("(" + Integer.toString(MenuSupport.instance.otherPlayers[i].level) + ")" + MenuSupport.instance.otherPlayers[i].name);
						}
						if (serverAns == 4341002)
						{
							items.addElement("Назад");
						}
					}
					catch (Exception err)
					{
						err.printStackTrace();
					}
				}
				// This runs after the catch, so the progress bar stops whether the request
				// succeeded or threw an Exception.
				Com.PrBarTh.Stop();
			}
			break;

			case 81:
			{
				// загрузка
				clearSkips();
				if (Strategist.instance.isInClan)
					addSkip(0);
				// This replaces the vector built at the top of the method, so the base items
				// reflect the skips just set.
				items = super.onGenerateItemsAndSkipsEvent(anId);
				Com.PrBarTh.Set(true);
				{
					NetRequest r = new NetRequest();
					try
					{
						r.dos.writeInt(6500000);
						r.dos.writeUTF(MenuSupport.instance.curSelectedClanName);
						Com.sendRequest(r);
						int serverAns = r.dis.readInt();
						if (serverAns == 6500001)
						{
							// Kept for the hint on row 1.
							clanInfo = r.dis.readUTF();
							// запоминаем поцев
							MenuSupport.instance.otherPlayers = new MenuPlayerDescription[r.dis.readInt()];
							for (int i = 0; i < MenuSupport.instance.otherPlayers.length; i++)
								MenuSupport.instance.otherPlayers[i] = new MenuPlayerDescription(r.dis);

							// заносим в список
							items.addElement(
									"\u027e\u027fSend a request"
							);
							items.addElement("Всего " + MenuSupport.instance.otherPlayers.length + " человек:");
							for (int i = 0; i < MenuSupport.instance.otherPlayers.length; i++)
								items.addElement("(" + Integer.toString(MenuSupport.instance.otherPlayers[i].level) + ")" + MenuSupport.instance.otherPlayers[i].name);
						}
						else
						{
							// закрываем меню
							MenuManager.instance.closeMenu();
						}
					}
					catch (Exception err)
					{
						err.printStackTrace();
						MenuManager.instance.closeMenu();
					}
				}
				Com.PrBarTh.Stop();
			}
			break;
		}

		return items;
	}

	/**
	 * Clan description from the last list-81 load; it stays empty until such a load succeeds.
	 */
	private String	clanInfo	= "";

	@Override
	protected void onGenerateHintEvent(int quest_anId, int index)
	{
		switch (quest_anId)
		{
			case 51:
			{
				// Hiding first keeps an earlier player's portrait from lingering on header rows.
				hideStrateg();
				if (index == 0)
				{
					if (MenuSupport.instance.isMembersForClanRequest)
					{
						// View-only applies when the hero is neither leader nor recruiter and has
						// a rank above 20. For example, rank 25 gets this hint, while rank 20 may
						// accept requests. The click handler uses the negation of this test.
						if (!ClanBaseMenuList.isClanLeader && !ClanBaseMenuList.isClanRecruiter && ClanBaseMenuList.clanRank > 20)
						{
							showTopHintText("У тебя недостаточно прав, чтобы принимать заявки, ты можешь только смотреть кто просится в клан");
						}
						else
						{
							showTopHintText("Для действий, выбери заявку из списка");
						}
					}
					else
					{
						showTopHintText("Для действий, выбери героя из списка");
					}
				}
				else
				{
					// Row index minus the single header row gives the player slot.
					showTopHintText(MenuSupport.instance.otherPlayers[index - 1].aboutMe);
					showStrateg(MenuSupport.instance.otherPlayers[index - 1].strategGraphic);
				}
			}
			break;

			case 81:
			{
				hideStrateg();
				if (index == 0)
				{
					String text =
					"Подай заявку на вступление в клан. Цена " + GamePlayConstants.c_clan_join_cost
							+ "\u027e\u027f"
							+ "\nCreate the clan?"
							+ "\nFeatures:"
							+ "\n- a chat channel"
							+ "\n- a custom icon"
							+ "\n- activities and much more";
					showTopHintText(text);
				}
				else if (index == 1)
				{
					showTopHintText(clanInfo);
				}
				else
				{
					// Row index minus the two header rows gives the player slot.
					showTopHintText(MenuSupport.instance.otherPlayers[index - 2].aboutMe);
					showStrateg(MenuSupport.instance.otherPlayers[index - 2].strategGraphic);
				}
			}
			break;

		}
	}

	@Override
	protected void onYesNoEnterEvent(int anId, boolean aValue)
	{
		switch (anId)
		{
			case 113:
				// Only "yes" sends the request, but list 81 is reloaded either way.
				if (aValue)
				{
					Com.PrBarTh.Set(true);
					{
						// отправляем на сервер запрос
						NetRequest r = new NetRequest();
						try
						{
							r.writeHeader(4430000);
							r.dos.writeUTF(MenuSupport.instance.curSelectedClanName);
							Com.sendRequest(r);

							int serverAns = r.dis.readInt();
							if (serverAns == 4430001)
							{
								// On success, the rest of the reply is applied through
								// IndirectNetworkHandler.
								IndirectNetworkHandler.instance.loadFromStreamAndApply(r.dis);
							}
						}
						catch (Exception err)
						{
							err.printStackTrace();
						}
					}
					Com.PrBarTh.Stop();
				}
				showListMenu(81);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onListClickEvent(int quest_anId, int index) throws Exception
	{
		switch (quest_anId)
		{
			case 51:
			{
				if (index > 0)
				{
					MenuPlayerDescription otherPlayer = MenuSupport.instance.otherPlayers[index - 1];
					// у себя в друзьях
					if (otherPlayer.id == Strategist.instance.id)
					{
						showFloatMessage("It is you");
					}
					// принимаем в клан
					else
					{
						// The chosen slot and player id are stored for the menus opened next (53
						// or 55).
						MenuSupport.instance.otherPlayerIndexCurrent = index - 1;
						MenuSupport.instance.otherPlayerIdCurrent = otherPlayer.id;
						
						if (MenuSupport.instance.isMembersForClanRequest)
						{
							// Without rights, the click does nothing.
							if (ClanBaseMenuList.isClanLeader || ClanBaseMenuList.isClanRecruiter || ClanBaseMenuList.clanRank <= 20)
							{
								MenuGameCustom.instantiateOtherMenuList().showYesNoMenu(53, Mystery.stringFormat("Take % into the clan?", otherPlayer.name));
							}
						}
						else
						{
							showListMenu(55);
						}
					}
				}
			}
			break;

			case 81:
			{
				// заявка на вступление в клан
				if (index == 0)
				{
					// Level is checked before crystals. A hero short on crystals gets a purchase
					// offer, with a delegate built around a snapshot of this menu.
					if (Strategist.instance.GP_Level < GamePlayConstants.c_clan_join_lvl)
					{
						showFloatMessage("Needs level " + GamePlayConstants.c_clan_join_lvl);
					}
					else if (Strategist.instance.GP_Crystals < GamePlayConstants.c_clan_join_cost)
					{
						ServicesBaseMenuList.suggestBuyCrystals(new Delegate(new MenuSnapshotDelegate(this), 0), GamePlayConstants.c_clan_join_cost);
					}
					else
						showYesNoMenu(113,
								"Send the request to " + MenuSupport.instance.curSelectedClanName + "? Price " + GamePlayConstants.c_clan_join_cost + "\u027e\u027f");
				}
			}
			break;
		}
	}
}
