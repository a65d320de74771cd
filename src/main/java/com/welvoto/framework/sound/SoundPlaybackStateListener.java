package com.welvoto.framework.sound;

public interface SoundPlaybackStateListener {
	/** The playback ended: played to its end, stopped, or could not be prepared. */
	void OnFinished(SoundPlayback soundPlayback);
}
