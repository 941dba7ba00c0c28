package com.lanlevel.app;

/**
 * Possible values for parameter {@link LanlevelConfig#video_quality}.<br>
 * If not set, default value is <code>MEDIUM</code>.
 * 
 *
 */
public enum LanlevelVideoQuality{VERY_HIGH, HIGH, MEDIUM, LOW, VERY_LOW}
