/*
 * A list row that draws an optional thumbnail at its top-left and stacks its text pieces to the
 * right of it. The image must be set before a text piece is added, because only then is the
 * piece's width narrowed by the image width plus spacing. Its height is the taller of the text
 * column and the image, plus padding on both sides and the y offset.
 */
package app.games;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The featured row: a thumbnail with its text beside it.
 */
public class ContainerItem extends ListItem {
    public int spacing;
    public int y;
    public boolean focusable = true;
    private Image image;

    public void addItem(Image image) {
        this.image = image;
    }

    /** Adds a piece once; a text piece gets the width left beside the thumbnail. */
    public void addItem(ScreenEvent piece) {
        super.addItem(piece);
        if (piece instanceof TextItem && image != null) {
            ((TextItem) piece).width -= image.getWidth() + spacing;
        }
    }

    /**
     * super.layout sums the pieces and adds the padding twice, so that padding is taken off first.
     * Example: with text 30 high, a 40-high image, padding 2 and y 0, the height is 40 + 4 + 0 =
     * 44.
     */
    int layout(int width) {
        int text = super.layout(width) - 2 * padding;
        height = Math.max(text, image == null ? 0 : image.getHeight()) + 2 * padding + y;
        return height;
    }

    void paint(Graphics g, int x, int y, int width, boolean focused) {
        int left = x + this.x + padding;
        int top = y + this.y + padding;
        if (image != null) {
            g.drawImage(image, left, top, Graphics.TOP | Graphics.LEFT);
            left += image.getWidth() + spacing;
        }
        for (int i = 0; i < menu.rows.size(); i++) {
            ScreenEvent piece = (ScreenEvent) menu.rows.elementAt(i);
            // Each piece gets the width to the right of the thumbnail and is focused only when
            // this row is focused and the piece is selected in the inner menu.
            piece.paint(g, left, top, width - (left - x), focused && i == menu.selectedIndex);
            top += piece.height;
        }
    }
}
