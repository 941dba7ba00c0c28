package com.lanlevel.app;

import android.location.Location;

/**
 * Class for the pitch angle and location information.
 *
 */
public class LocationData {

	/**
	 * roll value.
	 */
	public float roll;
	
	/**
	 * pitch value.
	 */
	public float pitch;
	
	/**
	 * location value.
	 */
	public Location location;
}
