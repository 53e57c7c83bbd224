/*
 * Behaves as a HorizontalScrollView that also forwards every scroll offset change to one optional
 * listener.
 */
package com.miribex.potomix.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class MyHorizontalScrollView extends HorizontalScrollView {

    public MyHorizontalScrollView(Context context) {
        this(context, null);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private OnScrollListener listener = null;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Lets the base class react first, then reports the new offsets l and t along with the
        // previous oldl and oldt.
        super.onScrollChanged(l, t, oldl, oldt);
        if(listener != null){
            listener.onScrolled(l,t,oldl,oldt);
        }
    }
    
    public static interface OnScrollListener{
        public void onScrolled(int l, int t, int oldl, int oldt);
    }

    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setOnScrollListener(OnScrollListener listener) {
        this.listener = listener;
    }
}
