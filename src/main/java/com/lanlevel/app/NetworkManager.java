/*
 * Sends the app's data to a remote server with HTTP POST requests made from background AsyncTasks.
 * Text reports collect in the static queue; uploadQueue joins them into one query string and gives
 * them to a task that puts them back on failure. Image reports have their own queue, and each
 * report gets its own task. Blackbox and traffic sign uploads take two steps: a form POST of
 * metadata whose reply carries a numeric id, then a multipart POST of the file renamed to that id.
 * The constructor must run first, since it creates every static collection, and
 * initiateBlackboxRecording_7 must come before uploadBlackboxRecording_7, which fills and starts
 * the task the first call created.
 */
package com.lanlevel.app;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.jcodec.common.IOUtils;
import org.opencv.core.Rect;

public class NetworkManager {
	
	private static final String TAG = "NetworkManager";
	/**
	 * Shared by the outer class and all its tasks, so every log line from any upload carries the
	 * same prefix.
	 */
	static Tools.VersatileLogger logger = new Tools.VersatileLogger("NetM");
	
	/**
	 * Holds one blackbox upload: initiateBlackboxRecording_7 sets the event metadata,
	 * uploadBlackboxRecording_7 sets the zip name and sensor strings, then the task runs once on
	 * the thread pool.
	 */
	private class BlackboxUploadTaskParallel_7 extends AsyncTask<Void, Integer, Void> {
		
		public String type;
		protected String timestamp;
		public String device_id;
		public String longitude;
		public String latitude;
		public String nFrames;
		public String reading_x;
		public String reading_y;
		public String reading_z;
		public String reading_lat;
		public String reading_long;
		public String reading_speed;
		protected String zip_file_name;
		protected Context context;
		protected String metadata_string;
		
		private static final String TAG = "BlackboxUploadTaskParallel2";
		
