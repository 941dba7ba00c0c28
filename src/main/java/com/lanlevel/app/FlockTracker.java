/*
 * Predicts where a rectangle moves between two frames by tracking a grid of points inside it. init
 * lays a 7x7 grid over the rectangle and stores a copy of it, so init must run before find_next.
 * find_next follows the grid with pyramidal Lucas-Kanade optical flow, forward and then back, and
 * keeps only the points whose tracks agree. From those points it fits a homography with RANSAC and
 * maps the stored box through it. find_next reads flock and position but never changes them, so
 * each call tracks the grid laid by the last init.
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

public class FlockTracker {
	List<Point> flock;
	/**
	 * Grid side length, giving 7*7 = 49 tracked points.
	 */
	int GRID_LENGTH = 7;
	Rect position;
	Rect flockPrediction = null;
	List<Point> old_points = null;
	List<Point> new_points = null;	
	
	public FlockTracker() 
	{
		flock = new ArrayList<Point>();
	}
	
	public void init(Rect pos)
	{
		flock.clear();

		for (int i = 0; i < GRID_LENGTH; i++)
		{
			for (int j = 0; j < GRID_LENGTH; j++)
			{
				// Cells are spaced width/(GRID_LENGTH+1), so the points stay strictly inside the
				// box; for x=0 and width=80 the spacing is 10 and the x values run 10..70. The 1.
				// factor forces floating-point division.
				double x = pos.x + (i+1)*1.*pos.width / (GRID_LENGTH+1);
				double y = pos.y + (j+1)*1.*pos.height / (GRID_LENGTH+1);
				flock.add(new Point(x,y));
			}
		}
		
		// Stored copy of the box whose corners find_next projects into the next frame.
		position = pos.clone();
	}
	
	public void find_next(Mat prev_frame, Mat frame)
	{
		// Cleared first so that every early return leaves no prediction.
		flockPrediction = null;
		
		List<Point> lp0 = new ArrayList<Point>();
		List<Point> lp1 = new ArrayList<Point>();
		List<Point> lp0_new = new ArrayList<Point>();
		List<Point> lp1_new = new ArrayList<Point>();
		List<Byte> lstatus0 = new ArrayList<Byte>();
		List<Byte> lstatus1 = new ArrayList<Byte>();
		List<Float> lerr0 = new ArrayList<Float>();
		List<Float> lerr1 = new ArrayList<Float>();
		List<Point> ldelta = new ArrayList<Point>();
		
		MatOfPoint2f p0_new = new MatOfPoint2f();
		MatOfPoint2f p1_new = new MatOfPoint2f();
		MatOfPoint2f p0 = new MatOfPoint2f();
		MatOfPoint2f p1 = new MatOfPoint2f();
		MatOfPoint2f p0r = new MatOfPoint2f();
		MatOfByte status0 = new MatOfByte();
		MatOfByte status1 = new MatOfByte();
		MatOfFloat err0 = new MatOfFloat();
		MatOfFloat err1 = new MatOfFloat();
		
		p0.fromList(flock);
		
        Size winSize = new Size (16,16);
        int maxLevel = 7;
        TermCriteria criteria = new TermCriteria(); criteria.epsilon=0.03; criteria.maxCount=80; criteria.type=TermCriteria.COUNT+TermCriteria.EPS;
        int flags = 0;
        double minEigThreshold=0;
        
        int MIN_FLOCK_POINTS = 8;
        double ransacReprojThreshold = 0.5;
        
        // Track forward, then back again to measure each point's round-trip error
        Video.calcOpticalFlowPyrLK(prev_frame, frame, p0, p1, status0, err0, winSize, maxLevel, criteria, flags, minEigThreshold);
        Video.calcOpticalFlowPyrLK(frame, prev_frame, p1, p0r, status1, err1, winSize, maxLevel, criteria, flags, minEigThreshold);
        
        MatOfPoint2f delta = new MatOfPoint2f();
        
		// Difference between each starting point and its back-tracked position: near zero when the
		// forward and backward tracks agree.
		Core.subtract(p0, p0r, delta);
		
		ldelta = delta.toList();
		lstatus0 = status0.toList();
		lstatus1 = status1.toList();
		lerr0 = err0.toList();
		lerr1 = err1.toList();		
		lp0 = p0.toList();
		lp1 = p1.toList();
		
		// A point is kept only if its round trip lands within 1 pixel on each axis, both passes
		// report status 1 and both tracking errors are under 10.
		for (int i = 0; i < ldelta.size(); i++)
		{
			boolean good = true;
			
			good = good && (Math.abs(ldelta.get(i).x) < 1);
			good = good && (Math.abs(ldelta.get(i).y) < 1);
			good = good && (lstatus0.get(i)==1);
			good = good && (lstatus1.get(i)==1);
			good = good && (lerr0.get(i)<10);
			good = good && (lerr1.get(i)<10);
			
			if (good)
			{
				lp0_new.add(lp0.get(i));
				lp1_new.add(lp1.get(i));
			}
		}
		
		// These filtered pairs stay exposed even when too few of them remain for a homography.
		new_points = lp1_new;
		old_points = lp0_new;
		
		p0_new.fromList(lp0_new);
		p1_new.fromList(lp1_new);
		// Needs at least 8 matched pairs, which is above the 4 a homography fit requires.
		if (lp0_new.size() >= MIN_FLOCK_POINTS)
		{
			Mat H = Calib3d.findHomography(p0_new, p1_new, Calib3d.RANSAC, ransacReprojThreshold);
			// RANSAC that finds no homography returns an empty matrix: no prediction this frame.
			if (H.empty())
				return;
			
			// Box corners as two-channel doubles in the order top-left, top-right, bottom-left,
			// bottom-right.
			Mat old_box_coords = new Mat(4,1,CvType.CV_64FC2);
			old_box_coords.put(0,0, new double[] {position.x, position.y});
			old_box_coords.put(1,0, new double[] {position.br().x, position.y});
			old_box_coords.put(2,0, new double[] {position.x, position.br().y});
			old_box_coords.put(3,0, new double[] {position.br().x, position.br().y});
	        
			Mat new_box_coords = new Mat();
			Core.perspectiveTransform(old_box_coords, new_box_coords, H);
			
			Rect r = new Rect();
			double buf1[] = new double[2];
			double buf2[] = new double[2];
			// Only row 0 (top-left) and row 3 (bottom-right) are read; for example, corners mapped
			// to (10.7, 20.2) and (50.9, 60.4) give x=10, y=20, width=40, height=40 after
			// truncation.
			new_box_coords.get(0, 0, buf1);
			r.x = (int)buf1[0];
			r.y = (int)buf1[1];
			new_box_coords.get(3, 0, buf2);
			r.width = (int)buf2[0] - r.x;
			r.height = (int)buf2[1] - r.y;
			
			// Assigned before validation; the check below clears it again if the box is rejected.
			flockPrediction = r;
			
			// Reject predictions that are not roughly square, too small or outside the frame
			if (Math.abs(r.width - r.height) > 3
					|| r.x < 0 
					|| r.y < 0 
					|| r.x+r.width >= frame.cols() ||
					r.y+r.height >= frame.rows() ||
					r.width < CarTracker.MIN_TRACKED_DIM || r.height < CarTracker.MIN_TRACKED_DIM) 
			{
				flockPrediction = null;
			}
		}		
	
	}
	
}
