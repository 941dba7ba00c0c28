/*
 * Finds and labels speed-limit signs in grayscale camera frames. Each frame is scaled to a fixed
 * width, a HoG detector searches a region of interest, an SVM classifier scores each hit, and
 * boxes and labels are drawn on an overlay that is merged back at the original size. The models
 * load on a background thread, and until loaded_models is set ProcessFrame only draws a loading
 * message. ProcessFrameWrapper copies a frame and runs ProcessFrame on a new thread, and the
 * caller polls IsRunning, JustFinished and GetOuput for the result. In tracking mode the search
 * alternates between the left and right halves, and each half keeps its own history of results.
 */
package com.lanlevel.app;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;

public class TSRManager {
	/**
	 * Frames are resized to this width before detection, with the height scaled by the same
	 * factor; a 640x480 frame gives a factor of 2.0 and a 1280x960 working image.
	 */
	public static final double TARGET_TSR_WIDTH = 1280;
	/** Types of signs handled by the detection and classification models. */
	public enum SIGN_TYPE{
		SPEED_LIMIT
	}
	private static final String TAG = "tag"; //DEBUG
	private static final Scalar DETECTION_COLOR = new Scalar(255.0, 20.0, 255.0);
	public String ImageFile;
	public SIGN_TYPE SignType;
	/**
	 * Fraction of the working image's bottom rows left out of the search region; with 960 rows,
	 * 960*(1-0.3333333) truncates to a 640-row region.
	 */
	public double TsdIgnoreBottom = 0.3333333;
	/**
	 * Scale step and grouping threshold are passed unchanged to the detector on every frame.
	 */
	public double TsdScaleStep = 1.1;
	public int TsdGroupThreshold = 2;
	/**
	 * When true, the search alternates halves per frame, narrows to areas around recent detections
	 * and fuses class probabilities with past ones.
	 */
	public boolean TsdTrackingMode = true;
	/**
	 * Flipped by every tracking-mode SetROI call, so once SetROI returns it names the half to be
	 * searched next, not the one just searched.
	 */
	private boolean searchLeft = true;
	LanlevelLib AL;
	public Tools.FrameCounter FPSCounter;
	public enum DISPLAY_MODES {none, full, logo, production};
		
	private TSDHoG tsdHoG = new TSDHoG(SIGN_TYPE.SPEED_LIMIT);
	private TSCHoG tscHoG = new TSCHoG(SIGN_TYPE.SPEED_LIMIT);
	/**
	 * Per-half lists of the result arrays of recent frames, oldest first; ProcessFrame trims each
	 * to its last five entries.
	 */
	private List<TSRResult[]> leftHistories = new ArrayList<TSRResult[]>();
	private List<TSRResult[]> rightHistories = new ArrayList<TSRResult[]>();
	private boolean DRAW_DETECTIONS = true;
	private boolean DRAW_FPS = true;
	private boolean DRAW_ANYTHING = true;
	TimeKeeper TK; // DEBUG
	public int minDetectionAreaSize = 0;
	public int maxDetectionAreaSize = 0;
	private long lastTime = 0;
	private Context context;
	Tools.VersatileLogger logger;
	
	public boolean loading_models = false;
	public boolean loaded_models = false;
	private Thread workerThread;
	/**
	 * Written by the frame thread and read by the caller's thread, hence volatile; just_finished
	 * is cleared by JustFinished after one read.
	 */
	private volatile boolean running = false;
	private volatile boolean just_finished = false;
	private volatile Mat outputMat = new Mat();
	/**
	 * Arguments copied by ProcessFrameWrapper for the worker thread to read in ThreadPF.
	 */
	private boolean param_draw_only_overlay;
	private Mat param_grayFrame = new Mat();
	private TSRManager.DISPLAY_MODES param_display_mode;
	
	Thread workerThreadPF;
	// **************************************************
	// Constructor
	public TSRManager(Context context, LanlevelLib AL){
		super();
		this.AL = AL;
		this.context = context;
		logger = new Tools.VersatileLogger("TSRM");
		TK = new TimeKeeper("TSR"); // DEBUG
		FPSCounter = new Tools.FrameCounter();
	}
	
