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

/**
 * The login's error path, in a start of its own (menu 1 leads on to the new-hero choice, so this start
 * ends there): a saved password the stand-in refuses, a wrong name typed over the saved one.
 */
@RunWith(GameRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class AccountWrongNameTest {

	@Test
	public void wrongNameTypedGoesToMenu1() throws Exception {
		Path heroes = Paths.get("target/server/AccountWrongNameTest-heroes.txt");
		Files.createDirectories(heroes.getParent());
		Files.write(heroes, "1000\tЗВЕЗДА\tКЛЮЧ7\t1\t1\tforest\t900\t3420\t2\t5\t100\t10\t\n".getBytes(StandardCharsets.UTF_8));
		System.setProperty("gameserver.heroes", heroes.toString());
		System.setProperty("gameserver.log", AccountPathsTest.LOG.toString());
		File storage = new File(AppHost.OUT, "AccountWrongNameTest-storage");
		AppHost.deleteTree(storage.toPath());
		AppHost.saveCredentials(storage, "ЗВЕЗДА", "СТАРЫЙ1");
		AppHost host = new AppHost();
		host.startPastCover(storage);
		assertTrue("name entry", host.pumpUntil(() -> AppHost.menuId() == 12, 40000));
		assertEquals(3, Com.lastCantLoginCode);
		host.pump(2500);
		for (int i = 0; i < "ЗВЕЗДА".length(); i++) {
			AccountPathsTest.tapKey(host, 9, 2);
		}
		host.typeOnGameKeyboard("НИКТО");
		assertTrue("password entry", host.pumpUntil(() -> AppHost.menuId() == 13, 5000));
		host.typeOnGameKeyboard("КЛЮЧ7");
		// menu 1 opens the race and gender choice (menu 2) at once where the platform has its own sign-in
		assertTrue("race choice", host.pumpUntil(() -> AppHost.menuId() == 2, 20000));
		assertEquals(2, Com.lastCantLoginCode);
		assertEquals("Wrong name", Com.fontBig.getTextWidthGp("Wrong name"), EmptyNameTest.floatTextWidth());
		assertTrue(AccountPathsTest.log().contains("1100040 name=НИКТО"));
	}
}
