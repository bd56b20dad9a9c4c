/*
 * Checks the game's rules by calling the engine's private methods and fields through reflection
 * while a blank canvas is shown in its place. The setup starts the MIDlet on the default device
 * and waits for the engine to be on the display. It then shows an empty Canvas and waits until the
 * engine is hidden. Helpers lay out the padded board from text, call connectTiles, count the turns
 * in the path it records, and call updateKeys once per simulated frame.
 */
package cn.valnevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the game's jobs rest on, run on the game's own engine while another screen is shown,
 * so that its frame loop stands still.
 */
public class RulesTest {
	private static GameScreen game;

	@BeforeClass
	public static void startTheGameAndHideIt() {
		// No device option, so the emulator's default device is used, unlike in the other tests.
		Phone.start("cn.valnevel.app.GameMIDlet", new String[0]);
		assertTrue(Phone.await(new Phone.Condition() {
			public boolean holds() {
				return GameMIDlet.gameEngine != null && Phone.current() == GameMIDlet.gameEngine;
			}
		}, 10000));
		game = GameMIDlet.gameEngine;
		// A blank canvas replaces the engine on the display, so the tests themselves drive its
		// state.
		Display.getDisplay(GameMIDlet.getMidlet()).setCurrent(new Canvas() {
			protected void paint(Graphics g) {
			}
		});
		Phone.await(new Phone.Condition() {
			public boolean holds() {
				return !game.isShown();
			}
		}, 3000);
		// A margin after the engine is hidden, before the first test touches its fields.
		Phone.sleep(200);
	}

	static Object call(Object target, String name, Class[] types, Object[] args) {
		try {
			// A Class target means a static method, invoked with a null receiver;
			// getDeclaredMethod finds private methods but not inherited ones.
			Method method = (target instanceof Class ? (Class) target : target.getClass()).getDeclaredMethod(name, types);
			method.setAccessible(true);
			return method.invoke(target instanceof Class ? null : target, args);
		} catch (Exception e) {
			// Reflection errors, and exceptions thrown by the method itself (wrapped as
			// InvocationTargetException), both surface as a RuntimeException.
			throw new RuntimeException(e);
		}
	}

	/** Lays out the padded board from rows of "r,c=v" cells on an empty board. */
	static int[][] board(String cells) {
		// Works on the engine's own array and returns it, so whatever connectTiles later changes
		// shows in the returned grid.
		int[][] padded = (int[][]) Phone.get(game, "paddedTiles");
		for (int row = 0; row < 10; row++) {
			// Clears all ten rows, the border included, so earlier layouts leave nothing behind.
			java.util.Arrays.fill(padded[row], -1);
		}
		String[] parts = cells.split(" ");
		for (int i = 0; i < parts.length; i++) {
			int[] cell = cell(parts[i]);
			// Cells are given without the border; the +1 places them in the padded grid.
			padded[cell[0] + 1][cell[1] + 1] = cell[2];
		}
		return padded;
	}

	static int[] cell(String text) {
		String[] rc = text.split("[,=]");
		// A cell without a value gets 0: "2,3" gives {2, 3, 0}, and "2,3=7" gives {2, 3, 7}.
		return new int[] {Integer.parseInt(rc[0]), Integer.parseInt(rc[1]), rc.length > 2 ? Integer.parseInt(rc[2]) : 0};
	}

	static boolean link(int row1, int col1, int row2, int col2, int mode) {
		Integer[] args = {new Integer(row1), new Integer(col1), new Integer(row2), new Integer(col2), new Integer(mode)};
		Class[] types = {int.class, int.class, int.class, int.class, int.class};
		// Mode 2, used by the layout test, also removes the pair and packs the board by
		// layoutMode.
		return ((Boolean) call(game, "connectTiles", types, args)).booleanValue();
	}

	static int turns() {
		Vector dirs = (Vector) Phone.get(game, "pathDirs");
		int turns = 0;
		for (int i = 1; i < dirs.size(); i++) {
			// Counts direction changes between neighbouring steps: e.g. up, right, right, down has
			// two turns, which makes three segments.
			turns += dirs.elementAt(i).equals(dirs.elementAt(i - 1)) ? 0 : 1;
		}
		return turns;
	}

