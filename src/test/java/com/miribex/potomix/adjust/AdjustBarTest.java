/*
 * Builds an AdjustBar around a 40x40 picture inside a blank activity and records its confirm and
 * cancel callbacks, in order, in one list. Confirming before any edit must hand back the same
 * pixels. Dragging the curve's midpoint upward must brighten the picture, and cancel must be
 * reported as a marker.
 */
package com.miribex.potomix.adjust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.miribex.potomix.R;
import com.miribex.potomix.TestImages;
import com.miribex.potomix.resource.BarViewControlListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdjustBarTest {

    @Test
    public void curveKeepsOrBrightensThePictureAndCancelIsReported() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bitmap picture = TestImages.quarters(40, 40);
        AdjustBar bar = new AdjustBar(activity, picture);
        activity.setContentView(bar);
        // Idling runs posted work, so the curve view has its size before that size is used for
        // touch positions.
        shadowOf(Looper.getMainLooper()).idle();
        // One list holds both bitmaps and the cancel marker. The indexes 0, 1 and 2 below rely on
        // the order of the clicks.
        final List<Object> heard = new ArrayList<>();
        bar.setBarViewControlListener(new BarViewControlListener() {
            @Override
            public void onBarConfirm(Bitmap bitmap) {
                heard.add(bitmap);
            }

            @Override
            public void onBarCancel() {
                heard.add("cancel");
            }
        });

        bar.findViewById(R.id.adjust_confirm).performClick();
        assertTrue(picture.sameAs((Bitmap) heard.get(0)));

        View curve = ((ViewGroup) bar.findViewById(R.id.adjust_curve)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        float x = curve.getWidth() / 2f;
        // The touch starts at the curve's centre and moves up to a quarter of its height, which
        // lifts the middle of the curve.
        curve.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, curve.getHeight() / 2f, 0));
        curve.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, curve.getHeight() / 4f, 0));
        bar.findViewById(R.id.adjust_confirm).performClick();
        int grey = ((Bitmap) heard.get(1)).getPixel(30, 30);
        // Pixel (30, 30) of the second confirmed bitmap must have a red value above 0x80 + 30,
        // that is 158.
        assertTrue(Color.red(grey) > 0x80 + 30);

        bar.findViewById(R.id.adjust_cancel).performClick();
        assertEquals("cancel", heard.get(2));
    }
}
