package com.lanlevel.app.report;

import android.os.Environment;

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
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Posts the sign record as msg_type 15, reads the sign id from the reply, then uploads the image
 * under that id as a multipart POST.
 */
class TrafficSignUploadTask implements Runnable {

    /**
     * reference to manager for current network state
     */
    final CachedNetworkManager reporter;

    final List reportParams;
    Logger logger = null;

    /**
     * reference to containing reporter that manages the queue of report submission tasks
     */
    final TrafficSignReporter owner;

    /**
     * reference to file handle in cache directory
     */
    final File file;

    public TrafficSignUploadTask(TrafficSignReporter parent, CachedNetworkManager reporter, List reportParams, File file) {
        this.owner = parent;
        logger = null;

        this.reporter = reporter;
        this.file = file;
        this.reportParams = reportParams;
        logger = new Logger("TrafSRepR");
    }

    @Override
    public void run() {
        // Signals the start of a report using the TrafficSignReporter tag.
        reporter.notifyError(TrafficSignReporter.TAG);

        HttpResponse response;
        String err = null;
        StatusLine statusLine = null;
        String dataString = null;
        String imagePath = null;
        // Stays -1 unless the reply is parsed, which skips the image upload.
        int signId = -1;

        // if the list of elements does not follow the expected format
        if (reportParams.size() < 3 || !((String)reportParams.get(0)).contains(TrafficSignReporter.HEADER)) {
            // exit task
            return;
        }

        // extract the record string from the first parameter
        dataString = (String) reportParams.get(1);
        // extract the image path from the second parameter
        imagePath = (String) reportParams.get(2);
        // Always non-null, so the image step depends only on signId.
        File imageFile = new File(imagePath);

        try {
            // create a new HTTP client and post header
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(ServerConfig.PLATFORM_API_URL);

            // create list of data to POST
            List nameValuePairs = new ArrayList();

            nameValuePairs.add(new BasicNameValuePair("device_id", reporter.getAppKey()));
            nameValuePairs.add(new BasicNameValuePair("platform_id", reporter.getPlatformName()));
            nameValuePairs.add(new BasicNameValuePair("msg_type", "" + Report.TRAFFIC_SIGN_REPORT_ID));
            nameValuePairs.add(new BasicNameValuePair("msg", dataString));

            // create encoded form entity from parameters
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            // execute
            response = httpclient.execute(httppost);

            // get the status of the executed posting
            statusLine = response.getStatusLine();

            // Reads the reply as text once; the entity is not read again below.
            String reply = EntityUtils.toString(response.getEntity());

            // read the sign id from the server reply
            signId = Integer.parseInt(reply.substring(reply.indexOf("id: ") + 4, reply.indexOf("<br")));

            // update network throughput tracking
            reporter.addBytesSent(httppost.getEntity().getContentLength());
            reporter.addBytesReceived(response.getEntity().getContentLength());
        } catch (ClientProtocolException cpe) {
            err = "Get metadata ClientProtocolException: " + cpe.toString();
        } catch (IOException ioe) {
            err = "Get metadata IOException: " + ioe.toString();
        } catch (Exception e) {
            err = "Get metadata Exception: " + e.toString();
        }

        // if the server returned a sign id and an image file exists
        if (signId > 0 && imageFile != null) {
            // Reset so the final status reflects the image upload, not the record POST.
            statusLine = null;
            // create a new HTTP client and post header
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(ServerConfig.UPLOAD_SIGN_URL);

            // create temporary file with valid name reference
            File shortFile = new File( Environment.getExternalStorageDirectory() + CachedNetworkManager.CACHE_DIR_SUFFIX + "/" + reporter.getPlatformName() + "_" + signId + ".jpg" );

            try {
                // create new entity instance
                MultipartEntity entity = new MultipartEntity();
                // The rename result is not checked; FileBody then points at shortFile whether or
                // not it exists.
                imageFile.renameTo(shortFile);
                // create platformPartner parameter for POST
                entity.addPart("platformPartner", new StringBody(CachedNetworkManager.platformName));
                // add image attachment to entity
                entity.addPart("imageAttachment", new FileBody(shortFile));
                // assign the multipart entity to the HTTP POST
                httppost.setEntity(entity);

                // execute the HTTP POST and store the response
                response = httpclient.execute(httppost);

                // get the status of the executed posting
                statusLine = response.getStatusLine();

                reporter.addBytesSent(httppost.getEntity().getContentLength());
                reporter.addBytesReceived(response.getEntity().getContentLength());
                // if the posting was successful
                if (statusLine.getStatusCode() == 200) {
                    dataString = null;
                    // delete the short file from the cache directory
                    shortFile.delete();
                    // delete the image file from the cache directory
                    imageFile.delete();
                }
                // if the posting was successful
                if (statusLine.getStatusCode() == 200) {
                    dataString = null;
                    // delete the short file from the cache directory
                    shortFile.delete();
                }
                // otherwise
                else {
                    // revert the file to the original name
                    shortFile.renameTo(new File(imagePath));
                }
            } catch (ClientProtocolException cpe) {
                err = "Get metadata ClientProtocolException: " + cpe.toString();
            } catch (IOException ioe) {
                err = "Get metadata IOException: " + ioe.toString();
            } catch (Exception e) {
                err = "Get metadata Exception: " + e.toString();
            }

            // if the file has not yet been renamed
            if (shortFile.exists()) {
                // revert the file to the original name
                shortFile.renameTo(new File(imagePath));
            }
        }

        // Removed on all paths so the report can be queued again.
        CachedNetworkManager.removePending(file.getAbsolutePath());
        // if the report was uploaded successfully
        if (dataString == null && statusLine.getStatusCode() == 200) {
            // delete file from the cache directory
            file.delete();
        }

        // if the upload was not successful or the reply held no sign id
        if (statusLine==null || statusLine.getStatusCode() != 200 || signId <= 0) {
            // report the error to the reporter and log it
            reporter.reportUploadStatus(statusLine, err);
        }
    }
}
