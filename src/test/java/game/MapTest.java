/*
 * Drives the town map: walking and scrolling, the peddler placed on each new day, the end of the
 * day after three counted visits, and saving and loading through the record store JPM_3. endTheDay
 * sets the visit counter so that one Wu home visit ends the day. saved reads back the record
 * written at the day's end, so that its ints can be checked in saveGame's order. peddlers counts
 * the -10 cells and checks that each one is listed in emptyCells.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

import org.junit.Test;

public class MapTest {

	static DataInputStream saved() throws Exception {
		// Passing false makes opening fail when no save exists, rather than creating an empty
		// store.
		final RecordStore store = RecordStore.openRecordStore("JPM_3", false);
		final byte[] record = store.getRecord(1);
		store.closeRecordStore();
		return new DataInputStream(new ByteArrayInputStream(record));
	}

	static int peddlers() {
		int count = 0;
		for (int row = 0; row < 20; ++row) {
			for (int col = 0; col < 20; ++col) {
				if (canvas.collisionMap[row][col] == -10) {
					// emptyCells keys a cell as row * 100 + col, so row 5, col 18 becomes 518.
					assertTrue(canvas.emptyCells.contains(new Integer(row * 100 + col)));
					++count;
				}
			}
		}
		return count;
	}

	/** Ends the day through a visit to the Wu home, the third counted visit, and waits for the map. */
	static void endTheDay() {
		// Two visits already count, so the Wu home visit is the third.
		GameCanvas.eventCount = 2;
		visit(-4);
		readOn();
		assertEquals(16, GameCanvas.state);
		waitFor("the next day's map", () -> GameCanvas.state == 14 && canvas.stateFrames >= 5);
	}

	@Test
	public void walkTheMap() {
		toMap();
		final String hud = Screen.of(canvas);
		assertTrue(hud.contains("\n金:3000\n体力:100\n菜单\n第1天\n"));
		// The player stays at x 80 and the map offset moves instead.
		walk(RIGHT);
		walk(RIGHT);
		assertEquals(-32, canvas.mapOffsetX);
		assertEquals(80, canvas.playerScreenX);
		walk(UP);
		walk(UP);
		walk(UP);
		// After three steps up the map is at its top (offset 0), and a fourth step leaves y at 64.
		assertEquals(64, canvas.playerScreenY);
		assertEquals(0, canvas.mapOffsetY);
		walk(UP);
		assertEquals(64, canvas.playerScreenY);
		walk(LEFT);
		walk(LEFT);
		// Two steps left scroll the map back by 16 px.
		assertEquals(-16, canvas.mapOffsetX);
		walk(UP);
		arrive();
		// The step up lands on the kitchen's door cell.
		assertEquals(-3, GameCanvas.scriptId);
		assertTrue(Screen.of(canvas).contains("\n地点:厨房\n"));
	}

	@Test
	public void peddler() {
		toMap();
		endTheDay();
		// After the day ends, exactly one peddler stands on the map.
		assertEquals(1, peddlers());
		visit(-10);
		choose(0);
		assertTrue(Screen.of(canvas).contains("\n壮肾丹\n200\n蓝药丸\n500\n五石散\n100\n五凤钗\n5000\n"));
		for (int i = 0; i < 6; ++i) {
			key(DOWN);
		}
		// Six DOWNs reach item 13, bought for 500, and dialogMode then returns to 0.
		key(OK);
		assertEquals(1, GameCanvas.itemTable[13][1]);
		assertEquals(2500, GameCanvas.gold);
		assertEquals(0, GameCanvas.dialogMode);
		backToMap();
		visit(-10);
		choose(1);
		backToMap();
		// Declining the peddler costs nothing.
		assertEquals(2500, GameCanvas.gold);
		key(BACK);
		select(0);
		// Starting a new game from the pause menu clears the peddler.
		assertEquals(0, peddlers());
	}

	@Test
	public void dayCycle() throws Exception {
		toMap();
		GameCanvas.gold = 777;
		endTheDay();
		assertEquals(2, GameCanvas.dayCount);
		// The counter restarts at 0 on the new day, and the save's first int is the gold.
		assertEquals(0, GameCanvas.eventCount);
		assertEquals(777, saved().readInt());
		assertEquals(1, peddlers());
	}

	@Test
	public void onlyCountedVisitsEndTheDay() {
		toMap();
		GameCanvas.eventCount = 1;
		visit(-5);
		// Declining at the drug store and the gift store isn't counted. The Wu home visit raises
		// the count to 2, and the gate's walk, as the third visit, ends the day.
		choose(1);
		backToMap();
		assertEquals(1, GameCanvas.eventCount);
		visit(-6);
		choose(1);
		backToMap();
		visit(-4);
		backToMap();
		assertEquals(2, GameCanvas.eventCount);
		visit(-7);
		choose(0);
		readOn();
		assertEquals(16, GameCanvas.state);
	}

	@Test
	public void load() {
		toMap();
		GameCanvas.affection = 77;
		endTheDay();
		// These are changed after the save, so loading must bring back 77 and day 2.
		GameCanvas.affection = 1;
		GameCanvas.dayCount = 9;
		key(BACK);
		select(1);
		assertEquals(16, GameCanvas.state);
		assertEquals(77, GameCanvas.affection);
		waitFor("the saved day's map", () -> GameCanvas.state == 14);
		assertEquals(2, GameCanvas.dayCount);
	}

	@Test
	public void saveAndLoadRoundTrip() throws Exception {
		toMap();
		GameCanvas.gold = 1234;
		GameCanvas.affection = 71;
		GameCanvas.chunmeiAffection = 42;
		GameCanvas.stamina = 88;
		GameCanvas.storyStep = 9;
		for (int i = 0; i < 14; ++i) {
			GameCanvas.itemTable[i][1] = i + 1;
		}
		endTheDay();
		final DataInputStream in = saved();
		// saveGame's order: gold, affections, stamina, the transition's frame and day, position,
		// story step, state, storyScene, then the item counts
		for (int value : new int[] { 1234, 71, 42, 88, 10, 2 }) {
			assertEquals(value, in.readInt());
		}
		final int[] position = { in.readInt(), in.readInt(), in.readInt(), in.readInt() };
		assertEquals(9, in.readInt());
		assertEquals(16, in.readInt());
		assertFalse(in.readBoolean());
		for (int i = 0; i < 14; ++i) {
			assertEquals(i + 1, in.readInt());
		}
		Phone.mainMenu();
		// The save stored false, so setting true here shows that loading overwrites it.
		GameCanvas.storyScene = true;
		select(1);
		assertEquals(16, GameCanvas.state);
		assertArrayEquals(new int[] { 1234, 71, 42, 88, 9 }, new int[] { GameCanvas.gold, GameCanvas.affection, GameCanvas.chunmeiAffection, GameCanvas.stamina, GameCanvas.storyStep });
		// The four position ints are only compared with what loading restores.
		assertArrayEquals(position, new int[] { canvas.playerScreenX, canvas.playerScreenY, canvas.mapOffsetX, canvas.mapOffsetY });
		assertFalse(GameCanvas.storyScene);
		assertEquals(14, GameCanvas.itemTable[13][1]);
		waitFor("the saved day's map", () -> GameCanvas.state == 14);
		assertEquals(2, GameCanvas.dayCount);
	}

	@Test
	public void loadWithoutASave() throws Exception {
		Phone.mainMenu();
		// Close the store as often as it is open, then delete it.
		final RecordStore store = RecordStore.openRecordStore("JPM_3", true);
		try {
			while (true) {
				store.closeRecordStore();
			}
		} catch (RecordStoreNotOpenException e) {
			RecordStore.deleteRecordStore("JPM_3");
		}
		GameCanvas.gold = 10;
		select(1);
		// With no store, loading stays on the main menu and changes nothing.
		assertEquals(1, GameCanvas.state);
		assertEquals(1, GameCanvas.dayCount);
		assertEquals(10, GameCanvas.gold);
	}
}
