/*
 * Checks traffic-sign recognition. Frames pushed through the engine must yield msg_type 15 reports
 * and an uploaded plate image. Plates drawn into gray frames by SignDataTrainer must be found in
 * either half. HogDetector and TrafficSignManager are also driven directly. Frames are pushed only
 * once the recognizer has loaded and is idle, so that each one is processed.
 */
package com.lanlevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.robolectric.util.ReflectionHelpers;

/** Traffic-sign recognition on the trained data's stand-in, which the build writes. */
public class TrafficSignTest extends DeviceTestBase {

    private void pushAll(byte[] frame, int count) throws InterruptedException {
        TrafficSignManager tsr = engine().tsrTracker;
        for (int i = 0; i < count; i++) {
            // Waits up to 4 s (400 × 10 ms) for the model to load and the previous frame to
            // finish; after that the frame is pushed anyway.
            for (int j = 0; j < 400 && (!tsr.loaded || tsr.isProcessing()); j++) {
                Thread.sleep(10);
            }
            pushFrame(frame);
        }
    }

    /** Recognition on, reports uploaded at once, the camera upright. */
    private void startUploadingSigns() throws Exception {
        server = new ReportCapture();
        connect("wifi");
        config.setUsingSpeedingTracking(LanlevelSpeedingTracking.DEVICE_AND_UPLOAD);
        config.setOrientation(1);
        startManager();
    }

    /** The width of the plate's image in a msg_type 15 report: msg is time, lat, lon, speed, width, height. */
    private static int plateWidth(String report) {
        return Integer.parseInt(ReportCapture.field(report, "msg").split(",")[4]);
    }

    @Test
    public void plateFramesSendSignReportsAndEmptyRoadNone() throws Exception {
        startUploadingSigns();
        // Six frames with only a car, then half a second, must give no sign report.
        pushAll(imageFrame(FollowTest.CAR), 6);
        Thread.sleep(500);
        assertEquals(0, server.with("msg_type=15").size());

        // the halves take turns: the right half, then the tracked region around the plate
        pushAll(imageFrame("example/sign/car-and-sign.png"), 6);
        List<String> reports = server.await("msg_type=15", 3);
        assertTrue(reports.size() >= 3);
        // the size of the plate's image at 640 wide
        int width = plateWidth(reports.get(0));
        assertTrue("" + width, width > 70 && width < 110);
        String image = server.await("/upload/sign", 1).get(0);
        // The multipart upload names the image after platform ID P1 and carries a JPEG, which
        // holds the JFIF marker.
        assertTrue(image.contains("name=\"imageAttachment\"; filename=\"P1_"));
        assertTrue(image.contains("JFIF"));
        // The history is read by reflection; the top detection of its last entry must be the 40
        // limit.
        List<Detection[]> history = ReflectionHelpers.getField(engine().tsrTracker, "rightHistory");
        assertEquals(SpeedLimit.SPEED_LIMIT_40, history.get(history.size() - 1)[0].sign);
    }

    @Test
    public void platesInBothHalvesAreBothReported() throws Exception {
        OpenCVLoader.initDebug();
        startUploadingSigns();
        Mat road = new Mat(480, 640, CvType.CV_8UC3, new Scalar(150, 150, 150));
        // The left plate is 110 wide and the right one 76, so the reported width tells the halves
        // apart: over 100 means left, under 100 means right.
        SignDataTrainer.drawPlate(road, new Rect(80, 80, 110, 138), 35);
        SignDataTrainer.drawPlate(road, new Rect(470, 80, 76, 95), 45);
        pushAll(previewFrame(road), 10);
        boolean left = false, right = false;
        // Polls up to 5 s, rescanning every sign report each time until both halves have been
        // seen.
        for (int i = 0; i < 50 && !(left && right); i++) {
            Thread.sleep(100);
            for (String report : server.with("msg_type=15")) {
                int width = plateWidth(report);
                left |= width > 100;
                right |= width < 100;
            }
        }
        assertTrue("left plate reported", left);
        assertTrue("right plate reported", right);
    }

    @Test
    public void detectionBoxesLandOnThePlateInTheRightHalfAtLargerScales() {
        OpenCVLoader.initDebug();
        Mat img = new Mat(480, 640, CvType.CV_8UC1, new Scalar(150));
        Rect plate = new Rect(470, 80, 96, 120);
        SignDataTrainer.drawPlate(img, plate, 50);
        // detect searches the upper right 320 × 320 region for the plate at (470, 80), 96 × 120.
        // The box must contain the plate's centre (470 + 48, 80 + 60) = (518, 140) and be 80 to
        // 130 wide.
        HogDetector detector = new HogDetector(SignCategory.SPEED_LIMIT);
        detector.loadSvmDetector();
        Detection[] dets = detector.detect(img, new Rect(320, 0, 320, 320), 1.1, 2);
        assertEquals(1, dets.length);
        Rect box = dets[0].box;
        assertTrue(box.toString(), box.contains(new Point(518, 140)));
        assertTrue(box.toString(), box.width > 80 && box.width < 130);
    }

    @Test
    public void aSecondManagerLeavesTheFirstItsModel() {
        OpenCVLoader.initDebug();
        TrafficSignManager first = new TrafficSignManager(context, null);
        first.extractAndLoadModel();
        // A second manager is built but never loaded. The first must still read the 35 plate in
        // the left half afterwards.
        new TrafficSignManager(context, null);
        Mat road = new Mat(480, 640, CvType.CV_8UC1, new Scalar(150));
        SignDataTrainer.drawPlate(road, new Rect(80, 80, 110, 138), 35);
        first.processImage(road, DisplayMode2.none, false);
        List<Detection[]> history = ReflectionHelpers.getField(first, "leftHistory");
        assertEquals(SpeedLimit.SPEED_LIMIT_35, history.get(0)[0].sign);
    }

    @Test
    public void fullModeAfterModeNoneDrawsOverTheFrame() throws Exception {
        OpenCVLoader.initDebug();
        TrafficSignManager tsr = new TrafficSignManager(context, null);
        Mat road = new Mat(480, 640, CvType.CV_8UC1, new Scalar(150));
        // mode none draws nothing, before the model is loaded and after
        tsr.processFrameAsync(road, DisplayMode2.none, false);
        // join waits for the asynchronous run; a result is then flagged ready, and it is null
        // because mode none draws nothing.
        tsr.processThread.join();
        assertTrue(tsr.takeResultReady());
        assertNull(tsr.getResult());
        tsr.extractAndLoadModel();
        assertNull(tsr.processImage(road, DisplayMode2.none, false));
        Mat out = tsr.processImage(road, DisplayMode2.full, false);
        // The full-mode output is the frame with drawings over it: a pixel near the bottom right
        // corner still holds the frame's gray 150, within 1.
        assertEquals(150, out.get(470, 630)[0], 1);
    }

    @Test
    public void speedingTrackingOffCreatesNone() throws Exception {
        startManager();
        pushFrame(grayFrame());
        // Without the speeding tracking that startUploadingSigns sets, tsrTracker stays null even
        // after a frame.
        assertNull(engine().tsrTracker);
    }
}
