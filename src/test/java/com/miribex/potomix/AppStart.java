/*
 * Starts the app's launcher activity under Robolectric and saves a PNG of its drawn window. The
 * launcher class is found through the package manager, not named, so the test follows whatever
 * activity the manifest declares.
 */
package com.miribex.potomix;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start in its host, run only when asked (README): Robolectric creates the application,
 * the LAUNCHER intent starts its activity, and the screen is written to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws IOException, ClassNotFoundException {
        // Limited to the app's own package, so only its launcher activity resolves.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        Class<? extends Activity> home = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup runs the activity through create, start and resume, and makes it visible, so the
        // window has been laid out.
        Activity activity = Robolectric.buildActivity(home, launcher).setup().get();
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size after layout.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The path is relative to the working directory the test runs in.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            // compress returns false when it cannot write, which fails the test.
            assertTrue(shot.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
    }
}
