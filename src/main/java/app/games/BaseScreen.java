/*
 * Draws a full-screen canvas with a title bar, the last menu added to its stack, and a bottom bar
 * holding two soft-key labels, and feeds key presses to that menu. Subclasses push menus with
 * addMenu, and only the last one pushed is shown and driven. onEnter runs each time the canvas is
 * shown, onItemAction runs on select, and onBack runs on key -7. paint lays the menu out between
 * the bars and draws the bars afterwards.
 */
package app.games;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A full screen with a title bar, its menus and two soft-key labels. Up and down move the menu's
 * selection, left and right move inside the selected row, select acts on the row, and the right
 * soft key goes back.
 */
public abstract class BaseScreen extends Canvas {
    /**
     * Back and select are type 0. Next and previous page are type 1, the type Ui.layoutMenu picks
     * up as page-row pieces.
     */
    public static final ScreenEvent CMD_BACK = new ScreenEvent(0, "返回");
    public static final ScreenEvent CMD_SELECT = new ScreenEvent(0, "选择");
    public static final ScreenEvent CMD_NEXT = new ScreenEvent(1, "下一页");
    public static final ScreenEvent CMD_PREV = new ScreenEvent(1, "上一页");
    private static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    public String title = "";
    public String[] menuLabels = {"", ""};
    public int screenKind;
    /**
     * A stack of MenuBase objects: only the last element is painted and receives keys; an empty
     * stack draws just the bars.
     */
    public Vector screens = new Vector();
    public int screenWidth;

    protected BaseScreen() {
        setFullScreenMode(true);
        screenWidth = getWidth();
    }

    public void addMenu(MenuBase menu) {
        screens.addElement(menu);
    }

    public void onEnter() {
    }

    public void onItemAction(Object source, int action) {
    }

    public abstract void onBack();

    protected void showNotify() {
        onEnter();
    }

    private MenuBase menu() {
        return screens.isEmpty() ? null : (MenuBase) screens.lastElement();
    }

    /**
     * Key -7 reaches onBack even when no menu is present. Key -6 and every key while the stack is
     * empty are ignored before the game action is looked up.
     */
    protected void keyPressed(int key) {
        if (key == -7) {
            onBack();
            return;
        }
        MenuBase menu = menu();
        if (menu == null || key == -6) {
            return;
        }
        int action = getGameAction(key);
        ScreenEvent row = menu.current();
        if (action == UP || action == DOWN) {
            // Left and right only move inside a row that is a ListItem, such as the page row; on
            // other rows they do nothing but repaint.
            menu.move(action == UP ? -1 : 1);
        } else if ((action == LEFT || action == RIGHT) && row instanceof ListItem) {
            ((ListItem) row).menu.move(action == LEFT ? -1 : 1);
        } else if (action == FIRE) {
            // The menu, not the selected row, is passed as the source, so the subclass reads the
            // row through the menu's current().
            onItemAction(menu, action);
        }
        repaint();
    }

    protected void paint(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        // Both bars are one medium font line plus 4 pixels, and the menu gets the height left
        // between them.
        int barH = font.getHeight() + 4;
        g.setClip(0, 0, w, h);
        g.setColor(0xffffff);
        g.fillRect(0, 0, w, h);
        MenuBase menu = menu();
        if (menu != null) {
            menu.paint(g, 0, barH, h - 2 * barH);
        }
        // The menu sets its own clip for each row, so the clip is widened again before the bars
        // are drawn over any row scrolled under them.
        g.setClip(0, 0, w, h);
        g.setFont(font);
        g.setColor(0x2a6ebb);
        g.fillRect(0, 0, w, barH);
        g.fillRect(0, h - barH, w, barH);
        g.setColor(0xffffff);
        g.drawString(title, w / 2, 2, Graphics.TOP | Graphics.HCENTER);
        g.drawString(menuLabels[0], 2, h - 2, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString(menuLabels[1], w - 2, h - 2, Graphics.BOTTOM | Graphics.RIGHT);
    }
}
