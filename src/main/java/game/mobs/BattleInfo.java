/*
 * Holds one battle's name and three texts, a head index, its list of mob units, an attack text and
 * a battle-start sound, all filled from a binary stream by readFromStream.
 */
package game.mobs;

import com.welvoto.framework.sound.Sound;

import game.commons.SoundManager;

import java.io.DataInputStream;

public class BattleInfo
{
	public String Name;
	public String Intro;
	public String WinAutro;
	public String LoseAutro;
	public int GenHead;

	public MobUnitsOwner mobUnitsOwner=new MobUnitsOwner();

	public String atackInfo;
	public Sound soundBattleBegin;

	/**
	 * The stream order of these reads is the format, so any change must match the writer; the mob
	 * list is refilled in place, so earlier units are discarded.
	 */
	public void readFromStream(DataInputStream ds) throws Exception
	{
		Name=ds.readUTF();
		Intro=ds.readUTF();
		WinAutro=ds.readUTF();
		LoseAutro=ds.readUTF();
		GenHead=ds.readInt();
		mobUnitsOwner.readFromStream(ds);
		atackInfo=ds.readUTF();
		soundBattleBegin=SoundManager.instance.readSoundById(ds);
	}
}
