package widget;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * One line of text that scrolls sideways inside a rectangle. rect holds x, y, width, height, the
 * text's start x and y, and the step in pixels per draw.
 */
public final class ScrollText {
	private final Graphics g;
	/**
	 * Needs at least seven entries.
	 */
	private final int[] rect;
	private final Font font;
	private String text;
	private int offset;

	public ScrollText(Graphics g, String text, int[] rect, Font font) {
		this.g = g;
		this.rect = rect;
		this.font = font;
		setText(text);
	}

	public void setText(String text) {
		this.text = text;
		offset = 0;
	}

	/**
	 * Draws in the Graphics' current colour, one step further on each call; once the text has
	 * passed the left edge it starts over.
	 */
	public void draw() {
		int x = rect[4] - offset;
		// Once the text's right end is left of rect[0], it starts again from rect[4].
		if (x + font.stringWidth(text) < rect[0]) {
			offset = 0;
			x = rect[4];
		}
		// The clip stays narrowed after the draw.
		g.setClip(rect[0], rect[1], rect[2], rect[3]);
		g.setFont(font);
		g.drawString(text, x, rect[5], Graphics.TOP | Graphics.LEFT);
		// A step of 2 moves the text 2 px left per draw.
		offset += rect[6];
	}
}
