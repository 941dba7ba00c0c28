package com.lanlevel.app.report;

import com.lanlevel.app.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a batch of follow records to the cache with the follow header and starts its upload
 * unless the file is already pending.
 */
class FollowSaveTask implements Runnable {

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
     * reference to containing reporter that manages the queue of report submission tasks
     */
    final FollowReporter owner;

    /**
     * The data string is the ";"-joined batch taken from FollowReporter.
     */
    FollowSaveTask(FollowReporter parent, CachedNetworkManager reporter, String data) {
        this.owner = parent;
        logger = null;

        this.reporter = reporter;
        this.reportData = data;
        logger = new Logger("FolSav");
    }

    @Override
    public void run() {

          List lines = new ArrayList();

          // Element order (header, records) matches what FollowUploadTask reads.
          lines.add(FollowReporter.HEADER);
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
              new FollowReporter(reporter, reporter.readReportFile(fileObject), fileObject);
          }
    }
}
