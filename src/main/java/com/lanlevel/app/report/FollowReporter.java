package com.lanlevel.app.report;

import com.lanlevel.app.LanlevelNetworkPolicy;
import com.lanlevel.app.LocationReport;
import com.lanlevel.app.ServerConfig;

import java.io.File;
import java.util.List;

/**
 * Collects location records into one string and saves a batch once the count reaches the
 * configured limit; the second constructor is the upload entry point for a saved file.
 */
public class FollowReporter {

    private String reports;
    private int count;

    /**
     * Guards reports and count, since addReport may be called from several threads.
     */
    private Object lock = new Object();

    private CachedNetworkManager reporter;

    public static final String TAG = FollowReporter.class.getSimpleName();

    public static final String HEADER = "HEADER:FOLLOWREPORT";

    public FollowReporter(CachedNetworkManager reporter) {
        reports = new String();
        count = 0;

        this.reporter = reporter;
    }

    /**
     * Queues the upload only when connected, uploads are enabled and the network policy allows it;
     * otherwise the file stays in the cache for a later attempt.
     */
    public FollowReporter(CachedNetworkManager reporter, List data, File f) {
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
                TaskExecutor.executeUpload(new FollowUploadTask(this, reporter, data, f), FollowUploadTask.class.getSimpleName());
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
            TaskExecutor.executeUpload(new FollowUploadTask(this, reporter, data, f), FollowUploadTask.class.getSimpleName());
        }
    }

    /**
     * Each record is prefixed with ";", so a batch starts with ";" and holds count records.
     */
    void addReport(LocationReport loc) {
        synchronized (lock) {
            reports += ";" + loc.toRecordString();
            count++;

            // if there are records to save
            if (count >= ServerConfig.FOLLOW_BATCH_SIZE) {
                // The collected string is passed to the save task before both fields are reset
                // under the lock, so no record is lost or saved twice.
                TaskExecutor.executeSave(new FollowSaveTask(this, reporter, reports), FollowSaveTask.class.getSimpleName());
                reports = new String();
                count = 0;
            }
        }
    }
}
