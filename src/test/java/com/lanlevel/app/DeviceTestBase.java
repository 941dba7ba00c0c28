/*
 * Sets up a Robolectric device for the manager tests. It grants location and camera permissions,
 * mounts external storage with 2 GiB free, adds an accelerometer and a magnetic field sensor,
 * fixes the trigger and brake thresholds, and fills a config with platform and device ids. A test
 * calls startManager, which starts the manager, gives the camera its view angles and waits for the
 * first disk space sample. The other helpers then feed the manager frames, sensor events, location
 * fixes and connectivity changes through Robolectric shadows and reflection on the engine's
 * camera. After each test, stopManager lets a clip finish, then stops the manager and the capture
 * server.
 */
package com.lanlevel.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Debug;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device's part under Robolectric: sensors, mounted storage with room, process memory info,
 * and helpers that deliver camera frames, sensor events and location fixes to a started manager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceTestBase.DeviceMemory.class)
public abstract class DeviceTestBase {

    /** ActivityManager.getProcessMemoryInfo has no Robolectric implementation. */
    @Implements(ActivityManager.class)
    public static class DeviceMemory extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            // One empty MemoryInfo, whatever pids are asked for.
            return new Debug.MemoryInfo[] {new Debug.MemoryInfo()};
        }
    }

    protected Context context;
    protected LanlevelConfig config;
    /**
     * Holds the manager from the latest startManager; stopManager cleans up only this one.
     */
    protected LanlevelManager manager;
    /**
     * Set only by tests that need it; stopManager stops it when it is present.
     */
    protected ReportCapture server;
    private SensorManager sensorManager;

    @Before
    public void setUpDevice() {
        context = RuntimeEnvironment.getApplication();
        // Granted before any manager starts, so its location and camera use is allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 2L << 30 is 2 GiB, far above the 450 MiB that diskSpaceThresholds finds too little for
        // video.
        setFreeSpace(2L << 30);
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Robolectric's SensorManager has no sensors until they are added here.
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        // Static values survive between tests in one JVM, so these are reset to known values
        // before each test.
        LanlevelManager.INITIALIZATION_TIME = 0;
        PlatformConfig.ACCEL_TRIGGER_THRESHOLD = 2.2352;
        PlatformConfig.ACCEL_BRAKE_THRESHOLD = 1.4886432;
        config = new LanlevelConfig();
        config.setContext(context);
        config.setPlatformID("P1");
        config.setDeviceID("D1");
    }

    @After
    public void stopManager() throws InterruptedException {
        // service is null if start never finished, and only a running manager is stopped.
        if (manager != null && manager.service != null && manager.isRunning()) {
            // A clip being recorded ends with the frames that follow it.
            for (int i = 0; i < 200 && manager.isRecording(); i++) {
                // Frames must keep coming for a clip in progress to end, because stop is refused
                // while recording; the loop gives up after 200 frames.
                pushFrame(grayFrame());
                Thread.sleep(50);
            }
            manager.stop();
            manager.finalize();
        }
        if (server != null) {
            server.stop();
        }
    }

    protected File cacheFolder() {
        return new File(Environment.getExternalStorageDirectory(), "Lanlevel/cache");
    }

    /** Connectivity as the device reports it (wifi, mobile or none), with its broadcast delivered. */
    protected void connect(String kind) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;
        // "none" leaves info null, so the device reports no active network; any other kind that is
        // not wifi counts as mobile.
        if (!kind.equals("none")) {
            int type = kind.equals("wifi") ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE;
            info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        }
        shadowOf(cm).setActiveNetworkInfo(info);
        // The broadcast is queued on the main looper, and idle delivers it before connect returns.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void setFreeSpace(long bytes) {
        // Counted in 4096-byte blocks, so 2 GiB is 524288 blocks; the int cast keeps this below 8
        // TiB.
        int blocks = (int) (bytes / 4096);
        // External storage and the data directory get the same free space, so external and
        // internal checks agree.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks, blocks, blocks);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), blocks, blocks, blocks);
    }

    protected LanlevelManager startManager() throws InterruptedException {
        manager = new LanlevelManager(config);
        manager.start();
        // A device's camera reports its view angles; Robolectric's has none.
        engine().previewHandler.parameters.set("vertical-view-angle", "45.0");
        engine().previewHandler.parameters.set("horizontal-view-angle", "60.0");
        // Frames are kept once the first disk space sample has come in.
        for (int i = 0; i < 100 && !manager.isEnoughSpaceForVideo(); i++) {
            // Waits at most about 2 s (100 x 20 ms); if no sample comes in, the test carries on
            // anyway.
            Thread.sleep(20);
        }
        return manager;
    }

    protected LanlevelEngine engine() {
        return manager.service.engine;
    }

    /** Hands one NV21 frame to the camera's preview callback and waits until it is processed. */
    protected void pushFrame(byte[] nv21) throws InterruptedException {
        TextureCamera cam = engine().previewHandler;
        Camera camera = ReflectionHelpers.getField(cam, "camera");
        // Delivers the bytes as though the camera had produced a preview frame.
        shadowOf(camera).invokePreviewCallback(nv21);
        // processingFrame is read by reflection every 5 ms; more than 1000 polls, about 5 s, fails
        // the test.
        for (int i = 0; (boolean) ReflectionHelpers.getField(cam, "processingFrame"); i++) {
            assertTrue("frame processing has stopped", i < 1000);
            Thread.sleep(5);
        }
    }

    /** The preview size the camera chose, which processFrame sizes its frames by. */
    protected int[] previewSize() {
        TextureCamera cam = engine().previewHandler;
        return new int[] {ReflectionHelpers.getField(cam, "previewWidth"), ReflectionHelpers.getField(cam, "previewHeight")};
    }

    protected byte[] grayFrame() {
        int[] size = previewSize();
        // NV21 has width*height luma bytes plus half as many chroma bytes: 640x480 gives 460800.
        byte[] frame = new byte[size[0] * size[1] * 3 / 2];
        // 128 is mid gray in luma and no colour in chroma.
        Arrays.fill(frame, (byte) 128);
        return frame;
    }

    /** An image file at the camera's preview size, as the NV21 bytes of its preview frame. */
    protected byte[] imageFrame(String path) {
        return previewFrame(Imgcodecs.imread(path));
    }

    /** A BGR image at the camera's preview size, as the NV21 bytes of its preview frame. */
    protected byte[] previewFrame(Mat img) {
        int[] size = previewSize();
        // Resizes in place, so the caller's Mat changes as well.
        Imgproc.resize(img, img, new Size(size[0], size[1]));
        return toNv21(img);
    }

    /** A BGR image as the NV21 bytes a camera preview delivers. */
    protected static byte[] toNv21(Mat bgr) {
        int ySize = bgr.cols() * bgr.rows();
        Mat yuv = new Mat();
        // I420 holds the full Y plane, then a quarter-size U plane, then a quarter-size V plane.
        Imgproc.cvtColor(bgr, yuv, Imgproc.COLOR_BGR2YUV_I420);
        byte[] i420 = new byte[ySize * 3 / 2];
        yuv.get(0, 0, i420);
        byte[] nv21 = Arrays.copyOf(i420, i420.length);
        // NV21 interleaves V then U after the Y plane. For a 4x2 image, ySize is 8, giving two
        // pairs: nv21[8] = V0, nv21[9] = U0, nv21[10] = V1, nv21[11] = U1.
        for (int i = 0; i < ySize / 4; i++) {
            nv21[ySize + 2 * i] = i420[ySize + ySize / 4 + i];
            nv21[ySize + 2 * i + 1] = i420[ySize + i];
        }
        return nv21;
    }

    protected void accelerometer(float x, float y, float z) {
        Sensor s = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // A System.nanoTime timestamp, so each event carries a later time than the one before it.
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(s).setValues(new float[] {x, y, z}).setTimestamp(System.nanoTime()).build());
    }

    protected void location(double lat, double lon, float speed) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setSpeed(speed);
        // Accuracy is in meters.
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(l);
        // idle runs whatever the simulated fix queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
