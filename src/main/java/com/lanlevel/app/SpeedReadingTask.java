package com.lanlevel.app;

/**
 * Runs the GPS hand-off on a worker thread so the sensor callback returns at once.
 */
class SpeedReadingTask implements Runnable {

    final BaseRecorder recorder;
    final SensorReadings.LocationSample reading;

    SpeedReadingTask(BaseRecorder r, SensorReadings.LocationSample reading) {
        recorder = r;
        this.reading = reading;
    }


    public void run() {
        recorder.addGpsReading(reading);
    }
}
