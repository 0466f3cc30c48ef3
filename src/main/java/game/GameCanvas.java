/*
 * Runs a day-limited story game on a MIDP Canvas as a state machine held in the static field
 * state. A thread started in showNotify ticks about every 50 ms: run advances the current state
 * and calls repaint, paint draws by the same state value, and keyPressed records lastKey and
 * gameAction and reacts per state. setState drops the images of the state being left and loads
 * those of the next. On the map the player walks over collisionMap, and a negative cell opens a
 * location whose dialogue, choices and shops go through drawDialogText, keyPressed and
 * applyChoice. Finishing a location runs applyStateEffects, then returns to the map or to a day
 * transition that saves progress to a record store.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Most game progress (gold, affections, stamina, storyStep, dayCount, item counts) is held in
 * static fields; resetGame writes their starting values back, and saveGame and loadGame persist a
 * subset of them.
 */
public class GameCanvas extends Canvas implements Runnable {
	mainMIDlet midlet;
	StoryData assets;
	Thread thread;
	Random random;
	// Walkable cells of the collision map, encoded as row * 100 + col
	Vector emptyCells;
	static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Open only while loadGame or saveGame runs; both set it back to null when they finish.
	 */
	private RecordStore recordStore = null;
	/**
	 * Target tick length in milliseconds; run sleeps for whatever part of it the tick did not use.
	 */
	long frameDelay = 50L;
	/**
	 * Ticks since the last setState. The map and location states treat the first five ticks as
	 * loading: images are released at tick 0 and loaded at tick 4, and paint shows the loading
	 * screen until tick 5.
	 */
	int stateFrames = 0;
	long frameStartTime;
	final int startDelay = 50;
	final int fontHeight;
	final int screenWidth;
	final int screenHeight;
	final int panelWidth;
	final int panelHeight;
	final int tileSize;
	final int mapPixelWidth;
	final int mapPixelHeight;
	final int iconSize;
	final int iconOffset;
	final int menuMargin;
	/**
	 * Current state. It starts at noState, which run turns into the splash state on its first
	 * tick. The switch statements use the literal values of the state constants below, so a
	 * constant and its case labels must change together.
	 */
	static int state = -100;
	/**
	 * State before the latest setState; the status and help screens return to it.
	 */
	int lastState;
	final int noState;
	final int splashState;
	final int coverState;
	final int titleState;
	final int menuState;
	final int readState;
	final int optionsState;
	final int helpState;
	final int quitState;
	final int introState;
	final int pauseState;
	final int statusState;
	final int mapState;
	final int locationState;
	final int transitionState;
	final int endingState;
	/**
	 * Location ids are negative so they can be stored as collisionMap cell values and in scriptId;
	 * the switches on scriptId use these literal values, e.g. -1 for the hall and -9 for the
	 * casino.
	 */
	final byte hallId;
	final byte bedroomId;
	final byte kitchenId;
	final byte wuHomeId;
	final byte drugStoreId;
	final byte giftStoreId;
	final byte cityGateId;
	final byte lionTowerId;
	final byte casinoId;
	final byte peddlerId;
	/**
	 * resetGame writes the same starting values, so a change here has to be repeated there.
	 */
	static int gold = 3000;
	static int affection = 60;
	static int chunmeiAffection = 20;
	static int stamina = 100;
	/**
	 * True while the current location plays the scene of the current story step; updateStoryScene
	 * sets it on entering a location, and applyStateEffects clears it for most of the same
	 * location and step pairs when the script ends.
	 */
	static boolean storyScene = true;
	/**
	 * Id of the location being shown or last entered; it selects the StoryData dialogue and the
	 * shop list. setState sets it to 0 when the location state is left.
	 */
	static byte scriptId = -1;
	/**
	 * Story progress. Steps 1 to 3 chain the hall, kitchen and bedroom scripts through day
	 * transitions, 4 to 19 are the free days, 20 to 22 pick the ending from the affections, and 23
	 * is the lion tower route when the days run out first.
	 */
	static int storyStep = 1;
	static final int lastDay = 30;
	/**
	 * Current day. A value above lastDay means the days are over; drawTransition and
	 * updateStoryScene both branch on that.
	 */
	static int dayCount = 1;
	/**
	 * Locations finished on the current day; drawTransition resets it when it sends the player
	 * back to the map.
	 */
	static int eventCount = 0;
	/**
	 * Screen point where the player stays put and the map scrolls instead, as long as the map
	 * still has room to scroll that way.
	 */
	final int homeX;
	final int homeY;
	/**
	 * Row of walkFrames used for the player sprite; walkFrame is the column, cycled 0 to 3 by
	 * nextWalkFrame.
	 */
	int facing;
	int walkFrame;
	final int facingUp;
	final int facingLeft;
	final int facingDown;
	final int facingRight;
	int[][] walkFrames;
	/**
	 * Player position in screen pixels; drawScene anchors the sprite bottom-left at this point, 8
	 * pixels higher.
	 */
	int playerScreenX;
	int playerScreenY;
	/**
	 * Map scroll in pixels, 0 or negative. The map is 320 by 320 and the view 176 by 160, so
	 * updatePlayer keeps X between 0 and -144 and Y between 0 and -160.
	 */
	int mapOffsetX;
	int mapOffsetY;
	/**
	 * Offset held before the latest move step; leaving the location state restores mapOffsetX and
	 * mapOffsetY from these.
	 */
	int savedOffsetX;
	int savedOffsetY;
	/**
	 * Half a tile, so the player needs two steps to cross one tile.
	 */
	final int moveStep;
	boolean moving;
	int[][] groundMap;
	int[][] objectMap;
	int[][] topMap;
	int[][] collisionMap;
	/**
	 * Raw code of the last key pressed. Its absolute value is compared with 21 to back out and
	 * with 20 or 22 (or 53 as is) to confirm; setState and applyChoice clear it so one press is
	 * acted on once.
	 */
	static int lastKey;
	/**
	 * Game action of the last pressed key; it stays set after release, and updatePlayer reads it
	 * only while moving is true.
	 */
	static int gameAction;
	String[] mainMenuItems;
	String[] pauseMenuItems;
	/**
	 * Names indexed in step with the rows of itemTable.
	 */
	static final String[] shopItemNames = { "小还丹", "大还丹", "大补丸", "壮肾丹", "蓝药丸", "五石散", "胭脂", "香包", "头钗", "碧玉镯", "五凤钗", "明珠坠", "布衣", "藏宝图" };
	String[] introLines;
	// "_" marks a line break in the help text
	String helpText;
	// Per item: price, count owned, effect value
	static int[][] itemTable = { { 200, 0, 20 }, { 400, 0, 60 }, { 600, 0, 100 }, { 200, 0, 50 }, { 500, 0, 100 }, { 100, 0, -99 }, { 200, 0, 2 }, { 400, 0, 3 }, { 800, 0, 4 }, { 2000, 0, 6 }, { 5000, 0, 10 }, { 10000, 0, 20 }, { 100, 0, -10 }, { 500, 0 } };
	Image splashImage;
	Image coverImage;
	Image backgroundImage;
	Image footerImage;
	/**
	 * Map tile sets for groundMap, objectMap and topMap. Map values are 1-based, so value v draws
	 * image v - 1, and 0 draws nothing in the object and top layers.
	 */
	Image[] tileImages;
	Image[] objectImages;
	Image[] topImages;
	/**
	 * Filled by run when the map or location state loads, and dropped by releaseImages at the
	 * start of each such load.
	 */
	Image[] characterImages;
	Image[] portraitImages;
	Image[] birdImages;
	Image hudImage;
	Image sceneImage;
	Image photoImage;
	Image specialPortrait;
	Image cloudImage;
	/**
	 * Its height fixes where the speaker label, the photo, the portrait and the dialogue rows sit
	 * inside the 164-pixel panel.
	 */
	Image dialogBox;
	/**
	 * Holds two frames side by side; code draws one half, either rotated as a menu pointer or
	 * picked by cursorBlink as the blinking prompt.
	 */
	Image cursorImage;
	/**
	 * Characters per dialogue row; drawDialogText shows two rows per page.
	 */
	final int charsPerLine;
	final int lineSpacing;
	/**
	 * Index of the current line in the dialogue of scriptId; once it reaches the line count, run
	 * ends the visit.
	 */
	static int talkIndex = 0;
	/**
	 * Speaker code of the current line; codes 100 and 50 get a name label, and every code also
	 * indexes portraitImages.
	 */
	byte talkSpeaker;
	/**
	 * Flipped between 0 and 1 on every location tick to pick the frame of the blinking prompt.
	 */
	int cursorBlink;
	/**
	 * Selected row of the item list, clamped to the list in keyPressed; scrollOffset is the first
	 * visible row.
	 */
	static int selectedItem = 0;
	int scrollOffset;
	/**
	 * Chosen option: 0 or 1 for two-way choices, 0 to 4 for the casino bets.
	 */
	static int menuChoice = 0;
	/**
	 * Highlighted row of the main or pause menu; both menus share it and wrap around at their
	 * ends.
	 */
	int menuIndex;
	/**
	 * Vertical scroll of the help text in pixels, 0 or negative.
	 */
	int textScroll;
	/**
	 * pageCount is the number of charsPerLine rows in the current line; pageIndex is the first row
	 * shown, moved two rows at a time.
	 */
	int pageCount;
	int pageIndex;
	/**
	 * 0 plain text, 1 two-way choice, 2 item list. The bedroom script also sets 5, which makes the
	 * day end when the visit finishes.
	 */
	static int dialogMode = 0;
	/**
	 * Casino phase: 0 before the dice are thrown, 1 picking a bet, 2 guessing high or low.
	 */
	static int dieMode = 0;
	/**
	 * Message box flag; drawLocation counts messageTicks per paint and hides the box after the
	 * seventh. While it shows, up, down and key 20 do not move the dialogue.
	 */
	boolean showMessage;
	int messageTicks;
	/**
	 * Collision value under the player after the last move, so a location opens when it is stepped
	 * onto and not again while the player stands on it.
	 */
	static int lastCellValue = 0;
	/**
	 * Animation frame of the day transition and the ending, advanced in paint; it is also saved
	 * and loaded with the game.
	 */
	int transitionFrame;
	/**
	 * Peddler cell encoded as row * 100 + col, e.g. 1205 for row 12, column 5.
	 */
	static int goodsCell = 0;
	/**
	 * Names and rows of the list on screen; loadShopItems fills itemData with row arrays taken
	 * from itemTable, so changing a count through itemData changes itemTable.
	 */
	String[] itemNames;
	int[][] itemData;
	/**
	 * Text of the message box; lineTop and lineBottom hold the two dialogue rows last drawn.
	 */
	String message;
	String lineTop;
	String lineBottom;
	/**
	 * Rolled to 0, 1 or 2 on each location entry and read by the hall and kitchen scripts; the
	 * city gate overwrites randomRoll with its own 0 to 3 roll.
	 */
	static int randomRoll;
	static int randomRollB;
	/**
	 * Ticks spent on the map; drives the cloud and bird positions.
	 */
	int animTick;
	static int dice1 = 0;
	static int dice2 = 0;
	static int dice3 = 0;
	/**
	 * Current casino bet; a correct guess pays back twice this amount, so the net gain equals the
	 * bet.
	 */
	static int bet = 200;
	/**
	 * Gold held when the hall was entered at step 16; the casino at step 17 asks for 10000 on top
	 * of it.
	 */
	static int savedGold;
	Player musicPlayer;
	boolean running;
	/**
	 * Shared map data; see getGameData.
	 */
	static GameData gameData;

