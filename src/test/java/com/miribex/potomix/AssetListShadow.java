/*
 * Replaces the static nativeList of Robolectric's ARSC asset manager shadow: the base listing is
 * fetched, each name is cut to its first path segment, and repeats are dropped. The Picker makes
 * Robolectric use this shadow for AssetManager.
 */
package com.miribex.potomix;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.ShadowPicker;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.shadows.ShadowAssetManager;

/**
 * Host fix: Robolectric's asset listing returns every file below a folder, while Android returns
 * the folder's own entries. This keeps the first path segment of each name, as a device lists it.
 */
@Implements(value = AssetManager.class, shadowPicker = AssetListShadow.Picker.class, isInAndroidSdk = false)
public class AssetListShadow extends ShadowArscAssetManager14 {

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        // The base listing may hold nested paths such as "a/b.png".
        String[] names = ShadowArscAssetManager14.nativeList(ptr, path);
        // A null listing is passed through unchanged.
        if (names == null) {
            return null;
        }
        // The LinkedHashSet drops repeats and keeps first-seen order: "a/b.png", "a/c.png" and
        // "d.json" give "a" and "d.json".
        Set<String> entries = new LinkedHashSet<>();
        for (String name : names) {
            entries.add(name.split("/")[0]);
        }
        return entries.toArray(new String[0]);
    }

    public static class Picker implements ShadowPicker<ShadowAssetManager> {
        @Override
        public Class<? extends ShadowAssetManager> pickShadowClass() {
            // Robolectric calls this to choose the shadow class for AssetManager.
            return AssetListShadow.class;
        }
    }
}
