package app.games;

import javax.microedition.lcdui.Graphics;

/**
 * A row of the list with its own menu of pieces: a game row holds its text, the page row (type 1)
 * its page commands side by side.
 */
public class ListItem extends ScreenEvent {
    public MenuBase menu = new MenuBase();
    public int padding;
    public int x;
    public int parentWidth;
    /** What select on this row means. */
    public ScreenEvent command;

    public ListItem() {
        super(0, "");
    }

    /** Adds a piece once; a text piece gets the width the row leaves it. */
    public void addItem(ScreenEvent piece) {
        // The text width is fixed when the piece is added, so parentWidth and padding must be set
        // first. Later changes don't resize it.
        if (piece instanceof TextItem) {
            TextItem text = (TextItem) piece;
            text.width = parentWidth - 2 * padding - text.marginLeft - text.marginRight;
        }
        menu.addItem(piece);
    }

    int layout(int width) {
        int content = 0;
        for (int i = 0; i < menu.rows.size(); i++) {
            int pieceH = ((ScreenEvent) menu.rows.elementAt(i)).layout(width);
            // The page row is as tall as its tallest piece because its pieces sit side by side.
            // Other rows stack their pieces.
            content = type == 1 ? Math.max(content, pieceH) : content + pieceH;
        }
        height = content + 2 * padding;
        return height;
    }

    void paint(Graphics g, int x, int y, int width, boolean focused) {
        int count = menu.rows.size();
        int pieceY = y + padding;
        for (int i = 0; i < count; i++) {
            ScreenEvent piece = (ScreenEvent) menu.rows.elementAt(i);
            boolean pieceFocused = focused && i == menu.selectedIndex;
            if (type == 1) {
                // The width is split evenly: width 176, padding 2 and two commands give 86 px
                // each.
                int pieceW = (width - 2 * padding) / count;
                piece.paint(g, x + this.x + padding + i * pieceW, pieceY, pieceW, pieceFocused);
            } else {
                piece.paint(g, x + this.x + padding, pieceY, width - 2 * padding, pieceFocused);
                // Only stacked pieces move the next one down.
                pieceY += piece.height;
            }
        }
    }
}
