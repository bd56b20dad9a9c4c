package app.games;

import javax.microedition.lcdui.Graphics;

/**
 * A command, a menu row or a piece of a row. Type 0 is a game row, 1 the page row.
 */
public class ScreenEvent {
    public int type;
    public String title;
    /** Height from the last layout, and the colour a piece is drawn in. */
    int height;
    int color;

    public ScreenEvent(int type, String title) {
        this.type = type;
        this.title = title;
    }

    int layout(int width) {
        // The font height plus 2 px above and below the title.
        height = Style.defaultStyle.font.getHeight() + 4;
        return height;
    }

    void paint(Graphics g, int x, int y, int width, boolean focused) {
        g.setFont(Style.defaultStyle.font);
        g.setColor(focused ? 0xff4500 : Style.defaultStyle.color);
        // The title is centred in the given width; focused titles are orange.
        g.drawString(title, x + width / 2, y + 2, Graphics.TOP | Graphics.HCENTER);
    }
}
