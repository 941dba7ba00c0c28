/*
 * Builds a report from the latest GPS position and speed stored statically by GPSManager plus a
 * given following distance, and formats them as one comma-separated line.
 */
package com.lanlevel.app;

import java.util.Locale;

public class FollowReport extends Report{
    private double speed;
    private double follow_distance;
    private double follow_seconds;

    public FollowReport(float follow_distanceIn)
    {
        latitude=GPSManager.lastLat;
        longitude=GPSManager.lastLon;
        speed=GPSManager.lastSpeed;
        follow_distance=follow_distanceIn;

        // Headway is distance over speed, e.g. 20 / 10 gives 2.0 seconds; -1, printed as -1.0,
        // marks it as unknown.
        if(follow_distance > 0 && speed > 0) {
            follow_seconds = follow_distance / speed;
        }
        else {
            follow_seconds = -1;
        }
        time=System.currentTimeMillis();
    }

    protected String uploadString()
    {
        return time+","+String.format(Locale.US,"%3.6f",latitude)+","+String.format(Locale.US,"%3.6f",longitude)+","+String.format(Locale.US,"%3.2f",speed)+","+String.format(Locale.US,"%3.1f",follow_distance)+","+String.format(Locale.US,"%3.1f",follow_seconds);
    }
}
