/*
 * Starts the app past its cover, waits for the last start-up loader, then walks the public static
 * sprite fields of three holder classes by reflection. Each sprite must be loaded, non-empty and
 * at the density the game chose. The test reads the static state that the running app fills in Com
 * and ImagesGlobal, so it can only run after that start.
 */
package com.melnoren.rpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import core.MystFont;
import core.gprenderer.GPSprite;

import game.commons.Com;
import game.commons.ImagesGlobal;
import game.menu.GUIDecorator;
import game.menu.GUIHandler;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;

import legacy.AnimSprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(GameRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class StartAssetsTest {

	/** Sprites that come from the server, not from the start-up loaders. */
	private static final List<String> FROM_SERVER = Arrays.asList("strategGameImages", "animServerSprites", "addingAnimSprites");

	/**
	 * The start loads every image, strip and font it names (the loaders print and skip a file they
	 * cannot open or decode), at the density the game picks for the window, and the fonts measure
	 * Latin and Cyrillic words glyph by glyph.
	 */
	@Test
	public void startLoadsEveryAssetItNames() throws Exception {
		AppHost host = new AppHost();
		host.startPastCover(null);
		// loadAnimSprites is the last loader of startMIDlet
		assertTrue(host.pumpUntil(() -> ImagesGlobal.spriteSkull != null && Com.fontGreen != null, 20000));

		// Every sprite must match this one value, so a loader that reads another density's files
		// fails here.
		int density = Com.densityForDataLoadsActive;
		int checked = 0;
		for (Class<?> owner : new Class<?>[] {ImagesGlobal.class, GUIHandler.class, GUIDecorator.class}) {
			for (Field f : owner.getFields()) {
				// Skips instance fields, the server-fed sprites, and the snake images when
				// Com.drawCover is false.
				if (!Modifier.isStatic(f.getModifiers()) || FROM_SERVER.contains(f.getName())
						|| (!Com.drawCover && f.getName().matches("(top|bot)SnakeImage"))) {
					continue;
				}
				String what = owner.getSimpleName() + "." + f.getName();
				Object value = f.get(null);
				// The type must match exactly; a field of any other type is passed over and not
				// counted.
				if (f.getType() == GPSprite.class) {
					checkSprite(what, (GPSprite) value, density);
					checked++;
				} else if (f.getType() == GPSprite[].class) {
					assertNotNull(what, value);
					// Each array element counts as one check.
					for (int i = 0; i < ((GPSprite[]) value).length; i++) {
						checkSprite(what + "[" + i + "]", ((GPSprite[]) value)[i], density);
						checked++;
					}
				} else if (f.getType() == AnimSprite.class) {
					assertNotNull(what, value);
					checkSprite(what, ((AnimSprite) value).source, density);
					assertTrue(what + " frames", ((AnimSprite) value).desc.frWPx > 0);
					checked++;
				}
			}
		}
		// A floor, so that a field walk that finds few sprites cannot pass.
		assertTrue(checked > 80);

		for (MystFont font : new MystFont[] {Com.fontSmall, Com.fontBig, Com.fontDigitGame, Com.fontDigitGameRed, Com.fontRed, Com.fontGreen}) {
			assertNotNull(font);
		}
		for (MystFont font : new MystFont[] {Com.fontSmall, Com.fontBig}) {
			// The width is the glyph count times fontWidthGp: "Hero" gives 4 and "Герой" gives 5,
			// although "Герой" takes 10 bytes in UTF-8.
			assertEquals("Latin word", 4 * font.fontWidthGp, font.getTextWidthGp("Hero"));
			assertEquals("Cyrillic word", 5 * font.fontWidthGp, font.getTextWidthGp("Герой"));
			assertTrue(font.fontWidthGp > 0);
		}
	}

	/**
	 * The sprite and its pixels must exist, both sides must be positive, and the density must
	 * equal the one given.
	 */
	private static void checkSprite(String what, GPSprite sprite, int density) {
		assertNotNull(what, sprite);
		assertNotNull(what, sprite.imagePx);
		assertTrue(what + " is empty", sprite.widthRealPx > 0 && sprite.heightRealPx > 0);
		assertEquals(what + " density", density, sprite.density);
	}
}
