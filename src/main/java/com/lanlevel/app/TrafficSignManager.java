/*
 * Runs a traffic-sign pipeline: start loads an SVM model on a worker thread, and until that sets
 * loaded, processImage returns only a loading notice. Each loaded frame is resized to 640 wide,
 * searched for signs within a region, and each detection is classified, saved to the cache
 * directory, reported to the engine and optionally drawn with its label and an FPS line. With
 * tracking on, frames alternate between left and right halves; each half keeps its own five-frame
 * history, which narrows the next search there and weights the new class probabilities.
 * processFrameAsync runs the same work on a fresh thread, and callers poll isProcessing or
 * takeResultReady before fetching a copy with getResult.
 */
package com.lanlevel.app;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

public class TrafficSignManager {

    private static final String TAG = "TSRManager";
    public FrameRateCounter fpsMeter;
    /**
     * Colour for boxes and labels, drawn onto the three-channel drawFrame canvas.
     */
    private static final Scalar highlightColor = new Scalar(255, 20, 255);
    // class members
    private Context context;
    /**
     * Becomes true once extractAndLoadModel reaches its end; processImage shows only a loading
     * notice until then.
     */
    public boolean loaded;
    public boolean running;
    // - detector classes
    private HogDetector detector;
    private HogExtractor classifier;
    // - local variables
    // -- tracking interframe relations
    private List<Detection[]> leftHistory;
    private List<Detection[]> rightHistory;
    /**
     * Half that the next computeSearchRegion call searches; that call flips it, and processImage
     * reads the flipped value afterwards to know which half it just handled.
     */
    private boolean searchLeftHalf;
    // -- display controls
    private boolean showBoxes;
    private boolean showFps;
    private boolean drawOutput;
    // -- stats
    public int sampleCount;
    public int lostCount;
    private long lastFrameTime;
    // tsr settings
    public SignCategory signType;
    public String modelName;
    /**
     * Frames are resized to this width before detection, height scaled by the same ratio, and the
     * drawn output is resized back to the input size.
     */
    public final static double SCALE_WIDTH = 640;
    /**
     * Fraction of the height dropped from the bottom of the default search region; 0.3333333 keeps
     * the top two thirds, and 0 or less keeps all rows.
     */
    public double cropRatio;
    public double scaleFactor;
    public int minNeighbors;
    public boolean useTracking;
    // Callbacks and Listeners
     LanlevelEngine engine;

    // Utility classes
     ProfileTimer profiler;
     Logger logger;

    /**
     * Sets defaults only; no model is loaded until start hands the load to a worker thread.
     */
    public TrafficSignManager(Context context, LanlevelEngine engine) {
        cropRatio = 0.3333333;
        scaleFactor = 1.1;
        minNeighbors = 2;
        useTracking = true;

        // local variables
        detector = new HogDetector(SignCategory.SPEED_LIMIT);
        classifier = new HogExtractor(SignCategory.SPEED_LIMIT);
        leftHistory = new ArrayList();
        rightHistory = new ArrayList();
        searchLeftHalf = true;
        showBoxes = true;
        showFps = true;
        drawOutput = true;
        loaded = false;
        lastFrameTime = 0;
        sampleCount = 0;
        lostCount = 0;
        running = false;

        this.engine = engine;
        this.context = context;
        logger = new Logger("TSRM");
        profiler = new ProfileTimer("TSR");
        fpsMeter = new FrameRateCounter();

    }

    public void resetDetector() {
        detector.loadSvmDetector();
    }

    public void loadModel(String filePath) {
        classifier.loadModel(filePath);
    }

    /**
     * The full mode draws everything; logo always throws.
     */
    private void applyDisplayMode(DisplayMode2 _displayMode) throws Exception {
        // none clears all three flags, production keeps boxes and output but hides the FPS text,
        // full sets all. logo throws before assigning anything, and processImage only prints that
        // exception, so the previous frame's flags stay in force.
        switch (_displayMode) {
            case none:
                drawOutput = false;
                showBoxes = false;
                showFps = false;
                break;
            case production:
                showFps = false;
                drawOutput = true;
                showBoxes = true;
                break;
            case full:
                drawOutput = true;
                showBoxes = true;
                showFps = true;
                break;
            case logo:
                throw new Exception("Display Mode logo not implemented");
        }
    }

