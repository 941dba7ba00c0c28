/*
 * Detects objects with a cascade classifier on a camera frame in a background thread, tracks them
 * with CarTracker instances and draws an overlay of the results. startProcessing clones the frame
 * and starts a thread whose ProcessRunnable calls runProcessing, which runs detectAndTrack, stores
 * its output in result, clears busy and sets ready; the caller polls consumeReady and then
 * getResult. detectAndTrack scales the frame to 640 wide, runs the cascade inside a region of
 * interest, keeps candidates inside a trapezoid, lets existing trackers claim them, starts
 * trackers for the rest, reports the nearest confirmed distance and prunes the tracker list.
 * Detection runs only after loadCascade has set cascade.
 */
package com.lanlevel.app;

import android.content.Context;
import android.location.Location;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.CascadeClassifier;
import org.opencv.objdetect.Objdetect;

public class FollowManager {

    /**
     * Frames are scaled to this width with the aspect kept; e.g. 1280x720 gives scale 0.5 and a
     * 640x360 working frame, in which all boxes and the ROI are measured.
     */
    public static final double TARGET_WIDTH = 640.0;
    /**
     * Passed to detectMultiScale: each image pyramid step shrinks by 15%.
     */
    public static final double SCALE_FACTOR = 1.15;

    /**
     * minSize and maxSize derive from these on each frame; for 640x360, minSize = round(360*0.06)
     * = 22 and maxSize = round(640*0.66) = 422.
     */
    public static final float MIN_SIZE_RATIO = 0.06f;
    public static final float MAX_SIZE_RATIO = 0.66f;
    public static final int MIN_NEIGHBORS = 6;
    /**
     * Pruning at the end of detectAndTrack keeps at most this many trackers, in list order.
     */
    public static final int MAX_TRACKERS = 7;
    private static final boolean DEBUG = false;
    /**
     * Portrait ROI fractions: for 640x360 the ROI starts at (160, 45) and is 320 wide and 311 tall
     * (360*0.865 truncated).
     */
    public static final double LEFT_RATIO = 0.25;
    public static final double TOP_RATIO = 0.125;
    public static final double HALF = 0.5;
    public static final double HEIGHT_RATIO = 0.865;

    private static final Scalar COLOR_ORANGE = new Scalar(0, 150, 219);

    private static final Scalar COLOR_BLACK = new Scalar(0, 0, 0);

    private static final Scalar COLOR_SEARCH_AREA = new Scalar(0, 150, 219, 128);
    private static final Scalar COLOR_GREEN = new Scalar(0, 255, 0);
    private static final Scalar COLOR_LOST = new Scalar(32, 64, 160);
    private static final Scalar COLOR_TARGET = new Scalar(255, 255, 0);
    private static final Scalar COLOR_LINE = new Scalar(255, 255, 128);
    private static final Scalar COLOR_CYAN = new Scalar(128, 255, 255);

    ProfileTimer profiler;
    /**
     * Output buffer of detectMultiScale, reused each frame and released right after its rects are
     * read.
     */
    MatOfRect detections;
    /**
     * Replaced by a new pruned list at the end of each detectAndTrack.
     */
    public List<CarTracker> trackers;
    Logger logger;

    private static final String TAG = "FMan";

    Context context;

    CascadeClassifier cascade;
    private CascadeClassifier secondaryCascade;
    public FrameRateCounter fpsCounter;

    /**
     * volatile because the processing thread writes busy and ready while the caller's thread reads
     * them.
     */
    private volatile boolean busy = false;
    private volatile boolean ready = false;
    /**
     * Owned here: released before the next run overwrites it, and handed out only as clones by
     * getResult.
     */
    private Mat result;
    /**
     * Time of the previous detectAndTrack call, for the FPS text; starting at 0 makes the first
     * delta the whole epoch time.
     */
    private long lastFrameTimeMillis = 0;

    public int minSize;
    public int maxSize;

