/*
 * Drives a whole manager session from outside data for a manual run. System properties pick the
 * server port, network, IDs and tracking modes. The manager is started and its listeners print
 * location and upload events. Rows of the CSV are then replayed on their own timestamps, with
 * image frames pushed every 100 ms between them. Frames keep coming while a clip records, and the
 * network is set again so cached reports can drain before stop and finalize. The server URLs and
 * INITIALIZATION_TIME are static fields, so they are assigned before startManager reads them.
 */
package com.lanlevel.app;

import com.lanlevel.app.report.NetworkStatusListener;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

/**
 * The example host app, run by run-example.sh and kept out of the default test run. It does the
 * host's part (configure, start, listen, stop) and the device's part (camera frames, sensor and
 * location samples from a CSV of "ms,ax,ay,az[,lat,lon,speed]" lines, connectivity) and no more.
 */
public class ExampleHost extends DeviceTestBase {

    /**
     * Every setting comes from a -D system property and falls back to def when that property is
     * not given.
     */
    static String arg(String name, String def) {
        return System.getProperty(name, def);
    }

    @Test
    public void run() throws Exception {
        String server = "http://127.0.0.1:" + arg("port", "8765");
        // All three URLs share one host and port, by default 8765, so a single local server
        // receives platform, video and sign requests.
        ServerConfig.PLATFORM_API_URL = server + "/api";
        ServerConfig.UPLOAD_VIDEO_URL = server + "/upload/video";
        ServerConfig.UPLOAD_SIGN_URL = server + "/upload/sign";
        // The final sleep waits out whatever remains of these 10 s after start, because
        // LifecycleTest shows stop is refused while the manager is still initializing.
        LanlevelManager.INITIALIZATION_TIME = 10000;
        String network = arg("network", "wifi");
        connect(network);

        config.setPlatformID(arg("platform", "P1"));
        config.setDeviceID(arg("device", "D1"));
        // valueOf needs the exact enum constant name, so a mistyped property throws
        // IllegalArgumentException before the manager runs.
        config.setNetworkPolicy(LanlevelNetworkPolicy.valueOf(arg("policy", "IMMEDIATE")));
        config.setUsingFollowTracking(LanlevelFollowTracking.valueOf(arg("follow", "DEVICE_AND_UPLOAD")));
        config.setUsingSpeedingTracking(LanlevelSpeedingTracking.valueOf(arg("speeding", "OFF")));
        config.setOrientation(Integer.parseInt(arg("orientation", "1")));
        config.setVideoSeconds(Integer.parseInt(arg("video_seconds", "8")));
        long started = System.currentTimeMillis();
        startManager();
        System.out.println("host: started, running=" + manager.isRunning());
        manager.registerListener((LocationDataListener) d -> System.out.println("host: location data pitch="
                + d.pitch + " lat=" + d.location.getLatitude() + " lon=" + d.location.getLongitude()));
        manager.registerListener((NetworkStatusListener) s -> System.out.println("host: upload status " + s));

        List<byte[]> frames = loadFrames(new File(arg("frames", "example/frames")));
        List<String> samples = Files.readAllLines(new File(arg("samples", "example/samples.csv")).toPath());
        long t0 = System.currentTimeMillis();
        int frame = 0;
        long nextFrame = 0;
        for (String line : samples) {
            // Skips blank rows and any row not starting with a digit, such as a header line.
            if (line.isBlank() || !Character.isDigit(line.charAt(0))) {
                continue;
            }
            String[] v = line.split(",");
            long at = Long.parseLong(v[0].trim());
            // Busy-waits until the row's millisecond offset from t0 is reached, pushing a frame
            // whenever the 100 ms schedule is due and otherwise sleeping 2 ms. Example: a row at
            // 350 is preceded by frames at 0, 100, 200 and 300. nextFrame advances by 100 per
            // pushed frame rather than from the clock, so a loop that falls behind catches up with
            // frames pushed back to back.
            while (System.currentTimeMillis() - t0 < at) {
                if (System.currentTimeMillis() - t0 >= nextFrame && !frames.isEmpty()) {
                    // The modulo cycles through the loaded frames, so a short folder repeats; the
                    // isEmpty check above keeps the modulo from dividing by zero.
                    pushFrame(frames.get(frame++ % frames.size()));
                    nextFrame += 100;
                } else {
                    Thread.sleep(2);
                }
            }
            accelerometer(Float.parseFloat(v[1]), Float.parseFloat(v[2]), Float.parseFloat(v[3]));
            // Only rows with at least seven columns carry a location fix; shorter rows feed the
            // accelerometer alone.
            if (v.length >= 7) {
                location(Double.parseDouble(v[4]), Double.parseDouble(v[5]), Float.parseFloat(v[6]));
            }
        }
        // The camera goes on delivering frames while a clip is being recorded.
        for (int i = 0; i < 600 && manager.isRecording() && !frames.isEmpty(); i++) {
            // The loop is capped at 600 rounds of 100 ms, about a minute, and ends early once
            // recording stops.
            pushFrame(frames.get(frame++ % frames.size()));
            Thread.sleep(100);
        }

        // The network is set again after the replay. The loop below then waits up to 10 s (100 ×
        // 100 ms) for the cache folder to empty, and is skipped at once when the network is none.
        connect(network);
        File cache = cacheFolder();
        for (int i = 0; i < 100 && cache.list() != null && cache.list().length > 0 && !network.equals("none"); i++) {
            Thread.sleep(100);
        }
        // Sleeps the rest of INITIALIZATION_TIME since start, clamped at zero. For example, 10000
        // ms with 7000 already elapsed sleeps 3000 ms, so stop is not refused.
        Thread.sleep(Math.max(0, LanlevelManager.INITIALIZATION_TIME - (System.currentTimeMillis() - started)));

        System.out.println("host: running=" + manager.isRunning() + " recording=" + manager.isRecording()
                + " data usage=" + manager.getDataUsage() + " bytes");
        System.out.println("host: cache folder " + Arrays.toString(cache.list()));
        manager.stop();
        System.out.println("host: stopped, running=" + manager.isRunning());
        manager.finalize();
        System.out.println("host: finalized");
    }

    /** Each image resized to the camera's preview size and converted to NV21, as a camera gives it. */
    List<byte[]> loadFrames(File dir) {
        List<byte[]> out = new ArrayList<byte[]>();
        // previewSize gives width then height, matching the Size(width, height) used for the
        // resize.
        int[] size = previewSize();
        File[] files = dir.listFiles();
        // A missing or unlistable folder yields no frames, and the replay then sends sensor data
        // only.
        if (files == null) {
            return out;
        }
        // Sorting by path makes frames play in file-name order.
        Arrays.sort(files);
        for (File f : files) {
            Mat img = Imgcodecs.imread(f.getAbsolutePath());
            // Files imread cannot decode come back as an empty Mat and are skipped.
            if (img.empty()) {
                continue;
            }
            Imgproc.resize(img, img, new Size(size[0], size[1]));
            out.add(toNv21(img));
        }
        System.out.println("host: " + out.size() + " frames at " + size[0] + "x" + size[1]);
        return out;
    }
}