	public void setTSDModel(){
		this.tsdHoG.setDetectionModel();
	}
	public void setTSCModel(String inputModelAbsolutePath){
		this.tscHoG.setClassificationModel(inputModelAbsolutePath);
	}
	/**
	 * Only the logo mode throws; the flags then keep the values from the previous call, since
	 * ProcessFrame catches and prints the exception.
	 */
	private void set_display_mode(DISPLAY_MODES display_mode) throws Exception{
		// Set display mode, and warn if it causes any problems.
		switch(display_mode){
		case logo: throw new Exception("Display Mode logo not implemented");
		case none:
			DRAW_ANYTHING = false;
			DRAW_DETECTIONS = false;
			DRAW_FPS = false;
			break;
		case production:
			DRAW_FPS = false;
			DRAW_ANYTHING = true;
			DRAW_DETECTIONS = true;
			break;
		default: // includes "full"
			DRAW_ANYTHING = true;
			DRAW_DETECTIONS = true;
			DRAW_FPS = true;
			break;
		}
	}



	/**
	 * Sets loading_models before the thread starts, so a Finalize call in between still sees a
	 * load in progress.
	 */
	public void Load_Models_async(){
		this.loading_models = true;
		SvmLoaderThread svm_loader_thread = new SvmLoaderThread();
        this.workerThread = new Thread(svm_loader_thread, "TSRM Worker Thread");
        this.workerThread.start(); // Runs Load_Models_wrapper() in a new thread.
        // TODO: Figure out how to check if the thread is running, dead, etc.
        
	}
	
	public final class SvmLoaderThread implements Runnable {
	    @Override
	    public synchronized void run(){
	    	TSRManager.this.Load_Models_wrapper();
	    }
	}
	
	/**
	 * loaded_models is reset first so ProcessFrame shows the loading message during a reload.
	 */
	private void Load_Models_wrapper(){
		// Like Load_Models(), but also sets the loading flags.
		this.loaded_models = false;
		this.loading_models = true;
		this.Load_Models();
		this.loading_models = false;
		this.loaded_models = true;
	}
	
	/**
	 * Failures of the detector setup are printed and loading goes on; a failed copy of the bundled
	 * model is ignored and setTSCModel is still called on the target path. loaded_models ends true
	 * whatever failed, so ProcessFrame then runs detection.
	 */
	public void Load_Models(){
		try {
			this.setTSDModel();
		} catch (Exception e) {
			e.printStackTrace();
		}
	    
		try{
			File svmDir = this.context.getDir("tmp_folder_svm_tmp", Context.MODE_PRIVATE);
			File SVMClassificationFile = new File(svmDir, "svm");
			
			// Copy the bundled SVM model into a temporary file
			try{
				String svmFileName = "/com/lanlevel/app/tsc_svm_model_18";
				InputStream is = this.getClass().getResourceAsStream(svmFileName);
				FileOutputStream os = new FileOutputStream(SVMClassificationFile);
				byte[] buffer = new byte[4096];
				int bytesRead;
				while ((bytesRead = is.read(buffer)) != -1) {
					os.write(buffer, 0, bytesRead);
				}
				is.close();
		        os.close();
			}catch (Exception e){ 
			}
			// The temporary copy and its folder are deleted as soon as setTSCModel returns, so
			// nothing may read that path afterwards.
			this.setTSCModel(SVMClassificationFile.getAbsolutePath());
			SVMClassificationFile.delete();
			svmDir.delete();
		}catch (Exception e){ 
			e.printStackTrace();
		}
	   
	    this.loaded_models = true;
	    
	}
	
	
	/**
	 * Without tracking, the region is the whole image minus the ignored bottom band; with
	 * tracking, it is the current half with that band cut, or a region built from the half's
	 * history.
	 */
	private Rect SetROI(Mat incomingMat){
		int image_width = incomingMat.cols();	
		int image_height = incomingMat.rows(); 
		Rect roi = new Rect(0, 0, image_width, image_height);
		
		if(this.TsdIgnoreBottom>0.0){
			roi.height = (int)(image_height*(1.0-this.TsdIgnoreBottom));
		}
		// When the half's history holds detections, the region becomes the union of every past box
		// grown to five times its size, clipped to the whole image, so it may cross the middle and
		// reach into the ignored bottom band.
		if(this.TsdTrackingMode){
			if(searchLeft){
				roi.width = image_width/2;
				
				List<Rect> rects = new ArrayList<Rect>();
				for(int i=leftHistories.size()-1; i>=0;i--){
					if (leftHistories.get(i).length == 0){
						continue;
					}
					for(int k=0; k<leftHistories.get(i).length; k++){
						Rect prev_rect = leftHistories.get(i)[k].rect;
						// Left boxes grow mostly up and left: a 20x20 box at (100,50) becomes a
						// 100x100 box at (40,-10), whose negative y is removed by the later clip.
						rects.add(new Rect(prev_rect.x-3*prev_rect.width, prev_rect.y-3*prev_rect.height, prev_rect.width*5, prev_rect.height*5));
					}
				}
				if(rects.size()>0){
					roi = rects.get(0);
					for (int i=1; i<rects.size(); i++){
						roi = Tools.RectUnion(roi, rects.get(i));
					}
					roi = Tools.RectIntersect(new Rect(0, 0, image_width, image_height), roi);
				}
				searchLeft = false;	
			}else{
				roi.x = image_width/2;
				roi.width = image_width/2;
				List<Rect> rects = new ArrayList<Rect>();
				for(int i=rightHistories.size()-1; i>=0;i--){
					if (rightHistories.get(i).length == 0){
						continue;
					}
					for(int k=0; k<rightHistories.get(i).length; k++){
						Rect prev_rect = rightHistories.get(i)[k].rect;
						// Right boxes grow by one box size up and left and by four down and right:
						// the same 20x20 box at (100,50) becomes a 100x100 box at (80,30).
						rects.add(new Rect(prev_rect.x-prev_rect.width, prev_rect.y-prev_rect.height, prev_rect.width*5, prev_rect.height*5));
					}
				}
				if(rects.size()>0){
					roi = rects.get(0);
					for (int i=1; i<rects.size(); i++){
						roi = Tools.RectUnion(roi, rects.get(i));
					}
					roi = Tools.RectIntersect(new Rect(0, 0, image_width, image_height), roi);
				}
				searchLeft = true;
			}
		}
		return roi;
	}
	/**
	 * Returns the past result whose top-left corner is nearest to the current one by city-block
	 * distance, scanning the newest frames first; ties keep the newer result because the test is
	 * strict. A past corner (100,50) against a current (110,45) gives 15. Returns null when every
	 * history is empty.
	 */
	private TSRResult SearchPreviousCandidate(TSRResult current, List<TSRResult[]> histories){
		TSRResult[] history = null;
		TSRResult history_closest = null;
		double min_dis = Double.MAX_VALUE;
		for(int i=histories.size()-1; i>=0;i--){
			history = histories.get(i);
			if (history == null || history.length == 0){
				continue;
			}
			for(int k=0; k<history.length; k++){
				TSRResult past_result = history[k];
				double dis = Math.abs(past_result.rect.x-current.rect.x)+Math.abs(past_result.rect.y-current.rect.y);
				if (dis < min_dis){
					min_dis = dis;
					history_closest = past_result;
				}
			}
		}
		return history_closest;
	}
	
