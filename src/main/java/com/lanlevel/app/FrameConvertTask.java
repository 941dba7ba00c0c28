package com.lanlevel.app;

import android.graphics.Bitmap;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * Turns the latest NV21 frame into an RGBA bitmap for the overlay.
 */
class FrameConvertTask implements Runnable {

	final FrameListener listener;

	FrameConvertTask(FrameListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		if (listener.preview.lastFrame != null && listener.preview.engine.overlayView != null) {
			// Create a mat for output image
			Mat output = new Mat(listener.preview.frameHeight, listener.preview.frameWidth,
					CvType.CV_8UC4);

			// Create a mat for input image
			Mat input = new Mat(listener.preview.frameHeight + listener.preview.frameHeight / 2,
					listener.preview.frameWidth, CvType.CV_8UC1);
			input.put(0, 0, listener.preview.lastFrame);

			Imgproc.cvtColor(input, output, Imgproc.COLOR_YUV2RGBA_NV21);
			input.release();

			if (listener.preview.engine.overlayView != null) {
				Bitmap b;

				// The image is turned as the engine turns its frames: an odd orientation keeps width
				// by height (3 turns it half a circle); otherwise it is turned a quarter, and the
				// bitmap size is swapped.
				if (listener.preview.engine.orientation % 2 == 1) {
					b = Bitmap.createBitmap(listener.preview.frameWidth, listener.preview.frameHeight,
							Bitmap.Config.ARGB_8888);
					if (listener.preview.engine.orientation == 3)
						Core.rotate(output, output, Core.ROTATE_180);
				} else {
					b = Bitmap.createBitmap(listener.preview.frameHeight, listener.preview.frameWidth,
							Bitmap.Config.ARGB_8888);
					Core.rotate(output, output, listener.preview.engine.orientation == 0
							? Core.ROTATE_90_CLOCKWISE : Core.ROTATE_90_COUNTERCLOCKWISE);
				}

				Utils.matToBitmap(output, b);
				listener.preview.engine.showOverlay(b);
			}
			output.release();
		}
		// Cleared even when nothing was converted, so later frames can start a new conversion.
		listener.preview.processing = false;
	}
}
