/*
 * Checks that the main menu's fourth item stops the game loop thread and that the MIDlet is no
 * longer the current one.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class QuitTest {

	@Test
	public void quit() {
		mainMenu();
		final Thread loop = canvas.thread;
		select(3);
		waitFor("the game loop to end", () -> !loop.isAlive());
		assertNotSame(mainMIDlet.instance, MIDletBridge.getCurrentMIDlet());
	}
}
