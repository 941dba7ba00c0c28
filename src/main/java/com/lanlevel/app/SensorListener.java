/*
 * Adapts SensorEventListener to a LanlevelEngine host: every sensor change is passed on
 * unfiltered, and accuracy changes are dropped.
 */
package com.lanlevel.app;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

// Forwards sensor changes to the host
public class SensorListener implements SensorEventListener {
    private LanlevelEngine host;

    public SensorListener(LanlevelEngine host) {
        this.host = host;
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    public void onSensorChanged(SensorEvent event) {
        this.host.onSensorChanged(event);
    }
}
