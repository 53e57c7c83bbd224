package com.miribex.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Stand-in for the permission library: checks a set of runtime permissions and asks for them.
 */
public class PermissionHelper {

    /** Hears about the permissions; the home screen needs no call back. */
    public interface PermissionListener {
    }

    private final Activity activity;
    private PermissionListener listener;
    private String[] permissions = new String[0];
    private int requestCode;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public void setPermissionListener(PermissionListener listener) {
        this.listener = listener;
    }

    public void setPermissions(String[] permissions, int requestCode) {
        this.permissions = permissions;
        this.requestCode = requestCode;
    }

    public boolean hasPermissions() {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void requestPermissions() {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
