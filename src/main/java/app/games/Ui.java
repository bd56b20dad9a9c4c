package app.games;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Helpers that build and lay out the list's pieces.
 */
public final class Ui {

    /** The image scaled to w by h, nearest pixel. */
    public static Image scale(Image image, int w, int h) {
        int srcW = image.getWidth();
        int srcH = image.getHeight();
        int[] src = new int[srcW * srcH];
        image.getRGB(src, 0, srcW, 0, 0, srcW, srcH);
        int[] dst = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Nearest pixel: an 80 px source scaled to 40 px takes source x 20 for target x
                // 10.
                dst[y * w + x] = src[(y * srcH / h) * srcW + x * srcW / w];
            }
        }
        // Alpha is processed, so transparent pixels stay transparent.
        return Image.createRGBImage(dst, w, h, true);
    }

    /** Wraps text into lines no wider than width, in the item's font, and adds them in colour. */
    public static void fillText(TextItem item, String text, int width, int color) {
        Font font = item.style.font;
        int start = 0;
        int lineW = 0;
        for (int i = 0; i < text.length(); i++) {
            int charW = font.charWidth(text.charAt(i));
            // The i > start test keeps at least one character per line, so a character wider than
            // width still moves on.
            if (lineW + charW > width && i > start) {
                // The line keeps the item's font and takes only the new colour.
                item.setText(text.substring(start, i), new Style(font, color));
                start = i;
                lineW = 0;
            }
            lineW += charW;
        }
        // The tail is added last. Empty text adds no line.
        if (start < text.length()) {
            item.setText(text.substring(start), new Style(font, color));
        }
    }

    /** The row shown when there are no games; size sets its height in half lines. */
    public static TextItem emptyItem(int width, byte size) {
        TextItem empty = new TextItem();
        // Type 2 marks the placeholder, apart from game rows (0) and the page row (1).
        empty.type = 2;
        empty.align = 1;
        empty.width = width;
        // Size 3 with a 12 px font gives 18 px above and below.
        empty.marginTop = size * Style.defaultStyle.font.getHeight() / 2;
        empty.marginBottom = empty.marginTop;
        empty.setText("暂无游戏", Style.defaultStyle);
        return empty;
    }

    /**
     * Sizes the rows to cellW wide and at least cellH high, then appends the page row, whose pieces
     * are the menu's type-1 commands.
     */
    public static void layoutMenu(MenuBase menu, int screenWidth, int cellW, int cellH) {
        menu.width = Math.min(screenWidth, cellW);
        menu.rowHeight = cellH;
        // A new page row is made on each call. Calling this twice on one menu leaves two page
        // rows.
        ListItem pages = new ListItem();
        pages.type = 1;
        pages.parentWidth = menu.width;
        for (int i = 0; i < menu.commands.size(); i++) {
            ScreenEvent command = (ScreenEvent) menu.commands.elementAt(i);
            if (command.type == 1) {
                pages.addItem(command);
            }
        }
        menu.addItem(pages);
        menu.dirty = true;
    }

    public static void openUrl(MIDlet openLink, String url) {
        try {
            // A failed request is only printed; the caller carries on.
            openLink.platformRequest(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
