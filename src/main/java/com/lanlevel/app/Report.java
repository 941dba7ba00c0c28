package com.lanlevel.app;

/* Base class of the reports, holding the time and the position at which they were made. */
public abstract class Report {
	/**
	 * Numeric type ids of the report kinds; the values are not contiguous, so a new id must not
	 * reuse 7, 8 or 10 to 14 without checking elsewhere.
	 */
	public static final int GPS_REPORT_ID = 0;
	public static final int FOLLOW_REPORT_ID = 1;
	public static final int BLACKBOX_REPORT_ID = 2;
	public static final int SPEED_REPORT_ID = 3;
	public static final int FOLLOW_FALSE_POSITIVE_IMAGE_REPORT_ID = 4;
	public static final int FOLLOW_FALSE_NEGATIVE_IMAGE_REPORT_ID = 5;
	public static final int MONITORING_REPORT_ID = 6;
	public static final int DEVICE_INFO_REPORT_ID = 9;
	public static final int TRAFFIC_SIGN_REPORT_ID = 15;
	public static final int VIDEO_REPORT_ID = 16;
	
	/**
	 * Epoch milliseconds, as set from System.currentTimeMillis() by subclasses.
	 */
	public long time;//in milli seconds
	protected double latitude;
	protected double longitude;
}
