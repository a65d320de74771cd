/*
 * Tracks playing sounds as SoundSource slots in activeSounds, ordered oldest first. New plays are
 * held to a per-sound cap and a total cap, either by refusing the new play or by stopping the
 * oldest entries. play, stop, setEnabled and the OnFinished playback callback are all synchronized
 * on the pool. Each place that removes a source from activeSounds also clears its active flag and
 * stops and drops its playback. While the pool is disabled, a looping request is still recorded as
 * an active source with no playback, so setEnabled(true) can resume it; non-looping requests are
 * not played.
 */
package core.sound;

import com.welvoto.framework.sound.Sound;
import com.welvoto.framework.sound.SoundPlayback;
import com.welvoto.framework.sound.SoundPlaybackStateListener;
import com.welvoto.framework.sound.SoundSystem;

import java.util.Vector;

/**
 * Notes:
 * 1) pause/continue not supported
 * 2) no check - if some sound supports loop became some others sounds/samples not support loop playback
 * 	  (may be not right)
 */
public class SoundPool implements SoundPlaybackStateListener {

	private boolean enabled = true;
	private Vector activeSounds = new Vector();
	private final int maxConcurentSoundsCount;
	private final int maxConcurentSameSoundsCount;
	private final boolean ignoreUnpreparedSounds;
	private final boolean ignoreExceedCouncurentSounds;
	private final boolean ignoreExceedCouncurentSameSounds;
	private final boolean unprepareOnStop;

	public SoundPool(
			final int maxConcurentSoundsCount,
			final int maxConcurentSameSoundsCount,
			final boolean ignoreUnpreparedSounds,
			final boolean ignoreExceedCouncurentSounds,
			final boolean ignoreExceedCouncurentSameSounds,
			final boolean unprepareOnStop,
			final boolean enabled) {
		this.maxConcurentSoundsCount = maxConcurentSoundsCount;
		this.maxConcurentSameSoundsCount = maxConcurentSameSoundsCount;
		this.ignoreUnpreparedSounds = ignoreUnpreparedSounds;
		this.ignoreExceedCouncurentSounds = ignoreExceedCouncurentSounds;
		this.ignoreExceedCouncurentSameSounds = ignoreExceedCouncurentSameSounds;
		this.unprepareOnStop = unprepareOnStop;
		this.enabled = enabled;
	}

	/**
	 * @return the SoundSource now holding the sound, or null if it could not be played
	 */
	public synchronized SoundSource play(
			final Sound sound, SoundSource forSoundSource,
			final boolean restartSamePlayback, final boolean loop) throws Exception {
		// A null sound does nothing and returns forSoundSource unchanged.
		if (sound != null) {
			if (!enabled) {
				// если не играем и не собираемся и существует нужный playback то остановим его
				if (!loop && forSoundSource != null && forSoundSource.active) {
					activeSounds.removeElement(forSoundSource);
					forSoundSource.active = false;
					if (forSoundSource.soundPlayback != null) {
						forSoundSource.soundPlayback.stop();
						forSoundSource.soundPlayback = null;
					}
					return forSoundSource;
				}
				// While disabled, a non-looping request is dropped; a looping one falls through
				// and is recorded without a playback by playForcedUnderLock.
				if (!loop) {
					return forSoundSource;
				}
			}
			// A new or idle source gets a fresh playback after both caps are applied; an active
			// one is either restarted or only has its loop flag updated.
			if (forSoundSource == null || !forSoundSource.active) {
				// Zero or a negative value turns the per-sound cap off.
				if (maxConcurentSameSoundsCount > 0) {
					int knownFirstSameSoundIndex = -1;
					int sameSoundsCount = 0;
					for (int i = 0; i < activeSounds.size(); i++) {
						final SoundSource soundSource = (SoundSource) activeSounds.elementAt(i);
						if (soundSource.sound == sound) {
							if (knownFirstSameSoundIndex == -1) {
								knownFirstSameSoundIndex = i;
							}
							sameSoundsCount++;
						}
					}

					// Evicts the oldest copies of this sound until a slot is free. Example: with a
					// cap of 2 and two copies playing, a count of 2 drops the first copy, a count
					// of 1 ends the loop, and the new play brings the count back to 2.
					for (; sameSoundsCount >= maxConcurentSameSoundsCount;) {
						if (ignoreExceedCouncurentSameSounds) {
							forSoundSource = null;
							return forSoundSource;
						} else {
							sameSoundsCount--;
							// The index is reset after each removal because removeElementAt shifts
							// later entries, so the first match has to be searched for again.
							if (knownFirstSameSoundIndex == -1) {
								for (int i = 0; i < activeSounds.size(); i++) {
									final SoundSource soundSource = (SoundSource) activeSounds.elementAt(i);
									if (soundSource.sound == sound) {
										knownFirstSameSoundIndex = i;
										break;
									}
								}
							}
							final SoundSource soundSource = (SoundSource) activeSounds.elementAt(knownFirstSameSoundIndex);
							activeSounds.removeElementAt(knownFirstSameSoundIndex);
							soundSource.active = false;
							if (soundSource.soundPlayback != null) {
								soundSource.soundPlayback.stop();
								soundSource.soundPlayback = null;
							}
							knownFirstSameSoundIndex = -1;
						}
					}
				}
				// The total cap is applied after the per-sound cap; element 0 is the oldest added
				// source, so overflow is stopped from the front.
				for (; maxConcurentSoundsCount > 0 && activeSounds.size() >= maxConcurentSoundsCount;) {
					if (ignoreExceedCouncurentSounds) {
						forSoundSource = null;
						return forSoundSource;
					} else {
						final SoundSource soundSource = (SoundSource) activeSounds.elementAt(0);
						activeSounds.removeElementAt(0);
						soundSource.active = false;
						if (soundSource.soundPlayback != null) {
							soundSource.soundPlayback.stop();
							soundSource.soundPlayback = null;
						}
					}
				}
				// forSoundSource is either an inactive source reused as the slot or null for a new
				// one; the result is null when playback fails.
				forSoundSource = playForcedUnderLock(forSoundSource, sound, loop);
			} else if (restartSamePlayback) {
				activeSounds.removeElement(forSoundSource);
				forSoundSource.active = false;
				if (forSoundSource.soundPlayback != null) {
					forSoundSource.soundPlayback.stop();
					forSoundSource.soundPlayback = null;
				}
				// A restart always uses a new SoundSource, so the caller has to keep the returned
				// object rather than the one it passed in.
				forSoundSource = playForcedUnderLock(null, sound, loop);
			} else {
				// The source is already active and no restart was asked for, so only the loop mode
				// changes and the playback keeps running.
				forSoundSource.loop = loop;
				if (forSoundSource.soundPlayback != null) {
					forSoundSource.soundPlayback.setLoop(loop);
				}
			}

		}
		return forSoundSource;
	}

