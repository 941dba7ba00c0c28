package com.lanlevel.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TrafficSignTest extends DeviceTestBase {

    @Test
    public void speedingTrackingRunsTrafficSignRecognition() throws Exception {
        config.setUsingSpeedingTracking(LanlevelSpeedingTracking.DEVICE_AND_UPLOAD);
        startManager();
        TrafficSignManager tsr = engine().tsrTracker;
        for (int i = 0; i < 100 && !tsr.loaded; i++) {
            Thread.sleep(20);
        }
        assertTrue(tsr.loaded);
        assertFalse(tsr.running);
        pushFrame(grayFrame());
        while (tsr.isProcessing()) {
            Thread.sleep(5);
        }
        assertTrue(tsr.takeResultReady());
    }

    @Test
    public void speedingTrackingOffCreatesNone() throws Exception {
        startManager();
        pushFrame(grayFrame());
        assertNull(engine().tsrTracker);
    }
}
