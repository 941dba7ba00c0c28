package com.lanlevel.app;

public class GpsReport extends Report{
    private double speed;
    private String provider;

    /**
     * Copies the most recent fix from GPSManager; before any update the values are 0.
     */
    public GpsReport()
    {
        time=System.currentTimeMillis();

        latitude=GPSManager.lastLat;
        longitude=GPSManager.lastLon;
        speed=GPSManager.lastSpeed;
    }

    public String toRecordString()
    {
        return time+","+String.format("%3.6f",latitude)+","+String.format("%3.6f",longitude)+","+String.format("%3.2f",speed);
    }
}
