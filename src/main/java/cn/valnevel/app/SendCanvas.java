/*
 * Screen that runs one status request through SmsPayment and reports the outcome, driven by the
 * byte state that both paint and keyPressed switch on. In NORMAL, the select key sets WAITING and
 * starts one of five thread classes chosen by GameScreen.sendType; each calls runSend, which moves
 * to SUCCESS, CANCEL or FAILURE and repaints. Back keys on the result screens return to NORMAL,
 * and NORMAL draws nothing: its paint shows the game canvas again and applies the sendType's
 * follow-up, such as a game state or level change. FAILURE can open MORE, a scrollable notice
 * text.
 */
package cn.valnevel.app;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import device.DeviceInfo;

public final class SendCanvas extends Canvas implements Runnable {
	private SmsPayment connection = new SmsPayment();

	private final static byte WAITING = 0;
	private final static byte NORMAL = 1;
	private final static byte FAILURE = 27;
	private final static byte MORE = 28;
	private final static byte CANCEL = 29;
	private final static byte SUCCESS = 30;
	/**
	 * Starts in NORMAL and returns there after each result screen.
	 */
	private byte state = 1;
	/**
	 * The select and OK fields share one code and the two back fields share another, so each
	 * paired test matches a single key.
	 */
	private int KEY_SELECT = -22;
	private int keyBack = -21;
	private int keyOk = -22;
	private int keyBackAlt = -21;
	private GameMIDlet midlet;
	private int screenWidth = DeviceInfo.screenWidth;
	private int screenHeight = DeviceInfo.screenHeight;
	/**
	 * Holds SmsPayment.reasons in FAILURE and the notice cut into 9-character rows in MORE.
	 */
	private String[] messageLines;
	private int scrollOffset = 0;
	/**
	 * Number of rows MORE paints from scrollOffset on, and the limit its down scroll keeps to.
	 */
	private int visibleRows = 8;

	public SendCanvas(GameMIDlet midlet) {
		super.setFullScreenMode(true);
		this.midlet = midlet;
	}

	/**
	 * Every result screen clears to black and writes white text; anchor 17 is top-centered, 36 is
	 * bottom-left and 40 is bottom-right, which puts 返回 and 更多 in the bottom corners.
	 */
	public final void paint(Graphics graphics) {
		Graphics g = graphics;
		int index;
		switch (this.state) {
		case WAITING:
			g.setColor(0);
			g.fillRect(0, 0, this.screenWidth, this.screenHeight);
			g.setColor(16777215);
			g.drawString("正在发送信息...", this.screenWidth / 2,
					this.screenHeight / 2 - 8, 17);
			break;
		case SUCCESS:
			g.setColor(0);
			g.fillRect(0, 0, this.screenWidth, this.screenHeight);
			g.setColor(16777215);
			g.drawString("发送成功", this.screenWidth / 2, this.screenHeight / 2,
					17);
			g.drawString("返回", 2, this.screenHeight - 2, 36);
			break;
		case FAILURE:
			g.setColor(0);
			g.fillRect(0, 0, this.screenWidth, this.screenHeight);
			g.setColor(16777215);
			g.drawString("发送失败", this.screenWidth / 2, 10, 17);
			for (index = 0; index < this.messageLines.length; index++) {
				// Rows sit 16 pixels apart, starting at y 26.
				g.drawString(this.messageLines[index], 10, 26 + (index << 4),
						0);
			}
			g.drawString("返回", 2, this.screenHeight - 2, 36);
			g.drawString("更多", this.screenWidth - 2, this.screenHeight - 2, 40);
			break;
		case MORE:
			g.setColor(0);
			g.fillRect(0, 0, this.screenWidth, this.screenHeight);
			g.setColor(16777215);
			g.drawString("发送更多", this.screenWidth / 2, 10, 17);
			for (index = 0; index < this.visibleRows; index++) {
				g.drawString(this.messageLines[(index + this.scrollOffset)],
						10, 26 + (index << 4), 0);
			}
			g.drawString("上/下", this.screenWidth - 2, this.screenHeight - 2, 40);
			g.drawString("返回", 2, this.screenHeight - 2, 36);
			break;
		case CANCEL:
			g.setColor(0);
			g.fillRect(0, 0, this.screenWidth, this.screenHeight);
			g.setColor(16777215);
			g.drawString("用户取消发送", this.screenWidth / 2, this.screenHeight / 2,
					17);
			g.drawString("返回", 2, this.screenHeight - 2, 36);
			break;
		// NORMAL draws nothing: it hands the display back to the game and sets the same follow-up
		// as that sendType's back key; other sendType values leave this blank canvas shown.
		case NORMAL:
			if (GameScreen.sendType == 1) {
				GameMIDlet.showGameCanvas();
			} else if (GameScreen.sendType == 2) {
				GameMIDlet.showGameCanvas();
				GameScreen.gameState = 6;
			} else if (GameScreen.sendType == 3) {
				GameMIDlet.showGameCanvas();
			} else if (GameScreen.sendType == 4) {
				GameMIDlet.showGameCanvas();
				GameMIDlet.gameEngine.subState = 2;
			} else if (GameScreen.sendType == 6) {
				GameMIDlet.showGameCanvas();
				GameMIDlet.gameEngine.nextLevel();
			}
			break;
		}

	}

