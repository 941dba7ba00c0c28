package com.lanlevel.app;

/**
 * Runs writeZipFile off the camera thread so writing the zip does not stall frame delivery.
 */
class EncodeTask implements Runnable {

	final VideoRecorder recorder;

	EncodeTask(VideoRecorder bb) {
		recorder = bb;
	}

	@Override
	public void run() {
		recorder.writeZipFile();
	}
}
