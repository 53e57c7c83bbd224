package org.aurona.instafilter.item;

import android.graphics.Bitmap;

import org.aurona.instafilter.InstaFilterUtils;
import org.aurona.lib.filter.gpu.GPUFilterType;
import org.aurona.lib.filter.listener.OnPostFilteredListener;
import org.aurona.lib.resource.BitmapCallback;
import org.aurona.lib.resource.WBImageRes;

/**
 * Stand-in for the filter library's filter item: a filter type, a source bitmap to preview it on,
 * its label's look and whether it is selected.
 */
public class FilterItemRes extends WBImageRes {
    private GPUFilterType filterType = GPUFilterType.NOFILTER;
    private Bitmap sourceBitmap;
    private boolean textVisible;
    private int textColor = 0xFFFFFFFF;
    private boolean selected;

    public GPUFilterType getFilterType() {
        return filterType;
    }

    public void setFilterType(GPUFilterType filterType) {
        this.filterType = filterType;
    }

    public void setSourceBitmap(Bitmap sourceBitmap) {
        this.sourceBitmap = sourceBitmap;
    }

    public boolean isTextVisible() {
        return textVisible;
    }

    public void setTextVisible(boolean textVisible) {
        this.textVisible = textVisible;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** Hands on the source bitmap filtered by this item's type. */
    public void process(final BitmapCallback callback) {
        InstaFilterUtils.filterAsync(sourceBitmap, InstaFilterUtils.createFilter(context, filterType), new OnPostFilteredListener() {
            @Override
            public void postFiltered(Bitmap bitmap) {
                callback.onBitmapReady(bitmap);
            }
        });
    }
}
