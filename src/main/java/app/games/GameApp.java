/*
 * Holds the program's shared state and its network access. startApp shows a GameListScreen only if
 * nothing is on the display yet, so resuming keeps the current screen. fetchItems downloads one
 * page of the catalogue through get and parses each tab-separated line into a GameEntry. loadImage
 * goes through the same get and keeps each decoded image in a table keyed by URL. That table
 * exists only between initCache and resetCache.
 */
package app.games;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The recommended-games list program. The catalogue comes over HTTP from the URL in the app
 * property GameList-URL, a page at a time, one game a line: name, players, link and icon URL
 * separated by tabs.
 */
public class GameApp extends MIDlet {
    /**
     * Null until initCache runs; loadImage reads it without a check, so initCache must come first.
     */
    public static Hashtable cache;
    public static Image defaultThumb = Image.createImage(40, 40);
    public static int cellW = 176;
    public static int cellH = 24;
    public static boolean isLegacy = false;
    public static ScrollMenu mainScreen;
    /**
     * The MIDlet handed to Ui.openUrl for platformRequest; it is set to this instance in the
     * constructor.
     */
    public static MIDlet openLink;
    private static GameApp instance;

    public GameApp() {
        instance = this;
        openLink = this;
    }

    public void startApp() {
        if (Display.getDisplay(this).getCurrent() == null) {
            Display.getDisplay(this).setCurrent(new GameListScreen());
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    public static void initCache() {
        cache = new Hashtable();
    }

    public static void resetCache() {
        cache = null;
    }

    /** The games of that page; any failure gives none. */
    public static Vector fetchItems(int page, int size) {
        Vector items = new Vector();
        try {
            String url = instance.getAppProperty("GameList-URL");
            String body = new String(get(url + "?page=" + page + "&size=" + size), "UTF-8");
            int start = 0;
            while (start < body.length()) {
                int end = body.indexOf('\n', start);
                if (end < 0) {
                    end = body.length();
                }
                String[] fields = split(body.substring(start, end));
                // Lines with any other number of fields, including blank ones, are skipped
                // silently.
                if (fields.length == 4) {
                    GameEntry entry = new GameEntry();
                    entry.icon = fields[0];
                    // A non-numeric player count throws, and the catch then drops every game
                    // already parsed, so the whole page comes back empty.
                    entry.playerCount = Integer.parseInt(fields[1]);
                    entry.link = fields[2];
                    entry.iconUrl = fields[3];
                    items.addElement(entry);
                }
                start = end + 1;
            }
        } catch (Exception e) {
            System.out.println("fetchItems: " + e);
            items.removeAllElements();
        }
        return items;
    }

    /**
     * Empty fields are kept: "a\t\tb" gives three fields and "a\t" gives two, the last one empty.
     */
    private static String[] split(String line) {
        Vector parts = new Vector();
        int start = 0;
        int tab;
        while ((tab = line.indexOf('\t', start)) >= 0) {
            parts.addElement(line.substring(start, tab));
            start = tab + 1;
        }
        parts.addElement(line.substring(start));
        String[] fields = new String[parts.size()];
        parts.copyInto(fields);
        return fields;
    }

    /** The image at url, fetched once and then taken from the cache. */
    public static Image loadImage(String url) throws IOException {
        // The URL is the key, so a second call with the same URL returns the same Image without
        // touching the network.
        Image image = (Image) cache.get(url);
        if (image == null) {
            byte[] data = get(url);
            image = Image.createImage(data, 0, data.length);
            cache.put(url, image);
        }
        return image;
    }

    private static byte[] get(String url) throws IOException {
        HttpConnection connection = (HttpConnection) Connector.open(url);
        InputStream in = null;
        try {
            // Any status other than 200 fails the call before the body is read; the finally block
            // still closes the connection.
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            in = connection.openInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            // read returns -1 at the end of the stream, which stops the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            if (in != null) {
                in.close();
            }
            connection.close();
        }
    }

    public static void exitApp() {
        instance.notifyDestroyed();
    }

    /** Repaints the shown screen once the list has been rebuilt. */
    public static void finishReload() {
        // A screen that is not a Canvas is not repainted.
        Displayable shown = Display.getDisplay(instance).getCurrent();
        if (shown instanceof Canvas) {
            ((Canvas) shown).repaint();
        }
    }
}
