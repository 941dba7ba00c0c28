/*
 * Callback receiving a VideoTracker and optional string parameters on update.
 */
package com.lanlevel.app;

public interface FrameListener2 {
    void onUpdate(VideoTracker vt, String... params);
}
