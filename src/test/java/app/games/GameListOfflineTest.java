/*
 * Starts the list pointed at a port where nothing listens, so the fetch fails. It checks that no
 * games load, that the menu holds only the placeholder row, and that the right soft key ends the
 * program.
 */
package app.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import cn.valnevel.app.Phone;

public class GameListOfflineTest {
    @Test
    public void withTheServerDownTheEmptyPlaceholderShowsAndBackEndsTheProgram() throws Exception {
        final GameListScreen screen = GameListTest.startList(GameListTest.freePort());
        assertEquals(0, screen.items.size());
        assertEquals(1, screen.listView.rows.size());
        // Ui.emptyItem gives the placeholder type 2, which tells it apart from game rows (0) and
        // the page row (1).
        assertEquals(2, ((ScreenEvent) screen.listView.rows.elementAt(0)).type);
        Phone.press(Phone.SOFT_RIGHT);
        assertTrue(Phone.awaitGone(screen));
    }
}