	public final void run() {
	}

	/**
	 * Shown from the game's 积分不足 message, the send starts at once as the select key starts it,
	 * so the first paint is WAITING and not NORMAL, which would hand straight back to the game.
	 */
	protected final void showNotify() {
		if (this.state == NORMAL) {
			keyPressed(this.keyOk);
		}
	}

	protected final void keyPressed(int key) {
		switch (this.state) {
		case WAITING:
			break;
		// Select sets WAITING and repaints before the worker starts, so the waiting text shows
		// while runSend runs; back returns to the game without a request.
		case NORMAL:
			if (GameScreen.sendType == 1) {
				// The | on booleans evaluates both tests, and the result equals ||.
				if ((key == this.KEY_SELECT) | (key == this.keyOk)) {
					this.state = WAITING;
					repaint();
					new ConfirmSendThread(this).start();
				} else if ((key == this.keyBack) | (key == this.keyBackAlt)) {
					this.midlet.showGameCanvas();
					return;
				}
			} else if (GameScreen.sendType == 2) {
				if ((key == this.KEY_SELECT) | (key == this.keyOk)) {
					this.state = WAITING;
					repaint();
					new SendPacketThread(this).start();
				} else if ((key == this.keyBack) | (key == this.keyBackAlt)) {
					this.midlet.showGameCanvas();
					GameScreen.gameState = 6;
					return;
				}
			} else if (GameScreen.sendType == 3) {
				if ((key == this.KEY_SELECT) | (key == this.keyOk)) {
					this.state = WAITING;
					repaint();
					new SendCommandThread(this).start();
				} else if ((key == this.keyBack) | (key == this.keyBackAlt)) {
					this.midlet.showGameCanvas();
					return;
				}
			} else if (GameScreen.sendType == 4) {
				if ((key == this.KEY_SELECT) | (key == this.keyOk)) {
					this.state = WAITING;
					repaint();
					new SendOptionThread(this).start();
				} else if ((key == this.keyBack) | (key == this.keyBackAlt)) {
					this.midlet.showGameCanvas();
					GameMIDlet.gameEngine.subState = 2;
					return;
				}
			} else if (GameScreen.sendType == 6) {
				if ((key == this.KEY_SELECT) | (key == this.keyOk)) {
					this.state = WAITING;
					repaint();
					new SendRetryThread(this).start();
				} else if ((key == this.keyBack) | (key == this.keyBackAlt)) {
					this.midlet.showGameCanvas();
					GameMIDlet.gameEngine.nextLevel();
					return;
				}
			}
			break;
		case FAILURE:
			// scrollOffset is not reset here; runSend set it to 0 when it entered FAILURE.
			if ((key == this.KEY_SELECT) | (key == this.keyOk)) {
				this.state = MORE;
				String msg = SmsPayment.payNotice;
				Vector lines = new Vector();
				int i = 0;
				int end = msg.length();
				int endIndex;
				// split the notice into chunks of 9 characters
				while (i < end) {
					endIndex = i + 9;
					if (endIndex > end)
						endIndex = end;
					lines.addElement(msg.substring(i, endIndex));
					i += 9;
				}

				// A 20-character notice gives three rows of 9, 9 and 2 characters.
				String[] result = new String[lines.size()];
				end = lines.size();
				i = 0;
				while (i < end) {
					result[i] = ((String) lines.elementAt(i));
					i++;
				}
				this.messageLines = result;
				repaint();
			}
			if ((key == this.keyBack) | (key == this.keyBackAlt)) {
				this.state = NORMAL;
				repaint();
			}
			break;
		case MORE:
			// Game actions 1 and 6 are Canvas.UP and Canvas.DOWN; scrolling keeps the 8-row window
			// inside messageLines.
			switch (this.getGameAction(key)) {
			case 1:
				if (this.scrollOffset > 0) {
					this.scrollOffset--;
					repaint();
				}
				break;
			case 6:
				if (this.scrollOffset + this.visibleRows < this.messageLines.length) {
					this.scrollOffset++;
					repaint();
				}
			}
			if ((key == this.keyBack) | (key == this.keyBackAlt)) {
				this.state = NORMAL;
				repaint();
			}
			break;
		// Back applies the effect for the sendType: 1 adds 1000 points and sets gameState 6, 2
		// sets gameState 6, 3 unlocks levels, 4 starts or continues a game by menuFrame with the
		// timer on, and 6 adds 1000 points and moves to the next level; each of these saves the
		// record.
		case SUCCESS:
			if (GameScreen.sendType == 1) {
				if ((key == this.keyBack) | (key == this.keyBackAlt)) {
					this.midlet.showGameCanvas();
					GameScreen.gameState = 6;
					GameScreen.score += 1000;
					GameMIDlet.gameEngine.saveRecord();
				}
			} else if (GameScreen.sendType == 2) {
				if ((key == this.keyBack) | (key == this.keyBackAlt)) {
					this.midlet.showGameCanvas();
					GameScreen.gameState = 6;
					GameMIDlet.gameEngine.saveRecord();
				}
			} else {
				if (GameScreen.sendType == 3) {
					unlockAllLevels(key);
				} else if (GameScreen.sendType == 4) {
					if ((key == this.keyBack) | (key == this.keyBackAlt)) {
						this.midlet.showGameCanvas();
						if (GameScreen.menuFrame == 0) {
							GameMIDlet.gameEngine.startNewGame();
						}else{
							GameMIDlet.gameEngine.continueGame();
						}
						GameScreen.gameTimeOn = true;
						GameMIDlet.gameEngine.saveRecord();
					}
				} else if (GameScreen.sendType == 6) {
					if ((key == this.keyBack) | (key == this.keyBackAlt)) {
						this.midlet.showGameCanvas();
						GameScreen.score += 1000;
						GameMIDlet.gameEngine.saveRecord();
						GameMIDlet.gameEngine.nextLevel();
						resetScores();
					}
				}
			}
			// Any key leaves SUCCESS, while only the back keys above apply an effect.
			this.state = NORMAL;

			break;
		case CANCEL:
			if ((key == this.keyBack) | (key == this.keyBackAlt)) {
				this.state = NORMAL;
				repaint();
			}
			break;
		}
	}

