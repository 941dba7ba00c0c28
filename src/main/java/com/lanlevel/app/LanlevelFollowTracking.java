package com.lanlevel.app;

/**
 * Possible values for parameter {@link LanlevelConfig#use_follow_tracking} .<br>
 * <ul>
 * 	<li>{@link #OFF} Turns collecting user location info off.</li>
 * 	<li>{@link #DEVICE_ONLY} Collect user location data on the device only.</li>
 * 	<li>{@link #DEVICE_AND_UPLOAD} Collect user location data on the device and upload it.</li>
 * </ul>
 *
 */
public enum LanlevelFollowTracking{OFF, DEVICE_ONLY, DEVICE_AND_UPLOAD};
