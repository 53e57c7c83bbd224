package org.aurona.lib.filter.gpu.father;

import java.util.List;

/**
 * Stand-in for a GPUImage filter group: its filters apply in order.
 */
public class GPUImageFilterGroup extends GPUImageFilter {
    private final List<GPUImageFilter> filters;

    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        this.filters = filters;
    }

    public void addFilter(GPUImageFilter filter) {
        filters.add(filter);
    }

    public void removeAllFilters() {
        filters.clear();
    }

    @Override
    public void filter(int[] pixels, int width, int height) {
        for (GPUImageFilter filter : filters) {
            filter.filter(pixels, width, height);
        }
    }
}
