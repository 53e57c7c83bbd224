package org.aurona.lib.filter.gpu.father;

import android.graphics.ColorMatrix;

/**
 * Stand-in for a GPUImage filter. No GPU renderer runs here: the stand-in filters the picture's
 * pixels on the CPU through a colour matrix (identity: no change), and mix is the share of the
 * filtered colour, 0..1.
 */
public class GPUImageFilter {
    private float mix = 1f;

    public void setMix(float mix) {
        this.mix = mix;
    }

    /** The colour matrix of this filter; the identity leaves the picture as it is. */
    protected ColorMatrix getColorMatrix() {
        return new ColorMatrix();
    }

    /** Filters ARGB pixels in place. */
    public void filter(int[] pixels, int width, int height) {
        float[] m = getColorMatrix().getArray();
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int a = p >>> 24, r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
            int nr = blend(r, m[0] * r + m[1] * g + m[2] * b + m[3] * a + m[4]);
            int ng = blend(g, m[5] * r + m[6] * g + m[7] * b + m[8] * a + m[9]);
            int nb = blend(b, m[10] * r + m[11] * g + m[12] * b + m[13] * a + m[14]);
            pixels[i] = (a << 24) | (nr << 16) | (ng << 8) | nb;
        }
    }

    /** The source value moved by the mix share towards the filtered one, within 0..255. */
    protected int blend(int source, float filtered) {
        float value = source + (Math.max(0, Math.min(255, filtered)) - source) * mix;
        return Math.round(Math.max(0, Math.min(255, value)));
    }
}
