package com.lanlevel.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Rect;

/**
 * This is class that provides some fucniton that are used in many place of the
 * program.
 * 
 */
public class Tools {

	/**
	 * Display modes available to the app.
	 */
	public static enum DISPLAY_MODES { 
		none,
		full,
		logo,
		production };
	/**
	 * Enumerator for different places from where debug files are written
	 */
	public static enum methods {
		Android, AndroidHash, Network, File, None
	};



	/**
	 * This class allows to write logs to different places in different platform
	 * 
	 */
	public static class VersatileLogger {
		String tag;
		/**
		 * Static, so one logging method applies to every logger instance.
		 */
		static methods method = methods.AndroidHash;

		public VersatileLogger(String tag) {
			this.setTag(tag);
		}

		public void setTag(String tag) {
			this.tag = tag;
		}

		public void LogE(String string) {
			this.Log("[E] " + string);
		}

		public void Log(String string) {
			switch (method) {
			default:
				break;
			}
		}

		/**
		 * Function sets the method for the logging. This should be done at the
		 * startup of the file or at the initialization of the library
		 * 
		 * @param _method
		 *            method used for logging
		 */
		public static void setMethod(methods _method) {
			method = _method;
		}
		
		public static void setAndroid(){
			method = methods.Android;
		}
	}

	
	/**
	 * Function prints initialization string
	 * @param logger logger used in Lanlevel lib
	 * @param context context used to read the package version
	 */
	public static void printInitializationString(VersatileLogger logger, Context context) {
		int version = 0;
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			
		}
	}

	/**
	 * Returns how much of two rects overlap. a and b once throug this function
	 * should give the same answer
	 */
	public static double RectOverlap(Rect a, Rect b, boolean return_max) {
		Rect intr = RectIntersect(a, b);
		double a1 = 1.0 * intr.area() / a.area();
		double a2 = 1.0 * intr.area() / b.area();
		if (return_max) {
			return a1 > a2 ? a1 : a2;
		} else {
			return a1<a2 ? a1 : a2;
		}
	}

	public static double RectOverlap(Rect a, Rect b) {
		return RectOverlap(a, b, true);
	}

	/**
	 * Function that returns the intersection of two rects
	 */
	public static Rect RectIntersect(Rect a, Rect b) {
		Rect res = new Rect();
		int x1 = a.x > b.x ? a.x : b.x;
		int y1 = a.y > b.y ? a.y : b.y;
		int x2 = (a.x + a.width) < (b.x + b.width) ? (a.x + a.width)
				: (b.x + b.width);
		int y2 = (a.y + a.height) < (b.y + b.height) ? (a.y + a.height)
				: (b.y + b.height);

		// Rects that do not overlap, or only touch, produce an empty rect at 0,0.
		if (x1 >= x2 || y1 >= y2) {
			return res;
		}
		res.x = x1;
		res.y = y1;
		res.width = x2 - x1;
		res.height = y2 - y1;

		return res;
	}
	
	/**
	 * This function returns the union of the rects. It also takes care of rects starting with 0
	 */
	public static Rect RectUnion(Rect a, Rect b) {
		Rect res = new Rect();
		if (a == null || (a.width==0 && a.height==0)) {
			if (b==null || (b.width==0 && b.height==0)) {
				//both rects are null 
				return res;
			} else {
				if (b==null || b.width<=0 || b.height<=0) {
					 //some of the rects have not dimensions
					return res;
				}
				return new Rect(0,0,b.width,b.height);
			}
		}
		if (b==null  || (b.width==0 && b.height==0)) {
			if (a==null || a.width<=0 || a.height<=0) {
				 //some of the rects have not dimensions
				return res;
			}
			return new Rect(0,0,a.width,a.height);
		}
		
		
		int x1 = a.x < b.x ? a.x : b.x;
		int y1 = a.y < b.y ? a.y : b.y;
		int x2 = (a.x + a.width) > (b.x + b.width) ? (a.x + a.width)
				: (b.x + b.width);
		int y2 = (a.y + a.height) > (b.y + b.height) ? (a.y + a.height)
				: (b.y + b.height);

		res.x = x1;
		res.y = y1;
		res.width = x2 - x1;
		res.height = y2 - y1;

		return res;
	}

	/**
	 * This function operatures on probabilities and mekes sure they sum to 1
	 * 
	 * @param probs
	 *            Values one wants to put into prob format
	 * @return Nomralized values in probability form
	 */
	public static double[] NormalizeToProb(double[] probs) {
		double[] output = new double[probs.length];

		// Calculate denominator
		double sum = 0;
		for (int i = 0; i < probs.length; i++)
			sum += probs[i];

		// Normalize
		for (int i = 0; i < output.length; i++)
			output[i] = probs[i] / sum;

		return output;
	}

	/**
	 * Add a file to the opened zip file output stream, so that it is added to the output file.
	 * @param filename Name of the file that is being added to the zip.
	 * @param zos Opened output stream for the zip.
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static void addToZipFile(String filename, ZipOutputStream zos)
			throws FileNotFoundException, IOException {
		File file = new File(filename);
		FileInputStream fileInputStream = new FileInputStream(file);
		try {
			ZipEntry zipEntry = new ZipEntry(filename);
			zos.putNextEntry(zipEntry);

			byte[] bytes = new byte[1024];
			int length;
			// The loop ends on -1 at end of stream. A zero-length read writes nothing.
			while ((length = fileInputStream.read(bytes)) >= 0) {
				zos.write(bytes, 0, length);
			}

			zos.closeEntry();
		} finally {
			fileInputStream.close();
		}
	}

	/******************
	 * Class that repesents an accelerometer reading
	 ****************/
	public class AccReading {
		public float x;
		public float y;
		public float z;

		public AccReading(float X, float Y, float Z) {
			x = X;
			y = Y;
			z = Z;
		}
		public AccReading(double X, double Y, double Z) {
			x = (float) X;
			y = (float) Y;
			z = (float) Z;
		}
	}

	/**
	 * Class that represents a location reading
	 */
	public class LocationReading { 
		public float lat;
		public float lon;
		public float speed;

		public LocationReading(float latIn, float lonIn, float speedIn) {
			this.lat = latIn;
			this.lon = lonIn;
			this.speed = speedIn;
		}
		
		public LocationReading(double latIn, double lonIn, double speedIn) {
			this.lat = (float) latIn;
			this.lon = (float) lonIn;
			this.speed = (float) speedIn;
		}

	}

	public static Bitmap scaleBitmap(Bitmap realImage, float maxWidth, boolean filter) {
		// Both arguments to min are the same width ratio, so scaling is by width alone. For
		// example, 1000x500 with a maximum of 500 becomes 500x250.
		float ratio = Math.min(
				maxWidth / realImage.getWidth(),
				maxWidth / realImage.getWidth());
		int width = Math.round(ratio * realImage.getWidth());
		int height = Math.round(ratio * realImage.getHeight());

		return Bitmap.createScaledBitmap(realImage, width,
				height, filter);

	}

	/**
	 * Counts frames over a sliding window of the last five minutes.
	 */
	public static class FrameCounter {
		/**
		 * Holds timestamps in milliseconds in the order they were added. Each Add removes entries
		 * more than 5 minutes older than the new time.
		 */
		Deque<Long> times = new ArrayDeque<Long>();
		FrameCounter(){
		}
		void Add(long time){
			times.addLast(time);
			while (true) {
				if (times.size()==0) break;
				long ago = times.peekFirst();
				if (ago < time - 5*60*1000)
					times.removeFirst();
				else
					break;
			}
		}
		double getFPS(){
			// Always divides by the full 300 seconds, so the rate reads low until 5 minutes of
			// frames have been collected. For example, 600 frames gives 2.0.
			return times.size()/(5*60.);
		}
	}
	public static void PrintLanlevelHeartBeat(long dt){
  }
	
	/**
	 * One bitmap is shared across calls. It is sized from the first Mat, so later Mats must have
	 * the same dimensions.
	 */
	static Bitmap mBitmap = null;
	public static ByteArrayOutputStream mat2jpeg(Mat img) {
		if (mBitmap == null) {
			mBitmap = Bitmap.createBitmap(img.width(),img.height(), Bitmap.Config.ARGB_8888);
		}
		
		Utils.matToBitmap(img, mBitmap);
		
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// JPEG at quality 40.
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 40, os);
		
		return os;
	};

}
