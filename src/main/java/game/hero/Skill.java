/*
 * Holds skill definitions plus shared skill tables, which LoadSkills fills from a network stream,
 * and answers per-level value lookups for one skill.
 */
package game.hero;

import game.commons.Com;
import game.network.NetRequest;

import java.io.IOException;
import java.util.Arrays;

public class Skill {
	public String Name, ListInfo, nowInfo, willInfo;
	public String Suffiks;
	public static Skill[] skills;
	public static int MaxSkills = 19;
	public static int[] skillsValues;
	public int effectInd, divider;
	public int[] NeedLevels;
	public int[] valueBySkillLvl;

	
	/**
	 * Reads the skill value table, then the skill definitions, in a fixed stream order. An
	 * IOException is printed, and skills and MaxSkills are cut back to the skills read in full.
	 */
	public static void LoadSkills(NetRequest netReq){
		int loaded = -1;
		try{
			int n = netReq.dis.readInt();
			skillsValues = new int[n];
			for (int i = 0; i < n; i++) {
				skillsValues[i] = netReq.dis.readInt();
			}
			// The stream's count replaces the default of 19.
			MaxSkills = netReq.dis.readInt();
			skills = new Skill[MaxSkills];
			// While loaded stays -1, the catch block leaves skills and MaxSkills as they were.
			loaded = 0;
			for(int i = 0; i < MaxSkills; i++) {
				Com.PrBarTh.setText("Навык\n" + i + "/" + MaxSkills);
				skills[i] = new Skill();
				skills[i].Name = netReq.dis.readUTF();
				skills[i].ListInfo = netReq.dis.readUTF();
				skills[i].nowInfo = netReq.dis.readUTF();
				skills[i].willInfo = netReq.dis.readUTF();
				skills[i].Suffiks = netReq.dis.readUTF();
				skills[i].NeedLevels = new int[netReq.dis.readInt()];
				int j;
				for (j = 0; j < skills[i].NeedLevels.length; j++) {
					skills[i].NeedLevels[j] = netReq.dis.readInt();
				}
				skills[i].effectInd = netReq.dis.readInt();
				skills[i].divider = netReq.dis.readInt();
				skills[i].valueBySkillLvl = new int[netReq.dis.readInt()];
				for (j = 0; j < skills[i].valueBySkillLvl.length; j++) {
					skills[i].valueBySkillLvl[j] = netReq.dis.readInt();
				}
				// Set only after a skill's last field is read, so a failure inside skill 5 of 19
				// leaves loaded at 5 and trims the array to 5 entries.
				loaded = i + 1;
			}
		}catch (IOException e) {
			e.printStackTrace();
			if (loaded >= 0) {
				skills = Arrays.copyOf(skills, loaded);
				MaxSkills = loaded;
			}
		}
	}
	
	/**
	 * Clamps levels past the table: with three values, level 7 returns valueBySkillLvl[2].
	 */
	public int GetModificationForEff(int skillLevel) {
		if (skillLevel > valueBySkillLvl.length - 1) return valueBySkillLvl[valueBySkillLvl.length - 1];
		else return valueBySkillLvl[skillLevel];
	}

	/**
	 * Stores the value at slot effectInd of the caller's array without clamping, so skillLevel
	 * must index valueBySkillLvl.
	 */
	public void GetModification(int[] modifications, int skillLevel) {
		modifications[effectInd] = valueBySkillLvl[skillLevel];
	}
}
