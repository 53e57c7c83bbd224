package org.aurona.lib.bitmap;

import android.graphics.Bitmap;

/**
 * Stand-in for the bitmap library's load listener; the bitmap is null when it cannot be read.
 */
public interface OnBitmapLoadListener {
    void onBitmapLoaded(Bitmap bitmap);
}
