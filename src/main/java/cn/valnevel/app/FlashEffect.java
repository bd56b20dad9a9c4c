/*
 * Short five-frame animation placed over one grid cell of a GameScreen; each draw call shows the
 * next frame from the screen's bombImages and, after the fifth call, hides it.
 */
package cn.valnevel.app;

import javax.microedition.lcdui.Graphics;

public final class FlashEffect implements ButtonLayout {
	private int pixelX;
	private int pixelY;
	private int frameIndex;
	public boolean visible;
	private final GameScreen game;

	public FlashEffect(GameScreen game, int row, int col) {
		this.game = game;
		this.visible = true;
		// The minus 10 offsets by half of a 20-pixel cell.
		this.pixelX = game.tileX + col * 20 - 10;
		this.pixelY = game.tileY + row * 20 - 10;
	}

	public final void draw(Graphics g) {
		if (this.visible && this.frameIndex >= 0) {
			g.setClip(this.pixelX, this.pixelY, game.bombW,
					game.bombH);
			g.drawImage(game.bombImages[frameIndex], this.pixelX,
					this.pixelY, Graphics.TOP | Graphics.LEFT);
		}
		// Frames 0 to 4 are shown on five calls; the fifth call leaves frameIndex at 5 and clears
		// visible.
		this.frameIndex++;
		if (this.frameIndex >= 5) {
			this.visible = false;
		}
	}
}
