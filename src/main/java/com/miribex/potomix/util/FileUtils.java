/*
 * Reads a whole file or asset into a UTF-8 string through one shared loop, and filters files by
 * name ending.
 */
package com.miribex.potomix.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads text files and assets.
 */
public class FileUtils {

    public static String readFile(String path) throws IOException {
        // try-with-resources closes the stream even when reading throws.
        try (InputStream in = new FileInputStream(path)) {
            return read(in);
        }
    }

    public static String readAsset(Context context, String path) throws IOException {
        try (InputStream in = context.getAssets().open(path)) {
            return read(in);
        }
    }

    /**
     * Buffers all bytes before decoding, so the stream is read to its end.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at the end of the stream, which ends the loop.
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        // Decoding once at the end keeps a multi-byte character split across two 4096-byte chunks
        // intact.
        return out.toString("UTF-8");
    }

    /** Accepts the files whose name ends with the extension. */
    public static class ExtensionFilter implements FileFilter {
        private final String extension;

        public ExtensionFilter(String extension) {
            this.extension = extension;
        }

        @Override
        public boolean accept(File file) {
            // Directories never match, and endsWith is case-sensitive, so ".PNG" does not match
            // ".png".
            return file.isFile() && file.getName().endsWith(extension);
        }
    }
}
