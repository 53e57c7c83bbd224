package jp.co.cyberagent.android.gpuimage;

import android.content.Context;

/**
 * Stand-in for GPUImage's native library loader. No GPU native library runs here: the filter
 * stand-in renders on the CPU, so there is nothing to load.
 */
public class GPUImageNativeLibrary {

    public static void initGpuNativeLibrary(Context context) {
    }
}
