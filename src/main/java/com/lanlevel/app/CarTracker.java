package com.lanlevel.app;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.video.KalmanFilter;

public class CarTracker {
	
	public final static int MIN_TRACKED_DIM = 6;
	
	//The state the feedback can be in (iff this.feedback_for_detection).  Note
	//that false_positive feedback is only set in CarTracker when it times out.
	public enum feedback_state {
		none, 
		false_positive, 
		false_negative
	}
	
	//Current frame being processed
	Mat frame;
	
	//Previous frame which was processed (if one exists)
	Mat prev_frame;
	
	//To facilitate FP detection, a picture of the car tracked by this
	//object, taken from the current frame.
	Mat last_patch;
	
	//Whether this car tracker is used for positive detection feedback (if not, we don't use last_patch).
	public boolean feedback_for_detection;
	
	//Tracked location of car (relative to real camera image)
	Rect position;
	
	//Location of detected car (relative to real camera image). Set by ProcessDetections; null if no detection matched.
	Rect detection;
	
	//Number of Think() calls left before the tracker is finished
	int timeout;
	
	//Whether we've claimed that the tracker has failed.
	boolean finished;
	
	//Whether this CarTracker has had a detection.
	boolean confirmed;
	
	//Whether this CarTracker is a 'suspected false positive' and needs feedback to determine its fate.
	feedback_state feedback_info;
	
	//Overlap between vehicle detection and this.position if !isNull(this.detection)
	double det_overlap;
	
	//Estimates (from previous frame) of car movement
	FlockTracker flockTracker;
	
	//Kalman filter
	KalmanFilter KF_distance;
	
	//Position history
	List<Double> distHist;
	
	//Distance
	public int edge_left;
	public int edge_right;
	
        //Creates a tracker for a detected car.
	public CarTracker(Rect det, Mat initial_frame, boolean feedback)
	{	 
		// Cloned so later changes to the caller's buffer cannot alter the tracker's frame.
		frame = initial_frame.clone();
		finished = false;
		confirmed = false;
		detection = det;
		position = det;
		timeout = 20;
		flockTracker = new FlockTracker();
		distHist = new ArrayList<Double>();
        KF_distance = new KalmanFilter(2,1,0,CvType.CV_32F);
        this.feedback_for_detection = feedback;
        if(feedback_for_detection) {
            this.feedback_info = feedback_state.none;
            // The detection must lie inside the frame or submat throws. The patch is cloned so it
            // outlives the next frame swap.
            last_patch = frame.submat(det).clone();
        }

	}
	
        //Intersection of two rectangles (empty Rect if they don't overlap); the input rectangles are not modified.
	private Rect RectIntersect(Rect a, Rect b)
	{
		Rect res = new Rect();
		int x1 = (a.x) > (b.x) ? a.x : b.x;
		int y1 = (a.y) > (b.y) ? a.y : b.y;
		
		int x2 = (a.x + a.width) < (b.x + b.width) ? a.x + a.width : b.x + b.width;
		int y2 = (a.y + a.height) < (b.y + b.height) ? a.y + a.height : b.y + b.height;
		
		// Rectangles that only touch at an edge give zero width or height, so they count as no
		// overlap and yield an empty Rect with zero area.
		if(x1>=x2 || y1>=y2)
			return res;
		
		res.x = x1;
		res.y = y1;
		res.width = x2-x1;
		res.height = y2-y1;
		return res;
	}

        //Process the next frame, from our input next_frame
        //This is done before processing detections
	public void ProcessFrame(Mat next_frame)
	{
		// The old frame must be copied to prev_frame before it is replaced; FlockTracker in
		// Think() needs both frames.
		if(frame!=null)
			prev_frame = frame.clone();
		frame = next_frame.clone();
	}

        //Copy the patch into the location in the frame described by r, in 4 pixel wide strips
	private void PastePic(Mat frame, Mat patch, Rect r){
		Mat copy = patch.clone();
		// A single-channel patch is replicated into four identical channels so it matches the
		// CV_8UC4 copy below.
		if(patch.channels()==1) {
			List<Mat> mv = new ArrayList<Mat>();
			mv.add(copy);
			mv.add(copy);
			mv.add(copy);
			mv.add(copy);

			Core.merge(mv, copy);
		}


		Mat copy2 = new Mat(patch.size(),CvType.CV_8UC4);
		copy.convertTo(copy2, CvType.CV_8UC4);

		// Strips are 4 pixels wide on a 5-pixel step, leaving a one-pixel gap, and the last 5
		// columns are never pasted. For r.width 20, columns 0-3, 5-8 and 10-13 are copied.
		for (int i = 0; i < r.width-5; i+=5) {
			Mat c =	 frame.submat(new Rect(r.x+i, r.y, 4, r.height));
			Mat d = copy2.submat(new Rect(i, 0,   4, r.height));
			d.copyTo(c);
		}
	}
	
