/*
 * Saves credentials for a name that is in no heroes file and starts the app past its cover. It
 * then expects the race and gender list (menu 2) and refusal code 2, instead of the map state.
 */
package com.melnoren.rpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import game.commons.Com;
import game.pipeline.ClientState;

import java.io.File;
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
public class UnknownNameLoginTest {

	/** Saved credentials of a name the server does not know: the login by itself is refused and the new-hero choice shows. */
	@Test
	public void unknownSavedNameIsRefusedAndTheRaceChoiceShows() throws Exception {
		Path heroes = Paths.get("target/server/UnknownNameLoginTest-heroes.txt");
		// Deleting the file first leaves no hero from an earlier run that could carry the saved
		// name.
		Files.deleteIfExists(heroes);
		System.setProperty("gameserver.heroes", heroes.toString());
		File storage = new File(AppHost.OUT, "UnknownNameLoginTest-storage");
		// A fresh storage folder holds only the credentials saved next.
		AppHost.deleteTree(storage.toPath());
		AppHost.saveCredentials(storage, "ПРИЗРАК", "pw12");
		AppHost host = new AppHost();
		host.startPastCover(storage);
		assertTrue("race and gender list", host.pumpUntil(() -> AppHost.menuId() == 2, 30000));
		assertEquals(2, Com.lastCantLoginCode);
		assertNotEquals(ClientState.CLIENT_STATE_MAP, ClientState.instance.get());
	}
}
