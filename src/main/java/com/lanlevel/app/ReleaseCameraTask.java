/*
 * Stops the preview, detaches the callbacks and releases the camera. Clearing the field makes
 * later start and stop tasks do nothing.
 */
package com.lanlevel.app;

class ReleaseCameraTask implements Runnable {
	final CameraPreview preview;
	
	ReleaseCameraTask(CameraPreview preview) {
		this.preview = preview;
	}
	
	@Override
	public void run() {
		if (preview.camera != null) {
			preview.camera.stopPreview();
			preview.camera.setPreviewCallbackWithBuffer(null);
			preview.camera.setPreviewCallback(null);
			preview.camera.release();
			preview.camera = null;
		}
	}
}
