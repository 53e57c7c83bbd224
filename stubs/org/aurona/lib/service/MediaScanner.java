package org.aurona.lib.service;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the media scan library's scanner: asks Android's MediaScannerConnection to scan the
 * request's picture files and reports when every file is done.
 */
public class MediaScanner {
    private final Context context;
    private final MediaScanRequest request;
    private MediaScanListener listener;

    public MediaScanner(Context context, MediaScanRequest request) {
        this.context = context.getApplicationContext();
        this.request = request;
    }

    public void setScanListener(MediaScanListener listener) {
        this.listener = listener;
    }

    public void scan() {
        final List<String> paths = new ArrayList<>();
        collect(request.root, paths);
        if (paths.isEmpty()) {
            finish(paths);
            return;
        }
        final int[] left = {paths.size()};
        MediaScannerConnection.scanFile(context, paths.toArray(new String[0]), null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                if (--left[0] == 0) {
                    finish(paths);
                }
            }
        });
    }

    private void finish(List<String> paths) {
        if (listener != null) {
            listener.onScanFinished(new MediaScanResult(paths));
        }
    }

    private void collect(File dir, List<String> paths) {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isDirectory()) {
                collect(files[i], paths);
            } else {
                for (String extension : request.extensions) {
                    if (files[i].getName().toLowerCase().endsWith(extension)) {
                        paths.add(files[i].getPath());
                    }
                }
            }
        }
    }
}