    private LanlevelEngine controller;
    private DisplayMode displayMode;

    /**
     * Overlay switches set by setDisplayMode on each frame; showTargetBoxes is never set there and
     * stays true, and logo leaves the previous values.
     */
    private boolean showFeatures = true;
    private boolean showSearchArea = true;
    private boolean showLostTargets = true;
    private boolean showTargetBoxes = true;
    private boolean showDistance = true;
    private boolean showDistanceLines = true;
    private boolean showExtra = true;
    private boolean showStatusText = true;
    private boolean showTrackerBoxes = true;
    private boolean produceOutput = true;
    private boolean overlayOnly;
    /**
     * Private clone of the caller's frame, owned by the current run and released in runProcessing.
     */
    private Mat inputFrame;
    Thread processThread;

    public FollowManager(final Context context, LanlevelEngine controller) {
        logger = new Logger(TAG);
        this.context = context;
        fpsCounter = new FrameRateCounter();
        trackers = new ArrayList<CarTracker>();
        detections = new MatOfRect();
        profiler = new ProfileTimer(TAG);
        this.controller = controller;
    }

    /**
     * Writes the embedded cascade XML to a file in the app's private directory, since
     * CascadeClassifier loads from a path, then loads it; an empty classifier becomes null so
     * detectAndTrack skips detection. Exceptions are printed, not rethrown.
     */
    void loadCascade() {
        try {
            File cascadeDir = context.getDir("tmp_folder_tmp", Context.MODE_PRIVATE);
            File cascadeFile = new File(cascadeDir, "cascade.xml");
            final PrintWriter pw = new PrintWriter(cascadeFile);
            pw.write(HaarCascadeData.cascadeXml);
            pw.close();

            cascade = new CascadeClassifier(cascadeFile.getAbsolutePath());
            if (cascade.empty()) {
                cascade = null;
            }
            cascadeDir.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Keeps, in order, the candidates whose ImageTools.maxOverlapRatio with mainTarget is at most
     * 0.2; a new list is returned and the input list is left as it was.
     */
    ArrayList<Rect> filterOverlapping(List<Rect> candidates, Rect mainTarget) {
        ArrayList<Rect> result = new ArrayList<Rect>();
        double TOLERANCE = 0.2;
        for (Rect r : candidates) {
            if (ImageTools.maxOverlapRatio(mainTarget, r) <= TOLERANCE) {
                result.add(r);
            }
        }
        return result;
    }

    /**
     * None, full and production set the flags; logo throws.
     */
    private void setDisplayMode(DisplayMode mode) throws Exception {
        switch (mode) {
            case none: {
                produceOutput = false;
                showFeatures = false;
                showSearchArea = false;
                showLostTargets = false;
                showDistance = false;
                showDistanceLines = false;
                showExtra = false;
                showStatusText = false;
                showTrackerBoxes = false;
                break;
            }
            case production: {
                produceOutput = true;
                showFeatures = false;
                showSearchArea = false;
                showLostTargets = false;
                showDistance = true;
                showDistanceLines = false;
                showExtra = false;
                showStatusText = false;
                showTrackerBoxes = true;
                break;
            }
            case full: {
                produceOutput = true;
                showFeatures = true;
                showSearchArea = true;
                showLostTargets = true;
                showDistance = true;
                showDistanceLines = true;
                showExtra = true;
                showStatusText = true;
                showTrackerBoxes = true;
                break;
            }
            case logo: {
                throw new Exception("Display Mode logo not implemented");
            }
            default:
                break;
        }
    }

    /**
     * Frames arriving while a run is in progress are dropped rather than queued; the frame is
     * cloned so the caller may reuse or release it after this returns.
     */
    void startProcessing(final Mat frame, DisplayMode mode, boolean overlayOnly) {
        if (isBusy()) {
            return;
        }
        busy = true;
        this.overlayOnly = overlayOnly;
        inputFrame = frame.clone();
        displayMode = mode;
        ProcessRunnable pr = new ProcessRunnable(this);
        processThread = new Thread(pr, "FollowManager::ProcessTask");
        processThread.start();
    }

    /**
     * Body of the processing thread: replaces result with the output of detectAndTrack, which is
     * null when produceOutput is false, then frees the input and signals completion.
     */
    void runProcessing() {
        if (result != null && !result.empty()) {
            result.release();
        }
        result = detectAndTrack(inputFrame, cascade, displayMode, overlayOnly);
        // The input frame is released before busy is cleared, as the next run replaces it.
        inputFrame.release();
        // busy clears before ready sets, so a caller that sees ready can already start the next
        // frame.
        busy = false;
        ready = true;
    }


    boolean isBusy() {
        return busy;
    }

    /**
     * Returns true once per completed run and resets the flag, so each completion is reported to
     * one call.
     */
    boolean consumeReady() {
        boolean state = ready;
        ready = false;
        return state;
    }

    /**
     * Returns a copy so the caller's Mat survives the next run releasing result; call it after
     * consumeReady returned true.
     */
    Mat getResult() {
        return result.clone();
    }

    /**
     * Runs one frame through detection, tracking, reporting and drawing; the input must be
     * single-channel, since the composite path converts it with GRAY2BGR. Returns an overlay or
     * composite at the input's size, or null when produceOutput is false.
     */
    Mat detectAndTrack(final Mat mat, CascadeClassifier cascade, DisplayMode mode, boolean overlayOnly) {
        try {
            // logo throws here; the exception is printed and the flags from the previous call stay
            // in force.
            setDisplayMode(mode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Mat result = new Mat();
        profiler.start("frame");
        profiler.start("resize");
        Mat scaled = new Mat();
        Size originalSize = mat.size();
        // scale maps the input columns to 640; rows scale by the same factor so the aspect ratio
        // is kept.
        double scale = TARGET_WIDTH / mat.cols();
        Imgproc.resize(mat, scaled, new Size(TARGET_WIDTH, mat.rows() * scale));
        int rows = scaled.height();
        int cols = scaled.width();
        Mat displayMat = new Mat();

        // The overlay canvas is black so compositing later copies only the drawn pixels; in mode
        // none it stays an empty Mat.
        if (mode != DisplayMode.none) {
            displayMat = new Mat(rows, cols, CvType.CV_8UC3, COLOR_BLACK);
        }
        profiler.stop("resize");
        minSize = Math.round(Math.min(rows, cols) * MIN_SIZE_RATIO);
        maxSize = Math.round(Math.max(rows, cols) * MAX_SIZE_RATIO);

        profiler.start("cascade");
        Rect roiRect = new Rect();
        // Odd orientation values take the portrait ROI computed directly from the working frame.
        if (controller.orientation % 2 == 1) { // portraitish
            roiRect.x = (int) (cols * LEFT_RATIO);
            roiRect.y = (int) (rows * TOP_RATIO);
            roiRect.width = (int) (cols * HALF);
            roiRect.height = (int) (rows * (HEIGHT_RATIO));
        } else {  // landscape

            // Computes the portrait ROI for a frame with its sides swapped, then shifts it by half
            // the side difference so both share a centre; e.g. cols 640 and rows 1137 give
            // landscapeRect (284, 80, 568x553), shift 248 and roiRect (36, 328, 568x553).
            Rect landscapeRect = new Rect();
            landscapeRect.x = (int) (rows * LEFT_RATIO);
            landscapeRect.y = (int) (cols * TOP_RATIO);
            landscapeRect.width = (int) (rows * HALF);
            landscapeRect.height = (int) (cols * HEIGHT_RATIO);

            roiRect.x = landscapeRect.x - (rows - cols) / 2;
            roiRect.y = landscapeRect.y + (rows - cols) / 2;
            roiRect.height = landscapeRect.height; // this is not rotation, no swapping dimensions
            roiRect.width = landscapeRect.width;
        }

        // submat requires roiRect to lie inside scaled. Detection uses minNeighbors 2, a square
        // minimum of minSize and the whole frame as maximum; without a cascade, found comes out
        // empty.
        if (cascade != null) {
            cascade.detectMultiScale(scaled.submat(roiRect), detections, SCALE_FACTOR, 2, Objdetect.CASCADE_SCALE_IMAGE, new Size(minSize, minSize), new Size(cols, rows));
        }

        Rect[] found = detections.toArray();
        detections.release();
        List<Rect> candidateList = new ArrayList<Rect>();
        // offset for ROI
        for (Rect f : found) {
            // Detections are relative to the ROI submat; adding its origin moves them into
            // working-frame coordinates.
            f.x += roiRect.x;
            f.y += roiRect.y;
            int midx = f.x + f.width / 2;
            int midy = f.y + f.height / 2;
            double top = roiRect.y;
            double roiHeight = roiRect.height;
            double bottom = roiRect.y + roiRect.height;
            // horizontal limits of the trapezoid search area at the height of the center
            double leftEdge = 1.0 * cols / 2.0 * (bottom - midy) / roiHeight + 1.0 * (roiRect.x + roiRect.width * 0.15) * (midy - top) / roiHeight;
            double rightEdge = 1.0 * cols / 2.0 * (bottom - midy) / roiHeight + 1.0 * (roiRect.x + roiRect.width * 0.85) * (midy - top) / roiHeight;

            // leftEdge and rightEdge interpolate linearly in midy: at the ROI top both equal
            // cols/2, and at its bottom they reach 15% and 85% across the ROI. E.g. ROI (160, 45,
            // 320x311) and midy 200 give edges 264.2 and 375.8. A candidate is kept if it is
            // narrower than maxSize, both sides exceed MIN_TRACKED_DIM and its centre lies
            // strictly between the edges.
            if (f.width < maxSize) {
                if (f.width > CarTracker.MIN_TRACKED_DIM && f.height > CarTracker.MIN_TRACKED_DIM && leftEdge < midx && midx < rightEdge) {
                    candidateList.add(f);
                }
            }
        }

        profiler.stop("cascade");

        // frameDelta is the time since the previous call, used only for the FPS text.
        long t = System.currentTimeMillis();
        long frameDelta = t - lastFrameTimeMillis;
        lastFrameTimeMillis = t;

        profiler.start("all.ct.prfrm");
        // Each tracker first advances on the new frame, then may claim candidates; a claim removes
        // the candidates overlapping its detection, so trackers earlier in the list get first pick
        // and later ones never see those rects.
        for (CarTracker ct : trackers) {
            profiler.start("ct.prfrm");
            ct.ProcessFrame(scaled);
            profiler.stop("ct.prfrm");
            if (ct.ProcessDetections(candidateList)) {
                candidateList = filterOverlapping(candidateList, ct.detection);
            }
        }
        profiler.stop("all.ct.prfrm");

        // Each leftover candidate starts a new tracker and removes the candidates overlapping it;
        // the loop ends only when filterOverlapping drops cand itself, that is when its overlap
        // ratio with itself exceeds 0.2.
        while (candidateList.size() != 0) {
            Rect cand = candidateList.get(0);
            CarTracker newTarget = new CarTracker(cand, scaled, false);
            trackers.add(newTarget);
            candidateList = filterOverlapping(candidateList, cand);
        }

        profiler.start("all ct.think");
        // Think runs only after every tracker has seen the frame and the new ones were added.
        for (CarTracker ct : trackers) {
            profiler.start("ct.think");
            ct.Think();
            profiler.stop("ct.think");
        }
        profiler.stop("all ct.think");

        profiler.start("draw");
        double closestDistance = -1;

        for (CarTracker ct : trackers) {

            // Unconfirmed trackers are drawn only as lost boxes and then skipped, so they add no
            // label, features or distance.
            if (ct.confirmed && showTargetBoxes) {
                Imgproc.rectangle(displayMat, ct.position.tl(), ct.position.br(), COLOR_TARGET);
            } else if (!ct.confirmed) {
                if (showLostTargets) {
                    Imgproc.rectangle(displayMat, ct.position.tl(), ct.position.br(), COLOR_LOST);
                }
                continue;
            }
            // Label colour by distance: under 12000 it switches to the second colour, under 6000
            // to the third; e.g. 15000 keeps the first, 8000 gets the second and 5000 the third.
            if (showDistance && ct.distance != 0) {
                Scalar color = new Scalar(64, 255, 64); // green
                if (ct.distance < 12000) {
                    color = new Scalar(255, 255, 64); // dark yellow
                }
                if (ct.distance < 6000) {
                    color = new Scalar(255, 64, 64); // red
                }

                // The label starts 15 px left of the box centre, on its top edge, in working-frame
                // pixels.
                Point point = new Point(ct.position.x + ct.position.width * .5 - 15, ct.position.y);
                String distance = String.format("%.0fm", ct.distancef / 1000.0); // in meters

                Imgproc.putText(displayMat, distance, point, Imgproc.FONT_HERSHEY_PLAIN, 1.1, color);

                if (showDistanceLines) {
                    Imgproc.line(displayMat, new Point(ct.edge_left, ct.position.y), new Point(ct.edge_left, ct.position.br().y), new Scalar(255, 0, 0));
                    Imgproc.line(displayMat, new Point(ct.edge_right, ct.position.y), new Point(ct.edge_right, ct.position.br().y), new Scalar(255, 0, 0));
                }
            }

            // Draws each tracked feature's motion from old_points to new_points; old_points must
            // hold at least as many entries as new_points.
            if (showFeatures && ct.flockTracker.position != null && ct.flockTracker.new_points != null) {
                for (int i = 0; i < ct.flockTracker.new_points.size(); i++) {
                    Imgproc.line(displayMat, ct.flockTracker.old_points.get(i), ct.flockTracker.new_points.get(i), COLOR_LINE);
                }
                if (ct.flockTracker.flockPrediction != null) {
                    Imgproc.rectangle(displayMat, ct.flockTracker.flockPrediction.tl(), ct.flockTracker.flockPrediction.br(), COLOR_CYAN, 1);
                }
            }

            // closestDistance keeps the smallest nonzero distance among confirmed trackers, with
            // -1 meaning none.
            if (ct.confirmed && ct.distance != 0 && (closestDistance == -1 || closestDistance > ct.distance)) {
                closestDistance = ct.distance;
            }
        }

        profiler.start("upload");
        if (closestDistance != -1) {
            // The distance is divided by 1000 and truncated to a short, e.g. 8500 becomes 8. The
            // report takes the last GPS fix and goes to the reporter, while listeners get a
            // LocationData carrying the distance in its pitch field.
            LocationReport lr = new LocationReport((short) (closestDistance / 1000));
            LocationData lu = new LocationData();
            lu.location = new Location("");
            lu.location.setLatitude(lr.latitude);
            lu.location.setLongitude(lr.longitude);
            lu.pitch = (float) lr.followDistance;
            controller.reporter.addFollowReport(lr);
            LocationNotifier.getInstance().notifyListeners(lu);
        }
        profiler.stop("upload");

        // Rebuilds the tracker list from unfinished trackers whose box exceeds MIN_TRACKED_DIM and
        // whose centre lies inside the same trapezoid as the candidates; the rest are dropped.
        List<CarTracker> newTrackers = new ArrayList<CarTracker>();
        profiler.start("newtrackers");
        for (CarTracker ct : trackers) {
            int midx = ct.position.x + ct.position.width / 2;
            int midy = ct.position.y + ct.position.height / 2;
            double top = roiRect.y;
            double roiHeight = roiRect.height;
            double bottom = roiRect.y + roiRect.height;
            double leftEdge = 1.0 * cols / 2.0 * (bottom - midy) / roiHeight + 1.0 * (roiRect.x + roiRect.width * 0.15) * (midy - top) / roiHeight;
            double rightEdge = 1.0 * cols / 2.0 * (bottom - midy) / roiHeight + 1.0 * (roiRect.x + roiRect.width * 0.85) * (midy - top) / roiHeight;
            if (!ct.finished && ct.position.width > CarTracker.MIN_TRACKED_DIM && ct.position.height > CarTracker.MIN_TRACKED_DIM && leftEdge < midx && midx < rightEdge) {
                newTrackers.add(ct);
            }
            // Stops after MAX_TRACKERS survivors, so trackers later in the list are dropped even
            // if they pass.
            if (newTrackers.size() == MAX_TRACKERS) {
                break;
            }
        }

        trackers = newTrackers;
        profiler.stop("newtrackers");

        if (showSearchArea) {
            Imgproc.rectangle(displayMat, roiRect.tl(), roiRect.br(), COLOR_SEARCH_AREA);
            // The outline runs from the ROI's bottom 15% and 85% points to cols/2 at 30% of the
            // ROI height.
            Imgproc.line(displayMat, new Point(roiRect.width * .15 + roiRect.x, roiRect.y + roiRect.height), new Point(cols / 2, roiRect.y + roiRect.height * .3), COLOR_SEARCH_AREA);
            Imgproc.line(displayMat, new Point(roiRect.width * .85 + roiRect.x, roiRect.y + roiRect.height), new Point(cols / 2, roiRect.y + roiRect.height * .3), COLOR_SEARCH_AREA);
        }

        if (showTrackerBoxes) {
            for (Rect r : candidateList) {
                Imgproc.rectangle(displayMat, r.tl(), r.br(), COLOR_GREEN, 1);
            }
        }

        // Both paths resize back to the input size, so the caller gets a Mat matching its frame.
        if (produceOutput) {
            if (overlayOnly) {
                Imgproc.resize(displayMat, result, originalSize);
            } else {
                // Overlay pixels that are not black replace the scaled frame, which is made
                // three-channel first, using displayMat as its own mask.
                Imgproc.cvtColor(scaled, scaled, Imgproc.COLOR_GRAY2BGR);
                displayMat.copyTo(scaled, displayMat);
                Imgproc.resize(scaled, result, originalSize);
            }
        }

        // Since 1000. is a double, a zero delta gives Infinity rather than an exception.
        String info = "Follow Manager: " + String.format("FPS %4.2f ", 1000. / frameDelta);
        info += " TRK: " + trackers.size();
        fpsCounter.addTimestamp(System.currentTimeMillis());
        if (trackers.size() != 0 && trackers.get(0).detection != null) {
            info += " " + trackers.get(0).detection.toString();
        }

        // Drawn after resizing, so position and size are in input pixels; every mode that sets
        // showStatusText also sets produceOutput, so result has been filled by this point.
        if (showStatusText) {
            Imgproc.putText(result, info, new Point(10, 20), Imgproc.FONT_HERSHEY_PLAIN, 1.25, new Scalar(0, 255, 255), 2);
        }

        profiler.stop("draw");
        profiler.start("release");
        // Temporary Mats are freed here; result is not, as the caller takes ownership of it.
        scaled.release();
        if (!displayMat.empty()) {
            displayMat.release();
        }
        profiler.stop("release");
        profiler.stop("frame");

        profiler.report(TAG);
        if (produceOutput) {
            return result;
        }
        return null;
    }

    /**
     * Drops references and frees the detection buffer; call it only when isBusy() is false, since
     * detectAndTrack uses profiler, trackers and detections.
     */
    public void release() {
        fpsCounter = null;
        if (trackers != null) {
            trackers.clear();
            trackers = null;
        }
        cascade = null;
        logger = null;
        if (detections != null) {
            detections.release();
        }
        profiler = null;
    }
}
