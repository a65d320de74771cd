/*
 * Loads and plays the game's sounds through one shared instance. Bundled sounds load in two
 * stages: prepareFast loads the main menu ambient, and prepareFull loads the rest and then fills a
 * table of server sounds keyed by integer id, read from the network or from a stored slot. Five
 * SoundPool fields group playback by context. Their enabled state is recomputed in one place from
 * the sound and music settings, the active flag set by stopManager and resumeManager, and an
 * optional battle-pool override. Play and stop go through wrappers that report exceptions instead
 * of throwing them, and incoming data streams can carry a flagged sound id that is looked up and
 * played.
 */
package game.commons;

import com.welvoto.framework.FrameWork;
import com.welvoto.framework.sound.Sound;
import com.welvoto.framework.sound.SoundSystem;

import core.sound.SoundPool;
import core.sound.SoundSource;

import game.network.NetRequest;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class SoundManager {

	public static final String TRIGGER_SOUND_STEP_HORSE = "step_horse";
	public static final String TRIGGER_SOUND_STEP_MAN = "step_man";
	
	/**
	 * Created eagerly; the private constructor means every caller shares this instance and its
	 * pools.
	 */
	public static final SoundManager instance = new SoundManager();
	
	public Sound								soundMapWalkHorseDefault			= null;
	public Sound								soundMapWalkDefault					= null;
	public Sound								soundMapMusicPeaceDefault			= null;
	public Sound								soundMapMusicBattleDefault			= null;
	public Sound								soundBattleBegin					= null;
	public Sound								soundBattleFinishWin				= null;
	public Sound								soundBattleFinishFail				= null;
	public Sound								soundPurchaseDefault				= null;
	
	/**
	 * Maps Integer sound id to Sound. It is cleared at the start of each server load, so ids from
	 * an earlier load disappear.
	 */
	private Hashtable							serverSounds						= new Hashtable();

	//-----------------common-------------------
	public Sound								ambientMainMenu						= null;
	
	//----------------battle----------------------------------------------
	public Sound								soundBattleTap						= null;
	
	//---------------world----------------------------------------------
	public Sound								soundWorldTap						= null;

	//----------------------other sounds--------------------------------------------------

	public Sound								soundInterfaceActivate            = null;
	public Sound								soundInterfaceSelect              = null;
	
	//----------------------------------------------------------------------------------------

	private boolean configSoundsEnabled = true;  
	private boolean configMusicEnabled = true;  
	private boolean managerActive = true;
	/**
	 * null means no override; a non-null value forces the battle pool on or off, ignoring both
	 * managerActive and the sound setting.
	 */
	private Boolean overrideSoundPoolBattleEnabled = null;

	/**
	 * Pools receive the setting values current at construction, which are both true here. Later
	 * changes reach them only through applySondsConfigAndState. The ambient pool follows the music
	 * setting and the other four follow the sound setting.
	 */
	public final SoundPool						soundPoolAmbient					= new SoundPool(1, 1, false, false, true, true, configMusicEnabled);
	public final SoundPool						soundPoolInterface					= new SoundPool(2, 0, true, false, false, false, configSoundsEnabled);
	public final SoundPool						soundPoolWorld						= new SoundPool(8, 1, true, true, true, false, configSoundsEnabled);
	public final SoundPool						soundPoolBattle						= new SoundPool(8, 2, true, false, false, false, configSoundsEnabled);
	public final SoundPool						soundPoolEffects						= new SoundPool(4, 2, false, false, false, false, configSoundsEnabled);

	
	private SoundManager() {
	}

	/**
	 * Loaded with prepare false. The result is null if no file exists in any supported format.
	 */
	private void prepareLocalCommonSounds() throws IOException {
		ambientMainMenu = createSoundFromResource("Data/sounds/ambient_main_menu", false);
	}
	
	/**
	 * All four sounds are loaded with prepare true; any of them stays null if its resource is not
	 * found in a supported format.
	 */
	private void prepareLocalOtherSounds() throws IOException {
		soundBattleTap = createSoundFromResource("Data/sounds/sound_battle_tap", true);
		soundWorldTap = createSoundFromResource("Data/sounds/sound_world_tap", true);
		
		soundInterfaceActivate = createSoundFromResource("Data/sounds/sound_interface_activate", true);
		soundInterfaceSelect = createSoundFromResource("Data/sounds/sound_interface_select", true);
		
		
	}

	public boolean isSoundSystemAvailable() {
		return true;
	}

	public boolean isConfigSoundsEnabled() {
		return configSoundsEnabled;
	}

	/**
	 * Only a real change reapplies pool state, and the field is written first because
	 * applySondsConfigAndState reads it.
	 */
	public void setConfigSoundsEnabled(boolean configSoundsEnabled) {
		if (this.configSoundsEnabled != configSoundsEnabled) {
			this.configSoundsEnabled = configSoundsEnabled;
			applySondsConfigAndState();
		}
	}

	public boolean isConfigMusicEnabled() {
		return configMusicEnabled;
	}

	public void setConfigMusicEnabled(boolean configMusicEnabled) {
		if (this.configMusicEnabled != configMusicEnabled) {
			this.configMusicEnabled = configMusicEnabled;
			applySondsConfigAndState();
		}
	}

	/**
	 * The outer != compares Boolean references, so two distinct objects holding the same value
	 * pass it; the inner check returns early in that case to avoid a needless reapply. Passing
	 * null clears the override and hands the battle pool back to the normal rule.
	 */
	public void setOverrideSoundPoolBattleEnabled(Boolean overrideSoundPoolBattleEnabled) {
		if (this.overrideSoundPoolBattleEnabled != overrideSoundPoolBattleEnabled) {
			if (overrideSoundPoolBattleEnabled != null
					&& this.overrideSoundPoolBattleEnabled != null
					&& this.overrideSoundPoolBattleEnabled.booleanValue() == overrideSoundPoolBattleEnabled.booleanValue()) {
				return;
			}
			this.overrideSoundPoolBattleEnabled = overrideSoundPoolBattleEnabled;
			applySondsConfigAndState();
		}
	}

	/**
	 * Disables every pool except the battle pool while an override is set, since the override
	 * ignores managerActive. resumeManager restores the states from the current settings.
	 */
	public void stopManager() {
		managerActive = false;
		applySondsConfigAndState();
	}
	
	public void resumeManager() {
		managerActive = true;
		applySondsConfigAndState();
	}

	/**
	 * Recomputes all five pools from the current fields each time. For example, active, music off
	 * and sounds on gives ambient disabled, interface, effects and world enabled, and battle
	 * enabled unless the override is FALSE.
	 */
	private void applySondsConfigAndState() {
		soundPoolAmbient.setEnabled(managerActive && configMusicEnabled);
		soundPoolInterface.setEnabled(managerActive && configSoundsEnabled);
		soundPoolEffects.setEnabled(managerActive && configSoundsEnabled);
		soundPoolWorld.setEnabled(managerActive && configSoundsEnabled);
		soundPoolBattle.setEnabled(overrideSoundPoolBattleEnabled != null
				? overrideSoundPoolBattleEnabled
				: (managerActive && configSoundsEnabled));
	}
	
	public void prepareFast() throws IOException {
		prepareLocalCommonSounds();
	}

	/**
	 * Returns incomeStore + 1, the next store slot, taken from prepareServerSounds. An exception
	 * in the server stage can leave serverSounds holding only the entries read before it.
	 */
	public int prepareFull(int incomeStore, boolean byDump, boolean dumping) throws Exception {
		System.out.println("FeastOfWar INFO SoundManager.prepareFull 1");
		prepareLocalOtherSounds();
		System.out.println("FeastOfWar INFO SoundManager.prepareFull 2");
		return prepareServerSounds(incomeStore, byDump, dumping);
	}

	/**
	 * Any exception from the pool is reported through Com.SendMistace and becomes a null return,
	 * so callers must accept a null SoundSource.
	 */
	public SoundSource play(SoundPool soundPool, Sound sound, SoundSource forSoundSource, boolean restartSamePlayback,
			boolean loop) {
		try {
			return soundPool.play(sound, forSoundSource, restartSamePlayback, loop);
		} catch (Exception e) {
			Com.SendMistace("SoundManager::play error", true, true, e);
			return null;
		}
	}

	public void stop(SoundPool soundPool, SoundSource forSoundSource, Sound expectedSound) {
		try {
			soundPool.stop(forSoundSource, expectedSound);
		} catch (Exception e) {
			Com.SendMistace("SoundManager::stop error", true, true, e);
		}
	}

	/**
	 * Returns null for an id that was absent from the last server load or had no sound data.
	 */
	public Sound getServerSound(int soundId) {
		return (Sound)serverSounds.get(new Integer(soundId));
	}

	/**
	 * @return				next store slot, incomeStore + 1
	 * @throws Exception
	 */
	private int prepareServerSounds(int incomeStore, boolean byDump, boolean dumping) throws Exception {
		// The one-element array carries the value out of prepareServerSoundsIOS. It is set only
		// after every sound has been read, so a failure propagates before any value exists.
		int[] result = new int[1];
		prepareServerSoundsIOS(incomeStore, byDump, dumping, result);
		return result[0];
	}

	/**
	 * With byDump and dumping set, the response is read back from store slot incomeStore. Without
	 * byDump, a new request is sent, and with dumping its raw response is also saved to that slot.
	 * The progress bar label prefix depends on byDump.
	 */
	private void prepareServerSoundsIOS(int incomeStore, boolean byDump, boolean dumping, int[] result) throws Exception {
		System.out.println("FeastOfWar INFO SoundManager.prepareServerSounds 1");
		NetRequest request = new NetRequest();
		System.out.println("FeastOfWar INFO SoundManager.prepareServerSounds 2");

		Com.PrBarTh.setText((byDump ? "[Кэш]" : "[Сеть]") + "Звуки");

		if (byDump) {
			if (dumping) {
				request.dis = Com.connectToRSForNetResources(incomeStore);
			}
		} else {
			// The request body is a header, the int 2010, then the count and names of
			// SoundSystem's supported formats.
			request = new NetRequest(dumping);
			request.writeHeader(1000000);
			request.dos.writeInt(2010);
			request.dos.writeInt(SoundSystem.SUPPORTED_FORMATS.length);
			for (int i = 0; i < SoundSystem.SUPPORTED_FORMATS.length; i++) {
				request.dos.writeUTF(SoundSystem.SUPPORTED_FORMATS[i]);
			}
			Com.sendRequest(request);
			request.dis.readInt(); //readHeader
			if (dumping) {
				// The saved response bytes go to the store slot, and the reference is then dropped
				// so the request no longer holds them.
				Com.dumpToRSForNetResources(incomeStore, request.savedBytes);
				request.savedBytes = null;
			}
		}
		System.out.println("FeastOfWar INFO SoundManager.prepareServerSounds 3");

		serverSounds.clear();
		try {
		// The stream holds a count and then one entry per sound: id, a hasSound flag, and when set
		// a format string, a prepare flag, a byte length and the bytes. Entries with hasSound
		// false add nothing to the table.
		int count = request.dis.readInt();
		System.out.println("FeastOfWar INFO SoundManager.prepareServerSounds count = " + count);
		for (int i = 0; i < count; i++) {
			System.out.println("FeastOfWar INFO SoundManager.prepareServerSounds sound " + i + "/" + count + " Start");
			Com.PrBarTh.setText("Звуки " + i + "/" + count);

			int soundId = request.dis.readInt();
			boolean hasSound = request.dis.readBoolean();
			if (hasSound) {
				String format = request.dis.readUTF();

				boolean prepare = request.dis.readBoolean();
				int length = request.dis.readInt();
				// A negative length is rejected before any buffer is allocated. A length of zero
				// yields an empty chunk, skips the loop and gives empty data.
				if (length < 0) {
					throw new IOException("Invalid sound data length: " + length);
				}
				// The data is read in chunks of at most 8192 bytes; for example, length 20000
				// reads 8192, 8192 and then 3616.
				byte[] chunk = new byte[Math.min(length, 8192)];
				ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunk.length);
				int remaining = length;
				while (remaining > 0) {
					int n = Math.min(remaining, chunk.length);
					request.dis.readFully(chunk, 0, n);
					buffer.write(chunk, 0, n);
					remaining -= n;
				}
				byte[] data = buffer.toByteArray();

				// A repeated id overwrites the earlier entry in the Hashtable.
				serverSounds.put(new Integer(soundId), SoundSystem.createSoundFromByteArray(data, format, prepare));

			}
			System.out.println("FeastOfWar INFO SoundManager.prepareServerSounds sound " + i + "/" + count + " Success");
		}

		} finally {
			// Runs even when parsing throws, so the stream is closed on every path out of the
			// loop.
			request.dis.close();
		}

		result[0] = incomeStore + 1;
	}
	
	/**
	 * Reads a boolean flag and then, only if it is true, an int id. The result is null when the
	 * flag is false or the id is unknown, and in both cases the stream is left just past the
	 * fields read.
	 */
	public Sound readSoundById(DataInputStream dis) throws IOException {
		boolean playSound = dis.readBoolean();
		if (playSound) {
			int soundId = dis.readInt();
			return getServerSound(soundId);
		}
		return null;
	}

	/**
	 * Plays through the shared instance with restart on, no loop and no source. It returns true
	 * once a sound is found, even if play then fails and returns null.
	 */
	public boolean readAndPlaySoundById(DataInputStream dis, SoundPool soundPool) throws IOException {
		boolean played = false;
		Sound sound = readSoundById(dis);
		if (sound != null) {
			instance.play(soundPool, sound, null, true, false);
			played = true;
		}
		return played;
	}

	/**
	 * Tries "/" + resourceName + "." + format for each supported format in array order, and the
	 * first stream found wins. It returns null when there are no formats or no file matches.
	 */
	private static Sound createSoundFromResource(String resourceName, boolean prepare) throws IOException {
		Sound sound = null;
		
		if (SoundSystem.SUPPORTED_FORMATS.length == 0) {
			return sound;
		}
		
		InputStream resourceInputStream = null;
		String resourceFormat = null;
		for (int i = 0; i < SoundSystem.SUPPORTED_FORMATS.length; i++) {
			String format = SoundSystem.SUPPORTED_FORMATS[i];
			resourceInputStream = FrameWork.getResourceAsStream("/" + resourceName + "." + format);
			// Recorded on every pass so that after a break it names the format of the stream that
			// was found.
			resourceFormat = format;
			if (resourceInputStream != null) {
				break;
			}
		}
		if (resourceInputStream != null) {
			DataInputStream dis = new DataInputStream(resourceInputStream);
			try {
				// The buffer is sized from available() on the freshly opened stream, and readFully
				// then fills exactly that many bytes.
				byte[] data = new byte[resourceInputStream.available()];
				dis.readFully(data);
				System.out.println("FeastOfWar INFO createSoundFromResource "+resourceName+" length "+data.length);
				sound = SoundSystem.createSoundFromByteArray(data, resourceFormat, prepare);
			} finally {
				dis.close();
				resourceInputStream.close();
			}
		}
		return sound;
	}
}
