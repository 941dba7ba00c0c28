/*
 * Hands one GPS reading (latitude, longitude, speed) to BlackboxRecorder.addGpsReading on the
 * thread that runs it.
 */
package com.lanlevel.app;

class SpeedReadingTask implements Runnable {

    final BlackboxRecorder recorder;
    final Vector3 reading;

    SpeedReadingTask(BlackboxRecorder recorder, Vector3 reading) {
        this.recorder = recorder;
        this.reading = reading;
    }


    public void run() {
        recorder.addGpsReading(reading);
    }
}
