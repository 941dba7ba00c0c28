/*
 * Stand-in for OpenCV's Android SDK class org.opencv.android.Utils, whose native half does not
 * load on a JVM. Only the member this project calls: matToBitmap copies an 8-bit Mat of 1, 3
 * (RGB) or 4 (RGBA) channels into an ARGB Bitmap of the same size.
 */
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.Mat;

public class Utils {

    public static void matToBitmap(Mat mat, Bitmap bitmap) {
        int cols = mat.cols();
        int rows = mat.rows();
        if (bitmap.getWidth() != cols || bitmap.getHeight() != rows) {
            throw new IllegalArgumentException("Bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight()
                    + " does not match Mat " + cols + "x" + rows);
        }
        int channels = mat.channels();
        byte[] data = new byte[cols * rows * channels];
        mat.get(0, 0, data);
        int[] pixels = new int[cols * rows];
        for (int i = 0; i < pixels.length; i++) {
            int o = i * channels;
            int r = data[o] & 0xff;
            int g = channels == 1 ? r : data[o + 1] & 0xff;
            int b = channels == 1 ? r : data[o + 2] & 0xff;
            int a = channels == 4 ? data[o + 3] & 0xff : 0xff;
            pixels[i] = (a << 24) | (r << 16) | (g << 8) | b;
        }
        // This stub writes through setPixels, so any mutable Bitmap config is accepted, while
        // OpenCV's native version asserts the Bitmap is ARGB_8888 or RGB_565.
        bitmap.setPixels(pixels, 0, cols, 0, 0, cols, rows);
    }
}
