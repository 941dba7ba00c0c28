package com.lanlevel.app.report;

import com.lanlevel.app.LanlevelNetworkPolicy;
import com.lanlevel.app.Logger;

import java.io.File;
import java.util.List;

/**
 * Holds the pending video report fields; the second constructor queues the upload of a saved video
 * report file.
 */
public class VideoReporter {

    public static final String TAG = VideoReporter.class.getSimpleName();

    public static final String HEADER = "HEADER:VIDEOREPORT";

    private CachedNetworkManager reporter;
    Logger logger = null;

    protected int frames;
    protected String longitudeReadings;

    protected String latitudeReadings;
    protected String sensorYReadings;
    protected String zipFileName;
    protected String frameTimestamps;
    protected String followSecondsReadings;
    protected String sensorZReadings;
    protected String speedReadings;

    protected long startTime;

    protected String videoType;
    protected String orientation;

    public String sensorXReadings;

    protected String followDistanceReadings;

    public VideoReporter(CachedNetworkManager reporter) {
        this.reporter = reporter;
    }

    /**
     * Video also waits for Wi-Fi under WIFI_JUST_FOR_VIDEO, unlike the other report types.
     */
    public VideoReporter(CachedNetworkManager reporter, List data, File f) {

        // if the device is not connected or uploads are not enabled
        if (!reporter.isConnected() || !CachedNetworkManager.isActive()) {
            // leave file in cache directory for later submission
            return;
        }

        // if the network policy is set to WiFi only or WiFi just for video
        if (reporter.networkPolicy == LanlevelNetworkPolicy.WIFI_ONLY || reporter.networkPolicy == LanlevelNetworkPolicy.WIFI_JUST_FOR_VIDEO) {
            // if the device is connected to Wifi
            if (reporter.isWifiConnected()) {
                // add the file path to the list of files pending submission
                CachedNetworkManager.addPending(f.getAbsolutePath());
                // submit the report
                TaskExecutor.executeUpload(new ReportUploadTask(this, reporter, data, f), ReportUploadTask.class.getSimpleName());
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
            TaskExecutor.executeUpload(new ReportUploadTask(this, reporter, data, f), ReportUploadTask.class.getSimpleName());
        }
    }

    /**
     * Builds and uploads the report on the save executor only when a pending path is set.
     */
    void submitPending() {
        // if there is no pending report, do nothing
        if (zipFileName == null) {
            return;
        }

        // start the background task to create report and upload
        TaskExecutor.executeSave(new ReportBuildTask(this, reporter), ReportBuildTask.class.getSimpleName());
    }
}
