/*
 * Clan member actions (menu 55) that hide items through skips, based on the viewer's clan role and
 * rank and on whether the selected player is the viewer.
 */
package game.menu.ListTypes.classic;

import game.hero.Strategist;
import game.menu.ListTypes.ClanBaseMenuList;
import game.menu.ListTypes.ClanMemberActionsBaseMenuList;
import game.menu.MenuSupport;

import java.util.Vector;

public class  ClanMemberActionsMenuList extends ClanMemberActionsBaseMenuList
{	
	public static ClanMemberActionsBaseMenuList creatMemberActionsMenuForReg()
	{
		return new ClanMemberActionsMenuList(55, 51,
				"\u027e\u027f\u041a \u0434\u0440\u0443\u0433\u0443!|Дать из казны|Торговать|Expel Player|Звания|Переходы|Бои с монстрами|Бои с героями|Give Leadership|It is you");
	}
	
	public ClanMemberActionsMenuList(int MenuId, int FromMenuId, String TitlsAndDescriptions)
	{
		super(MenuId, FromMenuId, TitlsAndDescriptions);		
		
	}
	
	@SuppressWarnings("unchecked")
	protected Vector onGenerateItemsAndSkipsEvent(int menuID3)
	{		
		Vector hlpItems;		
		switch(menuID3)
		{
		case 55:
			// idx counts the skips added for items 0 to 8, at most nine.
			hlpItems = super.onGenerateItemsAndSkipsEvent(menuID3);
			clearSkips();
			int idx = 0;
			if(MenuSupport.instance.otherPlayerIdCurrent == Strategist.instance.id){
				addSkip(0); idx++;
			}
			if(!ClanBaseMenuList.isClanLeader && !ClanBaseMenuList.isClanTreasurer
					&& ClanBaseMenuList.clanRank > 10){
				addSkip(1); idx++;
			}
			
			if(MenuSupport.instance.otherPlayerIdCurrent == Strategist.instance.id){
				addSkip(2); idx++;
			}
			boolean hlpBool = false;			
			if(ClanBaseMenuList.isClanLeader)hlpBool=true;						
			if(ClanBaseMenuList.isClanRecruiter)hlpBool =true;
			// Compares the static ClanBaseMenuList.clanRank with the unqualified clanRank and
			// isClanLeader inherited here.
			if(ClanBaseMenuList.clanRank < clanRank)hlpBool = true;
			if(MenuSupport.instance.otherPlayerIdCurrent == Strategist.instance.id) hlpBool = false; 			
			if(isClanLeader) hlpBool = false;
			if(!hlpBool){
				addSkip(3); idx++;
			}				
			if(!ClanBaseMenuList.isClanLeader && !ClanBaseMenuList.isClanTreasurer
					&& ClanBaseMenuList.clanRank > 10){
					addSkip(4); idx++;
			}						
			if(!ClanBaseMenuList.isClanLeader && !ClanBaseMenuList.isClanTreasurer
					&& ClanBaseMenuList.clanRank > 20){
					addSkip(5); idx++;
			}						
			if(!ClanBaseMenuList.isClanLeader && !ClanBaseMenuList.isClanTreasurer
					&& ClanBaseMenuList.clanRank > 10){
					addSkip(6); idx++; 
					addSkip(7); idx++;
			}
			if(!ClanBaseMenuList.isClanLeader || MenuSupport.instance.otherPlayerIdCurrent == Strategist.instance.id){
				addSkip(8); idx++;
			}					
			
			// Item 9 shows only when all nine others are hidden. For example, a rank-25 viewer who
			// is neither leader nor treasurer, looking at himself, hides items 0 to 8.
			if(idx < 9) addSkip(9);
			break;
		default:
			hlpItems = super.onGenerateItemsAndSkipsEvent(menuID3);
			break;
		}
		
		return hlpItems;
	}
	
	
}
