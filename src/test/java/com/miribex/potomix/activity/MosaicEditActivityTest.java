/*
 * Drives MosaicEditActivity through touch strokes on its MosaicCustomView: strokes paint over the
 * picture, undo and redo walk through strokes, the eraser brings back the source, a style pick
 * changes what is painted, and ok hands the result back. The picture goes in through
 * BitmapHolder.sourceBitmap and the result comes out through BitmapHolder.resultBitmap. touch
 * converts picture coordinates to view coordinates, so every assertion can name the picture pixel
 * that a stroke crossed.
 */
package com.miribex.potomix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.miribex.potomix.R;
import com.miribex.potomix.TestImages;
import com.miribex.potomix.ui.view.mosaic.MosaicCustomView;

import org.aurona.lib.bitmap.BitmapHolder;
import org.aurona.lib.resource.widget.WBHorizontalListView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MosaicEditActivityTest {
    private Bitmap source;
    private MosaicEditActivity activity;
    private MosaicCustomView view;

    @Before
    public void start() {
        // At 200x200 each quarter is 100 px square, and touch assumes a 200 px picture.
        source = TestImages.quarters(200, 200);
        BitmapHolder.sourceBitmap = source;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MosaicEditActivity.class)
                .putExtra("srcPath", Uri.parse("file:///sdcard/a.jpg"));
        activity = Robolectric.buildActivity(MosaicEditActivity.class, intent).setup().get();
        view = activity.findViewById(R.id.mcv_content);
    }

    /** A touch at image point (x, y); a point off the picture lands outside it. */
    private void touch(int action, float x, float y) {
        // Assumes the picture is scaled to fit and centred: for a 400x600 view the scale is 2,
        // left is 0 and top is 100, so picture point (20, 100) becomes view point (40, 300).
        float scale = Math.min(view.getWidth() / 200f, view.getHeight() / 200f);
        float left = (view.getWidth() - 200 * scale) / 2;
        float top = (view.getHeight() - 200 * scale) / 2;
        long t = SystemClock.uptimeMillis();
        // All events share one timestamp, so the view gets positions and no timing.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, left + x * scale, top + y * scale, 0));
    }

    /** A horizontal drag across the picture at image row y. */
    private void drag(int y) {
        touch(MotionEvent.ACTION_DOWN, 20, y);
        // Two moves give the stroke a path from x 20 to 180 that crosses columns 50 and 100 on row
        // y.
        touch(MotionEvent.ACTION_MOVE, 100, y);
        touch(MotionEvent.ACTION_MOVE, 180, y);
        touch(MotionEvent.ACTION_UP, 180, y);
    }

    @Test
    public void strokesPaintUndoRedoEraseAndReturnTheResult() {
        View undo = activity.findViewById(R.id.iv_previous_step);
        View redo = activity.findViewById(R.id.iv_next_step);
        assertFalse(undo.isSelected());
        drag(100);
        Bitmap painted = view.getEditResult();
        // The stroke changes row 100 but leaves row 20, 80 px away, untouched.
        assertNotEquals(source.getPixel(50, 100), painted.getPixel(50, 100));
        assertEquals(source.getPixel(50, 20), painted.getPixel(50, 20));
        // The undo and redo icons are selected only while a step in that direction is available.
        assertTrue(undo.isSelected());

        undo.performClick();
        assertEquals(source.getPixel(50, 100), view.getEditResult().getPixel(50, 100));
        assertFalse(undo.isSelected());
        assertTrue(redo.isSelected());
        redo.performClick();
        assertEquals(painted.getPixel(50, 100), view.getEditResult().getPixel(50, 100));
        assertFalse(redo.isSelected());

        activity.findViewById(R.id.cb_eraser).performClick();
        // With the eraser on, the same stroke brings back the source pixels.
        drag(100);
        assertEquals(source.getPixel(50, 100), view.getEditResult().getPixel(50, 100));
        // unchecking the eraser paints again
        activity.findViewById(R.id.cb_eraser).performClick();
        drag(60);
        assertNotEquals(source.getPixel(50, 60), view.getEditResult().getPixel(50, 60));

        activity.findViewById(R.id.iv_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result pixel on row 100 matches the source because the eraser cleared that stroke
        // before ok.
        assertEquals(source.getPixel(50, 100), BitmapHolder.resultBitmap.getPixel(50, 100));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aGestureOffThePictureStartsNoStrokeAndALiftOffItEndsTheRedoHistory() {
        View redo = activity.findViewById(R.id.iv_next_step);
        drag(100);
        activity.findViewById(R.id.iv_previous_step).performClick();
        // pressed off the picture, then moved across it: nothing is painted, redo stays
        touch(MotionEvent.ACTION_DOWN, -1000, 60);
        touch(MotionEvent.ACTION_MOVE, 20, 60);
        touch(MotionEvent.ACTION_MOVE, 180, 60);
        touch(MotionEvent.ACTION_UP, 180, 60);
        assertEquals(source.getPixel(100, 60), view.getEditResult().getPixel(100, 60));
        assertTrue(redo.isSelected());

        touch(MotionEvent.ACTION_DOWN, 20, 140);
        touch(MotionEvent.ACTION_MOVE, 180, 140);
        // A stroke that began on the picture is kept even when lifted off it, and committing a new
        // stroke clears the redo history.
        touch(MotionEvent.ACTION_UP, 1000, 140);
        assertNotEquals(source.getPixel(100, 140), view.getEditResult().getPixel(100, 140));
        assertFalse(redo.isSelected());
        assertFalse(view.getForwardStatus());
    }

    @Test
    public void aStylePickChangesWhatAStrokePaints() {
        WBHorizontalListView styles = activity.findViewById(R.id.hlv_mosaic_style_bar);
        // 26 styles are listed; the test pairs child 14 with the texture asset
        // mosaic/style_one.jpg read below.
        assertEquals(26, styles.getChildCount());
        styles.getChildAt(14).performClick();
        drag(60);
        Bitmap style = org.aurona.lib.bitmap.BitmapUtil.getImageFromAsset(activity.getResources(), "mosaic/style_one.jpg");
        // Picture pixel (100, 60), under the stroke, takes the texture's pixel (20, 20).
        assertEquals(style.getPixel(20, 20), view.getEditResult().getPixel(100, 60));
    }

    @Test
    public void withoutAPictureTheScreenClosesWithAToast() {
        MosaicEditActivity bare = Robolectric.buildActivity(MosaicEditActivity.class).setup().get();
        // Built with no extras, the screen finishes straight away and shows a toast.
        assertTrue(bare.isFinishing());
        assertEquals(bare.getString(R.string.image_does_not_exist), ShadowToast.getTextOfLatestToast());
    }
}
