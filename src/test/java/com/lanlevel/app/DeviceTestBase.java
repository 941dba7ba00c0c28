package com.lanlevel.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Debug;
import android.os.Environment;
import android.os.Looper;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowEnvironment;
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
            return new Debug.MemoryInfo[] {new Debug.MemoryInfo()};
        }
    }

    protected Context context;
    protected LanlevelConfig config;
    protected LanlevelManager manager;
    private SensorManager sensorManager;

    @Before
    public void setUpDevice() {
        context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        setFreeSpace(2L << 30);
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        LanlevelManager.INITIALIZATION_TIME = 0;
        config = new LanlevelConfig();
        config.setContext(context);
        config.setPlatformID("P1");
        config.setDeviceID("D1");
    }

    @After
    public void stopManager() {
        if (manager != null && manager.service != null && manager.isRunning()) {
            manager.stop();
            manager.finalize();
        }
    }

    protected static void setFreeSpace(long bytes) {
        int blocks = (int) (bytes / 4096);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks, blocks, blocks);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), blocks, blocks, blocks);
    }

    protected LanlevelManager startManager() {
        manager = new LanlevelManager(config);
        manager.start();
        // A device's camera reports its view angles; Robolectric's has none.
        engine().previewHandler.parameters.set("vertical-view-angle", "45.0");
        engine().previewHandler.parameters.set("horizontal-view-angle", "60.0");
        return manager;
    }

    protected LanlevelEngine engine() {
        return manager.service.engine;
    }

    /** Hands one NV21 frame to the camera's preview callback and waits until it is processed. */
    protected void pushFrame(byte[] nv21) throws InterruptedException {
        TextureCamera cam = engine().previewHandler;
        Camera camera = ReflectionHelpers.getField(cam, "camera");
        shadowOf(camera).invokePreviewCallback(nv21);
        while ((boolean) ReflectionHelpers.getField(cam, "processingFrame")) {
            Thread.sleep(5);
        }
    }

    /** The preview size the camera chose, which processFrame sizes its frames by. */
    protected int[] previewSize() {
        TextureCamera cam = engine().previewHandler;
        return new int[] {ReflectionHelpers.getField(cam, "previewWidth"), ReflectionHelpers.getField(cam, "previewHeight")};
    }

    /** A BGR image as the NV21 bytes a camera preview delivers. */
    protected static byte[] toNv21(Mat bgr) {
        int ySize = bgr.cols() * bgr.rows();
        Mat yuv = new Mat();
        Imgproc.cvtColor(bgr, yuv, Imgproc.COLOR_BGR2YUV_I420);
        byte[] i420 = new byte[ySize * 3 / 2];
        yuv.get(0, 0, i420);
        byte[] nv21 = Arrays.copyOf(i420, i420.length);
        for (int i = 0; i < ySize / 4; i++) {
            nv21[ySize + 2 * i] = i420[ySize + ySize / 4 + i];
            nv21[ySize + 2 * i + 1] = i420[ySize + i];
        }
        return nv21;
    }

    protected void accelerometer(float x, float y, float z) {
        Sensor s = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(s).setValues(new float[] {x, y, z}).setTimestamp(System.nanoTime()).build());
    }

    protected void location(double lat, double lon, float speed) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setSpeed(speed);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
