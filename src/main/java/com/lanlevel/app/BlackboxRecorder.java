/*
 * Buffers accelerometer and GPS readings in two deques of per-interval lists, appending each
 * reading to the newest list of its deque. The public add methods wrap a reading in a task and
 * start a new thread for it, and that thread calls addAccelerometerReading or addGpsReading. Both
 * drop the reading while state is ENCODING and hold the accelerometerQueues monitor, so one lock
 * guards both deques. reset swaps in fresh deques, while clearQueues empties the existing ones.
 * The constructor creates the external cache folder and rethrows any failure unchecked.
 */
package com.lanlevel.app;

import android.content.Context;
import android.hardware.Camera.Parameters;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

public abstract class BlackboxRecorder {


    /**
     * New deques start with no list, so until a list is appended every reading hits the empty
     * peekLast case and is lost.
     */
    public void reset() {
        accelerometerQueues = new ArrayDeque();
        gpsQueues = new ArrayDeque();
    }


    /**
     * Empties in place, so anything holding these deque objects, including the accelerometerQueues
     * monitor, keeps the same instances.
     */
    public void clearQueues() {
        accelerometerQueues.clear();
        gpsQueues.clear();
    }


    public void setEventName(String eventName) {
        this.eventName = eventName;
    }


    /**
     * x is latitude, y is longitude and z is speed. Dropped while encoding; otherwise appended to
     * the newest bucket, like addAccelerometerReading.
     */
    public void addGpsReading(Vector3 reading) { // x is lat, y is long, z is speed
        if (state == RecorderState.ENCODING) {
            return;
        }
        // Locks accelerometerQueues, not gpsQueues, so GPS and accelerometer appends share one
        // monitor.
        synchronized (accelerometerQueues) {
            try {
                // peekLast gives null when no list exists yet; the resulting exception is
                // swallowed and the reading is dropped.
                gpsQueues.peekLast().add(reading);
            } catch (Exception ignored) {
            }
        }
    }


    public RecorderState getState() {
        return state;
    }


    /**
     * Only lat, lon and speed are stored; bearing and eventDate are not used. Each call starts its
     * own thread, so close calls may append in either order.
     */
    public void addSpeedReadings(double lat, double lon, double speed, double bearing, long eventDate) {
        Vector3 reading = new Vector3(null, lat, lon, speed);
        Thread thread = new Thread(new SpeedReadingTask(this, reading), "BM addSpeedReadings");
        thread.start();
    }


    public void addAccelerometerReadings(float readings[]) {
        // Reads indexes 0 to 2, so the array needs at least three elements or this throws before
        // any thread starts.
        FloatTriple reading = new FloatTriple(null, readings[0], readings[1], readings[2]);
        Thread thread = new Thread(new AccelerometerReadingTask(this, reading), "BM addAccelerometerReadings");
        thread.start();
    }


    /**
     * Called from AccelerometerReadingTask threads; same drop and lock rules as addGpsReading.
     */
    void addAccelerometerReading(FloatTriple reading) {
        if (state == RecorderState.ENCODING) {
            return;
        }
        synchronized (accelerometerQueues) {
            try {
                accelerometerQueues.peekLast().add(reading);
            } catch (Exception ignored) {
            }
        }
    }


    protected boolean isEncoding() {
        return state == RecorderState.ENCODING;
    }


    protected boolean isPostEvent() {
        return state == RecorderState.POST_EVENT;
    }

    public abstract void onFrame(byte[] data, int height, int width, Parameters parameters);

    public abstract int getBufferedSize();

    public abstract void triggerEvent();

    public abstract boolean isRecording();


    protected LanlevelEngine source;
    protected Context context;
    /**
     * Public and not guarded; the add methods read it before taking the lock.
     */
    public RecorderState state;
    Deque<List<FloatTriple>> accelerometerQueues;
    Deque<List<Vector3>> gpsQueues;
    Logger logger;
    String accelX;
    String accelY;
    String accelZ;
    String gpsLatitude;
    String gpsLongitude;
    String gpsSpeed;
    String extraInfo;
    protected String cacheDir;
    protected static final int DEFAULT_CAPACITY = 10;
    public String eventName;
    private static final String TAG = "BlackboxManager";


    BlackboxRecorder(LanlevelEngine source) {
        state = RecorderState.PRE_EVENT;
        logger = new Logger("BBox");
        try {
            // Same path as CACHE_DIR_SUFFIX in the report package.
            File dir = new File(Environment.getExternalStorageDirectory() + "/Lanlevel/cache");
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("Can't create cache directory");
            }
            cacheDir = dir.getAbsolutePath();

            this.source = source;
            context = source.context;
            accelerometerQueues = new ArrayDeque();
            gpsQueues = new ArrayDeque();
        } catch (Throwable throwable) {
            // sneakyThrow lets the checked IOException leave a constructor that declares none.
            throw sneakyThrow(throwable);
        }
    }


    /**
     * The cast to the type variable is unchecked, so the original throwable is thrown as is; the
     * RuntimeException return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
