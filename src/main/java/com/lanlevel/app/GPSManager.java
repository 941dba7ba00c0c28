/*
 * Takes each location fix, forwards it to the engine's black box when one exists, saves it in
 * static fields that report constructors read, then queues a GpsReport.
 */
package com.lanlevel.app;

public class GPSManager {
    private LanlevelEngine engine;

    Tools.VersatileLogger logger;

    /**
     * One last fix shared by every instance and read directly by report classes.
     */
    public static double lastLat,lastLon,lastSpeed,lastAccuracy;
    public static long lastMeasurementTime;
    public static String lastProvider;

    public static final String TAG = "tag";

    public GPSManager(LanlevelEngine engine) {
        this.engine = engine;
        logger = new Tools.VersatileLogger("GPSM");
    }


    public void update(double latIn, double lonIn, double speedIn, double accuracyIn, long lastMeasurementTimeIn, String provider)
    {
        // Speed readings are forwarded only when engine.blackBox exists.
        if(engine.blackBox != null) {
            engine.blackBox.addSpeedReadings(latIn, lonIn, speedIn, accuracyIn, lastMeasurementTimeIn);
        }

        // These fields are static, so setting them before the GpsReport below is built lets its
        // constructor copy this fix.
        this.lastLat =latIn;
        this.lastLon =lonIn;
        this.lastSpeed =speedIn;
        this.lastAccuracy=accuracyIn;
        this.lastProvider=provider;
        this.lastMeasurementTime=lastMeasurementTimeIn;

        engine.reporter.addGpsReport(new GpsReport());
    }



}
