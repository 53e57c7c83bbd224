/*
 * Writes bitmaps as PNG files under a fixed folder and decodes them back by file name. Save and
 * load share getDirectory, so a name saved is the name to load.
 */
package com.miribex.potomix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The editor's history: pictures saved losslessly under a name in the app's folder on external
 * storage, and read back by that name.
 */
public class BitmapStore {

    public static String getDirectory() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/PotoMix/.history";
    }

    public static void save(String name, Bitmap bitmap) {
        File dir = new File(getDirectory());
        // The result is ignored; the folder may already exist, and a failure shows up as the
        // stream's IOException.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // A failure is only logged, so the caller cannot tell that the file is missing.
            LogUtil.error("BitmapStore", "cannot save " + name + ": " + e);
        }
    }

    public static Bitmap load(String name) {
        // decodeFile returns null when the file is absent or cannot be decoded.
        return BitmapFactory.decodeFile(getDirectory() + "/" + name);
    }
}
