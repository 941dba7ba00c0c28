package com.lanlevel.app;

public class GPSReport extends Report{
    private double speed;
    private String provider;

    /**
     * Copies the most recent fix from GPSManager; before any update the values are 0.
     */
    public GPSReport()
    {
        time=System.currentTimeMillis();

        latitude=GPSManager.lastLat;
        longitude=GPSManager.lastLon;
        speed=GPSManager.lastSpeed;
    }

    protected String uploadString()
    {
        return time+","+String.format("%3.6f",latitude)+","+String.format("%3.6f",longitude)+","+String.format("%3.2f",speed);
    }
}
