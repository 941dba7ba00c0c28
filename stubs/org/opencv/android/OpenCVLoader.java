/*
 * Stand-in for OpenCV's Android SDK class org.opencv.android.OpenCVLoader, whose native
 * libraries do not load on a JVM. Only the member this project calls: initDebug() loads the
 * natives that the openpnp OpenCV package ships for this machine and says whether it did.
 */
package org.opencv.android;

public class OpenCVLoader {

    private static boolean loaded = false;

    public static synchronized boolean initDebug() {
        if (!loaded) {
            try {
                nu.pattern.OpenCV.loadLocally();
                loaded = true;
            } catch (Throwable t) {
                loaded = false;
            }
        }
        return loaded;
    }
}
