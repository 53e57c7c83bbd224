package org.aurona.lib.service;

import android.os.Environment;

import java.io.File;

/**
 * Stand-in for the media scan library's request: a bare request scans the picture files under
 * external storage.
 */
public class MediaScanRequest {
    final File root = Environment.getExternalStorageDirectory();
    final String[] extensions = {".jpg", ".jpeg", ".png"};
}
