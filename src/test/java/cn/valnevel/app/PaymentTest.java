/*
 * Drives the payment screen on one stage started once, with JUnit running the tests in name order:
 * a_ and b_ end on the shop (state 6) that c_ starts from, and the tests reuse the MIDlet's single
 * sendCanvas. pay opens the screen from the message and waits for the failed send. state reads the
 * canvas's state byte through the MIDlet's sendCanvas field. The shop and unlock steps come from
 * ShopTest's helpers.
 */
package cn.valnevel.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.device.DeviceFactory;
import org.microemu.device.InputMethod;

/**
 * The payment screen, opened from the 积分不足 message of the shop and of the unlock screen, on the
 * shipped device and its -21 (返回) and -22 (更多) keys. The host sends no SMS, so a send fails.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PaymentTest {
	/**
	 * Key codes of the shipped device file; a_ checks that the emulator names them PAY_BACK and
	 * PAY_OK.
	 */
	static final int BACK = -21, MORE = -22;
	/**
	 * Values of the canvas's state byte: 27 once a send has failed, 28 while the notice is
	 * scrolled.
	 */
	static final byte FAILURE = 27, SCROLLING = 28;
	private static GameScreen game;

	@BeforeClass
	public static void startAStage() {
		game = Phone.startStage();
	}

	/** Opens the payment screen from the message with the left soft key; waits for the failure. */
	static SendCanvas pay() {
		// Must be called while the 积分不足 message is shown; b_ shows that the left soft key opens
		// nothing on another message.
		Phone.press(Phone.SOFT_LEFT);
		assertTrue(Phone.await(new Phone.Condition() {
			public boolean holds() {
				// Waits up to five seconds for both the switch to the canvas and the failed send.
				return Phone.current() instanceof SendCanvas && state() == FAILURE;
			}
		}, 5000));
		return (SendCanvas) Phone.current();
	}

	static byte state() {
		// Two reflection steps: the MIDlet's sendCanvas field, then that canvas's state, boxed as
		// a Byte.
		return ((Byte) Phone.get(Phone.get(GameMIDlet.getMidlet(), "sendCanvas"), "state")).byteValue();
	}

	static void awaitState(final byte state) {
		assertTrue(Phone.await(new Phone.Condition() {
			public boolean holds() {
				return state() == state;
			}
		}, 3000));
	}

	@Test
	public void a_fromTheShopTheSendFailsShowsTheNoticeAndGoesBackWithTheScoreUnchanged() {
		InputMethod keys = DeviceFactory.getDevice().getInputMethod();
		assertEquals("PAY_BACK", keys.getKeyName(BACK));
		assertEquals("PAY_OK", keys.getKeyName(MORE));

		// With no points any purchase fails, which brings up the 积分不足 message.
		GameScreen.score = 0;
		// The left soft key opens the pause menu, state 3; its entry 1 opens the shop, state 6.
		Phone.press(Phone.SOFT_LEFT);
		Phone.awaitState(3, 0);
		ShopTest.pauseMenu(1);
		Phone.awaitState(6, 0);
		assertEquals("积分不足！加油哦！", ShopTest.ask(0));
		SendCanvas canvas = pay();
		// assertSame: the canvas shows the reasons array itself, not an equal copy.
		assertSame(SmsPayment.reasons, Phone.get(canvas, "messageLines"));

		Phone.press(MORE);
		awaitState(SCROLLING);
		String[] rows = (String[]) Phone.get(canvas, "messageLines");
		StringBuffer notice = new StringBuffer();
		for (int i = 0; i < rows.length; i++) {
			// The notice is cut into rows of nine characters, and only the last row may be
			// shorter; joined, the rows give payNotice back.
			assertTrue(rows[i].length() == 9 || i == rows.length - 1);
			notice.append(rows[i]);
		}
		assertEquals(SmsPayment.payNotice, notice.toString());
		Phone.press(Phone.UP);
		assertEquals(0, Phone.intField(canvas, "scrollOffset"));
		// Eight rows fit, so scrollOffset stops at rows.length - 8; e.g. with 20 rows, 14 presses
		// leave it at 12, and one up gives 11.
		Phone.press(Phone.DOWN, rows.length - 8 + 2);
		assertEquals(rows.length - 8, Phone.intField(canvas, "scrollOffset"));
		Phone.press(Phone.UP);
		assertEquals(rows.length - 9, Phone.intField(canvas, "scrollOffset"));

		// Back returns to the game itself in state 13 with the score untouched; the right soft key
		// there goes back to the shop, and sendType is 0 again.
		Phone.press(BACK);
		assertTrue(Phone.awaitGone(canvas));
		assertSame(game, Phone.current());
		assertEquals(13, GameScreen.gameState);
		assertEquals(0, GameScreen.score);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.awaitState(6, 0);
		assertEquals(0, GameScreen.sendType);
	}

	@Test
	public void b_paymentIsOfferedOnlyOnTheTooFewPointsMessage() {
		// 1000 points pay for item 0, so the message is 购买成功 and the left soft key leaves the game
		// screen shown.
		GameScreen.score = 1000;
		assertEquals("购买成功！", ShopTest.ask(0));
		Phone.press(Phone.SOFT_LEFT);
		// Gives a wrongly opened payment screen time to appear before the check.
		Phone.sleep(300);
		assertSame(game, Phone.current());
		Phone.press(Phone.SOFT_RIGHT);
		Phone.awaitState(6, 0);
	}

	@Test
	public void c_fromTheUnlockScreenTheSendFailsAndTheCharacterStaysLocked() {
		// From the shop to the pause menu, then its entry 4 to state 201, whose left soft key
		// leads to the main menu.
		Phone.press(Phone.SOFT_RIGHT);
		Phone.awaitState(3, 0);
		ShopTest.pauseMenu(4);
		Phone.awaitState(201, 0);
		Phone.press(Phone.SOFT_LEFT);
		Phone.awaitState(2, 2);
		ShopTest.askToUnlockTheSecondCharacterWith(400);
		assertEquals(3, GameScreen.sendType);
		SendCanvas canvas = pay();
		Phone.press(BACK);
		assertTrue(Phone.awaitGone(canvas));
		assertEquals(13, GameScreen.gameState);
		assertEquals(400, GameScreen.score);
		// Only the first digit of the mask is set, so the second character's digit stays 0.
		assertEquals(1000000000, Phone.intField(game, "unlockMask"));
	}

	@Test
	public void d_theHostsFailedSendIsAFailureForEveryTypeAndShowsTheReasonsFromTheTop() {
		SmsPayment payment = new SmsPayment();
		// Both status calls answer -1 on the host.
		assertEquals(-1, payment.fetchStatus((byte) 11));
		assertEquals(-1, payment.checkStatus((byte) 14));

		SendCanvas canvas = (SendCanvas) Phone.get(GameMIDlet.getMidlet(), "sendCanvas");
		// Preset to a scrolled, empty state so that the loop proves runSend resets the offset and
		// the lines on each failure.
		Phone.set(canvas, "scrollOffset", new Integer(5));
		Phone.set(canvas, "messageLines", new String[0]);
		int[] types = { 1, 4 };
		for (int i = 0; i < types.length; i++) {
			GameScreen.sendType = types[i];
			// Runs the send on the test thread, outside the screen, once for sendType 1 and once
			// for 4.
			SendCanvas.runSend(canvas);
			assertEquals(FAILURE, state());
			assertEquals(0, Phone.intField(canvas, "scrollOffset"));
			assertArrayEquals(SmsPayment.reasons, (String[]) Phone.get(canvas, "messageLines"));
		}
	}
}
