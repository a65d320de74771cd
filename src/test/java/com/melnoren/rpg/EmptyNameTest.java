/*
 * Runs the new-hero screens through AppHost. It waits for the race menu (2), picks a race and taps
 * the name entry's apply with no name typed. It then checks three things: that a float text
 * appears, that the screen is still menu 12 and that Com.newg_name stays empty.
 */
package com.melnoren.rpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.commons.Com;
import game.commons.FloatText;
import game.commons.GameCommons;
import game.menu.MenuList;
import game.menu.MenuManager;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(GameRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class EmptyNameTest {

	/** A new hero: the race is picked, the name entry applied empty asks for a name and opens again. */
	@Test
	public void emptyNameIsRefused() throws Exception {
		AppHost host = new AppHost();
		host.startPastCover(null);
		assertTrue("race menu", host.pumpUntil(() -> AppHost.menuId() == 2, 20000));
		host.pump(1000);
		host.step("tap 400 183");
		assertTrue("name entry", host.pumpUntil(() -> AppHost.menuId() == 12, 5000));
		host.pump(1000);

		host.step("tap 630 433");
		// The float text is identified by its width: the expected value is the same string
		// measured in the same big font.
		assertTrue(host.pumpUntil(() -> floatTextWidth() >= 0, 5000));
		assertEquals("asks for a name", Com.fontBig.getTextWidthGp("Введи имя"), floatTextWidth());
		assertEquals("name entry again", 12, AppHost.menuId());
		assertEquals("", Com.newg_name);
	}

	/** Width of the float text shown now, -1 when none. */
	static int floatTextWidth() {
		try {
			Field f = GameCommons.class.getDeclaredField("floatTexts");
			f.setAccessible(true);
			Vector<?> texts = (Vector<?>) f.get(GameCommons.instance);
			// Only the first float text in the vector is measured. An empty vector gives -1, which
			// the poll above reads as nothing shown yet.
			return texts.isEmpty() ? -1 : ((FloatText) texts.elementAt(0)).text.getMaxWidth();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