        //Process the next set of detections from the frame passed to us by ProcessFrame (toplevel handles ensuring frames are processed and detection functions run together)
	public boolean ProcessDetections(List<Rect> detections)
	{
		Rect best_detection = null;
		Rect ref = position;
		double best_s = 0.0;
		for(Rect det : detections)
		{
			Rect intersect = RectIntersect(det, ref);
			double a_ref = ref.area();
			double a_det = det.area();
			double a_int = intersect.area();
			double s1 = 1.0*a_int/a_ref;
			double s2 = 1.0*a_int/a_det;
			// A detection is accepted only if the intersection covers more than half of both the
			// tracked box and the detection. For a tracked area of 100, a detection area of 80 and
			// an intersection of 60, s1 is 0.6, s2 is 0.75 and the stored score is 0.6. A
			// zero-area rectangle gives NaN ratios, which fail this test.
			if(s2 > 0.5 && s1 > 0.5 && best_s < Math.min(s1,s2)){
				best_s = Math.min(s1,s2);
				best_detection = det;
				// det_overlap only changes when a detection matches, so after a miss it still
				// holds the value from an earlier call.
				det_overlap = best_s;
			}
		}
		
		// detection is overwritten every call, and is null when nothing matched; Think() relies on
		// that to tell a hit from a miss.
		detection = best_detection;
		if(best_detection!=null)
			confirmed = true;
		
		if(best_detection!=null)
			return true;
		else
			return false;
	}
	
	//Calculate stroke width
	//Returns: CV_16U Mat
	private Mat strokeWidth(Mat edges) {
		//Result stroke width image
		Mat left = new Mat(edges.size(), CvType.CV_16U);
		// Each column becomes the previous column plus one, reset to 0 wherever
		// the edge image is set. Each pixel therefore holds its distance from the nearest edge to
		// its left.
		left.setTo(new Scalar(0));
		
		Mat right = new Mat(edges.size(), CvType.CV_16U);
		right.setTo(new Scalar(0));
		
		Mat c = new Mat();
		Mat e = new Mat();
		
		for (int i = 0; i < left.cols()-1; i++) {
			Mat a = left.submat(0,left.rows(),i,i+1);
			Mat b = left.submat(0,left.rows(),i+1,i+2);
			Mat d = edges.submat(0,left.rows(),i+1,i+2);
			
			Core.add(a, new Scalar(1), c);
			d.convertTo(e,CvType.CV_8U);
			c.setTo(new Scalar(0), e);
			c.copyTo(b);
		}
		
		// The mirror pass counts distance from the nearest edge to the right. It stops at i > 1,
		// so columns 0 and 1 keep their initial 0.
		for (int i = right.cols()-2; i > 1; i--) {
			Mat a = right.submat(0,right.rows(),i+1,i+2);
			Mat b = right.submat(0,right.rows(),i+0,i+1);
			Mat d = edges.submat(0,right.rows(),i+0,i+1);
			
			Core.add(a, new Scalar(1), c);
			d.convertTo(e,CvType.CV_8U);
			c.setTo(new Scalar(0), e);
			c.copyTo(b);
		}

		Mat sum = new Mat();
		Core.add(left, right, sum);
				
		return sum;
	}
	
	public double distance = 0.0;
	public double distancef = 0.0;
	