    /**
     * Kept so release can interrupt and join a load that is still running.
     */
    private Thread workerThread;

    public void start() {
        running = true;
        ModelLoadTask loadTask = new ModelLoadTask(this);
        workerThread = new Thread(loadTask, "TSRM Worker Thread");
        workerThread.start();
    }

    /**
     * running stays true for the whole load; release checks it together with loaded to decide
     * whether to interrupt the worker.
     */
    final void runLoad() {
        loaded = false;
        running = true;
        extractAndLoadModel();
        running = false;
        loaded = true;
    }

    /**
     * Copies the bundled model resource to a private temporary file because loadModel takes a file
     * path, loads it, then deletes the file and its folder.
     */
    public void extractAndLoadModel() {
        // clean up old detectors
        // its a hog detector so a little funny
        try {
            // Failures here are ignored so the model copy and load still go ahead.
            resetDetector();
        } catch (Exception e1) {
        }
        try {

            // getDir creates the folder under the app's private storage when it does not exist
            // yet.
            File tmpfolder = context.getDir("tmp_folder_svm_tmp", Context.MODE_PRIVATE);
            File tmpfile = new File(tmpfolder, "svm");

            InputStream is;
            try {
                is = this.getClass().getResourceAsStream("/com/lanlevel/app/tsc_svm_model_18");
                FileOutputStream os = new FileOutputStream(tmpfile);

                // Copies in 4096-byte chunks until read returns -1 at end of stream.
                byte[] buffer = new byte[4096];
                int n;
                while ((n = is.read(buffer)) != -1) {
                    os.write(buffer, 0, n);
                }
                is.close();
                os.close();
            } catch (Exception e) {
            }
            // Reached even when the copy threw, since that exception is caught just above.
            loadModel(tmpfile.getAbsolutePath());
            tmpfile.delete();
            tmpfolder.delete();

        } catch (Exception e) {
        }
        // Set whatever happened above, so processImage stops returning the loading notice.
        loaded = true;

    }

    /**
     * Starts from the full image minus the bottom crop. With tracking, it picks this frame's half
     * and flips the flag; if that half's history holds boxes, each is grown to five times its size
     * and the union of them, intersected with the full image, replaces the region, so it may cross
     * into the other half and ignore the crop.
     */
    private Rect computeSearchRegion(Mat grayImg) {
        int imgWidth = grayImg.cols();
        int imgHeight = grayImg.rows();
        Rect searchRegion = new Rect(0, 0, imgWidth, imgHeight);
        // Example: 360 rows with 0.3333333 gives (int)(360 * 0.6666667) = 240 rows searched.
        if (cropRatio > 0) {
            searchRegion.height = (int) (imgHeight * (1 - cropRatio));
        }
        if (this.useTracking) {
            // DIVIDE THE IMAGE INTO TWO HALVES
            searchRegion.width = imgWidth / 2;
            // SEARCH ONLY TOGGLE THE HALVES
            if (searchLeftHalf) {
                searchRegion.width = imgWidth / 2;
                // UPDATE SEARCH REGION
                List<Rect> poss = new ArrayList<>();
                // Newest frames first; frames with no detections add nothing.
                for (int h = leftHistory.size() - 1; h >= 0; h--) {
                    if (leftHistory.get(h).length == 0) continue;
                    for (int k = 0; k < leftHistory.get(h).length; k++) {
                        Rect r = leftHistory.get(h)[k].box;
                        // Example: box (100, 50, 20, 20) becomes (40, -10, 100, 100), with the old
                        // box in its fourth fifth; the right-half case below shifts by only one
                        // size, giving (80, 30, 100, 100).
                        poss.add(new Rect(
                                r.x - 3 * r.width,
                                r.y - 3 * r.height,
                                r.width * 5,
                                r.height * 5));
                    }
                }
                if (poss.size() > 0) {
                    Rect selectRect = poss.get(0);
                    for (int m = 1; m < poss.size(); m++) {
                        selectRect = ImageTools.union(selectRect, poss.get(m));
                    }
                    searchRegion = ImageTools.intersect(new Rect(0, 0,
                            imgWidth, imgHeight), selectRect);
                }
                searchLeftHalf = false;
            } else {
                searchRegion.x = imgWidth / 2;
                searchRegion.width = imgWidth / 2;
                // UPDATE SEARCH REGION
                List<Rect> poss = new ArrayList<>();
                for (int h = rightHistory.size() - 1; h >= 0; h--) {
                    if (rightHistory.get(h).length == 0) continue;
                    for (int k = 0; k < rightHistory.get(h).length; k++) {
                        Rect r = rightHistory.get(h)[k].box;
                        poss.add(new Rect(
                                r.x - r.width,
                                r.y - r.height,
                                r.width * 5,
                                r.height * 5));
                    }
                }
                if (poss.size() > 0) {
                    Rect selectRect = poss.get(0);
                    for (int m = 1; m < poss.size(); m++) {
                        selectRect = ImageTools.union(selectRect, poss.get(m));
                    }
                    searchRegion = ImageTools.intersect(new Rect(0, 0,
                            imgWidth, imgHeight), selectRect);
                }
                searchLeftHalf = true;
            }
        }
        return searchRegion;
    }

