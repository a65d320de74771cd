/*
 * Builds the skill list (menu 7) and the dialog (menu 248) for spending skill points. Item
 * generation lists each skill the hero has learned or can reach at his level, and fills EqualIDs
 * so that row indexes map back to skill indexes. A click records the skill in curSkill and offers
 * its current and next effect. Confirming sends request 1402000 and applies the reply, then offers
 * the next level again or returns to the list.
 */
package game.menu.ListTypes;

import game.commons.Com;
import game.commons.StringResources;
import game.hero.Skill;
import game.hero.Strategist;
import game.menu.MenuList;
import game.network.IndirectNetworkHandler;
import game.network.NetRequest;

import java.util.Vector;

public class SkillsMenuList extends MenuList
{	
	/**
	 * Set by onListClickEvent and read by onYesNoEnterEvent, so a list click must come before the
	 * yes/no answer.
	 */
	public static int curSkill = 0;

	public SkillsMenuList(int MenuID, int FromMenuID, String[] Titles_Descriptions)
	{
		super(MenuID, FromMenuID, Titles_Descriptions);		
	}

	protected void onGenerateHintEvent(int menuToAddItemsId, int forElement)
	{
		switch(menuToAddItemsId)
		{
		case 7:
			// Row indexes differ from skill indexes because hidden skills are skipped, so EqualIDs
			// translates the row.
			int sk = EqualIDs[forElement];
			showTopHintText( Skill.skills[sk].nowInfo + getEffectValueForSkill(sk,0)+ 
					"\n\nСвободных баллов: " + Strategist.instance.GP_SkillPoints);
			break;
		}
	}

	/**
	 * Sized to Skill.MaxSkills, but only the first entries, one per visible row and in row order,
	 * hold skill indexes.
	 */
	public int[] EqualIDs;
	protected Vector onGenerateItemsAndSkipsEvent(int menuID3)
	{			
		Vector hlpItems = null;
		switch(menuID3)
		{
		case 7:			
			hlpItems = super.onGenerateItemsAndSkipsEvent(menuID3);
			EqualIDs = new int[Skill.MaxSkills];
			int counter = 0;
			// A skill is listed if its race level requirement plus its total level fits the hero
			// level, or if it already has a level.
			for(int i=0; i < Skill.MaxSkills; i++)				
				if((Skill.skills[i].NeedLevels[Strategist.instance.GP_Race] + Strategist.instance.GP_TotalSkillsLevels[i] <= Strategist.instance.GP_Level) ||
						Strategist.instance.GP_TotalSkillsLevels[i] > 0)
				{
					hlpItems.addElement("("+Integer.toString(Strategist.instance.GP_TotalSkillsLevels[i]) + ")" + Skill.skills[i].Name);					
					EqualIDs[counter++] = i;
				}					
			break;
		}
		return hlpItems;
	}

	/**
	 * Returns the maximum-level text once the level is past the value table. Otherwise it splits
	 * val by divider into integer and fraction parts, then appends Suffiks.
	 */
	public static String getEffectValueForSkill(int SK_ID, int addToLevel)
	{		
		if(Strategist.instance.GP_TotalSkillsLevels[SK_ID]+addToLevel > Skill.skills[SK_ID].valueBySkillLvl.length -1)
			return "Навык\nмаксимального уровня";						
		
		int val = Skill.skills[SK_ID].GetModificationForEff(Strategist.instance.GP_TotalSkillsLevels[SK_ID]+addToLevel);
		int cel = val / Skill.skills[SK_ID].divider;
		int des = Math.abs(val % Skill.skills[SK_ID].divider);
		// Integer division drops the sign when the integer part is 0, so it is added back: val -5
		// with divider 100 gives "-0.05".
		String valFin = (val < 0 && cel == 0 ? "-" : "") + String.valueOf(cel);
		if(des > 0){
			// pad the fractional part with leading zeros up to the divider's precision
			int maxDesCount = 0, curDesCount = 0;		
			int hlp = Skill.skills[SK_ID].divider;
			while( (hlp/=10) > 0)
				maxDesCount++;
			hlp = des;
			while( (hlp/=10) > 0)
				curDesCount++;
			valFin += ".";
			// Zero padding for divider 100: maxDesCount 2, des 5 gives curDesCount 0, so one "0"
			// is added, giving ".05".
			for(int i=(curDesCount+1);i<maxDesCount; i++)
				valFin += "0";
			valFin += des;
		}
		valFin += Skill.skills[SK_ID].Suffiks;
		
		return valFin;		
	}


