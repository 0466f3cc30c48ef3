package game;

/**
 * The town map, 20 by 20 cells of 16 px. Walls and the border block; each location has its door
 * cell: hall -1, bedroom -2, kitchen -3, Wu home -4, drug store -5, gift store -6, city gate -7,
 * lion tower -8, casino -9. The peddler's -10 is placed at run time by GameCanvas.spawnEvent.
 */
public class GameData {
	int[][] collisionLayer = {
		{ 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 },
		{ 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 },
		{ 1, 1, -1, 1, -2, 1, -3, 1, 1, 1, 1, 1, -4, 1, 1, 1, 1, 1, 1, 1 },
		{ 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1 },
		{ 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1 },
		{ 1, 0, 0, 1, 1, -5, 1, 0, 0, 1, 1, -6, 1, 0, 0, 1, 1, 1, 0, 1 },
		{ 1, 0, 0, 1, 1, 1, 1, 0, 0, 1, 1, 1, 1, 0, 0, 1, 1, 1, 0, 1 },
		{ 1, 0, 0, 1, 1, 1, 1, 0, 0, 1, 1, 1, 1, 0, 0, 1, 1, 1, 0, 1 },
		{ 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1 },
		{ 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1 },
		{ 1, 0, 0, 1, 1, -8, 1, 0, 0, 1, 1, -9, 1, 0, 0, 1, 1, 1, 0, 1 },
		{ 1, 0, 0, 1, 1, 1, 1, 0, 0, 1, 1, 1, 1, 0, 0, 1, 1, 1, 0, 1 },
		{ 1, 0, 0, 1, 1, 1, 1, 0, 0, 1, 1, 1, 1, 0, 0, 1, 1, 1, 0, 1 },
		{ 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1 },
		{ 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1 },
		{ 1, 0, 0, 1, 1, 1, 1, 0, 0, 1, 1, 1, 1, 0, 0, 1, 1, 1, 0, 1 },
		{ 1, 0, 0, 1, 1, 1, 1, 0, 0, 1, 1, 1, 1, 0, 0, 1, 1, 1, 0, 1 },
		{ 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1 },
		{ 1, 1, 1, 1, 1, 1, 1, 1, 1, -7, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 },
		{ 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 } };
	// Ground frame 1 everywhere; the wall frame on walls and doors; the door frame over doors.
	int[][] groundLayer = new int[20][20];
	int[][] objectLayer = new int[20][20];
	int[][] topLayer = new int[20][20];
	// The person frame for [facing][walkFrame]: standing, step, standing, other step.
	int[][] walkFrames = { { 0, 1, 0, 2 }, { 3, 4, 3, 5 }, { 6, 7, 6, 8 }, { 9, 10, 9, 11 } };

	public GameData() {
		for (int row = 0; row < 20; ++row) {
			for (int col = 0; col < 20; ++col) {
				groundLayer[row][col] = 1;
				objectLayer[row][col] = (collisionLayer[row][col] != 0) ? 1 : 0;
				topLayer[row][col] = (collisionLayer[row][col] < 0) ? 1 : 0;
			}
		}
	}
}
