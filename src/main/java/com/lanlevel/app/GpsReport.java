/*
 * Captures the current time and the latest GPS position and speed from GPSManager's static fields
 * at construction, and formats them as a comma-separated record.
 */
package com.lanlevel.app;

import java.util.Locale;

public class GpsReport extends Report{
    private double speed;
    private String provider;

    public GpsReport()
    {
        time=System.currentTimeMillis();

        latitude=GPSManager.lastLat;
        longitude=GPSManager.lastLon;
        speed=GPSManager.lastSpeed;
    }

    public String toRecordString()
    {
        return time+","+String.format(Locale.US,"%3.6f",latitude)+","+String.format(Locale.US,"%3.6f",longitude)+","+String.format(Locale.US,"%3.2f",speed);
    }
}
