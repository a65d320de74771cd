package com.melnoren.rpg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowLog;

/**
 * The host's part (not the app's): starts LastLimitActivity as Android does from the launcher
 * intent, keeps the main looper in step with real time, delivers the results of activities
 * started for a result, and plays a user's input steps. Used by the Launcher and the tests, in a
 * Robolectric test with GraphicsMode NATIVE and the SCREEN qualifiers.
 */
public class AppHost {

	/** The fixed window: 800x480 px. */
	static final String SCREEN = "w800dp-h480dp-land-mdpi";
	static final File OUT = new File("target/launcher");
	/** The app's private storage, kept between starts as a phone keeps it. */
	static final File STORAGE = new File(OUT, "storage");

	/** Where the app's storage is kept between starts; null starts each run as a fresh install. */
	File storage = STORAGE;
	/** The launcher's JVM ends with an app that quits, as a phone's process does; a test's is kept. */
	boolean endsWithApp;
	ActivityController<LastLimitActivity> controller;
	private ShadowLooper looper;
	private long pumpedMs;
	private long startNs;

	/** Builds the activity as Android does from the launcher intent, with the storage of the last run. */
	void start() throws Exception {
		if (storage != null) {
			copyTree(storage.toPath(), dataDir());
		}
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		looper = shadowOf(Looper.getMainLooper());
		startNs = System.nanoTime();
		pumpedMs = 0;
		controller = Robolectric.buildActivity(LastLimitActivity.class, intent).setup();
	}

	void stop() throws Exception {
		controller.pause().stop();
		if (storage != null) {
			copyTree(dataDir(), storage.toPath());
		}
		// LastLimitActivity.onDestroy ends the process when no activity is alive, as on a phone: under
		// the launcher it does so when the app finished itself (Quit); else the JVM is kept for the host.
		boolean keep = !(endsWithApp && controller.get().isFinishing());
		LastLimitActivity.aliveActivitiesCounter += keep ? 1 : 0;
		controller.destroy();
		LastLimitActivity.aliveActivitiesCounter -= keep ? 1 : 0;
	}

	Path dataDir() {
		return controller == null
				? org.robolectric.RuntimeEnvironment.getApplication().getDataDir().toPath()
				: controller.get().getDataDir().toPath();
	}

	void step(String line) throws Exception {
		if (line.isEmpty() || line.startsWith("#")) {
			return;
		}
		String[] a = line.split("\\s+", 2);
		String[] n = a.length > 1 ? a[1].split("\\s+") : new String[0];
		View decor = controller.get().getWindow().getDecorView();
		switch (a[0]) {
			case "wait":
				pump(Long.parseLong(n[0]));
				break;
			case "tap":
				touch(decor, MotionEvent.ACTION_DOWN, n[0], n[1]);
				pump(80);
				touch(decor, MotionEvent.ACTION_UP, n[0], n[1]);
				pump(200);
				break;
			case "drag": {
				float x1 = Float.parseFloat(n[0]), y1 = Float.parseFloat(n[1]);
				float x2 = Float.parseFloat(n[2]), y2 = Float.parseFloat(n[3]);
				long ms = Long.parseLong(n[4]);
				touch(decor, MotionEvent.ACTION_DOWN, n[0], n[1]);
				for (int i = 1; i <= 10; i++) {
					pump(ms / 10);
					touch(decor, MotionEvent.ACTION_MOVE, "" + (x1 + (x2 - x1) * i / 10), "" + (y1 + (y2 - y1) * i / 10));
				}
				touch(decor, MotionEvent.ACTION_UP, n[2], n[3]);
				pump(200);
				break;
			}
			case "key": {
				int code = KeyEvent.keyCodeFromString(n[0]);
				controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
				pump(80);
				controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
				pump(200);
				break;
			}
			case "text": {
				// the focused field, or where none has focus (the game's chat form and text box) the one that shows
				View field = controller.get().getCurrentFocus();
				((EditText) (field instanceof EditText ? field : find(decor, null))).append(a.length > 1 ? a[1] : "");
				pump(200);
				break;
			}
			case "shot":
				shot(decor, n[0]);
				break;
			default:
				throw new IllegalArgumentException("Unknown step: " + line);
		}
	}

	/** Runs the main looper for ms of real time, its clock following the wall clock. */
	void pump(long ms) throws InterruptedException {
		long until = pumpedMs + ms;
		while (pumpedMs < until) {
			long realMs = (System.nanoTime() - startNs) / 1_000_000;
			looper.idleFor(Duration.ofMillis(Math.max(0, Math.min(realMs, until) - pumpedMs)));
			pumpedMs = Math.max(pumpedMs, Math.min(realMs, until));
			deliverActivityResults();
			Thread.sleep(5);
		}
	}

