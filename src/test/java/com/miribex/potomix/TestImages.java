/*
 * Builds test pictures with a distinct colour in each quarter, and pumps the main looper while
 * polling for work that finishes there.
 */
package com.miribex.potomix;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Test pictures and waiting for work that ends on the main thread. */
public class TestImages {

    /** A picture with a different colour in each quarter. */
    public static Bitmap quarters(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] colors = {0xFFC03020, 0xFF20A040, 0xFF3050C0, 0xFF808080};
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The row half picks 0 or 2 and the column half adds 0 or 1, so in a 300x200
                // picture pixel (160, 50) takes colors[1] and pixel (20, 150) takes colors[2].
                bitmap.setPixel(x, y, colors[(y < height / 2 ? 0 : 2) + (x < width / 2 ? 0 : 1)]);
            }
        }
        return bitmap;
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        // The condition is checked before each pass, and after five seconds the loop gives up
        // without failing, leaving any timeout to show in the caller's assertions.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
