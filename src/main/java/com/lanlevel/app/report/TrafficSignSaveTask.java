package com.lanlevel.app.report;

import com.lanlevel.app.Logger;
import com.lanlevel.app.MetricsRecord;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Moves the captured sign image into the report cache under a timestamped name, then saves the
 * report (header, CSV line, image path) and starts its upload.
 */
class TrafficSignSaveTask implements Runnable {

    /**
     * reference to containing reporter that manages the queue of report submission tasks
     */
    final TrafficSignReporter owner;

    /**
     * reference to manager for current network state
     */
    final CachedNetworkManager reporter;

    /**
     * reference to metrics object for the traffic sign capture
     */
    final MetricsRecord sign;

    /**
     * reference to a logger
     */
    Logger logger = null;

    TrafficSignSaveTask(TrafficSignReporter parent, CachedNetworkManager reporter, MetricsRecord sign) {
        this.owner = parent;
        logger = null;

        this.reporter = reporter;
        this.sign = sign;
        logger = new Logger("TrafSav");
    }

    @Override
    public void run() {

        // create string representation of event data
        String dataString = ";" + sign.toCsv();
        String imagePath = sign.filename;
        String imageFullPath = null;

        try {
            // create file handles for the captured image and its copy
            File tempFile = new File(reporter.getContext().getCacheDir()  , imagePath);
            // Named by current milliseconds plus ".jpg", e.g. "1700000000000.jpg"; an image saved
            // in the millisecond of another one takes the next free name, not its file.
            File newImageFile = new File(CachedNetworkManager.moveToCache(tempFile, CachedNetworkManager.freeCacheName(".jpg")));
            // keep the path of the copied image
            imageFullPath = newImageFile.getAbsolutePath();
            // delete the original image file
            tempFile.delete();
        } catch (Exception e) {
            // When the image cannot be copied no report is saved and the error is reported with a
            // null status.
            String err = "Move Image file error: " + e.toString();
            e.printStackTrace();
            reporter.reportUploadStatus(null, err);
            return;
        }

        List lines = new ArrayList();

        lines.add(TrafficSignReporter.HEADER);
        lines.add(dataString);
        // Element 2 is the image path that TrafficSignUploadTask reads.
        lines.add(imageFullPath);

        // add elements to file
        String fileName = reporter.saveReport(lines);

        // if an error occurred while saving the file
        if (fileName == null) {
            // do not submit file
        }
        // if the file is not pending upload
        else if (!CachedNetworkManager.isPending(fileName)){
            // create file handle in cache directory
            File fileObject = new File(fileName);
            // start new task to read and upload report
            new TrafficSignReporter(reporter, reporter.readReportFile(fileObject), fileObject);
        }
    }
}
