package org.aurona.lib.service;

import android.content.Context;

/**
 * Stand-in for the media scan library's shared scanner: init makes it, release drops it.
 */
public class MediaScanManager {
    private static MediaScanManager instance;
    private final MediaScanner scanner;

    private MediaScanManager(Context context, MediaScanRequest request) {
        scanner = new MediaScanner(context, request);
    }

    public static void init(Context context, MediaScanRequest request) {
        instance = new MediaScanManager(context, request);
    }

    public static MediaScanManager getInstance() {
        return instance;
    }

    public static void release() {
        instance = null;
    }

    public void setScanListener(MediaScanListener listener) {
        scanner.setScanListener(listener);
    }

    public void startScan() {
        scanner.scan();
    }
}
