package com.melnoren.rpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.commons.Com;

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
public class AccountBanTest {

	@Test
	public void bannedDevice() throws Exception {
		Path heroes = Paths.get("target/server/AccountBanTest-heroes.txt");
		Files.createDirectories(heroes.getParent());
		Files.write(heroes, "1000\tИЗГОЙ\tКЛЮЧ7\t1\t1\tforest\t900\t3420\t2\t5\t100\t10\t\n".getBytes(StandardCharsets.UTF_8));
		System.setProperty("gameserver.heroes", heroes.toString());
		System.setProperty("gameserver.log", AccountPathsTest.LOG.toString());
		System.setProperty("gameserver.banned", "ИЗГОЙ");
		File storage = new File(AppHost.OUT, "AccountBanTest-storage");
		AppHost.deleteTree(storage.toPath());
		AppHost.saveCredentials(storage, "ИЗГОЙ", "КЛЮЧ7");
		AppHost host = new AppHost();
		host.startPastCover(storage);
		assertTrue("ban stored", host.pumpUntil(() -> Com.getBannedDevicePlayerId() == 1000, 40000));
		assertTrue("quits", host.pumpUntil(() -> host.activity().isFinishing(), 20000));
		host.stop();
		AppHost again = new AppHost();
		again.startPastCover(storage);
		assertTrue("refused", again.pumpUntil(() -> Com.lastCantLoginCode == 4, 40000));
		assertTrue(AccountPathsTest.log().contains("ban=1000"));
	}
}
