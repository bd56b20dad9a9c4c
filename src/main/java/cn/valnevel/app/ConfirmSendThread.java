/*
 * Worker thread started for sendType 1 that runs SendCanvas.runSend on its canvas.
 */
package cn.valnevel.app;

final class ConfirmSendThread extends Thread {
	private final SendCanvas canvas;

	ConfirmSendThread(SendCanvas ins) {
		this.canvas = ins;
	}

	public final void run() {
		SendCanvas.runSend(canvas);
	}
}
