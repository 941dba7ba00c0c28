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
 * Sends a saved GPS report as a msg_type 0 form POST and deletes the cache file only after a 200
 * reply.
 */
class GpsUploadTask implements Runnable {

    final List reportParams;
    final CachedNetworkManager reporter;
    Logger logger = null;

    final GpsReporter owner;
    final File file;

    public GpsUploadTask(GpsReporter parent, CachedNetworkManager reporter, List reportParams, File file) {
        this.owner = parent;
        logger = null;

        this.reportParams = reportParams;
        this.reporter = reporter;
        this.file = file;
        logger = new Logger("GpsRepR");
    }

    @Override
    public void run() {
        HttpResponse response;
        // Stays null when the request throws.
        StatusLine statusLine = null;
        String dataString = null;
        String err = null;

        // if the list of elements does not follow the expected format
        if (reportParams.size() < 2 || !((String)reportParams.get(0)).contains(GpsReporter.HEADER)) {
            // exit task
            return;
        }

        // extract the record string from the first parameter
        dataString = (String) reportParams.get(1);

        // Each exception becomes err, so the pending entry is always removed afterwards.
        try {
            // create a new HTTP client and post header
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(ServerConfig.PLATFORM_API_URL);

            // create list of data to POST
            List nameValuePairs = new ArrayList();
            nameValuePairs.add(new BasicNameValuePair("device_id", reporter.getAppKey()));
            nameValuePairs.add(new BasicNameValuePair("platform_id", reporter.getPlatformName()));
            nameValuePairs.add(new BasicNameValuePair("msg_type", "" + Report.GPS_REPORT_ID));
            nameValuePairs.add(new BasicNameValuePair("msg", dataString));

            // create encoded form entity from parameters
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            // execute
            response = httpclient.execute(httppost);

            statusLine = response.getStatusLine();

            // Content lengths can be -1 when unknown.
            reporter.addBytesSent(httppost.getEntity().getContentLength());
            reporter.addBytesReceived(response.getEntity().getContentLength());
        } catch (ClientProtocolException cpe) {
            err = "Get metadata ClientProtocolException: " + cpe.toString();
        } catch (IOException ioe) {
            err = "Get metadata IOException: " + ioe.toString();
        } catch (Exception e) {
            err = "Get metadata Exception: " + e.toString();
        }

        // Removed on every path so the file can be queued again later.
        CachedNetworkManager.removePending(file.getAbsolutePath());
        // if the file should be removed from the cache directory and no errors occurred
        if (err == null && statusLine.getStatusCode() == 200) {
            // delete file from the cache directory
            file.delete();
        }

        // if the upload was not successful
        if (statusLine == null || statusLine.getStatusCode() != 200) {
            // report the error to the reporter
            reporter.reportUploadStatus(statusLine, err);
        }
    }
}
