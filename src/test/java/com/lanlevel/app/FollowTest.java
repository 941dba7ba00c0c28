package com.lanlevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.opencv.imgcodecs.Imgcodecs;

public class FollowTest extends DeviceTestBase {

    @Test
    public void carAheadGivesFollowReport() throws Exception {
        config.setOrientation(1);
        startManager();
        List<LocationData> got = new ArrayList<LocationData>();
        manager.registerListener((LocationDataListener) got::add);
        System.out.println("cascade " + engine().followTracker.cascade);
        org.opencv.core.Mat img = Imgcodecs.imread("example/frames/car1.png");
        int[] size = previewSize();
        org.opencv.imgproc.Imgproc.resize(img, img, new org.opencv.core.Size(size[0], size[1]));
        byte[] car = toNv21(img);
        for (int i = 0; i < 10; i++) {
            pushFrame(car);
            while (engine().followTracker.isBusy()) Thread.sleep(5);
            System.out.println("trackers " + engine().followTracker.trackers.size() + " got " + got.size());
        }
        accelerometer(0, 9.8f, 0);
        accelerometer(0, 9.8f, 0);
        Thread.sleep(500);
        File cache = new File(Environment.getExternalStorageDirectory(), "Lanlevel/cache");
        System.out.println(Arrays.toString(cache.list()));
    }
}
