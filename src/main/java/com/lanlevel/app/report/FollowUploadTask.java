package com.lanlevel.app.report;

import com.lanlevel.app.Logger;
import com.lanlevel.app.Report;
import com.lanlevel.app.ServerConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends a saved follow report (header, records) as a msg_type 1 form POST, and deletes the cache
 * file only after a 200 reply.
 */
class FollowUploadTask implements Runnable {

    /**
     * list of elements or request parameters
     */
    final List reportParams;

    /**
     * reference to manager for current network state
     */
    final CachedNetworkManager reporter;

    /**
     * reference to a logger
     */
    Logger logger = null;

    /**
     * reference to containing reporter that manages the queue of report submission tasks
     */
    final FollowReporter owner;

    /**
     * reference to a file handle in the cache directory
     */
    final File file;

    public FollowUploadTask(FollowReporter parent, CachedNetworkManager reporter, List reportParams, File file) {
        this.owner = parent;
        logger = null;

        this.reportParams = reportParams;
        this.reporter = reporter;
        this.file = file;
        logger = new Logger("FolRepR");
    }

    @Override
    public void run() {
        // Signals the start of a report using the FollowReporter tag.
        reporter.notifyError(FollowReporter.TAG);

        // create response objects
        HttpResponse response;
        // Stays null when the request throws, which the failure check below relies on.
        StatusLine statusLine = null;

        String dataString = null;
        String err = null;

        // if the list of elements does not follow the expected format
        if (reportParams.size() < 2 || !((String)reportParams.get(0)).contains(FollowReporter.HEADER)) {
            // exit task
            return;
        }

        // extract the record string from the first parameter
        dataString = (String) reportParams.get(1);

        // Every exception is caught and kept as err, so the pending entry below is always removed.
        try {
            // create a new HTTP client and post header
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(ServerConfig.PLATFORM_API_URL);

            // create list of data to POST
            List nameValuePairs = new ArrayList();
            nameValuePairs.add(new BasicNameValuePair("device_id", reporter.getAppKey()));
            nameValuePairs.add(new BasicNameValuePair("platform_id", reporter.getPlatformName()));
            nameValuePairs.add(new BasicNameValuePair("msg_type", "" + Report.FOLLOW_REPORT_ID));
            nameValuePairs.add(new BasicNameValuePair("msg", dataString));

            // create encoded form entity from parameters
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            // execute
            response = httpclient.execute(httppost);

            statusLine = response.getStatusLine();

            // Byte counts come from content lengths, which can be -1 when the length is unknown.
            reporter.addBytesSent(httppost.getEntity().getContentLength());
            reporter.addBytesReceived(response.getEntity().getContentLength());
        } catch (ClientProtocolException cpe) {
            err = "Get metadata ClientProtocolException: " + cpe.toString();
        } catch (IOException ioe) {
            err = "Get metadata IOException: " + ioe.toString();
        } catch (Exception e) {
            err = "Get metadata Exception: " + e.toString();
        }

        // Cleared on success and on failure alike, so the file can be queued again on a later
        // pass.
        CachedNetworkManager.removePending(file.getAbsolutePath());
        // if the file should no longer exist in the cache directory
        if (err == null && statusLine.getStatusCode() == 200) {
            file.delete();
        }

        // if the upload was not successful
        if (statusLine==null || statusLine.getStatusCode() != 200) {
            // report the error to the reporter and log it
            reporter.reportUploadStatus(statusLine, err);
        }

    }
}
