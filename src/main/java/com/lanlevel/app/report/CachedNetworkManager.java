/*
 * Saves reports as text files in an external cache folder and uploads them when the connection
 * allows. Each report type has a handler class that is built either from a new report or from a
 * cached file's lines. uploadCache scans the folder, skips files already pending, and picks a
 * handler by the header text in each file's first line. A static pending list holds paths with an
 * upload in progress, so a rescan does not queue a file twice. Connecting queues a scan, and
 * disconnecting clears the pending list and the upload queue. Video reports take two calls,
 * startVideoReport then finishVideoReport, which share one static currentVideoReport.
 */
package com.lanlevel.app.report;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.lanlevel.app.LanlevelEngine;
import com.lanlevel.app.LanlevelNetworkPolicy;
import com.lanlevel.app.DeviceInfoReport;
import com.lanlevel.app.GpsReport;
import com.lanlevel.app.LocationReport;
import com.lanlevel.app.Logger;
import com.lanlevel.app.MetricsRecord;
import com.lanlevel.app.RecorderState;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.StatusLine;

public class CachedNetworkManager extends NetworkCacheBase {

    private static String TAG = "### " + CachedNetworkManager.class.getSimpleName();
    private GpsReporter gpsReportHandler;
    private FollowReporter followReportHandler;
    static final String FILE_EXTENSION = ".txt";
    /**
     * Set only while uploadCache runs; isUploading reads it without locking.
     */
    private boolean uploading = false;
    LanlevelNetworkPolicy networkPolicy;

