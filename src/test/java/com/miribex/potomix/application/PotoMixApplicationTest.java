/*
 * Checks what PotoMixApplication does on start; Robolectric creates the application before the
 * test runs. The AdConfig preferences must hold the expected default strings, and a PotoMix folder
 * must exist under external storage with its path in static appDir.
 */
package com.miribex.potomix.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PotoMixApplicationTest {

    @Test
    public void startAppliesRemoteDefaultsAndMakesTheAppFolder() {
        PotoMixApplication app = (PotoMixApplication) RuntimeEnvironment.getApplication();
        SharedPreferences ads = app.getSharedPreferences("AdConfig", 0);
        assertEquals("1", ads.getString("free_style", null));
        assertEquals("80", ads.getString("show_priority", null));
        // the last key read: every step before it ran
        assertEquals("10", ads.getString("adx_in_rate", null));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "PotoMix").isDirectory());
        // appDir must be exactly that folder's path string, not just a path that leads to the same
        // place.
        assertEquals(PotoMixApplication.appDir, new File(Environment.getExternalStorageDirectory(), "PotoMix").getPath());
    }
}
