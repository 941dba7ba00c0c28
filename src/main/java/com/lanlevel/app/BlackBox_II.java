package com.lanlevel.app;

import android.content.Context;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

/*
 * Records camera preview frames into a DiskFrameBuffer and encodes them with an Encoder.
 */
public class BlackBox_II implements Camera.PreviewCallback, CameraPreview.OnCamPreviewListener,
		IFrameBuffer.OnIFrameBufferEventListener, Encoder.EncoderEventListener {
	/** TAG Constant */
	private static final String TAG = MainActivity.class.getName();
	
	/** CameraPreview implementation */
	private CameraPreview camPreview;

	private int fps;
	private int bpp;
	private int width;
	private int height;
	
	/** Buffer the preview frames are written to */
	private DiskFrameBuffer diskFrameBuffer;
	private String bufferName = "buffer.test";
	
	//UI
	private Button btnEvent;
	private Button btnEncode;
	private Button btnRead;
	private Button btnStart;
	
	Context context;
	
	/** Timestamp of the last preview frame, in nanoseconds */
	private long nanoTime;
	
// Activity LifeCycle Management
// -----------------------------------------
	
	protected void onCreate(Bundle savedInstanceState) {
	}
	
	/**
	 * The camera is opened here and released in onStop, giving each start a fresh CameraPreview.
	 */
	protected void onStart(){
		
		camPreview = new CameraPreview();
		// Registered events
		camPreview.addOnCamPreviewListener(this);

		// Open Camera
		// ------
		camPreview.openCamera();
		
		Log.e(TAG, "CameraOpened");
	}
	
	protected void onResume() {
		// The callback is added here and removed in onPause, so frames arrive only while the
		// preview runs.
		camPreview.addPreviewCallback(this);
		camPreview.startPreview();
	}

	protected void onPause() {
		camPreview.removePreviewCallback(this);
		camPreview.stopPreview();
	}

	protected void onStop() {
		camPreview.releaseCamera();
	}
	
// Implemented Event listeners
// -----------------------------------------
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		

		long takenNanos = System.nanoTime() - nanoTime;
		long fps = 1000000000L / takenNanos;
	
		// The timestamp is taken after the interval is measured, so the next frame measures the
		// time between callbacks.
		nanoTime = System.nanoTime();
		
		// WRITE
		// -------
		if(diskFrameBuffer!=null){
			// Frames are dropped until setNewDiskFrameBuffer has created a buffer.
			diskFrameBuffer.addFrame(data);
		}
				
	}

	@Override
	public void onCameraOpened(int fps, int bpp, int width, int height) {
		
		// Fields update when at least one reported value differs from -1, and fps is then stored
		// as 10 whatever the camera reported.
		if(fps != -1 || bpp != -1 || width != -1 || height != -1){
			
			this.fps = 10;
			this.bpp = bpp;
			this.width = width;
			this.height = height;
		}
		
	}
	
	@Override
	public void onStartOver(int... params) {
		
		int pageNumber = params[0];
		
		// Only page number 1 advances the buffer; other values are ignored.
		if(pageNumber == 1){
			
			boolean isWritable = diskFrameBuffer.nextPage();
			
			// No further page could be started, so close the buffer and allow reading
			if(!isWritable){
				
				diskFrameBuffer.close();
				
				// post runs the change on the thread that owns the button.
				btnRead.post(new Runnable() {
					
					@Override
					public void run() {
						
						btnRead.setEnabled(true);
						
					}
				});				
			}
		}
		
	}
	
	@Override
	public void onEncodeComplete(Encoder encoder, String... params) {
		
		String path = params[0];
		// The encoder is closed as soon as it reports completion.
		encoder.close();
		
		Log.e(TAG, "finished encoding");
	}
	
// "Take from framebuffer"
// -------------------------------------------
	private void setNewDiskFrameBuffer(){
		// UI
		// --------------------
		btnEvent.setEnabled(true);
		
		btnRead.setEnabled(false);
		btnEncode.setEnabled(false);
		
		diskFrameBuffer = new DiskFrameBuffer(context.getFilesDir().getAbsolutePath() + "/" + bufferName);
		diskFrameBuffer.setOnIFrameBufferEventListener(BlackBox_II.this);
		
		// set meta info (whole record info) on DiskFrameBuffer
		// --------------------
		DiskFrameBuffer.BufferHeader bufferHeader = new DiskFrameBuffer.BufferHeader(this.fps, this.bpp, 5, this.width, this.height, 2);
		
		// The header takes fps, bpp, width and height from onCameraOpened, so until the camera has
		// reported them these are still 0.
		diskFrameBuffer.setParams(bufferHeader);
	}
}