	/**
	 * Sets every entry of GameScreen.keyStates to 0; called after the sendType 6 reward.
	 */
	private void resetScores() {
		for (int i = 0; i < GameScreen.keyStates.length; i++) {
			GameScreen.keyStates[i] = 0;
		}
	}

	/**
	 * On a back key, unlocks levels 1 to 7 by stepping levelId from 0 to 6 and saving after each,
	 * which leaves levelId at 6; both states then become 100.
	 */
	private void unlockAllLevels(int key) {
		if ((key == this.keyBack) | (key == this.keyBackAlt)) {
			this.midlet.showGameCanvas();
			for (int i = 0; i < 7; i++) {
				GameScreen.levelId = i;
				GameMIDlet.gameEngine.unlockLevel(GameScreen.levelId + 1);
				GameMIDlet.gameEngine.saveRecord();
			}

			GameMIDlet.gameEngine.messageReturnState = 100;
			GameScreen.gameState = 100;
		}
	}

	/**
	 * Runs on a worker thread: sendType 4 calls checkStatus, every other type calls fetchStatus,
	 * and the returned code picks the next state.
	 */
	static void runSend(SendCanvas ins) {
		SendCanvas canvas = ins;
		ins.state = WAITING;
		byte result;
		if (GameScreen.sendType == 4) {
			result = canvas.connection.checkStatus((byte) 14);
		} else {
			result = canvas.connection.fetchStatus((byte) 11);
		}

		// Codes -1 and 2 both show FAILURE with SmsPayment.reasons from the top, 0 is SUCCESS and
		// 1 is CANCEL; any other code leaves WAITING on screen.
		switch (result) {
		case -1:
			canvas.scrollOffset = 0;
			canvas.state = FAILURE;
			canvas.messageLines = SmsPayment.reasons;
			break;
		case 0:
			canvas.state = SUCCESS;
			break;
		case 1:
			canvas.state = CANCEL;
			break;
		case 2:
			canvas.scrollOffset = 0;
			canvas.state = FAILURE;
			canvas.messageLines = SmsPayment.reasons;
		}
		canvas.repaint();
	}
}
