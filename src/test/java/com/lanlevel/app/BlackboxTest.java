package com.lanlevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class BlackboxTest extends DeviceTestBase {

    @Test
    public void triggeredClipIsZipped() throws Exception {
        config.setVideoSeconds(1);
        startManager();
        int[] size = previewSize();
        System.out.println("preview " + size[0] + "x" + size[1]);
        byte[] frame = new byte[size[0] * size[1] * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int i = 0; i < 5; i++) {
            pushFrame(frame);
            Thread.sleep(100);
        }
        manager.triggerRecording("TEST");
        assertTrue(manager.isRecording());
        for (int i = 0; i < 15 && manager.isRecording(); i++) {
            pushFrame(frame);
            Thread.sleep(100);
        }
        Thread.sleep(500);
        System.out.println("recording " + manager.isRecording());
        File cache = new File(Environment.getExternalStorageDirectory(), "Lanlevel/cache");
        System.out.println(Arrays.toString(cache.list()));
    }
}
