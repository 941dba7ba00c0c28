/*
 * Checks what the reporter sends and what it keeps in its cache. The tests cover batched GPS
 * fixes, follow and sign records, the device info report, distinct files for reports and sign
 * images, which reports each network policy lets through, and kept files and status messages after
 * a failed upload. They also cover the disk space thresholds and their error types. Most tests
 * start the manager, feed it fixes or sensor events, and wait on the capture server for requests
 * that carry a given msg_type. The cache tests save reports through saveReport and watch the files
 * in the external cache folder disappear once uploads succeed.
 */
package com.lanlevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanlevel.app.report.CachedNetworkManager;
import com.lanlevel.app.report.NetworkStatusListener;
import com.lanlevel.app.service.SysInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** GPS track, device info, the upload cache with its network policy, and disk space. */
public class ReportsTest extends DeviceTestBase {

    /** On a device whose locale writes decimal commas. */
    @Test
    @Config(qualifiers = "de")
    public void gpsFixesAreBatchedAndUploaded() throws Exception {
        server = new ReportCapture();
        connect("mobile");
        startManager();
        // Exactly one batch of fixes, with latitude stepping by 0.001 from 48.000.
        for (int i = 0; i < ServerConfig.GPS_BATCH_SIZE; i++) {
            location(48.0 + i / 1000.0, 11.5, 10f);
        }
        String report = server.await("msg_type=0", 1).get(0);
        // %3B is a URL-encoded semicolon; splitting on it gives one piece more than there are
        // fixes, so GPS_BATCH_SIZE fixes give GPS_BATCH_SIZE + 1 pieces.
        assertEquals(ServerConfig.GPS_BATCH_SIZE, report.split("%3B").length - 1);
        // The fix for i = 59 is 48.059, written with dots despite the de locale; this assumes a
        // batch of at least 60 fixes.
        assertTrue(report.contains("48.059000%2C11.500000%2C10.00"));
        // One batch, so a single request.
        assertEquals(1, server.with("msg_type=0").size());
    }

    /** Follow and sign records on a device whose locale writes decimal commas. */
    @Test
    @Config(qualifiers = "de")
    public void followAndSignRecordsKeepTheirFields() throws Exception {
        server = new ReportCapture();
        connect("wifi");
        startManager();
        // A fix first, whose lat, lon and speed appear in both records.
        location(48.0, 11.5, 10f);
        CachedNetworkManager reporter = (CachedNetworkManager) engine().reporter;
        // A 20 m follow distance, written as 20.00.
        reporter.addFollowReport(new LocationReport(20f));
        // The sign's image file must exist in the app's cache dir.
        new File(context.getCacheDir(), "sign.jpg").createNewFile();
        reporter.addTrafficSignReport(new MetricsRecord("sign.jpg", 30, 40, 1, 0, 0));
        String follow = ReportCapture.field(server.await("msg_type=1&", 1).get(0), "msg");
        // Dots rather than commas in every number, despite the de locale.
        assertTrue(follow, follow.endsWith(",48.000000,11.500000,20.00,10.0,2.0"));
        String sign = ReportCapture.field(server.await("msg_type=15", 1).get(0), "msg");
        // The record ends with the fix's lat, lon and 10.00 speed, then 30, 40, 1, 0 from the
        // MetricsRecord.
        assertTrue(sign, sign.endsWith(",48.000000,11.500000,10.00,30,40,1,0"));
    }

    @Test
    public void deviceInfoIsReportedOncePerEngine() throws Exception {
        server = new ReportCapture();
        connect("mobile");
        config.setUsingSpeedingTracking(LanlevelSpeedingTracking.DEVICE_AND_UPLOAD);
        config.setOrientation(1);
        startManager();
        // orientation_z=0.25 in the report comes from the z of these events.
        accelerometer(0.5f, 9.8f, 0.25f);
        accelerometer(0.5f, 9.8f, 0.25f);
        accelerometer(0.5f, 9.8f, 0.25f);
        String report = server.await("msg_type=20", 1).get(0);
        for (String field : new String[] {"platform_id=P1", "device_id=D1", "orientation_z=0.25", "using_tsr=true",
                "using_blackbox=true", "using_follow_distance=true", "orientation=1", "android_version=15",
                "package_name=" + context.getPackageName(), "misc=resolution_720x1280"}) {
            assertTrue(field, report.contains(field));
        }
        // After a wait, still only one device info report from this engine.
        Thread.sleep(300);
        assertEquals(1, server.with("msg_type=20").size());
    }

