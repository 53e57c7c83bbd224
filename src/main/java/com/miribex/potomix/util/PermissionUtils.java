/*
 * Maps a request code to a permission set, checks it, and either calls back at once or asks
 * Android. The activity must route its permission result, with the same code, into
 * handlePermissionsResult, which calls back only when every permission was granted.
 */
package com.miribex.potomix.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permissions by request code: 4 the camera, 7 the gallery. A request whose permissions
 * are held runs the callback at once; otherwise Android is asked and the result comes back
 * through handlePermissionsResult.
 */
public class PermissionUtils {

    public interface PermissionCallback {
        void onPermissionGranted(int requestCode);
    }

    /**
     * Any code other than 4, including 7, gets the read-storage set.
     */
    private static String[] permissionsFor(int requestCode) {
        if (requestCode == 4) {
            return new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    public static void requestPermission(Activity activity, int requestCode, PermissionCallback callback) {
        for (String permission : permissionsFor(requestCode)) {
            // The first missing permission stops the check and asks for the whole set, including
            // permissions already held.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissionsFor(requestCode), requestCode);
                // No callback here; it comes later, only through handlePermissionsResult.
                return;
            }
        }
        // Every permission was held, so the callback runs now, on the caller's thread.
        callback.onPermissionGranted(requestCode);
    }

    public static void handlePermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults, PermissionCallback callback) {
        // Android delivers empty arrays when the request was interrupted; nothing is called back.
        if (grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            // One denial drops the whole request silently, and the caller gets no denial callback.
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        callback.onPermissionGranted(requestCode);
    }
}
