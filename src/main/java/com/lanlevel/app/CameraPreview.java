/*
 * Opens the device camera on a background HandlerThread, sends its preview into an offscreen
 * SurfaceTexture, and passes every preview frame to the registered Camera.PreviewCallback objects
 * before giving the buffer back to the camera. Open, start, stop and release are posted as tasks
 * to one Handler, so they run one at a time, in call order, away from the caller's thread. The
 * frame rate, bits per pixel and size come back through notifySizeChanged to the SizeListener
 * objects. The context constructor registers a FrameListener in both roles before it posts the
 * open and start tasks.
 */
package com.lanlevel.app;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CameraPreview implements Camera.PreviewCallback {
	private static final String TAG = "###" + CameraPreview.class.getName();

	Logger previewLog = new Logger("CPrev");
	
	LanlevelEngine engine;

	SurfaceTexture surfaceTexture;
	Camera camera = null;

	private List<Camera.PreviewCallback> previewCallbacks;
	private List<SizeListener> sizeListeners;
	private FrameListener callbackRelay;

	private Handler handler;
	private HandlerThread handlerThread;

	protected int frameRate = 0;
	protected int bitsPerPixel;
	protected int frameWidth;
	protected int frameHeight;
	Camera.Size previewSize;
	int frameBufferSize;
	byte buffer1[], buffer2[], buffer3[], buffer4[];
	byte lastFrame[] = null;
	boolean processing = false;
	Thread processThread = null;

	public CameraPreview(Context context, LanlevelEngine engine) {
		// this() has to run first, because it creates the handler that openCamera and startPreview
		// post to.
		this();

		this.engine = engine;
		callbackRelay = new FrameListener(this);
		// Registering before openCamera lets the open task's notifySizeChanged reach the
		// FrameListener.
		addSizeListener(callbackRelay);
		addPreviewCallback(callbackRelay);

		openCamera();
		startPreview();
	}

	/**
	 * Takes the first listed size, then prefers any size 1280 wide, then, among those, a taller
	 * one that is still under 720 high. For [640x480, 1280x480, 1280x600, 1280x720] the choice
	 * goes 640x480, 1280x480, 1280x600; 1280x720 is skipped, so the result is 1280x600. The
	 * preferred video size is used only when no size with a nonzero width was found, and in that
	 * case frameWidth and frameHeight stay unchanged.
	 */
	void chooseBestPreviewSize(Camera.Parameters params) {
		Camera.Size s = params.getPreferredPreviewSizeForVideo();
		int w = 0;
		int h = 0;
		for (Camera.Size size : params.getSupportedPreviewSizes()) {
			if (w == 0 || (size.width == 1280 && w != 1280)
					|| (size.width == 1280 && h < 720 && size.height > h && size.height < 720)) {
				w = size.width;
				h = size.height;
			}
		}
		if (w != 0) {
			params.setPreviewSize(w, h);
			frameWidth = w;
			frameHeight = h;
		} else if (s != null) {
			params.setPreviewSize(s.width, s.height);
		}
	}

	private Runnable openTask = new OpenCameraTask(this);

	public void openCamera() {
		handler.post(openTask);
	}

	private Runnable startTask = new StartPreviewTask(this);

	public void startPreview() {
		handler.post(startTask);
	}

	private Runnable stopTask = new StopPreviewTask(this);

	public void stopPreview() {
		handler.post(stopTask);
	}

	private Runnable releaseTask = new ReleaseCameraTask(this);

	/**
	 * Dropping both lists before the task is posted makes dispatchFrame ignore any frame that
	 * arrives before the camera is actually released.
	 */
	public void release() {
		if (previewCallbacks != null)
			previewCallbacks.clear();
		previewCallbacks = null;

		if (sizeListeners != null)
			sizeListeners.clear();
		sizeListeners = null;

		handler.post(releaseTask);
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		dispatchFrame(data, camera);
		// Returning the buffer lets the camera fill it again. Only the four buffers queued at open
		// are in use, so frames would stop once those ran out.
		camera.addCallbackBuffer(data);
	}

	public void addPreviewCallback(Camera.PreviewCallback callback) {
		if (previewCallbacks == null)
			previewCallbacks = new ArrayList<Camera.PreviewCallback>();

		previewCallbacks.add(callback);
	}

	public void removePreviewCallback(Camera.PreviewCallback callback) {
		if (previewCallbacks == null) {
			// this is safe to call, it's just a no-op
			return;
		}

		previewCallbacks.remove(callback);

		if (previewCallbacks.isEmpty()) {
			previewCallbacks = null;
		}
	}

	private void dispatchFrame(byte[] data, Camera camera) {
		if (previewCallbacks == null || previewCallbacks.isEmpty()) {
			return;
		}

		for (Iterator<Camera.PreviewCallback> it = previewCallbacks.iterator(); it.hasNext();) {
			Camera.PreviewCallback callback = it.next();
			callback.onPreviewFrame(data, camera);
		}
	}

	public CameraPreview() {
		handlerThread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
		handlerThread.start();

		Looper looper = handlerThread.getLooper();
		handler = new Handler(looper);

		// Prepare surface texture
		surfaceTexture = new SurfaceTexture(10);
	}

	public void addSizeListener(SizeListener listener) {
		// A listener added after a successful open (frame rate above 0) gets the current values at
		// once. Before that, or after a failed open, it waits for the next notification.
		if (frameRate > 0)
			listener.onSizeChanged(frameRate, bitsPerPixel, frameWidth,
					frameHeight);

		if (sizeListeners == null)
			sizeListeners = new ArrayList<SizeListener>();

		sizeListeners.add(listener);
	}

	public void removeSizeListener(SizeListener listener) {
		if (sizeListeners == null) {
			// this is safe to call, it's just a no-op
			return;
		}

		sizeListeners.remove(listener);

		if (sizeListeners.isEmpty()) {
			sizeListeners = null;
		}
	}

	/**
	 * The fields are stored before any listener runs, and that includes the -1 values sent when
	 * opening fails.
	 */
	final void notifySizeChanged(int frameRate, int bitsPerPixel, int w, int h) {
		this.frameRate = frameRate;
		this.bitsPerPixel = bitsPerPixel;
		this.frameWidth = w;
		this.frameHeight = h;

		if (sizeListeners == null) {
			return;
		}

		for (Iterator<SizeListener> it = sizeListeners.iterator(); it.hasNext();) {
			SizeListener listener = it.next();
			listener.onSizeChanged(frameRate, bitsPerPixel, w, h);
		}
	}

	protected void destroy() {
		release();
	}
}
