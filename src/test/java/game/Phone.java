package game;

import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs game.mainMIDlet in MicroEmulator's headless phone, once per test JVM, and plays it with the
 * key codes that the phone sends.
 */
public class Phone {
	static final int UP = -1;
	static final int DOWN = -2;
	static final int LEFT = -3;
	static final int RIGHT = -4;
	static final int BACK = -21;
	static final int OK = -22;
	static final int CENTRE = -20;
	static final int FIVE = 53;
	static GameCanvas canvas;

	static void start() {
		if (canvas == null) {
			Headless.main(new String[] { "--device", System.getProperty("device"), "--appclassloader", "system", "game.mainMIDlet" });
			waitFor("the MIDlet's canvas", () -> mainMIDlet.instance != null && mainMIDlet.instance.canvas != null);
			canvas = mainMIDlet.instance.canvas;
		}
	}

	static void waitFor(String what, BooleanSupplier condition) {
		final long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what + " (state " + GameCanvas.state + ", talkIndex " + GameCanvas.talkIndex + ")");
			}
			pause(2);
		}
	}

	static void pause(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Presses and releases a key, then leaves the game two frames to act on it and repaint. At a
	 * location it first waits for a message box to close, as the game ignores the arrows under one.
	 */
	static void key(int code) {
		waitFor("the message to close", () -> GameCanvas.state != 15 || !canvas.showMessage);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
		pause(120);
	}

	/** Holds an arrow on the map for one step of the game loop. */
	static void walk(int code) {
		waitFor("the map", () -> GameCanvas.state == 14 && canvas.stateFrames >= 5);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
		waitFor("a step", () -> canvas.walkFrame != 0);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
		pause(120);
	}

	/** The main menu, reached as from the ending screen (state 17), whose left soft key resets the game. */
	static void mainMenu() {
		start();
		waitFor("the title screen", () -> GameCanvas.state >= 0);
		for (int i = 0; GameCanvas.state != 1 && i < 20; ++i) {
			GameCanvas.state = 17;
			key(BACK);
		}
		waitFor("the main menu", () -> GameCanvas.state == 1);
	}

	/** The main menu, with the story past its last step so that every location has its free day. */
	static void freeDay() {
		mainMenu();
		GameCanvas.storyStep = 19;
		GameCanvas.storyScene = false;
	}

	/** The map on a free day, reached through a visit to the Wu home. */
	static void toMap() {
		freeDay();
		enter(-4);
		backToMap();
	}

	/** Moves the cursor of the main or pause menu to an item. */
	static void point(int item) {
		while (canvas.menuIndex != item) {
			key(DOWN);
		}
	}

	static void select(int item) {
		point(item);
		key(OK);
	}

	/** Starts a new game from the main menu; its intro leads into the location in scriptId. */
	static void enter(int location) {
		enter(location, -1, -1);
	}

	static void enter(int location, int roll, int rollB) {
		GameCanvas.scriptId = (byte) location;
		select(0);
		arrive(roll, rollB);
	}

	static void arrive() {
		arrive(-1, -1);
	}

	/**
	 * Waits until a location has loaded and shows its first line. A roll of 0 or more replaces the
	 * visit's roll while the location loads, before any of its lines is shown.
	 */
	static void arrive(int roll, int rollB) {
		waitFor("a location", () -> GameCanvas.state == 15);
		if (roll >= 0) {
			GameCanvas.randomRoll = roll;
		}
		if (rollB >= 0) {
			GameCanvas.randomRollB = rollB;
		}
		waitFor("the location's first line", () -> canvas.stateFrames >= 5);
		pause(120);
	}

	static void visit(int location) {
		visit(location, -1, -1);
	}

	/** From the map, steps onto the location's cell from the free cell beside it. */
	static void visit(int location, int roll, int rollB) {
		waitFor("the map", () -> GameCanvas.state == 14 && canvas.stateFrames >= 5);
		final int[][] map = canvas.collisionMap;
		for (int row = 0; row < 20; ++row) {
			for (int col = 0; col < 20; ++col) {
				if (map[row][col] == location) {
					final int direction = map[row + 1][col] == 0 ? UP : map[row - 1][col] == 0 ? DOWN : map[row][col + 1] == 0 ? LEFT : RIGHT;
					// On the free cell, one 8 px step from the location's cell
					final int x = col * 16 + (direction == LEFT ? 16 : direction == RIGHT ? -8 : 8);
					final int y = row * 16 + (direction == UP ? 16 : direction == DOWN ? -8 : 8);
					canvas.mapOffsetX = canvas.savedOffsetX = Math.max(-144, Math.min(0, 80 - x));
					canvas.mapOffsetY = canvas.savedOffsetY = Math.max(-160, Math.min(0, 80 - y));
					canvas.playerScreenX = x + canvas.mapOffsetX;
					canvas.playerScreenY = y + 16 + canvas.mapOffsetY;
					GameCanvas.lastCellValue = 0;
					walk(direction);
					arrive(roll, rollB);
					return;
				}
			}
		}
		fail("no cell for location " + location);
	}

	/** Picks an option of the choice on screen: one of two, or one of the casino's five stakes. */
	static void choose(int option) {
		readOn();
		waitFor("a choice", () -> GameCanvas.dialogMode == 1 && !canvas.showMessage);
		while (GameCanvas.menuChoice != option) {
			key(DOWN);
		}
		key(OK);
	}

	/** Reads to the end of the visit and waits for the map. */
	static void backToMap() {
		readOn();
		waitFor("the map", () -> GameCanvas.state == 14 && canvas.stateFrames >= 5);
	}

	/** Reads on until the location is left or a choice or list is shown. */
	static void readOn() {
		while (GameCanvas.state == 15 && GameCanvas.dialogMode != 1 && GameCanvas.dialogMode != 2) {
			key(DOWN);
		}
	}
}
