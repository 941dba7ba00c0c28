/*
 * Timestamped record stamped at construction, holding default coordinates and a debug string.
 */
package com.lanlevel.app;

public class FollowEvent extends TimedRecord {
    public FollowEvent(String debugInfo) {
        timestamp = System.currentTimeMillis();
        latitude = DefaultValues.latitude;
        longitude = DefaultValues.longitude;
        info = debugInfo;
    }
}
