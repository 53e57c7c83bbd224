/*
 * Holds ids as public static final strings for other code to read; nothing here builds, checks or
 * changes them.
 */
package com.miribex.potomix.ads;

/**
 * The ad and partner ids the app reads. These are the ad network's public test ids and
 * placeholders: no real keys.
 */
public class AdUnitIds {
    public static final String admobAppId = "ca-app-pub-3940256099942544~3347511713";
    /**
     * The interstitial, splash, exit, save, share and mobile interstitial fields all hold the same
     * unit id, so giving one placement a different id means editing only that field.
     */
    public static final String interstitialAdUnitId = "ca-app-pub-3940256099942544/1033173712";
    public static final String nativeAdUnitId = "ca-app-pub-3940256099942544/2247696110";
    public static final String splashAdUnitId = "ca-app-pub-3940256099942544/1033173712";
    public static final String exitAdUnitId = "ca-app-pub-3940256099942544/1033173712";
    public static final String saveAdUnitId = "ca-app-pub-3940256099942544/1033173712";
    public static final String shareAdUnitId = "ca-app-pub-3940256099942544/1033173712";
    public static final String mobileBannerAdUnitId = "ca-app-pub-3940256099942544/6300978111";
    public static final String mobileInterstitialAdUnitId = "ca-app-pub-3940256099942544/1033173712";
    public static final String analyticsKeyOne = "test-analytics-key-1";
    public static final String analyticsKeyTwo = "test-analytics-key-2";
    public static final String partnerAppId = "test-partner-app";
}
