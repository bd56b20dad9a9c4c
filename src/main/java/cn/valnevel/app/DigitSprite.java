/*
 * Draws decimal numbers from a strip image of equal digit cells, showing one cell at a time
 * through a clip. drawFrame builds a short animation on drawNumber, counting frameCount down by
 * one per call: mode 1 shows the combo image with a number, fetched first through next and then
 * through this sprite, and mode 2 shows a rising number alone. wrapOffset is a standalone helper
 * that clamps or wraps a scroll offset.
 */
package cn.valnevel.app;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//数字块的类
public class DigitSprite {

    private byte cellHeight;
    private byte cellWidth;
    private int columns;
    DigitSprite next;
    private byte cellIndex;
    private int mode;
    int value;
    int frameCount;
    private Image image;

    /**
     * This constructor ignores width and height, uses 8x10 cells and sets no mode, so drawFrame
     * draws nothing for it.
     */
    public DigitSprite(Image image, byte width, byte height) {
        this.image = image;
        cellHeight = 10;
        cellWidth = 8;
        columns = image.getWidth() / 8;
    }

    /**
     * Mode 1 runs 20 frames and mode 2 runs 10; any other mode leaves frameCount at 0 and
     * drawFrame draws nothing.
     */
    public DigitSprite(Image image, byte width, byte height, int v, int mode) {
        this.image = image;
        cellHeight = height;
        cellWidth = width;
        columns = image.getWidth() / width;
        value = v;
        this.mode = mode;
        switch (mode) {
            case 1:
                frameCount = 20;
                break;
            case 2:
                frameCount = 10;
                break;
        }
    }

    /**
     * Each call advances one frame; frameCount is held at 0 once it runs out, so the last frame
     * keeps being drawn.
     */
    public final void drawFrame(Graphics g, int x, int y) {
        switch (mode) {
            case 1:
                frameCount--;
                if (frameCount < 0) {
                    frameCount = 0;
                }
                // The first two frames slide the number in through next, which must be set for
                // mode 1: at frameCount 19 it sits 26-6=20 pixels right of its final place, at 18
                // it sits 14; from 17 on, label and number rise 2 pixels per frame.
                if (frameCount > 17) {
                    for (int i = 0; i < ((frameCount / 2) + 1); i++) {
                        g.drawImage(GameScreen.comboImage, x, y, Graphics.TOP | Graphics.LEFT);
                    }
                    next.drawNumber(g, x + GameScreen.comboImage.getWidth() + 3 + 26 - (20 - frameCount) * 6, y, value);
                    break;
                }
                for (int i = 0; i < ((frameCount / 2) + 1); i++) {
                    g.drawImage(GameScreen.comboImage, x, y - 2 * (17 - frameCount), Graphics.TOP | Graphics.LEFT);
                    drawNumber(g, x + GameScreen.comboImage.getWidth() + 3, y + 2 - 2 * (17 - frameCount), value);
                }
                break;
            case 2:
                frameCount--;
                if (frameCount < 0) {
                    frameCount = 0;
                }
                // Mode 2 lifts the number 2 pixels per frame toward y+2; at frameCount 9 it is
                // drawn at y-16.
                for (int i = 0; i < frameCount + 1; i++) {
                    drawNumber(g, x, y + 2 - 2 * (frameCount), value);
                }
        }
    }

    // digits are drawn from the last one leftwards, 8 pixels apart
    public final void drawNumber(Graphics g, int x, int y, int v) {
        int digitX;
        int remaining;
        int digitCount = 0;
        // Counts decimal digits; for 0 the loop never runs, which is why 0 is painted apart as
        // cell 0.
        for (int rest = v; rest != 0; rest /= 10) {
            digitCount++;
        }
        if (v == 0) {
            cellIndex = 0;
            paint(g, x, y);
        } else {
            // The last digit goes at x + 8*(digitCount-1); e.g. 305 has 3 digits, so 5 lands at
            // x+16, 0 at x+8 and 3 at x.
            digitX = x + ((digitCount - 1) << 3);
            remaining = v;
            for (int i = 0; i < digitCount; i++) {
                cellIndex = (byte) (remaining % 10);
                paint(g, digitX, y);
                remaining /= 10;
                digitX -= 8;
            }
        }
    }

    /**
     * Clips to one cell and shifts the whole image so that cell cellIndex, counted row by row with
     * columns cells per row, lands at x,y; e.g. index 3 with 8-pixel cells draws the image at
     * x-24. The caller's clip is restored afterwards.
     */
    private void paint(Graphics g, int x, int y) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipHeight = g.getClipHeight();
        int clipWidth = g.getClipWidth();
        g.setClip(x, y, cellWidth, cellHeight);
        int imageX = x - cellWidth * (cellIndex % columns);
        int imageY = y - cellHeight * (cellIndex / columns);
        g.drawImage(image, imageX, imageY, 0);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public DigitSprite() {

    }

    /**
     * Moves offset by shift within 0..extent-size; with wrap set, a forward move from the end
     * returns 0 and a backward move from 0 returns extent-size. E.g. extent 10, size 3, offset 5,
     * shift 4: 9+3 >= 10, so the result is clamped to 7.
     */
    public static int wrapOffset(boolean wrap, int offset, int shift, int size, int extent) {
        if (shift > 0) {
            if (offset == extent - size && wrap) {
                return 0;
            }
        } else if (shift < 0) {
            if (offset == 0 && wrap) {
                return extent - size;
            }
        } else {
            return offset;
        }
        offset += shift;
        if (offset + size >= extent) {
            offset = extent - size;
        }
        if (offset < 0) {
            offset = 0;
        }
        return offset;
    }

}
