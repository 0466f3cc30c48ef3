/*
 * Plays the story: the new game's intro, each step's scene at its location, and the endings chosen
 * on day 30. endTheLastDay sets the step, the day and the visit count so that one Wu home visit
 * ends day 30. ending waits for state 17 with a transition frame of 8 or more, then returns the
 * ending screen's text.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class StoryTest {

	/** From the main menu at a story step, the last counted visit of day 30. */
	static void endTheLastDay(int storyStep) {
		GameCanvas.storyStep = storyStep;
		GameCanvas.storyScene = false;
		GameCanvas.dayCount = 30;
		GameCanvas.eventCount = 2;
		enter(-4);
		readOn();
		assertEquals(16, GameCanvas.state);
	}

	static String ending() {
		waitFor("the ending", () -> GameCanvas.state == 17 && canvas.transitionFrame >= 8);
		return Screen.of(canvas);
	}

	@Test
	public void newGame() {
		Phone.mainMenu();
		select(0);
		assertEquals(11, GameCanvas.state);
		arrive();
		assertEquals(-1, GameCanvas.scriptId);
		key(DOWN);
		assertEquals(0, GameCanvas.talkIndex);
		assertEquals(2, canvas.pageIndex);
		readOn();
		assertEquals(16, GameCanvas.state);
		arrive();
		assertEquals(-3, GameCanvas.scriptId);
		readOn();
		arrive();
		assertEquals(-2, GameCanvas.scriptId);
		backToMap();
		assertEquals(1, GameCanvas.dayCount);
		// The intro runs from the hall to the kitchen to the bedroom, then reaches the map on day
		// 1 at step 4.
		assertEquals(4, GameCanvas.storyStep);
	}

	@Test
	public void story() {
		Phone.mainMenu();
		GameCanvas.storyStep = 4;
		GameCanvas.storyScene = false;
		enter(-4);
		readOn();
		GameCanvas.gold = 20000;
		// location, the step that its scene leads to, the gold that it takes
		final int[][] scenes = { { -6, 5, 500 }, { -1, 6, 0 }, { -5, 7, 0 }, { -9, 8, 1000 }, { -1, 9, 0 }, { -5, 10, 0 }, { -1, 11, 0 }, { -8, 11, 0 }, { -6, 12, 0 }, { -1, 14, 500 }, { -4, 15, 0 }, { -1, 16, 0 }, { -1, 17, 0 }, { -9, 17, 0 } };
		for (int[] scene : scenes) {
			final int gold = GameCanvas.gold;
			// Zeroing the count keeps these visits from ending a day.
			GameCanvas.eventCount = 0;
			visit(scene[0]);
			readOn();
			assertArrayEquals(new int[] { scene[1], gold - scene[2] }, new int[] { GameCanvas.storyStep, GameCanvas.gold });
		}
		// The scenes took 500, 1000 and 500, so 20000 became 18000, the value kept in savedGold.
		assertEquals(18000, GameCanvas.savedGold);
		GameCanvas.gold = 28001;
		visit(-9);
		readOn();
		// The casino scene takes 28000, leaving 1, and moves the story to step 18.
		assertEquals(18, GameCanvas.storyStep);
		assertEquals(1, GameCanvas.gold);
		GameCanvas.eventCount = 2;
		visit(-4);
		readOn();
		arrive();
		assertEquals(-1, GameCanvas.scriptId);
		readOn();
		// Ending that day opens the hall scene that sets step 19.
		assertEquals(19, GameCanvas.storyStep);
	}

	@Test
	public void endings() {
		Phone.mainMenu();
		GameCanvas.affection = 100;
		GameCanvas.chunmeiAffection = 100;
		endTheLastDay(19);
		arrive();
		// Both affections at 100 choose ending 20, and BACK on that ending resets the game to day
		// 1, step 1.
		assertEquals(20, GameCanvas.storyStep);
		readOn();
		assertTrue(ending().contains("\n武松被骗了。潘金莲\n"));
		key(BACK);
		assertEquals(1, GameCanvas.state);
		assertEquals(1, GameCanvas.storyStep);
		assertEquals(1, GameCanvas.dayCount);
	}

	@Test
	public void endingChosenFromBothAffections() {
		// Pan Jinlian's and Chunmei's affection, the ending
		final int[][] cases = { { 100, 99, 21 }, { 99, 100, 22 } };
		// With 100 for one affection and 99 for the other, the ending is 21 or 22 depending on
		// which one is 100.
		for (int[] c : cases) {
			Phone.mainMenu();
			GameCanvas.affection = c[0];
			GameCanvas.chunmeiAffection = c[1];
			endTheLastDay(19);
			arrive();
			assertEquals(-1, GameCanvas.scriptId);
			assertEquals(c[2], GameCanvas.storyStep);
		}
	}

	@Test
	public void unfinishedStoryEndsAtTheLionTower() {
		Phone.mainMenu();
		endTheLastDay(17);
		arrive();
		assertEquals(-8, GameCanvas.scriptId);
		// At step 17 the last day leads to the lion tower and ending 23.
		assertEquals(23, GameCanvas.storyStep);
		readOn();
		assertTrue(ending().contains("\n善有善报，恶有恶报\n"));
	}

	@Test
	public void staminaAtZeroEndsTheGame() {
		freeDay();
		GameCanvas.stamina = 99;
		GameCanvas.itemTable[5][1] = 1;
		enter(-1);
		choose(0);
		for (int i = 0; i < 5; ++i) {
			// Five DOWNs reach item 5, which drops stamina from 99 to 0; BACK then leads to the
			// ending.
			key(DOWN);
		}
		key(OK);
		assertEquals(0, GameCanvas.stamina);
		key(BACK);
		assertTrue(ending().contains("\n西门庆因劳累过度\n体力不支而亡…\n"));
	}
}
