/*
 * Handles device-info reports. A new DeviceInfoReport is queued for saving, while a cached file's
 * lines are queued for upload when the manager is connected and active. Under WIFI_ONLY the upload
 * needs Wi-Fi; any other policy accepts any connection. The file is marked pending before its task
 * is queued, so a later scan skips it.
 */
package com.lanlevel.app.report;

import com.lanlevel.app.LanlevelNetworkPolicy;
import com.lanlevel.app.DeviceInfoReport;

import java.io.File;
import java.util.List;

public class ReportSubmitter {

    public static final String TAG;

    public ReportSubmitter(CachedNetworkManager manager, DeviceInfoReport metadata) {
        TaskExecutor.executeSave(new DeviceInfoSaveTask(this, manager, metadata),
                DeviceInfoSaveTask.class.getSimpleName());
    }

    public ReportSubmitter(CachedNetworkManager manager, List lines, File file) {

        // When these checks fail nothing is queued and the file stays for a later scan.
        if (manager.isConnected() && CachedNetworkManager.isActive()) {

            if (manager.networkPolicy == LanlevelNetworkPolicy.WIFI_ONLY) {

                if (manager.isWifiConnected()) {
                    CachedNetworkManager.addPending(file.getAbsolutePath());
                    TaskExecutor.executeUpload(new DeviceInfoUploadTask(this, manager, lines, file),
                            DeviceInfoUploadTask.class.getSimpleName());
                }
            } else {
                CachedNetworkManager.addPending(file.getAbsolutePath());
                TaskExecutor.executeUpload(new DeviceInfoUploadTask(this, manager, lines, file),
                        DeviceInfoUploadTask.class.getSimpleName());
            }

        }
    }

    static {
        TAG = ReportSubmitter.class.getSimpleName();
    }

    /**
     * First-line marker that uploadCache and DeviceInfoUploadTask look for with contains.
     */
    public static final String DEVICE_INFO_HEADER = "HEADER:DEVICEINFOREPORT";

}
