package com.lanlevel.app;

/**
 * ErrorType.
 *
 */
public enum ErrorType {

	/**
	 * Network error.
	 */
	NETWORK,

	/**
	 * No internal disk space.
	 */
	NO_INTERNAL_DISK_SPACE,

	/**
	 * No external disk space.
	 */
	NO_EXTERNAL_DISKS_PACE
};
