/*
 * An ImageView with nothing of its own; the constructor only passes the context and XML attributes
 * to ImageView.
 */
package com.miribex.potomix;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The icon of a tool in the edit panel's tool row.
 */
public class BorderImageView extends ImageView {

    public BorderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
