/*
 * Keeps the selected row in view by moving scrollPos only as far as needed. Example: five rows 30
 * high, a view 100 high, row 4 selected: top 120, bottom 150, so scrollPos becomes 50.
 */
package app.games;

/**
 * A menu that scrolls so the selected row stays in view.
 */
public class ScrollMenu extends MenuBase {
    public int scrollPos;

    public void reset() {
        super.reset();
        scrollPos = 0;
    }

    int scrollFor(int viewHeight) {
        int top = 0;
        for (int i = 0; i < selectedIndex; i++) {
            top += ((ScreenEvent) rows.elementAt(i)).height;
        }
        int bottom = top + (rows.isEmpty() ? 0 : current().height);
        if (top < scrollPos) {
            scrollPos = top;
        } else if (bottom > scrollPos + viewHeight) {
            scrollPos = bottom - viewHeight;
        }
        return scrollPos;
    }
}