	/**
	 * Sets the layout (a 176 by 204 screen with a 176 by 164 play panel), the state and location
	 * ids and the start position, then takes the four map layers and the walk frame table from the
	 * shared GameData.
	 */
	public GameCanvas(mainMIDlet midlet) {
		fontHeight = font.getHeight();
		screenWidth = 176;
		screenHeight = 204;
		panelWidth = 176;
		panelHeight = 164;
		tileSize = 16;
		mapPixelWidth = 320;
		mapPixelHeight = 320;
		iconSize = 22;
		iconOffset = iconSize / 2 + 10;
		menuMargin = 20;
		lastState = -100;
		noState = -100;
		splashState = -2;
		coverState = -1;
		titleState = 0;
		menuState = 1;
		readState = 2;
		optionsState = 3;
		helpState = 4;
		quitState = 6;
		introState = 11;
		pauseState = 12;
		statusState = 13;
		mapState = 14;
		locationState = 15;
		transitionState = 16;
		endingState = 17;
		hallId = -1;
		bedroomId = -2;
		kitchenId = -3;
		wuHomeId = -4;
		drugStoreId = -5;
		giftStoreId = -6;
		cityGateId = -7;
		lionTowerId = -8;
		casinoId = -9;
		peddlerId = -10;
		facing = 2;
		walkFrame = 0;
		facingUp = 0;
		facingLeft = 1;
		facingDown = 2;
		facingRight = 3;
		playerScreenX = 80;
		playerScreenY = 88;
		mapOffsetX = -tileSize;
		mapOffsetY = 0;
		savedOffsetX = -tileSize;
		savedOffsetY = 0;
		moveStep = 8;
		moving = false;
		mainMenuItems = new String[] { "开始游戏", "读取进度", "游戏说明", "退出游戏" };
		// Reuses the load, help and quit labels of the main menu, so pause menu indexes are 0
		// restart, 1 load, 2 help, 3 status, 4 quit, matching the switch in keyPressed.
		pauseMenuItems = new String[] { "重新游戏", mainMenuItems[1], mainMenuItems[2], "查看状态", mainMenuItems[3] };
		introLines = new String[] { "西门庆密谋害死", "了武大郎后，迎", "娶了潘金莲过门" };
		helpText = "        西门庆害死武大，娶了潘金莲回家，这时发现潘金莲还有个漂亮的丫鬟春梅，决心把她也搞到手。而在外面，得知武大死讯的武松要回来了，西门庆要在武松回来之前毁灭一切证据。_      在新的一天开始之前，游戏将自动保存记录。游戏过程中进入西门家大厅可选择使用物品或向潘金莲要钱。__按键说明：_方向键或数字2、4、6、8键:四方向移动_中间确认键或数字8键：对话_左软键:菜单/取消 _右软键：确定__客服电话：_(000)00000000_Email：_Service@support.example__                                                                                      ";
		lineSpacing = 2;
		charsPerLine = 7;
		cursorBlink = 0;
		scrollOffset = 0;
		textScroll = 0;
		pageIndex = 0;
		showMessage = false;
		messageTicks = 0;
		transitionFrame = 0;
		animTick = 0;
		running = true;
		// Full screen mode hides the title and command area, so the canvas draws all labels and
		// bars itself.
		setFullScreenMode(true);
		this.midlet = midlet;
		assets = new StoryData();
		random = new Random();
		emptyCells = new Vector();
		cursorImage = assets.getArrowImage();
		hudImage = assets.getInfoBoardImage();
		homeX = 80;
		homeY = 96;
		groundMap = getGameData().groundLayer;
		objectMap = getGameData().objectLayer;
		topMap = getGameData().topLayer;
		collisionMap = getGameData().collisionLayer;
		walkFrames = getGameData().walkFrames;
		// Collects every free cell (value 0) once for spawnEvent to pick from; row 3, column 12 is
		// stored as 312. Walls (1) and location cells (negative) are not listed.
		for (int row = 0; row < collisionMap.length; ++row) {
			for (int col = 0; col < collisionMap[1].length; ++col) {
				if (collisionMap[row][col] == 0) {
					emptyCells.addElement(new Integer(row * 100 + col));
				}
			}
		}
	}

	/**
	 * Starts the game thread the first time the canvas is shown; later shows find it already set.
	 * moving is reset so the player does not keep walking after the canvas returns.
	 */
	protected void showNotify() {
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
		moving = false;
	}

	protected void hideNotify() {
		moving = false;
	}

