package com.lanlevel.app;

/**
 * A speed sign report stamped with the time, the last GPS fix and the speed when it is built.
 */
public class SpeedReport extends Report{
	
	/** Type of the detected speed sign */
	public int sign_type;
	
	/** Last speed reported by the GPS */
	public int speed;

	/** Creates an instance of the report */
	public SpeedReport (int signTypeIn){
		super();
		this.time = System.currentTimeMillis();
		this.latitude = GPSManager.lastLat;
		this.longitude = GPSManager.lastLon;
		this.sign_type = signTypeIn;
		// The GPS speed is truncated to an int, so 27.9 is stored as 27.
		this.speed = (int) GPSManager.lastSpeed;
	}
}
