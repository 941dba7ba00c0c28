package com.lanlevel.app;

import java.util.Locale;

/**
 * This class defines an ImageReport for traffic sign images. This way the
 * traffic sign can be reported separately to the cloud so that the destination of
 * the request can be selected.
 * 
 */
public class TrafficSignImageReport extends ImageReport {
	private double speed;
	private int x;
	private int y;
	private int w;
	private int h;

	/**
	 * This constructor provides and easy way of initializing the report
	 * 
	 * @param filenameIn
	 * @param xIn
	 * @param yIn
	 * @param wIn
	 * @param hIn
	 */
	public TrafficSignImageReport(String filenameIn, int xIn, int yIn, int wIn, int hIn) {
		// Location and speed are the last values GPSManager recorded when the report is created.
		super();
		time = System.currentTimeMillis();
		latitude = GPSManager.lastLat;
		longitude = GPSManager.lastLon;
		speed = GPSManager.lastSpeed;
		filename = filenameIn;
		x = xIn; y=yIn; w=wIn; h=hIn;
	}

	/**
	 * This function returns the record string that describes a single image
	 * that is being sent back to the server
	 */
	protected String uploadString() {
		return time + "," + String.format(Locale.US,"%3.6f",latitude) + ","
				+ String.format(Locale.US,"%3.6f",longitude) + "," + String.format(Locale.US,"%3.2f",speed) + "," + x + "," + y + "," + w + "," + h;
	}

}
