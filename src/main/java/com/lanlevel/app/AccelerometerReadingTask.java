/*
 * Hands one accelerometer reading to BlackboxRecorder.addAccelerometerReading on whatever thread
 * runs this task.
 */
package com.lanlevel.app;

class AccelerometerReadingTask implements Runnable {

    final BlackboxRecorder recorder;
    final FloatTriple reading;

    AccelerometerReadingTask(BlackboxRecorder recorder, FloatTriple reading) {
        this.recorder = recorder;
        this.reading = reading;
    }


    public void run() {
        recorder.addAccelerometerReading(reading);
    }
}