	@Test
	public void pathsHaveAtMostThreeSegmentsAndMayRunAroundTheBorder() {
		board("0,0=1 0,3=1");
		// Same row with only empty cells between: a straight link with no turn.
		assertTrue(link(0, 0, 0, 3, 0));
		assertEquals(0, turns());
		board("1,1=1 3,4=1");
		assertTrue(link(1, 1, 3, 4, 0));
		assertTrue(turns() <= 2);
		// a full top row between: up over the border, across, and down again
		board("0,0=1 0,1=2 0,2=3 0,3=4 0,4=5 0,5=6 0,6=1");
		assertTrue(link(0, 0, 0, 6, 0));
		assertEquals(2, turns());
		board("2,0=1 3,0=2 4,0=3 5,0=1");
		// Column 0 with tiles between the ends: the link runs through the border column on the
		// left.
		assertTrue(link(2, 0, 5, 0, 0));
		// a link that needs four segments is refused
		board("3,3=1 4,4=1 3,4=2 4,3=2");
		assertFalse(link(3, 3, 4, 4, 0));
		// a tile walled in cannot link
		board("2,2=1 5,5=1 1,2=2 3,2=3 2,1=4 2,3=5");
		assertFalse(link(2, 2, 5, 5, 0));
	}

	@Test
	public void eachGravityLayoutPacksTheBoardItsOwnWay() {
		String start = "0,2=1 1,3=5 3,1=3 3,2=7 3,3=7 3,4=4 6,3=2";
		// One expected board for each layoutMode from 0 to 12; e.g. layout 1 drops the 1 in column
		// 2 from row 0 to row 7, layout 2 lifts the 5 and 2 in column 3 to rows 0 and 1, and
		// layout 3 shifts row 3's 3 and 4 left to columns 0 and 1.
		String[] expected = {
			"0,2=1 1,3=5 3,1=3 3,4=4 6,3=2",
			"7,2=1 6,3=5 7,3=2 3,1=3 3,4=4",
			"0,2=1 0,3=5 1,3=2 3,1=3 3,4=4",
			"0,2=1 1,3=5 6,3=2 3,0=3 3,1=4",
			"0,2=1 1,3=5 6,3=2 3,5=3 3,6=4",
			"0,2=1 1,3=5 6,3=2 3,0=3 3,6=4",
			"0,2=1 0,3=5 6,3=2 3,1=3 3,4=4",
			"0,2=1 1,3=5 3,3=2 3,0=3 3,1=4",
			"3,2=1 3,3=5 6,3=2 3,0=3 3,1=4",
			"0,2=1 1,3=5 3,3=2 3,5=3 3,6=4",
			"3,2=1 3,3=5 6,3=2 3,5=3 3,6=4",
			"0,2=1 1,3=5 6,3=2 3,2=3 3,3=4",
			"0,2=1 1,3=5 6,3=2 3,0=3 3,6=4"};
		for (int layout = 0; layout < expected.length; layout++) {
			int[][] padded = board(start);
			Phone.set(game, "layoutMode", new Integer(layout));
			// Removes the two 7s at row 3, columns 2 and 3, which is the same gap for every
			// layout.
			assertTrue(link(3, 2, 3, 3, 2));
			int[][] want = new int[10][9];
			for (int row = 0; row < 10; row++) {
				java.util.Arrays.fill(want[row], -1);
			}
			String[] cells = expected[layout].split(" ");
			for (int i = 0; i < cells.length; i++) {
				int[] cell = cell(cells[i]);
				want[cell[0] + 1][cell[1] + 1] = cell[2];
			}
			for (int row = 0; row < 10; row++) {
				for (int col = 0; col < 9; col++) {
					// All 90 cells are compared, border included, so a tile moved off the board
					// would fail the check.
					assertEquals("layout " + layout + " at " + (row - 1) + "," + (col - 1), want[row][col], padded[row][col]);
				}
			}
		}
	}

	@Test
	public void theUnlockMaskKeepsOneDigitPerCharacter() {
		// Ten digits, one per level from the left: the seven 1s unlock levels 1 to 7, and the 0s
		// keep levels 8 to 10 locked.
		Phone.set(game, "unlockMask", new Integer(1111111000));
		Class[] types = {int.class};
		for (int level = 1; level <= 10; level++) {
			boolean unlocked = ((Boolean) call(game, "isLevelUnlocked", types, new Object[] {new Integer(level)})).booleanValue();
			assertEquals("level " + level, level <= 7, unlocked);
		}
		game.unlockLevel(8);
		// A second unlock of the same level leaves the mask as it is: the eighth digit becomes 1
		// only once, giving 1111111100.
		game.unlockLevel(8);
		assertEquals(1111111100, Phone.intField(game, "unlockMask"));
	}

	static void frame() {
		// One call of updateKeys is one frame of key handling.
		call(GameScreen.class, "updateKeys", new Class[0], new Object[0]);
	}

