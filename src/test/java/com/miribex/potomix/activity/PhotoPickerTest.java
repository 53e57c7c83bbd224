/*
 * Checks PotoPhotoSelectorActivity against a MediaStore that holds a single photo: its grid, its
 * folder list and the three ways a picture leaves the screen. The "function" extra decides where a
 * pick goes: with 1 it starts EditorActivity and finishes, and with 5 it sets result code 5 and
 * finishes. Every path puts the chosen picture's Uri into the "SelectPicturePath" extra, whether
 * the picture came from the grid, the system gallery or the camera.
 */
package com.miribex.potomix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import com.miribex.potomix.R;

import java.io.File;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickerTest {
    /**
     * Content Uri of the one photo, built from id 7 so that it matches the id column OnePhoto
     * returns.
     */
    private static final Uri PHOTO = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 7);

    /** MediaStore holding one photo, in the Camera folder. */
    public static class OnePhoto extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The row fills the requested columns in order, an id of 7 then the folder name,
            // whatever the selection; MatrixCursor rejects a row whose length differs from the
            // column count, so the picker's projection must have exactly two columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{7L, "Camera"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri reports a JPEG type.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void mediaStore() {
        // Attaching the provider under the MediaStore authority before each test makes the
        // picker's queries reach it.
        Robolectric.setupContentProvider(OnePhoto.class, MediaStore.AUTHORITY);
    }

    private PotoPhotoSelectorActivity open(int function) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PotoPhotoSelectorActivity.class).putExtra("function", function);
        PotoPhotoSelectorActivity activity = Robolectric.buildActivity(PotoPhotoSelectorActivity.class, intent).setup().get();
        // Runs pending main-looper work so the grid is filled before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void listsTheDevicePhotoByFolderAndAPickOpensTheEditor() {
        PotoPhotoSelectorActivity activity = open(1);
        View folders = activity.findViewById(R.id.ps_dir_list);
        activity.findViewById(R.id.selectDoc).performClick();
        assertEquals(View.VISIBLE, folders.getVisibility());
        // Back with the folder list open hides the list and keeps the screen open.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, folders.getVisibility());
        assertFalse(activity.isFinishing());

        GridView grid = activity.findViewById(R.id.ps_photo_grid);
        // The single row from OnePhoto gives a single grid item.
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(PHOTO, editor.getParcelableExtra("SelectPicturePath"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backgroundPickReturnsThePhotoWithResultFive() throws IOException {
        PotoPhotoSelectorActivity activity = open(5);
        GridView grid = activity.findViewById(R.id.ps_photo_grid);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // With function 5 the pick comes back as result code 5 instead of opening the editor.
        assertEquals(5, shadowOf(activity).getResultCode());
        assertEquals(PHOTO, shadowOf(activity).getResultIntent().getParcelableExtra("SelectPicturePath"));

        // a camera photo goes back the same way
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PotoPhotoSelectorActivity camera = open(5);
        camera.findViewById(R.id.ps_camera).performClick();
        Intent capture = shadowOf(camera).getNextStartedActivity();
        File photo = new File(Environment.getExternalStorageDirectory(), ".tmpb/capture.jpg");
        // The camera result is read from .tmpb/capture.jpg, so the file has to exist before the
        // result arrives; it comes back as a file Uri.
        photo.createNewFile();
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(5, shadowOf(camera).getResultCode());
        assertEquals(Uri.fromFile(photo), shadowOf(camera).getResultIntent().getParcelableExtra("SelectPicturePath"));
        assertTrue(camera.isFinishing());
    }

    @Test
    public void galleryResultOpensTheEditorAndAFailedCaptureToasts() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PotoPhotoSelectorActivity activity = open(1);
        activity.findViewById(R.id.ps_gallery).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The gallery returns its choice as the result intent's data, which goes on to the editor
        // unchanged.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PHOTO));
        assertEquals(PHOTO, shadowOf(activity).getNextStartedActivity().getParcelableExtra("SelectPicturePath"));

        activity.findViewById(R.id.ps_camera).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // This test writes no file at the capture path, and the result ends in the
        // open_camera_failed toast.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(activity.getString(R.string.open_camera_failed), ShadowToast.getTextOfLatestToast());
    }
}
