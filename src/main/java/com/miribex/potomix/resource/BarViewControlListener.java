/*
 * Two callbacks a tool bar calls: confirm with the finished bitmap, or cancel.
 */
package com.miribex.potomix.resource;

import android.graphics.Bitmap;

/**
 * Hears a tool bar's confirm, with the edited picture, and its cancel.
 */
public interface BarViewControlListener {
    void onBarConfirm(Bitmap bitmap);

    void onBarCancel();
}
