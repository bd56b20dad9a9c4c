/*
 * MIDlet entry point that owns the display, one GameScreen and one SendCanvas, and lets other
 * classes switch between the two screens through static helpers that use the instance stored by
 * the constructor. Pause is forwarded to the game, and destroy saves its record before exiting.
 */
package cn.valnevel.app;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {
	private Display display;
	private SendCanvas sendCanvas;
	private static GameMIDlet instance = null;
	public static GameScreen gameEngine = null;
	public static int difficulty = 3;
	public static int elapsedTime = 0;

	public GameMIDlet() {
		instance = this;
		if (display == null) {
			display = Display.getDisplay(this);
		}
		// The send screen is built and kept here; the game shows it from its 积分不足 message.
		this.sendCanvas = new SendCanvas(this);
	}

	public void startApp() {
		// A new engine is built and started only when nothing is shown yet, so resuming after
		// pauseApp shows the existing game again.
		if (Display.getDisplay(this).getCurrent() == null) {
			gameEngine = null;
			gameEngine = new GameScreen(instance);
			gameEngine.start();
		}
		display.setCurrent(gameEngine);
	}

	public static void showGameCanvas() {
		Display.getDisplay(instance).setCurrent(gameEngine);
	}

	public static void showSendCanvas() {
		Display.getDisplay(instance).setCurrent(instance.sendCanvas);
	}

	public void pauseApp() {
		gameEngine.hideNotify();
	}

	public void destroyApp(boolean unconditional) {
		gameEngine.saveRecord();
		display.setCurrent(null);
		this.notifyDestroyed();
	}

	public static void setSoundOn(boolean on) {
		GameScreen.soundOn = on;
	}

	public static MIDlet getMidlet() {
		return instance;
	}
}
