/*
 * Uploads one cached report in the background in two steps. If the report has no video id, it
 * posts the saved parameters to the platform API, reads the id from the reply and renames the ZIP
 * to <platformId>-<videoId>.zip; it then writes the id to the .vid file and posts that ZIP with
 * the platform id as a multipart form. Only a 200 reply deletes the three cached files and sets
 * uploaded; any failure clears uploading and keeps the files, and because the id is already stored
 * a later try skips the metadata post. Byte counts for both posts go to the owner.
 */
package com.lanlevel.app;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

class VideoUploadTask extends AsyncTask<Void,Void,Void> {
    private static final String filePrefix = "VRAS";

    final VideoReport report;

    VideoUploadTask(VideoReport report) {
        super();
        this.report = report;
    }

    protected Void doInBackground(Void... unused) {
        report.uploading = true;
        boolean success = false;

        // Names the pool thread so this upload can be told apart in thread dumps.
        Thread.currentThread().setName("AsyncTask: NM->VideoReport");
        try {
            HttpResponse response;

            // If we do not already have a videoId assigned to this file,
            // upload the metadata for the video.
            if (report.videoId == -1) {
                // Every exception in this step is swallowed; a failure leaves videoId at -1 for
                // the check below.
                try {
                    HttpClient client = new DefaultHttpClient(); 
                    HttpPost post = new HttpPost(ServerConfig.PLATFORM_API_URL);
                    UrlEncodedFormEntity e = new UrlEncodedFormEntity(report.params);
                    post.setEntity(e);

                    // Execute HTTP Post Request
                    response = client.execute(post);
                    String responseString = 
                        EntityUtils.toString(response.getEntity());

                    // Parse the id from the response.
                    int openTagIndex = responseString.indexOf("id: ");
                    int idPrefixLength = 4;
                    int closeTagIndex = responseString.indexOf("<br");
                    report.videoId = Integer.parseInt(
                        responseString.substring(
                            openTagIndex + idPrefixLength, closeTagIndex));

                    // Counted only once the id has been parsed, so a failed parse counts no bytes.
                    report.owner.addBytesSent(post.getEntity().getContentLength());
                    report.owner.addBytesReceived(
                        response.getEntity().getContentLength());

                    // Once we know the videoID, rename the zip to the
                    // name built from the platform id and the video id.
                    if(report.videoId != -1){ 
                        (new File(report.cacheDir + "/" + report.baseName + ".zip")).
                            renameTo(new File(report.cacheDir + "/" + ReportUploader.platformId + 
                                "-" + report.videoId + 
                                ".zip"));
                    } 
                } catch (ClientProtocolException e) {
                } catch (IOException e) {
                } catch (Exception e) {
                }
            }

            // Still -1 means the metadata post failed and the throw reaches the outer catch;
            // otherwise the id is saved to .vid so a retry goes straight to the file post.
            if (report.videoId == -1) {
                report.uploading = false;
                throw new Exception("No video id found.");
            }
            
            // Now that we know the videoId, write it out.
            report.writeVideoId();

            HttpClient client = new DefaultHttpClient(); 
            HttpPost httppost = new HttpPost(ServerConfig.UPLOAD_VIDEO_URL);

            BufferedReader reader;
            String line;
         
            try {
              
                MultipartEntity mpEntity = new MultipartEntity();
            
                // The ZIP is found under the name given by the rename, not under baseName.
                File file = new File(
                    report.cacheDir + "/" + ReportUploader.platformId 
                    + "-" + report.videoId + ".zip");
                mpEntity.addPart(
                    "platformPartner", 
                    new StringBody(ReportUploader.platformId));
                mpEntity.addPart("videoAttachment", new FileBody(file));
                httppost.setEntity(mpEntity);

                response = client.execute(httppost);
                reader = new BufferedReader(new InputStreamReader(
                    response.getEntity().getContent()));
                line = "";
                String responseString = "";
                while ((line = reader.readLine()) != null) {
                    responseString += line + "\n";
                }

                report.owner.addBytesSent(httppost.getEntity().getContentLength());
                report.owner.addBytesReceived(
                    response.getEntity().getContentLength());
                // Any status other than 200, even another 2xx, counts as failure.
                success = response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK;
            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            } catch (Exception e) {
            }
            // Only a file post answered with 200 counts; otherwise the throw jumps to the outer
            // catch and leaves the files for a later try.
            if (!success) {
                throw new Exception("Video not sent.");
            }
        } catch (Exception e) {
            // Clearing the flag lets a later upload() call start a new task; uploaded stays false.
            report.uploading = false;
        }
        // The ZIP is deleted under its renamed name; uploaded keeps upload() from ever starting
        // this report again.
        if (success && report.baseName != null) {
            // transmission finished, delete the text report and the video.
            (new File(report.cacheDir + "/" + report.baseName + ".txt")).delete();
            (new File(report.cacheDir + "/" + ReportUploader.platformId + "-" + report.videoId + ".zip")).delete();
            (new File(report.cacheDir + "/" + report.baseName + ".vid")).delete();
            report.uploaded = true;
            report.uploading = false;
        }

        return null;
    }
}
