/*
 * Drives a running stage through simulated key presses and checks the game's fields after each
 * step. It covers the pause menu, shop prices and the per-stage limit, leaving to the main menu,
 * unlocking a character and starting a new game. The tests run in name order because each begins
 * where the previous one left off, all sharing one stage started once for the class. The helpers
 * move a cursor by pressing DOWN until a field read from the engine matches, then confirm.
 */
package cn.valnevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The pause menu, the shop, unlocking a character with points, and new game and continue.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {
	/**
	 * The single screen returned by startStage, read by every test; its fields carry over from one
	 * test to the next.
	 */
	private static GameScreen game;

	@BeforeClass
	public static void startAStage() {
		game = Phone.startStage();
	}

	/**
	 * Presses DOWN until the engine's menuIndex equals item, so it never ends if item cannot be
	 * reached; the selection is pressed only once the index matches.
	 */
	static void pauseMenu(int item) {
		while (Phone.intField(GameMIDlet.gameEngine, "menuIndex") != item) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.SELECT);
	}

	/** In the shop: moves to the item, asks to buy it, confirms; answers the message shown. */
	static String ask(int item) {
		while (Phone.intField(GameMIDlet.gameEngine, "buyIndex") != item) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.SOFT_LEFT);
		// Each awaitState blocks until the engine reaches the given state, so the next key press
		// is not sent mid-transition.
		Phone.awaitState(12, 0);
		Phone.press(Phone.SOFT_LEFT);
		Phone.awaitState(13, 0);
		return (String) Phone.get(GameMIDlet.gameEngine, "buyMessage");
	}

	/** Buys as ask does, then leaves the message for the shop. */
	static String buy(int item) {
		String message = ask(item);
		// Dismissing the message and waiting for state 6 puts the cursor back in the shop list, so
		// the next buy can start there.
		Phone.press(Phone.SOFT_RIGHT);
		Phone.awaitState(6, 0);
		return message;
	}

	@Test
	public void a_pauseMenuResumesShowsControlsAndTogglesSound() {
		Phone.press(Phone.SOFT_LEFT);
		Phone.awaitState(3, 0);
		Phone.press(Phone.SELECT);
		Phone.awaitState(100, 0);
		Phone.press(Phone.SOFT_LEFT);
		Phone.awaitState(3, 0);
		pauseMenu(2);
		Phone.awaitState(7, 0);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.awaitState(3, 0);
		boolean sound = GameScreen.soundOn;
		pauseMenu(3);
		assertEquals(!sound, GameScreen.soundOn);
	}

	@Test
	public void b_shopSellsForPointsAtMostThreeOfEachPerStage() {
		// From 1000 points, three bombs take the score to 400, so each costs 200; item 3 then
		// costs the remaining 400, leaving 0, so item 2 is refused.
		GameScreen.score = 1000;
		int bombs = Phone.intField(game, "bombNum");
		pauseMenu(1);
		Phone.awaitState(6, 0);
		for (int i = 0; i < 3; i++) {
			assertEquals("购买成功！", buy(0));
		}
		assertEquals(bombs + 3, Phone.intField(game, "bombNum"));
		assertEquals(400, GameScreen.score);
		assertEquals("每局限购买3次，已达上限", buy(0));
		int times = Phone.intField(game, "timeNum");
		assertEquals("购买成功！", buy(3));
		assertEquals(times + 1, Phone.intField(game, "timeNum"));
		assertEquals(0, GameScreen.score);
		assertEquals("积分不足！加油哦！", buy(2));
		Phone.press(Phone.SOFT_RIGHT);
		Phone.awaitState(3, 0);
	}

	@Test
	public void c_backToTheMainMenuAsksFirst() {
		pauseMenu(4);
		Phone.awaitState(201, 0);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.awaitState(3, 0);
		pauseMenu(4);
		Phone.awaitState(201, 0);
		Phone.press(Phone.SOFT_LEFT);
		Phone.awaitState(2, 2);
	}

	/** From the main menu: continues, locks the second character and asks to unlock it. */
	static void askToUnlockTheSecondCharacterWith(int points) {
		Phone.chooseMenu(1);
		Phone.awaitState(100, -1);
		// Overwritten so the second character is locked whatever earlier play did; a successful
		// unlock later is expected to change it to 1100000000.
		Phone.set(GameMIDlet.gameEngine, "unlockMask", new Integer(1000000000));
		// At 400 points, below the 500 cost, the request is refused and the score stays the same.
		GameScreen.score = points;
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.SELECT);
		Phone.awaitState(11, 0);
		Phone.press(Phone.SOFT_LEFT);
		Phone.awaitState(13, 0);
	}

	@Test
	public void d_continueGoesToTheLevelSelectAndALockedCharacterAsksForPoints() {
		askToUnlockTheSecondCharacterWith(400);
		assertEquals(1, GameScreen.levelId);
		// the second character costs unlockCosts[0], 500 points
		assertEquals("积分不足！加油哦！", Phone.get(game, "buyMessage"));
		assertEquals(3, GameScreen.sendType);
		assertEquals(400, GameScreen.score);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.awaitState(100, -1);

		// 600 points cover the 500 cost, leaving 100.
		GameScreen.score = 600;
		Phone.press(Phone.SELECT);
		Phone.awaitState(11, 0);
		Phone.press(Phone.SOFT_LEFT);
		Phone.awaitState(13, 0);
		assertEquals("购买成功！", Phone.get(game, "buyMessage"));
		assertEquals(100, GameScreen.score);
		assertEquals(1100000000, Phone.intField(game, "unlockMask"));
		Phone.press(Phone.SOFT_RIGHT);
		Phone.press(Phone.SELECT);
		Phone.awaitState(100, 0);
		assertEquals(4, Phone.intField(game, "stageNo"));
	}

	@Test
	public void e_newGameOverASaveAsksFirstThenStartsAfresh() {
		Phone.press(Phone.SOFT_LEFT);
		Phone.awaitState(3, 0);
		pauseMenu(4);
		Phone.awaitState(201, 0);
		Phone.press(Phone.SOFT_LEFT);
		Phone.awaitState(2, 2);
		Phone.chooseMenu(0);
		// With a save present, the first main-menu item waits for a confirmation; once accepted,
		// the score is reset to 0 and the bomb count to 3.
		Phone.awaitState(67, 0);
		Phone.press(Phone.SOFT_LEFT);
		Phone.awaitState(100, -1);
		assertEquals(0, GameScreen.score);
		assertTrue(Phone.intField(game, "bombNum") == 3);
	}
}
