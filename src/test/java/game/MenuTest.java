/*
 * Checks the main menu's cursor, the help text and its scrolling, and the pause menu's entries,
 * status screen and restart.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class MenuTest {

	@Test
	public void mainMenu() {
		Phone.mainMenu();
		point(0);
		key(UP);
		// The cursor wraps, so UP from 0 lands on 3, the last of four items.
		assertEquals(3, canvas.menuIndex);
		key(DOWN);
		key(DOWN);
		assertEquals(1, canvas.menuIndex);
		key(UP);
		key(CENTRE);
		assertEquals(11, GameCanvas.state);
	}

	@Test
	public void help() {
		Phone.mainMenu();
		select(2);
		assertEquals(4, GameCanvas.state);
		final String text = Screen.of(canvas);
		assertTrue(text.contains("\n\n按键说明：\n") && text.contains("\n\n客服电话：\n"));
		assertFalse(text.contains("_"));
		key(DOWN);
		key(DOWN);
		key(UP);
		// Each key scrolls 20 px, so two DOWNs and then an UP leave -20, and UP stops at 0.
		assertEquals(-20, canvas.textScroll);
		key(UP);
		key(UP);
		assertEquals(0, canvas.textScroll);
		key(BACK);
		assertEquals(1, GameCanvas.state);
		toMap();
		key(BACK);
		select(2);
		assertEquals(4, GameCanvas.state);
		key(BACK);
		// When help is opened from the pause menu, BACK returns to the pause menu, not to the main
		// menu.
		assertEquals(12, GameCanvas.state);
	}

	@Test
	public void pauseMenu() {
		toMap();
		key(BACK);
		assertEquals(12, GameCanvas.state);
		assertTrue(Screen.of(canvas).contains("\n重新游戏\n读取进度\n游戏说明\n查看状态\n退出游戏\n"));
		key(BACK);
		assertEquals(14, GameCanvas.state);
		key(BACK);
		GameCanvas.chunmeiAffection = 35;
		select(3);
		assertEquals(13, GameCanvas.state);
		assertTrue(Screen.of(canvas).contains("\n金钱：      3000\n体力：      100\n好感度\n潘金莲:    60\n春      梅:    35\n"));
		key(BACK);
		assertEquals(12, GameCanvas.state);
		GameCanvas.gold = 5;
		select(0);
		assertEquals(11, GameCanvas.state);
		// Restarting resets gold to 3000 and the story to step 1, and play starts at the hall.
		assertEquals(3000, GameCanvas.gold);
		assertEquals(1, GameCanvas.storyStep);
		arrive();
		assertEquals(-1, GameCanvas.scriptId);
	}
}
