/*
 * Runs the games list against a local catalogue server started in a child JVM before any test,
 * sharing one screen across all tests. The tests run in name order, and later ones start from the
 * page and selection that earlier ones leave. For example, d starts back on page 1 after b and
 * reaches an empty page on the fourth page. Keys go through Phone, which also reports the current
 * screen and the program's output.
 */
package app.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import cn.valnevel.app.Phone;

/**
 * The recommended-games list against the stand-in catalogue server, started as the README does.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameListTest {
    private static Process server;
    private static GameListScreen screen;

    /** Starts the list with GameList-URL set for this run; answers the screen it shows. */
    static GameListScreen startList(int port) throws Exception {
        File jad = File.createTempFile("list", ".jad");
        jad.deleteOnExit();
        FileOutputStream out = new FileOutputStream(jad);
        out.write(("GameList-URL: http://localhost:" + port + "/games\n").getBytes("UTF-8"));
        out.close();
        Phone.start("app.games.GameApp", new String[] {"--propertiesjad", jad.getPath()});
        Phone.await(new Phone.Condition() {
            public boolean holds() {
                return Phone.current() instanceof GameListScreen;
            }
        }, 10000);
        return (GameListScreen) Phone.current();
    }

    static int freePort() throws Exception {
        // Binding to port 0 lets the system choose a free port. The port is closed again at once,
        // so it is only expected, not guaranteed, to stay free.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    @BeforeClass
    public static void startServerAndList() throws Exception {
        final int port = freePort();
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // The server is one Java source file run directly by the same JVM as the tests, with the
        // port as its only argument and its output shown with the test output.
        server = new ProcessBuilder(new String[] {java, "stubs/CatalogueServer.java", String.valueOf(port)})
                .inheritIO().start();
        // Polls with plain connections for up to 30 seconds until the server accepts one; if it
        // never does, the whole class fails here.
        assertTrue(Phone.await(new Phone.Condition() {
            public boolean holds() {
                try {
                    new Socket("127.0.0.1", port).close();
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
        }, 30000));
        screen = startList(port);
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    static String name(int row) {
        // The game's name is held in the icon field.
        return ((GameEntry) screen.items.elementAt(row)).icon;
    }

    /** The texts of a game row's piece, one per line. */
    static String texts(ScreenEvent row) {
        // The text piece is taken as the first row of the row's inner menu.
        TextItem text = (TextItem) ((ListItem) row).menu.rows.elementAt(0);
        StringBuffer lines = new StringBuffer();
        for (int i = 0; i < text.texts.size(); i++) {
            lines.append(((ScreenEvent) text.texts.elementAt(i)).title).append('|');
        }
        return lines.toString();
    }

    /** Moves to the page row and selects its piece with that title. */
    static void page(String title) {
        // Presses UP until the selection lands on the row of type 1.
        while (screen.listView.current().type != 1) {
            Phone.press(Phone.UP);
        }
        ListItem pages = (ListItem) screen.listView.current();
        // RIGHT moves inside the page row, stepping through its two pieces.
        while (!((ScreenEvent) pages.menu.current()).title.equals(title)) {
            Phone.press(Phone.RIGHT);
        }
        final MenuBase before = screen.listView;
        Phone.press(Phone.SELECT);
        // The reload is done when listView is a new menu that is also on the screen's stack.
        Phone.await(new Phone.Condition() {
            public boolean holds() {
                return screen.listView != before && screen.screens.contains(screen.listView);
            }
        }, 5000);
        // A short pause lets the repaint after the rebuild settle before the caller's assertions.
        Phone.sleep(100);
    }

    @Test
    public void a_firstPageShowsTenGamesTheFirstFeatured() {
        assertEquals("精品推荐", screen.title);
        assertEquals("返回游戏", screen.menuLabels[1]);
        assertEquals(10, screen.items.size());
        // Ten game rows plus the page row give 11.
        assertEquals(11, screen.listView.rows.size());
        ContainerItem featured = (ContainerItem) screen.listView.rows.elementAt(0);
        assertEquals("星际弹珠|有1000人在玩|下载|", texts(featured));
        javax.microedition.lcdui.Image thumbnail = (javax.microedition.lcdui.Image) Phone.get(featured, "image");
        assertEquals(40, thumbnail.getWidth());
        assertEquals(40, thumbnail.getHeight());
        assertEquals("水果忍者大战|有1259人在玩|下载|", texts((ScreenEvent) screen.listView.rows.elementAt(1)));
        // buildList adds each row's text piece three times; a row holds it once.
        assertEquals(1, featured.menu.rows.size());
        assertEquals(1, ((ListItem) screen.listView.rows.elementAt(1)).menu.rows.size());
        ListItem pages = (ListItem) screen.listView.rows.elementAt(10);
        assertEquals(1, pages.type);
        // The page row has two pieces, the type-1 next-page and previous-page commands.
        assertEquals(2, pages.menu.rows.size());
    }

    @Test
    public void b_nextPageAndPreviousPageReloadFromTheServer() {
        page("下一页");
        assertEquals(10, screen.items.size());
        assertEquals("飞机大战", name(0));
        // After a page change the selection starts again at the first row, and the screen still
        // has exactly one menu on its stack.
        assertEquals(0, screen.listView.selectedIndex);
        assertEquals(1, screen.screens.size());
        page("上一页");
        assertEquals("星际弹珠", name(0));
    }

    @Test
    public void c_selectOnAGameOpensItsLink() {
        // reset puts the selection on row 0, so two presses of DOWN select the third game, whose
        // link ends in game03.jar.
        screen.listView.reset();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        assertTrue(Phone.await(new Phone.Condition() {
            public boolean holds() {
                // The output buffer is read under its own lock. indexOf must be above 0, so the
                // link counts only when some text comes before it.
                synchronized (Phone.messages) {
                    return Phone.messages.toString().indexOf("/download/game03.jar") > 0;
                }
            }
        }, 3000));
    }

    @Test
    public void d_pastTheLastPageTheEmptyPlaceholderShows() {
        page("下一页");
        page("下一页");
        // Page 3 has 4 games after two full pages of 10, so one more next-page gives an empty
        // page.
        assertEquals(4, screen.items.size());
        assertEquals("弓箭手", name(3));
        page("下一页");
        assertEquals(0, screen.items.size());
        assertEquals(1, screen.listView.rows.size());
        assertEquals(2, ((ScreenEvent) screen.listView.rows.elementAt(0)).type);
    }

    @Test
    public void e_textWrapsToTheWidthWithoutLosingCharacters() {
        TextItem item = new TextItem();
        String text = "一二三四五六七八九十abcdefghij";
        // At 50 pixels every line must fit, there must be more than two lines, and the joined
        // lines must equal the input exactly.
        Ui.fillText(item, text, 50, 0x59a9de);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < item.texts.size(); i++) {
            String line = ((ScreenEvent) item.texts.elementAt(i)).title;
            assertTrue(line, item.style.font.stringWidth(line) <= 50);
            joined.append(line);
        }
        assertTrue(item.texts.size() > 2);
        assertEquals(text, joined.toString());
    }

    @Test
    public void f_rowsWrapOnlyWhenAskedAndRowsStayOnePerGame() {
        MenuBase menu = new MenuBase();
        ScreenEvent first = new ScreenEvent(0, "a");
        menu.addItem(first);
        menu.addItem(new ScreenEvent(0, "b"));
        // Adding the same row a second time is ignored, and the four commands go to commands, so
        // rows still holds two.
        menu.addItem(first);
        menu.add(BaseScreen.CMD_SELECT, BaseScreen.CMD_NEXT, BaseScreen.CMD_BACK, BaseScreen.CMD_PREV);
        assertEquals(2, menu.rows.size());
        // Without wrap, moving past either end stops at it: -1 from 0 stays at 0 and +5 from 0
        // stops at 1. With wrap on, +1 from 1 goes to 0 and -1 from 0 goes back to 1.
        menu.move(-1);
        assertEquals(0, menu.selectedIndex);
        menu.move(5);
        assertEquals(1, menu.selectedIndex);
        menu.wrap = true;
        menu.move(1);
        assertSame(first, menu.current());
        menu.move(-1);
        assertEquals(1, menu.selectedIndex);
    }
}