		@Override
		protected Void doInBackground(Void... start) {

			try {
				//first: send the metadata and get the video id back.
				
				int video_id = 0;
				
				try {
					
					HttpClient httpclient = new DefaultHttpClient();
					// The "in" parameter is the device id followed by ";8", the same marker that
					// metadata_string puts after the device id.
					HttpPost httppost = new HttpPost("https://data.telemetry.example/upload.php?in=" + device_id + ";8");
					logger.Log("Query URL: https://data.telemetry.example/upload.php?in=" + device_id + ";8");
					
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(9);
					nameValuePairs.add(new BasicNameValuePair("time", timestamp));
					nameValuePairs.add(new BasicNameValuePair("frames", nFrames));
					nameValuePairs.add(new BasicNameValuePair("latitude", latitude));
					nameValuePairs.add(new BasicNameValuePair("longitude", longitude));
					nameValuePairs.add(new BasicNameValuePair("type", type));
					// Each reading string has its '|' characters turned into '*' before form
					// encoding, so "1|2|3" is sent as "1*2*3".
					nameValuePairs.add(new BasicNameValuePair("sensor_x_readings", reading_x.replace('|', '*')));
					nameValuePairs.add(new BasicNameValuePair("sensor_y_readings", reading_y.replace('|', '*')));
					nameValuePairs.add(new BasicNameValuePair("sensor_z_readings", reading_z.replace('|', '*')));
					nameValuePairs.add(new BasicNameValuePair("longitude_readings", reading_long.replace('|', '*')));
					nameValuePairs.add(new BasicNameValuePair("latitude_readings", reading_lat.replace('|', '*')));
					nameValuePairs.add(new BasicNameValuePair("speed_readings", reading_speed.replace('|', '*')));
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					
					for(NameValuePair p: nameValuePairs) {
						logger.Log("Upload data: " + p.getName() + " " + p.getValue());
					}
					
					HttpResponse response = httpclient.execute(httppost);
	                InputStream in;
	                in = response.getEntity().getContent();
	                String body = IOUtils.toString(in);
	                // The id sits between "id: " and "<br" in the body: for "id: 42<br>" the
	                // substring starts 4 characters after "id: " and gives 42. If either marker is
	                // missing, substring or parseInt throws, the generic catch logs it, and
	                // video_id stays 0.
	                video_id = Integer.parseInt(body.substring(body.indexOf("id: ")+4, body.indexOf("<br")));
	                logger.Log("Video Id: " + video_id);
				} catch (ClientProtocolException e) {
					logger.LogE("get metadata CPE " + e);
				} catch (IOException e) {
					logger.LogE("get metadata IOE " + e);
				} catch (Exception e) {
					logger.LogE("get metadata exception " + e);
				}
		
			    //then: upload the bloody thing.
				if(video_id == 0) {
					// Zero marks a failed metadata step. This throw skips the file upload and
					// lands in the outer catch, so the zip keeps its original name in the cache
					// directory.
					throw(new Exception("No video id returned."));
				}
				
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost("https://data.telemetry.example/add_blackbox");
				try {
				    MultipartEntity entity = new MultipartEntity();
				    // The zip is renamed to "<video_id>.zip" in the same cache directory, and
				    // FileBody sends the file under that name, which ties the file to the id the
				    // server just returned.
				    File zip_file= new File(context.getCacheDir(), zip_file_name);
				    File new_file= new File(context.getCacheDir(), video_id+".zip");
				    zip_file.renameTo(new_file);
				   
				    entity.addPart("photoCaption", new StringBody("temp"));
				    entity.addPart("photoFile", new FileBody(new_file));
	
				    httppost.setEntity(entity);
				    HttpResponse response = httpclient.execute(httppost);
				    BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				    String line = "";
				    String HTTPResponse = "";
				    // The whole response body is read only so it can be logged; the status code
				    // below decides what happens next.
				    while ((line = rd.readLine()) != null) {
				      HTTPResponse += line +"\n";
				    } 
				    logger.Log("HTTPResponse: " + HTTPResponse.trim());
				    // The zip lives under its new name after the rename; it is deleted once the
				    // server has taken it (status 200).
				    if(response.getStatusLine().getStatusCode() == 200) new_file.delete();
				} catch (ClientProtocolException e) {
					logger.LogE("upload video CPE " + e);
				} catch (IOException e) {
					logger.LogE("upload video IOE " + e);
				} catch (Exception e) {
					logger.LogE("upload video Exception " + e);
				}
			
			} catch (Exception e) {
				// Reached when no id came back; errors in the file upload itself are already
				// caught by the inner handlers.
				logger.Log("Exception in blackbox upload!");
				e.printStackTrace();
			}
			
			// Reset on every path, successful or not, because it runs after the outer try/catch.
			eventOccured = false;
			return null;


		}
		
	}

	/**
	 * Runs testBlackboxUploader off the calling thread; any exception it throws is kept in the
	 * exception field instead of propagating.
	 */
	public static class testBBUTask extends AsyncTask<Void, Void, Void> {
	
		private Exception exception;
		
		@Override
        protected Void doInBackground(Void...urls) {
			try {

				testBlackboxUploader();
							
			} catch (Exception e) {
	        	exception = e;
	        }
            
            return null;
        }
		
        protected void onPostExecute() {
        }
    }
	
	/**
	 * Traffic sign version of the two-step upload: a metadata POST with the patch rectangle and
	 * GPS values returns an image id, then the image file is renamed to that id and posted.
	 */
	private class TrafficSignUploadParallel extends AsyncTask<Void, Integer, Void> {
		
		protected Context context;
		protected String img_file_name;
		public String timestamp;
		public String lat;
		public String lng;
		public String speed;
		public String x;
		public String y;
		public String w;
		public String h;
		
		private static final String TAG = "PatchUpload";
		