	@Test
	public void keyStatesGoThroughPressHoldReleaseAndRepeat() {
		byte[] keys = GameScreen.keyStates;
		// A first press of -5, held for five frames, so the -1 below counts as a new key and not a
		// repeat.
		game.keyPressed(-5);
		frame();
		frame();
		frame();
		frame();
		frame();
		game.keyReleased(-5);
		frame();
		// press, hold, release, idle
		game.keyPressed(-1);
		// keys[0] follows -1 (up): 1 on press, 2 when held after a frame, -1 on release, 0 a frame
		// later, and 3 for a repeat.
		assertEquals(1, keys[0]);
		frame();
		assertEquals(2, keys[0]);
		game.keyReleased(-1);
		assertEquals(-1, keys[0]);
		frame();
		assertEquals(0, keys[0]);
		// the same key again within four frames is a repeat
		game.keyPressed(-1);
		assertEquals(3, keys[0]);
		game.keyReleased(-1);
		frame();
		frame();
		frame();
		frame();
		frame();
		// a tap within one frame is still seen for one frame
		game.keyPressed(-2);
		game.keyReleased(-2);
		assertEquals(1, keys[1]);
		frame();
		assertEquals(-1, keys[1]);
		frame();
		assertEquals(0, keys[1]);
		// soft and item keys last one frame; unknown codes are ignored
		game.keyPressed(-6);
		// keys[5] follows -6, the left soft key, and is back to 0 after one frame.
		assertEquals(1, keys[5]);
		frame();
		assertEquals(0, keys[5]);
		// Compared against a copy, because keyStates is the live array.
		byte[] before = (byte[]) keys.clone();
		game.keyPressed(99);
		assertTrue(java.util.Arrays.equals(before, keys));
	}

	@Test
	public void theRulesTextScrollsALineAtATimeAndStopsAtItsEnds() {
		// firstLine is static, so this canvas and the help screen share it; the up press shows
		// that it stays at 0 at the top.
		RulesCanvas rules = new RulesCanvas(18, 74, 140, 60, 176, 208);
		int lines = Phone.intField(RulesCanvas.class, "lineCount");
		int visible = Phone.intField(RulesCanvas.class, "visibleLines");
		assertTrue(lines > visible);
		rules.keyPressed(-1);
		assertEquals(0, RulesCanvas.firstLine);
		for (int i = 0; i < lines; i++) {
			rules.keyPressed(-2);
		}
		// After as many downs as there are lines, firstLine stops at lines - visible; e.g. 20
		// lines with 6 visible stop at 14.
		assertEquals(lines - visible, RulesCanvas.firstLine);
		rules.keyPressed(-1);
		assertEquals(lines - visible - 1, RulesCanvas.firstLine);
	}

	@Test
	public void digitSpritesDrawNumbersFromTheirSheetAndCountDown() {
		int[] sheet = new int[80 * 10];
		for (int i = 0; i < sheet.length; i++) {
			// Ten cells of 8 pixels each across an 80 by 10 sheet; every pixel of cell d is the
			// grey d * 0x101010, so a sampled colour names the digit drawn.
			sheet[i] = 0xff000000 | (i % 80 / 8) * 0x101010;
		}
		DigitSprite digits = new DigitSprite(Image.createRGBImage(sheet, 80, 10, false), (byte) 8, (byte) 10);
		Image canvas = Image.createImage(24, 10);
		digits.drawNumber(canvas.getGraphics(), 0, 0, 305);
		int[] pixel = new int[1];
		int[] want = {3, 0, 5};
		for (int i = 0; i < 3; i++) {
			// Samples the centre of each 8-pixel digit: x 4, 12 and 20 at y 5 must read 3, 0 and
			// 5.
			canvas.getRGB(pixel, 0, 1, i * 8 + 4, 5, 1, 1);
			assertEquals(want[i] * 0x101010, pixel[0] & 0xffffff);
		}
		DigitSprite deduct = new DigitSprite(Image.createRGBImage(sheet, 80, 10, false), (byte) 8, (byte) 10, 6, 2);
		assertEquals(10, deduct.frameCount);
		// Twelve draws of a 10-frame sprite leave frameCount at 0, not below it.
		for (int i = 0; i < 12; i++) {
			deduct.drawFrame(canvas.getGraphics(), 0, 0);
		}
		assertEquals(0, deduct.frameCount);
		assertEquals(20, new DigitSprite(canvas, (byte) 8, (byte) 10, 2, 1).frameCount);
		assertEquals(0, DigitSprite.wrapOffset(true, 80, 10, 20, 100));
		assertEquals(80, DigitSprite.wrapOffset(false, 75, 10, 20, 100));
		assertEquals(80, DigitSprite.wrapOffset(true, 0, -10, 20, 100));
	}
}
