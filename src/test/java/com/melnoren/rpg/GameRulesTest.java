package com.melnoren.rpg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.welvoto.fow.game1.gamemath.MathGame;

import core.Adler32;
import core.MystFont;
import core.Mystery;

import game.chat.Chat;
import game.chat.ChatMessage;
import game.commons.Com;
import game.map.TileMap;
import game.map.Town;
import game.menu.MenuSupport;
import game.util.RSManager;
import game.worldpck.Game;
import game.worldpck.GameControllAnalogData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.util.Arrays;

import legacy.AnimSost;
import legacy.AnimSprite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Rules of the game's own classes, each as its callers use it. The activity is built, not started. */
@RunWith(GameRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class GameRulesTest {

	@Before
	public void attachActivity() {
		// assets and storage are reached through the activity, as in the game
		LastLimitActivity.instance = Robolectric.buildActivity(LastLimitActivity.class).get();
	}

	/** Registration and password change refuse a password of letters only (Latin or Cyrillic). */
	@Test
	public void passwordOfLettersOnlyIsRefused() {
		assertTrue(MenuSupport.isPasswordHaveJustLetters("secret"));
		assertTrue(MenuSupport.isPasswordHaveJustLetters("пароль"));
		assertFalse(MenuSupport.isPasswordHaveJustLetters("secret1"));
		assertFalse(MenuSupport.isPasswordHaveJustLetters("sec_ret"));
	}

	/** The map cache: a storage written in parts out of order, found by its map prefix, read back and deleted; a part cut short. */
	@Test
	public void mapCacheStorageInParts() throws Exception {
		String name = "55@1001@7";
		assertTrue(RSManager.createStorage(name, 200000));
		assertTrue(RSManager.createStorage("55@1001@6", 200000));
		assertTrue(RSManager.createStorage("55@10012@7", 200000));
		RSManager.addStorageWithData(name, new byte[] {6, 6}, 6);
		RSManager.addStorageWithData(name, new byte[] {0, 1, 2}, 0);
		RSManager.addStorageWithData(name, new byte[] {9}, 0);

		String[] found = RSManager.getStoragesByPrefix("55@1001");
		Arrays.sort(found);
		assertArrayEquals(new String[] {"55@1001@6", name}, found);
		assertArrayEquals(new byte[] {9}, RSManager.getDataFromStorage(name, 0));
		assertArrayEquals(new byte[] {6, 6}, RSManager.getDataFromStorage(name, 6));
		assertNull("a part never written", RSManager.getDataFromStorage(name, 3));
		assertNull("past the last part", RSManager.getDataFromStorage(name, 7));

		RSManager.deleteStorageByName(name, true);
		RSManager.deleteStorageByName(name, true);
		assertArrayEquals(new String[] {"55@1001@6"}, RSManager.getStoragesByPrefix("55@1001"));
		assertNull(RSManager.getDataFromStorage(name, 6));

		// A map part cut short fails the map's load, so no half-read part is cached or used.
		assertThrows(EOFException.class, () -> new TileMap(false).readFromStream(null, new DataInputStream(new ByteArrayInputStream(new byte[1])), null, 18));
		assertThrows(EOFException.class, () -> new Town(0).readFromStream(new DataInputStream(new ByteArrayInputStream(new byte[1]))));
	}

	/** Adler-32 as the map cache takes it: whole arrays and parts after a 4-byte head, added up. */
	@Test
	public void adler32KnownValue() {
		Adler32 whole = new Adler32();
		whole.update("Wikipedia".getBytes());
		assertEquals(0x11E60398L, whole.getValue());
		Adler32 parts = new Adler32();
		parts.update("headWiki".getBytes(), 4, 4);
		parts.update("headpedia".getBytes(), 4, 5);
		assertEquals(0x11E60398L, parts.getValue());
	}

	/** Numbers as the quest and hero texts show them: fractions below one, long times, one line's height. */
	@Test
	public void numbersAsText() {
		assertEquals("0.05", Mystery.decimalToString(50, 3));
		assertEquals("-0.05", Mystery.floatToString(-50, 1000));
		assertEquals("10.05", Mystery.floatToStringFixedSignsCount(1005, 100));
		assertEquals("720h 0s", Mystery.milisecondsToTime(30L * 24 * 3600 * 1000));
		assertEquals(10, Mystery.getHeightForElementsWithSpacing(1, 10, 2));
	}

	/** Messages of others on two channels mark them unread and make up the flows; one's own does not. */
	@Test
	public void chatUnreadAndFlowText() throws Exception {
		Com.fontSmall = new MystFont("/Data/All/Font2.png", 20, "/Data/All/FontAnim/", 8, 8, 0, 0, 0, false, 200, 2);
		Com.GameTh = new Game();
		Chat chat = Chat.instance;
		chat.incomeMessage(message(5, "Bob", 1, 7, "hi", ChatMessage.TYPE_COMMON, 0));
		chat.incomeMessage(message(6, "Eve", 0, 3, "yo", ChatMessage.TYPE_CLAN, 2));
		chat.incomeMessage(message(0, "Me", 0, 1, "go", ChatMessage.TYPE_PARTY, 4));

		assertTrue(chat.isUnreadnCommon());
		assertTrue(chat.isUnreadnClan());
		assertFalse("own message", chat.isUnreadnParty());
		assertFalse(chat.isUnreadnPrivates());
		assertEquals("[Л3]Eve>>yo", chat.createChatFlowText(ChatMessage.TYPE_CLAN, false, true, true));
		assertEquals("[В7]Bob>>hi\n(Клан) [Л3]Eve>>yo\n(Отряд) [Л1]Me>>go",
				chat.createChatFlowText(ChatMessage.TYPE_COMMON, false, true, true));
		chat.setShowInCommonFlags(true, false, true);
		assertEquals("go\nhi", chat.createChatFlowText(ChatMessage.TYPE_COMMON, false, false, false));
	}

	private static ChatMessage message(int playerId, String name, int race, int level, String text, int channel, int channelId) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeLong(1000L);
		out.writeInt(playerId);
		out.writeUTF(name);
		out.writeByte(race);
		out.writeByte(0);
		out.writeInt(level);
		out.writeUTF(text);
		out.writeInt(channel);
		out.writeInt(channelId);
		out.writeInt(0);
		return new ChatMessage(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
	}

	/** The explosion strip (4 frames of 150 ms): looping wraps, not looping holds the last frame, then ends. */
	@Test
	public void animSpriteFrameAfterTime() {
		AnimSprite expl = new AnimSprite(48, 0, 150, "/Data/All/expl.png", 20);
		assertEquals(4, expl.numFrames);
		assertEquals(3, expl.desc.getFrameIndex(500, true));
		assertEquals(0, expl.desc.getFrameIndex(650, true));
		assertEquals(3, expl.desc.getFrameIndex(650, false));
		assertFalse(expl.isLastFrameByTime(599));
		assertTrue(expl.isLastFrameByTime(600));

		Mystery.applicationGlobalSpentTime = 320;
		expl.NextAnimStep();
		assertEquals(2, expl.CurFrameI);

		AnimSost sost = new AnimSost(0);
		expl.NextAnimStepNoLoop(sost, 200);
		assertEquals(1, sost.CurFrameI);
		expl.NextAnimStepNoLoop(sost, 300);
		assertEquals(3, sost.CurFrameI);
		assertFalse(sost.WasLoop);
		expl.NextAnimStepNoLoop(sost, 1000);
		assertEquals(3, sost.CurFrameI);
		assertTrue(sost.WasLoop);
	}

	/** Two held keys: up and right give the diagonal, up and down cancel. */
	@Test
	public void twoHeldKeysCombine() {
		GameControllAnalogData control = new GameControllAnalogData();
		control.playerActiveMoves[MathGame.DIRECTION_8D_UP] = true;
		control.playerActiveMoves[MathGame.DIRECTION_8D_RIGHT] = true;
		control.initMoveDirectionResult();
		assertEquals(MathGame.DIRECTION_8D_RIGHT_UP, control.playerActiveMoveDirectResult);
		control.playerActiveMoves[MathGame.DIRECTION_8D_RIGHT] = false;
		control.playerActiveMoves[MathGame.DIRECTION_8D_DOWN] = true;
		control.initMoveDirectionResult();
		assertEquals(MathGame.DIRECTION_8D_NONE, control.playerActiveMoveDirectResult);
	}
}
