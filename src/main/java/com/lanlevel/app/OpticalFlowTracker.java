/*
 * Follows a rectangle from one frame to the next by placing a 7x7 grid of points in it, tracking
 * them with pyramidal Lucas-Kanade flow forward and back, keeping only consistent points, fitting
 * a RANSAC homography and mapping the rectangle's corners through it. setRegion must run before
 * track, which reads points and region; track leaves its answer in trackedRegion and the kept
 * point pairs in goodPoints and goodNextPoints. track does not move the grid or region, so later
 * calls start from the same points until setRegion is called again.
 */
package com.lanlevel.app;

import java.util.ArrayList;
import java.util.List;

import org.opencv.calib3d.Calib3d;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.MatOfFloat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.core.TermCriteria;
import org.opencv.video.Video;

public class OpticalFlowTracker {

    Rect region;
    /**
     * Points per side of the grid, 49 points in all.
     */
    int gridSize = 7;
    /**
     * Null means no result: before any tracking, or when the last track failed.
     */
    Rect trackedRegion = null;
    List<Point> goodPoints = null;
    List<Point> goodNextPoints = null;
    List<Point> points;
    Logger logger;

    public OpticalFlowTracker(final Logger logger) {
        points = new ArrayList<Point>();
        this.logger = logger;
    }

    public void setRegion(final Rect newRegion) {
        points.clear();
        for (int x = 0; x < gridSize; x++) {
            for (int y = 0; y < gridSize; y++) {
                // Grid points sit at (i+1)/(gridSize+1) of the size, away from the edges; e.g.
                // width 80 gives x offsets 10 through 70 in steps of 10.
                double gx = newRegion.x + (x + 1) * 1d * newRegion.width / (gridSize + 1);
                double gy = newRegion.y + (y + 1) * 1d * newRegion.height / (gridSize + 1);
                points.add(new Point(gx, gy));
            }
        }
        // Cloned so later changes to the caller's Rect do not move the region.
        region = newRegion.clone();
    }

