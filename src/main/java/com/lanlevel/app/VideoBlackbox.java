/*
 * Encodes camera frames into a VideoEncoder buffer file and opens one accelerometer list and one
 * GPS list per frame, so sensor readings line up with frame intervals. setParams2 must come before
 * reset, which builds the encoder; triggerEvent throws until then, and so does onFrame when
 * storage space allows. triggerEvent moves from PRE_EVENT to POST_EVENT and stops the encoder.
 * startEncoding, given 1 in ar[0], stops the encoder again and, if that returns false, sets
 * ENCODING and starts a ReportZipper. onUpdate then joins the per-interval readings into strings,
 * passes them to the reporter and resets to PRE_EVENT.
 */
package com.lanlevel.app;

import android.hardware.Camera.Parameters;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class VideoBlackbox extends BaseRecorder implements FrameListener2, EncodingCallback {

    public static final String TAG = VideoBlackbox.class.getSimpleName();
    private VideoEncoder encoder;
    private String bufferFileName;
    private RecordingParams params;
    private long eventStartTime;

    public static final String TIMESTAMP_FORMAT = "yyyy_MM_dd_HH_mm_ss";
    public static final String VIDEO_EXTENSION = ".mp4";

    /**
     * Formats the current time with the default locale. For example, prefix "ev_",
     * TIMESTAMP_FORMAT and VIDEO_EXTENSION give "ev_" plus underscore-separated date and time
     * fields plus ".mp4".
     */
    public static String buildFileName(String prefix, String timestampPattern, String extension) {
        if (prefix == null || timestampPattern == null || extension == null) {
            throw new NullPointerException();
        }
        String timestamp = new SimpleDateFormat(timestampPattern).format(new Date());
        return prefix + timestamp + extension;
    }

    public VideoBlackbox(AppContext source) {
        super(source);
        encoder = null;
        // Relative name; initEncoder puts it under the app's internal files folder, so every reset
        // reuses the same buffer path.
        bufferFileName = "buf.bin";
    }

    public void setParams2(RecordingParams params) {
        if (params == null) {
            throw new NullPointerException("Params can't be null");
        } else {
            this.params = params;
            return;
        }
    }


    /**
     * super.reset runs first, then a new encoder replaces the old one, and state returns to
     * PRE_EVENT so onFrame buffers again.
     */
    public void reset() {
        if (params == null) {
            throw new IllegalStateException("Call initialize() after setParams() method returns.");
        } else {
            super.reset();
            initEncoder();
            state = RecorderState.PRE_EVENT;
            return;
        }
    }


    private void initEncoder() {
        String bufferFilePath = source.getContext().getFilesDir() + "/" + bufferFileName;
        encoder = new VideoEncoder(bufferFilePath);
        encoder.setCallback(this);
        encoder.setParams(params);
    }


    public void onFrame(byte[] frame, int width, int height, Parameters param) {


        // Frames are dropped without notice when space is short, and this test comes before the
        // initialization check.
        if (!source.manager.isEnoughSpaceForVideo()) {
            return;
        }

        if (params == null || encoder == null) {
            throw new IllegalStateException(TAG + "instance is not initialized. Call initialize() method.");
        }

        // A frame's lists are appended under the accelerometerQueues monitor, so a reading
        // appended under that monitor lands either before or after the new lists exist, never
        // midway.
        synchronized (accelerometerQueues) {

            // ENCODING has no case, so frames arriving while the report is zipped get neither
            // encoding nor reading lists.
            switch (state) {
                case PRE_EVENT:
                    accelerometerQueues.add(new ArrayList());
                    gpsQueues.add(new ArrayList());
                    encoder.encodeFrame(frame);
                    break;

                case POST_EVENT:
                    accelerometerQueues.add(new ArrayList<SensorReadings.OrientationSample>());
                    gpsQueues.add(new ArrayList());
                    encoder.encodeFrame(frame);
                    break;
            }


        }
    }


    /**
     * The long size is cast to int; a missing encoder or a size that is not positive reports 0.
     */
    public int getBufferedSize() {
        if (encoder != null) {
            int size = (int) encoder.getBufferedSize();
            if (size > 0) {
                return size;
            }
        }

        return 0;
    }


    /**
     * Only switches to POST_EVENT and stops the encoder; the zip starts later in startEncoding, so
     * no report exists when this returns.
     */
    public void triggerEvent() {
        if (params == null || encoder == null) {
            throw new IllegalStateException(TAG + "instance is not initialized. Call initialize() method.");
        } else {
            state = RecorderState.POST_EVENT;
            encoder.stopEncoding();
            return;
        }
    }


    /**
     * Closes the zipper first. When updates[0] names a zip, drains both deques in step: '|'
     * separates intervals and ':' separates readings within one interval. For example, intervals
     * with x values 0.1, 0.25 and then 1.0 give accelX "0.10:0.25|1.00", and an interval with no
     * readings leaves an empty slot between bars. Coordinates use six decimals, speed and
     * acceleration two, with Locale.US so the decimal mark is a dot.
     */
    public void onUpdate(ReportZipper zipper, String... updates) {

        zipper.close();
        String zipFilePath = updates[0];

        if (zipFilePath != null) {
            int intervalNumber = 0;

            accelX = "";
            accelY = "";
            accelZ = "";

            gpsLatitude = "";
            gpsLongitude = "";
            gpsSpeed = "";
            boolean first = true;


            // The accelerometer deque drives the loop and each pass also removes one GPS list, so
            // both deques must hold the same count, as onFrame keeps them; otherwise removeFirst
            // throws NoSuchElementException.
            while (accelerometerQueues.size() != 0) {
                if (!first) {
                    accelX = accelX + "|";
                    accelY = accelY + "|";
                    accelZ = accelZ + "|";
                    gpsLatitude = gpsLatitude + "|";
                    gpsLongitude = gpsLongitude + "|";
                    gpsSpeed = gpsSpeed + "|";
                }

                List accelQueue = (List) accelerometerQueues.removeFirst();
                boolean firstAccel = true;

                for (SensorReadings.OrientationSample reading : (List<SensorReadings.OrientationSample>) accelQueue) {
                    if (!firstAccel) {
                        accelX = accelX + ":";
                        accelY = accelY + ":";
                        accelZ = accelZ + ":";
                    }

                    accelX = accelX + String.format(Locale.US, "%.2f", reading.x);
                    accelY = accelY + String.format(Locale.US, "%.2f", reading.y);
                    accelZ = accelZ + String.format(Locale.US, "%.2f", reading.z);
                    firstAccel = false;
                }
                accelQueue.clear();

                List gpsQueue = (List) gpsQueues.removeFirst();
                boolean firstGps = true;
                for (Object o : gpsQueue) {
                    SensorReadings.LocationSample gpsReading = (SensorReadings.LocationSample) o;
                    if (!firstGps) {
                        gpsSpeed = gpsSpeed + ":";
                        gpsLongitude = gpsLongitude + ":";
                        gpsLatitude = gpsLatitude + ":";
                    }
                    gpsLatitude = gpsLatitude + String.format(Locale.US, "%.6f", gpsReading.x);
                    gpsLongitude = gpsLongitude + String.format(Locale.US, "%.6f", gpsReading.y);
                    gpsSpeed = gpsSpeed + String.format(Locale.US, "%.2f", gpsReading.z);
                    firstGps = false;
                }

                gpsQueue.clear();
                first = false;
                // Counts intervals, which is the number of buffered frames, and is passed on as
                // the frames argument.
                intervalNumber++;
            }

            // extraInfo fills the frameTimestamps parameter of finishVideoReport.
            source.reporter.finishVideoReport(zipFilePath, accelX, accelY, accelZ, gpsLatitude
                    , gpsLongitude, gpsSpeed, extraInfo, intervalNumber);
        }
        // Runs whether or not a zip path came back: it rebuilds the encoder and returns to
        // PRE_EVENT.
        reset();
        state = RecorderState.PRE_EVENT;
    }


    /**
     * Acts only when ar[0] is 1 and this second stopEncoding call returns false; in any other case
     * state stays as it was.
     */
    public void startEncoding(int ar[]) {
        if (ar[0] == 1) {
            boolean stopSuccess = encoder.stopEncoding();
            if (!stopSuccess) {
                try {
                    state = RecorderState.ENCODING;
                    // A null eventName gives "null.zip", since string concatenation turns null
                    // into that text.
                    String reportPath = eventName + ".zip";

                    eventStartTime = System.currentTimeMillis();
                    ReportZipper rZipper = new ReportZipper(encoder, source.getContext());
                    // zip receives this recorder; onUpdate, which gets the zipper back, is where
                    // state returns to PRE_EVENT.
                    rZipper.zip(reportPath, this);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Resets as onUpdate does after a finished zip, so later events are recorded.
                    reset();
                }
            }
        }
    }


    /**
     * True in both POST_EVENT and ENCODING.
     */
    public boolean isRecording() {
        return state != RecorderState.PRE_EVENT;
    }
}
