package com.lanlevel.app;

/**
 * Runs the accelerometer hand-off on its own thread, so the caller does not wait on the queue
 * lock.
 */
class AccelerometerReadingTask implements Runnable {

    final BaseRecorder recorder;
    final SensorReadings.OrientationSample reading;

    AccelerometerReadingTask(BaseRecorder r, SensorReadings.OrientationSample reading) {
        recorder = r;
        this.reading = reading;
    }


    public void run() {
        recorder.addAccelerometerReading(reading);
    }
}
