/*
 * Holds a frame bitmap and its reach into the photo on each of the four sides, all final and set
 * once in the constructor.
 */
package com.miribex.potomix.border;

import android.graphics.Bitmap;

/**
 * A composed frame and how far it reaches into the photo on each side, in photo pixels.
 */
public class BorderResult {
    public final Bitmap bitmap;
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public BorderResult(Bitmap bitmap, int left, int top, int right, int bottom) {
        this.bitmap = bitmap;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
