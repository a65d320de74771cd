/*
 * Exercises framework code through the game-side classes that use it, in an activity that is
 * created but not started. It covers four areas: atlases built from decoded PNGs, GPCanvas fills
 * under stacked transforms, sound played through shadowed MediaPlayers, and the one-at-a-time
 * actions queue. Each test builds its own inputs and reads results directly from bitmaps, player
 * state or a log list.
 */
package com.melnoren.rpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;

import com.welvoto.fow.game1.gamemath.gamepoints.GPSizeI;
import com.welvoto.framework.FrameWork;
import com.welvoto.framework.sound.Sound;
import com.welvoto.framework.sound.SoundSystem;
import com.welvoto.support.Delegate;
import com.welvoto.support.OnDoneActionsQueue;

import core.gprenderer.GPCanvas;
import core.sound.SoundSource;

import game.commons.SoundManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The framework parts (atlases, GPCanvas transforms, sound, the actions queue) through their users. */
@RunWith(GameRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameworkTest {

	/**
	 * The sound test reads LastLimitActivity.instance, so the activity must exist before each
	 * test. It is only created, so the game loop does not run.
	 */
	@Before
	public void buildActivity() {
		// Created only: the game is not started.
		Robolectric.buildActivity(LastLimitActivity.class).create();
	}

	/** Loaded images share one atlas after commit, without overlap, and each still draws its own pixels. */
	@Test
	public void atlasPacksWithoutOverlapAndImagesDrawTheirOwnPixels() throws Exception {
		// Wide, tall, square and tiny shapes, so the packer has to place uneven images side by
		// side.
		int[][] sizes = { { 7, 3 }, { 4, 9 }, { 5, 5 }, { 2, 2 }, { 9, 1 }, { 2, 5 } };
		List<Image> images = new ArrayList<Image>();
		List<Bitmap> originals = new ArrayList<Bitmap>();
		Vector<Object> vect = new Vector<Object>();
		for (int i = 0; i < sizes.length; i++) {
			Bitmap b = Bitmap.createBitmap(sizes[i][0], sizes[i][1], Bitmap.Config.ARGB_8888);
			// Each image gets its own fill, a distinct bottom-right pixel and a fully transparent
			// bottom-left pixel. The transparent pixel is checked after packing through
			// isTransporant.
			b.eraseColor(Color.rgb(40 * i, 255 - 40 * i, 100));
			b.setPixel(b.getWidth() - 1, b.getHeight() - 1, Color.rgb(200, 10 * i, 0));
			b.setPixel(0, b.getHeight() - 1, 0);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			b.compress(Bitmap.CompressFormat.PNG, 100, png);
			Image image = Image.createImage(png.toByteArray(), 0, png.size());
			images.add(image);
			// The decoded bitmap before packing, kept so its pixels can be compared after the
			// atlas replaces it.
			originals.add(image.commonPart.image);
			vect.add(image);
		}
		// A duplicate, a null and a mutable image go into the same vector, so the atlas builder
		// has to cope with each of them. The mutable one is checked below to keep its own bitmap.
		vect.add(images.get(0));
		vect.add(null);
		Image mutable = Image.createImage(3, 3);
		vect.add(mutable);

		// Building only stages the atlas; the next assertion shows the images keep their bitmaps
		// until commitAtlases swaps them in.
		FrameWork.getInstance().makeAtlasImagesWithPallette(vect, true);
		assertSame("staged only until commit", originals.get(0), images.get(0).commonPart.image);
		FrameWork.getInstance().commitAtlases();

		Bitmap atlas = images.get(0).commonPart.image;
		assertNotSame(originals.get(0), atlas);
		assertNotSame("a mutable image keeps its own pixels", atlas, mutable.commonPart.image);
		List<Rect> placed = new ArrayList<Rect>();
		for (Image image : images) {
			assertSame(atlas, image.commonPart.image);
			placed.add(new Rect(image.x, image.y, image.x + image.width, image.y + image.height));
		}
		// The white texel of the pallete patch lies in the atlas, outside every image.
		int px = images.get(0).commonPart.palleteZoneX, py = images.get(0).commonPart.palleteZoneY;
		assertEquals(0xffffffff, atlas.getPixel(px, py));
		// Added as a 1x1 rectangle, so the pairwise check below also proves no image covers the
		// texel.
		placed.add(new Rect(px, py, px + 1, py + 1));
		// Each pair is tested once because j starts after i; six images plus the texel give 7
		// rectangles and 21 pairs.
		for (int i = 0; i < placed.size(); i++) {
			assertTrue(placed.get(i) + " inside the atlas", new Rect(0, 0, atlas.getWidth(), atlas.getHeight()).contains(placed.get(i)));
			for (int j = i + 1; j < placed.size(); j++) {
				assertFalse(placed.get(i) + " overlaps " + placed.get(j), Rect.intersects(placed.get(i), placed.get(j)));
			}
		}
		for (int i = 0; i < images.size(); i++) {
			// Drawn at (1,2) with anchor 16|4, which is TOP|LEFT in MIDP Graphics, so source pixel
			// (x,y) must land at (1+x, 2+y). A 12x12 target fits the largest side, 9, plus the
			// offset.
			Image target = javax.microedition.lcdui.Image.createImageByBitmap(12, 12);
			target.getGraphics().drawImage(images.get(i), 1, 2, 16 | 4);
			Bitmap original = originals.get(i);
			for (int y = 0; y < original.getHeight(); y++) {
				for (int x = 0; x < original.getWidth(); x++) {
					assertEquals("image " + i + " at " + x + "," + y, Integer.toHexString(original.getPixel(x, y)),
							Integer.toHexString(target.commonPart.image.getPixel(1 + x, 2 + y)));
				}
			}
			assertTrue("image " + i + " transparent pixel seen through the atlas", images.get(i).isTransporant(0, original.getHeight() - 1));
		}
	}

	/** A fill under translate, a quarter turn clockwise and a scale by 2 covers the transformed rectangle only. */
	@Test
	public void gpCanvasDrawUnderRotateAndScale() {
		Image target = Image.createImageByBitmap(100, 100);
		GPCanvas gp = new GPCanvas();
		gp.init(100, 100, new GPSizeI(1000, 1000), 10); // 10 GP to a pixel
		gp.setGraphics(target.getGraphics());
		// At 10 GP per pixel, 500,300 GP is 50,30 px. The rotation is in thousandths of a degree
		// (90000 is a quarter turn) and the scale in thousandths (2000 is 2x), as the mapping
		// below assumes.
		gp.translatePxAccurate(500, 300);
		gp.rotate(90000);
		gp.scale(2000, 2000);
		gp.setColorRGB(0xff0000);
		gp.fillRect(0, 0, 100, 50); // 10 x 5 px before the transform
		// (x, y) -> (50 - 2y, 30 + 2x): x 40..50, y 30..50.
		Bitmap b = target.commonPart.image;
		for (int y = 0; y < 100; y++) {
			for (int x = 0; x < 100; x++) {
				// Worked through: x 0..10 maps to screen y 30..50 and y 0..5 maps to screen x 50
				// down to 40, a 10 px wide, 20 px tall area.
				boolean inside = x >= 40 && x < 50 && y >= 30 && y < 50;
				// Every pixel outside the area must stay 0 (transparent), so any spill from a
				// wrong transform fails.
				assertEquals(x + "," + y, inside ? 0xffff0000 : 0, b.getPixel(x, y));
			}
		}
	}

	/** A sound plays through SoundSystem's player, is stopped, and plays again on the same player; missing or unplayable ones stay silent. */
	@Test
	public void soundManagerPlaysThroughSoundSystem() throws Exception {
		// Mounted state, so the external cache that the sound bytes are opened from is usable.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final List<MediaPlayer> players = Collections.synchronizedList(new ArrayList<MediaPlayer>());
		// Records every MediaPlayer created from here on, so the test can count players and read
		// their state.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		final byte[] playable = { 'O', 'g', 'g', 'S', 1 };
		// The player opens the bytes from the external cache by their MD5; only these are known media.
		String path = new java.io.File(LastLimitActivity.instance.getExternalCacheDir(), "sounds_public/" + md5(playable)).getAbsolutePath();
		// Registers a 1000 ms duration for this exact path only, so the playable bytes can be
		// prepared. The broken sound further down has no media info.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LastLimitActivity.instance, Uri.parse(path)), new ShadowMediaPlayer.MediaInfo(1000, 0));
		SoundManager manager = SoundManager.instance;

		Sound sound = SoundSystem.createSoundFromByteArray(playable, "ogg", false);
		SoundSource source = manager.play(manager.soundPoolEffects, sound, null, false, true);
		assertNotNull(source);
		// The player is prepared asynchronously, hence the polling wait rather than a direct
		// check.
		assertTrue("plays once prepared", waitFor(() -> players.size() == 1 && players.get(0).isPlaying()));
		MediaPlayer player = players.get(0);
		assertTrue(player.isLooping());
		manager.stop(manager.soundPoolEffects, source, sound);
		assertFalse(player.isPlaying());
		// Playing again after stop must reuse the same player; the count staying at 1 shows no new
		// one was made.
		source = manager.play(manager.soundPoolEffects, sound, null, false, true);
		assertTrue("the stopped player is used again", player.isPlaying());
		assertEquals(1, players.size());
		manager.stop(manager.soundPoolEffects, source, null);

		// No asset for the menu ambience: no sound, and playing it is a no-op.
		manager.prepareFast();
		assertNull(manager.ambientMainMenu);
		assertNull(manager.play(manager.soundPoolAmbient, manager.ambientMainMenu, null, false, true));
		// Bytes no player can open: never playing, no failure.
		Sound broken = SoundSystem.createSoundFromByteArray(new byte[] { 1, 2, 3 }, "mp3", true);
		// Creating the broken sound already makes a second player. The short sleep lets its failed
		// preparation settle before play is tried.
		assertTrue(waitFor(() -> players.size() == 2));
		Thread.sleep(100);
		assertNull(manager.play(manager.soundPoolInterface, broken, null, false, false));
		assertFalse(players.get(1).isPlaying());
	}

	/** Actions run in the order queued, the next only after the running one is done, a late done changes nothing. */
	@Test
	public void onDoneActionsQueueRunsInOrderOneAtATime() {
		OnDoneActionsQueue queue = new OnDoneActionsQueue();
		final List<String> log = new ArrayList<String>();
		final Delegate[] doneA = new Delegate[1];
		final OnDoneActionsQueue.Action b = done -> log.add("b");
		// This action keeps its done delegate instead of calling it, so the queue stays on it
		// until that delegate runs.
		queue.addAction(done -> {
			log.add("a");
			doneA[0] = done;
		});
		queue.addAction(b);
		queue.addAction(done -> {
			log.add("c");
			done.execute();
		});
		assertEquals("[a]", log.toString());
		// Finishing a starts b; b never calls its own done, so c has to wait.
		doneA[0].execute();
		assertEquals("[a, b]", log.toString());
		// A repeated done from a, and doneActive with an action that is not running, must not move
		// the queue past b.
		doneA[0].execute();
		queue.doneActive(done -> { });
		assertEquals("a late or other done leaves b running", "[a, b]", log.toString());
		// Ending b through doneActive starts c. c calls done itself, so the queue empties within
		// this call.
		queue.doneActive(b);
		assertEquals("[a, b, c]", log.toString());
		// With the queue idle, a newly added action runs at once.
		queue.addAction(done -> log.add("d"));
		assertEquals("[a, b, c, d]", log.toString());
	}

	/**
	 * Lower-case, zero-padded hex of the MD5 digest (32 characters), the name the player looks up
	 * in the cache.
	 */
	private static String md5(byte[] data) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : java.security.MessageDigest.getInstance("MD5").digest(data)) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	/**
	 * Polls every 10 ms for about 5 s and idles the main looper each round so posted callbacks can
	 * run. Returns false on timeout.
	 */
	private static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int waited = 0; !condition.getAsBoolean(); waited += 10) {
			if (waited >= 5000) {
				return false;
			}
			Thread.sleep(10);
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		return true;
	}
}
