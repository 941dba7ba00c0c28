package com.lanlevel.app;

import android.text.TextUtils;

public class DeviceInfoReport extends Report{
	/** The version of the app running */
	protected int app_version;
	/** The version of the lanlevel lib running */
	protected int augarylib_version;
	/** The version of the platform running */
	protected String platform_id;
	/** The oriantation of the phone */
	protected float orientation_x;
	protected float orientation_y;
	protected float orientation_z;
	/** Whether we are currently using the tailgating, tsr and blackbox components. **/
	protected boolean using_follow_distance;
	protected boolean using_tsr;
	protected boolean using_blackbox;
	/** The manufacuturer of the phone */
	protected String manufacturer;
	/** The model of the phone */
	protected String model;
	/** The serial number of the phone */
	protected String serial_number;
	/** the package name of the app that is running to identify the clients */
	protected String package_name;
	/** used only to pass json strings */
	protected String misc;

	public DeviceInfoReport(int app_versionIn, int augarylib_versionIn,
			String platform_idIn, float orientation_xIn, float orientation_yIn, float orientation_zIn,  boolean using_follow_distanceIn, boolean using_tsrIn, boolean using_blackboxIn,
			String manufacturerIn, String modelIn,
			String serial_numberIn, String package_nameIn, String miscIn) {
		// time is set here at construction, not when the report is sent.
		super();
		this.time = System.currentTimeMillis();
		this.app_version = app_versionIn;
		this.augarylib_version = augarylib_versionIn;
		this.platform_id = platform_idIn;
		this.orientation_x = orientation_xIn;
		this.orientation_y = orientation_yIn;
		this.orientation_z = orientation_zIn;
		this.using_follow_distance = using_follow_distanceIn;
		this.using_tsr = using_tsrIn;
		this.using_blackbox  = using_blackboxIn;
		// Manufacturer and model are cut to at most 60 characters. A null argument throws, because
		// length() is called on it.
		this.manufacturer = TextUtils.substring(manufacturerIn, 0, Math.min(manufacturerIn.length(), 60));
		this.model = TextUtils.substring(modelIn, 0, Math.min(modelIn.length(), 60));
		// Serial number, package name and misc are stored unchanged, with no length limit.
		this.serial_number = serial_numberIn;
		this.package_name = package_nameIn;
		this.misc = miscIn;
	}


}