	//Calculate distance
	private void ComputeEdges(Mat frame, Rect pos) {
		distance = 0.0;
		
		// Only the lower two thirds of the box is used, widened by a quarter of its width on each
		// side. It is clamped at the left and right frame borders but not vertically.
		Rect xpos = pos.clone();
		xpos.y += xpos.height*1/3;
		xpos.height = xpos.height*2/3;
		xpos.x = Math.max(0, xpos.x - xpos.width/4);
		xpos.width = Math.min(( xpos.width*3)/2, frame.cols()-xpos.x);
		 
		Mat patch = frame.submat(xpos).clone();
	
		Mat hor_edges1 = new Mat();
		Mat hor_edges2 = new Mat();
		Mat flipped_patch = new Mat();


		// A CV_32F second x-derivative. Running it again on the flipped patch and
		// taking the maximum combines the responses from both directions.
		Imgproc.Sobel(patch, hor_edges1, CvType.CV_32F, 2, 0);
		Core.flip(patch,flipped_patch,1);
		Imgproc.Sobel(flipped_patch, hor_edges2, CvType.CV_32F, 2, 0);
		Core.flip(hor_edges2,hor_edges2,1);
		Core.max(hor_edges1,hor_edges2,hor_edges1);
		Imgproc.blur(hor_edges1, hor_edges1, new Size(3,3));
		// After the blur, edge responses above 48 become 255 and everything else becomes 0.
		Imgproc.threshold(hor_edges1, hor_edges1, 3*16, 255, Imgproc.THRESH_BINARY);
		
		Mat sw = strokeWidth(hor_edges1);
		Mat a = sw.submat(0, sw.rows(), 0, sw.cols()-1);
		Mat b = sw.submat(0, sw.rows(), 1, sw.cols());
		Mat sum = new Mat();
		Mat diff = new Mat();
		Core.add(a, b, sum);
		Core.subtract(a, b, diff);
		
		Mat x = new Mat();
		Core.multiply(sum, diff, x);
		Imgproc.blur(x, x, new Size(3,3));		
		// Sums every column into a single CV_32F row, giving one score per column.
		Core.reduce(x, x, 0, Core.REDUCE_SUM, CvType.CV_32F);
		
		// The left edge is searched in the first 30% of columns and the right edge in the last
		// 30%.
		Mat src_left = x.submat(0, 1, 0, x.cols()*30/100);
		Mat src_right = x.submat(0, 1, x.cols()*70/100, x.cols());
		
		Core.MinMaxLocResult mml = Core.minMaxLoc(src_left);
		Core.MinMaxLocResult mmr = Core.minMaxLoc(src_right);
	
		int left = (int)mml.maxLoc.x + xpos.x;
		int	right = (int)(mmr.maxLoc.x + x.cols()*70/100) + xpos.x;
	
		edge_left = left;
		edge_right = right;
		
		int car_width = (right - left);
		
		
		int car_width_in_mm = 2400; //car width in mm
		double fudge = 1.2;
		double camera_h_angle = 100;
		double fov_at_1m = 2.0 * Math.tan(camera_h_angle*0.5*Math.PI / 180.0) * 1000.0;
		// fov_at_1m is 2·tan(50°)·1000, about 2383.5. With 640 columns and a car width of 200 px:
		// 1.2·(2400·640/2383.5·1000)/200 ≈ 3866. If both edges land on the same column, car_width
		// is 0 and the division yields Infinity.
		distance = fudge*(((double)car_width_in_mm*frame.cols()/fov_at_1m)*1000.0) / car_width;

		Mat distMat = new Mat(1,1,CvType.CV_32F);
		distMat.setTo(new Scalar(distance));
	    KF_distance.correct(distMat);
	    // The predicted Mat is only kept in the local variable; distance itself is not replaced by
	    // it.
	    distMat = KF_distance.predict();

	    // The first measurement seeds the filter. After that, the new value is weighted 0.66 and
	    // the old value 0.33.
	    if(distancef == 0){
	    	distancef = distance;
	    }else{
	    	distancef = distancef*.33 + distance*.66;
	    }
	}

        //Update the tracker's position, estimate of next position for display, and detection state.
	public void Think()
	{   

		// timeout starts at 20 and is reset to 5 on every matched detection. The tracker finishes
		// when it reaches 0.
		timeout--;

		if(timeout == 0)
		{		
			finished = true;
                        //If we never had a detection, we're a false positive.
			if(!confirmed)
                            if(this.feedback_for_detection) 
                                this.feedback_info = feedback_state.false_positive;
			return;
		}

		if(confirmed) 
		{
			// The motion estimate runs first, so that a matched detection below can override it.
			if(prev_frame!=null){
				flockTracker.init(position);
				flockTracker.find_next(prev_frame, frame);
				if(flockTracker.flockPrediction!=null)
					position = flockTracker.flockPrediction;
			}
			if(detection!=null) {
                                this.feedback_info = feedback_state.none;
				position = detection;
				timeout = 5;
			}
			else {
                                // Not cloned, so this patch shares pixel data with the current
                                // frame.
                                last_patch = frame.submat(position);
                                feedback_info = feedback_state.false_negative;
			}
			// Boxes smaller than MIN_TRACKED_DIM on either side are skipped before edge and
			// distance estimation.
			if(frame!=null && position != null && position.width >= MIN_TRACKED_DIM && position.height >= MIN_TRACKED_DIM)
				ComputeEdges(frame, position);
		}
	}
}