    // tracks the region from frame1 to frame2 with forward-backward optical flow and a homography;
    // the result is left in trackedRegion, or null when tracking failed
    public void track(final Mat frame1, final Mat frame2) {

        trackedRegion = null;
        // These locals shadow the fields of the same name; the fields are set from them after
        // filtering.
        List<Point> goodPoints = new ArrayList<Point>();
        List<Point> goodNextPoints = new ArrayList<Point>();
        List<Point> prevPtsList = new ArrayList<Point>();
        List<Point> nextPtsList = new ArrayList<Point>();
        List<Point> reversePtsList = new ArrayList<Point>();
        List<Byte> statusList = new ArrayList<Byte>();
        List<Byte> backStatusList = new ArrayList<Byte>();
        List<Float> err1List = new ArrayList<Float>();
        List<Float> err2List = new ArrayList<Float>();

        MatOfPoint2f good1 = new MatOfPoint2f();
        MatOfPoint2f good2 = new MatOfPoint2f();

        MatOfPoint2f prevPts = new MatOfPoint2f();
        MatOfPoint2f nextPts = new MatOfPoint2f();
        MatOfPoint2f reversePts = new MatOfPoint2f();
        MatOfByte forwardStatus = new MatOfByte();      // will be updated by calcOpticalFlowPyrLK()
        MatOfByte reverseStatus = new MatOfByte();

        MatOfFloat err1 = new MatOfFloat();
        MatOfFloat err2 = new MatOfFloat();

        prevPts.fromList(points);

        // 16x16 window and up to 7 pyramid levels; iteration stops after 80 steps or a 0.03
        // change.
        Size winSize = new Size(16,16);
        int maxLevel = 7;
        TermCriteria tc = new TermCriteria();
        tc.epsilon = 0.03;
        tc.maxCount = 80;
        tc.type = TermCriteria.COUNT + TermCriteria.EPS;

        int flags = 0;
        double minEigThreshold = 0;

        int minPoints = 8;
        double ransacThreshold = 0.5;
        Video.calcOpticalFlowPyrLK(frame1, frame2, prevPts, nextPts, forwardStatus, err1, winSize, maxLevel, tc, flags, minEigThreshold);
        // The backward pass tracks the forward results back into frame1, so prevPts minus
        // reversePts is each point's round-trip error.
        Video.calcOpticalFlowPyrLK(frame2, frame1, nextPts, reversePts, reverseStatus, err2, winSize, maxLevel, tc, flags, minEigThreshold);

        MatOfPoint2f diff = new MatOfPoint2f();
        Core.subtract(prevPts, reversePts,  diff);
        List<Point> diffPtsList = diff.toList();

        statusList = forwardStatus.toList();
        backStatusList = reverseStatus.toList();
        err1List = err1.toList();
        err2List = err2.toList();
        prevPtsList = prevPts.toList();
        nextPtsList = nextPts.toList();
        for (int i = 0; i < diffPtsList.size(); i++) {
            boolean condition = true;
            // A round-trip error of 1 pixel or more in either direction rejects a point.
            condition &= Math.abs(diffPtsList.get(i).x) < 1 && Math.abs(diffPtsList.get(i).y) < 1;
            // A point must also be found in both directions with a flow error below 10 each way.
            condition &= statusList.get(i) == 1;
            condition &= backStatusList.get(i) == 1;
            condition &= err1List.get(i) < 10;
            condition &= err2List.get(i) < 10;
            if (condition) {
                goodPoints.add(prevPtsList.get(i));
                goodNextPoints.add(nextPtsList.get(i));
            }
        }

        this.goodNextPoints = goodNextPoints;
        this.goodPoints = goodPoints;

        good1.fromList(goodPoints);
        good2.fromList(goodNextPoints);
        // estimating geometry transformation

        Mat homography;
        // Fewer than 8 consistent points leave trackedRegion null.
        if(goodPoints.size()>=minPoints) {
            homography = Calib3d.findHomography(good1, good2, Calib3d.RANSAC, ransacThreshold);
            // RANSAC that finds no homography returns an empty matrix: no region this frame.
            if (homography.empty()) {
                return;
            }
            Mat pt1 =new Mat(4,1,CvType.CV_64FC2);
            // Rows hold the top-left, top-right, bottom-left and bottom-right corners; only rows 0
            // and 3 are read back, so the new rectangle spans from the mapped top-left to the
            // mapped bottom-right corner.
            pt1.put(0,0,region.x,region.y);
            pt1.put(1,0,region.br().x,region.y);
            pt1.put(2,0,region.x,region.br().y);
            pt1.put(3,0,region.br().x,region.br().y);
            Mat pt2 = new Mat();
            Core.perspectiveTransform(pt1, pt2, homography);
            // fill output
            Rect newRegion = new Rect();
            double[] p1 = new double[2];
            double[] p2 = new double[2];
            pt2.get(0, 0, p1);
            newRegion.x = (int) p1[0];
            newRegion.y = (int) p1[1];
            pt2.get(3, 0, p2);
            newRegion.width = ((int) p2[0]) - newRegion.x;
            newRegion.height = ((int) p2[1]) - newRegion.y;
            trackedRegion = newRegion;

            // The result is discarded when width and height differ by more than 3 px, the origin
            // is negative, the box reaches the right or bottom border, or a side is under
            // MIN_TRACKED_DIM; e.g. 40x45 fails since 5 > 3.
            if (Math.abs(newRegion.width - newRegion.height) > 3 || newRegion.x < 0 || newRegion.y < 0|| newRegion.x + newRegion.width >= frame2.cols() || newRegion.y + newRegion.height >= frame2.rows() ||
                    newRegion.width < CarTracker.MIN_TRACKED_DIM || newRegion.height < CarTracker.MIN_TRACKED_DIM) {
                trackedRegion = null;
            }
        }
    }
}
