/*
 * Worker thread started for sendType 4 that runs SendCanvas.runSend on its canvas.
 */
package cn.valnevel.app;

final class SendOptionThread extends Thread {
	private final SendCanvas canvas;

	SendOptionThread(SendCanvas ins) {
		this.canvas = ins;
	}

	public final void run() {
		SendCanvas.runSend(canvas);
	}
}