	/** Pumps until the condition holds, for at most maxMs of real time; returns whether it holds. */
	boolean pumpUntil(java.util.function.BooleanSupplier condition, long maxMs) throws InterruptedException {
		for (long waited = 0; !condition.getAsBoolean(); waited += 50) {
			if (waited >= maxMs) {
				return false;
			}
			pump(50);
		}
		return true;
	}

	/**
	 * Types text on the game's own keyboard (its first layout, StringResources.insSymbols[0]) as a
	 * user taps the keys, then taps the apply key. Waits first for the keyboard to slide in.
	 */
	void typeOnGameKeyboard(String text) throws Exception {
		pump(2500);
		String[][] keys = game.commons.StringResources.insSymbols[0];
		for (int i = 0; i < text.length(); i++) {
			String c = text.substring(i, i + 1);
			int row = 0, col = -1;
			for (; col < 0 && row < keys.length; row++) {
				col = java.util.Arrays.asList(keys[row]).indexOf(c);
			}
			if (col < 0) {
				throw new IllegalArgumentException("No key for " + c);
			}
			tapKey(col, row - 1);
		}
		int[] apply = game.commons.StringResources.KEYBOARD_SPEC_ACTION_APPLY[0];
		tapKey(apply[0], apply[1]);
	}

	/** Taps a key of the game's keyboard: 10 columns by 6 rows, as laid out in the 800x480 window. */
	private void tapKey(int col, int row) throws Exception {
		step("tap " + (54 + col * 77) + " " + (137 + row * 59));
	}

	/**
	 * Leaves a saved hero name and password in the storage, in the settings record that the game
	 * reads at start (Com.loadConfigData), written as a release of format 30018 wrote it.
	 */
	static void saveCredentials(File storage, String name, String password) throws Exception {
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
		out.writeInt(30018);
		out.writeInt(-1); // last port
		out.writeInt(800);
		out.writeInt(480);
		out.writeInt(8); // chat font
		out.writeUTF(name);
		out.writeInt(1); // save code
		out.writeBoolean(true);
		out.writeBoolean(true); // enter the game by itself
		out.writeBoolean(true);
		out.writeUTF(password);
		out.write(new byte[6]); // levels of detail, dump type
		out.writeBoolean(false);
		out.writeBoolean(true); // draw the cover
		out.writeByte(0);
		out.writeInt(0);
		out.writeInt(0); // no names typed before
		Path record = storage.toPath().resolve("files").resolve(com.welvoto.framework.FrameWorkSettings.RECORDSTORES_DIR_NAME)
				.resolve(java.net.URLEncoder.encode(game.commons.Com.getRecordStoreBaseName(false) + "_main_data", "UTF-8")).resolve("1");
		Files.createDirectories(record.getParent());
		Files.write(record, bytes.toByteArray());
	}

	/**
	 * Starts the app on the given storage (null: a fresh install) against the stand-in, waits for
	 * the logo and taps on; the cover gives way to the connection by itself, or at a second tap.
	 */
	void startPastCover(File storage) throws Exception {
		startServerIfNoneListens();
		this.storage = storage;
		start();
		if (!pumpUntil(() -> game.commons.Com.CoverTh != null && game.commons.Com.CoverTh.images != null
				&& game.commons.Com.CoverTh.images[0] != null, 20000)) {
			throw new IllegalStateException("no cover");
		}
		pump(1000);
		step("tap 400 240");
	}

	/**
	 * Starts a fresh install against a fresh hero list, taps past the cover, registers a human
	 * named "ВОЛК" on the on-screen keyboard and waits until the world map is up.
	 */
	void startLoggedIn() throws Exception {
		System.setProperty("gameserver.heroes", Files.createTempFile("heroes", ".txt").toString());
		startPastCover(null);
		pumpUntil(() -> game.menu.MenuManager.instance != null && game.menu.MenuManager.instance.isMenuVisible(), 30000);
		pump(1000);
		step("tap 400 183");
		typeOnGameKeyboard("ВОЛК");
		if (!pumpUntil(() -> game.pipeline.ClientState.instance.get() == game.pipeline.ClientState.CLIENT_STATE_MAP
				&& game.commons.Com.currentGameMap != null && game.commons.Com.currentGameMap.serverIndex == game.hero.Strategist.instance.curMapInd, 30000)) {
			throw new IllegalStateException("no world map");
		}
		pump(1500);
	}

