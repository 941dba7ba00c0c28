package com.lanlevel.app;

import java.util.Locale;

public class LocationReport extends Report {
    protected double speed;
    protected double followDistance;
    protected double followSeconds;

    /**
     * followSeconds is distance over speed, or -1 when either value is not positive.
     */
    public LocationReport(float distance) {
        latitude = GPSManager.lastLat;
        longitude = GPSManager.lastLon;
        speed = GPSManager.lastSpeed;
        followDistance = distance;
        if (followDistance > 0 && speed > 0) {
            followSeconds = followDistance / speed;
        } else {
            followSeconds = -1;
        }
        time = System.currentTimeMillis();
    }

    /**
     * Comma-separated record of time, position, follow distance, speed and follow seconds.
     */
    public String toRecordString() {
        return "" + time + "," +
                    String.format(Locale.US, "%3.6f", latitude) + "," +
                    String.format(Locale.US, "%3.6f", longitude) + "," +
                    String.format(Locale.US, "%3.2f", followDistance) + "," +
                    String.format(Locale.US, "%3.1f", speed) + "," +
                    String.format(Locale.US, "%3.1f", followSeconds);
    }
}
