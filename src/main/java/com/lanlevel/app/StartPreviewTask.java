/*
 * Starts the camera preview, or does nothing when no camera is open.
 */
package com.lanlevel.app;

class StartPreviewTask implements Runnable {
	final CameraPreview preview;
	
	StartPreviewTask(CameraPreview preview) {
		this.preview = preview;
	}
	
	@Override
	public void run() {
		if (preview.camera == null) {
			return;
		}

		preview.camera.startPreview();
	}
}
