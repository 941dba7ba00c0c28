package com.lanlevel.app.report;

import com.lanlevel.app.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a batch of GPS records to the cache under the GPS header and starts its upload unless the
 * file is already pending.
 */
class GpsSaveTask implements Runnable {

    /**
     * reference to containing reporter that manages the queue of report submission tasks
     */
    final GpsReporter owner;

    /**
     * reference to manager for current network state
     */
    CachedNetworkManager reporter;

    /**
     * reference to string object for the report content
     */
    String reportData;

    /**
     * reference to a logger
     */
    Logger logger = null;

    /**
     * The data string is the ";"-joined batch built by GpsReporter.
     */
    GpsSaveTask(GpsReporter parent, CachedNetworkManager reporter, String data) {
        this.owner = parent;
        logger = null;

        this.reporter = reporter;
        this.reportData = data;
        logger = new Logger("GpsSav");
    }

    @Override
    public void run() {
        // Signals the start of a report using the GpsReporter tag.
        reporter.notifyError(GpsReporter.TAG);

        List lines = new ArrayList();

        lines.add(GpsReporter.HEADER);
        lines.add(reportData);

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
            new GpsReporter(reporter, reporter.readReportFile(fileObject), fileObject);
        }
    }
}
