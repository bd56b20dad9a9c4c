package app.games;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A vertical list of rows with one selected. Commands are registered apart from the rows, so row
 * i stays item i.
 */
public class MenuBase {
    public Vector rows = new Vector();
    /**
     * Commands kept here never become rows; Ui.layoutMenu reads the type-1 ones into the page row.
     */
    public Vector commands = new Vector();
    public int selectedIndex;
    public int width = GameApp.cellW;
    public boolean wrap;
    public boolean dirty = true;
    /** The least height of a row, set by Ui.layoutMenu. */
    int rowHeight;

    public void add(ScreenEvent command) {
        commands.addElement(command);
    }

    public void add(ScreenEvent a, ScreenEvent b, ScreenEvent c, ScreenEvent d) {
        add(a);
        add(b);
        add(c);
        add(d);
    }

    /** Adds a row once; adding it again changes nothing. */
    public void addItem(ScreenEvent row) {
        // ScreenEvent keeps Object's equals, so this tests for the same object. Two rows with
        // equal titles are still two rows.
        if (!rows.contains(row)) {
            rows.addElement(row);
            dirty = true;
        }
    }

    public void focus(int index) {
        // An out-of-range index is ignored and the selection stays.
        if (index >= 0 && index < rows.size()) {
            selectedIndex = index;
        }
    }

    public ScreenEvent current() {
        // Expects selectedIndex to lie within rows whenever rows exist.
        return rows.isEmpty() ? null : (ScreenEvent) rows.elementAt(selectedIndex);
    }

    public void onEnter() {
        focus(selectedIndex);
    }

    public void reset() {
        selectedIndex = 0;
        dirty = true;
    }

    /** Moves the selection by delta rows; past an end it wraps when wrap is set, else it stops. */
    void move(int delta) {
        int count = rows.size();
        if (count == 0) {
            return;
        }
        int index = selectedIndex + delta;
        // This clamps rather than taking a remainder. From 0 on two rows, move(5) gives 1;
        // move(-1) gives 1 with wrap and 0 without.
        if (index < 0) {
            index = wrap ? count - 1 : 0;
        } else if (index >= count) {
            index = wrap ? 0 : count - 1;
        }
        selectedIndex = index;
    }

    /** How far the rows are scrolled up to show the selected one in a view of that height. */
    int scrollFor(int viewHeight) {
        // A plain menu never scrolls.
        return 0;
    }

    void paint(Graphics g, int x, int y, int viewHeight) {
        // Rows are laid out only after a change. Each row is at least rowHeight high.
        if (dirty) {
            for (int i = 0; i < rows.size(); i++) {
                ScreenEvent row = (ScreenEvent) rows.elementAt(i);
                row.height = Math.max(row.layout(width), rowHeight);
            }
            dirty = false;
        }
        int rowY = y - scrollFor(viewHeight);
        for (int i = 0; i < rows.size(); i++) {
            ScreenEvent row = (ScreenEvent) rows.elementAt(i);
            // The clip is set again before every row because a row's paint may change it.
            g.setClip(x, y, width, viewHeight);
            if (i == selectedIndex) {
                g.setColor(0xdcefff);
                g.fillRect(x, rowY, width, row.height);
            }
            row.paint(g, x, rowY, width, i == selectedIndex);
            g.setClip(x, y, width, viewHeight);
            g.setColor(0xdddddd);
            // The separator sits on the last pixel line of each row.
            g.drawLine(x, rowY + row.height - 1, x + width, rowY + row.height - 1);
            rowY += row.height;
        }
    }
}
