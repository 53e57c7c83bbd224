/*
 * Keeps one context in a static field and shows short toasts with it.
 */
package com.miribex.potomix.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short toasts with the application context given once at start.
 */
public class ToastUtil {
    private static Context context;

    /**
     * Must run before the first show, since show uses whatever context is stored.
     */
    public static void init(Context appContext) {
        context = appContext;
    }

    public static void show(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
