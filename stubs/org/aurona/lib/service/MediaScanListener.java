package org.aurona.lib.service;

/**
 * Stand-in for the media scan library's listener.
 */
public interface MediaScanListener {
    void onScanFinished(MediaScanResult result);
}
