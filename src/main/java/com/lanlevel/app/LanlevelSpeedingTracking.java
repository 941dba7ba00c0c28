package com.lanlevel.app;

/**
 * Possible values for parameter {@link LanlevelConfig#use_speeding_tracking} .<br>
 * <ul>
 * 	<li>{@link #OFF} Turns collecting vehicle speed data off.</li>
 * 	<li>{@link #DEVICE_ONLY} Collect speeding data on the device only.</li>
 * 	<li>{@link #DEVICE_AND_UPLOAD} Collect speeding data on the device and upload it.</li>
 * </ul>
 *
 */
public enum LanlevelSpeedingTracking{OFF, DEVICE_ONLY, DEVICE_AND_UPLOAD}
