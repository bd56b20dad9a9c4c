/*
 * Runs a tile-matching game on a fixed 176×208 canvas. A game thread in run() advances a state
 * machine keyed by the static gameState (and by subState during play) about every 70 ms, then
 * repaints synchronously, and paint() draws whichever screen that state names, sometimes moving
 * the state on itself. Key and pointer callbacks do not act directly: they write pulses into the
 * shared keyStates array, which the next frame reads and updateKeys then ages. A stage deals an
 * 8×7 board into a bordered copy that connectTiles searches for a link of at most three straight
 * segments, removes matched pairs from and compacts by the stage's layout mode, while the drawn
 * board catches up only when the path animation ends. Progress lives in one record of the "count"
 * record store, read in the constructor and written by saveRecord in the same field order.
 */
package cn.valnevel.app;

import platform.SystemScreens;
import widget.ScrollText;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

/**
 * Runnable so that start() can drive run() on its own thread; ButtonLayout supplies the iconX,
 * iconY, shadowX and shadowY tables that the level-select drawing and its tap handling index by
 * levelId.
 */
public final class GameScreen extends Canvas implements ButtonLayout, Runnable {
	private String[] ratingTexts = {"社会教育类", "本游戏适合", "6-50岁人群", "软件内容为", "交通标识认知"};
	/**
	 * Matches in the current combo. Once more than 40 frames pass without a match, updatePlay
	 * banks comboCount*comboCount/3+1 points into pendingScore; with 4 matches that is 16/3+1 = 6
	 * points.
	 */
	private int comboCount;
	/**
	 * Frames since the last match, reset on each match; drawPlay also uses its parity to alternate
	 * between the two frames of selectImage.
	 */
	private int comboFrames;
	/**
	 * Points still to be added to score. updatePlay moves one point per frame so the score counts
	 * up visibly, and a cleared board adds whatever is left at once.
	 */
	private int pendingScore;
	/**
	 * True while pendingScore is draining, so drawBottomBar shows the remainder above the score.
	 */
	private boolean pendingVisible = false;
	public static Image comboImage;
	private Image comNumImage;
	/**
	 * Raw code of the most recent key press, cleared to 0 after every frame. The exit, shop, lose
	 * and return-confirm screens compare it with negative codes such as -1, -2, -5, -6 and -7
	 * instead of reading keyStates.
	 */
	private int lastKey;
	public static Image comNumBigImage;
	/**
	 * Combo counters on screen; updatePlay drops an entry once its frameCount reaches 0.
	 */
	private Vector comboSprites;
	/**
	 * Counters showing how many frames a match took off timeUsed, dropped the same way as
	 * comboSprites.
	 */
	private Vector deductSprites;
	private Image nameImage;
	private Image starImage;
	private Image connectImage;
	private Image seeImage;
	/**
	 * Frames since the title animation started; updateMenu increments it and derives introY and
	 * the slide-in of the intro pictures from it.
	 */
	private int introTimer;
	/**
	 * Resting positions of the three intro pictures; paint subtracts 80 from each y before
	 * drawing.
	 */
	private int[][] introPos = {{32, 222}, {68, 222}, {110, 215}};
	private Image[] introImages;
	/**
	 * Horizontal slide-in distance per intro picture in units of 8 pixels. updateMenu lowers each
	 * by 2 per frame, so 20 starts 160 pixels to the right and arrives after 10 frames.
	 */
	private int[] introOffset = {20, 25, 14};
	/**
	 * How many intro pictures are visible, raised by one every 10 frames from frame 28 on and
	 * capped at 3.
	 */
	private int introCount = 0;
	/**
	 * Left offset into each intro picture's strip of frames. paint shifts the image left by it
	 * inside a fixed-size clip, so changing it switches the visible frame.
	 */
	private int[] introFrameX = {0, 78, 10};
	private int introFrame = 0;
	private Image backImage;
	private Image buyImage;
	private Image okImage;
	private String[] itemHints;
	private int hintIndex;
	private int errorCount;
	private String[] helpTexts;
	private String[] soundTexts;
	private String[] buyTexts;
	private String[] winTexts;
	/**
	 * Tiles still on the board, 56 at stage start; each removed pair subtracts 2, and 0 or less
	 * means the stage is cleared.
	 */
	private int remainingTiles;
	/**
	 * Split column in padded coordinates for layout modes 5, 11 and 12, and also the cursor's
	 * starting column in board coordinates.
	 */
	private int centerX;
	/**
	 * Split row in padded coordinates for layout modes 6, 11 and 12, and also the cursor's
	 * starting row in board coordinates.
	 */
	private int centerY;
	public int lineColor;
	/**
	 * drawPlay removes the first path animation once its tick exceeds this value.
	 */
	private int pathLife;
	public int pathOffsetX;
	public int pathOffsetY;
	/**
	 * Path animations in order; drawPlay shows only the first, and removing it is what copies
	 * paddedTiles into tiles.
	 */
	private Vector paths;
	/**
	 * Flash effects on removed cells, drawn while visible and dropped when not.
	 */
	private Vector flashes;
	private Vector shuffleBuf;
	/**
	 * Chooses the compaction connectTiles applies after a removal; 0 leaves the holes, and
	 * startStage picks the value from stageNo.
	 */
	private int layoutMode;
	/**
	 * 1-based stage number with three stages per character: stageGroup = (stageNo - 1) / 3, so
	 * stage 7 belongs to character 2.
	 */
	private int stageNo;
	public int tileX;
	public int tileY;
	/**
	 * Cursor cell in board coordinates, column 0..6 and (next field) row 0..7, wrapping at the
	 * edges.
	 */
	private int cursorX;
	private int cursorY;
	public static int score;
	/**
	 * Frames played in the current stage. It grows by one per frame outside a bomb, and the stage
	 * is lost once it exceeds maxTime; matches and the time item subtract from it, never below 0.
	 */
	private int timeUsed;
	private int bombNum;
	private int resetNum;
	private int cueNum;
	private int timeNum;
	/**
	 * Frame budget of the stage; startStage replaces this starting value according to stageGroup.
	 */
	private int maxTime;
	private int menuX;
	private int menuY;
	private Image tileImage;
	/**
	 * Drawn board of 8 rows by 7 columns holding tile kinds, -1 for empty. It trails paddedTiles:
	 * removals and compaction reach it only when a path animation ends or the board is shuffled.
	 */
	private int[][] tiles;
	// board with a one-cell empty border, used for path search and gravity
	private int[][] paddedTiles;
	/**
	 * Scratch copy of paddedTiles for searchPath, which marks cells on the current path with -2.
	 */
	private int[][] searchTiles;
	private Image topBgImage;
	private Image bottomBgImage;
	private Image numsImage;
	private Image timeBarImage;
	public Image[] bombImages;
	private Image winImage;
	private Image failImage;
	private Image coverImage;
	private Image otherBgImage;
	private Image mainMenuImage;
	private Image rarrowImage;
	private Image popMenuImage;
	private Image handImage;
	private Image[] levelImages;
	private Image headBgImage;
	private Image[] personImages;
	/**
	 * Moves of the last path found, one of N, S, E or W per step, appended while searchPath
	 * unwinds.
	 */
	private Vector pathDirs;
	/**
	 * Copies of each kind dealt into a stage: 4 for characters 0 to 3 and 2 from character 4 on.
	 * startStage deals with the value already here before setting it at its end.
	 */
	private int groupSize;
	/**
	 * Distinct kinds in a stage, 56 divided by groupSize rounded up: 14 with groups of 4, 28 with
	 * groups of 2.
	 */
	private int groupCount;
	/**
	 * Number of tile kinds the deal picks from.
	 */
	private int poolSize;
	/**
	 * Offscreen image of the board area; drawTiles repaints it each frame before drawPlay copies
	 * it to the screen at mapX, mapY.
	 */
	private Image mapImage;
	private Graphics mapGraphics;
	private int mapW;
	private int mapH;
	private int mapX;
	private int mapY;
	private int bottomY;
	/**
	 * Column and (next field) row of the first selected tile, -1 when nothing is selected.
	 */
	private int selectedX;
	private int selectedY;
	/**
	 * Whether drawPlay highlights the selected tile as well as the cursor.
	 */
	private boolean hasSelection;
	/**
	 * Result of the last connectTiles call in mode 2 from updatePlay, cleared as soon as the match
	 * is handled.
	 */
	private boolean pairMatched;
	/**
	 * Order in which searchPath tries the four directions, 0 first. connectTiles rewrites these
	 * four static fields before each search so the directions towards the target come first.
	 */
	private static int dirN = 0;
	private static int dirS = 1;
	private static int dirE = 2;
	private static int dirW = 3;
	private static int dirCount = 4;
	/**
	 * Largest value searchPath's turns count may reach. The first step from the start already
	 * counts as one, so 3 allows three straight segments, that is two bends.
	 */
	private static int maxTurns = 3;
	/**
	 * Frames spent on the win or lose screen; input there is ignored until holdFrames have passed.
	 */
	private int idleFrames;
	/**
	 * With 70 ms frames, 20 frames is about 1.4 seconds.
	 */
	private static int holdFrames = 20;
	private int popMenuW;
	private int popMenuH;
	private int timeBarW;
	private int timeBarH;
	public int bombW;
	public int bombH;
	private int numsH;
	private int topW;
	private int topH;
	private int menuStripW;
	private int menuItemH;
	/**
	 * True while a bomb removes its pairs; it stops the stage clock and keeps a second bomb from
	 * starting.
	 */
	private boolean bombRunning;
	/**
	 * Frames since the last bomb removal; removeAnyPair resets it, so a pair goes every 9 frames.
	 */
	private int waitFrames;
	private String[] pauseItems;
	private int introImgW;
	private int introX;
	private int introSpeed;
	private int introY;
	/**
	 * Title screen phase: 3 scripted demo, 0 title animation, 1 title sliding away, 2 main menu
	 * strip.
	 */
	private int introState;
	private String[] menuItems;
	private Image timeIcon;
	private Image selectImage;
	private Image levelBgImage;
	/**
	 * Character index 0..6 that selects the background picture, time limit and tile grouping.
	 */
	private int stageGroup;
	private Image soundOnImage;
	private Image soundOffImage;
	private Image toolsImage;
	/**
	 * Position in levelOrder of the picture shown in the gallery.
	 */
	private int previewIndex;
	/**
	 * Number of unlocked characters; the constructor and the gallery each recount it from
	 * unlockMask.
	 */
	private int unlockedCount;
	/**
	 * One decimal digit per level, level 1 in the 10^9 place; an odd digit means unlocked. The
	 * starting value 1111111000 has odd digits for levels 1 to 7 and even ones for 8 to 10.
	 */
	private int unlockMask;
	/**
	 * Help screen page: 0 list, 1 rules shown by rulesCanvas, 2 controls text.
	 */
	private int helpState;
	private int helpIndex;
	/**
	 * State the shop returns to on back: 3 when opened from the pause menu, 100 from play.
	 */
	private int buyReturnState;
	/**
	 * 0-based index of the chosen character on level select, persisted in the record. The unlock
	 * screen prices it with unlockCosts[levelId - 1].
	 */
	public static int levelId;
	private int buyIndex;
	/**
	 * Text shown on the message screen, state 13.
	 */
	private String buyMessage;
	/**
	 * State the message screen returns to on back.
	 */
	public int messageReturnState;
	/**
	 * Pairs removed by the current bomb; the bomb ends at 3.
	 */
	private int bombRemovals;
	private String[] itemTitles;
	private ScrollText buyBox;
	/**
	 * Selected main menu item 0..9, matching menuItems; paint also scrolls the menu strip to this
	 * row.
	 */
	public static int menuFrame;
	private int menuIndex;
	/**
	 * Per-key state for 14 logical keys: 1 pressed this frame, 2 held, 3 pressed again soon after,
	 * -1 released, 0 idle. Indices 0-3 are up, down, left, right, 4 select, 5 and 6 the left and
	 * right soft keys, 8 star, 11 key 1, 12 pound, 13 key 3.
	 */
	public static byte[] keyStates;
	/**
	 * Holds a press or release that arrived before a frame saw the previous change to that key, so
	 * updateKeys applies it on the next frame instead of losing it.
	 */
	private static byte[] pendingKeys;
	private static boolean keysEnabled;
	/**
	 * Frames since the last new key; a second press of the same key while this is below 4 is
	 * marked 3.
	 */
	private static int keyHoldCount;
	/**
	 * Index of the last key that started a new press, -1 before any.
	 */
	private static int lastKeyIndex;
	private static boolean idleFlag;
	private static long startTime;
	private GameMIDlet midlet;
	private long frameStart;
	private long frameElapsed;
	/**
	 * Target frame length in ms; run sleeps for whatever part of it the frame did not use.
	 */
	private long frameDelay;
	/**
	 * Set to 1 by start(); state 14 only accepts select once it is set.
	 */
	private int running;
	private Thread currentThread;
	/**
	 * Thread that run() keeps looping for; assigning another thread here ends the old loop.
	 */
	private static Thread gameThread;
	public static boolean soundOn;
	/**
	 * Screen state read by run and paint: negative values for splash, logo and exit, 0 loading, 2
	 * title, 3 pause, 4 help, 6 shop, 7 to 15 further menus and messages, 66 about, 67 new-game
	 * confirm, 100 playing, 201 return confirm.
	 */
	public static int gameState;
	/**
	 * Phase within state 100: -2 loading, -1 level select, 0 play, 2 win, 3 lose, 100 bomb, 201
	 * next stage, 202 back to level select.
	 */
	public int subState;
	private int pointerX;
	private int pointerY;
	public static Graphics graphics;
	private static Random random;
	private static Font smallFont;
	private static Font textFont;
	private static Font bigFont;
	private int barWidth;
	private int barY;
	private int textY;
	private int count;
	private AudioPlayer bgm;
	private RulesCanvas rulesCanvas;
	/**
	 * Gallery positions mapped to character image indices, rebuilt from unlockMask each time the
	 * gallery opens.
	 */
	private int[] levelOrder;
	private DigitSprite digits;
	/**
	 * Frame counter of the demo; after frame 90 the demo ends and the title animation begins.
	 */
	private int demoFrame;
	/**
	 * X positions of the scrolling character heads in the demo.
	 */
	private int[] headX;
	private Image logoImage;
	private static String copyrightText;
	/**
	 * True only when the constructor had to create the save record. It hides Continue in the menu
	 * and lets New Game start without the confirm screen.
	 */
	private boolean newGameFlag = false;
	private static String[] newGameTexts;
	/**
	 * Points to unlock levels 2 to 7, indexed by levelId - 1.
	 */
	private static int[] unlockCosts = {500, 700, 900, 1100, 1300, 1500};
	/**
	 * Purchases left per item, in buyTexts order; static, and reset to 3 on each new game,
	 * continue and finished stage.
	 */
	private static int[] itemLimits = {3, 3, 3, 3};
	private Image arrowImage;
	/**
	 * Last two ints of the save record. The constructor fills them with GameMIDlet.difficulty and
	 * GameMIDlet.elapsedTime as stored, and saveRecord writes them back as they are.
	 */
	private int[] checkValues = {0, 0};
	/**
	 * Persisted flag; paint draws the new-game confirm and the game state 100 only while it is
	 * true.
	 */
	static boolean gameTimeOn = true;
	private int blinkTick = 0;
	/**
	 * Non-zero after a purchase failed for lack of points; the message screen then shows okImage
	 * and its confirm key calls GameMIDlet.showSendCanvas.
	 */
	static int sendType;
	/**
	 * Bytes that loadImage puts before and after each entry it reads from the resource pack.
	 */
	private static byte[] pngHeader;
	private static byte[] pngTrailer;

	static {
		// 14 slots, matching the indices that keyPressed and keyReleased map keys to.
		keyStates = new byte[14];
		pendingKeys = new byte[14];
		keysEnabled = true;
		lastKeyIndex = -1;
		idleFlag = false;
		startTime = 0L;
		gameThread = null;
		random = new Random();
		smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		bigFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		pngHeader = new byte[] {-119, 80, 78, 71, 13, 10, 26, 10};
		pngTrailer = new byte[] {73, 69, 78, 68, -82, 66, 96, -126};
	}

