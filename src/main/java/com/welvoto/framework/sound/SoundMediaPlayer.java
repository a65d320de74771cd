/*
 * Plays a sound held as a byte array by caching it as a file on external storage and keeping a
 * pool of prepared MediaPlayer instances. consumeMediaPlayer takes a player from the pool. When
 * the pool is empty, it registers the caller's callback and starts a background worker. The worker
 * prepares players one at a time and passes each through returnMediaPlayer, which gives it to the
 * oldest waiting callback or puts it back in the pool. The pool, the waiter list and prepareActive
 * are guarded by this object's lock. Once preparation fails, later requests yield
 * UNPLAYABLE_SOUND.
 */
package com.welvoto.framework.sound;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;

import com.melnoren.rpg.LastLimitActivity;
import com.welvoto.support.DelegateData;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;

public class SoundMediaPlayer extends Sound {

    /**
     * Sentinel compared by identity to mark the sound as permanently unplayable.
     */
    private static Exception MEDIA_PLAYER_UNPLAYABLE_ERROR = new Exception();

    private ArrayList<MediaPlayer> preparedMediaPlayers = new ArrayList<MediaPlayer>();
    /**
     * Written by the worker thread outside the lock, hence volatile; nothing in this class clears
     * it once set.
     */
    private volatile Exception preparedMediaPlayerError = null;

    /**
     * Callbacks waiting for a player, served oldest first.
     */
    private ArrayList<DelegateData<Object>> waitersPreparation = new ArrayList<DelegateData<Object>>();
    /**
     * True while a worker task runs, so each sound has at most one preparation loop at a time.
     */
    private volatile boolean prepareActive = false;

    /**
     * Static, so writes to the shared cache directory are serialized across all sounds.
     */
    private static final Object FILE_SYSTEM_LOCK = new Object();

    SoundMediaPlayer(byte[] data, String format, boolean prepare) {
        super(data, format, prepare);
    }

    @Override
    synchronized Object consumeMediaPlayer(DelegateData<Object> onPrepared) throws Exception {
        // Players that report no positive duration, or throw when asked, are dropped from the pool
        // as unusable.
        for (int i = preparedMediaPlayers.size() - 1; i >= 0; i--) {
            int duration = 0;
            try {
                duration = preparedMediaPlayers.get(i).getDuration();
            } catch (Exception ex) {
            }
            if (duration <= 0) {
                preparedMediaPlayers.remove(i);
            }
        }

        // Returning null means not ready yet; onPrepared, if given, later receives a player, or
        // null on failure.
        if (preparedMediaPlayers.size() == 0 && preparedMediaPlayerError == null) {
            if (onPrepared != null) {
                waitersPreparation.add(onPrepared);
            }
            tryPrepareUnderSynch();
            return null;
        }
        if (preparedMediaPlayerError == MEDIA_PLAYER_UNPLAYABLE_ERROR) {
            return UNPLAYABLE_SOUND;
        }
        if (preparedMediaPlayerError != null) {
            throw preparedMediaPlayerError;
        }

        MediaPlayer mediaPlayer = preparedMediaPlayers.remove(preparedMediaPlayers.size() - 1);

        return mediaPlayer;
    }

    @Override
    synchronized void returnMediaPlayer(Object mediaPlayerObj) {
        MediaPlayer mediaPlayer = (MediaPlayer) mediaPlayerObj;

        // Same validity test as in consumeMediaPlayer; a player that fails it, or one already
        // pooled, is ignored.
        int duration = 0;
        try {
            duration = mediaPlayer.getDuration();
        } catch (Exception ex) {
        }
        if (duration <= 0) {
            return;
        }

        if (preparedMediaPlayers.contains(mediaPlayer)) {
            return;
        }

        try {
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.seekTo(0);
        } finally {
            // In finally, so the player still reaches a waiter or the pool even if resetting it
            // throws.
            if (waitersPreparation.size() > 0) {
                waitersPreparation.remove(0).execute(mediaPlayer);
            } else {
                preparedMediaPlayers.add(mediaPlayer);
            }
        }
    }

