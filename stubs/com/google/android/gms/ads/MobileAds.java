package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad SDK's initialiser. There is no ad network here.
 */
public class MobileAds {

    /**
     * An empty body; the SDK starts its ad services with this call.
     */
    public static void initialize(Context context, String appId) {
    }
}
