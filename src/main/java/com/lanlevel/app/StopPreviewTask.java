/*
 * Stops the camera preview, or does nothing when no camera is open.
 */
package com.lanlevel.app;

class StopPreviewTask implements Runnable {
	final CameraPreview preview;
	
	StopPreviewTask(CameraPreview preview) {
		this.preview = preview;
	}
	
	@Override
	public void run() {
		if (preview.camera == null) {
			return;
		}

		preview.camera.stopPreview();
	}
}
