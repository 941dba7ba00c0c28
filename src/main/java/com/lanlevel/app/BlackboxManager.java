/*
 * Keeps a rolling window of JPEG-compressed camera frames, each with its own list of accelerometer
 * and location readings. After a trigger it collects 40 more frames, then a background thread zips
 * every frame and turns the readings into delimited strings for upload. The state moves from
 * preEvent to postEvent on triggerRecording, to encoding at the 40th post-event frame, and back to
 * preEvent after zipVideo ends. addFrame adds one empty reading list per frame to
 * accelerometerReadings and locationReadings, and zipVideo removes one per frame in the same
 * order, so those lists stay aligned with the frame queues.
 */
package com.lanlevel.app;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class BlackboxManager extends BasicBlackboxManager {

	/**
	 * Frames captured before the trigger, oldest first; addFrame caps this queue at 40.
	 */
	Queue<ByteArrayOutputStream> preEventFrames;
	/**
	 * Frames captured after the trigger; the 40th one starts encoding.
	 */
	Queue<ByteArrayOutputStream> postEventFrames;
	
	BlackboxManager(LanlevelLib AL) {
		super(AL);
	}	
	
	@Override
	public void initialize() {
		super.initialize();
		// zipVideo calls this again through AL.BM, so each event starts with empty queues.
		preEventFrames = new LinkedList<ByteArrayOutputStream>();
		postEventFrames = new LinkedList<ByteArrayOutputStream>();		
	}	
	
	@Override
	public void Finalize() {
		// After this, initialize must run again before addFrame or zipVideo uses the queues.
		preEventFrames.clear();
		postEventFrames.clear();
		preEventFrames = null;
		postEventFrames = null;		
	}
	
	//////
	//Encode And Send Video 
	//////
	public void encodeVideo() {
		// Runs zipVideo on its own thread so addFrame, which calls this while holding its lock,
		// returns at once; frames that arrive during encoding fall to the default branch and are
		// dropped.
		Thread workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                zipVideo();
            }
        }, "Encode Video");
        workerThread.start();						
	}
	
    /**
     * Writes the whole buffer as one entry; an IOException is swallowed, so one failed entry does
     * not stop the other frames.
     */
    public void addToZipFile(String fileName, ZipOutputStream zos, ByteArrayOutputStream bs) {
    	ZipEntry zipEntry = new ZipEntry(fileName);

    	try {
			zos.putNextEntry(zipEntry);
			zos.write(bs.toByteArray(), 0, bs.size());
	    	zos.closeEntry();
		} catch (IOException e) {
		}
    }
	
	public void zipVideo(){
		FileOutputStream zfos = null;
		try {
			final String timestamp = event_timestamp;
			final File outputDir = context.getCacheDir();
			// The zip is named from the platform and device ids, so each event writes over the
			// previous file in the cache directory.
			final File zipFile = new File(outputDir,String.valueOf(NetworkManager2.platform_id) +"_"+ NetworkManager2.device_id +".zip");
			zfos = new FileOutputStream(zipFile.getAbsolutePath());	        
			ZipOutputStream zos = new ZipOutputStream(zfos);
			int index = 0;
			boolean is_first = true;
			boolean is_first_frame = true;
			// Frames are joined by '|' and readings within a frame by ':'; for two frames, the
			// first with x 1.0 and 2.5 and the second empty, reading_x becomes "1.00:2.50|".
			reading_x="";reading_y="";reading_z="";reading_lat="";reading_long="";reading_speed="";
			while(preEventFrames.size()!=0) {
				if(!is_first_frame) {
					reading_x+="|";
					reading_y+="|";
					reading_z+="|";
					reading_lat+="|";
					reading_long+="|";
					reading_speed+="|";
				}
				is_first_frame = false;
				// Takes the reading list added with this frame, since lists are queued in frame
				// order.
				List<Tools.AccReading> list_accel = accelerometerReadings.removeFirst();
				is_first = true;
				for(Tools.AccReading accel : list_accel) {
					if(!is_first) {
		            	reading_x+=":";
		            	reading_y+=":";
		            	reading_z+=":";
		            }
					// Locale.US keeps '.' as the decimal separator on any device locale.
					reading_x+=String.format(Locale.US, "%.2f", accel.x);
					reading_y+=String.format(Locale.US, "%.2f", accel.y);
					reading_z+=String.format(Locale.US, "%.2f", accel.z);
					is_first = false;
				}
				list_accel.clear();
				// Now location
				List<Tools.LocationReading> list_locations = locationReadings.removeFirst();
				is_first = true;
				for(Tools.LocationReading location : list_locations) {
					if(!is_first) {
		            	reading_lat+=":";
		            	reading_long+=":";
		            	reading_speed+=":";
		            }
					// Coordinates keep six decimals and speed keeps two.
					reading_lat+=String.format(Locale.US, "%.6f", location.lat);
					reading_long+=String.format(Locale.US, "%.6f", location.lon);
					reading_speed+=String.format(Locale.US, "%.2f", location.speed);
					is_first = false;
				}
				list_locations.clear();
				final ByteArrayOutputStream bs = preEventFrames.remove();
				// Only the name is used, giving frame.0000.jpg onward; with 40 pre-event and 40
				// post-event frames the names run from frame.0000 to frame.0079.
				final File jpegFile = new File(outputDir,"frame."+String.format("%04d", index)+".jpg");
				addToZipFile(jpegFile.getName(),zos,bs);
				bs.close();
				index += 1;				
			}
			// is_first_frame and index carry over, so post-event frames continue the same strings
			// and numbering.
			while(postEventFrames.size()!=0) {
				if(!is_first_frame) {
					reading_x+="|";
					reading_y+="|";
					reading_z+="|";
					reading_lat+="|";
					reading_long+="|";
					reading_speed+="|";
				}
				is_first_frame = false;
				List<Tools.AccReading> list_accel = accelerometerReadings.removeFirst();
				is_first = true;
				for(Tools.AccReading accel : list_accel) {
					if(!is_first) {
		            	reading_x+=":";
		            	reading_y+=":";
		            	reading_z+=":";
		            }
					reading_x+=String.format(Locale.US, "%.2f", accel.x);
					reading_y+=String.format(Locale.US, "%.2f", accel.y);
					reading_z+=String.format(Locale.US, "%.2f", accel.z);
					is_first = false;
				}
				list_accel.clear();
				// Now location
				List<Tools.LocationReading> list_locations = locationReadings.removeFirst();
				is_first = true;
				for(Tools.LocationReading location : list_locations) {
					if(!is_first) {
		            	reading_lat+=":";
		            	reading_long+=":";
		            	reading_speed+=":";
		            }
					reading_lat+=String.format(Locale.US, "%.6f", location.lat);
					reading_long+=String.format(Locale.US, "%.6f", location.lon);
					reading_speed+=String.format(Locale.US, "%.2f", location.speed);
					is_first = false;
				}
				list_locations.clear();
				final ByteArrayOutputStream bs = postEventFrames.remove();
				final File jpegFile = new File(outputDir,"frame."+String.format("%04d", index)+".jpg");
				addToZipFile(jpegFile.getName(),zos,bs);
				bs.close();
				index += 1;				
			}
			zos.close();	        
			// index now equals the total number of frames written.
			AL.NM2.uploadVideoRecording(zipFile.getName(), reading_x, reading_y, reading_z, reading_lat, reading_long, reading_speed, index);
			// Recreating the queues and returning to preEvent lets a new event be recorded after
			// the upload, and after a failure in the catch below.
			AL.BM.initialize();
			blackboxState = blackboxStates.preEvent;			
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (zfos != null)
					zfos.close();
			} catch (IOException ignored) {
			}
			AL.BM.initialize();
			blackboxState = blackboxStates.preEvent;
		}
	}
	
	@Override
	public void addFrame(byte[] data, int height, int width) {
		synchronized (accelerometerReadings) {
			// An NV21 buffer has height rows of Y plus height/2 rows of interleaved V and U, so a
			// 640x480 frame needs a 720x640 single-channel Mat.
			final Mat mat = new Mat(height, width, CvType.CV_8UC4);
			Mat mYuv = new Mat(height + height / 2, width, CvType.CV_8UC1);
			mYuv.put(0, 0, data);
			// YUV (NV21) preview frame to RGBA
			Imgproc.cvtColor(mYuv, mat, Imgproc.COLOR_YUV2RGBA_NV21);
			mYuv.release();		
			ByteArrayOutputStream jpeg = Tools.mat2jpeg(mat);
			mat.release();
			switch (blackboxState) {
				case preEvent:
					preEventFrames.add(jpeg);
					accelerometerReadings.add(new ArrayList<Tools.AccReading>());
					locationReadings.add(new ArrayList<Tools.LocationReading>());
					// Keep only the most recent 40 frames before the event
					if (preEventFrames.size()>40) {
						jpeg = preEventFrames.remove();
						List<Tools.AccReading> l = accelerometerReadings.removeFirst();
						l.clear();
						List<Tools.LocationReading> ll = locationReadings.removeFirst();
						ll.clear();
						try {
							jpeg.close();
						} catch (IOException e) {
						}
					}
					break;
				case postEvent:
					postEventFrames.add(jpeg);
					accelerometerReadings.add(new ArrayList<Tools.AccReading>());
					locationReadings.add(new ArrayList<Tools.LocationReading>());
					// Checked right after each add, so the switch to encoding happens at exactly
					// 40 post-event frames.
					if (postEventFrames.size()==40) {
						blackboxState = blackboxStates.encoding;
						encodeVideo();
					}
					break;
				default:
					break;
			}	
		}	
	}
	
	@Override
	public int getPreEventFrameCount() {
		return preEventFrames.size();
	}
	
	@Override
	public void triggerRecording() {
		// Only the state changes here; the next frames go to postEventFrames.
		blackboxState = blackboxStates.postEvent;
	}
	
	@Override
	public boolean recordingInProgress() {
		// True in both postEvent and encoding.
		return (blackboxState != blackboxStates.preEvent);
	}
	
}
