package com.melnoren.rpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.commons.Com;
import game.hero.Strategist;
import game.menu.MenuManager;
import game.pipeline.ClientState;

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
public class RegisterTest {

	/**
	 * A fresh install: past the cover and the data load the user picks a race, types a name that
	 * another hero holds and is refused; the free name the server offers registers, logs in and
	 * enters the world map, and the server keeps the hero.
	 */
	@Test
	public void takenNameRefusedThenOfferedNameRegistersAndEntersTheMap() throws Exception {
		Path heroes = Paths.get("target/server/RegisterTest-heroes.txt");
		Files.createDirectories(heroes.getParent());
		Files.write(heroes, "1000\tВОИН\tpw\t0\t0\tmeadow\t3780\t3420\t1\t0\t100\t10\t\n".getBytes(StandardCharsets.UTF_8));
		System.setProperty("gameserver.heroes", heroes.toString());
		AppHost host = new AppHost();
		host.startPastCover(null);
		assertTrue("race and gender list", host.pumpUntil(() -> AppHost.menuId() == 2, 30000));
		host.pump(2000);
		host.step("tap 400 183");
		assertTrue(host.pumpUntil(() -> AppHost.menuId() == 12, 5000));

		host.typeOnGameKeyboard("ВОИН");
		assertTrue("name entry again, with the offered name", host.pumpUntil(() -> "ВОИН2".equals(Com.newg_name) && AppHost.menuId() == 12, 10000));
		assertEquals(ClientState.CLIENT_STATE_LOGIN, ClientState.instance.get());

		host.typeOnGameKeyboard("");
		assertTrue("on the world map", host.pumpUntil(() -> ClientState.instance.get() == ClientState.CLIENT_STATE_MAP, 30000));
		assertEquals("ВОИН2", Strategist.instance.GP_Name);
		assertTrue(new String(Files.readAllBytes(heroes), StandardCharsets.UTF_8).contains("\tВОИН2\t"));
	}
}
