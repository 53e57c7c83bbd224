package org.aurona.lib.filter.gpu.adjust;

import org.aurona.lib.filter.gpu.father.GPUImageFilter;

/**
 * Stand-in sharpen filter (CPU): each pixel moves away from the mean of its four neighbours by
 * the sharpness (negative values soften); 0 no change.
 */
public class GPUImageSharpenFilter extends GPUImageFilter {
    private float sharpness = 0f;

    public void setSharpness(float sharpness) {
        this.sharpness = sharpness;
    }

    @Override
    public void filter(int[] pixels, int width, int height) {
        int[] source = pixels.clone();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = source[y * width + x];
                int left = source[y * width + Math.max(x - 1, 0)];
                int right = source[y * width + Math.min(x + 1, width - 1)];
                int up = source[Math.max(y - 1, 0) * width + x];
                int down = source[Math.min(y + 1, height - 1) * width + x];
                int result = p & 0xff000000;
                for (int shift = 16; shift >= 0; shift -= 8) {
                    int c = (p >> shift) & 0xff;
                    float mean = (((left >> shift) & 0xff) + ((right >> shift) & 0xff) + ((up >> shift) & 0xff) + ((down >> shift) & 0xff)) / 4f;
                    // GPUImage weights the centre by 1 + 4 × sharpness and each neighbour by
                    // sharpness, giving c + 4s(c − mean), where this stub moves by only s(c −
                    // mean).
                    result |= blend(c, c + (c - mean) * sharpness) << shift;
                }
                pixels[y * width + x] = result;
            }
        }
    }
}
