package cn.valnevel.app;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Test helper: runs a MIDlet in MicroEmulator headless, in this class loader, and presses keys
 * through the display as the phone's keypad does.
 */
public final class Phone {
	/**
	 * Device key codes as the display passes them to the game.
	 */
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	/** What the emulator said, such as the URLs the MIDlet asked the platform to open. */
	public static final List messages = new ArrayList();
	/**
	 * Kept across calls so press can space out two presses of one key.
	 */
	private static int lastKey;

	public static void start(String midlet, String[] options) {
		// Added on every start, and the list is never cleared, so messages pile up across runs in
		// one JVM.
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable t) {
				synchronized (messages) {
					messages.add(text);
				}
			}
		});
		String[] args = new String[options.length + 2];
		// Loads the MIDlet with the test's own classes, so fields such as GameScreen.gameState are
		// the ones read here.
		args[0] = "--usesystemclassloader";
		System.arraycopy(options, 0, args, 1, options.length);
		// The MIDlet class name goes last, after the options.
		args[args.length - 1] = midlet;
		Headless.main(args);
	}

	/** Starts the game on the shipped device and brings it to the main menu the way a player does. */
	public static GameScreen startGame() {
		start("cn.valnevel.app.GameMIDlet", new String[] { "--device", "phone/device.xml" });
		await(new Condition() {
			public boolean holds() {
				return GameScreen.gameState == 2 && introState() == 0;
			}
		}, 30000);
		// SELECT on the title (intro 0) leads to the menu (intro 2).
		press(SELECT);
		awaitState(2, 2);
		return GameMIDlet.gameEngine;
	}

	/** Starts the game and the first stage of the first character: a new game from the menu. */
	public static GameScreen startStage() {
		GameScreen game = startGame();
		chooseMenu(0);
		// 100/-1 is the level select, and SELECT there starts the stage at 100/0.
		awaitState(100, -1);
		press(SELECT);
		awaitState(100, 0);
		return game;
	}

	public static int intField(Object target, String name) {
		return ((Integer) get(target, name)).intValue();
	}

	static int introState() {
		return intField(GameMIDlet.gameEngine, "introState");
	}

	/** Waits for the game to reach the state (and, on the main menu, the intro step); fails if not. */
	public static void awaitState(final int state, final int sub) {
		boolean reached = await(new Condition() {
			public boolean holds() {
				if (GameScreen.gameState != state) {
					return false;
				}
				// sub counts only on state 2 (intro step) and state 100 (subState); any other
				// state matches on gameState alone.
				return state == 2 ? introState() == sub : state != 100 || GameMIDlet.gameEngine.subState == sub;
			}
		}, 5000);
		if (!reached) {
			throw new AssertionError("state " + GameScreen.gameState + "/" + GameMIDlet.gameEngine.subState
					+ " is not " + state + "/" + sub);
		}
	}

	/** Moves the main menu to the item with right presses and selects it. */
	public static void chooseMenu(int item) {
		for (int i = 0; GameScreen.menuFrame != item; i++) {
			// Twelve presses without reaching the item fail rather than loop forever.
			if (i == 12) {
				throw new AssertionError("menu item " + item + " not reached, state " + GameScreen.gameState);
			}
			press(RIGHT);
		}
		press(SELECT);
	}

	public static Displayable current() {
		MIDletAccess access = MIDletBridge.getMIDletAccess();
		return access == null ? null : access.getDisplayAccess().getCurrent();
	}

	/** Presses and releases a key; on the game canvas, each between two of its frames. */
	public static void press(int key) {
		// the game takes the same key again within four frames as a repeat
		for (int i = key == lastKey ? 0 : 4; i < 4; i++) {
			awaitFrame();
		}
		lastKey = key;
		// Press and release each follow a new frame, so the game sees the key down for at least
		// one frame.
		awaitFrame();
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		display.keyPressed(key);
		awaitFrame();
		display.keyReleased(key);
	}

	public static void press(int key, int times) {
		for (int i = 0; i < times; i++) {
			press(key);
		}
	}

	/** Waits until the game starts a new frame, then a little more so its update is done. */
	static void awaitFrame() {
		GameScreen game = GameMIDlet.gameEngine;
		// With no game canvas on show, no frames come, so a fixed 50 ms wait stands in.
		if (game == null || current() != game) {
			sleep(50);
			return;
		}
		Object start = get(game, "frameStart");
		long until = System.currentTimeMillis() + 2000;
		// frameStart changes every frame. The wait gives up after two seconds, so a stopped loop
		// cannot hang it.
		while (start.equals(get(game, "frameStart")) && System.currentTimeMillis() < until) {
			sleep(2);
		}
		sleep(25);
	}

	public interface Condition {
		boolean holds();
	}

	/** Waits up to the given milliseconds for the condition; answers whether it held. */
	public static boolean await(Condition condition, long millis) {
		long until = System.currentTimeMillis() + millis;
		while (!condition.holds()) {
			// The condition is checked at least once, even with a zero wait.
			if (System.currentTimeMillis() > until) {
				return false;
			}
			sleep(10);
		}
		return true;
	}

	/** Waits up to three seconds for the display to show something other than the screen. */
	public static boolean awaitGone(final Object screen) {
		return await(new Condition() {
			public boolean holds() {
				return current() != screen;
			}
		}, 3000);
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	public static Object get(Object target, String name) {
		try {
			// A Class target reads a static field. Only fields declared on that exact class are
			// found.
			return field(target, name).get(target instanceof Class ? null : target);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void set(Object target, String name, Object value) {
		try {
			field(target, name).set(target instanceof Class ? null : target, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static Field field(Object target, String name) throws NoSuchFieldException {
		Class type = target instanceof Class ? (Class) target : target.getClass();
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
