package com.lanlevel.app;

/**
 * Build Specific Information.
 */
public final class BuildInfo {

	/**
	 * Owning constants instance.
	 */
	final Constants constants;

	/**
	 * library version code
	 */
	public static final int VERSION_CODE = 267;

	/**
	 * build date
	 */
	public static final String BUILD_DATE = "09/14/15";

	/**
	 * @param pc
	 *            calling Constants instance
	 */
	public BuildInfo(final Constants pc) {
		// Only stores the owner; the version code is sent in the device info report.
		constants = pc;
	}
}
