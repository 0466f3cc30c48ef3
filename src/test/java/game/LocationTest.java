/*
 * Plays each town location from a fresh game and checks the gold, stamina, affections, item counts
 * and messages that each choice leaves. Each test starts with freeDay so that story scenes stay
 * out of the way, and enter lands the game's intro straight on the location. It walks the dialogs
 * with choose, key and readOn, then goes back with backToMap before a second stop through visit. A
 * location's roll can be pinned through enter or visit; otherwise the expected values are indexed
 * by the game's own randomRoll.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class LocationTest {

	@Test
	public void hall() {
		freeDay();
		GameCanvas.itemTable[0][1] = 2;
		GameCanvas.stamina = 50;
		enter(-1);
		choose(0);
		// Item 0 is listed with the count of 2 set above, and the item beside it shows 0.
		assertTrue(Screen.of(canvas).contains("\n名称\n数量\n小还丹\n2\n大还丹\n0\n"));
		key(OK);
		// Using item 0 adds 20 stamina, so 50 becomes 70, and its count drops from 2 to 1.
		assertEquals(70, GameCanvas.stamina);
		assertEquals(1, GameCanvas.itemTable[0][1]);
		key(BACK);
		waitFor("the map", () -> GameCanvas.state == 14);
		visit(-1);
		choose(1);
		// The hall's second option pays one of three sums chosen by randomRoll; from 3000, roll 2
		// gives 6000.
		final int money = new int[] { 0, 1000, 3000 }[GameCanvas.randomRoll];
		assertEquals(3000 + money, GameCanvas.gold);
		assertEquals("获得金钱 " + money, canvas.message);
	}

	@Test
	public void hallRefusesItemsSixToThirteenAndCapsStamina() {
		freeDay();
		GameCanvas.itemTable[1][1] = 1;
		GameCanvas.itemTable[6][1] = 1;
		GameCanvas.itemTable[13][1] = 1;
		GameCanvas.stamina = 90;
		enter(-1);
		choose(0);
		// The cursor starts on item 0, which is refused here with this message.
		key(OK);
		assertEquals("无法使用", canvas.message);
		key(DOWN);
		key(OK);
		// Item 1 used at 90 stamina stops at the cap of 100.
		assertEquals(100, GameCanvas.stamina);
		// After the first DOWN the cursor is on item 1, so the i-th pass puts it on item i+1: i =
		// 5 reaches item 6 and i = 12 reaches item 13, and both are refused.
		for (int i = 1; i < 13; ++i) {
			key(DOWN);
			if (i == 5 || i == 12) {
				key(OK);
				assertEquals("无法使用", canvas.message);
			}
		}
		// Only item 1 was spent; the refused items keep their count of 1.
		assertArrayEquals(new int[] { 0, 1, 1 }, new int[] { GameCanvas.itemTable[1][1], GameCanvas.itemTable[6][1], GameCanvas.itemTable[13][1] });
		assertEquals(100, GameCanvas.stamina);
	}

	@Test
	public void bedroom() {
		freeDay();
		GameCanvas.itemTable[12][1] = 1;
		// rollB 0 is pinned before the first line shows, and the starting stamina of 100 falls in
		// the top band.
		enter(-2, -1, 0);
		choose(0);
		// Affection goes from 60 to 65 and stamina from 100 to 50, and the visit then ends the
		// day.
		assertEquals(65, GameCanvas.affection);
		assertEquals(50, GameCanvas.stamina);
		readOn();
		assertEquals(16, GameCanvas.state);
		waitFor("the next day's map", () -> GameCanvas.state == 14);
		assertEquals(2, GameCanvas.dayCount);
		visit(-2, -1, 0);
		choose(1);
		key(OK);
		// Six DOWNs reach item 12, so the list starts at item 6, whose count is 0 here.
		assertEquals("无此物品", canvas.message);
		for (int i = 0; i < 6; ++i) {
			key(DOWN);
		}
		key(OK);
		// Giving item 12 costs 10 affection, taking 65 to 55, and uses the item up.
		assertEquals(55, GameCanvas.affection);
		assertEquals(0, GameCanvas.itemTable[12][1]);
		backToMap();
		// With rollB 2 the visit only shows a line and leaves affection at 55.
		visit(-2, -1, 2);
		assertTrue(Screen.of(canvas).contains("\n相公今天心神不\n"));
		backToMap();
		assertEquals(55, GameCanvas.affection);
	}

	@Test
	public void bedroomStaminaBands() {
		// stamina before, affection and stamina after
		final int[][] bands = { { 71, 65, 21 }, { 70, 60, 50 }, { 51, 60, 31 }, { 50, 55, 50 } };
		// Above 70 stamina, affection rises by 5 and stamina drops by 50. From 51 to 70, stamina
		// drops by 20 and affection stays at 60. At 50, stamina is kept and affection falls by 5.
		for (int[] band : bands) {
			freeDay();
			GameCanvas.stamina = band[0];
			enter(-2, -1, 0);
			choose(0);
			assertArrayEquals(new int[] { band[1], band[2] }, new int[] { GameCanvas.affection, GameCanvas.stamina });
		}
	}

	@Test
	public void kitchen() {
		freeDay();
		enter(-3, 0, 0);
		choose(1);
		// Rolls 0 and 0 lead to a second option that leaves Chunmei's affection at 25.
		assertEquals(25, GameCanvas.chunmeiAffection);
		backToMap();
		GameCanvas.stamina = 40;
		visit(-3, 2, 0);
		choose(0);
		// From 40, this option adds 50 stamina, giving 90.
		assertEquals(90, GameCanvas.stamina);
		backToMap();
		GameCanvas.itemTable[6][1] = 1;
		visit(-3, 0, 1);
		choose(1);
		key(OK);
		// Giving item 6 adds 2, taking 25 to 27, and spends the item.
		assertEquals(27, GameCanvas.chunmeiAffection);
		assertEquals(0, GameCanvas.itemTable[6][1]);
	}

	@Test
	public void drugStore() {
		freeDay();
		enter(-5);
		choose(0);
		assertTrue(Screen.of(canvas).contains("\n名称\n价格\n小还丹\n200\n大还丹\n400\n大补丸\n600\n"));
		key(DOWN);
		key(OK);
		// One DOWN picks item 1 at 400, so 3000 becomes 2600.
		assertEquals(1, GameCanvas.itemTable[1][1]);
		assertEquals(2600, GameCanvas.gold);
		key(BACK);
		waitFor("the map", () -> GameCanvas.state == 14);
		// A purchase here counts as one of the day's visits.
		assertEquals(1, GameCanvas.eventCount);
	}

	@Test
	public void buyingNeedsEnoughGold() {
		freeDay();
		GameCanvas.gold = 199;
		enter(-5);
		choose(0);
		key(OK);
		// 199 is one short of item 0's price of 200, so the gold and the count stay as they are.
		assertEquals("钱不够", canvas.message);
		assertEquals(199, GameCanvas.gold);
		assertEquals(0, GameCanvas.itemTable[0][1]);
		GameCanvas.gold = 200;
		key(OK);
		// Exactly 200 is enough, and it leaves 0 gold.
		assertEquals("数量 +1", canvas.message);
		assertEquals(0, GameCanvas.gold);
		assertEquals(1, GameCanvas.itemTable[0][1]);
	}

	@Test
	public void giftStore() {
		freeDay();
		enter(-6);
		choose(0);
		assertTrue(Screen.of(canvas).contains("\n胭脂\n200\n香包\n400\n头钗\n800\n碧玉镯\n2000\n"));
		key(DOWN);
		key(DOWN);
		key(OK);
		// Two DOWNs from item 6 reach item 8 at 800, taking 3000 to 2200.
		assertEquals(1, GameCanvas.itemTable[8][1]);
		assertEquals(2200, GameCanvas.gold);
		key(BACK);
		waitFor("the map", () -> GameCanvas.state == 14);
	}

	@Test
	public void cityGate() {
		freeDay();
		GameCanvas.itemTable[13][1] = 1;
		enter(-7);
		choose(1);
		// Item 13 is spent, and the gate pays one of four sums chosen by randomRoll.
		assertEquals(0, GameCanvas.itemTable[13][1]);
		assertEquals(3000 + new int[] { 500, 2000, 5000, 10000 }[GameCanvas.randomRoll], GameCanvas.gold);
		backToMap();
		final int gold = GameCanvas.gold;
		GameCanvas.stamina = 50;
		visit(-7);
		choose(0);
		// The walk's outcome for each roll is +20 stamina, -20 stamina, +100 gold or -100 gold.
		final int[][] walks = { { 70, gold }, { 30, gold }, { 50, gold + 100 }, { 50, gold - 100 } };
		assertArrayEquals(walks[GameCanvas.randomRoll], new int[] { GameCanvas.stamina, GameCanvas.gold });
	}

	@Test
	public void cityGateWithoutAMap() {
		freeDay();
		enter(-7);
		choose(1);
		// Without item 13, the second option falls back to the walk and the gold doesn't change.
		assertEquals("没买藏宝图，只有去散步了。", canvas.message);
		assertEquals(0, GameCanvas.talkIndex);
		assertEquals(3000, GameCanvas.gold);
	}

	@Test
	public void lionTower() {
		freeDay();
		enter(-8);
		choose(0);
		// The first option costs 500.
		assertEquals(2500, GameCanvas.gold);
		backToMap();
		visit(-8);
		choose(1);
		assertEquals(1500, GameCanvas.gold);
		assertEquals(1, GameCanvas.talkIndex);
		backToMap();
		GameCanvas.gold = 999;
		visit(-8);
		choose(1);
		assertEquals(999, GameCanvas.gold);
		assertEquals(3, GameCanvas.talkIndex);
	}

	@Test
	public void casino() {
		freeDay();
		enter(-9);
		choose(0);
		choose(1);
		// After agreeing to play, option 1 stakes 500.
		assertEquals(2500, GameCanvas.gold);
		// Dice summing to more than 9 win with option 0, otherwise with option 1; a win returns
		// twice the stake, so 2500 + 1000 = 3500.
		choose(GameCanvas.dice1 + GameCanvas.dice2 + GameCanvas.dice3 > 9 ? 0 : 1);
		assertEquals(3500, GameCanvas.gold);
		backToMap();
	}

	@Test
	public void casinoStakesAndLosses() {
		freeDay();
		GameCanvas.gold = 400;
		enter(-9);
		choose(0);
		choose(1);
		// 400 can't cover the 500 stake, so nothing is taken and the stakes are offered again.
		assertEquals("钱不够！", canvas.message);
		assertEquals(400, GameCanvas.gold);
		choose(0);
		// Option 0 stakes 100, taking 400 to 300.
		assertEquals(300, GameCanvas.gold);
		choose(GameCanvas.dice1 + GameCanvas.dice2 + GameCanvas.dice3 > 9 ? 1 : 0);
		// The losing guess forfeits the stake.
		assertEquals(300, GameCanvas.gold);
		backToMap();
		visit(-9);
		choose(0);
		// Leaving at the offer returns to the map without a bet.
		key(BACK);
		waitFor("the map", () -> GameCanvas.state == 14);
		assertEquals(300, GameCanvas.gold);
	}

	@Test
	public void wuHome() {
		freeDay();
		enter(-4, 1, -1);
		assertTrue(Screen.of(canvas).replace("\n", "").contains("武大郎死了，你知道吗？"));
		backToMap();
		// The Wu home visit counts once toward the day.
		assertEquals(1, GameCanvas.eventCount);
	}
}
