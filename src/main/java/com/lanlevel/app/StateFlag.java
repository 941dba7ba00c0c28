package com.lanlevel.app;

/**
 * State flag.
 */
public class StateFlag {

	/**
	 * Owning constants instance.
	 */
	final Constants constants;

	/**
	 * "on" flag.
	 */
	public boolean enabled;

	/**
	 * @param pc
	 *            calling Constants instance
	 */
	public StateFlag(final Constants pc) {
		// Starts off; only enable() turns it on, nothing here turns it back off.
		constants = pc;
		enabled = false;
	}

	/**
	 * set "on" flag to true.
	 */
	@SuppressWarnings("unused")
	public void enable() {
		enabled = true;
	}
}
