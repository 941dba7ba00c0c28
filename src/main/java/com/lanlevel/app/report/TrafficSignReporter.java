package com.lanlevel.app.report;

import com.lanlevel.app.LanlevelNetworkPolicy;
import com.lanlevel.app.MetricsRecord;

import java.io.File;
import java.util.List;

/**
 * One constructor saves a traffic sign capture and the other queues the upload of a saved report
 * file.
 */
public class TrafficSignReporter {

    public static final String TAG = TrafficSignReporter.class.getSimpleName();

    public static final String HEADER = "HEADER:TRAFFICSIGNREPORT";

    /**
     * Saving runs on the save executor, so the constructor returns right away.
     */
    public TrafficSignReporter(CachedNetworkManager reporter, MetricsRecord r) {
        TaskExecutor.executeSave(new TrafficSignSaveTask(this, reporter, r), TrafficSignSaveTask.class.getSimpleName());
    }

    /**
     * Queues the upload only when connected, uploads are enabled and the policy allows it;
     * otherwise the file waits in the cache.
     */
    public TrafficSignReporter(CachedNetworkManager reporter, List data, File f) {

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
                TaskExecutor.executeUpload(new TrafficSignUploadTask(this, reporter, data, f), TrafficSignUploadTask.class.getSimpleName());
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
            TaskExecutor.executeUpload(new TrafficSignUploadTask(this, reporter, data, f), TrafficSignUploadTask.class.getSimpleName());
        }
    }

}
