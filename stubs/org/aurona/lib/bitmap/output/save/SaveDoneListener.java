package org.aurona.lib.bitmap.output.save;

import android.net.Uri;

/**
 * Stand-in for the bitmap library's save listener.
 */
public interface SaveDoneListener {
    void onSaveDone(String path, Uri uri);

    void onSaveFailed(Exception e);
}
