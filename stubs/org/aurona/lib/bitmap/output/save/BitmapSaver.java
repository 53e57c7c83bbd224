package org.aurona.lib.bitmap.output.save;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the bitmap library's saver: writes the bitmap to a new file in the folder and
 * answers with its path and file Uri, or with the failure.
 */
public class BitmapSaver {

    public static void save(Context context, Bitmap bitmap, String folder, Bitmap.CompressFormat format, SaveDoneListener listener) {
        File dir = new File(folder);
        File file = new File(dir, System.currentTimeMillis() + (format == Bitmap.CompressFormat.PNG ? ".png" : ".jpg"));
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot make " + dir);
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                if (!bitmap.compress(format, 95, out)) {
                    throw new IOException("cannot encode the picture");
                }
            }
        } catch (IOException e) {
            listener.onSaveFailed(e);
            return;
        }
        listener.onSaveDone(file.getPath(), Uri.fromFile(file));
    }
}
