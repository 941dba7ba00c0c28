/*
 * A Runnable that the engine posts to the UI thread to put a bitmap on its overlay view,
 * swallowing any exception.
 */
package com.lanlevel.app;

import android.graphics.Bitmap;

class OverlayUpdater implements Runnable {

	final LanlevelEngine engine;
	final Bitmap bitmap;

	OverlayUpdater(LanlevelEngine en, Bitmap bm) {
		this.engine = en;
		this.bitmap = bm;
	}

	@Override
	public void run() {
		try {
			engine.overlayView.setImageBitmap(bitmap);
			engine.overlayView.refreshDrawableState();
		} catch (Exception e) {
			// Ignore.
		}
	}
}
