/*
 * Drives the clan menus: the clan home screen (menu 48), the list of all clans (80), the castle
 * list (94) and the clans at one castle (95). To build each list, the code sends a NetRequest with
 * an int request code and reads the reply from the same request. A success reply code is the
 * request code plus one. The reply fills the visible items and also parallel arrays that hints and
 * clicks later index into. Static fields hold the player's role flags, rank and treasury figures
 * read on menu 48, and they are shared by all instances. Text, number and yes/no dialogs opened
 * from menu 48 report back by back index, and most paths end by reopening menu 48 so the data is
 * reloaded.
 */
package game.menu.ListTypes;

import com.welvoto.framework.FrameWork;

import core.delegates.Delegate;

import game.commons.Com;
import game.commons.GameCommons;
import game.commons.GamePlayConstants;
import game.hero.Strategist;
import game.menu.MenuGameCustom;
import game.menu.MenuList;
import game.menu.MenuManager;
import game.menu.MenuSnapshotDelegate;
import game.menu.MenuSupport;
import game.network.IndirectNetworkHandler;
import game.network.NetRequest;

import java.util.Vector;

public class ClanBaseMenuList extends MenuList {
	
	/**
	 * A lower value means more authority: a clanRank at or below RANK_CO_LEADER unlocks the
	 * description edit and keeps items 2 and 3 visible.
	 */
	public static final int RANK_CO_LEADER = 10;
	public static final int RANK_ELDER = 20;
	public static final int RANK_PRIVATE = 30;		
	
	/**
	 * These hint texts are set only for members who are not students; because they are static,
	 * they otherwise keep what an earlier load stored.
	 */
	private static String paysList = "";
	private static String eventsList = "";
	/**
	 * Castle id picked in menu 94, sent with the menu 95 request.
	 */
	private static int curCastleId;
	
	public static boolean isInClan;
	
	public static boolean isClanLeader;
	public static boolean isClanGeneral;
	public static boolean isClanHerald;
	public static boolean isClanInquirer;
	public static boolean isClanPathfinder;
	public static boolean isClanStudent;
	public static boolean isClanTreasurer;
	public static boolean isClanRecruiter;
	
	public static int clanTreasure;
	public static int shareExp;
	public static int shareMoney;
	public static int clanMembersCount;
	
	private String aboutAs;
	private String aboutClan;
	private String fightsList;
	private String aboutCastle;
	/**
	 * One row per castle: [0] id as text, [1] name, [2] "true" or "false" from readBoolean, [3]
	 * hint text; row i matches item i of menu 94.
	 */
	private String[][] castelsAbout;
	/**
	 * Bare clan names; index i matches item i+1 of menu 80, because item 0 is the header.
	 */
	private String[] clansNamesCurrent;
	/**
	 * Hint text per clan, indexed by item minus one; menus 80 and 95 both overwrite it.
	 */
	String[] clansInfos;
	
	protected void onInitJumpTable() {
	}

	public static int clanRank;
	
	public static int goldCountToClan;
	
	protected ClanBaseMenuList(int id, int backMenu, String[] list) {
		super(id, backMenu, list);
	}

	protected ClanBaseMenuList(int id, int backMenu, String list) {
		super(id, backMenu, list);
	}

	/**
	 * Item 0 of menus 80 and 95 is a header, so clan hints are offset by one: focusing item 3
	 * shows clansInfos[2].
	 */
	protected void onGenerateHintEvent(int menuId, int itemIndex) {
		switch (menuId) {
		case 48:
			switch (itemIndex) {
			case 0:
				showTopHintText(getInfoTextCreateClan());
				break;
			case 1:
				showTopHintText(aboutAs);
				break;
			case 6: // плата в клан
				showTopHintText(paysList);
				break;
			case 8: // события в клане
				if (eventsList.length() > 0) {
					showTopHintText("События в клане:\n" + eventsList);
				} else {
					showTopHintText("Событий в клане не было");
				}
				break;
			default:
				super.onGenerateHintEvent(menuId, itemIndex);
			}
			break;
		case 94:
			// Menu 94 adds exactly one item per row, so the item index is the row index.
			showTopHintText(castelsAbout[itemIndex][3]);
			break;
		case 80:
			if (itemIndex == 0) {
				showTopHintText("Список всех кланов Предела");
			} else {
				showTopHintText(clansInfos[itemIndex - 1]);
			}
			break;
		case 95:
			if (itemIndex == 0) {
				showTopHintText(aboutCastle);
			} else {
				showTopHintText(clansInfos[itemIndex-1]);
			}
		}
	}
	
