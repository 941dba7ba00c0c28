package com.lanlevel.app;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Mat;
import org.opencv.core.MatOfDouble;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * Runs one detection pass at a single scale against the owner's image and region; results are
 * appended to the owner's shared rectangle list and done is set last.
 */
public class DetectionTask implements Runnable {
	final HogDetector owner;
	// input members
	public float scale;
	// output members
	public MatOfPoint points;
	List<Rect> detections;

	public boolean done;

	public DetectionTask(HogDetector parent , float s) {
		owner = parent;
		done = false;
		scale = s;
	}

	@Override
	public void run() {
		points = new MatOfPoint();
		MatOfDouble weights = new MatOfDouble();
		float s = scale;
		Mat detimage = new Mat();
		Size sz = new Size(owner.image.width() / s, owner.image.height() / s);

		// The region of interest is divided by the scale, so with scale 2 a roi x of 100 becomes
		// 50.
		Rect r = new Rect();
		r.x = (int) (owner.roi.x / s);
		r.y = (int) (owner.roi.y / s);
		r.width = (int) (owner.roi.width / s);
		r.height = (int) (owner.roi.height / s);

		Imgproc.resize(owner.image, detimage, sz);

		Size detsz = owner.detector.get_winSize();

		// skip detection when the region is smaller than the detector window
		if (detsz.width > r.width || detsz.height > r.height) {

		} else {
			owner.detector.detect(detimage.submat(r), points, weights);
		}

		List<Rect> rects = new ArrayList<Rect>();

		// Each point is moved by the region's offset and multiplied by the scale, and gets a box the
		// size of the detector window, also multiplied by the scale.
		for (Point p : points.toList()) {
			Rect rect = new Rect();

			rect.x = (int) ((p.x + r.x) * s);
			rect.y = (int) ((p.y + r.y) * s);

			rect.width = (int) (detsz.width * s);
			rect.height = (int) (detsz.height * s);

			rects.add(rect);
		}

		detections = rects;
		owner.syncRects.addAll(detections);

		detimage.release();

		points.release();
		weights.release();

		// Set only after the results were added to the owner's list, so a caller polling done sees
		// complete output.
		done = true;
	}
}
