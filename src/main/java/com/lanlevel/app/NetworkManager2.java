/*
 * Sends the device's reports to the data center by HTTP POST, each report type on its own
 * AsyncTask run on the shared thread pool. GPS and follow records collect in buffers; at the
 * threshold the whole buffer moves into a new task and goes up as one semicolon-joined message.
 * Sign images and blackbox videos take two requests: a form post whose reply holds a record id,
 * then a multipart upload of the file renamed after platform and id. Completed requests add their
 * entity lengths to the byte counters. The constructor must run first, as it creates the buffers
 * and task lists the other methods use.
 */
package com.lanlevel.app;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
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
 * <H1> Data Handling by the NetworkManager </H1>
 * NetworkManager is used to handle all upload processes from the device to the data center. Each
 * type of data is uploaded by its own inner AsyncTask class. Some data types (GPS and
 * FollowDistance) are aggregated, while the others consist of a single record.
 */
public class NetworkManager2 {

    /** <H2> Instance Variables for NetworkManager</H2>
     * 1. LanlevelLib: shared with LanlevelLib object. Must be not null to function properly.
     * 2. logger: used to log all expected info and errors.
     * 3. String TAG: self explaining
     * 4. platformURL, signUploadURL, videoUploadURL: URLs used to send data to data center.
     * 5. platform_id: platform(app) id
     * 6. device_id: device id
     * 7. Number of records variables: number of records needed to aggregate between uploads
     *
     */
    private static LanlevelLib AL;
    /**
     * logger is per instance while the other fields are static, so a second NetworkManager2
     * replaces AL, the ids and every task list for all instances.
     */
    private Tools.VersatileLogger logger;
    /**
     * Passed to the logger created in the constructor, so every log line from this class carries
     * this tag.
     */
    private static String TAG = "### NetM";
    /**
     * Every report type posts its form here first; the msg_type field tells the server which kind
     * of report it is.
     */
    private static String platformURL = "https://data.telemetry.example/api_v1/platform.php";
    /**
     * Receives only the sign image file, and only after the form post to platformURL has returned
     * a record id.
     */
    private static String signUploadURL = "https://data.telemetry.example/platform_upload_sign";
    /**
     * Receives only the video zip, after the video form post to platformURL has returned its
     * record id.
     */
    private static String videoUploadURL = "https://data.telemetry.example/platform_upload_video";
    /**
     * Set by the constructor and sent as a form field with every report posted to platformURL.
     */
    protected static String device_id = null;
    protected static String platform_id = null;
    /**
     * Threshold for aggregation: the 60th appended GPS record triggers one upload carrying all 60,
     * then the buffer starts again empty; a batch that fails on the network goes back into it.
     */
    private static int NUMBER_OF_GPS_RECORDS_TO_STAGE = 60;
    /**
     * Same rule as the GPS threshold, applied to the follow buffer and its task list.
     */
    private static int NUMBER_OF_FOLLOW_RECORDS_TO_STAGE = 60;

    /**
     * Constructor for NetworkManager, creates the upload buffers and task lists.
     * @param ALIn must be initialized and not null
     * @param platform_idIn platform id for this platform
     * @param device_idIn device id used to communicate with data centre
     */
    public NetworkManager2(LanlevelLib ALIn, String platform_idIn, String device_idIn) {
        // Each instance gets its own logger; setMethod on the next line is called on the class
        // itself, not on this logger.
        logger = new Tools.VersatileLogger(TAG);
        Tools.VersatileLogger.setMethod(Tools.methods.AndroidHash);
        // AL must be set before any video or sign call, since initiateVideoRecording reads AL.BM
        // and the sign and video tasks read AL.context to find the cache directory.
        AL = ALIn;

        platform_id = platform_idIn;
        device_id = device_idIn;

        // Until these lists exist, any append or start call hits a null list and throws, so no
        // report may be passed in before construction.
        GPSReportTasks = new ArrayList<GPSReport_AsyncTask>();
        ongoingGPSReports = new ArrayList<GPSReport>();
        FollowReportTasks = new ArrayList<FollowReport_AsyncTask>();
        ongoingFollowReports = new ArrayList<FollowReport>();
        SignReportTasks = new ArrayList<SignReport_AsyncTask>();
        VideoReportTasks = new ArrayList<VideoReport_AsyncTask>();
        DeviceInfoReportTasks = new ArrayList<DeviceInfoReport_AsyncTask>();
    }

