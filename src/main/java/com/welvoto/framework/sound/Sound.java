package com.welvoto.framework.sound;

import com.welvoto.support.DelegateData;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * One sound (the raw file bytes) and the pool of ready players of the sound system behind it.
 * Players are handed out by consumeMediaPlayer and given back by returnMediaPlayer; SoundSystem
 * and SoundPlayback are the only users of that contract.
 */
public abstract class Sound {

	/** Returned by consumeMediaPlayer when the sound can never be played. */
	static final Object UNPLAYABLE_SOUND = new Object();

	/** Background preparation of players for all sounds, one at a time. */
	static final ExecutorService executorService = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "sound_prepare");
			// Preparation must not keep the process alive.
			thread.setDaemon(true);
			return thread;
		}
	});

	/** The sound file as received; players read it from a cache file, whatever its format. */
	final byte[] data;

	/**
	 * prepare is acted on by SoundSystem once the subclass is fully built, since preparation runs
	 * on the subclass's own fields.
	 */
	Sound(byte[] data, String format, boolean prepare) {
		this.data = data;
	}

	/**
	 * Returns a ready player, UNPLAYABLE_SOUND, or null when none is ready: onPrepared (if not
	 * null) then later gets a player, or null when preparation fails.
	 */
	abstract Object consumeMediaPlayer(DelegateData<Object> onPrepared) throws Exception;

	/** Gives a player back, to the pool or to the oldest waiter. */
	abstract void returnMediaPlayer(Object player);

	/** Starts preparing a player unless a preparation is already running. */
	abstract void tryPrepareUnderSynch();

	public abstract void prepareAsynch();

	/** Releases the ready players; later plays prepare new ones. */
	public abstract void unprepare();
}
