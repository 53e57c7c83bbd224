/*
 * A filter entry that keeps its own filter type, source bitmap and mix strength, and renders a
 * filtered bitmap when asked. Its setters store the type and bitmap both in the parent and in
 * local fields. process either hands back the cached result or runs the filter through applyFilter
 * and caches the bitmap the listener delivers.
 */
package com.miribex.potomix.ui.filterbar;

import android.content.Context;
import android.graphics.Bitmap;

import org.aurona.instafilter.InstaFilterUtils;
import org.aurona.instafilter.item.FilterItemRes;
import org.aurona.lib.filter.gpu.GPUFilterType;
import org.aurona.lib.filter.gpu.father.GPUImageFilter;
import org.aurona.lib.filter.listener.OnPostFilteredListener;
import org.aurona.lib.resource.BitmapCallback;

public class MixableFilterItem extends FilterItemRes {

    /**
     * An integer percentage, 100 by default, that applyFilter turns into a fractional mix.
     */
    private int mixLevel = 100;

    private GPUFilterType filterType = GPUFilterType.NOFILTER;

    private Bitmap sourceBitmap = null;

    private Bitmap filteredBitmap = null;
    public static void applyFilter(Context context, Bitmap bitmap,GPUFilterType type,int mixLevel,OnPostFilteredListener listener) {
        GPUImageFilter filter = InstaFilterUtils.createFilter(context, type);
        // Dividing by 100f keeps the fraction: a mixLevel of 45 gives 0.45, whereas integer
        // division would give 0.
        filter.setMix(mixLevel/100f);
        InstaFilterUtils.filterAsync(bitmap,filter,listener);
    }

    @Override
    public GPUFilterType getFilterType() {
        // The parent's value is fetched but not used; the method returns the local field, which
        // setFilterType keeps in step.
        super.getFilterType();
        return filterType;
    }


    public void setMix(int value)
    {
        mixLevel = value;
    }
    @Override
    public void setSourceBitmap(Bitmap sourceBitmap) {
        super.setSourceBitmap(sourceBitmap);
        this.sourceBitmap = sourceBitmap;
    }

    @Override
    public void setFilterType(GPUFilterType filterType) {
        super.setFilterType(filterType);
        this.filterType = filterType;
    }

    // Hands out the cached filtered bitmap, or filters the source bitmap first.
    @Override
    public void process(final BitmapCallback consumer) {

        // A recycled bitmap can no longer be drawn, so it forces a fresh filter run instead of
        // being handed out.
        if (filteredBitmap != null && !filteredBitmap.isRecycled()) {
            consumer.onBitmapReady(filteredBitmap);
        } else {
            try {
                // A null sourceBitmap makes this lock throw, and the catch below only prints the
                // error, so the consumer is never called.
                synchronized(sourceBitmap) {
                    applyFilter(context,sourceBitmap,filterType,mixLevel,new OnPostFilteredListener() {
                        @Override
                        public void postFiltered(Bitmap bitmap) {
                            // The result is cached before the consumer is called, so later process
                            // calls return it without filtering again.
                            filteredBitmap = bitmap;
                            consumer.onBitmapReady(filteredBitmap);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
