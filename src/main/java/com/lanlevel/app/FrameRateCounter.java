package com.lanlevel.app;

import java.util.ArrayDeque;
import java.util.Deque;

/*
 A timestamp-based frame rate counter with 5-min rolling window
 */
public class FrameRateCounter {

    /**
     * Holds Long millisecond timestamps in arrival order.
     */
    Deque<Long> timestamps;

    FrameRateCounter() {
        this.timestamps = new ArrayDeque<Long>();
    }

    // Timestamp counter records the time each frame arrives
    void addTimestamp(long time) {
        this.timestamps.addLast(time);
        // Drops entries older than 300000 ms before the newest time.
        while( this.timestamps.size() != 0  && this.timestamps.peekFirst() < (time - (300 * 1000) ) ) {
            this.timestamps.removeFirst();
        }
    }

    // The result is based on the number of frames recorded in last 300 seconds:
    // fps = frames_in_last_5_minutes/300
    double currentFps() {
        // Always divides by 300 even if less time has passed, so early readings are low.
        return this.timestamps.size()/300.0;
    }
}
