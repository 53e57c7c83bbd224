/*
 * Drives EditorActivity end to end: it loads a picture from an intent, tool panels change the
 * shown bitmap, confirmed changes become undo and redo steps, and tool screens and sharing hand
 * bitmaps out and back. Each test opens the activity with a PNG of the quarters picture written
 * through BitmapStore, then waits until the picture view holds a bitmap, because loading completes
 * later on the main thread. Assertions read pixel (20, 20), inside the source's top-left quarter,
 * and the selected state of the undo and redo icons, which marks that a step is available.
 */
package com.miribex.potomix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miribex.potomix.R;
import com.miribex.potomix.TestImages;
import com.miribex.potomix.application.PotoMixApplication;
import com.miribex.potomix.ui.square.SquareBar;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {
    private final Bitmap source = TestImages.quarters(300, 200);

    private Uri pictureFile() {
        // Each call rewrites the same file name, so both ways of opening in the first test read
        // identical content.
        BitmapStore.save("editor_source.png", source);
        return Uri.fromFile(new File(BitmapStore.getDirectory(), "editor_source.png"));
    }

    private EditorActivity open(Intent intent) throws InterruptedException {
        final EditorActivity activity = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        final SquareImageTouchView image = activity.findViewById(R.id.iv_content);
        // Without this wait the shown bitmap is still null when the first assertion runs.
        TestImages.waitFor(() -> image.getImageBitmap() != null);
        return activity;
    }

    private Intent withPicture() {
        // Passes the file Uri as a Parcelable extra; the other way, used in the first test, passes
        // type "uri" with the Uri as a string.
        return new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class).putExtra("SelectPicturePath", pictureFile());
    }

    private static Bitmap shown(Activity activity) {
        return ((SquareImageTouchView) activity.findViewById(R.id.iv_content)).getImageBitmap();
    }

    /** Moves the clock on, as a person does between two steps. */
    private static void later() {
        // Runs every main-looper task due within one second, so work posted by the previous step
        // is done before the next tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A tap at a slider's right end; the slider reads its progress when it draws. */
    private static void slideToTheEnd(View seekBar) {
        // Lets the slider lay out first, because its width decides where the tap lands.
        shadowOf(Looper.getMainLooper()).idle();
        // Bitmap.createBitmap rejects a zero size, so a slider that is not yet measured still gets
        // a 1x1 canvas.
        Canvas screen = new Canvas(Bitmap.createBitmap(Math.max(1, seekBar.getWidth()), Math.max(1, seekBar.getHeight()), Bitmap.Config.ARGB_8888));
        seekBar.draw(screen);
        long t = SystemClock.uptimeMillis();
        // A down and an up with one timestamp, at the last pixel of the width and 5 px from the
        // top, make a tap rather than a drag.
        seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, seekBar.getWidth() - 1, 5, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, seekBar.getWidth() - 1, 5, 0));
        // This second draw is the one that picks up the progress set by the tap.
        seekBar.draw(screen);
    }

    @Test
    public void opensFromEitherExtraOrToastsWithoutOne() throws InterruptedException {
        EditorActivity fromPath = open(withPicture());
        assertEquals(310, shown(fromPath).getWidth());
        assertFalse(fromPath.findViewById(R.id.img_undo).isSelected());

        Intent byString = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class).putExtra("type", "uri").putExtra("uri", pictureFile().toString());
        assertEquals(310, shown(open(byString)).getWidth());

        // With no extras at all, the activity shows the image_does_not_exist toast instead of
        // loading a picture.
        Robolectric.buildActivity(EditorActivity.class).setup();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.image_does_not_exist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sceneOkAddsAStepThatUndoAndRedoWalkAndCancelRestores() throws InterruptedException {
        EditorActivity activity = open(withPicture());
        int original = shown(activity).getPixel(20, 20);
        later();
        activity.findViewById(R.id.rb_scene).performClick();
        activity.findViewById(R.id.rb_cloudy).performClick();
        // The cloudy scene changes the preview at once; only ok turns it into an undo step.
        int scened = shown(activity).getPixel(20, 20);
        assertNotEquals(original, scened);
        activity.findViewById(R.id.ok).performClick();
        assertTrue(activity.findViewById(R.id.img_undo).isSelected());

        later();
        // view_left undoes and view_right redoes, each swapping the shown bitmap to the
        // neighbouring step.
        activity.findViewById(R.id.view_left).performClick();
        assertEquals(original, shown(activity).getPixel(20, 20));
        assertTrue(activity.findViewById(R.id.img_redo).isSelected());
        activity.findViewById(R.id.view_right).performClick();
        assertEquals(scened, shown(activity).getPixel(20, 20));

        later();
        activity.findViewById(R.id.rb_scene).performClick();
        activity.findViewById(R.id.rb_night).performClick();
        // Cancel drops the night preview and shows the last confirmed step again.
        activity.findViewById(R.id.cancel).performClick();
        assertEquals(scened, shown(activity).getPixel(20, 20));

        // undo with the panel open: the panel goes on from the undone picture
        activity.findViewById(R.id.rb_scene).performClick();
        activity.findViewById(R.id.view_left).performClick();
        activity.findViewById(R.id.rb_cloudy).performClick();
        // The open panel applies cloudy again, now to the undone original, which gives the same
        // pixel as the first cloudy step.
        assertEquals(scened, shown(activity).getPixel(20, 20));
        activity.findViewById(R.id.cancel).performClick();
        // Cancel returns to the undone picture, not to the step that was shown when the panel
        // opened.
        assertEquals(original, shown(activity).getPixel(20, 20));
    }

    @Test
    public void aSecondToolTappedWhileAPanelIsOpenKeepsTheBarOpen() throws InterruptedException {
        EditorActivity activity = open(withPicture());
        View bar = activity.findViewById(R.id.scene_btnGroup);
        // The expected height of the open tool bar, in pixels.
        int open = (int) activity.getResources().getDimension(R.dimen.square_bottom_controller_height);
        activity.findViewById(R.id.rb_filter).performClick();
        // Tapping scene while the filter panel is open switches panels without closing the bar in
        // between.
        activity.findViewById(R.id.rb_scene).performClick();
        // Lets the bar's posted height changes run before its height is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(open, bar.getLayoutParams().height);
        activity.findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(0, bar.getLayoutParams().height);
    }

    @Test
    public void filterAndAdjustPanelsChangeThePictureAndThePopupShowsTheValue() throws InterruptedException {
        EditorActivity activity = open(withPicture());
        int original = shown(activity).getPixel(20, 20);
        later();
        activity.findViewById(R.id.rb_adjust).performClick();
        slideToTheEnd(activity.findViewById(R.id.seekbar_light));
        assertEquals(activity.getString(R.string.brightness), ((TextView) activity.findViewById(R.id.tv_dialog_title)).getText().toString());
        // At the right end of the brightness slider the popup shows 0.2, and its title names the
        // slider being moved.
        assertEquals("0.2", ((TextView) activity.findViewById(R.id.tv_dialog_content)).getText().toString());
        activity.findViewById(R.id.ok).performClick();
        // The new value is already on the preview, and ok records it as a step.
        assertTrue(shown(activity).getPixel(20, 20) != original);
        assertTrue(activity.findViewById(R.id.img_undo).isSelected());

        later();
        activity.findViewById(R.id.rb_filter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The filter list exists only after the panel's posted work has run, so it is looked up
        // after idle().
        assertNotNull(activity.findViewById(R.id.hrzlvFilter0));
    }

    @Test
    public void theColdWarmSliderWarmsThePicture() throws InterruptedException {
        EditorActivity activity = open(withPicture());
        int original = shown(activity).getPixel(20, 20);
        activity.findViewById(R.id.rb_adjust).performClick();
        // The colour tab has to be opened before the cold-warm slider can be touched.
        activity.findViewById(R.id.tv_adjust_color).performClick();
        slideToTheEnd(activity.findViewById(R.id.seekbar_cold_warm));
        int warm = shown(activity).getPixel(20, 20);
        // At the warm end red rises and blue falls, while green stays the same.
        assertTrue(Color.red(warm) > Color.red(original));
        assertEquals(Color.green(original), Color.green(warm));
        assertTrue(Color.blue(warm) < Color.blue(original));
    }

    @Test
    public void squareEditAndCurvePanelsOpenInTheEditorAndConfirmIntoHistory() throws InterruptedException {
        EditorActivity activity = open(withPicture());
        later();
        activity.findViewById(R.id.rb_square).performClick();
        ViewGroup container = activity.findViewById(R.id.layout_editor_container);
        // The square tool appears inside the editor's container rather than as a separate screen.
        assertTrue(container.getChildAt(0) instanceof SquareBar);
        activity.findViewById(R.id.square_confirm).performClick();
        // Confirming leaves the shown picture square.
        assertEquals(shown(activity).getWidth(), shown(activity).getHeight());

        later();
        activity.findViewById(R.id.rb_edit).performClick();
        // item_crop opens the crop controls, and idle() lets them appear before crop_confirm is
        // looked up.
        activity.findViewById(R.id.item_crop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.crop_confirm).performClick();
        // Confirming removes the tool from the container, leaving it empty.
        assertEquals(0, container.getChildCount());

        later();
        activity.findViewById(R.id.rb_curve).performClick();
        activity.findViewById(R.id.adjust_confirm).performClick();
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void toolScreenResultsComeBackIntoTheEditor() throws InterruptedException {
        EditorActivity activity = open(withPicture());
        later();
        activity.findViewById(R.id.rb_mosaic).performClick();
        // The mosaic tool is a separate activity; the shown bitmap reaches it through
        // BitmapHolder.sourceBitmap and comes back through resultBitmap.
        Intent mosaic = shadowOf(activity).getNextStartedActivity();
        assertEquals(MosaicEditActivity.class.getName(), mosaic.getComponent().getClassName());
        assertEquals(shown(activity), BitmapHolder.sourceBitmap);
        BitmapHolder.resultBitmap = TestImages.quarters(100, 100);
        // RESULT_OK with no data intent is enough, because the result is read from
        // BitmapHolder.resultBitmap, so the shown width becomes 100.
        shadowOf(activity).receiveResult(mosaic, Activity.RESULT_OK, null);
        assertEquals(100, shown(activity).getWidth());
        assertTrue(activity.findViewById(R.id.img_undo).isSelected());
    }

    @Test
    public void shareSavesAJpegAndOpensShareActivity() throws InterruptedException {
        EditorActivity activity = open(withPicture());
        activity.findViewById(R.id.editorShare).performClick();
        // Saving continues after the tap; two seconds of looper time let it finish and start
        // ShareActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The saved file's location comes back as a Uri string in the "uri" extra.
        File saved = new File(Uri.parse(share.getStringExtra("uri")).getPath());
        assertEquals(PotoMixApplication.appDir, saved.getParent());
        assertTrue(saved.getName().endsWith(".jpg"));
        assertNotNull(android.graphics.BitmapFactory.decodeFile(saved.getPath()));
        // scanned, with no MEDIA_MOUNTED broadcast: a device refuses that protected broadcast
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
        assertTrue(shadowOf(activity).getBroadcastIntents().isEmpty());
    }

    @Test
    public void backClosesAPanelBeforeAskingToExit() throws InterruptedException {
        EditorActivity activity = open(withPicture());
        activity.findViewById(R.id.rb_scene).performClick();
        // The first back only closes the open scene panel and leaves the activity running.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // The second back, with no panel open, shows the exit dialog, and its positive button
        // finishes the activity.
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        ((android.support.v7.app.AlertDialog) exit).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