	/**
	 * @param forSoundSource must be active == false
	 */
	private SoundSource playForcedUnderLock(SoundSource forSoundSource, final Sound sound, final boolean loop) throws Exception {
		SoundSource soundSource;
		if (forSoundSource == null) {
			soundSource = new SoundSource();
		} else {
			soundSource = forSoundSource;
		}

		// A disabled pool keeps the source active with no playback, so setEnabled(true) can start
		// it later.
		if (!enabled) {
			soundSource.fill(null, true, loop, sound);
			activeSounds.addElement(soundSource);
		} else {
			soundSource.fill(SoundSystem.holdSoundPlayback(), true, loop, sound);
			activeSounds.addElement(soundSource);
			// The pool itself is passed as the listener so OnFinished can release the slot. On
			// failure, the source just appended is the last element, so it is removed from the end
			// and null is returned.
			if (!SoundSystem.play(soundSource.soundPlayback, sound, loop, ignoreUnpreparedSounds, this)) {
				soundSource.soundPlayback = null;
				soundSource.active = false;
				activeSounds.removeElementAt(activeSounds.size() - 1);
				soundSource = null;
			}
		}

		return soundSource;
	}

	/**
	 * @param expectedSound if == null then just stops with any sound playback source hold by forSoundSource,
	 *    forSoundSource.sound is not checked
	 */
	public synchronized void stop(
			final SoundSource forSoundSource, final Sound expectedSound) {
		// A source that was refilled with a different sound is left playing when expectedSound
		// does not match it.
		if (forSoundSource != null && forSoundSource.active && (expectedSound == null || forSoundSource.sound == expectedSound)) {
			activeSounds.removeElement(forSoundSource);
			forSoundSource.active = false;
			if (forSoundSource.soundPlayback != null) {
				forSoundSource.soundPlayback.stop();
				forSoundSource.soundPlayback = null;
			}
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

	public synchronized void setEnabled(final boolean enabled) {
		// Repeated calls with the current value change nothing.
		if (this.enabled != enabled) {
			this.enabled = enabled;
			if (enabled) {
				// The list is swapped out first, so playForcedUnderLock appends the restarted
				// source to a new, empty list.
				Vector saveActiveSounds = activeSounds;
				activeSounds = new Vector();
				for (int i = 0; i < saveActiveSounds.size(); i++) {
					final SoundSource soundSource = (SoundSource) saveActiveSounds.elementAt(i);
					// Only the first source waiting without a playback is restarted; activeSounds
					// starts empty and only that one is added back. The sources after it are ended.
					if (soundSource.active && soundSource.soundPlayback == null) {
						try {
							// If this restart fails, playForcedUnderLock marks the source inactive
							// and it is not added back.
							playForcedUnderLock(soundSource, soundSource.sound, soundSource.loop);
						} catch (Exception e) {
							e.printStackTrace();
						}
						for (int j = i + 1; j < saveActiveSounds.size(); j++) {
							((SoundSource) saveActiveSounds.elementAt(j)).active = false;
						}
						break; // ТОЛЬКО ОДИН поэтому break
					}
				}
			} else {
				Vector saveActiveSounds = activeSounds;
				activeSounds = new Vector();
				for (int i = 0; i < saveActiveSounds.size(); i++) {
					final SoundSource soundSource = (SoundSource) saveActiveSounds.elementAt(i);
					if (soundSource.soundPlayback != null) {
						soundSource.soundPlayback.stop();
						soundSource.soundPlayback = null;
					}
					// Non-looping sources end here; looping ones stay active with no playback and
					// are kept as candidates for the restart on enable.
					if (!soundSource.loop) {
						soundSource.active = false;
					} else {
						activeSounds.addElement(soundSource);
					}
				}
			}
		}
	}

	/**
	 * Finds the source by playback identity; a source already stopped or evicted gives no match,
	 * and nothing is removed.
	 */
	public synchronized void OnFinished(final SoundPlayback soundPlayback) {
		for (int i = 0; i < activeSounds.size(); i++) {
			final SoundSource soundSource = (SoundSource) activeSounds.elementAt(i);
			if (soundSource.soundPlayback == soundPlayback) {
				soundSource.soundPlayback = null;
				soundSource.active = false;
				activeSounds.removeElementAt(i);
				break;
			}
		}
		// Unprepare runs whether or not a source matched.
		if (unprepareOnStop) {
			soundPlayback.getSound().unprepare();
		}
	}

}
