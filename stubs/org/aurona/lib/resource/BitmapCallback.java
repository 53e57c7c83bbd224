package org.aurona.lib.resource;

import android.graphics.Bitmap;

/**
 * Stand-in for the resource library's bitmap callback.
 */
public interface BitmapCallback {
    void onBitmapReady(Bitmap bitmap);
}
