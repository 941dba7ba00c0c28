package com.lanlevel.app;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.TextureView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.opencv.core.Mat;

/**
 * This class handles the camera for the default androidwrapper classes
 */
public class TextureCameraPreview implements TextureView.SurfaceTextureListener, Camera.PreviewCallback {

	private Camera mCamera = null;
	private MediaRecorder mMediaRecorder = null;
	public Camera.Parameters params;
	private SurfaceTexture surfaceTexture;

	private Context context;
	private boolean mProcessInProgress = false;
	private boolean isCamOpen = false;
	private static final String TAG = "tag";

	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	private int width, height;

	private LanlevelLib lib;

	Tools.VersatileLogger logger;
	/**
	 * Opens the camera at most twice: one retry after a 5 second wait. Throws if both attempts
	 * return -1, so a constructed instance always holds an open camera.
	 */
	public TextureCameraPreview(Context con, LanlevelLib lib) throws Exception {
		this.lib = lib;
		context = con; 
		logger = new Tools.VersatileLogger("TCam");
		// The preview is bound to this texture until onSurfaceTextureAvailable replaces it with
		// the view's own surface.
		surfaceTexture = new SurfaceTexture(10);
		
		int max_tries = 1;
		while (openCamera()==-1 && max_tries > 0) 
		{
			max_tries--;
			try {
				Thread.sleep(5000); //Try again after 5 seconds
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (!isCamOpen)
			throw new Exception("Unable to initialize camera");
	}

	/**
	 * Returns 1 on success and -1 on failure. Any camera already open is released first, so
	 * calling this again reopens cleanly.
	 */
	public int openCamera() {
		if (isCamOpen == true) {
			releaseCamera();
		}

		int cameranumber = 0;
		try { 
			mCamera = Camera.open(cameranumber);


			List<int[]> fpsRanges = mCamera.getParameters()
					.getSupportedPreviewFpsRange();
			int fpsmin = 0;
			int fpsmax = 0;
			// pick the range with the highest minimum fps
			for (int s = 0; s < fpsRanges.size(); s++) {
				if (fpsRanges.get(s)[0] > fpsmin) {
					fpsmin = fpsRanges.get(s)[0];
					fpsmax = fpsRanges.get(s)[1];
				}
			}

			width = 1280;
			height = 720;




			Camera.Parameters params = mCamera.getParameters();
			choosePreviewSize(params, width, height);
			params.setPreviewSize(width, height);
			params.setPictureSize(width, height);
			if (params.isVideoStabilizationSupported()) {
				params.setVideoStabilization(true);
			}	
			// Both bounds are set to the minimum of the chosen range, which asks for a fixed frame
			// rate rather than the range itself.
			params.setPreviewFpsRange(fpsmin, fpsmin);

			mCamera.setParameters(params);

			//workaround for some devices. If this call fails, go on.
			try{
				params.setFocusMode("infinity");
				mCamera.setParameters(params);
			} catch (Exception exep){
				//try an other mode;
				try{
					params.setFocusMode("continuous-video");
					mCamera.setParameters(params);
				} catch (Exception exep2){
				}
			}
		} catch (Exception e) {
			try {
				// A camera opened above is still held and must be released before it opens again.
				if (mCamera != null)
					mCamera.release();
				mCamera = Camera.open(0);
			} catch (Exception e2) {
				return -1;
			}
		}

		this.params = mCamera.getParameters();
		// Whatever size was chosen above, the preview is forced to 1280x720 here. Frame processing
		// reads width and height, which always hold 1280 and 720.
		this.params.setPreviewSize(1280, 720);
		mCamera.setParameters(this.params);
		mCamera.startPreview();

		try {
			mCamera.setPreviewTexture(surfaceTexture);
			mCamera.setPreviewCallback(this);
		} catch (IOException e) {
			releaseCamera();
			return -1;
		}

		isCamOpen = true;
		return 1;

	}



	/**
	 * Takes the first size seen, then any 1280-wide size, then among 1280-wide sizes the tallest
	 * below 720. For example, with 640x480, 1280x544 and 1280x720, the result is 1280x544. The
	 * preferred video size is used only when the list is empty.
	 */
	private void choosePreviewSize(Camera.Parameters parms, int width, int height) {
		// Prefer a 1280-wide size (tallest below 720 if several); fall back to the
		// preferred video size when no supported size was found.
		Camera.Size preferredVideoSize = parms.getPreferredPreviewSizeForVideo();

		int this_width = 0;
		int this_height = 0;
		for (Camera.Size size : parms.getSupportedPreviewSizes()) {
			if (this_width == 0 || (size.width == 1280 && this_width != 1280) || (size.width == 1280 && this_height < 720 && size.height > this_height  && size.height<720) )
			{
				this_width = size.width;
				this_height = size.height;
			}

		}
		if (this_width != 0) {
			parms.setPreviewSize(this_width, this_height);
			return;
		}
		if (preferredVideoSize != null) {
			parms.setPreviewSize(preferredVideoSize.width, preferredVideoSize.height);
		}
	}


	/**
	 * The callback is cleared before release so that no frame arrives for a released camera. Safe
	 * to call more than once.
	 */
	public void releaseCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
		isCamOpen = false;
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

		surfaceTexture = surface;
		openCamera();
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
	}

	/**
	 * Returning false tells the view that this class owns the surface texture and will release it.
	 */
	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		releaseMediaRecorder();
		releaseCamera();
		return false;
		
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {

	}

	public double fps = 0;
	private double now = 0;
	private double lasttime = 0;
	boolean in_preview_frame = false;
	private byte[] cameraData = null;
	private volatile boolean processInProgress = false;
	private Thread workerThread = null;

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		
		
		if (data == null)
			return;


		// Only one worker runs at a time. Frames that arrive while it is busy are dropped rather
		// than queued.
		if (!processInProgress) {// IF NO PROCESSING OR THERE, START THE
			// PROCESS THREAD!
			cameraData = data; // put this frame to be available for threads!

			processInProgress = true;
			Runnable processRunnable = new Runnable() {
				@Override
				public void run() {
					processFrame();
				}		
			};
			workerThread = new Thread(processRunnable,"TextureCameraPreview: processThread");
	
			workerThread.start();
		}
	}