    @Override
    void tryPrepareUnderSynch() {
        // Callers hold this object's lock, so checking and setting prepareActive cannot race.
        if (!prepareActive) {
            prepareActive = true;
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    MediaPlayer mediaPlayer = null;
                    do {
                        try {
                            // the sound is cached on external storage under its MD5 hash so MediaPlayer can open it by path
                            MessageDigest md = MessageDigest.getInstance("MD5");
                            md.update(data);
                            byte[] messageDigest = md.digest();
                            StringBuilder hexString = new StringBuilder();
                            for (byte b : messageDigest) {
                                int b2 = (b & 0xFF);
                                String sb2 = Integer.toHexString(b2);
                                // toHexString gives one or two digits for 0..255, and a single
                                // digit is left-padded: 0x0A gives "a", then "0a". Each of the 16
                                // bytes therefore adds two characters, for a 32-character name.
                                if (sb2.length() < 1) {
                                    hexString.append("00");
                                } else if (sb2.length() < 2) {
                                    hexString.append("0").append(sb2);
                                } else {
                                    hexString.append(sb2);
                                }
                            }
                            String filename = hexString.toString();

                            String state = Environment.getExternalStorageState();
                            if (Environment.MEDIA_MOUNTED.equals(state)) {
                                File externalCache = LastLimitActivity.instance.getApplicationContext().getExternalCacheDir();
                                File soundsDir = new File(externalCache, "sounds_public");
                                File needFile = new File(soundsDir, filename);
                                synchronized (FILE_SYSTEM_LOCK) {
                                    // Rewritten when missing or when its size differs from data,
                                    // which covers a partly written file.
                                    if (!needFile.exists() || needFile.length() != data.length) {
                                        soundsDir.mkdirs();
                                        needFile.createNewFile();
                                        needFile.setReadable(true, false);
                                        FileOutputStream fos = new FileOutputStream(needFile);
                                        try {
                                            fos.write(data);
                                            fos.flush();
                                        } finally {
                                            fos.close();
                                        }
                                    }
                                }

                                mediaPlayer = new MediaPlayer();
                                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                mediaPlayer.setDataSource(LastLimitActivity.instance, Uri.parse(needFile.getAbsolutePath()));
                                mediaPlayer.prepare();
                            } else {
                                // Without mounted external storage there is no file for
                                // MediaPlayer to open, so the sound is marked unplayable.
                                preparedMediaPlayerError = MEDIA_PLAYER_UNPLAYABLE_ERROR;
                            }
                        } catch (Exception ex) {
                            if (mediaPlayer != null) {
                                mediaPlayer.release();
                                mediaPlayer = null;
                            }
                            preparedMediaPlayerError = MEDIA_PLAYER_UNPLAYABLE_ERROR;
                        }

                        // On failure the waiter list is swapped out under the lock, and each
                        // waiter is called with null only after the lock is released.
                        if (preparedMediaPlayerError != null) {
                            ArrayList<DelegateData<Object>> useList = null;
                            synchronized (SoundMediaPlayer.this) {
                                if (waitersPreparation.size() > 0) {
                                    useList = waitersPreparation;
                                    waitersPreparation = new ArrayList<DelegateData<Object>>();
                                }
                                prepareActive = false;
                            }
                            if (useList != null) {
                                for (DelegateData<Object> action : useList) {
                                    action.execute(null);
                                }
                            }
                            break;
                        }
                        // A fresh player is routed like a returned one: straight to the oldest
                        // waiter, otherwise into the pool.
                        returnMediaPlayer(mediaPlayer);
                        mediaPlayer = null;
                        boolean done = false;
                        // The loop prepares one more player for each remaining waiter.
                        // prepareActive is cleared inside the lock, so a waiter added concurrently
                        // is either seen here or starts a new worker.
                        synchronized (SoundMediaPlayer.this) {
                            if (waitersPreparation.size() == 0) {
                                prepareActive = false;
                                done = true;
                            }
                        }
                        if (done) {
                            break;
                        }
                    } while (true);
                }
            });
        }
    }

    @Override
    public synchronized void prepareAsynch() {
        tryPrepareUnderSynch();
    }

    @Override
    public synchronized void unprepare() {
        // Releases only pooled players; players currently handed out are not tracked here.
        for (MediaPlayer mp : preparedMediaPlayers) {
            mp.release();
        }
        preparedMediaPlayers.clear();
    }
}
