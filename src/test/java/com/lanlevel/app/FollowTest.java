/*
 * Feeds camera frames through a started manager and checks the follow distance output. The frames
 * are a car picture resized to the preview size, or gray frames. The tests cover the location data
 * handed to listeners, the follow report with its measured distance, what the preview and overlay
 * views receive in different orientations, and how the follow tracker keeps and drops targets.
 * pushAndTrack waits for both the frame and the tracker to finish before anything is asserted.
 * previewOverlay builds its own CameraPreview on the engine and feeds it a frame whose top half is
 * white.
 */
package com.lanlevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.robolectric.Robolectric;

/** Follow distance from camera frames, the preview and overlay views, and the tracker's rules. */
public class FollowTest extends DeviceTestBase {

    /**
     * Read with OpenCV's imread, relative to the working directory.
     */
    static final String CAR = "example/frames/car1.png";

    private void pushAndTrack(byte[] frame) throws InterruptedException {
        pushFrame(frame);
        // isBusy is polled every 5 ms with no time limit, unlike the frame wait in pushFrame.
        while (engine().followTracker.isBusy()) {
            Thread.sleep(5);
        }
    }

    @Test
    public void carAheadGivesFollowReportAndLocationData() throws Exception {
        server = new ReportCapture();
        connect("mobile");
        config.setOrientation(1);
        startManager();
        List<LocationData> got = new ArrayList<LocationData>();
        // The cast selects the LocationDataListener overload of registerListener.
        manager.registerListener((LocationDataListener) got::add);
        // The fix comes before the frames, so the location data and the report can carry it.
        location(48.125, 11.5, 10f);
        byte[] car = imageFrame(CAR);
        for (int i = 0; i < 3; i++) {
            pushAndTrack(car);
        }
        assertTrue(got.size() > 0);
        // The distance is read from pitch.
        float meters = got.get(0).pitch;
        assertTrue(meters > 0);
        assertEquals(48.125, got.get(0).location.getLatitude(), 1e-9);
        String report = server.await("msg_type=1", 1).get(0);
        // The URL-encoded report, where %2C is a comma, holds lat, lon, the distance with two
        // decimals, then the 10.0 speed.
        assertTrue(report, report.contains("48.125000%2C11.500000%2C" + String.format("%3.2f", meters) + "%2C10.0%2C"));
    }

    @Test
    public void followTrackingOffSkipsFrames() throws Exception {
        config.setOrientation(1);
        config.setUsingFollowTracking(LanlevelFollowTracking.OFF);
        startManager();
        List<LocationData> got = new ArrayList<LocationData>();
        manager.registerListener((LocationDataListener) got::add);
        // With follow tracking off the engine has no tracker, yet frames still pass through
        // pushFrame.
        assertNull(engine().followTracker);
        pushFrame(imageFrame(CAR));
        pushFrame(imageFrame(CAR));
        assertEquals(0, got.size());
    }

    @Test
    public void previewOnAndOffDecideWhatReachesTheViews() throws Exception {
        // ROTATION_0, in which the engine's output is the camera image transposed.
        config.setOrientation(0);
        startManager();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView preview = new ImageView(activity);
        ImageView overlay = new ImageView(activity);
        // The preview view goes to setImageView and the overlay view to turnPreviewOn.
        manager.setImageView(activity, preview);
        manager.turnPreviewOn(activity, overlay);
        pushFrame(grayFrame());
        // The views are updated through the main looper; idle runs those updates.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(preview.getDrawable());
        assertNotNull(overlay.getDrawable());

        manager.turnPreviewOff();
        // Cleared by hand, so anything set after turnPreviewOff would show up as non-null.
        preview.setImageDrawable(null);
        overlay.setImageDrawable(null);
        pushFrame(grayFrame());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(preview.getDrawable());
        assertNull(overlay.getDrawable());
    }

    @Test
    public void cameraPreviewOverlayKeepsUpdatingInRotation0() throws Exception {
        assertNotNull(previewOverlay(0));
    }

