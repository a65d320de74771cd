package com.melnoren.rpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.commons.Com;
import game.hero.Strategist;
import game.quests.QuestInPlayer;
import game.quests.QuestSingleState;
import game.quests.QuestStrateg;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The quest giver: the quests it offers (not the one above the hero's level), taking one and refusing it. */
@RunWith(GameRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class MapQuesterTest {

	@Test
	public void takeAndRefuseAQuest() throws Exception {
		AppHost host = new AppHost();
		host.startLoggedIn();
		Vector offered = Com.currentGameMap.questers[0].getQuestsForTake(Strategist.instance, QuestStrateg.instance);
		assertEquals(4, offered.size()); // the tutorial First Steps on top
		for (int i = 0; i < offered.size(); i++) {
			assertTrue(!"q_patrol".equals(((QuestSingleState) offered.elementAt(i)).questSingleCache.questId));
		}

		host.walkToTile(13, 7);
		host.walkToTile(15, 6);
		host.walkToTile(19, 5); // menu 196
		host.tapMenu(400, 271); // the second quest offered (the tutorial is on top): yes/no 258
		host.tapMenu(200, 452);
		assertTrue(host.pumpUntil(() -> QuestStrateg.instance.quests.size() == 1, 5000));
		assertEquals("q_chest", ((QuestInPlayer) QuestStrateg.instance.quests.elementAt(0)).questSingle.questId);
		AppHost.shot(host.activity().getWindow().getDecorView(), "test_quester_taken");

		host.pump(1000);
		host.tapMenu(400, 221); // the held quest, on top: yes/no 259, where No refuses it
		host.tapMenu(600, 452);
		assertTrue(host.pumpUntil(() -> QuestStrateg.instance.quests.size() == 0, 5000));
	}
}
