/*
 * Static helpers for OpenCV Rect geometry, array normalisation, zipping files, scaling bitmaps,
 * JPEG-encoding Mats and moving files. overlapRatio builds on intersect, and maxOverlapRatio on
 * overlapRatio. encodeJpeg keeps one bitmap in a static field that is shared across calls.
 */
package com.lanlevel.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Rect;

public class ImageTools {

	/**
	 * Reused by encodeJpeg across calls; it is sized once from the first Mat and never resized.
	 */
	static Bitmap cachedBitmap = null;
	
	public static void setup(Logger l, Context c) {
	}
	/**
	 * Divides the intersection area by each rectangle's own area and returns the larger ratio when
	 * max is true, otherwise the smaller. Example: (0,0,10,10) and (5,5,10,10) overlap in 25 of
	 * 100 pixels, so both ratios are 0.25. A zero-area rectangle gives NaN for its own ratio.
	 */
	public static double overlapRatio(Rect roi1, Rect roi2, boolean max) {
		Rect intersect = intersect(roi1, roi2);
		double r1 = 1.0*intersect.area() / roi1.area();
		double r2 = 1.0*intersect.area() / roi2.area();
		
		if( max ) { return r1>r2 ? r1 : r2; } else { return r1<r2 ? r1 : r2; }
	}
	
	public static double maxOverlapRatio(Rect roi1, Rect roi2) {
		return overlapRatio(roi1, roi2, true);
	}

	/**
	 * Takes the larger left and top edges and the smaller right and bottom edges. Example:
	 * (0,0,10,10) and (5,5,10,10) give (5,5,5,5). Without positive overlap, including rectangles
	 * that only touch, the result stays the empty default Rect at the origin.
	 */
	public static Rect intersect(Rect r1, Rect r2) {

		Rect r = new Rect();

		int x = r1.x > r2.x ? r1.x : r2.x;
		int y = r1.y > r2.y ? r1.y : r2.y;

		int x1 = (r1.x + r1.width) < (r2.x + r2.width)
				? (r1.x + r1.width)
				: (r2.x + r2.width);
		int y1 = (r1.y + r1.height) < (r2.y + r2.height)
				? (r1.y + r1.height)
				: (r2.y + r2.height);

		if (x < x1 && y < y1) {
			r.x = x;
			r.y = y;
			r.width = x1 - x;
			r.height = y1 - y;
		}

		return r;
	}

	/**
	 * Returns the bounding box of both rectangles; (0,0,10,10) and (5,5,10,10) give (0,0,15,15). A
	 * null rectangle, or one whose width and height are both zero, counts as absent. The other
	 * rectangle's size is then returned at the origin, or an empty Rect if both are absent.
	 */
	public static Rect union(Rect r1, Rect r2) {

		Rect r = new Rect();

		if( (r1 == null || (r1.width == 0 && r1.height == 0)) )
		{
			if( r2 != null && ((r2.width>0) && (r2.height>0)) ) {
				return new Rect(0,0,r2.width, r2.height);
			} else
			{
				return r;
			}
		}

		if( (r2 == null || (r2.width == 0 && r2.height == 0)) )
		{
			if( r1 != null && ((r1.width>0) && (r1.height>0)) ) {
				return new Rect(0,0,r1.width, r1.height);
			} else
			{
				return r;
			}
		}


		int x = r1.x < r2.x ? r1.x : r2.x;
		int y = r1.y < r2.y ? r1.y : r2.y;
		int width = 0;
		int height = 0;

		// General case
		int x1 = (r1.x + r1.width) > (r2.x + r2.width) ? (r1.x + r1.width) : (r2.x + r2.width);
		int y1 = (r1.y + r1.height) > (r2.y + r2.height) ? (r1.y + r1.height) : (r2.y + r2.height);

		width = x1 - x;
		height = y1 - y;

		r.x = x;
		r.y = y;
		r.width = width;
		r.height = height;

		return r;
	}

	/**
	 * Divides each entry by the sum of all entries, so {1,3} becomes {0.25,0.75}, and leaves the
	 * input array unchanged. A zero sum gives NaN or infinite entries.
	 */
	public static double[] normalize(double[] arr) {
		double[] arrNorm = new double[arr.length];
		double sum = 0;
		for (int i = 0; i < arr.length; i++) {
			sum += arr[i];
		}
		for (int i = 0; i < arrNorm.length; i++) {
			arrNorm[i] = arr[i] / sum;
		}
		return arrNorm;
	}

	/**
	 * Streams the file into one new entry, named by the path string as given, in 1 KB chunks. The
	 * input file is closed even on failure. The zip stream stays open for further entries, and the
	 * caller must finish it.
	 */
	public static void addToZip(String filename, ZipOutputStream out)
			throws IOException {
		File file = new File(filename);
		FileInputStream in = new FileInputStream(file);
		try {
			// Add ZIP entry to output stream.
			out.putNextEntry(new ZipEntry(filename));
			// Transfer bytes from the file to the ZIP file
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) >= 0) {
				out.write(buffer, 0, len);
			}
			// Complete the entry
			out.closeEntry();
		} finally {
			in.close();
		}
	}

	/**
	 * The scale factor comes from the width alone and is applied to both sides, keeping the aspect
	 * ratio: 1280x720 with max 640 gives 0.5 and 640x360. Narrower images are enlarged to the
	 * target width.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmapOriginal, float maxSizeFloat,
			boolean filter) {

		float scale = maxSizeFloat / bitmapOriginal.getWidth();
		int newWidth = Math.round(scale * bitmapOriginal.getWidth());
		int newHeight = Math.round(scale * bitmapOriginal.getHeight());

		return Bitmap.createScaledBitmap(bitmapOriginal,newWidth, newHeight, filter);
	}

	public static void pause(long ms) {
	}

	/**
	 * Converts the Mat into the shared cached bitmap and compresses it as JPEG at the given
	 * quality (0-100) into a fresh stream. Every Mat must match the first Mat's dimensions,
	 * because the bitmap is not recreated.
	 */
	public static ByteArrayOutputStream encodeJpeg(Mat m, int quality) {
		if (cachedBitmap == null)
			cachedBitmap = Bitmap.createBitmap(m.width(), m.height(),Bitmap.Config.ARGB_8888);

		Utils.matToBitmap(m, cachedBitmap);
  
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		cachedBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);

		return baos;

	}

	/**
	 * Copies then deletes the source; errors are only logged, so a failure may leave a partial
	 * copy. Both files are closed either way.
	 */
	public static void moveFile(String inputPath, String inputFile,String outputPath, String outputFile) {

		// Declared outside the try so the finally block can close whichever stream is still open.
		InputStream in = null;
		OutputStream out = null;
		try {
			
			//create output directory if it doesn't exist
			File dir = new File(outputPath); 
			// The result of mkdirs is not checked; if the directory is still missing, opening the
			// output stream fails and the error is logged.
			if (!dir.exists())
			{
				dir.mkdirs();
			}
			
			
			in = new FileInputStream(inputPath + "/" + inputFile);
			out = new FileOutputStream(outputPath + "/" + outputFile);

			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			// Each stream is nulled after closing so the finally block does not close it a second
			// time.
			in.close();
			in = null;

			// write the output file (You have now copied the file)
			out.flush();
			out.close();
			out = null;

			// delete the original file
			new File(inputPath + "/" + inputFile).delete();

		} catch (FileNotFoundException fnfe1) {
			Log.e("Tools", "Eroor move file:" + fnfe1.getMessage());
		} catch (Exception e) {
			Log.e("Tools", "Eroor move file:" + e.getMessage());
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
			}
		}
	}

}
