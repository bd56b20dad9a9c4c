/*
 * Plays one stage, started once, through key presses and reflection, with JUnit running the tests
 * in name order on the shared game. Each test first lays out a board with setBoard, which writes
 * the 8 by 7 grid into both the shown tiles and the working paddedTiles, with a ring of -1 around
 * it. setBoard also resets the selection, the time used, the layout mode, the paths and the
 * flashes, so earlier tests leave little behind. select jumps the cursor by setting its fields and
 * presses SELECT; tile reads the working copy. The last two tests win a stage and then lose the
 * next one.
 */
package cn.valnevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Playing a stage: the cursor, linking pairs, combos, gravity, reshuffles, the items, winning and
 * running out of time. Boards are laid out by the test so that the outcome is known.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
	/**
	 * Shared by all tests; f_ moves it on to stage 2, which g_ then loses.
	 */
	private static GameScreen game;

	@BeforeClass
	public static void startAStage() {
		game = Phone.startStage();
	}

	/** A full board of vertical pairs: rows 0-1, 2-3, 4-5 and 6-7 of a column match. */
	static int[][] pairs() {
		// Each value is col * 4 + row / 2: e.g. column 3 holds 12, 12, 13, 13, 14, 14, 15, 15, so
		// every tile has its twin just above or below it, and no value repeats in another column.
		int[][] board = new int[8][7];
		for (int row = 0; row < 8; row++) {
			for (int col = 0; col < 7; col++) {
				board[row][col] = col * 4 + row / 2;
			}
		}
		return board;
	}

	static int[][] empty() {
		int[][] board = new int[8][7];
		for (int row = 0; row < 8; row++) {
			// -1 marks an empty cell in all of the game's tile arrays.
			java.util.Arrays.fill(board[row], -1);
		}
		return board;
	}

	/** Lays out the board as the game keeps it: the shown tiles and the padded working copy. */
	static void setBoard(int[][] board) {
		int[][] tiles = (int[][]) Phone.get(game, "tiles");
		int[][] padded = (int[][]) Phone.get(game, "paddedTiles");
		int count = 0;
		for (int row = 0; row < 10; row++) {
			for (int col = 0; col < 9; col++) {
				// Rows 0 and 9 and columns 0 and 8 form the border and stay -1, leaving room for
				// paths to run around the board.
				boolean inside = row > 0 && row < 9 && col > 0 && col < 8;
				padded[row][col] = inside ? board[row - 1][col - 1] : -1;
				if (inside) {
					tiles[row - 1][col - 1] = board[row - 1][col - 1];
					// remainingTiles is set from the board so that it matches the tiles placed;
					// e.g. pairs() gives 56.
					count += board[row - 1][col - 1] == -1 ? 0 : 1;
				}
			}
		}
		Phone.set(game, "remainingTiles", new Integer(count));
		Phone.set(game, "selectedX", new Integer(-1));
		Phone.set(game, "selectedY", new Integer(-1));
		Phone.set(game, "hasSelection", Boolean.FALSE);
		Phone.set(game, "timeUsed", new Integer(0));
		Phone.set(game, "layoutMode", new Integer(0));
		((Vector) Phone.get(game, "paths")).removeAllElements();
		((Vector) Phone.get(game, "flashes")).removeAllElements();
	}

	static void select(int row, int col) {
		// Sets the cursor directly instead of stepping it with arrow keys; cursorY is the row and
		// cursorX the column.
		Phone.set(game, "cursorY", new Integer(row));
		Phone.set(game, "cursorX", new Integer(col));
		Phone.press(Phone.SELECT);
	}

	static int tile(int row, int col) {
		// Offset by one for the border row and column.
		return ((int[][]) Phone.get(game, "paddedTiles"))[row + 1][col + 1];
	}

	@Test
	public void a_cursorMovesAndALinkablePairOfEqualTilesIsRemoved() {
		setBoard(pairs());
		// The stage starts with the cursor on row 4, column 3, whose tile (14) matches the one
		// below it.
		assertEquals(3, Phone.intField(game, "cursorX"));
		assertEquals(4, Phone.intField(game, "cursorY"));
		Phone.press(Phone.SELECT);
		Phone.press(Phone.DOWN);
		assertEquals(5, Phone.intField(game, "cursorY"));
		int score = GameScreen.score;
		Phone.press(Phone.SELECT);
		// Two points for the pair, and remainingTiles drops from 56 to 54.
		assertEquals(score + 2, GameScreen.score);
		assertEquals(-1, tile(4, 3));
		assertEquals(-1, tile(5, 3));
		assertEquals(54, Phone.intField(game, "remainingTiles"));
		assertEquals(1, ((Vector) Phone.get(game, "paths")).size());
		assertEquals(2, ((Vector) Phone.get(game, "flashes")).size());
		// The working copy is cleared at once but the shown tiles only later, so this waits up to
		// two seconds.
		assertTrue(Phone.await(new Phone.Condition() {
			public boolean holds() {
				return ((int[][]) Phone.get(game, "tiles"))[4][3] == -1;
			}
		}, 2000));
		// a second match soon after is a combo
		Phone.press(Phone.LEFT);
		// Left moved the cursor to row 5, column 2; select there and at row 4 above removes the
		// two 10s as the second match.
		Phone.press(Phone.SELECT);
		Phone.press(Phone.UP);
		Phone.press(Phone.SELECT);
		assertEquals(-1, tile(4, 2));
		assertEquals(2, Phone.intField(game, "comboCount"));
		assertEquals(2, ((DigitSprite) ((Vector) Phone.get(game, "comboSprites")).lastElement()).value);
	}

	@Test
	public void b_unequalOrUnlinkablePairsStay() {
		int[][] board = pairs();
		// Two equal tiles deep inside a full board: no path of up to three segments can reach
		// between them.
		board[2][2] = 30;
		board[5][4] = 30;
		setBoard(board);
		select(4, 3);
		// 13 and 14 differ, so both stay, and the second selection becomes the selected tile (row
		// 3).
		select(3, 3);
		assertEquals(13, tile(3, 3));
		assertEquals(14, tile(4, 3));
		assertEquals(3, Phone.intField(game, "selectedY"));
		select(2, 2);
		select(5, 4);
		assertEquals(30, tile(2, 2));
		assertEquals(30, tile(5, 4));
		assertEquals(56, Phone.intField(game, "remainingTiles"));
	}

	@Test
	public void c_whenNoPairLinksTheBoardIsReshuffled() {
		int[][] board = empty();
		// The 1s and 2s sit crosswise in a 2 by 2 block, which needs four segments to link, so
		// once the 3s are gone no pair links.
		board[3][3] = 1;
		board[4][4] = 1;
		board[3][4] = 2;
		board[4][3] = 2;
		board[0][0] = 3;
		board[0][1] = 3;
		setBoard(board);
		int resets = Phone.intField(game, "resetNum");
		select(0, 0);
		select(0, 1);
		// The reshuffle is paid from resetNum and leaves an adjacent equal pair in the block.
		assertEquals(resets - 1, Phone.intField(game, "resetNum"));
		boolean linked = tile(3, 3) == tile(3, 4) || tile(3, 3) == tile(4, 3);
		assertTrue("a pair links after the reshuffle", linked);
	}

	@Test
	public void d_gravityPacksTheColumnForTheStageLayout() {
		setBoard(pairs());
		// Layout 1 packs each column downward: removing the 13s at rows 2 and 3 drops the 12s from
		// rows 0 and 1 into them, while the 14 at row 4 stays.
		Phone.set(game, "layoutMode", new Integer(1));
		select(2, 3);
		select(3, 3);
		assertEquals(-1, tile(0, 3));
		assertEquals(-1, tile(1, 3));
		assertEquals(12, tile(2, 3));
		assertEquals(12, tile(3, 3));
		assertEquals(14, tile(4, 3));
	}

	@Test
	public void e_itemsOnKeys1_3_starAndHash() {
		setBoard(pairs());
		// 600 frames used; the '#' item costs one timeNum and cuts timeUsed below 200.
		Phone.set(game, "timeUsed", new Integer(600));
		int times = Phone.intField(game, "timeNum");
		Phone.press('#');
		assertEquals(times - 1, Phone.intField(game, "timeNum"));
		assertTrue(Phone.intField(game, "timeUsed") < 200);

		int hints = Phone.intField(game, "cueNum");
		// '*' is the hint item: one cueNum for one shown path.
		Phone.press('*');
		assertEquals(hints - 1, Phone.intField(game, "cueNum"));
		assertEquals(1, ((Vector) Phone.get(game, "paths")).size());

		int resets = Phone.intField(game, "resetNum");
		// '3' reshuffles without removing tiles, so all 56 stay.
		Phone.press('3');
		assertEquals(resets - 1, Phone.intField(game, "resetNum"));
		assertEquals(56, Phone.intField(game, "remainingTiles"));

		int bombs = Phone.intField(game, "bombNum");
		// '1' is the bomb: subState 100 during its effect, back to 0 afterwards, with six tiles
		// gone from this board.
		Phone.press('1');
		assertEquals(bombs - 1, Phone.intField(game, "bombNum"));
		Phone.awaitState(100, 100);
		assertTrue(Phone.await(new Phone.Condition() {
			public boolean holds() {
				return game.subState == 0;
			}
		}, 5000));
		assertEquals(50, Phone.intField(game, "remainingTiles"));
	}

	@Test
	public void f_clearingTheBoardWinsAndTheNextStageStarts() {
		int[][] board = empty();
		board[0][0] = 5;
		board[0][1] = 5;
		setBoard(board);
		// A known time used, so the bonus for unused time can be bounded.
		Phone.set(game, "timeUsed", new Integer(300));
		int score = GameScreen.score;
		select(0, 0);
		select(0, 1);
		Phone.awaitState(100, 2);
		Phone.sleep(2000);
		Phone.press(Phone.SELECT);
		Phone.awaitState(100, 0);
		assertEquals(2, Phone.intField(game, "stageNo"));
		int maxTime = 1800;
		// Lower bound: 2 for the pair plus the unused 1800 - 300 frames, less 30 for time passing
		// before scoring, with 1800 taken as maxTime.
		assertTrue(GameScreen.score >= score + 2 + maxTime - 300 - 30);
	}

	@Test
	public void g_runningOutOfTimeFailsBackToTheLevelSelect() {
		setBoard(pairs());
		// Using the whole maxTime moves the stage to subState 3; the right soft key there goes
		// back to subState -1.
		Phone.set(game, "timeUsed", new Integer(Phone.intField(game, "maxTime")));
		Phone.awaitState(100, 3);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.awaitState(100, -1);
	}
}
