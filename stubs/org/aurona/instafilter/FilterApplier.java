package org.aurona.instafilter;

import android.content.Context;
import android.graphics.Bitmap;

import org.aurona.lib.filter.gpu.GPUFilterType;
import org.aurona.lib.filter.gpu.father.GPUImageFilter;
import org.aurona.lib.filter.gpu.father.GPUImageFilterGroup;

/**
 * Stand-in for the filter library's synchronous filtering: a new bitmap, the input left as it is.
 */
public class FilterApplier {

    public static Bitmap applyFilterGroup(Bitmap bitmap, GPUImageFilterGroup group) {
        return filter(bitmap, group);
    }

    public static Bitmap applyFilter(Context context, Bitmap bitmap, GPUFilterType type) {
        return filter(bitmap, InstaFilterUtils.createFilter(context, type));
    }

    static Bitmap filter(Bitmap bitmap, GPUImageFilter filter) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        filter.filter(pixels, width, height);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
