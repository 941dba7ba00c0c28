/*
 * Opens the camera on the preview's handler thread and attaches the SurfaceTexture and the frame
 * callback. It then sets the first supported frame-rate range, infinity focus where the camera
 * supports it, and the chosen size. Four frame buffers sized from the final parameters are queued,
 * and the frame rate, bits per pixel and size are announced through notifySizeChanged. Any failure
 * while opening announces -1 for all four values instead.
 */
package com.lanlevel.app;

import android.graphics.ImageFormat;
import android.hardware.Camera;

import java.io.IOException;
import java.util.List;

class OpenCameraTask implements Runnable {
	final CameraPreview preview;
	
	OpenCameraTask(CameraPreview preview) {
		this.preview = preview;
	}
	
	@Override
	public void run() {
		try {
			preview.camera = Camera.open();
			if (preview.camera == null) {
				preview.notifySizeChanged(-1, -1, -1, -1);
				return;
			}
			
			preview.camera.setPreviewTexture(preview.surfaceTexture);
			preview.camera.setPreviewCallbackWithBuffer(preview);
		} catch (IOException | RuntimeException e) {
			preview.camera = null;
			preview.notifySizeChanged(-1, -1, -1, -1);
			return;
		}

		Camera.Parameters parameters = preview.camera.getParameters();
		preview.chooseBestPreviewSize(parameters);

		List<int[]> fpsRanges = parameters.getSupportedPreviewFpsRange();

		// The first listed range is used without comparing it to the others.
		int fpsRange[] = fpsRanges.get(0);
		parameters.setPreviewFpsRange(fpsRange[0], fpsRange[1]);
		if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_INFINITY))
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);

		preview.camera.setParameters(parameters);

		// The range is read back after setParameters, so the reported rate is the one that was
		// applied.
		int previewFps[] = new int[2];
		parameters.getPreviewFpsRange(previewFps);
		int format = parameters.getPreviewFormat();
		preview.bitsPerPixel = ImageFormat.getBitsPerPixel(format);
		
		preview.previewSize = parameters.getPreviewSize();

		// Width times height times bits per pixel, divided by 8. For example, 1280x720 at 12 bits
		// per pixel gives 1,382,400 bytes.
		preview.frameBufferSize = preview.previewSize.width * preview.previewSize.height * preview.bitsPerPixel / 8;
		preview.buffer1 = new byte[preview.frameBufferSize];
		preview.buffer2 = new byte[preview.frameBufferSize];
		preview.buffer3 = new byte[preview.frameBufferSize];
		preview.buffer4 = new byte[preview.frameBufferSize];
		
		// Buffers are queued here, before StartPreviewTask runs on the same handler, so frames
		// have somewhere to go as soon as the preview starts.
		preview.camera.addCallbackBuffer(preview.buffer1);
		preview.camera.addCallbackBuffer(preview.buffer2);
		preview.camera.addCallbackBuffer(preview.buffer3);
		preview.camera.addCallbackBuffer(preview.buffer4);
		
		// The range is given in frames per second times 1000, so 30000 is reported as 30.
		preview.notifySizeChanged(previewFps[0] / 1000, preview.bitsPerPixel, preview.previewSize.width, preview.previewSize.height);
	}
}
