/*
 * Pairs a font with a colour. defaultStyle is the small system font in dark grey that plain pieces
 * use.
 */
package app.games;

import javax.microedition.lcdui.Font;

/**
 * A font and a colour for text.
 */
public final class Style {
    public static Style defaultStyle = new Style(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), 0x333333);

    public final Font font;
    public final int color;

    public Style(Font font, int color) {
        this.font = font;
        this.color = color;
    }
}
