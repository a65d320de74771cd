package com.welvoto.framework.sound;

/**
 * Plays sounds through Android's MediaPlayer (SoundMediaPlayer).
 */
public class SoundSystem {

	/** File extensions MediaPlayer plays, in order of preference. */
	public static final String[] SUPPORTED_FORMATS = {"ogg", "mp3"};

	/**
	 * @param prepare start preparing a player now rather than at the first play
	 */
	public static Sound createSoundFromByteArray(byte[] data, String format, boolean prepare) {
		Sound sound = new SoundMediaPlayer(data, format, prepare);
		if (prepare) {
			sound.prepareAsynch();
		}
		return sound;
	}

	public static SoundPlayback holdSoundPlayback() {
		return new SoundPlayback();
	}

	/**
	 * Starts sound on soundPlayback. When no player is ready yet, it starts once one is prepared,
	 * unless ignoreUnprepared: then nothing plays (preparation still starts) and false is returned.
	 * listener gets OnFinished when the playing ends.
	 *
	 * @return false when the sound could not be started
	 */
	public static boolean play(SoundPlayback soundPlayback, Sound sound, boolean loop, boolean ignoreUnprepared, SoundPlaybackStateListener listener) throws Exception {
		soundPlayback.init(sound, loop, listener);
		Object player = sound.consumeMediaPlayer(ignoreUnprepared ? null : soundPlayback.onPrepared);
		if (player == Sound.UNPLAYABLE_SOUND) {
			return false;
		}
		if (player == null) {
			return !ignoreUnprepared;
		}
		soundPlayback.start((android.media.MediaPlayer) player);
		return true;
	}
}
