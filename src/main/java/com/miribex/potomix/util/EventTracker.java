/*
 * Writes each event name to the debug log through LogUtil under the EventTracker tag.
 */
package com.miribex.potomix.util;

import android.content.Context;

/**
 * Records what the user opens. There is no analytics service: events go to the log.
 */
public class EventTracker {

    public static void onEvent(Context context, String name) {
        LogUtil.log("EventTracker", name);
    }
}