	/**
	 * The frame is cloned so the caller may reuse or release its Mat, and the previous clone is
	 * released first. Each call starts a new thread and sets running before it starts.
	 */
	public void ProcessFrameWrapper(Mat grayFrame, DISPLAY_MODES display_mode, boolean draw_only_overlay){
		// Runs ProcessFrame in a separate thread.
		this.running = true;// flag that the process is starting. 
		this.param_draw_only_overlay = draw_only_overlay; // Save the parameters for the process.
		if (! this.param_grayFrame.empty()){
			this.param_grayFrame.release();
		}
		this.param_grayFrame = grayFrame.clone();
		this.param_display_mode = display_mode;
		Runnable runnable = new Runnable() {			
			@Override
			public void run() {
				TSRManager.this.ThreadPF();
			}
		};
		this.workerThreadPF = new Thread(runnable, "TSRM Worker Thread PF");
		this.workerThreadPF.start();// gets the thread rolling.
	}
	/**
	 * The previous output is released before the new one is computed, and outputMat becomes null
	 * when ProcessFrame returns null.
	 */
	public void ThreadPF(){
		this.just_finished = false;
		if (this.outputMat != null){
			if(! this.outputMat.empty()){
				this.outputMat.release(); // clean up.
			}
		}
		this.outputMat = ProcessFrame(this.param_grayFrame, this.param_display_mode, this.param_draw_only_overlay);
		this.just_finished = true;
		this.running = false;
	}
	public boolean IsRunning(){
		return this.running;
	}
	/**
	 * Read-and-clear: reports true at most once per finished frame.
	 */
	public boolean JustFinished(){
		boolean ret = this.just_finished;
		this.just_finished = false;
		return ret;
	}
	/**
	 * Returns a copy so the worker can release its own Mat on the next frame without affecting the
	 * caller.
	 */
	public Mat GetOuput(){
		return this.outputMat == null ? null : this.outputMat.clone(); // cloned so that it can maintain it's identity
	}


