/*
 * Turns the fields recorded on a VideoReporter into a saved text report and, unless the saved file
 * is already pending, passes it to a new VideoReporter. run builds name/value pairs from the
 * callback's device and platform values and the owner's readings. It then writes a header line,
 * the zip's absolute path and one name=value line per pair, and saves them through
 * callback.saveReport. ReportUploadTask reads the same layout back, so the header must stay first
 * and the zip path second.
 */
package com.lanlevel.app.report;

import android.os.Environment;

import com.lanlevel.app.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class ReportBuildTask implements Runnable{


	final VideoReporter owner;

	final CachedNetworkManager callback;
	Logger logger = null;
	
    ReportBuildTask(VideoReporter owner, CachedNetworkManager callback)
    {
    	this.owner = owner;
    	this.callback = callback;    	
		logger = new Logger("VidRepSav");
    }
	
	public void run() 
	{	
		callback.notifyError(VideoReporter.TAG);
		@SuppressWarnings("unchecked")
		List<NameValuePair> nameValuePairs = new ArrayList();
		nameValuePairs.add(new BasicNameValuePair("device_id", callback.getAppKey() ));
		nameValuePairs.add(new BasicNameValuePair("platform_id", callback.getPlatformName() ));
		nameValuePairs.add(new BasicNameValuePair("msg_type", "22" ));  
		
		// An empty msg gives the line "msg=", which ReportUploadTask splits into one token and
		// sends with an empty value.
		nameValuePairs.add(new BasicNameValuePair("msg", ""));
		nameValuePairs.add(new BasicNameValuePair("time", "" + owner.startTime ));  
						
		nameValuePairs.add(new BasicNameValuePair("sensor_x_readings", "" + owner.sensorXReadings));
		nameValuePairs.add(new BasicNameValuePair("sensor_y_readings", "" + owner.sensorYReadings));
		nameValuePairs.add(new BasicNameValuePair("sensor_z_readings", "" + owner.sensorZReadings));
	
		nameValuePairs.add(new BasicNameValuePair("latitude_readings", "" + owner.latitudeReadings));
		nameValuePairs.add(new BasicNameValuePair("longitude_readings", "" + owner.longitudeReadings));
		nameValuePairs.add(new BasicNameValuePair("speed_readings", "" + owner.speedReadings));
		nameValuePairs.add(new BasicNameValuePair("frame_timestamps", "" + owner.frameTimestamps));		
		nameValuePairs.add(new BasicNameValuePair("frames", "" + owner.frames));
	
		nameValuePairs.add(new BasicNameValuePair("video_type", "" + owner.videoType));
		nameValuePairs.add(new BasicNameValuePair("follow_distance_readings", "" + owner.followDistanceReadings));
		nameValuePairs.add(new BasicNameValuePair("follow_seconds_readings", "" + owner.followSecondsReadings));
		nameValuePairs.add(new BasicNameValuePair("orientation", "" + owner.orientation ));

		// The zip sits in the cache directory under external storage, the same directory
		// ReportUploadTask renames it in.
		String zipPath = new File(Environment.getExternalStorageDirectory() + CachedNetworkManager.CACHE_DIR_SUFFIX, owner.zipFileName).getAbsolutePath();
		
		//
		// Build the report file contents
		//
		List lines = new ArrayList();
		lines.add(VideoReporter.HEADER);
		lines.add(zipPath);
		for (NameValuePair p : nameValuePairs)
			lines.add(p.getName() + "=" + p.getValue());
		
		String fname = callback.saveReport(lines);
		// A null name from saveReport ends the run with nothing else done.
		if (fname != null)
		{
			if (CachedNetworkManager.isPending(fname) == false)
			{
				File f = new File(fname);
				new VideoReporter(callback, callback.readReportFile(f), f);			}
			
		}
		
		
	}
}
