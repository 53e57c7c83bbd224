package org.aurona.lib.filter.gpu.adjust;

import android.graphics.ColorMatrix;

import org.aurona.lib.filter.gpu.father.GPUImageFilter;

/**
 * Stand-in exposure filter (CPU): multiplies each channel by 2 to the exposure; 0 no change.
 */
public class GPUImageExposureFilter extends GPUImageFilter {
    private float exposure = 0f;

    public void setExposure(float exposure) {
        this.exposure = exposure;
    }

    @Override
    protected ColorMatrix getColorMatrix() {
        ColorMatrix matrix = new ColorMatrix();
        float scale = (float) Math.pow(2, exposure);
        matrix.setScale(scale, scale, scale, 1);
        return matrix;
    }
}
