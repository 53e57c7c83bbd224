package org.aurona.lib.service;

import java.util.List;

/**
 * Stand-in for the media scan library's result: the files that were scanned.
 */
public class MediaScanResult {
    public final List<String> paths;

    MediaScanResult(List<String> paths) {
        this.paths = paths;
    }
}
