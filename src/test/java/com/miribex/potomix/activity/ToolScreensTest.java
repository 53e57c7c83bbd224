/*
 * Tests the angle, stretch and share screens. The angle and stretch screens take their input from
 * static BitmapHolder.sourceBitmap and put their output in BitmapHolder.resultBitmap before
 * finishing with RESULT_OK, so every test sets the source before it builds a screen. The holder is
 * static, so a picture left by one test is still there in the next, and that is why the no-picture
 * test clears it explicitly. The angle view test lays the view out by hand and compares drawn
 * pixels with source pixels to check where the picture is placed.
 */
package com.miribex.potomix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.miribex.potomix.R;
import com.miribex.potomix.TestImages;
import com.miribex.potomix.ui.view.AngleAdjustView;

import org.aurona.lib.bitmap.BitmapHolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToolScreensTest {

    @Test
    public void angleOkReturnsTheSkewedPictureOrTheSameOneWithoutSkew() {
        Bitmap source = TestImages.quarters(120, 80);
        // Set before buildActivity so the screen finds the picture while it is created.
        BitmapHolder.sourceBitmap = source;
        AngleAdjustActivity straight = Robolectric.buildActivity(AngleAdjustActivity.class).setup().get();
        // With the seek bar untouched, OK must return a bitmap with exactly the source's pixels;
        // sameAs compares pixels, not identity.
        straight.findViewById(R.id.angle_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(straight).getResultCode());
        assertTrue(source.sameAs(BitmapHolder.resultBitmap));

        AngleAdjustActivity skewed = Robolectric.buildActivity(AngleAdjustActivity.class).setup().get();
        View seekBar = skewed.findViewById(R.id.angle_seekbar);
        // The seek bar is drawn into an offscreen canvas before and after the touch, so its
        // drawing code runs as it would on screen.
        Canvas screen = new Canvas(Bitmap.createBitmap(seekBar.getWidth(), seekBar.getHeight(), Bitmap.Config.ARGB_8888));
        seekBar.draw(screen);
        long t = SystemClock.uptimeMillis();
        // A tap at 90% of the bar's width, made of DOWN and UP at the same point, moves the bar
        // well away from its no-skew position.
        seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, seekBar.getWidth() * 0.9f, 10, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, seekBar.getWidth() * 0.9f, 10, 0));
        seekBar.draw(screen);
        skewed.findViewById(R.id.angle_ok).performClick();
        assertFalse(source.sameAs(BitmapHolder.resultBitmap));
        // In the 120x80 skewed result, the top-right pixel (119, 1) must be fully transparent. The
        // skew leaves that corner uncovered rather than filling it.
        assertEquals(0, Color.alpha(BitmapHolder.resultBitmap.getPixel(119, 1)));
    }

    @Test
    public void theAngleViewDrawsThePictureUnskewedInsideItsPadding() {
        Bitmap source = TestImages.quarters(100, 100);
        AngleAdjustView view = new AngleAdjustView(RuntimeEnvironment.getApplication());
        view.setImageBitmap(source);
        view.setPadding(10, 10, 10, 10);
        // With 10 px padding in a 120x120 layout, the content area is 100x100, the same size as
        // the picture. Source (x, y) must therefore land at screen (x + 10, y + 10), for example
        // (97, 2) at (107, 12). The four samples sit just inside each corner.
        view.layout(0, 0, 120, 120);
        Bitmap screen = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        assertEquals(source.getPixel(2, 2), screen.getPixel(12, 12));
        assertEquals(source.getPixel(97, 2), screen.getPixel(107, 12));
        assertEquals(source.getPixel(2, 97), screen.getPixel(12, 107));
        assertEquals(source.getPixel(97, 97), screen.getPixel(107, 107));
    }

    @Test
    public void stretchMakesTheBandTallerAndKeepsTheRowsAbove() {
        Bitmap source = TestImages.quarters(100, 100);
        BitmapHolder.sourceBitmap = source;
        StretchLegsActivity activity = Robolectric.buildActivity(StretchLegsActivity.class).setup().get();
        ((SeekBar) activity.findViewById(R.id.stretch_amount)).setProgress(40);
        activity.findViewById(R.id.stretch_ok).performClick();
        Bitmap stretched = BitmapHolder.resultBitmap;
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(110, stretched.getHeight());
        // Row 40 lies above the stretched band and keeps its pixel. The last source row, 99, moves
        // down by the 10 added rows to 109.
        assertEquals(source.getPixel(10, 40), stretched.getPixel(10, 40));
        assertEquals(source.getPixel(90, 99), stretched.getPixel(90, 109));
    }

    @Test
    public void withoutAPictureTheToolScreensFinishWithoutAResult() {
        // Cleared explicitly because the static holder still has whatever an earlier test left.
        BitmapHolder.sourceBitmap = null;
        Activity angle = Robolectric.buildActivity(AngleAdjustActivity.class).setup().get();
        Activity stretch = Robolectric.buildActivity(StretchLegsActivity.class).setup().get();
        // Both screens must finish during setup and report RESULT_CANCELED when there is no source
        // picture.
        assertTrue(angle.isFinishing() && stretch.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(angle).getResultCode());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(stretch).getResultCode());
    }

    @Test
    public void shareStartsAChooserWithThePicture() {
        // Only the URI string is passed on, so the file does not have to exist.
        Uri uri = Uri.parse("file:///sdcard/PotoMix/a.jpg");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).putExtra("uri", uri.toString());
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        activity.findViewById(R.id.share_button).performClick();
        // The share button must start a chooser that wraps an image/jpeg ACTION_SEND whose
        // EXTRA_STREAM equals the URI the screen was given.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
