package com.lanlevel.app;

/**
 * Possible values for parameter {@link LanlevelConfig#use_blackbox} .<br>
 * <ul>
 * 	<li><b>{@link #ON}</b> Turns collecting video data on.</li>
 * 	<li><b>{@link #OFF}</b> Turns collecting video data off.</li>
 * </ul>
 * 
 *
 */
public enum LanlevelVideoTracking{ON, OFF};