    @Test
    public void reportsSavedInOneMillisecondKeepTheirOwnFiles() throws Exception {
        startManager();
        CachedNetworkManager reporter = (CachedNetworkManager) engine().reporter;
        Set<String> files = new HashSet<String>();
        // Twenty reports saved within a few milliseconds must get twenty different paths.
        for (int i = 0; i < 20; i++) {
            files.add(reporter.saveReport(Arrays.asList("HEADER:GPSREPORT", ";" + i)));
        }
        assertEquals(20, files.size());
        // So do the images of signs saved one after another.
        for (int i = 0; i < 20; i++) {
            // Empty image files for each sign, in the app's cache dir.
            new FileOutputStream(new File(context.getCacheDir(), "sign" + i + ".jpg")).close();
            reporter.addTrafficSignReport(new MetricsRecord("sign" + i + ".jpg", 10, 10, 1, 0, 0));
        }
        // Waits up to about 2 s for the images to show up in the external cache folder.
        for (int i = 0; i < 100 && images() < 20; i++) {
            Thread.sleep(20);
        }
        assertEquals(20, images());
    }

    private int images() {
        return cacheFolder().list((dir, name) -> name.endsWith(".jpg")).length;
    }

    /** One cached data report (GPS) and one cached video report, saved by the reporter itself. */
    private List<File> cacheReports() throws Exception {
        CachedNetworkManager reporter = (CachedNetworkManager) engine().reporter;
        // An empty zip file for the video report to point at.
        File zip = new File(cacheFolder(), "clip.zip");
        new FileOutputStream(zip).close();
        File gps = new File(reporter.saveReport(Arrays.asList("HEADER:GPSREPORT", ";1,48.000000,11.000000,10.00")));
        Thread.sleep(2);
        // A video report lists its zip's path right after the header, then its fields.
        File video = new File(reporter.saveReport(Arrays.asList("HEADER:VIDEOREPORT", zip.getAbsolutePath(),
                "device_id=D1", "platform_id=P1", "msg_type=22")));
        return Arrays.asList(gps, video);
    }

    @Test
    public void networkPolicyDecidesWhatIsSent() throws Exception {
        server = new ReportCapture();
        connect("none");
        startManager();
        CachedNetworkManager reporter = (CachedNetworkManager) engine().reporter;
        // policy, network: whether the data report, then the video report, is sent
        Object[][] cases = {
                {LanlevelNetworkPolicy.IMMEDIATE, "wifi", true, true},
                {LanlevelNetworkPolicy.IMMEDIATE, "mobile", true, true},
                {LanlevelNetworkPolicy.IMMEDIATE, "none", false, false},
                {LanlevelNetworkPolicy.WIFI_ONLY, "wifi", true, true},
                {LanlevelNetworkPolicy.WIFI_ONLY, "mobile", false, false},
                {LanlevelNetworkPolicy.WIFI_ONLY, "none", false, false},
                {LanlevelNetworkPolicy.WIFI_JUST_FOR_VIDEO, "wifi", true, true},
                {LanlevelNetworkPolicy.WIFI_JUST_FOR_VIDEO, "mobile", true, false},
                {LanlevelNetworkPolicy.WIFI_JUST_FOR_VIDEO, "none", false, false},
        };
        for (Object[] c : cases) {
            // Offline while the cache is emptied and refilled, so nothing is sent before the
            // policy is set.
            connect("none");
            for (File f : cacheFolder().listFiles()) {
                f.delete();
            }
            reporter.setNetworkPolicy((LanlevelNetworkPolicy) c[0]);
            List<File> files = cacheReports();
            int before = server.requests.size();
            // The connectivity broadcast from connect lets the reporter try the cache under the
            // new policy.
            connect((String) c[1]);
            // at least 400 ms, and up to 5 s for the reports that are to be sent
            for (int i = 0; i < 100 && (i < 8 || (boolean) c[2] && files.get(0).exists() || (boolean) c[3] && files.get(1).exists()); i++) {
                Thread.sleep(50);
            }
            String label = c[0] + " on " + c[1];
            // A report counts as sent when its cached file is gone.
            assertEquals(label, c[2], !files.get(0).exists());
            assertEquals(label, c[3], !files.get(1).exists());
            // Exactly one GPS request in each case that sends the data report, and none otherwise.
            assertEquals(label, (boolean) c[2] ? 1 : 0, server.requests.subList(before, server.requests.size()).stream()
                    .filter(r -> r.contains("msg_type=0")).count());
        }
    }

