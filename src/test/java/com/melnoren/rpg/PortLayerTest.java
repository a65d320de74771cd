package com.melnoren.rpg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import game.commons.Com;
import game.pipeline.MainTh;

import java.io.DataInputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The J2ME port layer as the game's code uses it, on a built activity whose game is held from starting. */
@RunWith(GameRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class PortLayerTest {

	private LastLimitActivity activity;

	@Before
	public void buildActivity() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		activity = Robolectric.buildActivity(LastLimitActivity.class, intent).setup().get();
		// A second holder keeps the start handler waiting, so the game itself never starts here.
		LastLimitActivity.startAppHolder++;
		idle(50);
	}

	/** Com's record helpers: write, close, reopen, read, overwrite; the ban record; delete; a missing store. */
	@Test
	public void recordStoreRoundTrip() throws Exception {
		Com.dumpToRSForNetResources(1, new byte[] { 0, 0, 0, 7, 11 });
		Com.dumpToRSForNetResources(2, new byte[] { 0, 0, 0, 7, 22 });
		assertEquals(11, Com.connectToRSForNetResources(1).readByte());
		Com.dumpToRSForNetResources(1, new byte[] { 0, 0, 0, 7, 33, 44 });
		DataInputStream first = Com.connectToRSForNetResources(1);
		assertEquals(33, first.readByte());
		assertEquals(44, first.readByte());
		assertEquals(22, Com.connectToRSForNetResources(2).readByte());
		assertNull(Com.connectToRSForNetResources(3));

		// Written as HeroEventBanDevice writes it, read back after the store's close.
		assertEquals(-1L, Com.getBannedDevicePlayerId());
		RecordStore ban = RecordStore.openRecordStore("rqWPBnn_98", true);
		ban.addRecord(new byte[] { 0, 0, 0, 0, 0, 0, 1, 2 }, 0, 8);
		ban.closeRecordStore();
		assertEquals(0x102L, Com.getBannedDevicePlayerId());
		Com.removeDeviceBan();
		assertEquals(-1L, Com.getBannedDevicePlayerId());

		String name = Com.getRecordStoreForNetResourcesName(true);
		assertTrue(java.util.Arrays.asList(RecordStore.listRecordStores()).contains(name));
		RecordStore.deleteRecordStore(name);
		try {
			RecordStore.openRecordStore(name, false);
			fail("a deleted store opened without create");
		} catch (RecordStoreNotFoundException expected) {
		}
		assertFalse(java.util.Arrays.asList(RecordStore.listRecordStores()).contains(name));
	}

	/** Each MIDP transform puts the region's corner pixel where the Sprite transform says. */
	@Test
	public void regionDrawnWithTransformLandsOnItsPixels() {
		// A 3x2 region at (1, 1) of a 5x4 image: its top-left pixel red, the rest blue.
		Image src = Image.createImage(5, 4);
		Graphics sg = src.getGraphics();
		sg.setColor(0x00ff00);
		sg.fillRect(0, 0, 5, 4);
		sg.setColor(0x0000ff);
		sg.fillRect(1, 1, 3, 2);
		sg.setColor(0xff0000);
		sg.fillRect(1, 1, 1, 1);
		int w = 3, h = 2;
		for (int t = 0; t < 8; t++) {
			Image dst = Image.createImage(20, 20);
			dst.getGraphics().drawRegion(src, 1, 1, w, h, t, 15, 10, Graphics.RIGHT | Graphics.BOTTOM);
			boolean swap = t >= 4;
			int left = 15 - (swap ? h : w), top = 10 - (swap ? w : h);
			// Where the region's (0, 0) goes: MIDP Sprite.TRANS_* of index t.
			int[][] corner = { { 0, 0 }, { 0, h - 1 }, { w - 1, 0 }, { w - 1, h - 1 }, { 0, 0 }, { h - 1, 0 }, { 0, w - 1 }, { h - 1, w - 1 } };
			for (int y = 0; y < 20; y++) {
				for (int x = 0; x < 20; x++) {
					int expected;
					if (x == left + corner[t][0] && y == top + corner[t][1]) {
						expected = 0xffff0000;
					} else if (x >= left && y >= top && x < left + (swap ? h : w) && y < top + (swap ? w : h)) {
						expected = 0xff0000ff;
					} else {
						expected = 0xffffffff;
					}
					assertEquals("transform " + t + " at " + x + "," + y, Integer.toHexString(expected), Integer.toHexString(dst.commonPart.image.getPixel(x, y)));
				}
			}
		}
	}

	/** A touch on the window reaches the shown canvas' pointerPressed in the view's coordinates. */
	@Test
	public void touchReachesPointerPressed() {
		final int[] pressed = { -1, -1 };
		Canvas canvas = new Canvas() {
			@Override
			protected void paint(Graphics g) {
			}

			@Override
			protected void pointerPressed(int x, int y) {
				pressed[0] = x;
				pressed[1] = y;
			}
		};
		Com.display.setCurrent(canvas);
		idle(50);
		View view = canvas.getHisView();
		assertSame(view, mainLayout().getChildAt(0));
		int[] at = new int[2];
		view.getLocationInWindow(at);
		AppHost.touch(activity.getWindow().getDecorView(), MotionEvent.ACTION_DOWN, "" + (at[0] + 123), "" + (at[1] + 45));
		assertArrayEquals(new int[] { 123, 45 }, pressed);
	}

	/** TextWrite shows its TextBox in mainLayout; its OK button runs the listener, which returns to the game canvas. */
	@Test
	public void textBoxShownAndCommandButtonCallsListener() throws Exception {
		Com.mainTh = new MainTh();
		Com.display.setCurrent(Com.mainTh);
		idle(50);
		Com.textWrite.activate(1, "About me", "hello", -1, 0, false, 100);
		idle(50);
		View box = mainLayout().getChildAt(0);
		assertTrue(Com.textWrite.isActive);
		assertEquals("About me", ((TextView)box.findViewById(R.id.tbHeader)).getText().toString());
		EditText text = (EditText)box.findViewById(R.id.tbText);
		assertEquals("hello", text.getText().toString());
		assertFalse("the canvas under the box takes no input", Com.mainTh.getHisView().isEnabled());

		LinearLayout buttons = (LinearLayout)box.findViewById(R.id.tbButtonsLayout);
		assertEquals(2, buttons.getChildCount());
		assertEquals("Отправить", ((Button)buttons.getChildAt(0)).getText().toString());
		buttons.getChildAt(0).performClick();
		assertTrue("the listener ran and left the box", waitFor(() -> !Com.textWrite.isActive, 5000));
		idle(50);
		assertSame(Com.mainTh.getHisView(), mainLayout().getChildAt(0));
		assertEquals(1, mainLayout().getChildCount());
		assertTrue(Com.mainTh.getHisView().isEnabled());

		// The next use, with a longer limit, shows its whole text, not the first 100 characters.
		String about = "a".repeat(150);
		Com.textWrite.activate(1, "About me", about, -1, 0, false, 512);
		idle(50);
		assertEquals(about, text.getText().toString());
		buttons.getChildAt(0).performClick();
		assertTrue(waitFor(() -> !Com.textWrite.isActive, 5000));
	}

	private LinearLayout mainLayout() {
		return (LinearLayout)activity.findViewById(R.id.mainLayout);
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static boolean waitFor(BooleanSupplier condition, long maxMs) throws InterruptedException {
		for (long waited = 0; !condition.getAsBoolean(); waited += 10) {
			if (waited >= maxMs) {
				return false;
			}
			Thread.sleep(10);
			idle(10);
		}
		return true;
	}
}
