package org.aurona.lib.util;

import android.content.Context;

/**
 * Stand-in for the library's preference helper: string values in a named SharedPreferences file.
 */
public class PreferencesUtil {

    public static String get(Context context, String file, String key) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void save(Context context, String file, String key, String value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
