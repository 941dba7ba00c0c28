/*
 * Runs CachedNetworkManager.uploadCache on an executor thread; queued by setConnectionState when a
 * connection appears.
 */
package com.lanlevel.app.report;

class CacheUploadTask implements Runnable {

    final CachedNetworkManager owner;

    CacheUploadTask(CachedNetworkManager manager) {
        owner = manager;
    }


    public void run() {
        owner.uploadCache();
    }
}