	/**
	 * Taps the world map at a point given in game points, through the world camera. Where the minimap
	 * may stand over the point (top right, x from 690 and y 75 to 170 for this world's 24x18 maps; it
	 * shows once the camera has stood still a second, and takes the taps on it), the hero first walks
	 * half way, as a user taps beside it.
	 */
	void tapGp(int xGp, int yGp) throws Exception {
		game.hero.Strategist hero = game.hero.Strategist.instance;
		int[] p = screen(xGp, yGp);
		for (int i = 0; i < 3 && p[0] >= 690 && p[1] >= 75 && p[1] <= 170; i++) {
			int[] half = screen((hero.cx + xGp) / 2, (hero.cy + yGp) / 2);
			step("tap " + half[0] + " " + half[1]);
			pump(300);
			pumpUntil(() -> !hero.isMoving(), 10000);
			pump(300);
			p = screen(xGp, yGp);
		}
		step("tap " + p[0] + " " + p[1]);
	}

	/** The window's point of a point of the world, in game points. */
	int[] screen(int xGp, int yGp) {
		core.Camera c = game.commons.Com.cameraWorld;
		int w = controller.get().getWindow().getDecorView().getWidth();
		// The camera spans the window's width; its height stops above the bottom bar, at the same scale.
		return new int[] { (xGp - c.xGp) * w / c.widthGp, (yGp - c.yGp) * w / c.widthGp };
	}

	/** Taps the middle of a map tile and waits until the hero has stopped there (or next to it). */
	void walkToTile(int tx, int ty) throws Exception {
		int t = game.map.Tile.size.widthGp;
		tapGp(tx * t + t / 2, ty * t + t / 2);
		pump(300);
		pumpUntil(() -> !game.hero.Strategist.instance.isMoving(), 10000);
		pump(300);
	}

	/** The shown button of that label, or (label null) the shown text field. */
	static View find(View v, String label) {
		if (v.isShown() && (label == null ? v instanceof EditText : v instanceof Button && ((Button) v).getText().toString().equals(label))) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), label);
				if (f != null) return f;
			}
		return null;
	}

	/** The id of the menu that shows, -1 when none. */
	static int menuId() {
		game.menu.MenuManager menus = game.menu.MenuManager.instance;
		return menus == null || !menus.isMenuVisible() || menus.getCurMenuList() == null ? -1 : menus.getCurMenuList().getCurMenuId();
	}

	/** Taps a menu at x,y once a menu shows and has settled (it slides in, and the server may answer first). */
	void tapMenu(int x, int y) throws Exception {
		if (!pumpUntil(() -> game.menu.MenuManager.instance.isMenuVisible(), 5000)) {
			throw new IllegalStateException("no menu");
		}
		pump(700);
		step("tap " + x + " " + y);
	}

	LastLimitActivity activity() {
		return controller.get();
	}

	/** Runs an activity that the app started for a result and hands its result back, as Android does. */
	void deliverActivityResults() {
		ShadowActivity shadow = shadowOf(controller.get());
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		// an activity started without a request code (startActivity) returns no result
		if (started == null || started.requestCode < 0) {
			return;
		}
		try {
			Class<? extends Activity> type = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity other = Robolectric.buildActivity(type, started.intent).setup().get();
			shadow.receiveResult(started.intent, shadowOf(other).getResultCode(), shadowOf(other).getResultIntent());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	static void touch(View decor, int action, String x, String y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, Float.parseFloat(x), Float.parseFloat(y), 0);
		decor.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Draws the whole window into target/launcher/NAME.png and returns the picture. */
	static Bitmap shot(View decor, String name) throws Exception {
		Bitmap bitmap = draw(decor);
		OUT.mkdirs();
		File file = new File(OUT, name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return bitmap;
	}

	/** Draws the whole window into a picture. */
	static Bitmap draw(View decor) {
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new android.graphics.Canvas(bitmap));
		return bitmap;
	}

	static void startServerIfNoneListens() throws Exception {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress("server.game.example", 5200), 500);
		} catch (Exception none) {
			gameserver.GameServer.start();
		}
	}

	static void copyTree(Path from, Path to) throws Exception {
		if (!Files.isDirectory(from)) {
			return;
		}
		try (Stream<Path> all = Files.walk(from)) {
			for (Path p : (Iterable<Path>) all::iterator) {
				Path target = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(target);
				} else {
					Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	static void deleteTree(Path root) throws Exception {
		if (!Files.exists(root)) {
			return;
		}
		try (Stream<Path> all = Files.walk(root)) {
			all.sorted(Collections.reverseOrder()).forEach(p -> p.toFile().delete());
		}
	}
}
