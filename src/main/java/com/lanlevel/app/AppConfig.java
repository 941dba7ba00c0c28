/*
 * Global tunables: WINDOW_SIZE is fixed, while JPEG_QUALITY and STEP_SIZE are mutable statics.
 */
package com.lanlevel.app;

public final class AppConfig {
    public static final int WINDOW_SIZE = 10;
    public static int JPEG_QUALITY = 40;
    public static int STEP_SIZE = 8;
}
