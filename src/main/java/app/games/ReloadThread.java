/*
 * Refetches and rebuilds a GameListScreen's page on its own thread, swapping the old menu for a
 * new one before GameApp.finishReload.
 */
package app.games;

final class ReloadThread extends Thread {
    private GameListScreen screen;
    ReloadThread(GameListScreen screen) { this.screen = screen; }

    public final void run() {
        screen.items = null;
        screen.loadItems();
        screen.screens.removeElement(screen.listView);
        screen.buildList();
        screen.addMenu(screen.listView);
        screen.listView.dirty = true;
        screen.listView.reset();
        GameApp.finishReload();
    }
}