		@Override
		protected Void doInBackground(Void... start) {

			try {
				//first: send the metadata and get the image id back.
				
				//get device_id from the NetworkManager.
				String device_id = NetworkManager.deviceID;
				
				// Zero means no id was parsed; the check below turns it into an exception so the
				// image is not uploaded.
				int image_id = 0;
				
				try {
					
					HttpClient httpclient = new DefaultHttpClient();
					// Uses the ";9" marker after the device id, the same one startupInfoUploader
					// sends.
					HttpPost httppost = new HttpPost("https://data.telemetry.example/upload.php?in=" + device_id + ";9");
					logger.Log("Query URL: https://data.telemetry.example/upload.php?in=" + device_id + ";9");
					
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(8);
					nameValuePairs.add(new BasicNameValuePair("time", timestamp));
					nameValuePairs.add(new BasicNameValuePair("latitude", lat));
					nameValuePairs.add(new BasicNameValuePair("longitude", lng));
					nameValuePairs.add(new BasicNameValuePair("x", x));
					nameValuePairs.add(new BasicNameValuePair("y", y));
					nameValuePairs.add(new BasicNameValuePair("w", w));
					nameValuePairs.add(new BasicNameValuePair("h", h));
					nameValuePairs.add(new BasicNameValuePair("speed", speed));
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					
					for(NameValuePair p: nameValuePairs) {
						logger.Log("Upload patch data: " + p.getName() + " " + p.getValue());
					}
					
					HttpResponse response = httpclient.execute(httppost);
	                InputStream in;
	                in = response.getEntity().getContent();
	                String body = IOUtils.toString(in);
	                // Same "id: " … "<br" parsing as the blackbox task; a reply without both
	                // markers leaves image_id at 0.
	                image_id = Integer.parseInt(body.substring(body.indexOf("id: ")+4, body.indexOf("<br")));
	                logger.Log("Image Id: " + image_id);
				} catch (ClientProtocolException e) {
					logger.LogE("get metadata CPE " + e);
				} catch (IOException e) {
					logger.LogE("get metadata IOE " + e);
				} catch (Exception e) {
					logger.LogE("get metadata exception " + e);
				}
		
			    //then: upload the bloody thing.
				if(image_id == 0) {
					throw(new Exception("No image id returned."));
				}
				
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost("https://data.telemetry.example/upload_sign_patch");
				try {
				    MultipartEntity entity = new MultipartEntity();
				    // The cache directory comes from the shared AL context; uploadTrafficSignImage
				    // never sets this task's own context field.
				    File old_file= new File(AL.context.getCacheDir(), img_file_name);
				    // Renamed to "<image_id>.jpg". If the server does not answer 200, the file
				    // stays in the cache under this new name.
				    File new_file= new File(AL.context.getCacheDir(), image_id+".jpg");
				    old_file.renameTo(new_file);
				   
				    entity.addPart("photoCaption", new StringBody("temp"));
				    entity.addPart("photoFile", new FileBody(new_file));
	
				    httppost.setEntity(entity);
				    HttpResponse response = httpclient.execute(httppost);
				    BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				    String line = "";
				    String HTTPResponse = "";
				    while ((line = rd.readLine()) != null) {
				      HTTPResponse += line +"\n";
				    } 
				    logger.Log("HTTPResponse: " + HTTPResponse.trim());
				    if(response.getStatusLine().getStatusCode() == 200) new_file.delete();
				} catch (ClientProtocolException e) {
					logger.LogE("upload image CPE " + e);
				} catch (IOException e) {
					logger.LogE("upload image IOE " + e);
				} catch (Exception e) {
					logger.LogE("upload image Exception " + e);
				}
			
			} catch (Exception e) {
				logger.Log("Exception in Traffic sign upload!");
				e.printStackTrace();
			}
			
			// Cleared whatever the outcome, as at the end of the blackbox task.
			eventOccured = false;
			return null;
		}
		
	}

	/**
	 * Uploads a single ImageReport file in one multipart POST. The endpoint depends on the
	 * report's headerID, and the report goes back to imageReportQueue when the upload fails.
	 */
	private class UploadImageReportParallel extends AsyncTask<Void, Integer, Void> {
		
		ImageReport includedImageReport;
		protected Context context;
		private static final String TAG = "UploadImageReportParallel";	
		
