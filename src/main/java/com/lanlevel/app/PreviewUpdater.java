package com.lanlevel.app;

import android.graphics.Bitmap;

/**
 * Preview updater.
 */
class PreviewUpdater implements Runnable {

	/**
	 * engine
	 */
	final LanlevelEngine engine;

	/**
	 * bitmap
	 */
	final Bitmap bitmap;

	/**
	 * @param en
	 *            engine
	 * @param bm
	 *            bitmap
	 */
	PreviewUpdater(LanlevelEngine en, Bitmap bm) {
		this.engine = en;
		this.bitmap = bm;
	}

	@Override
	public void run() {
		try {
			// Runs on the UI thread; errors, e.g. a view cleared in between, are swallowed.
			engine.previewView.setImageBitmap(bitmap);
			engine.previewView.refreshDrawableState();
		} catch (Exception e) {
			// Ignore.
		}
	}
}