    /** Data Usage Management **/
    long bytesUploaded = 0;
    long bytesDownloaded = 0;
    /**
     * One monitor for both counters, separate from the buffer locks, so counting bytes does not
     * wait on an append.
     */
    Object lock = new Object();
    private void addToUpload(long bytes) {
        synchronized (lock) {
            bytesUploaded += bytes;
        }
    }
    private void addToDownload(long bytes) {
        synchronized (lock) {
            bytesDownloaded += bytes;
        }
    }
    /**
     * Sum of request and response entity lengths as each entity reports them; for example 1,200
     * bytes sent and 300 received give 1,500.
     */
    protected long getDataUsage() {
        return bytesUploaded + bytesDownloaded;
    }

    /** <H2>Data Upload Buffers</H2>
     * Fields which are buffers for data to be uploaded.
     * ArrayList<*>ongoingX: records of a particular type of data which are added to, then uploaded
     * once a certain threshold of records have been added.
     * ArrayList<**_AsyncTask>XTasks: AsyncTasks associated with uploading certain areas of data.
     */
    private static ArrayList<GPSReport_AsyncTask> GPSReportTasks;
    /**
     * Per-instance buffer that also serves as the lock for appends and for failed batches being
     * put back.
     */
    private ArrayList<GPSReport> ongoingGPSReports;
    /**
     * Runs on the caller's thread; because the add, the copy and the clear all happen inside one
     * lock, a record appended from another thread lands either in this batch or in the next one.
     */
    protected void appendGPSReport (GPSReport gpsIn) {
        synchronized (ongoingGPSReports) {
            ongoingGPSReports.add(gpsIn);
            // The check is >= rather than ==, so a buffer already past the threshold after a
            // failed batch is put back still triggers on the next append.
            if (ongoingGPSReports.size() >= NUMBER_OF_GPS_RECORDS_TO_STAGE) {
                GPSReport_AsyncTask newGPSTask = new GPSReport_AsyncTask();
                // Hands over the buffer: the task keeps its own copy and the buffer is emptied, so
                // the next append starts a new batch.
                newGPSTask.populateGPSReports(NetworkManager2.this.ongoingGPSReports);
                GPSReportTasks.add(newGPSTask);
                // Must follow the add just above, because startGPSUpload runs whichever task is
                // last in the list.
                startGPSUpload();
            }
        }
    }
    protected void startGPSUpload() {
        // THREAD_POOL_EXECUTOR lets uploads run side by side rather than one after another; an
        // AsyncTask can be executed only once, so a call must come right after a new task is
        // added.
        GPSReportTasks.get(GPSReportTasks.size() - 1).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

    private  static ArrayList<FollowReport_AsyncTask> FollowReportTasks;
    private ArrayList<FollowReport> ongoingFollowReports;
    /**
     * Same flow as appendGPSReport, buffered in ongoingFollowReports and locked on that list.
     */
    protected void appendFollowReport(FollowReport followIn) {
        synchronized (ongoingFollowReports) {
            ongoingFollowReports.add(followIn);
            if(ongoingFollowReports.size() >= NUMBER_OF_FOLLOW_RECORDS_TO_STAGE) {
                FollowReport_AsyncTask newFollowTask = new FollowReport_AsyncTask();
                newFollowTask.populateFollowReports(ongoingFollowReports);
                FollowReportTasks.add(newFollowTask);
                startFollowUpload();
            }
        }
    }
    /**
     * Runs the most recently added follow task, so it relies on appendFollowReport having just
     * added one.
     */
    protected  void startFollowUpload() {
        FollowReportTasks.get(FollowReportTasks.size() - 1).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

    private static ArrayList<SignReport_AsyncTask> SignReportTasks;
    /**
     * Signs are not buffered: each report gets its own new task, which is started at once on the
     * thread pool.
     */
    protected void startSignUpload(TrafficSignImageReport signIn) {
        SignReport_AsyncTask newSignTask = new SignReport_AsyncTask();
        newSignTask.populateSignReport(signIn);
        SignReportTasks.add(newSignTask);
        SignReportTasks.get(SignReportTasks.size() - 1).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

    private static ArrayList<VideoReport_AsyncTask> VideoReportTasks;
    /**
     * Static hand-off between initiateVideoRecording, which creates the task, and
     * uploadVideoRecording, which fills and runs it; a second initiate before the upload replaces
     * the first task.
     */
    private static VideoReport_AsyncTask newVideoTask;
    /**
     * Starts blackbox recording and prepares the video task only when a blackbox manager exists
     * and is in its preEvent state; otherwise the call does nothing. The task's time is also given
     * to the manager as a string timestamp, so both carry the same millisecond value.
     */
    protected void initiateVideoRecording(Context context, float[] accelerometerReadings,
                                          String cause) {
        // Serializes concurrent calls on this instance so the state check, the trigger and the
        // task creation happen as one step.
        synchronized (this) {
            if (AL.BM != null && AL.BM.blackboxState == BasicBlackboxManager.blackboxStates.preEvent){

                AL.BM.triggerRecording();
                newVideoTask = new VideoReport_AsyncTask();
                newVideoTask.context = context;
                newVideoTask.time = System.currentTimeMillis();
                newVideoTask.video_type = cause;
                AL.BM.setTimestamp("" + newVideoTask.time);
            }
        }
    }
    /**
     * Precondition: initiateVideoRecording has created newVideoTask. This fills in the recorded
     * data, leaves both follow fields as empty strings and executes the task; zip_file_nameIn
     * names a file in the app cache directory, where the task looks for it.
     */
    public void uploadVideoRecording(String zip_file_nameIn, String sensor_x_readingsIn,
         String sensor_y_readingsIn, String sensor_z_readingsIn, String latitude_readingsIn,
         String longitude_readingsIn, String speed_readingsIn, int framesIn) {
        newVideoTask.zip_file_name = zip_file_nameIn;
        newVideoTask.sensor_x_readings = sensor_x_readingsIn;
        newVideoTask.sensor_y_readings = sensor_y_readingsIn;
        newVideoTask.sensor_z_readings = sensor_z_readingsIn;
        newVideoTask.latitude_readings = latitude_readingsIn;
        newVideoTask.longitude_readings = longitude_readingsIn;
        newVideoTask.speed_readings = speed_readingsIn;
        newVideoTask.frames = framesIn;
        newVideoTask.follow_distance_readings = "";
        newVideoTask.follow_seconds_readings = "";
        VideoReportTasks.add(newVideoTask);
        VideoReportTasks.get(VideoReportTasks.size() - 1).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

    private static ArrayList<DeviceInfoReport_AsyncTask> DeviceInfoReportTasks;
    /**
     * Like signs, each device report gets its own new task that starts immediately.
     */
    protected void startDeviceInfoUpload(DeviceInfoReport deviceInfoIn) {
        DeviceInfoReport_AsyncTask newDeviceInfoTask = new DeviceInfoReport_AsyncTask();
        newDeviceInfoTask.populateDeviceInfoReport(deviceInfoIn);
        DeviceInfoReportTasks.add(newDeviceInfoTask);
        DeviceInfoReportTasks.get(DeviceInfoReportTasks.size() - 1).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

    /** <H2> Upload Classes </H2>
     * These are the implemented AsyncTask subclasses used for uploading each type of data.
     */
    private class GPSReport_AsyncTask extends AsyncTask<Void, Integer, Void> {
        private static final String TAG = "tag";
        private ArrayList<GPSReport> gpsReports;
        protected void populateGPSReports(ArrayList<GPSReport> gpsReportsIn) {
            //note that this reference will be lost
            //it will be used for the upload and ultimately thrown away
            gpsReports = new ArrayList<GPSReport>(gpsReportsIn);
            // Clearing the caller's list is what empties the shared buffer; the copy made above
            // keeps this batch intact in case it must be put back.
            gpsReportsIn.clear();
        }
        @Override
        protected Void doInBackground(Void... start) {
            Thread.currentThread().setName("AsyncTask: NM->GPSReport");
            try {
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(platformURL);

                    // Each record is prefixed with ';', so records a, b and c give ";a;b;c", with
                    // a leading separator and none at the end.
                    StringBuilder sb = new StringBuilder();
                    for(GPSReport g : gpsReports) {
                        sb.append(";");
                        sb.append(g.uploadString());
                    }
                    String gpsMessage = sb.toString();

                    // device_id and platform_id come from the static fields set by the most recent
                    // constructor call.
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("device_id", device_id));
                    nameValuePairs.add(new BasicNameValuePair("platform_id", platform_id));
                    nameValuePairs.add(new BasicNameValuePair("msg_type", Report.GPS_REPORT_ID + ""));
                    nameValuePairs.add(new BasicNameValuePair("msg", gpsMessage));

                    // UrlEncodedFormEntity sends the pairs as application/x-www-form-urlencoded,
                    // so the ';' separators are escaped in transit and decode back on the server.
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    // execute blocks this pool thread until the reply arrives or an exception is
                    // thrown.
                    HttpResponse response = httpclient.execute(httppost);

                    // Counted only after the request returns, so a post that throws adds nothing
                    // to the totals.
                    addToUpload(httppost.getEntity().getContentLength());
                    addToDownload(response.getEntity().getContentLength());

                } catch (ClientProtocolException e) {
                    logger.LogE("GPS upload CPE " + e);
                    // The failed batch goes back ahead of records appended meanwhile, keeping time
                    // order; a 60-record batch put back leaves the buffer at the threshold, so the
                    // next append sends 61 records at once.
                    synchronized (ongoingGPSReports) { ongoingGPSReports.addAll(0, gpsReports); }
                } catch (IOException e) {
                    logger.LogE("GPS upload IOE " + e);
                    synchronized (ongoingGPSReports) { ongoingGPSReports.addAll(0, gpsReports); }
                } catch (Exception e) {
                    // Any other exception is only logged; the batch is not put back.
                    logger.LogE("GPS upload Exception " + e);
                }
            } catch (Exception e) {
                // Reached only by an exception thrown from inside one of the catch blocks above.
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Same steps as the GPS task, with the follow buffer, its lock and FOLLOW_REPORT_ID as the
     * message type.
     */
    private class FollowReport_AsyncTask extends AsyncTask<Void, Integer, Void> {
        private static final String TAG = "tag";
        private ArrayList<FollowReport> followReports;
        protected void populateFollowReports(ArrayList<FollowReport> followReportsIn) {
            //note that this reference will be lost
            //it will be used for the upload and ultimately thrown away
            followReports = new ArrayList<FollowReport>(followReportsIn);
            followReportsIn.clear();
        }
        @Override
        protected Void doInBackground(Void... start) {
            Thread.currentThread().setName("AsyncTask: NM->FollowReport");
            try {
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(platformURL);

                    StringBuilder sb = new StringBuilder();
                    for(FollowReport f : followReports) {
                        sb.append(";");
                        sb.append(f.uploadString());
                    }
                    String followMessage = sb.toString();

                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("device_id", device_id));
                    nameValuePairs.add(new BasicNameValuePair("platform_id", platform_id));
                    nameValuePairs.add(new BasicNameValuePair("msg_type", Report.FOLLOW_REPORT_ID + ""));
                    nameValuePairs.add(new BasicNameValuePair("msg", followMessage));

                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    HttpResponse response = httpclient.execute(httppost);

                    addToUpload(httppost.getEntity().getContentLength());
                    addToDownload(response.getEntity().getContentLength());

                } catch (ClientProtocolException e) {
                    logger.LogE("follow upload CPE " + e);
                    // Puts the batch back at the front of the follow buffer, with the same effect
                    // on the next append as for GPS.
                    synchronized (ongoingFollowReports) { ongoingFollowReports.addAll(0, followReports); }
                } catch (IOException e) {
                    logger.LogE("follow upload IOE " + e);
                    synchronized (ongoingFollowReports) { ongoingFollowReports.addAll(0, followReports); }
                } catch (Exception e) {
                    logger.LogE("follow upload Exception " + e);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Uploads one sign in two requests: the report text to platformURL, whose reply gives the
     * record id, then the image file under a name built from that id.
     */
    private class SignReport_AsyncTask extends AsyncTask<Void, Integer, Void> {
        private static final String TAG = "tag";
        private TrafficSignImageReport signReport;
        protected String img_file_name;
        protected Context context;
        protected void populateSignReport(TrafficSignImageReport signReportIn) {
            signReport = signReportIn;
        }
        @Override
        protected Void doInBackground(Void... start) {
            int image_id = -1;
            Thread.currentThread().setName("AsyncTask: NM->SignReport");
            try {
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(platformURL);

                    StringBuilder signMessageBuilder = new StringBuilder();
                    // Same ';'-prefixed format as the batched reports, holding a single record.
                    signMessageBuilder.append(";");
                    signMessageBuilder.append(signReport.uploadString());
                    String signMessage = signMessageBuilder.toString();

                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("device_id", device_id));
                    nameValuePairs.add(new BasicNameValuePair("platform_id", platform_id));
                    nameValuePairs.add(new BasicNameValuePair("msg_type", Report.TRAFFIC_SIGN_REPORT_ID + ""));
                    nameValuePairs.add(new BasicNameValuePair("msg", signMessage));

                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    HttpResponse response = httpclient.execute(httppost);
                    // For a body such as "ok id: 42<br>", the text between "id: " and "<br" is
                    // "42", giving 42; a missing marker or non-numeric text throws, the catches
                    // below swallow it and image_id stays -1.
                    String responseContent = EntityUtils.toString(response.getEntity());
                    // the server answers with the new record id as "id: <n><br"
                    image_id = Integer.parseInt(responseContent.substring(
                            responseContent.indexOf("id: ") + 4, responseContent.indexOf("<br")));

                    addToUpload(httppost.getEntity().getContentLength());
                    addToDownload(response.getEntity().getContentLength());

                } catch (ClientProtocolException e) {
                } catch (IOException e) {
                } catch (Exception e) {
                }

                // -1 means the first post or its parsing failed; throwing here skips the image
                // upload and lands in the outer catch, which prints the stack trace.
                if (image_id == -1) {
                    throw new Exception("No image id found.");
                }

                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(signUploadURL);

                try {
                    MultipartEntity entity = new MultipartEntity();

                    // signReport.filename is looked up in the app cache directory; the rename
                    // gives the server a name such as p7_42.jpg for platform p7 and record 42.
                    File old_file = new File(AL.context.getCacheDir(), signReport.filename);
                    File new_file = new File(AL.context.getCacheDir(), platform_id + "_"
                            + image_id + ".jpg");
                    old_file.renameTo(new_file);
                    // platformPartner carries the platform id as a plain text part beside the
                    // image file part.
                    entity.addPart("platformPartner", new StringBody(platform_id));
                    entity.addPart("imageAttachment", new FileBody(new_file));
                    httppost.setEntity(entity);

                    HttpResponse response = httpclient.execute(httppost);

                    // The image lives under its new name after the rename; it is deleted once the
                    // server has taken it (status 200).
                    if (response.getStatusLine().getStatusCode() == 200) {
                        new_file.delete();
                    } else {
                        logger.LogE("upload image status " + response.getStatusLine());
                    }

                    addToUpload(httppost.getEntity().getContentLength());
                    addToDownload(response.getEntity().getContentLength());

                } catch (ClientProtocolException e) {
                    logger.LogE("upload image CPE " + e);
                } catch (IOException e) {
                    logger.LogE("upload image IOE " + e);
                } catch (Exception e) {
                    logger.LogE("upload image Exception " + e);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Holds one blackbox event; its fields are filled by initiateVideoRecording and
     * uploadVideoRecording before execution and read on the pool thread.
     */
    private class VideoReport_AsyncTask extends AsyncTask<Void, Integer, Void> {
        private static final String TAG = "tag";
        protected long time;
        public String video_type;
        protected String zip_file_name;
        protected String sensor_x_readings;
        protected String sensor_y_readings;
        protected String sensor_z_readings;
        protected String latitude_readings;
        protected String longitude_readings;
        protected String speed_readings;
        protected int frames;
        protected String follow_distance_readings;
        protected String follow_seconds_readings;
        protected Context context;

        @Override
        protected Void doInBackground(Void... start) {
            int video_id = -1;
            Thread.currentThread().setName("AsyncTask: NM->VideoReport");
            try {
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(platformURL);

                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("device_id", device_id));
                    nameValuePairs.add(new BasicNameValuePair("platform_id", platform_id));
                    nameValuePairs.add(new BasicNameValuePair("msg_type", Report.VIDEO_REPORT_ID + ""));
                    // msg stays empty for videos; the readings travel as their own form fields
                    // instead.
                    nameValuePairs.add(new BasicNameValuePair("msg", ""));
                    nameValuePairs.add(new BasicNameValuePair("time", time + ""));
                    // Concatenating with "" turns a null reading into the text "null" instead of
                    // throwing.
                    nameValuePairs.add(new BasicNameValuePair(
                            "sensor_x_readings", sensor_x_readings + ""));
                    nameValuePairs.add(new BasicNameValuePair(
                            "sensor_y_readings", sensor_y_readings + ""));
                    nameValuePairs.add(new BasicNameValuePair(
                            "sensor_z_readings", sensor_z_readings + ""));
                    nameValuePairs.add(new BasicNameValuePair(
                            "latitude_readings", latitude_readings + ""));
                    nameValuePairs.add(new BasicNameValuePair(
                            "longitude_readings", longitude_readings + ""));
                    nameValuePairs.add(new BasicNameValuePair(
                            "speed_readings", speed_readings + ""));
                    nameValuePairs.add(new BasicNameValuePair("frames", frames + ""));
                    nameValuePairs.add(new BasicNameValuePair("video_type", video_type + ""));
                    nameValuePairs.add(new BasicNameValuePair(
                            "follow_distance_readings", follow_distance_readings + ""));
                    nameValuePairs.add(new BasicNameValuePair(
                            "follow_seconds_readings", follow_seconds_readings + ""));

                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    HttpResponse response = httpclient.execute(httppost);
                    String responseContent = EntityUtils.toString(response.getEntity());

                    // the server answers with the new record id as "id: <n><br"
                    video_id = Integer.parseInt(responseContent.substring(
                            responseContent.indexOf("id: ") + 4, responseContent.indexOf("<br")));

                    addToUpload(httppost.getEntity().getContentLength());
                    addToDownload(response.getEntity().getContentLength());

                } catch (ClientProtocolException e) {
                } catch (IOException e) {
                } catch (Exception e) {
                }

                // As with signs, a missing id skips the zip upload and ends in the outer catch.
                if (video_id == -1) {
                    throw new Exception("No image id found.");
                }

                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(videoUploadURL);

                try {
                    MultipartEntity entity = new MultipartEntity();

                    // zip_file_name must already be in the cache directory; it is renamed to
                    // platform id, underscore, video id and ".zip", for example p7_7.zip, before
                    // upload.
                    File old_file = new File(AL.context.getCacheDir(), zip_file_name);
                    File new_file = new File(AL.context.getCacheDir(), platform_id + "_"
                            + video_id + ".zip");
                    old_file.renameTo(new_file);
                    entity.addPart("platformPartner", new StringBody(platform_id));
                    entity.addPart("videoAttachment", new FileBody(new_file));
                    httppost.setEntity(entity);

                    HttpResponse response = httpclient.execute(httppost);

                    // Reads the whole reply line by line before the status is checked.
                    BufferedReader rd = new BufferedReader(new InputStreamReader(response.
                            getEntity().getContent()));

                    String body = "";
                    String content = "";
                    while ((body = rd.readLine()) != null)
                    {
                        content += body + "\n";
                    }

                    // The zip lives under its new name after the rename; it is deleted once the
                    // server has taken it (status 200).
                    if (response.getStatusLine().getStatusCode() == 200) {
                        new_file.delete();
                    } else {
                        logger.LogE("upload video status " + response.getStatusLine());
                    }

                    addToUpload(httppost.getEntity().getContentLength());
                    addToDownload(response.getEntity().getContentLength());

                } catch (ClientProtocolException e) {
                    logger.LogE("upload video CPE " + e);
                } catch (IOException e) {
                    logger.LogE("upload video IOE " + e);
                } catch (Exception e) {
                    logger.LogE("upload video Exception " + e);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Sends one device description as a single form post; unlike signs and videos, nothing is
     * parsed from the reply.
     */
    private class DeviceInfoReport_AsyncTask extends AsyncTask<Void, Integer, Void> {
        private static final String TAG = "tag";
        private DeviceInfoReport deviceInfoReport;
        protected void populateDeviceInfoReport(DeviceInfoReport deviceInfoReportIn) {
            deviceInfoReport = deviceInfoReportIn;
        }
        @Override
        protected Void doInBackground(Void... start) {
            Thread.currentThread().setName("AsyncTask: NM-DeviceInfoReport");
            try {
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(platformURL);

                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("device_id", device_id));
                    nameValuePairs.add(new BasicNameValuePair("platform_id", platform_id));
                    nameValuePairs.add(new BasicNameValuePair("msg_type", Report.DEVICE_INFO_REPORT_ID + ""));
                    // msg is empty; the device fields follow as separate pairs, each turned to
                    // text by concatenating with "".
                    nameValuePairs.add(new BasicNameValuePair("msg", ""));

                    nameValuePairs.add(new BasicNameValuePair("time", deviceInfoReport.time + ""));
                    nameValuePairs.add(new BasicNameValuePair(
                            "app_version", deviceInfoReport.app_version + ""));
                    nameValuePairs.add(new BasicNameValuePair(
                            "augarylib_version", deviceInfoReport.augarylib_version + ""));
                    nameValuePairs.add(new BasicNameValuePair(
                            "platform_id", deviceInfoReport.platform_id + ""));
                    nameValuePairs.add(new BasicNameValuePair(
                            "orientation_x", deviceInfoReport.orientation_x + ""));
                    nameValuePairs.add(new BasicNameValuePair(
                            "orientation_y", deviceInfoReport.orientation_y + ""));
                    nameValuePairs.add(new BasicNameValuePair(
                            "orientation_z", deviceInfoReport.orientation_z + ""));
                    nameValuePairs.add(new BasicNameValuePair(
                            "using_follow_distance", deviceInfoReport.using_follow_distance + ""));
                    nameValuePairs.add(new BasicNameValuePair(
                            "using_tsr", deviceInfoReport.using_tsr + ""));
                    nameValuePairs.add(new BasicNameValuePair(
                            "using_blackbox", deviceInfoReport.using_blackbox + ""));
                    nameValuePairs.add(new BasicNameValuePair(
                            "manufacturer", deviceInfoReport.manufacturer + ""));
                    nameValuePairs.add(new BasicNameValuePair(
                            "model", deviceInfoReport.model + ""));
                    nameValuePairs.add(new BasicNameValuePair(
                            "serial_number", deviceInfoReport.serial_number + ""));
                    nameValuePairs.add(new BasicNameValuePair(
                            "package_name", deviceInfoReport.package_name + ""));
                    nameValuePairs.add(new BasicNameValuePair("misc", deviceInfoReport.misc + ""));

                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));


                    HttpResponse response = httpclient.execute(httppost);
                    // Reads the reply body to its end; the text itself is discarded.
                    EntityUtils.toString(response.getEntity());

                    addToUpload(httppost.getEntity().getContentLength());
                    addToDownload(response.getEntity().getContentLength());

                } catch (ClientProtocolException e) {
                } catch (IOException e) {
                } catch (Exception e) {
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

}
