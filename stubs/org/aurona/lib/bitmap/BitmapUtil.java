package org.aurona.lib.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the bitmap library's loaders: a bitmap from an asset or a drawable resource, null
 * when it cannot be read.
 */
public class BitmapUtil {

    public static Bitmap getImageFromAsset(Resources res, String path) {
        if (path == null) {
            return null;
        }
        try (InputStream in = res.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    public static Bitmap readResource(Resources res, int id) {
        return BitmapFactory.decodeResource(res, id);
    }
}
