/*
 * Calls the manager's runLoad; run is synchronized, so two threads running one task take turns.
 */
package com.lanlevel.app;

/**
 * Runs model loading once on the worker thread created in start.
 */
public final class ModelLoadTask implements Runnable {
	final TrafficSignManager owner;
	public ModelLoadTask(TrafficSignManager manager) {
		owner = manager;
	}

	@Override
	public synchronized void run() {
		owner.runLoad();

	}
}