    public CachedNetworkManager(LanlevelEngine application, String platformName, String appKey) {
        super(application, platformName, appKey);
        // Repeats the base constructor's writes to the static fields, so the newest manager's
        // values are what every reader sees.
        this.platformName = platformName;
        this.appKey = appKey;
        // pendingFiles is static, so building a second manager discards the paths the first one
        // recorded.
        pendingFiles = new ArrayList();
        gpsReportHandler = new GpsReporter(this);
        followReportHandler = new FollowReporter(this);
        NetworkInfo info = ((ConnectivityManager) application.context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Seeds the connection flags from the active network; later changes arrive through
        // setConnectionState.
        connected = info != null && info.isConnectedOrConnecting();
        // Wi-Fi is true only when the active network is connected or connecting and is of Wi-Fi
        // type.
        wifiConnected = connected && info.getType() == ConnectivityManager.TYPE_WIFI;
        logger = new Logger("CachNetMan2");
    }


    public void addGpsReport(GpsReport report) {
        gpsReportHandler.addReport(report);
    }


    public void addFollowReport(LocationReport report) {
        followReportHandler.addReport(report);
    }


    public void addTrafficSignReport(MetricsRecord rec) {
        // Only the constructor's effects matter; the handler object is not kept.
        new TrafficSignReporter(this, rec);
    }


    /**
     * Locked on this, so two triggers at once cannot both see PRE_EVENT and each start a report.
     * With no black box, or a state other than PRE_EVENT, the event is ignored; context and
     * acceleration are not used.
     */
    public void startVideoReport(Context context, float acceleration[], String eventType) {
        synchronized (this) {
            if (application.blackBox == null || application.blackBox.state != RecorderState.PRE_EVENT) {
                return;
            }
            application.blackBox.triggerEvent();

            currentVideoReport = new VideoReporter(this);
            currentVideoReport.startTime = System.currentTimeMillis();
            currentVideoReport.videoType = eventType;
            currentVideoReport.orientation = "" + application.orientation;
            // The event name is the start time in milliseconds, written as text.
            application.blackBox.setEventName("" + currentVideoReport.startTime);
        }
    }

    /**
     * Must follow startVideoReport, which creates currentVideoReport; follow-distance fields are
     * set empty because this path records none.
     */
    public void finishVideoReport(String zipFileName, String sensorXReadings, String sensorYReadings, String sensorZReadings, String latitudeReadings
            , String longitudeReadings, String speedReadings, String frameTimestamps, int frames) {

        currentVideoReport.zipFileName = zipFileName;
        currentVideoReport.sensorXReadings = sensorXReadings;
        currentVideoReport.sensorYReadings = sensorYReadings;
        currentVideoReport.sensorZReadings = sensorZReadings;
        currentVideoReport.latitudeReadings = latitudeReadings;
        currentVideoReport.longitudeReadings = longitudeReadings;
        currentVideoReport.speedReadings = speedReadings;
        currentVideoReport.frameTimestamps = frameTimestamps;
        currentVideoReport.frames = frames;


        currentVideoReport.followDistanceReadings = "";
        currentVideoReport.followSecondsReadings = "";
        currentVideoReport.submitPending();
    }


    public void addDeviceInfoReport(DeviceInfoReport m) {
        new ReportSubmitter(this, m);
    }


    /**
     * Linear search under the pendingFiles monitor, comparing exact strings, so callers must pass
     * getAbsolutePath to match what addPending stored.
     */
    static boolean isPending(String path) {
        synchronized (pendingFiles) {
            for (String pendingPath : (List<String>) pendingFiles) {
                if (path.equals(pendingPath)) {
                    return true;
                }
            }

            return false;
        }
    }


    /**
     * Does not check for duplicates; uploadCache tests isPending before building a handler.
     */
    static void addPending(String path) {
        synchronized (pendingFiles) {
            pendingFiles.add(path);
            return;
        }
    }


    /**
     * Removes one occurrence; an absent path is ignored.
     */
    static void removePending(String path) {
        synchronized (pendingFiles) {
            pendingFiles.remove(path);
            return;
        }
    }


    /**
     * Creates the cache folder if needed and rethrows any failure, including a checked
     * IOException, without wrapping it.
     */
    public static String moveToCache(File src, String destName) {
        try {
            File cacheDir = new File(Environment.getExternalStorageDirectory() + CACHE_DIR_SUFFIX);
            if (!cacheDir.exists() && !cacheDir.mkdirs()) {
                throw new IOException("Can't create cache directory");
            }
            return moveFile(src, destName, cacheDir);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }


    /**
     * Copies through file channels and then deletes the source. A null destName keeps the source's
     * name, and an existing file with the destination name is overwritten.
     */
    public static String moveFile(File src, String destName, File destFolder) throws IOException {
        File dst = new File(destFolder, destName != null ? destName : src.getName());

        FileOutputStream fos = new FileOutputStream(dst);

        FileInputStream fis = new FileInputStream(src);
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            outChannel = fos.getChannel();
            inChannel = fis.getChannel();

            inChannel.transferTo(0, inChannel.size(), outChannel);
            // Closed here before the delete; the finally block closes it again, which a closed
            // channel ignores.
            inChannel.close();
            src.delete();
        } finally {

            if (inChannel != null) {
                inChannel.close();
            }
            if (outChannel != null) {
                outChannel.close();
            }
            if (fis != null) {
                fis.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
        return dst.getAbsolutePath();
    }


    /**
     * Synchronized with writeReportFile on this manager, so choosing a free name and creating the
     * file finish before another save on it can choose the same name.
     */
    public synchronized String saveReport(List list) {
        String filename = freeCacheName(FILE_EXTENSION);
        return writeReportFile(filename, list);
    }


    /**
     * The current milliseconds plus the extension; a file saved in the millisecond of another one
     * takes the next free name, not its file.
     */
    static String freeCacheName(String extension) {
        long ms = System.currentTimeMillis();
        // For example, at ms 1000 with 1000.txt present the name becomes 1001.txt, or later still
        // if that file exists too.
        while (new File(Environment.getExternalStorageDirectory() + CACHE_DIR_SUFFIX, ms + extension).exists()) {
            ms++;
        }
        return Long.toString(ms) + extension;
    }


    /**
     * Returns null when space is short, the folder cannot be made, or writing fails; otherwise it
     * returns the absolute path.
     */
    public synchronized String writeReportFile(String filename, List list) {
        String resultFilePath = null;

        if (!application.isEnoughSpace()) {
            return null;
        }

        File cacheDir = new File(Environment.getExternalStorageDirectory() + CACHE_DIR_SUFFIX);
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            logger.error("Can't create app folder");
        } else {

            resultFilePath = cacheDir.getAbsolutePath() + "/" + filename;

            try {
                FileOutputStream fos = new FileOutputStream(resultFilePath);

                // Each element must be a String; each is written as one line in the platform
                // default charset.
                for (Object aList : list) {
                    String s = (String) aList;
                    s = s + "\n";
                    fos.write(s.getBytes());
                }

                fos.close();

            } catch (IOException e) {
                logger.error("Error writing cache file:" + e.getMessage());
                resultFilePath = null;
            }
        }

        return resultFilePath;
    }


    /**
     * Only regular files whose names end in FILE_EXTENSION count; subfolders are skipped.
     */
    private List listReportFiles(File cacheFolder) {
        List reportFiles = new ArrayList();
        File[] files = cacheFolder.listFiles();
        for (File file : files) {
            if (!file.isDirectory() && file.getName().endsWith(FILE_EXTENSION)) {
                reportFiles.add(file);
            }
        }

        return reportFiles;
    }


    /**
     * One element per line with line terminators removed, or null on a read failure, which
     * uploadCache treats like an empty file.
     */
    List readReportFile(File file) {
        List list = new ArrayList();

        try {
            FileInputStream inputStream = new FileInputStream(file);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

            if (inputStream != null) {
                String receiveString = new String();
                while ((receiveString = bufferedReader.readLine()) != null) {
                    list.add(receiveString);
                }
            }

            inputStream.close();
        } catch (IOException e) {
            logger.error("Error reading string from file:" + e.getMessage());

            list = null;
        }

        return list;
    }


    /**
     * Each file not yet pending goes to the handler named in its first line; unknown headers are
     * skipped.
     */
    public synchronized boolean uploadCache() {
        // Returns false without scanning when offline, inactive, with no folder or with no report
        // files; it returns true after any scan, even if every file was skipped.
        if (!isConnected()) {
            return false;
        }
        if (!isActive()) {
            return false;
        }

        // The method is synchronized, so a second scan queued by another connection change waits
        // here until this one ends.
        uploading = true;

        File cacheFolder = new File(Environment.getExternalStorageDirectory() + CACHE_DIR_SUFFIX);


        if (!cacheFolder.exists()) {
            uploading = false;
            return false;
        } else {
            List files = listReportFiles(cacheFolder);
            if (files.isEmpty()) {
                uploading = false;
                return false;
            }


            for (Object item : files) {
                File file = (File) item;
                // A file already handed to an upload task is skipped, so it is not sent twice at
                // once.
                if (isPending(file.getAbsolutePath())) {
                    continue;
                }
                List lines = readReportFile(file);
                if (lines != null && !lines.isEmpty()) {
                    // Headers are tested with contains in this order, so the first match wins when
                    // a line holds more than one.
                    if (((String) lines.get(0)).contains(GpsReporter.HEADER)) {
                        // The handler decides whether to upload; ReportSubmitter, for instance,
                        // checks the network policy and marks the file pending before queuing its
                        // task.
                        new GpsReporter(this, lines, file);
                    } else if (((String) lines.get(0)).contains(FollowReporter.HEADER)) {
                        new FollowReporter(this, lines, file);
                    } else if (((String) lines.get(0)).contains(TrafficSignReporter.HEADER)) {
                        new TrafficSignReporter(this, lines, file);
                    } else if (((String) lines.get(0)).contains(VideoReporter.HEADER)) {
                        new VideoReporter(this, lines, file);
                    } else if (((String) lines.get(0)).contains(ReportSubmitter.DEVICE_INFO_HEADER)) {
                        new ReportSubmitter(this, lines, file);
                    }
                }
            }


        }

        // Reached only after the scan loop; each early return above clears the flag itself.
        uploading = false;
        return true;
    }


    public boolean isUploading() {
        return uploading;
    }


    /**
     * Builds one message for every status listener. A null status line or null text first replaces
     * the text with "Unknown network error". For example, status 404 with null text gives "Net
     * Status: 404; " plus the reason phrase, a newline and that generic text. With no status line,
     * the given error text is replaced too.
     */
    public void reportUploadStatus(StatusLine statusLine, String statusText) {
        // Without a listener list nothing is built or sent.
        if (listeners == null) {
            return;
        }

        if ((statusLine == null) || (statusText == null)) {
            statusText = "Unknown network error";
        }

        if (statusLine != null) {
            statusText = "Net Status: " + statusLine.getStatusCode() + "; "
                    + statusLine.getReasonPhrase() + "\n" + statusText;
        }

        Iterator i = listeners.iterator();
        while (i.hasNext()) {
            NetworkStatusListener listener = (NetworkStatusListener) i.next();
            listener.onStatus(statusText);
        }
    }


    /**
     * super.stop unregisters the receiver and clears the active flag. Pending paths are then
     * forgotten and TaskExecutor.shutdownAndWait is called; an InterruptedException from it is
     * ignored.
     */
    public void stop() {
        super.stop();
        pendingFiles.clear();

        try {
            TaskExecutor.shutdownAndWait();
        } catch (InterruptedException e) {
        }
    }


    /**
     * Clearing pending paths on disconnect lets the next scan pick those files up again.
     */
    public void setConnectionState(boolean connected, boolean wifi) {
        super.setConnectionState(connected, wifi);
        if (connected) {
            TaskExecutor.executeUpload(new CacheUploadTask(this), "ProceedCache");
        } else {
            pendingFiles.clear();
            TaskExecutor.clearUploadQueue();
        }
    }


    Logger logger;
    /**
     * Static, shared by every instance and by the static pending helpers, and synchronized on
     * itself.
     */
    private static List pendingFiles;
    /**
     * Static and single, so only one video report is tracked; the next startVideoReport replaces
     * it.
     */
    private static VideoReporter currentVideoReport;

    public void setNetworkPolicy(LanlevelNetworkPolicy networkPolicy) {
        this.networkPolicy = networkPolicy;
    }

    /**
     * Unchecked cast, so the checked throwable leaves as is.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
