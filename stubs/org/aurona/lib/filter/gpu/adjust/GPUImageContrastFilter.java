package org.aurona.lib.filter.gpu.adjust;

import android.graphics.ColorMatrix;

import org.aurona.lib.filter.gpu.father.GPUImageFilter;

/**
 * Stand-in contrast filter (CPU): scales each channel's distance from mid-grey; 1 no change.
 */
public class GPUImageContrastFilter extends GPUImageFilter {
    private float contrast = 1f;

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    @Override
    protected ColorMatrix getColorMatrix() {
        float c = contrast, add = 127.5f * (1 - c);
        return new ColorMatrix(new float[]{c, 0, 0, 0, add, 0, c, 0, 0, add, 0, 0, c, 0, add, 0, 0, 0, 1, 0});
    }
}
