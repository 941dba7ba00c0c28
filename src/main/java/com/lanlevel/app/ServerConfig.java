/*
 * Endpoint addresses, batch sizes, a 30-second send timeout in milliseconds and an HTTPS switch;
 * the addresses and batch sizes are mutable statics.
 */
package com.lanlevel.app;

public final class ServerConfig {
    public static String PLATFORM_API_URL = "http://data.example/api_v1/platform.php";
    public static String UPLOAD_SIGN_URL = "http://data.example/platform_upload_sign";
    public static String UPLOAD_VIDEO_URL = "http://data.example/platform_upload_video";
    public static int GPS_BATCH_SIZE = 60;
    public static int FOLLOW_BATCH_SIZE = 1;
    protected static final long SEND_TIMEOUT_MS = 30000;
    public static final boolean USE_HTTPS = true;
}
