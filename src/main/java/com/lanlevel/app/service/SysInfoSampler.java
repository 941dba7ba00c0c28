/*
 * Body of the thread startSampling creates: update the owner, call its listener if set, then sleep
 * intervalMs; an interrupt during the sleep ends the loop.
 */
package com.lanlevel.app.service;

class SysInfoSampler implements Runnable {

    final SysInfo owner;
    final int intervalMs;

    SysInfoSampler(SysInfo sysInfo, int interval) {
        owner = sysInfo;
        intervalMs = interval;
    }

    @Override
    public void run() {
        while (true) {
            owner.update();
            if (owner.listener != null) {
                owner.listener.onUpdate();
            }
            try {
                Thread.sleep(intervalMs);
            } catch (InterruptedException e) {
                // interrupted by stopSampling()
                return;
            }
        }
    }
}
