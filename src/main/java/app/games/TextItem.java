/*
 * A block of text lines, each held as a ScreenEvent in texts and drawn in this item's font and
 * that line's colour. A line that is also in rows is drawn as a button: a filled box in its colour
 * with white text, plus a yellow outline when the item is focused and the line is at focusIndex in
 * rows. Every line takes the font height plus 2 pixels, and the margins above and below are added
 * to that.
 */
package app.games;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Lines of text and buttons, one piece a line. The focusable pieces are its rows.
 */
public class TextItem extends ScreenEvent {
    public int marginTop;
    public int marginLeft;
    public int marginRight;
    public int marginBottom;
    /** 0 left, 1 centred. */
    public int align;
    public Style style = Style.defaultStyle;
    public boolean focusable = true;
    public int width;
    public Vector texts = new Vector();
    public Vector rows = new Vector();
    public boolean dirty;
    private int focusIndex;

    public TextItem() {
        super(0, "");
    }

    /**
     * Only the style's colour is kept; every line is drawn in this item's own style font.
     */
    public void setText(String text, Style style) {
        ScreenEvent line = new ScreenEvent(0, text);
        line.color = style.color;
        texts.addElement(line);
        dirty = true;
    }

    /**
     * The button goes into texts only, and it is drawn as a button only once it is also added to
     * rows.
     */
    public void addButton(String text, int color) {
        ScreenEvent button = new ScreenEvent(0, text);
        button.color = color;
        texts.addElement(button);
        dirty = true;
    }

    public void focus(int index) {
        // The index counts positions in rows, not in texts.
        focusIndex = index;
    }

    int layout(int width) {
        // Example: three lines in a 12-pixel font with margins 4 and 4 give 4 + 3 × 14 + 4 = 54.
        height = marginTop + texts.size() * (style.font.getHeight() + 2) + marginBottom;
        return height;
    }

    void paint(Graphics g, int x, int y, int width, boolean focused) {
        g.setFont(style.font);
        int lineY = y + marginTop;
        int lineH = style.font.getHeight() + 2;
        for (int i = 0; i < texts.size(); i++) {
            ScreenEvent piece = (ScreenEvent) texts.elementAt(i);
            int textW = style.font.stringWidth(piece.title);
            // Centring uses the width field, not the width passed in, so the field must be set for
            // align 1.
            int textX = x + marginLeft + (align == 1 ? (this.width - textW) / 2 : 0);
            if (rows.contains(piece)) {
                g.setColor(piece.color);
                g.fillRect(textX - 2, lineY, textW + 4, lineH - 1);
                g.setColor(0xffffff);
                if (focused && rows.indexOf(piece) == focusIndex) {
                    g.setColor(0xffff00);
                    g.drawRect(textX - 3, lineY - 1, textW + 5, lineH);
                    g.setColor(0xffffff);
                }
            } else {
                g.setColor(piece.color);
            }
            g.drawString(piece.title, textX, lineY + 1, Graphics.TOP | Graphics.LEFT);
            lineY += lineH;
        }
    }
}
