package com.melnoren.rpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import game.commons.Com;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The starts that end in a quit (each quit is seen as the activity finishing; the next start is
 * made in the same process, as the user starts the app again): a device ban that the stand-in
 * sends for a banned hero, the next start's login that carries the ban id, and a stand-in started
 * with another protocol number.
 */
@RunWith(GameRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class AccountBanTest {

	@Test
	public void bannedDeviceAndOutdatedClient() throws Exception {
		Path heroes = Paths.get("target/server/AccountBanTest-heroes.txt");
		Files.createDirectories(heroes.getParent());
		Files.write(heroes, "1000\tИЗГОЙ\tКЛЮЧ7\t1\t1\tforest\t900\t3420\t2\t5\t100\t10\t\n".getBytes(StandardCharsets.UTF_8));
		System.setProperty("gameserver.heroes", heroes.toString());
		System.setProperty("gameserver.log", AccountPathsTest.LOG.toString());
		System.setProperty("gameserver.banned", "ИЗГОЙ");
		File storage = new File(AppHost.OUT, "AccountBanTest-storage");
		AppHost.deleteTree(storage.toPath());
		AppHost.saveCredentials(storage, "ИЗГОЙ", "КЛЮЧ7");

		// the banned hero logs in; the first world poll bans the device: the id is stored, the cover shows, the app quits
		AppHost first = new AppHost();
		first.startPastCover(storage);
		assertTrue("ban stored", first.pumpUntil(() -> Com.getBannedDevicePlayerId() == 1000, 40000));
		assertEquals(Com.CoverTh, Com.mainTh.getBasePFter());
		assertTrue(AccountPathsTest.log().contains("banDevice=1000"));
		assertTrue("quits", first.pumpUntil(() -> first.activity().isFinishing(), 20000));
		first.stop();

		// the next start's login carries the id; the stand-in refuses it (code 4) while the hero is banned
		AppHost second = new AppHost();
		second.startPastCover(storage);
		assertTrue("refused", second.pumpUntil(() -> Com.lastCantLoginCode == 4, 40000));
		assertTrue(AccountPathsTest.log().contains("ban=1000 names=1 refused=device banned for ИЗГОЙ -> 1100002"));
		second.stop();

		// the stand-in, started again with protocol 54, makes the client's fatal OK 172; OK opens the download page and quits
		gameserver.GameServer.stop();
		// a listener closed while its thread waits in accept frees its port once that thread has left
		assertTrue(second.pumpUntil(() -> free(5200) && free(gameserver.GameServer.REPORT_PORT), 10000));
		System.setProperty("gameserver.protocol", "54");
		gameserver.GameServer.start();
		AppHost third = new AppHost();
		third.startPastCover(storage);
		assertTrue("fatal screen", third.pumpUntil(() -> AppHost.menuId() == 172, 40000));
		assertTrue(AccountPathsTest.title().startsWith("Файл игры устарел."));
		third.tapMenu(400, 452);
		assertTrue("quits", third.pumpUntil(() -> third.activity().isFinishing(), 20000));
		WebView page = webView(third.activity().getWindow().getDecorView());
		assertEquals("http://www.game.example/download/", Shadows.shadowOf(page).getLastLoadedUrl());
	}

	static boolean free(int port) {
		try (ServerSocket s = new ServerSocket()) {
			s.setReuseAddress(true);
			s.bind(new InetSocketAddress(InetAddress.getByName(System.getProperty("gameserver.bind", "127.0.0.1")), port));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	static WebView webView(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = webView(((ViewGroup) v).getChildAt(i));
			if (w != null) {
				return w;
			}
		}
		return null;
	}
}
