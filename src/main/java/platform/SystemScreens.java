/*
 * Draws the platform's fixed screens straight onto a 176 by 208 Graphics and turns raw key codes
 * into choices. The splash and logo draws share one frame counter: each call counts a frame and
 * returns true on the 28th, and skipSplash resets it early. The exit prompt and the about text use
 * the same medium font and soft-key labels at the bottom corners.
 */
package platform;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The phone platform's standard screens: splash, logo, exit prompt, goodbye and about. Plain text
 * and colours on the 176x208 screen.
 */
public final class SystemScreens {
	/** The rules panel that GameScreen centres on the screen. */
	public static int panelWidth = 140;
	public static int panelHeight = 60;

	private static final int WIDTH = 176;
	private static final int HEIGHT = 208;
	/** About two seconds of 70 ms frames. */
	private static final int SHOW_FRAMES = 28;
	private static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	/**
	 * Shared by drawSplash and drawLogo. It is reset to 0 when either finishes or skipSplash
	 * accepts a key, so the next timed screen starts fresh.
	 */
	private static int frames = 0;

	public static boolean drawSplash(Graphics g) {
		return drawTimed(g, 0xffffff, 0, "连连看");
	}

	public static boolean drawLogo(Graphics g) {
		return drawTimed(g, 0, 0xffffff, "valnevel");
	}

	private static boolean drawTimed(Graphics g, int background, int color, String text) {
		clear(g, background);
		g.setColor(color);
		g.drawString(text, WIDTH / 2, HEIGHT / 2, Graphics.BASELINE | Graphics.HCENTER);
		// Calls 1 to 27 return false and the 28th returns true; at 70 ms per frame that is about
		// 1.96 seconds.
		if (++frames < SHOW_FRAMES) {
			return false;
		}
		frames = 0;
		return true;
	}

	public static boolean skipSplash(int key) {
		// A key code of 0 is not taken as a key press.
		if (key == 0) {
			return false;
		}
		frames = 0;
		return true;
	}

	public static void drawExitPrompt(Graphics g) {
		clear(g, 0);
		g.setColor(0xffffff);
		g.drawString("确定退出游戏？", WIDTH / 2, HEIGHT / 2, Graphics.BASELINE | Graphics.HCENTER);
		drawSoftLabels(g, "确定", "返回");
	}

	/** Nonzero when the left soft key confirms the exit. */
	public static int exitChoice(int key) {
		return key == -6 ? 1 : 0;
	}

	public static boolean drawExitScreen(Graphics g) {
		clear(g, 0);
		g.setColor(0xffffff);
		g.drawString("谢谢使用，再见！", WIDTH / 2, HEIGHT / 2, Graphics.BASELINE | Graphics.HCENTER);
		return true;
	}

	/** Nonzero on either soft key, which ends the game. */
	public static int handleExitKey(MIDlet midlet, int key) {
		// The MIDlet argument is not used; key -6 or -7 gives 1 and every other key gives 0.
		return key == -6 || key == -7 ? 1 : 0;
	}

	public static void drawAbout(Graphics g, Image image, String text) {
		clear(g, 0);
		int y = 4;
		if (image != null) {
			g.drawImage(image, WIDTH / 2, y, Graphics.TOP | Graphics.HCENTER);
			y += image.getHeight() + 4;
		}
		g.setColor(0xffffff);
		g.setFont(font);
		int start = 0;
		int width = 0;
		// The loop runs one step past the end so that the last line is drawn at i == length
		// without a separate step.
		for (int i = 0; i <= text.length(); i++) {
			boolean end = i == text.length() || text.charAt(i) == '\n';
			int charWidth = end ? 0 : font.charWidth(text.charAt(i));
			// Lines break at 168 pixels, leaving 4-pixel margins on each side of the 176-pixel
			// screen.
			if (end || width + charWidth > WIDTH - 8) {
				g.drawString(text.substring(start, i), 4, y, Graphics.TOP | Graphics.LEFT);
				y += font.getHeight();
				// A newline is skipped by starting after it. At a width break the character at i
				// starts the next line, and its width is added just below.
				start = end ? i + 1 : i;
				width = 0;
			}
			width += charWidth;
		}
		drawSoftLabels(g, null, "返回");
	}

	public static boolean closeAbout(int key) {
		return key == -7;
	}

	private static void clear(Graphics g, int color) {
		g.setClip(0, 0, WIDTH, HEIGHT);
		g.setColor(color);
		g.fillRect(0, 0, WIDTH, HEIGHT);
	}

	private static void drawSoftLabels(Graphics g, String left, String right) {
		g.setFont(font);
		if (left != null) {
			g.drawString(left, 2, HEIGHT - 2, Graphics.BOTTOM | Graphics.LEFT);
		}
		g.drawString(right, WIDTH - 2, HEIGHT - 2, Graphics.BOTTOM | Graphics.RIGHT);
	}
}