	private String getInfoTextCreateClan() {
		String res = "Create your own clan to play with friends! Price " + GamePlayConstants.c_clan_create_cost;
		res += "\u027e\u027f\nCreate the clan?\nFeatures:\n- a chat channel\n- a custom icon\n- activities and much more";
		return res;
	}
	
	/**
	 * The base list is built first and the server data is appended to it; the progress bar is
	 * stopped after every branch, including when the read throws, because the catch does not
	 * rethrow.
	 */
	protected Vector onGenerateItemsAndSkipsEvent(int menuId) {
		Vector v = super.onGenerateItemsAndSkipsEvent(menuId);

		switch (menuId) {
		case 94:
			Com.PrBarTh.Set(true);
			NetRequest request = new NetRequest();
			try {
				// Reply layout: count, then for each castle an int id, UTF name, boolean flag and
				// UTF description, read in that order.
				request.dos.writeInt(8210000);
				Com.sendRequest(request);
				int pack = request.dis.readInt();
				if (pack == 8210001) {
					int counter = request.dis.readInt();
					castelsAbout = new String[counter][];
					for (int i = 0; i < counter; ++i) {
						castelsAbout[i] = new String[4];
						castelsAbout[i][0] = String.valueOf(request.dis.readInt());
						castelsAbout[i][1] = String.valueOf(request.dis.readUTF());
						castelsAbout[i][2] = String.valueOf(request.dis.readBoolean());
						castelsAbout[i][3] = String.valueOf(request.dis.readUTF());
						v.addElement(castelsAbout[i][1]);
					}
				} else {
					// On an unexpected reply code the menu is closed, but v is still returned with
					// only the base items.
					MenuManager.instance.closeMenu();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Com.PrBarTh.Stop();
			break;
		case 95:
			Com.PrBarTh.Set(true);
			request = new NetRequest();
			try {
				request.dos.writeInt(8220000);
				request.dos.writeInt(curCastleId);
				Com.sendRequest(request);
				int pack = request.dis.readInt();
				if (pack == 8220001) {
					String castleName = request.dis.readUTF();
					aboutCastle = request.dis.readUTF();
					int counter = request.dis.readInt();
					// The castle name becomes item 0; each clan then supplies two UTF strings, a
					// displayed name and its hint text.
					v.addElement(castleName);
					clansInfos = new String[counter];
					for (int i = 0; i < counter; ++i) {
						v.addElement(request.dis.readUTF());
						clansInfos[i] = request.dis.readUTF();
					}
				} else {
					MenuManager.instance.closeMenu();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Com.PrBarTh.Stop();
			break;
		case 80:
			Com.PrBarTh.Set(true);
			request = new NetRequest();
			try {
				request.dos.writeInt(6400000);
				Com.sendRequest(request);
				int pack = request.dis.readInt();
				if (pack == 6400001) {
					int counter = request.dis.readInt();
					v.addElement("Список кланов:");
					clansInfos = new String[counter];
					clansNamesCurrent = new String[counter];
					for (int i = 0; i < counter; ++i) {
						// The battle flag only changes the displayed label; clansNamesCurrent
						// keeps the name without the prefix.
						boolean battle = request.dis.readBoolean();
						clansNamesCurrent[i] = request.dis.readUTF();
						if (battle) {
							v.addElement("\u0384" + clansNamesCurrent[i]);
						} else {
							v.addElement(clansNamesCurrent[i]);
						}
						clansInfos[i] = request.dis.readUTF();
					}
				} else {
					MenuManager.instance.closeMenu();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Com.PrBarTh.Stop();
			break;
		case 48:
			Com.PrBarTh.Set(true);
			request = new NetRequest();
			try {
				request.dos.writeInt(4410000);
				Com.sendRequest(request);
				if (request.dis.readInt() == 4410001) {
					// The skip set from an earlier load is emptied before this reply decides it
					// again; super is called once more afterwards and its result replaces the list
					// built before the skips.
					clearSkips();
					isInClan = request.dis.readBoolean();
					if (isInClan) {
						addSkip(0);
						isClanLeader = request.dis.readBoolean();
						isClanGeneral = request.dis.readBoolean();
						isClanHerald = request.dis.readBoolean();
						isClanInquirer = request.dis.readBoolean();
						isClanPathfinder = request.dis.readBoolean();
						isClanStudent = request.dis.readBoolean();
						isClanTreasurer = request.dis.readBoolean();
						isClanRecruiter = request.dis.readBoolean();

						// Eight role booleans precede the rank, and it is read as a short, so the
						// reply must keep exactly this field order.
						clanRank = request.dis.readShort();
						// Example: an elder (rank 20) who is neither herald nor leader has item 2
						// skipped, while a co-leader (rank 10) keeps it.
						if (!isClanHerald && !isClanLeader && clanRank > RANK_CO_LEADER) {
							addSkip(2);
						}
						if (!isClanLeader && clanRank > RANK_CO_LEADER) {
							addSkip(3);
						}
						// Only non-students read the payment and event strings; for students,
						// items 5, 6 and 8 are skipped instead.
						if (!isClanStudent) {
							paysList = request.dis.readUTF();
							eventsList = request.dis.readUTF();
						} else {
							addSkip(5);
							addSkip(6);
							addSkip(8);
						}
						if (isClanLeader) {
							addSkip(9);
						}
						fightsList = request.dis.readUTF();
						aboutAs = request.dis.readUTF();
						shareExp = request.dis.readInt();
						shareMoney = request.dis.readInt();
						clanTreasure = request.dis.readInt();
						clanMembersCount = request.dis.readInt();
						aboutClan = request.dis.readUTF();
					} else {
						// Non-members have items 1 through 9 skipped, so of the clan items only 0
						// (create) and 10 (clan list) remain.
						addSkip(1);
						addSkip(2);
						addSkip(3);
						addSkip(4);
						addSkip(5);
						addSkip(6);
						addSkip(7);
						addSkip(8);
						addSkip(9);
					}
					v = super.onGenerateItemsAndSkipsEvent(menuId);
				} else {
					MenuManager.instance.closeMenu();
					// LIST_IGNORE is returned after the menu closes, both for a bad reply code and
					// for any exception.
					v = LIST_IGNORE;
				}
			} catch (Exception e) {
				e.printStackTrace();
				MenuManager.instance.closeMenu();
				v = LIST_IGNORE;
			}
			Com.PrBarTh.Stop();
			break;
		}
		return v;
	}

	/**
	 * 256 is the create-clan confirmation, 116 the leave-clan question and 114 the gold transfer
	 * confirmation.
	 */
	protected void onYesNoEnterEvent(int backIndex, boolean res) throws Exception {
		switch (backIndex) {
		case 256 :
			if (res) {
				selectCreateNewClan(false);
			} else {
				showListMenu(48);
			}
			break;
		case 116 :
			if (res) {
				// Menu 48 is shown whatever the answer, so the role data is fetched again.
				Com.ProcessClanActions(backIndex);
			}
			showListMenu(48);
			break;
		case 114 :
			if (res) {
				int count = goldCountToClan;
				// The gold amount is checked locally against GP_Money before sending; the server
				// can still refuse with 4480012.
				if (count > Strategist.instance.GP_Money) {
					GameCommons.instance.showFloatText("Not enough gold", 2000);
				} else {
					Com.PrBarTh.Set(true);
					NetRequest r = new NetRequest();
					r.writeHeader(4480010);
					r.dos.writeInt(count);
					Com.sendRequest(r);
					try {
						int pack = r.dis.readInt();
						if (pack == 4480011) {
							// A success reply carries a state block that IndirectNetworkHandler
							// reads and applies.
							IndirectNetworkHandler.instance.loadFromStreamAndApply(r.dis);
							GameCommons.instance.showFloatText("Золото переведено!", 3000);
						} else if (pack == 4480012) {
							GameCommons.instance.showFloatText("Not enough gold", 2000);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}				
					Com.PrBarTh.Stop();
				}
			}
			showListMenu(48);
			break;
		}
	}

	/**
	 * Confirmed text of any back index is sent under request 4460000; menu 48 reopens only on
	 * reply 4460001 or on cancel.
	 */
	protected void onTextEnterEvent(int backIndex, boolean res, String text) throws Exception {
		if (res) {
			Com.PrBarTh.Set(true);	
			NetRequest request = new NetRequest();
			try {
				request.writeHeader(4460000);
				request.dos.writeUTF(text);
				Com.sendRequest(request);
				int pack = request.dis.readInt();
				if (pack == 4460001) {
					IndirectNetworkHandler.instance.loadFromStreamAndApply(request.dis);
					showListMenu(48);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Com.PrBarTh.Stop();
		} else {
			showListMenu(48);
		}
	}

	protected void onListClickEvent(int menuId, int itemIndex) throws Exception {
		switch (menuId) {
		case 80:
			if (itemIndex != 0) {
				String clanName = clansNamesCurrent[itemIndex - 1];
				// The stored names have no prefix, so this strip only matters if a name itself
				// starts with the mark.
				if (clanName.startsWith("\u0384")) {
					clanName = clanName.substring(1);
				}
				MenuSupport.instance.curSelectedClanName  = clanName;
				showListMenu(81);
			}
			break;
		case 48:
			switch (itemIndex) {
			case 0:
				selectCreateNewClan(false);
				break;
			case 1:
				// The description can be edited by the leader, the herald, or anyone with rank 10
				// or lower.
				if (isClanLeader || isClanHerald || (clanRank <= RANK_CO_LEADER)) {
					showTextEnterSystem(183, "Напиши текст о клане", aboutClan, GamePlayConstants.c_clan_max_description_len);
				}
				break;
			case 2:
				// The platform image picker is used where it is supported; otherwise menu 215
				// opens with the current directory cleared.
				if (FrameWork.getInstance().isSupportImagesPick()) {
					FrameWork.getInstance().pickImage(215);
				} else {
					MenuSupport.instance.menuCurDir = "";
					showListMenu(215);
				}
				break;
			case 4:
				MenuSupport.instance.isMembersForClanRequest = false;
				showListMenu(51);
				break;
			case 5:
				MenuSupport.instance.isMembersForClanRequest = true;
				showListMenu(51);
				break;
			case 7:
				// The allowed range is 1 to the player's current gold; the answer comes back
				// through onNumberEnterEvent with 115.
				showNumberEnter(115, 1, Strategist.instance.GP_Money, "\u027c\u027d", "Сколько золота перевести в казну клана?");
				break;
			case 9:
				showYesNoMenu(116, "Ты действительно хочешь покинуть клан?");
				break;
			case 10:
				showListMenu(80);
				break;
			}
			break;
		case 94:
			// Only castles whose flag was read as true open menu 95.
			if (castelsAbout[itemIndex][2].equals("true")) {
				curCastleId = Integer.parseInt(castelsAbout[itemIndex][0]);
				showListMenu(95);
			}
			break;
		}
	}

	/**
	 * Checks run in order: level, then crystals, then either a confirmation (back index 256) or
	 * the name entry (back index 49). A player with enough level but too few crystals gets a
	 * buy-crystals suggestion, with a delegate that snapshots this menu.
	 */
	protected void selectCreateNewClan(boolean withYesNoWithInfo) {
		if (Strategist.instance.GP_Level < GamePlayConstants.c_clan_create_lvl) {
			showFloatMessage("Needs level " + GamePlayConstants.c_clan_create_lvl);
		} else if (Strategist.instance.GP_Crystals < GamePlayConstants.c_clan_create_cost) {
			ServicesBaseMenuList.suggestBuyCrystals(new Delegate(new MenuSnapshotDelegate(this), 0), 
					GamePlayConstants.c_clan_create_cost);
		} else if (withYesNoWithInfo) {
			showYesNoMenu(256, getInfoTextCreateClan());
		} else {
			// ввод названия
			MenuGameCustom.instantiateOtherMenuList()
				.showTextEnter(49, "Напишите имя клана", "");			
		}
	}

	/**
	 * The amount is kept in a static field because the later yes/no callback (114) receives only a
	 * boolean.
	 */
	public void onNumberEnterEvent(int backIndex, int value) {
		switch (backIndex) {
		case 115:
			goldCountToClan = value;
			showYesNoMenu(114, "Перевести " + value + "\u027c\u027d в казну клана?");
			break;
		}
	}

	/**
	 * Cancelling the gold amount returns to the clan home menu.
	 */
	protected void onNumberCancelEvent(int backIndex) {
		switch (backIndex) {
		case 115:
			showListMenu(48);
			break;
		}
	}

}
