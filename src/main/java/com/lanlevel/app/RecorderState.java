/*
 * PRE_EVENT buffers frames, POST_EVENT follows a trigger, ENCODING drops new readings.
 */
package com.lanlevel.app;

public enum RecorderState {
    PRE_EVENT, POST_EVENT, ENCODING;
}
