package com.lanlevel.app;

/**
 * Possible values for parameter {@link LanlevelConfig#network_policy} .<br>
 * <ul>
 * 	<li><b>{@link #IMMEDIATE}</b> Uploads to your FileSystem server are done immediately for both data and videos.</li>
 * 	<li><b>{@link #WIFI_ONLY}</b> Uploads to your FileSystem server are done only when a Wi-Fi connection is available.</li>
 * 	<li><b>{@link #WIFI_JUST_FOR_VIDEO}</b> Uploads to your FileSystem server are done immediately for data and when a Wi-Fi connection
 * 	is available for videos.</li>
 * </ul>
 *
 */
public enum LanlevelNetworkPolicy{IMMEDIATE, WIFI_ONLY, WIFI_JUST_FOR_VIDEO}
