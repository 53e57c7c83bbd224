/*
 * Writes the source picture to a file named "cut_source" in BitmapStore's folder and shows a
 * CropBar, built on that file's Uri, as the whole screen. On confirm the cropped bitmap goes to
 * BitmapHolder.resultBitmap, is saved under a new name and is reported through both the result
 * Intent and the static listener.
 */
package com.miribex.potomix.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.miribex.potomix.util.BitmapStore;
import com.miribex.potomix.widget.CropBar;

import java.io.File;

import org.aurona.lib.activity.BaseActivity;
import org.aurona.lib.bitmap.BitmapHolder;

/**
 * Crops BitmapHolder.sourceBitmap. Confirm leaves the crop in BitmapHolder.resultBitmap, saves it
 * and returns its Uri as "result_path" with RESULT_OK, and hands it to the registered listener.
 */
public class CutEditActivity extends BaseActivity {

    public interface ResultListener {
        void onImageReady(Bitmap bitmap);
    }

    /**
     * Static, so one listener serves every instance and stays set until resultListener is called
     * again.
     */
    private static ResultListener resultListener;

    public static void resultListener(ResultListener listener) {
        resultListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (BitmapHolder.sourceBitmap == null || BitmapHolder.sourceBitmap.isRecycled()) {
            finish();
            return;
        }
        // Must run before the CropBar is built, because the bar is given the Uri of this file.
        BitmapStore.save("cut_source", BitmapHolder.sourceBitmap);
        CropBar cropBar = new CropBar(this, Uri.fromFile(new File(BitmapStore.getDirectory(), "cut_source")));
        cropBar.setOnCropBarClickListner(new CropBar.OnCropBarClickListener() {
            @Override
            public void onCancel() {
                setResult(RESULT_CANCELED);
                finish();
            }

            @Override
            public void onConfirm(Bitmap bitmap) {
                BitmapHolder.resultBitmap = bitmap;
                // The time suffix gives each confirm its own file instead of overwriting the
                // previous crop.
                String name = "cut_" + System.currentTimeMillis();
                BitmapStore.save(name, bitmap);
                setResult(RESULT_OK, new Intent().putExtra("result_path", Uri.fromFile(new File(BitmapStore.getDirectory(), name))));
                if (resultListener != null) {
                    resultListener.onImageReady(bitmap);
                }
                finish();
            }
        });
        setContentView(cropBar);
    }
}
