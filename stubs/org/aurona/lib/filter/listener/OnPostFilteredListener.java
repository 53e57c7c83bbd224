package org.aurona.lib.filter.listener;

import android.graphics.Bitmap;

/**
 * Stand-in for the filter library's result listener.
 */
public interface OnPostFilteredListener {
    void postFiltered(Bitmap bitmap);
}
