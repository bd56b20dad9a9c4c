/*
 * Worker thread started for sendType 3 that runs SendCanvas.runSend on its canvas.
 */
package cn.valnevel.app;

final class SendCommandThread extends Thread {
	private final SendCanvas canvas;

	SendCommandThread(SendCanvas ins) {
		this.canvas = ins;
	}

	public final void run() {
		SendCanvas.runSend(canvas);
	}
}