    @Test
    public void failedUploadKeepsFileAndTellsStatusListener() throws Exception {
        server = new ReportCapture();
        // Every request is answered with 500 until this is changed below.
        server.status = 500;
        connect("none");
        startManager();
        List<String> status = new ArrayList<String>();
        manager.registerListener((NetworkStatusListener) status::add);
        // Accelerometer events, for the device info report awaited below.
        accelerometer(0f, 9.8f, 0f);
        accelerometer(0f, 9.8f, 0f);
        for (int i = 0; i < ServerConfig.GPS_BATCH_SIZE; i++) {
            location(48.0, 11.5, 10f);
        }
        Thread.sleep(200);
        File[] cached = cacheFolder().listFiles();
        // While offline, both reports wait in the cache: the device info report and the GPS batch.
        assertEquals(2, cached.length);
        connect("wifi");
        server.await("msg_type=20", 1);
        server.await("msg_type=0", 1);
        Thread.sleep(200);
        // The 500 responses leave both files in place.
        assertTrue(cached[0].exists() && cached[1].exists());
        assertTrue(status.get(0).startsWith("Net Status: 500"));

        server.status = 200;
        // With 200 responses, the next connect sends each report again (the second request of each
        // type), and the files are removed.
        connect("wifi");
        server.await("msg_type=20", 2);
        server.await("msg_type=0", 2);
        Thread.sleep(200);
        assertFalse(cached[0].exists() || cached[1].exists());
        assertTrue(manager.getDataUsage() > 0);
    }

    @Test
    public void diskSpaceThresholds() throws Exception {
        startManager();
        List<ErrorType> errors = new ArrayList<ErrorType>();
        manager.setErrorListener((type, msg) -> errors.add(type));
        // Built here and driven by hand after each SysInfo update, rather than waiting on a
        // schedule.
        DiskSpaceCallback callback = new DiskSpaceCallback(manager);

        // 450 MiB is too little for video but still enough for the cache, and raises one error.
        setFreeSpace(450L << 20);
        SysInfo.getInstance().update();
        callback.onUpdate();
        assertFalse(manager.isEnoughSpaceForVideo());
        assertTrue(manager.isEnoughSpaceForCache());
        assertEquals(Arrays.asList(ErrorType.NO_EXTERNAL_DISKS_PACE), errors);

        errors.clear();
        // 300 MiB is below the cache limit too; errors now lists the external disk error twice,
        // then the internal one.
        setFreeSpace(300L << 20);
        SysInfo.getInstance().update();
        callback.onUpdate();
        assertFalse(manager.isEnoughSpaceForCache());
        assertEquals(Arrays.asList(ErrorType.NO_EXTERNAL_DISKS_PACE, ErrorType.NO_EXTERNAL_DISKS_PACE,
                ErrorType.NO_INTERNAL_DISK_SPACE), errors);
        // With no room for the cache, saveReport returns null.
        assertNull(((CachedNetworkManager) engine().reporter).saveReport(Arrays.asList("HEADER:GPSREPORT")));

        // Back at 2 GiB, both flags recover on the next update.
        setFreeSpace(2L << 30);
        SysInfo.getInstance().update();
        callback.onUpdate();
        assertTrue(manager.isEnoughSpaceForVideo());
        assertTrue(manager.isEnoughSpaceForCache());
    }
}
