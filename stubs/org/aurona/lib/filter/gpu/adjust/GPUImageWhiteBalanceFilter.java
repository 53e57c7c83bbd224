package org.aurona.lib.filter.gpu.adjust;

import android.graphics.ColorMatrix;

import org.aurona.lib.filter.gpu.father.GPUImageFilter;

/**
 * Stand-in white balance filter (CPU): a positive temperature warms the picture (more red, less
 * blue), a negative one cools it; -1..1, 0 no change.
 */
public class GPUImageWhiteBalanceFilter extends GPUImageFilter {
    private float temperature = 0f;

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    @Override
    protected ColorMatrix getColorMatrix() {
        ColorMatrix matrix = new ColorMatrix();
        // GPUImage takes the temperature in Kelvin, with 5000 as no change, where this stub takes
        // 0.
        matrix.setScale(1 + temperature * 0.2f, 1, 1 - temperature * 0.2f, 1);
        return matrix;
    }
}
