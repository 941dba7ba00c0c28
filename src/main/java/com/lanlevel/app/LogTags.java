package com.lanlevel.app;

/**
 * Log Constants.
 */
public final class LogTags {

	/**
	 * Owning constants instance.
	 */
	final Constants constants;

	/**
	 * log tag
	 */
	public static final String TAG_MAIN_ACTIVITY = "MainActivity";

	/**
	 * log tag for OpenCV logs
	 */
	public static final String TAG_OPENCV_LOG = "OpenCVLog";

	/**
	 * log tag for the followManager
	 */
	public static final String TAG_FOLLOW_MANAGER = "FollowManager";
    /**
     * log tag for LibMain in LanlevelEngine
     */
    public static final String TAG_LIB_MAIN = "LibMain";


	/**
	 * @param pc
	 *            calling Constants instance
	 */
	public LogTags(final Constants pc) {
		// The Constants back-reference is stored but never read here; every tag is static and
		// usable without an instance.
		constants = pc;
	}

}
