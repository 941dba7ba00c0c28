package com.lanlevel.app;

import android.text.TextUtils;

public class DeviceInfoReport extends Report{
	/** The version of the app running */
	public int appVersion;
	/** The version of the lanlevel lib running */
	public int lanlevelLibVersion;
	/** The version of the platform running */
	public String platformId;
	/** The oriantation of the phone */
	public float orientationX;
	public float orientationY;
	public float orientationZ;
	/** Whether we are currently using the tailgating, tsr and blackbox components. **/
	public boolean usingFollowDistance;
	public boolean usingTsr;
	public boolean usingBlackbox;
	/** The manufacuturer of the phone */
	public String manufacturer;
	/** The model of the phone */
	public String model;
	/** The serial number of the phone */
	public String serialNumber;
	/** the package name of the app that is running to identify the clients */
	public String packageName;
	/** The Android version of the phone */
	public String androidVersion;
	/** The display rotation the library runs with */
	public int orientation;
	/** used only to pass json strings */
	public String misc;

	public DeviceInfoReport(int app_versionIn, int augarylib_versionIn,
			String platform_idIn, float orientation_xIn, float orientation_yIn, float orientation_zIn,  boolean using_follow_distanceIn, boolean using_tsrIn, boolean using_blackboxIn,
			String manufacturerIn, String modelIn,
			String serial_numberIn, String package_nameIn, String androidVersionIn, int orientationIn, String miscIn) {
		// time is set here at construction, not when the report is sent.
		super();
		this.time = System.currentTimeMillis();
		this.appVersion = app_versionIn;
		this.lanlevelLibVersion = augarylib_versionIn;
		this.platformId = platform_idIn;
		this.orientationX = orientation_xIn;
		this.orientationY = orientation_yIn;
		this.orientationZ = orientation_zIn;
		this.usingFollowDistance = using_follow_distanceIn;
		this.usingTsr = using_tsrIn;
		this.usingBlackbox  = using_blackboxIn;
		// Manufacturer and model are cut to at most 60 characters. A null argument throws, because
		// length() is called on it.
		this.manufacturer = TextUtils.substring(manufacturerIn, 0, Math.min(manufacturerIn.length(), 60));
		this.model = TextUtils.substring(modelIn, 0, Math.min(modelIn.length(), 60));
		// Serial number, package name, Android version and misc are stored unchanged, with no length limit.
		this.serialNumber = serial_numberIn;
		this.packageName = package_nameIn;
		this.androidVersion = androidVersionIn;
		this.orientation = orientationIn;
		this.misc = miscIn;
	}


}
