/*
 * Resizes a bitmap by a factor while keeping a minimum size, filtering as it scales.
 */
package com.miribex.potomix.util;

import android.graphics.Bitmap;

/**
 * Scales pictures for the editors.
 */
public class BitmapScaler {

    /** The bitmap scaled by scale, at least minWidth x minHeight. */
    public static Bitmap scale(Bitmap bitmap, float scale, int minWidth, int minHeight) {
        // Math.max(1, ...) keeps the size positive, as createScaledBitmap needs: 3 px at scale 0.1
        // rounds to 0, then becomes 1. With 1000 px, scale 0.05 and minWidth 100, the result is
        // 100.
        int width = Math.max(minWidth, Math.max(1, Math.round(bitmap.getWidth() * scale)));
        int height = Math.max(minHeight, Math.max(1, Math.round(bitmap.getHeight() * scale)));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
