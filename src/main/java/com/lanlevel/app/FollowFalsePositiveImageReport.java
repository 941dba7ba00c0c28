/*
 * Image report stamped with the current time, the last GPS fix and the given filename.
 */
package com.lanlevel.app;

public class FollowFalsePositiveImageReport extends ImageReport {
	public FollowFalsePositiveImageReport(String filenameIn) {
		time = System.currentTimeMillis();
		latitude = GPSManager.lastLat;
		longitude = GPSManager.lastLon;
		filename = filenameIn;
	}
}
