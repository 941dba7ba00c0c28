package com.lanlevel.app;

/**
 * Settings External Constants.
 */
public final class ConfigDefaults {
	/**
	 * Owning constants instance.
	 */
	final Constants constants;

	/**
	 * debug flag
	 */
	public static final boolean DEBUG_ENABLED = true;
	/**
	 * default orientation value
	 */
	public static final int DEFAULT_ORIENTATION_B = -1;
	/**
	 * default orientation value
	 */
	public static final int DEFAULT_ORIENTATION_C = -1;
	/**
	 * default orientation value
	 */
	public static final int DEFAULT_ORIENTATION_D = -1;
	/**
	 * default orientation value
	 */
	public static final int DEFAULT_ORIENTATION_E = -1;
	/**
	 * default count value
	 */
	public static final int DEFAULT_COUNT_F = 0;
	/**
	 * default count value
	 */
	public static final int DEFAULT_COUNT_G = 0;
	/**
	 * default index value
	 */
	public static final int DEFAULT_INDEX_H = -1;
	/**
	 * default count value
	 */
	public static final int DEFAULT_COUNT_I = 0;
	/**
	 * default count value
	 */
	public static final int DEFAULT_COUNT_J = 0;

	/**
	 * @param pc
	 *            calling Constants instance
	 */
	public ConfigDefaults(final Constants pc) {
		// Only stores the owner; all defaults are static, and -1 orientation in the config means
		// detect from the display rotation.
		constants = pc;
	}

}
