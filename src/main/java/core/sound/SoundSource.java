package core.sound;

import com.welvoto.framework.sound.Sound;
import com.welvoto.framework.sound.SoundPlayback;

/**
 * Caller-held slot passed back to SoundPool.play and stop. Its fields are read and changed only by
 * the pool under its lock.
 */
public class SoundSource {

	// NOTE: fields lookings like not used private ... can used outside from SoundPool

	boolean active; // if true then this source slot is busy (others field is applidable)
	boolean loop;
	Sound sound;
	volatile SoundPlayback soundPlayback;

	SoundSource() {
	}

	void fill(
			final SoundPlayback soundPlayback, final boolean active,
			final boolean loop, final Sound sound) {
		this.soundPlayback = soundPlayback;
		this.active = active;
		this.loop = loop;
		this.sound = sound;
	}
}
