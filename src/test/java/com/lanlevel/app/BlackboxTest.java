/*
 * Drives the blackbox through the device helpers and checks what comes out of it. Accelerometer
 * samples, location fixes and preview frames go in; the tests then check the recording state, the
 * video report and zip that the capture server receives, the cache folder, and the disk frame
 * buffer. A test starts a manager from the shared config, and pushFrame returns only once its
 * frame is processed. A clip is recorded while frames keep arriving, and recordUntilDone supplies
 * those frames. The accelerometer tests set the motion listener's fields by reflection, run one
 * check through reportStartup, and read the event type from the reporter's static video report.
 */
package com.lanlevel.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static com.lanlevel.app.ReportCapture.field;

import com.lanlevel.app.report.CachedNetworkManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

public class BlackboxTest extends DeviceTestBase {

    /** On a device whose locale writes decimal commas. */
    @Test
    @Config(qualifiers = "de")
    public void hardBrakeRecordsZipsAndUploadsClip() throws Exception {
        // Set before anything is sent, so every request is captured; stopManager stops it after
        // the test.
        server = new ReportCapture();
        connect("wifi");
        config.setNetworkPolicy(LanlevelNetworkPolicy.IMMEDIATE);
        // A one-second clip keeps recording short enough for recordUntilDone to see it finish.
        config.setVideoSeconds(1);
        startManager();
        byte[] frame = grayFrame();
        // Six seconds of a steady device at 50 Hz, then a hard brake along z.
        for (int i = 0; i < 330 && !manager.isRecording(); i++) {
            Thread.sleep(20);
            // At 50 Hz, i = 300 is the six-second mark, where z jumps from 0 to 12, far above the
            // 2.2352 trigger threshold set in setUpDevice. The loop stops as soon as a recording
            // starts, after at most 330 samples.
            accelerometer(0f, 9.81f, i < 300 ? 0f : 12f);
            // A frame on every fifth sample comes to about ten frames a second, since each sample
            // sleeps 20 ms.
            if (i % 5 == 0) {
                pushFrame(frame);
            }
            // A fix every 25 samples, about every half second, so the clip has GPS readings to
            // report.
            if (i % 25 == 0) {
                location(48.125, 11.5, 13.5f);
            }
        }
        // The loop ended because an event was detected, not because it ran out of samples.
        assertTrue(manager.isRecording());
        recordUntilDone(frame);
        assertFalse(manager.isRecording());

        // msg_type=22 marks the video report; the zip arrives in its own request to /upload/video.
        String report = server.await("msg_type=22", 1).get(0);
        String upload = server.await("/upload/video", 1).get(0);
        assertEquals("BRAKING-INSTANTANEOUS", field(report, "video_type"));
        // The frame count in the report must match the number of timestamps and, further down, the
        // number of zip entries.
        int frames = Integer.parseInt(field(report, "frames"));
        assertEquals(frames, field(report, "frame_timestamps").split("\\|").length);
        // Dot decimals here, even though the de locale writes commas.
        assertTrue(field(report, "latitude_readings").contains("48.125000"));
        assertTrue(field(report, "speed_readings").contains("13.50"));
        // The z readings are split on both | and :, and at least one must pass the 2.2352 trigger,
        // showing that the brake samples reached the clip.
        assertTrue(Arrays.stream(field(report, "sensor_z_readings").split("[|:]")).anyMatch(v -> Double.parseDouble(v) > 2.2));

        // ISO-8859-1 maps each char back to one byte, so the binary zip survives its trip through
        // a String.
        byte[] body = upload.getBytes(StandardCharsets.ISO_8859_1);
        // Reading starts at the first zip local file header signature, skipping whatever precedes
        // it in the request body.
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(body, upload.indexOf("PK\3\4"), body.length));
        int entries = 0;
        for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
            // Entries must be named frame.0000.jpg, frame.0001.jpg and so on, in order.
            assertEquals(String.format("frame.%04d.jpg", entries++), e.getName());
        }
        assertEquals(frames, entries);
        // Both the report and its zip leave the cache once uploaded.
        Thread.sleep(300);
        // Compared as lists so that a failure shows the names of any leftover files.
        assertEquals(Arrays.asList(), Arrays.asList(cacheFolder().list()));
    }

    @Test
    public void triggerRecordingNeedsBlackboxAndNoRecordingInProgress() throws Exception {
        // With the blackbox off, triggerRecording has to throw.
        config.setUsingBlackbox(LanlevelVideoTracking.OFF);
        startManager();
        assertThrows(Exception.class, () -> manager.triggerRecording("X"));
        // Stopped by hand because the next startManager replaces the manager field, and
        // stopManager cleans up only the last manager.
        manager.stop();
        manager.finalize();

        // A fresh config replaces the one with the blackbox off, so the platform and device ids
        // from setUpDevice must be set again.
        config = new LanlevelConfig();
        config.setContext(context);
        config.setPlatformID("P1");
        config.setDeviceID("D1");
        config.setVideoSeconds(1);
        startManager();
        byte[] frame = grayFrame();
        pushFrame(frame);
        manager.triggerRecording("X");
        assertTrue(manager.isRecording());
        // A second trigger during a recording is refused with this message.
        Exception busy = assertThrows(Exception.class, () -> manager.triggerRecording("Y"));
        assertEquals("Recording already in progress", busy.getMessage());
        // stop is refused too while a clip is in progress; the clip then ends on the frames that
        // recordUntilDone pushes.
        assertThrows(Exception.class, manager::stop);
        recordUntilDone(frame);
        assertFalse(manager.isRecording());
    }

    @Test
    public void failedZipEndsTheRecordingAndTheNextEventIsSent() throws Exception {
        server = new ReportCapture();
        connect("wifi");
        config.setNetworkPolicy(LanlevelNetworkPolicy.IMMEDIATE);
        config.setVideoSeconds(1);
        startManager();
        byte[] frame = grayFrame();
        // With the cache folder gone the clip's zip cannot be written.
        File moved = new File(cacheFolder().getParentFile(), "moved");
        // Renaming moves the whole folder aside, so nothing can be written into cacheFolder until
        // it is renamed back.
        assertTrue(cacheFolder().renameTo(moved));
        pushFrame(frame);
        manager.triggerRecording("X");
        recordUntilDone(frame);
        // The failed zip must still end the recording; otherwise the next trigger would be refused
        // as already in progress.
        assertFalse(manager.isRecording());
        // With the folder back the next event is recorded and sent.
        assertTrue(moved.renameTo(cacheFolder()));
        // Its queues are empty at the trigger, and each frame still keeps its own time.
        manager.triggerRecording("Y");
        recordUntilDone(frame);
        // Only the second event's report is awaited; its video_type is the name passed to
        // triggerRecording.
        String report = server.await("msg_type=22", 1).get(0);
        assertEquals("Y", field(report, "video_type"));
        // Frames and timestamps must still match after the failed clip.
        assertEquals(Integer.parseInt(field(report, "frames")), field(report, "frame_timestamps").split("\\|").length);
    }

    @Test
    public void diskFrameBufferKeepsLongPagesAndRestoresAndClosesItsFile() {
        // Two pages of two minutes of 640x480 12-bit frames at 30 fps.
        assertEquals(2 * (460800L * 3600 + 33), new DiskFrameBuffer.BufferHeader(30, 12, 120, 640, 480, 2).getBufferSize());

        // The size checked above: a 640x480 frame at 12 bits is 460800 bytes, and 30 fps for 120 s
        // is 3600 frames, plus 33, all times two pages.
        String path = new File(context.getFilesDir(), "buffer").getPath();
        DiskFrameBuffer written = new DiskFrameBuffer(path);
        // Two pages of two 4-byte frames.
        written.setParams(new DiskFrameBuffer.BufferHeader(2, 8, 1, 2, 2, 2));
        // Read the same way, BufferHeader(2, 8, 1, 2, 2, 2) is two frames per page (2 fps for 1
        // s), each 2x2 at 8 bits, so 4 bytes.
        written.addFrame(new byte[] {1, 1, 1, 1});
        written.addFrame(new byte[] {2, 2, 2, 2});
        written.nextPage();
        written.close();
        DiskFrameBuffer restored = new DiskFrameBuffer(path);
        // restore reads the header and the frames back from the file, and frame 1 is the second
        // frame added.
        restored.restore();
        byte[] frame = new byte[4];
        restored.getFrame(1, frame);
        assertArrayEquals(new byte[] {2, 2, 2, 2}, frame);
        restored.close();
        // After close, getFrame(0) leaves the array as it was: it still holds frame 1's bytes
        // rather than frame 0's ones.
        restored.getFrame(0, frame);
        assertArrayEquals(new byte[] {2, 2, 2, 2}, frame);

        // A file without a header restores no buffer.
        DiskFrameBuffer empty = new DiskFrameBuffer(new File(context.getFilesDir(), "empty").getPath());
        empty.restore();
        // A file that has no header leaves size at -1.
        assertEquals(-1, empty.size());
        empty.close();
    }

    /** Frames every 50 ms until the clip is written, for at most 2 s. */
    private void recordUntilDone(byte[] frame) throws InterruptedException {
        // Stops early once isRecording turns false. pushFrame also waits for processing, so the
        // loop can run longer than 40 x 50 ms.
        for (int i = 0; i < 40 && manager.isRecording(); i++) {
            pushFrame(frame);
            Thread.sleep(50);
        }
    }

    private MotionSensorListener sensorListener() {
        // The engine's private motion listener, read by reflection so the tests can set its state
        // directly.
        return ReflectionHelpers.getField(engine(), "sensorListener");
    }

    /** The listener's state after the given seconds of samples at 50 Hz, then one check. */
    private void check(MotionSensorListener l, float seconds, float z) {
        // seconds * 50 is the sample count at 50 Hz: 4.9 s gives 245 samples, 30 s gives 1500.
        l.sampleCount = (int) (seconds * 50);
        // 0.02 s between samples matches the 50 Hz count above.
        l.avgIntervalSec = 0.02f;
        // Only z is set; x and y keep whatever values they already had.
        l.linearAccel[2] = z;
        engine().reportStartup();
    }

    private String eventType() {
        // The current video report is a static field of CachedNetworkManager, so it is read by
        // reflection.
        Object report = ReflectionHelpers.getStaticField(CachedNetworkManager.class, "currentVideoReport");
        return ReflectionHelpers.getField(report, "videoType");
    }

    @Test
    public void eventRulesOfTheAccelerometer() throws Exception {
        config.setVideoSeconds(1);
        startManager();
        pushFrame(grayFrame());
        MotionSensorListener l = sensorListener();

        // A spike before five seconds and a hundred samples raises nothing.
        check(l, 4.9f, 9f);
        // A quiet check after the early spike, to confirm that the spike started nothing.
        check(l, 30f, 0f);
        assertFalse(manager.isRecording());

        // Between the two thresholds only more than ten samples in a row count, as a sustained event.
        for (int i = 0; i < 10; i++) {
            // -2 is tried against the 1.4886432 brake threshold and the 2.2352 trigger threshold
            // from setUpDevice; ten such checks in a row are not enough.
            check(l, 30f, -2f);
        }
        assertFalse(manager.isRecording());
        // The eleventh check in a row starts the recording.
        check(l, 30f, -2f);
        assertTrue(manager.isRecording());
        assertEquals("ACCELERATION-SUSTAINED", eventType());
    }

    @Test
    public void spikeAboveThresholdIsInstantaneousBrake() throws Exception {
        config.setVideoSeconds(1);
        startManager();
        // Raises the spike threshold from the 2.2352 set in setUpDevice to 3.0 for this manager.
        manager.setAccelerometerThreshold(3.0);
        pushFrame(grayFrame());
        MotionSensorListener l = sensorListener();
        // 2.9 stays under the new threshold and 3.1 passes it, which shows the threshold set above
        // is the one in use.
        check(l, 30f, 2.9f);
        assertFalse(manager.isRecording());
        check(l, 30f, 3.1f);
        assertTrue(manager.isRecording());
        assertEquals("BRAKING-INSTANTANEOUS", eventType());
    }

    @Test
    public void preEventWindowKeepsVideoSeconds() throws Exception {
        config.setVideoSeconds(1);
        startManager();
        byte[] frame = grayFrame();
        // Twenty-five frames at least 100 ms apart span over 2.5 s, well beyond the one-second
        // window.
        for (int i = 0; i < 25; i++) {
            pushFrame(frame);
            Thread.sleep(100);
        }
        VideoRecorder recorder = (VideoRecorder) engine().blackBox;
        // Copied so that every check reads the same list.
        List<Long> times = new java.util.ArrayList<Long>(recorder.preEventTimes);
        // Fewer than 25 frames are kept, spanning 800 to 1000 ms: older frames were dropped so
        // that one video second remains.
        assertTrue(times.size() < 25);
        assertTrue(times.get(times.size() - 1) - times.get(0) <= 1000);
        assertTrue(times.get(times.size() - 1) - times.get(0) >= 800);
        // The buffered size is the number of pre-event frame times.
        assertEquals(times.size(), recorder.getBufferedSize());
    }

    @Test
    public void framesAreKeptOnlyWithRoomAndWithinTheFrameRate() throws Exception {
        config.setMaximumVideoFrameRate(4);
        startManager();
        byte[] frame = grayFrame();
        long start = System.currentTimeMillis();
        // Ten frames about 50 ms apart offer far more than 4 a second.
        for (int i = 0; i < 10; i++) {
            pushFrame(frame);
            Thread.sleep(50);
        }
        // One frame in each 250 ms at most.
        int kept = engine().blackBox.getBufferedSize();
        // The upper bound is elapsed time / 250 + 1: over 600 ms, for example, 600 / 250 = 2, plus
        // 1 gives 3.
        assertTrue(kept >= 2 && kept <= (System.currentTimeMillis() - start) / 250 + 1);

        // Set directly rather than through the disk space callback.
        manager.enoughSpaceForVideo = false;
        for (int i = 0; i < 5; i++) {
            pushFrame(frame);
            // At 300 ms apart each frame would pass the 250 ms rate limit, so only the space flag
            // can hold these frames back.
            Thread.sleep(300);
        }
        assertEquals(kept, engine().blackBox.getBufferedSize());
    }
}
