/*
 * Shows one page of game entries as a scrolling menu and reacts to selections in it. loadItems
 * fetches a page from GameApp into items and picks a thumbnail from the first entry's icon URL.
 * buildList turns the entries into menu rows: the first row is a featured container with the
 * scaled thumbnail, and the rest are plain list rows. Each row shows the entry text, a player
 * count line and a download button. A selection either opens an entry's link or moves the static
 * pageIndex and hands the rebuild to ReloadThread.
 */
package app.games;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class GameListScreen extends BaseScreen {
    /**
     * Set to GameApp.defaultThumb when loading fails or yields null; stays null when the page is
     * empty.
     */
    private Image thumbnail = null;
    private static int cellWidth;
    private static int cellHeight;
    /**
     * One-based page number passed to fetchItems; the paging branch of onItemAction is the only
     * code that changes it.
     */
    private static int pageIndex = 1;
    private static int pageSize = 10;
    
    public MenuBase listView;
    public Vector items;

    /**
     * Does nothing while items is already set, so a refetch needs items nulled first, as
     * ReloadThread does.
     */
    void loadItems() {
        if (GameApp.cache == null) GameApp.initCache();
        if (items == null) {
            items = GameApp.fetchItems(pageIndex, pageSize);
            cellWidth = GameApp.cellW;
            cellHeight = GameApp.cellH;
            if (items.size() > 0) {
                String iconUrl = ((GameEntry) items.elementAt(0)).iconUrl;
                System.out.println(iconUrl);
                Image image = null;
                // Any exception from the image load is swallowed and handled like a missing image.
                try { image = GameApp.loadImage(iconUrl); } catch (Exception ignored) {}
                if (image != null) thumbnail = image;
                else thumbnail = GameApp.defaultThumb;
            }
        }
    }

    public GameListScreen() {
        this.screenKind = 2;
        this.title = "逛逛";
        // Non-legacy mode uses a different title and soft-key labels.
        if (!GameApp.isLegacy) {
            this.title = "精品推荐";
            this.menuLabels = new String[] { "", "返回游戏" };
        }
        // buildList reads items and thumbnail, so loadItems must run first, and addMenu needs the
        // built listView.
        loadItems();
        buildList();
        addMenu(listView);
        listView.dirty = true;
        listView.focus(0);
    }

    /**
     * Replaces listView with a new menu on each call, so any earlier menu must be removed from
     * screens by the caller. Rows are added in items order, and onItemAction relies on this to
     * find an entry's link by selectedIndex.
     */
    void buildList() {
        listView = new ScrollMenu();
        listView.add(CMD_BACK);
        listView.wrap = true;
        listView.add(CMD_SELECT, CMD_NEXT, CMD_BACK, CMD_PREV);
        int count = items.size();
        for (int i = 0; i < count; i++) {
            GameEntry item = (GameEntry) items.elementAt(i);
            // Only the first entry gets the thumbnail container; every later entry becomes a
            // ListItem row.
            if (i == 0) {
                ContainerItem featured = new ContainerItem();
                featured.spacing = 6;
                featured.x = 0;
                featured.y = 0;
                featured.padding = 0;
                featured.focusable = false;
                featured.addItem(Ui.scale(thumbnail, 40, 40));
                featured.parentWidth = listView.width;
                TextItem meta = new TextItem();
                meta.marginTop = 0;
                meta.marginLeft = 2;
                meta.marginRight = 2;
                meta.marginBottom = 2;
                meta.align = 0;
                meta.style = Style.defaultStyle;
                meta.focusable = false;
                featured.addItem(meta);
                Ui.fillText(meta, item.icon, meta.width, 0x59a9de);
                meta.setText("有" + item.playerCount + "人在玩", Style.defaultStyle);
                meta.addButton("下载", 0xff4500);
                meta.rows.addElement(meta.texts.lastElement());
                meta.dirty = false;
                meta.focus(0);
                featured.addItem(meta);
                listView.addItem(featured);
                featured.addItem(meta);
            } else {
                ListItem game = new ListItem();
                game.padding = 6;
                game.x = 0;
                game.parentWidth = listView.width;
                TextItem meta = new TextItem();
                meta.marginLeft = 2;
                meta.marginRight = 6;
                meta.marginBottom = 6;
                meta.align = 0;
                meta.style = Style.defaultStyle;
                meta.focusable = false;
                game.addItem(meta);
                Ui.fillText(meta, item.icon, meta.width, 0x59a9de);
                meta.setText("有" + item.playerCount + "人在玩", Style.defaultStyle);
                meta.addButton("下载", 0xff4500);
                meta.rows.addElement(meta.texts.lastElement());
                meta.dirty = false;
                meta.focus(0);
                game.addItem(meta);
                listView.addItem(game);
                game.command = CMD_SELECT;
                game.addItem(meta);
            }
        }
        // An empty page gets a single placeholder item whose byte argument comes from the screen
        // width, e.g. 240 / 40 = 6. Otherwise the rows are laid out in cells using the cell size
        // read in loadItems.
        if (items.size() == 0) {
            listView.addItem(Ui.emptyItem(listView.width, (byte) (screenWidth / 40)));
        } else {
            Ui.layoutMenu(listView, screenWidth, cellWidth, cellHeight);
        }
    }

    /**
     * Clears GameApp's cache first so the refetch cannot reuse it, then rebuilds on a separate
     * thread.
     */
    private void reloadPage() {
        GameApp.resetCache();
        new ReloadThread(this).start();
    }

    public final void onEnter() {
        super.onEnter();
        listView.dirty = true;
        listView.onEnter();
    }

    public final void onItemAction(Object source, int action) {
        super.onItemAction(source, action);
        // Type 1 rows are paging rows: a sub-option titled "上一页" steps back one page, and any
        // other title steps forward.
        if (source == listView) {
            ScreenEvent item = listView.current();
            switch (item.type) {
                case 1:
                    ListItem nav = (ListItem) item;
                    if (((ScreenEvent) nav.menu.rows.elementAt(nav.menu.selectedIndex)).title.equals("上一页")) {
                        pageIndex--;
                        reloadPage();
                    } else {
                        pageIndex++;
                        reloadPage();
                    }
                    break;
                case 0:
                    // Type 0 rows are game entries, and only sub-option 0 opens the link. Because
                    // row order matches items order, row 0 is the featured container.
                    if (listView.selectedIndex == 0) {
                        ContainerItem featured = (ContainerItem) listView.current();
                        if (featured.menu.selectedIndex == 0) {
                            String link = ((GameEntry) items.elementAt(listView.selectedIndex)).link;
                            Ui.openUrl(GameApp.openLink, link);
                        }
                    } else {
                        ListItem gameItem = (ListItem) listView.current();
                        if (gameItem.menu.selectedIndex == 0) {
                            String link = ((GameEntry) items.elementAt(listView.selectedIndex)).link;
                            Ui.openUrl(GameApp.openLink, link);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Legacy mode only resets the main screen's scroll position; otherwise leaving this screen
     * exits the app.
     */
    public final void onBack() {
        if (GameApp.isLegacy) {
            GameApp.mainScreen.scrollPos = 0;
        } else {
            GameApp.exitApp();
        }
    }
}