	/**
	 * Draws by state value. drawTransition, drawEnding, drawLocation and drawDialogText also
	 * advance counters and modes, so each paint moves those on. An exception is printed and the
	 * rest of that paint is dropped.
	 */
	protected void paint(Graphics graphics) {
		try {
			switch (state) {
			case -1: {
				drawCover(graphics);
				break;
			}
			case -2: {
				drawSplash(graphics);
				break;
			}
			case 4: {
				drawTextPage(graphics, helpText, 5, 120);
				break;
			}
			case 0: {
				drawBackground(graphics);
				break;
			}
			case 1: {
				drawMenu(graphics, mainMenuItems);
				break;
			}
			case 13: {
				drawInfoMenu(graphics, new String[] { "金钱：      " + gold, "体力：      " + stamina, "好感度", "潘金莲:    " + affection, "春      梅:    " + chunmeiAffection });
				break;
			}
			case 12: {
				drawMenu(graphics, pauseMenuItems);
				graphics.setColor(0);
				graphics.setFont(font);
				// Anchor 36 is BOTTOM | LEFT, putting the label in the lower-left corner.
				graphics.drawString("\u56de\u6e38\u620f", 1, screenHeight, 36);
				break;
			}
			case 11: {
				drawIntro(graphics, introLines);
				graphics.drawImage(hudImage, 0, 0, 20);
				graphics.drawImage(hudImage, 0, screenHeight, 36);
				break;
			}
			case 14: {
				// Loading screen for the first five ticks while run swaps the images in.
				if (stateFrames < 5) {
					drawLoading(graphics);
					break;
				}
				drawScene(graphics);
				break;
			}
			case 15: {
				if (stateFrames < 5) {
					drawLoading(graphics);
					break;
				}
				drawLocation(graphics, scriptId);
				break;
			}
			case 17: {
				drawEnding(graphics);
				break;
			}
			case 16: {
				drawTransition(graphics);
				break;
			}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Anchor 20 is TOP | LEFT; the image is centred by computing its top-left corner from its
	 * size.
	 */
	public void drawSplash(Graphics graphics) {
		graphics.setColor(255, 255, 255);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		graphics.drawImage(splashImage, (panelWidth - splashImage.getWidth()) / 2, (screenHeight - splashImage.getHeight()) / 2, 20);
	}

	public void drawCover(Graphics graphics) {
		graphics.setColor(255, 255, 255);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		graphics.drawImage(coverImage, (panelWidth - coverImage.getWidth()) / 2, (screenHeight - coverImage.getHeight()) / 2, 20);
	}

	public void drawBackground(Graphics graphics) {
		// Tiles the background over the screen. The column loop runs one past the whole count to
		// cover a partial column: a 32-pixel image gives 176 / 32 = 5, so columns 0 to 5 cover 192
		// pixels. The row loop stops one row short, and the footer is drawn over the bottom edge.
		for (int col = 0; col <= screenWidth / backgroundImage.getWidth(); ++col) {
			for (int row = 0; row <= screenHeight / backgroundImage.getHeight() - 1; ++row) {
				graphics.drawImage(backgroundImage, col * backgroundImage.getWidth(), row * backgroundImage.getHeight(), 20);
			}
		}
		graphics.drawImage(footerImage, 0, screenHeight, 36);
	}

	public void drawMenu(Graphics graphics, String[] items) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		// Anchor 3 is HCENTER | VCENTER, centring the background on the screen.
		graphics.drawImage(backgroundImage, screenWidth >> 1, screenHeight >> 1, 3);
		graphics.setFont(font);
		for (int i = 0; i < items.length; ++i) {
			graphics.setColor(0);
			// Row i sits at (fontHeight + 2) * (i + 1), top-centred; the pointer below uses the
			// same spacing with menuIndex.
			graphics.drawString(items[i], screenWidth >> 1, (fontHeight + 2) * (i + 1), 17);
		}
		// Right half of the cursor image rotated 270 degrees, placed left of the items and centred
		// vertically on the row of menuIndex.
		graphics.drawRegion(cursorImage, cursorImage.getWidth() >> 1, 0, cursorImage.getWidth() >> 1, cursorImage.getHeight(), Sprite.TRANS_ROT270, (screenWidth - 6 * fontHeight) / 2, (fontHeight + 2) * (menuIndex + 1) + (font.getHeight() - cursorImage.getHeight()) / 2, 20);
		graphics.setColor(0);
		graphics.setFont(font);
		// Anchor 40 is BOTTOM | RIGHT, so the label sits in the lower-right corner.
		graphics.drawString("\u786e\u5b9a", 175, screenHeight, 40);
	}

	public void drawInfoMenu(Graphics graphics, String[] items) {
		graphics.drawImage(backgroundImage, screenWidth >> 1, screenHeight >> 1, 3);
		graphics.setFont(font);
		for (int i = 0; i < items.length; ++i) {
			graphics.setColor(0);
			// Rows are left-aligned at one x and spaced fontHeight + 6 apart.
			graphics.drawString(items[i], (screenWidth - 4 * fontHeight) / 2, (fontHeight + 6) * (i + 1), 20);
		}
		graphics.setColor(0);
		graphics.drawString("\u8fd4\u56de", 1, screenHeight, 36);
	}

	/**
	 * Draws word-wrapped text in a window width pixels wide starting at top, shifted by
	 * textScroll. Lines break when the next character would exceed width, at each "_", which is
	 * not drawn, and at the end of the text.
	 */
	public void drawTextPage(Graphics graphics, String text, int top, int width) {
		// textScroll is clamped to 0 at the top and, at the bottom, to the estimated line count
		// plus 10 lines of the default font. Example: text 2400 pixels wide at width 120 gives (20
		// + 10) times the font height.
		if (textScroll > 0) {
			textScroll = 0;
		}
		if (textScroll < -(graphics.getFont().substringWidth(text, 0, text.length()) / width + 10) * Font.getDefaultFont().getHeight()) {
			textScroll = -(graphics.getFont().substringWidth(text, 0, text.length()) / width + 10) * Font.getDefaultFont().getHeight();
		}
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		graphics.drawImage(backgroundImage, screenWidth >> 1, screenHeight >> 1, 3);
		// The clip keeps scrolled lines inside the text window and above the bottom label row; it
		// is reset to the full screen before the label is drawn.
		graphics.setClip((screenWidth - width) / 2, top, width, screenHeight - top - fontHeight - 2);
		graphics.setColor(255, 255, 255);
		graphics.setFont(font);
		int lineHeight = graphics.getFont().getHeight() + 5;
		int lineStart = 0;
		int lineLength = 0;
		int lineCount = 0;
		for (int i = 0; i < text.length(); ++i) {
			++lineLength;
			// Break test: the run from lineStart now overflows, character i is "_", or i is the
			// last index. On overflow character i is left off this line and starts the next one.
			if (graphics.getFont().substringWidth(text, lineStart, lineLength) > width || text.substring(i, i + 1).equals("_") || i >= text.length() - 1) {
				++lineCount;
				// At the last index the final character belongs to this line, so the end is i + 1;
				// otherwise it is i.
				final int lineEnd = (i >= text.length() - 1) ? (i + 1) : i;
				graphics.setColor(0);
				// lineCount is already 1 for the first line, and each line is drawn on its
				// baseline.
				graphics.drawString(text.substring(lineStart, lineEnd), (screenWidth - width) / 2, top + 2 + lineHeight * lineCount + textScroll, Graphics.LEFT | Graphics.BASELINE);
				// After "_" the next line starts past the marker; after an overflow it starts at
				// the character that did not fit.
				lineStart = (text.substring(i, i + 1).equals("_") ? (i + 1) : i);
				lineLength = 1;
			}
		}
		graphics.setColor(0);
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.drawString("\u8fd4\u56de", 1, screenHeight, 36);
	}

	public void drawIntro(Graphics graphics, String[] lines) {
		graphics.setColor(216, 216, 216);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		graphics.setColor(0);
		graphics.setFont(font);
		for (int i = 0; i < lines.length; ++i) {
			// Lines are top-centred at x 88, and the block is centred vertically in the panel
			// below the top HUD bar.
			graphics.drawString(lines[i], 88, (panelHeight - lines.length * font.getHeight()) / 2 + hudImage.getHeight() + fontHeight * i, 17);
		}
	}

	public void drawScene(Graphics graphics) {
		// Map drawing works in coordinates shifted below the top HUD bar; the shift is undone
		// before the HUD is drawn.
		graphics.translate(0, hudImage.getHeight());
		// First visible tile from the negative pixel offset. Division drops any half-tile
		// remainder, so mapOffsetX of -24 gives startX 1 and tiles are drawn on whole-tile
		// positions.
		int startX = -mapOffsetX / tileSize;
		int startY = -mapOffsetY / tileSize;
		// 11 columns by 10 rows of 16-pixel tiles fill the 176 by 160 view. Each groundMap value
		// is used as image index plus one, so it has to be at least 1.
		for (int row = 0; row < 10; ++row) {
			for (int col = 0; col < 11; ++col) {
				graphics.drawImage(tileImages[groundMap[row + startY][col + startX] - 1], col * tileSize, row * tileSize, 20);
				if (objectMap[row + startY][col + startX] > 0) {
					graphics.drawImage(objectImages[objectMap[row + startY][col + startX] - 1], col * tileSize, row * tileSize, 20);
				}
			}
		}
		// The player is drawn after ground and objects but before the top layer, so top tiles
		// cover the sprite.
		graphics.drawImage(characterImages[walkFrames[facing][walkFrame]], playerScreenX, playerScreenY - 8, 36);
		for (int row = 0; row < 10; ++row) {
			for (int col = 0; col < 11; ++col) {
				if (topMap[row + startY][col + startX] > 0) {
					graphics.drawImage(topImages[topMap[row + startY][col + startX] - 1], col * tileSize, row * tileSize, 20);
				}
			}
		}
		// Clouds and the bird are placed from -startX * tileSize and -startY * tileSize so they
		// move with the map. animTick * 2 % 454 repeats every 227 ticks, and the mirrored cloud
		// travels the other way.
		graphics.drawImage(cloudImage, -startX * tileSize + 22 * tileSize - animTick * 2 % 454, -startY * tileSize + 10 * tileSize, 20);
		graphics.drawRegion(cloudImage, 0, 0, cloudImage.getWidth(), cloudImage.getHeight(), Sprite.TRANS_MIRROR, -startX * tileSize + animTick * 2 % 454 - 102, -startY * tileSize + 4 * tileSize, 20);
		// The bird flips between two frames every 6 ticks and moves up and right along a 324-pixel
		// path that repeats every 108 ticks.
		graphics.drawImage(birdImages[animTick / 6 % 2], -startX * tileSize + 4 * tileSize + animTick * 3 % 324, -startY * tileSize + 20 * tileSize - animTick * 3 % 324, 20);
		graphics.translate(0, -hudImage.getHeight());
		// HUD bars at the top (anchor 20) and bottom (anchor 36), then the stamina, gold, menu
		// label and day number over them.
		graphics.drawImage(hudImage, 0, 0, 20);
		graphics.drawImage(hudImage, 0, screenHeight, 36);
		graphics.setColor(0);
		graphics.setFont(font);
		graphics.drawString("\u91d1:" + gold, 88, 2, 20);
		graphics.drawString("\u4f53\u529b:" + stamina, 4, 2, 20);
		graphics.drawString("\u83dc\u5355", 4, screenHeight, 36);
		graphics.drawString("\u7b2c" + dayCount + "\u5929", screenWidth - 2, screenHeight, 40);
	}

	/**
	 * Draws a location: backdrop and speaker, then the item list or the casino bet panel, then the
	 * dialogue, then the message box on top.
	 */
	public void drawLocation(Graphics graphics, int location) {
		graphics.translate(0, hudImage.getHeight());
		drawCharacter(graphics);
		if (dialogMode == 2) {
			// The list is rebuilt from itemTable on every paint while dialogMode is 2, so the
			// counts shown follow each purchase or use.
			loadShopItems();
			drawItemList(graphics, 4);
		}
		// Bet panel: the pointer sits at 15 + menuChoice * 20, so choices 0 to 4 line up with the
		// five amounts, which are the bets applyChoice charges for those choices.
		if (location == casinoId && dieMode == 1) {
			itemNames = new String[] { "100", "500", "1000", "5000", "10000" };
			graphics.setColor(216, 216, 216);
			graphics.fillRect(43, 10, 90, 98);
			graphics.setColor(143, 143, 143);
			graphics.drawRect(43, 10, 90, 98);
			graphics.setColor(0);
			graphics.drawString("100", 58, 12, 20);
			graphics.drawString("500", 58, 32, 20);
			graphics.drawString("1000", 58, 52, 20);
			graphics.drawString("5000", 58, 70, 20);
			graphics.drawString("10000", 58, 92, 20);
			graphics.drawRegion(cursorImage, 9, 0, 9, 5, Sprite.TRANS_ROT270, 45, 15 + menuChoice * 20, 20);
		}
		drawDialogText(graphics);
		if (showMessage) {
			// The box lasts seven paints: on the seventh messageTicks passes 6, is reset and hides
			// the box, while that paint still draws it.
			++messageTicks;
			if (messageTicks > 6) {
				messageTicks = 0;
				showMessage = false;
			}
			drawMessage(graphics);
		}
		graphics.translate(0, -hudImage.getHeight());
		graphics.drawImage(hudImage, 0, 0, 20);
		graphics.drawImage(hudImage, 0, screenHeight, 36);
		graphics.setColor(0);
		graphics.setFont(font);
		graphics.drawString("\u5730\u70b9:" + assets.getLocationName(location), 4, 2, 20);
		// The day number is shown only from step 4 on and before the last day.
		if (storyStep > 3 && dayCount < lastDay) {
			graphics.drawString("\u7b2c" + dayCount + "\u5929", 4, screenHeight, 36);
		}
	}

	/**
	 * Fills the panel black, draws the location backdrop top-centred, then the standing photo, the
	 * dialogue box and the speaker portrait.
	 */
	public void drawCharacter(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, panelHeight);
		graphics.drawImage(sceneImage, 88, 0, 17);
		// No photo at the three locations listed or from step 20 on. In the bedroom one fixed line
		// swaps in the special portrait, found by comparing the line text.
		if (storyStep < 20 && scriptId != wuHomeId && scriptId != peddlerId && scriptId != cityGateId) {
			if (scriptId == bedroomId) {
				if (assets.getDialogue(bedroomId).lines[talkIndex].equals("\u597d\u554a\uff0c\u4eca\u5929\u5c31\u8ba9\u4f60\u770b\u770b\u6211\u7684\u672c\u4e8b\u3002")) {
					graphics.drawImage(specialPortrait, 88, panelHeight - dialogBox.getHeight(), 33);
				}
				else {
					graphics.drawImage(photoImage, 88, panelHeight - dialogBox.getHeight(), 33);
				}
			}
			else {
				graphics.drawImage(photoImage, 88, panelHeight - dialogBox.getHeight(), 33);
			}
		}
		graphics.drawImage(dialogBox, 0, panelHeight, 36);
		// The speaker code of the current line picks both the name label and the portrait.
		talkSpeaker = assets.getDialogue(scriptId).codes[talkIndex];
		if (talkSpeaker == 100) {
			graphics.setColor(0);
			graphics.setFont(font);
			graphics.drawString("\u65c1\u767d:", 3, panelHeight - dialogBox.getHeight() + 2, 20);
		}
		else if (talkSpeaker == 50) {
			graphics.setColor(0);
			graphics.setFont(font);
			graphics.drawString("\u6df7\u6df7:", 3, panelHeight - dialogBox.getHeight() + 2, 20);
		}
		graphics.drawImage(portraitImages[talkSpeaker], 0, panelHeight - 1, 36);
	}

	/**
	 * Picks which itemTable rows the current location lists. The hall lists all 14 rows as an
	 * inventory; bedroom and kitchen list rows 6 to 12; the drug store rows 0 to 2; the gift store
	 * rows 6 to 9; the peddler rows 3 to 5 and 10 to 13. The row arrays themselves are reused, so
	 * buying or using through itemData changes itemTable. Other locations leave the previous lists
	 * in place.
	 */
	public void loadShopItems() {
		switch (scriptId) {
		case -1: {
			itemNames = shopItemNames;
			itemData = itemTable;
			break;
		}
		case -2: {
			itemNames = new String[] { shopItemNames[6], shopItemNames[7], shopItemNames[8], shopItemNames[9], shopItemNames[10], shopItemNames[11], shopItemNames[12] };
			itemData = new int[][] { itemTable[6], itemTable[7], itemTable[8], itemTable[9], itemTable[10], itemTable[11], itemTable[12] };
			break;
		}
		case -5: {
			itemNames = new String[] { shopItemNames[0], shopItemNames[1], shopItemNames[2] };
			itemData = new int[][] { itemTable[0], itemTable[1], itemTable[2] };
			break;
		}
		case -10: {
			itemNames = new String[] { shopItemNames[3], shopItemNames[4], shopItemNames[5], shopItemNames[10], shopItemNames[11], shopItemNames[12], shopItemNames[13] };
			itemData = new int[][] { itemTable[3], itemTable[4], itemTable[5], itemTable[10], itemTable[11], itemTable[12], itemTable[13] };
			break;
		}
		case -6: {
			itemNames = new String[] { shopItemNames[6], shopItemNames[7], shopItemNames[8], shopItemNames[9] };
			itemData = new int[][] { itemTable[6], itemTable[7], itemTable[8], itemTable[9] };
			break;
		}
		case -3: {
			itemNames = new String[] { shopItemNames[6], shopItemNames[7], shopItemNames[8], shopItemNames[9], shopItemNames[10], shopItemNames[11], shopItemNames[12] };
			itemData = new int[][] { itemTable[6], itemTable[7], itemTable[8], itemTable[9], itemTable[10], itemTable[11], itemTable[12] };
			break;
		}
		}
	}

	/**
	 * Draws up to visibleCount rows of itemNames, scrolled so selectedItem stays visible, with the
	 * pointer on the selected row.
	 */
	public void drawItemList(Graphics graphics, int visibleCount) {
		graphics.setColor(216, 216, 216);
		graphics.fillRect(10, 3, 156, 3 + font.getHeight() + 4 + fontHeight * visibleCount);
		graphics.setColor(143, 143, 143);
		graphics.drawRect(10, 3, 156, 3 + font.getHeight() + 4 + fontHeight * visibleCount);
		graphics.drawLine(10, 3 + font.getHeight() + 2, 166, 3 + font.getHeight() + 2);
		// Keeps the selection inside the window. Example: 4 rows, selectedItem 5 and scrollOffset
		// 0 give scrollOffset 5 - 4 + 1 = 2, showing rows 2 to 5.
		if (selectedItem < scrollOffset) {
			scrollOffset = selectedItem;
		}
		else if (scrollOffset < selectedItem - visibleCount + 1) {
			scrollOffset = selectedItem - visibleCount + 1;
		}
		graphics.setColor(0);
		graphics.setFont(font);
		graphics.drawString("\u540d\u79f0", 20, 5, 20);
		String priceLabel = "价格";
		// Hall, bedroom and kitchen show owned counts from column 1; shops show prices from column
		// 0.
		if (scriptId == bedroomId || scriptId == hallId || scriptId == kitchenId) {
			priceLabel = "数量";
		}
		graphics.drawString(priceLabel, 166 - font.getHeight() * 2 - 10, 5, 20);
		for (int r = 0; r < ((itemNames.length < visibleCount) ? itemNames.length : visibleCount); ++r) {
			graphics.drawString(itemNames[r + scrollOffset], 20, 3 + font.getHeight() + 4 + r * fontHeight, 20);
			int priceIdx = 0;
			if (scriptId == bedroomId || scriptId == hallId || scriptId == kitchenId) {
				priceIdx = 1;
			}
			// Anchor 24 is TOP | RIGHT, right-aligning the number at x 156.
			graphics.drawString(itemData[r + scrollOffset][priceIdx] + "", 156, 3 + font.getHeight() + 4 + r * fontHeight, 24);
		}
		graphics.drawRegion(cursorImage, cursorImage.getWidth() >> 1, 0, cursorImage.getWidth() >> 1, cursorImage.getHeight(), Sprite.TRANS_ROT270, 12, 3 + font.getHeight() + 4 + (font.getHeight() - cursorImage.getHeight()) / 2 + (selectedItem - scrollOffset) * fontHeight, 20);
	}

	/**
	 * Draws message one character per cell, six per row, in a grey box centred in the panel and
	 * raised 20 pixels. Example: 8 characters give 8 / 6 + 1 = 2 rows and a box 44 pixels high.
	 */
	public void drawMessage(Graphics graphics) {
		// Six characters per line in the message box
		final int lines = message.length() / 6 + 1;
		graphics.setColor(216, 216, 216);
		graphics.fillRect(28, (panelHeight - lines * 20 - 4) / 2 - 20, 120, lines * 20 + 4);
		graphics.setColor(143, 143, 143);
		graphics.drawRect(28, (panelHeight - lines * 20 - 4) / 2 - 20, 120, lines * 20 + 4);
		graphics.setColor(0);
		graphics.setFont(font);
		for (int i = 0; i < message.length(); ++i) {
			graphics.drawString(message.substring(i, i + 1), 30 + fontHeight * (i % 6), (panelHeight - lines * fontHeight - 4) / 2 + 2 + i / 6 * fontHeight - 20, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Draws the current dialogue line. Besides drawing, it sets dialogMode to 1 for choice lines,
	 * which keyPressed and applyChoice then act on.
	 */
	public void drawDialogText(Graphics graphics) {
		graphics.setFont(font);
		// A line starting with "_" is a two-way choice, the options separated by another "_"
		if (assets.getDialogue(scriptId).lines[talkIndex].substring(0, 1).equals("_")) {
			dialogMode = 1;
			// c becomes the index of the second "_", or the line length if there is none. Example:
			// "_AB_CD" gives c = 3, top row "AB" and bottom row "CD".
			int c = 0;
			for (int i = 1; i < assets.getDialogue(scriptId).lines[talkIndex].length(); ++i) {
				if (assets.getDialogue(scriptId).lines[talkIndex].substring(i, i + 1).equals("_")) {
					c = i;
					break;
				}
				c = assets.getDialogue(scriptId).lines[talkIndex].length();
			}
			graphics.setColor(0);
			// Without a second "_" the whole line, marker included, is drawn as one row with the
			// pointer fixed beside it.
			if (c < assets.getDialogue(scriptId).lines[talkIndex].length()) {
				lineTop = assets.getDialogue(scriptId).lines[talkIndex].substring(1, c);
				lineBottom = assets.getDialogue(scriptId).lines[talkIndex].substring(c + 1, assets.getDialogue(scriptId).lines[talkIndex].length());
				graphics.drawString(lineTop, 55, panelHeight - dialogBox.getHeight() + 4, 20);
				graphics.drawString(lineBottom, 55, panelHeight - dialogBox.getHeight() + 4 + font.getHeight() + 2, 20);
				if (dialogMode < 2) {
					// Pointer left of the option rows, moved down by font height + 2 for choice 1.
					graphics.drawRegion(cursorImage, cursorImage.getWidth() >> 1, 0, cursorImage.getWidth() >> 1, cursorImage.getHeight(), Sprite.TRANS_ROT270, 51, panelHeight - dialogBox.getHeight() + 2 + (font.getHeight() - cursorImage.getHeight()) / 2 + menuChoice * (font.getHeight() + 2), 20);
				}
			}
			else {
				System.out.println("`````````````talknum = " + talkIndex);
				graphics.drawString(assets.getDialogue(scriptId).lines[talkIndex], 55, panelHeight - dialogBox.getHeight() + 4, 20);
				if (dialogMode < 2) {
					graphics.drawRegion(cursorImage, cursorImage.getWidth() >> 1, 0, cursorImage.getWidth() >> 1, cursorImage.getHeight(), Sprite.TRANS_ROT270, 51, panelHeight - dialogBox.getHeight() + 2 + (font.getHeight() - cursorImage.getHeight()) / 2, 20);
				}
			}
		}
		else {
			// When the line equals this fixed text it is also handled as a choice, so up, down and
			// confirm treat it as mode 1.
			if (assets.getDialogue(scriptId).lines[talkIndex].equals("\u4e0b\u591a\u5c11\uff1f")) {
				dialogMode = 1;
			}
			// Blinking prompt below the box: cursorBlink picks the left or right half of the
			// cursor image.
			if (dialogMode < 2) {
				graphics.drawRegion(cursorImage, cursorBlink * (cursorImage.getWidth() >> 1), 0, cursorImage.getWidth() >> 1, cursorImage.getHeight(), Sprite.TRANS_NONE, 88, panelHeight - 1, 33);
			}
			// Row count rounded up. Example: 20 characters give 20 / 7 + 1 = 3.
			if (assets.getDialogue(scriptId).lines[talkIndex].length() % charsPerLine > 0) {
				pageCount = assets.getDialogue(scriptId).lines[talkIndex].length() / charsPerLine + 1;
			}
			else {
				pageCount = assets.getDialogue(scriptId).lines[talkIndex].length() / charsPerLine;
			}
			// With more than two rows left from pageIndex, two full rows are drawn and keyPressed
			// moves pageIndex by 2. Otherwise the rest is drawn one character per 16-pixel cell,
			// seven per row. Example: 20 characters show rows 0 and 1, then at pageIndex 2 the
			// last 6 characters.
			if (pageCount - pageIndex > 2) {
				lineTop = assets.getDialogue(scriptId).lines[talkIndex].substring(pageIndex * charsPerLine, (pageIndex + 1) * charsPerLine);
				lineBottom = assets.getDialogue(scriptId).lines[talkIndex].substring((pageIndex + 1) * charsPerLine, (pageIndex + 2) * charsPerLine);
				graphics.drawString(lineTop, 55, panelHeight - dialogBox.getHeight() + 4, 20);
				graphics.drawString(lineBottom, 55, panelHeight - dialogBox.getHeight() + 4 + font.getHeight() + 2, 20);
			}
			else {
				lineTop = assets.getDialogue(scriptId).lines[talkIndex].substring(pageIndex * charsPerLine, assets.getDialogue(scriptId).lines[talkIndex].length());
				for (int i = 0; i < lineTop.length(); ++i) {
					graphics.drawString(lineTop.substring(i, i + 1), 60 + 16 * (i % charsPerLine), 119 + i / charsPerLine * 20, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
	}

	/**
	 * Day change animation and router, one frame per paint. Frames 0 to 8 grow a black square in
	 * every tile until the screen is covered, frames 9 to 25 show a text card, and after that the
	 * next state is chosen. setState resets transitionFrame when this state is left.
	 */
	public void drawTransition(Graphics graphics) {
		if (transitionFrame < 9) {
			// The day is counted at frame 3, and only during steps 4 to 19.
			if (transitionFrame == 3 && storyStep > 3 && storyStep < 20) {
				++dayCount;
			}
			// Cleared on each of these frames, so the old peddler cell is gone before frame 10
			// places a new one.
			collisionMap[goodsCell / 100][goodsCell % 100] = 0;
			graphics.setColor(0);
			for (int row = 0; row < 13; ++row) {
				for (int col = 0; col < 11; ++col) {
					// Square sides run 1, 3, ... 17 pixels; at 17 each 16-pixel tile is fully
					// covered.
					graphics.fillRect(col * tileSize, row * tileSize, transitionFrame * 2 + 1, transitionFrame * 2 + 1);
				}
			}
			++transitionFrame;
			return;
		}
		if (transitionFrame <= 25) {
			// Frame 10 saves progress, with state still the transition state and transitionFrame
			// at 10, and places a peddler for the new day.
			if (transitionFrame == 10 && dayCount <= lastDay) {
				try {
					saveGame();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				if (storyStep > 3 && dayCount <= lastDay) {
					spawnEvent();
				}
			}
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			graphics.setColor(255, 255, 255);
			graphics.setFont(font);
			// The card depends on day and step: steps 2, 3 and 18 have fixed lines, other days
			// show the days left, and past the last day the text depends on stamina and step.
			if (dayCount < lastDay) {
				if (storyStep == 2) {
					graphics.drawString("\u897f\u95e8\u5e86\u6765\u5230\u4e86", 88, 102 - font.getHeight() - 2, 33);
					graphics.drawString("\u53a8\u623f\u3002", 88, 102, 33);
				}
				else if (storyStep == 3) {
					graphics.drawString("\u897f\u95e8\u5e86\u6765\u5230\u4e86", 88, 102 - font.getHeight() - 2, 33);
					graphics.drawString("\u5367\u5ba4\u3002", 88, 102, 33);
				}
				else if (storyStep == 18) {
					graphics.drawString("\u7ec8\u4e8e\u6446\u5e73\u4e86\uff0c\u56de\u5bb6", 88, 102 - font.getHeight() - 2, 33);
					graphics.drawString("\u5411\u5a18\u5b50\u62a5\u544a\u5427\u3002", 88, 102, 33);
				}
				else {
					graphics.drawString("\u79bb\u6b66\u677e\u56de\u6765\u8fd8\u6709" + (lastDay - dayCount) + "\u5929", 88, 102, 33);
				}
			}
			else if (dayCount == lastDay) {
				graphics.drawString("\u6700\u540e\u4e00\u5929\u4e86\uff0c\u8d76\u7d27\u5427\uff01", 88, 102, 33);
			}
			else if (dayCount > lastDay) {
				if (stamina <= 0) {
					graphics.drawString("\u897f\u95e8\u5e86:\u6211\u4e0d\u884c\u4e86...", 88, 102 - font.getHeight() - 2, 33);
					graphics.drawString("\u6b66\u5927\uff0c\u4f60\u522b\u8fc7\u6765\u554a\uff01", 88, 102, 33);
				}
				else if (storyStep < 19) {
					graphics.drawString("\u897f\u95e8\u5e86\u5230\u4e86\u72ee\u5b50\u697c", 88, 102 - font.getHeight() - 2, 33);
					graphics.drawString("\u559d\u9152\u4f5c\u4e50\u3002", 88, 102, 33);
				}
				else if (storyStep == 19) {
					graphics.drawString("\u897f\u95e8\u5e86\uff1a\u4e0d\u77e5\u6625\u6885", 88, 102 - font.getHeight() - 2, 33);
					graphics.drawString("\u7684\u4e8b\u513f\u600e\u4e48\u6837\u4e86\uff0c", 88, 102, 33);
					graphics.drawString("\u95ee\u95ee\u91d1\u83b2\u5427\uff0c", 88, 102 + font.getHeight() + 2, 33);
				}
				else {
					// Steps 20 and up skip the card and are routed on the next paint.
					transitionFrame = 26;
				}
			}
			++transitionFrame;
			return;
		}
		// Steps 2, 3 and 18 go straight into the kitchen, bedroom or hall script; any other step
		// before the end returns to the map at the start position with eventCount reset for the
		// new day.
		if (dayCount <= lastDay) {
			if (storyStep == 2) {
				scriptId = kitchenId;
				setState(locationState);
			}
			else if (storyStep == 3) {
				scriptId = bedroomId;
				setState(locationState);
			}
			else if (storyStep == 18) {
				scriptId = hallId;
				setState(locationState);
			}
			else {
				eventCount = 0;
				// Start position: 5 tiles across and 5.5 tiles down, (80, 88), with the map
				// scrolled one tile.
				playerScreenX = 5 * tileSize;
				playerScreenY = 5 * tileSize + tileSize / 2;
				mapOffsetX = -tileSize;
				mapOffsetY = 0;
				savedOffsetX = -tileSize;
				savedOffsetY = 0;
				facing = facingDown;
				walkFrame = 0;
				setState(mapState);
			}
		}
		else if (dayCount > lastDay) {
			if (stamina <= 0) {
				setState(endingState);
			}
			else if (storyStep < 19) {
				// The days ran out before the story finished. Step 23 routes through the lion tower
				// script, whose end returns here and then reaches the ending.
				storyStep = 23;
				System.out.println(storyScene);
				storyScene = true;
				scriptId = lionTowerId;
				setState(locationState);
			}
			else if (storyStep == 19) {
				// Step 19 picks the ending: both affections at 100 give step 20, only the first at
				// 100 gives 21, otherwise 22; the hall script then plays it.
				if (affection >= 100) {
					if (chunmeiAffection >= 100) {
						storyStep = 20;
					}
					else {
						storyStep = 21;
					}
				}
				else {
					storyStep = 22;
				}
				scriptId = hallId;
				setState(locationState);
			}
			else {
				setState(endingState);
			}
		}
	}

	/**
	 * Places the peddler for the day on a random free cell.
	 */
	public void spawnEvent() {
		// Index into emptyCells; the stored Integer is parsed back through its string form.
		final int idx = Math.abs(random.nextInt()) % emptyCells.size();
		goodsCell = Integer.parseInt(emptyCells.elementAt(idx).toString());
		// Stepping on this cell now opens the peddler script. drawTransition sets the cell back to
		// 0 at the next day transition, so emptyCells stays valid.
		collisionMap[goodsCell / 100][goodsCell % 100] = peddlerId;
	}

	/**
	 * Ending screen, advanced per paint. Frames 0 to 7 grow black squares up to 8 pixels,
	 * releasing the map and location images at frame 0 and loading the ending picture at frame 6
	 * unless stamina ran out. Then the ending text is drawn below the picture, or at a fixed
	 * height when there is none.
	 */
	public void drawEnding(Graphics graphics) {
		if (transitionFrame < 8) {
			graphics.setColor(0);
			for (int row = 0; row < 13; ++row) {
				for (int col = 0; col < 11; ++col) {
					graphics.fillRect(col * tileSize, row * tileSize, transitionFrame + 1, transitionFrame + 1);
				}
			}
			if (transitionFrame == 0) {
				releaseImages();
			}
			if (transitionFrame == 6 && stamina > 0) {
				backgroundImage = assets.getEndingImage();
			}
			++transitionFrame;
			return;
		}
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		if (stamina > 0) {
			graphics.drawImage(backgroundImage, 88, 0, 17);
		}
		final String[] lines = assets.getEndingText();
		graphics.setColor(3407616);
		graphics.setFont(font);
		for (int i = 0; i < lines.length; ++i) {
			if (stamina <= 0) {
				graphics.drawString(lines[i], fontHeight - 2, 53 + fontHeight * i, 20);
			}
			else {
				graphics.drawString(lines[i], fontHeight - 2, backgroundImage.getHeight() + 3 + fontHeight * i, 20);
			}
		}
		graphics.drawString("\u83dc\u5355", 2, screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
	}

	public void drawLoading(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		graphics.setColor(255, 255, 255);
		graphics.setFont(font);
		graphics.drawString("读取中......", 88, 102, 33);
	}

	/**
	 * Game loop on the thread from showNotify; it stops once thread no longer refers to the
	 * running thread. Each tick advances the current state, repaints and sleeps out the rest of
	 * frameDelay: a tick taking 12 ms sleeps 38 ms.
	 */
	public void run() {
		try {
			while (Thread.currentThread() == thread) {
				frameStartTime = System.currentTimeMillis();
				switch (state) {
				// First tick: leave noState for the splash.
				case -100: {
					setState(splashState);
					break;
				}
				case -2: {
					// Splash and cover each last about 21 ticks, roughly a second at 50 ms.
					if (stateFrames > 20) {
						setState(coverState);
					}
					++stateFrames;
					break;
				}
				case -1: {
					if (stateFrames > 20) {
						setState(titleState);
					}
					++stateFrames;
					break;
				}
				case 6: {
					mainMIDlet.quitApp();
					break;
				}
				case 12: {
					// Backing out of the pause menu returns to the map, the only state that opens
					// it.
					if (Math.abs(lastKey) == 21) {
						lastKey = 0;
						setState(mapState);
						break;
					}
					break;
				}
				case 13: {
					if (Math.abs(lastKey) == 21) {
						setState(lastState);
					}
					break;
				}
				case 11: {
					// The intro lasts about 31 ticks, then opens the location in scriptId, which
					// starts as the hall and is reset to it by resetGame.
					if (stateFrames > 30) {
						setState(locationState);
					}
					++stateFrames;
					break;
				}
				case 14: {
					// Loading phase: images of the previous screen are dropped at tick 0 and the
					// map images loaded at tick 4, while paint shows the loading screen.
					if (stateFrames < 5) {
						if (stateFrames == 0) {
							releaseImages();
						}
						if (stateFrames == 4) {
							objectImages = assets.getCityDownFrames();
							tileImages = assets.getGroundFrames();
							characterImages = assets.getPersonFrames();
							topImages = assets.getCityUpFrames();
							cloudImage = assets.getCloudImage();
							birdImages = assets.getBirdFrames();
						}
						++stateFrames;
					}
					++animTick;
					if (Math.abs(lastKey) == 21) {
						lastKey = 0;
						setState(pauseState);
					}
					// Moves the player on every tick while moving is set.
					updatePlayer();
					break;
				}
				case 15: {
					// Same loading phase for a location; the bedroom also loads its special
					// portrait.
					if (stateFrames < 5) {
						if (stateFrames == 0) {
							releaseImages();
						}
						if (stateFrames == 4) {
							portraitImages = assets.getHeadFrames();
							sceneImage = assets.getSceneImage(scriptId);
							photoImage = assets.getPhotoImage(scriptId);
							dialogBox = assets.getBoardImage();
							if (scriptId == bedroomId) {
								specialPortrait = assets.getXxImage();
							}
						}
						++stateFrames;
					}
					cursorBlink = ((cursorBlink == 0) ? 1 : 0);
					// The script is over once talkIndex passes its last line, either by reading
					// through or by a jump of 100 when backing out. Story effects are applied
					// first, then the next state is chosen.
					if (talkIndex >= assets.getDialogue(scriptId).lines.length) {
						applyStateEffects();
						// The opening steps go through a day transition, which routes to the next
						// scripted room.
						if (storyStep == 1 || storyStep == 2 || storyStep == 3) {
							setState(transitionState);
						}
						else if (storyStep > 3 && storyStep < 20) {
							// eventCount counts visits in the current day; a third visit ends the
							// day. Choice 1 in the drug store, gift store or casino scripts does
							// not count.
							if (menuChoice != 1 || (scriptId != drugStoreId && scriptId != giftStoreId && scriptId != casinoId)) {
								++eventCount;
							}
							// Running out of stamina sets dayCount past 30, which sends
							// drawTransition into its final branch.
							if (stamina <= 0) {
								dayCount = 31;
								setState(transitionState);
							}
							else if (dialogMode == 5 || eventCount > 2) {
								talkIndex = 0;
								setState(transitionState);
							}
							else {
								setState(mapState);
							}
						}
						else {
							// Steps 20 and up: the transition's last branch leads to the ending
							// screen.
							if (stamina <= 0) {
								dayCount = 31;
							}
							setState(transitionState);
						}
						break;
					}
					break;
				}
				case 17: {
					// Backing out of the ending resets the game and opens the main menu.
					if (Math.abs(lastKey) == 21) {
						releaseImages();
						resetGame();
						setState(menuState);
						break;
					}
					break;
				}
				}
				repaint();
				if (System.currentTimeMillis() - frameStartTime < frameDelay) {
					try {
						Thread.sleep(frameDelay - (System.currentTimeMillis() - frameStartTime));
					} catch (Exception ex) {
						System.out.println("sleep error");
						ex.printStackTrace();
					}
				}
				repaint();
				System.gc();
			}
		} catch (Exception ex2) {
			ex2.printStackTrace();
		}
	}

	/**
	 * Handles a key in the location state after keyPressed has moved the selection. A confirm key
	 * (20, 22 or 53) while a choice or list is up applies the rule of the current location; a back
	 * key closes lists.
	 */
	public void applyChoice() {
		if ((Math.abs(lastKey) == 22 || Math.abs(lastKey) == 20 || lastKey == 53) && dialogMode > 0) {
			switch (scriptId) {
			case -1: {
				if (dialogMode == 2) {
					// Hall inventory: only rows 0 to 5 can be used here, and only when owned. The
					// effect is added to stamina, capped at 100; row 5 has effect -99, so it
					// lowers stamina by 99.
					if (selectedItem <= 5 && itemData[selectedItem][1] != 0) {
						showMessage = true;
						--itemData[selectedItem][1];
						stamina += itemData[selectedItem][2];
						message = "\u4f53\u529b\u589e\u52a0\u4e86" + itemData[selectedItem][2] + " \u70b9";
						if (stamina > 100) {
							stamina = 100;
						}
					}
					else {
						showMessage = true;
						message = "\u65e0\u6cd5\u4f7f\u7528";
						lastKey = 0;
					}
					break;
				}
				if (dialogMode == 1) {
					if (menuChoice == 0) {
						dialogMode = 2;
						++talkIndex;
						lastKey = 0;
					}
					// Asking for money pays 0, 1000 or 3000 by randomRoll, each about a third of
					// the time.
					if (menuChoice == 1) {
						showMessage = true;
						switch (randomRoll) {
						case 0: {
							message = "\u83b7\u5f97\u91d1\u94b1 0";
							break;
						}
						case 1: {
							gold += 1000;
							message = "\u83b7\u5f97\u91d1\u94b1 1000";
							break;
						}
						case 2: {
							gold += 3000;
							message = "\u83b7\u5f97\u91d1\u94b1 3000";
							break;
						}
						}
						dialogMode = 0;
						++talkIndex;
					}
					break;
				}
				break;
			}
			case -2: {
				if (dialogMode == 1) {
					System.out.println(storyScene + "  " + storyStep);
					// Choice 0 trades stamina for affection: above 70 it costs 50 and adds 5, from
					// 51 to 70 it costs 20 with no change, at 50 or less affection drops by 5.
					// Mode 5 ends the day when the script finishes. Example: stamina 80 and
					// affection 60 become 30 and 65.
					if (menuChoice == 0) {
						showMessage = true;
						dialogMode = 5;
						if (stamina > 70) {
							affection += 5;
							stamina -= 50;
							message = "\u597d\u611f\u5ea6\u52a05\u70b9";
						}
						else if (stamina > 50) {
							stamina -= 20;
							message = "\u597d\u611f\u5ea6\u4e0d\u53d8";
						}
						else {
							affection -= 5;
							message = "\u597d\u611f\u5ea6\u51cf5\u70b9";
						}
						++talkIndex;
					}
					else if (menuChoice == 1) {
						dialogMode = 2;
						++talkIndex;
						lastKey = 0;
					}
				}
				else if (dialogMode == 2) {
					// Giving a gift adds its effect value to affection and uses one up; with none
					// owned only the message shows and the list stays open.
					showMessage = true;
					if (itemData[selectedItem][1] == 0) {
						message = "\u65e0\u6b64\u7269\u54c1";
					}
					else {
						--itemData[selectedItem][1];
						affection += itemData[selectedItem][2];
						message = "\u597d\u611f\u589e\u52a0\u4e86 " + itemData[selectedItem][2] + " \u70b9";
						dialogMode = 0;
					}
				}
				// Affection is capped at 100 after each action at this location.
				if (affection > 100) {
					affection = 100;
				}
				break;
			}
			case -3: {
				if (dialogMode == 1) {
					// randomRollB 0, about one visit in three, makes this a judged choice: with
					// randomRoll 0 or 1, choice 0 costs 5 and choice 1 gains 5 affection; with
					// randomRoll 2, choice 0 restores 50 stamina instead. Otherwise choice 1 opens
					// the gift list.
					if (randomRollB == 0) {
						showMessage = true;
						dialogMode = 0;
						if (randomRoll == 0 || randomRoll == 1) {
							if (menuChoice == 0) {
								message = "\u597d\u611f\u51cf\u5c115\u70b9";
								chunmeiAffection -= 5;
							}
							else if (menuChoice == 1) {
								message = "\u597d\u611f\u589e\u52a05\u70b9";
								chunmeiAffection += 5;
							}
						}
						else if (randomRoll == 2) {
							if (menuChoice == 0) {
								stamina += 50;
								message = "\u4f53\u529b\u6062\u590d50";
								if (stamina > 100) {
									stamina = 100;
								}
							}
							else if (menuChoice == 1) {
								message = "\u597d\u611f\u589e\u52a05\u70b9";
								chunmeiAffection += 5;
							}
						}
						++talkIndex;
					}
					else if (menuChoice == 0) {
						++talkIndex;
						dialogMode = 0;
					}
					else if (menuChoice == 1) {
						dialogMode = 2;
						++talkIndex;
						lastKey = 0;
					}
				}
				else if (dialogMode == 2) {
					showMessage = true;
					if (itemData[selectedItem][1] == 0) {
						message = "\u65e0\u6b64\u7269\u54c1";
					}
					else {
						System.out.println("goodsSelectednum = " + selectedItem);
						chunmeiAffection += itemData[selectedItem][2];
						message = "\u597d\u611f\u589e\u52a0\u4e86 " + itemData[selectedItem][2] + " \u70b9";
						--itemData[selectedItem][1];
						dialogMode = 0;
						++talkIndex;
					}
				}
				if (chunmeiAffection > 100) {
					chunmeiAffection = 100;
				}
				break;
			}
			case -5: {
				if (dialogMode == 2) {
					// Buying takes the price from column 0 and adds to the count in column 1; it
					// is refused when gold is below the price, and the list stays open for more.
					if (gold < itemData[selectedItem][0]) {
						message = "\u94b1\u4e0d\u591f";
					}
					else {
						++itemData[selectedItem][1];
						gold -= itemData[selectedItem][0];
						message = "\u6570\u91cf +1";
						if (scriptId == peddlerId) {
							dialogMode = 0;
						}
					}
					showMessage = true;
					lastKey = 0;
				}
				else if (dialogMode == 1) {
					if (menuChoice == 0) {
						dialogMode = 2;
						++talkIndex;
						lastKey = 0;
					}
					if (menuChoice == 1) {
						dialogMode = 0;
						++talkIndex;
					}
				}
				break;
			}
			case -6: {
				if (dialogMode == 1) {
					if (menuChoice == 0) {
						dialogMode = 2;
						++talkIndex;
						lastKey = 0;
					}
					else if (menuChoice == 1) {
						dialogMode = 0;
						++talkIndex;
					}
				}
				else if (dialogMode == 2) {
					if (gold < itemData[selectedItem][0]) {
						message = "\u94b1\u4e0d\u591f";
					}
					else {
						++itemData[selectedItem][1];
						gold -= itemData[selectedItem][0];
						message = "\u6570\u91cf+1";
					}
					showMessage = true;
					lastKey = 0;
				}
				break;
			}
			case -7: {
				// The second choice needs the map item (row 13); without it only the message shows
				// and the choice stays up.
				if (menuChoice == 1 && itemTable[13][1] == 0) {
					showMessage = true;
					message = "\u6ca1\u4e70\u85cf\u5b9d\u56fe\uff0c\u53ea\u6709\u53bb\u6563\u6b65\u4e86\u3002";
				}
				else {
					dialogMode = 0;
					++talkIndex;
					// A fresh 0 to 3 roll: choice 0 gives +20 or -20 stamina or +100 or -100 gold,
					// clamped at 100 and 0; choice 1 uses up the map for 500, 2000, 5000 or 10000
					// gold.
					randomRoll = Math.abs(random.nextInt()) % 4;
					if (menuChoice == 0) {
						switch (randomRoll) {
						case 0: {
							stamina += 20;
							if (stamina > 100) {
								stamina = 100;
								break;
							}
							break;
						}
						case 1: {
							stamina -= 20;
							if (stamina < 0) {
								stamina = 0;
								break;
							}
							break;
						}
						case 2: {
							gold += 100;
							break;
						}
						case 3: {
							gold -= 100;
							if (gold < 0) {
								gold = 0;
								break;
							}
							break;
						}
						}
					}
					if (menuChoice == 1) {
						--itemTable[13][1];
						switch (randomRoll) {
						case 0: {
							gold += 500;
							break;
						}
						case 1: {
							gold += 2000;
							break;
						}
						case 2: {
							gold += 5000;
							break;
						}
						case 3: {
							gold += 10000;
							break;
						}
						}
					}
				}
				break;
			}
			case -8: {
				// Paying 500 or 1000 moves on; without enough gold talkIndex jumps to the script's
				// last line instead.
				if (menuChoice == 0) {
					++talkIndex;
					dialogMode = 0;
					if (gold < 500) {
						talkIndex = assets.getDialogue(lionTowerId).lines.length - 1;
					}
					else {
						showMessage = true;
						gold -= 500;
						message = "\u91d1\u94b1\u51cf\u5c11500";
					}
				}
				else if (menuChoice == 1) {
					++talkIndex;
					dialogMode = 0;
					if (gold < 1000) {
						talkIndex = assets.getDialogue(lionTowerId).lines.length - 1;
					}
					else {
						showMessage = true;
						gold -= 1000;
						message = "\u91d1\u94b1\u51cf\u5c111000";
					}
				}
				break;
			}
			case -9: {
				// The casino takes three presses: choice 0 throws three dice of 1 to 6 and opens
				// the bet panel, the bet is taken if gold covers it, and then the guess is
				// settled.
				if (dieMode == 0) {
					dialogMode = 0;
					++talkIndex;
					if (menuChoice == 0) {
						dice1 = Math.abs(random.nextInt()) % 6 + 1;
						dice2 = Math.abs(random.nextInt()) % 6 + 1;
						dice3 = Math.abs(random.nextInt()) % 6 + 1;
						dieMode = 1;
					}
				}
				else if (dieMode == 1) {
					switch (menuChoice) {
					case 0: {
						bet = 100;
						break;
					}
					case 1: {
						bet = 500;
						break;
					}
					case 2: {
						bet = 1000;
						break;
					}
					case 3: {
						bet = 5000;
						break;
					}
					case 4: {
						bet = 10000;
						break;
					}
					}
					// Without enough gold dieMode stays 1 so another bet can be picked; menuChoice
					// is reset either way.
					if (gold < bet) {
						showMessage = true;
						message = "\u94b1\u4e0d\u591f\uff01";
					}
					else {
						gold -= bet;
						dieMode = 2;
						dialogMode = 0;
						++talkIndex;
					}
					menuChoice = 0;
				}
				else if (dieMode == 2) {
					// Choice 0 bets on a total above 9, choice 1 on 9 or less
					if (menuChoice == ((dice1 + dice2 + dice3 > 9) ? 0 : 1)) {
						// A win pays back twice the bet. Example: dice 4, 3 and 5 total 12, so
						// choice 0 wins; with bet 500 gold goes from 3000 to 2500 to 3500.
						gold += 2 * bet;
					}
					dialogMode = 0;
					++talkIndex;
				}
				break;
			}
			case -10: {
				if (dialogMode == 2) {
					if (gold < itemData[selectedItem][0]) {
						message = "\u94b1\u4e0d\u591f";
					}
					else {
						++itemData[selectedItem][1];
						gold -= itemData[selectedItem][0];
						message = "\u6570\u91cf+1";
						// The peddler sells one item per visit: the list closes after a purchase.
						if (scriptId == peddlerId) {
							dialogMode = 0;
						}
					}
					showMessage = true;
					lastKey = 0;
				}
				else if (dialogMode == 1) {
					if (menuChoice == 0) {
						dialogMode = 2;
						++talkIndex;
						lastKey = 0;
					}
					else if (menuChoice == 1) {
						dialogMode = 0;
						++talkIndex;
					}
				}
				break;
			}
			}
		}
		// Key 21 backs out. Closing a list in the kitchen or bedroom scripts also ends the visit by
		// pushing talkIndex past the last line.
		if (Math.abs(lastKey) == 21) {
			if (dialogMode == 2 && dialogMode <= 18) {
				dialogMode = 0;
				++talkIndex;
				if (scriptId == kitchenId || scriptId == bedroomId) {
					talkIndex += 100;
				}
			}
			switch (scriptId) {
			case -9: {
				// Backing out of the bet panel ends the casino visit.
				if (dieMode == 1) {
					talkIndex += 100;
					dieMode = 0;
					dialogMode = 0;
					break;
				}
				break;
			}
			}
		}
		// The key is consumed here whatever it did.
		lastKey = 0;
	}

	/**
	 * Changes state in two steps, clean-up for the state being left and set-up for the new one.
	 * lastKey and stateFrames are reset, so the new state does not see the old key and its loading
	 * phase runs again. Calling it with the current state reruns both steps, which the load menu
	 * entries use to rebuild the loaded state.
	 */
	public void setState(int newState) {
		lastKey = 0;
		stateFrames = 0;
		switch (state) {
		case -2: {
			splashImage = null;
			break;
		}
		case 0: {
			backgroundImage = null;
			footerImage = null;
			break;
		}
		case 1: {
			backgroundImage = null;
			break;
		}
		case 13: {
			backgroundImage = null;
			break;
		}
		case 4: {
			backgroundImage = null;
			break;
		}
		case 12: {
			backgroundImage = null;
			break;
		}
		// Leaving the map drops any pending message.
		case 14: {
			messageTicks = 0;
			showMessage = false;
			break;
		}
		case 15: {
			// Spawned goods cells are cleared only under this condition; drawTransition clears
			// them in all other cases.
			if (storyStep == 1 && storyStep < 19 && scriptId == peddlerId) {
				collisionMap[goodsCell / 100][goodsCell % 100] = 0;
			}
			dieMode = 0;
			// Back on the map at the offset held before the step that entered the location.
			mapOffsetX = savedOffsetX;
			mapOffsetY = savedOffsetY;
			talkIndex = 0;
			selectedItem = 0;
			showMessage = false;
			dialogMode = 0;
			message = null;
			transitionFrame = 0;
			menuChoice = 0;
			// 0 matches no location id, so no script stays selected after leaving.
			scriptId = 0;
			break;
		}
		case 16: {
			transitionFrame = 0;
			break;
		}
		}
		switch (newState) {
		case -1: {
			coverImage = assets.getLogoImage();
			break;
		}
		case -2: {
			splashImage = assets.getFirstImage();
			break;
		}
		case 0: {
			backgroundImage = assets.getBackImage();
			footerImage = assets.getLogo1Image();
			break;
		}
		case 1: {
			backgroundImage = assets.getMenuBackImage();
			break;
		}
		case 13: {
			backgroundImage = assets.getMenuBackImage();
			break;
		}
		case 4: {
			backgroundImage = assets.getMenuBackImage();
			break;
		}
		case 12: {
			backgroundImage = assets.getMenuBackImage();
			break;
		}
		case 15: {
			// Entering a location: decide whether its story scene plays, roll the two random
			// values into thirds (0 to 9, 10 to 19, 20 to 29 out of 30), and start at the first
			// line.
			updateStoryScene();
			final int rollA = Math.abs(random.nextInt()) % 30;
			if (rollA < 10) {
				randomRoll = 0;
			}
			else if (rollA < 20) {
				randomRoll = 1;
			}
			else {
				randomRoll = 2;
			}
			final int rollB = Math.abs(random.nextInt()) % 30;
			if (rollB < 10) {
				randomRollB = 0;
			}
			else if (rollB < 20) {
				randomRollB = 1;
			}
			else {
				randomRollB = 2;
			}
			talkIndex = 0;
			break;
		}
		case 17: {
			if (storyStep == 20) {
				break;
			}
			break;
		}
		}
		// lastState becomes the state being left, even when newState equals it.
		lastState = state;
		state = newState;
	}

	/**
	 * Drops the map and location images so the garbage collector can free them before the next
	 * screen loads; menu backgrounds are handled in setState instead.
	 */
	public void releaseImages() {
		tileImages = null;
		objectImages = null;
		topImages = null;
		characterImages = null;
		portraitImages = null;
		sceneImage = null;
		photoImage = null;
		dialogBox = null;
		System.gc();
	}

	/**
	 * Restores the starting values of progress, position and dialogue fields and empties every
	 * item count; callers follow with setState. state becomes noState so that setState's clean-up
	 * step finds nothing to do.
	 */
	public void resetGame() {
		gold = 3000;
		affection = 60;
		chunmeiAffection = 20;
		stamina = 100;
		state = noState;
		scriptId = hallId;
		storyStep = 1;
		dayCount = 1;
		eventCount = 0;
		facing = facingDown;
		walkFrame = 0;
		moving = false;
		for (int i = 0; i < itemTable.length; ++i) {
			itemTable[i][1] = 0;
		}
		talkIndex = 0;
		selectedItem = 0;
		scrollOffset = 0;
		menuChoice = 0;
		textScroll = 0;
		pageIndex = 0;
		dialogMode = 0;
		dieMode = 0;
		showMessage = false;
		messageTicks = 0;
		lastCellValue = 0;
		transitionFrame = 0;
		// The goods cell is cleared before its position is forgotten, so no peddler stays behind.
		collisionMap[goodsCell / 100][goodsCell % 100] = 0;
		goodsCell = 0;
		playerScreenX = 80;
		playerScreenY = 88;
		mapOffsetX = -tileSize;
		mapOffsetY = 0;
		savedOffsetX = -tileSize;
		savedOffsetY = 0;
		dice1 = 0;
		dice2 = 0;
		dice3 = 0;
	}

	/**
	 * Reads the saved record into the game fields and returns true, or returns false after
	 * re-entering the current state. The finally block closes the record store whenever it was
	 * opened.
	 */
	public boolean loadGame() {
		try {
			recordStore = RecordStore.openRecordStore("JPM_3", false);
			// The field order must match saveGame exactly: 13 values, then one count per itemTable
			// row. A shorter record is refused before any field is set.
			final byte[] data = recordStore.getRecord(1);
			// 12 ints and one boolean take 49 bytes, plus 4 bytes per item row: 49 + 14 * 4 = 105
			// bytes.
			if (data.length < 12 * 4 + 1 + itemTable.length * 4) {
				throw new EOFException();
			}
			final ByteArrayInputStream bin = new ByteArrayInputStream(data);
			final DataInputStream in = new DataInputStream(bin);
			gold = in.readInt();
			affection = in.readInt();
			chunmeiAffection = in.readInt();
			stamina = in.readInt();
			transitionFrame = in.readInt();
			dayCount = in.readInt();
			playerScreenX = in.readInt();
			playerScreenY = in.readInt();
			mapOffsetX = in.readInt();
			mapOffsetY = in.readInt();
			storyStep = in.readInt();
			// The saved state is the transition state, since the only call to saveGame is in
			// drawTransition; callers re-enter it through setState.
			state = in.readInt();
			storyScene = in.readBoolean();
			for (int i = 0; i < itemTable.length; ++i) {
				itemTable[i][1] = in.readInt();
			}
			return true;
		} catch (Exception e) {
			// On failure the current state is entered again through setState, and the caller
			// is told that nothing was loaded.
			setState(state);
			e.printStackTrace();
			return false;
		} finally {
			if (recordStore != null) {
				try {
					recordStore.closeRecordStore();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			recordStore = null;
		}
	}

	/**
	 * Writes the same fields loadGame reads, in the same order, to record 1, creating the store on
	 * the first save.
	 */
	public void saveGame() {
		try {
			recordStore = RecordStore.openRecordStore("JPM_3", true);
			final ByteArrayOutputStream bos = new ByteArrayOutputStream();
			final DataOutputStream out = new DataOutputStream(bos);
			out.writeInt(gold);
			out.writeInt(affection);
			out.writeInt(chunmeiAffection);
			out.writeInt(stamina);
			out.writeInt(transitionFrame);
			out.writeInt(dayCount);
			out.writeInt(playerScreenX);
			out.writeInt(playerScreenY);
			out.writeInt(mapOffsetX);
			out.writeInt(mapOffsetY);
			out.writeInt(storyStep);
			out.writeInt(state);
			out.writeBoolean(storyScene);
			for (int i = 0; i < itemTable.length; ++i) {
				out.writeInt(itemTable[i][1]);
			}
			final byte[] bytes = bos.toByteArray();
			// An empty store gets the record through addRecord, which gives a new store's first
			// record id 1; later saves overwrite record 1.
			if (recordStore.getNumRecords() != 0) {
				recordStore.setRecord(1, bytes, 0, bytes.length);
			}
			else {
				recordStore.addRecord(bytes, 0, bytes.length);
			}
			out.close();
			bos.close();
			recordStore.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			recordStore = null;
		}
	}

	/**
	 * Records the key and its game action, then reacts by state. Keys in the location state end in
	 * applyChoice; map movement only sets moving, which updatePlayer reads on the game thread.
	 */
	public void keyPressed(int keyCode) {
		lastKey = keyCode;
		gameAction = getGameAction(keyCode);
		switch (state) {
		// Any key leaves the title screen for the main menu.
		case 0: {
			setState(menuState);
			break;
		}
		case 1: {
			if (gameAction == UP) {
				--menuIndex;
				if (menuIndex < 0) {
					menuIndex = mainMenuItems.length - 1;
				}
			}
			if (gameAction == DOWN) {
				++menuIndex;
				if (menuIndex > mainMenuItems.length - 1) {
					menuIndex = 0;
				}
			}
			if (Math.abs(keyCode) == 22 || Math.abs(keyCode) == 20 || keyCode == 53) {
				switch (menuIndex) {
				case 0: {
					setState(introState);
					break;
				}
				case 1: {
					if (!loadGame()) {
						break;
					}
					// The save was written at frame 10 of a transition, after frame 3 had counted
					// the day. Re-entering the loaded transition state restarts it at frame 0, so
					// frame 3 counts the day again; lowering it here, but not below 1, offsets
					// that.
					--dayCount;
					if (dayCount <= 0) {
						dayCount = 1;
					}
					setState(state);
					break;
				}
				case 3: {
					setState(quitState);
					break;
				}
				case 2: {
					setState(helpState);
					break;
				}
				}
				break;
			}
			break;
		}
		case 4: {
			if (gameAction == UP) {
				// Help scrolls 20 pixels per press; drawTextPage clamps the far end.
				textScroll += 20;
				if (textScroll > 0) {
					textScroll = 0;
				}
			}
			if (gameAction == DOWN) {
				textScroll -= 20;
			}
			if (Math.abs(keyCode) == 21) {
				textScroll = 0;
				setState(lastState);
				break;
			}
			break;
		}
		case 12: {
			if (gameAction == UP) {
				--menuIndex;
				if (menuIndex < 0) {
					menuIndex = pauseMenuItems.length - 1;
				}
			}
			if (gameAction == DOWN) {
				++menuIndex;
				if (menuIndex > pauseMenuItems.length - 1) {
					menuIndex = 0;
				}
			}
			if (Math.abs(keyCode) == 22 || Math.abs(keyCode) == 20 || keyCode == 53) {
				switch (menuIndex) {
				case 0: {
					// Restart drops the loaded images and resets the game before the intro.
					releaseImages();
					resetGame();
					setState(introState);
					break;
				}
				case 2: {
					setState(helpState);
					break;
				}
				case 1: {
					if (!loadGame()) {
						break;
					}
					// Same day correction as for the main menu.
					--dayCount;
					if (dayCount <= 0) {
						dayCount = 1;
					}
					setState(state);
					break;
				}
				case 3: {
					setState(statusState);
					break;
				}
				case 4: {
					setState(quitState);
					break;
				}
				}
				break;
			}
			break;
		}
		case 14: {
			// Movement keys are ignored while the map is still loading.
			if (stateFrames >= 5 && (gameAction == UP || gameAction == DOWN || gameAction == LEFT || gameAction == RIGHT)) {
				moving = true;
				break;
			}
			break;
		}
		case 15: {
			// Keys during the location's loading phase only keep it on the first line.
			if (stateFrames < 5) {
				talkIndex = 0;
				break;
			}
			// Up, down and key 20 drive the dialogue unless a message box is up: list selection in
			// mode 2, choice selection in mode 1, otherwise paging and advancing. Every key then
			// goes on to applyChoice.
			if ((gameAction == UP || gameAction == DOWN || Math.abs(keyCode) == 20) && !showMessage) {
				if (dialogMode == 2) {
					if (gameAction == UP) {
						--selectedItem;
						if (selectedItem < 0) {
							selectedItem = 0;
						}
					}
					if (gameAction == DOWN) {
						++selectedItem;
						// The list selection stops at both ends instead of wrapping.
						if (selectedItem > itemNames.length - 1) {
							selectedItem = itemNames.length - 1;
						}
					}
				}
				else if (dialogMode == 1) {
					// The bet panel wraps over five amounts; other choices wrap over two.
					if (scriptId == casinoId && dieMode == 1) {
						dialogMode = 1;
						if (gameAction == UP) {
							--menuChoice;
							if (menuChoice < 0) {
								menuChoice = 4;
							}
						}
						else if (gameAction == DOWN) {
							++menuChoice;
							if (menuChoice > 4) {
								menuChoice = 0;
							}
						}
					}
					else {
						if (gameAction == UP) {
							--menuChoice;
							if (menuChoice < 0) {
								menuChoice = 1;
							}
						}
						if (gameAction == DOWN) {
							++menuChoice;
							if (menuChoice > 1) {
								menuChoice = 0;
							}
						}
					}
				}
				else if (pageCount - pageIndex > 2 && (Math.abs(keyCode) == 20 || gameAction == DOWN)) {
					// Turns two rows while more than two remain; otherwise the next branch moves
					// to the next line from its first page.
					pageIndex += 2;
				}
				else if (Math.abs(keyCode) == 20 || gameAction == DOWN) {
					pageIndex = 0;
					// On one fixed line of the gift store at step 4 or the hall at step 12,
					// advancing pays 500 if gold allows.
					if ((scriptId == giftStoreId && storyStep == 4) || (scriptId == hallId && storyStep == 12)) {
						System.out.println("talknum = " + talkIndex);
						if (assets.getDialogue(scriptId).lines[talkIndex].equals("\u8c22\u8c22\u738b\u5988\u5988 \uff0c\u4e00\u70b9\u8c22\u793c \uff0c\u8bf7\u6536\u4e0b \u3002") && gold >= 500) {
							gold -= 500;
							showMessage = true;
							message = "\u91d1\u94b1\u51cf\u5c11500";
						}
					}
					++talkIndex;
				}
			}
			applyChoice();
			break;
		}
		}
	}

	/**
	 * Moves the player half a tile per tick while a direction is held, scrolling the map instead
	 * when the player is at the home point and the map has room, then enters a location if the
	 * step landed on one. cellX and cellY are the player's map-pixel position for collision, one
	 * tile above the screen y.
	 */
	public void updatePlayer() {
		int cellX = playerScreenX - mapOffsetX;
		int cellY = playerScreenY - mapOffsetY - tileSize;
		if (moving) {
			savedOffsetX = mapOffsetX;
			savedOffsetY = mapOffsetY;
			if (gameAction == UP) {
				facing = facingUp;
				walkFrame = nextWalkFrame();
				if (isWalkable(cellX, cellY - moveStep)) {
					// Scroll while at homeY and the map is below its top edge; otherwise move the
					// sprite, bounded by the HUD bar.
					if (mapOffsetY < 0 && playerScreenY == homeY) {
						mapOffsetY += moveStep;
					}
					else if (playerScreenY >= hudImage.getHeight()) {
						playerScreenY -= moveStep;
					}
				}
			}
			if (gameAction == DOWN) {
				facing = facingDown;
				walkFrame = nextWalkFrame();
				if (isWalkable(cellX, cellY + moveStep)) {
					// The map scrolls while mapOffsetY is above -156, so it stops at -160: 320 map
					// pixels minus the 160-pixel view.
					if (mapOffsetY > -156 && playerScreenY == homeY) {
						mapOffsetY -= moveStep;
					}
					else if (playerScreenY <= panelHeight + hudImage.getHeight()) {
						playerScreenY += moveStep;
					}
				}
			}
			if (gameAction == LEFT) {
				// The left key uses walkFrames row 3 and the right key row 1.
				facing = facingRight;
				walkFrame = nextWalkFrame();
				if (isWalkable(cellX - moveStep, cellY)) {
					if (mapOffsetX < 0 && playerScreenX == homeX) {
						mapOffsetX += moveStep;
					}
					else if (playerScreenX >= 0) {
						playerScreenX -= moveStep;
					}
				}
			}
			if (gameAction == RIGHT) {
				facing = facingLeft;
				walkFrame = nextWalkFrame();
				if (isWalkable(cellX + moveStep, cellY)) {
					// Horizontal scroll stops at -144, the 320-pixel map minus the 176-pixel view.
					if (mapOffsetX > -144 && playerScreenX == homeX) {
						mapOffsetX -= moveStep;
					}
					else if (playerScreenX <= panelWidth) {
						playerScreenX += moveStep;
					}
				}
			}
			// Position after the move, used to look up the cell now under the player.
			cellX = playerScreenX - mapOffsetX;
			cellY = playerScreenY - mapOffsetY - tileSize;
			// Negative cells are scripted locations; enter one only when stepping onto it
			if (collisionMap[cellY / tileSize][cellX / tileSize] < 0 && collisionMap[cellY / tileSize][cellX / tileSize] != lastCellValue) {
				scriptId = (byte) collisionMap[cellY / tileSize][cellX / tileSize];
				setState(locationState);
			}
			lastCellValue = collisionMap[cellY / tileSize][cellX / tileSize];
		}
	}

	/**
	 * Tells whether map pixel (x, y) lies on a passable cell of the 20 by 20 grid; only value 1
	 * blocks, so free and location cells pass.
	 */
	public boolean isWalkable(int x, int y) {
		final int col = x / tileSize;
		final int row = y / tileSize;
		// x < 0 is tested on its own because integer division truncates toward zero: x = -5 gives
		// col 0.
		if (x < 0 || col < 0 || col >= 20 || row < 0 || row >= 20) {
			return false;
		}
		switch (collisionMap[row][col]) {
		case 1: {
			return false;
		}
		default: {
			return true;
		}
		}
	}

	/**
	 * Any release stops walking and resets the walk frame, whichever key it was.
	 */
	public void keyReleased(int keyCode) {
		moving = false;
		walkFrame = 0;
	}

	public int nextWalkFrame() {
		// Cycles 0, 1, 2, 3, 0 and stores the result in walkFrame.
		return walkFrame = ++walkFrame % 4;
	}

	public static GameData getGameData() {
		// A single shared instance. collisionMap is the same array, so the goods cell is written
		// here too; resetGame clears it.
		if (gameData == null) {
			gameData = new GameData();
		}
		return gameData;
	}

	/**
	 * Runs when a location's script ends: for the location and step pairs that own a scene it
	 * clears storyScene and usually advances storyStep. Pairs: gift store at 4 and 11, bedroom at
	 * 3, kitchen at 2, casino at 7, 11 and 17, the hall steps below, drug store at 6 and 9,
	 * location -4 at 14; the lion tower only clears the flag at 11.
	 */
	private void applyStateEffects() {
		switch (scriptId) {
		case -6: {
			if (storyStep == 4 || storyStep == 11) {
				++storyStep;
				storyScene = false;
			}
			if (storyStep == 4 || storyStep == 11) {
				if (gold > 500) {
					gold -= 500;
					break;
				}
				gold = 0;
				break;
			}
			break;
		}
		case -2: {
			if (storyStep == 3) {
				++storyStep;
				storyScene = false;
				break;
			}
			break;
		}
		case -3: {
			if (storyStep == 2) {
				++storyStep;
				storyScene = false;
				break;
			}
			break;
		}
		case -9: {
			// Step 7 charges 1000, taking all the gold when there is 1000 or less.
			if (storyStep == 7) {
				if (gold > 1000) {
					gold -= 1000;
				}
				else {
					gold = 0;
				}
				++storyStep;
				storyScene = false;
			}
			else if (storyStep == 11) {
				// Step 11 finished here jumps to 13.
				storyStep = 13;
				storyScene = false;
			}
			if (storyStep == 17) {
				// Step 17 needs 10000 more than the gold held when the hall script was entered
				// at step 16. With 3000 then, 13000 is needed.
				if (gold >= 10000 + savedGold) {
					gold -= 10000 + savedGold;
					++storyStep;
				}
				// The flag is cleared at step 17 even when the payment fails; the step then stays
				// 17 and the next casino visit sets storyScene again.
				storyScene = false;
				break;
			}
			break;
		}
		case -1: {
			// These steps advance by one on finishing the hall script. Step 12 skips to 14 and
			// step 18 moves to 19.
			if (storyStep == 1 || storyStep == 5 || storyStep == 8 || storyStep == 10 || storyStep == 13 || storyStep == 15 || storyStep == 16) {
				++storyStep;
				storyScene = false;
			}
			else if (storyStep == 7) {
				// Step 7 ends here without advancing; the casino script advances it.
				storyScene = false;
			}
			else if (storyStep == 12) {
				storyStep = 14;
				storyScene = false;
			}
			else if (storyStep == 18) {
				storyStep = 19;
				storyScene = false;
			}
			else if (storyStep > 19) {
				// Ending steps 20 to 22 go on to the transition, which leads to the ending screen.
				setState(transitionState);
			}
			break;
		}
		case -8: {
			if (storyStep == 11) {
				storyScene = false;
				break;
			}
			// Step 23, the route when the days run out, ends in the transition and from there the
			// ending screen.
			if (storyStep == 23) {
				setState(transitionState);
				break;
			}
			break;
		}
		case -5: {
			if (storyStep == 6 || storyStep == 9) {
				++storyStep;
				storyScene = false;
				break;
			}
			break;
		}
		case -4: {
			if (storyStep == 14) {
				++storyStep;
				storyScene = false;
				break;
			}
			break;
		}
		}
	}

	/**
	 * Runs on entering a location: sets storyScene for the location and step pairs that have a
	 * scene, the same pairs applyStateEffects acts on, and at hall step 16 also records savedGold
	 * for the casino check at step 17. Other pairs leave the flag as it was.
	 */
	private void updateStoryScene() {
		switch (scriptId) {
		case -6: {
			if (storyStep == 4 || storyStep == 11) {
				storyScene = true;
				break;
			}
			break;
		}
		case -4: {
			if (storyStep == 14) {
				storyScene = true;
				break;
			}
			break;
		}
		case -9: {
			if (storyStep == 7 || storyStep == 11 || storyStep == 17) {
				storyScene = true;
				break;
			}
			break;
		}
		case -1: {
			if (storyStep == 1 || storyStep == 5 || storyStep == 7 || storyStep == 8 || storyStep == 10 || storyStep == 12 || storyStep == 13 || storyStep == 15 || storyStep == 16 || storyStep == 18) {
				if (storyStep == 16) {
					savedGold = gold;
				}
				storyScene = true;
				break;
			}
			break;
		}
		case -8: {
			if (storyStep == 11) {
				storyScene = true;
				break;
			}
			break;
		}
		case -5: {
			if (storyStep == 6 || storyStep == 9) {
				storyScene = true;
				break;
			}
			break;
		}
		case -2: {
			if (storyStep == 3) {
				storyScene = true;
				break;
			}
			break;
		}
		case -3: {
			if (storyStep == 2) {
				storyScene = true;
				break;
			}
			break;
		}
		}
		// Step 19 never plays a story scene. After day 30 every visit plays one.
		if (storyStep == 19) {
			storyScene = false;
		}
		if (dayCount > lastDay) {
			storyScene = true;
		}
	}
}
