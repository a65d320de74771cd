/*
 * Launches the app in a Robolectric sandbox with native graphics and waits for the logo to hand
 * over to the cover. It then checks that hint text is drawn in the screen's lower quarter, taps,
 * and waits for a server connection and a client state past start.
 */
package com.melnoren.rpg;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import game.commons.Com;
import game.pipeline.ClientState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(GameRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class StartTest {

	/** The app starts from its manifest, shows the cover with a hint, and a tap past it connects. */
	@Test
	public void coverWithHintThenTapConnects() throws Exception {
		AppHost.startServerIfNoneListens();
		AppHost host = new AppHost();
		host.storage = null;
		host.start();
		assertTrue(RuntimeEnvironment.getApplication() instanceof LastApp);

		// The logo shows first and gives way to the cover by itself.
		assertTrue(host.pumpUntil(() -> Com.CoverTh != null && Com.mainTh != null && Com.mainTh.getBasePFter() == Com.CoverTh
				&& Com.CoverTh.showInd == Com.CoverTh.images.length, 20000));
		host.pump(500);
		assertTrue(Com.CoverTh.WriteText.getRowLen().length > 0);
		Bitmap cover = AppHost.shot(host.activity().getWindow().getDecorView(), "start_cover");
		// Scans rows from three quarters of the height down to the bottom; at a height of 480 that
		// is rows 360 to 479.
		assertTrue("hint text drawn under the cover", hasLightPixel(cover, cover.getHeight() * 3 / 4, cover.getHeight()));

		assertNotNull("still on the cover", Com.CoverTh.images[0]);
		host.step("tap 400 240");
		assertTrue(host.pumpUntil(() -> Com.CoverTh.images[0] == null && Com.socket != null, 20000));
		assertNotEquals(ClientState.CLIENT_STATE_START, ClientState.instance.get());
	}

	/**
	 * True when any pixel in rows fromY up to toY-1 has red, green and blue each above 200, with
	 * alpha ignored; 0xFFF0F0F0 splits into 240, 240, 240 and counts; toY must not pass the
	 * bitmap's height.
	 */
	static boolean hasLightPixel(Bitmap b, int fromY, int toY) {
		for (int y = Math.max(0, fromY); y < toY; y++) {
			for (int x = 0; x < b.getWidth(); x++) {
				int c = b.getPixel(x, y);
				if (((c >> 16) & 0xff) > 200 && ((c >> 8) & 0xff) > 200 && (c & 0xff) > 200) {
					return true;
				}
			}
		}
		return false;
	}
}
