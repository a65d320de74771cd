package com.welvoto.framework.sound;

import android.media.MediaPlayer;

import com.welvoto.support.DelegateData;

/**
 * One playing of a sound on a player taken from the sound's pool. The player goes back to the
 * pool when the playing ends or is stopped.
 */
public class SoundPlayback {

	private Sound sound;
	private boolean loop;
	private SoundPlaybackStateListener listener;
	private MediaPlayer player;
	private boolean finished;

	SoundPlayback() {
	}

	void init(Sound sound, boolean loop, SoundPlaybackStateListener listener) {
		this.sound = sound;
		this.loop = loop;
		this.listener = listener;
		this.finished = false;
	}

	/** Receives the player once the sound has one prepared (null: preparation failed). */
	final DelegateData<Object> onPrepared = new DelegateData<Object>() {
		@Override
		public void execute(Object player) {
			if (player == null) {
				finish(null);
			} else {
				start((MediaPlayer) player);
			}
		}
	};

	void start(final MediaPlayer mediaPlayer) {
		synchronized (this) {
			if (!finished) {
				player = mediaPlayer;
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						finish(mp);
					}
				});
				mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						// A player in error state is never pooled again.
						synchronized (SoundPlayback.this) {
							if (player == mp) {
								player = null;
							}
						}
						mp.release();
						finish(null);
						return true;
					}
				});
				mediaPlayer.setLooping(loop);
				mediaPlayer.start();
				return;
			}
		}
		// Stopped while the player was being prepared.
		sound.returnMediaPlayer(mediaPlayer);
	}

	/**
	 * Ends the playing once: the player (if it still has one) goes back to the sound, then the
	 * listener is told.
	 */
	private void finish(MediaPlayer expected) {
		MediaPlayer mediaPlayer;
		synchronized (this) {
			if (finished || (expected != null && expected != player)) {
				return;
			}
			finished = true;
			mediaPlayer = player;
			player = null;
		}
		if (mediaPlayer != null) {
			// Paused (not stopped) so the player stays prepared for the next play.
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
			sound.returnMediaPlayer(mediaPlayer);
		}
		if (listener != null) {
			listener.OnFinished(this);
		}
	}

	public void stop() {
		finish(null);
	}

	public void setLoop(boolean loop) {
		synchronized (this) {
			this.loop = loop;
			if (player != null) {
				player.setLooping(loop);
			}
		}
	}

	public Sound getSound() {
		return sound;
	}
}