    /**
     * Scans every stored frame, newest first, and returns the past detection whose top-left corner
     * has the smallest sum of x and y differences; boxes at (100, 50) and (104, 47) are 7 apart.
     * Ties keep the first found, and an empty history returns null.
     */
    private Detection findNearest(Detection det, List<Detection[]> history) {
        Detection nearest = null;
        double minDist = Double.MAX_VALUE;
        for (int h = history.size() - 1; h >= 0; h--) {
            Detection[] lastFrame = history.get(h);
            if (lastFrame == null || lastFrame.length == 0) continue;
            for (int k = 0; k < lastFrame.length; k++) {
                Detection lastDet = lastFrame[k];
                double dist = Math.abs(lastDet.box.x - det.box.x)
                        + Math
                        .abs(lastDet.box.y - det.box.y);
                if (dist < minDist) {
                    nearest = lastDet;
                    minDist = dist;
                }
            }
        }
        return nearest;
    }

    /**
     * Clones the frame so the caller may reuse or release its own, then starts a new thread per
     * call. processing is set first so isProcessing reports true at once, and pendingFrame,
     * pendingMode and overlayOnly are set before the thread starts because processFrame reads
     * them.
     */
    public void processFrameAsync(Mat frame, DisplayMode2 _displayMode, boolean _overlayOnly) {
        processing = true;
        overlayOnly = _overlayOnly;
        // Frees the previous pending frame's native memory before the reference is replaced.
        if (!pendingFrame.empty()) pendingFrame.release();
        pendingFrame = frame.clone();
        pendingMode = _displayMode;
        ProcessFrameTask pft = new ProcessFrameTask(this);
        processThread = new Thread(pft, "TSRM Worker Thread PF");
        processThread.start();
    }

    /**
     * These three are volatile because the worker thread writes them and the caller's thread polls
     * them.
     */
    private volatile boolean processing = false;
    private volatile boolean resultReady = false;
    private volatile Mat result = new Mat();
    private Mat pendingFrame = new Mat();
    private DisplayMode2 pendingMode;
    private boolean overlayOnly;
    Thread processThread;

    /**
     * The previous result is released before being replaced. resultReady turns true before
     * processing turns false, so a caller that sees processing end finds the result ready; result
     * may be null when nothing was drawn.
     */
    public void processFrame() {
        resultReady = false;
        if (result != null && !result.empty()) result.release();
        result = processImage(pendingFrame, pendingMode, overlayOnly);
        resultReady = true;
        processing = false;
    }

    public boolean isProcessing() {
        return processing;
    }

    /**
     * Reads and clears the flag, so each finished frame is reported once.
     */
    public boolean takeResultReady() {
        boolean rr = resultReady;
        resultReady = false;
        return rr;
    }

    /**
     * Returns a copy so the caller may release it without touching the stored result, or null
     * when nothing was drawn.
     */
    public Mat getResult() {
        return result == null ? null : result.clone();
    }

