/*
 * Runnable that makes whichever thread runs it call the manager's processFrame.
 */
package com.lanlevel.app;

class ProcessFrameTask implements Runnable {
    final TrafficSignManager owner;

    ProcessFrameTask(TrafficSignManager manager) {
        owner = manager;
    }

    @Override
    public void run() {
        owner.processFrame();
    }
}
