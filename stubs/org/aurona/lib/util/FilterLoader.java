package org.aurona.lib.util;

import android.content.Context;

/**
 * Stand-in for the filter library's loader. The CPU filter stand-in needs no lookup tables, so
 * there is nothing to load.
 */
public class FilterLoader {

    public static void init(Context context) {
    }
}
