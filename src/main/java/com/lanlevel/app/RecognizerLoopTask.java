package com.lanlevel.app;

/**
 * Runs model loading once on the worker thread created in start.
 */
public final class RecognizerLoopTask implements Runnable {
	final TrafficSignManager owner;
	public RecognizerLoopTask(TrafficSignManager manager) {
		owner = manager;
	}

	@Override
	public synchronized void run() {
		owner.runLoad();

	}
}
