/*
 * Stamps a text message with the current time and the last GPS position from GPSManager's static
 * fields.
 */
package com.lanlevel.app;

/**
 * Report carrying a text payload
 */

public class MonitoringReport extends Report {

    public String text;

    public MonitoringReport(String textIn)
    {
        time = System.currentTimeMillis();
        latitude = GPSManager.lastLat;
        longitude = GPSManager.lastLon;
        text = textIn;
    }
}
