/*
 * Describes one mob unit (look, level, name, cost, HP, flags, battle parameters and per-skill
 * levels) and loads it from a binary stream, resetting its runtime state on each load.
 */
package game.mobs;

import game.battlepck.BattleParams;
import game.hero.Skill;

import java.io.DataInputStream;

public class MobUnit
{
	public int BodyInd;
	public int HeadInd;

	public boolean playersAvatar;

	public int Level;
	public String Name;
	public int SpendMoneyTime;

	public int[] SkillsLvl;

	public int curCost;
	public int curHP;

	public int PayTimeAccum;

	public boolean Active;

	public int sx,sy;

	public boolean Eatable;
	public boolean Immortal;

	public BattleParams battleParams=new BattleParams();

	public MobUnit()
	{
		// Default sizing only; readFromStream replaces this array with one sized by the count in
		// the stream.
		SkillsLvl=new int[Skill.MaxSkills];
	}	
	
	public void readFromStream(DataInputStream ds) throws Exception
	{
		Name=ds.readUTF();

		BodyInd=ds.readShort();
		HeadInd=ds.readShort();
		curHP=ds.readInt();
		curCost=ds.readInt();
		playersAvatar=ds.readBoolean();
		Level=ds.readShort();
		SpendMoneyTime=ds.readInt();

		// Read to keep the stream position in step; both values are overwritten with -1 at the end
		// of the load.
		sx=ds.readShort();
		sy=ds.readShort();
		
		Eatable=ds.readBoolean();
		Immortal=ds.readBoolean();
		
		battleParams.readFromStream(ds);

		// The skill count comes from the stream as a short, so the array length may differ from
		// Skill.MaxSkills.
		int sklc=ds.readShort();
		SkillsLvl=new int[sklc];
		for(int a=0;a<SkillsLvl.length;a++)
		{
			SkillsLvl[a]=ds.readInt();
		}		

		// Runtime state is reset on every load: no accumulated pay time, and the unit starts
		// active.
		PayTimeAccum=0;
		Active=true;

		sx=-1; sy=-1;
	}
}
