/*
 * Holds one battle event read from a stream as a tagged record. eventType selects which group of
 * fields is filled, and the rest keep their defaults. getEventPhase maps each type to the
 * processing phase it belongs to. cloneTo builds a deep copy, starting from the blank instance
 * that a null stream produces.
 */
package game.battlepck;

import java.io.DataInputStream;
import java.io.IOException;

public class BattleEvent
{
	/**
	 * Type codes equal the leading byte on the stream; a code not listed here reads no payload and
	 * leaves every field at its default.
	 */
	public final static byte EVENT_SET_TARGET_BY_PLAYER = 0;
	public final static byte EVENT_START_ABILITY_EXECUTION = 1;

	public final static byte EVENT_REMOVE_MEMBER = 5;
	public final static byte EVENT_ADD_MEMBER = 6;
	public final static byte EVENT_ADD_UNIT = 7;
	public final static byte EVENT_ADD_BOTTLE = 12;

	/**
	 * Phase codes returned by getEventPhase; -1 marks a type with no known phase.
	 */
	public final static byte EVENT_PHASE_UNKNOWN = -1;
	public final static byte EVENT_PHASE_BEFORE_MEMBERS = 0;
	public final static byte EVENT_PHASE_BEFORE_UNITS = 1;
	public final static byte EVENT_PHASE_AFTER_UNITS = 2;
	public final static byte EVENT_PHASE_AFTER_DIST_PUNCHES = 3;
    
	public byte eventType;
	//EVENT_SET_TARGET_BY_PLAYER
	public int setTargetUnitInd;
	public int setTargetTargetInd;
	public int setTargetTargetX;
	public int setTargetTargetY;
	//EVENT_START_ABILITY_EXECUTION
	public int startAbilityExecutionUnitInd;
	public BattleExecutableAbility startAbilityExecutionAbility=null;
	//EVENT_REMOVE_MEMBER
	public int removeMemberId;
	public int[] removeMemberUnits=null;
	//EVENT_ADD_MEMBER
	public int addMemberId;
	public BattleMember addMemberMember;
	//EVENT_ADD_UNIT
	public BattleUnit addUnitUnit=null;
	//EVENT_ADD_BOTTLE
	public BattleAbilityHolderForSlot addBottleBottle;
	public int addBottleUnitInd;

	public BattleEvent(DataInputStream dis) throws Exception
	{
		// A null stream gives an empty event, which cloneTo then fills field by field.
		if(dis!=null)
			readFromStream(dis);
	}

	public BattleEvent cloneTo() throws Exception
	{
		BattleEvent res = new BattleEvent(null);
		res.eventType=eventType;
		res.setTargetUnitInd=setTargetUnitInd;
		res.setTargetTargetInd=setTargetTargetInd;
		res.setTargetTargetX=setTargetTargetX;
		res.setTargetTargetY=setTargetTargetY;
		// Nested objects and the unit array are copied rather than shared, so changes to the clone
		// do not reach the original.
		if(startAbilityExecutionAbility==null)
			res.startAbilityExecutionAbility=null;
		else
			res.startAbilityExecutionAbility=startAbilityExecutionAbility.makeClone();
		res.startAbilityExecutionUnitInd=startAbilityExecutionUnitInd;
		res.removeMemberId=removeMemberId;
		if(removeMemberUnits==null)
			res.removeMemberUnits=null;
		else
		{
			res.removeMemberUnits=new int[removeMemberUnits.length];
			System.arraycopy(removeMemberUnits, 0, res.removeMemberUnits, 0, removeMemberUnits.length);
		}
		res.addMemberId=addMemberId;
		if(addMemberMember==null)
			res.addMemberMember=null;
		else
			res.addMemberMember = addMemberMember.cloneTo(null);
		if(addUnitUnit==null)
			res.addUnitUnit=null;
		else
			res.addUnitUnit = addUnitUnit.cloneTo(new BattleUnit(null));
		res.addBottleUnitInd=addBottleUnitInd;
		if(addBottleBottle==null)
			res.addBottleBottle=null;
		else
			res.addBottleBottle=addBottleBottle.makeClone();
		return res;
	}

	public int getEventPhase()
	{
		// For example, EVENT_ADD_UNIT (7) maps to EVENT_PHASE_BEFORE_MEMBERS (0), while an
		// unlisted type such as 2 falls through to EVENT_PHASE_UNKNOWN (-1).
		switch(eventType)
		{
			case EVENT_SET_TARGET_BY_PLAYER: return EVENT_PHASE_BEFORE_UNITS;
			case EVENT_START_ABILITY_EXECUTION: return EVENT_PHASE_BEFORE_UNITS;
			case EVENT_ADD_MEMBER: return EVENT_PHASE_BEFORE_MEMBERS;
			case EVENT_ADD_UNIT: return EVENT_PHASE_BEFORE_MEMBERS;
			case EVENT_REMOVE_MEMBER: return EVENT_PHASE_AFTER_DIST_PUNCHES;
			case EVENT_ADD_BOTTLE: return EVENT_PHASE_AFTER_DIST_PUNCHES;
		}
		return EVENT_PHASE_UNKNOWN;
	}

	public void readFromStream(DataInputStream dis) throws Exception
	{
		// Only the fields of the type just read are set; fields of the other types are left
		// untouched.
		eventType=dis.readByte();
		switch(eventType)
		{
			// Fields are read in a fixed order, which must match the order the writer used.
			case EVENT_SET_TARGET_BY_PLAYER:
				setTargetUnitInd=dis.readInt();
				setTargetTargetInd=dis.readInt();
				setTargetTargetX=dis.readInt();
				setTargetTargetY=dis.readInt();
			break;
			case EVENT_START_ABILITY_EXECUTION:
				startAbilityExecutionUnitInd=dis.readInt();
				startAbilityExecutionAbility=new BattleExecutableAbility(dis);
			break;
			case EVENT_REMOVE_MEMBER:
				removeMemberId=dis.readInt();
				removeMemberUnits=readIntArray(dis);
			break;
			case EVENT_ADD_MEMBER:
				addMemberId=dis.readInt();
				addMemberMember=new BattleMember(null, dis);
			break;
			case EVENT_ADD_UNIT:
				addUnitUnit=new BattleUnit(dis);
			break;
			case EVENT_ADD_BOTTLE:
				addBottleUnitInd=dis.readInt();
				addBottleBottle=new BattleAbilityHolderForSlot(dis);
			break;
		}
	}

	private static int[] readIntArray(DataInputStream dis) throws IOException
	{
		// The format is an int count followed by that many ints.
		int count=dis.readInt();
		if(count<0)
			throw new IOException("Negative array length: "+count);
		// Capacity starts at no more than 64, so a large declared count allocates little until the
		// ints actually arrive.
		int[] res=new int[Math.min(count, 64)];
		for(int i=0; i<count; i++)
		{
			if(i==res.length)
			{
				// Doubles the capacity, capped at count and computed in long to avoid overflow.
				// For count 200 the sizes go 64, 128, 200, so the final length always equals
				// count.
				int[] grown=new int[(int)Math.min((long)count, (long)res.length*2)];
				System.arraycopy(res, 0, grown, 0, i);
				res=grown;
			}
			// A stream that ends early makes readInt throw EOFException, so a short array is never
			// returned.
			res[i]=dis.readInt();
		}
		return res;
	}
}
