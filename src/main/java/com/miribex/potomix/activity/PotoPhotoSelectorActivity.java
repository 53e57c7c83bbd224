/*
 * This screen extends the library photo selector to route the chosen image onward. On Android M
 * and later, camera and gallery clicks go through PermissionUtils with request codes 4 and 7.
 * onRequestPermissionsResult feeds the outcome back, and the shared callback then opens the camera
 * or the gallery. Every photo callback re-reads the "function" extra, which defaults to 1. A value
 * of 5 returns the URI to the caller under result code 5 as "SelectPicturePath"; other paths start
 * EditorActivity with the same extra. The back container and the back key first close the
 * directory list if it is open.
 */
package com.miribex.potomix.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.miribex.potomix.R;
import com.miribex.potomix.util.LogUtil;
import com.miribex.potomix.util.PermissionUtils;
import com.miribex.potomix.util.ToastUtil;

import java.io.File;

import org.aurona.lib.sysphotoselector.PhotoSelectorActivity;

public class PotoPhotoSelectorActivity extends PhotoSelectorActivity {
    /**
     * Default 1 means "open the editor". Each photo callback reloads this field from the intent
     * rather than relying on a stored value.
     */
    protected int functionType = 1;
    /**
     * Request code 1 is the library's gallery request. If the picker cannot be started, the error
     * goes to onGalleryError, which shows a toast.
     */
    private void openGallery() {
        try {
            Intent galleryIntent = new Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            galleryIntent.setType("image/*");

            startActivityForResult(galleryIntent, 1);

        } catch (Exception e) {
            onGalleryError(e.toString());
        }
    }
    /**
     * This method is reached only from the permission callback. It reuses the .tmpb/capture.jpg
     * path and request code 2, deleting any old file first, and does nothing if storage is not
     * mounted.
     */
    private void openCamera() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File sdcardDir = new File(Environment.getExternalStorageDirectory().getPath() + "/.tmpb/");

            if (sdcardDir != null && !sdcardDir.exists()) {
                sdcardDir.mkdirs();
            }

            File file = new File(sdcardDir, "capture.jpg");

            if (file.exists()) {
                try {
                    file.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            Uri uri = Uri.fromFile(file);

            try {
                Intent captureIntent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(captureIntent, 2);
            } catch (Exception e) {
                onCameraError(e.toString());
            }

        }
    }
    /**
     * Below M, no runtime permission is needed, so the superclass's own camera handling runs.
     */
    @Override
    public void onCameraClick() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            PermissionUtils.requestPermission(this, 4, permissionCallback);
        else
            super.onCameraClick();
    }
    // request code 4 opens the camera, 7 the gallery
    private PermissionUtils.PermissionCallback permissionCallback = new PermissionUtils.PermissionCallback() {
        @Override
        public void onPermissionGranted(int permissReqCode) {
            // Any code other than 4 or 7 is ignored.
            switch (permissReqCode) {
                case 4:
                    openCamera();
                    break;
                case 7:
                    openGallery();
                    break;

            }
        }
    };

    /**
     * Unlike onGalleryPhoto, this method does not check photoUri for null before using it.
     */
    @Override
    public void onCameraPhoto(Uri photoUri) {
        functionType = getIntent().getIntExtra("function", 1);
        // As with a picked photo, 5 returns it to the caller under result code 5.
        if (functionType == 5) {
            setResult(5, new Intent().putExtra("SelectPicturePath", photoUri));
            finish();
            return;
        }
        Intent intent = new Intent(PotoPhotoSelectorActivity.this, EditorActivity.class);
        intent.putExtra("SelectPicturePath", photoUri);
        // The selector is not finished here, so it stays on the back stack beneath the editor.
        startActivity(intent);
    }

    @Override
    public void onCameraError(String err) {
        LogUtil.log("open camera exception: " + err);
        ToastUtil.show(getString(R.string.open_camera_failed));
    }

    @Override
    public void onGalleryClick() {
        // The pre-M branch repeats openGallery inline, with the same request code and error
        // handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            PermissionUtils.requestPermission(this, 7, permissionCallback);
        else {
            try {
                Intent galleryIntent = new Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                galleryIntent.setType("image/*");
                startActivityForResult(galleryIntent, 1);
            } catch (Exception e) {
                onGalleryError(e.toString());
            }
        }
    }

    @Override
    public void onGalleryPhoto(Uri photoUri) {
        // A null URI is ignored, leaving the selector open.
        if (photoUri != null) {
                functionType = getIntent().getIntExtra("function", 1);
            if (functionType == 5) {
                Intent intent = new Intent();
                intent.putExtra("SelectPicturePath", photoUri);
                setResult(5, intent);
                finish();
            } else {
                Intent intent = new Intent(PotoPhotoSelectorActivity.this, EditorActivity.class);
                intent.putExtra("SelectPicturePath", photoUri);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onGalleryError(String err) {
        ToastUtil.show(getString(R.string.open_gallery_failed));
    }

    @Override
    public void onPhotoSelected(Uri photoUri) {
        // The superclass runs first; after that, only function values 1 and 5 have any effect
        // here.
        super.onPhotoSelected(photoUri);
        if (photoUri != null) {
            functionType = getIntent().getIntExtra("function", 1);
            // For value 1, the editor opens and the selector finishes. For value 5, the URI
            // returns to the caller. Any other value leaves only the superclass behaviour.
            if (functionType == 1) {
                Intent intent = new Intent(PotoPhotoSelectorActivity.this, EditorActivity.class);
                intent.putExtra("SelectPicturePath", photoUri);
                startActivity(intent);
                finish();
            } else if (functionType == 5) {
                Intent intent = new Intent();
                intent.putExtra("SelectPicturePath", photoUri);
                setResult(5, intent);
                finish();
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The library's back icon is replaced with the app's white variant.
        ImageView imageView = (ImageView)findViewById(R.id.album_back);
        imageView.setImageResource(R.mipmap.back_w);
        View view = findViewById(R.id.back_container);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dirListShowing is inherited. While the folder list is open, this tap closes the
                // list and restores the folder icon instead of leaving the screen.
                if (dirListShowing) {
                    dirListShowing = false;
                    hideDirList();
                    ((ImageView) findViewById(R.id.selectDoc)).setImageResource(R.drawable.ps_ic_select_dir);
                } else {
                    PotoPhotoSelectorActivity.this.finish();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (dirListShowing) {
                dirListShowing = false;
                hideDirList();
                ((ImageView) findViewById(R.id.selectDoc)).setImageResource(R.drawable.ps_ic_select_dir);
                // Returning here without calling super means this press only closes the folder
                // list and does not leave the screen.
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is forwarded to PermissionUtils, which invokes permissionCallback with the
        // matching request code when access is granted.
        PermissionUtils.handlePermissionsResult(this, requestCode, permissions, grantResults, permissionCallback);
    }
}
