/*
 * Holds one battle participant as read from the server: identity, side, start point, owned unit
 * indices and step-back settings. readFromStream fixes the field order of that stream, and cloneTo
 * copies a member onto another Battle.
 */
package game.battlepck;

import core.Mystery;

import java.io.DataInputStream;
import java.util.Vector;

public class BattleMember
{
    public static final int STEP_BACK_TYPE_NO = 0; //нет отступа
    public static final int STEP_BACK_TYPE_PEACEFULL = 1;
    public static final int STEP_BACK_TYPE_PEACE_SIGN = 3;
    public static final int STEP_BACK_TYPE_PROTECTON = 2;
    public static final int DEC_SLOT_COOLDOWN_BY_GP_EFFECT[] = {17, 18, 19};


    public int id;
    public int side;
    public int automation;
    public Battle hisBattle;
    public int startCoordX;
    public int startCoordY;
    public Vector hisUnits = new Vector();
    public int hisAvatarUnitInd = -1;
    public int[] tutorialAbilitiesSlotsInds = new int[0];
    public int stepBackType = 0;
    public int pvpPointsCount = 0;

    /**
     * A null stream leaves the defaults, which lets cloneTo fill the fields itself.
     */
    public BattleMember(Battle hisBattle, DataInputStream dis) throws Exception
    {
        this.hisBattle = hisBattle;
        if(dis != null)
            readFromStream(dis);
    }

	/**
	 * Allowed only while a step-back type is set and the owning battle's time is below
	 * c_step_back_allow_time; hisBattle must be non-null.
	 */
	public boolean isAllowStepBack()
    {
        return stepBackType != STEP_BACK_TYPE_NO && hisBattle.getBattleTime() < BattleSettings.c_step_back_allow_time;
    }

    /**
     * The field order must match the sender. Units come as an int count followed by that many
     * ints, while the tutorial slot count is a single signed byte.
     */
    public void readFromStream(DataInputStream dis) throws Exception
    {
        automation = dis.readInt();
        id = dis.readInt();
        side = dis.readInt();
        startCoordX = dis.readInt();
        startCoordY = dis.readInt();
        int unitsCount = dis.readInt();
        for(int i = 0; i < unitsCount; i++)
        {
            // Boxed as Integer because Vector stores objects.
            hisUnits.addElement(new Integer(dis.readInt()));
        }
        hisAvatarUnitInd = dis.readInt();
        stepBackType = dis.readInt();
        pvpPointsCount = dis.readInt();

        tutorialAbilitiesSlotsInds = new int[dis.readByte()];
        for(int i = 0; i < tutorialAbilitiesSlotsInds.length; i++)
            tutorialAbilitiesSlotsInds[i] = dis.readInt();
    }

    public BattleMember cloneTo(Battle hisBattle) throws Exception
    {
        BattleMember res = new BattleMember(hisBattle, null);
        res.id = id;
        res.side = side;
        res.automation = automation;
        res.startCoordX = startCoordX;
        res.startCoordY = startCoordY;
        // The entries go into a new Vector, so the two members share the Integer objects but not
        // the list.
        for(int i = 0; i < hisUnits.size(); i++)
            res.hisUnits.addElement(hisUnits.elementAt(i));
        res.hisAvatarUnitInd = hisAvatarUnitInd;
        res.stepBackType = stepBackType;
        res.pvpPointsCount = pvpPointsCount;
        res.tutorialAbilitiesSlotsInds = Mystery.cloneArray(tutorialAbilitiesSlotsInds);
        return res;
    }
}