		@Override
		protected Void doInBackground(Void... start) {

			try {

				ContextWrapper cw = new ContextWrapper(context);
				
				// Logs the length of the image file in bytes, as File.length returns it.
				logger.Log("Writing image file of size: " + includedImageReport.image.length());
					
				HttpClient httpclient = new DefaultHttpClient();
				// Stays a request without a target only for header ids the switch does not match;
				// the three known ids each replace it.
				HttpPost httppost = new HttpPost();
				
				// The upload endpoint depends on the kind of image report.
				switch(includedImageReport.headerID) {
					// Per its log line, header id 7 is the traffic sign image case.
					case 7: {
						logger.Log("Uploading a traffic sign image!");
						httppost = new HttpPost("https://data.telemetry.example/add_ts");
						break;
					} case Report.FOLLOW_FALSE_POSITIVE_IMAGE_REPORT_ID: {
						logger.Log("Uploading a false positive image!");
						httppost = new HttpPost("https://data.telemetry.example/add_follow_fp");
						break;
					} case Report.FOLLOW_FALSE_NEGATIVE_IMAGE_REPORT_ID: {
						logger.Log("Uploading a false negative image!");
						httppost = new HttpPost("https://data.telemetry.example/add_follow_fn");
						break;
					} default: {
						logger.Log("No match for includedImageReport!");
						break;
					}
				}
				try {
				    MultipartEntity entity = new MultipartEntity();
	
				    entity.addPart("photoCaption", new StringBody("temp"));
				    // The report's image file is posted directly, without renaming, unlike the
				    // two-step uploads.
				    entity.addPart("photoFile", new FileBody(includedImageReport.image));
	
				    httppost.setEntity(entity);
				    HttpResponse response = httpclient.execute(httppost);
				    BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				    String line = "";
				    String HTTPResponse = "";
				    while ((line = rd.readLine()) != null) {
				      HTTPResponse += line +"\n";
				    } 
				    logger.Log("HTTPResponse: " + HTTPResponse.trim());
					logger.Log("Deleting image " + includedImageReport.image.getAbsolutePath() + ". Careful, this might cause trouble.");
					// The image is deleted only after a response has been read; on a network error
					// the report is put back for a later uploadImageReport call.
					includedImageReport.image.delete();
				} catch (ClientProtocolException e) {
					logger.LogE("upload image report CPE " + e);
					// Put back on the shared queue so the next uploadImageReport call starts a new
					// task for it.
					addToImageReportQueue(includedImageReport);
				} catch (IOException e) {
					logger.LogE("upload image report IOE " + e);
					addToImageReportQueue(includedImageReport);
				}
						
			} catch (Exception e) {
				logger.LogE("Error processing " + TAG + ".doInBackground");
				e.printStackTrace();
				// Failures outside the inner network try also put the report back for a later
				// uploadImageReport call.
				addToImageReportQueue(includedImageReport);
			}
			return null;

		}
		
	}

	/**
	 * Sends a batch of text reports as one request. includedReports keeps the batch so a failed
	 * send can put it back on the queue.
	 */
	private class UploadTaskParallel extends AsyncTask<String, Integer, Void> {

		public ArrayList<Report> includedReports;
		
		private static final String TAG = "UploadTaskParallel";
		
		public UploadTaskParallel() {
			// Filled by uploadQueue before the task starts; the list belongs to this single task.
			includedReports = new ArrayList<Report>();
		}
		
