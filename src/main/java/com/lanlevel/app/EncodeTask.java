/*
 * Runs the recorder's zip writing on its own thread.
 */
package com.lanlevel.app;

class EncodeTask implements Runnable {

	final VideoRecorder recorder;

	EncodeTask(VideoRecorder recorder) {
		this.recorder = recorder;
	}

	@Override
	public void run() {
		recorder.writeZipFile();
	}
}
