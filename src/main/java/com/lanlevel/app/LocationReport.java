package com.lanlevel.app;

public class LocationReport extends ReportBase {
    protected double referenceValue;
    protected double measuredValue;
    protected double ratio;

    /**
     * ratio is measured over reference, or -1 when either value is not positive.
     */
    public LocationReport(float distance) {
        latitude = DefaultValues.latitude;
        longitude = DefaultValues.longitude;
        referenceValue = DefaultValues.referenceValue;
        measuredValue = distance;
        if (measuredValue > 0 && referenceValue > 0) {
            ratio = measuredValue / referenceValue;
        } else {
            ratio = -1;
        }
        timestamp = System.currentTimeMillis();
    }

    /**
     * Comma-separated record of time, position, measured value, reference and ratio.
     */
    public String toRecordString() {
        return "" + timestamp + "," +
                    String.format("%3.6f", latitude) + "," +
                    String.format("%3.6f", longitude) + "," +
                    String.format("%3.2f", measuredValue) + "," +
                    String.format("%3.1f", referenceValue) + "," +
                    String.format("%3.1f", ratio);
    }
}
