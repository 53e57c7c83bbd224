package org.aurona.lib.bitmap;

import android.graphics.Bitmap;

/**
 * Stand-in for the library's bitmap hand-over: the editor puts the picture in sourceBitmap before
 * it starts a tool screen, and the tool screen leaves its result in resultBitmap.
 */
public class BitmapHolder {
    public static Bitmap sourceBitmap;
    public static Bitmap resultBitmap;
}
