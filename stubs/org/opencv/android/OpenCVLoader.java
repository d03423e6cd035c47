// Stand-in for OpenCV's Android loader (not served): loads the served JVM OpenCV (org.openpnp) instead.
package org.opencv.android;

import android.content.Context;

import nu.pattern.OpenCV;

public final class OpenCVLoader {

    private static boolean loaded;

    private OpenCVLoader() {
    }

    /** Loads the native library bundled with the JVM OpenCV (once); true on success. */
    public static synchronized boolean initDebug() {
        if (!loaded) {
            try {
                OpenCV.loadLocally();
                loaded = true;
            } catch (Throwable t) {
                return false;
            }
        }
        return true;
    }

    /** There is no OpenCV manager here: reports INIT_FAILED. */
    public static void initAsync(String version, Context context, LoaderCallbackInterface callback) {
        callback.onManagerConnected(LoaderCallbackInterface.INIT_FAILED);
    }
}
