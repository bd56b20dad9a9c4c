package app.games;

/**
 * One game of the catalogue: its name (icon), how many play it, its download link and icon.
 */
public final class GameEntry {
    public String iconUrl;
    /**
     * Holds the game's name, the first catalogue field.
     */
    public String icon;
    public int playerCount;
    public String link;
}
