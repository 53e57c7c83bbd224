/*
 * Checks the tiles of HomeActivity: edit and camera need permissions before they open the picker
 * or the camera, the camera's result opens EditorActivity, recommend and rate hand off to other
 * apps, and back asks before exiting. open runs pending main-looper work after setup so the screen
 * is settled before any tap. Permissions are granted on the application before a tap whenever a
 * test needs the allowed path.
 */
package com.miribex.potomix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.miribex.potomix.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private HomeActivity open() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Setup can post work to the main looper; idle() runs it before the test reads any views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void editTileAsksForStorageThenOpensThePicker() {
        HomeActivity activity = open();
        assertNotNull(activity.findViewById(R.id.activity_home).getBackground());
        activity.findViewById(R.id.rl_edit).performClick();
        // Without storage permission the tap asks for it with request code 18 and also starts an
        // intent that names no activity class.
        assertEquals(18, shadowOf(activity).getLastRequestedPermission().requestCode);
        // getNextStartedActivity takes that intent off the queue, so the next read below sees only
        // the picker.
        assertEquals(null, shadowOf(activity).getNextStartedActivity().getComponent());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.rl_edit).performClick();
        assertEquals(PotoPhotoSelectorActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cameraResultOpensTheEditorWithTheCapture() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // The capture file lives on external storage, so the storage state is set to mounted
        // before the tap.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HomeActivity activity = open();
        activity.findViewById(R.id.rl_camera).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is told to write to .tmpb/capture.jpg under external storage, and the editor
        // is later given that same Uri.
        assertEquals(new File(Environment.getExternalStorageDirectory(), ".tmpb/capture.jpg").getPath(), output.getPath());

        // RESULT_OK with a null intent is enough, since the picture's location was fixed when the
        // capture started.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("uri", editor.getStringExtra("type"));
        // The editor gets type "uri" and the output Uri as a string, the same form
        // EditorActivityTest opens with.
        assertEquals(output.toString(), editor.getStringExtra("uri"));
    }

    @Test
    public void recommendSharesTextAndRateShowsItsDialog() {
        HomeActivity activity = open();
        activity.findViewById(R.id.rl_recom).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The recommend tile starts a chooser, and the ACTION_SEND it wraps is carried in
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("PotoMix"));

        activity.findViewById(R.id.rl_rate).performClick();
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.rate_msg), ((TextView) rate.findViewById(android.R.id.message)).getText().toString());
        assertEquals(activity.getString(R.string.rate_ok), rate.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The positive button opens the app's store page as an ACTION_VIEW intent.
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.miribex.potomix", store.getDataString());
    }

    @Test
    public void backShowsTheExitDialogWhoseNoStaysAndYesFinishes() {
        HomeActivity activity = open();
        activity.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button only dismisses the dialog; a second back shows a new dialog whose
        // positive button finishes the activity.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
