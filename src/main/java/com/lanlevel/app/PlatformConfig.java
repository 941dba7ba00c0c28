/*
 * Platform-wide switches, timing values, retry and batch counts and naming strings. Most are
 * compile-time constants, but the two acceleration thresholds are mutable statics in metres per
 * second.
 */
package com.lanlevel.app;

public final class PlatformConfig {
    public static final boolean SHOW_OVERLAY = false;
    public static final boolean SAVE_FRAMES = false;
    public static final boolean SIMULATE = false;
    // 5 mph in m/s
    public static double ACCEL_TRIGGER_THRESHOLD = 2.2352;
    // 3.33 mph in m/s
    public static double ACCEL_BRAKE_THRESHOLD = 1.4886432;
    public static final boolean UPLOAD_ENABLED = true;
    public static final int SAMPLE_SECONDS = 60;
    public static final int LOG_SECONDS = 60;
    public static final int UPLOAD_SECONDS = 60;
    public static final int TIMEOUT_SECONDS = 60;
    public static final int BATCH_SIZE = 50;
    /**
     * displayMode is an instance field, so it is read through a PlatformConfig object rather than
     * through the class.
     */
    public final DisplayMode3 displayMode = DisplayMode3.full;
    public static final boolean SHOW_FPS = true;
    public static final int RETRY_COUNT = 10;
    public static final boolean FLIP_PREVIEW = true;
    public static final float UNSET_X = -1.f;
    public static final float UNSET_Y = -1.f;
    public static final String PLATFORM_NAME = "testplatform";
    public static final String SEPARATOR = "@@@";
}
