/*
 * Uploads one cached device-info report. The file's lines after the header are parsed as
 * name=value pairs and posted as a URL-encoded form to the platform API. Byte counts go to the
 * manager, and the file's pending mark is removed after the attempt. The file is deleted after a
 * 200 response, and a non-200 or missing response is passed to reportUploadStatus.
 */
package com.lanlevel.app.report;

import com.lanlevel.app.Logger;
import com.lanlevel.app.ServerConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

class DeviceInfoUploadTask implements Runnable {


    final ReportSubmitter reportSubmitter;
    final CachedNetworkManager cacheManager;
    Logger logger;
    final List lines;
    final File file;

    DeviceInfoUploadTask(ReportSubmitter parent, CachedNetworkManager manager, List lines, File file) {
        reportSubmitter = parent;
        logger = null;
        cacheManager = manager;
        this.lines = lines;
        this.file = file;
        logger = new Logger("DevInfoR");
    }


    public void run() {
        // Needs the header plus at least one pair line; otherwise it returns without removing the
        // pending mark, so uploadCache skips the file until pending paths are cleared.
        if (lines.size() < 2 || !((String) lines.get(0)).contains(ReportSubmitter.DEVICE_INFO_HEADER)) {

            return;
        } else {
            List namevaluepairs = new ArrayList();
            String errorText = null;
            for (int i = 1; i < lines.size(); i++) {
                String pairText = (String) lines.get(i);
                // Splits on every '=': "model=A" gives two parts; "flag" or "flag=" gives one, a
                // name with a null value; "k=a=b" gives three and is dropped with a log line.
                String pairs[] = pairText.split("=");
                if (pairs.length == 2) {
                    NameValuePair pair = new BasicNameValuePair(pairs[0], pairs[1]);
                    namevaluepairs.add(pair);
                } else if (pairs.length == 1) {
                    NameValuePair pair = new BasicNameValuePair(pairs[0], null);
                    namevaluepairs.add(pair);
                } else {
                    logger.log("Error in saved pair");
                }
            }

            StatusLine statusLine = null;
            try {
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(ServerConfig.PLATFORM_API_URL);
                post.setEntity(new UrlEncodedFormEntity(namevaluepairs));
                HttpResponse response = client.execute(post);

                statusLine = response.getStatusLine();
                // Counts use the declared content lengths of the request and response entities.
                cacheManager.addBytesSent(post.getEntity().getContentLength());
                cacheManager.addBytesReceived(response.getEntity().getContentLength());
                // Nulling the list records that the request completed, which the delete test below
                // relies on.
                namevaluepairs = null;


            } catch (ClientProtocolException e) {
                errorText = "Get metadata ClientProtocolException: " + e.toString();
            } catch (IOException e) {
                errorText = "Get metadata IOException: " + e.toString();
            } catch (Exception e) {
                errorText = "Get metadata Exception: " + e.toString();
            }

            // Removed after every attempt that gets this far, so a failed file can be picked up
            // again on the next cache scan.
            CachedNetworkManager.removePending(file.getAbsolutePath());
            if (namevaluepairs == null && statusLine.getStatusCode() == 200) {
                file.delete();
            }
            // Non-200 responses and attempts with no response are reported; with no response,
            // reportUploadStatus replaces this error text with a generic one.
            if (statusLine == null || statusLine.getStatusCode() != 200) {
                cacheManager.reportUploadStatus(statusLine, errorText);
            }

            return;
        }


    }
}