    @Test
    public void cameraPreviewOverlayIsTurnedAsTheEngineTurnsRotation270() throws Exception {
        // Turned half a circle, the camera image's white top half is at the bottom.
        Bitmap shown = previewOverlay(3);
        // 0xFF000000 is opaque black and 0xFFFFFFFF opaque white, so the top-left pixel is black
        // and the bottom-left is white.
        assertEquals(0xFF000000, shown.getPixel(0, 0));
        assertEquals(0xFFFFFFFF, shown.getPixel(0, shown.getHeight() - 1));
    }

    /** Shows one camera frame, its top half white, in a preview overlay; gives the bitmap shown. */
    private Bitmap previewOverlay(int orientation) throws Exception {
        config.setOrientation(orientation);
        startManager();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView overlay = new ImageView(activity);
        manager.turnPreviewOn(activity, overlay);
        // A second preview on the same engine, whose camera the test drives directly.
        CameraPreview preview = new CameraPreview(context, engine());
        // Waits up to about 1 s for a positive frameRate before sizing the frame from frameWidth
        // and frameHeight.
        for (int i = 0; i < 200 && preview.frameRate <= 0; i++) {
            Thread.sleep(5);
        }
        int pixels = preview.frameWidth * preview.frameHeight;
        // pixels Y bytes, then pixels / 2 chroma bytes.
        byte[] frame = new byte[pixels * 3 / 2];
        Arrays.fill(frame, 0, pixels / 2, (byte) 255); // the top half white
        // Chroma at 128 leaves the image without colour.
        Arrays.fill(frame, pixels, frame.length, (byte) 128);
        shadowOf(preview.camera).invokePreviewCallback(frame);
        // processing is polled up to 400 times, about 2 s, before the test fails.
        for (int i = 0; preview.processing; i++) {
            assertTrue("overlay conversion has stopped", i < 400);
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
        preview.release();
        // null when nothing reached the overlay, which
        // cameraPreviewOverlayKeepsUpdatingInRotation0 fails on.
        return overlay.getDrawable() == null ? null : ((BitmapDrawable) overlay.getDrawable()).getBitmap();
    }

    @Test
    public void overlayImageReplacesCameraImage() throws Exception {
        config.setOrientation(1);
        startManager();
        // Passing a path registers that image, so the engine tracks the car instead of the gray
        // camera frames; one tracker shows that the car was found.
        manager.registerListener(CAR);
        for (int i = 0; i < 2; i++) {
            pushAndTrack(grayFrame());
        }
        assertEquals(1, engine().followTracker.trackers.size());
    }

    @Test
    public void trackerRules() throws Exception {
        config.setOrientation(1);
        startManager();
        FollowManager follow = engine().followTracker;
        byte[] car = imageFrame(CAR);
        pushAndTrack(car);
        // The first frame's target, which must still be the first tracker after two more frames.
        CarTracker target = follow.trackers.get(0);
        pushAndTrack(car);
        pushAndTrack(car);
        assertSame(target, follow.trackers.get(0));
        // Confirmed after being seen in three frames.
        assertTrue(target.confirmed);

        // A target whose box has moved out of the search area is dropped.
        Mat blank = new Mat(480, 640, CvType.CV_8UC1, new Scalar(128));
        // The box is moved to x 0, y 300, 60x60, outside the search area.
        target.position = new Rect(0, 300, 60, 60);
        // Called directly with a 640x480 mid-gray frame, no display mode and false as the last
        // argument.
        follow.detectAndTrack(blank, follow.cascade, DisplayMode.none, false);
        assertEquals(0, follow.trackers.size());

        // At most MAX_TRACKERS targets are kept.
        for (int i = 0; i < FollowManager.MAX_TRACKERS + 2; i++) {
            // MAX_TRACKERS + 2 identical boxes near the lower middle of the frame.
            follow.trackers.add(new CarTracker(new Rect(300, 380, 40, 40), blank, false));
        }
        follow.detectAndTrack(blank, follow.cascade, DisplayMode.none, false);
        assertEquals(FollowManager.MAX_TRACKERS, follow.trackers.size());

        // Full mode after none draws its overlay again, over the camera image.
        Mat shown = follow.detectAndTrack(blank, follow.cascade, DisplayMode.full, false);
        // The pixel at 0,0 is 128, the blank frame's gray, so the camera image lies under the
        // overlay.
        assertEquals(128, shown.get(0, 0)[0], 0);
    }
}
