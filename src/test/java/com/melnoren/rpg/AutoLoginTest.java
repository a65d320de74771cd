package com.melnoren.rpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.commons.Com;
import game.hero.Strategist;
import game.pipeline.ClientState;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(GameRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class AutoLoginTest {

	/** A later start with the hero's name and password saved: past the cover the hero logs in by itself and enters the map. */
	@Test
	public void savedHeroLogsInByItself() throws Exception {
		Path heroes = Paths.get("target/server/AutoLoginTest-heroes.txt");
		Files.createDirectories(heroes.getParent());
		// The only hero's name and password match the saved ones, and its forest field is what the
		// last assertion checks.
		Files.write(heroes, "1000\tСТРАННИК\tpw12\t1\t1\tforest\t900\t3420\t2\t5\t100\t10\t\n".getBytes(StandardCharsets.UTF_8));
		System.setProperty("gameserver.heroes", heroes.toString());
		File storage = new File(AppHost.OUT, "AutoLoginTest-storage");
		// Clearing the storage first keeps files from an earlier run from sitting beside the
		// record written next.
		AppHost.deleteTree(storage.toPath());
		AppHost.saveCredentials(storage, "СТРАННИК", "pw12");
		AppHost host = new AppHost();
		host.startPastCover(storage);
		// pumpUntil returns false after 30 seconds of real time, which fails the test.
		assertTrue("on the world map", host.pumpUntil(() -> ClientState.instance.get() == ClientState.CLIENT_STATE_MAP, 30000));
		assertEquals("СТРАННИК", Strategist.instance.GP_Name);
		assertEquals("forest", Strategist.instance.curMapId);
	}
}
