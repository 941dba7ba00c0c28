package com.lanlevel.app.report;

import com.lanlevel.app.LanlevelNetworkPolicy;
import com.lanlevel.app.GpsReport;
import com.lanlevel.app.ServerConfig;

import java.io.File;
import java.util.List;

/**
 * Collects GPS records and saves a batch once the count reaches ServerConfig.GPS_BATCH_SIZE; the
 * second constructor queues the upload of a saved file.
 */
public class GpsReporter {

    private String reports;
    private int count;

    /**
     * Guards reports and count across callers of addReport.
     */
    private Object lock = new Object();

    private CachedNetworkManager reporter;

    public static final String TAG = GpsReporter.class.getSimpleName();

    public static final String HEADER = "HEADER:GPSREPORT";

    public GpsReporter(CachedNetworkManager reporter) {
        reports = new String();
        count = 0;

        this.reporter = reporter;
    }

    /**
     * Queues the upload only when connected, uploads are enabled and the policy allows it; the
     * file otherwise stays cached.
     */
    public GpsReporter(CachedNetworkManager reporter, List data, File f) {

        // if the device is not connected or uploads are not enabled
        if (!reporter.isConnected() || !CachedNetworkManager.isActive()) {
            // leave file in cache directory for later submission
            return;
        }

        // if the network policy is set to WiFi only
        if (reporter.networkPolicy == LanlevelNetworkPolicy.WIFI_ONLY) {
            // if the device is connected to Wifi
            if (reporter.isWifiConnected()) {
                // add the file path to the list of files pending submission
                CachedNetworkManager.addPending(f.getAbsolutePath());
                // submit the report
                TaskExecutor.executeUpload(new GpsUploadTask(this, reporter, data, f), GpsUploadTask.class.getSimpleName());
            }
            // otherwise
            else {
                // do not submit the report
            }
        }
        // otherwise
        else {
            // add the file path to the list of files pending submission
            CachedNetworkManager.addPending(f.getAbsolutePath());
            // submit the report
            TaskExecutor.executeUpload(new GpsUploadTask(this, reporter, data, f), GpsUploadTask.class.getSimpleName());
        }
    }

    /**
     * Each record is prefixed with ";", so the saved string begins with ";".
     */
    void addReport(GpsReport loc) {
        synchronized (lock) {
            reports += ";" + loc.toRecordString();

            count++;

            // if there are records to save
            if (count >= ServerConfig.GPS_BATCH_SIZE) {
                // The batch is handed off before the fields are reset, all inside the lock.
                TaskExecutor.executeSave(new GpsSaveTask(this, reporter, reports), GpsSaveTask.class.getSimpleName());
                count = 0;
                reports = new String();
            }
        }
    }
}
