package com.lanlevel.app.report;

import com.lanlevel.app.DeviceInfoReport;
import com.lanlevel.app.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Builds one device info report as "name=value" lines under a header, saves it to the cache, and
 * hands the saved file straight to upload unless it is already pending.
 */
class DeviceInfoSaveTask implements Runnable {

    /**
     * collection of name-value pair parameters to save to file
     */
    List params;

    /**
     * reference to manager for current network state
     */
    private final CachedNetworkManager reporter;

    /**
     * reference to containing manager that manages the queue of report submission tasks
     */
    final ReportSubmitter uploader;

    /**
     * collection of properties from a DeviceInfoReport object to save and submit
     */
    private final DeviceInfoReport reportData;

    /**
     * reference to a logger
     */
    Logger logger = null;

    public DeviceInfoSaveTask(ReportSubmitter parent, CachedNetworkManager reporter, DeviceInfoReport reportData) {
        this.uploader = parent;
        logger = null;

        this.reporter = reporter;
        this.reportData = reportData;
        logger = new Logger("DevInfoSav");
    }

    @Override
    public void run() {
        // Signals the start of a report using the ReportSubmitter tag.
        reporter.notifyError(ReportSubmitter.TAG);

        // Rebuilt on every run, so running the task twice does not duplicate parameters.
        params = new ArrayList();

        // add common parameters
        params.add(new BasicNameValuePair("device_id", reporter.getAppKey()));
        // The same device_id and platform_id values are what the upload tasks send in their POST
        // forms.
        params.add(new BasicNameValuePair("platform_id", reporter.getPlatformName()));
        params.add(new BasicNameValuePair("msg_type", "20"));

        // An empty msg is still listed so the saved report carries the full parameter set.
        params.add(new BasicNameValuePair("msg", ""));

        // String concatenation turns a null field into the text "null" rather than failing.
        params.add(new BasicNameValuePair("time", "" + reportData.time));

        params.add(new BasicNameValuePair("app_version", "" + reportData.appVersion));
        params.add(new BasicNameValuePair("augarylib_version", "" + reportData.lanlevelLibVersion));
        params.add(new BasicNameValuePair("orientation_x", "" + reportData.orientationX));
        params.add(new BasicNameValuePair("orientation_y", "" + reportData.orientationY));
        params.add(new BasicNameValuePair("orientation_z", "" + reportData.orientationZ));

        params.add(new BasicNameValuePair("using_follow_distance", "" + reportData.usingFollowDistance));
        params.add(new BasicNameValuePair("using_tsr", "" + reportData.usingTsr));
        params.add(new BasicNameValuePair("using_blackbox", "" + reportData.usingBlackbox));

        params.add(new BasicNameValuePair("manufacturer", "" + reportData.manufacturer));
        params.add(new BasicNameValuePair("model", "" + reportData.model));
        params.add(new BasicNameValuePair("serial_number", "" + reportData.serialNumber));
        params.add(new BasicNameValuePair("package_name", "" + reportData.packageName));
        params.add(new BasicNameValuePair("orientation", "" + reportData.orientation));
        params.add(new BasicNameValuePair("android_version", "" + reportData.androidVersion));

        params.add(new BasicNameValuePair("misc", "" + reportData.misc));

        List lines = new ArrayList();

        // The header must be the first element; the upload tasks check element 0 for their own
        // header before sending.
        lines.add(ReportSubmitter.DEVICE_INFO_HEADER);

        // convert each name-value pair parameter to string elements
        for (NameValuePair param : (List<NameValuePair>)params) {
            // name=value
            lines.add(param.getName() + "=" + param.getValue());
        }

        // add elements to file
        String fileName = reporter.saveReport(lines);

        // if an error occurred while saving the file
        if (fileName == null) {
            // do not submit file
        }
        // if the file is not pending upload
        else if (!CachedNetworkManager.isPending(fileName)) {
            // create file handle in cache directory
            File fileObject = new File(fileName);
            // start new task to read and upload report
            new ReportSubmitter(reporter, reporter.readReportFile(fileObject), fileObject);
        }
    }
}
