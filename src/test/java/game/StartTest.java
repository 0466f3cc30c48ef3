/*
 * Follows the start-up screens, splash (state -2), cover (-1) and title (0), each with its image
 * loaded, then checks that key 5 opens the main menu.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

	@Test
	public void start() {
		Phone.start();
		waitFor("the splash", () -> GameCanvas.state == -2 && canvas.splashImage != null);
		waitFor("the cover", () -> GameCanvas.state == -1 && canvas.coverImage != null);
		waitFor("the title screen", () -> GameCanvas.state == 0 && canvas.backgroundImage != null && canvas.footerImage != null);
		key(FIVE);
		assertEquals(1, GameCanvas.state);
		assertTrue(Screen.of(canvas).contains("\n开始游戏\n读取进度\n游戏说明\n退出游戏\n"));
	}
}
