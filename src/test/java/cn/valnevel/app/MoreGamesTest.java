/*
 * Picks menu item 4 and expects the game to leave the display and the emulator to report a URL
 * with the given path within three seconds.
 */
package cn.valnevel.app;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MoreGamesTest {
	@Test
	public void moreGamesAsksThePlatformToOpenItsPageThenEndsTheGame() {
		final GameScreen game = Phone.startGame();
		Phone.chooseMenu(4);
		assertTrue(Phone.awaitGone(game));
		assertTrue(Phone.await(new Phone.Condition() {
			public boolean holds() {
				synchronized (Phone.messages) {
					return Phone.messages.toString().indexOf("/gamecms/go/jpgd?") > 0;
				}
			}
		}, 3000));
	}
}
