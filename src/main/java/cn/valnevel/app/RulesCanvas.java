/*
 * Scrollable text view that wraps a fixed rules string to a pixel width and lets two keys move it
 * one line at a time. The layout lives in static fields that layoutText fills and paint reads, so
 * every instance shares one layout and the last constructed one wins. The constructor lays out at
 * full width and, if the lines overflow the visible rows, lays out again narrower, leaving room
 * for the scroll bar that paint draws.
 */
package cn.valnevel.app;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class RulesCanvas extends Canvas {
	private static Font titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private static int screenWidth = 176;
	private static int screenHeight = 208;
	private static int scrollBarWidth = 8;
	private static int scrollPadding = 7;
	private static int trackHeight;
	private static int arrowWidth = scrollBarWidth - 2;
	private static int arrowHeight = scrollPadding - 2;
	private static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private static final int lineHeight = font.getHeight();
	private static String text = null;
	private static int textColor;
	private static int textX;
	private static int textY;
	private static int textWidth;
	private static int maxLineWidth;
	private static int textHeight;
	private static boolean scrollable = false;
	private static int topOffset = 0;

	private static int alignFlags = 0;
	private static int lineSpacing;
	/**
	 * Index of the top shown line; every layoutText call resets it to 0.
	 */
	public static int firstLine;
	private static int lineCount;
	private static int visibleLines = 0;
	/**
	 * Offset pairs into text: entry 2i is where line i starts and entry 2i+1 is where it ends,
	 * exclusive.
	 */
	private static int[] lineBounds = null;

	public RulesCanvas(int x, int y, int width, int height, int screenW,
			int screenH) {
		String rulesText = "【游戏规则】：将游戏画面中的2个相同图案连接起来，连接线不多于3条直线，即可将对子成功消除。\n"
				+ "【胜利条件】：将棋盘上的对子全部消除掉，判定为当前关胜利。";
		scrollable = false;

		layoutText(rulesText, x, y, width, height, 0,
				0xffffff, 0);
		// Only overflowing text gets the second, narrower layout, which keeps scrollBarWidth free
		// at the right for the bar.
		if (visibleLines < lineCount) {
			scrollable = true;
			layoutText(rulesText, x, y, width - scrollBarWidth, height,
					0, 0xffffff, 0);
		}
	}

	public final void keyPressed(int key) {
		// Codes 1 and 2 (up and down, as in GameScreen's key table) move one line up or down; the
		// view never scrolls past the last full page.
		switch (Math.abs(key)) {
		case 1:
			if (firstLine > 0) {
				firstLine--;
			}
			break;
		case 2:
			if (firstLine + visibleLines < lineCount) {
				firstLine++;
			}
			break;
		}
		repaint();
	}

	public final void keyReleased(int key) {
	}

	public final void paint(Graphics g) {
		g.setClip(textX, textY, textWidth, textHeight);
		g.setFont(font);
		g.setColor(textColor);
		int currentY = textY + topOffset;
		// Centers the widest line's block in the area, e.g. width 168 with a 160-pixel widest line
		// starts 4 pixels in.
		int leftX = textX + (textWidth - maxLineWidth) / 2;
		String lineText;
		for (int i = firstLine; (i < firstLine + visibleLines)
				&& (i < lineCount); i++) {
			lineText = text
					.substring(lineBounds[(i << 1)], lineBounds[((i << 1) + 1)]);
			int textWidth = font.stringWidth(lineText);
			// Bit 0x1 of alignFlags centers each line in that block; the constructor passes 0, so
			// lines start at leftX.
			int drawX = leftX
					+ (((alignFlags & 0x1) != 0) ? (maxLineWidth - textWidth) / 2
							: 0);
			g.drawString(lineText, drawX, currentY, Graphics.TOP | Graphics.LEFT);
			currentY += lineHeight + lineSpacing;
		}
		if (scrollable && (lineCount > 0)) {
			// The bar is drawn from trackX - scrollBarWidth, one pixel inside the text area's
			// right edge.
			int trackX = textX + textWidth + scrollBarWidth - 1;
			int trackY = textY;
			// Slider position and size are percentages of lineCount, e.g. firstLine 3 with 8 of 12
			// lines visible gives 26 and 66.
			int sliderY = firstLine * 100 / lineCount + 1;
			int sliderSize = visibleLines * 100 / lineCount;
			int savedColor;
			int effectiveHeight = textHeight;
			trackHeight = effectiveHeight;
			// The clip widens to the whole screen because the bar reaches past the text clip set
			// above.
			g.setClip(0, 0, screenWidth, screenHeight);
			int originalColor = g.getColor();

			g.setColor(0xffffff);
			g.fillRect(trackX - scrollBarWidth, trackY, scrollBarWidth,
					effectiveHeight); // fill track background
			g.setColor(0);
			drawArrow(
					g,
					trackX - scrollBarWidth / 2,
					trackY + 2,
					arrowWidth,
					arrowHeight,
					1); // draw up arrow
			drawArrow(
					g,
					trackX - scrollBarWidth / 2,
					trackY + effectiveHeight - 2,
					arrowWidth,
					arrowHeight,
					2); // draw down arrow
			savedColor = g.getColor();
			// The padding at each end holds an arrow, so a 100-pixel track leaves 86 pixels for
			// the slider.
			int availableTrackLength = trackHeight - (scrollPadding << 1);
			int sliderStartY = trackY
					+ scrollPadding
					+ Math.max(1, sliderY * availableTrackLength / 100);
			int sliderEndY = sliderSize * availableTrackLength / 100;
			// A slider rounded to 0 pixels is drawn 2 pixels tall, and it never runs longer than
			// the track.
			if (sliderEndY == 0)
				sliderEndY = 2;
			else if (sliderEndY > availableTrackLength)
				sliderEndY = availableTrackLength;

			g.setColor(0);
			g.fillRect(trackX - scrollBarWidth + 1, sliderStartY,
					scrollBarWidth - 1, sliderEndY);
			g.setColor(savedColor);
			g.setColor(255);
			g.drawRect(trackX - scrollBarWidth, trackY, scrollBarWidth,
					effectiveHeight);
			g.drawLine(trackX - scrollBarWidth, trackY + scrollPadding + 1,
					trackX, trackY + scrollPadding + 1);
			g.drawLine(trackX - scrollBarWidth, trackY + trackHeight
					- scrollPadding - 1, trackX,
					trackY + trackHeight - scrollPadding - 1);

			g.setColor(originalColor);
		}
	}

	/**
	 * Wraps str by adding up font.charWidth per character and records each line's offsets in
	 * lineBounds, then sets the row count, scroll position and vertical centering that paint uses.
	 */
	private static void layoutText(String str, int x, int y, int width,
			int height, int spacing, int color, int align) {
		text = str;
		textColor = color;
		textX = x;
		textY = y;
		textWidth = width;
		maxLineWidth = 0;
		textHeight = height;
		alignFlags = align;
		lineCount = 0;
		firstLine = 0;
		lineSpacing = spacing;
		// Rows that fit, e.g. 120 pixels with 15-pixel lines and no spacing gives 8.
		visibleLines = textHeight / (lineHeight + spacing);

		// Collect start/end offsets of each wrapped line
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		int lineWidth = 0;
		int startChar = 0;
		int breakAt = 0;
		try {
			for (int i = 0; i < str.length();) {
				char ch = str.charAt(i);
				boolean forceBreak;
				int charWidth = font.charWidth(ch);
				if ((ch == '\n') || (ch == '\r'))
					forceBreak = true;
				else {
					forceBreak = false;
				}
				lineWidth += charWidth;
				if ((lineWidth > textWidth) || (forceBreak)) {
					dos.writeInt(startChar);
					// A newline ends the line before it and is skipped; a \r\n or \n\r pair counts
					// as one break, while \n\n leaves an empty line between.
					if (forceBreak) {
						breakAt = i;
						dos.writeInt(breakAt);
						i++;
						if (i < str.length()) {
							char nc = str.charAt(i);
							if ((ch != nc) && ((nc == '\r') || (nc == '\n')))
								i++;
						}
					} else {
						// On overflow, i steps back one, so the line ends before the last
						// character that fitted, and that character starts the next line.
						lineWidth -= charWidth;
						breakAt = --i;
						dos.writeInt(breakAt);
					}
					if (lineWidth > maxLineWidth)
						maxLineWidth = lineWidth;
					lineWidth = 0;
					startChar = i;
				} else {
					i++;
				}
			}
			if (lineWidth > 0) {
				dos.writeInt(startChar);
				dos.writeInt(str.length());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Each offset was written as a 4-byte int, so bytes over 4 give the offsets and half of
		// those give the lines.
		byte[] res = bos.toByteArray();
		lineBounds = new int[res.length / 4];
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(res));
		try {
			for (int i = 0; i < res.length / 4; i++)
				lineBounds[i] = dis.readInt();
			lineCount = lineBounds.length / 2;
		} catch (Exception e) {
			lineBounds = null;
		}

		int realVisibleLines = visibleLines;
		// With bit 0x2 set, short text is centered by its own lines; e.g. 120 pixels holding 8
		// rows of 15 gives topOffset 0.
		if (((align & 0x2) != 0) && (realVisibleLines > lineCount))
			realVisibleLines = lineCount;
		topOffset = (height - realVisibleLines * (lineHeight + spacing) + spacing) / 2;

		if ((maxLineWidth == 0) || (maxLineWidth > textWidth))
			maxLineWidth = textWidth;
	}

	/**
	 * Draws a triangle of horizontal lines spanning 0, 2, 4 and so on pixels around x; type 1
	 * widens downward from its tip for an up arrow, and type 2 widens upward for a down arrow.
	 */
	private static void drawArrow(Graphics g, int x, int y, int width,
			int height, int type) {
		int dy = 1;
		if (type == 2) {
			dy = -1;
		}

		int dw = 0;
		int dh = 0;
		while ((dw <= width) && (dh <= height)) {
			g.drawLine(x, y, x + dw, y);
			x--;
			dw += 2;
			y += dy;
			dh++;
		}
	}
}
