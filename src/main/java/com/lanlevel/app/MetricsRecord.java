package com.lanlevel.app;

import java.util.Locale;

/*

   A metrics record, written out as one CSV line

 */
public class MetricsRecord extends ImageReport{

    /**
     * Position and speed come from the last GPS fix, not the caller.
     */
    public MetricsRecord(String filenameIn, int w, int h, int f, int br, float th) {
        this.time = System.currentTimeMillis();
        this.latitude = GPSManager.lastLat;
        this.longitude = GPSManager.lastLon;
        this.speed = GPSManager.lastSpeed;
        this.filename = filenameIn;
        this.width = w;
        this.height = h;
        this.frames = f;
        this.bitrate = br;
        this.threshold = th;
    }

    /**
     * The file name and threshold are not written; columns are timestamp, lat, lon, speed, width,
     * height, frames, bitrate.
     */
    public String toCsv() {
        return ""+this.time
                + "," + String.format(Locale.US,"%3.6f",this.latitude)
                + "," + String.format(Locale.US,"%3.6f",this.longitude)
                + "," + String.format(Locale.US,"%3.2f",this.speed)
                + "," + this.width
                + "," + this.height
                + "," + this.frames
                + "," + this.bitrate;
    }

    private int width;
    private int height;
    private int frames;
    private int bitrate;
    private float threshold;

    private double speed;

}
