/*
 * Helpers that release the mosaic view's bitmaps: lists are only emptied, while single bitmaps are
 * recycled.
 */
package com.miribex.potomix.ui.view.mosaic;

import android.graphics.Bitmap;

import java.util.List;

/**
 * Frees the mosaic view's bitmaps.
 */
public class MosaicUtils {

    /**
     * Empties a stroke's bitmap list. Its entries are the pattern the view may still paint with,
     * so they are dropped, not recycled.
     */
    public static void recycleList(List<Bitmap> bitmaps) {
        bitmaps.clear();
    }

    /** Recycles each live bitmap. */
    public static void recycleBitmaps(Bitmap... bitmaps) {
        for (Bitmap bitmap : bitmaps) {
            // Null and already recycled entries are skipped, so the same bitmap can be passed
            // twice or freed again.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
}
