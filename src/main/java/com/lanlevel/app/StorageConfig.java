/*
 * Free-space thresholds in bytes, each computed as megabytes times 1024 times 1024.
 */
package com.lanlevel.app;

public final class StorageConfig {
	// 400 MB
	public static final long MIN_FREE_BYTES = 400L * 1024L * 1024L;

	// 400 MB
	public static final long RESERVED_BYTES = 400L * 1024L * 1024L;

	// 500 MB
	public static final long VIDEO_MIN_FREE_BYTES = 500L * 1024L * 1024L;
}