    /**
     * Runs one frame synchronously and returns a new Mat at the input size that the caller owns,
     * or null when display mode is none.
     */
    public Mat processImage(Mat colorImg, DisplayMode2 _displayMode, boolean _overlayOnly) {
        // Before loading finishes: null for mode none, otherwise a black three-channel image for
        // overlays or the input converted from one channel to BGR, with a notice written on it.
        if (!loaded) {
            if (_displayMode == DisplayMode2.none) return null;
            Mat placeholder = new Mat();
            if (_overlayOnly)
                placeholder = new Mat(colorImg.rows(), colorImg.cols(), CvType.CV_8UC3, new Scalar(0, 0, 0));
            else
                Imgproc.cvtColor(colorImg, placeholder, Imgproc.COLOR_GRAY2BGR);
            Imgproc.putText(placeholder, "SVM loading in progress.", new Point(10, 40),
                    Imgproc.FONT_HERSHEY_PLAIN, 1.3, new Scalar(16, 255, 48), 2);
            return placeholder;
        }
        try {
            // The display flags persist between frames, since only this call sets them.
            applyDisplayMode(_displayMode);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        profiler.start("frame");
        profiler.start("resize");
        Size originalSize = colorImg.size();
        // Example: a 1280 by 720 input gives ratio 0.5 and a 640 by 360 working image.
        double ratio = SCALE_WIDTH / colorImg.cols();
        Mat drawFrame = new Mat();
        Mat grayImg = new Mat();
        Mat output = new Mat();
        Imgproc.resize(colorImg, grayImg, new Size(SCALE_WIDTH,
                colorImg.rows() * ratio));
        // With mode none drawFrame stays an empty Mat; applyDisplayMode has cleared showBoxes, so
        // nothing is drawn on it.
        if (_displayMode != DisplayMode2.none) {
            drawFrame = new Mat(grayImg.rows(), grayImg.cols(),
                    CvType.CV_8UC3, new Scalar(0, 0, 0));
        }
        profiler.stop("resize");
        // @@@ SEARCH IN REGION ONLY
        Rect searchRegion = computeSearchRegion(grayImg);
        if (true) {
            profiler.start("detect");
            Detection[] dets = detector.detect(grayImg, searchRegion,
                    scaleFactor, minNeighbors);
            // Boxes are drawn before the shrink below, so they show the size as detected.
            if (showBoxes) {
                for (int h = 0; h < dets.length; h++) {
                    Imgproc.rectangle(drawFrame, dets[h].box.tl(),
                            dets[h].box.br(), highlightColor, 3);
                }
            }
            profiler.stop("detect");
            // Starts empty and is reassigned by each classify call in the loop.
            double[] probs = new double[]{};
            profiler.start("classify");
            for (int p = 0; p < dets.length; p++) {
                try {
                    Rect box = dets[p].box;

                    // the box is shrunk in place before feature extraction; the sign's image is
                    // taken from the box as detected
                    Rect detected = box.clone();
                    // Keeps the central 60% of width and 80% of height; width 50 gives x + 10 and
                    // width 30, height 40 gives y + 4 and height 32. Since box is dets[p].box, the
                    // shrunk box is what gets labelled and stored in history.
                    box.x = box.x + (int) (box.width * 0.20 + 0.5);
                    box.width = (int) (box.width * 0.60 + 0.5);
                    box.y = box.y + (int) (box.height * 0.10 + 0.5);
                    box.height = (int) (box.height * 0.80 + 0.5);

                    probs = classifier.classify(grayImg, dets[p].box,
                            probs);
                    // One cache file per detection per frame, named by time and detection index so
                    // names in one frame differ.
                    File imageFile = new File(context.getCacheDir(), "sign-" + System.currentTimeMillis() + "-" + p + ".jpg");
                    Imgcodecs.imwrite(imageFile.getAbsolutePath(), grayImg.submat(detected));
                    engine.reporter.addTrafficSignReport(new MetricsRecord(imageFile.getName(), detected.width, detected.height, 1, 0, 0));
                } catch (Exception e) {
                }
                // Probabilities are multiplied by the nearest past detection's and normalised
                // again. computeSearchRegion has flipped the flag, so the searched half is the other.
                if (useTracking) {
                    Detection lastDet = null;
                    if (!searchLeftHalf)
                        lastDet = findNearest(dets[p], leftHistory);
                    else
                        lastDet = findNearest(dets[p], rightHistory);
                    // Every detection stored in history had its weights set below, so
                    // lastDet.weights is present. Example: probs [0.6, 0.4] times weights [0.2,
                    // 0.8] gives [0.12, 0.32], so the second label now leads.
                    if (lastDet != null) {
                        // smooth with the weights of the nearest previous detection
                        for (int q = 0; q < probs.length; q++)
                            probs[q] *= lastDet.weights[q];
                        probs = ImageTools.normalize(probs);
                    }
                }
                // the probabilities are the detection's weights and the most probable label its sign
                dets[p].weights = probs.clone();
                // Argmax over probs; ties keep the lower index, which indexes the model's label
                // list, and empty probs yield label 0 and so NONE.
                int best = 0;
                for (int q = 1; q < probs.length; q++)
                    if (probs[q] > probs[best]) best = q;
                dets[p].sign = SpeedLimit.fromLabel(probs.length > 0 ? HogExtractor.model.labels()[best] : 0);
            }


            if (showBoxes) {
                for (int p = 0; p < dets.length; p++) {

                    // The enum name, such as SPEED_LIMIT_40, is written at the shrunk box's
                    // top-left corner.
                    Imgproc.putText(drawFrame, "" + dets[p].sign,
                            dets[p].box.tl(),
                            Imgproc.FONT_HERSHEY_PLAIN, 1.9, highlightColor, 2);
                }
            }
            // Every frame is stored, even with no detections, and only the five newest are kept;
            // after five empty frames in a half its search goes back to the plain half.
            if (useTracking) {
                if (!searchLeftHalf) {
                    leftHistory.add(dets);
                    if (leftHistory.size() > 5)
                        leftHistory.remove(0);
                } else {
                    rightHistory.add(dets);
                    if (rightHistory.size() > 5)
                        rightHistory.remove(0);
                }
            }
            profiler.stop("classify");
        }
        // On the first call lastFrameTime is 0, so the FPS shown is near zero; two calls in the
        // same millisecond give a duration of 0, and 1000.0 / 0 is Infinity, not an exception.
        long now = System.currentTimeMillis();
        long duration = now - lastFrameTime;
        lastFrameTime = now;
        profiler.start("draw");
        if (drawOutput) {
            // Overlay mode returns only the drawn canvas scaled to the input size, black
            // elsewhere.
            if (_overlayOnly) {
                Imgproc.resize(drawFrame, output, originalSize);
            } else {
                // drawFrame serves as its own mask, so only the drawn pixels are copied onto the
                // image, which is made three-channel first.
                Imgproc.cvtColor(grayImg, grayImg, Imgproc.COLOR_GRAY2BGR);
                drawFrame.copyTo(grayImg, drawFrame);
                Imgproc.resize(grayImg, output, originalSize);
            }
        }

        fpsMeter.addTimestamp(System.currentTimeMillis());
        String str = "TSR " + String.format("FPS %4.2f ", (1000.0 / duration));


       // applyDisplayMode turns showFps on only together with drawOutput, so output holds a
       // resized image here.
       if(showFps){
           Imgproc.putText(output, str, new Point(10, 40),
                   Imgproc.FONT_HERSHEY_PLAIN, 1.3, new Scalar(0, 255, 255), 2);
       }
        profiler.stop("draw");
        profiler.stop("frame");
        profiler.report("TSRManager");
        //clean up
        grayImg.release();
        // drawFrame is empty in mode none, so it has nothing to release.
        if (!drawFrame.empty())
            drawFrame.release();
        // output is not released here; processFrame stores it as result and releases it when the
        // next frame finishes.
        if (drawOutput)
            return output;
        else
            return null;
    }

    /**
     * Interrupts and waits for the load thread only while loading is still under way, then
     * releases the stored result and drops the detector, classifier, histories and helpers, so
     * this must be the last call on the manager.
     */
    public void release() {
        if (!loaded && running && workerThread != null && workerThread.isAlive()) {
            workerThread.interrupt();
            try {
                workerThread.join();
            } catch (InterruptedException e) {
            }
        }
        if (result != null) result.release();
        detector = null;
        classifier = null;
        leftHistory.clear();
        rightHistory.clear();
        leftHistory = null;
        rightHistory = null;
        logger = null;
        profiler = null;
        fpsMeter = null;
    }

}
