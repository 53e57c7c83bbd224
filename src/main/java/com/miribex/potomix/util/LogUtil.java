/*
 * Thin wrappers over android.util.Log, at debug level for log and error level for error.
 */
package com.miribex.potomix.util;

import android.util.Log;

/**
 * The app's log, written to logcat under the "PotoMix" tag unless another tag is given.
 */
public class LogUtil {
    private static final String TAG = "PotoMix";

    public static void log(String msg) {
        // Debug level, under the fixed PotoMix tag.
        Log.d(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