	/**
	 * Builds the game state, loads the images the opening demo draws, then creates the save record
	 * on first run and reads it back.
	 */
	public GameScreen(GameMIDlet midlet) {
		if (numsImage == null) {
			numsImage = loadImage("res1", "nums.png");
		}
		introTimer = 0;
		introSpeed = 20;
		// digits draws the HUD numbers from the image just loaded; the numsImage field is cleared
		// further down and loaded again during game loading.
		digits = new DigitSprite(numsImage, (byte) 8, (byte) 10);
		errorCount = 0;
		comboSprites = new Vector();
		deductSprites = new Vector();
		helpTexts = new String[] {"游戏规则", "操作说明", "返\u3000\u3000回"};
		soundTexts = new String[] {"【音乐设置】", "开", "关"};
		buyTexts = new String[] {"自动消除3组图案,1次/200分,按1键使用炸弹道具",
				"重新排列剩余图案,1次/200分,按3键使用重列道具",
				"给你提示,1次/100分,按*键使用提示道具",
				"延长时间安心游戏,1次/400分,按#键使用时间道具"};
		winTexts = new String[] {"完成新的关卡才能", "获得新的女孩写真!", "加油哦！"};
		itemHints = new String[] {"按1键使用炸弹道具", "按3键使用重列道具", "按*键使用提示道具", "按#键使用时间道具"};
		copyrightText = "样例工作室为《疯狂炼金术》游戏的软件著作权人。样例工作室授权样例工作室在中国大陆从事本游戏的商业运营。样例工作室同时负责处理本游戏的运营的相关客户服务及技术支持\n客服电话：4000000000客服邮箱：service@support.example";
		newGameTexts = new String[] {"选择“确定”将重新开始", "并且重置游戏的所有记录", "是否继续？"};
		centerX = 3;
		centerY = 4;
		lineColor = 2502135;
		pathLife = 3;
		pathOffsetX = 13;
		pathOffsetY = 13;
		paths = new Vector();
		flashes = new Vector();
		shuffleBuf = new Vector();
		layoutMode = 0;
		stageNo = 1;
		bombNum = 3;
		resetNum = 6;
		cueNum = 6;
		timeNum = 3;
		// Placeholder limit; startStage sets maxTime from the character before play.
		maxTime = 2000;
		tileImage = null;
		// The two bordered arrays have the same 10×9 size so connectTiles can copy paddedTiles
		// into searchTiles cell by cell.
		tiles = new int[8][7];
		paddedTiles = new int[10][9];
		searchTiles = new int[10][9];
		topBgImage = null;
		bottomBgImage = null;
		numsImage = null;
		timeBarImage = null;
		bombImages = new Image[5];
		winImage = null;
		failImage = null;
		coverImage = null;
		otherBgImage = null;
		nameImage = null;
		mainMenuImage = null;
		rarrowImage = null;
		popMenuImage = null;
		handImage = null;
		levelImages = new Image[7];
		personImages = new Image[7];
		pathDirs = new Vector();
		groupSize = 4;
		poolSize = 36;
		mapImage = null;
		mapGraphics = null;
		selectedX = -1;
		selectedY = -1;
		hasSelection = false;
		pairMatched = false;
		idleFrames = 0;
		bombRunning = false;
		waitFrames = 0;
		pauseItems = new String[] {"回到游戏", "道具商店", "操作说明", "声音开关", "回主菜单"};
		introY = 0;
		// The title screen opens with the scripted demo.
		introState = 3;
		menuItems = new String[] {"开始游戏", "继续游戏", "游戏圈圈", "精品推荐", "更多游戏 ", "画廊模式",
				"游戏帮助", "游戏设置", "关于我们", "退出游戏"};
		timeIcon = null;
		selectImage = null;
		levelBgImage = null;
		stageGroup = 0;
		soundOnImage = null;
		soundOffImage = null;
		toolsImage = null;
		previewIndex = 0;
		unlockedCount = 1;
		// Starting mask, replaced by the stored one below whenever a record exists.
		unlockMask = 1111111000;
		helpState = 0;
		helpIndex = 0;
		buyReturnState = 0;
		levelId = 0;
		buyIndex = 0;
		buyMessage = "";
		bombRemovals = 0;
		itemTitles = new String[] {"1键强力炸弹", "3键重新排列", "*键文字提示", "#键延长时间"};
		menuFrame = 0;
		menuIndex = 0;
		frameDelay = 70L;
		running = 0;
		currentThread = null;
		soundOn = false;
		subState = 0;
		pointerX = 0;
		pointerY = 0;
		count = 0;
		bgm = null;
		this.midlet = midlet;
		setFullScreenMode(true);
		barWidth = 155;
		barY = 10;
		textY = 170;
		// Starts at the splash screen; run and paint then pass through -3, 101 and then -7 or -2
		// to the loading state 0.
		gameState = -4;
		int panelW = SystemScreens.panelWidth;
		int panelH = SystemScreens.panelHeight;
		// Centers the rules panel on the 176×208 screen that all drawing assumes.
		rulesCanvas = new RulesCanvas((176 - panelW) / 2, (208 - panelH) / 2, panelW, panelH, 176, 208);
		// Counts unlocked levels 1..7 on top of the starting 1. The gallery recounts them.
		for (int i = 0; i < 7; i++) {
			if (isLevelUnlocked(i + 1)) {
				unlockedCount++;
			}
		}
		// Fills the burst frames, tile strip, head images and first character picture that the
		// demo draws.
		loadImages();
		headX = new int[levelImages.length];
		// Heads start at x 184, just right of the screen, one head-frame width apart.
		for (int i = 0; i < headX.length; i++) {
			headX[i] = 184 + headBgImage.getWidth() * i;
		}
		// On first run the store is empty, so a default record is written in exactly the field
		// order the reader below and saveRecord use, with GameMIDlet.difficulty starting at 3.
		try {
			RecordStore countRecord = RecordStore.openRecordStore("count", true);
			if (countRecord.getNumRecords() == 0) {
				newGameFlag = true;
				System.out.println("RMS_COUN is null");
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
				// Initial score and levelId, both 0.
				dataOutputStream.writeInt(0);
				dataOutputStream.writeInt(0);
				dataOutputStream.writeBoolean(gameTimeOn);
				dataOutputStream.writeInt(unlockMask);
				dataOutputStream.writeInt(bombNum);
				dataOutputStream.writeInt(resetNum);
				dataOutputStream.writeInt(cueNum);
				dataOutputStream.writeInt(timeNum);
				GameMIDlet.difficulty = 3;
				checkValues[0] = 3;
				dataOutputStream.writeInt(checkValues[0]);
				dataOutputStream.writeInt(checkValues[1]);
				byte[] byteArray = byteArrayOutputStream.toByteArray();
				countRecord.addRecord(byteArray, 0, byteArray.length);
				dataOutputStream.close();
			}
			countRecord.closeRecordStore();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Reads record 1 field by field. A change to the layout has to be made here, in the
		// first-run writer above and in saveRecord together. Any exception, such as a shorter
		// record, is only printed and leaves the fields read so far in place.
		try {
			System.out.println("==========loadCountSMS==========");
			RecordStore countRecord = RecordStore.openRecordStore("count", true);
			if (countRecord.getNumRecords() > 0) {
				byte[] record = countRecord.getRecord(1);
				DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(record));
				System.out.println("==========1==== ======");
				score = dataInputStream.readInt();
				System.out.println("=========score===========" + score);
				System.out.println("==========2==========");
				levelId = dataInputStream.readInt();
				System.out.println("=========levelId===========" + levelId);
				System.out.println("==========3==========");
				gameTimeOn = dataInputStream.readBoolean();
				System.out.println("=========gameTime===========" + gameTimeOn);
				System.out.println("==========4==========");
				unlockMask = dataInputStream.readInt();
				System.out.println("=========unlockMask===========" + unlockMask);
				System.out.println("==========5==========");
				bombNum = dataInputStream.readInt();
				System.out.println("=========bombNum===========" + bombNum);
				System.out.println("==========6==========");
				resetNum = dataInputStream.readInt();
				System.out.println("=========resetNum===========" + resetNum);
				System.out.println("==========7==========");
				cueNum = dataInputStream.readInt();
				System.out.println("=========cueNum===========" + cueNum);
				System.out.println("==========8==========");
				timeNum = dataInputStream.readInt();
				System.out.println("=========timeNum===========" + timeNum);
				System.out.println("==========9==========");
				// The last two fields go both to checkValues and to the static fields of
				// GameMIDlet.
				checkValues[0] = GameMIDlet.difficulty = dataInputStream.readInt();
				System.out.println("=========check[0]===========" + checkValues[0]);
				checkValues[1] = GameMIDlet.elapsedTime = dataInputStream.readInt();
				System.out.println("=========check[1]===========" + checkValues[1]);
				System.out.println("==========10==========");
				dataInputStream.close();
			}
			countRecord.closeRecordStore();
			System.out.println("============end=============");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Assigning a new thread to gameThread makes a loop still running from an earlier start() see
	 * the change and end.
	 */
	public final void start() {
		(gameThread = new Thread(this)).start();
		running = 1;
	}

	/**
	 * While this thread is gameThread and the canvas is shown, each pass updates the current
	 * state, ages the keys, clears lastKey and repaints; it then sleeps to fill a 70 ms frame. A
	 * frame that took longer is not slept.
	 */
	public final void run() {
		try {
			currentThread = Thread.currentThread();
			while (gameThread == currentThread) {
				frameStart = System.currentTimeMillis();
				if (isShown()) {
					// Music starts once the title or a later state is reached, if sound is on and
					// the player is not already playing.
					if (gameState >= 2 && bgm != null && soundOn && !bgm.started) {
						bgm.start();
					}
					switch (gameState) {
					// Exit screen: either soft key goes to SystemScreens.handleExitKey, and a
					// non-zero result ends the MIDlet.
					case -6:
						if ((lastKey == -7 || lastKey == -6) && SystemScreens.handleExitKey(midlet, lastKey) != 0) {
							gameExit();
						}
						break;
					// Exit prompt: SystemScreens.exitChoice picks between the exit screen and the
					// title.
					case -5:
						if (lastKey == -7 || lastKey == -6) {
							if (SystemScreens.exitChoice(lastKey) != 0) {
								gameState = -6;
							} else {
								gameState = 2;
							}
						}
						lastKey = 0;
						break;
					case -4:
						if (SystemScreens.skipSplash(lastKey)) {
							gameState = -3;
						}
						break;
					// Waits 20 frames, then drops logoImage and goes to loading.
					case -1:
						count++;
						if (count > 20) {
							logoImage = null;
							count = 0;
							gameState = 0;
						}
						break;
					// Loading: count rises once per frame and each step loads a few images, so the
					// progress bar drawn by paint advances between them. Steps 8 to 20 load
					// nothing and only move the bar.
					case 0:
						switch (++count) {
						case 1:
							if (coverImage == null) {
								coverImage = loadImage("res1", "cover.png");
							}
							if (otherBgImage == null) {
								otherBgImage = loadImage("res1", "otherbg.png");
							}
							break;
						case 2:
							if (mainMenuImage == null) {
								mainMenuImage = loadImage("res1", "mainmenu.png");
							}
							break;
						case 3:
							if (connectImage == null) {
								connectImage = loadImage("res1", "connect.png");
							}
							if (starImage == null) {
								starImage = loadImage("res1", "star.png");
							}
							if (arrowImage == null) {
								arrowImage = loadImage("res1", "arrow.png");
							}
							if (seeImage == null) {
								seeImage = loadImage("res1", "see.png");
							}
							// The first two intro slots share connectImage and show different
							// frames of it through introFrameX.
							introImages = new Image[3];
							introImages[0] = connectImage;
							introImages[1] = connectImage;
							introImages[2] = seeImage;
							break;
						case 4:
							if (nameImage == null) {
								nameImage = loadImage("res1", "name.png");
							}
							break;
						case 5:
							if (rarrowImage == null) {
								rarrowImage = loadImage("res1", "rarrow.png");
							}
							break;
						case 6:
							if (handImage == null) {
								handImage = loadImage("res1", "hand.png");
								if (buyImage == null) {
									buyImage = loadImage("res1", "buy.png");
								}
								if (backImage == null) {
									backImage = loadImage("res1", "back.png");
								}
								if (okImage == null) {
									okImage = loadImage("res1", "ok.png");
								}
							} else {
								// handImage survives releaseImages, so a reload after leaving a
								// game finds it and opens the title here at step 6 instead of step
								// 21. introState is not reset, so the menu strip appears directly.
								initMapTiles();
								gameState = 2;
							}
							break;
						case 7:
							if (buyImage == null) {
								buyImage = loadImage("res1", "buy.png");
							}
							if (backImage == null) {
								backImage = loadImage("res1", "back.png");
							}
							if (okImage == null) {
								okImage = loadImage("res1", "ok.png");
							}
							break;
						case 21:
							initMapTiles();
							gameState = 2;
							break;
						default:
							break;
						}
						break;
					case 2:
						updateMenu();
						break;
					// Pause menu: up and down wrap over the five pauseItems, and select or the
					// left soft key acts on menuIndex.
					case 3:
						if (keyStates[0] == 1) {
							menuIndex--;
							menuIndex = menuIndex < 0 ? pauseItems.length - 1 : menuIndex;
							break;
						}
						if (keyStates[1] == 1) {
							menuIndex++;
							menuIndex = menuIndex > pauseItems.length - 1 ? 0 : menuIndex;
							break;
						}
						if (keyStates[4] != 1 && keyStates[5] != 1) {
							break;
						}
						switch (menuIndex) {
						case 0:
							gameState = 100;
							subState = 0;
							break;
						case 1: {
							// Shop text box from toolsImage: 11/13 of its width, a quarter of its
							// height per row, and a top at (624 + h) / 6 before centering the font
							// in the row. As 624 is 3 × 208, that is two thirds down a panel
							// centered on screen: a 120-pixel panel has its top at 44 and the box
							// at 124.
							int height = textFont.getHeight();
							int width = toolsImage.getWidth() * 11 / 13;
							int rowH = toolsImage.getHeight() / 4;
							int clipX = (176 - toolsImage.getWidth() >> 1) + 5;
							int clipY = (624 + toolsImage.getHeight()) / 6 + (rowH - height) / 2;
							System.out.println("clipY = " + clipY);
							int[] rect = {clipX, clipY, width, rowH, clipX + 40, clipY, 1, 2};
							buyBox = new ScrollText(graphics, buyTexts[0], rect, textFont);
							buyIndex = 0;
							gameState = 6;
							buyReturnState = 3;
							break;
						}
						case 2:
							gameState = 7;
							break;
						case 3:
							toggleSound();
							break;
						// Returning to the main menu first asks for confirmation in state 201.
						case 4:
							gameState = 201;
							break;
						default:
							break;
						}
						break;
					case 4:
						// Help list: select opens page (helpIndex + 1) % 3, so item 0 opens the
						// rules, item 1 the controls text, and item 2 sets helpState to 0 and
						// leaves for the title.
						switch (helpState) {
						case 0:
							if (keyStates[0] == 1) {
								helpIndex--;
								helpIndex = helpIndex < 0 ? helpTexts.length - 1 : helpIndex;
								break;
							}
							if (keyStates[1] == 1) {
								helpIndex++;
								helpIndex = helpIndex > helpTexts.length - 1 ? 0 : helpIndex;
								break;
							}
							if (keyStates[4] == 1) {
								helpState = (helpIndex + 1) % helpTexts.length;
								if (helpIndex == 0) {
									// The rules restart from their first line each time they are
									// opened.
									RulesCanvas.firstLine = 0;
								} else if (helpIndex == 2) {
									gameState = 2;
								}
							}
							break;
						case 1:
							if (keyStates[6] == 1) {
								helpState = 0;
							}
							break;
						case 2:
							if (keyStates[6] == 1) {
								helpState = 0;
							}
							break;
						default:
							break;
						}
						break;
					// Shop: raw codes -1 and -2 move over the four items with wrapping and refresh
					// the description; -6 asks to buy the item, -7 goes back to buyReturnState.
					case 6:
						if (lastKey == -1) {
							buyIndex--;
							buyIndex = buyIndex < 0 ? 3 : buyIndex;
							if (buyBox != null) {
								buyBox.setText(buyTexts[buyIndex]);
							}
						} else if (lastKey == -2) {
							buyIndex++;
							buyIndex = buyIndex > 3 ? 0 : buyIndex;
							if (buyBox != null) {
								buyBox.setText(buyTexts[buyIndex]);
							}
						}
						if (lastKey == -6) {
							gameState = 12;
							break;
						}
						if (lastKey == -7) {
							gameState = buyReturnState;
						}
						break;
					case 7:
						if (keyStates[6] == 1) {
							gameState = 3;
						}
						break;
					case 8:
						updateGallery();
						break;
					// Sound settings: select toggles, the right soft key returns to the title.
					case 9:
						if (keyStates[4] == 1) {
							toggleSound();
						}
						if (keyStates[6] == 1) {
							gameState = 2;
						}
						break;
					case 10:
						if (keyStates[6] == 1) {
							gameState = 8;
						}
						break;
					// Unlock offer for the locked character levelId.
					case 11:
						if (keyStates[5] == 1) {
							// Needs more points than the price that paint shows, unlockCosts[levelId-1].
							if (score > unlockCosts[levelId - 1]) {
								// unlockLevel(levelId + 1) matches the check
								// isLevelUnlocked(levelId + 1) in updateLevelSelect: levelId 3
								// costs unlockCosts[2] = 900 and unlocks level 4.
								unlockLevel(levelId + 1);
								messageReturnState = 100;
								score -= unlockCosts[levelId - 1];
								buyMessage = "购买成功！";
							} else {
								messageReturnState = 100;
								sendType = 3;
								buyMessage = "积分不足！加油哦！";
							}
							gameState = 13;
							break;
						}
						if (keyStates[6] == 1) {
							gameState = 100;
						}
						break;
					// Purchase confirm: buys item buyIndex when the score covers its price (200,
					// 200, 100, 400) and itemLimits still allows it. Otherwise the message names
					// the reason, and sendType is set only when points, not the limit, were short.
					case 12:
						if (keyStates[5] == 1) {
							switch (buyIndex) {
							case 0:
								if (score >= 200 && itemLimits[0] > 0) {
									bombNum++;
									score -= 200;
									messageReturnState = 6;
									itemLimits[0]--;
									buyMessage = "购买成功！";
									break;
								}
								messageReturnState = 6;
								if (itemLimits[0] > 0) {
									sendType = 1;
									buyMessage = "积分不足！加油哦！";
									break;
								}
								buyMessage = "每局限购买3次，已达上限";
								break;
							case 1:
								if (score >= 200 && itemLimits[1] > 0) {
									resetNum++;
									score -= 200;
									itemLimits[1]--;
									messageReturnState = 6;
									buyMessage = "购买成功！";
									break;
								}
								messageReturnState = 6;
								if (itemLimits[1] > 0) {
									sendType = 1;
									buyMessage = "积分不足！加油哦！";
									break;
								}
								buyMessage = "每局限购买3次，已达上限";
								break;
							case 2:
								if (score >= 100 && itemLimits[2] > 0) {
									cueNum++;
									score -= 100;
									itemLimits[2]--;
									messageReturnState = 6;
									buyMessage = "购买成功！";
									break;
								}
								messageReturnState = 6;
								if (itemLimits[2] > 0) {
									sendType = 1;
									buyMessage = "积分不足！加油哦！";
									break;
								}
								buyMessage = "每局限购买3次，已达上限";
								break;
							case 3:
								if (score >= 400 && itemLimits[3] > 0) {
									timeNum++;
									score -= 400;
									itemLimits[3]--;
									messageReturnState = 6;
									buyMessage = "购买成功！";
									break;
								}
								messageReturnState = 6;
								if (itemLimits[3] > 0) {
									sendType = 1;
									buyMessage = "积分不足！加油哦！";
									break;
								}
								buyMessage = "每局限购买3次，已达上限";
								break;
							default:
								break;
							}
							gameState = 13;
							break;
						}
						if (keyStates[6] == 1) {
							gameState = 6;
						}
						break;
					case 13:
						// With too few points a send type is set, and the left soft key opens the payment screen.
						if (keyStates[5] == 1 && sendType != 0) {
							GameMIDlet.showSendCanvas();
						}
						if (keyStates[6] == 1) {
							gameState = messageReturnState;
							sendType = 0;
							System.gc();
						}
						break;
					// Resume prompt: select reloads through the loading state once start() has
					// run.
					case 14:
						if (running == 1 && keyStates[4] == 1) {
							gameState = 0;
							subState = 0;
						}
						break;
					case 15:
						loadGalleryImage();
						break;
					case 66:
						if (SystemScreens.closeAbout(lastKey)) {
							gameState = 2;
						}
						break;
					case 67:
						updateGameOver();
						break;
					case 100:
						switch (subState) {
						// -2 loads game images one step per frame, -1 is level select, 0 is play.
						case -2:
							initGameImages();
							break;
						case -1:
							updateLevelSelect();
							break;
						case 0:
							updatePlay();
							break;
						// Win: input is ignored for holdFrames frames; select then saves the
						// record and advances through subState 201.
						case 2:
							idleFrames++;
							if (idleFrames >= holdFrames && keyStates[4] == 1) {
								subState = 201;
								saveRecord();
							}
							break;
						// Lose: the right soft key (-7) or select (-5) leads back to level select.
						case 3:
							if (lastKey != -7 && lastKey != -5) {
								break;
							}
							subState = 202;
							break;
						case 4:
							updateFail();
							break;
						case 100:
							// the bomb removes one pair every few frames, three pairs in total
							waitFrames++;
							// removeAnyPair sets waitFrames to 0, so this fires every 9 frames. A
							// false result means the board is empty, which ends the bomb on the
							// win screen.
							if (waitFrames == 9) {
								bombRemovals++;
								if (!removeAnyPair()) {
									subState = 2;
									bombRunning = false;
								}
								// After the third removal the stage is either won or play resumes.
								if (bombRunning && bombRemovals == 3) {
									if (remainingTiles <= 0) {
										idleFrames = 0;
										subState = 2;
									} else {
										subState = 0;
									}
									bombRunning = false;
								}
							}
							break;
						case 201:
							nextLevel();
							break;
						case 202:
							returnToLevelSelect();
							break;
						default:
							break;
						}
						break;
					// run turns 101 into -2, while paint may turn 101 into -7 and -7 into -2;
					// paint for -2 then sets 0, the loading state.
					case 101:
						gameState = -2;
						break;
					case 102:
					case 103:
						gameState = 2;
						break;
					// Return confirm: -7 goes back to pause; -6 frees the game images and reloads
					// the title through state 0.
					case 201:
						if (lastKey == -7) {
							gameState = 3;
						}
						if (lastKey == -6) {
							releaseImages();
							count = 0;
							gameState = 0;
						}
						break;
					default:
						break;
					}
					// Aged after the update, so a press recorded since the last frame is read as 1
					// by this frame's logic and becomes 2 for the next.
					updateKeys();
					lastKey = 0;
					try {
						// serviceRepaints waits until paint has run, so this thread does not
						// change the state while paint draws it.
						repaint();
						serviceRepaints();
					} catch (Exception e) {}
				}
				try {
					// A negative elapsed time, from a clock moved back, skips the sleep.
					frameElapsed = System.currentTimeMillis() - frameStart;
					if (frameElapsed >= 0L && frameElapsed < frameDelay) {
						Thread.sleep(frameDelay - frameElapsed);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ends the MIDlet: destroyApp first, then notifyDestroyed.
	 */
	private void gameExit() {
		midlet.destroyApp(true);
		midlet.notifyDestroyed();
	}

	/**
	 * Clears the screen to black, then draws the screen for gameState. Some cases also move
	 * gameState on: the splash and logo advance when their draw returns true, and 101, -7 and -2
	 * step through the chain towards loading.
	 */
	public final void paint(Graphics g) {
		graphics = g;
		if (g != null) {
			graphics.setColor(0);
			graphics.setClip(0, 0, 176, 208);
			graphics.fillRect(0, 0, 176, 208);
		}
		switch (gameState) {
		case -7:
			gameState = -2;
			return;
		case -6:
			if (SystemScreens.drawExitScreen(g)) {
				return;
			}
			break;
		case -5:
			SystemScreens.drawExitPrompt(g);
			return;
		case -4:
			if (SystemScreens.drawSplash(g)) {
				gameState = -3;
				return;
			}
			break;
		case -3:
			if (SystemScreens.drawLogo(g)) {
				bgm = new AudioPlayer("/bg.mid", "MIDI");
				gameState = 101;
				return;
			}
			break;
		case -2:
			gameState = 0;
			return;
		case -1:
			if (count < 20) {
				graphics.setColor(16777215);
				graphics.fillRect(0, 0, 176, 208);
				graphics.drawImage(null, 88, 104, Graphics.VCENTER | Graphics.HCENTER);
			}
			return;
		// Loading bar: a count of 20 fills barWidth. The percentage is count × 5 - 2, clamped at
		// 0, so count 10 shows 48%.
		case 0:
			try {
				if (count <= 20) {
					int barX = (176 - barWidth) / 2;
					if (count > 0) {
						drawGradient(graphics, 16777215, 47615, count * barWidth / 20 - 1, barY - 1, barX + 1, textY + 1, 1);
					}
					graphics.setFont(textFont);
					graphics.setColor(16776960);
					String progress = "读取中..."
							.concat(String.valueOf(count * 100 / 20 - 2 < 0 ? 0 : count * 100 / 20 - 2))
							.concat("%");
					int textX = (176 - textFont.stringWidth(progress)) / 2;
					graphics.setClip(textX, textY - textFont.getHeight(), barWidth, textFont.getHeight());
					graphics.drawString(progress, textX, textY - textFont.getHeight(), Graphics.TOP | Graphics.LEFT);
				}
				return;
			} catch (Exception e) {
				errorCount++;
				return;
			}
		case 1:
			return;
		case 2: {
			graphics.setClip(0, 0, 176, 208);
			graphics.drawImage(coverImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			// Centers the title image horizontally.
			int nameX = 176 - introImgW >> 1;
			switch (introState) {
			case 0:
				graphics.drawImage(nameImage, nameX, introY - 60, Graphics.TOP | Graphics.LEFT);
				// Intro pictures appear only after frame 28, each clipped at its slide position so
				// only the frame chosen by introFrameX shows: 37×40 for the first two, 52×65 for
				// the third.
				if (introTimer > 28) {
					for (int i = introCount - 1; i >= 0; i--) {
						if (i < 2) {
							graphics.setClip(introPos[i][0] + (introOffset[i] << 3), introPos[i][1] - 80, 37, 40);
						} else {
							graphics.setClip(introPos[i][0] + (introOffset[i] << 3), introPos[i][1] - 80, 52, 65);
						}
						graphics.drawImage(introImages[i], introPos[i][0] + (introOffset[i] << 3) - introFrameX[i],
								introPos[i][1] - 80, Graphics.TOP | Graphics.LEFT);
					}
				}
				graphics.setClip(0, 0, 176, 208);
				graphics.setColor(0);
				graphics.setFont(smallFont);
				// The prompt blinks, shown for 8 frames of every 15.
				if (++blinkTick % 15 < 8) {
					graphics.drawString("按任意键进入游戏", 88, 200, Graphics.BOTTOM | Graphics.HCENTER);
					return;
				}
				break;
			case 1:
				graphics.drawImage(nameImage, nameX, introY - 60, Graphics.TOP | Graphics.LEFT);
				return;
			case 2: {
				// Menu strip: the clip shows one menuItemH row of mainMenuImage, scrolled up by
				// menuFrame rows, with an arrow on each side.
				int stripX = 176 - menuStripW >> 1;
				int stripY = 208 - menuItemH * 3 / 2;
				graphics.drawImage(rarrowImage, stripX - 7 - rarrowImage.getWidth(),
						stripY + (menuItemH - rarrowImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(rarrowImage, stripX + menuStripW + 4, stripY + (menuItemH - rarrowImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
				graphics.setClip(stripX + 5, stripY, menuStripW, menuItemH);
				graphics.drawImage(mainMenuImage, stripX + 5, stripY - menuFrame * menuItemH, Graphics.TOP | Graphics.LEFT);
				return;
			}
			case 3:
				// scripted demo of the game shown before the title
				demoFrame++;
				// demoFrame advances in paint, so the demo runs at the repaint rate. Until frame
				// 43 the picture is whole; after it three horizontal bands slide left 8 pixels per
				// frame, starting at frames 42, 52 and 62.
				if (demoFrame < 43) {
					graphics.drawImage(personImages[0], 0, 0, 0);
				}
				if (demoFrame > 42) {
					graphics.setClip(0 - (demoFrame - 42 << 3), 0, 176, 60);
					graphics.drawImage(personImages[0], 0 - (demoFrame - 42 << 3), 0, 0);
					graphics.setClip(0, 60, 176, 60);
					graphics.drawImage(personImages[0], 0 - (demoFrame - 52) * (demoFrame > 52 ? 8 : 0), 0, 0);
					graphics.setClip(0, 120, 176, 84);
					graphics.drawImage(personImages[0], 0 - (demoFrame - 62) * (demoFrame > 62 ? 8 : 0), 0, 0);
				}
				// Heads scroll left 6 pixels per frame; a head that has moved far enough left is
				// placed behind the last one.
				for (int i = 0; i < headX.length; i++) {
					headX[i] -= 6;
					if (demoFrame > 8 && headBgImage.getWidth() * headX.length - 176 + headX[i] < 0) {
						headX[i] = headX[headX.length - 1] + headBgImage.getWidth() * i + headBgImage.getWidth();
					}
				}
				if (demoFrame < 43) {
					for (int i = 0; i < levelImages.length; i++) {
						graphics.drawImage(headBgImage, headX[i] - 7, 0, 0);
						graphics.drawImage(levelImages[i], headX[i], 8, 0);
					}
				}
				graphics.setClip(0, 0, 176, 208);
				// Scripted matches: two kind-5 tiles are selected and burst at frames 10 to 14,
				// two kind-7 tiles get a path and burst at frames 22 to 26, and two kind-9 tiles
				// at frames 34 to 38. bombImages supplies the five burst frames.
				if (demoFrame < 10) {
					drawTile(graphics, 117, 69, 5);
					drawTile(graphics, 137, 69, 5);
				}
				graphics.setClip(0, 0, 176, 208);
				if (demoFrame > 3 && demoFrame < 9) {
					graphics.setClip(117, 69, 22, 22);
					graphics.drawImage(selectImage, 117, 69, Graphics.TOP | Graphics.LEFT);
					if (demoFrame > 6) {
						graphics.setClip(137, 69, 22, 22);
						graphics.drawImage(selectImage, 137, 69, Graphics.TOP | Graphics.LEFT);
					}
				}
				graphics.setClip(0, 0, 176, 208);
				if (demoFrame > 9 && demoFrame < 15) {
					graphics.drawImage(bombImages[demoFrame - 10], 117, 69, Graphics.TOP | Graphics.LEFT);
				}
				if (demoFrame < 22) {
					drawTile(graphics, 88, 69, 7);
					drawTile(graphics, 108, 148, 7);
				}
				graphics.setClip(0, 0, 176, 208);
				if (demoFrame > 16 && demoFrame < 21) {
					graphics.setClip(88, 69, 22, 22);
					graphics.drawImage(selectImage, 88, 69, Graphics.TOP | Graphics.LEFT);
					if (demoFrame > 18) {
						graphics.setClip(108, 148, 22, 22);
						graphics.drawImage(selectImage, 108, 148, Graphics.TOP | Graphics.LEFT);
						graphics.setClip(0, 0, 176, 208);
						graphics.setColor(lineColor);
						graphics.drawLine(98, 79, 98, 158);
						graphics.drawLine(97, 79, 97, 158);
						graphics.drawLine(98, 158, 118, 158);
						graphics.drawLine(98, 159, 118, 159);
					}
				}
				graphics.setClip(0, 0, 176, 208);
				if (demoFrame > 21 && demoFrame < 27) {
					graphics.drawImage(bombImages[demoFrame - 22], 88, 69, Graphics.TOP | Graphics.LEFT);
					graphics.drawImage(bombImages[demoFrame - 22], 108, 138, Graphics.TOP | Graphics.LEFT);
				}
				if (demoFrame < 34) {
					drawTile(graphics, 58, 104, 9);
					drawTile(graphics, 117, 124, 9);
				}
				graphics.setClip(0, 0, 176, 208);
				if (demoFrame > 27 && demoFrame < 32) {
					graphics.setClip(58, 104, 22, 22);
					graphics.drawImage(selectImage, 58, 104, Graphics.TOP | Graphics.LEFT);
					if (demoFrame > 29) {
						graphics.setClip(117, 124, 22, 22);
						graphics.drawImage(selectImage, 117, 124, Graphics.TOP | Graphics.LEFT);
						graphics.setClip(0, 0, 176, 208);
						graphics.setColor(lineColor);
						graphics.drawLine(68, 114, 68, 134);
						graphics.drawLine(67, 114, 67, 134);
						graphics.drawLine(68, 134, 127, 134);
						graphics.drawLine(68, 135, 127, 135);
					}
				}
				graphics.setClip(0, 0, 176, 208);
				if (demoFrame > 33 && demoFrame < 39) {
					graphics.drawImage(bombImages[demoFrame - 34], 58, 104, Graphics.TOP | Graphics.LEFT);
					graphics.drawImage(bombImages[demoFrame - 34], 117, 124, Graphics.TOP | Graphics.LEFT);
				}
				// After frame 90 the title animation starts and the demo's images are released.
				if (demoFrame > 90) {
					demoFrame = 0;
					introState = 0;
					introTimer = 0;
					releaseImages();
				}
				break;
			default:
				break;
			}
			return;
		}
		case 3:
			graphics.setClip(0, 0, 176, 208);
			// Pause menu over the character picture. The sound row shows the image for the setting
			// a select would switch to, and the hand points at menuIndex, one fifth of the menu
			// height per row.
			graphics.drawImage(personImages[stageGroup], 0, 0, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(popMenuImage, menuX, menuY, Graphics.TOP | Graphics.LEFT);
			if (soundOn) {
				graphics.drawImage(soundOffImage, menuX + 66, menuY + 3 * (popMenuImage.getHeight() / 5), Graphics.TOP | Graphics.LEFT);
			} else {
				graphics.drawImage(soundOnImage, menuX + 66, menuY + 3 * (popMenuImage.getHeight() / 5), Graphics.TOP | Graphics.LEFT);
			}
			graphics.drawImage(handImage, menuX - 6, menuY + 7 + menuIndex * (popMenuImage.getHeight() / 5), Graphics.TOP | Graphics.LEFT);
			return;
		case 4:
			graphics.setClip(0, 0, 176, 208);
			switch (helpState) {
			case 0: {
				graphics.setClip(0, 0, 176, 208);
				graphics.setColor(16777215);
				graphics.fillRect(0, 0, 176, 208);
				graphics.drawImage(otherBgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				graphics.setFont(textFont);
				graphics.setColor(0);
				// Items are spaced two lines apart and the block is centered vertically;
				// pointerPressed repeats this arithmetic for taps, so both must change together.
				int itemX = (176 - textFont.stringWidth("操作说明")) / 2;
				int itemY = (208 - textFont.getHeight() * ((helpTexts.length << 1) - 1)) / 2;
				int height = textFont.getHeight();
				for (int i = 0; i < helpTexts.length; i++) {
					graphics.drawString(helpTexts[i], itemX, itemY + (height << 1) * i, Graphics.TOP | Graphics.LEFT);
				}
				graphics.drawImage(handImage, itemX - handImage.getWidth(), itemY + (height << 1) * helpIndex, Graphics.TOP | Graphics.LEFT);
				break;
			}
			case 1:
				graphics.setClip(0, 0, 176, 208);
				graphics.setColor(0);
				graphics.fillRect(0, 0, 176, 208);
				rulesCanvas.paint(graphics);
				graphics.setClip(0, 0, 176, 208);
				graphics.drawImage(backImage, 176, 208, Graphics.BOTTOM | Graphics.RIGHT);
				break;
			case 2:
				graphics.setClip(0, 0, 176, 208);
				graphics.setColor(0);
				graphics.fillRect(0, 0, 176, 208);
				graphics.setColor(16777215);
				graphics.drawString("上下左右或", (176 - textFont.stringWidth("上下左右或")) / 2,
						(208 - textFont.getHeight()) / 3 - 40, Graphics.TOP | Graphics.LEFT);
				graphics.drawString("2，4，6，8键控制光标", (176 - textFont.stringWidth("2，4，6，8鍵控制光標")) / 2,
						(208 - textFont.getHeight()) / 3 - 40 + textFont.getHeight() + 2, Graphics.TOP | Graphics.LEFT);
				graphics.drawString("按下确定键或5键消去", (176 - textFont.stringWidth("按下確定鍵或5鍵消去")) / 2,
						(208 - textFont.getHeight()) / 3 - 40 + (textFont.getHeight() << 1) + 2, Graphics.TOP | Graphics.LEFT);
				graphics.drawString(itemHints[0], (176 - textFont.stringWidth(itemHints[0])) / 2,
						(208 - textFont.getHeight()) / 3 - 40 + textFont.getHeight() * 3 + 2, Graphics.TOP | Graphics.LEFT);
				graphics.drawString(itemHints[1], (176 - textFont.stringWidth(itemHints[1])) / 2,
						(208 - textFont.getHeight()) / 3 - 40 + (textFont.getHeight() << 2) + 2, Graphics.TOP | Graphics.LEFT);
				graphics.drawString(itemHints[2], (176 - textFont.stringWidth(itemHints[2])) / 2,
						(208 - textFont.getHeight()) / 3 - 40 + textFont.getHeight() * 5 + 2, Graphics.TOP | Graphics.LEFT);
				graphics.drawString(itemHints[3], (176 - textFont.stringWidth(itemHints[3])) / 2,
						(208 - textFont.getHeight()) / 3 - 40 + textFont.getHeight() * 6 + 2, Graphics.TOP | Graphics.LEFT);
				graphics.drawString("左软键:菜单/确认", (176 - textFont.stringWidth("左软键:菜单/确认")) / 2,
						(208 - textFont.getHeight()) / 3 - 40 + textFont.getHeight() * 7 + 2, Graphics.TOP | Graphics.LEFT);
				graphics.drawString("右软键:返回", (176 - textFont.stringWidth("右软键:返回")) / 2,
						(208 - textFont.getHeight()) / 3 - 40 + (textFont.getHeight() << 3) + 2, Graphics.TOP | Graphics.LEFT);
				graphics.setClip(0, 0, 176, 208);
				graphics.drawImage(backImage, 176, 208, Graphics.BOTTOM | Graphics.RIGHT);
				break;
			default:
				break;
			}
			graphics.setClip(0, 0, 176, 208);
			return;
		case 5:
			System.out.println("y()");
			return;
		case 6: {
			System.out.println("drawBuy()" + gameState);
			// The hand steps 20 pixels per item row; pointerPressed uses the same 20-pixel rows
			// for taps.
			int panelX = 176 - toolsImage.getWidth() >> 1;
			int panelY = 208 - toolsImage.getHeight() >> 1;
			graphics.setClip(0, 0, 176, 208);
			graphics.drawImage(personImages[stageGroup], 0, 0, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(toolsImage, panelX, panelY, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(handImage, panelX - 3, panelY + 10 + 20 * buyIndex, Graphics.TOP | Graphics.LEFT);
			graphics.setColor(16777215);
			if (buyBox != null) {
				buyBox.draw();
			}
			graphics.setColor(0);
			graphics.setClip(0, 0, 176, 208);
			graphics.drawImage(backImage, 176, 208, Graphics.BOTTOM | Graphics.RIGHT);
			graphics.drawImage(buyImage, 0, 208, Graphics.BOTTOM | Graphics.LEFT);
			return;
		}
		case 7:
			graphics.setClip(0, 0, 176, 208);
			graphics.drawImage(personImages[stageGroup], 0, 0, Graphics.TOP | Graphics.LEFT);
			graphics.setColor(0);
			graphics.drawString("上下左右或", (176 - textFont.stringWidth("上下左右或")) / 2,
					(208 - textFont.getHeight()) / 3 - 40, Graphics.TOP | Graphics.LEFT);
			graphics.drawString("2，4，6，8键控制光标", (176 - textFont.stringWidth("2，4，6，8鍵控制光標")) / 2,
					(208 - textFont.getHeight()) / 3 - 40 + textFont.getHeight() + 2, Graphics.TOP | Graphics.LEFT);
			graphics.drawString("按下确定键或5键消去", (176 - textFont.stringWidth("按下確定鍵或5鍵消去")) / 2,
					(208 - textFont.getHeight()) / 3 - 40 + (textFont.getHeight() << 1) + 2, Graphics.TOP | Graphics.LEFT);
			graphics.drawString(itemHints[0], (176 - textFont.stringWidth(itemHints[0])) / 2,
					(208 - textFont.getHeight()) / 3 - 40 + textFont.getHeight() * 3 + 2, Graphics.TOP | Graphics.LEFT);
			graphics.drawString(itemHints[1], (176 - textFont.stringWidth(itemHints[1])) / 2,
					(208 - textFont.getHeight()) / 3 - 40 + (textFont.getHeight() << 2) + 2, Graphics.TOP | Graphics.LEFT);
			graphics.drawString(itemHints[2], (176 - textFont.stringWidth(itemHints[2])) / 2,
					(208 - textFont.getHeight()) / 3 - 40 + textFont.getHeight() * 5 + 2, Graphics.TOP | Graphics.LEFT);
			graphics.drawString(itemHints[3], (176 - textFont.stringWidth(itemHints[3])) / 2,
					(208 - textFont.getHeight()) / 3 - 40 + textFont.getHeight() * 6 + 2, Graphics.TOP | Graphics.LEFT);
			graphics.drawString("左软键:菜单/确认", (176 - textFont.stringWidth("左软键:菜单/确认")) / 2,
					(208 - textFont.getHeight()) / 3 - 40 + textFont.getHeight() * 7 + 2, Graphics.TOP | Graphics.LEFT);
			graphics.drawString("右软键:返回", (176 - textFont.stringWidth("右软键:返回")) / 2,
					(208 - textFont.getHeight()) / 3 - 40 + (textFont.getHeight() << 3) + 2, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(backImage, 176, 208, Graphics.BOTTOM | Graphics.RIGHT);
			return;
		case 8:
			graphics.setClip(0, 0, 176, 208);
			// Until the selected picture is loaded, only a loading line is drawn.
			if (personImages[levelOrder[previewIndex]] == null) {
				graphics.drawString("载入中...", (176 - textFont.stringWidth("载入中...")) / 2,
						208 - textFont.getHeight(), Graphics.TOP | Graphics.LEFT);
				return;
			}
			graphics.drawImage(personImages[levelOrder[previewIndex]], 0, 0, Graphics.TOP | Graphics.LEFT);
			graphics.setFont(textFont);
			graphics.setColor(0);
			graphics.drawImage(backImage, 176, 208, Graphics.BOTTOM | Graphics.RIGHT);
			// The arrow image holds both arrows side by side. A 25-pixel clip at the right edge
			// with the image shifted left shows its right part: with a 50-pixel image the clip
			// starts at 151 and the image at 126. A clip at x 0 shows its left part. Character 0
			// gets only the right arrow, character 6 only the left.
			if (levelOrder[previewIndex] == 0) {
				graphics.setClip(176 - arrowImage.getWidth() / 2, 104, 25, 27);
				graphics.drawImage(arrowImage, 176 - arrowImage.getWidth() / 2 - 25, 104, Graphics.TOP | Graphics.LEFT);
				return;
			}
			if (levelOrder[previewIndex] == 6) {
				graphics.setClip(0, 104, 25, 27);
				graphics.drawImage(arrowImage, 0, 104, Graphics.TOP | Graphics.LEFT);
				return;
			}
			graphics.setClip(176 - arrowImage.getWidth() / 2, 104, 25, 27);
			graphics.drawImage(arrowImage, 176 - arrowImage.getWidth() / 2 - 25, 104, Graphics.TOP | Graphics.LEFT);
			graphics.setClip(0, 104, 25, 27);
			graphics.drawImage(arrowImage, 0, 104, Graphics.TOP | Graphics.LEFT);
			return;
		case 9: {
			graphics.setClip(0, 0, 176, 208);
			graphics.setColor(0);
			graphics.fillRect(0, 0, 176, 208);
			graphics.setFont(textFont);
			graphics.setColor(16777215);
			int titleX = (176 - textFont.stringWidth(soundTexts[0])) / 2;
			int optionX = (176 - textFont.stringWidth(soundTexts[1])) / 2;
			int titleY = (208 - textFont.getHeight() * 3) / 2;
			int optionY = titleY + (textFont.getHeight() << 1);
			graphics.drawString(soundTexts[0], titleX, titleY, Graphics.TOP | Graphics.LEFT);
			// The option shows the opposite of the current setting, the one a select would switch
			// to.
			if (soundOn) {
				graphics.drawString(soundTexts[2], optionX, optionY, Graphics.TOP | Graphics.LEFT);
			} else {
				graphics.drawString(soundTexts[1], optionX, optionY, Graphics.TOP | Graphics.LEFT);
			}
			graphics.drawImage(handImage, optionX - handImage.getWidth(), optionY, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(backImage, 176, 208, Graphics.BOTTOM | Graphics.RIGHT);
			return;
		}
		case 10: {
			System.out.println("drawGalleryEnd()");
			graphics.setClip(0, 0, 176, 208);
			graphics.setColor(0);
			graphics.fillRect(0, 0, 176, 208);
			graphics.setFont(smallFont);
			graphics.setColor(16777215);
			int textX = (176 - smallFont.stringWidth(winTexts[0])) / 2;
			int textTop = (208 - (smallFont.getHeight() << 1)) / 2;
			graphics.drawString(winTexts[0], textX, textTop, Graphics.TOP | Graphics.LEFT);
			graphics.drawString(winTexts[1], textX, textTop + smallFont.getHeight(), Graphics.TOP | Graphics.LEFT);
			graphics.drawString(winTexts[2], (176 - smallFont.stringWidth(winTexts[2])) / 2, textTop + smallFont.getHeight() * 3, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(backImage, 176, 208, Graphics.BOTTOM | Graphics.RIGHT);
			return;
		}
		case 11: {
			System.out.println("drawUnlock()");
			graphics.setClip(0, 0, 176, 208);
			graphics.setColor(0);
			graphics.fillRect(0, 0, 176, 208);
			graphics.setFont(textFont);
			graphics.setColor(16777215);
			String line1 = "想随我进入游戏？？";
			String line2 = "赶紧用积分激活吧！";
			// The score line is centered by the width of its label plus five spaces instead of the
			// real number.
			String line3 = "需要" + unlockCosts[levelId - 1] + "积分";
			graphics.drawString("目前积分为：" + score, (176 - textFont.stringWidth("目前积分为：     ")) / 2,
					(208 - textFont.getHeight() * 3) / 2 - (textFont.getHeight() << 1), Graphics.TOP | Graphics.LEFT);
			graphics.drawString(line1, (176 - textFont.stringWidth(line1)) / 2, (208 - textFont.getHeight() * 3) / 2, Graphics.TOP | Graphics.LEFT);
			graphics.drawString(line2, (176 - textFont.stringWidth(line2)) / 2,
					(208 - textFont.getHeight() * 3) / 2 + textFont.getHeight(), Graphics.TOP | Graphics.LEFT);
			graphics.drawString(line3, (176 - textFont.stringWidth(line3)) / 2,
					(208 - textFont.getHeight() * 3) / 2 + (textFont.getHeight() << 1), Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(backImage, 176, 208, Graphics.BOTTOM | Graphics.RIGHT);
			graphics.drawImage(okImage, 0, 208, Graphics.BOTTOM | Graphics.LEFT);
			return;
		}
		case 12: {
			System.out.println("购买确认" + gameState);
			graphics.setClip(0, 0, 176, 208);
			graphics.setColor(0);
			graphics.fillRect(0, 0, 176, 208);
			graphics.setFont(textFont);
			graphics.setColor(16777215);
			String itemName = "";
			String itemCost = "";
			switch (buyIndex) {
			case 0:
				itemName = "强力炸弹";
				itemCost = "只需200积分";
				break;
			case 1:
				itemName = "重新排列";
				itemCost = "只需200积分";
				break;
			case 2:
				itemName = "图案提示";
				itemCost = "只需100积分";
				break;
			case 3:
				itemName = "时间延长";
				itemCost = "只需400积分";
				break;
			default:
				break;
			}
			String question = "购买" + itemName + "吗？";
			String slogan = "为你游戏添活力哦";
			graphics.drawString(question, (176 - textFont.stringWidth(question)) / 2, (208 - textFont.getHeight() * 3) / 2, Graphics.TOP | Graphics.LEFT);
			graphics.drawString(slogan, (176 - textFont.stringWidth(slogan)) / 2,
					(208 - textFont.getHeight() * 3) / 2 + textFont.getHeight(), Graphics.TOP | Graphics.LEFT);
			graphics.drawString(itemCost, (176 - textFont.stringWidth(itemCost)) / 2,
					(208 - textFont.getHeight() * 3) / 2 + (textFont.getHeight() << 1), Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(buyImage, 0, 208, Graphics.BOTTOM | Graphics.LEFT);
			graphics.drawImage(backImage, 176, 208, Graphics.BOTTOM | Graphics.RIGHT);
			return;
		}
		case 13:
			System.out.println("drawMessage()" + gameState);
			graphics.setClip(0, 0, 176, 208);
			graphics.setColor(0);
			graphics.fillRect(0, 0, 176, 208);
			graphics.setFont(textFont);
			graphics.setColor(16777215);
			graphics.drawString(buyMessage, (176 - textFont.stringWidth(buyMessage)) / 2, (208 - textFont.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(backImage, 176, 208, Graphics.BOTTOM | Graphics.RIGHT);
			// The confirm key image appears only when confirm leads somewhere, that is when
			// sendType is set.
			if (sendType != 0) {
				graphics.drawImage(okImage, 0, 208, Graphics.BOTTOM | Graphics.LEFT);
			}
			return;
		case 14: {
			graphics.setClip(0, 0, 176, 208);
			graphics.setColor(0);
			graphics.fillRect(0, 0, 176, 208);
			graphics.setFont(textFont);
			int textX = (176 - textFont.stringWidth("按中键继续游戏")) / 2;
			int textTop = (208 - textFont.getHeight()) / 2;
			graphics.setColor(16777215);
			graphics.drawString("按中键继续游戏", textX, textTop, Graphics.TOP | Graphics.LEFT);
			return;
		}
		case 15:
			System.out.println("drawLoading()");
			graphics.setClip(0, 0, 176, 208);
			graphics.setColor(0);
			graphics.fillRect(0, 0, 176, 208);
			graphics.setColor(16777215);
			graphics.drawString("载入中...", (176 - textFont.stringWidth("载入中...")) / 2,
					208 - textFont.getHeight(), Graphics.TOP | Graphics.LEFT);
			return;
		case 66:
			SystemScreens.drawAbout(graphics, null, copyrightText);
			return;
		case 67:
			// Drawn only while gameTimeOn is set; otherwise nothing but the black clear shows.
			if (gameTimeOn) {
				graphics.setClip(0, 0, 176, 208);
				graphics.setColor(0);
				graphics.fillRect(0, 0, 176, 208);
				graphics.setFont(smallFont);
				graphics.setColor(16777215);
				int line1X = (176 - smallFont.stringWidth(newGameTexts[0])) / 2;
				int line2X = (176 - smallFont.stringWidth(newGameTexts[1])) / 2;
				int line3X = (176 - smallFont.stringWidth(newGameTexts[2])) / 2;
				int textTop = (208 - (smallFont.getHeight() << 1)) / 3;
				graphics.drawString(newGameTexts[0], line1X, textTop, Graphics.TOP | Graphics.LEFT);
				graphics.drawString(newGameTexts[1], line2X, textTop + (smallFont.getHeight() << 1), Graphics.TOP | Graphics.LEFT);
				graphics.drawString(newGameTexts[2], line3X, textTop + (smallFont.getHeight() << 2), Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(backImage, 176, 208, Graphics.BOTTOM | Graphics.RIGHT);
				graphics.drawImage(okImage, 0, 208, Graphics.BOTTOM | Graphics.LEFT);
				return;
			}
			break;
		case 100:
			if (gameTimeOn) {
				graphics.setClip(0, 0, 176, 208);
				switch (subState) {
				case -2:
					// Same progress bar as state 0, plus the item hint picked by hintIndex.
					if (count <= 20) {
						int barX = (176 - barWidth) / 2;
						if (count > 0) {
							drawGradient(graphics, 16777215, 47615, count * barWidth / 20 - 1, barY - 1, barX + 1, textY + 1, 1);
						}
						graphics.setFont(textFont);
						graphics.setColor(16776960);
						String progress = "读取中..."
								.concat(String.valueOf(count * 100 / 20 - 2 < 0 ? 0 : count * 100 / 20 - 2))
								.concat("%");
						int textX = (176 - textFont.stringWidth(progress)) / 2;
						graphics.setClip(0, 0, 176, 208);
						graphics.drawString(progress, textX, textY - textFont.getHeight(), Graphics.TOP | Graphics.LEFT);
						if (0 < itemTitles.length) {
							String hint = itemHints[hintIndex];
							graphics.drawString(hint, (176 - textFont.stringWidth(hint)) / 2,
									textY - textFont.getHeight() * 3, Graphics.TOP | Graphics.LEFT);
						}
					}
					return;
				case -1:
					drawLevelSelect();
					return;
				case 0:
				// During a bomb (subState 100) the board keeps drawing as in play.
				case 100:
					drawPlay();
					return;
				case 2:
					drawWin();
					return;
				case 3:
					graphics.setClip(0, 0, 176, 208);
					graphics.setColor(0);
					graphics.fillRect(0, 0, 176, 208);
					graphics.drawImage(failImage, (176 - failImage.getWidth()) / 2, (208 - failImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
					graphics.setFont(textFont);
					graphics.drawImage(backImage, 176, 208, Graphics.BOTTOM | Graphics.RIGHT);
					return;
				case 4:
					graphics.setClip(0, 0, 176, 208);
					break;
				case 201:
				case 202:
					return;
				default:
					break;
				}
			}
			break;
		case 101:
			// Part of the chain 101 → -7 → -2 → 0 driven from paint.
			gameState = -7;
			return;
		case 102:
		case 103:
			return;
		case 201:
			g.setClip(0, 0, 176, 208);
			g.setColor(0);
			g.fillRect(0, 0, 176, 208);
			g.setColor(16777215);
			g.drawString("确定返回？", 88, 104, Graphics.BOTTOM | Graphics.HCENTER);
			g.drawString("确定", 0, 208, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString("返回", 176, 208, Graphics.BOTTOM | Graphics.RIGHT);
			return;
		default:
			break;
		}
	}

	/**
	 * When the canvas is hidden, music stops and a game in progress reopens on the pause menu.
	 */
	public final void hideNotify() {
		if (soundOn && bgm != null && bgm.started) {
			System.out.print("暂停-->");
			bgm.stop();
		}
		if (gameState == 100) {
			gameState = 3;
		}
	}

	/**
	 * Music resumes only if sound is on.
	 */
	public final void showNotify() {
		if (soundOn && bgm != null) {
			bgm.start();
		}
	}

	/**
	 * Strict comparisons: a point exactly on an edge, such as x equal to left, is outside.
	 */
	private static boolean isInRect(int x, int y, int left, int top, int width, int height) {
		return x > left && x < left + width && y > top && y < top + height;
	}

	/**
	 * Turns taps into the same keyStates pulses the keypad produces, so the next frame handles
	 * them like key presses; each screen tests its own hit areas.
	 */
	public final void pointerPressed(int x, int y) {
		Logger.log("x:" + x + ",y:" + y);
		System.out.println("gameState = " + gameState);
		switch (gameState) {
		case 2:
			switch (introState) {
			case 0:
				// During the title animation a tap counts as select once -99 + introY + introSpeed
				// reaches introX.
				if (-99 + introY + introSpeed >= introX) {
					keyStates[4] = 1;
				}
				return;
			case 1:
				return;
			case 2:
				// On the menu strip, taps on the arrow areas act as left and right and a tap on
				// the strip as select.
				if (isInRect(x, y, 20, 250, rarrowImage.getWidth(), rarrowImage.getHeight())) {
					keyStates[2] = 1;
					return;
				}
				if (isInRect(x, y, 208, 250, rarrowImage.getWidth(), rarrowImage.getHeight())) {
					keyStates[3] = 1;
					return;
				}
				if (isInRect(x, y, 34, 237, 170, 43)) {
					keyStates[4] = 1;
				}
				return;
			default:
				return;
			}
		case 3:
			for (int i = 0; i < pauseItems.length; i++) {
				// Each pause row is taken as 23 pixels tall from menuX, menuY.
				if (isInRect(x, y, menuX, menuY + i * 23, popMenuW, 23)) {
					menuIndex = i;
					keyStates[4] = 1;
					return;
				}
			}
			return;
		case 4:
			switch (helpState) {
			case 0: {
				int itemX = (176 - textFont.stringWidth("操作说明")) / 2;
				int itemY = (208 - textFont.getHeight() * ((helpTexts.length << 1) - 1)) / 2;
				int height = textFont.getHeight();
				for (int i = 0; i < helpTexts.length; i++) {
					if (isInRect(x, y, itemX, itemY + (height << 1) * i, textFont.stringWidth(helpTexts[i]), height)) {
						helpIndex = i;
						keyStates[4] = 1;
						return;
					}
				}
				return;
			}
			case 1:
				if (isInRect(x, y, 176 - textFont.stringWidth("返回"), 208 - textFont.getHeight(),
						textFont.stringWidth("返回"), textFont.getHeight())) {
					keyStates[6] = 1;
				}
				return;
			case 2:
				if (isInRect(x, y, 176 - textFont.stringWidth("返回"), 208 - textFont.getHeight(),
						textFont.stringWidth("返回"), textFont.getHeight())) {
					keyStates[6] = 1;
				}
				return;
			default:
				return;
			}
		case 6: {
			if (isInRect(x, y, 0, 208 - textFont.getHeight(), textFont.stringWidth("购买"), textFont.getHeight())) {
				keyStates[5] = 1;
				return;
			}
			if (isInRect(x, y, 176 - textFont.stringWidth("返回"), 208 - textFont.getHeight(),
					textFont.stringWidth("返回"), textFont.getHeight())) {
				keyStates[6] = 1;
				return;
			}
			int panelX = 176 - toolsImage.getWidth() >> 1;
			int panelY = 208 - toolsImage.getHeight() >> 1;
			// A tap on one of the four 20-pixel rows selects that item and updates the
			// description; it does not buy.
			for (int i = 0; i < 4; i++) {
				if (isInRect(x, y, panelX - 3, panelY + 10 + i * 20, 125, 20)) {
					buyIndex = i;
					buyBox.setText(buyTexts[buyIndex]);
					return;
				}
			}
			return;
		}
		case 7:
		case 8:
		case 13:
			if (isInRect(x, y, 176 - textFont.stringWidth("返回"), 208 - textFont.getHeight(),
					textFont.stringWidth("返回"), textFont.getHeight())) {
				keyStates[6] = 1;
			}
			return;
		case 9: {
			int optionX = (176 - textFont.stringWidth(soundTexts[1])) / 2;
			int optionY = (208 - textFont.getHeight() * 3) / 2 + (textFont.getHeight() << 1);
			if (isInRect(x, y, optionX - handImage.getWidth(), optionY,
					handImage.getWidth() + textFont.stringWidth(soundTexts[1]), textFont.getHeight())) {
				keyStates[4] = 1;
			}
			if (isInRect(x, y, 176 - textFont.stringWidth("返回"), 208 - textFont.getHeight(),
					textFont.stringWidth("返回"), textFont.getHeight())) {
				keyStates[6] = 1;
			}
			return;
		}
		// Any tap on the end message goes back.
		case 10:
			keyStates[6] = 1;
			return;
		case 11:
		case 12:
			// The left hit area is as wide as a four-character string in textFont, at the
			// bottom-left corner.
			if (isInRect(x, y, 0, 208 - textFont.getHeight(), textFont.stringWidth("破解游戏"), textFont.getHeight())) {
				keyStates[5] = 1;
				return;
			}
			if (isInRect(x, y, 176 - textFont.stringWidth("返回"), 208 - textFont.getHeight(),
					textFont.stringWidth("返回"), textFont.getHeight())) {
				keyStates[6] = 1;
			}
			return;
		case 100:
			System.out.println("subState = " + subState);
			switch (subState) {
			case -1:
				for (int i = 0; i < levelImages.length; i++) {
					// Each level icon answers taps in a 40×50 area at its ButtonLayout position
					// and selects that character.
					if (isInRect(x, y, ButtonLayout.iconX[i], ButtonLayout.iconY[i], 40, 50)) {
						levelId = i;
						keyStates[4] = 1;
						return;
					}
				}
				return;
			case 0:
				// Play taps: the bottom corners act as soft keys, three areas along the top as
				// keys 1, 3 and star, the small area below them as pound, and anything else inside
				// the board moves the cursor.
				if (isInRect(x, y, 0, 297, 45, 23)) {
					keyStates[5] = 1;
					return;
				}
				if (isInRect(x, y, 197, 297, 43, 23)) {
					keyStates[6] = 1;
					return;
				}
				if (isInRect(x, y, 0, 0, 75, 23)) {
					keyStates[11] = 1;
					return;
				}
				if (isInRect(x, y, 79, 0, 82, 23)) {
					keyStates[13] = 1;
					return;
				}
				if (isInRect(x, y, 164, 0, 76, 23)) {
					keyStates[8] = 1;
					return;
				}
				if (isInRect(x, y, 0, 25, 40, 17)) {
					keyStates[12] = 1;
					return;
				}
				if (!isInRect(x, y, mapX, mapY, mapW, mapH)) {
					return;
				}
				// The cell under the tap becomes the cursor, 20 pixels per cell: a tap at x = mapX
				// + 45 gives column 2.
				cursorX = (x - mapX) / 20;
				cursorY = (y - mapY) / 20;
				keyStates[4] = 1;
				return;
			// On the win, lose and fail screens any tap counts as select or back.
			case 2:
				keyStates[4] = 1;
				return;
			case 3:
				keyStates[6] = 1;
				return;
			case 4:
				keyStates[4] = 1;
				return;
			default:
				return;
			}
		default:
			return;
		}
	}

	/**
	 * Accepts absolute key codes 1 to 7, 21 and 22, the keypad codes of Canvas, and a further set
	 * of codes that keyPressed maps onto the same logical keys. Other keys are ignored by both
	 * press and release.
	 */
	private static boolean isValidKey(int key) {
		switch (key) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 21:
		case 22:
		case KEY_POUND:
		case KEY_STAR:
		case KEY_NUM0:
		case KEY_NUM1:
		case KEY_NUM2:
		case KEY_NUM3:
		case KEY_NUM4:
		case KEY_NUM5:
		case KEY_NUM6:
		case KEY_NUM7:
		case KEY_NUM8:
		case KEY_NUM9:
		case 98:
		case 102:
		case 103:
		case 104:
		case 106:
		case 109:
		case 110:
		case 114:
		case 116:
		case 117:
		case 118:
		case 121:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Records lastKey for the screens that read raw codes, then maps the absolute code to a
	 * logical index in keyStates.
	 */
	public final void keyPressed(int key) {
		this.lastKey = key;
		int abs = Math.abs(key);
		if (!isValidKey(abs)) {
			return;
		}
		// On the rules page keys go to rulesCanvas instead; 7 or 22 close the page.
		if (gameState == 4 && helpState == 1) {
			rulesCanvas.keyPressed(abs);
			if (abs == 22 || abs == 7) {
				helpState = 0;
			}
			return;
		}
		if (!keysEnabled) {
			return;
		}
		// Each logical index has a direction or soft-key code, a keypad code and one more code: 1
		// up, 2 down, 3 left, 4 right, 5 select, 6 or 21 left soft key, 7 or 22 right soft key.
		int index = -1;
		switch (abs) {
		case 1:
		case KEY_NUM2:
		case 116:
			index = 0;
			break;
		case 2:
		case KEY_NUM8:
		case 98:
			index = 1;
			break;
		case 3:
		case KEY_NUM4:
		case 102:
			index = 2;
			break;
		case 4:
		case KEY_NUM6:
		case 104:
			index = 3;
			break;
		case 5:
		case KEY_NUM5:
		case 103:
			index = 4;
			break;
		case 6:
		case 21:
			index = 5;
			break;
		case 7:
		case 22:
			index = 6;
			break;
		case KEY_POUND:
		case 106:
			index = 12;
			break;
		case KEY_STAR:
		case 117:
			index = 8;
			break;
		case KEY_NUM0:
		case 109:
			index = 10;
			break;
		case KEY_NUM1:
		case 114:
			index = 11;
			break;
		case KEY_NUM3:
		case 121:
			index = 13;
			break;
		case KEY_NUM7:
		case 118:
			index = 7;
			break;
		case KEY_NUM9:
		case 110:
			index = 9;
			break;
		default:
			break;
		}
		// a quick second press of the same key is marked as repeat (3)
		if (index >= 0 && lastKeyIndex == index && keyHoldCount < 4) {
			if (index >= 0 && index < keyStates.length) {
				keyStates[index] = 3;
			}
		} else if (index >= 0) {
			// A different key restarts the repeat window.
			keyHoldCount = 0;
			lastKeyIndex = index;
			if (index >= 0 && index < keyStates.length) {
				// If this key's release has not been seen by a frame yet (state -1), the press
				// waits in pendingKeys so the frame sees the release first.
				if (keyStates[index] == -1) {
					pendingKeys[index] = 1;
					return;
				}
				keyStates[index] = 1;
				pendingKeys[index] = 0;
			}
		}
	}

	/**
	 * Mirror of keyPressed for releases; it does not touch lastKey.
	 */
	public final void keyReleased(int key) {
		int abs = Math.abs(key);
		if (!isValidKey(abs)) {
			return;
		}
		// Every release in the help screen goes to rulesCanvas and leaves keyStates as it is.
		if (gameState == 4) {
			rulesCanvas.keyReleased(abs);
			return;
		}
		if (!keysEnabled) {
			return;
		}
		int index = -1;
		switch (abs) {
		case 1:
		case KEY_NUM2:
		case 116:
			index = 0;
			break;
		case 2:
		case KEY_NUM8:
		case 98:
			index = 1;
			break;
		case 3:
		case KEY_NUM4:
		case 102:
			index = 2;
			break;
		case 4:
		case KEY_NUM6:
		case 104:
			index = 3;
			break;
		case 5:
		case KEY_NUM5:
		case 103:
			index = 4;
			break;
		case 6:
		case 21:
			index = 5;
			break;
		case 7:
		case 22:
			index = 6;
			break;
		case KEY_POUND:
		case 106:
			index = 12;
			break;
		case KEY_STAR:
		case 117:
			index = 8;
			break;
		case KEY_NUM0:
		case 109:
			index = 10;
			break;
		case KEY_NUM1:
		case 114:
			index = 11;
			break;
		case KEY_NUM3:
		case 121:
			index = 13;
			break;
		case KEY_NUM7:
		case 118:
			index = 7;
			break;
		case KEY_NUM9:
		case 110:
			index = 9;
			break;
		default:
			break;
		}
		if (index >= 0 && index < keyStates.length) {
			// A release of a key still at 1 is deferred, so a frame sees the press before the
			// release.
			if (keyStates[index] == 1) {
				pendingKeys[index] = -1;
				return;
			}
			keyStates[index] = -1;
			pendingKeys[index] = 0;
		}
	}

	/**
	 * Ages key states once per frame. For indices 0-4, a waiting pendingKeys change replaces the
	 * state; otherwise 1 becomes 2 and -1 becomes 0. A 3 is left as it is, so after a quick second
	 * press updatePlay keeps moving the cursor every frame until release.
	 */
	private static void updateKeys() {
		keyHoldCount++;
		for (int i = 0; i <= 4; i++) {
			if (pendingKeys[i] == 0) {
				if (keyStates[i] == 1) {
					keyStates[i] = 2;
				} else if (keyStates[i] == -1) {
					keyStates[i] = 0;
				}
			} else {
				keyStates[i] = pendingKeys[i];
				pendingKeys[i] = 0;
			}
		}
		// Indices 5-13 are single-frame pulses cleared every frame, so holding those keys acts
		// only once.
		for (int i = 5; i <= 13; i++) {
			keyStates[i] = 0;
		}
	}

	/**
	 * Drops the references to the game images and collects; the loaders test for null, so a later
	 * loading pass or screen loads again what it needs. Title images and the hand, buy, back and
	 * ok images are kept.
	 */
	private void releaseImages() {
		for (int i = 0; i < personImages.length; i++) {
			personImages[i] = null;
		}
		comboImage = null;
		comNumImage = null;
		comNumBigImage = null;
		failImage = null;
		levelBgImage = null;
		winImage = null;
		popMenuImage = null;
		toolsImage = null;
		soundOnImage = null;
		soundOffImage = null;
		topBgImage = null;
		bottomBgImage = null;
		timeBarImage = null;
		numsImage = null;
		timeIcon = null;
		for (int i = 0; i < bombImages.length; i++) {
			bombImages[i] = null;
		}
		selectImage = null;
		for (int i = 0; i < levelImages.length; i++) {
			levelImages[i] = null;
		}
		headBgImage = null;
		tileImage = null;
		System.gc();
	}

	/**
	 * Loads game images one step per frame while subState is -2, with count as the step, which
	 * paint shows as the progress bar. Step 1 frees the title images and falls into step 3's combo
	 * images; step 2 loads nothing.
	 */
	private void initGameImages() {
		System.out.println("~~~~~~initgame~~~~~~");
		switch (++count) {
		case 1:
			coverImage = null;
			mainMenuImage = null;
			for (int i = 0; i < 3; i++) {
				introImages[i] = null;
			}
			introImages = null;
			nameImage = null;
			connectImage = null;
			seeImage = null;
			starImage = null;
			rarrowImage = null;
			System.gc();
			// fall through
		case 3:
			if (comboImage == null) {
				comboImage = loadImage("res1", "combo.png");
			}
			if (comNumImage == null) {
				comNumImage = loadImage("res1", "comNum.png");
			}
			if (comNumBigImage == null) {
				comNumBigImage = loadImage("res1", "comNumBig.png");
			}
			break;
		case 4:
			if (failImage != null) {
				return;
			}
			failImage = loadImage("res1", "fail.png");
			return;
		case 5:
			if (levelBgImage == null) {
				levelBgImage = loadImage("res1", "levelbg.png");
			}
			if (winImage != null) {
				return;
			}
			winImage = loadImage("res1", "pass.png");
			return;
		case 6:
			if (popMenuImage != null) {
				return;
			}
			popMenuImage = loadImage("res1", "popmenu.png");
			return;
		case 7:
			if (toolsImage != null) {
				return;
			}
			toolsImage = loadImage("res1", "tools.png");
			return;
		case 8:
			return;
		case 9:
			if (soundOnImage == null) {
				soundOnImage = loadImage("res1", "sound_on.png");
			}
			if (soundOffImage != null) {
				return;
			}
			soundOffImage = loadImage("res1", "sound_off.png");
			return;
		case 10:
			if (topBgImage != null) {
				return;
			}
			topBgImage = loadImage("res1", "topbg.png");
			return;
		case 11:
			if (bottomBgImage != null) {
				// When the bottom bar is already loaded, level select opens here; on a first load
				// it is loaded and step 12's time bar follows in the same frame, and level select
				// opens at step 21.
				calcLayout();
				bottomY = 208 - topH;
				menuX = (176 - popMenuW) / 2;
				menuY = (208 - popMenuH) / 2;
				subState = -1;
				return;
			}
			bottomBgImage = loadImage("res1", "bottombg.png");
			// fall through
		case 12:
			if (timeBarImage != null) {
				return;
			}
			timeBarImage = loadImage("res1", "time.png");
			return;
		case 13:
			if (numsImage == null) {
				numsImage = loadImage("res1", "nums.png");
			}
			if (timeIcon != null) {
				return;
			}
			timeIcon = loadImage("res1", "timeicon.png");
			return;
		case 14:
			for (int i = 0; i < bombImages.length; i++) {
				if (bombImages[i] == null) {
					bombImages[i] = loadImage("res1", "bom_" + i + ".png");
				}
			}
			if (selectImage != null) {
				return;
			}
			selectImage = loadImage("res1", "select.png");
			return;
		case 15:
			for (int i = 0; i < levelImages.length; i++) {
				if (levelImages[i] == null) {
					levelImages[i] = loadImage("res1", "level_" + i + ".png");
				}
			}
			if (headBgImage != null) {
				return;
			}
			headBgImage = loadImage("res1", "headbg.png");
			return;
		case 16:
			if (tileImage != null) {
				return;
			}
			tileImage = loadImage("res1", "tile.png");
			break;
		// Layout depends on the bar, menu and burst images loaded by the earlier steps.
		case 21:
			calcLayout();
			bottomY = 208 - topH;
			menuX = (176 - popMenuW) / 2;
			menuY = (208 - popMenuH) / 2;
			subState = -1;
			return;
		default:
			break;
		}
	}

	/**
	 * Draws every other vertical line from x for width lines, each height tall, fading from white
	 * towards (0, 185, 255) as i approaches width; a width of 0 or less draws nothing.
	 */
	private static void drawGradient(Graphics g, int fromColor, int toColor, int width, int height, int x, int y, int step) {
		int lines = width;
		for (int i = 0; i < lines; i++) {
			if (i % 2 == 0) {
				g.setColor(255 + i * -255 / lines, 255 + i * -70 / lines, 255);
				g.drawLine(x + i, y, x + i, y + height);
			}
		}
	}

	/**
	 * With GameMIDlet.difficulty above 0: on first run it goes straight to loading with fresh
	 * purchase limits and clears newGameFlag; otherwise it opens the confirm screen 67, whose
	 * confirm resets score and items. At 0 it sets difficulty 6 and elapsedTime 2 and stays on the
	 * menu.
	 */
	public final void startNewGame() {
		System.out.println("Game()");
		if (GameMIDlet.difficulty > 0) {
			if (newGameFlag) {
				gameState = 100;
				count = 0;
				subState = -2;
				// hintIndex is 0..3 and picks the item hint shown while loading.
				hintIndex = Math.abs(random.nextInt() % 4);
				newGameFlag = false;
				for (int i = 0; i < itemLimits.length; i++) {
					itemLimits[i] = 3;
				}
				return;
			}
			System.out.println(" mainstate 67");
			gameState = 67;
			return;
		}
		if (GameMIDlet.difficulty == 0) {
			GameMIDlet.difficulty = 6;
			GameMIDlet.elapsedTime = 2;
		}
	}

	/**
	 * Like startNewGame without the confirm screen: score, items and unlocks stay as loaded.
	 */
	public final void continueGame() {
		if (GameMIDlet.difficulty > 0) {
			gameState = 100;
			count = 0;
			subState = -2;
			hintIndex = Math.abs(random.nextInt() % 4);
			for (int i = 0; i < itemLimits.length; i++) {
				itemLimits[i] = 3;
			}
			return;
		}
		if (GameMIDlet.difficulty == 0) {
			GameMIDlet.difficulty = 6;
			GameMIDlet.elapsedTime = 2;
		}
	}

	/**
	 * Per-frame title logic for introState 0 to 2; the demo, state 3, advances in paint.
	 */
	private void updateMenu() {
		introTimer++;
		switch (introState) {
		case 0:
			// The title drops in: introY = t × 10 - 20 reaches 130 at frame 15, then steps from
			// 110 down to 95 over frames 16 to 19, from 90 up to 111 over frames 20 to 27, and
			// stays at 120 from frame 28.
			if (introTimer < 28) {
				if (introTimer < 16) {
					introY = introTimer * 10 - 20;
				} else if (introTimer < 20) {
					introY = 110 + (16 - introTimer) * 5;
				} else if (introTimer < 28) {
					introY = 90 + (introTimer - 20) * 3;
				}
			} else if (introTimer < 100) {
				int elapsed = introTimer - 28;
				introY = 120;
				// Until frame 75 the pictures slide in; once the second has arrived, introFrame
				// moves the first picture's strip offset 38 pixels at a time and then the
				// second's.
				if (introTimer < 75) {
					for (int i = introCount - 1; i >= 0; i--) {
						introOffset[i] -= 2;
						if (introOffset[i] < 0) {
							introOffset[i] = 0;
						}
					}
					if (introOffset[1] == 0) {
						introFrame++;
						if (introFrame < 5) {
							introFrameX[0] = 38 * (introFrame % 6 > 2 ? 5 - introFrame % 6 : introFrame % 6);
						} else if (introFrame > 6 && introFrame <= 11) {
							introFrameX[0] = 0;
							introFrameX[1] = 78 - 38 * (introFrame % 6 > 2 ? 5 - introFrame % 6 : introFrame % 6);
						} else {
							introFrameX[1] = 78;
						}
					}
					if (elapsed % 10 == 0) {
						introCount++;
						if (introCount > 3) {
							introCount = 3;
						}
					}
				}
			}
			// Any key leaves the animation for the slide-out.
			if (lastKey != 0) {
				introState = 1;
				return;
			}
			break;
		case 1:
			// The title slides by introSpeed + 2 = 22 pixels per frame until introY reaches introX
			// + introImgW, then the menu strip shows.
			if (introX - introY + introImgW > 0) {
				introY += introSpeed + 2;
				return;
			}
			introState = 2;
			return;
		case 2:
			// Left and right step through the ten items with wrapping. Items 2 and 3 are always
			// skipped, and item 1 (Continue) while newGameFlag is set. Example: left from 4 gives
			// 3, then 2, then 1; right from 1 gives 2, then 3, then 4.
			if (keyStates[2] == 1) {
				menuFrame--;
				System.out.println("~~~~~~~A" + menuFrame);
				if (menuFrame == 3) {
					menuFrame = 2;
				}
				if (menuFrame == 2) {
					menuFrame = 1;
				}
				menuFrame = menuFrame < 0 ? menuItems.length - 1 : menuFrame;
				if (newGameFlag && menuFrame == 1) {
					menuFrame = 0;
				}
				return;
			}
			if (keyStates[3] == 1) {
				menuFrame++;
				System.out.println("~~~~~~B~" + menuFrame);
				menuFrame = menuFrame > menuItems.length - 1 ? 0 : menuFrame;
				if (newGameFlag && menuFrame == 1) {
					menuFrame = 2;
				}
				if (menuFrame == 2) {
					menuFrame = 3;
				}
				if (menuFrame == 3) {
					menuFrame = 4;
				}
				return;
			}
			if (keyStates[4] != 1) {
				return;
			}
			switch (menuFrame) {
			case 0:
				System.out.println("开始新游戏");
				startNewGame();
				return;
			case 1:
				System.out.print("继续游戏");
				continueGame();
				return;
			// State 102 is turned straight back into the title by run.
			case 2:
			case 3:
				System.out.print("登录弱联网功能");
				gameState = 102;
				return;
			case 4:
				System.out.print("更多游戏");
				// Opens a web page through the platform and exits whether or not the request
				// succeeded.
				try {
					GameMIDlet.getMidlet().platformRequest("http://games.example/gamecms/go/jpgd?cpId=CP_ID&contentId=CONTENT_ID");
					gameExit();
					return;
				} catch (Exception e) {
					gameExit();
					return;
				}
			case 5: {
				System.out.print("画廊模式");
				previewIndex = 0;
				unlockedCount = 0;
				// The gallery lists every unlocked character that has a picture. levelOrder maps
				// the gallery position to an image index.
				for (int i = 0; i < personImages.length; i++) {
					if (isLevelUnlocked(i + 1)) {
						unlockedCount++;
					}
				}
				levelOrder = new int[unlockedCount];
				int next = 0;
				for (int i = 0; i < personImages.length; i++) {
					if (isLevelUnlocked(i + 1)) {
						levelOrder[next++] = i;
					}
				}
				gameState = 15;
				return;
			}
			case 6:
				System.out.print("帮助");
				gameState = 4;
				helpIndex = 0;
				return;
			case 7:
				System.out.print("游戏设置");
				gameState = 9;
				return;
			case 8:
				System.out.print("关于游戏");
				gameState = 66;
				return;
			case 9:
				System.out.print("退出游戏");
				gameState = -5;
				return;
			default:
				return;
			}
		default:
			break;
		}
	}

	/**
	 * The seven characters sit in two rows, 0-2 and 3-6. Up and down both jump to the first item
	 * of the other row; left and right wrap within a row, so right from 6 gives 3.
	 */
	private void updateLevelSelect() {
		if (keyStates[0] == 1) {
			if (levelId >= 0 && levelId <= 2) {
				levelId = 3;
			} else if (levelId >= 3 && levelId <= 6) {
				levelId = 0;
			}
		} else if (keyStates[1] == 1) {
			if (levelId >= 0 && levelId <= 2) {
				levelId = 3;
			} else if (levelId >= 3 && levelId <= 6) {
				levelId = 0;
			}
		} else if (keyStates[2] == 1) {
			if (levelId >= 0 && levelId <= 2) {
				levelId = --levelId < 0 ? 2 : levelId;
			} else if (levelId >= 3 && levelId <= 6) {
				levelId = --levelId < 3 ? 6 : levelId;
			}
		} else if (keyStates[3] == 1) {
			if (levelId >= 0 && levelId <= 2) {
				levelId = ++levelId > 2 ? 0 : levelId;
			} else if (levelId >= 3 && levelId <= 6) {
				levelId = ++levelId > 6 ? 3 : levelId;
			}
		}
		if (keyStates[4] != 1 && keyStates[5] != 1) {
			if (keyStates[6] == 1) {
				releaseImages();
				count = 0;
				gameState = 0;
			}
			return;
		}
		if (newGameFlag) {
			newGameFlag = false;
		}
		// elapsedTime is set to 1 before a stage starts; startStage decrements difficulty only
		// while elapsedTime is non-zero.
		GameMIDlet.elapsedTime = 1;
		// At difficulty 0 it becomes 6 with elapsedTime 2 and the level-select images are
		// reloaded; since difficulty is then positive, the checks below still run in the same
		// frame.
		if (GameMIDlet.difficulty == 0) {
			GameMIDlet.difficulty = 6;
			GameMIDlet.elapsedTime = 2;
			subState = -1;
			if (levelBgImage == null) {
				levelBgImage = loadImage("res1", "levelbg.png");
			}
			for (int i = 0; i < levelImages.length; i++) {
				if (levelImages[i] == null) {
					levelImages[i] = loadImage("res1", "level_" + i + ".png");
				}
			}
		}
		// An unlocked character frees every other picture and the level-select images, then starts
		// its first stage, which also leaves level select.
		if (isLevelUnlocked(levelId + 1) && GameMIDlet.difficulty > 0) {
			stageGroup = levelId;
			for (int i = 0; i < personImages.length; i++) {
				if (i != stageGroup && personImages[i] != null) {
					personImages[i] = null;
					System.gc();
				}
			}
			if (levelBgImage != null) {
				levelBgImage = null;
				System.gc();
			}
			for (int i = 0; i < levelImages.length; i++) {
				if (levelImages[i] != null) {
					levelImages[i] = null;
					System.gc();
				}
			}
			if (personImages[stageGroup] == null) {
				personImages[stageGroup] = loadImage("res1", "peo_" + stageGroup + ".png");
			}
			startStage(0);
			return;
		}
		// A locked character opens the unlock offer, state 11.
		if (GameMIDlet.difficulty > 0) {
			gameState = 11;
		}
	}

	// each level is one decimal digit of unlockMask, level 1 being the highest digit
	private boolean isLevelUnlocked(int level) {
		// digit is 10 to the power 10 - level: level 3 gives 10^7, and 1111111000 / 10^7 = 111,
		// odd, so level 3 is unlocked. Levels of 10 or more give digit 1.
		int digit = 1;
		for (int i = 0; i < 10 - level; i++) {
			digit *= 10;
		}
		return unlockMask / digit % 2 == 1;
	}

	/**
	 * Adds 1 to the level's digit only when it is even, making it odd; an unlocked level is left
	 * alone, so the mask never carries into the next digit.
	 */
	public final void unlockLevel(int level) {
		if (!isLevelUnlocked(level)) {
			int digit = 1;
			for (int i = 0; i < 10 - level; i++) {
				digit *= 10;
			}
			unlockMask += digit;
		}
	}

	/**
	 * Frames every icon at its ButtonLayout position, shows a head only for unlocked levels whose
	 * image is loaded, and marks levelId with the hand rotated by 270 degrees.
	 */
	private void drawLevelSelect() {
		if (levelBgImage == null) {
			levelBgImage = loadImage("res1", "levelbg.png");
		}
		graphics.drawImage(levelBgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		for (int i = 0; i < levelImages.length; i++) {
			graphics.drawImage(headBgImage, ButtonLayout.iconX[i] - 24, ButtonLayout.iconY[i] - 17, Graphics.TOP | Graphics.LEFT);
			if (levelImages[i] != null && isLevelUnlocked(i + 1)) {
				graphics.drawImage(levelImages[i], ButtonLayout.shadowX[i] - 7, ButtonLayout.shadowY[i] - 8, Graphics.TOP | Graphics.LEFT);
			}
		}
		graphics.drawRegion(handImage, 0, 0, handImage.getWidth(), handImage.getHeight(), Sprite.TRANS_ROT270, ButtonLayout.iconX[levelId],
				ButtonLayout.iconY[levelId], Graphics.TOP | Graphics.LEFT);
		graphics.drawImage(backImage, 176, 208, Graphics.BOTTOM | Graphics.RIGHT);
	}

	/**
	 * Flips soundOn only when bgm exists; the player is stopped or started only if its state
	 * disagrees with the setting being left.
	 */
	private void toggleSound() {
		if (bgm == null) {
			return;
		}
		if (soundOn && bgm.started) {
			bgm.stop();
		} else if (!soundOn && !bgm.started) {
			bgm.start();
		}
		soundOn = !soundOn;
	}

	/**
	 * One frame of play: banks combos, drains pendingScore, keeps the character picture loaded,
	 * then handles soft keys, cursor moves, selection, items and the clock.
	 */
	private void updatePlay() {
		comboFrames++;
		// Sprites whose animation has finished are removed.
		for (int i = 0; i < comboSprites.size(); i++) {
			DigitSprite digitSprite = (DigitSprite) comboSprites.elementAt(i);
			if (digitSprite.frameCount == 0) {
				comboSprites.removeElement(digitSprite);
			}
		}
		for (int i = 0; i < deductSprites.size(); i++) {
			DigitSprite digitSprite = (DigitSprite) deductSprites.elementAt(i);
			if (digitSprite.frameCount == 0) {
				deductSprites.removeElement(digitSprite);
			}
		}
		// More than 40 frames without a match closes the combo and banks its bonus.
		if (comboFrames > 40) {
			if (comboCount > 0) {
				pendingScore += comboCount * comboCount / 3 + 1;
			}
			comboFrames = 0;
			comboCount = 0;
		}
		// pendingScore drains by one point per frame; pendingVisible follows whether anything was
		// left.
		if (pendingScore > 0) {
			pendingScore--;
			score++;
			pendingVisible = true;
		} else {
			pendingScore = 0;
			pendingVisible = false;
		}
		// The level-select images are freed and the character picture reloaded if something
		// released it.
		if (personImages[stageGroup] == null) {
			personImages[stageGroup] = loadImage("res1", "peo_" + stageGroup + ".png");
		}
		if (levelBgImage != null) {
			levelBgImage = null;
			System.gc();
		}
		for (int i = 0; i < levelImages.length; i++) {
			if (levelImages[i] != null) {
				levelImages[i] = null;
				System.gc();
			}
		}
		if (personImages[stageGroup] == null) {
			personImages[stageGroup] = loadImage("res1", "peo_" + stageGroup + ".png");
		}
		// The left soft key pauses; the right soft key opens the shop, which returns to play.
		if (keyStates[5] == 1) {
			gameState = 3;
			menuIndex = 0;
		} else if (keyStates[6] == 1) {
			int height = textFont.getHeight();
			int width = toolsImage.getWidth() * 11 / 13;
			int rowH = toolsImage.getHeight() / 4;
			int clipX = (176 - toolsImage.getWidth() >> 1) + toolsImage.getWidth() / 13;
			int clipY = (624 + toolsImage.getHeight()) / 6 + (rowH - height) / 2;
			System.out.println("clipY = " + clipY);
			int[] rect = {clipX, clipY, width, rowH, clipX + 40, clipY, 1, 2};
			buyBox = new ScrollText(graphics, buyTexts[0], rect, textFont);
			buyIndex = 0;
			gameState = 6;
			buyReturnState = 100;
		} else if (keyStates[0] == 1 || keyStates[0] == 3) {
			cursorY--;
		} else if (keyStates[1] == 1 || keyStates[1] == 3) {
			cursorY++;
		} else if (keyStates[2] == 1 || keyStates[2] == 3) {
			cursorX--;
		} else if (keyStates[3] == 1 || keyStates[3] == 3) {
			cursorX++;
		}
		// The cursor wraps: above row 0 comes row 7, left of column 0 comes column 6.
		cursorY = cursorY < 0 ? 7 : cursorY;
		cursorY = cursorY > 7 ? 0 : cursorY;
		cursorX = cursorX < 0 ? 6 : cursorX;
		cursorX = cursorX > 6 ? 0 : cursorX;
		// Select on an occupied cell: if a different cell of the same kind is already selected,
		// connectTiles in mode 2 tries to remove the pair. Otherwise, or when no path exists, the
		// cursor cell becomes the new selection.
		if (keyStates[4] == 1 && tiles[cursorY][cursorX] != -1) {
			if (selectedX == -1 && selectedY == -1) {
				hasSelection = true;
			}
			if (selectedX != -1 && selectedY != -1 && tiles[selectedY][selectedX] != -1) {
				hasSelection = true;
				if ((cursorX != selectedX || cursorY != selectedY) && tiles[selectedY][selectedX] == tiles[cursorY][cursorX]) {
					pairMatched = connectTiles(selectedY, selectedX, cursorY, cursorX, 2);
				}
			}
			if (pairMatched) {
				pairMatched = false;
				comboFrames = 0;
				comboCount++;
				DigitSprite comboSprite = new DigitSprite(comNumImage, (byte) 40, (byte) 40, comboCount, 1);
				// timeUsed counts elapsed frames upward. Each match takes comboCount*2 frames off
				// it. Example: the third match in a combo gives back 6 frames.
				int bonus = comboCount << 1;
				// The combo counter gets a larger second sprite through next, built from the same
				// value.
				comboSprite.next = new DigitSprite(comNumBigImage, (byte) 60, (byte) 60, comboSprite.value, 1);
				timeUsed -= bonus;
				DigitSprite deductSprite = new DigitSprite(comNumImage, (byte) 40, (byte) 40, bonus, 2);
				if (timeUsed < 0) {
					timeUsed = 0;
				}
				comboSprites.addElement(comboSprite);
				deductSprites.addElement(deductSprite);
				// A cleared board moves everything still pending plus the open combo bonus into
				// score and shows the win screen.
				remainingTiles -= 2;
				if (remainingTiles <= 0) {
					score += pendingScore;
					pendingScore = 0;
					score += comboCount * comboCount / 3 + 1;
					idleFrames = 0;
					subState = 2;
					comboSprites.removeAllElements();
					deductSprites.removeAllElements();
				} else if (!findPair(0)) {
					if (--resetNum >= 0) {
						while (!findPair(0)) {
							shuffleTiles();
						}
					} else {
						do {
							shuffleTiles();
						} while (!findPair(0));
					}
				}
			} else {
				selectedX = cursorX;
				selectedY = cursorY;
			}
		}
		// Items work only while tiles remain: key 3 shuffles until a pair exists, star shows a
		// hint path, pound gives back 500 frames, key 1 starts a bomb. Each checks and consumes
		// its counter with a pre-decrement.
		if (remainingTiles > 0) {
			if (keyStates[13] == 1 && --resetNum >= 0) {
				do {
					shuffleTiles();
				} while (!findPair(0));
			}
			if (keyStates[8] == 1 && --cueNum >= 0) {
				findPair(1);
			}
			if (keyStates[12] == 1 && --timeNum >= 0) {
				timeUsed = timeUsed - 500 < 0 ? 0 : timeUsed - 500;
			}
			// A bomb starts subState 100, which removes pairs over the next frames. bombRunning
			// blocks a second bomb and pauses the clock meanwhile.
			if (keyStates[11] == 1 && --bombNum >= 0 && !bombRunning) {
				bombRemovals = 0;
				subState = 100;
				bombRunning = true;
			}
		}
		// The clock stops during a bomb. With maxTime 1800 the stage is lost on the frame timeUsed
		// reaches 1801.
		if (!bombRunning) {
			timeUsed++;
			if (timeUsed > maxTime) {
				idleFrames = 0;
				subState = 3;
			}
		}
		// The pre-decrements above can leave a counter at -1; it is set back to 0 here.
		if (cueNum < 0) {
			cueNum = 0;
		}
		if (resetNum < 0) {
			resetNum = 0;
		}
		if (timeNum < 0) {
			timeNum = 0;
		}
		if (bombNum < 0) {
			bombNum = 0;
		}
	}

	/**
	 * Draws play in layers: character picture, both bars, stage label, time bar, the board through
	 * mapImage, floating numbers, cursor and selection, then the first path and all flashes.
	 */
	private void drawPlay() {
		graphics.drawImage(personImages[stageGroup], 0, 0, Graphics.TOP | Graphics.LEFT);
		drawTopBar();
		drawBottomBar();
		graphics.setClip(0, 0, 176, 208);
		graphics.setColor(0);
		graphics.setFont(smallFont);
		// The stage label is drawn one character per line beside the time bar, with the stage
		// number below it.
		graphics.drawString("当", 7 + timeBarW, 52, Graphics.TOP | Graphics.LEFT);
		graphics.drawString("前", 7 + timeBarW, 52 + smallFont.getHeight(), Graphics.TOP | Graphics.LEFT);
		graphics.drawString("关", 7 + timeBarW, 52 + (smallFont.getHeight() << 1), Graphics.TOP | Graphics.LEFT);
		graphics.drawString("卡:", 7 + timeBarW, 52 + smallFont.getHeight() * 3, Graphics.TOP | Graphics.LEFT);
		graphics.drawString("" + stageNo, 7 + timeBarW, 52 + (smallFont.getHeight() << 2), Graphics.TOP | Graphics.LEFT);
		// The black rectangle is the spent part of the bar; the time image is drawn over it
		// clipped to the remaining share.
		graphics.fillRect(7, 22, timeBarW, timeBarH);
		// The bar shows the share of time left. Example: maxTime 1800 with timeUsed 450 shows 3/4
		// of timeBarH.
		graphics.setClip(7, 22, timeBarW, timeBarH * (maxTime - timeUsed) / maxTime);
		// In the last quarter the bar blinks, faster as time runs out: period 8 after 3/4, 6 after
		// 5/6, 4 after 11/12. It shows while timeUsed % period is at least period / 2, so 4 to 7
		// for period 8.
		int blinkPeriod = -1;
		if (timeUsed > maxTime * 3 / 4) {
			blinkPeriod = 8;
		}
		if (timeUsed > maxTime * 5 / 6) {
			blinkPeriod = 6;
		}
		if (timeUsed > maxTime * 11 / 12) {
			blinkPeriod = 4;
		}
		if (blinkPeriod == -1) {
			graphics.drawImage(timeBarImage, 7, 22, Graphics.TOP | Graphics.LEFT);
		} else if (timeUsed % blinkPeriod > blinkPeriod / 2 - 1) {
			graphics.drawImage(timeBarImage, 7, 22, Graphics.TOP | Graphics.LEFT);
		}
		graphics.setClip(0, 0, 176, 208);
		graphics.drawImage(timeIcon, 2, 16, Graphics.TOP | Graphics.LEFT);
		// The board is repainted into the offscreen image every frame and copied as one image.
		drawTiles(mapGraphics);
		graphics.drawImage(mapImage, mapX, mapY, Graphics.TOP | Graphics.LEFT);
		graphics.setColor(0);
		for (int i = 0; i < comboSprites.size(); i++) {
			((DigitSprite) comboSprites.elementAt(i)).drawFrame(graphics, 30, 60);
		}
		for (int i = 0; i < deductSprites.size(); i++) {
			((DigitSprite) deductSprites.elementAt(i)).drawFrame(graphics, 20, 130);
		}
		graphics.setClip(0, 0, 176, 208);
		// No cursor is drawn during a bomb.
		if (subState != 100) {
			graphics.setClip(tileX + cursorX * 20 - 1, tileY + cursorY * 20, 22, 22);
			// selectImage holds two frames side by side; the parity of comboFrames picks which one
			// shows inside the 22-pixel clip.
			graphics.drawImage(selectImage, tileX + cursorX * 20 - 1 - comboFrames % 2 * (selectImage.getWidth() / 2),
					tileY + cursorY * 20, Graphics.TOP | Graphics.LEFT);
			if (hasSelection) {
				graphics.setClip(tileX + selectedX * 20 - 1, tileY + selectedY * 20, 22, 22);
				graphics.drawImage(selectImage, tileX + selectedX * 20 - 1 - comboFrames % 2 * (selectImage.getWidth() / 2),
						tileY + selectedY * 20, Graphics.TOP | Graphics.LEFT);
			}
		}
		if (paths.size() > 0) {
			PathDrawer pathDrawer = (PathDrawer) paths.elementAt(0);
			pathDrawer.draw();
			if (pathDrawer.tick > pathLife) {
				paths.removeElementAt(0);
				// Only now do removals and compaction in paddedTiles reach the drawn board, so the
				// tiles stay visible under the path until it ends.
				for (int i = 0; i < 8; i++) {
					for (int j = 0; j < 7; j++) {
						tiles[i][j] = paddedTiles[i + 1][j + 1];
					}
				}
			}
		}
		for (int i = 0; i < flashes.size(); i++) {
			FlashEffect flashEffect = (FlashEffect) flashes.elementAt(i);
			if (flashEffect.visible) {
				flashEffect.draw(graphics);
			} else {
				flashes.removeElementAt(i);
			}
		}
	}

	/**
	 * Draws the four item counts a quarter of the bar width apart in the order bomb, reset, hint,
	 * time. With a 176-pixel bar the numbers start at x 32 and step 44.
	 */
	private void drawTopBar() {
		graphics.drawImage(topBgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		int numY = (topH - numsH) / 2;
		int numX = topW / 6 + 3;
		int step = topW / 4;
		digits.drawNumber(graphics, numX, numY, bombNum);
		digits.drawNumber(graphics, numX + step * 2, numY, cueNum);
		digits.drawNumber(graphics, numX + step, numY, resetNum);
		digits.drawNumber(graphics, numX + step * 3, numY, timeNum);
		graphics.setClip(0, 0, 176, 208);
	}

	/**
	 * The score is drawn at x 88, vertically centered in the bottom bar; the undrained
	 * pendingScore sits 30 pixels above it.
	 */
	private void drawBottomBar() {
		graphics.setClip(0, 0, 176, 208);
		graphics.drawImage(bottomBgImage, 0, bottomY, Graphics.TOP | Graphics.LEFT);
		digits.drawNumber(graphics, 88, 208 - (bottomBgImage.getHeight() + numsH) / 2, score);
		if (pendingVisible) {
			digits.drawNumber(graphics, 88, 208 - (bottomBgImage.getHeight() + numsH) / 2 - 30, pendingScore);
		}
		graphics.setClip(0, 0, 176, 208);
	}

	/**
	 * Leftover time becomes score. Example: maxTime 1800 with timeUsed 600 adds 1200.
	 */
	public final void nextLevel() {
		score += maxTime - timeUsed;
		// Purchase limits renew with each finished stage.
		for (int i = 0; i < itemLimits.length; i++) {
			itemLimits[i] = 3;
		}
		// At difficulty 0 it returns to level select with difficulty 6, first unlocking the next
		// character when this was its third stage.
		if (GameMIDlet.difficulty == 0) {
			if (stageNo % 3 == 0) {
				unlockLevel(levelId + 2);
			}
			GameMIDlet.difficulty = 6;
			GameMIDlet.elapsedTime = 2;
			subState = -1;
			if (levelBgImage == null) {
				levelBgImage = loadImage("res1", "levelbg.png");
			}
			for (int i = 0; i < levelImages.length; i++) {
				if (levelImages[i] == null) {
					levelImages[i] = loadImage("res1", "level_" + i + ".png");
				}
			}
			return;
		}
		if (GameMIDlet.difficulty > 0) {
			// The third stage of a character (stageNo 3, 6, 9 and so on) unlocks the next one,
			// levelId + 2 in 1-based level numbers, and returns to level select; other stages
			// continue with the next stage of the same character.
			if (stageNo % 3 == 0) {
				unlockLevel(levelId + 2);
				subState = -1;
				if (levelBgImage == null) {
					levelBgImage = loadImage("res1", "levelbg.png");
				}
				for (int i = 0; i < levelImages.length; i++) {
					if (levelImages[i] == null) {
						levelImages[i] = loadImage("res1", "level_" + i + ".png");
					}
				}
				return;
			}
			startStage(1);
			subState = 0;
		}
	}

	/**
	 * Keeps drawing play until the last path and flash are gone, then shows the win picture over
	 * the bars, with an extra line after every third stage and the prompt to continue.
	 */
	private void drawWin() {
		if (paths.size() <= 0 && flashes.size() <= 0) {
			graphics.setClip(0, 0, 176, 208);
			graphics.drawImage(personImages[stageGroup], 0, 0, Graphics.TOP | Graphics.LEFT);
			drawTopBar();
			drawBottomBar();
			graphics.drawImage(winImage, (176 - winImage.getWidth()) / 2, (208 - winImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
			if (stageNo % 3 == 0) {
				graphics.drawString("可以挑战新人物", (176 - textFont.stringWidth("可以挑戰新人物")) / 2,
						(208 - winImage.getHeight()) / 2 + winImage.getHeight() + 15, Graphics.TOP | Graphics.LEFT);
			}
			String str = "按中键或5键继续";
			int width = textFont.stringWidth(str);
			int textX = (176 - width) / 2;
			graphics.setFont(textFont);
			graphics.setColor(0);
			graphics.drawString(str, textX, 139, Graphics.TOP | Graphics.LEFT);
			return;
		}
		drawPlay();
	}

	/**
	 * Reloads the level-select images and shows level select again.
	 */
	private void returnToLevelSelect() {
		if (levelBgImage == null) {
			levelBgImage = loadImage("res1", "levelbg.png");
		}
		for (int i = 0; i < levelImages.length; i++) {
			if (levelImages[i] == null) {
				levelImages[i] = loadImage("res1", "level_" + i + ".png");
			}
		}
		gameState = 100;
		subState = -1;
	}

	/**
	 * After holdFrames, any key at state 1 returns to level select.
	 */
	private void updateFail() {
		idleFrames++;
		if (idleFrames < holdFrames) {
			return;
		}
		for (int i = 0; i < keyStates.length; i++) {
			if (keyStates[i] == 1) {
				subState = -1;
				return;
			}
		}
	}

	/**
	 * Left and right change the picture and go through state 15 to load it. Moving past either end
	 * clamps and shows the end message (state 10) instead, and with a single unlocked character
	 * every move does.
	 */
	private void updateGallery() {
		if (unlockedCount == 10) {
			if (keyStates[2] == 1) {
				previewIndex--;
				gameState = 15;
			} else if (keyStates[3] == 1) {
				previewIndex++;
				gameState = 15;
			}
			previewIndex = previewIndex < 0 ? 6 : previewIndex;
			previewIndex = previewIndex > 6 ? 0 : previewIndex;
		} else if (keyStates[2] == 1) {
			previewIndex--;
			gameState = 15;
			if (previewIndex < 0) {
				previewIndex = 0;
				gameState = 10;
			}
			if (unlockedCount == 1) {
				gameState = 10;
			}
		} else if (keyStates[3] == 1) {
			previewIndex++;
			gameState = 15;
			if (previewIndex >= levelOrder.length) {
				previewIndex = levelOrder.length - 1;
				gameState = 10;
			}
			if (unlockedCount == 1) {
				gameState = 10;
			}
		}
		// Back frees every character picture and returns to the title.
		if (keyStates[6] == 1) {
			gameState = 2;
			for (int i = 0; i < 7; i++) {
				personImages[i] = null;
			}
			System.gc();
		}
	}

	/**
	 * Of the gallery's pictures, loads the one at previewIndex if needed and drops the rest, then
	 * shows the gallery.
	 */
	private void loadGalleryImage() {
		for (int i = 0; i < levelOrder.length; i++) {
			if (i == previewIndex) {
				if (personImages[levelOrder[i]] == null) {
					personImages[levelOrder[i]] = loadImage("res1", "peo_" + levelOrder[i] + ".png");
				}
			} else {
				personImages[levelOrder[i]] = null;
				System.gc();
			}
		}
		gameState = 8;
	}

	/**
	 * Returns the remainder of nextInt by max + 1 made non-negative, so a value in 0..max; max 0
	 * gives 0 and a negative max gives -1.
	 */
	private static int randomInt(int min, int max) {
		if (max == 0) {
			return 0;
		}
		if (max < 0) {
			return -1;
		}
		try {
			return Math.abs(random.nextInt() % (max + 1));
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Reads sizes from loaded images, so it can run only after loading. The board is centered in
	 * the space right of a 23-pixel strip and between the bars: with mapW 140, (176 - 140 - 23) /
	 * 2 + 23 = 29.
	 */
	private void calcLayout() {
		topW = topBgImage.getWidth();
		topH = topBgImage.getHeight();
		numsH = numsImage.getHeight();
		bombW = bombImages[0].getWidth();
		bombH = bombImages[0].getHeight();
		timeBarW = timeBarImage.getWidth();
		timeBarH = timeBarImage.getHeight();
		popMenuW = popMenuImage.getWidth();
		popMenuH = popMenuImage.getHeight();
		levelImages[0].getWidth();
		levelImages[0].getHeight();
		mapX = (176 - mapW - 23) / 2 + 23;
		mapY = topH + (208 - bottomBgImage.getHeight() - mapH - topH) / 2;
		tileX = mapX;
		tileY = mapY;
	}

	/**
	 * Sets the title metrics, the 140×160 board (7 columns and 8 rows of 20 pixels) and its
	 * offscreen image; calcLayout later recomputes mapX and mapY once the bar images are known.
	 */
	private void initMapTiles() {
		introImgW = nameImage.getWidth();
		menuStripW = mainMenuImage.getWidth();
		menuItemH = mainMenuImage.getHeight() / 10;
		introX = (176 - introImgW) / 2;
		mapW = 140;
		mapH = 160;
		mapX = (176 - mapW - 23) / 2 + 23;
		mapY = topH + (208 - mapH - (topH << 1)) / 2;
		System.out.println("tileBgXPos = " + mapX);
		System.out.println("tileBgYPos = " + mapY);
		try {
			mapImage = Image.createImage(mapW, mapH);
			mapGraphics = mapImage.getGraphics();
		} catch (Exception e) {
			Logger.log("create mapImage error!");
		}
		gameState = 2;
	}

	/**
	 * Deals a new board and resets the stage. Mode 0 starts a character's first stage, mode 1 the
	 * next stage; both reshuffle until at least one pair can be removed.
	 */
	private void startStage(int mode) {
		// difficulty drops by one on each stage start unless it is 6 or elapsedTime is 0.
		if (GameMIDlet.elapsedTime != 0 && GameMIDlet.difficulty != 6) {
			GameMIDlet.difficulty--;
		}
		cursorX = centerX;
		cursorY = centerY;
		remainingTiles = 56;
		timeUsed = 0;
		comboCount = 0;
		comboFrames = 0;
		// With groups of 4 there are 14 kinds: 13 are picked at random, each dealt four times and
		// removed from the pool so kinds do not repeat, and the last fills the remaining 56 - 13 ×
		// 4 = 4 cells.
		groupCount = 56 % groupSize == 0 ? 56 / groupSize : 56 / groupSize + 1;
		Vector pool = new Vector();
		Vector deck = new Vector();
		// When more groups are needed than kinds exist, the else branch repeats the pool.
		if (groupCount <= poolSize) {
			for (int i = 0; i < poolSize; i++) {
				pool.addElement(new Integer(i));
			}
		} else {
			for (int i = 0; i < groupCount / poolSize; i++) {
				for (int j = 0; j < poolSize; j++) {
					pool.addElement(new Integer(j));
				}
			}
			for (int i = 0; i < groupCount % poolSize; i++) {
				pool.addElement(new Integer(i));
			}
		}
		for (int i = 0; i < groupCount - 1; i++) {
			int pick = randomInt(0, pool.size() - 1);
			for (int j = 0; j < groupSize; j++) {
				deck.addElement(pool.elementAt(pick));
			}
			pool.removeElementAt(pick);
		}
		int lastPick = randomInt(0, pool.size() - 1);
		int rest = 56 - (groupCount - 1) * groupSize;
		for (int i = 0; i < rest; i++) {
			deck.addElement(pool.elementAt(lastPick));
		}
		// Cells are filled by drawing random entries from the deck without replacement.
		for (int row = 0; row < 8; row++) {
			for (int col = 0; col < 7; col++) {
				int pick = randomInt(0, deck.size() - 1);
				tiles[row][col] = ((Integer) deck.elementAt(pick)).intValue();
				deck.removeElementAt(pick);
			}
		}
		// Copies the board inside the -1 ring of paddedTiles.
		for (int row = 0; row < 10; row++) {
			for (int col = 0; col < 9; col++) {
				if (row != 0 && row != 9 && col != 0 && col != 8) {
					paddedTiles[row][col] = tiles[row - 1][col - 1];
				} else {
					paddedTiles[row][col] = -1;
				}
			}
		}
		drawTiles(mapGraphics);
		gameState = 100;
		subState = 0;
		// Leftover paths and flashes from the previous stage are discarded, along with the
		// selection below.
		if (paths != null && paths.size() > 0) {
			paths.removeAllElements();
		}
		if (flashes != null && flashes.size() > 0) {
			flashes.removeAllElements();
		}
		selectedX = -1;
		selectedY = -1;
		hasSelection = false;
		// Mode 0 derives stageNo from stageGroup, which updateLevelSelect set to levelId; mode 1
		// advances it by one.
		if (mode == 0) {
			stageNo = stageGroup * 3 + 1;
			while (!findPair(0)) {
				shuffleTiles();
			}
		} else if (mode == 1) {
			while (!findPair(0)) {
				shuffleTiles();
			}
			stageNo++;
		}
		// Layout per stage number; stages past 30 keep the previous mode.
		switch (stageNo) {
		case 1:
		case 2:
			layoutMode = 0;
			break;
		case 3:
		case 4:
			layoutMode = 1;
			break;
		case 5:
			layoutMode = 2;
			break;
		case 6:
			layoutMode = 4;
			break;
		case 7:
			layoutMode = 0;
			break;
		case 8:
			layoutMode = 3;
			break;
		case 9:
			layoutMode = 5;
			break;
		case 10:
			layoutMode = 6;
			break;
		case 11:
			layoutMode = 7;
			break;
		case 12:
			layoutMode = 8;
			break;
		case 13:
			layoutMode = 0;
			break;
		case 14:
			layoutMode = 9;
			break;
		case 15:
			layoutMode = 10;
			break;
		case 16:
			layoutMode = 11;
			break;
		case 17:
			layoutMode = 12;
			break;
		case 18:
			layoutMode = 0;
			break;
		case 19:
			layoutMode = 1;
			break;
		case 20:
			layoutMode = 3;
			break;
		case 21:
			layoutMode = 6;
			break;
		case 22:
			layoutMode = 0;
			break;
		case 23:
			layoutMode = 8;
			break;
		case 24:
			layoutMode = 9;
			break;
		case 25:
			layoutMode = 0;
			break;
		case 26:
			layoutMode = 11;
			break;
		case 27:
			layoutMode = 12;
			break;
		case 28:
		case 29:
		case 30:
			layoutMode = 0;
			break;
		default:
			break;
		}
		bombRunning = false;
		// stageGroup follows the new stageNo and picks the time limit: 1800 frames for character
		// 0, 1550 for 1 and 2, 1400 for 3, 1600 otherwise.
		stageGroup = (stageNo - 1) / 3;
		if (stageGroup == 0) {
			maxTime = 1800;
		} else if (stageGroup != 1 && stageGroup != 2) {
			if (stageGroup != 3 && stageGroup != 9) {
				maxTime = 1600;
			} else {
				maxTime = 1400;
			}
		} else {
			maxTime = 1550;
		}
		// groupSize takes effect at the next startStage call; this call has already dealt with the
		// previous value.
		if (stageGroup < 4) {
			groupSize = 4;
			return;
		}
		groupSize = 2;
	}

	/**
	 * Paints the character picture shifted by -mapX, -mapY so the board image lines up with the
	 * screen background, then every cell from tiles.
	 */
	private void drawTiles(Graphics g) {
		g.setClip(0, 0, mapW, mapH);
		g.drawImage(personImages[stageGroup], 0 - mapX, 0 - mapY, Graphics.TOP | Graphics.LEFT);
		for (int row = 0; row < 8; row++) {
			for (int col = 0; col < 7; col++) {
				drawTile(g, col * 20, row * 20, tiles[row][col]);
			}
		}
	}

	/**
	 * tileImage is a vertical strip of 20-pixel tiles: kind k is drawn k × 20 pixels higher inside
	 * a 20×20 clip, and -1 leaves the background visible.
	 */
	private void drawTile(Graphics g, int x, int y, int tile) {
		g.setClip(x, y, 20, 20);
		if (tile != -1) {
			g.drawImage(tileImage, x, y - tile * 20, Graphics.TOP | Graphics.LEFT);
		}
	}

	// mode 1 shows the hint path, mode 2 removes the pair and applies the stage's gravity
	private boolean connectTiles(int row1, int col1, int row2, int col2, int mode) {
		// Searches a fresh copy, so the marks searchPath leaves never reach paddedTiles.
		for (int i = 0; i < 10; i++) {
			for (int j = 0; j < 9; j++) {
				searchTiles[i][j] = paddedTiles[i][j];
			}
		}
		// order the search directions towards the target
		if (row2 == row1) {
			if (col2 > col1) {
				dirE = 0;
				dirW = 3;
			} else {
				dirW = 0;
				dirE = 3;
			}
			dirN = 1;
			dirS = 2;
		} else if (col2 == col1) {
			if (row2 > row1) {
				dirS = 0;
				dirN = 3;
			} else {
				dirN = 0;
				dirS = 3;
			}
			dirW = 1;
			dirE = 2;
		} else {
			if (row2 > row1) {
				dirS = 0;
				dirN = 3;
			} else {
				dirN = 0;
				dirS = 3;
			}
			if (col2 > col1) {
				dirE = 1;
				dirW = 2;
			} else {
				dirW = 1;
				dirE = 2;
			}
		}
		pathDirs.removeAllElements();
		// The start cell is marked empty so searchPath will enter it; every other occupied cell
		// except the target blocks the path.
		searchTiles[row1 + 1][col1 + 1] = -1;
		// Mode 0 only reports whether a path exists; findPair uses it to test boards.
		if (searchPath(row1 + 1, col1 + 1, row2 + 1, col2 + 1, -1, 0) == 1) {
			switch (mode) {
			case 1:
				paths.addElement(new PathDrawer(this, row1, col1, pathDirs));
				break;
			case 2: {
				// Each removed pair gives 2 points at once. Cells are cleared in paddedTiles only;
				// tiles keeps them until the path animation ends.
				score += 2;
				paddedTiles[row1 + 1][col1 + 1] = -1;
				paddedTiles[row2 + 1][col2 + 1] = -1;
				hasSelection = false;
				selectedX = -1;
				selectedY = -1;
				paths.addElement(new PathDrawer(this, row1, col1, pathDirs));
				flashes.addElement(new FlashEffect(this, row1, col1));
				flashes.addElement(new FlashEffect(this, row2, col2));
				int col2p = col2 + 1;
				int row2p = row2 + 1;
				int col1p = col1 + 1;
				int row1p = row1 + 1;
				// Compaction in padded coordinates (rows 1-8, columns 1-7): 1 columns fall to row
				// 8, 2 rise to row 1, 3, 7 and 8 pack rows left, 4, 9 and 10 pack rows right, 5
				// and 6 pack away from the center line, 11 and 12 work by quadrant. The row or
				// column of each removed cell is compacted on its own.
				switch (layoutMode) {
				case 1:
					compactColumn(col1p, 1, 8, 0);
					compactColumn(col2p, 1, 8, 0);
					break;
				case 2:
					compactColumn(col1p, 1, 8, 1);
					compactColumn(col2p, 1, 8, 1);
					break;
				case 3:
				case 7:
				case 8:
					compactRow(row1p, 1, 7, 0);
					compactRow(row2p, 1, 7, 0);
					// Mode 7 also fills holes left in the row from below: from the removed column
					// rightwards, a column with an empty cell at that row and a tile under it is
					// packed up towards that row.
					if (layoutMode == 7) {
						for (int col = col1p; col <= 7; col++) {
							if (paddedTiles[row1p][col] == -1) {
								for (int row = row1p; row <= 8; row++) {
									if (paddedTiles[row][col] != -1) {
										compactColumn(col, row1p, 8, 1);
										break;
									}
								}
							}
						}
						for (int col = col2p; col <= 7; col++) {
							if (paddedTiles[row2p][col] == -1) {
								for (int row = row2p; row <= 8; row++) {
									if (paddedTiles[row][col] != -1) {
										compactColumn(col, row2p, 8, 1);
										break;
									}
								}
							}
						}
						break;
					}
					// Mode 8 does the same from above: tiles above a hole are packed down towards
					// that row.
					if (layoutMode == 8) {
						for (int col = col1p; col <= 7; col++) {
							if (paddedTiles[row1p][col] == -1) {
								for (int row = row1p; row > 0; row--) {
									if (paddedTiles[row][col] != -1) {
										compactColumn(col, 1, row1p, 0);
										break;
									}
								}
							}
						}
						for (int col = col2p; col <= 7; col++) {
							if (paddedTiles[row2p][col] == -1) {
								for (int row = row2p; row > 0; row--) {
									if (paddedTiles[row][col] != -1) {
										compactColumn(col, 1, row2p, 0);
										break;
									}
								}
							}
						}
					}
					break;
				case 4:
				case 9:
				case 10:
					compactRow(row1p, 1, 7, 1);
					compactRow(row2p, 1, 7, 1);
					// Modes 9 and 10 repeat this leftwards from the removed column after packing
					// right, pulling up from below (9) or down from above (10).
					if (layoutMode == 9) {
						for (int col = col1p; col > 0; col--) {
							if (paddedTiles[row1p][col] == -1) {
								for (int row = row1p; row <= 8; row++) {
									if (paddedTiles[row][col] != -1) {
										compactColumn(col, row1p, 8, 1);
										break;
									}
								}
							}
						}
						for (int col = col2p; col > 0; col--) {
							if (paddedTiles[row2p][col] == -1) {
								for (int row = row2p; row <= 8; row++) {
									if (paddedTiles[row][col] != -1) {
										compactColumn(col, row2p, 8, 1);
										break;
									}
								}
							}
						}
						break;
					}
					if (layoutMode == 10) {
						for (int col = col1p; col > 0; col--) {
							if (paddedTiles[row1p][col] == -1) {
								for (int row = row1p; row > 0; row--) {
									if (paddedTiles[row][col] != -1) {
										compactColumn(col, 1, row1p, 0);
										break;
									}
								}
							}
						}
						for (int col = col2p; col > 0; col--) {
							if (paddedTiles[row2p][col] == -1) {
								for (int row = row2p; row > 0; row--) {
									if (paddedTiles[row][col] != -1) {
										compactColumn(col, 1, row2p, 0);
										break;
									}
								}
							}
						}
					}
					break;
				// Split at centerX: columns 1 to centerX pack towards column 1, the rest towards
				// column 7.
				case 5:
					if (col1p <= centerX) {
						compactRow(row1p, 1, centerX, 0);
					} else {
						compactRow(row1p, centerX + 1, 7, 1);
					}
					if (col2p <= centerX) {
						compactRow(row2p, 1, centerX, 0);
						break;
					}
					compactRow(row2p, centerX + 1, 7, 1);
					break;
				// Split at centerY: rows 1 to centerY pack towards row 1, the rest towards row 8.
				case 6:
					if (row1p <= centerY) {
						compactColumn(col1p, 1, centerY, 1);
					} else {
						compactColumn(col1p, centerY + 1, 8, 0);
					}
					if (row2p <= centerY) {
						compactColumn(col2p, 1, centerY, 1);
						break;
					}
					compactColumn(col2p, centerY + 1, 8, 0);
					break;
				case 11:
					compactQuadrant(row1p, col1p, 0);
					compactQuadrant(row2p, col2p, 0);
					break;
				case 12:
					compactQuadrant(row1p, col1p, 1);
					compactQuadrant(row2p, col2p, 1);
					break;
				default:
					break;
				}
				break;
			}
			default:
				break;
			}
			return true;
		}
		return false;
	}

	/**
	 * Packs the non-empty cells of one column between rows from and to, keeping their order:
	 * direction 0 towards to (down), 1 towards from (up). With direction 0 on rows 5-8 holding x,
	 * -1, y, -1, the scan up from row 8 collects y then x, so rows 8 and 7 get y and x and rows 6
	 * and 5 become -1. A span of one cell or less is left alone.
	 */
	private void compactColumn(int col, int from, int to, int direction) {
		if (from >= to) {
			return;
		}
		int length = to - from + 1;
		int[] buffer = new int[length];
		for (int i = 0; i < length; i++) {
			buffer[i] = -1;
		}
		switch (direction) {
		case 0: {
			int filled = 0;
			for (int i = 0; i < length; i++) {
				if (paddedTiles[to - i][col] != -1) {
					buffer[filled++] = paddedTiles[to - i][col];
				}
			}
			for (int i = 0; i < length; i++) {
				paddedTiles[to - i][col] = buffer[i];
			}
			return;
		}
		case 1: {
			int filled = 0;
			for (int i = 0; i < length; i++) {
				if (paddedTiles[from + i][col] != -1) {
					buffer[filled++] = paddedTiles[from + i][col];
				}
			}
			for (int i = 0; i < length; i++) {
				paddedTiles[from + i][col] = buffer[i];
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Same for one row between columns from and to: direction 0 packs towards from (left), 1
	 * towards to (right).
	 */
	private void compactRow(int row, int from, int to, int direction) {
		if (from >= to) {
			return;
		}
		int length = to - from + 1;
		int[] buffer = new int[length];
		for (int i = 0; i < length; i++) {
			buffer[i] = -1;
		}
		switch (direction) {
		case 0: {
			int filled = 0;
			for (int i = 0; i < length; i++) {
				if (paddedTiles[row][from + i] != -1) {
					buffer[filled++] = paddedTiles[row][from + i];
				}
			}
			for (int i = 0; i < length; i++) {
				paddedTiles[row][from + i] = buffer[i];
			}
			return;
		}
		case 1: {
			int filled = 0;
			for (int i = 0; i < length; i++) {
				if (paddedTiles[row][to - i] != -1) {
					buffer[filled++] = paddedTiles[row][to - i];
				}
			}
			for (int i = 0; i < length; i++) {
				paddedTiles[row][to - i] = buffer[i];
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Picks a quadrant against centerX and centerY: 1 top right, 3 bottom left, 4 bottom right,
	 * and top left in the default branch. Direction 0 packs the row and the affected columns
	 * towards the board's center lines, direction 1 towards the outer edges. Column passes touch
	 * only columns that now have a hole at this row.
	 */
	private void compactQuadrant(int row, int col, int direction) {
		int quadrant;
		if (col <= centerX) {
			if (row <= centerY) {
				quadrant = 2;
			} else {
				quadrant = 3;
			}
		} else if (row <= centerY) {
			quadrant = 1;
		} else {
			quadrant = 4;
		}
		switch (quadrant) {
		case 1:
			if (direction == 0) {
				compactRow(row, centerX + 1, 7, 0);
				for (int c = col; c <= 7; c++) {
					if (paddedTiles[row][c] == -1) {
						for (int r = row; r > 0; r--) {
							if (paddedTiles[r][c] != -1) {
								compactColumn(c, 1, row, 0);
								break;
							}
						}
					}
				}
			} else if (direction == 1) {
				compactRow(row, centerX + 1, 7, 1);
				for (int c = col; c >= centerX + 1; c--) {
					if (paddedTiles[row][c] == -1) {
						for (int r = row; r <= centerY; r++) {
							if (paddedTiles[r][c] != -1) {
								compactColumn(c, 1, centerY, 1);
								break;
							}
						}
					}
				}
			}
			break;
		case 3:
			if (direction == 0) {
				compactRow(row, 1, centerX, 1);
				for (int c = col; c > 0; c--) {
					if (paddedTiles[row][c] == -1) {
						for (int r = row; r <= 8; r++) {
							if (paddedTiles[r][c] != -1) {
								compactColumn(c, row, 8, 1);
								break;
							}
						}
					}
				}
			} else if (direction == 1) {
				compactRow(row, 1, centerX, 0);
				for (int c = col; c <= centerX; c++) {
					if (paddedTiles[row][c] == -1) {
						for (int r = row; r > centerY; r--) {
							if (paddedTiles[r][c] != -1) {
								compactColumn(c, centerY + 1, 8, 0);
								break;
							}
						}
					}
				}
			}
			break;
		case 4:
			if (direction == 0) {
				compactRow(row, centerX + 1, 7, 0);
				for (int c = col; c <= 7; c++) {
					if (paddedTiles[row][c] == -1) {
						for (int r = row; r <= 8; r++) {
							if (paddedTiles[r][c] != -1) {
								compactColumn(c, row, 8, 1);
								break;
							}
						}
					}
				}
			} else if (direction == 1) {
				compactRow(row, centerX + 1, 7, 1);
				for (int c = col; c >= centerX + 1; c--) {
					if (paddedTiles[row][c] == -1) {
						for (int r = row; r > centerY; r--) {
							if (paddedTiles[r][c] != -1) {
								compactColumn(c, centerY + 1, 8, 0);
								break;
							}
						}
					}
				}
			}
			break;
		default:
			if (direction == 0) {
				compactRow(row, 1, centerX, 1);
				for (int c = col; c > 0; c--) {
					if (paddedTiles[row][c] == -1) {
						for (int r = row; r > 0; r--) {
							if (paddedTiles[r][c] != -1) {
								compactColumn(c, 1, row, 0);
								break;
							}
						}
					}
				}
			} else if (direction == 1) {
				compactRow(row, 1, centerX, 0);
				for (int c = col; c <= centerX; c++) {
					if (paddedTiles[row][c] == -1) {
						for (int r = row; r <= centerY; r++) {
							if (paddedTiles[r][c] != -1) {
								compactColumn(c, 1, centerY, 1);
								break;
							}
						}
					}
				}
			}
			break;
		}
	}

	// depth-first search for a path with at most maxTurns turns; returns 1 when found
	private int searchPath(int row, int col, int targetRow, int targetCol, int lastDir, int turns) {
		// The bounds cover the whole padded 10×9 grid, so paths can run through the empty ring
		// around the board.
		if (row >= 0 && row < 10 && col >= 0 && col < 9) {
			// Checked before the target, so reaching the target on a fourth segment fails.
			if (turns > maxTurns) {
				return -1;
			}
			// The target is tested before occupancy, since it holds a tile.
			if (row == targetRow && col == targetCol) {
				return 1;
			}
			if (searchTiles[row][col] != -1) {
				return -1;
			}
			// -2 marks this cell as on the current path so the search cannot loop back through it.
			searchTiles[row][col] = -2;
			int result = -1;
			for (int dir = 0; result != 1 && dir != dirCount; dir++) {
				if (dir == dirN) {
					// A turn is counted when the move switches between vertical and horizontal;
					// with lastDir -1 at the start, the first step counts as one.
					int nextTurns = lastDir != dirN && lastDir != dirS ? turns + 1 : turns;
					if ((result = searchPath(row - 1, col, targetRow, targetCol, dirN, nextTurns)) == 1) {
						// Moves are appended as the recursion unwinds, so pathDirs lists them from
						// the last move to the first.
						pathDirs.addElement("N");
					}
				} else if (dir == dirS) {
					int nextTurns = lastDir != dirN && lastDir != dirS ? turns + 1 : turns;
					if ((result = searchPath(row + 1, col, targetRow, targetCol, dirS, nextTurns)) == 1) {
						pathDirs.addElement("S");
					}
				} else if (dir == dirE) {
					int nextTurns = lastDir != dirE && lastDir != dirW ? turns + 1 : turns;
					if ((result = searchPath(row, col + 1, targetRow, targetCol, dirE, nextTurns)) == 1) {
						pathDirs.addElement("E");
					}
				} else if (dir == dirW) {
					int nextTurns = lastDir != dirE && lastDir != dirW ? turns + 1 : turns;
					if ((result = searchPath(row, col - 1, targetRow, targetCol, dirW, nextTurns)) == 1) {
						pathDirs.addElement("W");
					}
				}
			}
			// A cell from which every direction failed is reset to -1, so other branches can pass
			// through it.
			if (result != 1) {
				searchTiles[row][col] = -1;
			}
			return result;
		}
		return -1;
	}

	/**
	 * Redistributes the kinds among the occupied cells only, so the pattern of holes stays the
	 * same, and copies the result into tiles at once.
	 */
	private void shuffleTiles() {
		if (shuffleBuf.size() > 0) {
			shuffleBuf.removeAllElements();
		}
		for (int i = 1; i <= 8; i++) {
			for (int j = 1; j <= 7; j++) {
				if (paddedTiles[i][j] != -1) {
					shuffleBuf.addElement(new Integer(paddedTiles[i][j]));
				}
			}
		}
		for (int i = 1; i <= 8; i++) {
			for (int j = 1; j <= 7; j++) {
				if (paddedTiles[i][j] != -1) {
					int pick = randomInt(0, shuffleBuf.size() - 1);
					paddedTiles[i][j] = ((Integer) shuffleBuf.elementAt(pick)).intValue();
					shuffleBuf.removeElementAt(pick);
				}
			}
		}
		for (int i = 1; i <= 8; i++) {
			for (int j = 1; j <= 7; j++) {
				tiles[i - 1][j - 1] = paddedTiles[i][j];
			}
		}
	}

	/**
	 * Tests each occupied cell against later cells of the same kind and returns at the first
	 * connectable pair. Mode 0 only tests, mode 1 adds a hint path.
	 */
	private boolean findPair(int mode) {
		for (int i = 1; i <= 8; i++) {
			for (int j = 1; j <= 7; j++) {
				if (paddedTiles[i][j] != -1) {
					for (int k = i; k <= 8; k++) {
						// On the same row the scan starts right of the first cell and on later
						// rows at column 1, so each pair is tried once.
						for (int l = k == i ? j + 1 : 1; l <= 7; l++) {
							if (paddedTiles[i][j] == paddedTiles[k][l] && connectTiles(i - 1, j - 1, k - 1, l - 1, mode)) {
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Removes the first connectable pair, found in findPair's order, through connectTiles mode 2
	 * and counts it off remainingTiles here, since updatePlay does not for bombs. Returns false
	 * only for an empty board.
	 */
	private boolean removeAnyPair() {
		waitFrames = 0;
		int tileCount = 0;
		for (int i = 1; i <= 8; i++) {
			for (int j = 1; j <= 7; j++) {
				if (paddedTiles[i][j] != -1) {
					tileCount++;
				}
			}
		}
		if (tileCount <= 0) {
			return false;
		}
		int countBefore = tileCount;
		// Same scan as findPair, with mode 2 so the pair is removed, scored and compacted.
		for (int i = 1; i <= 8; i++) {
			for (int j = 1; j <= 7; j++) {
				if (paddedTiles[i][j] != -1) {
					for (int k = i; k <= 8; k++) {
						for (int l = k == i ? j + 1 : 1; l <= 7; l++) {
							if (paddedTiles[i][j] == paddedTiles[k][l] && connectTiles(i - 1, j - 1, k - 1, l - 1, 2)) {
								remainingTiles -= 2;
								return true;
							}
						}
					}
				}
			}
		}
		// No pair could be removed. The board is shuffled and bombRemovals is stepped back, so this
		// pass does not count towards the three removals.
		if (countBefore == tileCount && tileCount > 0) {
			bombRemovals--;
			shuffleTiles();
			return true;
		}
		return false;
	}

	/**
	 * Loads what the demo draws: burst frames, selection frame, head frames and pictures, the tile
	 * strip and character 0's picture. The demo's end releases them again.
	 */
	private void loadImages() {
		for (int i = 0; i < bombImages.length; i++) {
			if (bombImages[i] == null) {
				bombImages[i] = loadImage("res1", "bom_" + i + ".png");
			}
		}
		selectImage = loadImage("res1", "select.png");
		if (headBgImage == null) {
			headBgImage = loadImage("res1", "headbg.png");
		}
		if (tileImage == null) {
			tileImage = loadImage("res1", "tile.png");
		}
		for (int i = 0; i < levelImages.length; i++) {
			if (levelImages[i] == null) {
				levelImages[i] = loadImage("res1", "level_" + i + ".png");
			}
		}
		personImages[0] = loadImage("res1", "peo_0.png");
	}

	/**
	 * Confirm of the new-game prompt resets score, item counts and limits and starts loading;
	 * unlockMask and levelId are kept. Back returns to the menu strip on its first item.
	 */
	private void updateGameOver() {
		if (keyStates[5] == 1) {
			gameState = 100;
			count = 0;
			subState = -2;
			hintIndex = Math.abs(random.nextInt() % 4);
			bombNum = 3;
			resetNum = 6;
			cueNum = 6;
			timeNum = 3;
			score = 0;
			for (int i = 0; i < itemLimits.length; i++) {
				itemLimits[i] = 3;
			}
			return;
		}
		if (keyStates[6] == 1) {
			gameState = 2;
			introState = 2;
			menuFrame = 0;
		}
	}

	/**
	 * Loads /name from the resources; on any exception it looks name up in the index at the start
	 * of /pack: an int entry count, then per entry its name, the file holding it, an int offset
	 * and an int length. Returns null when the entry is missing or an IOException occurs.
	 */
	private Image loadImage(String pack, String name) {
		try {
			try {
				return Image.createImage("/" + name);
			} catch (Exception e) {
				System.out.println("加载图片出错" + name);
				// fall back to the resource pack, whose entries are stored as PNG bodies without header and trailer
				InputStream packStream = getClass().getResourceAsStream("/" + pack);
				DataInputStream dataStream = new DataInputStream(packStream);
				int entryCount = dataStream.readInt();
				int length = 0;
				int offset = 0;
				String fileName = null;
				for (int i = 0; i < entryCount; i++) {
					String entryName = dataStream.readUTF();
					String entryFile = dataStream.readUTF();
					offset = dataStream.readInt();
					length = dataStream.readInt();
					// The loop stops at the first matching entry, so offset and length are that
					// entry's.
					if (entryName.equals(name)) {
						fileName = entryFile;
						break;
					}
				}
				if (fileName != null) {
					packStream.close();
					DataInputStream fileStream = new DataInputStream(getClass().getResourceAsStream("/" + fileName));
					fileStream.skipBytes(offset);
					// The buffer is 16 bytes longer than the entry, leaving 8 bytes on each side
					// for pngHeader and pngTrailer.
					byte[] bytes = new byte[length + 16];
					fileStream.readFully(bytes, 8, length);
					fileStream.close();
					System.arraycopy(pngHeader, 0, bytes, 0, 8);
					System.arraycopy(pngTrailer, 0, bytes, length + 8, 8);
					return Image.createImage(bytes, 0, bytes.length);
				}
				packStream.close();
				return null;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Writes the same ten fields in the order the constructor reads them; any failure is only
	 * printed.
	 */
	public final void saveRecord() {
		try {
			System.out.println("==========saveCountSMS==========");
			RecordStore openRecordStore = RecordStore.openRecordStore("count", true);
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
			dataOutputStream.writeInt(score);
			dataOutputStream.writeInt(levelId);
			dataOutputStream.writeBoolean(gameTimeOn);
			dataOutputStream.writeInt(unlockMask);
			dataOutputStream.writeInt(bombNum);
			dataOutputStream.writeInt(resetNum);
			dataOutputStream.writeInt(cueNum);
			dataOutputStream.writeInt(timeNum);
			dataOutputStream.writeInt(checkValues[0]);
			dataOutputStream.writeInt(checkValues[1]);
			// setRecord replaces record 1 in place, so the store keeps a single record; record 1
			// must exist already, which the constructor ensures on first run.
			openRecordStore.setRecord(1, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
			dataOutputStream.close();
			byteArrayOutputStream.close();
			openRecordStore.closeRecordStore();
			System.out.println("============end=============");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
