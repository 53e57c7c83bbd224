/*
 * Drives PotoSquareActivity end to end under Robolectric, on one activity and one image view whose
 * state carries from step to step. A test picture is saved through BitmapStore, and its file URI
 * goes in the "uri" extra. The test then previews a scene filter and cancels it, switches to the
 * edit panel, turns the picture and crops it, and shares it. Each step works on what the previous
 * one left: the crop gets the turned bitmap, and share saves the cropped one. The crop round trip
 * hands the bitmap over through static BitmapHolder.sourceBitmap, and the result comes back
 * through receiveResult.
 */
package com.miribex.potomix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.miribex.potomix.R;
import com.miribex.potomix.TestImages;
import com.miribex.potomix.util.BitmapStore;
import com.miribex.potomix.view.SquareImageTouchView;

import java.io.File;
import java.time.Duration;

import org.aurona.lib.bitmap.BitmapHolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

@RunWith(RobolectricTestRunner.class)
public class PotoSquareActivityTest {

    @Test
    public void sceneChangesThePictureATurnStaysCentredAndCropGoesThroughCutEditActivity() throws InterruptedException {
        // The picture is written before the activity is built so that loading from the URI finds
        // it. At 300x200 it is not square, so the later crop to a square ratio shows.
        BitmapStore.save("second_source.png", TestImages.quarters(300, 200));
        Uri picture = Uri.fromFile(new File(BitmapStore.getDirectory(), "second_source.png"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PotoSquareActivity.class).putExtra("uri", picture.toString());
        PotoSquareActivity activity = Robolectric.buildActivity(PotoSquareActivity.class, intent).setup().get();
        final SquareImageTouchView image = activity.findViewById(R.id.iv_content);
        // The test waits until the view holds a bitmap, because reading pixel (20, 20) from a null
        // bitmap would throw.
        TestImages.waitFor(() -> image.getImageBitmap() != null);
        int original = image.getImageBitmap().getPixel(20, 20);

        // Picking the food item in the scene panel must change the shown pixel, and cancel must
        // bring back exactly the original value.
        activity.findViewById(R.id.rb_scene).performClick();
        activity.findViewById(R.id.rb_food).performClick();
        assertNotEquals(original, image.getImageBitmap().getPixel(20, 20));
        activity.findViewById(R.id.cancel).performClick();
        assertEquals(original, image.getImageBitmap().getPixel(20, 20));

        // edit tapped while the scene panel is open swaps the panel and keeps the bar open
        activity.findViewById(R.id.rb_scene).performClick();
        activity.findViewById(R.id.rb_edit).performClick();
        // Advancing the main looper 400 ms runs posted and timed panel work before the bar height
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        int open = (int) activity.getResources().getDimension(R.dimen.square_bottom_controller_height);
        // The button group's height must equal the open height from the dimension resource, which
        // shows the bar stayed open while the panel was swapped.
        assertEquals(open, activity.findViewById(R.id.scene_btnGroup).getLayoutParams().height);
        activity.findViewById(R.id.rb_rotate_right).performClick();
        // Laid out at 400x500, the view's centre is (200, 250). After a right turn the display
        // rect's midpoints, (left + right) / 2 and (top + bottom) / 2, must still be there within
        // half a pixel.
        image.layout(0, 0, 400, 500);
        float[] turned = new float[4];
        image.getDisplayRect(turned);
        assertEquals(200, (turned[0] + turned[2]) / 2, 0.5);
        assertEquals(250, (turned[1] + turned[3]) / 2, 0.5);
        activity.findViewById(R.id.rb_crop).performClick();
        // The shadow records startActivity, so the crop screen's intent can be read without
        // running it. The bitmap goes through the static holder rather than the intent, so the
        // test checks that field by identity.
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(CutEditActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(image.getImageBitmap(), BitmapHolder.sourceBitmap);

        // The crop screen is built from the recorded intent. The result it sets is handed back by
        // hand with receiveResult, which makes the main activity show the cropped bitmap.
        CutEditActivity cut = Robolectric.buildActivity(CutEditActivity.class, crop).setup().get();
        ((android.view.ViewGroup) cut.findViewById(R.id.crop_ratio_list)).getChildAt(1).performClick();
        cut.findViewById(R.id.crop_confirm).performClick();
        shadowOf(activity).receiveResult(crop, shadowOf(cut).getResultCode(), shadowOf(cut).getResultIntent());
        Bitmap shown = image.getImageBitmap();
        assertEquals(shown.getWidth(), shown.getHeight());
        assertEquals(Activity.RESULT_OK, shadowOf(cut).getResultCode());

        // share saves the picture, has it scanned and sends no protected MEDIA_MOUNTED broadcast
        activity.findViewById(R.id.editorShare).performClick();
        // The looper is advanced 2 s so that saving and the scan request finish before the share
        // intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        String saved = Uri.parse(share.getStringExtra("uri")).getPath();
        // The saved file's path must be among the paths the media scanner shadow recorded, and the
        // activity must have sent no broadcast at all.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved));
        assertTrue(shadowOf(activity).getBroadcastIntents().isEmpty());
    }
}
