/*
 * Runnable that runs one FollowManager processing pass on its thread.
 */
package com.lanlevel.app;

class ProcessRunnable implements Runnable {
    final FollowManager manager;
    ProcessRunnable(FollowManager fm) {
        manager = fm;
    }

    public void run() {
        manager.runProcessing();
    }
};
