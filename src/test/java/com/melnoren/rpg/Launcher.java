package com.melnoren.rpg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * The start of the program (README, "Start the program"): Robolectric creates LastApp and
 * LastLimitActivity from the manifest, and the activity's own code takes it from there, while the
 * host plays the user's input from a script. Run by name only: mvn test -Dtest=Launcher
 */
@RunWith(GameRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class Launcher {

	@Test
	public void run() throws Exception {
		AppHost.OUT.mkdirs();
		ShadowLog.stream = new PrintStream(new FileOutputStream(new File(AppHost.OUT, "app.log")), true, "UTF-8");
		if (Boolean.getBoolean("launcher.fresh")) {
			AppHost.deleteTree(AppHost.STORAGE.toPath());
		}
		AppHost.startServerIfNoneListens();
		String script = System.getProperty("launcher.script", "");
		List<String> steps = script.isEmpty() ? Collections.<String>emptyList() : Files.readAllLines(Paths.get(script));

		AppHost host = new AppHost();
		host.endsWithApp = true;
		host.start();
		// The steps stop when the app has finished itself (Quit), as a phone's user finds it gone.
		for (int i = 0; i < steps.size() && !host.activity().isFinishing(); i++) {
			host.step(steps.get(i).trim());
		}
		if (steps.isEmpty()) {
			host.pumpUntil(() -> host.activity().isFinishing(), Long.MAX_VALUE);
		}
		host.stop();
	}
}