	protected void onListClickEvent(int MenuIDBack, int selectedValueIndex)throws Exception
	{		
		switch(MenuIDBack)
		{
		case 7:			
			curSkill = EqualIDs[selectedValueIndex];
			// If the next level is past the value table, only the message is shown.
			if(Strategist.instance.GP_TotalSkillsLevels[curSkill]+1 >= Skill.skills[curSkill].valueBySkillLvl.length)				 
			{
				showFloatMessage("Навык\nмаксимального уровня");
				return;
			}
			// This check uses GP_SelfSkillsLevels rather than the total. If it fails, no dialog
			// opens.
			if(Skill.skills[curSkill].NeedLevels[Strategist.instance.GP_Race] + Strategist.instance.GP_SelfSkillsLevels[curSkill] <= Strategist.instance.GP_Level)
			showYesNoMenu(248,
					"Свободных баллов: " + Strategist.instance.GP_SkillPoints +"\n" +
					Skill.skills[curSkill].nowInfo+getEffectValueForSkill(curSkill,0)+"\n"+ 
					Skill.skills[curSkill].willInfo+getEffectValueForSkill(curSkill,1)+"\n"+
					"Изучить?");
			break;
		}
	}
	
	protected void onYesNoEnterEvent(int MenuIDBack, boolean res) throws Exception
	{
		switch(MenuIDBack)
		{
		case 248:
			if(res)
			{
				// Stays true only if all three checks pass. Each failed check shows its own
				// message, so more than one can appear.
				boolean error = true;
				if(Strategist.instance.GP_SkillPoints <= 0){
					showFloatMessage(StringResources.S_TT_EVENTS[2]);
					error = false;
				}
				if(Skill.skills[curSkill].NeedLevels[Strategist.instance.GP_Race] + Strategist.instance.GP_SelfSkillsLevels[curSkill] > Strategist.instance.GP_Level)
				{
					showFloatMessage(StringResources.S_TT_EVENTS[4]);
					error = false;
				}
				if(Strategist.instance.GP_TotalSkillsLevels[curSkill]+1 > Skill.skills[curSkill].valueBySkillLvl.length -1)
				{
					showFloatMessage("Не допускается");
					error = false;
				}
				if(error)
				{
					// The progress bar is stopped after the try block whatever happens. Only reply
					// code 1402001 counts as learned, and any other reply or exception returns to
					// the list.
					Com.PrBarTh.Set(true);
					NetRequest req = new NetRequest();
					boolean learned = false;
					try{
						req.writeHeader(1402000);
						req.dos.writeInt(curSkill);
						Com.sendRequest(req);
						if( req.dis.readInt() == 1402001){
							IndirectNetworkHandler.instance.loadFromStreamAndApply(req.dis);
							learned = true;
						}
					}catch(Exception ex){ex.printStackTrace();}
					Com.PrBarTh.Stop();
					if(!learned){
						showListMenu(7);
						return;
					}
					showFloatMessage(StringResources.S_TT_EVENTS[1]);
					// After a level is learned, the dialog is offered again for the next level
					// unless the points are gone or the skill reached its maximum.
					if(Strategist.instance.GP_SkillPoints == 0)
						showListMenu(7);
					else 
						if(Strategist.instance.GP_TotalSkillsLevels[curSkill]+1 >= Skill.skills[curSkill].valueBySkillLvl.length)					 
							showListMenu(7);
						else					
							showYesNoMenu(248,
								"Свободных баллов: " + Strategist.instance.GP_SkillPoints +"\n" +
								Skill.skills[curSkill].nowInfo+getEffectValueForSkill(curSkill,0)+"\n"+
								Skill.skills[curSkill].willInfo+getEffectValueForSkill(curSkill,1)+"\n"+ 
								"Изучить?");										
				}								
			}else
				showListMenu(7);								
			break;
		}

	}	
}