	/**
	 * Runs on the worker thread. The height and width arguments are passed in that order. The
	 * returned Mat is released here, so the callee must not keep it.
	 */
	public void processFrame() {



		Mat output = lib.MainTasks(cameraData, height, width);
		if(output!=null){ 
			output.release();
			output = null; 
		}


		// Clearing the flag last lets the next preview frame start a new worker only after this
		// one has finished.
		processInProgress = false;
	}



	public boolean prepareVideoRecorder() {

		mMediaRecorder = new MediaRecorder();

		// The camera has to be unlocked before MediaRecorder can take it. releaseMediaRecorder
		// locks it again.
		mCamera.unlock();

		// Step 1: Unlock and set camera to MediaRecorder
		mMediaRecorder.setCamera(mCamera);

		// Step 2: Set sources
		mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

		// Step 3: Set the output format
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		// Step 4: Set output file

		File mediaFile = getOutputMediaFile(MEDIA_TYPE_VIDEO);
		if (mediaFile == null) {
			releaseMediaRecorder();
			return false;
		}
		mMediaRecorder.setOutputFile(mediaFile.toString());
		// The MediaRecorder setters are called in the order the recorder requires: camera, source,
		// format, file, size, encoder. Changing the order makes prepare fail.
		mMediaRecorder.setVideoSize(width, height);

		mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);


		// Step 5: Prepare configured MediaRecorder
		try {
			mMediaRecorder.prepare();
			mMediaRecorder.start();
			Toast.makeText(context, "Video Recording started",
					Toast.LENGTH_SHORT).show();

			// Reconnecting takes the camera back so that preview callbacks can resume while
			// recording.
			mCamera.reconnect();
			mCamera.setPreviewCallback(this);
		} catch (IllegalStateException e) {
			releaseMediaRecorder();
			return false;
		} catch (IOException e) {
			releaseMediaRecorder();
			return false;
		}
		return true;
	}


	/**
	 * Releases the recorder first, because the camera must be locked again before it is released.
	 */
	public void releaseAll() {
		if (mMediaRecorder != null) {
			try {
				mMediaRecorder.stop(); // finish the file
			} catch (RuntimeException e) {
				// nothing was recorded yet, so there is no file to finish
			}
			mMediaRecorder.reset(); // clear recorder configuration
			mMediaRecorder.release(); // release the recorder object
			mMediaRecorder = null;
			mCamera.lock(); // lock camera for later use
		}
		releaseCamera();
	}


	public void releaseMediaRecorder() {
		if (mMediaRecorder != null) {
			mMediaRecorder.reset(); // clear recorder configuration
			mMediaRecorder.release(); // release the recorder object
			mMediaRecorder = null;
			mCamera.lock(); // lock camera for later use
		}
	}

	/**
	 * Returns null if the directory cannot be created or the type is unknown. Files are named by
	 * the current time in seconds, so two calls within the same second produce the same name.
	 */
	private File getOutputMediaFile(int type) {
		File mediaStorageDir = new File(
				Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"YUVCamera");

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				return null;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
		.format(new Date());
		File mediaFile = null;
		if (type == MEDIA_TYPE_IMAGE) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "IMG_" + timeStamp + ".jpg");
		} else if (type == MEDIA_TYPE_VIDEO) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "VID_" + timeStamp + ".mp4");
		} else {
			return null;
		}

		return mediaFile;
	}


}
