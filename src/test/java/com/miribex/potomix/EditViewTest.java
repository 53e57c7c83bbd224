/*
 * Drives an EditView hosted in a bare activity and checks what its buttons report through
 * EditResultListener. open builds the view, gives it a picture and records every callback in the
 * heard list in call order, so each test reads results by index: a confirm adds the bitmap itself,
 * while cancel and crop add marker strings. Tests click views by id and then inspect the listener
 * record, the picture view's scale or the bitmap the picture view holds.
 */
package com.miribex.potomix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;

import com.miribex.potomix.activity.CutEditActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import imagezoom.ImageViewTouch;

import org.aurona.lib.bitmap.BitmapHolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditViewTest {
    /**
     * One list per test instance; the second EditView in the mirror test writes into it too, which
     * is why its crop is read at index 2.
     */
    private final List<Object> heard = new ArrayList<>();

    private EditView open(Bitmap picture) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditView editView = new EditView(activity);
        activity.setContentView(editView);
        editView.setSrcBitmap(picture);
        editView.setEditResultListener(new EditView.EditResultListener() {
            @Override
            public void onConfirm(Bitmap bitmap) {
                heard.add(bitmap);
            }

            @Override
            public void onCancel() {
                heard.add("cancel");
            }

            @Override
            public void onCrop(Bitmap bitmap) {
                heard.add("crop");
            }
        });
        // Runs the main-looper work due within 400 ms so anything the view posted while it was
        // being set up has run before the first click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return editView;
    }

    @Test
    public void rightTurnThenConfirmGivesTheTurnedPicture() {
        Bitmap source = TestImages.quarters(300, 200);
        EditView editView = open(source);
        editView.findViewById(R.id.item_right90).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        editView.findViewById(R.id.fl_sure).performClick();

        // onConfirm is the only callback that stores a Bitmap, and it is the first entry because
        // nothing else reported before the confirm.
        Bitmap turned = (Bitmap) heard.get(0);
        // Width and height swap: the 300x200 source comes back as 200x300.
        assertEquals(200, turned.getWidth());
        assertEquals(300, turned.getHeight());
        // a clockwise quarter turn keeps the whole picture: each corner comes from the one before
        assertEquals(source.getPixel(0, 199), turned.getPixel(0, 0));
        assertEquals(source.getPixel(0, 0), turned.getPixel(199, 0));
        assertEquals(source.getPixel(299, 0), turned.getPixel(199, 299));
        assertEquals(source.getPixel(299, 199), turned.getPixel(0, 299));
    }

    @Test
    public void mirrorThenCancelReturnsToTheConfirmedStateAndCropIsReported() {
        EditView editView = open(TestImages.quarters(300, 200));
        android.view.View picture = editView.findViewById(R.id.edit_main_view);
        // Confirming first puts the bitmap at index 0, so the cancel that follows is checked at
        // index 1.
        editView.findViewById(R.id.fl_sure).performClick();
        editView.findViewById(R.id.item_mirrorH).performClick();
        // A horizontal mirror shows as a negative x scale on the picture view; cancel sets it back
        // to 1.
        assertEquals(-1f, picture.getScaleX(), 0f);
        editView.findViewById(R.id.fl_cancel).performClick();
        assertEquals(1f, picture.getScaleX(), 0f);
        assertSame("cancel", heard.get(1));

        EditView second = open(TestImages.quarters(300, 200));
        second.findViewById(R.id.item_crop).performClick();
        assertSame("crop", heard.get(2));
    }

    @Test
    public void cancelAfterACutResultKeepsTheShownPictureAlive() {
        EditView editView = open(TestImages.quarters(300, 200));
        // CutEditActivity takes its input from the static BitmapHolder rather than from the
        // EditView; the assertion below shows its confirmed result ends up on the EditView's
        // picture.
        BitmapHolder.sourceBitmap = TestImages.quarters(300, 200);
        CutEditActivity cut = Robolectric.buildActivity(CutEditActivity.class).setup().get();
        cut.findViewById(R.id.crop_confirm).performClick();
        ImageViewTouch picture = editView.findViewById(R.id.edit_main_view);
        assertSame(BitmapHolder.resultBitmap, picture.getImageBitmap());
        editView.findViewById(R.id.fl_cancel).performClick();
        // Cancel must leave the bitmap on screen usable, since a recycled bitmap can no longer be
        // drawn.
        assertFalse(picture.getImageBitmap().isRecycled());
    }
}
