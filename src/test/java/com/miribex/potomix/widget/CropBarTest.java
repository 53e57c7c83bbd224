/*
 * Runs the crop bar and the crop screen under Robolectric on a 300 by 200 test picture and checks
 * what each hands back. The first test reaches the bar through a saved file and its Uri, picks a
 * ratio and reads the crop from the bar's listener. The second passes the picture through
 * BitmapHolder and checks the result intent, the file it names and the static result listener.
 */
package com.miribex.potomix.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.miribex.potomix.R;
import com.miribex.potomix.TestImages;
import com.miribex.potomix.activity.CutEditActivity;
import com.miribex.potomix.util.BitmapStore;

import java.io.File;

import org.aurona.lib.bitmap.BitmapHolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CropBarTest {

    @Test
    public void squareRatioCutsTheMiddleSquare() {
        Bitmap source = TestImages.quarters(300, 200);
        // CropBar is given only a Uri, so the picture must already exist as a file with this name
        // in BitmapStore's directory.
        BitmapStore.save("crop_test", source);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CropBar bar = new CropBar(activity, Uri.fromFile(new File(BitmapStore.getDirectory(), "crop_test")));
        activity.setContentView(bar);
        // A one-element array lets the anonymous listener pass the bitmap out; it stays null if
        // confirm never reaches onConfirm.
        final Bitmap[] cut = new Bitmap[1];
        bar.setOnCropBarClickListner(new CropBar.OnCropBarClickListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm(Bitmap bitmap) {
                cut[0] = bitmap;
            }
        });
        // Runs the tasks queued on the main looper, so anything the bar posted there has run
        // before its list children are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) bar.findViewById(R.id.crop_ratio_list)).getChildAt(1).performClick();
        bar.findViewById(R.id.crop_confirm).performClick();

        // A centred square cut from 300 by 200 is 200 by 200 and starts at x = 50. So cut (10, 10)
        // must equal source (60, 10), and cut (190, 190) must equal source (240, 190), which
        // proves the cut is not taken from the left edge.
        assertEquals(200, cut[0].getWidth());
        assertEquals(200, cut[0].getHeight());
        assertEquals(source.getPixel(60, 10), cut[0].getPixel(10, 10));
        assertEquals(source.getPixel(240, 190), cut[0].getPixel(190, 190));
    }

    @Test
    public void cutEditActivityReturnsTheCropToItsCallerAndListener() {
        // Set before the activity is built, because setup() runs the whole start-up at once and no
        // later step supplies a picture.
        BitmapHolder.sourceBitmap = TestImages.quarters(300, 200);
        final Bitmap[] heard = new Bitmap[1];
        // The listener is registered on the class, not on an instance, so it is in place before
        // the activity exists.
        CutEditActivity.resultListener(new CutEditActivity.ResultListener() {
            @Override
            public void onImageReady(Bitmap bitmap) {
                heard[0] = bitmap;
            }
        });
        CutEditActivity activity = Robolectric.buildActivity(CutEditActivity.class).setup().get();
        // Confirms with no ratio chosen; the width check below expects the full 300-pixel width to
        // be kept.
        activity.findViewById(R.id.crop_confirm).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        Uri path = data.getParcelableExtra("result_path");
        // Decoding the named file proves that a readable image was written there, not just that a
        // path came back.
        assertNotNull(android.graphics.BitmapFactory.decodeFile(path.getPath()));
        // The bitmaps are compared with equals, so the listener must have been given the bitmap
        // left in BitmapHolder.resultBitmap.
        assertEquals(BitmapHolder.resultBitmap, heard[0]);
        assertEquals(300, heard[0].getWidth());
    }
}
