package org.aurona.instafilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.os.Handler;
import android.os.Looper;

import org.aurona.lib.filter.gpu.GPUFilterType;
import org.aurona.lib.filter.gpu.father.GPUImageFilter;
import org.aurona.lib.filter.listener.OnPostFilteredListener;

/**
 * Stand-in for the filter library's helpers. NOFILTER is the identity; every other type is one
 * plain colour matrix picked from its place in GPUFilterType: grey, a faded tone or a full
 * colour, each tinted by a hue of its own. It copies no real filter's look.
 */
public class InstaFilterUtils {

    public static GPUImageFilter createFilter(Context context, final GPUFilterType type) {
        if (type == GPUFilterType.NOFILTER) {
            return new GPUImageFilter();
        }
        return new GPUImageFilter() {
            @Override
            protected ColorMatrix getColorMatrix() {
                int n = type.ordinal();
                ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation(n % 3 * 0.5f);
                int tint = Color.HSVToColor(new float[]{n * 37 % 360, 0.4f, 1f});
                ColorMatrix scale = new ColorMatrix();
                scale.setScale(Color.red(tint) / 255f, Color.green(tint) / 255f, Color.blue(tint) / 255f, 1);
                matrix.postConcat(scale);
                return matrix;
            }
        };
    }

    /** Filters a copy off the main thread; the result reaches the listener on the main thread. */
    public static void filterAsync(final Bitmap bitmap, final GPUImageFilter filter, final OnPostFilteredListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap result = FilterApplier.filter(bitmap, filter);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.postFiltered(result);
                    }
                });
            }
        }).start();
    }
}
