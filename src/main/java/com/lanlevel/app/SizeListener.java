/*
 * Receives the frame rate, bits per pixel and size; all four are -1 when the camera fails to open.
 */
package com.lanlevel.app;

public interface SizeListener {
	void onSizeChanged(int frameRate, int bitsPerPixel, int w, int h);
}
