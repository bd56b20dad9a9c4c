/*
 * Turns a path given as compass letters into a chain of grid points and draws it over the board as
 * a two-pixel line. The board supplies the tile origin, the path offset and the line color, with
 * grid points 20 pixels apart. tick counts calls to draw.
 */
package cn.valnevel.app;

import java.util.Vector;

//画线类
public final class PathDrawer implements ButtonLayout {

    private final GameScreen board;
    public int tick;
    private int[] xs;
    private int[] ys;
    private int segmentCount;

    /**
     * The start cell is at row, col. The vector is read from its last entry to
     * its first, one cell per entry. For example, a single "E" from column 2, row 3 gives the
     * points (2,3) and (3,3).
     */
    public PathDrawer(GameScreen board, int row, int col, Vector vector) {
        this.board = board;
        tick = 0;
        segmentCount = vector.size();

        // One more point than letters: point 0 is the start cell and each letter adds the next
        // point.
        xs = new int[segmentCount + 1];
        ys = new int[segmentCount + 1];
        xs[0] = col;//现点
        ys[0] = row;//现点
        int pathindx = 0;
        for (int k = segmentCount - 1; k >= 0; k--) {
            String s = (String) vector.elementAt(k);
            // A letter other than N, S, E or W leaves the next point at its default 0,0.
            if (s.equals("N")) {
                xs[pathindx + 1] = xs[pathindx];
                ys[pathindx + 1] = ys[pathindx] - 1;
            } else if (s.equals("S")) {
                xs[pathindx + 1] = xs[pathindx];
                ys[pathindx + 1] = ys[pathindx] + 1;
            } else if (s.equals("E")) {
                xs[pathindx + 1] = xs[pathindx] + 1;
                ys[pathindx + 1] = ys[pathindx];
            } else if (s.equals("W")) {
                xs[pathindx + 1] = xs[pathindx] - 1;
                ys[pathindx + 1] = ys[pathindx];
            }
            pathindx++;
        }
    }

    public final void draw() {
        tick++;
        // Resets the clip to the whole 176x208 area so that a clip left by earlier drawing cannot
        // cut the line.
        GameScreen.graphics.setClip(0, 0, 176, 208);
        GameScreen.graphics.setColor(board.lineColor);
        for (int i = 0; i < xs.length - 1; i++) {
            // Grid point to pixel: e.g. column 2 maps to tileX + 40 + pathOffsetX.
            int x1 = board.tileX + xs[i] * 20 + board.pathOffsetX;//原点
            int y1 = board.tileY + ys[i] * 20 + board.pathOffsetY;//原点

            int x2 = board.tileX + xs[i + 1] * 20 + board.pathOffsetX;//点
            int y2 = board.tileY + ys[i + 1] * 20 + board.pathOffsetY;

            GameScreen.graphics.drawLine(x1, y1, x2, y2);

            // A second line one pixel left of a vertical run, or one pixel above a horizontal run,
            // makes each segment two pixels thick.
            if (xs[i] == xs[i + 1]) {
                GameScreen.graphics.drawLine(x1 - 1, y1, x2 - 1, y2);
            } else if (ys[i] == ys[i + 1]) {
                GameScreen.graphics.drawLine(x1, y1 - 1, x2, y2 - 1);
            }
        }
    }
}
