/*
 * Holds one recorded video's readings as strings and carries it through caching and upload.
 * buildParams turns the fields into POST name-value pairs, and saveReport writes them through the
 * owner to <timestamp>.txt in cacheDir, moves the ZIP there as <timestamp>.zip and writes
 * <timestamp>.vid with the video id. loadReport rebuilds a report from those three files, and
 * upload hands it to a VideoUploadTask, which reads params, videoId and the names and sets the
 * uploading and uploaded flags.
 */
package com.lanlevel.app;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.apache.http.message.BasicNameValuePair;

/**
 Metadata associated with a recorded video.
 */
class VideoReport {
    /**
     * -1 means the server has not assigned an id yet, which makes VideoUploadTask post the
     * metadata first.
     */
    protected int videoId;

    protected long timestamp;

    protected String sensorX;
    protected String sensorY;
    protected String sensorZ;
    protected String latitude;
    protected String longitude;
    protected String speed;
    protected String frameTimestamps;
    // a single number.
    protected int frames;

    public String videoType;

    protected String followDistance;
    protected String followSeconds;

    protected String orientation;

    protected String zipName;

    final ReportUploader owner;

    /**
     * Holds each report's .txt, .zip and .vid files; the ZIP starts out in the app cache dir of
     * context.
     */
    final String cacheDir;

    protected Context context;

    /**
     Base name of the cached report files, which is the timestamp.
     */
    String baseName;

    /**
     The parameters to send to the server.
     */
    List params;

    protected boolean uploaded;
    protected boolean uploading;

    VideoReport(ReportUploader owner) {
        this.owner = owner;
        this.cacheDir = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/Lanlevel/cache";
        zipName = null;
        videoId = -1;
        baseName = null;
        uploaded = false;
        uploading = false;
    }

    /**
     * Each value is joined to an empty string, so a null field is sent as the text null;
     * buildParams must run before saveReport.
     */
    protected void buildParams() {
        params = new ArrayList();
        params.add(new BasicNameValuePair("device_id", ReportUploader.deviceId));
        params.add(new BasicNameValuePair("platform_id", ReportUploader.platformId));
        params.add(new BasicNameValuePair("msg_type", "22"));
        params.add(new BasicNameValuePair("msg", ""));
        params.add(new BasicNameValuePair("time", timestamp + ""));
        params.add(new BasicNameValuePair("sensor_x_readings", "" + sensorX));
        params.add(new BasicNameValuePair("sensor_y_readings", "" + sensorY));
        params.add(new BasicNameValuePair("sensor_z_readings", "" + sensorZ));
        params.add(new BasicNameValuePair("latitude_readings", "" + latitude));
        params.add(new BasicNameValuePair("longitude_readings", "" + longitude));
        params.add(new BasicNameValuePair("speed_readings", "" + speed));
        params.add(new BasicNameValuePair("frame_timestamps", "" + frameTimestamps));
        params.add(new BasicNameValuePair("frames", "" + frames));
        params.add(new BasicNameValuePair("video_type", "" + videoType));
        params.add(new BasicNameValuePair("follow_distance_readings", "" + followDistance));
        params.add(new BasicNameValuePair("follow_seconds_readings", "" + followSeconds));
        params.add(new BasicNameValuePair("orientation", "" + orientation));
    }

    /**
     * Returns the base name, such as 12345 for timestamp 12345, or null if saving the parameters
     * fails, in which case no file is moved; context and zipName must be set first.
     */
    public String saveReport() {
        assert params != null;
        baseName = timestamp + "";

        // The parameters going to the server as the arguments of the POST.
        String paramsFilename = cacheDir + "/" + baseName + ".txt";
        if (! owner.saveParams(paramsFilename, params)) {
            return null;
        } 

        // Move the ZIP into the report cache.
        File f = new File(context.getCacheDir(), zipName);
        File zipFile = new File(cacheDir, baseName + ".zip");
        RectUtils.moveFile(
            context.getCacheDir().toString(),
            zipName, 
            cacheDir, zipFile.getName());

        // The .vid file holds -1 until the server has assigned an id.
        writeVideoId(); 

        return baseName;
    }

    public void writeVideoId() {
        try {
            BufferedWriter out = new BufferedWriter(
                new FileWriter(cacheDir + "/" + baseName + ".vid"));
            out.write(Integer.toString(videoId));
            out.newLine();
            out.close();
        } catch (IOException e){
            e.printStackTrace();
        }
    }

    /**
     * A missing .vid file leaves videoId as it was, -1 for a fresh report.
     */
    public void readVideoId() {
        Scanner sc;
        try {
            sc = new Scanner(new File(cacheDir + "/" + baseName + ".vid"));
            videoId = sc.nextInt();            
        } catch (FileNotFoundException e){
            e.printStackTrace();
        }
    }

    /**
     Reads an existing text report and all its parameters.
     */
    public void loadReport(String reportBasename) {
        // The name must be the decimal timestamp given by saveReport, or parseLong throws.
        baseName = reportBasename;
        String paramsFilename = cacheDir + "/" + baseName + ".txt";
        params = owner.readParams(paramsFilename); 

        // Parse the timestamp from the name.
        timestamp = Long.parseLong(baseName);
        // This zipName names the file in cacheDir, not in the app cache dir.
        zipName = baseName + ".zip";
        readVideoId();
    }

    public void upload() {
        // The flag is set before the task starts so repeated calls start at most one upload; the
        // thread-pool executor lets several reports upload at once.
        if (! uploading && ! uploaded) {
            uploading = true;
            // Create the uploader task.
            new VideoUploadTask(this).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        }
    }
}
