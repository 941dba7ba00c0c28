/*
 * Finds sign candidates in a frame region with an OpenCV HOG descriptor. loadSvmDetector swaps in
 * a trained descriptor when its resource is found. detect stores the frame and region in shared
 * fields, starts DetectionTask threads, waits for them and reads the boxes they added to
 * syncRects. It then turns the groups into scored Detection objects. image, roi and syncRects are
 * overwritten by every detect call, so one call must return before the next begins.
 */
package com.lanlevel.app;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.opencv.core.Mat;
import org.opencv.core.MatOfInt;
import org.opencv.core.MatOfRect;
import org.opencv.core.Rect;
import org.opencv.objdetect.HOGDescriptor;
import org.opencv.objdetect.Objdetect;

/**
 * Sliding window HOG sign detector: one DetectionTask per scale searches the region, and the
 * boxes of all scales are grouped like a cascade's, keeping groups with more than minNeighbors
 * boxes.
 */
public class HogDetector {
	/**
	 * Trained detector in OpenCV's HOGDescriptor file format (as written by HOGDescriptor.save),
	 * so its window geometry comes with its coefficients. It is not in the repository; without it
	 * the descriptor has no SVM and detect finds nothing.
	 */
	static final String DETECTOR_RESOURCE = "/com/lanlevel/app/tsd_hog_detector.yml";
	// inputs shared with the running DetectionTasks
	Mat image;
	/**
	 * The region every task searches; its size also bounds how many scales detect runs.
	 */
	Rect roi;
	HOGDescriptor detector;
	// boxes found by all tasks of the current detect call
	final List<Rect> syncRects = Collections.synchronizedList(new ArrayList<Rect>());

	Logger logger;

	/**
	 * Until loadSvmDetector finds the trained data, the descriptor uses the sign HOG geometry of
	 * HogExtractor and has no SVM. SPEED_LIMIT is the only category.
	 */
	public HogDetector(SignCategory category) {
		logger = new Logger("TSDHoG");
		detector = emptyDescriptor();
	}

	private static HOGDescriptor emptyDescriptor() {
		return new HOGDescriptor(HogExtractor.winSize, HogExtractor.blockSize,
				HogExtractor.blockStride, HogExtractor.cellSize, HogExtractor.numBins);
	}

	/**
	 * Drops the current SVM, then loads DETECTOR_RESOURCE through a temporary file, since
	 * HOGDescriptor only reads from a path. When the resource is missing or does not hold an SVM,
	 * the detector stays without one.
	 */
	public void loadSvmDetector() {
		// Reset first, so any failure below leaves a descriptor without an SVM rather than the
		// previous one.
		detector = emptyDescriptor();
		InputStream is = HogDetector.class.getResourceAsStream(DETECTOR_RESOURCE);
		if (is == null) {
			logger.error("no HOG detector resource " + DETECTOR_RESOURCE + ", detection disabled");
			return;
		}
		File tmpfile = null;
		try {
			tmpfile = File.createTempFile("tsd_hog", ".yml");
			FileOutputStream os = new FileOutputStream(tmpfile);
			try {
				byte[] buffer = new byte[4096];
				int n;
				while ((n = is.read(buffer)) != -1) {
					os.write(buffer, 0, n);
				}
			} finally {
				// Closed before load, so all bytes are on disk when OpenCV reads the file.
				os.close();
			}
			HOGDescriptor loaded = new HOGDescriptor();
			// load can succeed on a file that holds geometry only, so an empty SVM vector also
			// counts as no detector.
			if (loaded.load(tmpfile.getAbsolutePath()) && !loaded.get_svmDetector().empty()) {
				detector = loaded;
			} else {
				logger.error("no SVM detector in " + DETECTOR_RESOURCE + ", detection disabled");
			}
		} catch (Exception e) {
			logger.error("loading " + DETECTOR_RESOURCE + " failed: " + e);
		} finally {
			try {
				is.close();
			} catch (Exception e) {
			}
			if (tmpfile != null) tmpfile.delete();
		}
	}

	/**
	 * Runs one DetectionTask per scale, 1, scaleFactor, scaleFactor^2 ..., while the window still
	 * fits the scaled region (at most nlevels scales), waits for all of them and groups their boxes
	 * with groupRectangles(minNeighbors, 0.2). The score of a detection is its group size.
	 */
	public Detection[] detect(Mat frame, Rect region, double scaleFactor, int minNeighbors) {
		image = frame;
		roi = region;
		// Cleared so that boxes from the previous call are not grouped again.
		syncRects.clear();

		List<Thread> threads = new ArrayList<Thread>();
		double winWidth = detector.get_winSize().width;
		double winHeight = detector.get_winSize().height;
		double s = 1.0;
		// Example: a window 64 wide, a region 128 wide and scaleFactor 1.2 run tasks at 1, 1.2,
		// 1.44 and 1.728; the next scale, 2.0736, leaves 61.7 px, under 64, and ends the loop. A
		// scaleFactor of 1 or less runs scale 1 only.
		for (int level = 0; level < detector.get_nlevels(); level++) {
			Thread t = new Thread(new DetectionTask(this, (float) s), "TSD scale " + level);
			threads.add(t);
			t.start();
			s *= scaleFactor;
			if (scaleFactor <= 1.0 || roi.width / s < winWidth || roi.height / s < winHeight) break;
		}
		try {
			for (Thread t : threads) {
				t.join();
			}
		} catch (InterruptedException e) {
			// Restores the interrupt flag and goes on to group whatever boxes were added so far.
			Thread.currentThread().interrupt();
		}

		MatOfRect rects = new MatOfRect();
		// Iterating a synchronizedList needs its lock held, so no task can add while fromList
		// copies.
		synchronized (syncRects) {
			rects.fromList(syncRects);
		}
		MatOfInt groupSizes = new MatOfInt();
		Objdetect.groupRectangles(rects, groupSizes, minNeighbors, 0.2);
		// an empty result comes back as a 0x1 CV_32SC1 Mat, which toArray rejects
		Rect[] boxes = rects.empty() ? new Rect[0] : rects.toArray();
		// groupSizes has the same empty case.
		int[] sizes = groupSizes.empty() ? new int[0] : groupSizes.toArray();
		rects.release();
		groupSizes.release();

		Detection[] dets = new Detection[boxes.length];
		for (int i = 0; i < boxes.length; i++) {
			dets[i] = new Detection();
			dets[i].box = boxes[i];
			// Guards against a groupSizes shorter than the boxes; such a detection gets score 0.
			dets[i].score = i < sizes.length ? sizes[i] : 0;
		}
		return dets;
	}
}
