package com.melnoren.rpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import game.commons.Com;
import game.hero.Strategist;
import game.menu.MenuList;
import game.menu.MenuManager;
import game.pipeline.ClientState;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * The start's other account paths: the Google sign-in that comes back unsuccessful, a saved
 * password that the stand-in refuses, the name and password entry, the binding e-mail that the
 * stand-in asks of a hero of level 10, the same hero logged in from a second client and the error
 * report that follows.
 */
@RunWith(GameRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class AccountPathsTest {
	static final Path LOG = Paths.get("target/server/AccountPathsTest.log");

	@Test
	public void accountPathsFromTheStart() throws Exception {
		Path heroes = Paths.get("target/server/AccountPathsTest-heroes.txt");
		Files.createDirectories(heroes.getParent());
		Files.write(heroes, "1000\tЗВЕЗДА\tКЛЮЧ7\t1\t1\tforest\t900\t3420\t10\t5\t100\t10\t\n".getBytes(StandardCharsets.UTF_8));
		System.setProperty("gameserver.heroes", heroes.toString());
		System.setProperty("gameserver.log", LOG.toString());
		File storage = new File(AppHost.OUT, "AccountPathsTest-storage");
		AppHost.deleteTree(storage.toPath());
		AppHost.saveCredentials(storage, "ЗВЕЗДА", "СТАРЫЙ1");
		AppHost host = new AppHost();
		host.startPastCover(storage);

		// the sign-in comes back unsuccessful; the saved hero's login goes on by itself, and is refused
		assertTrue("name entry", host.pumpUntil(() -> AppHost.menuId() == 12, 40000));
		assertNull(Com.nativeAuthDataCurrentAccountId);
		assertEquals(3, Com.lastCantLoginCode);
		String log = log();
		assertTrue(log.contains("1100040 name=ЗВЕЗДА"));
		assertFalse(log.contains("1100070") || log.contains("1100080") || log.contains("4631000"));
		assertFalse("Mint's session is logged", ShadowLog.getLogsForTag("Mint").isEmpty());

		// the saved name is offered; the right password typed logs in (the stand-in then asks for an e-mail)
		host.typeOnGameKeyboard("");
		assertTrue("password entry", host.pumpUntil(() -> AppHost.menuId() == 13, 5000));
		host.typeOnGameKeyboard("КЛЮЧ7");
		// the e-mail entry; an empty address is refused, a typed one binds and the login goes on
		assertTrue("e-mail entry", host.pumpUntil(() -> AppHost.menuId() == 210, 20000));
		assertEquals(7, Com.lastCantLoginCode);
		type(host, 1, "");
		assertTrue(host.pumpUntil(() -> log().contains("bound=false -> 1100092"), 10000));
		assertTrue("e-mail entry again", host.pumpUntil(() -> AppHost.menuId() == 210, 5000));
		type(host, 1, "zvezda@mail.example");
		assertTrue("on the world map", host.pumpUntil(() -> ClientState.instance.get() == ClientState.CLIENT_STATE_MAP, 30000));
		assertEquals("ЗВЕЗДА", Strategist.instance.GP_Name);
		assertEquals("zvezda@mail.example", Strategist.accountEmail);
		assertTrue(log().contains("1100090 name=ЗВЕЗДА email=zvezda@mail.example bound=true -> 1100091"));

		// the same hero logs in from a second client; the first gets 1101119 and the fatal screen
		host.pump(2000);
		try (Socket second = new Socket("server.game.example", 5200)) {
			gameserver.Wire.Out login = new gameserver.Wire.Out();
			login.writeInt(1100040);
			login.writeUTF("ЗВЕЗДА");
			login.writeUTF("КЛЮЧ7");
			login.writeBoolean(false);
			login.writeUTF("second device");
			login.writeUTF("ANDROID");
			login.writeLong(-1);
			login.writeUTF("xen");
			login.writeByte(0);
			login.writeInt(0);
			login.writeInt(0);
			gameserver.Wire.writeFrame(second.getOutputStream(), login.bytes());
			byte[] reply = gameserver.Wire.readFrame(second.getInputStream());
			assertEquals(1100001, new DataInputStream(new java.io.ByteArrayInputStream(reply)).readInt());
			assertTrue("fatal screen", host.pumpUntil(() -> AppHost.menuId() == 172, 20000));
			assertEquals("Осуществлен вход персонажем с другого устройства", title());
			assertTrue(log().contains("-> 1101119"));
		}
		// the stand-in has ended that connection; the client's keep-alive fails and it reports the error
		assertTrue("error report", host.pumpUntil(() -> log().contains("error report"), 30000));
		assertTrue(log().contains("ЗВЕЗДА || xen55 || BAD in SendRequest"));
		assertTrue("with the thread stacks", log().contains("== ALL THREADS =="));
		assertTrue(host.pumpUntil(() -> "Connection lost. Please restart your game.".equals(title()), 5000));
	}

	static String log() {
		try {
			return new String(Files.readAllBytes(LOG), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return "";
		}
	}

	/** The text of the OK window that shows. */
	static String title() {
		try {
			Field f = MenuList.class.getDeclaredField("nextTitleText");
			f.setAccessible(true);
			return (String) f.get(MenuManager.instance.getCurMenuList());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Types on the game's keyboard in the given layout (1: Latin), then taps the apply key. */
	static void type(AppHost host, int layout, String text) throws Exception {
		host.pump(2500);
		String[][] keys = game.commons.StringResources.insSymbols[layout];
		for (char c : text.toCharArray()) {
			int row = 0;
			while (java.util.Arrays.asList(keys[row]).indexOf(String.valueOf(c)) < 0) {
				row++;
			}
			tapKey(host, java.util.Arrays.asList(keys[row]).indexOf(String.valueOf(c)), row);
		}
		int[] apply = game.commons.StringResources.KEYBOARD_SPEC_ACTION_APPLY[0];
		tapKey(host, apply[0], apply[1]);
	}

	static void tapKey(AppHost host, int col, int row) throws Exception {
		host.step("tap " + (54 + col * 77) + " " + (137 + row * 59));
	}
}