	/** ProcessFrame:
	 * Processes an image and adds overlay.
	 * @param grayFrame
	 * @param display_mode
	 * @param only_draw_overlay flag to return only the overlay instead of the frame with the overlay
	 * @return
	 */
	public Mat ProcessFrame(Mat grayFrame, DISPLAY_MODES display_mode, boolean only_draw_overlay){
		// Before the models are loaded no detection runs: display mode none returns null,
		// otherwise the frame (or a black overlay) carries a loading message.
		if (this.loaded_models == false){
			if (display_mode == DISPLAY_MODES.none){
				return null;
			}else{
				Mat outFrame = new Mat();
				if(only_draw_overlay){
					outFrame = new Mat(grayFrame.rows(), grayFrame.cols(), CvType.CV_8UC3, new Scalar(0, 0, 0));
				}else{
					Imgproc.cvtColor(grayFrame, outFrame, Imgproc.COLOR_GRAY2BGR);	
				}
				Core.putText(outFrame, "SVM loading in progress.", new Point(10, 40), Core.FONT_HERSHEY_PLAIN, 1.3, new Scalar(16, 255, 48), 2);
				return outFrame;
			}
		}
		
		try {
			this.set_display_mode(display_mode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// **************************************************
		// ProcessFrame
		// Resize image for processing
		TK.start("frame");
		TK.start("resize");
		Size original_size = grayFrame.size();
		double downsample = TARGET_TSR_WIDTH/grayFrame.cols();
		Mat overlay = new Mat(); 
		Mat scaledFrame = new Mat();
		Mat outFrame = new Mat();
		// Height uses the same factor as width, so the aspect ratio is kept; downsample is above 1
		// for frames narrower than 1280.
		Imgproc.resize(grayFrame, scaledFrame, new Size(TARGET_TSR_WIDTH, grayFrame.rows()*downsample));
		// The overlay is only allocated when something may be drawn; with mode none
		// DRAW_DETECTIONS is false, so the empty Mat is never drawn into.
		if (display_mode != DISPLAY_MODES.none){ overlay = new Mat(scaledFrame.rows(), scaledFrame.cols(), CvType.CV_8UC3, new Scalar(0, 0, 0));}
		TK.stop("resize");
		
		Rect roi = this.SetROI(scaledFrame);
		TK.start("detect");
		TSRResult[] tsr_results = tsdHoG.detect(scaledFrame, roi, this.TsdScaleStep, this.TsdGroupThreshold);//***** DETECT TSR RECTS *****
		if(DRAW_DETECTIONS){
			for(int i=0; i<tsr_results.length; i++){
				Core.rectangle(overlay, tsr_results[i].rect.tl(), tsr_results[i].rect.br(), DETECTION_COLOR, 3);
			}
		}
		TK.stop("detect");
		
		// Declared outside the loop, so if classify throws for a detection, probs still holds the
		// previous detection's values, or stays empty for the first one.
		double[] probs = new double[0];
		TK.start("classify");
		for(int i=0; i<tsr_results.length; i++){
			try{
				// shrink the rect to the inner part of the sign before classifying
				Rect rect = tsr_results[i].rect;

					// rect is the result's own Rect, so shrinking it also changes
					// tsr_results[i].rect, which is then classified, places the label and feeds
					// tracking; original_rect keeps the unshrunk box. A 50x50 box at (100,100)
					// becomes a 30x40 box at (110,105).
					Rect original_rect = rect.clone();
					rect.x += (int)(rect.width*0.2+0.5);
					rect.width = (int)(rect.width*0.6+0.5);
					rect.y += (int)(rect.height*0.1+0.5);
					rect.height = (int)(rect.height*0.8+0.5);


					probs = tscHoG.classify(scaledFrame, tsr_results[i].rect, probs);//**** CLASSIFY SVM ****
					// The unshrunk patch is written as a JPEG to the app cache under a name built
					// from the device id, the time and a random number, then handed to
					// startSignUpload with its box; any exception here is swallowed so the loop
					// goes on.
					Mat tsr_patch = scaledFrame.submat(original_rect);
					Random rand = new Random();
					File imageDir = this.context.getCacheDir();
					String filename = NetworkManager2.device_id+"-"+System.currentTimeMillis()+"-"+rand.nextInt()+".jpg";
					File imageFile = new File(imageDir,filename);
					Highgui.imwrite(imageFile.getAbsolutePath(), tsr_patch);
					TrafficSignImageReport trafficSignImageReport=new TrafficSignImageReport(filename,original_rect.x,original_rect.y,original_rect.width,original_rect.height);
					this.AL.NM2.startSignUpload(trafficSignImageReport);//Upload the image along with meta data
					
			}catch(Exception e){
			}

			// Probabilities are multiplied element-wise with the nearest past result's and
			// renormalised, which assumes both arrays have the same length. SetROI has flipped
			// searchLeft, so the searched half is the other.
			if(this.TsdTrackingMode){
				TSRResult prev_candidate;
				if (!this.searchLeft){
					prev_candidate = SearchPreviousCandidate(tsr_results[i], leftHistories);
				}else{
					prev_candidate = SearchPreviousCandidate(tsr_results[i], rightHistories);
				}
				if (prev_candidate != null){
					// Multiplying by the past probabilities favours labels that agree across
					// frames: [0.6,0.4] with a past [0.2,0.8] gives [0.12,0.32] before rescaling.
					for(int k=0; k<probs.length; k++){
						probs[k] *= prev_candidate.tscProbs[k];
					}
					probs = Tools.NormalizeToProb(probs);
				}
			}
			// the result keeps the probabilities and the most probable label
			tsr_results[i].tscProbs = probs.clone();
			// The highest probability wins, with ties going to the lower index; with no
			// probabilities the label comes from 0, which is NONE.
			int best = 0;
			for(int k=1; k<probs.length; k++){
				if (probs[k] > probs[best]) best = k;
			}
			tsr_results[i].label = TSRResult.SIGN_LABEL.getSignFromLabel(probs.length > 0 ? tscHoG.model.labels()[best] : 0);

		}
		// draw texts on signs
		if(DRAW_DETECTIONS){
			for(int i=0; i<tsr_results.length; i++){// display the label 
				Core.putText(overlay, tsr_results[i].label+ "" , tsr_results[i].rect.tl(), Core.FONT_HERSHEY_PLAIN, 1.9, DETECTION_COLOR, 2);
			}
		}
		// Results go into the history of the half that was searched, the other one since SetROI
		// already flipped searchLeft; each history keeps the last 5 frames.
		if(this.TsdTrackingMode){
			if(! this.searchLeft){
				leftHistories.add(tsr_results);
				if (leftHistories.size() > 5){
					leftHistories.remove(0);
				}
			}else{
				rightHistories.add(tsr_results);
				if (rightHistories.size() > 5){
					rightHistories.remove(0);
				}
			}
		}		
		TK.stop("classify");		
		// **************************************************
		// Draw frame count
		long now = System.currentTimeMillis();
		// On the first frame lastTime is 0, so dt spans the whole epoch time and the shown FPS is
		// near zero.
		long dt = now - lastTime;
		lastTime = now;
		
		TK.start("draw");
		
		
		// With DRAW_ANYTHING false, outFrame stays empty and null is returned; DRAW_FPS is then
		// false as well, so no text is drawn into it.
		if(DRAW_ANYTHING ){
			if(only_draw_overlay){
				// Output is resized back to the caller's frame size, undoing the scaling.
				Imgproc.resize(overlay, outFrame, original_size);
			}else{
				// Only non-zero overlay pixels are copied, since the overlay is its own mask; the
				// frame is made three-channel first.
				Imgproc.cvtColor(scaledFrame, scaledFrame, Imgproc.COLOR_GRAY2BGR);
				overlay.copyTo(scaledFrame, overlay);
				Imgproc.resize(scaledFrame, outFrame, original_size);	
			}
		}
		FPSCounter.Add(System.currentTimeMillis());
		final String msg = "TSR "+String.format("FPS %4.2f ", 1.0e3/dt); 
		if(DRAW_FPS ){
			Core.putText(outFrame, msg, new Point(10, 40), Core.FONT_HERSHEY_PLAIN, 1.3, new Scalar(0, 255, 255), 2);
		}
		TK.stop("draw");
		TK.stop("frame");

		TK.print(TAG); // DEBUG
		
		scaledFrame.release();
		if(! overlay.empty()){
			overlay.release();		
		}
		if(DRAW_ANYTHING ){
			return outFrame;
		}else{
			return null;
		}
	}
	
	/**
	 * Interrupts and waits for the loader only while a load is in progress. Afterwards the
	 * detector, classifier and histories are null, so no further frame may be processed.
	 */
	public void Finalize(){
		if(this.loaded_models == false && this.loading_models == true){
			//The loaders thread is running
			if (this.workerThread != null){
				if (this.workerThread.isAlive()){
					this.workerThread.interrupt();
					try {
						this.workerThread.join();
					} catch (InterruptedException e) {
						//Can't do anything about it.
					}
				}
			}
		}
		if (outputMat != null){
			outputMat.release();
		}
		this.tsdHoG = null;
		this.tscHoG = null;
		this.leftHistories.clear();
		this.rightHistories.clear();
		this.leftHistories = null;
		this.rightHistories = null;
		this.logger = null;
		this.TK = null;
		this.FPSCounter = null;
		
	}
	
}
