/*
 * Asks Environment whether external storage is currently mounted for reading and writing.
 */
package com.miribex.potomix.resource;

import android.os.Environment;

/**
 * Where downloaded resources are kept.
 */
public class ResourceHelper {

    /** True when external storage is mounted, so downloads live there. */
    public static boolean useExternalStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