		@Override
		protected Void doInBackground(String... start) {
			
			try {

				logger.Log("string upload: " + start[0]);
				
				// The reports travel in the query string, not in a body, e.g.
				// "…upload.php?in=dev;r1;r2" for device "dev" and reports r1 and r2.
				String url = "https://data.telemetry.example/upload.php"
						+ "?in=" + start[0];
				
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url);
				// Times only execute(), the round trip up to receiving the response.
				long t0 = System.currentTimeMillis();
				HttpResponse response = httpclient.execute(httppost);
				long dt = System.currentTimeMillis() - t0;
				// Exponential moving average of the upload time.
				AvgUploadTime = 0.92 * AvgUploadTime + 0.08 * dt;
				BufferedReader in = new BufferedReader(
						                   new InputStreamReader(
	                                        response.getEntity().getContent(), "UTF-8"));
				// Any response, whatever its status, counts as delivered, so the batch is dropped
				// here and never resent.
				includedReports.clear();
            
			} catch (Exception e) {
				logger.LogE("Error processing " + TAG + ".doInBackground: " + e);
				e.printStackTrace();

				// Locks the same list as uploadQueue so the returned reports are not added while
				// another batch is being moved out.
				synchronized(queue) {
					for(Report r: includedReports){
						queue.add(r);
					}
				}
				// Emptied after requeueing so this task keeps no copies of reports the queue now
				// owns.
				includedReports.clear();
			}
			return null;
		}
		
	}
	
	public static final int MILLISECONDS_TO_QUEUE = 5000;

	/**
	 * Set by setDeviceID and read by every upload; it starts every batched query string and every
	 * "in" parameter.
	 */
	public static String deviceID;
	/**
	 * Pending text reports. uploadQueue and a failed UploadTaskParallel both change it while
	 * holding the list's own lock.
	 */
	public static ArrayList<Report> queue;
	/**
	 * Every started batch task is appended here; no method in this class removes entries.
	 */
	public static ArrayList<UploadTaskParallel> uploadTaskArray;
	/**
	 * Image reports waiting for uploadImageReport. Failed uploads come back here through
	 * addToImageReportQueue.
	 */
	public static ArrayList<ImageReport> imageReportQueue;
	public static ArrayList<UploadImageReportParallel> uploadImageReportArray;
	public static ArrayList<BlackboxUploadTaskParallel_7> blackboxUploadTaskArray_7;
	public static ArrayList<TrafficSignUploadParallel> trafficSignTaskArray;
	
	/**
	 * Set by the constructor; supplies the Android context and the last GPS fix (GPSM) to the
	 * tasks.
	 */
	public static LanlevelLib AL;
	/**
	 * Exponential moving average of batch upload time in milliseconds, updated from background
	 * threads by UploadTaskParallel.
	 */
	public double AvgUploadTime = 0.0;
	
	/**
	 * Set to false by the constructor and at the end of each blackbox and traffic sign task; no
	 * code here sets it true.
	 */
	public static boolean eventOccured;
	
	/**
	 * Creates new empty collections in all the static fields, so building a second NetworkManager
	 * discards every queued report and every list of tasks.
	 */
	public NetworkManager(LanlevelLib lanlevelLib) {
		AL = lanlevelLib;
		queue = new ArrayList<Report>();
		uploadTaskArray = new ArrayList<UploadTaskParallel>();
		imageReportQueue = new ArrayList<ImageReport>();
		uploadImageReportArray = new ArrayList<UploadImageReportParallel>();
		blackboxUploadTaskArray_7 = new ArrayList<BlackboxUploadTaskParallel_7>();
		trafficSignTaskArray = new ArrayList<TrafficSignUploadParallel>();
		eventOccured = false;
	}
	
	public void setDeviceID(String deviceIDIn) {
		deviceID = deviceIDIn;
	}
	
	/**
	 * Moves all queued reports into one new task and builds "deviceID;r1;r2;…" from each report's
	 * toString. The queue is cleared inside the same lock, so a report is either in this batch or
	 * still queued, never both.
	 */
	public void uploadQueue() {
		if(!queue.isEmpty()) {
			
			String outString = deviceID;
			
			UploadTaskParallel newTask = new UploadTaskParallel();
			
			synchronized(queue) {
				for (Report r: queue){
					outString += ";" + r.toString();
					
					newTask.includedReports.add(r);
				}
				queue.clear();
			}

			uploadTaskArray.add(newTask);
			// THREAD_POOL_EXECUTOR lets several batches upload at once instead of waiting in
			// AsyncTask's default serial order.
			uploadTaskArray.get(uploadTaskArray.size()-1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, outString);
		}
	}
	
	/**
	 * Synchronizes on the list itself, the same lock uploadImageReport holds, so a failed task
	 * re-adding a report waits until that method has finished clearing the queue.
	 */
	public static void addToImageReportQueue(ImageReport in){
		synchronized(imageReportQueue){
			imageReportQueue.add(in);
		}
	}
	
	/**
	 * Starts one UploadImageReportParallel per queued report, then empties the queue. Because
	 * re-adds block on the same lock, a task that fails while this loop is still running puts its
	 * report back only after clear(), so the report is not lost.
	 */
	public void uploadImageReport(ImageReport in) {
		if(!imageReportQueue.isEmpty()){
			String outString = deviceID;
			
			synchronized(imageReportQueue){
				for(ImageReport i: imageReportQueue){
					outString += ";" + i.toString();
					
					UploadImageReportParallel newTask = new UploadImageReportParallel();
					newTask.includedImageReport = i;
					uploadImageReportArray.add(newTask);
					uploadImageReportArray.get(uploadImageReportArray.size()-1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
				}
				
				imageReportQueue.clear();
			}
		}
	}
	
	/**
	 * Posts fixed test form values to the ";8" metadata endpoint on the calling thread and writes
	 * the raw response body to the error log under tag "###".
	 */
	public static void testBlackboxUploader() {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost("https://data.telemetry.example/upload.php?in=000000000000000;8");
		
		try {
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(9);
			nameValuePairs.add(new BasicNameValuePair("frames", "15"));
			nameValuePairs.add(new BasicNameValuePair("latitude", "15"));
			nameValuePairs.add(new BasicNameValuePair("longitude", "13"));
			nameValuePairs.add(new BasicNameValuePair("sensor_x_readings", "13"));
			nameValuePairs.add(new BasicNameValuePair("sensor_y_readings", "13"));
			nameValuePairs.add(new BasicNameValuePair("sensor_z_readings", "13"));
			nameValuePairs.add(new BasicNameValuePair("longitude_readings", "13"));
			nameValuePairs.add(new BasicNameValuePair("latitude_readings", "15"));
			nameValuePairs.add(new BasicNameValuePair("speed_readings", "13"));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			
			HttpResponse response = httpclient.execute(httppost);

            InputStream in;
            in = response.getEntity().getContent();
            String body = IOUtils.toString(in);
            Log.e("###", "Response: " + body);
            
		} catch (ClientProtocolException e) {
			Log.e("###", "1exception " + e);
		} catch (IOException e) {
			Log.e("###", "2exception " + e);
		} catch (Exception e) {
			Log.e("###", "3exception " + e);
		}
	}
	
	/**
	 * Reports the app version code, the current time in milliseconds, zero orientation values, the
	 * device's build manufacturer, model and serial, and the package name. It runs on the calling
	 * thread and logs the reply under "###".
	 */
	public void startupInfoUploader() {
		
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost("https://data.telemetry.example/upload.php?in=" + deviceID + ";9");
		
		try {
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(10);
			// Looking up package info can throw NameNotFoundException; the last catch logs it and
			// nothing is sent.
			int versionCode = AL.context.getPackageManager().getPackageInfo(AL.context.getPackageName(), 0).versionCode;
			nameValuePairs.add(new BasicNameValuePair("version", new StringBuilder().append(versionCode).toString()));
			nameValuePairs.add(new BasicNameValuePair("timestamp", new StringBuilder().append(System.currentTimeMillis()).toString()));
			nameValuePairs.add(new BasicNameValuePair("orientation_x", "0"));
			nameValuePairs.add(new BasicNameValuePair("orientation_y", "0"));
			nameValuePairs.add(new BasicNameValuePair("orientation_z", "0"));
			nameValuePairs.add(new BasicNameValuePair("misc", ""));
			nameValuePairs.add(new BasicNameValuePair("manufacturer", new StringBuilder().append(Build.MANUFACTURER).toString()));
			nameValuePairs.add(new BasicNameValuePair("model", new StringBuilder().append(Build.MODEL).toString()));
			nameValuePairs.add(new BasicNameValuePair("serial", new StringBuilder().append(Build.SERIAL).toString()));
			nameValuePairs.add(new BasicNameValuePair("package_name", new StringBuilder().append(AL.context.getPackageName()).toString()));
			
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			
			HttpResponse response = httpclient.execute(httppost);

            InputStream in;
            in = response.getEntity().getContent();
            String body = IOUtils.toString(in);
            Log.e("###", "Response: " + body);
            
		} catch (ClientProtocolException e) {
			Log.e("###", "1exception " + e);
		} catch (IOException e) {
			Log.e("###", "2exception " + e);
		} catch (Exception e) {
			Log.e("###", "3exception " + e);
		}
	}
	
	/**
	 * The blackbox task being prepared; initiateBlackboxRecording_7 creates it and
	 * uploadBlackboxRecording_7 completes and starts it.
	 */
	BlackboxUploadTaskParallel_7 newTask;

	/**
	 * Starts a blackbox event only when BlackboxManager is in preEvent. Calls made while it is in
	 * any other state return at once, so repeated triggers do not replace the pending task.
	 */
	public void initiateBlackboxRecording_7(Context context, float[] accelerometerReadings, String cause) {
		
		synchronized(this) {
			// The check and the switch to postEvent happen under the same lock, so two threads
			// cannot both pass the check and both create a task.
			if(BlackboxManager.blackboxState != BlackboxManager.blackboxStates.preEvent) {
				return;
			}
		
			BlackboxManager.blackboxState = BlackboxManager.blackboxStates.postEvent;
	
			//Create a new blackboxUploadTask
			newTask = new BlackboxUploadTaskParallel_7();
	
			newTask.context = context;
			newTask.timestamp = new StringBuilder().append(System.currentTimeMillis()).toString();
			newTask.type = cause;
			// Plain double-to-string here, while metadata_string below uses "%3.6f" with
			// Locale.US: a latitude of 48.1 becomes "48.1" here and "48.100000" there, always with
			// a dot as decimal separator.
			newTask.latitude = new StringBuilder().append(AL.GPSM.lastLat).toString();
			newTask.longitude = new StringBuilder().append(AL.GPSM.lastLon).toString();
			newTask.device_id = new StringBuilder().append(deviceID).toString();
			newTask.metadata_string = new StringBuilder().append(deviceID).append(";").append("8,")
	                .append(newTask.timestamp)
	                .append(",")
	                .append(String.format(Locale.US, "%3.6f", AL.GPSM.lastLat))
	                .append(",")
	                .append(String.format(Locale.US, "%3.6f", AL.GPSM.lastLon))
	                .append(",")
	                .toString();
			
			//Publish the timestamp to the blackbox manager
			BlackboxManager.setTimestamp(newTask.timestamp);
			
			
		}
		
	}
	
	/**
	 * Requires a prior initiateBlackboxRecording_7, or newTask is null. Two calls after one
	 * initiate would execute the same AsyncTask twice, which AsyncTask rejects with
	 * IllegalStateException.
	 */
	public void uploadBlackboxRecording_7(String zip_file, String reading_x, String reading_y, String reading_z, String reading_lat, String reading_long, String reading_speed, int nFrames) {
		
		newTask.zip_file_name = zip_file;
		newTask.reading_x = reading_x;
		newTask.reading_y = reading_y;
		newTask.reading_z = reading_z;
		newTask.reading_lat = reading_lat;
		newTask.reading_long = reading_long;
		newTask.reading_speed = reading_speed;
		newTask.nFrames = new StringBuilder().append(nFrames).toString();
		
		//Everything we need to upload this task has been set.
		logger.Log("Going to try uploading something here. Get Ready.");
		// The task is kept in the list and then started from it, on the thread pool like the other
		// uploads.
		blackboxUploadTaskArray_7.add(newTask);
		logger.Log("Going to try uploading something here. Get Ready.");
		blackboxUploadTaskArray_7.get(blackboxUploadTaskArray_7.size()-1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);

	}

	/**
	 * Each call builds its own task (the local newTask hides the field) and takes a snapshot of
	 * the last GPS latitude, longitude and speed and the current time, so these values describe
	 * the moment of the call, not of the upload.
	 */
	public void uploadTrafficSignImage(String img_file, Rect rect) {
		TrafficSignUploadParallel newTask = new TrafficSignUploadParallel();
		newTask.img_file_name = img_file;
		// The rectangle's x, y, width and height are sent as decimal strings in the "x", "y", "w"
		// and "h" form fields.
		newTask.x = new StringBuilder().append(rect.x).toString();
		newTask.y = new StringBuilder().append(rect.y).toString();
		newTask.w = new StringBuilder().append(rect.width).toString();
		newTask.h = new StringBuilder().append(rect.height).toString();
		newTask.lat = new StringBuilder().append(AL.GPSM.lastLat).toString();
		newTask.lng = new StringBuilder().append(AL.GPSM.lastLon).toString();
		newTask.speed = new StringBuilder().append(AL.GPSM.lastSpeed).toString();
		newTask.timestamp = new StringBuilder().append(System.currentTimeMillis()).toString();
		
		trafficSignTaskArray.add(newTask);
		trafficSignTaskArray.get(trafficSignTaskArray.size()-1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
	}
	
}
