/*
 * Smooths accelerometer and magnetometer events into gravity, linear acceleration and an azimuth.
 * Every event updates one shared, smoothed sample interval, which sets two low-pass coefficients;
 * accelerometer samples feed a slow filter taken as gravity and a faster one, and their difference
 * is the linear acceleration. Magnetometer samples are smoothed and combined with the gravity
 * estimate through SensorManager to give the azimuth, which is also copied to
 * LanlevelEngine.azimuth. Any event not from the magnetic field sensor is handled as an
 * accelerometer sample and calls owner.reportStartup.
 */
package com.lanlevel.app;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class MotionSensorListener implements SensorEventListener {
    public float[] accelValues;
    public float azimuth = 0;
    public boolean hasOrientation = false;
    public float avgIntervalSec = 0;
    /**
     * Samples per second from the smoothed interval; Infinity until the second event sets
     * avgIntervalSec.
     */
    public float getSampleRate() {
        return 1 / avgIntervalSec;
    }
    private LanlevelEngine owner;

    public long lastTimeMillis = 0;
    public float[] linearAccel;
    public int sampleCount = 0;      // count of accelerometer events
    public float[] gravity;
    public float[] fastFiltered;
    public float[] magneticValues;
    /**
     * Null until the first successful rotation matrix.
     */
    public float[] orientation;

    public int getSampleCount() {
        return sampleCount;
    }

    public MotionSensorListener(LanlevelEngine owner) {
        this.owner = owner;
        accelValues = new float[3];
        gravity = new float[3];
        magneticValues = new float[3];
        fastFiltered = new float[3];
        linearAccel = new float[3];
    }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        public void onSensorChanged(SensorEvent event) {
            long now = System.currentTimeMillis();
            // The first event of any sensor only records the time; its values are discarded.
            if (lastTimeMillis == 0) {   // first iteration
                lastTimeMillis = now;
                return;
            }
            float dt = (now - lastTimeMillis) * 0.001f;
            // Intervals under 2 ms, including zero, become 1 ms so the averages never see a zero
            // step.
            if (dt < 0.002) {
                dt = 0.001f;
            }
            if (avgIntervalSec == 0) {
                avgIntervalSec = dt;
            } else {
                // Exponential average with weight 0.05 on the new interval, shared by both sensor
                // types.
                avgIntervalSec = avgIntervalSec * 0.95f + dt * 0.05f;
            }
            // E.g. a 0.02 s interval gives alpha 1/1.02 ≈ 0.980 and alphaFast 0.25/0.27 ≈ 0.926,
            // so the slow filter keeps 98% of its value per sample.
            final float alpha = 1 / (1 + avgIntervalSec);
            final float alphaFast = 0.25f / (0.25f + avgIntervalSec);
            lastTimeMillis = now;

            // azimuth
            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                this.magneticValues[0] = alpha * this.magneticValues[0] + (1 - alpha) * event.values[0];
                this.magneticValues[1] = alpha * this.magneticValues[1] + (1 - alpha) * event.values[1];
                this.magneticValues[2] = alpha * this.magneticValues[2] + (1 - alpha) * event.values[2];


                float R[] = new float[9];
                float I[] = new float[9];
                if (this.gravity != null && this.magneticValues != null) {
                    // When no rotation matrix can be formed, the azimuth and orientation keep
                    // their previous values.
                    boolean success = SensorManager.getRotationMatrix(R, I, this.gravity,
                            this.magneticValues);
                    if (success) {
                        this.orientation = new float[3];
                        SensorManager.getOrientation(R, this.orientation);
                        // Azimuth in radians, as getOrientation returns it.
                        this.azimuth = this.orientation[0];
                        LanlevelEngine.azimuth = azimuth;
                        this.hasOrientation = true;
                    }
                }
            } else {

                this.accelValues[0] = event.values[0];
                this.accelValues[1] = event.values[1];
                this.accelValues[2] = event.values[2];
                this.sampleCount++;

                this.gravity[0] = alpha * this.gravity[0] + (1 - alpha) * event.values[0];
                this.gravity[1] = alpha * this.gravity[1] + (1 - alpha) * event.values[1];
                this.gravity[2] = alpha * this.gravity[2] + (1 - alpha) * event.values[2];

                this.fastFiltered[0] = alphaFast * this.fastFiltered[0] + (1 - alphaFast) * event.values[0];
                this.fastFiltered[1] = alphaFast * this.fastFiltered[1] + (1 - alphaFast) * event.values[1];
                this.fastFiltered[2] = alphaFast * this.fastFiltered[2] + (1 - alphaFast) * event.values[2];

                // Linear acceleration is the fast-filtered signal minus the slow gravity estimate.
                this.linearAccel[0] = fastFiltered[0] - gravity[0];
                this.linearAccel[1] = fastFiltered[1] - gravity[1];
                this.linearAccel[2] = fastFiltered[2] - gravity[2];
                // Called on every accelerometer sample.
                owner.reportStartup();
            }
        }
}
