/*
 * Receives upload status text built by CachedNetworkManager.reportUploadStatus.
 */
package com.lanlevel.app.report;

public interface NetworkStatusListener {

    void onStatus(String s);

}
