/*
 * Builds a video from stored image files on an AsyncTask worker thread. The output file, named in
 * the constructor, is written beside the first input file. An optional progress target set before
 * encodeFiles is reached by reflection on the UI thread.
 */
package com.lanlevel.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.jcodec.api.android.SequenceEncoder;

/**
 * This class will be used to create video output from the stored image frames
 * 
 */
public class VideoEncoder {

	private String filename;
	private Object progressTarget;
	private class EncoderTask extends AsyncTask<File[], Integer, Boolean> {
		private Method callbackMethod = null;

		@Override
		protected Boolean doInBackground(File[]... params) {
			Thread.currentThread().setName(
					"AsyncTask: "
							+ this.getClass().getEnclosingClass()
									.getSimpleName() + "->"
							+ this.getClass().getSimpleName());

			SequenceEncoder se = null;
			File[] files = params[0];
			try {
				// An empty file array throws here; the catch below turns this into a false result.
				se = new SequenceEncoder(new File(files[0].getParentFile(),
						filename));
				if (progressTarget != null) {
					try {
						// getDeclaredMethod sees only methods declared on the target's own class;
						// if none matches, callbackMethod stays null and no progress is reported.
						callbackMethod = progressTarget
								.getClass()
								.getDeclaredMethod("getFrameNum", int.class);
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					}
				}

				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decodes each image at half width and height, so 1280x720 becomes 640x360.
				options.inSampleSize = 2;
				for (int i = 0; i < files.length; i++) {
					Bitmap frame = BitmapFactory.decodeFile(
							files[i].getAbsolutePath(), options);
					se.encodeImage(frame);
					publishProgress(i + 1);
					frame.recycle();
					frame = null;
					publishProgress(i + 1);
				}
				se.finish();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

			return true;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			int i = values[0];
			if (callbackMethod != null) {
				try {
					// After the first frame, publishProgress sends 1 and the target receives 2.
					callbackMethod.invoke(progressTarget, i + 1);

				} catch (IllegalAccessException e) {
					e.printStackTrace();

				} catch (IllegalArgumentException e) {
					e.printStackTrace();

				} catch (InvocationTargetException e) {
					e.printStackTrace();

				}
			}
		}
		
	}
	public VideoEncoder(String filename) {
		super();
		this.filename = filename;
	}
	
	public void setProgressCallback(Object progressTarget) {
		this.progressTarget = progressTarget;
	}

	public void encodeFiles(File[] files) {
		EncoderTask encoderTask = new EncoderTask();
		encoderTask.execute(files);
	}
}
