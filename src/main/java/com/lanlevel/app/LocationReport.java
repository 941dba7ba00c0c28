package com.lanlevel.app;

import java.util.Locale;

public class LocationReport extends Report {
    protected double referenceValue;
    protected double measuredValue;
    protected double ratio;

    /**
     * ratio is measured over reference, or -1 when either value is not positive.
     */
    public LocationReport(float distance) {
        latitude = GPSManager.lastLat;
        longitude = GPSManager.lastLon;
        referenceValue = GPSManager.lastSpeed;
        measuredValue = distance;
        if (measuredValue > 0 && referenceValue > 0) {
            ratio = measuredValue / referenceValue;
        } else {
            ratio = -1;
        }
        time = System.currentTimeMillis();
    }

    /**
     * Comma-separated record of time, position, measured value, reference and ratio.
     */
    public String toRecordString() {
        return "" + time + "," +
                    String.format(Locale.US, "%3.6f", latitude) + "," +
                    String.format(Locale.US, "%3.6f", longitude) + "," +
                    String.format(Locale.US, "%3.2f", measuredValue) + "," +
                    String.format(Locale.US, "%3.1f", referenceValue) + "," +
                    String.format(Locale.US, "%3.1f", ratio);
    }
}
