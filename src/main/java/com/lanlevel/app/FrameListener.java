/*
 * Receives every camera frame and size update from CameraPreview. It hands each frame to the
 * engine, and it starts an overlay conversion only when no conversion is already running.
 */
package com.lanlevel.app;

import android.hardware.Camera;

public class FrameListener implements Camera.PreviewCallback, SizeListener {
	final CameraPreview preview;
	
	public FrameListener(CameraPreview preview) {
		this.preview = preview;
	}

	@Override
	public void onSizeChanged(int frameRate, int bitsPerPixel, int w, int h) {
		// The copy is skipped only when all four values are -1, which is the signal for a failed
		// open.
		if (frameRate != -1 || bitsPerPixel != -1 || w != -1 || h != -1) {
			preview.frameRate = frameRate;
			preview.bitsPerPixel = bitsPerPixel;
			preview.frameWidth = w;
			preview.frameHeight = h;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The height comes before the width, matching the argument order processFrame is given
		// here.
		preview.engine.processFrame(data, preview.frameHeight, preview.frameWidth, camera.getParameters());
		
		// The flag is cleared at the end of FrameConvertTask.run, so only one conversion thread
		// runs at a time. Frames that arrive in the meantime go to the engine but are not
		// converted.
		if (preview.processing == false) {
			preview.lastFrame = data;
			preview.processing = true;

			FrameConvertTask c = new FrameConvertTask(this);
			preview.processThread = new Thread(c, "TextureCameraPreview: processThread");
			preview.processThread.start();
		}
	}
}
