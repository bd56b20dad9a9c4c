/*
 * Walks the main menu of one running game through the Phone helper, with JUnit running the tests
 * in name order so that they share the game set by the first. The first test watches the start
 * from a second thread and checks the order of its states. Each later test opens a menu item by
 * its index, presses keys, reads private fields by reflection and returns to the main menu (state
 * 2, intro step 2), which the next test needs. The exit test ends the game, so it must stay last.
 */
package cn.valnevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The game's start and the main menu's jobs, in one emulator run; the exit comes last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameMenuTest {
	/**
	 * Set only by a_; the later tests need it to have run first in the same JVM.
	 */
	private static GameScreen game;

	@Test
	public void a_startGoesThroughSplashLogoLoadingAndIntroToTheMenu() {
		// Distinct state codes in the order seen; a Vector because the watcher thread writes it
		// while the test thread reads it.
		final Vector seen = new Vector();
		Thread watcher = new Thread() {
			public void run() {
				// Stops polling at the menu, state 2 with intro step 2, so the code 22 itself is
				// never recorded.
				while (GameMIDlet.gameEngine == null || GameScreen.gameState != 2 || Phone.introState() != 2) {
					// Packs state and intro step into one number: -99 before the engine exists,
					// otherwise the state times ten, plus the intro step only in state 2; e.g.
					// state -4 gives -40, and state 2 at step 3 gives 23.
					Integer state = new Integer(GameMIDlet.gameEngine == null ? -99 : GameScreen.gameState * 10
							+ (GameScreen.gameState == 2 ? Phone.introState() : 0));
					// Only changes are kept, so a state held over many polls appears once.
					if (seen.isEmpty() || !seen.lastElement().equals(state)) {
						seen.addElement(state);
					}
					Phone.sleep(1);
				}
			}
		};
		watcher.start();
		game = Phone.startGame();
		Phone.sleep(100);
		// splash -4, logo -3, loading 0, then the demo (2/3), the title (2/0) and the menu (2/2)
		String order = seen.toString();
		int last = -1;
		// indexOf answers -1 for a missing step, and that fails the check because last starts at
		// -1 and only grows.
		int[] steps = {-40, -30, 0, 23, 20};
		for (int i = 0; i < steps.length; i++) {
			int at = seen.indexOf(new Integer(steps[i]));
			assertTrue(order, at > last);
			last = at;
		}
		assertEquals(0, GameScreen.menuFrame);
	}

	@Test
	public void b_helpScrollsTheRulesAndShowsTheControls() {
		// Item 6 opens the help screen, state 4; its first entry shows the rules (helpState 1) and
		// its second the controls (helpState 2).
		Phone.chooseMenu(6);
		Phone.awaitState(4, 0);
		Phone.press(Phone.SELECT);
		assertEquals(1, Phone.intField(game, "helpState"));
		assertEquals(0, RulesCanvas.firstLine);
		Phone.press(Phone.DOWN);
		assertEquals(1, RulesCanvas.firstLine);
		Phone.press(Phone.UP);
		assertEquals(0, RulesCanvas.firstLine);
		// The right soft key goes back to the help list, helpState 0, with the first entry still
		// chosen.
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(0, Phone.intField(game, "helpState"));
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SELECT);
		assertEquals(2, Phone.intField(game, "helpState"));
		Phone.press(Phone.SOFT_RIGHT);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SELECT);
		Phone.awaitState(2, 2);
	}

	@Test
	public void c_settingsTurnTheMusicOnAndOff() {
		Phone.chooseMenu(7);
		Phone.awaitState(9, 0);
		// Toggled twice, so the sound setting ends as it began for the rest of the run.
		boolean before = GameScreen.soundOn;
		Phone.press(Phone.SELECT);
		assertEquals(!before, GameScreen.soundOn);
		Phone.press(Phone.SELECT);
		assertEquals(before, GameScreen.soundOn);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.awaitState(2, 2);
	}

	@Test
	public void d_galleryPagesThroughTheUnlockedPicturesAndStopsAtTheEnd() {
		// nextLevel unlocks levelId + 2, so the seventh character's third stage unlocks level 8,
		// which has no picture; the gallery still ends at the seventh.
		game.unlockLevel(8);
		// Item 5 opens the gallery, state 8; right and left page through previewIndex.
		Phone.chooseMenu(5);
		Phone.awaitState(8, 0);
		assertEquals(0, Phone.intField(game, "previewIndex"));
		Phone.press(Phone.RIGHT);
		Phone.awaitState(8, 0);
		assertEquals(1, Phone.intField(game, "previewIndex"));
		Phone.press(Phone.LEFT);
		Phone.awaitState(8, 0);
		// Left on the first picture goes to state 10 and keeps the index at 0; the right soft key
		// returns to the gallery.
		Phone.press(Phone.LEFT);
		Phone.awaitState(10, 0);
		assertEquals(0, Phone.intField(game, "previewIndex"));
		Phone.press(Phone.SOFT_RIGHT);
		Phone.awaitState(8, 0);
		// Six presses reach index 6, the seventh picture; one more right there gives state 10
		// instead of a page past the end.
		for (int i = 1; i < 7; i++) {
			Phone.press(Phone.RIGHT);
			Phone.awaitState(8, 0);
		}
		Phone.press(Phone.RIGHT);
		Phone.awaitState(10, 0);
		assertEquals(6, Phone.intField(game, "previewIndex"));
		Phone.press(Phone.SOFT_RIGHT);
		Phone.awaitState(8, 0);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.awaitState(2, 2);
	}

	@Test
	public void e_aboutShowsTheCopyrightUntilBack() {
		Phone.chooseMenu(8);
		Phone.awaitState(66, 0);
		// Select does not leave the about screen; only the right soft key does.
		Phone.press(Phone.SELECT);
		assertEquals(66, GameScreen.gameState);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.awaitState(2, 2);
	}

	@Test
	public void f_theSavedRecordIsReadBackOnTheNextStart() {
		GameScreen.score = 1234;
		game.saveRecord();
		// Zeroed so that the next assertion passes only if building a GameScreen reads the saved
		// record back.
		GameScreen.score = 0;
		GameScreen next = new GameScreen((GameMIDlet) GameMIDlet.getMidlet());
		// Puts the shared state back to the main menu after the second screen is built, because g_
		// navigates the menu from it.
		GameScreen.gameState = 2;
		assertEquals(1234, GameScreen.score);
		assertFalse(((Boolean) Phone.get(next, "newGameFlag")).booleanValue());
	}

	@Test
	public void g_exitAsksFirstThenEndsTheGame() {
		Phone.chooseMenu(9);
		Phone.awaitState(-5, 0);
		// The right soft key on the confirmation, state -5, cancels back to the menu; the left one
		// goes on to state -6, whose right soft key ends the game.
		Phone.press(Phone.SOFT_RIGHT);
		Phone.awaitState(2, 2);
		Phone.chooseMenu(9);
		Phone.awaitState(-5, 0);
		Phone.press(Phone.SOFT_LEFT);
		Phone.awaitState(-6, 0);
		Phone.press(Phone.SOFT_RIGHT);
		assertTrue(Phone.awaitGone(game));
	}
}
