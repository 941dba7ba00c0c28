package com.lanlevel.app;

/*

   A metrics record, written out as one CSV line

 */
public class MetricsRecord extends RecordBase{

    /**
     * Position and scale come from Config defaults, not the caller.
     */
    public MetricsRecord(String l, int w, int h, int f, int br, float th) {
        this.timestamp = System.currentTimeMillis();
        this.latitude = Config.defaultLatitude;
        this.longitude = Config.defaultLongitude;
        this.scale = Config.defaultScale;
        this.label = l;
        this.width = w;
        this.height = h;
        this.frames = f;
        this.bitrate = br;
        this.threshold = th;
    }

    /**
     * The label and threshold are not written; columns are timestamp, lat, lon, scale, width,
     * height, frames, bitrate.
     */
    public String toCsv() {
        return ""+this.timestamp
                + "," + String.format("%3.6f",this.latitude)
                + "," + String.format("%3.6f",this.longitude)
                + "," + String.format("%3.2f",this.scale)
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

    private double scale;

}
